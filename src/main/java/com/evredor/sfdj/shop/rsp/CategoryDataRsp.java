/*
 * Response that carries a list of CategoryDataEntity records and forwards each constructor's
 * arguments to Rsp. The accessors use the name cat_list while the field is called list.
 */
package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.CategoryDataEntity;

import java.util.List;

public class CategoryDataRsp extends Rsp {

	private List<CategoryDataEntity> list;

	public CategoryDataRsp() {
		super();
	}

	public CategoryDataRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}

	public CategoryDataRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

	public List<CategoryDataEntity> getCat_list() {
		return list;
	}

	public void setCat_list(List<CategoryDataEntity> cat_list) {
		this.list = cat_list;
	}

}
