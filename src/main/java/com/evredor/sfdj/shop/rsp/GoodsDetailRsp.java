package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.GoodsEntity;

/**
 * Response carrying one GoodsEntity. It is null until setInfo is called.
 */
public class GoodsDetailRsp extends Rsp {

	private GoodsEntity info;

	public GoodsEntity getInfo() {
		return info;
	}

	public void setInfo(GoodsEntity info) {
		this.info = info;
	}
}
