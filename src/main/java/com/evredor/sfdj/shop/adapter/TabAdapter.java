package com.evredor.sfdj.shop.adapter;

/**
 * Only used as a field type (LoginActivity, FindBackPwdActivity, OrderListFragment); never built.
 */
public class TabAdapter {
}
