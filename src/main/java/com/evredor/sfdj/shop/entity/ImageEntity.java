/*
 * Holds one image, with an id and a URL, as Gson reads it from replies.
 */
package com.evredor.sfdj.shop.entity;

/**
 * 图片 (ImageRsp.album_list, GoodsEntity.ext_images_list)
 */
public class ImageEntity extends BaseEntity {

	private static final long serialVersionUID = 4417950846217763101L;

	private Integer image_id;
	private String image_url;

	public Integer getImage_id() {
		return image_id;
	}

	public String getImage_url() {
		return image_url;
	}
}
