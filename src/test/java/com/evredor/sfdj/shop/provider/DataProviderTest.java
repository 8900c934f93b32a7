/*
 * Drives DataProvider through the content resolver of Device.app(), as another app would. For each
 * of the goods, order, shop and user tables it inserts, queries in descending _id order, updates
 * and deletes rows through the table and item URIs. It then checks that an item URI confines the
 * caller's selection to that URI's own row, and that malformed requests raise exceptions.
 */
package com.evredor.sfdj.shop.provider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.evredor.sfdj.shop.AppRun;

import org.junit.Test;

import stubs.device.Device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

/** DataProvider used as another app uses it: through a content resolver and the URIs it names. */
public class DataProviderTest extends AppRun {

    private final ContentResolver other = Device.app().getContentResolver();

    private static ContentValues id(long id) {
        ContentValues v = new ContentValues();
        v.put("_id", id);
        return v;
    }

    /**
     * Rows returned by a plain query on uri; try-with-resources closes the cursor once it has been
     * counted.
     */
    private int count(Uri uri) {
        try (Cursor c = other.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void anotherAppKeepsRowsOfEachTable() {
        for (Uri table : new Uri[] {DataProvider.URI_GOODS, DataProvider.URI_ORDER, DataProvider.URI_SHOP, DataProvider.URI_USER}) {
            // Insert answers with the table URI plus the new _id, e.g. id 7 gives the table URI
            // followed by "/7".
            assertEquals(Uri.withAppendedPath(table, "7"), other.insert(table, id(7)));
            other.insert(table, id(8));
            try (Cursor c = other.query(table, null, null, null, "_id DESC")) {
                c.moveToFirst();
                assertEquals(8, c.getLong(c.getColumnIndexOrThrow("_id")));
                assertEquals(2, c.getCount());
            }
            // Writing _id 9 into item 7 moves the row, so item 9 then finds exactly one row and
            // the table keeps two until row 8 is deleted.
            assertEquals(1, other.update(Uri.withAppendedPath(table, "7"), id(9), null, null));
            assertEquals(1, count(Uri.withAppendedPath(table, "9")));
            assertEquals(1, other.delete(Uri.withAppendedPath(table, "8"), null, null));
            assertEquals(1, count(table));
        }
    }

    @Test
    public void itemUrisKeepToTheirRowAndBadRequestsAreRefused() {
        Uri goods = DataProvider.URI_GOODS;
        other.insert(goods, id(1));
        other.insert(goods, id(2));
        // the caller's where is bound to the row of the item URI
        assertEquals(0, other.update(Uri.withAppendedPath(goods, "1"), id(3), "_id=?", new String[] {"2"}));
        // Even with "OR 1=1" in the where, only row 1 of the item URI goes, so row 2 remains as
        // the table's single row.
        assertEquals(1, other.delete(Uri.withAppendedPath(goods, "1"), "_id=? OR 1=1", new String[] {"2"}));
        assertEquals(1, count(Uri.withAppendedPath(goods, "2")));
        assertEquals(1, count(goods));

        // Refused with IllegalArgumentException: an insert on an item URI, an unknown path and a
        // projection naming price. Refused with SQLException: an insert without _id and one
        // repeating the existing _id 2.
        assertThrows(IllegalArgumentException.class, () -> other.insert(Uri.withAppendedPath(goods, "5"), id(5)));
        assertThrows(IllegalArgumentException.class, () -> count(Uri.parse("content://" + DataProvider.AUTHORITY + "/favorite")));
        assertThrows(IllegalArgumentException.class, () -> other.query(goods, new String[] {"price"}, null, null, null));
        assertThrows(android.database.SQLException.class, () -> other.insert(goods, new ContentValues()));
        assertThrows(android.database.SQLException.class, () -> other.insert(goods, id(2)));
    }
}
