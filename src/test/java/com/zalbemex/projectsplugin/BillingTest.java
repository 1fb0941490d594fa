/*
 * Each test puts products and purchases into the Play Store billing service that prepareDevice
 * binds to the billing intent, launches MainActivity and checks what the app sends to Unity. A
 * purchase is reported as signature, purchase JSON and developer payload joined by a vertical bar,
 * and several purchases are joined by #.
 */
package com.zalbemex.projectsplugin;

import static com.zalbemex.start.UnityStart.call;
import static com.zalbemex.start.UnityStart.sent;
import static com.zalbemex.start.UnityStart.store;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.zalbemex.start.UnityStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.Collections;

/** In-app billing against the Play Store's billing service on the device. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
	private static final String GEMS = "{\"productId\":\"gem100\",\"purchaseToken\":\"token1\",\"developerPayload\":\"user7\"}";
	private static final String COINS = "{\"productId\":\"coin50\",\"purchaseToken\":\"token2\",\"developerPayload\":\"user8\"}";
	private MainActivity activity;

	@Before
	public void launch() throws Exception {
		UnityStart.prepareDevice();
		// The product's currency and micros price are what the consume test expects in
		// SendPurchaseLog.
		store.addProduct("{\"productId\":\"gem100\",\"title\":\"Gems\",\"price_currency_code\":\"KRW\","
				+ "\"price_amount_micros\":\"1100000000\",\"description\":\"100 gems\"}");
		activity = UnityStart.launch();
	}

	@Test
	public void restore() throws Exception {
		call("Restore_InApp_Item");
		store.addPurchase(GEMS, "sig1");
		store.addPurchase(COINS, "sig2");
		call("Restore_InApp_Item");
		// The first restore found nothing and sent an empty string; the second lists both
		// purchases in the order they were added.
		assertEquals(Arrays.asList("", "sig1|" + GEMS + "|user7#sig2|" + COINS + "|user8"), sent("ResultRestore"));

		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.android.vending.billing.InAppBillingService.BIND");
		// With the billing action unbindable, the relaunch cannot reach the store, so restoring
		// fails instead; sent now counts only from this launch.
		UnityStart.launch();
		call("Restore_InApp_Item");
		assertEquals(Collections.singletonList(""), sent("Fail_BuyItem"));
	}

	@Test
	public void hasPurchase() throws Exception {
		assertEquals(false, call("Has_Consume_InApp_Item"));
		store.addPurchase(GEMS, "sig1");
		assertEquals(true, call("Has_Consume_InApp_Item"));
	}

	@Test
	public void buy() throws Exception {
		call("Buy_InApp_Item", "gem100", "user7");
		// Buying starts the store's purchase screen through an intent sender with request code
		// 3001.
		assertEquals(3001, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		shadowOf(activity).callOnActivityResult(3001, Activity.RESULT_OK,
				new Intent().putExtra("INAPP_PURCHASE_DATA", GEMS).putExtra("INAPP_DATA_SIGNATURE", "sig1"));
		assertEquals(Collections.singletonList("sig1|" + GEMS + "|user7"), sent("ResultSignature"));

		// A cancelled result reports Fail_BuyItem with an empty string.
		shadowOf(activity).callOnActivityResult(3001, Activity.RESULT_CANCELED, null);
		assertEquals(Collections.singletonList(""), sent("Fail_BuyItem"));
	}

	@Test
	public void consume() throws Exception {
		store.addPurchase(GEMS, "sig1");
		call("Consume_InApp_Item", GEMS);
		assertEquals(false, call("Has_Consume_InApp_Item"));
		// Consuming removes the purchase from the store and logs the product id, the price in
		// micros and the currency.
		assertEquals(Collections.singletonList("gem100|1100000000|KRW"), sent("SendPurchaseLog"));
	}

	@Test
	public void requestItems() throws Exception {
		// Debug logging is turned on so that the queried item's details are written to the log.
		call("com.zalbemex.Debug.LogZalbemex.DebugMode");
		store.addProduct("{\"productId\":\"android.test.purchased\",\"title\":\"Test\",\"price_currency_code\":\"USD\","
				+ "\"price_amount_micros\":\"990000\",\"description\":\"Test item\"}");
		call("Request_Game_InApp_Items", "android.test.purchased");
		// Each field is followed by a slash: id, title, currency, micros price and description.
		assertTrue(ShadowLog.getLogsForTag("zalbemex").stream().anyMatch(log -> log.msg.equals(
				"android.test.purchased/Test/USD/990000/Test item/")));
	}
}
