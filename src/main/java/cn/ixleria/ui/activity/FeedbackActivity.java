/*
 * Collects user feedback from six option rows, whose checkboxes flip when their row is tapped,
 * plus free-text advice and contact fields. On submit, the checkbox states and the URL-encoded
 * texts are packed into a JSON object. That object is appended to the feedback URL and sent on a
 * background thread over HTTPS, with session cookies read from shared preferences. The screen
 * thanks the user and finishes at once, without waiting for the request.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.ixleria.R;
import cn.ixleria.config.ServerURL;
import cn.ixleria.util.CommonUtils;
import cn.ixleria.util.HttpsHelper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {

	Button btnSubmitFeedBack;
	LinearLayout llBack;
	LinearLayout ll_a;
	LinearLayout ll_b;
	LinearLayout ll_c;
	LinearLayout ll_d;
	LinearLayout ll_e;
	LinearLayout ll_f;
	CheckBox cb_a;
	CheckBox cb_b;
	CheckBox cb_c;
	CheckBox cb_d;
	CheckBox cb_e;
	CheckBox cb_f;
	EditText et_advice;
	EditText et_contact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		llBack = (LinearLayout) findViewById(R.id.ll_back_activity_feedback);
		llBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		ll_a = (LinearLayout) findViewById(R.id.ll_select_activity_feedback_a);
		ll_b = (LinearLayout) findViewById(R.id.ll_select_activity_feedback_b);
		ll_c = (LinearLayout) findViewById(R.id.ll_select_activity_feedback_c);
		ll_d = (LinearLayout) findViewById(R.id.ll_select_activity_feedback_d);
		ll_e = (LinearLayout) findViewById(R.id.ll_select_activity_feedback_e);
		ll_f = (LinearLayout) findViewById(R.id.ll_select_activity_feedback_f);
		cb_a = (CheckBox) findViewById(R.id.cb_checkbox_activity_feedback_a);
		cb_b = (CheckBox) findViewById(R.id.cb_checkbox_activity_feedback_b);
		cb_c = (CheckBox) findViewById(R.id.cb_checkbox_activity_feedback_c);
		cb_d = (CheckBox) findViewById(R.id.cb_checkbox_activity_feedback_d);
		cb_e = (CheckBox) findViewById(R.id.cb_checkbox_activity_feedback_e);
		cb_f = (CheckBox) findViewById(R.id.cb_checkbox_activity_feedback_f);
		et_advice = (EditText) findViewById(R.id.et_advice_activity_feedback);
		et_contact = (EditText) findViewById(R.id.et_contact_activity_feedback);
		btnSubmitFeedBack = (Button) findViewById(R.id.btn_submit_feedback_activity_feedback);
		init();
	}

	private void init() {
		// Each row gets its own listener bound to its checkbox, so tapping anywhere in the row
		// toggles that box.
		ll_a.setOnClickListener(new LlSelectListener(cb_a));
		ll_b.setOnClickListener(new LlSelectListener(cb_b));
		ll_c.setOnClickListener(new LlSelectListener(cb_c));
		ll_d.setOnClickListener(new LlSelectListener(cb_d));
		ll_e.setOnClickListener(new LlSelectListener(cb_e));
		ll_f.setOnClickListener(new LlSelectListener(cb_f));
		btnSubmitFeedBack.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean cbAchecked = cb_a.isChecked();
				boolean cbBchecked = cb_b.isChecked();
				boolean cbCchecked = cb_c.isChecked();
				boolean cbDchecked = cb_d.isChecked();
				boolean cbEchecked = cb_e.isChecked();
				boolean cbFchecked = cb_f.isChecked();
				String strAdvie = "";
				if (et_advice != null)
					strAdvie = et_advice.getText().toString();
				String strContact = "";
				if (et_contact != null)
					strContact = et_contact.getText().toString();
				// Checkbox states go under the keys "1" to "6" in row order a to f. The texts are
				// URL-encoded with UTF-8 first, so "a b" is stored as "a+b" and Chinese characters
				// become %XX byte escapes.
				JSONObject jobject = new JSONObject();
				try {
					jobject.put("1", cbAchecked);
					jobject.put("2", cbBchecked);
					jobject.put("3", cbCchecked);
					jobject.put("4", cbDchecked);
					jobject.put("5", cbEchecked);
					jobject.put("6", cbFchecked);
					
					try {
						jobject.put("advice", URLEncoder.encode(strAdvie,"utf-8"));
						jobject.put("contact", URLEncoder.encode(strContact,"utf-8"));
					} catch (UnsupportedEncodingException e) {
						// On this path the advice and contact keys are left out of the object,
						// while the six box states are still sent.
						e.printStackTrace();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The request carries the feedback only in this URL, with the JSON text following
				// the base address directly.
				final String feedbackUrl = ServerURL.URIofFeedback
						+ jobject.toString();
				// Network work runs on a new thread so the click handler returns at once; its
				// errors are only printed, and the user is not told about a failed send.
				new Thread() {
					@Override
					public void run() {
						// 用https发送反馈信息
						HttpsHelper httpsHelper = new HttpsHelper();
						try {
							httpsHelper.prepareHttpsConnection(feedbackUrl);
							// Missing preference values fall back to empty strings, so the cookie
							// header is still built; with no stored address, for example, it ends
							// in ";LOCATION=".
							String strSESSIONID = PreferenceManager.getDefaultSharedPreferences(
									FeedbackActivity.this).getString("SESSIONID",
									"");
							String strJSESSIONID = PreferenceManager.getDefaultSharedPreferences(
									FeedbackActivity.this).getString("JSESSIONID", "");
							String location = PreferenceManager.getDefaultSharedPreferences(
									FeedbackActivity.this).getString("address", "");
							// The user name comes from a separate private preference file, unlike
							// the other three values, which come from the default preferences.
							String username =getSharedPreferences("privacycloud.sessiondb", MODE_PRIVATE).getString("username", "");

							// Cookies are joined with ';' in a fixed order: SESSIONID, USERNAME,
							// JSESSIONID, LOCATION.
							httpsHelper
									.setCookies("SESSIONID=" + strSESSIONID + ";USERNAME=" + username+ ";JSESSIONID=" + strJSESSIONID
											+ ";LOCATION=" + location);
							httpsHelper.connect();
							
						} catch (KeyManagementException e) {
							e.printStackTrace();
						} catch (NoSuchAlgorithmException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}

					}
				}.start();
				// These run right after start(), so the thanks appears and the screen closes
				// whether or not the send later succeeds; the thread keeps using this activity for
				// its preference reads.
				CommonUtils.Toast(FeedbackActivity.this, "谢谢，您的反馈我们前进的动力!");
				finish();
			}
		});
	}

	/**
	 * Toggles a checkbox when its surrounding row is tapped; the box itself keeps its own tap
	 * handling.
	 */
	private class LlSelectListener implements OnClickListener {

		CheckBox checkBox;

		LlSelectListener(CheckBox cb) {
			checkBox = cb;
		}

		@Override
		public void onClick(View v) {
			if (checkBox.isChecked()) {
				checkBox.setChecked(false);
			} else {
				checkBox.setChecked(true);
			}
		}

	}

}
