package com.hw.MoleGarden;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.hw.MoleGardenCn.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * The game's leaderboard client. Each request runs on a background thread over HTTP against the
 * server at the rank_server_url setting and reports to the listener on the main thread, always
 * with a list of at most 10 entries. Scores travel as stored (score*13+1).
 */
public class GlobalRank {
	public enum Command { SUBMIT, TOP10, FIND_ME }

	public enum Result { OK, BLOCK_BY_THRESHOLD, CONNECT_TIMEOUT, NETWORK_DOWN, NO_DATA_FOUND }

	public interface OnCompleteListener {
		void onComplete(Command cmd, ArrayList<RankInfo> rankList, Result result);
	}

	public static class RankInfo {
		public int mPosition;
		public String mName;
		public int mScore;
	}

	private static final int TIMEOUT_MS = 5000;
	private static final int MAX_ENTRIES = 10;

	private final MoleGarden mActivity;
	private final int mGameId;
	private final String mUserName;
	private final int mScore;
	private final int mThreshold;
	private volatile OnCompleteListener mListener;
	/**
	 * Replaced only on the main thread by deliver, so call myPosition there. It stays empty until
	 * the first request completes.
	 */
	private ArrayList<RankInfo> mLastList = new ArrayList<RankInfo>();

	public GlobalRank(MoleGarden activity, int gameId, String userName, int score, int threshold) {
		mActivity = activity;
		mGameId = gameId;
		mUserName = userName;
		mScore = score;
		mThreshold = threshold;
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		mListener = listener;
	}

	public void removeListener() {
		mListener = null;
	}

	/** A score below the threshold is not sent and completes with BLOCK_BY_THRESHOLD. */
	public boolean submitScore() {
		return request(Command.SUBMIT, "submit");
	}

	/** Positions 1-10 of this game. */
	public boolean requestTop10List() {
		return request(Command.TOP10, "top10");
	}

	/** Up to 10 entries around where the player's score places him, with their real positions. */
	public boolean requestFindMeList() {
		return request(Command.FIND_ME, "findme");
	}

	/** Index of the player's own entry in the last list, or -1. */
	public int myPosition() {
		for (int i = 0; i < mLastList.size(); i++) {
			// Matches by name only, so another entry with the same name counts as the player. A
			// null user name never matches.
			if (mLastList.get(i).mName.equals(mUserName)) {
				return i;
			}
		}
		return -1;
	}

	/** Returns false, and starts nothing, while the device has no active network connection. */
	private boolean request(final Command cmd, final String path) {
		NetworkInfo info = ((ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return false;
		}
		final String url = mActivity.getString(R.string.rank_server_url) + path;
		new Thread(new Runnable() {
			public void run() {
				ArrayList<RankInfo> list = new ArrayList<RankInfo>();
				Result result;
				// Checked on the worker thread so that a blocked submit still reports through
				// deliver on the main thread, like every other result.
				if (cmd == Command.SUBMIT && mScore < mThreshold) {
					result = Result.BLOCK_BY_THRESHOLD;
				} else {
					try {
						list = fetch(url);
						// A submit is OK even when the server sends no lines. An empty list fails
						// only the list commands.
						result = cmd == Command.SUBMIT || !list.isEmpty() ? Result.OK : Result.NO_DATA_FOUND;
					} catch (SocketTimeoutException e) {
						result = Result.CONNECT_TIMEOUT;
					} catch (Exception e) {
						result = Result.NETWORK_DOWN;
					}
				}
				deliver(cmd, list, result);
			}
		}).start();
		return true;
	}

	private ArrayList<RankInfo> fetch(String url) throws IOException {
		// Every command carries the game and the score. The name is added only when set, and is
		// encoded so that spaces and non-ASCII names survive.
		String query = "?game=" + mGameId + "&score=" + mScore;
		if (mUserName != null) {
			query += "&name=" + URLEncoder.encode(mUserName, "UTF-8");
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
		conn.setConnectTimeout(TIMEOUT_MS);
		conn.setReadTimeout(TIMEOUT_MS);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("leaderboard answered " + conn.getResponseCode());
			}
			// One entry a line: position, URL-encoded name and stored score, tab-separated.
			ArrayList<RankInfo> list = new ArrayList<RankInfo>();
			BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			// readLine runs before the size check, so after ten entries one more line is read and
			// dropped.
			while ((line = in.readLine()) != null && list.size() < MAX_ENTRIES) {
				String[] fields = line.split("\t");
				RankInfo info = new RankInfo();
				info.mPosition = Integer.parseInt(fields[0]);
				info.mName = URLDecoder.decode(fields[1], "UTF-8");
				info.mScore = Integer.parseInt(fields[2]);
				list.add(info);
			}
			return list;
		} finally {
			conn.disconnect();
		}
	}

	private void deliver(final Command cmd, final ArrayList<RankInfo> list, final Result result) {
		mActivity.runOnUiThread(new Runnable() {
			public void run() {
				mLastList = list;
				// Read once, so the null check and the call see the same listener. After
				// removeListener a late result is stored but not reported.
				OnCompleteListener listener = mListener;
				if (listener != null) {
					listener.onComplete(cmd, list, result);
				}
			}
		});
	}
}
