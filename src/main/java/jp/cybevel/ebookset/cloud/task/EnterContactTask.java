/*
 * Fetches the contact for one menu entry in the background and then sends the user on. A spinner
 * that can't be cancelled shows from onPreExecute until onPostExecute. doInBackground reads
 * param[0] as a DataManager.MENU name and queries the contact URL through EnterContactHandler.
 * onPostExecute stores any non-empty result in DataManager, then chooses the mail or telephone
 * action, or a failure toast, based on whether a stored contact exists.
 */
package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.parser.EnterContactHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

public class EnterContactTask extends AsyncTask<String, Integer, Boolean>{

	private ProgressDialog mProgress;
	private EBookMainTop mAct;
	private String TAG = "EnterContactTask";
	private EnterContactHandler mHandler;
	
    public EnterContactTask(EBookMainTop act) {
        mAct = act;
    }
    
    @Override
    protected void onPreExecute() {
        EBookUtil.LogI(TAG, "onPreExecute()");
        mProgress = new ProgressDialog(mAct, R.style.pro_trans);
        mProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgress.setCancelable(false);
        mProgress.show();
        super.onPreExecute();
    }
	
	@Override
	protected Boolean doInBackground(String... param) {
		boolean isOK = false;
		mHandler = new EnterContactHandler();
		
		// valueOf throws IllegalArgumentException if param[0] is not exactly a MENU constant name,
		// so execute must be passed such a name.
		DataManager.MENU menu = DataManager.MENU.valueOf(param[0]);
		EBookAddData addData = EBookAddData.getIns();
		isOK = EBookUtil.connectServer(addData.getContactUrl(menu), "", mHandler);
		return isOK;
	}
	
    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        
    	// A failed or empty fetch keeps whatever contact was stored earlier.
    	if(result){
    		String tel = mHandler.getContact();
    		if(tel != null && !"".equals(tel)){
    			DataManager.setContact(tel);
    		}
    	}
    	// This tests the stored contact, not this request's result, so an old contact still leads
    	// to mail or telephone after a failure.
    	if(DataManager.getContact() != null && !"".equals(DataManager.getContact())){
    		// getContactResult chooses the action: true means mail, false means telephone.
    		if(EBookAddData.getIns().getContactResult()){
    			mAct.exeContactMail();
    		}else{
    			mAct.exeContactTel();
    		}
    	}else{
    		mAct.showToast(R.string.msg_get_company_fail);
    	}
        // The spinner is dismissed on every path, after the activity has been called.
        mProgress.dismiss();
        mProgress = null;
        super.onPostExecute(result);
    }
}
