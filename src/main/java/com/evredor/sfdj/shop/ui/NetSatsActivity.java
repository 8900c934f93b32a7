/*
 * Debug screen that shows this app's UID and the bytes it has received and sent over all networks,
 * read from TrafficStats in kilobytes. The values load once in onCreate and again each time the
 * refresh button is pressed.
 */
package com.evredor.sfdj.shop.ui;

import android.net.TrafficStats;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evredor.sfdj.shop.util.SystemUtil;

public class NetSatsActivity extends ActionBarActivity {
	protected TextView uidTextView;
	protected TextView uidTextView1;
	protected TextView uidTextView2;
	protected TextView uidTextView3;
	protected TextView uidTextView4;
	protected TextView uidTextView5;
	protected TextView uidTextView6;
	protected TextView uidTextView7;
	protected TextView uidTextView8;
	// 获取手机指定 UID 对应的应用程序用通过所有网络方式接收的字节流量总数(包括 wifi)
	protected TextView uidTextView9;
	// 获取手机指定 UID 对应的应用程序通过所有网络方式发送的字节流量总数(包括 wifi)
	protected TextView uidTextView10;
	// 获取流量
	protected Button refreshBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_net_sats);
		uidTextView = (TextView) findViewById(R.id.tv_uid);
		uidTextView1 = (TextView) findViewById(R.id.tv_uid_1);
		uidTextView2 = (TextView) findViewById(R.id.tv_uid_2);
		uidTextView3 = (TextView) findViewById(R.id.tv_uid_3);
		uidTextView4 = (TextView) findViewById(R.id.tv_uid_4);
		uidTextView5 = (TextView) findViewById(R.id.tv_uid_5);
		uidTextView6 = (TextView) findViewById(R.id.tv_uid_6);
		uidTextView7 = (TextView) findViewById(R.id.tv_uid_7);
		uidTextView8 = (TextView) findViewById(R.id.tv_uid_8);
		uidTextView9 = (TextView) findViewById(R.id.tv_uid_9);
		uidTextView10 = (TextView) findViewById(R.id.tv_uid_10);
		refreshBtn = (Button) findViewById(R.id.btn_refresh);
		refreshBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadNetSats();
			}
		});

		loadNetSats();
	}

	/**
	 * Each call reads the system's totals again, so a refresh shows the running cumulative counts
	 * for the UID, not the change since the last press.
	 */
	private void loadNetSats() {

		// 获取应用程序的 UID
		int uid = SystemUtil.getApplicationUid(this);
		uidTextView.setText("uid:" + uid);
		// The division by 1024 is done on the long byte count, so the kilobyte figure is
		// truncated: 5000 bytes shows as 4 K, and an unsupported result of -1 shows as 0 K.
		uidTextView9.setText("获取手机指定 UID 对应的应程序用通过所有网络方式接收的字节流量总数(包括 wifi):"
				+ TrafficStats.getUidRxBytes(uid) / 1024 + " K");
		uidTextView10.setText("获取手机指定 UID 对应的应用程序通过所有网络方式发送的字节流量总数(包括 wifi):"
				+ TrafficStats.getUidTxBytes(uid) / 1024 + " K");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		// The settings item is consumed without any action; other items go to the default handler.
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
