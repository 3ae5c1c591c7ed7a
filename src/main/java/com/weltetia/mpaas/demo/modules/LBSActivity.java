/*
 * Location demo screen that asks for fine and coarse location permission on API 23+ when either is
 * missing. The start and stop handlers drive the shared LocationHelper, and every event is
 * appended to a status log. Each fix is formatted by formatLocation, at the helper's request level
 * read when the callback fires.
 */
package com.weltetia.mpaas.demo.modules;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.jd.android.location.LocationHelper;
import com.jd.sentry.performance.activity.core.trace.StartUpTrace;
import com.weltetia.mpaas.demo.R;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentPoi;

import java.util.List;

public class LBSActivity extends BaseActionBarActivity {
	private LocationHelper locationHelper;

	/**
	 * Requested together under request code 1.
	 */
	private String[] requiredPermissions = {
		Manifest.permission.ACCESS_FINE_LOCATION,
		Manifest.permission.ACCESS_COARSE_LOCATION
	};
	/**
	 * Returns true only when each entry in requiredPermissions is granted, and stops at the first
	 * one that is not.
	 */
	private boolean applyStatusBarColor(){
		if (requiredPermissions.length == 0) {
			return true;
		}
		for (String p : requiredPermissions) {
			if (ActivityCompat.checkSelfPermission(this, p) != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Handles only the request from onStart (code 1) and ignores an empty result array; the
		// first denied permission shows a toast and the rest are skipped.
		if (requestCode == 1 && 0 < grantResults.length) {
			for (int i = 0; i < grantResults.length; i++) {
				if (grantResults[i] != 0) {
					Toast.makeText(this, permissions[i] + "权限被拒绝", Toast.LENGTH_SHORT).show();
					return;
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Runtime permission prompts exist only from API 23. Checking in onStart repeats the
		// request every time the screen starts while a grant is missing.
		if (Build.VERSION.SDK_INT >= 23) {
			if (!applyStatusBarColor()) {
				ActivityCompat.requestPermissions(this, requiredPermissions, 1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		StartUpTrace.recordActivityOnCreateStart("com.weltetia.mpaas.demo.modules.LBSActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lbs);
		statusText = findViewById(R.id.status);
		locationHelper = LocationHelper.getInstance(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes null as the view, so stopLocation must not use its argument; it also appends one
		// last entry to the log.
		stopLocation(null);
	}

	public void stopLocation(View view) {
		locationHelper.stopLocation();
		appendStatus("停止定位");
	}

	public void startLocation(View view) {
		// The level is read again inside the callback, so the formatted output follows the level
		// current at that time.
		appendStatus("开始定位: " + locationHelper.getRequestLevel());
		locationHelper.startLocation(new LocationHelper.OnLocationListener() {
			@Override
			public void onLocationChanged(TencentLocation location, int code, String reason) {
				String text;
				if (code == TencentLocation.ERROR_OK) {
					text = formatLocation(location, locationHelper.getRequestLevel());
				} else {
					text = "定位失败: " + code + "reason:" + reason;
				}
				appendStatus(text);
			}
		});
	}

	public void clearStatus(View view) {
		statusText.setText(null);
	}

	private void appendStatus(String text) {
		statusText.append(text);
		statusText.append("\n---\n");
	}

	/**
	 * Builds comma-terminated key=value pairs. Coordinates and accuracy are always included; level
	 * 1 adds name and address; levels 3, 4 and 7 add nation through streetNo; level 4 also adds
	 * POIs; any other level gives only the four base fields.
	 */
	private static String formatLocation(TencentLocation location, int level) {
		StringBuilder builder = new StringBuilder();
		builder.append("latitude=");
		builder.append(location.getLatitude());
		builder.append(",");

		builder.append("longitude=");
		builder.append(location.getLongitude());
		builder.append(",");

		builder.append("altitude=");
		builder.append(location.getAltitude());
		builder.append(",");

		builder.append("accuracy=");
		builder.append(location.getAccuracy());
		builder.append(",");

		switch(level) {
		case 1:
			builder.append("name=");
			builder.append(location.getName());
			builder.append(",");

			builder.append("address=");
			builder.append(location.getAddress());
			builder.append(",");
			break;

		case 3:
		case 4:
		case 7:
			builder.append("nation=");
			builder.append(location.getNation());
			builder.append(",");

			builder.append("province=");
			builder.append(location.getProvince());
			builder.append(",");

			builder.append("city=");
			builder.append(location.getCity());
			builder.append(",");

			builder.append("district=");
			builder.append(location.getDistrict());
			builder.append(",");

			builder.append("town=");
			builder.append(location.getTown());
			builder.append(",");

			builder.append("village=");
			builder.append(location.getVillage());
			builder.append(",");

			builder.append("street=");
			builder.append(location.getStreet());
			builder.append(",");

			builder.append("streetNo=");
			builder.append(location.getStreetNo());
			builder.append(",");


			// level 4 also lists up to three POIs
			if (level == 4) {
				List<TencentPoi> poiList = location.getPoiList();
				int poiSize = poiList.size();
				// Lists at most three POIs: with five it writes poi[0] to poi[2], with two only
				// poi[0] and poi[1].
				for (int i = 0; (i < 3) && (i < poiSize); ++i) {
					builder.append("\n");
					builder.append("poi[" + i + "]=");
					TencentPoi poi = poiList.get(i);
					builder.append(formatPoi(poi));
					builder.append(",");
				}
			}
			break;
		}
		return builder.toString();
	}

	private static String formatPoi(TencentPoi poi) {
		return
			"name=" + poi.getName() + "," +
			"address=" + poi.getAddress() + "," +
			"catalog=" + poi.getCatalog() + "," +
			"distance=" + poi.getDistance() + "," +
			"latitude=" + poi.getLatitude() + "," +
			"longitude=" + poi.getLongitude() + ",";
	}

	/**
	 * Assigned in onCreate after setContentView; the handlers above need it set.
	 */
	private TextView statusText;

	@Override
	public String getModuleName() {
		return getResources().getString(R.string.locationmodule_jdsdk_name);
	}
}
