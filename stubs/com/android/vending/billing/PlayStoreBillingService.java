// Stand-in for the Play Store's billing service on the device (the Play Store can't run here). It
// answers unpaid: nobody pays in its purchase screen, so it holds no purchase and no product until
// a test's own call adds one.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class PlayStoreBillingService extends IInAppBillingService.Stub {
	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final int RESULT_OK = 0;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	private final Context context;
	/** Product details JSON by product id. */
	private final Map<String, String> products = new LinkedHashMap<String, String>();
	/** Owned purchases by purchase token, each as {purchase JSON, signature}. */
	private final Map<String, String[]> purchases = new LinkedHashMap<String, String[]>();

	public PlayStoreBillingService(Context context) {
		this.context = context;
	}

	/** Adds a product, given as its details JSON with at least productId. */
	public synchronized void addProduct(String detailsJson) throws JSONException {
		products.put(new JSONObject(detailsJson).getString("productId"), detailsJson);
	}

	/** Adds an owned purchase, given as its purchase JSON (with purchaseToken) and signature. */
	public synchronized void addPurchase(String purchaseJson, String signature) throws JSONException {
		purchases.put(new JSONObject(purchaseJson).getString("purchaseToken"),
				new String[] { purchaseJson, signature });
	}

	@Override
	public synchronized Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<String>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (products.containsKey(sku))
				details.add(products.get(sku));
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putStringArrayList("DETAILS_LIST", details);
		return reply;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		Intent purchaseScreen = new Intent(ACTION_PURCHASE).setPackage("com.android.vending")
				.putExtra("packageName", packageName).putExtra("sku", sku)
				.putExtra("developerPayload", developerPayload);
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, purchaseScreen,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		return reply;
	}

	@Override
	public synchronized Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		for (String[] purchase : purchases.values()) {
			data.add(purchase[0]);
			signatures.add(purchase[1]);
		}
		Bundle reply = new Bundle();
		reply.putInt("RESPONSE_CODE", RESULT_OK);
		reply.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		reply.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return reply;
	}

	@Override
	public synchronized int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		return purchases.remove(purchaseToken) != null ? RESULT_OK : RESULT_ITEM_NOT_OWNED;
	}
}
