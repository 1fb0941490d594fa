package com.zalbemex.projectsplugin;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import java.io.InputStream;
import java.net.URL;

/**
 * One image view, hidden at first, in its own FrameLayout placed over the activity content. The
 * layout is created by Init and removed by Destroy.
 */
public class LoadingImageView {
	private static LoadingImageView _ins = null;
	public static LoadingImageView GetInstance()
	{
		if(_ins == null)
			_ins = new LoadingImageView();
		return _ins;
	}
	private FrameLayout mFrameLayout = null;
	private ImageView mImageView = null;

	public void Init() {
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				if (mFrameLayout == null) {
					mFrameLayout = new FrameLayout(activity);
					activity.addContentView(mFrameLayout, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
					mImageView = new ImageView(activity);
					mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
					mImageView.setVisibility(View.GONE);
					mFrameLayout.addView(mImageView, new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				}
			}
		});
	}

	public void SetMargins(int Left, int Top, int Right, int Bottom) {
		// Same layout as WebViewObject.SetMargins: the margins inset the image from each edge.
		final FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, 0);
		params.setMargins(Left, Top, Right, Bottom);
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				mImageView.setLayoutParams(params);
			}
		});
	}

	/**
	 * The image is downloaded in the background and shown when it arrives; a failed download keeps
	 * the current image.
	 */
	public void ChangeImage(String url) {
		new LoadImage().execute(url);
	}

	public void SetVisible(final boolean value) {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				mImageView.setVisibility(value ? View.VISIBLE : View.GONE);
			}
		});
	}

	public void SetAllVisible(boolean isVisible) {
		if (mImageView != null)
			SetVisible(isVisible);
	}

	public void Destroy() {
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				if (mFrameLayout != null) {
					ViewGroup vg = (ViewGroup) mFrameLayout.getParent();
					vg.removeView(mFrameLayout);
					mFrameLayout = null;
					mImageView = null;
				}
			}
		});
	}

	private class LoadImage extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(String... args) {
			try (InputStream in = new URL(args[0]).openStream()) {
				return BitmapFactory.decodeStream(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			// The view may have been removed by Destroy before the download finished.
			if (image != null && mImageView != null)
				mImageView.setImageBitmap(image);
		}
	}
}
