/*
 * Holds one permission-name constant built from a fixed prefix joined to this package name.
 */
package com.evredor.sfdj.shop.ui;

public final class Manifest {
    public final static class permission {
        /**
         * Resolves to "getui.permission.GetuiService.com.evredor.sfdj.shop.ui".
         */
        public static final String ui = "getui.permission.GetuiService" + "."
                + "com.evredor.sfdj.shop.ui";
    }
}
