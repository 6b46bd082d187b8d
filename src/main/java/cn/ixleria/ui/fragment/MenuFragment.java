/*
 * Settings menu that shows the account name and storage/traffic usage, with entries for logout,
 * about, metadata backup, metadata restore and feedback. onCreateView creates MyHandler on the
 * current looper, binds views, wires click listeners and reads the saved address into location.
 * location is used by the backup and restore dialogs and by the quota request. Each onResume runs
 * getSpacePortion on a worker thread, which sends the quota request over HTTPS with session
 * cookies and posts the raw response to MyHandler. MyHandler parses the JSON, caches remaining
 * space and flow in bytes in the default preferences, and updates the progress bar and text.
 */
package cn.ixleria.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.config.ServerURL;
import cn.ixleria.ui.activity.AboutActivity;
import cn.ixleria.ui.activity.FeedbackActivity;
import cn.ixleria.ui.dialog.ConfirmBackupMetadataDialog;
import cn.ixleria.ui.dialog.ConfirmLogoutDialog;
import cn.ixleria.ui.dialog.ConfirmRestoreMetadataDialog;
import cn.ixleria.util.HttpsHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuFragment extends Fragment{
	private RelativeLayout rlMenuLogout;
	private RelativeLayout rlMenuAbout;
	private RelativeLayout rlMenuMetaDataBackup;
	private RelativeLayout rlMenuMetaDataRestore;
	private RelativeLayout rlMenuFeedBack;
	private TextView tvAccount;
	private ProgressBar pbSpacePortion;
	private TextView tvSpacePortion;
	private MyHandler myHandler;
	private final static int QUERYQUOTASRESPONSE = 0;
	/**
	 * Set after init runs, but the listeners read it only when clicked, so they see the loaded
	 * value. It is empty when no address was saved.
	 */
	public String location=null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // Looper.myLooper() is the looper of the thread calling onCreateView, so quota results are
        // handled on that thread.
        myHandler = new MyHandler(Looper.myLooper(), getActivity());
	    View view=inflater.inflate(R.layout.fragment_menu, container, false);
	    findView(view);
	    init();
	    location=PreferenceManager.getDefaultSharedPreferences(getActivity()).
	    		getString("address", "");
	    return view;
	}
	
	public void onResume(){
		   super.onResume();
		   // Quota is refreshed each time the fragment resumes, not only when it is first created.
		   getSpacePortion();
	}
	
	private void findView(View v){
		rlMenuLogout=(RelativeLayout) v.findViewById(R.id.rl_menu_logout);
		rlMenuAbout=(RelativeLayout) v.findViewById(R.id.rl_menu_about);
		rlMenuMetaDataBackup = (RelativeLayout)v.findViewById(R.id.rl_menu_metadatabackup);
		rlMenuMetaDataRestore = (RelativeLayout)v.findViewById(R.id.rl_menu_metadatarestore);
		rlMenuFeedBack = (RelativeLayout)v.findViewById(R.id.rl_menu_feedback_fragment_menu);
		tvAccount=(TextView) v.findViewById(R.id.tv_menu_account);
		pbSpacePortion=(ProgressBar) v.findViewById(R.id.progressbar_spaceportion);
		tvSpacePortion=(TextView) v.findViewById(R.id.tv_spaceportion);
	}
	
	void init(){
	    SharedPreferences sp = getActivity().getSharedPreferences("privacycloud.sessiondb", Context.MODE_PRIVATE);
    	// The nickname is shown when it is non-empty; otherwise the username is shown, which may
    	// itself be empty.
    	String nickname = sp.getString("nickname","");
    	if(!nickname.equals(""))
    		tvAccount.setText(nickname);
    	else
    	{
    		String username = sp.getString("username", "");
    		tvAccount.setText(username);
    	}
	    // Each listener is attached only if its view exists in the inflated layout.
	    if(rlMenuLogout!=null)
	    rlMenuLogout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ConfirmLogoutDialog confirm = new ConfirmLogoutDialog(getActivity(),R.style.ConfirmloginoutDlg,R.layout.dialog_comfirmlogout);
					confirm.show();
				}

			});
	    if(rlMenuAbout!=null)
	    rlMenuAbout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(),AboutActivity.class));
			}

		});
	    if(rlMenuMetaDataBackup!=null)
	    rlMenuMetaDataBackup.setOnClickListener(new View.OnClickListener()
	    {

			@Override
			public void onClick(View arg0) {
				ConfirmBackupMetadataDialog confirm = new ConfirmBackupMetadataDialog(getActivity(),R.style.ConfirmloginoutDlg,R.layout.dialog_comfirmbackupmetadata,location);
				confirm.show();
			}
	    });
        
	    if(rlMenuMetaDataRestore!=null)
	    rlMenuMetaDataRestore.setOnClickListener(new View.OnClickListener()
	    {

			@Override
			public void onClick(View arg0) {
				ConfirmRestoreMetadataDialog confirm = new ConfirmRestoreMetadataDialog(getActivity(),R.style.ConfirmloginoutDlg,R.layout.dialog_comfirmrestoremetadata,location);
				confirm.show();
			}
	    });

		if(rlMenuFeedBack!=null)
			rlMenuFeedBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(),FeedbackActivity.class));
				}

			});
	}
	
	private void getSpacePortion()
	{
		new Thread() {
			public void run() {
				// Any exception leaves this marker, which the handler skips. The early return for
				// a missing session below posts no message at all.
				String response = "QueryQuotaError";                             
		        try {
		            String url = ServerURL.URIOfQueryQuota;
		        	HttpsHelper httpsHelper = new HttpsHelper();
		        	httpsHelper.prepareHttpsConnection(url);
		        	
		        	// Session values come from two stores: SESSIONID and JSESSIONID from the
		        	// default preferences, and username from privacycloud.sessiondb.
		        	String strSESSIONID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("SESSIONID", "");
		        	String strJSESSIONID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("JSESSIONID", "");
		            SharedPreferences sp = getActivity().getSharedPreferences("privacycloud.sessiondb", Context.MODE_PRIVATE);
		            String username = sp.getString("username", "");
		            // Without a SESSIONID or username the thread ends silently and the displayed
		            // usage stays unchanged. An empty JSESSIONID alone does not stop the request.
		            if(strSESSIONID.equals("") || username.equals(""))
		            	return;
		        	String locationCookies = "LOCATION=" + location + ";";
		        	// The cookie header takes the form
		        	// LOCATION=x;SESSIONID=s;USERNAME=u;JSESSIONID=j.
		        	httpsHelper.setCookies(locationCookies + "SESSIONID=" + strSESSIONID + ";" +
		        								"USERNAME=" + username + ";" +
		        								"JSESSIONID=" + strJSESSIONID);

		            response = httpsHelper.connect(); 
		        } catch (Exception e) {
		        }
		        // Posts the response from the worker thread to the handler, which updates the
		        // views on its own looper.
		        Message message = myHandler.obtainMessage(QUERYQUOTASRESPONSE, response);
		        myHandler.sendMessage(message);
			};
		}.start();
	}
	
	/**
	 * Runs on the looper given at construction and uses the stored context only to reach the
	 * default preferences.
	 */
	private class MyHandler extends Handler {
        private Context context;

        public MyHandler(Looper looper, Context context) {
                super(looper);
                this.context = context;
        }

        public void handleMessage(Message msg) {
                super.handleMessage(msg);
                String response = null;
                switch (msg.what) {
                case QUERYQUOTASRESPONSE:
                        response = (String) msg.obj;
                        // Both the error marker and an empty body are skipped, so the bar and text
                        // keep their previous values.
                        if(!"QueryQuotaError".equals(response) && !"".equals(response)) {
                        	try {
                        		JSONObject jObject = new JSONObject(response);
                        		double spaceLimit = jObject.getDouble("spaceLimit");
                        		double usedSpace = jObject.getDouble("usedSpace");
                        		double usedFlow = jObject.getDouble("usedFlow");
                        		double flowLimit = jObject.getDouble("flowLimit");
                        		// 保存剩余空间
                        		double remainingSpace = (spaceLimit - usedSpace) * 1024 * 1024;// 以byte为单位
                        		double remainingFlow = (flowLimit - usedFlow) * 1024 * 1024;
                        		SharedPreferences pref = PreferenceManager.
                        				getDefaultSharedPreferences(context);
                    			SharedPreferences.Editor editor = pref.edit();
                        		// Stored under remainingSpace, the key ChooseFile_VideoFragment
                        		// compares with the size of its selection.
                        		editor.putFloat("remainingSpace", (float)remainingSpace);
                        		editor.putFloat("remainingFlow", (float)remainingFlow);
                        		editor.commit();
                                
                        		// The percentage is truncated: 24/1024 = 0.0234, times 100 = 2.34,
                        		// so the bar shows 2.
                        		double percentOfUsedSpace = usedSpace / spaceLimit;
                        		int percentOfUsedSpace_int = (int) (percentOfUsedSpace * 100);
                        		pbSpacePortion.setProgress(percentOfUsedSpace_int);
                        		tvSpacePortion.setText("空间使用情况" + usedSpace + "M / " + spaceLimit +
                        								"M\n流量使用情况" + usedFlow + "M / " + flowLimit + "M");
                        	} catch(JSONException e) {
                        		e.printStackTrace();
                        	}
                        }
                        break;
                }
        }
	}
}
