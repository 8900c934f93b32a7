package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.ShopCategoryEntity;

import java.util.List;

/**
 * Response carrying a list of ShopCategoryEntity records, exposed through getList and setList.
 */
public class ShopCateRsp extends Rsp {
	private List<ShopCategoryEntity> list;

	public List<ShopCategoryEntity> getList() {
		return list;
	}
	public void setList(List<ShopCategoryEntity> list) {
		this.list = list;
	}
	
}
