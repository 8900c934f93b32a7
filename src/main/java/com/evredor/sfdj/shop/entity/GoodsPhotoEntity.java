/*
 * Holds one goods photo: its id, local path and Uri, remote URL and an upload flag. It has
 * accessors only, with no logic.
 */
package com.evredor.sfdj.shop.entity;

import android.net.Uri;

public class GoodsPhotoEntity extends BaseEntity {

    public static final String TABLE_NAME = "goodsPhoto";

    private String image_id;
    private String local_path;
    private String image_url;
    private Uri local_uri;
    /**
     * A boxed Boolean starting at false. setIsUpload(null) makes isUpload() return null, and
     * unboxing that into a boolean throws NullPointerException.
     */
    private Boolean isUpload = false;

    public String getImage_id() {
        return image_id;
    }

    public void setImage_id(String image_id) {
        this.image_id = image_id;
    }

    public String getLocal_path() {
        return local_path;
    }

    public void setLocal_path(String local_path) {
        this.local_path = local_path;
    }

    public String getImage_url() {
        return image_url;
    }

    public void setImage_url(String image_url) {
        this.image_url = image_url;
    }

    public Uri getLocal_uri() {
        return local_uri;
    }

    public void setLocal_uri(Uri local_uri) {
        this.local_uri = local_uri;
    }

    public Boolean isUpload() {
        return isUpload;
    }

    public void setIsUpload(Boolean isUpload) {
        this.isUpload = isUpload;
    }
}
