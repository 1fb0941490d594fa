/*
 * Wraps the Play in-app billing service (API version 3) for a Unity game and reports results to
 * the Unity object NativeManager through UnitySendMessage. The constructor binds the billing
 * service and builds an IabHelper. mService is filled in only when the connection callback fires,
 * and every query, purchase and consume call goes through it. A purchase starts in Buy_InApp_Item
 * and comes back through ActivityResult, which the host activity must forward; it is later
 * consumed with Consume_InApp_Item, which also reports price details. Owned items can be read back
 * with AlreadyPurchaseItems or just tested with IsAlreadyPurchaseItems, and Destroy unbinds the
 * service.
 */
package com.zalbemex.projectsplugin;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.zalbemex.Debug.LogZalbemex;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppManager {

    /**
     * Handed to IabHelper inside the constructor, so a value assigned after construction, even by
     * a subclass constructor, never reaches the helper.
     */
    protected String funpleLicenseKey = "";

    /**
     * Remote billing interface; null until onServiceConnected runs, and null again after
     * onServiceDisconnected.
     */
    private IInAppBillingService mService;
    private ServiceConnection mServiceConn;
    private IabHelper mHelper;

    /**
     * Request code given to startIntentSenderForResult in Buy_InApp_Item; ActivityResult ignores
     * results carrying any other code.
     */
    private static final int BUY_INAPP = 3001;

    /**
     * Binding is asynchronous, so mService is still null when the constructor returns and stays
     * null until the connection callback arrives.
     */
    public InAppManager() {
        final Activity activity = UnityPlayer.currentActivity;
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceDisconnected(ComponentName name) {
                mService = null;
            }

            @Override
            public void onServiceConnected(ComponentName name,
                                           IBinder service) {
                mService = IInAppBillingService.Stub.asInterface(service);
            }
        };

        Intent serviceIntent = new Intent(
                "com.android.vending.billing.InAppBillingService.BIND");
        // setPackage makes the intent explicit, which bindService requires on newer Android
        // versions.
        serviceIntent.setPackage("com.android.vending");
        activity.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
        mHelper = new IabHelper(activity, this.funpleLicenseKey);
        mHelper.enableDebugLogging(true);

        // The setup listener does nothing with its result, and no method here waits for setup to
        // finish.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
            }
        });
    }

    // 과거에 구매한 아이템 정보를 전달한다.
    public void AlreadyPurchaseItems() {

        // Builds one string of all owned items, each as signature|purchaseJson|developerPayload,
        // joined by '#'; two items give sig1|{...}|p1#sig2|{...}|p2, and no owned items give an
        // empty string to ResultRestore.
        final Activity activity = UnityPlayer.currentActivity;
        try {
            // The null continuation token requests the first page of owned items.
            Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> ownedItemList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> receiptList = ownedItems.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                String tokens = "";

                assert ownedItemList != null;
                for (int i = 0; i < ownedItemList.size(); ++i) {

                    String strItem = ownedItemList.get(i);

                    JSONObject jo = new JSONObject(strItem);

                    assert receiptList != null;
                    // The separator goes only before the second and later entries, so the string
                    // has no leading or trailing '#'.
                    if (tokens.length() > 0) {
                        tokens += "#";
                    }

                    // The signature and purchase lists share index i; a purchase without
                    // developerPayload makes getString throw, which sends Fail_BuyItem instead of
                    // a partial list.
                    tokens += receiptList.get(i) + "|" + strItem + "|" + jo.getString("developerPayload");
                }
                UnityPlayer.UnitySendMessage("NativeManager", "ResultRestore", tokens);

            } else {
                // A non-OK response code is reported with the same Fail_BuyItem message a failed
                // purchase uses.
                UnityPlayer.UnitySendMessage("NativeManager", "Fail_BuyItem", "");
            }
        } catch (Exception e) {
            // Any exception, including a NullPointerException while mService is still null, ends
            // in the same Fail_BuyItem message.
            e.printStackTrace();
            UnityPlayer.UnitySendMessage("NativeManager", "Fail_BuyItem", "");
        }
    }

    public boolean IsAlreadyPurchaseItems() {
        // True only when an OK response lists at least one owned item; an error code, a null or
        // empty list, or any exception all give false.
        boolean result = false;
        final Activity activity = UnityPlayer.currentActivity;
        try {
            Bundle ownedItems = mService.getPurchases(3, activity.getPackageName(), "inapp", null);
            int response = ownedItems.getInt("RESPONSE_CODE");
            if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> ownedItemList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                if (ownedItemList != null && ownedItemList.size() > 0) {
                    LogZalbemex.d("restore set");
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public void Destroy() {
        // Called from the host activity's onDestroy to release the binding made in the
        // constructor.
        if (mServiceConn != null)
            UnityPlayer.currentActivity.unbindService(mServiceConn);
    }

    public void ActivityResult(int requestCode, int resultCode, Intent data) {

        // Only results tagged BUY_INAPP are handled; a non-OK result code, such as a closed
        // purchase screen, or a true return from handleActivityResult both send Fail_BuyItem.
        if (requestCode == BUY_INAPP) {
            if (resultCode == Activity.RESULT_OK) {
                if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
                    // The purchase JSON and its signature are read straight from the returned
                    // intent and passed on unchanged.
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                    String payLoad = "";

                    // If the JSON parses but has no developerPayload, or fails to parse, the
                    // JSONException is swallowed and payLoad stays empty, so the message still
                    // goes out.
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        payLoad = jo.getString("developerPayload");
                    } catch (JSONException jsondErr) {

                    }

                    SuccessBuySendMessage(signature, purchaseData, payLoad);
                } else {
                    UnityPlayer.UnitySendMessage("NativeManager", "Fail_BuyItem", "");
                }
            } else {
                UnityPlayer.UnitySendMessage("NativeManager", "Fail_BuyItem", "");
            }
        }
    }

    public void Request_InApp_ItemInfo() {

        final Activity activity = UnityPlayer.currentActivity;

        // Queries a single fixed product id and only logs each entry; nothing is sent to Unity.
        ArrayList<String> skuList = new ArrayList<>();
        skuList.add("android.test.purchased");


        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            Bundle skuDetails = mService.getSkuDetails(3,
                    activity.getPackageName(), "inapp", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                if (responseList == null) {
                    LogZalbemex.d("Request_InApp_ItemInfo() responList is Null");
                } else {
                    LogZalbemex.d("Request_InApp_ItemInfo() - ListCount : " + responseList.size());
                }


                assert responseList != null;
                for (String thisResponse : responseList) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(thisResponse);

                        // Fields are joined by '/', with a trailing '/'; price_amount_micros is
                        // the price times one million, so 1.99 appears as 1990000.
                        String strItem = object.getString("productId") + "/" + object.getString("title") + "/" + object.getString("price_currency_code") + "/" + object.getString("price_amount_micros") + "/" + object.getString("description") + "/";

                        LogZalbemex.d(strItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                LogZalbemex.d("Request_InApp " + response);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            LogZalbemex.d("Request_InApp " + e.getMessage());
        }
    }

    /**
     * Developer becomes the developerPayload that later comes back inside the purchase JSON read
     * by ActivityResult and AlreadyPurchaseItems.
     */
    public void Buy_InApp_Item(String ItemID, String Developer) {

        final Activity activity = UnityPlayer.currentActivity;
        LogZalbemex.d("Buy Inapp Item");
        try {
            PendingIntent pendingIntent = null;
            Bundle buyIntentBundle = mService.getBuyIntent(3, activity.getPackageName(),
                    ItemID, "inapp", Developer);

            pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // When the bundle holds no BUY_INTENT nothing is launched and no message reaches
            // Unity.
            if (pendingIntent != null) {
                // The result arrives in the activity's onActivityResult with request code
                // BUY_INAPP, which MainActivity forwards to ActivityResult.
                activity.startIntentSenderForResult(
                        pendingIntent.getIntentSender(), BUY_INAPP, new Intent(), 0, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void Consume_InApp_Item(String receipt) {
        try {

            // receipt is the purchase JSON; its purchaseToken names the purchase to consume and
            // productId drives the price lookup.
            JSONObject jo = new JSONObject(receipt);

            String token = jo.getString("purchaseToken");
            String strId = jo.getString("productId");

            // The price lookup follows once consumePurchase returns without throwing; a parse
            // error or missing key skips both steps.
            mService.consumePurchase(3, UnityPlayer.currentActivity.getPackageName(), token);
            SetPriceAndSendLog(strId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the consumed product and sends productId|price_amount_micros|price_currency_code to
     * SendPurchaseLog, for example id|1990000|USD for a price of 1.99.
     */
    private void SetPriceAndSendLog(String strId) {
        final Activity activity = UnityPlayer.currentActivity;

        ArrayList<String> skuList = new ArrayList<String>();
        skuList.add(strId);


        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

        try {
            Bundle skuDetails = mService.getSkuDetails(3,
                    activity.getPackageName(), "inapp", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == IabHelper.BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> responseList
                        = skuDetails.getStringArrayList("DETAILS_LIST");

                if (responseList == null) {
                    LogZalbemex.d("Request_InApp_ItemInfo() responList is Null");
                } else {
                    LogZalbemex.d("Request_InApp_ItemInfo() - ListCount : " + responseList.size());
                }


                assert responseList != null;
                for (String thisResponse : responseList) {
                    JSONObject object = null;
                    try {
                        object = new JSONObject(thisResponse);

                        String strItem = object.getString("productId") + "|" + object.getString("price_amount_micros") + "|" + object.getString("price_currency_code");

                        LogZalbemex.d(strItem);
                        UnityPlayer.UnitySendMessage("NativeManager", "SendPurchaseLog", strItem);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                LogZalbemex.d("Request_InApp " + response);
            }

        } catch (RemoteException e) {
            e.printStackTrace();
            LogZalbemex.d("Request_InApp " + e.getMessage());
        }
    }

    private void SuccessBuySendMessage(String Sign, String purchaseData, String payLoad) {
        // Uses the same signature|purchaseJson|payload field order as each entry of the restore
        // string.
        UnityPlayer.UnitySendMessage("NativeManager", "ResultSignature", Sign + "|" + purchaseData + "|" + payLoad);
    }
}
