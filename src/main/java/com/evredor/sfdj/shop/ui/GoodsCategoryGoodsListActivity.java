/*
 * Shows the goods of one shop category as a paged pull-to-refresh list and lets the user move
 * selected goods to another category. The category id, name and goods count come from the
 * launching intent, and the cached category list comes from the session. loadGoodsList fetches ten
 * goods per page, appends them to goodsList and feeds them to the adapter through updateView. A
 * manage-mode flag, toggled from the action bar, makes row taps toggle a per-item selected flag
 * instead of opening the edit screen. The move dialog and the move-to-default action read those
 * flags from goodsList, and a successful move drops the moved ids from goodsList and rebuilds the
 * adapter from it.
 */
package com.evredor.sfdj.shop.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.R;
import com.evredor.sfdj.shop.adapter.GoodsAdapter;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.adapter.ShopCategoryEntityAdapter;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.ProductEntity;
import com.evredor.sfdj.shop.entity.ShopCategoryEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.GoodsRsp;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.rsp.ShopCateRsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ImageOptionsFactory;
import com.evredor.sfdj.shop.util.ListViewLoadingUtils;
import com.evredor.sfdj.shop.util.ListViewLoadingUtils.LoadListener;
import com.evredor.sfdj.shop.util.StringUtils;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Acts as the row binder for GoodsAdapter and as the load listener that ListViewLoadingUtils calls
 * when the list needs its next page.
 */
public class GoodsCategoryGoodsListActivity extends ActionBarActivity
		implements IViewBinder<GoodsEntity>, LoadListener {

	protected MyApplication app = MyApplication.getInstance();
	protected AppSession session = AppSession.getInstance();
	protected ReqFactory reqFactory = ReqFactory.getInstance();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected DisplayImageOptions options;
	protected PullToRefreshListView mPullRefreshListView;
	/**
	 * Holds every goods entity loaded for the current list, apart from the adapter's own list;
	 * selection flags live on these entities, so hasItemSelected, getItemSelectedGoodsIds and
	 * clearItemSelected all read this list.
	 */
	protected List<GoodsEntity> goodsList = new ArrayList<GoodsEntity>();
	protected GoodsAdapter adapter;
	protected ListViewLoadingUtils utils = null;

	/**
	 * When true, rows show selection radio buttons and the manage tab is visible; only the action
	 * bar manage button flips it.
	 */
	private boolean SWITCH_MANAGE_MODE = false;
	/**
	 * Last page number reported by the server, set in updateView; onLoader asks for page + 1.
	 */
	private int page = 1;
	private int category_id = 0;
	private String categoryName = "";
	/**
	 * Categories offered in the move dialog; the selected flag on each entry records the user's
	 * choice there.
	 */
	private List<ShopCategoryEntity> shopCategoryEntityList = new ArrayList<ShopCategoryEntity>();
	ShopCategoryEntityAdapter mShopCategoryEntityAdapter = null;
	private ShopCategoryEntity thisShopCategoryEntity;
	/**
	 * Goods count taken from the intent; when it is zero or less, the manage button is hidden.
	 */
	int goodsCounts = 0;

	/**
	 * Serves as the intent fallback for category_id, as the target category of deleteGoods and as
	 * the id dropped from the move dialog's list.
	 */
	public static final int GOODS_CAT_ID_DEFAULT = 0;
	public static final int REQUEST_CODE_GO_DETAIL = 10112;
	public static final String INTENT_KEY_NEED_REFRESH = "INTENT_KEY_NEED_REFRESH";
	RelativeLayout manageButton;
	protected RelativeLayout manageTabRelativeLayout;
	protected LinearLayout moveBtn;
	protected LinearLayout deleteBtn;
	protected View buttonLineView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_category_goods_list);
		app.addToApplicationActivityStack(GoodsCategoryGoodsListActivity.this);
		// initeView must run before initeActionBar because it reads categoryName and goodsCounts
		// from the intent, and the action bar title and manage button use both.
		initeView();
		initeActionBar();

		Log.d("fish", "onCreate");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.d("fish", "onStart");
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		Log.d("fish", "onRestart");
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("fish", "onResume");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("fish", "onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Log.d("fish", "onStop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("fish", "onDestroy");
	}

	protected void initeView() {


		// The image loader singleton is given a default configuration each time this screen is
		// created.
		options = ImageOptionsFactory.newGoodsOptions();
		ImageLoaderConfiguration config = ImageLoaderConfiguration
				.createDefault(this);
		imageLoader.init(config);

		// listview相关初始化
		View footerView = LayoutInflater.from(this).inflate(
				R.layout.item_footer_loading, null);
		// The adapter starts empty and keeps its own item list; updateView and the move callbacks
		// fill it, while goodsList is kept alongside it.
		adapter = new GoodsAdapter(this, new ArrayList<GoodsEntity>(), this,
				R.layout.item_goods_cate_list);

		// 管理相关
		manageTabRelativeLayout = (RelativeLayout)findViewById(R.id.rl_manage_tab);
		deleteBtn = (LinearLayout)findViewById(R.id.ll_delete_btn);
		moveBtn = (LinearLayout)findViewById(R.id.ll_move);
		buttonLineView = findViewById(R.id.v_line_bottom);
		deleteBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteGoods();
			}
		});
		moveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				moveGoodsToCategory();
			}
		});

		mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_goods_list);

		mPullRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {

						// A pull resets to page 1: goodsList is emptied here, and the adapter is
						// cleared when the response arrives because isRefresh is true.
						goodsList.clear();
						clearItemSelected();
						page = 1;
						loadGoodsList(page, true, category_id);
					}
				});

		ListView listView = mPullRefreshListView.getRefreshableView();
		listView.addFooterView(footerView, null, true);
		listView.setAdapter(adapter);
		// This activity is passed as the LoadListener, so scrolling near the footer leads to
		// onLoader and the next page request.
		utils = new ListViewLoadingUtils(this, adapter, footerView, this);
		listView.setOnScrollListener(utils);
		// Opens the loading state for the first request; endLoading in updateView or in a failure
		// path closes it.
		utils.preLoading();

		Intent mIntent = getIntent();
		category_id = mIntent.getIntExtra("category_id", GOODS_CAT_ID_DEFAULT);
		categoryName = mIntent.getStringExtra("categoryName");
		goodsCounts = mIntent.getIntExtra("goodsCounts",0);
		// Both session entries are keyed by the category id; the list may be null, in which case
		// the move dialog loads it from the server.
		shopCategoryEntityList = (List<ShopCategoryEntity>)session.getAttach("shopCategoryEntityList_"+category_id);
		thisShopCategoryEntity = (ShopCategoryEntity)session.getAttach("ShopCategoryEntity_"+category_id);

		loadGoodsList(page, true, category_id);
	}

	private void moveGoodsToCategory()
	{

		// The dialog opens only when at least one goods item in goodsList is selected; otherwise a
		// toast is shown.
		if (hasItemSelected())
		{

			final AlertDialog toggleDialog = new AlertDialog.Builder(this)
					.create();

			toggleDialog.show();
			toggleDialog.setContentView(R.layout.dialog_move_category);
			Window window = toggleDialog.getWindow();
			LayoutParams wl = window.getAttributes();
			wl.width = LayoutParams.MATCH_PARENT;
			wl.gravity = Gravity.BOTTOM;
			toggleDialog.onWindowAttributesChanged(wl);
			toggleDialog.setCanceledOnTouchOutside(false); // 设置点击屏幕Dialog不消失
			// A fresh adapter is made on every opening and kept in the field, because the category
			// load callback and the row click handler in ShopCategoryEntityIViewBinder refer to
			// the field, not to a local.
			mShopCategoryEntityAdapter = null;
			mShopCategoryEntityAdapter = new ShopCategoryEntityAdapter(this, new ArrayList<ShopCategoryEntity>(),
						new ShopCategoryEntityIViewBinder(),
						R.layout.item_goods_cate_move);

			initToggleDialog(toggleDialog,mShopCategoryEntityAdapter);
			// initToggleDialog shows the cached category list at once; the server is asked only
			// when that list is null or empty.
			if (shopCategoryEntityList == null || shopCategoryEntityList.size() <= 0)
			{
				loadGoodsCateData();
			}

		}else
		{
			ToastUtils.markText(this, "\u60a8\u6ca1\u6709\u8fdb\u884c\u9009\u62e9");
		}

	}

	/**
	 * Fetches the shop's categories, replaces shopCategoryEntityList and pushes the filtered list
	 * into the current dialog adapter; the progress dialog is dismissed on success, on a rejected
	 * result and on a network error alike.
	 */
	protected void loadGoodsCateData() {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("\u52a0\u8f7d\u5206\u7c7b\u8868\u4e2d...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		// 请求商品分类表
		Request request = reqFactory.newShopCateRequest(session.getToken(),session.getUser().getShop_id());

		Class<ShopCateRsp> rspClass = ShopCateRsp.class;
		Listener<ShopCateRsp> onSuccess = new Listener<ShopCateRsp>() {

			@Override
			public void onResponse(ShopCateRsp rsp) {
				if (rsp.isSuccess()) {
					// 获取到分类信息
					shopCategoryEntityList = rsp.getList();
					// The response replaces the cached list, so later openings of the move dialog
					// use it without a new request.
					showGoodsCate(shopCategoryEntityList,mShopCategoryEntityAdapter);

				} else {
					ToastUtils.markText(GoodsCategoryGoodsListActivity.this, rsp.getResultMsg(), 1000);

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

		AppController.customRequest(GoodsCategoryGoodsListActivity.this, request, rspClass,
				onSuccess, onError);

	}

	/**
	 * Filters out the current category first and then the default one, and replaces the adapter's
	 * contents with what is left. Both helpers remove entries from the list they are given, so the
	 * passed list itself loses those entries. With a null list the adapter is left unchanged.
	 * Example: categories 0, 4 and 7 viewed from category 4 leave only 7 in the dialog.
	 */
	private void showGoodsCate(List<ShopCategoryEntity> shopCategoryEntityList, ShopCategoryEntityAdapter adapter)
	{
		//第一步：移除正在使用这个分类
		if ( (shopCategoryEntityList != null))
		{

			List<ShopCategoryEntity> tepShopCategoryEntityList = deleteNOCate(deleteCurrentCate(shopCategoryEntityList));
			adapter.clear();
			adapter.addItem(tepShopCategoryEntityList);
			adapter.notifyDataSetChanged();

		}

	}

	/**
	 * Wires the dialog's cancel, confirm and add-category controls and binds the category list.
	 * Confirm needs one selected category, then joins the selected goods ids and posts the move to
	 * that category. Add validates the typed name and creates the category, after which the list
	 * is reloaded.
	 */
	private void initToggleDialog(final AlertDialog toggleDialog,final ShopCategoryEntityAdapter mShopCategoryEntityAdapter)
	{

		TextView confirmView = (TextView) toggleDialog.findViewById(R.id.tv_confirm);
		TextView cancleView = (TextView) toggleDialog.findViewById(R.id.tv_cancle);
		ListView cateListView = (ListView)toggleDialog.findViewById(R.id.lv_cate);
		LinearLayout addLinearLayout = (LinearLayout)toggleDialog.findViewById(R.id.ll_add_cate);
		cancleView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				toggleDialog.dismiss();

			}
		});
		confirmView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
					if (isShopCategoryEntityIsSelected())
					{
						ShopCategoryEntity mShopCategoryEntity = getSelectedShopCategoryEntity();
						// The id is unboxed when passed to doGoodsCateMove's int parameter, so the
						// selected entity must carry a non-null cat_id.
						Integer cate_id = mShopCategoryEntity.getCat_id();
						int[] goodsIds = getItemSelectedGoodsIds();
						String goodsIdsString = convertIntArr2String(goodsIds);
						doGoodsCateMove(session.getUser().getShop_id(), cate_id,goodsIdsString,toggleDialog);

					}else
					{
						ToastUtils.markText(GoodsCategoryGoodsListActivity.this, "\u8bf7\u9009\u62e9\u4e00\u4e2a\u5206\u7c7b");
					}

			}
		});
		addLinearLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final NewGoodsCateDialog mConfirmDialog = new NewGoodsCateDialog(R.layout.dialog_goods_cate_add,GoodsCategoryGoodsListActivity.this);
				mConfirmDialog.setOkListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						String cateName = mConfirmDialog.mEditText.getText().toString();
						// An empty message means the name passed validation; the untrimmed text is
						// what gets sent.
						String message = isValidateCate(cateName);

						if (StringUtils.isEmpty(message))
						{
							// Passes cat_id 0 with the typed name; on success
							// updateAddGoodsCateData reloads the category list into this dialog's
							// adapter.
							updateAddGoodsCateData(0, cateName);
							mConfirmDialog.dismiss();
						}else
						{
							ToastUtils.markText(GoodsCategoryGoodsListActivity.this, message);
						}

					}
				});
				if (!mConfirmDialog.isShowing()) {
					mConfirmDialog.show();
				}

			}
		});

		cateListView.setAdapter(mShopCategoryEntityAdapter);
		showGoodsCate(shopCategoryEntityList,mShopCategoryEntityAdapter);

	}


	/**
	 * Removes at most the first entry whose id equals GOODS_CAT_ID_DEFAULT, in place, and returns
	 * the same list. The loop breaks right after the removal, which keeps the for-each iterator
	 * from advancing over the changed list.
	 */
	private List<ShopCategoryEntity> deleteNOCate(List<ShopCategoryEntity> tepShopCategoryEntityList)
	{
		if (tepShopCategoryEntityList != null && tepShopCategoryEntityList.size() > 0)
		{
			for (ShopCategoryEntity mShopCategoryEntity : tepShopCategoryEntityList)
			{
				if (mShopCategoryEntity.getCat_id().intValue() == GOODS_CAT_ID_DEFAULT)
				{
					tepShopCategoryEntityList.remove(mShopCategoryEntity);
					break;
				}

			}

		}
		return tepShopCategoryEntityList;

	}

	/**
	 * Uses the same in-place, first-match removal as deleteNOCate, but matches the id of the
	 * category this screen shows.
	 */
	private List<ShopCategoryEntity> deleteCurrentCate(List<ShopCategoryEntity> tepShopCategoryEntityList)
	{
		if (tepShopCategoryEntityList != null && tepShopCategoryEntityList.size() > 0)
		{
			for (ShopCategoryEntity mShopCategoryEntity : tepShopCategoryEntityList)
			{
				if (mShopCategoryEntity.getCat_id().intValue() == category_id)
				{
					tepShopCategoryEntityList.remove(mShopCategoryEntity);
					break;
				}

			}

		}
		return tepShopCategoryEntityList;

	}

	/**
	 * Posts the move of a comma-joined list of goods ids to cate_id. On success the dialog, if one
	 * was given, is closed, the moved goods leave goodsList and the adapter is rebuilt from
	 * goodsList. On a rejected result the server message is shown. toggleDialog is null when
	 * called from deleteGoods.
	 */
	private void doGoodsCateMove(int shop_id, int cate_id, final String goods_ids, final AlertDialog toggleDialog) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("\u64cd\u4f5c\u4e2d...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		Request request = reqFactory.newShopCateMoveRequest(session.getToken(),shop_id,cate_id,goods_ids);
		Class<Rsp> rspClass = Rsp.class;
		Listener<Rsp> onSuccess = new Listener<Rsp>() {

			@Override
			public void onResponse(Rsp rsp) {
				if (rsp.isSuccess()) {
					ToastUtils.markText(GoodsCategoryGoodsListActivity.this,"\u64cd\u4f5c\u6210\u529f");
					if (toggleDialog != null)
					{
						toggleDialog.dismiss();
					}
					// The goods no longer belong to this category, so they are removed locally
					// instead of reloading the page.
					deleteMovedGoods(goods_ids);
					adapter.clear();
					adapter.addItem(goodsList);
					adapter.notifyDataSetChanged();


				} else {
					ToastUtils.markText(GoodsCategoryGoodsListActivity.this, rsp.getResultMsg());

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

		AppController.customRequest(GoodsCategoryGoodsListActivity.this, request, rspClass,
				onSuccess, onError);
	}

	/**
	 * Splits the ids on commas and, for each id, scans a snapshot copy of goodsList and removes
	 * the entry at each position whose goods id string matches. Example: "12,7" gives the ids "12"
	 * and "7", and each is compared with getGoods_id().toString().
	 */
	private void deleteMovedGoods(String goods_ids)
	{

		String[] goodsIds =  goods_ids.split(",");

		if (goodsIds.length > 0)
		{
			for (String goodsId : goodsIds)
			{
				// The copy is taken again for each id, so it reflects removals made for the
				// earlier ids.
				List<GoodsEntity> listForLoop = new ArrayList<GoodsEntity>();
				listForLoop.addAll(goodsList);
				for (int i = 0; i < listForLoop.size(); i++)
				{
					GoodsEntity mGoodsEntity = listForLoop.get(i);
					if (goodsId.equals(mGoodsEntity.getGoods_id().toString()))
					{
						goodsList.remove(i);
					}

				}

			}

		}

	}

	/**
	 * Marks the entry with the same cat_id as selected and clears the flag on every other entry,
	 * so the list holds a single choice as long as cat ids are distinct.
	 */
	private void selectOneShopCategoryEntityItem(ShopCategoryEntity item) {

		if (shopCategoryEntityList != null) {
			for (ShopCategoryEntity oneShopCategoryEntity : shopCategoryEntityList)
			{
				if (oneShopCategoryEntity.getCat_id().equals(item.getCat_id()))
					oneShopCategoryEntity.setIsSelected(true);
				else
					oneShopCategoryEntity.setIsSelected(false);
			}

		}

	}

	/**
	 * Returns true when any category entry carries the selected flag; a null list counts as none
	 * selected.
	 */
	private boolean isShopCategoryEntityIsSelected() {
		boolean found = false;
		if (shopCategoryEntityList != null) {

			for (ShopCategoryEntity oneShopCategoryEntity : shopCategoryEntityList)
			{
				if (oneShopCategoryEntity.isSelected())
				{
					found = true;
					break;
				}
			}

		}
		return found;
	}

	/**
	 * Returns the first selected entry, or a new empty entity when none is selected; the confirm
	 * handler avoids that fallback by checking isShopCategoryEntityIsSelected first.
	 */
	private ShopCategoryEntity getSelectedShopCategoryEntity() {

		if (shopCategoryEntityList != null) {

			for (ShopCategoryEntity oneShopCategoryEntity : shopCategoryEntityList)
			{
				if (oneShopCategoryEntity.isSelected())
					return oneShopCategoryEntity;
			}

		}
		return new ShopCategoryEntity();
	}

	/**
	 * Returns a message when the name is blank after trimming or longer than 100 characters after
	 * trimming, and an empty string otherwise. Example: "  Tea  " trims to "Tea", which has length
	 * 3 and passes.
	 */
	private String isValidateCate(String cateName) {
		if (StringUtils.isEmpty(cateName.trim())) {
			return "\u8bf7\u8f93\u5165";
		}
		if (cateName.trim().length() > 100) {
			return "\u540d\u79f0\u8fc7\u957f\uff01";
		}
		return "";
	}

	/**
	 * Creates or updates a category on the server; on success the category list is fetched again
	 * so the open move dialog shows the change.
	 */
	protected void updateAddGoodsCateData(int cat_id,final String cat_name) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("\u64cd\u4f5c\u4e2d...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		Request request = reqFactory.newShopCateUpDateRequest(session.getToken(), session.getUser().getShop_id(),cat_id,cat_name);
		Class<Rsp> rspClass = Rsp.class;
		Listener<Rsp> onSuccess = new Listener<Rsp>() {

			@Override
			public void onResponse(Rsp rsp) {
				if (rsp.isSuccess())
				{
					loadGoodsCateData();

				} else {
					ToastUtils.markText(GoodsCategoryGoodsListActivity.this, rsp.getResultMsg(),1000);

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

		AppController.customRequest(GoodsCategoryGoodsListActivity.this, request, rspClass,
				onSuccess, onError);

	}

	/**
	 * Despite its name, this asks for confirmation and then moves the selected goods to
	 * GOODS_CAT_ID_DEFAULT through doGoodsCateMove, with no move dialog to close.
	 */
	private void deleteGoods()
	{

		if (hasItemSelected())
		{
			ConfirmDialog mConfirmDialog = new ConfirmDialog(this);
			mConfirmDialog.setMsg("\u4f60\u786e\u5b9a\u8981\u5c06\u9009\u62e9\u7684\u5546\u54c1\u79fb\u9664\u5230\u672a\u5206\u7c7b\u91cc\u5417\uff1f");
			mConfirmDialog.setOkListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					int[] goodsIds = getItemSelectedGoodsIds();
					String goodIdsString = convertIntArr2String(goodsIds);
					doGoodsCateMove(session.getUser().getShop_id(), GOODS_CAT_ID_DEFAULT,goodIdsString,null);
				}
			});
			mConfirmDialog.show();
		}else
		{
			ToastUtils.markText(this, "\u60a8\u6ca1\u6709\u8fdb\u884c\u9009\u62e9");
		}

	}

	/**
	 * Sends a goods delete request for the comma-joined ids; on success it removes them from
	 * goodsList and rebuilds the adapter, the same local update a move uses.
	 */
	private void doDeleteGoods(final String goods_ids) {
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage("\u64cd\u4f5c\u4e2d...");
		pd.setCanceledOnTouchOutside(false);
		pd.show();

		Request request = reqFactory.newShopGoodsDeleteRequest(session.getToken(),session.getUser().getShop_id(),goods_ids);
		Class<Rsp> rspClass = Rsp.class;
		Listener<Rsp> onSuccess = new Listener<Rsp>() {

			@Override
			public void onResponse(Rsp rsp) {
				if (rsp.isSuccess()) {
					ToastUtils.markText(GoodsCategoryGoodsListActivity.this,"\u64cd\u4f5c\u6210\u529f");
					deleteMovedGoods(goods_ids);
					adapter.clear();
					adapter.addItem(goodsList);
					adapter.notifyDataSetChanged();
				} else {
					ToastUtils.markText(GoodsCategoryGoodsListActivity.this, rsp.getResultMsg());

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

		AppController.customRequest(GoodsCategoryGoodsListActivity.this, request, rspClass,
				onSuccess, onError);
	}


	/**
	 * Appends one page to the adapter, clearing it first on a refresh. It then closes the loading
	 * state with the server's next-page flag and total, stores the server's page number and
	 * reapplies the manage-mode views.
	 */
	protected void updateView(List<GoodsEntity> items, boolean refresh,
			boolean hasNextPage, int total, int tPage) {

		if (refresh) {
			adapter.clear();
		}
		adapter.addItem(items);

		utils.endLoading(hasNextPage, total);
		// Taking the page from the response keeps onLoader's page + 1 in step with the page the
		// server actually returned.
		page = tPage;
		refreshView();
	}

	/**
	 * Builds the custom action bar whose title is the category name and whose manage button flips
	 * SWITCH_MANAGE_MODE. Each flip clears every selection and calls refreshView, so rows are
	 * rebound with or without radio buttons.
	 */
	protected void initeActionBar() {
		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(),
				categoryName, R.layout.actionbar_cate_goods_list);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		View view = getSupportActionBar().getCustomView();
		if (null != view) {
			final TextView titleView = (TextView) view
					.findViewById(R.id.tv_actionbar_title);
			if (!StringUtils.isEmpty(categoryName)) {
				titleView.setText(categoryName);
			}

			manageButton = (RelativeLayout) view
					.findViewById(R.id.bt_manage);

			final TextView manageButtonTextView = (TextView) view.findViewById(R.id.tv_btn_operate);

			manageButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (SWITCH_MANAGE_MODE)
					{
						manageButtonTextView.setText(getString(R.string.manage));
						titleView.setText(categoryName);
						SWITCH_MANAGE_MODE = false;
						clearItemSelected();
						refreshView();

					}else
					{
						manageButtonTextView.setText(getString(R.string.manage_cancle));
						titleView.setText(getString(R.string.manage)+categoryName);

						SWITCH_MANAGE_MODE = true;
						clearItemSelected();
						refreshView();
					}
				}
			});

			// With no goods in the category there is nothing to manage, so the button is hidden.
			if (goodsCounts <= 0)
			{
				manageButton.setVisibility(View.INVISIBLE);
			}

		}


	}

	/**
	 * Shows the manage tab only in manage mode. It hides the tab's delete button and divider when
	 * this screen already shows GOODS_CAT_ID_DEFAULT, since that button moves goods into that same
	 * category. notifyDataSetChanged makes setViewValue rebind every row for the current mode.
	 */
	protected void refreshView()
	{

		if (SWITCH_MANAGE_MODE)
		{
			manageTabRelativeLayout.setVisibility(View.VISIBLE);
			if (category_id == GOODS_CAT_ID_DEFAULT)
			{
				deleteBtn.setVisibility(View.GONE);
				buttonLineView.setVisibility(View.GONE);
			}else
			{
				deleteBtn.setVisibility(View.VISIBLE);
				buttonLineView.setVisibility(View.VISIBLE);
			}

		}else
		{
			manageTabRelativeLayout.setVisibility(View.GONE);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * Every menu item is reported as handled; only home finishes the screen.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			GoodsCategoryGoodsListActivity.this.finish();
			break;
		}

		return true;
	}

	/**
	 * Binds one goods row. The view holder is created and tagged on first use so recycled rows
	 * skip the findViewById calls; the holder is set up even when item is null, and false is
	 * returned in that case.
	 */
	@Override
	public boolean setViewValue(View view, final GoodsEntity item,
			int position) {
		ViewHolder viewHolder = (ViewHolder) view.getTag();

		if (viewHolder == null)
		{
			viewHolder = new ViewHolder();
			viewHolder.goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
			viewHolder.barcode = (TextView) view.findViewById(R.id.tv_sku);
			viewHolder.price = (TextView) view.findViewById(R.id.tv_price);
			viewHolder.image = (ImageView) view.findViewById(R.id.iv_goods_icon);
			viewHolder.stock = (TextView) view.findViewById(R.id.tv_stock);
			viewHolder.price2 = (TextView) view.findViewById(R.id.tv_price2);
			viewHolder.selectRadioButton = (RadioButton) view.findViewById(R.id.btn_select);
			viewHolder.marketable = (TextView) view.findViewById(R.id.tv_marketable);
			viewHolder.submitBox = (LinearLayout) view.findViewById(R.id.ll_submit);
			viewHolder.stockTabView = (LinearLayout)view.findViewById(R.id.ll_stock_tab);
			view.setTag(viewHolder);

		}
		if (item == null) {
			return false;
		}

		viewHolder.goodsName.setText(String.valueOf(item.getGoods_name()));
		List<ProductEntity> productList = item.getExt_prods_list();

		// A goods entry without products shows only its name, and a tap on it does nothing. The SKU,
		// stock and second price come from the first product.
		if (productList.size() == 0)
		{
			viewHolder.barcode.setText("");
			viewHolder.price.setText("");
			viewHolder.stock.setText("");
			viewHolder.price2.setText("");
			imageLoader.displayImage(null, viewHolder.image, options);
			viewHolder.selectRadioButton.setVisibility(View.GONE);
			view.setOnClickListener(null);
			return true;
		}

		viewHolder.barcode.setText(String.valueOf(productList.get(0).getSku()));
		viewHolder.price.setText("\uffe5"+item.getPrice());
		Integer stockNum = productList.get(0).getStock();
		float priceFloat =  productList.get(0).getPrice();
		viewHolder.stock.setText(String.valueOf(stockNum));
		viewHolder.price2.setText(String.valueOf(priceFloat));

		imageLoader.displayImage(item.getThumb(), viewHolder.image,options);

		if (item.getMarketable() == 0)
		{
			viewHolder.marketable.setText("\u5df2\u4e0b\u67b6");
		}

		if (item.getMarketable() == 1)
		{
			viewHolder.marketable.setText("\u5728\u552e\u4e2d");
		}

		// In manage mode a tap flips both the radio button and the item's selected flag; the radio
		// state is then set from the flag, because a recycled row may still show another item's
		// check.
		if (SWITCH_MANAGE_MODE)
		{
			viewHolder.stockTabView.setVisibility(View.GONE);
			//在管理模式下，这儿显示为单选
			viewHolder.selectRadioButton.setVisibility(View.VISIBLE);
			view.setClickable(true);
			final RadioButton selectedRadioButton = viewHolder.selectRadioButton;
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (selectedRadioButton.isChecked())
					{
						selectedRadioButton.setChecked(false);
						item.setIsSelected(false);
					}else
					{
						selectedRadioButton.setChecked(true);
						item.setIsSelected(true);

					}

				}
			});
			if (item.isSelected())
			{
				viewHolder.selectRadioButton.setChecked(true);
			}else
			{
				viewHolder.selectRadioButton.setChecked(false);
			}

		}else
		{
			viewHolder.stockTabView.setVisibility(View.VISIBLE);
			viewHolder.selectRadioButton.setVisibility(View.GONE);
			// Outside manage mode a tap opens the edit screen for this goods id.
			view.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					goGoodsEdit(item.getGoods_id());

				}
			});


		}
		return true;
	}

	/**
	 * Opens the goods edit screen for a result; onActivityResult reloads the first page when it
	 * returns RESULT_OK with INTENT_KEY_NEED_REFRESH set to true.
	 */
	protected void goGoodsEdit(Integer goodsId) {
		Intent mIntent = IntentFactory.newCustomGoodsPublishEditActivity(this);
		mIntent.putExtra("mode", "MODE_EDIT");
		mIntent.putExtra("goodsId", goodsId);
		startActivityForResult(mIntent, REQUEST_CODE_GO_DETAIL);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result from the edit screen that carries the refresh flag resets goodsList
		// and page and reloads; any other result leaves the list as it is.
		if (resultCode == Activity.RESULT_OK)
		{
			switch (requestCode) {
			case REQUEST_CODE_GO_DETAIL:
				if (data != null) {
					boolean needRefresh = data.getBooleanExtra(
							INTENT_KEY_NEED_REFRESH, false);

					if (needRefresh) {
						goodsList.clear();
						page = 1;
						loadGoodsList(page, true,category_id);
					}
				}
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Requests one page of ten goods of the given category for the session's shop. The page and
	 * category_id parameters shadow the fields, so the page field changes only through updateView.
	 * On success the goods are added to goodsList and to the adapter, and in every outcome a
	 * running pull-to-refresh animation is stopped.
	 */
	private void loadGoodsList(int page, final boolean isRefresh,int category_id) {

		Integer shopId = session.getUser().getShop_id();
		Request req = reqFactory.newGoodsListInShopRequest(page, 10,
				session.getToken(), category_id, shopId, "", "addtime_asc", -1,1);

		Class<GoodsRsp> rspClass = GoodsRsp.class;
		Listener<GoodsRsp> onSuccess = new Listener<GoodsRsp>() {
			@Override
			public void onResponse(GoodsRsp rsp) {
				if (rsp.isSuccess()) {
					goodsList.addAll(rsp.getList());

					updateView(rsp.getList(), isRefresh,
							rsp.isIsnext(), rsp.getTotal(), rsp.getPage());
				} else {
					ToastUtils.markText(GoodsCategoryGoodsListActivity.this, rsp.getResultMsg());
					// A rejected result follows the same paging rule as the network error handled
					// below.
					utils.endLoading(!isRefresh, 0);
				}

				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}
		};

		ErrorListener onError = new ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// a failed next page may be asked for again; a failed first load or reload ends the paging
				utils.endLoading(!isRefresh, 0);
				if (mPullRefreshListView.isRefreshing()) {
					mPullRefreshListView.onRefreshComplete();
				}
			}
		};

		AppController.customRequest(this, req, rspClass, onSuccess,
				onError);
	}

	/**
	 * ListViewLoadingUtils calls this for the next page; it reopens the loading state and asks for
	 * the page after the last one the server returned.
	 */
	@Override
	public void onLoader() {
		utils.preLoading();
		loadGoodsList(page + 1, false,category_id);
	}

	/**
	 * Caches the child views of one goods row; setViewValue stores it as the row's tag.
	 */
	class ViewHolder {
		public TextView goodsName = null;
		public TextView barcode = null;
		public TextView price = null;
		public ImageView image = null;
		public TextView stock = null;
		public TextView price2 = null;
		public TextView marketable = null;
		public LinearLayout submitBox = null;
		public LinearLayout stockTabView = null;
		public RadioButton selectRadioButton = null;
	}

	/**
	 * Returns true when at least one entity in goodsList has its selected flag set, stopping at
	 * the first one found.
	 */
	private boolean hasItemSelected()
	{
		boolean found = false;
		if (goodsList != null)
		{
			for (GoodsEntity mGoodsEntity : goodsList)
			{
				if (mGoodsEntity.isSelected())
				{
					found = true;
					break;
				}
			}
		}

		return found;
	}

	/**
	 * Resets the selected flag on every loaded goods entity; the rows show the change after the
	 * next notifyDataSetChanged.
	 */
	private void clearItemSelected()
	{
		if (goodsList != null)
		{
			for (GoodsEntity mGoodsEntity : goodsList)
			{
				mGoodsEntity.setIsSelected(false);
			}

		}

	}
	/**
	 * Collects the ids of selected goods, in goodsList order, into a fixed-size buffer and returns
	 * a copy trimmed to the count found. Example: goods 5, 8 and 9 with 8 and 9 selected give [8,
	 * 9]; with none selected the result is an empty array.
	 */
	private int[] getItemSelectedGoodsIds()
	{
		int[] selectedGoodsIds = null;
		if (goodsList == null)
		{
			return null;
		}
		selectedGoodsIds = new int[10000];

		int i = 0;
		for (GoodsEntity mGoodsEntity : goodsList)
		{
			if (mGoodsEntity.isSelected())
			{
				selectedGoodsIds[i] = mGoodsEntity.getGoods_id();
				i++;
			}

		}

		// only the filled slots hold selected ids
		return Arrays.copyOf(selectedGoodsIds, i);
	}

	/**
	 * Joins the ids with commas and no spaces, the format that deleteMovedGoods splits again.
	 * Example: [12, 7, 30] becomes "12,7,30", and an empty array gives no text.
	 */
	private String convertIntArr2String(int[] intArry)
	{
		StringBuilder results = new StringBuilder();
		for (int i = 0; i < intArry.length; i++)
		{
			if (i == 0)
			{
				results.append(String.valueOf(intArry[i]));
			}else
			{
				results.append("," + String.valueOf(intArry[i]));
			}
		}

		return results.toString();
	}

	/**
	 * Caches the radio button and the two text views of one category row in the move dialog.
	 */
	class ShopcateViewholder {
		public RadioButton selectRadioButton = null;
		public TextView cateNameTextView = null;
		public TextView cateNumTextView = null;
	}

	/**
	 * Binds the category rows of the move dialog. The check mark is always taken from the entity's
	 * selected flag, so choosing a row works by changing flags in shopCategoryEntityList and
	 * rebinding, not by toggling the button directly.
	 */
	class ShopCategoryEntityIViewBinder implements IViewBinder<ShopCategoryEntity>
	{
		@Override
		public boolean setViewValue(View view, final ShopCategoryEntity item,
									int position) {
			if (item == null) {
				return false;
			}
			ShopcateViewholder mViewholder = (ShopcateViewholder) view
					.getTag();
			if (mViewholder == null) {
				mViewholder = new ShopcateViewholder();
				mViewholder.selectRadioButton = (RadioButton) view.findViewById(R.id.rb_select);
				mViewholder.cateNameTextView = (TextView) view.findViewById(R.id.tv_cate_name);
				mViewholder.cateNumTextView = (TextView) view.findViewById(R.id.tv_cate_goods_num);

				view.setTag(mViewholder);
			}

			mViewholder.cateNameTextView.setText(item.getCat_name());
			// The count text is built from a string resource format filled with the category's
			// goods count.
			mViewholder.cateNumTextView.setText(String.format(getString(R.string.goods_cate_counts), item.getGoods_count()));
			final RadioButton mRadioButton = mViewholder.selectRadioButton;

			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap on an unchecked row makes it the only selected category and refreshes
					// the dialog list, which then checks it through the flag below. A tap on the
					// checked row does nothing, so a choice can be changed but not cleared.
					if (!mRadioButton.isChecked()) {
						mRadioButton.setChecked(false);
						selectOneShopCategoryEntityItem(item);
						mShopCategoryEntityAdapter.notifyDataSetChanged();

					}
				}
			});

			if (item.isSelected())
			{
				mViewholder.selectRadioButton.setChecked(true);
			}else
			{
				mViewholder.selectRadioButton.setChecked(false);
			}

			return true;
		}

	}
}
