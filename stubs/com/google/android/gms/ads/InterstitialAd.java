// Plain stand-in for AdMob's interstitial: a load needs an active network connection and reports
// to the listener on the main thread; a shown ad opens, closes at once (there is no screen of its
// own) and is used up.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {
	/** AdMob's error code for a load that could not reach the network. */
	private static final int ERROR_CODE_NETWORK_ERROR = 2;

	private final Context context;
	private final Handler main = new Handler(Looper.getMainLooper());
	private AdListener listener;
	private boolean loaded;

	public InterstitialAd(Context context) {
		this.context = context;
	}

	/**
	 * Ignored here; AdMob's loadAd throws while no id is set.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void loadAd(AdRequest request) {
		final boolean online = AdRequest.online(context);
		main.post(() -> {
			loaded = online;
			if (listener == null) {
				return;
			}
			if (online) {
				listener.onAdLoaded();
			} else {
				listener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
			}
		});
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void show() {
		if (!loaded) {
			return;
		}
		loaded = false;
		if (listener != null) {
			listener.onAdOpened();
			listener.onAdClosed();
		}
	}
}
