package com.evredor.sfdj.shop;

/**
 * 每个事件使用一个字符串常量存储 {模块名 + 事件内容}
 */
public class EventConstants {
    /*-----------MainActivity统计---------------*/
    // 点击订单
    public static final String click_order_for_main = "click_order_for_main";

    // 点击拨打用户电话
    public static final String click_tel_for_main = "click_tel_for_main";

    // 搜索订单
    public static final String click_search_order_for_main = "click_search_order_for_main";

    // 点击商品
    public static final String click_goods_for_main = "click_goods_for_main";

    // 点击查看订单详情
    public static final String click_order_detail_for_main = "click_order_detail_for_main";

    /*----------OrderSearchActivity统计----------*/

    // 查看配送详情
    public static final String click_order_detail_for_search =
            "click_order_detail_for_search";

    // 扫描条码按钮，进入扫描界面
    public static final String click_scan_for_search = "click_scan_for_search";

    /*--------OrderDeliveryActivity统计-------*/
    // 点击view上的“电话”按钮，拨打用户电话
    public static final String click_tel_for_order_detail = "click_tel_for_order_detail";

    /*----------GoodsManageActivity统计----------*/
    // 点击“搜索”按钮
    public static final String click_search_for_goods = "click_search_for_goods";

    // 点击“扫描”按钮
    public static final String click_scan_for_goods = "click_scan_for_goods";

    // 点击“上架”按钮
    public static final String click_up_goods_for_goods = "click_up_goods_for_goods";

    // 点击“下架”按钮
    public static final String click_down_goods_for_goods = "click_down_goods_for_goods";

    /*----------SaleGoodsActivity统计----------*/
    // 单品上下架
    // 下架
    public static final String click_down_goods_for_sale = "click_down_goods_for_sale";
    //上架
    public static final String click_up_goods = "click_up_goods";

    // 编辑价格
    public static final String click_change_price_for_sale =
            "click_change_price_for_sale";

    /*----------DownGoodsActivity统计----------*/
    // 搜素已下架
    public static final String click_up_goods_for_search = "click_up_goods_for_search";
    // 查看扫描已下架
    public static final String click_up_goods_for_scan = "click_up_goods_for_scan";
    // 上架
    public static final String click_up_goods_for_downgoods =
            "click_up_goods_for_downgoods";
    // 编辑价格
    public static final String click_change_price_for_downgoods =
            "click_change_price_for_downgoods";

    /*-----------SettingActivity统计-----------*/
    // 商品分类管理
    public static final String click_goods_category_manage = "click_goods_category_manage";
    // 自定义商品管理
    public static final String click_custom_goods_publish = "click_custom_goods_publish";

    //配送时间设置
    public static final String click_change_shop_time = "click_change_shop_time";

    //商店公告
    public static final String click_change_notice = "click_change_notice";

    //绑定手机设置
    public static final String click_change_phone = "click_change_phone";

    //配送费设置
    public static final String click_change_delivery_fee = "click_change_delivery_fee";

    //地址修改
    public static final String click_change_address = "click_change_address";

    //帮助界面
    public static final String click_help_for_shop = "click_help_for_shop";

    //反馈
    public static final String click_feedback_for_shop = "click_feedback_for_shop";

    //关于本店
    public static final String click_about_for_shop = "click_about_for_shop";

    //修改密码
    public static final String click_change_pwd_for_shop = "click_change_pwd_for_shop";

    // 商店配置界面
    public static final String click_setting_for_shop = "click_setting_for_shop";
    // 系统设置界面
    // 退出登陆
    public static final String click_logout = "click_logout";
    // 检查更新
    public static final String click_update = "click_update";
    // 反馈
    public static final String click_feedback = "click_feedback";
}
