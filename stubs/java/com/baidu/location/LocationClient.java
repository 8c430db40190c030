// 百度定位 SDK 中 LocationClient 的替身（该 SDK 无处可取），基于 Android 的 LocationManager 的设备替身：
// 定位来自 GPS 和网络定位源，有 Geocoder 时地址由它给出。取不到省份时，省份取自设置：
// 系统属性 baidu.location.province，否则为清单 meta-data BAIDU_LOCATION_PROVINCE。
package com.baidu.location;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {
	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private LocationClientOption option = new LocationClientOption();
	private boolean started;
	private final LocationListener updates = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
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
	};

	public LocationClient(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public boolean isStarted() {
		return started;
	}

	/** 每 scanSpan 毫秒定位一次（小于 1000 时只定位一次），并交出第一次结果。 */
	public void start() {
		if (started) {
			return;
		}
		started = true;
		if (option.scanSpan >= 1000) {
			for (String provider : providers()) {
				try {
					manager().requestLocationUpdates(provider, option.scanSpan, 0, updates, Looper.getMainLooper());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		requestLocation();
	}

	public void stop() {
		started = false;
		try {
			manager().removeUpdates(updates);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 在主线程把最新的定位（或无法定位的结果）交给监听者；未启动时返回 1。 */
	public int requestLocation() {
		if (!started) {
			return 1;
		}
		Location best = null;
		for (String provider : providers()) {
			try {
				Location l = manager().getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		final Location fix = best;
		handler.post(new Runnable() {
			@Override
			public void run() {
				deliver(fix);
			}
		});
		return 0;
	}

	private LocationManager manager() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	private List<String> providers() {
		List<String> list = new ArrayList<String>();
		if (option.openGps && option.mode != LocationClientOption.LocationMode.Battery_Saving) {
			list.add(LocationManager.GPS_PROVIDER);
		}
		if (option.mode != LocationClientOption.LocationMode.Device_Sensors) {
			list.add(LocationManager.NETWORK_PROVIDER);
		}
		return list;
	}

	private void deliver(Location fix) {
		if (!started) {
			return;
		}
		BDLocation location = new BDLocation();
		if (fix != null) {
			location.latitude = fix.getLatitude();
			location.longitude = fix.getLongitude();
			location.radius = fix.getAccuracy();
			location.locType = LocationManager.GPS_PROVIDER.equals(fix.getProvider()) ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
			if (option.needAddress && Geocoder.isPresent()) {
				try {
					List<Address> found = new Geocoder(context, Locale.CHINA).getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
					if (found != null && !found.isEmpty()) {
						Address a = found.get(0);
						location.province = a.getAdminArea();
						location.city = a.getLocality();
						location.district = a.getSubLocality();
						location.street = a.getThoroughfare();
						location.streetNumber = a.getSubThoroughfare();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (option.needAddress && location.province == null) {
			location.province = provinceSetting();
		}
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
			listener.onReceiveLocation(location);
		}
	}

	private String provinceSetting() {
		String province = System.getProperty("baidu.location.province");
		if (province == null || province.length() == 0) {
			try {
				ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
				province = info.metaData == null ? null : info.metaData.getString("BAIDU_LOCATION_PROVINCE");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return province == null || province.length() == 0 ? null : province;
	}
}
