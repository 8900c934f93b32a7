package com.evredor.sfdj.shop;

import com.evredor.sfdj.shop.req.ReqFactory;
import com.evredor.sfdj.shop.ui.GoodsActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import stubs.api.ApiServer;
import stubs.device.Device;

import static org.junit.Assert.assertTrue;

/** The app started as a phone starts it, against the stand-in API server reloaded from its seed. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppRun {
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "123456";

    protected ApiServer server;
    protected Device device;

    @Before
    public void startPhone() {
        server = Device.server(null);
        server.reset();
        newProcess();
    }

    /**
     * What a new process of the app starts with: its singletons' state made anew (the receivers
     * that Robolectric made with the application hold them); files and preferences stay.
     */
    protected void newProcess() {
        AppSession session = AppSession.getInstance();
        ReflectionHelpers.setField(session, "user", null);
        ReflectionHelpers.setField(session, "app", MyApplication.getInstance());
        ReflectionHelpers.setField(session, "prefs", new AppSharedPreferences(MyApplication.getInstance()));
        ReflectionHelpers.setField(session, "pushClientId", "");
        ReflectionHelpers.setField(ReqFactory.getInstance(), "app", MyApplication.getInstance());
        GoodsActivity.order = null;
        device = new Device(System.out);
    }

    /** Starts the app and logs in with the seed's account on the password page. */
    protected void login() {
        device.launch();
        device.type("et_login_phone_num", PHONE);
        device.type("et_login_psw", PASSWORD);
        device.tap("btn_login");
        assertTrue(device.top() instanceof com.evredor.sfdj.shop.ui.HomeActivity);
    }
}
