/*
 * Drives MoleGarden under Robolectric, with ShadowMoleGarden recording its native calls, and
 * checks its screen, saved scores, market links, dialogs, ad pacing and rewards. Each test gets a
 * fresh controller from start() but brings the activity up itself through setUp() or
 * setUpOffline(), so connectivity can be changed before the activity is created. Most checks idle
 * the main looper first, because intents, dialogs and ad callbacks arrive as posted tasks. Native
 * calls that come from other threads are polled for by awaitNativeCall.
 */
package com.hw.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hw.MoleGarden.MoleGarden;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMoleGarden.class)
public class MoleGardenTest {
	private ActivityController<MoleGarden> controller;
	private MoleGarden game;
	private SharedPreferences prefs;

	@Before
	public void start() {
		// nativeCalls is a static list shared by every test in the JVM, so it is emptied before
		// each one; awaitNativeCall compares it with a single expected entry.
		ShadowMoleGarden.nativeCalls.clear();
		controller = Robolectric.buildActivity(MoleGarden.class);
		// buildActivity creates the activity object without running its lifecycle, so fields and
		// system services are reachable before setUp drives it.
		game = controller.get();
	}

	private void setUp() {
		// setup() runs create, start, resume and makes the window visible; idle() then runs what
		// those steps posted, such as the Chartboost stub's cache results, before prefs is read.
		controller.setup();
		idle();
		prefs = game.getSharedPreferences(MoleGarden.SPNAME, Context.MODE_PRIVATE);
	}

	/** Starts the game while the device has no network connection; returns the connection. */
	private NetworkInfo setUpOffline() {
		// The current connection is kept so a test can restore it later with setActiveNetworkInfo,
		// as failedAdNetworksAreAskedAgain does.
		NetworkInfo online = network().getActiveNetworkInfo();
		// With a null active network, the connectivity checks in GlobalRank and in the ad stubs
		// all report offline during startup.
		shadowOf(network()).setActiveNetworkInfo(null);
		setUp();
		return online;
	}

	private ConnectivityManager network() {
		return (ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String opened() {
		idle();
		// getNextStartedActivity removes the intent it returns, so after a single launch a second
		// opened() gives null; tests rely on this to prove that only one activity started.
		Intent intent = shadowOf(game).getNextStartedActivity();
		return intent == null ? null : intent.getAction() + " " + intent.getDataString();
	}

	private void awaitNativeCall(String call) throws InterruptedException {
		// Polls up to 500 times at 10 ms, about five seconds, because the native calls can come
		// from another thread.
		for (int i = 0; i < 500 && !ShadowMoleGarden.nativeCalls.contains(call); i++) {
			Thread.sleep(10);
		}
		// The whole list is compared, not just contains, so a duplicate or any extra native call
		// fails the test.
		assertEquals(Collections.singletonList(call), ShadowMoleGarden.nativeCalls);
	}

	@Test
	public void startFillsTheScreenWithTheGameViewAndLoadsTheAds() throws Exception {
		setUp();
		ViewGroup content = game.findViewById(android.R.id.content);
		View gl = content.getChildAt(0);
		// The first child of the content frame must be the game's view with this id and the
		// content's full size; the second is a container whose first child is the AdMob banner,
		// whose bottom must sit at the content's bottom edge.
		assertEquals(32848, gl.getId());
		assertEquals(Arrays.asList(content.getWidth(), content.getHeight()), Arrays.asList(gl.getWidth(), gl.getHeight()));
		View banner = ((ViewGroup) content.getChildAt(1)).getChildAt(0);
		assertTrue(banner instanceof AdView);
		assertEquals(content.getHeight(), banner.getBottom());
		// These caches are filled only because setUp idled the looper: the Chartboost stub posts
		// its cache results to the main thread.
		assertTrue(Chartboost.hasInterstitial("Default") && Chartboost.hasMoreApps("Default")
				&& Chartboost.hasRewardedVideo("Default") && ((InterstitialAd) field("interstitial")).isLoaded());
		controller.pause().stop().destroy();
		assertTrue(game.isDestroyed());
	}

	@Test
	public void setModePicksTheModesKeysAndSaveScoreRaisesTheUploadFlag() {
		setUp();
		game.setMode(1);
		game.saveScore(100);
		game.setMode(0);
		game.saveScore(9);
		// Mode 1 and mode 0 each write their own score and flag keys, while 45578, the key
		// saveScore uses before any setMode, must stay absent.
		assertEquals(100, prefs.getInt("45008", 0));
		assertTrue(prefs.getBoolean("65320", false));
		assertEquals(9, prefs.getInt("17343", 0));
		assertTrue(prefs.getBoolean("10965", false));
		assertFalse(prefs.contains("45578"));
	}

	@Test
	public void saveScoreKeepsTheBestScore() {
		setUp();
		game.saveScore(100);
		// The flag is cleared by hand so the test can see that a lower score does not raise it
		// again.
		prefs.edit().putBoolean("12365", false).commit();
		game.saveScore(50);
		// 50 is lower than the kept 100, so neither the score nor the flag changes.
		assertEquals(100, prefs.getInt("45578", 0));
		assertFalse(prefs.getBoolean("12365", false));
	}

	@Test
	public void storePagesOpenInTheMarket() {
		setUp();
		// Command codes 2, 5 and 50 each open a fixed market page; getFakeAdd opens the page of
		// the package it is given and nothing for null.
		game.receiveCmd(2);
		assertEquals("android.intent.action.VIEW market://details?id=org.xcc.jewelsH", opened());
		game.receiveCmd(5);
		assertEquals("android.intent.action.VIEW market://details?id=com.hw.MoleGardenCn", opened());
		game.getFakeAdd("com.example.game");
		assertEquals("android.intent.action.VIEW market://details?id=com.example.game", opened());
		game.getFakeAdd(null);
		assertNull(opened());
		game.receiveCmd(50);
		assertEquals("android.intent.action.VIEW market://details?id=com.dm.MoleGarden", opened());
	}

	@Test
	public void publishersGamesOpenThePublisherSearchAlone() {
		setUp();
		game.receiveCmd(1);
		assertEquals("android.intent.action.VIEW market://search?q=pub:DmWork", opened());
		// Nothing else was started: a second launch would show up here.
		assertNull(opened());
	}

	@Test
	public void getUpdateUrlOpensTheUrl() {
		setUp();
		game.getUpdateUrl("https://example.com/update");
		assertEquals("android.intent.action.VIEW https://example.com/update", opened());
		// A null URL must start nothing.
		game.getUpdateUrl(null);
		assertNull(opened());
	}

	@Test
	public void shareOpensAChooserWithTheAppsName() {
		setUp();
		game.receiveCmd(3);
		idle();
		Intent chooser = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("(地鼠花园)"));
	}

	@Test
	public void buyKeysShowsTheNoticeWhoseDownloadOpensTheIapVersion() {
		setUp();
		game.buyKeys(3);
		idle();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// The notice is matched by its message prefix; its positive button leads to the market
		// page that the test name calls the IAP version.
		assertTrue(shadowOf(notice).getMessage().toString().startsWith("IAP not supported"));
		notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("android.intent.action.VIEW market://details?id=com.dm.MoleGarden", opened());
		// No purchase is credited: BuySuccess is never called on this path.
		assertTrue(ShadowMoleGarden.nativeCalls.isEmpty());
	}

	@Test
	public void rewardReachesBuySuccessOnTheGlThread() throws Exception {
		setUp();
		// The reward must reach BuySuccess on the thread named GLThread, which the shadow records
		// with each call.
		game.receivePurchCmdSuccess(7);
		idle();
		awaitNativeCall("BuySuccess(7) on GLThread");
	}

	@Test
	public void showAllFsAdsPacesInterstitialsChartboostFirstThenAdMob() throws Exception {
		setUp();
		for (int mode : new int[] { 0, 2 }) { // 5+4 is below 10; mode 2 never shows
			game.ShowAllFSAds(mode);
			// idleFor advances the main looper's clock by a second and runs what falls due in that
			// time, so delayed ad steps run too.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		assertTrue(Chartboost.hasInterstitial("Default"));
		// The third call passes the pacing limit and shows Chartboost's cached interstitial, which
		// removes it from the cache.
		game.ShowAllFSAds(0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(Chartboost.hasInterstitial("Default"));

		InterstitialAd admob = (InterstitialAd) field("interstitial");
		assertTrue(admob.isLoaded());
		// Command 32 shows the AdMob interstitial; runOneTask runs just the first posted task, so
		// the state between showing and reloading can be seen.
		game.receiveCmd(32);
		shadowOf(Looper.getMainLooper()).runOneTask();
		assertFalse(admob.isLoaded()); // shown and closed
		idle();
		assertTrue(admob.isLoaded()); // loaded again once closed
	}

	@Test
	public void failedAdNetworksAreAskedAgain() throws Exception {
		// The activity started offline, so every load failed and all four ad caches are empty.
		NetworkInfo online = setUpOffline();
		InterstitialAd admob = (InterstitialAd) field("interstitial");
		assertFalse(Chartboost.hasInterstitial("Default") || Chartboost.hasMoreApps("Default")
				|| Chartboost.hasRewardedVideo("Default") || admob.isLoaded());
		// Once the network is back, one ShowAllFSAds call is enough to request each failed network
		// again; idle runs the posted cache results.
		shadowOf(network()).setActiveNetworkInfo(online);
		game.ShowAllFSAds(0);
		idle();
		assertTrue(Chartboost.hasInterstitial("Default") && Chartboost.hasMoreApps("Default")
				&& Chartboost.hasRewardedVideo("Default") && admob.isLoaded());
	}

	@Test
	public void moreGamesShowsChartboostsPageAndBackGoesOnlyToIt() {
		setUp();
		game.getMoreGame();
		idle();
		// Showing the more-apps page uses up its cached entry.
		assertFalse(Chartboost.hasMoreApps("Default"));
		game.onBackPressed();
		game.onBackPressed();
		// Neither of the two Back presses finishes the activity.
		assertFalse(game.isFinishing());
	}

	@Test
	public void freeStarsPayTheRewardedVideosReward() throws Exception {
		// The Chartboost stub pays the reward named by this property; it is cleared in finally so
		// that later tests get the default of 5.
		System.setProperty("chartboost.reward", "12");
		try {
			setUp();
			game.receiveCmd(41);
			idle();
			awaitNativeCall("BuySuccess(12) on GLThread");
		} finally {
			System.clearProperty("chartboost.reward");
		}
	}

	@Test
	public void freeStarsWithoutAVideoSaySo() {
		// Started offline, so no rewarded video is cached and command 41 can only show the toast.
		setUpOffline();
		game.receiveCmd(41);
		idle();
		assertEquals("暂无免费星星, 请稍后再试。", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMoleGarden.nativeCalls.isEmpty());
	}

	@Test
	public void finishgameFinishesTheActivity() {
		setUp();
		game.finishgame();
		idle();
		assertTrue(game.isFinishing());
	}

	@Test
	public void nativeQueriesAnswer() throws Exception {
		setUp();
		// The package's signature is set to a chosen value so that GetStat can be checked against
		// that signature's hashCode.
		shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).signatures =
				new Signature[] { new Signature("30820122") };
		assertEquals(new Signature("30820122").hashCode(), game.GetStat());
		assertEquals(0, game.getappstoreFlag());
		assertSame(game, MoleGarden.rtnActivity());
		// getPopPath answers through UploadFinish, possibly from another thread; here only
		// UploadFinish(false) is expected.
		game.getPopPath("scores", 1);
		awaitNativeCall("UploadFinish(false)");
	}

	private Object field(String name) throws ReflectiveOperationException {
		// getDeclaredField finds only fields declared in MoleGarden itself; a wrong name throws
		// NoSuchFieldException.
		Field field = MoleGarden.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(game);
	}
}
