/*
 * Login dialog that sends the trimmed input to a SecretTask and gets the result through its
 * Handler. On message 11000 the button is enabled again, and if EBookDataViewer still reports no
 * secret login, the host shows a failure alert.
 */
package jp.cybevel.ebookset.app1.PM0006657;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import jp.cybevel.ebookset.cloud.data.EBookDataViewer;
import jp.cybevel.ebookset.cloud.task.SecretTask;

public class EBookDialogSecretLogin extends Dialog{

	final String TAG = "EBookDialogSetting";
	EBookMainTop mLib ;

	EditText mEditLogin;
	Button mBtnLogin ;
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 11000:
				mBtnLogin.setEnabled(true);
				if(! EBookDataViewer.isSecretLogin()){
					mLib.showAlertDialog(R.string.msg_login_fail);
				}
				break;
			default:
				break;
			}
		}
	};
	public EBookDialogSecretLogin(EBookMainTop lib ) {
		super(lib);
		mLib = lib;

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_secret_login);
		mEditLogin = (EditText)findViewById(R.id.edit_login);
		mBtnLogin = (Button)findViewById(R.id.btn_login);

		mBtnLogin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Disabling the button keeps a second task from starting while one runs. It is
				// enabled again on 11000, or at once when the input is blank.
				v.setEnabled(false);
				String word = mEditLogin.getText().toString().trim();
				
				if (word.length() > 0) {
					SecretTask task = new SecretTask(mLib, mHandler);
					task.execute(word);
				}else{
					v.setEnabled(true);
				}
			}
		});

	
	}
	
	/**
	 * Empty override: the back key does not dismiss this dialog.
	 */
	@Override
	public void onBackPressed() {
	
		
	}
	
	
	void showKeypad(){
		
	}
}
