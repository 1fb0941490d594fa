/*
 * Keeps one web view wrapper per string Id in a map and hosts all their views in a single
 * FrameLayout laid over the activity content. The layout is created when the first Id is added and
 * removed when the last is destroyed; methods other than InitWebView, DestroyWebView and
 * SetAllVisible expect the Id to be present already.
 */
package com.zalbemex.projectsplugin;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

public class WebViewMng {
	private static WebViewMng _ins = null;
	public static WebViewMng GetInstance()
	{
		if(_ins == null)
			_ins = new WebViewMng();
		return _ins;
	}
	private FrameLayout mFrameLayout = null;
	private HashMap<String, WebViewObject> _map = null;

	public WebViewMng() {
		_map = new HashMap<String, WebViewObject>();
	}

	public void InitWebView(String Id) {
		// A repeated Id is ignored, so calling InitWebView twice keeps the first view.
		if (_map.containsKey(Id) == false) {
			if (_map.size() == 0 && mFrameLayout == null)
				CreateFrameLayout();
			WebViewObject obj = new WebViewObject();
			
			obj.Init(UnityPlayer.currentActivity);
			_map.put(Id, obj);
			mFrameLayout.addView(obj.getWebView(), new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
		}
	}

	public void DestroyWebView(String Id) {
		if (_map.containsKey(Id) == true) {
			WebViewObject obj = _map.get(Id);
			// The entry is removed before the view is torn down, and the wrapper finishes that
			// teardown later on the UI thread.
			_map.remove(Id);
			obj.Destroy();

			if (_map.size() == 0 && mFrameLayout != null)
				DestroyFrameLayout();
		}
	}

	public void LoadURL(String Id) {

		WebViewObject obj = _map.get(Id);
		obj.LoadURL(Id);
	}

	public void LoadImgURL(String Id, String Link) {
		WebViewObject obj = _map.get(Id);
		obj.LoadImgURL(Id,Link);
	}

	public void SetMargins(String Id, int Left, int Top, int Right, int Bottom) {
		WebViewObject obj = _map.get(Id);
		obj.SetMargins(Left, Top, Right, Bottom);
	}

	public void SetVisibility(String Id, boolean visibility) {
		WebViewObject obj = _map.get(Id);
		obj.SetVisibility(visibility);
		if (visibility == true)
			mFrameLayout.requestFocus();
	}

	public void SetEnableBtnBack(String Id, boolean value)
	{
		WebViewObject obj = _map.get(Id);
		obj.isBtnBackOn = value;
	}

	public void OnBack(String Id)
	{
		WebViewObject obj = _map.get(Id);
		obj.onBack();
	}

	private void CreateFrameLayout() {
		
		if (mFrameLayout == null) {
			mFrameLayout = new FrameLayout(UnityPlayer.currentActivity);
			
			UnityPlayer.currentActivity.addContentView(mFrameLayout,
					new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.MATCH_PARENT));
			// The layout is made focusable so the requestFocus in SetVisibility can take effect.
			mFrameLayout.setFocusable(true);
			mFrameLayout.setFocusableInTouchMode(true);
		}
	}

	private void DestroyFrameLayout() {
		
		if (mFrameLayout != null) {
			ViewGroup vg = (ViewGroup) mFrameLayout.getParent();
			vg.removeView(mFrameLayout);
			mFrameLayout = null;
		}
	}

	public void SetAllVisible(boolean isVisible) {
		if(_map != null && _map.size() > 0)
		{
			for (String key : _map.keySet())
			{
				Log.d("kas", isVisible + "  " + key);
				// Hiding through the wrapper also blanks each page, so all views lose their
				// content.
				_map.get(key).SetVisibility(isVisible);
			}
		}
	}
}
