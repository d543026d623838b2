/*
 * Tests the global ranking by driving MoleGarden while a LeaderboardServer listens on the port of
 * rank_server_url. start() brings the activity fully up and opens the server, and stop() closes
 * it. submit sends entries straight to the server, await idles the main looper until a condition
 * holds, and showing, cell and row read the ScoreList dialog on screen. Scores travel in the
 * stored score*13+1 form throughout.
 */
package com.hw.tests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.hw.MoleGarden.MoleGarden;
import com.hw.MoleGarden.ScoreList;
import com.hw.MoleGardenCn.R;

import leaderboard.LeaderboardServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

/** The global ranking, through MoleGarden as the host starts it, against the leaderboard stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMoleGarden.class)
public class RankTest {
	private MoleGarden game;
	private SharedPreferences prefs;
	private String server;
	private LeaderboardServer leaderboard;

	@Before
	public void start() throws Exception {
		// The activity is fully started here, unlike in MoleGardenTest, because every test needs
		// the host running.
		game = Robolectric.buildActivity(MoleGarden.class).setup().get();
		MoleGardenTest.idle();
		prefs = game.getSharedPreferences(MoleGarden.SPNAME, Context.MODE_PRIVATE);
		server = game.getString(R.string.rank_server_url);
		// The server listens on the port of rank_server_url so that GlobalRank's requests reach
		// it; Uri.getPort gives -1 when the URL names no port.
		leaderboard = new LeaderboardServer(Uri.parse(server).getPort());
	}

	@After
	public void stop() {
		// Stopping frees the port for the next test's server.
		leaderboard.stop();
	}

	private void submit(int gameId, String name, int score) throws Exception {
		// Goes straight to the server, bypassing the game, so the score must already be in stored
		// form, such as 500 * 13 + 1 for 500.
		new URL(server + "submit?game=" + gameId + "&score=" + score + "&name="
				+ URLEncoder.encode(name, "UTF-8")).openStream().close();
	}

	private static void await(BooleanSupplier condition) throws InterruptedException {
		// Up to 500 rounds of 10 ms, about five seconds; each round idles the main looper, because
		// GlobalRank delivers its results through runOnUiThread.
		for (int i = 0; i < 500; i++) {
			MoleGardenTest.idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(10);
		}
		fail("timed out");
	}

	/** The showing dialog of that kind, or null. */
	private static <T extends Dialog> T showing(Class<T> kind) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// getShownDialogs also lists dialogs that have since closed, so only those still
			// showing count.
			if (kind.isInstance(dialog) && dialog.isShowing()) {
				return kind.cast(dialog);
			}
		}
		return null;
	}

	private static ScoreList ranking() {
		return showing(ScoreList.class);
	}

	private TextView cell(int row, String column) {
		// View ids follow score<N>_<column>, with N counted from 1 while row counts from 0; an
		// unknown id gives 0 and then a null cell.
		int id = game.getResources().getIdentifier("score" + (row + 1) + "_" + column, "id", "com.hw.MoleGardenCn");
		return ranking().findViewById(id);
	}

	/** Name and score of a row, with "*" when it is highlighted. */
	private String row(int row) {
		TextView name = cell(row, "name");
		// A highlighted row has a blue background behind the name; the cast assumes that this
		// background is a ColorDrawable.
		boolean mine = ((ColorDrawable) name.getBackground()).getColor() == Color.BLUE;
		return name.getText() + " " + cell(row, "score").getText() + (mine ? " *" : "");
	}

	private void awaitRows() throws InterruptedException {
		// The ranking can show before its data arrives; a non-empty first name cell means the rows
		// are filled.
		await(() -> ranking() != null && cell(0, "name").length() > 0);
	}

	@Test
	public void nameDialogRefusesEmptyAndLongNamesThenSavesTheNameAndOpensTheRanking() {
		game.receiveCmd(4);
		MoleGardenTest.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		EditText name = dialog.findViewById(R.id.submit_yourname);
		dialog.findViewById(R.id.submit_confirm).performClick();
		assertEquals("Please enter your name.", ShadowToast.getTextOfLatestToast());
		// Thirteen letters are refused with a toast and the dialog stays open; the two-character
		// name is then accepted.
		name.setText("ABCDEFGHIJKLM");
		dialog.findViewById(R.id.submit_confirm).performClick();
		assertEquals("Please make your name less then 12 words.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		name.setText("地鼠");
		dialog.findViewById(R.id.submit_confirm).performClick();
		assertEquals("地鼠", prefs.getString("userName", null));
		assertFalse(dialog.isShowing());
		assertTrue(ranking() != null);
	}

	@Test
	public void backInTheNameDialogOpensTheRanking() {
		// No userName is stored, so command 0 asks for a name first.
		game.receiveCmd(0);
		MoleGardenTest.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertTrue(ranking() != null);
	}

	@Test
	public void pendingScoreIsSubmittedThenTheTopTenShowsThePlayer() throws Exception {
		submit(MoleGarden.TIMED_GAMEID, "Ann", 500 * 13 + 1);
		submit(MoleGarden.TIMED_GAMEID, "Bob", 100 * 13 + 1);
		prefs.edit().putString("userName", "地鼠").commit();
		// The other entries were sent under TIMED_GAMEID, and the expected rows show mode 2
		// submitting there too, so all three land on one list.
		game.setMode(2);
		// 200 * 13 + 1 is shown as 200, between Ann's 500 and Bob's 100, and highlighted as the
		// player's row.
		game.saveScore(200 * 13 + 1);
		game.receiveCmd(0);
		awaitRows();
		assertEquals("01. Ann 500", row(0));
		assertEquals("02. 地鼠 200 *", row(1));
		assertEquals("03. Bob 100", row(2));
		// The default of true makes the check fail if the key is missing, so a successful submit
		// must write false.
		assertFalse(prefs.getBoolean("12365", true));
	}

	@Test
	public void findMeShowsThePlayersNeighbourhoodWithRealPositions() throws Exception {
		for (int i = 1; i <= 20; i++) {
			// P1 to P20 score 999 down to 980, and Mole takes place 15 with 985.
			submit(MoleGarden.TIMELESS_GAMEID, i == 15 ? "Mole" : "P" + i, (1000 - i) * 13 + 1);
		}
		prefs.edit().putString("userName", "Mole").commit();
		game.setMode(1);
		game.receiveCmd(0);
		awaitRows();
		assertEquals("01. P1 999", row(0));
		ranking().findViewById(R.id.btn_scores_findme).performClick();
		// The find-me list starts at position 11 and holds positions 11 to 20, so Mole at 15 is
		// row 4 and P20 at 20 is row 9.
		await(() -> cell(0, "name").getText().toString().startsWith("11."));
		assertEquals("15. Mole 985 *", row(4));
		assertEquals("20. P20 980", row(9));
	}

	@Test
	public void storyModeShowsTimesAndStoresThePlayersRank() throws Exception {
		for (int i = 1; i <= 20; i++) {
			// Values fall from 100000 - 76 for P1; Mole at 15 has 100000 - 90, the same value
			// saved as the player's own.
			submit(MoleGarden.STORY_GAMEID, i == 15 ? "Mole" : "P" + i, (100000 - 75 - i) * 13 + 1);
		}
		prefs.edit().putString("userName", "Mole").putInt("17343", (100000 - 90) * 13 + 1).commit();
		game.setMode(0);
		game.receiveCmd(0);
		awaitRows();
		// The row shows 01:30 for Mole's 100000 - 90.
		assertEquals("15. Mole 01:30 *", row(4));
		// Key 48922 receives the player's position 15 in the same *13+1 form, 196.
		assertEquals(15 * 13 + 1, prefs.getInt("48922", 0));
	}

	@Test
	public void unreachableServerSaysDownloadDataFail() throws Exception {
		// The server is stopped before the request, so the connection fails and the game reports
		// Download data fail!.
		leaderboard.stop();
		prefs.edit().putString("userName", "Mole").commit();
		game.receiveCmd(0);
		await(() -> "Download data fail!".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void scoreBelowTheThresholdIsNotSentAndItsFlagIsCleared() throws Exception {
		prefs.edit().putString("userName", "Mole").commit();
		// 10 * 13 + 1 is below the threshold, so the submit is blocked; the server holds no
		// entries, the ranking ends with No data found!, and the pending flag is cleared all the
		// same.
		game.saveScore(10 * 13 + 1);
		game.receiveCmd(0);
		await(() -> "No data found!".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(prefs.getBoolean("12365", true));
	}

	@Test
	public void listThatCannotStartAfterASubmitClosesTheSpinner() throws Exception {
		prefs.edit().putString("userName", "Mole").commit();
		game.saveScore(500 * 13 + 1);
		game.startRank();
		// GlobalRank checks the network only when a request starts: the submit already running
		// goes on, but the list request after it is refused, and that refusal must still close the
		// progress dialog.
		Shadows.shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		await(() -> "Download data fail!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, showing(ProgressDialog.class));
	}

	@Test
	public void lateResultDoesNotReachTheClosedRanking() throws Exception {
		leaderboard.stop();
		// A bare ServerSocket on the same port takes the connection but never answers, so the
		// request waits.
		try (ServerSocket slow = new ServerSocket(Uri.parse(server).getPort())) {
			game.startRank();
			// Cancelling the spinner and pressing Back close the ranking while the request is
			// still waiting.
			showing(ProgressDialog.class).cancel();
			ranking().findViewById(R.id.btn_scores_back).performClick();
			MoleGardenTest.idle();
			// The request fails only now, after the ranking closed; its result goes to the main thread.
			slow.accept().close();
			// Waits up to about five seconds for the failure's result to be posted to the main
			// looper, which is idled below.
			for (int i = 0; i < 500 && Shadows.shadowOf(Looper.getMainLooper()).isIdle(); i++) {
				Thread.sleep(10);
			}
		}
		MoleGardenTest.idle();
		// No toast may appear, because the closed ranking no longer receives the result.
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
