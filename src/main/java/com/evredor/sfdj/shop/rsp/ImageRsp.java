package com.evredor.sfdj.shop.rsp;

import com.evredor.sfdj.shop.entity.ImageEntity;

import java.util.List;

/**
 * Response holding a list of ImageEntity records. The field is named album_list but its accessors
 * are getList and setList, so field-based and getter-based mapping see different names.
 */
public class ImageRsp extends Rsp {

	private List<ImageEntity> album_list;

	public ImageRsp() {
		super();
	}

	public ImageRsp(boolean success, int resultCode, String resultMsg) {
		super(success, resultCode, resultMsg);
	}

	public ImageRsp(int resultCode, String resultMsg) {
		super(resultCode, resultMsg);
	}

	public List<ImageEntity> getList() {
		return album_list;
	}

	public void setList(List<ImageEntity> list) {
		this.album_list = list;
	}

}
