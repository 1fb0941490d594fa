/*
 * Drives the plugin through UnityStart.call with the message names the game's scripts send, then
 * inspects the layers stacked over the game's view in the activity's content frame. Web views are
 * keyed by the string given as their first argument, and the loading image has its own messages.
 * Each test launches a fresh activity and ends by checking that only the game's layer remains.
 * Messages sent back to the game are read with sent.
 */
package com.zalbemex.projectsplugin;

import static com.zalbemex.start.UnityStart.call;
import static com.zalbemex.start.UnityStart.sent;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zalbemex.ImageServer;
import com.zalbemex.start.UnityStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** Web views and the loading image over the game; each test removes what it adds. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTest {
	private static final String PAGE = "https://game.example/notice";
	private MainActivity activity;
	private ViewGroup content;

	@Before
	public void launch() {
		UnityStart.prepareDevice();
		activity = UnityStart.launch();
		content = activity.findViewById(android.R.id.content);
	}

	/** The view in the layer that was added over the game at index (the game's view is 0). */
	private View overGame(int index) {
		// Layers are added in init order, so index 1 is the first layer made after the game's.
		return ((ViewGroup) content.getChildAt(index)).getChildAt(0);
	}

	private static void assertMargins(View view, Integer... margins) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		// Compares in left, top, right, bottom order, the same order as the arguments to the
		// set-margin messages.
		assertEquals(Arrays.asList(margins), Arrays.asList(params.leftMargin, params.topMargin, params.rightMargin, params.bottomMargin));
	}

	@Test
	public void webView() throws Exception {
		call("InitWebView", PAGE);
		WebView web = (WebView) overGame(1);
		// A new web view starts hidden and stays GONE until WebViewSetVisibility is sent with
		// "true".
		assertEquals(View.GONE, web.getVisibility());
		call("WebViewLoadURL", PAGE);
		assertEquals(PAGE, shadowOf(web).getLastLoadedUrl());
		call("WebViewSetVisibility", PAGE, "true");
		assertEquals(View.VISIBLE, web.getVisibility());
		call("WebViewSetMargins", PAGE, "10", "20", "30", "40");
		assertMargins(web, 10, 20, 30, 40);
		call("WebViewSetVisibility", PAGE, "false");
		assertEquals(View.GONE, web.getVisibility());
		// Hiding also loads about:blank, so the page is dropped, not just covered.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());

		call("WebViewSetEnableBtnBack", PAGE, "true");
		WebViewClient client = shadowOf(web).getWebViewClient();
		// Each finished page reports whether history can go back: "0" before setCanGoBack(true)
		// and "1" after, which gives the list checked below.
		client.onPageFinished(web, PAGE);
		shadowOf(web).setCanGoBack(true);
		client.onPageFinished(web, PAGE);
		assertEquals(Arrays.asList("0", "1"), sent("WebView_ActiveBackBtn"));
		call("WebViewOnBack", PAGE);
		assertEquals(1, shadowOf(web).getGoBackInvocations());

		call("InitWebView", "other");
		call("DestroyWebView", PAGE); // the other view keeps the layout
		assertNull(web.getParent());
		assertTrue(shadowOf(web).wasDestroyCalled());
		call("DestroyWebView", "other");
		// With the second view destroyed as well, its layer is removed too, leaving the game's
		// view alone.
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void imageOverWebView() throws Exception {
		String image = ImageServer.serve(); // a web view's id is the address it loads
		call("InitWebView", image);
		call("WebViewLoadImgURL", image, "https://game.example/event");
		// The banner is the first child of the web view that sits in the image's layer.
		ImageView banner = (ImageView) ((ViewGroup) overGame(1)).getChildAt(0);
		assertNotNull(banner.getDrawable());
		banner.performClick();
		// Clicking the banner starts an ACTION_VIEW intent for the second argument of
		// WebViewLoadImgURL.
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("https://game.example/event", opened.getDataString());
		call("DestroyWebView", image);
	}

	@Test
	public void loadingImage() throws Exception {
		call("LoadingImageInit");
		ImageView loading = (ImageView) overGame(1);
		assertEquals(View.GONE, loading.getVisibility());
		call("LoadingImageSetMargin", "1", "2", "3", "4");
		assertMargins(loading, 1, 2, 3, 4);
		call("LoadingImageChange", ImageServer.serve());
		assertNotNull(loading.getDrawable());
		call("LoadingImageVisible", "true");
		assertEquals(View.VISIBLE, loading.getVisibility());
		call("LoadingImageDestory");
		assertEquals(1, content.getChildCount());
	}

	@Test
	public void setAllVisible() throws Exception {
		call("SetAllVisible", "true"); // nothing over the game yet: nothing to do
		call("InitWebView", PAGE);
		call("LoadingImageInit");
		// The web view is initialized first, so it sits at index 1 and the loading image at index
		// 2.
		View web = overGame(1), loading = overGame(2);
		call("SetAllVisible", "true");
		// One SetAllVisible call changes both the web view and the loading image.
		assertEquals(Arrays.asList(View.VISIBLE, View.VISIBLE), Arrays.asList(web.getVisibility(), loading.getVisibility()));
		call("SetAllVisible", "false");
		assertEquals(Arrays.asList(View.GONE, View.GONE), Arrays.asList(web.getVisibility(), loading.getVisibility()));
		call("DestroyWebView", PAGE);
		call("LoadingImageDestory");
		assertEquals(1, content.getChildCount());
	}
}
