package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.ProductEntity;

import java.util.List;

/**
 * Response that holds a list of ProductEntity records in products. Its constructors pass their
 * arguments straight to Rsp.
 */
public class ProductRsp extends Rsp {

	private List<ProductEntity> products;

	public ProductRsp() {
		super();
	}

	public ProductRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}

	public ProductRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

}
