/*
 * Supplies fixed sample data so lists can be shown without a server. It returns four order entries
 * with the same order number, shop, time, consignee and address, and one goods entry with id,
 * name, description and thumbnail. Each call builds new lists and new entities, so callers can
 * change them without affecting later calls.
 */
package com.evredor.sfdj.shop.util;

import com.evredor.sfdj.shop.entity.GoodsEntity;
import com.evredor.sfdj.shop.entity.OrderEntity;

import java.util.ArrayList;

public class TestData {
	
	/**
	 * 测试订单数据
	 * @return
	 */
	public static ArrayList<OrderEntity> testOrderlistData() {
		// Only the fields set below are filled. Status, payment type and refund fields are not set
		// here, so the status helpers see whatever OrderEntity holds by default.
		ArrayList<OrderEntity> orderlist = new ArrayList<OrderEntity>();
		OrderEntity orderEntity1=new OrderEntity();
		orderEntity1.setOrder_sn("201452365854");
		orderEntity1.setShop_name("示例便利店");
		orderEntity1.setCreated_time("今天 09:30");
		orderEntity1.setShop_name("示例便利店");
		orderEntity1.setConsignee("张三");
		orderEntity1.setAddress("示例大厦7楼101室");
		orderlist.add(orderEntity1);
		OrderEntity orderEntity2=new OrderEntity();
		orderEntity2.setOrder_sn("201452365854");
		orderEntity2.setShop_name("示例便利店");
		orderEntity2.setCreated_time("今天 09:30");
		orderEntity2.setShop_name("示例便利店");
		orderEntity2.setConsignee("张三");
		orderEntity2.setAddress("示例大厦7楼101室");
		orderlist.add(orderEntity2);
		OrderEntity orderEntity3=new OrderEntity();
		orderEntity3.setOrder_sn("201452365854");
		orderEntity3.setShop_name("示例便利店");
		orderEntity3.setCreated_time("今天 09:30");
		orderEntity3.setShop_name("示例便利店");
		orderEntity3.setConsignee("张三");
		orderEntity3.setAddress("示例大厦7楼101室");
		orderlist.add(orderEntity3);
		OrderEntity orderEntity4=new OrderEntity();
		orderEntity4.setOrder_sn("201452365854");
		orderEntity4.setShop_name("示例便利店");
		orderEntity4.setCreated_time("今天 09:30");
		orderEntity4.setShop_name("示例便利店");
		orderEntity4.setConsignee("张三");
		orderEntity4.setAddress("示例大厦7楼101室");
		orderlist.add(orderEntity4);
		return orderlist;
	}
	


	/**
	 * 测试商品数据
	 * @return
	 */
	public static ArrayList<GoodsEntity> testGoodsListData() {
		// The goods list holds exactly one item, with goods_id 1.
		ArrayList<GoodsEntity> list = new ArrayList<GoodsEntity>();
		GoodsEntity e = new GoodsEntity();
		e.setGoods_id(1);
		e.setGoods_name("秘制喷香烤鸡肉比萨,意式蛋香满溢腊肠比萨");
		e.setGoods_description("经秘制酱料喷香翻炒而成的鸡腿肉，鲜 嫩无比，再佐以浓郁的比萨酱");
		// The thumbnail is a remote image address, so showing it needs network access.
		e.setThumb("http://img.4008123123.com/resource/Version/20140929/IOS/20140929_26989.jpg");
		list.add(e);
		return list;
	}
}
