package com.evredor.sfdj.shop.rsp;

//商品图片上传回应
public class GoodsPhotoRsp extends Rsp {

}
