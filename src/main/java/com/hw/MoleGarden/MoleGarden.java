/*
 * Hosts a native Cocos2d-x game in an Android activity and gives it platform services: store
 * links, sharing, a name prompt with a leaderboard dialog, saved best scores, and ads. Public
 * entry points such as receiveCmd, buyKeys, getUpdateUrl and ShowAllFSAds post Messages to a
 * Handler made in onCreate, so the switch in handleMessage runs the UI work on the main thread.
 * Scores live in the "Cocos2dxPrefsFile" preferences under keys picked by setMode. Results go back
 * to native code through UploadFinish and BuySuccess, and BuySuccess is queued onto the GL thread.
 * Ad loads that fail set need-cache flags, and FSContextCache clears or acts on them later.
 */
package com.hw.MoleGarden;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.hw.MoleGardenCn.R;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MoleGarden extends Cocos2dxActivity {
	public static final boolean Debug_Mode = false;
 	public static final int STORY_GAMEID = 28;
 	public static final int TIMELESS_GAMEID = 26;
 	public static final int TIMED_GAMEID = 27;
 	private static final int appstoreFlag = 0;
 	/**
 	 * Set in onCreate and returned by rtnActivity, so it stays null until the activity has been
 	 * created.
 	 */
 	public static MoleGarden actInstance;
 	/**
 	 * The same preferences file is read by sp, showSubmit and startRank, so the name, best scores
 	 * and upload flags are all kept in one store.
 	 */
 	public static String SPNAME = "Cocos2dxPrefsFile";
 	private SharedPreferences sp;
	private SharedPreferences.Editor ed;
    /**
     * Preference key for the current mode's best score; setMode swaps it together with
     * needUpLoadName, gameID and ModeName.
     */
    private String scoreName;
    /**
     * Preference key for a boolean that is set to true whenever a new best score or a user name is
     * saved.
     */
    private String needUpLoadName;
    private int gameID;
    private static final String TITLE = "Share Via";
	private String ModeName;
	// Debug tag, for logging
	static final String IabTAG = "Helper";
 	private String default_more="DmWork",defaultId="org.xcc.jewelsH",Use_String="19034";
 	private int Use_Value=8471,sinaOrfacebook=1;
 	private String publishString="这就是我的地鼠花园。接水管玩法, 收集20余种特色花卉，让鲜花盛开满园! 赶紧来体验吧! https://play.google.com/store/apps/details?id="+"com.hw.MoleGardenCn";
 	private int getHonorAfterPurch=0;
    Handler handler;
	private Boolean showFsAds=false;
 	/**
 	 * FsShowCount collects the weights added by ShowAllFSAds and triggers an interstitial once it
 	 * reaches 10; FSContextShow resets both counters after it shows one.
 	 */
 	private int FsShowCount=0,FsTurnCount=0;
    
 	static {
     	// Loads the native library before any instance exists, so the native methods UploadFinish
     	// and BuySuccess can be resolved when they are called.
     	System.loadLibrary("cocos2dcpp");
	}
    
 	@Override
    protected void onCreate(Bundle savedInstanceState){
 		
         super.onCreate(savedInstanceState);
         // Makes the hardware volume keys change the game's music stream instead of the ringer.
         this.setVolumeControlStream(AudioManager.STREAM_MUSIC);
         actInstance = this;
  
		// Starts with the timed-mode keys, the same ones setMode(2) picks, except that the
		// ModeName text differs.
		scoreName = "45578";
		needUpLoadName = "12365";
		gameID = TIMED_GAMEID;
		ModeName = "Timed Mode";
			
         // sp and ed are kept for saveScore; showSubmit and startRank open their own handles on
         // the same file.
         sp = this.getSharedPreferences(SPNAME, MODE_PRIVATE);
		 ed = sp.edit();
		 showFsAds=false;
		 FsShowCount=5;
		 FsTurnCount=0;
         // Because this Handler is created in onCreate, it is bound to the main thread, so every
         // what-code below runs there whatever thread posted it.
         handler = new Handler(){

 			public void handleMessage(Message msg) {
 				super.handleMessage(msg);
 				
                 switch (msg.what) {
                 
                 	case 0:       
                 		// Shows the name prompt if no name is stored yet, and that prompt opens
                 		// the leaderboard itself once it closes; if a name exists, the leaderboard
                 		// opens straight away.
                 		if(!showSubmit())
                 			startRank(); 
                 		break;
                 	case 1:
                 		try {
     	              	     Uri uri = Uri.parse("market://search?q=pub:"+default_more);
     	              	     Intent it = new Intent(Intent.ACTION_VIEW, uri);
     	              	     startActivity(it);
 	             		} catch (Exception e) {
	                       	e.printStackTrace();
		           		}
	             		break;
	            	case 2:
	            		try {
		              	     Uri uri = Uri.parse("market://details?id="+defaultId);
		              	     Intent it = new Intent(Intent.ACTION_VIEW, uri);
		              	     startActivity(it);
						} catch (Exception e) {
	                       	e.printStackTrace();
	           		}
		           		break;
                 	case 5:
                 		try {
     	              	     Uri uri = Uri.parse("market://details?id="+getPackageName());
     	              	     Intent it = new Intent(Intent.ACTION_VIEW, uri);
     	              	     startActivity(it);
 	             		} catch (Exception e) {
	                       	e.printStackTrace();
		           		}
 	                	break;
                 		
	            	case 8:	
	            		finish();
	            		break;
                 	case 3:        		
                		toShare();        		
                 		break;
 					// The return value is ignored here, so if a name already exists this case
 					// shows nothing.
 					case 4://ask for the name before saving the score
 						showSubmit();
 						break;
 					case 10:
 						// The amount is kept in a field because the Runnable reads it later, on
 						// the GL thread, where BuySuccess has to run.
 						getHonorAfterPurch=msg.arg1;
 						mGLSurfaceView.queueEvent(new Runnable() {
 	                		 public void run() {
 	                			BuySuccess(getHonorAfterPurch);
 	                		 } 
 	                	});
 						 break;
 					case 11:// GetStars
 						startPurchCmd(msg.arg1);
 						 break;
 					case 12:
 						String url = msg.getData().getString("url");
 						if(url!=null){
 							startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
 						}
 						break;
 					case 13:
 						String fakeAdd= msg.getData().getString("fakeAdd"); 
 						if(fakeAdd!=null){
 							Uri uri = Uri.parse("market://details?id="+fakeAdd);
 	                		Intent it = new Intent(Intent.ACTION_VIEW, uri);
 	                		startActivity(it);
 						}
 						break;
                 	// Codes 30 and 32 both try to show an interstitial; 31 only refills the ad
                 	// caches.
                 	case 30://show ads
                 		FSContextShow(0);
                 		break;
                 	case 31://new ads
                 		FSContextCache();
                 		break;
                 	case 32:
                 		FSContextShow(1);
                 		break;
                 	case 40://moregame
                 		CBMoreGame();
                 		break;
                 	case 41://free stars
                 		CBRewardedVideo();
                 		break;
                 	case 50://download the IAP version
                 		try {
                 			Uri iapUri = Uri.parse("market://details?id=com.dm.MoleGarden");
                 			Intent iapIntent = new Intent(Intent.ACTION_VIEW, iapUri);
                 			startActivity(iapIntent);
                 		} catch (Exception e) {
                 			e.printStackTrace();
                 		}
                 		break;

                 }

 			}
         };

 		initAd();
        
     } 
     public Cocos2dxGLSurfaceView onCreateView() {
         Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
         // MoleGarden should create stencil buffer
         glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
         glSurfaceView.setId(32848);
         return glSurfaceView;
     }


     /**
      * Returns the hashCode of the first signing certificate, or 0 if the package lookup fails.
      */
     public int GetStat(){
    	int stat = 0; 
    	PackageInfo packageinfo = null;  
    	try {  
    	    packageinfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
    	    Signature sign = packageinfo.signatures[0];   
    	    stat= sign.hashCode();
    	} catch (PackageManager.NameNotFoundException e) {  
    	    e.printStackTrace();  
    	}  
    	return stat;
    } 
     public  int getappstoreFlag(){
    	 return appstoreFlag;
     }
     public static Object rtnActivity() {
 		Log.d(IabTAG, "getObject");
 		return actInstance;
 	}

 	/**
 	 * With type 1 the dialog also gets a Download button that posts 50, which opens the store
 	 * page; any other type shows only OK.
 	 */
 	void complain(int type,String title,String message) {
 		Log.e(IabTAG, "**** TrivialDrive Error: " + message);
 		AlertDialog.Builder bld = new AlertDialog.Builder(this);
 		bld.setTitle(title);
 		bld.setMessage(message);
 		if(type==1){
 			bld.setPositiveButton("Download", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					handler.sendEmptyMessage(50);
					
				}
			});
 		}
 		bld.setNeutralButton("OK", null);
 		bld.create().show();
 	}

    /**
     * Returns true when it opened the name prompt because no "userName" is stored, and false when
     * a name already exists, so callers can go straight to the leaderboard.
     */
    private boolean showSubmit(){
		SharedPreferences sharedPreferences = this.getSharedPreferences(
				SPNAME, MODE_PRIVATE);
		final SharedPreferences.Editor editor = sharedPreferences.edit();
    	if(!sharedPreferences.contains("userName")){
			LayoutInflater lay = (LayoutInflater) this
					.getSystemService(LAYOUT_INFLATER_SERVICE);
			View dialogView = lay.inflate(R.layout.submit_style, null);
			final EditText name = dialogView
					.findViewById(R.id.submit_yourname);
			Button confirm = dialogView
					.findViewById(R.id.submit_confirm);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(dialogView);

			final AlertDialog alert = builder.create();
			alert.show();
			// Back closes the prompt without saving a name but still opens the leaderboard.
			alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						alert.dismiss();
						startRank();
						return true;
					}
					return false;
				}
			});
			confirm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if (name.getText().toString() == null
							|| name.getText().toString().equals("")) {
						Toast.makeText(MoleGarden.this,
								"Please enter your name.", Toast.LENGTH_SHORT)
								.show();
					} else {
						// The check counts characters, so a 12-character name is accepted and a
						// 13-character one is rejected, leaving the dialog open.
						if(name.getText().toString().length()>12){
							Toast.makeText(MoleGarden.this,
									"Please make your name less then 12 words.", Toast.LENGTH_SHORT)
									.show();
						}else{
							// Saves the name and, in the same commit, sets the current mode's
							// upload flag, then moves on to the leaderboard.
							editor.putString("userName", name.getText().toString()).putBoolean(
										needUpLoadName, true).commit();
							alert.dismiss();
							startRank();
						}
						
					}

				}
			});
			return true;
    	}
    	return false;
    }

     /**
      * Uses the mode fields as they stand, so setMode must run first for the leaderboard to show
      * the right mode's score key and gameID.
      */
     public void startRank(){
         Dialog scoreDialog = new ScoreList(MoleGarden.this,R.style.myDialogTheme, R.layout.scores_list, getSharedPreferences(SPNAME, MODE_PRIVATE),scoreName,"userName",needUpLoadName,gameID,300,ModeName);
         scoreDialog.show();
     }
     
 	/**
 	 * Builds a Play Store link from this package name and offers plain-text sharing through a
 	 * chooser; any failure is only logged.
 	 */
 	public void toShare(){
		try {

			String applinks="https://play.google.com/store/apps/details?id="+getPackageName();
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT, "地鼠花园 - 花卉接水管");
			shareIntent.putExtra(Intent.EXTRA_TEXT, "刚发现一款非常好玩的接水管游戏： ("
					+ getResources().getString(R.string.app_name) + ").\n\n"+applinks+"\n\n探索地鼠花园，收集20余种特色花卉。 开发地鼠花园，让你的鲜花盛开满园！");
			startActivity(Intent.createChooser(shareIntent, TITLE));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    public void saveScore(int score){
    	// Only a score that beats the stored one is stored, and it raises the upload flag.
    	if(score>sp.getInt(scoreName, 0)){
			ed.putBoolean(needUpLoadName, true).commit();
			ed.putInt(scoreName, score).commit();
    	}
    }
    
    /**
     * Any value other than 0, 1 or 2 leaves the previous mode's keys in place, so saveScore and
     * startRank keep using that mode.
     */
    public void setMode(int mode){
    	//story=0 timeless=1 timed=2
    	if(mode==2){
    		scoreName = "45578";
    		needUpLoadName = "12365";
    		gameID = TIMED_GAMEID;
    		ModeName = "时间模式";
    	
    	}else if(mode==1){
    		scoreName = "45008";
    		needUpLoadName = "65320";
    		gameID = TIMELESS_GAMEID;
    		ModeName = "无限模式";
    	}else if(mode==0){
    		scoreName = "17343";
    		needUpLoadName = "10965";
    		gameID = STORY_GAMEID;
    		ModeName = "故事模式";
    	}
    }
    
    public void finishgame(){
    	
    	// Posting message 8 makes finish() run on the main thread even when the caller is on
    	// another thread.
    	handler.sendEmptyMessage(8);
    }
    
    public void receiveCmd(int cmd){
    	// cmd is a what-code from the handler's switch; a code with no case does nothing.
    	handler.sendEmptyMessage(cmd);
    }
    
    public void getPopPath(String path,int type){
    	// Ignores its arguments and at once reports a failed upload to native code, on the
    	// caller's thread.
    	UploadFinish(false);
    }
    
    public void getMoreGame(){
    	handler.sendEmptyMessage(40);
    }
    
    public void getFakeAdd(String fakeAdd){
    	// The package id goes into the bundle, and case 13 opens its store details page if it is
    	// not null.
    	Message msg= new Message();
    	Bundle bundle = new Bundle();
    	bundle.putString("fakeAdd", fakeAdd); 
    	msg.setData(bundle);
    	msg.what=13;
    	handler.sendMessage(msg);
    }
    
    /**
     * The handler opens the url; a null url opens nothing.
     */
    public void getUpdateUrl(String url){
    	Message msg= new Message();
    	Bundle bundle = new Bundle();
    	bundle.putString("url", url); 
    	msg.setData(bundle);
    	msg.what=12;
    	handler.sendMessage(msg);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

	/**
	 * Also called when a rewarded video completes; arg1 carries the amount through to BuySuccess.
	 */
	public void receivePurchCmdSuccess(int honor){
		Message msg= new Message();
		msg.what=10;
		msg.arg1=honor;
		handler.sendMessage(msg);
	}


	/**
	 * Leads to startPurchCmd, which ignores cmd and always shows the "IAP not supported" dialog
	 * with a Download button.
	 */
	public void buyKeys(int cmd){
		Message msg= new Message();
		msg.what=11;
		msg.arg1=cmd;
		handler.sendMessage(msg);
		
	}
	
	/**
	 * Implemented in the cocos2dcpp library loaded by the static block.
	 */
	private static native void UploadFinish(boolean success);
	private static native void BuySuccess(int cmd);

	public void startPurchCmd(int cmd) {
		Log.d(IabTAG, "Iab not supported");
		complain(1, "In-App Purchase", "IAP not supported in this Version. Please Download the IAP Version. Or Choose Get Free Stars Below!");
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Each start requests all three Chartboost ad kinds and clears their need-cache flags,
		// since a request is now pending.
		Chartboost.onStart(this);
		cbneedcach=false;
	    Chartboost.cacheInterstitial("Default");
	    cbMGneedcach=false;
	    Chartboost.cacheMoreApps("Default");
	    cbRWneedcach=false;
	    Chartboost.cacheRewardedVideo("Default");
	}

	@Override
	protected void onStop() {
		super.onStop();
		Chartboost.onStop(this);
	}

	
    private LinearLayout layout=null;
    private AdView adView=null;
	private InterstitialAd interstitial=null;
	/**
	 * Each need-cache flag turns true when a load fails and tells FSContextCache to request that
	 * ad kind again.
	 */
	private Boolean Admobneedcach = false,AdmobVISIBLE=false,cbneedcach=false,cbMGneedcach=false,cbRWneedcach=false;
	
	/**
	 * Puts a banner at the bottom center of an overlay on top of the GL view, begins loading an
	 * interstitial, and starts Chartboost; it runs from onCreate, so this happens before onStart
	 * requests the Chartboost ads.
	 */
	private void initAd(){
        layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
		layout.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
		
		adView= new AdView(this);
		adView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
		adView.setAdSize(AdSize.BANNER);
		
		layout.addView(adView);
		
        AdRequest adRequest = new AdRequest.Builder().build();
		
		adView.loadAd(adRequest);
		AdmobVISIBLE=true;
		addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		Admobneedcach=false;
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
	    AdRequest adRequestI = new AdRequest.Builder().build();
	    interstitial.loadAd(adRequestI);
	    interstitial.setAdListener(admoblistener);
	    cbneedcach=false;
	    cbMGneedcach=false;
	    cbRWneedcach=false;
	    String appId = "YOUR_CHARTBOOST_APP_ID";
	    String appSignature = "YOUR_CHARTBOOST_APP_SIGNATURE";
	    Chartboost.startWithAppId(this, appId, appSignature);
	    Chartboost.setDelegate(chartBoostDelegate);
	    Chartboost.onCreate(this);
	}
	
	
	/**
	 * A shown AdMob interstitial cannot be shown again, so onAdClosed loads a new one at once; a
	 * failed load only sets the flag and waits for FSContextCache.
	 */
	private AdListener admoblistener=new AdListener(){
		public void onAdLoaded(){
			Admobneedcach=false;
			if (showFsAds) {
				showFsAds = false;
				handler.sendEmptyMessage(32);
			}
		};
		public void onAdFailedToLoad(int errorCode){
			Admobneedcach=true;
		};
		public void onAdOpened(){
			
		};
		public void onAdClosed(){
			Admobneedcach=false;
			interstitial.loadAd(new AdRequest.Builder().build());
			
		};
		public void onAdLeftApplication(){
			
		};
	};
	
	 
	/**
	 * The should* callbacks return true so that Chartboost goes ahead, and the failure callbacks
	 * set the matching need-cache flag.
	 */
	private ChartboostDelegate chartBoostDelegate = new ChartboostDelegate() {

	    @Override
	    public boolean shouldRequestInterstitial(String location) {
	    	cbneedcach=false;
	        return true;
	    }
	    
	    @Override
	    public boolean shouldDisplayInterstitial(String location) {
	        return true;
	    }
	    
	    @Override
	    public void didCacheInterstitial(String location) {
	    	cbneedcach=false;
	    	if (showFsAds) {
				showFsAds = false;
				handler.sendEmptyMessage(32);
			}
	    }
	    
	    @Override
	    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
	    	cbneedcach=true;
	    }
	    
	    @Override
	    public void didDismissInterstitial(String location) {
	    }
	    
	    @Override
	    public void didCloseInterstitial(String location) {
	    }
	    
	    @Override
	    public void didClickInterstitial(String location) {
	    }
	    
	    @Override
	    public void didDisplayInterstitial(String location){
	    }
	    
	    @Override public void didFailToLoadMoreApps(String location, CBError.CBImpressionError error) {cbMGneedcach=true;}
	    @Override public void didDismissMoreApps(String location) { }
	    @Override public void didCloseMoreApps(String location) {}
	    @Override public void didClickMoreApps(String location) {}
	    @Override public void didDisplayMoreApps(String location) {}
	    
	    @Override
	    public boolean shouldRequestMoreApps(String location) {
	    	cbMGneedcach = false;
	    	return true;
	    }
	    
	    @Override
	    public boolean shouldDisplayMoreApps(String location) {
	        return true;
	    }
	    
	    @Override
	    public void didCacheMoreApps(String location) {
	    	cbMGneedcach = false;
	    }
	    
	    @Override
	    public void didFailToRecordClick(String uri, CBError.CBClickError  error) {
	    	// Shows the click URI, or "null" when it is missing, together with the error name in a
	    	// short toast.
	    	String message = "FAILED TO RECORD CLICK " + (uri == null ? "null" : uri) + ", error: " + error.name();
	    	Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
	    }
	    
	    @Override
	    public boolean shouldDisplayRewardedVideo(String location) {
	    	cbRWneedcach = false;
	    	return true;
	    }
	    
	    @Override
	    public void didCacheRewardedVideo(String location) {
	    	cbRWneedcach = false;
	    }
	    
	    @Override
	    public void didFailToLoadRewardedVideo(String location,
	            CBError.CBImpressionError error) {
	    	cbRWneedcach = true;
	    }
	    
	    @Override
	    public void didDismissRewardedVideo(String location) {
	    }
	    
	    @Override
	    public void didCloseRewardedVideo(String location) {
	    }
	    
	    @Override
	    public void didClickRewardedVideo(String location) {
	    }
	    
	    @Override
	    public void didCompleteRewardedVideo(String location, int reward) {
	    	//Let user get reward.
	    	receivePurchCmdSuccess(reward);
	    }

	    @Override
	    public void didDisplayRewardedVideo(String location) {
	    	
	    }
	};
	public void onPause()
	{
		super.onPause();
		// adView is created in onCreate through initAd, so it already exists in every later
		// lifecycle callback.
		adView.pause();
		Chartboost.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
		Chartboost.onResume(this);
	}
	  @Override
	    public void onDestroy() {
		  	adView.destroy();
	        super.onDestroy();
	        Chartboost.onDestroy(this);
	    }
	  
	  @Override
	    public void onBackPressed() {
	        
	        // Back only reaches an on-screen Chartboost impression; the activity itself ignores it.
	        if (Chartboost.onBackPressed()){
	            return;
	        }
	         else{
	        	
	         }
	    }
	  /**
	   * Shows a cached rewarded video, or otherwise a toast saying none is available, and then
	   * refills any ad kind whose last load failed.
	   */
	  private void CBRewardedVideo(){
		  if (Chartboost.hasRewardedVideo("Default")) {
		        Chartboost.showRewardedVideo("Default");
		    } else {
		    	Toast.makeText(getApplicationContext(), "暂无免费星星, 请稍后再试。", Toast.LENGTH_LONG).show();
		    }
		  	FSContextCache();
	  }
	  
	  private void CBMoreGame(){
		  if (Chartboost.hasMoreApps("Default")) {
			  Chartboost.showMoreApps("Default");
		  }
		  FSContextCache();
	  }
	  /**
	   * Requests again only the ad kinds whose flag is set. The Chartboost flags are cleared later
	   * by their should* or didCache callbacks, while the AdMob flag is cleared here before
	   * loading.
	   */
	  private void FSContextCache() {
		if(cbneedcach){
			Chartboost.cacheInterstitial("Default");
		}
		if(Admobneedcach){
			Admobneedcach=false;
			AdRequest adRequestI = new AdRequest.Builder().build();
		    interstitial.loadAd(adRequestI);
		}
		if(cbMGneedcach)
			Chartboost.cacheMoreApps("Default");
		if(cbRWneedcach)
			Chartboost.cacheRewardedVideo("Default");
	  }
	  
	  /**
	   * Prefers a cached Chartboost interstitial and falls back to a loaded AdMob one. The
	   * counters reset only if one was shown, so when neither is ready FsShowCount keeps its total
	   * and the next ShowAllFSAds call tries again.
	   */
	  private void FSContextShow(int type){
		  if(Chartboost.hasInterstitial("Default")){
	    		Chartboost.showInterstitial("Default");
	    		FsTurnCount=0;
	    		FsShowCount=0;
	    	}else{
	    		if (interstitial.isLoaded()){
	    			interstitial.show();
	    			FsTurnCount=0;
	    			FsShowCount=0;
	    		}
	    	}
	    	FSContextCache();
	  }
	  
	  private void FSShowExit(){}
	  
	  /**
	   * Adds a weight by caller code (0→4, 1→8, 2→5, 3→8, 100→5, any other code adds 0). It shows
	   * an interstitial after 100 ms once the total reaches 10, but never for code 2, which only
	   * refills the caches. For example, starting from 5, a call with 0 gives 9 and only caches; a
	   * second call gives 13 and shows an ad.
	   */
	  public void ShowAllFSAds(int currModeFather){
		  if(currModeFather==0){
			  FsShowCount+=4;
		  }else if(currModeFather==1){
			  FsShowCount+=8;
		  }else if(currModeFather==2){
			  FsShowCount+=5;
		  }else if(currModeFather==3){
			  FsShowCount+=8;
		  }else if(currModeFather==100){
			  FsShowCount+=5;
		  }
			if(FsShowCount>=10&&currModeFather!=2){
				handler.sendEmptyMessageDelayed(30, 100);
			}else{
				handler.sendEmptyMessage(31);
			}
	  }

}
