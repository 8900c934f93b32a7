/*
 * Plays the new-order ring tone through one shared MediaPlayer and posts order notifications that
 * open the order detail screen. All state is static: the player, a completion counter, the last
 * context passed in and a playing flag. The player is built lazily from the stored context, so
 * setContext or play must supply a context before getPlayer runs. stop releases the player, and a
 * later play builds a fresh one.
 */
package com.evredor.sfdj.shop.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.evredor.sfdj.shop.ui.OrderDetailActivity;
import com.evredor.sfdj.shop.ui.R;

public class MediaPlayerUtil {

	private static MediaPlayer player = null;
	private static int soundCount = 0;
	private static Context mContext;
	private static boolean isPlaying = false;

	public static void getPlayer() {
		if (player == null) {
			player = MediaPlayer.create(mContext, R.raw.order_ring);
		}
		// The volume and completion listener are set only while the flag is false.
		if (!isPlaying()) {
	        player.setVolume(1.0f, 1.0f);
	        // 铃声播放两遍后停止
	        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// Each completion bumps soundCount. After the first pass (count 1) the tone
					// restarts; after the second (count 2) the flag clears and the count resets,
					// so one start rings twice.
					try {
						soundCount++;
						if (soundCount<2) {
							player.start();
							setIsPlaying(true);
						}else if (soundCount>=2) {
							setIsPlaying(false);
							soundCount=0;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}

	public static void setContext(Context mContext) {
		MediaPlayerUtil.mContext = mContext;
		getPlayer();
	}

	public static void play(Context mContext) {
		Log.d("fish","in play");
		MediaPlayerUtil.mContext = mContext;
		if (player==null) {
			Log.d("fish","getPlayer()");
			getPlayer();
		}
		// A player that is already sounding is left alone, so repeated alerts do not restart the
		// tone.
		if (player.isPlaying()) {
			Log.d("fish","player.isPlaying()");			
		}else{
			Log.d("fish","player.start()");
			player.start();
		}
	}

	public static void stop() {
		// Releasing and nulling the player makes the next play call build a new one, since a
		// released MediaPlayer cannot be started again.
		if (player != null && player.isPlaying()) {
            player.stop();
            player.release();
            player = null;
            setIsPlaying(false);
            soundCount = 0;
        }
	}

	public static boolean isPlaying() {
		return isPlaying;
	}

	public static void setIsPlaying(boolean isPlaying) {
		MediaPlayerUtil.isPlaying = isPlaying;
	}

	public static void showOrderNotification(String pTtitle, String pContent,
			String orderId, Context context) {
		// 获取默认的NotificationManager实例  
		String ns = Context.NOTIFICATION_SERVICE;
		// Services and the intent come from mContext, set here to the context given.
		mContext = context;
		NotificationManager nm = (NotificationManager) mContext
				.getSystemService(ns);
		Notification n = new Notification();
		n.icon = R.drawable.icon;
		n.tickerText = pTtitle;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.sound = Uri.parse("android.resource://" + context.getPackageName()
				+ "/" + R.raw.order_ring);
		// Android reads this pattern as: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300 ms.
		n.vibrate = new long[] { 0, 100, 200, 300 };
		Intent it = new Intent(mContext, OrderDetailActivity.class);
		Bundle data = new Bundle();
		// Integer.valueOf throws NumberFormatException if orderId is null or not a decimal int.
		data.putInt("orderId", Integer.valueOf(orderId));

		it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		it.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		it.putExtras(data);
		// A unique action makes each Intent distinct, so FLAG_UPDATE_CURRENT with request code 0
		// gives each notification its own PendingIntent instead of overwriting an earlier one's
		// extras.
		it.setAction(String.valueOf(System.currentTimeMillis()));
		PendingIntent pt = PendingIntent.getActivity(mContext, 0, it,
				PendingIntent.FLAG_UPDATE_CURRENT);

		n.setLatestEventInfo(mContext, pTtitle, pContent, pt);

		// The int cast applies to the millisecond value before the division by 1000.
		nm.notify((int) System.currentTimeMillis() / 1000, n);
	}
}
