// Stand-in for Google Play services (not served): the API client. It connects when Play services
// is installed and the device has a Google account, signed in as that account; without an account
// it fails with the sign-in screen as resolution, without Play services with none. Like the real
// service, it answers on the main looper.
package com.google.android.gms.common.api;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public static final String ACTION_SIGN_IN = "com.google.android.gms.SIGN_IN";

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static final class Builder {
		private final GoogleApiClient client;

		public Builder(Context context) {
			client = new GoogleApiClient(context);
		}

		public Builder addApi(Api api) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.connectionCallbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			client.failedListeners.add(listener);
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<ConnectionCallbacks>();
	private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
	private volatile Account account;
	private boolean connecting;

	private GoogleApiClient(Context context) {
		this.context = context;
	}

	public Context getContext() {
		return context;
	}

	/** The signed-in account, or null while not connected. */
	public Account getAccount() {
		return account;
	}

	public void connect() {
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				if (!connecting)
					return; // disconnected before the answer came
				connecting = false;
				int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
				Account[] accounts = AccountManager.get(context).getAccountsByType("com.google");
				if (status == ConnectionResult.SUCCESS && accounts.length > 0) {
					account = accounts[0];
					for (ConnectionCallbacks callbacks : connectionCallbacks)
						callbacks.onConnected(null);
				} else {
					ConnectionResult result = new ConnectionResult(status == ConnectionResult.SUCCESS
							? new Intent(ACTION_SIGN_IN).setPackage(GoogleApiAvailability.GOOGLE_PLAY_SERVICES_PACKAGE)
							: null);
					for (OnConnectionFailedListener listener : failedListeners)
						listener.onConnectionFailed(result);
				}
			}
		});
	}

	public void disconnect() {
		connecting = false;
		account = null;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return account != null;
	}

	/** The account is chosen anew at each connection, so clearing it is reconnecting. */
	public void clearDefaultAccountAndReconnect() {
		reconnect();
	}
}
