package com.evredor.sfdj.shop;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Bound service that gives the device's last known location to BaiduMapActivity.
 */
public class MyService extends Service {

	private final IBinder mBinder = new MyBinder();

	public class MyBinder extends Binder {
		public MyService getService() {
			return MyService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	/**
	 * Returns {"coords":{"latitude":..,"longitude":..}} from the newest last known fix of the
	 * enabled providers. With no fix (or no location permission) the object has no "coords".
	 */
	public JSONObject getCoords() {
		JSONObject result = new JSONObject();
		Location best = null;
		LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		if (lm != null) {
			List<String> providers = lm.getProviders(true);
			for (String provider : providers) {
				try {
					Location location = lm.getLastKnownLocation(provider);
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				} catch (SecurityException e) {
					Log.e("MyService", "no permission for " + provider, e);
				} catch (IllegalArgumentException e) {
					Log.e("MyService", "unknown provider " + provider, e);
				}
			}
		}
		if (best != null) {
			try {
				JSONObject coords = new JSONObject();
				coords.put("latitude", best.getLatitude());
				coords.put("longitude", best.getLongitude());
				result.put("coords", coords);
			} catch (JSONException e) {
				Log.e("MyService", "getCoords", e);
			}
		}
		return result;
	}
}
