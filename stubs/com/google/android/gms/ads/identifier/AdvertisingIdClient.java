// Stand-in for Google Play services' advertising id client (it only talks to the Play services
// app, which can't run here). The device's id is made once, at the first request.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;
import java.util.UUID;

public class AdvertisingIdClient {
	public static final class Info {
		private final String id;

		Info(String id) {
			this.id = id;
		}

		public String getId() {
			return id;
		}
	}

	private static String deviceId;

	/** Blocks like the real call, so it must not run on the main thread. */
	public static synchronized Info getAdvertisingIdInfo(Context context) throws IOException,
			GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
		int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
		if (status != ConnectionResult.SUCCESS)
			throw new GooglePlayServicesNotAvailableException(status);
		if (deviceId == null)
			deviceId = UUID.randomUUID().toString();
		return new Info(deviceId);
	}
}
