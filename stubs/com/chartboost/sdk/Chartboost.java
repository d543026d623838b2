// Plain stand-in for the Chartboost SDK: no ad network is reached. A location caches only while
// the device reports an active network connection, and reports to the delegate on the main
// thread. A shown impression is used up and stays on screen until Back closes it. A completed
// rewarded video pays the reward that the system property chartboost.reward gives (default 5).
package com.chartboost.sdk;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public final class Chartboost {
	private static final int INTERSTITIAL = 0, MORE_APPS = 1, REWARDED_VIDEO = 2, NONE = -1;

	private static Activity activity;
	private static ChartboostDelegate delegate;
	@SuppressWarnings("unchecked")
	private static final Set<String>[] cached = new Set[] { new HashSet<>(), new HashSet<>(), new HashSet<>() };
	private static int showingKind = NONE;
	private static String showingLocation;

	private Chartboost() {
	}

	public static void startWithAppId(Activity activity, String appId, String appSignature) {
		Chartboost.activity = activity;
		for (Set<String> locations : cached) {
			locations.clear();
		}
		showingKind = NONE;
	}

	public static void setDelegate(ChartboostDelegate delegate) {
		Chartboost.delegate = delegate;
	}

	/**
	 * The lifecycle hooks do nothing in this stub; with the real SDK the host forwards them so
	 * that Chartboost can manage its impressions.
	 */
	public static void onCreate(Activity activity) {
	}

	public static void onStart(Activity activity) {
	}

	public static void onResume(Activity activity) {
	}

	public static void onPause(Activity activity) {
	}

	public static void onStop(Activity activity) {
	}

	public static void onDestroy(Activity activity) {
	}

	public static void cacheInterstitial(String location) {
		if (delegate.shouldRequestInterstitial(location)) {
			load(INTERSTITIAL, location);
		}
	}

	public static void cacheMoreApps(String location) {
		if (delegate.shouldRequestMoreApps(location)) {
			load(MORE_APPS, location);
		}
	}

	public static void cacheRewardedVideo(String location) {
		load(REWARDED_VIDEO, location);
	}

	public static boolean hasInterstitial(String location) {
		return cached[INTERSTITIAL].contains(location);
	}

	public static boolean hasMoreApps(String location) {
		return cached[MORE_APPS].contains(location);
	}

	public static boolean hasRewardedVideo(String location) {
		return cached[REWARDED_VIDEO].contains(location);
	}

	public static void showInterstitial(String location) {
		if (hasInterstitial(location) && delegate.shouldDisplayInterstitial(location)) {
			show(INTERSTITIAL, location);
			delegate.didDisplayInterstitial(location);
		}
	}

	public static void showMoreApps(String location) {
		if (hasMoreApps(location) && delegate.shouldDisplayMoreApps(location)) {
			show(MORE_APPS, location);
			delegate.didDisplayMoreApps(location);
		}
	}

	public static void showRewardedVideo(String location) {
		if (hasRewardedVideo(location) && delegate.shouldDisplayRewardedVideo(location)) {
			show(REWARDED_VIDEO, location);
			delegate.didDisplayRewardedVideo(location);
			// The stub reports the video complete as soon as it is shown, with a reward read from
			// a system property; the real SDK reports completion only after the video is watched,
			// with the reward configured for the app.
			delegate.didCompleteRewardedVideo(location, Integer.getInteger("chartboost.reward", 5));
		}
	}

	/** Closes the impression on screen, if any, and tells whether Back was used for it. */
	public static boolean onBackPressed() {
		int kind = showingKind;
		showingKind = NONE;
		if (kind == INTERSTITIAL) {
			delegate.didDismissInterstitial(showingLocation);
			delegate.didCloseInterstitial(showingLocation);
		} else if (kind == MORE_APPS) {
			delegate.didDismissMoreApps(showingLocation);
			delegate.didCloseMoreApps(showingLocation);
		} else if (kind == REWARDED_VIDEO) {
			delegate.didDismissRewardedVideo(showingLocation);
			delegate.didCloseRewardedVideo(showingLocation);
		}
		return kind != NONE;
	}

	private static void show(int kind, String location) {
		cached[kind].remove(location);
		showingKind = kind;
		showingLocation = location;
	}

	private static void load(final int kind, final String location) {
		NetworkInfo info = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		final boolean online = info != null && info.isConnected();
		new Handler(Looper.getMainLooper()).post(() -> {
			CBError.CBImpressionError error = CBError.CBImpressionError.INTERNET_UNAVAILABLE;
			if (online) {
				cached[kind].add(location);
			}
			if (kind == INTERSTITIAL) {
				if (online) delegate.didCacheInterstitial(location); else delegate.didFailToLoadInterstitial(location, error);
			} else if (kind == MORE_APPS) {
				if (online) delegate.didCacheMoreApps(location); else delegate.didFailToLoadMoreApps(location, error);
			} else if (online) {
				delegate.didCacheRewardedVideo(location);
			} else {
				delegate.didFailToLoadRewardedVideo(location, error);
			}
		});
	}
}
