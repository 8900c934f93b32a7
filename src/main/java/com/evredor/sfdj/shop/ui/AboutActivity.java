/*
 * Shows the app's icon, name and version, all read from the PackageManager, under a custom action
 * bar whose up arrow closes the screen. The activity adds itself to MyApplication's list so that a
 * double back press exit closes it too.
 */
package com.evredor.sfdj.shop.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.evredor.sfdj.shop.MyApplication;
import com.evredor.sfdj.shop.util.ActionBarUtil;

/**
 * 关于我们: shows the app's icon, name and version, all read from the PackageManager.
 */
public class AboutActivity extends ActionBarActivity {

	/**
	 * Read when the activity is built; the application instance is already set by then.
	 */
	protected MyApplication app = MyApplication.getInstance();

	protected ImageView iconImage;
	protected TextView appNameText;
	protected TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app.addToApplicationActivityStack(this);
		setContentView(R.layout.act_about);
		initView();
	}

	protected void initView() {
		iconImage = (ImageView) findViewById(R.id.iv_app_icon);
		appNameText = (TextView) findViewById(R.id.tv_app_name);
		versionText = (TextView) findViewById(R.id.tv_app_version);
		PackageManager packageManager = getPackageManager();
		// Icon and label come from ApplicationInfo, so they match the launcher entry.
		iconImage.setImageDrawable(getApplicationInfo().loadIcon(packageManager));
		appNameText.setText(getApplicationInfo().loadLabel(packageManager));
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			// about_version is a format string that takes versionName as its argument.
			versionText.setText(getString(R.string.about_version, packInfo.versionName));
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, the version text is left unset and the screen still
			// opens.
			e.printStackTrace();
		}
		// The custom bar is set up first, then the up arrow is turned on for the same bar.
		ActionBarUtil.makeCustomActionBar(this, getSupportActionBar(), R.string.act_about);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;

		default:
			break;
		}
		// Returns true for every item, so no item selection goes on to the default handling.
		return true;
	}
}
