package jp.cybevel.ebookset.cloud.task;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import jp.cybevel.ebookset.app1.PM0006657.EBookMainTop;
import jp.cybevel.ebookset.app1.PM0006657.R;
import jp.cybevel.ebookset.cloud.data.EBookAddData;
import jp.cybevel.ebookset.cloud.data.enterprise.DataManager;
import jp.cybevel.ebookset.cloud.parser.EnterHpHandler;
import jp.cybevel.ebookset.cloud.utils.EBookUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class EnterHpTask extends AsyncTask<String, Integer, Boolean>{

	private ProgressDialog mProgress;
	private EBookMainTop mAct;
	private String TAG = "EnterHpTask";
	private EnterHpHandler mHandler;
	private String mTitle;
	
    public EnterHpTask(EBookMainTop act, String title) {
        mAct = act;
		mTitle = title;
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
		mHandler = new EnterHpHandler();
		
		// param[0] must be exactly a MENU constant name, or valueOf throws.
		DataManager.MENU menu = DataManager.MENU.valueOf(param[0]);
		EBookAddData addData = EBookAddData.getIns();
		String url = addData.getUrlHp(menu);
		String parameter = addData.getParamHp(menu);

		switch (menu) {
		case html1:
		case html2:
		case html3:
		case html4:
		case html5:
			// Cleared first so a failed html request leaves no earlier link behind, and the later
			// check shows the failure toast; the page opens inside, whatever the last link's web type.
			DataManager.setLinkHp(null);
			DataManager.setWebType("0");
			// The callback returns true only for a JSON reply whose "result" is "success". Any
			// other result, a missing key or bad JSON gives false.
			isOK = EBookUtil.connectServerForStringResponse(url, parameter, null, new EBookUtil.RunnableWithStringResponse() {

				@Override
				public boolean run(String response) {
					try {
						JSONObject jsonResponse = new JSONObject(response);
						String result = jsonResponse.getString("result");
						if (result.equals("success")) {
							String path = jsonResponse.getString("url");
							// The "url" value is turned into a full link by getUrlHtml before it
							// is stored.
							DataManager.setLinkHp(EBookAddData.getIns().getUrlHtml(path));
							return true;
						}
					} catch (JSONException e) {
						EBookUtil.LogE(TAG, "error " + e.getMessage());
					}
					return false;
				}
			});
			break;
		default:
			// The handler parses the reply; onPostExecute reads its address and web type.
			isOK = EBookUtil.connectServer(url, parameter, mHandler);
			break;
		}

		return isOK;
	}
	
    @Override
    protected void onPostExecute(Boolean result) {
        EBookUtil.LogI(TAG, "onPostExecute()");
        
    	if(result){
    		String address = mHandler.getAddress();
			// An address such as a bare host name, or one with another scheme like "ftp:", fails
			// this check and leaves the stored link and web type as they were.
			if (address != null && !"".equals(address) && (address.startsWith("http://") || address.startsWith("https://"))) {
				DataManager.setLinkHp(address);
				DataManager.setWebType(mHandler.getWebType());
				// Falls back to "0", the value the html branch uses, when the handler supplies no
				// web type.
				if (DataManager.getWebType() == null) {
					DataManager.setWebType("0");
				}
			}
    	}
    	// This tests the stored link, not this result, so a link kept from an earlier call still
    	// opens when the default request fails.
    	if(DataManager.getLinkHp()!=null && !"".equals(DataManager.getLinkHp())){
    		mAct.showLink(mTitle);
    	}else{
    		mAct.showToast(R.string.msg_get_company_fail);
    	}
        mProgress.dismiss();
        mProgress = null;
        super.onPostExecute(result);
    }
}
