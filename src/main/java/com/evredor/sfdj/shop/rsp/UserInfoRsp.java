package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.UserEntity;

/**
 * Response carrying a UserEntity together with a token string and two boxed counts. Its
 * constructors forward their arguments to Rsp. Each value stays null until it is set.
 */
public class UserInfoRsp extends Rsp {

	private UserEntity userinfo;
	private String token;
	/**
	 * Boxed Integer, so a count that was never set stays null. The same holds for unevaluated_num.
	 */
	private Integer deal_num;
	private Integer unevaluated_num;

	public UserInfoRsp() {
		super();
	}

	public UserInfoRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}

	public UserInfoRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

	public UserEntity getUserinfo() {
		return userinfo;
	}

	public void setUserinfo(UserEntity userinfo) {
		this.userinfo = userinfo;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Integer getDeal_num() {
		return deal_num;
	}

	public void setDeal_num(Integer deal_num) {
		this.deal_num = deal_num;
	}

	public Integer getUnevaluated_num() {
		return unevaluated_num;
	}

	public void setUnevaluated_num(Integer unevaluated_num) {
		this.unevaluated_num = unevaluated_num;
	}

}
