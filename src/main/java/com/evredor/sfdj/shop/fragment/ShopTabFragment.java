/*
 * Shows the logged-in shop's profile tab: logo, user and shop names, the open or closed status,
 * the app version, and rows that open other screens or start an update check. The root view is
 * inflated once and cached. Listeners, image loader setup and the first shop-info request run only
 * on the first onCreateView. loadData sends a request built from the session token and shop id,
 * and a successful reply goes to updateView. updateView stores the ShopEntity in shopInfo, which
 * setAvatar and businessTime read later. Screens started for a result come back through
 * onActivityResult, which either reloads the shop info or sends the user to login.
 */
package com.evredor.sfdj.shop.fragment;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.evredor.sfdj.shop.AppController;
import com.evredor.sfdj.shop.AppSession;
import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.entity.ShopEntity;
import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.req.Request;
import com.evredor.sfdj.shop.rsp.Rsp;
import com.evredor.sfdj.shop.rsp.ShopInfoRsp;
import com.evredor.sfdj.shop.ui.AboutActivity;
import com.evredor.sfdj.shop.ui.ChangePasswordActivity;
import com.evredor.sfdj.shop.ui.ConfirmDialog;
import com.evredor.sfdj.shop.ui.DeliverySettingActivity;
import com.evredor.sfdj.shop.ui.FeedbackActivity;
import com.evredor.sfdj.shop.ui.HelpActivity;
import com.evredor.sfdj.shop.ui.LoginActivity;
import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.ui.SettingActivity;
import com.evredor.sfdj.shop.ui.ShopPhotoActivity;
import com.evredor.sfdj.shop.util.ImageOptionsFactory;
import com.evredor.sfdj.shop.util.ToastUtils;
import com.mobclick.android.MobclickAgent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

/**
 * 个人中心的Fragment类
 */
public class ShopTabFragment extends Fragment {

    /**
     * These are shared singletons, so the session, request factory and image loader are the same
     * objects that other screens use.
     */
    protected ReqFactory reqFactory = ReqFactory.getInstance();

    protected MyApplication app = MyApplication.getInstance();
    protected AppSession session = AppSession.getInstance();

    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Stays null until initView assigns it, which happens before loadData can call updateView.
     */
    protected DisplayImageOptions options;

    /**
     * Stays null until the first successful shop-info reply, so setAvatar and businessTime both
     * check it for null.
     */
    protected ShopEntity shopInfo = null;

    protected ImageView shopLogo;
    protected TextView userName;
    protected TextView shopName;
    protected Button businessBtn;
    protected Button logoutBtn;
    protected TextView versionText;

    protected RelativeLayout shopSettingRelativeLayout;
    protected RelativeLayout passwordEditRelativeLayout;
    protected RelativeLayout feedbackrRelativeLayout;
    protected RelativeLayout aboutUsRelativeLayout;
    protected RelativeLayout helpRelativeLayout;
    protected RelativeLayout checkUpdateRelativeLayout;

    private static final int REQUES_IMAGE_CODE = 0xC9;

    /**
     * mView and isInited live as long as the fragment instance. When a tab switch recreates the
     * view, the same inflated tree and its listeners are reused, and no second request is sent.
     */
    View mView = null;
    private boolean isInited = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        if (mView == null) {
            mView = inflater.inflate(R.layout.fragment_shop_tab, container, false);
        }

        //缓存的rootView需要判断是否已经被加过parent
        // 如果有parent需要从parent删除

        ViewGroup parent = (ViewGroup) mView.getParent();
        // The cached view can still be attached to the container it was shown in before. Android
        // throws IllegalStateException when a view that already has a parent is added again, so it
        // must be detached first.
        if (parent != null) {
            parent.removeView(mView);
        }

        if (!isInited) {
            initView();
            isInited = true;
        }
        return mView;
    }

    //初始化页面
    protected void initView(){
        shopLogo = (ImageView)mView.findViewById(R.id.iv_shop_logo);
        userName = (TextView)mView.findViewById(R.id.tv_user_name);
        shopName = (TextView)mView.findViewById(R.id.tv_shop_name);
        businessBtn = (Button)mView.findViewById(R.id.btn_business_status);
        logoutBtn = (Button)mView.findViewById(R.id.btn_logout);
        versionText = (TextView)mView.findViewById(R.id.tv_version);

        shopSettingRelativeLayout = (RelativeLayout)mView.findViewById(R.id.rl_shop_setting);
        passwordEditRelativeLayout = (RelativeLayout)mView.findViewById(R.id.rl_password_edit);
        feedbackrRelativeLayout = (RelativeLayout)mView.findViewById(R.id.rl_feedback);
        aboutUsRelativeLayout = (RelativeLayout)mView.findViewById(R.id.rl_about_us);
        helpRelativeLayout = (RelativeLayout)mView.findViewById(R.id.rl_help);
        checkUpdateRelativeLayout = (RelativeLayout)mView.findViewById(R.id.rl_check_update);

        //点击商户Logo
        shopLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setAvatar();
            }
        });

        //营业中、打烊时间点击监听
        businessBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                businessTime();
            }
        });

        //退出登录点击
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                logoutBind();
            }
        });


        //点击门店设置
        shopSettingRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                shopSetting();
            }
        });

        //点击密码修改
        passwordEditRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pwdEdit();
            }
        });

        //点击意见反馈
        feedbackrRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedback();
            }
        });

        //点击关于我们
        aboutUsRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                aboutUs();
            }
        });

        //点击帮助
        helpRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                help();
            }
        });

        //点击检查更新
        checkUpdateRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkUpdate();
            }
        });

        //门店logo种子图
        options = ImageOptionsFactory.newGoodsOptions();
        // The loader must be initialised before the displayImage call in updateView.
        imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity()));

        // Runs last because the reply handler writes into the views found above.
        loadData();
    }

    //获取门店信息
    protected void loadData(){
        // With no user in the session no request is sent, and the layout keeps its default texts.
        if(session.getUser() != null){
            Integer shopId = session.getUser().getShop_id();
            Request req = reqFactory.newShopInfoRequest(session.getToken(), shopId, 0.0,0.0);
            Response.Listener<ShopInfoRsp> onSuccess=new Response.Listener<ShopInfoRsp>(){
                @Override
                public void onResponse(ShopInfoRsp rsp) {
                    if(rsp.isSuccess()){
                        updateView(rsp.getShopinfo());
                    }else{
                        ToastUtils.markText(getActivity(), rsp.getResultMsg(),1000);

                    }
                }
            };
            // Transport and parse errors go to the shared dErrorListener, so onSuccess only sees
            // replies that arrived and parsed.
            AppController.customRequest(getActivity(), req, ShopInfoRsp.class, onSuccess, AppController.dErrorListener);
        }
    }

    //更新页面UI
    protected void updateView(ShopEntity info){
        shopInfo = info;
        imageLoader.displayImage(info.getThumb(),shopLogo, options);
        userName.setText(session.getUser().getUser_name());//用户名
        shopName.setText(info.getShop_name() + "");         //门店名
        // This fallback label is shown only when getVersionName throws, for example when the
        // package lookup fails.
        String versionName= "V2.0";
        try {
            versionName = getVersionName();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String businessStatus = "";
        if (info.isOpened())
            businessStatus = "营业中";
        else
            businessStatus = "打烊";
        businessBtn.setText(businessStatus);    //营业状态
        versionText.setText(versionName);       //当前版本号
    }

    //点击商户Logo
    protected void setAvatar() {
        Intent intent = new Intent(getActivity(), ShopPhotoActivity.class);
        if (shopInfo != null) {
            intent.putExtra("logo", shopInfo.getThumb());
        }
        // The same request code as businessTime is used here, so returning from either screen
        // reloads the shop info while the user is logged in, whatever result code the screen sets.
        startActivityForResult(intent, REFLESH_RESULT_CODE);   // on return the new logo is loaded
    }

    //点击营业时间修改
    protected void businessTime() {
        Intent intent = new Intent(getActivity(), DeliverySettingActivity.class);
        // A stored value such as "08:00-12:00 14:00-20:00" splits on the space into two ranges.
        // That gives from1Str 08:00, to1Str 12:00, from2Str 14:00, to2Str 20:00, and extendFlag
        // true. A single "09:00-21:00" fills only the first pair and leaves extendFlag false. A
        // part without exactly one dash adds no times, and three or more ranges add no times at
        // all.
        String deliveryTime = shopInfo != null ? shopInfo.getDelivery_time() + "" : null;
        if (deliveryTime != null && !"".equals(deliveryTime)) {

            String from1Str = null;
            String to1Str = null;
            String from2Str = null;
            String to2Str = null;
            boolean extendFlag = false;
            String[] ranges = deliveryTime.split(" ");
            if (ranges.length == 1) {
                String[] range = ranges[0].split("-");
                if (range.length == 2) {
                    from1Str = range[0];
                    to1Str = range[1];
                }
            } else if (ranges.length == 2) {
                extendFlag = true;
                String[] firstRange = ranges[0].split("-");
                if (firstRange.length == 2) {
                    from1Str = firstRange[0];
                    to1Str = firstRange[1];
                }
                String[] secondRange = ranges[1].split("-");
                if (secondRange.length == 2) {
                    from2Str = secondRange[0];
                    to2Str = secondRange[1];
                }
            }

            if (from1Str != null)
                intent.putExtra("from1Str", from1Str);
            if (to1Str != null)
                intent.putExtra("to1Str", to1Str);
            if (from2Str != null)
                intent.putExtra("from2Str", from2Str);
            if (to2Str != null)
                intent.putExtra("to2Str", to2Str);
            // extendFlag is put only when a delivery time exists. With no shopInfo, the settings
            // screen opens with no extras.
            intent.putExtra("extendFlag", extendFlag);
        }
        startActivityForResult(intent, REFLESH_RESULT_CODE);   //打开门店营业时间设置页面
    }


    //再次打开页面后返回数据处理
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode){
            case CHANGE_PASSWORD_RESULT_CODE:
                // This calls the two-argument overload below, not this method again.
                onActivityResult(resultCode, data);
                break;
            case REFLESH_RESULT_CODE:
                onActivityRefleshResult(resultCode, data);
                break;
            // Other request codes are ignored. Screens opened through getActivity().startActivity
            // never report here.
            default:

                break;
        }
    }

    protected void onActivityRefleshResult(int resultCode, Intent data) {
        // The resultCode and data are not read. Any return reloads the shop info, but only while
        // the session is logged in.
        if (session.isLogin()){
            loadData();
        }
    }

    //密码修改后返回处理
    protected void onActivityResult(int resultCode, Intent data) {
        // The password screen may end the session. If it did, the login screen opens and the host
        // activity finishes, so pressing back cannot return to this tab.
        if (!session.isLogin()){
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivity(intent);
            getActivity().finish();
        }
    }

    //退出登录
    protected void logoutBind() {
        // The logout request is sent only after the user taps OK in the dialog.
        ConfirmDialog confirm = new ConfirmDialog(getActivity());
        confirm.setMsg("确认要退出登录吗？");
        confirm.setOkListener(new View.OnClickListener() {
            @Override
            public void onClick(View okButton) {
                // The analytics event is recorded before the request, so it counts taps and not
                // successful logouts.
                MobclickAgent.onEvent(getActivity(), "click_logout");
                logout();
            }
        });
        confirm.show();
    }

    //退出登录请求
    protected void logout() {
        String token = session.getToken();
        Request req = reqFactory.newLogoutRequest(token);
        Response.Listener<Rsp> onSuccess=new Response.Listener<Rsp>(){
            @Override
            public void onResponse(Rsp rsp) {
                if(rsp.isSuccess()){
                    ToastUtils.markText(getActivity(), "退出登录成功", Toast.LENGTH_SHORT);
                    // The local session is cleared only after the server confirms the logout. On
                    // failure the message is shown and the user stays logged in.
                    session.logout();
                    startLogin();
                }else{
                    ToastUtils.markText(getActivity(), rsp.getResultMsg(),1000);
                }
            }
        };
        AppController.customRequest(getActivity(), req, Rsp.class, onSuccess, AppController.dErrorListener);
    }


    //开始登录Activity
    protected void startLogin(){
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        startActivity(intent);
        // Finishing the host activity takes this tab off the back stack, so back cannot reach it
        // after logout.
        getActivity().finish();
    }

    //点击门店设置
    protected void shopSetting(){
        Intent intent = new Intent(getActivity(), SettingActivity.class);
        // This is started from the activity and not the fragment, so no result comes back to this
        // fragment.
        getActivity().startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "click_setting_for_shop");
    }

    //点击密码修改
    protected void pwdEdit() {
        Intent intent = new Intent(getActivity(), ChangePasswordActivity.class);
        // Started through the fragment so the result returns to onActivityResult with
        // CHANGE_PASSWORD_RESULT_CODE.
        startActivityForResult(intent, CHANGE_PASSWORD_RESULT_CODE);
        MobclickAgent.onEvent(getActivity(), "click_change_pwd_for_shop");
    }

    //点击意见反馈
    protected void feedback(){
        Intent intent = new Intent(getActivity(), FeedbackActivity.class);
        getActivity().startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "click_feedback_for_shop");
    }

    //点击关于我们
    protected void aboutUs(){
        Intent intent = new Intent(getActivity(), AboutActivity.class);
        getActivity().startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "click_about_for_shop");
    }

    //点击帮助
    protected void help(){
        Intent intent = new Intent(getActivity(), HelpActivity.class);
        getActivity().startActivity(intent);
        MobclickAgent.onEvent(getActivity(), "click_help_for_shop");
    }

    //友盟检测更新
    protected void checkUpdate() {
        // The listener is registered before forceUpdate so that the check's outcome reaches the
        // toasts and the dialog below.
        UmengUpdateAgent.setDefault();
        UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                switch (updateStatus) {
                    case 0: // has update
                        UmengUpdateAgent.showUpdateDialog(getActivity(), updateInfo);
                        break;
                    case 1: // has no update
                        ToastUtils.markText(getActivity(), "已经是最新版本了", Toast.LENGTH_SHORT);
                        break;
                    case 2: // none wifi
                        ToastUtils.markText(getActivity(), "没有wifi连接， 只在wifi下更新", Toast.LENGTH_SHORT);
                        break;
                    case 3: // time out
                        ToastUtils.markText(getActivity(), "超时", Toast.LENGTH_SHORT);
                        break;

                    // Any other status is ignored and shows nothing.
                    default:

                        break;
                }
            }
        });
        // Starts the check; its outcome arrives later through the listener above.
        UmengUpdateAgent.forceUpdate(getActivity());
        MobclickAgent.onEvent(getActivity(), "click_update");
    }


    /**
     * Reads the versionName of this app's own package from PackageManager. A lookup failure
     * propagates to updateView, which then keeps its fallback label.
     */
    private String getVersionName() throws Exception {
        PackageManager packageManager = getActivity().getPackageManager();
        PackageInfo packInfo = packageManager.getPackageInfo(
                getActivity().getPackageName(), 0);
        return packInfo.versionName;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

    }


    /**
     * The two request codes have distinct values so onActivityResult can tell the password screen
     * apart from the logo and hours screens.
     */
    public final static int CHANGE_PASSWORD_RESULT_CODE = 1010;    //修改密码
    public final static int REFLESH_RESULT_CODE = 1011;
}
