package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.UserEntity;

import java.util.List;

/**
 * Response that holds a list of UserEntity records in retData. Its three constructors only forward
 * their arguments to Rsp.
 */
public class UserRsp extends Rsp {

	private List<UserEntity> retData;

	public UserRsp() {
		super();
	}

	public UserRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}

	public UserRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

}
