/*
 * Looks up the device position through the platform LocationManager when constructed. It first
 * stores the newest last-known fix from any enabled provider. It then asks one provider for a
 * single fresh fix, which overwrites the stored value when it arrives.
 */
package cn.ixleria.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.Locale;

/**
 * 定位：取系统LocationManager的位置，以"纬度_经度"保存到默认SharedPreferences的"address"，供登录等请求使用
 */
public class GetPositionByGaoDeMap {
	private final Context mContext;

	public GetPositionByGaoDeMap(Context context) {
		mContext = context;
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// 先用最近一次的位置
		Location last = null;
		for (String provider : lm.getProviders(true)) {
			Location l = lm.getLastKnownLocation(provider);
			// Keeps the most recent fix by timestamp across providers.
			if (l != null && (last == null || l.getTime() > last.getTime())) {
				last = l;
			}
		}
		if (last != null) {
			savePosition(last);
		}
		// 再请求一次定位
		String provider = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER) ? LocationManager.NETWORK_PROVIDER
				: LocationManager.GPS_PROVIDER;
		// Network is preferred; GPS is tried only when network is off. Nothing is requested if
		// both are off.
		if (lm.isProviderEnabled(provider)) {
			lm.requestSingleUpdate(provider, new LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					savePosition(location);
				}

				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				@Override
				public void onProviderEnabled(String provider) {
				}

				@Override
				public void onProviderDisabled(String provider) {
				}
			}, Looper.getMainLooper());
		}
	}

	private void savePosition(Location location) {
		// Locale.US keeps a dot as the decimal mark: 31.23456 and 121.47371 become
		// 31.2346_121.4737.
		String address = String.format(Locale.US, "%.4f_%.4f", location.getLatitude(), location.getLongitude());
		PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("address", address).commit();
	}
}
