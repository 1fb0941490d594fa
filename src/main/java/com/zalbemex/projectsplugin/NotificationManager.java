/*
 * Forwards Unity's static calls to the Android side: push registration goes to the GCMService
 * singleton, device queries to SystemManager, and overlays to WebViewMng and LoadingImageView,
 * while sign-in, purchases and permissions go to objects held by MainActivity. Most of those calls
 * reach MainActivity by casting the static MainActivity.mContext, so it must already hold the
 * running MainActivity, or the cast or field access fails. Some methods return a value directly,
 * while several SystemManager calls reply later through a Unity message instead of a return value.
 */
package com.zalbemex.projectsplugin;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Build;
import android.view.WindowManager;

import com.zalbemex.Debug.LogZalbemex;
import com.zalbemex.gcm.GCMService;
import com.unity3d.player.UnityPlayer;
import com.wellbia.xigncode.XigncodeClient;

import java.util.Locale;

/**
	일종의 interface 역할을 한다!
	Unity는 다 정적으로 접근한다.
 */

public class NotificationManager {
	/**
	 * Catching NoClassDefFoundError lets a build whose runtime lacks the push classes log and
	 * return instead of throwing into the Unity call.
	 */
	public static void RegisterDevice() {
        try
        {
            LogZalbemex.d(" RegisterDevice : ");
            GCMService.GetInstance().registerDevice();
        }
        catch(NoClassDefFoundError e)
        {
            LogZalbemex.d("No ClassDefFoundError RegisterDevice : " +e.getMessage());
        }
	}

    public static void UnregisterDevice() {
        try
        {
            GCMService.GetInstance().ReleaseRegisterDevice();
        } catch (NoClassDefFoundError e) {
            LogZalbemex.d("No ClassDefFoundError UNRegisterDevice : " + e.getMessage());
        }
    }

    /**
     * Nothing is returned here; any registration ID reaches the caller only through whatever
     * SendRegisterID does with it.
     */
    public static void GetResisterID() {
        try
        {
            GCMService.GetInstance().SendRegisterID();
        } catch (NoClassDefFoundError e) {
            LogZalbemex.d("No ClassDefFoundError UNRegisterDevice : " + e.getMessage());
        }
    }

    public static void BanNightPush(boolean value) {
        // Stored under the key banNightPush in the preferenceData file;
        // SystemManager.getSharedBoolean with the same key reads it back, and the write is applied
        // without waiting for disk.
        SystemManager.GetInstance().setSharedBoolean(MainActivity.mContext, "banNightPush", value);

    }

    public static String GetPhoneNumber() {
        // Never null: an empty string comes back when the phone-state permission is missing or no
        // number is known.
        return SystemManager.GetInstance().GetPhoneNumber();
    }

	public static void Quit_Application()
	{
		SystemManager.GetInstance().Quit_Application();
	}
	
	public static void Goto_GooglePlay_Market()
	{
		SystemManager.GetInstance().Goto_GooglePlay_Market();
	}

	public static void Enable_Use_InternalMemory_Amount()
	{
		SystemManager.GetInstance().Enable_Use_InternalMemory_Amount();
	}

	public static void Enable_Use_ExternalMeory_Amount()
	{
		 SystemManager.GetInstance().Enable_Use_ExternalMeory_Amount();
	}

	public static void Check_NetworkStatus()
	{
		// The connectivity service comes from MainActivity's field, and the answer reaches Unity
		// as a Get_Network_Status message rather than a return value.
		ConnectivityManager cm = ((MainActivity)MainActivity.mContext).connectManager;
		SystemManager.GetInstance().Check_NetworkStatus(cm);
	}

	public static void Vibrate(long ms)
	{
		SystemManager.GetInstance().Vibrate(ms);
	}

	public static void ScreenDontSleep(boolean is_dont)
	{
		// FLAG_KEEP_SCREEN_ON keeps the display on only while this window is visible; false clears
		// it so normal sleep timing resumes.
		if(is_dont)
		{
			UnityPlayer.currentActivity.getWindow().addFlags(
			        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		else
		{
			UnityPlayer.currentActivity.getWindow().clearFlags(
			        WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	public static void SetAllVisible(boolean value)
	{
		// Applies one flag to every registered web view and to the loading image, so false hides
		// all native overlays at once.
		WebViewMng.GetInstance().SetAllVisible(value);
		LoadingImageView.GetInstance().SetAllVisible(value);
	}

	public static void CopyClipboard(String message_text)
	{
		ClipboardManager clipboard = 
				(ClipboardManager)UnityPlayer.currentActivity.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = ClipData.newPlainText("text", message_text);
		clipboard.setPrimaryClip(clip);
	}

	public static String GetADID()
	{
		// Reads the static field at call time, so Unity gets whatever value MainActivity has
		// stored by then.
		return MainActivity.adid;
	}

	public static String GetBuildModel()
	{
		return Build.MODEL;
	}
	
	public static String GetBuildVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	// ===================================== LOG IN PART  ====================================================
	public static void GooglePlus_SingIn()
	{
		// Each method in this section logs where shown and then calls the googlePlusLogIn object
		// owned by the MainActivity in mContext; sign-in state and any reply live there.
		LogZalbemex.d("GooglePlus_SingIn");
		((MainActivity)MainActivity.mContext).googlePlusLogIn.GooglePlus_SignIn();
	}
	
	public static void GooglePlue_SingOut()
	{
		LogZalbemex.d("GooglePlue_SingOut");
		((MainActivity)MainActivity.mContext).googlePlusLogIn.GooglePlus_SignOut();
	}
	
	public static void IsSignConnected()
	{
		LogZalbemex.d("GooglePlue_SingOut");
		((MainActivity)MainActivity.mContext).googlePlusLogIn.IsConnected();
	}
	
	public static void GooglePlus_Clear()
	{
		LogZalbemex.d("GooglePlus_Clear");
		((MainActivity)MainActivity.mContext).googlePlusLogIn.GooglePlus_LogOut();
	}
	
	public static void Play_Open_LeaderBoard()
	{
		LogZalbemex.d("Open_LeaderBoard");
		((MainActivity)MainActivity.mContext).googlePlusLogIn.Open_LeaderBoard();
	}
	
	public static void Play_Open_Achievements()
	{
		LogZalbemex.d("Open_Achievements");
		((MainActivity)MainActivity.mContext).googlePlusLogIn.Open_Achievements();
	}
	
	public static void Success_Achievement(String play_google_Id)
	{
		((MainActivity)MainActivity.mContext).googlePlusLogIn.SuccessAchievement(play_google_Id);
	}
	
	public static boolean IsPlatformConnected()
	{
		return ((MainActivity)MainActivity.mContext).googlePlusLogIn.IsPlayGameConnected();
	}
	
	public static void LeaderboardAddScore(String leaderboard)
	{
		LogZalbemex.d("Add Score id");
		((MainActivity)MainActivity.mContext).googlePlusLogIn.LeaderboardAddScore(leaderboard);
	}
	
	public static void Request_Game_InApp_Items(String ItemList)
	{
		LogZalbemex.d("Request_Game_InApp_Items");
		((MainActivity)MainActivity.mContext).inAppMng.Request_InApp_ItemInfo();
	}
	
	public static void Buy_InApp_Item(String ItemName, String Developer)
	{
		LogZalbemex.d("Buy_InApp_Item : " + ItemName + " Developer : " + Developer);
		((MainActivity)MainActivity.mContext).inAppMng.Buy_InApp_Item(ItemName, Developer);
	}
	
	public static void Consume_InApp_Item(String ItemName)
	{
		LogZalbemex.d("Consume_InApp_Item : " + ItemName);
		((MainActivity)MainActivity.mContext).inAppMng.Consume_InApp_Item(ItemName);
	}
	
	public static boolean Has_Consume_InApp_Item()
	{
		return ((MainActivity)MainActivity.mContext).inAppMng.IsAlreadyPurchaseItems();
	}
	
	public static void Restore_InApp_Item()
	{
		((MainActivity)MainActivity.mContext).inAppMng.AlreadyPurchaseItems();
	}

	public static String GetLocaleCode() {
		// getCountry gives the region part of the configuration locale, for example KR for ko_KR,
		// and an empty string when the locale has no region.
		Locale locale = MainActivity.mContext.getResources().getConfiguration().locale;
		return locale.getCountry();
	}

	public static String GetLanguageCode() {
		// getLanguage gives the language part, for example ko for ko_KR.
		Locale locale = MainActivity.mContext.getResources().getConfiguration().locale;
		return locale.getLanguage();
	}

	// ------------------------- web view addon --------------------
	public static void InitWebView(final String Id)
	{
		// Every web view call is keyed by Id, and InitWebView must run first for that Id, since
		// WebViewMng's other methods look it up and use the result directly.
		WebViewMng.GetInstance().InitWebView(Id);
	}

	public static void DestroyWebView(final String Id)
	{
		WebViewMng.GetInstance().DestroyWebView(Id);
	}

	public static void WebViewLoadURL(final String Id)
	{
		// The Id itself is passed on as the address to load, so an Id used here is also the page
		// URL.
		WebViewMng.GetInstance().LoadURL(Id);
	}

	public static void WebViewLoadImgURL(final String Id, final String Link)
	{
		 // Id is the image address to download and Link the page opened when the image is tapped;
		 // an empty Link leaves the image with no tap action.
		 WebViewMng.GetInstance().LoadImgURL(Id, Link);
	}

	public static void WebViewSetMargins(final String Id, int left, int top, int right, int bottom) {
		 WebViewMng.GetInstance().SetMargins(Id, left, top, right, bottom);
	}

	public static void WebViewSetVisibility(String Id, boolean visibility) {
		 WebViewMng.GetInstance().SetVisibility(Id, visibility);
	}

	public static void WebViewSetEnableBtnBack(final String Id, final boolean value)
	{
		 // While enabled, each finished page load sends Unity a WebView_ActiveBackBtn message of 1
		 // or 0 saying whether the view can go back.
		 WebViewMng.GetInstance().SetEnableBtnBack(Id, value);
	}

	public static void WebViewOnBack(final String Id)
	{
		 WebViewMng.GetInstance().OnBack(Id);
	}
	// Xign 코드 쿠키값 얻는 코드
	public static String GetXignCodeCookie(final String userId)
	{
		return XigncodeClient.getInstance().getCookie2(userId);
	}

	//--------------------  Loading image view addon-----------------------
	public static void LoadingImageInit() {
		// These loading-image calls forward to the LoadingImageView singleton, which SetAllVisible
		// above also drives.
		LoadingImageView.GetInstance().Init();
	}
	public static void LoadingImageSetMargin(int left, int top, int right, int bottom) {
		LoadingImageView.GetInstance().SetMargins(left, top, right, bottom);
	}
	public static void LoadingImageChange( String url)
	{
		LoadingImageView.GetInstance().ChangeImage(url);
	}
	public static void LoadingImageDestory()
	{
		LoadingImageView.GetInstance().Destroy();
	}
	public static void LoadingImageVisible(boolean value)
	{
		LoadingImageView.GetInstance().SetVisible(value);
	}


	//================================== permission part ===========================================
	public static boolean IsPermissionsGranted()
	{
		return ((MainActivity)MainActivity.mContext).CheckPermissions();
	}

	public static void RequestPermission()
	{
		((MainActivity)MainActivity.mContext).RequestPermission();
	}
}
