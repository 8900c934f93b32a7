/*
 * Lets the user review goods received from the previous screen in the "goodsItems" extra, edit
 * each one's price and stock, remove rows, and publish them. initView gives each item a default
 * price and stock. It then builds a GoodsAdapter whose rows are bound by setViewValue. Text
 * watchers in each row write edits straight back into that row's GoodsEntity, so publishGoods
 * sends the values the user typed. Publishing builds one GoodsListRequest per item and sends them
 * together in one request. On success it moves to PublishCompleteActivity.
 */
package com.evredor.sfdj.shop.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.GoodsAdapter;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.ProductEntity;
import com.evredor.sfdj.shop.req.GoodsListRequest;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ImageOptionsFactory;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.evredor.sfdj.shop.widget.SortButton;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class PublishConfirmedActivity extends ActionBarActivity implements IViewBinder<GoodsEntity> {

	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected MyApplication app = MyApplication.getInstance();
	protected AppSession session = AppSession.getInstance();
	
	protected SortButton updateBtn;
	protected SortButton stockBtn;
	protected SortButton salesBtn;
	protected ListView listView;
	protected GoodsAdapter adapter;
	protected Button publishButton;
	
	protected DisplayImageOptions options;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	
	/**
	 * The entries of this list are changed in place by the row editors, and publish() sends this
	 * list.
	 */
	private ArrayList<GoodsEntity> goodsItems;
	
	private HashMap<Integer, String> stockMap = new HashMap<Integer, String>();
	private HashMap<Integer, String> priceMap = new HashMap<Integer, String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.act_publish_confirm);
        initView();
    }
	
	protected void initView() {
		listView = (ListView) findViewById(R.id.lv_goods_list);
		updateBtn = (SortButton) findViewById(R.id.btn_add_time);
        stockBtn = (SortButton) findViewById(R.id.btn_stock);
        salesBtn = (SortButton) findViewById(R.id.btn_sales);
        publishButton = (Button) findViewById(R.id.btn_publish);
        
        publishButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				publish();
				
			}
		});
        
        // finish() does not end initView, so the rest of the setup below still runs for a
        // logged-out user.
        if (!session.isLogin()) {
        	Intent intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
		app.addToApplicationActivityStack(this);
		ActionBarUtil.makeCustomActionBar(this,getSupportActionBar(),R.string.act_publish_goods);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		// Unchecked cast: the caller must put an ArrayList of GoodsEntity under this key, because
		// the loop below iterates it directly.
		goodsItems = (ArrayList<GoodsEntity>) getIntent().getSerializableExtra("goodsItems");
		
		options = ImageOptionsFactory.newGoodsOptions();
		// The loader is set up before any row can call displayImage.
		imageLoader.init(ImageLoaderConfiguration.createDefault(this));
		
		// Sets the defaults shown in each row. If the first product's price is 12.5, the item's
		// price becomes "12.5"; an item with no products gets "0". The stock number is overwritten
		// with "999" for every item.
		for(GoodsEntity item : goodsItems) {
			List<ProductEntity> productList = item.getExt_prods_list();
			if (productList.size() > 0) {
				item.setPrice(String.valueOf(productList.get(0).getPrice()));
			} else {
				item.setPrice("0");
			}
			item.setNumber("999");
		}
		
		// This getView inflates a new row for every position and ignores convertView. Each call to
		// setViewValue therefore gets an untagged view and attaches fresh watchers bound to that
		// position's item.
		adapter = new GoodsAdapter(this, goodsItems, this, R.layout.item_goods_confirm) {

			@Override
			public View getView(final int position, View convertView, ViewGroup views) {
				View view = inflater.inflate(rowId, null);
				viewBinder.setViewValue(view, list.get(position), position);
				return view;
			}
			
		};
		listView.setAdapter(adapter);
	}
	
	/**
	 * Binds one row. It caches the row's views in a ViewHolder, hooks the two EditTexts to the
	 * item, and fills the row from the item.
	 */
	@Override
	@SuppressLint("CutPasteId") 
	public boolean setViewValue(View view, final GoodsEntity item, final int position) {
		final ViewHolder viewHolder;
		// Because rows are never recycled here, this branch runs for every row, and the watchers
		// capture the item passed in this call.
		if (view.getTag() == null) {
			viewHolder = new ViewHolder();
			viewHolder.goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
			viewHolder.barcode = (TextView) view.findViewById(R.id.tv_sku);
			viewHolder.price = (TextView) view.findViewById(R.id.tv_price);
			viewHolder.image = (ImageView) view.findViewById(R.id.iv_goods_icon);
			viewHolder.stockEt = (EditText) view.findViewById(R.id.et_stock);
			viewHolder.priceEt = (EditText) view.findViewById(R.id.et_price);
			viewHolder.delBtn = (ImageView) view.findViewById(R.id.iv_del);
			
			// The "ok" tag marks that a watcher is already attached, so binding the same EditText
			// again does not stack a second watcher.
			if (viewHolder.priceEt.getTag() == null) {
				viewHolder.priceEt.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Every edit, including an empty string, is stored as the item's price;
						// publishGoods later reads it from there.
						item.setPrice(s.toString());
					}
				});
				viewHolder.priceEt.setTag("ok");
			}
			
			if (viewHolder.stockEt.getTag() == null) {
				viewHolder.stockEt.addTextChangedListener(new TextWatcher() {
					
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						
					}
					
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count,
							int after) {
						
					}
					
					@Override
					public void afterTextChanged(Editable s) {
						// Likewise, the typed stock is stored as the item's number, which is sent
						// as the stock when publishing.
						item.setNumber(s.toString());
					}
				});
				viewHolder.stockEt.setTag("ok");
			}
			
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		if (item != null) {
			viewHolder.goodsName.setText(String.valueOf(item.getGoods_name()));
			List<ProductEntity> productList = item.getExt_prods_list();
			// When the item has no products, the SKU view keeps its layout text.
			if (productList.size() > 0) {
				viewHolder.barcode.setText(String.valueOf(productList.get(0).getSku()));
			}
			
			imageLoader.displayImage(item.getThumb(), viewHolder.image, options);
			// This label shows the price at bind time. Typing in priceEt changes only the entity,
			// so the label stays the same until the row is bound again.
			viewHolder.price.setText("￥" + item.getPrice());
			// These setText calls fire the watchers attached above, which write the same values
			// back into the item.
			viewHolder.priceEt.setText(item.getPrice());
			viewHolder.stockEt.setText(item.getNumber());
			
			// Deleting asks for confirmation first. On OK the row at the position captured when
			// this row was bound is removed, and notifyDataSetChanged rebinds the remaining rows
			// with their new positions.
			viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ConfirmDialog confirm = new ConfirmDialog(PublishConfirmedActivity.this);
					confirm.setMsg("确认要取消发布该商品吗？");
					confirm.setOkListener(new View.OnClickListener() {

						@Override
						public void onClick(View okButton) {
							adapter.remove(position);
							adapter.notifyDataSetChanged();
						}
						
					});
					confirm.show();
				}
				
			});
			
		}
		return true;
	}
	
	/**
	 * Removes every entry whose goods id matches the item's. It uses the iterator's remove so the
	 * list can change during the loop without a ConcurrentModificationException.
	 */
	private void delItem(GoodsEntity item) {
		for (Iterator<GoodsEntity> it = goodsItems.iterator(); it.hasNext(); ) {
			GoodsEntity goods = it.next();
			if (goods.getGoods_id() == item.getGoods_id()) {
				it.remove();
			}
		}
	}
	
	/**
	 * Builds a new list in the same order, with each entry that matches the item's goods id
	 * replaced by the item. Reassigning the field leaves the list object the adapter was built
	 * with unchanged.
	 */
	private void editItem(GoodsEntity item) {
		ArrayList<GoodsEntity> arr = new ArrayList<GoodsEntity>();
		for (Iterator<GoodsEntity> it = goodsItems.iterator(); it.hasNext(); ) {
			GoodsEntity goods = it.next();
			if (goods.getGoods_id() == item.getGoods_id()) {
				arr.add(item);
				continue;
			}
			arr.add(goods);
		}
		goodsItems = arr;
	}
	
	protected void publish() {
		publishGoods(goodsItems);
		MobclickAgent.onEvent(this, "click_up_goods");
	}
	
	/**
	 * Each entity becomes one GoodsListRequest of id, price and number, in list order; an empty
	 * list sends an empty request list. The shop id and token come from the logged-in session.
	 */
	protected void publishGoods(List<GoodsEntity> list) {
		Iterator<GoodsEntity> it = list.iterator();
		List<GoodsListRequest> listReq = new ArrayList<GoodsListRequest>();
		while(it.hasNext()) {
			GoodsEntity goods  = it.next();
			GoodsListRequest itemReq = new GoodsListRequest(goods.getGoods_id(), goods.getPrice(), goods.getNumber());
			listReq.add(itemReq);
		}
		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newPublishGoodsRequest(session.getToken(), shopId, listReq);
    	Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
    		
 			@Override
 			public void onResponse(Rsp rsp) {
 				// On success the screen moves to the completion page and finishes, so Back does
 				// not return here. On failure it shows the server's message and stays open, so the
 				// user can publish again. Network errors go to AppController.dErrorListener.
 				if (rsp.isSuccess()) {
 					Intent intent = new Intent(PublishConfirmedActivity.this, PublishCompleteActivity.class);
 					startActivity(intent);
 					finish();
 					
 				} else {
 					ToastUtils.markText(PublishConfirmedActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
 				}
        	}        	
		};
        AppController.customRequest(this, req, Rsp.class, onSuccess, AppController.dErrorListener);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean  onOptionsItemSelected(MenuItem  item){
		switch(item.getItemId()){
		case android.R.id.home:
			finish();
			break;
		}
		return true;
	}
	
	/**
	 * Holds a row's views once they are found, stored as the row's tag.
	 */
	class ViewHolder {
		public TextView goodsName = null;
		public TextView barcode = null;
		public TextView price = null;
		public ImageView image = null;
		public EditText stockEt = null;
		public EditText priceEt = null;
		public ImageView delBtn = null;
	}

}
