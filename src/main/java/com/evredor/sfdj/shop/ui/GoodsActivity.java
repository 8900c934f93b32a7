/*
 * Lists one shop's goods page by page in a pull-to-refresh list, and lets the user sort them, put
 * them on sale or take them off, and edit the first product's price and stock in place. Every load
 * goes through commonLoad, which builds a request from the session, the page, the marketable
 * filter taken from the intent and the static sort order. The reply either replaces or extends the
 * adapter rows. Refresh, sorting, a returned detail screen and each successful action reload page
 * 1, while paging appends page + 1.
 */
package com.evredor.sfdj.shop.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.GoodsAdapter;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.ProductEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.GoodsRsp;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.ImageOptionsFactory;
import com.evredor.sfdj.shop.util.ListViewLoadingUtils;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.evredor.sfdj.shop.widget.SortButton;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GoodsActivity extends ActionBarActivity implements
        IViewBinder<GoodsEntity>, ListViewLoadingUtils.LoadListener,
        PullToRefreshBase.OnRefreshListener<ListView> {

    protected MyApplication app = MyApplication.getInstance();
    protected ReqFactory reqFactory = ReqFactory.getInstance();
    protected AppSession session = AppSession.getInstance();
    protected SortButton updateBtn,stockBtn,salesBtn;
    /**
     * Static sort key shared by all loads, and across instances. It keeps its last value until a
     * caller passes a new non-null order, and commonLoad falls back to "addtime_desc" while it is
     * null.
     */
    public static String order = null;
    /**
     * The last page the server reported. It is set from rsp.getPage() on success, so onLoader asks
     * for the next page after it.
     */
    protected int  page = 0;
    /**
     * Page size sent with every list request. With limit 10, page 3 covers items 21 to 30.
     */
    protected int limit = 10;
    protected ListViewLoadingUtils utils = null;
    /**
     * Read from the "marketable" intent extra, with 0 as the default. It is sent with every list
     * request and also picks the title and analytics events. Above zero it shows the manage title;
     * otherwise it shows the down title.
     */
    public int marketable;
    protected PullToRefreshListView mPullRefreshListView;
    protected GoodsAdapter adapter;

    protected List<GoodsEntity> goodsList;
    private static final int REQUEST_CODE_GO_DETAIL = 12321;
    public static final String INTENT_KEY_NEED_REFRESH = "INTENT_KEY_NEED_REFRESH";
    /**
     * Position of the row currently in edit mode, or -1 for none. Being static, it survives
     * rebinds and is reset to -1 by each successful list load.
     */
    protected static int currPos = -1;

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    protected DisplayImageOptions options;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app.addToApplicationActivityStack(this);
        setContentView(R.layout.act_goods);
        initView();
    }

    protected void initView() {
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.lv_goods_list);
        updateBtn = (SortButton)findViewById(R.id.btn_add_time);
        stockBtn = (SortButton)findViewById(R.id.btn_stock);
        salesBtn = (SortButton)findViewById(R.id.btn_sales);

        updateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderByAddTime();
            }
        });
        stockBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderByStock();
            }
        });
        salesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderBySales();
            }
        });

        // A missing extra gives 0, so the list then uses the down-goods title and filter.
        marketable = getIntent().getIntExtra("marketable", 0);
        if(marketable > 0){
            ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(),
                    R.string.act_goods_manage);
        } else {
            ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(),
                    R.string.act_goods_down);
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        options = ImageOptionsFactory.newGoodsOptions();
        // The shared ImageLoader is initialised with the default configuration before the adapter
        // can ask for any thumbnails.
        imageLoader.init(ImageLoaderConfiguration.createDefault(this));

        View footerView = LayoutInflater.from(this).inflate(
                R.layout.item_footer_loading, null);

        // The adapter starts empty and calls back into setViewValue for each row, using the
        // item_goods_edit layout.
        adapter = new GoodsAdapter(this, new ArrayList<GoodsEntity>(), this, R.layout.item_goods_edit);

        mPullRefreshListView.setOnRefreshListener(this);

        ListView actualListView = mPullRefreshListView.getRefreshableView();
        // The loading footer is added before setAdapter so it sits below the goods rows.
        actualListView.addFooterView(footerView, null, true);
        actualListView.setAdapter(adapter);

        // utils gets the adapter, the footer and this activity as its LoadListener, and it also
        // receives the list's scroll events.
        utils = new ListViewLoadingUtils(this, adapter, footerView, this);
        actualListView.setOnScrollListener(utils);

        //开始菊花转并加载第一页
        utils.preLoading();
        // The first load refreshes page 1 with a null order, so any order kept in the static field
        // from before is reused, or "addtime_desc" is used when none is set.
        page = 1;
        loadData(page,true,marketable,null);
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // loaded on the main thread; the reply ends the refresh
        page = 1;
        // The current static order is passed on, so a pull keeps the chosen sort.
        commonLoad(page, true, marketable, order);
    }

    /**
     * 加载数据
     *
     * @param page      开始页码
     * @param isRefresh 是否刷新
     */
    protected void loadData(int page, boolean isRefresh,int marketable,String sortOrder) {

            // All list loads funnel into commonLoad, so sort, paging and refresh share the same
            // request and reply handling.
            commonLoad(page,isRefresh,marketable,sortOrder);

    }

    private void commonLoad(int page ,final boolean isRefresh,int marketable,String sortOrder){
        Integer shopId = session.getUser().getShop_id();
        // A non-null sortOrder replaces the stored one, while null keeps it. For example,
        // orderByStock with state 2 stores "stock_desc", and a later onLoader, which passes null,
        // still pages by "stock_desc".
        if(sortOrder != null){
            order = sortOrder;
        }
        if (order == null) {
            order = "addtime_desc";
        }
        // Sends page, limit, token, the shop id, the stored order and the marketable filter. The 0
        // and "" arguments are the same on every call.
        Request req = reqFactory.newGoodsListInShopRequest(page, limit, session.getToken(), 0, shopId, "", order, marketable);
        Class<GoodsRsp> c = GoodsRsp.class;
        Response.Listener<GoodsRsp> onSuccess = new Response.Listener<GoodsRsp>() {
            @Override
            public void onResponse(GoodsRsp rsp) {
                if (rsp.isSuccess()) {
                    // A fresh list ends any inline edit, so no rebuilt row reopens in edit mode.
                    currPos = -1;
                    GoodsActivity.this.page = rsp.getPage();
                    goodsList = rsp.getList();
                    // rsp.isIsnext() tells utils whether more pages exist, and rsp.getTotal()
                    // gives the total count.
                    updateView(rsp.getList(), isRefresh, rsp.isIsnext(), rsp.getTotal());
                } else {
                    ToastUtils.markText(GoodsActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
                    // a refused next page may be asked for again; a refused reload ends the paging
                    utils.endLoading(!isRefresh, 0);
                }
                // Refresh state is ended on both success and failure, so the pull spinner never
                // stays up after a reply.
                if (mPullRefreshListView.isRefreshing()) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The shared error listener handles the failure first, and then any pull refresh
                // is stopped as well.
                AppController.dErrorListener.onErrorResponse(error);
                if (mPullRefreshListView.isRefreshing()) {
                    mPullRefreshListView.onRefreshComplete();
                }
            }
        };
        AppController.customRequest(this, req, c, onSuccess, onError);
    }
    /**
     * 更新listView
     *
     * @param items   需要更新的item
     * @param refresh 是否刷新
     */
    protected void updateView(List<GoodsEntity> items, boolean refresh, boolean hasnexPage, int total) {
        // A refresh drops the old rows before adding the new ones, while paging only appends. With
        // refresh false, 10 rows plus a 10-row page gives 20.
        if (refresh) {
            adapter.clear();
        }
        adapter.addItem(items);
        adapter.notifyDataSetChanged();
        utils.endLoading(hasnexPage, total);
    }

    class ViewHolder {
        public TextView goodsName = null;
        public TextView barcode = null;
        public TextView price = null;
        public ImageView image = null;
        public Button down = null;
        public Button upBtn = null;
        public Button edit = null;
        public Button submit = null;
        public TextView stock = null;
        public TextView price2 = null;
        public TextView marketable = null;
        public EditText stock2 = null;
        public EditText price3 = null;
        public LinearLayout editBox = null;
        public LinearLayout submitBox = null;

    }

    @Override
    @SuppressLint("CutPasteId")
    public boolean setViewValue(final View view, final GoodsEntity item, final int position) {
        TextView goodsName = (TextView) view.findViewById(R.id.tv_goods_name);
        TextView barcode = (TextView) view.findViewById(R.id.tv_sku);
        TextView price = (TextView) view.findViewById(R.id.tv_price);
        ImageView image = (ImageView) view.findViewById(R.id.iv_goods_icon);
        Button down = (Button) view.findViewById(R.id.btn_down);
        Button edit = (Button) view.findViewById(R.id.btn_edit);
        Button submit = (Button) view.findViewById(R.id.btn_submit);
        TextView stock = (TextView) view.findViewById(R.id.tv_stock);
        TextView price2 = (TextView) view.findViewById(R.id.tv_price2);
        EditText stock2 = (EditText) view.findViewById(R.id.et_stock);
        EditText price3 = (EditText) view.findViewById(R.id.et_price);
        TextView marketable = (TextView) view.findViewById(R.id.tv_marketable);

        Button upBtn = (Button)view.findViewById(R.id.btn_up);

        LinearLayout editBox = (LinearLayout) view.findViewById(R.id.ll_edit);
        LinearLayout submitBox = (LinearLayout) view.findViewById(R.id.ll_submit);

        // A row rebound at currPos is put back into edit mode. Rows at other positions keep
        // whatever visibility the layout gives them.
        if(position == currPos){
            editBox.setVisibility(View.GONE);
            submitBox.setVisibility(View.VISIBLE);
        }

        if (item != null) {
            goodsName.setText(String.valueOf(item.getGoods_name()));
            // goodsId and productId are final so the click listeners below can capture the values
            // for this row.
            final Integer goodsId = item.getGoods_id();

            final List<ProductEntity> productList = item.getExt_prods_list();
            if(productList.size() != 0){
                final Integer productId = productList.get(0).getProduct_id();
                barcode.setText(String.valueOf(productList.get(0).getSku()));
                price.setText("￥" + item.getPrice());

                Integer stockNum = productList.get(0).getStock();
                float priceFloat = productList.get(0).getPrice();

                stock.setText(String.valueOf(stockNum));
                price2.setText(String.valueOf(priceFloat));
                stock2.setText(String.valueOf(stockNum));
                price3.setText(String.valueOf(priceFloat));

                // Only one of the two buttons shows: down when the item's marketable value is
                // above 0, up otherwise.
                if(item.getMarketable() > 0){
                    down.setVisibility(View.VISIBLE);
                    upBtn.setVisibility(View.GONE);
                }else{
                    down.setVisibility(View.GONE);
                    upBtn.setVisibility(View.VISIBLE);
                }
                down.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Taking goods down waits for the user to confirm, and the request and
                        // analytics event are sent only from the OK listener.
                        final ConfirmDialog confirm = new ConfirmDialog(GoodsActivity.this);
                        confirm.setMsg("确认要下架该商品吗？");
                        confirm.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goodsDown(goodsId,productId,item,position);
                                MobclickAgent.onEvent(GoodsActivity.this, "goods_down");
                                // This extra event is logged only when the screen's filter is 1,
                                // and a filter of 0 logs nothing more.
                                if(GoodsActivity.this.marketable == 1){
                                    MobclickAgent.onEvent(GoodsActivity.this,"click_down_goods_for_sale");
                                }else if(GoodsActivity.this.marketable == 0){
                                }
                            }
                        });
                        confirm.show();
                    }
                });
                upBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        final ConfirmDialog confirm = new ConfirmDialog(GoodsActivity.this);
                        confirm.setMsg("确认要上架该商品吗？");
                        confirm.setOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                goodsUp(goodsId,productId,item,position);
                                MobclickAgent.onEvent(GoodsActivity.this, "goods_up");
                                if(GoodsActivity.this.marketable == 1){

                                }else if(GoodsActivity.this.marketable == 0){
                                    // The extra up event is logged only when the screen's filter
                                    // is 0.
                                    MobclickAgent.onEvent(GoodsActivity.this,"click_up_goods_for_downgoods");
                                }
                            }
                        });
                        confirm.show();

                    }
                });
                edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The views are looked up again from the captured row view, not from the
                        // bind-time locals.
                        LinearLayout editBox = (LinearLayout) view.findViewById(R.id.ll_edit);
                        LinearLayout submitBox = (LinearLayout) view.findViewById(R.id.ll_submit);
                        editBox.setVisibility(View.GONE);
                        submitBox.setVisibility(View.VISIBLE);
                        // Recording the position lets a later rebind of this row reopen it in edit
                        // mode.
                        currPos = position;
                    }
                });
                submit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText priceCmp = (EditText) view.findViewById(R.id.et_price);
                        EditText stockCmp = (EditText) view.findViewById(R.id.et_stock);
                        // Empty price or stock stops with a toast. Then both are parsed, and any
                        // text that is not a number stops with a single toast before a request is
                        // made.
                        if(String.valueOf(priceCmp.getText()).equals("")){
                            ToastUtils.markText(GoodsActivity.this,"请输入单价",Toast.LENGTH_SHORT);
                        }else if(String.valueOf(stockCmp.getText()).equals("")){
                            ToastUtils.markText(GoodsActivity.this,"请输入库存",Toast.LENGTH_SHORT);
                        }else{
                            float price;
                            Integer stock;
                            try {
                                price = Float.valueOf(String.valueOf(priceCmp.getText()));
                                stock = Integer.valueOf(String.valueOf(stockCmp.getText()));
                            } catch (NumberFormatException e) {
                                ToastUtils.markText(GoodsActivity.this,"单价或库存格式不正确",Toast.LENGTH_SHORT);
                                return;
                            }
                            // The row leaves edit mode right after sending, without waiting for
                            // the reply. A successful reply then reloads page 1.
                            goodsEdit(goodsId, productId, price, stock);
                            MobclickAgent.onEvent(GoodsActivity.this, "goods_edit");

                            LinearLayout editBox = (LinearLayout) view.findViewById(R.id.ll_edit);
                            LinearLayout submitBox = (LinearLayout) view.findViewById(R.id.ll_submit);
                            editBox.setVisibility(View.VISIBLE);
                            submitBox.setVisibility(View.GONE);

                            if(GoodsActivity.this.marketable == 1){
                                MobclickAgent.onEvent(GoodsActivity.this,"click_change_price_for_sale");
                            }else if(GoodsActivity.this.marketable == 0){
                                MobclickAgent.onEvent(GoodsActivity.this,"click_change_price_for_downgoods");
                            }
                        }
                    }
                });

                imageLoader.displayImage(item.getThumb(), image, options);

                if(item.getMarketable() > 0){
                    marketable.setText("在售中");
                }else{
                    marketable.setText("已下架");
                }
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the row opens the edit screen for this goods_id. Its result
                        // comes back through onActivityResult with REQUEST_CODE_GO_DETAIL.
                        startActivityForResult(IntentFactory.newCustomGoodsEdit(GoodsActivity.this,item.getGoods_id()), REQUEST_CODE_GO_DETAIL);
                    }
                });
            }
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Page 1 is reloaded only for an OK result from the detail screen whose data carries
        // INTENT_KEY_NEED_REFRESH set to true.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_GO_DETAIL && data != null) {
                boolean needRefresh = data.getBooleanExtra(INTENT_KEY_NEED_REFRESH, false);
                if (needRefresh) {
                    page = 1;
                    loadData(page, true,marketable,null);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void delItem(GoodsEntity item) {
        // Removes every entry with the same goods_id from goodsList, the list from the last
        // successful load. The Iterator is used so entries can be removed during the walk, and
        // goods_id is compared with equals because it is an Integer.
        Iterator<GoodsEntity> iter = goodsList.iterator();
        while (iter.hasNext()) {
            GoodsEntity goods = iter.next();
            if (goods.getGoods_id().equals(item.getGoods_id())) {
                iter.remove();
            }
        }
    }

    public void orderByAddTime(){
        // The other two buttons are reset to 0 so that only one column shows a sort. This button's
        // state then sets the order: 1 gives ascending, 2 gives descending, and anything else
        // gives an empty order.
        salesBtn.setSort(0);
        stockBtn.setSort(0);
        int orderRec = updateBtn.getmSort();
        String order;
        if(orderRec == 1){
            order = "addtime_asc";
        }else if(orderRec == 2){
            order = "addtime_desc";
        }else{
            // The empty string is non-null, so commonLoad stores it and sends it in place of the
            // default.
            order = "";
        }
        page = 1;
        loadData(page,true,marketable,order);
    }
    public void orderByStock(){
        salesBtn.setSort(0);
        updateBtn.setSort(0);
        int orderRec = stockBtn.getmSort();
        String order;
        if(orderRec == 1){
            order = "stock_asc";
        }else if(orderRec == 2){
            order = "stock_desc";
        }else{
            order = "";
        }
        page = 1;
        loadData(page,true,marketable,order);
    }
    public void orderBySales(){
        stockBtn.setSort(0);
        updateBtn.setSort(0);
        int orderRec = salesBtn.getmSort();
        // This method writes the static order field directly. The string it builds is then passed
        // on as sortOrder as well.
        if(orderRec == 1){
            order = "sale_asc";
        }else if(orderRec == 2){
            order = "sale_desc";
        }else{
            order = "";
        }
        page = 1;
        loadData(page,true,marketable,order);
    }

    /**
     * 商品编辑处理
     * @param goodsId
     * @param productId
     * @param price
     * @param stock
     */
    protected void goodsEdit(Integer goodsId,Integer productId,float price,Integer stock){
        String token = session.getToken();
        Integer shopId = session.getUser().getShop_id();
        // Only the price and stock arguments are set here, and the up and down calls set the sixth
        // argument instead.
        Request req = reqFactory.newGoodsActionRequest(shopId, token,goodsId,productId,null,null,price,stock);
        Class<Rsp> c = Rsp.class;
        Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp rsp) {
                if (rsp.isSuccess()) {
                    ToastUtils.markText(GoodsActivity.this, "操作成功", Toast.LENGTH_SHORT);
                    page = 1;
                    // A successful edit reloads page 1 with a null order, so the current sort is
                    // kept.
                    commonLoad(page,true,marketable,null);
                } else {
                    ToastUtils.markText(GoodsActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
                }
            }
        };
        AppController.customRequest(GoodsActivity.this,req, c, onSuccess, AppController.dErrorListener); 
    }
    /**
     * 商品上架处理
     * @param goodsId
     * @param productId
     */
    protected void goodsUp(Integer goodsId,Integer productId,GoodsEntity item,final int position){
        String token = session.getToken();
        Integer shopId = session.getUser().getShop_id();
        // 1 in the sixth argument is the up request, and goodsDown sends 0 in the same place.
        Request req = reqFactory.newGoodsActionRequest(shopId, token,goodsId,productId,null,1,null,null);
        Class<Rsp> c = Rsp.class;
        Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp rsp) {
                if (rsp.isSuccess()) {
                    page = 1;
                    // The list is reloaded before the toast so the changed status shows up from a
                    // fresh page 1.
                    commonLoad(page,true,marketable,null);
                    ToastUtils.markText(GoodsActivity.this, "操作成功", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.markText(GoodsActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
                }
            }
        };
        AppController.customRequest(GoodsActivity.this,req, c, onSuccess, AppController.dErrorListener);
    }

    /**
     * 商品下架处理
     * @param goodsId
     * @param productId
     */
    protected void goodsDown(Integer goodsId,Integer productId,GoodsEntity item,final int position){
        String token = session.getToken();
        Integer shopId = session.getUser().getShop_id();
        Request req = reqFactory.newGoodsActionRequest(shopId, token,goodsId,productId,null,0,null,null);
        Class<Rsp> c = Rsp.class;
        Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp rsp) {
                if (rsp.isSuccess()) {
                    page = 1;
                    commonLoad(page,true,marketable,null);
                    ToastUtils.markText(GoodsActivity.this, "操作成功", Toast.LENGTH_SHORT);
                } else {
                    ToastUtils.markText(GoodsActivity.this, rsp.getResultMsg(), Toast.LENGTH_SHORT);
                }
            }
        };
        AppController.customRequest(GoodsActivity.this,req, c, onSuccess, AppController.dErrorListener);
    }

    /**
     * Removes the item both from goodsList, by id, and from the adapter, by position, then redraws
     * the list.
     */
    protected void delItem(GoodsEntity item, final int position) {
        delItem(item);
        adapter.remove(position);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onLoader() {
        utils.preLoading();
        // Appends the page after the last one loaded, keeping the stored order.
        loadData(page + 1, false,marketable,null);
    }

    private class GetDataTask extends AsyncTask<Void, Void, List<GoodsEntity>> {

        @Override
        protected List<GoodsEntity> doInBackground(Void... params) {
            // Runs the same page-1 refresh as onRefresh and returns the goodsList field as it is
            // at that moment.
            page = 1;
            commonLoad(page,true, marketable, order);
            return goodsList;
        }

        @Override
        protected void onPostExecute(List<GoodsEntity> result) {
            adapter.notifyDataSetChanged();
            mPullRefreshListView.onRefreshComplete();
            super.onPostExecute(result);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, and only home closes the screen.
        return true;
    }

}
