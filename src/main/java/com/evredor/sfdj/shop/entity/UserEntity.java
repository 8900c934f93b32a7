package com.evredor.sfdj.shop.entity;

import android.provider.BaseColumns;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录用户 (UserInfoRsp.userinfo), also saved to the file "file_key_user" by AppSession.
 */
public class UserEntity extends BaseEntity implements BaseColumns {

	private static final long serialVersionUID = -3297126414652331247L;

	private Integer shop_id;
	private String user_name;
	private boolean shop_status; //审核状态 true 通过

	public Integer getShop_id() {
		return shop_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public boolean isShop_status() {
		return shop_status;
	}

	/**
	 * Only _ID is mapped, as in the other entities.
	 */
	public static Map<String, String> getProjectionMap() {
		Map<String, String> PROJECTION_MAP = new HashMap<String, String>();
		PROJECTION_MAP.put(_ID, _ID);
		return PROJECTION_MAP;
	}
}
