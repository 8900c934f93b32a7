/*
 * Lets a logged-in merchant browse goods from the system catalogue page by page, filter them by
 * search keyword, scanned code or a three-level category menu, and collect a selection to hand to
 * PublishConfirmedActivity. initView wires the views, requests page 1 and fetches the category
 * tree. commonLoad sends each goods request, and its reply goes through updateView into the
 * adapter and ListViewLoadingUtils; scrolling to the end calls onLoader for page+1. Rows bound in
 * setViewValue add goods to goodsItems or remove them, matched by goods id. The menu binders share
 * the category lists, the selected indexes, page and catId with the loading code.
 */
package com.evredor.sfdj.shop.ui;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.CategoryDataAdapter;
import com.evredor.sfdj.shop.adapter.GoodsAdapter;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.entity.CategoryDataEntity;
import com.evredor.sfdj.shop.entity.DataEntity;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.ProductEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.CategoryDataRsp;
import com.evredor.sfdj.shop.rsp.GoodsRsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ImageOptionsFactory;
import com.evredor.sfdj.shop.util.ListViewLoadingUtils;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 商家选择商品页面，导入商家系统商品
 */
public class GoodsPublishActivity extends ActionBarActivity implements IViewBinder<GoodsEntity>,
        ListViewLoadingUtils.LoadListener ,PullToRefreshBase.OnRefreshListener<ListView>
{
    /**
     * Request code for the scanner screen; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int REQUEST_CODE = 189;

    protected MyApplication app = MyApplication.getInstance();

    protected ReqFactory reqFactory = ReqFactory.getInstance();

    protected AppSession session = AppSession.getInstance();

    /**
     * Goods list from the latest successful response, kept apart from the adapter's accumulated
     * rows.
     */
    protected List<GoodsEntity> goodsList;

    protected PullToRefreshListView mPullRefreshListView;

    protected ListView listView;

    protected GoodsAdapter adapter;

    /**
     * Goods the merchant picked for publishing. The add button checks inItems first, so each goods
     * id appears at most once, and the size is what goodsNum shows.
     */
    protected ArrayList<GoodsEntity> goodsItems = new ArrayList<GoodsEntity>();

    protected Button publishButton;

    protected ImageView cartView;

    /**
     * Page number reported by the server in the last successful reply; onLoader requests the one
     * after it.
     */
    protected int page = 0;

    /**
     * Page size sent with every goods request.
     */
    protected int limit = 10;
    //分类编号, 0表示全部
    private int catId = 0;

    //二维码
    private static String qrcode = null;

    /**
     * Scroll listener that shows the footer and calls onLoader when the list reaches its end;
     * preLoading is called before a load and endLoading after the reply.
     */
    protected ListViewLoadingUtils utils = null;

    protected DisplayImageOptions options;

    protected ImageLoader imageLoader = ImageLoader.getInstance();

    private LayoutInflater inflater;

    /**
     * Overlay image that flies from a picked row toward the cart icon in showAnimation.
     */
    protected ImageView ivAnimation;

    protected RelativeLayout rlAnimation;

    /**
     * Hosts the category menu that showShopTypeMenu inflates; showDropDown toggles its visibility.
     */
    protected RelativeLayout dropDownContainer;

    protected TextView goodsNum;

    protected EditText keywordEt;

    protected TextView categoryText;

    protected RelativeLayout shopTypeRelativeLayout;

    /**
     * Adapters for the three menu levels. They outlive each inflated menu view, so their contents
     * persist between openings.
     */
    protected CategoryDataAdapter categoryAdapter;

    protected CategoryDataAdapter thirdCategoryAdapter;

    protected CategoryDataAdapter lastCategoryAdapter;

    protected ImageView searchImageView;

    private ListView leftListView = null;

    private ListView rightListView = null;

    private ListView lastListView = null;

    /**
     * Top-level categories from the server, with a synthetic "全部" entry inserted at position 0.
     */
    protected List<CategoryDataEntity> categoryEntityList;

    /**
     * Children of the top-level row clicked last, shown in the second list.
     */
    protected List<CategoryDataEntity> categoryThirdEntityList;

    /**
     * Children of the second-level row clicked last, shown in the third list.
     */
    protected List<CategoryDataEntity> categoryLastEntityList;

    //记录选定的分类
    private String selectedCateName = "";

    //记录选定的分类ID
    private String selectedCateId = "";

    /**
     * Position of the highlighted top-level row, -1 for none; the binders read it when drawing
     * rows.
     */
    private int leftListSelectedIndex = -1;

    /**
     * Position of the highlighted second-level row, -1 for none; a top-level click resets it.
     */
    private int rightListSelectedIndex = -1;

    /**
     * Registers the activity with the application stack, sets the layout and leaves all wiring and
     * first loads to initView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addToApplicationActivityStack(this);
        setContentView(R.layout.act_goods_search);
        initView();
    }

    protected void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_goods_list);
        cartView = (ImageView) findViewById(R.id.iv_cart);
        ivAnimation = (ImageView) findViewById(R.id.iv_animation);
        ivAnimation = (ImageView) findViewById(R.id.iv_animation);
        rlAnimation = (RelativeLayout) findViewById(R.id.rl_animation);
        dropDownContainer = (RelativeLayout) findViewById(R.id.rv_menu_dropdown_container);
        goodsNum = (TextView) findViewById(R.id.tv_goods_num);
        categoryText = (TextView) findViewById(R.id.tv_shop_type);
        keywordEt = (EditText) findViewById(R.id.et_keyword);
        publishButton = (Button) findViewById(R.id.btn_publish);
        publishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                publish();
            }
        });
        searchImageView = (ImageView) findViewById(R.id.iv_search);
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        shopTypeRelativeLayout = (RelativeLayout) findViewById(R.id.rv_shop_type);
        shopTypeRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShopTypeMenu();
            }
        });
        // Without a login session, the login screen is opened and this activity is finished.
        if(!session.isLogin()){
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
        }
        app.addToApplicationActivityStack(this);
        // The optional "qrcode" extra is put into the keyword box, and commonLoad reads that box,
        // so the first request is already filtered by it.
        qrcode = getIntent().getStringExtra("qrcode");
        if (qrcode != null){
            keywordEt.setText(qrcode);
        }
        ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(), R.string.act_publish_goods_keyword,
                R.layout.actionbar_goods_publish);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The scan button lives in the custom action bar view, which may be absent. Its result
        // comes back through onActivityResult with REQUEST_CODE.
        View view = getSupportActionBar().getCustomView();
        if (view != null){
            Button submitButton = (Button) view.findViewById(R.id.bt_scan);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GoodsPublishActivity.this, ScanerActivity.class);
                    startActivityForResult(intent, REQUEST_CODE);
                    MobclickAgent.onEvent(GoodsPublishActivity.this, "click_scan_for_search");
                }
            });
        }
        options = ImageOptionsFactory.newGoodsOptions();

        imageLoader.init(ImageLoaderConfiguration.createDefault(this));
        // The footer is added before setAdapter, which older ListView versions require; the
        // loading utility shows and hides it.
        View footerView = LayoutInflater.from(this).inflate(R.layout.item_footer_loading, null);
        adapter = new GoodsAdapter(this, new ArrayList<GoodsEntity>(), this, R.layout.item_search_result_list);
        mPullRefreshListView.setOnRefreshListener(this);
        listView = mPullRefreshListView.getRefreshableView();
        listView.addFooterView(footerView, null, true);
        listView.setAdapter(adapter);
        // Each level gets its own binder. Only the third level uses the compact sub-item layout.
        categoryAdapter = new CategoryDataAdapter(this, new ArrayList<CategoryDataEntity>(),
                new CategoryViewBinder(), R.layout.item_menu_category);
        thirdCategoryAdapter = new CategoryDataAdapter(this, new ArrayList<CategoryDataEntity>(),
                new CategoryRightViewBinder(), R.layout.item_menu_category);
        lastCategoryAdapter = new CategoryDataAdapter(this, new ArrayList<CategoryDataEntity>(),
                new CategoryLastViewBinder(), R.layout.item_menu_category_sub);
        // Passing this as the LoadListener is what makes a scroll to the list end call onLoader.
        utils = new ListViewLoadingUtils(this, adapter, footerView, this);
        listView.setOnScrollListener(utils);
        // The first load shows the footer, asks for page 1 with catId still 0 (all categories) and
        // fetches categories without opening the menu.
        utils.preLoading();
        page = 1;
        loadData(page, true, catId);
        loadCategoryData(false);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // loaded on the main thread; the reply ends the refresh
        page = 1;
        commonLoad(page, true, catId);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE){
            // Any result code other than RESULT_CANCELED is treated as a scan result.
            // The category filter is reset to all (0).
            if (resultCode != RESULT_CANCELED){
                // The scanner returns its text in the "result" extra. It becomes the keyword for a
                // fresh page-1 load.
                String result = data.getStringExtra("result");
                keywordEt.setText(result);
                page = 1;
                loadData(page, true, 0);
            }
        }

    }

    /**
     * Entry point for every goods load. isRefresh decides whether updateView clears the list
     * before appending.
     */
    protected void loadData(int page, final boolean isRefresh, int categoryId){
        this.commonLoad(page, isRefresh, categoryId);
    }

    private void commonLoad(int page, boolean isRefresh, int categoryId) {
        final boolean refresh = isRefresh;
        // onLoader and pull-to-refresh reuse the category kept here for later pages.
        catId = categoryId;
        // The keyword is read when the request is built. Load-more and category clicks therefore
        // use whatever is in the box now, even if it was never submitted with the search icon.
        String keyword = String.valueOf(keywordEt.getText());
        Request req = reqFactory.newGoodsListInSystemRequest(page, limit, session.getToken(), catId, keyword);
        Class<GoodsRsp> rspClass = GoodsRsp.class;
        Response.Listener<GoodsRsp> onSuccess = new Response.Listener<GoodsRsp>() {
            @Override
            public void onResponse(GoodsRsp rsp) {
                // On success the page comes from the reply rather than from the request, so the
                // next onLoader call asks for rsp.getPage()+1.
                if (rsp.isSuccess()){
                    GoodsPublishActivity.this.page = rsp.getPage();
                    GoodsPublishActivity.this.goodsList = rsp.getList();
                    updateView(rsp.getList(), refresh, rsp.isIsnext(), rsp.getTotal());
                }else{
                    // A failed reload empties the list and reports no next page; a failed load-more
                    // keeps the loaded goods and its next page.
                    updateView(null, refresh, !refresh, 0);
                    ToastUtils.markText(GoodsPublishActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
                }
                // The pull-to-refresh spinner is stopped after both the success and the failure
                // branch.
                if (mPullRefreshListView.isRefreshing()) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The shared error listener reports the error. updateView is not called, so the
                // list and the loading footer keep their current state.
                AppController.dErrorListener.onErrorResponse(error);
                if (mPullRefreshListView.isRefreshing()) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        };
        AppController.customRequest(this, req, rspClass, onSuccess, onError);
    }

    /**
     * A refresh clears the adapter before appending, and a load-more only appends. For example, a
     * second page of 10 items grows the list from 10 rows to 20. endLoading then receives the
     * next-page flag and the server total.
     */
    protected void updateView(List<GoodsEntity> items, boolean refresh, boolean hasNextPage, int total){
        if (refresh){
            adapter.clear();
        }
        adapter.addItem(items);
        adapter.notifyDataSetChanged();
        utils.endLoading(hasNextPage, total);
    }

    /**
     * Binds one goods row. The ViewHolder is cached in the view tag because the ListView recycles
     * row views across items.
     */
    @Override
    public boolean setViewValue(final View view, final GoodsEntity item, final int position) {
        ViewHolder viewHolder;
        if (view.getTag() == null){
            viewHolder = new ViewHolder();
            viewHolder.goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
            viewHolder.barcode = (TextView) view.findViewById(R.id.tv_sku);
            viewHolder.price = (TextView) view.findViewById(R.id.tv_price);
            viewHolder.addBtn = (ImageView) view.findViewById(R.id.iv_plus_icon);
            viewHolder.delBtn = (ImageView) view.findViewById(R.id.iv_del);
            viewHolder.image = (ImageView) view.findViewById(R.id.iv_goods_icon);
            viewHolder.publishStatus = (TextView) view.findViewById(R.id.tv_publish_status);
            view.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder)view.getTag();
        }
        // A null item leaves the row exactly as it was last bound.
        if (item != null){
            viewHolder.goodsName.setText(String.valueOf(item.getGoods_name()));
            List<ProductEntity> productList = item.getExt_prods_list();
            // Barcode and price come from the first product of the goods. A price of 12.5 is shown
            // as "￥12.5".
            if(productList.size() != 0){
                viewHolder.barcode.setText(String.valueOf(productList.get(0).getSku()));
                float price = productList.get(0).getPrice();
                viewHolder.price.setText("￥"+ String.valueOf(price));
                imageLoader.displayImage(item.getThumb(), viewHolder.image, options);
                // Add and delete buttons are chosen by membership in goodsItems by goods id, so a
                // selection survives reloads that bring new entity objects.
                if (inItems(item)){
                    viewHolder.delBtn.setVisibility(View.VISIBLE);
                    viewHolder.addBtn.setVisibility(View.GONE);
                }else{
                    viewHolder.delBtn.setVisibility(View.GONE);
                    viewHolder.addBtn.setVisibility(View.VISIBLE);
                }
                // A positive isIs_push value shows the publish-status label and hides both
                // buttons, overriding the membership choice just above.
                if(item.isIs_push() > 0){
                    viewHolder.publishStatus.setVisibility(View.VISIBLE);
                    viewHolder.delBtn.setVisibility(View.GONE);
                    viewHolder.addBtn.setVisibility(View.GONE);
                }else{
                    viewHolder.publishStatus.setVisibility(View.GONE);
                }
                // Listeners are set on every bind because a recycled row must act on its current
                // item. The count badge is updated when the fly animation ends, not here.
                viewHolder.addBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!inItems(item)){
                            goodsItems.add(item);
                        }
                        // Views are looked up again from the captured row view instead of from the
                        // holder.
                        ImageView delBtn = (ImageView) view.findViewById(R.id.iv_del);
                        ImageView addBtn = (ImageView) view.findViewById(R.id.iv_plus_icon);
                        addBtn.setVisibility(View.GONE);
                        delBtn.setVisibility(View.VISIBLE);
                        ImageView goodsIv = (ImageView) view.findViewById(R.id.iv_goods_icon);
                        showAnimation(goodsIv);
                    }
                });
                // Delete removes the goods from the selection and refreshes the badge at once,
                // with no animation.
                viewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ImageView delBtn = (ImageView) view.findViewById(R.id.iv_del);
                        ImageView addBtn = (ImageView) view.findViewById(R.id.iv_plus_icon);
                        addBtn.setVisibility(View.VISIBLE);
                        delBtn.setVisibility(View.GONE);
                        delItem(item);
                        updateItems();
                    }
                });
            }else{
                // a goods without products shows its name only, as a new row does
                viewHolder.barcode.setText("");
                viewHolder.price.setText("");
                imageLoader.displayImage(null, viewHolder.image, options);
                viewHolder.addBtn.setVisibility(View.VISIBLE);
                // Clearing the listener stops a recycled row from still adding the goods it showed
                // before.
                viewHolder.addBtn.setOnClickListener(null);
                viewHolder.delBtn.setVisibility(View.GONE);
                viewHolder.publishStatus.setVisibility(View.GONE);
            }
        }
        return true;
    }

    /**
     * With nothing selected only a toast appears. goodsItems is not cleared after starting the
     * confirm screen, so the selection and its count remain on return.
     */
    protected void publish(){
        if (goodsItems.size()>0){
            Intent intent = new Intent(this, PublishConfirmedActivity.class);
            intent.putExtra("goodsItems", new ArrayList<GoodsEntity>(goodsItems));
            startActivity(intent);
            MobclickAgent.onEvent(this, "click_up_goods_for_search");
        }else{
            ToastUtils.markText(GoodsPublishActivity.this, "您还没选择需要发布的商品", Toast.LENGTH_SHORT);
        }
    }

    /**
     * A keyword search always resets the category filter to 0 (all) and reloads from page 1. The
     * menu highlight indexes are left as they are.
     */
    protected void search(){
        page = 1;
        loadData(page, true, 0);
    }

    /**
     * Removes every entry with the same goods id. The iterator's remove avoids a
     * ConcurrentModificationException during the scan.
     */
    private void delItem(GoodsEntity item) {
        Iterator<GoodsEntity> it = goodsItems.iterator();
        while (it.hasNext()){
            GoodsEntity goods = it.next();
            if (goods.getGoods_id().equals(item.getGoods_id())){
                it.remove();
            }
        }
    }

    /**
     * 显示动画
     *
     * @param iv 被添加商品的图片
     */
    private void showAnimation(final ImageView iv) {
        // 获取到第一个界面图片的位置
        int[] location1 = new int[2];
        // All positions are absolute screen coordinates, taken in the same frame.
        iv.getLocationOnScreen(location1);
        int x1 = location1[0];
        int y1 = location1[1];
        // 获取购物车图片的位置
        int[] location2 = new int[2];
        cartView.getLocationOnScreen(location2);
        int x2 = location2[0];
        int y2 = location2[1];
        // 获取listView的位置 因为有header 否则位置不对
        int[] location3 = new int[2];
        // The list's top is subtracted from both y values so the flight is measured from the
        // list's top, which sits below the header. Example: image at y 600, cart at 1700, list top
        // at 200 gives a vertical move from 400 to 1500.
        listView.getLocationOnScreen(location3);
        int listY = location3[1];

        ivAnimation.setImageDrawable(iv.getDrawable());

        // The scale to a tenth and the translation run together over one second with a shared
        // interpolator, so the image shrinks as it moves.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation = new TranslateAnimation(x1,
                x2 + 20, y1 - listY, y2 - listY);
        ScaleAnimation scaleAnimation = new ScaleAnimation(1, 0.1F, 1, 0.1F);
        animationSet.addAnimation(scaleAnimation);
        animationSet.addAnimation(translateAnimation);
        animationSet.setDuration(1000);
        ivAnimation.startAnimation(animationSet);
        // The listener is attached after startAnimation and still receives the end event, because
        // the animation only begins on a later frame.
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ivAnimation.setVisibility(View.GONE);
                updateItems();
            }
        });
    }


    /**
     * Called by the loading utility at the list end; it appends the next page under the same
     * category without clearing.
     */
    @Override
    public void onLoader() {
        utils.preLoading();
        loadData(this.page+1, false, catId);
    }

    /**
     * The home arrow closes the screen. true is returned for any item.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    /**
     * Row view cache stored in the view tag; stock is never bound by setViewValue.
     */
    class ViewHolder{
        public TextView goodsName = null;
        public TextView barcode = null;
        public TextView price = null;
        public ImageView image = null;
        public TextView stock = null;
        public ImageView addBtn = null;
        public ImageView delBtn = null;
        public TextView publishStatus = null;
    }

    /**
     * A fresh menu view replaces the container's previous child each time, so the three ListView
     * fields point at the new views. The long-lived adapters are reattached to them.
     */
    public void showShopTypeMenu(){
        final View view = this.inflater.inflate(R.layout.menu_category_common, null);

        this.dropDownContainer.removeAllViews();
        this.dropDownContainer.addView(view);
        // Tapping the shadow outside the lists closes the menu without changing the filter.
        View v_shadow = view.findViewById(R.id.v_shadow);
        v_shadow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDropDown(false);
            }
        });
        this.leftListView = (ListView) view.findViewById(R.id.lv_list_left);
        this.leftListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        leftListView.setAdapter(categoryAdapter);

        this.rightListView = (ListView) view.findViewById(R.id.lv_list_right);
        this.rightListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        this.rightListView.setAdapter(thirdCategoryAdapter);

        this.lastListView = (ListView) view.findViewById(R.id.lv_list_last);
        this.lastListView.setAdapter(lastCategoryAdapter);
        // Categories already fetched are shown at once. Otherwise they are fetched with isShow
        // true, and the left list fills when the reply arrives while the menu is already open.
        if (this.categoryEntityList != null && this.categoryEntityList.size() > 0){
            updateCategoryListView(this.categoryEntityList);
        }else {
            loadCategoryData(true);
        }
        showDropDown(true);
    }

    /**
     * Fetches the category tree for the user's shop. With isShow false the reply is only stored
     * for the next time the menu opens.
     */
    protected void loadCategoryData(final boolean isShow) {
        Integer shopId = session.getUser().getShop_id();
        Request req = reqFactory.newSystemGoodsCategoryRequest(session.getToken(), shopId);
        Class<CategoryDataRsp> rspClass = CategoryDataRsp.class;
        Response.Listener<CategoryDataRsp> onSuccess = new Response.Listener<CategoryDataRsp>() {
            @Override
            public void onResponse(CategoryDataRsp rsp) {
                if (rsp.isSuccess()) {
                    if (categoryEntityList != null){
                        categoryEntityList.clear();
                    }
                    // The synthetic "全部" entry is put first, so position 0 of the left list always
                    // stands for all categories.
                    CategoryDataEntity allItem = new CategoryDataEntity(0, "全部");
                    categoryEntityList = rsp.getCat_list();
                    categoryEntityList.add(0, allItem);
                    // The highlight indexes are recomputed against the new list before any rows
                    // are bound.
                    findSelectedCategory();
                    if (isShow){
                        updateCategoryListView(categoryEntityList);
                    }
                } else {
                    ToastUtils.markText(GoodsPublishActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
                }
            }
        };
        AppController.customRequest(this, req, rspClass, onSuccess, AppController.dErrorListener);
    }

    protected void showDropDown(boolean isShow) {
        if (isShow){
            this.dropDownContainer.setVisibility(View.VISIBLE);
        }else{
            this.dropDownContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Finds selectedCateId by comparing it with the "cat_id" value decoded from each category's
     * data string. A top-level match sets only the left index. A child match sets both indexes and
     * stops scanning that parent's children, while the outer loop continues. Nothing happens while
     * selectedCateId is empty.
     */
    private void findSelectedCategory() {
        if(this.categoryEntityList != null && !"".equals(selectedCateId)){
            for (int i = 0;i < this.categoryEntityList.size(); i ++ ){
                CategoryDataEntity categoryEntity = this.categoryEntityList.get(i);
                Map<String, Object> dataMap = DataEntity.urlDataToMap(categoryEntity.getData());
                if (selectedCateId.equals(dataMap.get("cat_id"))){
                    leftListSelectedIndex = i;
                }
                List<CategoryDataEntity> subList = categoryEntity.getChild_list();
                if (subList != null && subList.size() > 0){
                    for (int j = 0;j < subList.size(); j ++){
                        CategoryDataEntity subCategoryEntity = subList.get(j);
                        Map<String, Object> subDataMap = DataEntity.urlDataToMap(subCategoryEntity.getData());
                        if(selectedCateId.equals(subDataMap.get("cat_id"))){
                            leftListSelectedIndex = i;
                            rightListSelectedIndex = j;
                            break;
                        }
                    }
                }
            }
        }
    }

    /**
     * Replaces the left list's rows when given a list. The left list is made visible either way.
     */
    protected void updateCategoryListView(List<CategoryDataEntity> categoryEntityList) {
        if (categoryEntityList != null){
            categoryAdapter.clear();
            categoryAdapter.addItem(categoryEntityList);
            categoryAdapter.notifyDataSetChanged();
        }
        leftListView.setVisibility(View.VISIBLE);
    }

    /**
     * A null list clears the second level, so a parent without children leaves it empty.
     */
    protected void updateThirdCategoryListView(List<CategoryDataEntity> categoryEntityList) {
        if (categoryEntityList != null){
            thirdCategoryAdapter.clear();
            thirdCategoryAdapter.addItem(categoryEntityList);
        }else{
            thirdCategoryAdapter.clear();
        }
        thirdCategoryAdapter.notifyDataSetChanged();
    }

    /**
     * Same as the second level, but it also makes the third list visible.
     */
    protected void updateLastCategoryListView(List<CategoryDataEntity> categoryEntityList) {
        if (categoryEntityList != null){
            lastCategoryAdapter.clear();
            lastCategoryAdapter.addItem(categoryEntityList);
        }else{
            lastCategoryAdapter.clear();
        }
        lastCategoryAdapter.notifyDataSetChanged();
        lastListView.setVisibility(View.VISIBLE);
    }

    /**
     * Binds top-level rows. There is no holder, so the views are looked up on every bind.
     */
    class CategoryViewBinder implements IViewBinder<CategoryDataEntity> {

        @Override
        public boolean setViewValue(View view, CategoryDataEntity item, final int position) {
            final TextView cateName = (TextView) view.findViewById(R.id.tv_name);
            final TextView cateNum = (TextView) view.findViewById(R.id.tv_num);
            ImageView arrowView = (ImageView)view.findViewById(R.id.iv_arrow);
            cateName.setText(item.getCat_name());
            if (item.getChild_list() != null && item.getChild_list().size() > 0){
                arrowView.setVisibility(View.VISIBLE);
            }else{
                arrowView.setVisibility(View.INVISIBLE);
            }
            // A click highlights the row, clears the second-level highlight and hides the third
            // list. A parent with children shows them and rebinds the left list to move the
            // highlight; one without children closes the menu. Either way the goods reload from
            // page 1 filtered by this category.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    leftListSelectedIndex = position;
                    rightListSelectedIndex = -1;
                    CategoryDataEntity cate = categoryEntityList.get(position);
                    categoryThirdEntityList = cate.getChild_list();
                    lastListView.setVisibility(View.GONE);
                    if (categoryThirdEntityList != null && categoryThirdEntityList.size() > 0){
                        updateThirdCategoryListView(categoryThirdEntityList);
                        updateCategoryListView(categoryEntityList);
                    }else{
                        showDropDown(false);
                    }
                    page = 1;
                    loadData(page, true, cate.getCat_id());
                }
            });
            if (leftListSelectedIndex == position){
                cateName.setSelected(true);
                cateNum.setSelected(true);
                arrowView.setSelected(true);
            }else{
                cateName.setSelected(false);
                cateNum.setSelected(false);
                arrowView.setSelected(false);
            }
            // While binding, a highlighted row with children refills the second list. Reopening
            // the menu thus shows the children of the highlighted parent.
            if (item.getChild_list() != null && item.getChild_list().size() > 0 &&
                    cateName.isSelected()){
                CategoryDataEntity cate = categoryEntityList.get(position);
                categoryThirdEntityList = cate.getChild_list();
                updateThirdCategoryListView(categoryThirdEntityList);
            }
            return true;
        }
    }

    /**
     * Binds second-level rows, reusing views through a CategorySubViewHolder in the tag.
     */
    class CategoryRightViewBinder implements IViewBinder<CategoryDataEntity>{

        @Override
        public boolean setViewValue(View view, CategoryDataEntity item, final int position) {
            CategorySubViewHolder holder;
            if (view.getTag() == null){
                holder = new CategorySubViewHolder();
                holder.cateName = (TextView) view.findViewById(R.id.tv_name);
                holder.cateNum = (TextView) view.findViewById(R.id.tv_num);
                view.setTag(holder);
            }else{
                holder = (CategorySubViewHolder) view.getTag();
            }
            // recycled rows must refresh the arrow for the current item
            ImageView arrowView = (ImageView)view.findViewById(R.id.iv_arrow);
            if (item.getChild_list() != null && item.getChild_list().size() > 0){
                arrowView.setVisibility(View.VISIBLE);
            }else{
                arrowView.setVisibility(View.INVISIBLE);
            }
            holder.cateName.setText(item.getCat_name());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A child with its own children opens the third list and rebinds this list for
                    // the highlight; otherwise the menu closes. The goods reload from page 1 for
                    // the clicked category in both cases.
                    rightListSelectedIndex = position;
                    CategoryDataEntity cate = categoryThirdEntityList.get(position);
                    categoryLastEntityList = cate.getChild_list();
                    if (categoryLastEntityList != null && categoryLastEntityList.size() > 0){
                        lastListView.setVisibility(View.VISIBLE);
                        updateThirdCategoryListView(categoryThirdEntityList);
                        updateLastCategoryListView(categoryLastEntityList);
                    }else{
                        lastListView.setVisibility(View.GONE);
                        showDropDown(false);
                    }
                    page = 1;
                    loadData(page, true, cate.getCat_id());
                }
            });
            if (rightListSelectedIndex == position){
                holder.cateName.setSelected(true);
                holder.cateNum.setSelected(true);
            }else{
                holder.cateName.setSelected(false);
                holder.cateNum.setSelected(false);
            }
            return true;
        }
    }

    /**
     * Binds third-level rows. A click always reloads page 1 for that category and closes the menu.
     */
    class CategoryLastViewBinder implements IViewBinder<CategoryDataEntity>{

        @Override
        public boolean setViewValue(View view, CategoryDataEntity item, final int position) {
            CategorySubViewHolder holder;
            if (view.getTag() == null){
                holder = new CategorySubViewHolder();
                holder.cateName = (TextView)view.findViewById(R.id.tv_name);
                holder.cateNum = (TextView) view.findViewById(R.id.tv_num);
                view.setTag(holder);
            }else{
                holder = (CategorySubViewHolder) view.getTag();
            }
            holder.cateName.setText(item.getCat_name());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rightListSelectedIndex = position;
                    CategoryDataEntity cate = categoryLastEntityList.get(position);
                    page = 1;
                    loadData(page, true, cate.getCat_id());
                    showDropDown(false);
                }
            });
            return true;
        }
    }


    /**
     * View cache shared by the second- and third-level binders.
     */
    class CategorySubViewHolder{
        public TextView cateName = null;
        public TextView cateNum = null;
    }

    /**
     * Refresh run as an AsyncTask: it resets to page 1 and starts the same request as onRefresh,
     * whose reply arrives through commonLoad's listener. onPostExecute then redraws the list and
     * ends the pull-to-refresh.
     */
    private class GetDataTask extends AsyncTask<Void, Void, List<GoodsEntity>> {

        @Override
        protected List<GoodsEntity> doInBackground(Void... params) {
            page = 1;
            commonLoad(page, true, catId);
            return goodsList;
        }

        @Override
        protected void onPostExecute(List<GoodsEntity> result) {
            adapter.notifyDataSetChanged();
            // Call onRefreshComplete when the list has been refreshed.
            mPullRefreshListView.onRefreshComplete();

            super.onPostExecute(result);
        }
    }

    /**
     * Linear scan of the selection by goods id, run on each row bind and add click, so its cost
     * grows with the number of picked goods.
     */
    private boolean inItems(GoodsEntity item) {
        Iterator<GoodsEntity> it = goodsItems.iterator();
        boolean isExists = false;
        while (it.hasNext()){
            GoodsEntity goods = it.next();
            if (goods.getGoods_id().equals(item.getGoods_id())){
                isExists = true;
                break;
            }
        }
        return isExists;
    }

    /**
     * Shows the selection size in the cart badge; called after the add animation ends and after a
     * delete.
     */
    protected void updateItems() {
        int goodsCount = this.goodsItems.size();
        goodsNum.setText(String.valueOf(goodsCount));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
