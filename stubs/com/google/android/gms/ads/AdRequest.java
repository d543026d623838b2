// Plain stand-in for AdMob's ad request; no ad network is reached.
package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class AdRequest {
	private AdRequest() {
	}

	/** Ads load only while the device reports an active network connection. */
	static boolean online(Context context) {
		NetworkInfo info = ((ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static final class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
