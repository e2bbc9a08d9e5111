/*
 * Activity shown for an incoming push message. It displays the message in a non-cancelable alert,
 * registers itself in EBookCommonData and flags EBookData while it is alive. Later messages come
 * through getHandler(): a 9001 message is appended to the open alert. onCreate and every handled
 * message call onUpdate, which blacks out the background and wakes the screen when the screen is
 * off. Closing clears the stored message and finishes; when no app screen is running, the alert
 * also offers to open the library.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.View;

import jp.cybevel.ebook3.commondata.EBookCommonData;
import jp.cybevel.ebookset.base.EBookBaseActivity;
import jp.cybevel.ebookset.cloud.data.EBookData;
import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EBookGlobalDialog extends EBookBaseActivity {

	final String TAG = "EBookGlobalDialog";
	AlertDialog mAlertDialog = null;
	private View layout;

	String mMsg;

	/** 引数 */
	public	static	String[]	keysAndValues;

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9001) {
				EBookGlobalDialog.this.appendMsg((String) msg.obj);
			}
			onUpdate();
		}
	};

	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EBookUtil.LogI(TAG, "onCreate()");
        this.setContentView(R.layout.act_global);
        layout = findViewById(R.id.layout);

        EBookData.setDialogStart(true);

        EBookCommonData.setGlobalDialog(EBookGlobalDialog.this);
 
		// This is only a fallback: showQuesMsg replaces it with the stored push message when that
		// message is not empty.
		mMsg = getIntent().getStringExtra("extragcm");
		
        showQuesMsg();

        onUpdate();

        
    }

    @Override
    protected void onDestroy() {
    	EBookUtil.LogI(TAG, "onDestroy()");
    	
    	if(mAlertDialog != null){
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
    	}
		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification with id 1234 together with the dialog.
		nm.cancel(1234);

        EBookData.setDialogStart(false);
      
        // Clears the flag and the shared reference set in onCreate, so nothing reaches this
        // activity after it is destroyed.
        EBookCommonData.setGlobalDialog(null);
    	super.onDestroy();
    }
    
    
    private void quitProcess() {

        // 画面オフ時に設定した背景色を戻す
        layout.setBackgroundColor(0);
        
        
        EBookDataViewer.clearGcmMsg(EBookGlobalDialog.this);
        
        finish();
    }
    
    private void startLib() {
		// Launches only when the main library is not already running; a running one is left as it
		// is.
		if (EBookCommonData.getEBookMain() == null) {

			// ライブラリーへ移動
			Intent intent = new Intent(this, EBookUtil.getLauncherClass(EBookGlobalDialog.this));
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			if (keysAndValues != null) {
				int len = keysAndValues.length;
				for (int i = 0; i < len; i=i+2) {
					intent.putExtra(keysAndValues[i], keysAndValues[i+1]);
				}

				keysAndValues = null;
			}
			startActivity(intent);
		}
    }

    public void appendMsg(String msg){
    	// Needs mAlertDialog from showQuesMsg. Messages are joined by a blank line: "A" then "B"
    	// gives "A\n\nB".
    	mMsg += "\n\n"+msg;
    	mAlertDialog.setMessage(mMsg);
    }
    
    private void showQuesMsg() {
        if(mAlertDialog != null){
    		mAlertDialog.dismiss();
    		mAlertDialog = null;
    	}
        
		// The stored message is read and then cleared at once, so showing it again needs a newly
		// stored message.
		String msg = EBookDataViewer.getGcmMsg(EBookGlobalDialog.this);
		
		if(!msg.equals("")){
        	mMsg = msg;
        	EBookUtil.LogI(TAG, "GET message : " + mMsg);
		}
		EBookDataViewer.clearGcmMsg(EBookGlobalDialog.this);
		
        // When the library, viewer or detail screen is running, only Close is offered; otherwise
        // "open app" launches the library before quitting.
        if(EBookCommonData.getEBookMain() != null ||
        		EBookDataViewer.isViewerStart() || EBookDataViewer.isDetailStart()){
        	
            mAlertDialog  = new AlertDialog.Builder(this).setCancelable(false)
            .setIcon(EBookUtil.getLauncherIconResourceId(this))
            .setTitle(R.string.app_name)
            .setMessage(mMsg)
            .setPositiveButton(R.string.label_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitProcess();
                }
            })
            .show();
    	}else{
    		
    		
            mAlertDialog  = new AlertDialog.Builder(this).setCancelable(false)
            .setIcon(EBookUtil.getLauncherIconResourceId(this))
            .setTitle(R.string.app_name)
            .setMessage(mMsg)
            .setPositiveButton(R.string.label_open_app, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    startLib();
                    quitProcess();
                }
            })
            .setNegativeButton(R.string.label_close, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    quitProcess();
                }
            })
            
            .show();	 
    	}

    }

    
    public Handler getHandler() {
        return mHandler;
    }
    

    private void onUpdate() {
    	
    	// 画面がオンの場合は何もしない
    	@SuppressWarnings("deprecation")
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// With the screen on, nothing changes.
		if (pm.isScreenOn()) {
            return;
        }
    	
        // 画面オフ時は背景を黒にし、画面を点灯させる
        layout.setBackgroundColor(Color.BLACK);
        // After 200 ms, a wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen on, and
        // ON_AFTER_RELEASE keeps it lit a little while after release.
        new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
				@SuppressWarnings("deprecation")
				PowerManager.WakeLock wl = pm.newWakeLock(
						PowerManager.FULL_WAKE_LOCK|PowerManager.ACQUIRE_CAUSES_WAKEUP|PowerManager.ON_AFTER_RELEASE, "");
				wl.acquire(0);
			}
		}, 200);

    }
    
}
