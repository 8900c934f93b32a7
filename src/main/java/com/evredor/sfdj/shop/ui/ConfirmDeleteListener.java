/*
 * Click listener that holds the edit activity, a photo entry and its grid position, and on click
 * hands them to deletePhoto, which removes the photo locally or through a server request.
 */
package com.evredor.sfdj.shop.ui;

import android.view.View;

import com.evredor.sfdj.shop.entity.GoodsPhotoEntity;

class ConfirmDeleteListener implements View.OnClickListener {
    final CustomGoodsPublishEditActivity activity;
    final GoodsPhotoEntity item;
    final int position;

    ConfirmDeleteListener(CustomGoodsPublishEditActivity activity, GoodsPhotoEntity item, int position) {
        this.activity = activity;
        this.item = item;
        this.position = position;
    }

    @Override
    public void onClick(View v) {
        activity.deletePhoto(item, position);
    }
}
