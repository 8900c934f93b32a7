/*
 * Runs one screen that creates a shop's custom goods or edits an existing one, chosen by the
 * "mode" intent extra read in initView. Saving sends the text fields first. Once the server
 * accepts them, each new photo is uploaded one request at a time; publishProgressDialog and the
 * upload flag on each GoodsPhotoEntity are shared across that chain. goodsPhotoEntityList keeps a
 * placeholder add tile at index 0 once set up, and setViewValue renders the grid from it. Photo
 * picking runs picker or camera, then crop, through onActivityResult. In edit mode the screen can
 * also delete the goods or move it to another shop category through a bottom dialog backed by a
 * cached category list.
 */
package com.evredor.sfdj.shop.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.ActionBarActivity;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.AppSharedPreferences;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.adapter.GoodsPhotoAdapter;
import com.evredor.sfdj.shop.adapter.IViewBinder;
import com.evredor.sfdj.shop.adapter.ShopCategoryEntityAdapter;
import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.GoodsPhotoEntity;
import com.evredor.sfdj.shop.entity.ImageEntity;
import com.evredor.sfdj.shop.entity.ShopCategoryEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.GoodsDetailRsp;
import com.evredor.sfdj.shop.rsp.GoodsPhotoRsp;
import com.evredor.sfdj.shop.rsp.GoodsPublishRsp;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.rsp.ShopCateRsp;
import com.evredor.sfdj.shop.util.ActionBarUtil;
import com.evredor.sfdj.shop.util.FileUtil;
import com.evredor.sfdj.shop.util.ImageOptionsFactory;
import com.evredor.sfdj.shop.util.ImageUtils;
import com.evredor.sfdj.shop.util.MathUtil;
import com.evredor.sfdj.shop.util.StringUtils;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 商品编辑界面，包括新增及修改
 */
public class CustomGoodsPublishEditActivity extends ActionBarActivity implements IViewBinder<GoodsPhotoEntity>{

    /**
     * Values for the "mode" intent extra; any value other than MODE_EDIT, a missing extra
     * included, is handled as new goods.
     */
    public static final String MODE_NEW = "MODE_NEW";
    public static final String MODE_EDIT = "MODE_EDIT";

    /**
     * Counts the add tile too, so addPhoto offers picking only while the list holds fewer than 6
     * entries, which leaves room for at most 5 real photos.
     */
    public static final int GOODS_PHOTO_MAX_NUM = 6;
    /**
     * Category id that deleteNOCate hides from the move dialog.
     */
    public static final int GOODS_CAT_ID_DEFAULT = 0;

    protected MyApplication app = MyApplication.getInstance();
    protected AppSession session = AppSession.getInstance();
    protected ReqFactory reqFactory = ReqFactory.getInstance();

    protected RelativeLayout publishRelativeLayoutView;

    //start 图片部分
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Display options for photos that ImageLoader fetches from a server URL.
     */
    protected DisplayImageOptions options = ImageOptionsFactory.newShopOptions();

    /**
     * Directory on external storage for camera captures and crop output; it is resolved once, when
     * the class loads.
     */
    private static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/10fen/Portrait/";
    /**
     * Camera output target set by getCameraTempFile; the result for request code 1 crops from it.
     */
    private Uri origUri;
    /**
     * Where the crop step writes; getUploadTempFile sets it before cropping, and showSelectedPhoto
     * stores it in the new photo entry.
     */
    private Uri cropUri;
    private File protraitFile;
    private Bitmap protraitBitmap;
    /**
     * Local file path that matches cropUri at crop time; showSelectedPhoto copies it into the
     * entry so the upload step can read the file.
     */
    private String protraitPath;

    protected GridView goodsPhotoesGridView;
    /**
     * Backing list of the photo grid. Index 0 is the add tile and is skipped when uploads are
     * collected; entries after it carry an upload flag that the upload chain sets to true.
     */
    private List<GoodsPhotoEntity> goodsPhotoEntityList = new ArrayList<GoodsPhotoEntity>();
    protected GoodsPhotoAdapter mGoodsPhotoAdapter = null;
    //end 图片部分
    //start 基本信息部分
    protected Button publishBtn;
    protected EditText goodsNameEditText;
    protected EditText goodsPriceEditText;
    protected EditText goodsStockEditText;
    protected EditText goodsDesEditText;
    //end 基本信息部分

    //管理部分
    protected RelativeLayout manageTabView;
    protected AppSharedPreferences mAppSharedPreferences;
    protected LinearLayout deleteBtnView;
    protected LinearLayout moveBtnView;
    /**
     * Read from the intent in initView; initActionBar branches on it, so it has to be set before
     * the action bar is built.
     */
    private String mode;// MODE_NEW or  MODE_EDIT


    /**
     * Progress dialog shared by the publish, update and photo upload steps; it is created lazily
     * once, and its message is rewritten per step.
     */
    ProgressDialog publishProgressDialog;

    /**
     * Snapshot of the form fields taken once validation passes; the request builders read these
     * members, not the EditTexts.
     */
    private String goodsName;
    private String goodsPrice;
    private String goodsDes;
    private String goodsStock;
    /**
     * Product id of the first entry in ext_prods_list, filled by showView and sent with each edit
     * request.
     */
    private Integer productId;
    /**
     * Stays 0 until a goods exists: set from the intent in edit mode, or from the publish reply in
     * new mode. The publish button uses it to choose between creating and editing.
     */
    private int goodsId;

    /**
     * initView runs before initActionBar because the action bar reads mode, which initView takes
     * from the intent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_goods_publish_edit);
        app.addToApplicationActivityStack(this);
        //加载缓存
        mAppSharedPreferences = new AppSharedPreferences(CustomGoodsPublishEditActivity.this);
        initView();
        initActionBar();
    }

    /**
     * Builds the custom action bar. In edit mode its manage button validates and copies the
     * fields, then saves through updateGoodsInfo; in new mode the button is hidden and not
     * clickable.
     */
    private void initActionBar() {
        ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(), R.string.title_activity_custom_goods_publish, R.layout.actionbar_custom_goods_publish);
        // The up arrow enabled here is handled in onOptionsItemSelected, which finishes the
        // screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // When the custom view is null, neither the title nor the manage button is configured.
        View view = getSupportActionBar().getCustomView();
        if (view != null) {
            TextView titleView = (TextView) view.findViewById(R.id.tv_actionbar_title);
            RelativeLayout manageButton = (RelativeLayout) view.findViewById(R.id.bt_manage);
            if (MODE_EDIT.equals(mode)) {
                manageButton.setVisibility(View.VISIBLE);
                manageButton.setClickable(true);
                manageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //基本信息
                        String errorMess = isInfoValid();
                        // isInfoValid returns an empty string when every field passes, otherwise
                        // the message of the first failing check.
                        if (StringUtils.isEmpty(errorMess) == false) {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, errorMess);
                            return;
                        }
                        // The fields are copied into members because updateGoodsInfo builds its
                        // request from those members.
                        goodsName = goodsNameEditText.getText().toString();
                        goodsPrice = goodsPriceEditText.getText().toString();
                        goodsStock = goodsStockEditText.getText().toString();
                        goodsDes = goodsDesEditText.getText().toString();
                        updateGoodsInfo();
                    }
                });
                titleView.setText(R.string.title_activity_custom_goods_edit);
            } else {
                manageButton.setVisibility(View.INVISIBLE);
                manageButton.setClickable(false);
                titleView.setText(R.string.title_activity_custom_goods_publish);
            }
        }
    }

    /**
     * Binds the form views, sets up the screen for the mode, and wires the publish, delete and
     * move buttons; the adapter gets two layouts, one for photo tiles and one for the add tile.
     */
    private void initView() {
        mGoodsPhotoAdapter = new GoodsPhotoAdapter(CustomGoodsPublishEditActivity.this, goodsPhotoEntityList, this, R.layout.item_goods_photoes, R.layout.item_goods_photoes_add);
        //基本信息部分
        goodsNameEditText = (EditText) findViewById(R.id.et_goods_name);
        goodsPriceEditText = (EditText) findViewById(R.id.et_shop_price);
        goodsStockEditText = (EditText) findViewById(R.id.et_shop_stock);
        goodsDesEditText = (EditText) findViewById(R.id.et_goods_des);

        publishRelativeLayoutView = (RelativeLayout) findViewById(R.id.rl_publish_goods);
        publishBtn = (Button) findViewById(R.id.btn_publish_goods);

        manageTabView = (RelativeLayout) findViewById(R.id.rl_manage_tab);
        deleteBtnView = (LinearLayout) findViewById(R.id.ll_delete_btn);
        moveBtnView = (LinearLayout) findViewById(R.id.ll_move);

        goodsPhotoesGridView = (GridView) findViewById(R.id.gv_goods_phtoes);
        goodsPhotoesGridView.setAdapter(mGoodsPhotoAdapter);
        mode = getIntent().getStringExtra("mode");

        // Edit mode hides the publish panel, shows the manage tab and loads the goods by id; a
        // missing id yields -1 and closes the screen.
        if (MODE_EDIT.equals(mode)) {
            publishRelativeLayoutView.setVisibility(View.INVISIBLE);
            manageTabView.setVisibility(View.VISIBLE);

            goodsId = getIntent().getIntExtra("goodsId", -1);
            if (goodsId < 0) {
                ToastUtils.markText(CustomGoodsPublishEditActivity.this, "商品id为空");
                finish();
                // finish only schedules closing, so this return is what skips the load and the
                // button wiring below.
                return;
            }
            loadGoodsData(goodsId);
        } else {
            //新建
            manageTabView.setVisibility(View.INVISIBLE);
            publishRelativeLayoutView.setVisibility(View.VISIBLE);
            //图片部分
            GoodsPhotoEntity mGoodsPhotoEntity = new GoodsPhotoEntity();
            mGoodsPhotoEntity.setIsUpload(false);
            goodsPhotoEntityList.add(mGoodsPhotoEntity);
            // Notifies the adapter so the grid shows the add tile.
            mGoodsPhotoAdapter.notifyDataSetChanged();
        }


        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //基本信息
                String errorMess = isInfoValid();
                if (StringUtils.isEmpty(errorMess) == false) {
                    ToastUtils.markText(CustomGoodsPublishEditActivity.this, errorMess);
                    return;
                }
                goodsName = goodsNameEditText.getText().toString();
                goodsPrice = goodsPriceEditText.getText().toString();
                goodsStock = goodsStockEditText.getText().toString();
                goodsDes = goodsDesEditText.getText().toString();
                // goodsId turns positive after a successful publish reply even if a later photo
                // upload fails, so a second press edits that goods and re-sends only the photos
                // still flagged not uploaded, instead of creating another goods.
                if(goodsId > 0){
                    publishGoodsInfo();
                }else {
                    publishCustomGoods();
                }

            }
        });

        // The delete and move buttons sit in the manage tab, which only edit mode shows.
        deleteBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteGoods();
            }
        });

        moveBtnView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveGoodsToCategory();
            }
        });
    }

    /**
     * Asks for confirmation first; only the dialog's OK listener sends the delete, for this single
     * goods id.
     */
    private void deleteGoods() {
        ConfirmDialog mConfirmDialog = new ConfirmDialog(CustomGoodsPublishEditActivity.this);
        mConfirmDialog.setMsg("你确定要删除选择的吗？");
        mConfirmDialog.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goodIdsString = String.valueOf(goodsId);
                doDeleteGoods(goodIdsString);
            }
        });
        mConfirmDialog.show();
    }

    /**
     * On success returns RESULT_OK with INTENT_KEY_NEED_REFRESH set to true and closes the screen;
     * on refusal shows the server message and stays. The progress dialog is dismissed on every
     * outcome.
     */
    private void doDeleteGoods(String goods_ids) {
        final ProgressDialog pd = new ProgressDialog(CustomGoodsPublishEditActivity.this);
        pd.setMessage("操作中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // The ids parameter is a string; here it holds just this screen's goods id.
        Request request = reqFactory.newShopGoodsDeleteRequest(session.getToken(), session.getUser().getShop_id(), goods_ids);
        AppController.customRequest(CustomGoodsPublishEditActivity.this, request, Rsp.class,
                new Response.Listener<Rsp>() {
                    @Override
                    public void onResponse(Rsp rsp) {
                        if (rsp.isSuccess()) {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, "操作成功");
                            Intent mIntent = new Intent();
                            mIntent.putExtra("INTENT_KEY_NEED_REFRESH",true);
                            setResult(RESULT_OK,mIntent);
                            finish();
                        } else {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg());
                        }
                        pd.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pd.dismiss();
                    }
                });
    }

    /**
     * Opens a full-width dialog anchored at the bottom that lists the target categories. The
     * adapter field is replaced on each opening, so a later category load fills the dialog that is
     * currently shown.
     */
    private void moveGoodsToCategory() {
        final AlertDialog toggleDialog = new AlertDialog.Builder(CustomGoodsPublishEditActivity.this).create();
        toggleDialog.show();
        // The layout is set after show, and initToggleDialog's findViewById calls rely on it being
        // in place.
        toggleDialog.setContentView(R.layout.dialog_move_category);
        Window window = toggleDialog.getWindow();
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
        layoutParams.gravity = Gravity.BOTTOM;
        // Full width and bottom gravity are written into the window params after show, and
        // onWindowAttributesChanged applies the updated params.
        toggleDialog.onWindowAttributesChanged(layoutParams);

        // for click outside of the dialog . the dialog will not dismiss
        toggleDialog.setCanceledOnTouchOutside(false);
        mShopCategoryEntityAdapter = null;
        mShopCategoryEntityAdapter = new ShopCategoryEntityAdapter(CustomGoodsPublishEditActivity.this,new ArrayList<ShopCategoryEntity>(),new ShopCategoryEntityIViewBinder() , R.layout.item_goods_cate_move);
        initToggleDialog(toggleDialog,mShopCategoryEntityAdapter);
        // Categories are fetched only when the cache is empty; otherwise initToggleDialog has
        // already filled the adapter from the cache.
        if(shopCategoryEntityList == null || shopCategoryEntityList.size() <= 0){//避免频繁请求
            loadGoodsCateData();
        }
    }

    /**
     * Wires the cancel, confirm and add-category actions, then fills the list from the cached
     * categories.
     */
    private void initToggleDialog(final AlertDialog toggleDialog,  ShopCategoryEntityAdapter mShopCategoryEntityAdapter) {
        TextView confirmView = (TextView) toggleDialog.findViewById(R.id.tv_confirm);
        TextView cancleView = (TextView) toggleDialog.findViewById(R.id.tv_cancle);
        ListView cateListView = (ListView) toggleDialog.findViewById(R.id.lv_cate);
        final LinearLayout addLinearLayout = (LinearLayout) toggleDialog.findViewById(R.id.ll_add_cate);
        cancleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleDialog.dismiss();
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is read from flags on the cached entities, which row clicks set, so a
                // selection carries over between openings while the cache is kept.
                if (isShopCategoryEntityIsSelected()) {
                    ShopCategoryEntity mShopCategoryEntity = getSelectedShopCategoryEntity();
                    Integer cate_id = mShopCategoryEntity.getCat_id();
                    String goodsIdsString = String.valueOf(goodsId);
                    // The move sends only this screen's goods id as the goods id string.
                    doGoodsCateMove(session.getUser().getShop_id(), cate_id, goodsIdsString, toggleDialog);
                } else {
                    ToastUtils.markText(CustomGoodsPublishEditActivity.this, "请选择一个分类");
                }
            }
        });
        /**
         * Add category
         */
        addLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK validates the name. A valid name creates the category and closes this dialog;
                // an invalid one keeps it open and shows a toast.
                final NewGoodsCateDialog mConfirmDialog = new NewGoodsCateDialog(R.layout.dialog_goods_cate_add, CustomGoodsPublishEditActivity.this);
                mConfirmDialog.setOkListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        String cateName = mConfirmDialog.mEditText.getText().toString();
                        String message = isValidateCate(cateName);
                        if (StringUtils.isEmpty(message)) {
                            // Id 0 is passed to the update request for the new category; a
                            // successful reply reloads the category list.
                            updateAddGoodsCateData(0, cateName);
                            mConfirmDialog.dismiss();
                        } else {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, message);
                        }
                    }
                });
                // show is skipped when the dialog already reports that it is showing.
                if (!mConfirmDialog.isShowing()) {
                    mConfirmDialog.show();
                }
            }
        });
        cateListView.setAdapter(mShopCategoryEntityAdapter);
        showGoodsCate(shopCategoryEntityList,mShopCategoryEntityAdapter);
    }

    /**
     * Sends a category update request. On success it refetches the categories so the move dialog
     * lists the result; otherwise it shows the server message. The progress dialog closes on every
     * outcome.
     */
    protected void updateAddGoodsCateData(int cat_id, String cat_name) {
        final ProgressDialog pd = new ProgressDialog(CustomGoodsPublishEditActivity.this);
        pd.setMessage("操作中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Request request = reqFactory.newShopCateUpDateRequest(session.getToken(), session.getUser().getShop_id(), cat_id, cat_name);
        AppController.customRequest(CustomGoodsPublishEditActivity.this, request, Rsp.class,
                new Response.Listener<Rsp>() {
                    @Override
                    public void onResponse(Rsp rsp) {
                        if (rsp.isSuccess()) {
                            loadGoodsCateData();
                        } else {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg(), 1000);
                        }
                        pd.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pd.dismiss();
                    }
                });

    }

    /**
     * Returns an empty string for a valid name. Both checks use the trimmed name, so blank input
     * fails and surrounding spaces don't count toward the 100-character limit.
     */
    private String isValidateCate(String cateName) {
        if (StringUtils.isEmpty(cateName.trim())) {
            return "请输入";
        } else if (cateName.trim().length() > 100) {
            return "名称过长！";
        }
        return "";
    }

    /**
     * On success closes the move dialog but keeps the screen open; the progress dialog closes on
     * every outcome.
     */
    private void doGoodsCateMove(int shop_id, int cate_id, String goods_ids,final AlertDialog toggleDialog) {
        final ProgressDialog pd = new ProgressDialog(CustomGoodsPublishEditActivity.this);
        pd.setMessage("操作中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Request request = reqFactory.newShopCateMoveRequest(session.getToken(), shop_id, cate_id, goods_ids);
        AppController.customRequest(CustomGoodsPublishEditActivity.this, request, Rsp.class,
                new Response.Listener<Rsp>() {
                    @Override
                    public void onResponse(Rsp rsp) {
                        if (rsp.isSuccess()) {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, "操作成功");
                            if(toggleDialog != null){
                                toggleDialog.dismiss();
                            }
                        } else {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg());
                        }
                        pd.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pd.dismiss();
                    }
                });
    }

    /**
     * True when any cached category has its selected flag set; a null cache counts as no
     * selection.
     */
    private boolean isShopCategoryEntityIsSelected() {
        boolean isSelected = false;
        if (shopCategoryEntityList != null) {
            for (ShopCategoryEntity oneShopCategoryEntity : shopCategoryEntityList) {
                if (oneShopCategoryEntity.isSelected()) {
                    isSelected = true;
                    break;
                }
            }
        }
        return isSelected;
    }

    /**
     * Returns the first selected cached category, or a fresh empty entity when none is selected;
     * confirm calls it only after isShopCategoryEntityIsSelected returns true.
     */
    private ShopCategoryEntity getSelectedShopCategoryEntity() {
        ShopCategoryEntity mShopCategoryEntity = new ShopCategoryEntity();
        if (shopCategoryEntityList != null) {
            for (ShopCategoryEntity oneShopCategoryEntity : shopCategoryEntityList) {
                if (oneShopCategoryEntity.isSelected()) {
                    mShopCategoryEntity = oneShopCategoryEntity;
                    break;
                }
            }
        }
        return mShopCategoryEntity;
    }

    /**
     * Shop categories from the last successful load; the entities carry the selection flags the
     * move dialog uses.
     */
    private List<ShopCategoryEntity> shopCategoryEntityList = new ArrayList<ShopCategoryEntity>();
    /**
     * Adapter of the most recently opened move dialog; loadGoodsCateData fills this one.
     */
    ShopCategoryEntityAdapter mShopCategoryEntityAdapter = null;

    /**
     * Drops the goods' current category and the default category, then replaces the adapter
     * contents. Both filters remove from the list they are given, and here that list is the cached
     * field, so the cache itself loses those entries.
     */
    private void showGoodsCate(List<ShopCategoryEntity> shopCategoryEntityList, ShopCategoryEntityAdapter mShopCategoryEntityAdapter) {
        if(shopCategoryEntityList != null) {
            List<ShopCategoryEntity> tepShopCategoryEntityList = deleteCurrentCate(shopCategoryEntityList);
            List<ShopCategoryEntity> result = deleteNOCate(tepShopCategoryEntityList);
            mShopCategoryEntityAdapter.clear();
            mShopCategoryEntityAdapter.addItem(result);
            mShopCategoryEntityAdapter.notifyDataSetChanged();
        }
    }


    /**
     * delete normal category
     **/
    private List<ShopCategoryEntity> deleteNOCate(List<ShopCategoryEntity> tepShopCategoryEntityList) {
        // Removes only the first entry with the default id. The break right after remove ends the
        // for-each before its iterator is used again, which would otherwise throw
        // ConcurrentModificationException.
        if (tepShopCategoryEntityList != null && tepShopCategoryEntityList.size() > 0) {
            for (ShopCategoryEntity mShopCategoryEntity : tepShopCategoryEntityList) {
                int cat_id = mShopCategoryEntity.getCat_id();
                if (cat_id == GOODS_CAT_ID_DEFAULT) {
                    tepShopCategoryEntityList.remove(mShopCategoryEntity);
                    break;
                }
            }
        }
        return tepShopCategoryEntityList;
    }
    /**
     * delete current category
     **/
    private List<ShopCategoryEntity> deleteCurrentCate(List<ShopCategoryEntity> tepShopCategoryEntityList) {
        // Does nothing while no goods is loaded. Otherwise it removes the first category whose id
        // equals the loaded goods' custom category id, with the same break-after-remove rule as
        // deleteNOCate.
        if (editGoodsEntitty != null && tepShopCategoryEntityList != null && tepShopCategoryEntityList.size() > 0) {
            for (ShopCategoryEntity mShopCategoryEntity : tepShopCategoryEntityList) {
                int cat_id = mShopCategoryEntity.getCat_id();
                if (cat_id == editGoodsEntitty.getCustom_cat_id()) {
                    tepShopCategoryEntityList.remove(mShopCategoryEntity);
                    break;
                }
            }
        }
        return tepShopCategoryEntityList;
    }

    /**
     * Fetches the shop's categories, replaces the cache with the reply list, and refreshes the
     * current move dialog's adapter through showGoodsCate.
     */
    protected void loadGoodsCateData() {
        final ProgressDialog pd = new ProgressDialog(CustomGoodsPublishEditActivity.this);
        pd.setMessage("加载分类表中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Request request = reqFactory.newShopCateRequest(session.getToken(), session.getUser().getShop_id());
        AppController.customRequest(CustomGoodsPublishEditActivity.this, request, ShopCateRsp.class,
                new Response.Listener<ShopCateRsp>() {
                    @Override
                    public void onResponse(ShopCateRsp rsp) {
                        if (rsp.isSuccess()) {
                            // The reply replaces the cache wholesale, so the entities that carried
                            // earlier selection flags are dropped.
                            shopCategoryEntityList = rsp.getList();
                            showGoodsCate(shopCategoryEntityList,mShopCategoryEntityAdapter);
                        } else {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg(), 1000);
                        }
                        pd.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pd.dismiss();
                    }
                });
    }

    /**
     * Disabling also swaps the label to the in-progress text; enabling restores the publish label.
     */
    protected void enableButton(boolean isEnable, Button mButton) {
        if (isEnable) {
            mButton.setEnabled(true);
            mButton.setClickable(true);
            mButton.setText(R.string.publish_goods);
        } else {
            mButton.setEnabled(false);
            mButton.setClickable(false);
            mButton.setText(R.string.publish_ing);
        }
    }

    /**
     * Edit-mode save: sends the text fields with goodsId and productId. On success it keeps the
     * shared dialog open while updateGoodsPhotoes uploads new photos. The message is set only when
     * this method creates the dialog.
     */
    protected void updateGoodsInfo() {
        //开始发布
        if (publishProgressDialog == null) {
            publishProgressDialog = new ProgressDialog(CustomGoodsPublishEditActivity.this);
            publishProgressDialog.setMessage(getString(R.string.action_updating));
            publishProgressDialog.setCanceledOnTouchOutside(false);
        }
        publishProgressDialog.show();
        Request request = reqFactory.newGoodsInfoEditRequest(session.getToken(),
                session.getUser().getShop_id(),
                goodsId, productId, goodsName, goodsPrice, goodsStock, goodsDes);
        Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp rsp) {
                if (rsp.isSuccess()) {
                    // The dialog stays open here; updateGoodsPhotoes or the upload chain closes
                    // it.
                    updateGoodsPhotoes();
                    //id下一步 商品照片

                } else {
                    ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg());
                    publishProgressDialog.dismiss();
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                publishProgressDialog.dismiss();
                enableButton(true, publishBtn);
            }
        };

        AppController.customRequestNoRetry(CustomGoodsPublishEditActivity.this, request, Rsp.class, onSuccess, onError);
    }

    /**
     * Publish-button path once goodsId is positive. It sends the same edit request as
     * updateGoodsInfo but continues with uploadGoodsPhotoes, so completion opens the publish
     * success screen instead of returning a result.
     */
    protected void publishGoodsInfo() {
        //开始发布
        if (publishProgressDialog == null) {
            publishProgressDialog = new ProgressDialog(CustomGoodsPublishEditActivity.this);
            publishProgressDialog.setMessage("发布中...");
            publishProgressDialog.setCanceledOnTouchOutside(false);
        }
        publishProgressDialog.show();
        Request request = reqFactory.newGoodsInfoEditRequest(session.getToken(),
                session.getUser().getShop_id(),
                goodsId, productId, goodsName, goodsPrice, goodsStock, goodsDes);
        Response.Listener<Rsp> onSuccess = new Response.Listener<Rsp>() {
            @Override
            public void onResponse(Rsp rsp) {
                if (rsp.isSuccess()) {
                    uploadGoodsPhotoes();
                    //id下一步 商品照片

                } else {
                    ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg());
                    publishProgressDialog.dismiss();
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                publishProgressDialog.dismiss();
                enableButton(true, publishBtn);
            }
        };

        AppController.customRequestNoRetry(CustomGoodsPublishEditActivity.this, request, Rsp.class, onSuccess, onError);
    }

    /**
     * The button is disabled while the request runs. The error paths, a refused publish and the
     * upload failure paths re-enable it. The reply closes this dialog before the upload chain
     * shows its own progress in it.
     */
    protected void publishCustomGoods() {
        //开始发布
        if (publishProgressDialog == null) {
            publishProgressDialog = new ProgressDialog(CustomGoodsPublishEditActivity.this);
            publishProgressDialog.setMessage("发布中...");
            publishProgressDialog.setCanceledOnTouchOutside(false);
        }
        publishProgressDialog.show();
        enableButton(false, publishBtn);
        Request request = reqFactory.newCustomGoodsPublishRequest(session.getToken(),
                session.getUser().getShop_id(),
                goodsName, goodsPrice, goodsStock, goodsDes);
        Response.Listener<GoodsPublishRsp> onSuccess = new Response.Listener<GoodsPublishRsp>() {
            @Override
            public void onResponse(GoodsPublishRsp rsp) {
                publishProgressDialog.dismiss();
                if (rsp.isSuccess()) {
                    // The new id is stored before uploading because the album requests and any
                    // later press of the publish button both read it.
                    goodsId = rsp.getGoods_id();
                    uploadGoodsPhotoes();
                    //id下一步 商品照片

                } else {
                    ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg());
                    enableButton(true, publishBtn);
                }
            }
        };

        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                publishProgressDialog.dismiss();
                enableButton(true, publishBtn);
            }
        };

        AppController.customRequestNoRetry(CustomGoodsPublishEditActivity.this, request, GoodsPublishRsp.class, onSuccess, onError);
    }

    /**
     * Ends the edit flow. With no pending photos it reports success and returns RESULT_OK with the
     * refresh flag; otherwise it runs the upload chain in update mode. A non-positive id only
     * shows a toast.
     */
    protected void updateGoodsPhotoes() {
        if (goodsId <= 0) {
            ToastUtils.markText(CustomGoodsPublishEditActivity.this, "商品id为空，无法上传照片");
        } else {
            List<GoodsPhotoEntity> unUploadedImags = getUnUploadedImages();  //得到目前所有没有上传过的新照片
            if (unUploadedImags != null && unUploadedImags.size() > 0) {
                // true routes the end of the chain to updateGoodsInfoSuccessed.
                uploadGoodsPhoto(unUploadedImags, true);
            } else {
                ToastUtils.markText(CustomGoodsPublishEditActivity.this, getString(R.string.result_update_successed));
                publishProgressDialog.dismiss();
                Intent mIntent = new Intent();
                mIntent.putExtra("INTENT_KEY_NEED_REFRESH", true);
                setResult(RESULT_OK, mIntent);
                finish();
            }
        }
    }

    /**
     * Same as updateGoodsPhotoes but for the new-goods flow; completion opens the publish success
     * screen.
     */
    protected void uploadGoodsPhotoes() {
        if (goodsId <= 0) {
            ToastUtils.markText(CustomGoodsPublishEditActivity.this, "商品id为空，无法上传照片");
        } else {
            List<GoodsPhotoEntity> unUploadedImags = getUnUploadedImages();  //得到目前所有没有上传过的新照片
            if (unUploadedImags != null && unUploadedImags.size() > 0) {
                // false routes the end of the chain to publishGoodsSuccessed.
                uploadGoodsPhoto(unUploadedImags, false);
            } else {
                ToastUtils.markText(CustomGoodsPublishEditActivity.this, "发布成功");
                publishProgressDialog.dismiss();
                publishGoodsSuccessed();
            }
        }
    }

    /**
     * Collects the entries after index 0 whose upload flag is false, in list order; the add tile
     * is never included. Returns an empty list, not null, when the list has fewer than two
     * entries.
     */
    protected List<GoodsPhotoEntity> getUnUploadedImages() {
        List<GoodsPhotoEntity> mGoodsPhotoEntityList = new ArrayList<GoodsPhotoEntity>();
        if (goodsPhotoEntityList != null && goodsPhotoEntityList.size() > 1) {
            for (int i = 1; i < goodsPhotoEntityList.size(); i++) {
                GoodsPhotoEntity mGoodsPhotoEntity = goodsPhotoEntityList.get(i);
                if (mGoodsPhotoEntity.isUpload() == false) {
                    mGoodsPhotoEntityList.add(mGoodsPhotoEntity);
                }
            }
        }
        return mGoodsPhotoEntityList;
    }

    /**
     * One step of the upload loop: finds the first entry not yet uploaded, shows its 1-based
     * position against the total, and sends it. For three pending photos the dialog reads 1/3,
     * 2/3, 3/3; the fourth call gets index 3, equal to the size, and ends the flow.
     */
    protected void uploadGoodsPhoto(List<GoodsPhotoEntity> unUploadedImags, boolean isUpdate) {
        if (publishProgressDialog == null) {
            publishProgressDialog = new ProgressDialog(CustomGoodsPublishEditActivity.this);
            publishProgressDialog.setCanceledOnTouchOutside(false);
        }
        int totalSize = unUploadedImags.size();
        int unUploadIndex = getUnuploadIndex(unUploadedImags);
        if (unUploadIndex == totalSize) {
            if (isUpdate) {
                updateGoodsInfoSuccessed();
            } else {
                publishGoodsSuccessed();
            }
        } else {
            publishProgressDialog.setMessage("上传图片 " + (unUploadIndex + 1) + "/" + totalSize);
            publishProgressDialog.show();
            uploadGoodsPhoto(unUploadedImags, unUploadIndex, isUpdate);
        }
    }

    /**
     * Returns the index of the first entry whose upload flag is false, or the list size when all
     * are uploaded or the list is empty. Example: flags [true, false, false] give 1.
     */
    protected int getUnuploadIndex(List<GoodsPhotoEntity> unUploadedImags) {
        int cnt = 0;
        for (int i = 0; i < unUploadedImags.size(); i++) {
            cnt = i;
            GoodsPhotoEntity mGoodsPhotoEntity = unUploadedImags.get(i);
            if (mGoodsPhotoEntity.isUpload() == false) {
                return cnt;
            }
        }
        cnt = unUploadedImags.size();
        return cnt;
    }

    /**
     * Sends one photo: the local file at the given index is turned into a data string by
     * ImageUtils, with 50 as its second argument, and posted to the goods album. Success continues
     * the loop. A refusal or a network error stops the chain, closes the dialog and re-enables the
     * button, and earlier uploads stay flagged, so a retry skips them.
     */
    protected void uploadGoodsPhoto(final List<GoodsPhotoEntity> unUploadedImags, int unUploadIndex, final boolean isUpdate) {
        final GoodsPhotoEntity mGoodsPhotoEntity = unUploadedImags.get(unUploadIndex);
        String upload_data = ImageUtils.getDataStringFromFilePath(mGoodsPhotoEntity.getLocal_path(), 50);
        Request request = reqFactory.newGoodsAlbumAddRequest(session.getToken(), session.getUser().getShop_id(), String.valueOf(goodsId), upload_data);
        Response.Listener<GoodsPhotoRsp> onSuccess = new Response.Listener<GoodsPhotoRsp>() {
            @Override
            public void onResponse(GoodsPhotoRsp rsp) {
                if (rsp.isSuccess()) {
                    // The flag is set on the shared entry object, so the same entry in
                    // goodsPhotoEntityList is marked too, and later calls of getUnUploadedImages
                    // leave it out.
                    mGoodsPhotoEntity.setIsUpload(true);
                    uploadGoodsPhoto(unUploadedImags, isUpdate);
                } else {
                    ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg());
                    publishProgressDialog.dismiss();
                    enableButton(true, publishBtn);
                }
            }

        };
        Response.ErrorListener onError = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                publishProgressDialog.dismiss();
                ToastUtils.markText(CustomGoodsPublishEditActivity.this, "图片上传中断，请重新发布商品");
                enableButton(true, publishBtn);
            }
        };

        AppController.customRequestNoRetry(CustomGoodsPublishEditActivity.this, request, GoodsPhotoRsp.class, onSuccess, onError);
    }

    /**
     * Closes the shared dialog only if it is still showing, then opens the publish success screen
     * and closes this one.
     */
    protected void publishGoodsSuccessed() {
        if (publishProgressDialog != null) {
            if (publishProgressDialog.isShowing()) {
                publishProgressDialog.dismiss();
            }
        }
        startActivity(IntentFactory.newCustomGoodsPublishSuccessActivity(CustomGoodsPublishEditActivity.this));
        finish();
    }

    /**
     * End of the edit flow: closes the dialog if it is showing, shows a success toast, and returns
     * RESULT_OK with INTENT_KEY_NEED_REFRESH set to true.
     */
    protected void updateGoodsInfoSuccessed() {
        if (publishProgressDialog != null) {
            if (publishProgressDialog.isShowing()) {
                publishProgressDialog.dismiss();
            }
        }
        ToastUtils.markText(CustomGoodsPublishEditActivity.this, getString(R.string.result_update_successed));
        Intent mIntent = new Intent();
        mIntent.putExtra("INTENT_KEY_NEED_REFRESH", true);
        setResult(RESULT_OK, mIntent);
        finish();
    }

    /**
     * Goods loaded in edit mode; deleteCurrentCate reads its custom category id to hide that
     * category from the move dialog.
     */
    private GoodsEntity editGoodsEntitty;
    /**
     * Fetches the goods details by id and fills the form through showView; a refused reply only
     * shows the server message, and the form stays empty.
     */
    private void loadGoodsData(int goodsId) {
        final ProgressDialog pd = new ProgressDialog(CustomGoodsPublishEditActivity.this);
        pd.setMessage("加载中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Request request = reqFactory.newGoodsDetailRequest(session.getToken(), String.valueOf(goodsId));
        AppController.customRequest(CustomGoodsPublishEditActivity.this, request, GoodsDetailRsp.class,
                new Response.Listener<GoodsDetailRsp>() {
                    @Override
                    public void onResponse(GoodsDetailRsp rsp) {
                        if (rsp.isSuccess()) {
                            editGoodsEntitty = rsp.getInfo();
                            showView(editGoodsEntitty);
                        } else {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg());
                        }
                        pd.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pd.dismiss();
                    }
                });
    }

    /**
     * Copies the loaded goods into the form and rebuilds the photo list: the add tile first, then
     * one entry per server image, flagged uploaded and holding its URL and its image id as a
     * string. Those entries display from their URL and are never re-sent. ext_prods_list must have
     * at least one entry.
     */
    protected void showView(GoodsEntity mGoodsEntitty) {
        //设置基本信息和库存部分
        productId = mGoodsEntitty.getExt_prods_list().get(0).getProduct_id(); //取第一个
        goodsNameEditText.setText(mGoodsEntitty.getGoods_name());
        goodsPriceEditText.setText(mGoodsEntitty.getPrice());
        goodsStockEditText.setText(mGoodsEntitty.getStock());
        goodsDesEditText.setText(mGoodsEntitty.getFile_description());
        //图片部分
        List<ImageEntity> imageEntityList = mGoodsEntitty.getExt_images_list();
        // The list is cleared and rebuilt in place because the grid adapter was built around this
        // list.
        goodsPhotoEntityList.clear();
        GoodsPhotoEntity mGoodsPhotoEntity = new GoodsPhotoEntity();
        mGoodsPhotoEntity.setIsUpload(false);
        goodsPhotoEntityList.add(mGoodsPhotoEntity);
        if (imageEntityList != null && imageEntityList.size() > 0) {
            for (ImageEntity mImageEntity : imageEntityList) {
                GoodsPhotoEntity goodsPhotoEntity = new GoodsPhotoEntity();
                goodsPhotoEntity.setIsUpload(true);
                goodsPhotoEntity.setImage_url(mImageEntity.getImage_url());
                goodsPhotoEntity.setImage_id(String.valueOf(mImageEntity.getImage_id()));
                goodsPhotoEntityList.add(goodsPhotoEntity);
            }
        }
        mGoodsPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * Checks the fields in order and returns the first failing message, or an empty string when
     * all pass: name 1 to 20 chars, price a non-negative double, stock an int from 0 to 99999,
     * description at most 10000 chars. Example: stock "100000" parses but fails the upper bound,
     * while "99999999999" overflows int and reaches the same message through the catch.
     */
    private String isInfoValid() {
        String errorMessage = "";
        String goodsNameT = goodsNameEditText.getText().toString();
        if (StringUtils.isEmpty(goodsNameT)) {
            errorMessage = "请输入商品名称";
            return errorMessage;
        }
        // length counts UTF-16 chars, so the limit applies to characters typed, not to bytes.
        if(goodsNameT.length() > 20){
            errorMessage = "商品名称不能超过20个字符";
            return errorMessage;
        }

        String goodsPriceT = goodsPriceEditText.getText().toString();
        if (StringUtils.isEmpty(goodsPriceT)) {
            errorMessage = "请输入商品价格";
            return errorMessage;
        }
        double goodsPriceD;
        try {
            goodsPriceD = Double.parseDouble(goodsPriceT);
        } catch (NumberFormatException e) {
            errorMessage = "商品价格格式不正确";
            return errorMessage;
        }
        if (goodsPriceD < 0) {
            errorMessage = "金额必须大于等于零";
            return errorMessage;
        }
        // The price is rejected when MathUtil.getPositionOfNum returns more than 2; the message
        // names the fen as the smallest allowed unit.
        int positionOfNum = MathUtil.getPositionOfNum(goodsPriceD);
        if (positionOfNum > 2) {
            errorMessage = "金额的最小单位是 " + "分";
            return errorMessage;
        }

        String goodsStockT = goodsStockEditText.getText().toString();
        if (StringUtils.isEmpty(goodsStockT)) {
            errorMessage = "请输入商品库存";
            return errorMessage;
        }
        int goodsStockI;
        try {
            goodsStockI = Integer.parseInt(goodsStockT);
        } catch (NumberFormatException e) {
            // the field takes digits only: a number past int's range
            errorMessage = "库存必须小于99999";
            return errorMessage;
        }
        if (goodsStockI < 0) {
            errorMessage = "库存必须大于等于零";
            return errorMessage;
        }
        if (goodsStockI > 99999) {
            errorMessage = "库存必须小于99999";
            return errorMessage;
        }

        String goodsDesT = goodsDesEditText.getText().toString();
        if(goodsDesT.length() > 10000){
            errorMessage = "商品描述过长";
            return errorMessage;
        }
        return errorMessage;
    }

    /**
     * The up arrow closes the screen without setting a result, so the caller receives
     * RESULT_CANCELED.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //图片部分
    @Override
    public boolean setViewValue(View view, final GoodsPhotoEntity item, final int position) {
        // Position 0 is the add tile and only opens the image chooser. Other positions show the
        // photo and a delete button that asks for confirmation before calling deletePhoto.
        if (position == 0) {
            //缺省处理
            ImageView addImageView = (ImageView) view.findViewById(R.id.iv_photo);
            addImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPhoto();
                }
            });
        } else {
            ImageView goodsImageView = (ImageView) view.findViewById(R.id.iv_photo);
            Button deleteButton = (Button) view.findViewById(R.id.btn_delete);
            if (item.isUpload()) {
                // Uploaded entries load from their URL with the shop display options; local
                // entries are shown straight from the cropped file's URI.
                imageLoader.displayImage(item.getImage_url(), goodsImageView, options);
            } else {
                goodsImageView.setImageURI(item.getLocal_uri());
            }
            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ConfirmDialog confirmDialog = new ConfirmDialog(CustomGoodsPublishEditActivity.this);
                    confirmDialog.setMsg("确定要删除这张照片吗？");
                    confirmDialog.setOkListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // item and position are captured at bind time, so the delete acts on
                            // the position the row had when it was bound.
                            deletePhoto(item, position);
                        }
                    });
                    confirmDialog.show();

                }
            });
        }
        return true;
    }

    /**
     * Uploaded photos are removed on the server first and dropped from the grid only after
     * success. Local photos have the file at their local path deleted through ImageUtils and are
     * dropped at once.
     */
    protected void deletePhoto(GoodsPhotoEntity item, int position) {
        if (item.isUpload()) {
            deletePhotoFromGoods(item, position);
        } else {
            ImageUtils.deleteImage(item.getLocal_path());
            mGoodsPhotoAdapter.remove(position);
            mGoodsPhotoAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Sends the goods id, shop id and image id as strings; the grid entry is removed only on
     * success, and the progress dialog closes on every outcome.
     */
    protected void deletePhotoFromGoods(final GoodsPhotoEntity item,final int position) {
        final ProgressDialog pd = new ProgressDialog(CustomGoodsPublishEditActivity.this);
        pd.setMessage("操作中...");
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        Request request = reqFactory.newGoodsPhotoDeleteRequest(session.getToken(), String.valueOf(goodsId), session.getUser().getShop_id().toString(), item.getImage_id());
        AppController.customRequest(CustomGoodsPublishEditActivity.this, request, Rsp.class,
                new Response.Listener<Rsp>() {
                    @Override
                    public void onResponse(Rsp rsp) {
                        if (rsp.isSuccess()) {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, "删除成功");
                            mGoodsPhotoAdapter.remove(position);
                            mGoodsPhotoAdapter.notifyDataSetChanged();
                        } else {
                            ToastUtils.markText(CustomGoodsPublishEditActivity.this, rsp.getResultMsg());
                        }
                        pd.dismiss();
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        pd.dismiss();
                    }
                });

    }

    /**
     * Opens the chooser while the list, add tile included, has fewer than 6 entries; otherwise it
     * shows a toast with the limit.
     */
    protected void addPhoto() {
        if (goodsPhotoEntityList != null && goodsPhotoEntityList.size() < GOODS_PHOTO_MAX_NUM) {
            imageChooseItem();
        } else {
            // The count shown excludes the add tile, so it reads 5.
            ToastUtils.markText(CustomGoodsPublishEditActivity.this, "最多只能上传" + (GOODS_PHOTO_MAX_NUM - 1) + "张图片");
        }
    }

    /**
     * Binds one row of the move dialog: the name, the goods count, and a radio that mirrors the
     * entity's selected flag. Clicking an unchecked row makes it the only selected category and
     * redraws the list, so the radios follow the flags rather than the click.
     */
    class ShopCategoryEntityIViewBinder implements IViewBinder<ShopCategoryEntity>{

        @Override
        public boolean setViewValue(View view, final ShopCategoryEntity item, int position) {
            if(item == null){
                // A null item binds nothing.
                return false;
            }
            // The view holder is cached in the row's tag, so a recycled row skips the findViewById
            // calls.
            ShopcateViewholder mViewholder = (ShopcateViewholder) view.getTag();
            if (mViewholder == null) {
                mViewholder = new ShopcateViewholder();
                mViewholder.selectRadioButton = (RadioButton) view.findViewById(R.id.rb_select);
                mViewholder.cateNameTextView = (TextView) view.findViewById(R.id.tv_cate_name);
                mViewholder.cateNumTextView = (TextView) view.findViewById(R.id.tv_cate_goods_num);
                view.setTag(mViewholder);
            }
            mViewholder.cateNameTextView.setText(item.getCat_name());
            mViewholder.cateNumTextView.setText(String.format(getString(R.string.goods_cate_counts), item.getGoods_count()));
            final RadioButton mRadioButton = mViewholder.selectRadioButton;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Clicking an already checked row does nothing.
                    if (mRadioButton.isChecked() == false) {
                        mRadioButton.setChecked(false);
                        selectOneShopCategoryEntityItem(item);
                        // notifyDataSetChanged rebinds every row, and each rebind sets the radio
                        // from its entity's flag.
                        mShopCategoryEntityAdapter.notifyDataSetChanged();
                    }


                }
            });
            if (item.isSelected()) {
                mViewholder.selectRadioButton.setChecked(true);
            } else {
                mViewholder.selectRadioButton.setChecked(false);
            }
            return true;
        }
    }



    class ShopcateViewholder {
        public RadioButton selectRadioButton = null;
        public TextView cateNameTextView = null;
        public TextView cateNumTextView = null;
    }

    /**
     * Flags the cached entities whose id equals the clicked one and clears all others. The ids are
     * compared with equals because they are Integer objects, where == would compare references.
     */
    private void selectOneShopCategoryEntityItem(ShopCategoryEntity item) {
        if (shopCategoryEntityList != null) {
            for (ShopCategoryEntity oneShopCategoryEntity : shopCategoryEntityList) {
                if (oneShopCategoryEntity.getCat_id().equals(item.getCat_id())) {
                    oneShopCategoryEntity.setIsSelected(true);
                } else {
                    oneShopCategoryEntity.setIsSelected(false);
                }
            }
        }
    }

    /**
     * Offers album or camera: choice 0 starts the picker with request code 2, choice 1 the camera
     * with request code 1.
     */
    public void imageChooseItem() {

        CharSequence[] items = { getString(R.string.img_from_album),getString(R.string.img_from_camera) };

        AlertDialog imageDialog = new AlertDialog.Builder(this).setTitle("选择图片")
                .setIcon(android.R.drawable.btn_star)
                .setItems(items, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int item) {
                        if (item == 0) {
                            startImagePick();
                        } else if (item == 1) {
                            startActionCamera();
                        }
                    }
                }).create();
        imageDialog.show();

    }

    /**---------------------------图片上传部分  START------------------------------**/
    private void startImagePick() {
        // Request code 2 sends the picked image on to cropping in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
    }

    /**
     * Used to start camera
     */
    private void startActionCamera() {
        // The capture goes to a new file in FILE_SAVEPATH, whose URI getCameraTempFile also stores
        // in origUri for the crop step under request code 1.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getCameraTempFile());
        startActivityForResult(intent, 1);
    }
    /**
     * Used to get the path for temporary file
     */
    private Uri getCameraTempFile() {
        // Creates the save directory when it is missing; without mounted external storage it shows
        // a toast and returns null.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            ToastUtils.markText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT);
            return null;
        }

        // Names the file by local time to the second: 10fen_camera_, 14 digits, then .jpg.
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        String timestamp = timeStampFormat.format(new Date());
        String imageFileName = "10fen_camera_" + timestamp + ".jpg";

        // protraitPath, cropUri and origUri all point at this capture file; the crop step later
        // replaces cropUri and protraitPath with its own output file.
        protraitPath = FILE_SAVEPATH + imageFileName;
        protraitFile = new File(protraitPath);
        cropUri = Uri.fromFile(protraitFile);
        origUri = cropUri;
        return cropUri;

    }
    /**
     * Any result other than OK is ignored. Codes 2 (picker) and 1 (camera) both go to cropping, 0
     * adds the finished crop to the grid, and 7 closes the screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }

        switch (requestCode) {
            case 2:
                // The picker returns the chosen image's URI in the data intent; the camera case
                // uses origUri instead, because its file URI was set before launch.
                startActionCrop(data.getData());// 选图完成进行裁切操作
                break;

            case 1:
                startActionCrop(origUri);// Take a photo to crop on action
                break;

            case 0:// Crop the photo
                // Reads cropUri and protraitPath as getUploadTempFile set them before this crop
                // started; another launch in between would replace them.
                showSelectedPhoto();
                break;
            case 7:
                finish();
                break;

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Adds the cropped file as a new entry flagged not uploaded; the next publish or save uploads
     * it.
     */
    private void showSelectedPhoto(){
        GoodsPhotoEntity mGoodsPhotoEntity = new GoodsPhotoEntity();
        mGoodsPhotoEntity.setLocal_uri(cropUri);
        mGoodsPhotoEntity.setLocal_path(protraitPath);
        mGoodsPhotoEntity.setIsUpload(false);
        goodsPhotoEntityList.add(mGoodsPhotoEntity);
        mGoodsPhotoAdapter.notifyDataSetChanged();
    }

    /**
     * Launches the crop action for a square 800 by 800 pixel image, written as JPEG into a new
     * file from getUploadTempFile; the result arrives under request code 0.
     */
    private void startActionCrop(Uri data) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(data, "image/*");
        intent.putExtra(MediaStore.EXTRA_OUTPUT, getUploadTempFile(data));
        intent.putExtra("crop", "true");
        intent.putExtra("scale", "true");
        intent.putExtra("scaleUpIfNeeded", true);// 去黑边
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 0);
    }
    /**
     * Picks the crop output file and sets cropUri and protraitPath, which showSelectedPhoto reads
     * after the crop. Returns null without mounted external storage.
     */
    private Uri getUploadTempFile(Uri uri) {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File savedir = new File(FILE_SAVEPATH);
            if (!savedir.exists()) {
                savedir.mkdirs();
            }
        } else {
            ToastUtils.markText(this, "无法保存上传的头像，请检查SD卡是否挂载", Toast.LENGTH_SHORT);
            return null;
        }
        String timeStamp = "";
        SimpleDateFormat timeStampFormat = new SimpleDateFormat(
                "yyyyMMddHHmmss");
        timeStamp = timeStampFormat.format(new Date());

        // The source path is tried as a non-standard URI first, then through
        // ImageUtils.getAbsoluteImagePath.
        String thePath = ImageUtils.getAbsolutePathFromNoStandardUri(uri);
        if (StringUtils.isEmpty(thePath)) {
            thePath = ImageUtils.getAbsoluteImagePath(this, uri);
        }
        // The crop file keeps the source file's extension; when FileUtil finds none, jpg is used.
        String ext = FileUtil.getFileFormat(thePath);
        if (StringUtils.isEmpty(ext)) {
            ext = "jpg";
        }
        // 照片命名
        String cropFileName = "10fen_crop_" + timeStamp + "." + ext;
        // 裁剪图片的绝对路径
        protraitPath = FILE_SAVEPATH + cropFileName;
        protraitFile = new File(protraitPath);
        cropUri = Uri.fromFile(protraitFile);
        return cropUri;
    }

}
