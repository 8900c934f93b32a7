/*
 * Holds the app's login session and short-lived shared data as one eagerly created singleton. The
 * token and login time live in AppSharedPreferences. The user object is saved and read through
 * MyApplication under "file_key_user", and is reloaded only while a token exists. A temporary map
 * and the pushed notification data are handed out once each: reading them clears them.
 */
package com.evredor.sfdj.shop;

import com.evredor.sfdj.shop.entity.DataEntity;
import com.evredor.sfdj.shop.entity.UserEntity;
import com.evredor.sfdj.shop.util.FileUtil;
import com.evredor.sfdj.shop.util.StringUtils;

import java.util.HashMap;

public class AppSession {
    /**
     * Built at class load, so MyApplication.getInstance must already return the application when
     * this class is first touched.
     */
    private static AppSession instance = new AppSession();
    protected UserEntity user = null;
    protected MyApplication app = MyApplication.getInstance();
    protected AppSharedPreferences prefs = new AppSharedPreferences(app);

    private HashMap<String, Object> temps = new HashMap<String, Object>();
    private Integer unReadMsgCount; //未读数目
    protected String pushClientId = "";

    private DataEntity pushedDataEntity;

    private AppSession() {
    }

    public static AppSession getInstance() {
        return instance;
    }

    /**
     * Re-reads the user through getUser, so the result follows the current token and file rather
     * than a stale field.
     */
    public boolean isLogin() {
        user = getUser();
        return user != null;
    }

    public AppSharedPreferences getPrefs() {
        return prefs;
    }

    public String getToken() {
        return prefs.get_token();
    }

    public void setToken(String token) {
        prefs.save_token(token);
    }

    public void setLoginTime(long time) {
        prefs.save_loginTime(System.currentTimeMillis());
    }

    /**
     * Clears the token, login time and saved user file, and removes the push client id through the
     * application.
     */
    public void logout() {
        prefs.remove_token();
        prefs.remove_loginTime();
        FileUtil.deleteFile("file_key_user");
        user = null;
        app.pushDeleteClientId();
    }

    public void saveToken(String token, long time) {
        setToken(token);
        setLoginTime(time);
    }

    /**
     * With an empty token the file is not read and the field is returned unchanged, which may be a
     * user set earlier by setUser.
     */
    public UserEntity getUser() {
        if (!StringUtils.isEmpty(getToken())) {
            user = (UserEntity) app.readObject("file_key_user");
        }
        return user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
        app.saveObject(user, "file_key_user");
    }

    public void setAttach(String key, Object obj) {
        temps.put(key, obj);
    }

    /**
     * One-shot read: the entry is removed, so a second call with the same key returns null.
     */
    public Object getAttach(String key) {
        Object tmp = temps.get(key);
        temps.remove(key);
        return tmp;
    }

    public void removeAttach(String key) {
        temps.remove(key);
    }

    public void setUnReadMsgCount(Integer unReadMsgCount) {
        this.unReadMsgCount = unReadMsgCount;
    }

    public boolean isFromNotification() {
        return pushedDataEntity != null;
    }

    public String getPushClientId() {
        return pushClientId;
    }

    public void setPushClientId(String cid) {
        this.pushClientId = cid;
    }

    /**
     * One-shot read: after this call isFromNotification returns false until a new entity is set.
     */
    public DataEntity getPushedDataEntity() {
        DataEntity temp = pushedDataEntity;
        pushedDataEntity = null;
        return temp;
    }

    public void setPushedDataEntity(DataEntity dataEntity) {
        pushedDataEntity = dataEntity;
    }

}
