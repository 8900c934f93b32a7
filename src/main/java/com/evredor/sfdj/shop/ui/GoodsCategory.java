/*
 * Shows a shop's goods categories in a drag-sortable list and lets the user add, rename, delete
 * and reorder them against the server. The list is fetched again on every onResume, and the reply
 * is kept in shopCategoryEntityList and copied into the adapter for display. The activity is the
 * adapter's view binder, so setViewValue draws each row, and its editMode flag decides which
 * controls and clicks a row gets. Each server call follows the same pattern: show a modal progress
 * dialog, build a request from the session token and the user's shop id, send it through
 * AppController.customRequest, and dismiss the dialog on success or error. Reordering changes only
 * the adapter until the edit-done button sends the whole id order.
 */
package com.evredor.sfdj.shop.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.R;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.adapter.ShopCategoryEntityAdapter;
import com.evredor.sfdj.shop.entity.ShopCategoryEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.rsp.ShopCateRsp;
import com.evredor.sfdj.shop.util.StringUtils;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.List;

public class GoodsCategory extends ActionBarActivity implements IViewBinder<ShopCategoryEntity>{
	/**
	 * The application, session and request-factory singletons are shared by every request; session
	 * supplies both the token and the shop id.
	 */
	protected MyApplication application = MyApplication.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	/**
	 * Category id that gets no edit or delete controls in edit mode; new categories are also sent
	 * with this same value 0.
	 */
	public static final int GOODS_CAT_ID_DEFAULT = 0;
	private DragSortListView goodsCategoryListView;
	private ShopCategoryEntityAdapter mShopCategoryEntityAdapter;
	protected LinearLayout newGoodsCategoryView;
	protected LinearLayout editGoodsCategoryView;
	protected LinearLayout editGoodsCategoryOkView;
	/**
	 * Last list returned by the server, with local deletions applied; goGoodsListPage hands it on,
	 * while ordering is read from the adapter instead.
	 */
	private List<ShopCategoryEntity> shopCategoryEntityList = new ArrayList<ShopCategoryEntity>();
	/**
	 * Read by setViewValue on each bind, so changing it needs notifyDataSetChanged to redraw the
	 * rows.
	 */
	private boolean editMode = false;
	/**
	 * Kept as a field because the OK listeners read the dialog's text field through it after it is
	 * shown.
	 */
	NewGoodsCateDialog mConfirmDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_category);
		// Registers this screen in the application's activity stack.
		application.addToApplicationActivityStack(this);
		initeActionBar();
		initeView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here rather than in onCreate refreshes counts and names when the user returns
		// from the goods list page.
		loadGoodsCateData();
	}

	protected void initeView() {
		// The adapter starts empty and this activity is passed as its IViewBinder, so every row is
		// drawn by setViewValue.
		mShopCategoryEntityAdapter = new ShopCategoryEntityAdapter(this,
				new ArrayList<ShopCategoryEntity>(), this,
				R.layout.item_goods_cate);
		newGoodsCategoryView = (LinearLayout) findViewById(R.id.ll_new_goods_cate);
		editGoodsCategoryView = (LinearLayout) findViewById(R.id.ll_edit_goods_cate);
		editGoodsCategoryOkView = (LinearLayout) findViewById(R.id.ll_edit_goods_cate_ok);
		goodsCategoryListView = (DragSortListView) findViewById(R.id.lv_goods_category);
		// The drop listener is attached before the adapter so drags reorder the adapter's items.
		goodsCategoryListView.setDropListener(onDrop);
		goodsCategoryListView.setAdapter(mShopCategoryEntityAdapter);
		
		newGoodsCategoryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				newGoodsCategory();
			}
		});
		
		editGoodsCategoryView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editGoodsCategory();
			}
		});
		
		editGoodsCategoryOkView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				editGoodsCategoryOk();
			}
		});
	}
	
	protected void loadGoodsCateData() {
		// The dialog cannot be dismissed by an outside touch and is closed only by the success or
		// error callback.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("加载中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		Request request = reqFactory.newShopCateRequest(session.getToken(),session.getUser().getShop_id());
		Listener<ShopCateRsp> onSuccess = new Listener<ShopCateRsp>() {
			@Override
			public void onResponse(ShopCateRsp rsp) {
				if (rsp.isSuccess()) {
					// A successful reply replaces the stored list and redraws the rows; a failed
					// one leaves both as they were and only shows the server message.
					shopCategoryEntityList = rsp.getList();
					showGoodsCateView(shopCategoryEntityList);
				} else {
					ToastUtils.markText(GoodsCategory.this, rsp.getResultMsg(),
							1000);
				}
				pd.dismiss();
			}
		};
		ErrorListener onError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pd.dismiss();
			}
		};
		AppController.customRequest(this, request, ShopCateRsp.class, onSuccess,onError);
	}
	
	protected void showGoodsCateView(List<ShopCategoryEntity> tList){
		// The adapter is cleared before the new list is added, so rows are not appended twice on
		// repeated resumes.
		mShopCategoryEntityAdapter.clear();
		mShopCategoryEntityAdapter.addItem(tList);
		mShopCategoryEntityAdapter.notifyDataSetChanged();
	}
	
	private void goGoodsListPage(ShopCategoryEntity item) {
		// Keys carry the category id, so for cat_id 5 the values are stored under
		// "shopCategoryEntityList_5" and "ShopCategoryEntity_5" for the next screen to read.
		session.setAttach(
				"shopCategoryEntityList_" + item.getCat_id(),
				shopCategoryEntityList);
		session.setAttach("ShopCategoryEntity_" + item.getCat_id(), item);
		startActivity(IntentFactory.newGoodsCategoryGoodsListActivity(this, item.getCat_id(), item.getCat_name(), item.getGoods_count()));
	}

	/**
	 * Creates a category when cat_id is 0 and renames one otherwise; on success it reloads the
	 * whole list from the server instead of patching it locally.
	 */
	protected void updateAddGoodsCateData(int cat_id , String cat_name){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("操作中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		Request request = reqFactory.newShopCateUpDateRequest(session.getToken(),session.getUser().getShop_id(), cat_id, cat_name);
		Listener<Rsp> onSuccess = new Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				if (rsp.isSuccess()) {
					loadGoodsCateData();
				} else {
					ToastUtils.markText(GoodsCategory.this, rsp.getResultMsg(),1000);
				}
				pd.dismiss();
			}
		};
		ErrorListener onError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pd.dismiss();
			}
		};
		AppController.customRequest(this, request, Rsp.class, onSuccess, onError);
	}

	protected void initeActionBar() {
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}
	
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// A drop at the starting position is ignored; otherwise the item at from is removed
			// and reinserted at to, which changes only the adapter, not the server.
			if (from != to) {
				ShopCategoryEntity item = (ShopCategoryEntity) mShopCategoryEntityAdapter
						.getItem(from);
				mShopCategoryEntityAdapter.remove(from);
				mShopCategoryEntityAdapter.insert(item, to);
			}
		}
	};
	
	/**
	 * Leaves edit mode, hides the done button, redraws rows without edit controls and then always
	 * sends the current order, even if nothing was dragged.
	 */
	private void editGoodsCategoryOk() {
		editMode = false;
		editGoodsCategoryOkView.setVisibility(View.INVISIBLE);
		mShopCategoryEntityAdapter.notifyDataSetChanged();
		moveCateSave();
	}

	/**
	 * Shows the done button and rebinds every row so setViewValue shows edit controls and turns on
	 * dragging.
	 */
	private void editGoodsCategory() {
		editMode = true;
		editGoodsCategoryOkView.setVisibility(View.VISIBLE);
		mShopCategoryEntityAdapter.notifyDataSetChanged();
	}
	
	protected void newGoodsCategory(){
		mConfirmDialog = null;
		mConfirmDialog = new NewGoodsCateDialog(R.layout.dialog_goods_cate_add, this);
		mConfirmDialog.setTitleName(getString(R.string.shop_cate_new));
		mConfirmDialog.setOkListener(new OnClickListener() {
			public void onClick(View v) {
					String cateName = mConfirmDialog.mEditText.getText()
							.toString();
					String message = isValidateCate(cateName);
					if (StringUtils.isEmpty(message)) {
						// Id 0 tells updateAddGoodsCateData to create; the dialog closes only when
						// the name passes validation, otherwise the error is shown and it stays
						// open.
						updateAddGoodsCateData(0, cateName);
						mConfirmDialog.dismiss();
					} else {
						ToastUtils.markText(GoodsCategory.this, message);
					}
			}
		});
	       if (!mConfirmDialog.isShowing()) {
	    	   mConfirmDialog.show();
	   	  }
	}

	/**
	 * Changes only clickability, not the button's enabled look.
	 */
	protected void enableButton(Button btn, boolean isEnable) {
		if(isEnable) {
			btn.setClickable(true);
		} else {
			btn.setClickable(false);
		}
	}

	/**
	 * Returns an empty string when the name is valid, and a non-empty message when the trimmed
	 * name is empty or longer than 100 characters. For example, "  " gives the prompt and 101
	 * letters give the too-long message.
	 */
	private String isValidateCate(String cateName) {
		if(StringUtils.isEmpty(cateName.trim())) {
			return "请输入";
		} else if(cateName.trim().length()>100){
			return "名称过长！";
		} else {
			return "";
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		switch (id) {
		case android.R.id.home:
			finish();
			break;
		default:
			break;
		}
		return true;
	}

	private class ViewHolder {
		public TextView nameView = null;
		public TextView countView = null;
		public LinearLayout editZoneLinearLayout = null;
		public ImageView editView = null;
		public ImageView deleteView = null;
		public ImageView moveView = null;
		public ImageView arrowView = null;
	}

	public static final String GOODS_CAT_ADD = "GOODS_CAT_ADD";
	public static final String GOODS_CAT_UPDATE = "GOODS_CAT_UPDATE";
	@Override
	public boolean setViewValue(View view, final ShopCategoryEntity item,
			int position) {
		// Reuses a holder stored as the row's tag when present, otherwise looks up each child view
		// by id.
		ViewHolder mViewHolder = (ViewHolder) view.getTag();
		if (mViewHolder == null) {
			mViewHolder = new ViewHolder();
			mViewHolder.nameView = (TextView) view.findViewById(R.id.tv_name);
			mViewHolder.countView = (TextView) view
					.findViewById(R.id.tv_counts);
			mViewHolder.editZoneLinearLayout = (LinearLayout) view
					.findViewById(R.id.ll_edit_zone);
			mViewHolder.editView = (ImageView) view
					.findViewById(R.id.iv_edit);
			mViewHolder.deleteView = (ImageView) view
					.findViewById(R.id.iv_delete);
			mViewHolder.moveView = (ImageView) view
					.findViewById(R.id.drag_handle);
			mViewHolder.arrowView = (ImageView) view
					.findViewById(R.id.iv_arrow);
		}
		mViewHolder.nameView.setText(item.getCat_name());
		mViewHolder.countView.setText(String.format(
				getString(R.string.goods_cate_counts), item.getGoods_count()));
		if (editMode) {
			// getCat_id() is unboxed for this comparison, so the category with id 0 gets no edit
			// or delete handlers.
			if(item.getCat_id()!=GOODS_CAT_ID_DEFAULT) {
				mViewHolder.editZoneLinearLayout.setVisibility(View.VISIBLE);
				mViewHolder.editView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						editCate(item.getCat_id(), item.getCat_name());
					}
				});
				mViewHolder.deleteView.setOnClickListener(new OnClickListener(){
					@Override
					public void onClick(View v) {
						deleteCate(item.getCat_id().toString());
					}
				});
			}
			// Dragging is turned on or off for the whole list on each row bind, following
			// editMode.
			goodsCategoryListView.setDragEnabled(true);
			mViewHolder.arrowView.setVisibility(View.GONE);
		} else {
			view.setClickable(true);
			mViewHolder.editZoneLinearLayout.setVisibility(View.GONE);
			mViewHolder.arrowView.setVisibility(View.VISIBLE);
			// Outside edit mode, tapping a row opens that category's goods list.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goGoodsListPage(item);
				}
			});
			goodsCategoryListView.setDragEnabled(false);
		}
		return true;
	}

	/**
	 * Asks for confirmation first; the delete request is sent only from the dialog's OK button.
	 */
	private void deleteCate(final String cateId) {
		ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
		mConfirmDialog.setMsg("你确定要删除选择的吗？");
		mConfirmDialog.setOkListener(new OnClickListener() {
			public void onClick(View v) {
				doDeleteCate(cateId);
			}
		});
		mConfirmDialog.show();
	}
	
	protected void doDeleteCate(final String cateId) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("操作中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		Request request = reqFactory.newShopCateDeleteRequest(session.getToken(), session.getUser().getShop_id(), cateId);
		Listener<Rsp> onSuccess = new Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				// On success the category is removed from the stored list and the adapter is
				// refilled from it, with no reload from the server.
				if (rsp.isSuccess()) {
					ToastUtils.markText(GoodsCategory.this, "操作成功");
					clearDeleteCate(cateId);
					mShopCategoryEntityAdapter.clear();
					mShopCategoryEntityAdapter.addItem(shopCategoryEntityList);
					mShopCategoryEntityAdapter.notifyDataSetChanged();
				} else {
					ToastUtils.markText(GoodsCategory.this, rsp.getResultMsg());
				}
				pd.dismiss();
			}
		};
		ErrorListener onError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pd.dismiss();
			}
		};
		AppController.customRequest(this, request, Rsp.class, onSuccess, onError);


	}

	/**
	 * Works on a copy of the list for lookup and removes at the found index in the real list. It
	 * stops at the first matching id, so with ids [3,7,9] and cateId "7" it removes index 1. An
	 * empty or null list does nothing.
	 */
	private void clearDeleteCate(final String cateId) {
		if (shopCategoryEntityList != null && shopCategoryEntityList.size() > 0) {
			List<ShopCategoryEntity> tempList = new  ArrayList<ShopCategoryEntity>();
			tempList.addAll(shopCategoryEntityList);
			int num = tempList.size();
			for (int i = 0; i < num; i++) {
				ShopCategoryEntity mShopCategoryEntity = tempList.get(i);
				// Ids are compared as strings because cateId arrives already converted with
				// toString.
				if (mShopCategoryEntity.getCat_id().toString().equals(cateId)) {
					shopCategoryEntityList.remove(i);
					break;
				}
			}
		}
	}

	private void editCate(final int cateId, final String originCateName) {
		mConfirmDialog = null;
		mConfirmDialog = new NewGoodsCateDialog(R.layout.dialog_goods_cate_add, this);
		mConfirmDialog.setTitleName(getString(R.string.shop_cate_edit));
		mConfirmDialog.setOkListener(new OnClickListener() {
			public void onClick(View v) {
				String cateName = mConfirmDialog.mEditText.getText().toString();
				String message = isValidateCate(cateName);
				if (StringUtils.isEmpty(message)) {
					// An unchanged name closes the dialog without a request; a changed one is sent
					// as a rename of cateId.
					if (!cateName.equals(originCateName)) {
						updateAddGoodsCateData(cateId, cateName);
					}
					mConfirmDialog.dismiss();
				} else {
					ToastUtils.markText(GoodsCategory.this, message);
				}
			}
		});
		if (!mConfirmDialog.isShowing()) {
			mConfirmDialog.show();
		}
		// The current name is filled in after show(), so the dialog opens with it ready to edit.
		mConfirmDialog.mEditText.setText(originCateName);
	}
	
	/**
	 * Sends the adapter's current order as a comma-separated id list, so drags made in edit mode
	 * are saved; the list is not reloaded afterwards.
	 */
	protected void moveCateSave(){
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("操作中...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();
		String cateIds = getCateIdsInorder();
		Request request = reqFactory.newShopCateSortRequest(session.getToken(), session.getUser().getShop_id(),cateIds);
		Listener<Rsp> onSuccess = new Listener<Rsp>() {
			@Override
			public void onResponse(Rsp rsp) {
				if (rsp.isSuccess()) {
					ToastUtils.markText(GoodsCategory.this, "排序保存成功");
				} else {
					ToastUtils.markText(GoodsCategory.this, rsp.getResultMsg());
				}
				pd.dismiss();
			}
		};
		ErrorListener onError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				pd.dismiss();
			}
		};
		AppController.customRequest(this, request, Rsp.class, onSuccess, onError);
	}

	/**
	 * Reads the adapter's items, not the field of the same name, so the order follows drags. Ids
	 * 3, 0, 7 give "3,0,7", and an empty or null list gives "".
	 */
	protected String getCateIdsInorder() {
		StringBuilder cateIdsStringBuilder = new StringBuilder();
		List<ShopCategoryEntity> shopCategoryEntityList = mShopCategoryEntityAdapter.getItems();
		if (shopCategoryEntityList != null && shopCategoryEntityList.size() > 0) {
			for (ShopCategoryEntity mShopCategoryEntity : shopCategoryEntityList) {
				// A comma is added only before ids after the first, which is detected by the
				// builder still being empty.
				if (StringUtils
						.isEmpty(cateIdsStringBuilder.toString())) {
					cateIdsStringBuilder.append(mShopCategoryEntity
							.getCat_id().toString());
				} else {
					cateIdsStringBuilder.append(","
							+ mShopCategoryEntity.getCat_id());
				}
			}
		}
		return cateIdsStringBuilder.toString();
	}

}
