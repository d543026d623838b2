/*
 * Shows a ten-row leaderboard dialog for one game mode, filled from GlobalRank requests and from
 * values kept in SharedPreferences. The constructor stores its settings, sets the layout and calls
 * initAllviews. initAllviews binds the rows and buttons, builds one shared completion listener and
 * shows the dialog. It then either resubmits a pending local score or requests a list. Each
 * request runs through a fresh GlobalRank wired to that listener, and the listener dismisses the
 * progress dialog, chains a list request after a submit and writes ranks into the rows. Closing
 * the dialog detaches the current GlobalRank's listener.
 */
package com.hw.MoleGarden;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.hw.MoleGardenCn.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * A Dialog for the score table; only the ten-argument constructor binds views and starts a
 * request, while the two-argument one just applies the theme.
 */
public class ScoreList extends Dialog {
	private TextView mGameModeText;
	/**
	 * Parallel row arrays of length ten: index i of both arrays holds the name cell and value cell
	 * of row i+1.
	 */
	private TextView[] mScoreNamesText;
	private TextView[] mScoreValuesText;
	/**
	 * Alternating row backgrounds: even indexes use mBgColor1 and odd indexes use mBgColor2.
	 */
	private int mBgColor1;
	private int mBgColor2;
	private ImageButton mBtnBack = null;
	private ImageButton mBtnTop10 = null;
	private ImageButton mBtnFindme = null;
	private ProgressDialog mDialog = null;
	/**
	 * The GlobalRank of the most recent request; before it is replaced, its listener is removed so
	 * only one request can report back.
	 */
	private GlobalRank mGlobalRank = null;
	private GlobalRank.OnCompleteListener onDownloadFinished = null;
	public ScoreList(Context context, int theme) {
		super(context, theme);
	}
	private SharedPreferences sp = null;
	/**
	 * Keys into sp: scoreName holds the encoded local score, userNameName the player name, and
	 * needUpLoadName the flag for a score still waiting to be submitted.
	 */
	private String scoreName = null;
	private String userNameName = null;
	private String needUpLoadName = null;
	private int gameId;
	/**
	 * Passed to GlobalRank for requests from the constructor and buttons; the list request chained
	 * after a submit passes 500 instead.
	 */
	private int threshold;
	private String modeName;
	private Context context;
	private int theme;
    
	/**
	 * Every field must be assigned before initAllviews runs, because it immediately reads sp,
	 * context and gameId, shows the dialog and starts a request.
	 */
	public ScoreList(Context context,int theme, int viewId, SharedPreferences sp,
			String scoreName, String userNameName,String needUpLoadName, int gameId, int scoreThreshold, String modeName) {
		super(context, theme);
		this.sp = sp;
		this.scoreName = scoreName;
		this.userNameName = userNameName;
		this.needUpLoadName = needUpLoadName;
		this.gameId = gameId;
		this.threshold = scoreThreshold;
		this.modeName = modeName;
		this.context = context;
		this.theme = theme;
		setContentView(viewId);
		initAllviews();
	}

	
	

	/**
	 * Swaps each button image to its pressed drawable on down and back on up; returning false lets
	 * the click listener still receive the click.
	 */
	private View.OnTouchListener myOnTouchListener = new View.OnTouchListener(){
		public boolean onTouch(final View v, final MotionEvent event){
			switch(v.getId()){
			case R.id.btn_scores_top10:
				if(event.getAction() == MotionEvent.ACTION_DOWN) 
				((ImageButton)v).setImageResource(R.drawable.btn_top10_pressed);
				else if(event.getAction() == MotionEvent.ACTION_UP)
				((ImageButton)v).setImageResource(R.drawable.btn_top10_normal);
				break;
				case R.id.btn_scores_findme:
				if(event.getAction() == MotionEvent.ACTION_DOWN) 
				((ImageButton)v).setImageResource(R.drawable.btn_findme_pressed);
				else if(event.getAction() == MotionEvent.ACTION_UP)
				((ImageButton)v).setImageResource(R.drawable.btn_findme_normal);
				break;
				case R.id.btn_scores_back:
					if(event.getAction() == MotionEvent.ACTION_DOWN) 
					((ImageButton)v).setImageResource(R.drawable.btn_back_pressed);
					else if(event.getAction() == MotionEvent.ACTION_UP)
					((ImageButton)v).setImageResource(R.drawable.btn_back_normal);
					break;
			}
			return false;
		}
	};
	
	private View.OnClickListener myClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			// Top10 and FindMe clear the rows first, then detach the previous GlobalRank so a late
			// result from it cannot write into the cleared rows.
			switch(v.getId()){
			case R.id.btn_scores_top10:
				initScoreList();
				if (mGlobalRank != null) {
					mGlobalRank.removeListener();
					mGlobalRank = null;
				}
				mGlobalRank = new GlobalRank((MoleGarden)context, gameId, 
						sp.getString(userNameName, null), sp.getInt(scoreName, 0), threshold);
				mGlobalRank.setOnCompleteListener(onDownloadFinished);
				// The progress dialog is shown only when the request actually started; a refused
				// request gets a toast instead.
				if (mGlobalRank.requestTop10List()) {
					mDialog.show();
				} else {
					Toast.makeText(context, "Download data fail!", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.btn_scores_findme:
				initScoreList();
				if (mGlobalRank != null) {
					mGlobalRank.removeListener();
					mGlobalRank = null;
				}
				mGlobalRank = new GlobalRank((MoleGarden)context, gameId, 
						sp.getString(userNameName, null), sp.getInt(scoreName, 0), threshold);
				mGlobalRank.setOnCompleteListener(onDownloadFinished);
				if (mGlobalRank.requestFindMeList()) {
					mDialog.show();
				} else {
					Toast.makeText(context, "Download data fail!", Toast.LENGTH_SHORT).show();
				}
				break;
				
			case R.id.btn_scores_back:
				dismiss();
				break;
			}
		}
	};
	    
	    private void initAllviews() {
	    	mGameModeText = findViewById(R.id.gamemode_display);
	    	mScoreNamesText = new TextView[10];
	    	mScoreValuesText = new TextView[10];
	    	
	    	mScoreNamesText[0] = findViewById(R.id.score1_name);
	    	mScoreNamesText[1] = findViewById(R.id.score2_name);
	    	mScoreNamesText[2] = findViewById(R.id.score3_name);
	    	mScoreNamesText[3] = findViewById(R.id.score4_name);
	    	mScoreNamesText[4] = findViewById(R.id.score5_name);
	    	mScoreNamesText[5] = findViewById(R.id.score6_name);
	    	mScoreNamesText[6] = findViewById(R.id.score7_name);
	    	mScoreNamesText[7] = findViewById(R.id.score8_name);
	    	mScoreNamesText[8] = findViewById(R.id.score9_name);
	    	mScoreNamesText[9] = findViewById(R.id.score10_name);
	    	
	    	mScoreValuesText[0] = findViewById(R.id.score1_score);
	    	mScoreValuesText[1] = findViewById(R.id.score2_score);
	    	mScoreValuesText[2] = findViewById(R.id.score3_score);
	    	mScoreValuesText[3] = findViewById(R.id.score4_score);
	    	mScoreValuesText[4] = findViewById(R.id.score5_score);
	    	mScoreValuesText[5] = findViewById(R.id.score6_score);
	    	mScoreValuesText[6] = findViewById(R.id.score7_score);
	    	mScoreValuesText[7] = findViewById(R.id.score8_score);
	    	mScoreValuesText[8] = findViewById(R.id.score9_score);
	    	mScoreValuesText[9] = findViewById(R.id.score10_score);
	    	// Row colours are read once here, so initScoreList can restore them after a row was
	    	// highlighted blue.
	    	mBgColor1 = context.getResources().getColor(R.color.toplist_bg_color1);
			mBgColor2 = context.getResources().getColor(R.color.toplist_bg_color2);
			
			mBtnFindme = findViewById(R.id.btn_scores_findme);
			mBtnFindme.setOnClickListener(myClickListener);
			mBtnFindme.setOnTouchListener(myOnTouchListener);
			mBtnTop10 = findViewById(R.id.btn_scores_top10);
			mBtnTop10.setOnClickListener(myClickListener);
			mBtnTop10.setOnTouchListener(myOnTouchListener);
			mBtnBack = findViewById(R.id.btn_scores_back);
			mBtnBack.setOnClickListener(myClickListener);
			mBtnBack.setOnTouchListener(myOnTouchListener);
			mDialog = new ProgressDialog(context);
			mDialog.setIndeterminate(true);
			mDialog.setTitle("PLEASE WAIT");
			mDialog.setMessage("Downloading data . . .");
			
			// The listener must be attached to this first GlobalRank before the request at the end
			// of this method, or its result would have nowhere to go.
			mGlobalRank = new GlobalRank((MoleGarden) context, gameId,
					sp.getString(userNameName, null),
					sp.getInt(scoreName, 0), threshold);
			
			onDownloadFinished = new GlobalRank.OnCompleteListener() {
				@Override
				public void onComplete(final GlobalRank.Command cmd, final ArrayList<GlobalRank.RankInfo> rankList,
						final GlobalRank.Result isOK) {
					final int listCount = rankList.size();
					// A submit closes the progress dialog too; the follow-up list request shows it
					// again only when it starts.
					if (mDialog != null) {
						mDialog.dismiss();
					}
					// After a submit, OK and BLOCK_BY_THRESHOLD both clear the pending flag so the
					// score is not sent again on the next open; other results leave it set. In
					// both cases a list request follows, a find-me list for the story game and the
					// top ten otherwise.
					if (cmd == GlobalRank.Command.SUBMIT) {
						if (isOK != GlobalRank.Result.OK && isOK != GlobalRank.Result.BLOCK_BY_THRESHOLD) {
							Toast.makeText(context, "Submit score fail !", Toast.LENGTH_SHORT).show();
						} else {
							sp.edit().putBoolean(needUpLoadName, false).commit();
						}
						mGlobalRank.removeListener();
						mGlobalRank = new GlobalRank((MoleGarden) context, gameId,
								sp.getString(userNameName, null),
								sp.getInt(scoreName, 0), 500);
						mGlobalRank.setOnCompleteListener(onDownloadFinished);
						if (getId() == MoleGarden.STORY_GAMEID) {
							if (mGlobalRank.requestFindMeList()) {
								mDialog.show();
							} else {
						Toast.makeText(context, "Download data fail!",
								Toast.LENGTH_SHORT).show();
							}
						} else {
							if (mGlobalRank.requestTop10List()) {
								mDialog.show();
							} else {
						Toast.makeText(context, "Download data fail!",
								Toast.LENGTH_SHORT).show();
							}
						}
					} else if (isOK == GlobalRank.Result.CONNECT_TIMEOUT
							|| isOK == GlobalRank.Result.NETWORK_DOWN) {
						Toast.makeText(context, "Download data fail!", Toast.LENGTH_SHORT).show();
					} else if (isOK == GlobalRank.Result.NO_DATA_FOUND || listCount==0) {
						Toast.makeText(context, "No data found!", Toast.LENGTH_SHORT).show();
					} else {
						if (listCount > 0) {
							final DecimalFormat df = new DecimalFormat("00");
							// myPos indexes rankList and is -1 when the player is not in it; the
							// same index picks the highlighted row.
							final int myPos = mGlobalRank.myPosition();
							if (getId() == MoleGarden.STORY_GAMEID) {
								// Stores the player's position in the same score*13+1 encoding:
								// position 15 gives 196, which decodes to 15; 0 when he is not listed.
								sp.edit().putInt("48922", ((myPos == -1 ? 0 : rankList.get(myPos).mPosition)*13 + 1)).commit();
							}
							int i;
							// The arrays hold ten rows, so listCount is expected to be at most
							// ten; i ends at listCount and is reused below as the next free row.
							for (i = 0; i < listCount; i++) {
								final GlobalRank.RankInfo rankInfo = rankList.get(i);
								mScoreNamesText[i]
										.setText(df.format(rankInfo.mPosition)
												+ ". " + rankInfo.mName);
								int rankScore = rankInfo.mScore;
								// The story game shows each value as a time, other games as the
								// decoded score.
								if(getId()==MoleGarden.STORY_GAMEID)
								{
									mScoreValuesText[i].setText(getTime(rankScore));
									
								}else
								{
									mScoreValuesText[i].setText(getScore(rankScore)
											+ "");
								}
								
								if (i == myPos) {
									mScoreNamesText[i].setBackgroundColor(Color.BLUE);
									mScoreValuesText[i].setBackgroundColor(Color.BLUE);
								}
							}
							// The local player is not in the list: show the local entry on the next free row
							if (myPos == -1 && i < 10 && cmd == GlobalRank.Command.FIND_ME) {
								String userName = sp.getString(userNameName, null);
								if (userName != null) {
									mScoreNamesText[i].setText("* " + userName);
								} else {
									mScoreNamesText[i].setText("* " + "LocalPlayer");
								}
								
								if(getId()==MoleGarden.STORY_GAMEID)
								{
									mScoreValuesText[i].setText(getTime(sp.getInt(scoreName, 0)));
									
								}else
								{
									mScoreValuesText[i].setText(getScore(sp.getInt(scoreName, 0))
											+ "");
								}
								
								mScoreNamesText[i].setBackgroundColor(Color.BLUE);
								mScoreValuesText[i].setBackgroundColor(Color.BLUE);
							}
				
						}
					}
				}
			};
			mGlobalRank.setOnCompleteListener(onDownloadFinished);
			
			// Rows are cleared before showing so the dialog never displays stale text while the
			// first request runs.
			this.initScoreList();
			this.show();
			
			// A pending flag means the last local score never reached the server, so it is
			// submitted first and the list request is chained from the listener.
			boolean needResubmit = sp.getBoolean(needUpLoadName, false);
			if (needResubmit) {
				if (mGlobalRank.submitScore()) {
							mDialog.show();
				} else {
					Toast.makeText(context, "Download data fail!",Toast.LENGTH_SHORT).show();
				}
			} else {
				if (getId() == MoleGarden.STORY_GAMEID) {
					if (mGlobalRank.requestFindMeList()) {
						mDialog.show();
					} else {
						Toast.makeText(context, "Download data fail!",Toast.LENGTH_SHORT).show();
					}

				} else {
					if (mGlobalRank.requestTop10List()) {
						mDialog.show();
					} else {
						Toast.makeText(context, "Download data fail!",Toast.LENGTH_SHORT).show();
					}
				}
			}
			
	    }
	    
	    /**
	     * Resets all ten rows to empty text and alternating colours, which also removes any blue
	     * highlight left by an earlier list.
	     */
	    private void initScoreList() {
			for (int i = 0; i < 10; i++) {
				mScoreNamesText[i].setText("");
				mScoreValuesText[i].setText("");
				if (i % 2 == 0) {
					mScoreNamesText[i].setBackgroundColor(mBgColor1);
					mScoreValuesText[i].setBackgroundColor(mBgColor1);
				} else {
					mScoreNamesText[i].setBackgroundColor(mBgColor2);
					mScoreValuesText[i].setBackgroundColor(mBgColor2);
				}
			}
			
			mGameModeText.setText(modeName);
		}
	    
	    // Stored values are encoded as score * 13 + 1; values not matching this decode to 0
	    private int getScore(int score)
		{
			// Example: 66 gives 65 % 13 == 0, so 5; 67 gives 66 % 13 == 1, so 0; 0 gives -1 % 13
			// == -1 in Java, so 0.
			return (score-1)%13==0?(score-1)/13:0;
		}
	    
	    private String getTime(int time)
		{
			// The decoded value is subtracted from 100000. Results outside 1..3599 print "--:--",
			// so any undecodable value (decoded 0, countTime 100000) shows dashes. Example: stored
			// 1298831 decodes to 99910, giving countTime 90 and the text "01:30".
			int countTime = 100000-getScore(time);	
			String timeStr;
			if(countTime>=3600||countTime<=0)
			{
				timeStr = "--:--";
			}else
			{
				// Because countTime is below 3600, min stays below 60; both parts are zero-padded
				// to two digits.
				int min = countTime/60;
				String minStr = "";
				if(min<10)
				{
					minStr = "0" + min;
				}else
				{
					minStr = min + "";
				}
				int sec = countTime%60;
				String secStr = "";
				if(sec<10)
				{
					secStr = "0" + sec;
				}else
				{
					secStr = sec + "";
				}
				timeStr = minStr + ":" + secStr;
			}
			
			return timeStr;
		}
	    
	    /**
	     * The game id, which every getId() == MoleGarden.STORY_GAMEID check in this class tests.
	     */
	    public int getId() {
			return gameId;
		}
	    
	    // Closing the dialog, by its Back button or the Back key, detaches the running request so
	    // that a late result cannot reach the closed dialog.
	    @Override
	    protected void onStop() {
	    	super.onStop();
	    	mGlobalRank.removeListener();
	    }
}
