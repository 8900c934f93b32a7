package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.ShopEntity;

/**
 * Response holding one ShopEntity. The field is named info while its accessors use the name
 * shopinfo.
 */
public class ShopInfoRsp extends Rsp {

	private ShopEntity info;
	
	public ShopInfoRsp() {
		super();
	}
	public ShopInfoRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}

	public ShopInfoRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

	public ShopEntity getShopinfo() {
		return info;
	}

	public void setShopinfo(ShopEntity shop) {
		this.info = shop;
	}
}
