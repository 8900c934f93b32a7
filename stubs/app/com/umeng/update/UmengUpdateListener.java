/*
 * A small stand-in for the Umeng update SDK's UmengUpdateListener, written for this project.
 * It is not the Umeng SDK.
 * updateStatus: 0 = an update exists, 1 = no update, 2 = no wifi, 3 = time out.
 */
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
