package com.evredor.sfdj.shop;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.Toast;

import com.evredor.sfdj.shop.ui.R;
import com.evredor.sfdj.shop.util.ToastUtils;

/**
 * 双击返回键退出程序: the first back press shows a hint, a second one within EXIT_INTERVAL closes
 * every activity in MyApplication's stack and the given one.
 */
public class DoubleClickExitHelper {

	private static final long EXIT_INTERVAL = 2000;

	private final Activity mActivity;
	/**
	 * Time of the last back press that showed the hint, or -1 when none is pending.
	 */
	private long mLastBackTime = -1;

	public DoubleClickExitHelper(Activity activity) {
		mActivity = activity;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return false;
		}
		long now = SystemClock.uptimeMillis();
		if (mLastBackTime >= 0 && now - mLastBackTime < EXIT_INTERVAL) {
			mLastBackTime = -1;
			MyApplication app = MyApplication.getInstance();
			if (app != null) {
				app.finishAllActivities();
			}
			mActivity.finish();
		} else {
			mLastBackTime = now;
			ToastUtils.markText(mActivity, R.string.double_click_exit, Toast.LENGTH_SHORT);
		}
		return true;
	}
}
