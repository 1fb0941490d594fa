/*
 * Wraps one WebView, created hidden by Init, plus an optional tappable image laid over it. Init
 * must run before the other methods, which use the view directly; most changes are posted to the
 * UI thread through runOnUiThread, and LoadImgURL fetches its bitmap on a background task before
 * showing it.
 */
package com.zalbemex.projectsplugin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;

public class WebViewObject {
	private WebView mWebView = null;
	/**
	 * Set by WebViewMng; while true, every finished page load reports back-navigation state to
	 * Unity.
	 */
	public boolean isBtnBackOn = false;
	public boolean isImgView = false;
	public ImageView mImageView = null;
	private Bitmap mBitmap;
	
	public void Init(Activity activity) {
		mWebView = new WebView(activity);
		mWebView.setVisibility(View.GONE);
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		WebSettings webSettings = mWebView.getSettings();
		webSettings.setSupportZoom(false);
		// These file-URL settings exist only from API 16, so older devices skip them.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
		}
		// No cache is used, so every load goes to the network.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setLoadWithOverviewMode(true);
		// Together with overview mode, a wide viewport lays the page out at its own width and
		// zooms out to fit the view.
		webSettings.setUseWideViewPort(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the URL here and returning true keeps link clicks inside this view
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}
			@Override
            public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if(isBtnBackOn)
					UnityPlayer.UnitySendMessage("NativeManager", "WebView_ActiveBackBtn", view.canGoBack()?"1":"0");
            } 
		});
	}
	
	public void onBack()
	{
		// With no history this does nothing.
		if(mWebView.canGoBack())
			mWebView.goBack();
	}
	
	public void Destroy()
	{
		// On the UI thread the view leaves the shared layout and is destroyed, and the references
		// are cleared. After that, LoadURL is a no-op, while the other methods that use mWebView
		// would throw.
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(mImageView != null)
					mImageView = null;
				if (mWebView != null) {
					((ViewGroup) mWebView.getParent()).removeView(mWebView);
					mWebView.destroy();
					mWebView = null;
				}
			}
		});
	}

	public void LoadURL(final  String Id) {
		Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mWebView != null)
					mWebView.loadUrl(Id);
			}
		});
	}

	private String imgLink;
	public void LoadImgURL(final String Id, String Link)
	{
		mImageView = new ImageView(UnityPlayer.currentActivity);
		mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// The image is added inside the web view at full size, so it covers the page.
		mWebView.addView(mImageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		isImgView = true;
		if(Link.equals("") == false)
		{
			imgLink = Link;
			mImageView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// imgLink is read when tapped, so the latest link set on this wrapper is the
					// one opened.
					Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(imgLink));
					UnityPlayer.currentActivity.startActivity(browserIntent);
				}
			});
		}
		// Id is the image address the background task downloads.
		new LoadImage().execute(Id);
		
	}
	
	private class LoadImage extends AsyncTask<String, String, Bitmap> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Bitmap doInBackground(String... args) {
            // The stream is closed after decoding. On failure mBitmap is null, so nothing is shown.
            try (InputStream in = (InputStream)new URL(args[0]).getContent()) {
            	// decodeStream returns null when the data is not a decodable image, which
            	// onPostExecute then ignores.
            	mBitmap = BitmapFactory.decodeStream(in);
            } catch (Exception e) {
                mBitmap = null;
                e.printStackTrace();
            }

            return mBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap image) {
            if(image != null){ 
            	// mImageView is read at completion, so a bitmap lands in the newest image view,
            	// and is dropped if Destroy already cleared it.
            	if(mImageView != null)
            		mImageView.setImageBitmap(image);
            }
        }
    }
	
	public void SetMargins(int Left, int Top, int Right, int Bottom) {
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0);
		// Margins are in pixels; for example a top of 100 leaves a 100-pixel gap above the view
		// inside the host layout.
		params.setMargins(Left, Top, Right, Bottom);
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				mWebView.setLayoutParams(params);
			}
		});
	}

	public void SetVisibility(final boolean visibility) {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if(visibility)
				{
					mWebView.setVisibility(View.VISIBLE);
					mWebView.requestFocus();
					mWebView.setFocusableInTouchMode(true);
				}else{
					
					mWebView.setVisibility(View.GONE);
					// Hiding also loads about:blank, so the old page is gone and must be loaded
					// again when shown.
					mWebView.loadUrl("about:blank");
				}
			}
		});
	}

	public WebView getWebView() {
		return mWebView;
	}
	
}
