// Stand-in for the XIGNCODE anti-cheat SDK client. Its licence can't be checked here, so
// initialize always refuses; the protection never runs, and no cookie is given.
package com.wellbia.xigncode;

import android.content.Context;

public class XigncodeClient {
	/** Returned by initialize: the licence could not be verified. */
	public static final int E_LICENSE_NOT_VERIFIED = 0xE0010001;

	private static XigncodeClient instance;

	public static synchronized XigncodeClient getInstance() {
		if (instance == null)
			instance = new XigncodeClient();
		return instance;
	}

	public int initialize(Context context, String license, String param,
			XigncodeClientSystem.Callback callback) {
		return E_LICENSE_NOT_VERIFIED;
	}

	/** Resumes the protection of an initialized client: none here. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void cleanup() {
	}

	/** A cookie is only given to a client whose initialize succeeded. */
	public String getCookie2(String userId) {
		return "";
	}
}
