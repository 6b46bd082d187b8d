/*
 * Confirms a finished password change, showing the phone number passed in the "phonenum" extra,
 * and sends the user back to the login screen from either the on-screen back row or the system
 * back key.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixleria.R;

public class ChangePasswordSuccessActivity extends Activity {
	private TextView tv_phonenum;
	private LinearLayout ll_inputnewpasswordactivity_back;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepassword_success);
		init();
		
	}
	private void init(){
		String phoneNum = getIntent().getStringExtra("phonenum");
		tv_phonenum = (TextView) findViewById(R.id.tv_phonenum);
		// A null or empty number leaves the layout's own text in place.
		if(phoneNum != null && !phoneNum.equals("")){
			tv_phonenum.setText(phoneNum);
		}
		ll_inputnewpasswordactivity_back = (LinearLayout) findViewById(R.id.ll_inputnewpasswordactivity_back);
		ll_inputnewpasswordactivity_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@Override
	public void onBackPressed() {
		// With CLEAR_TOP, if a LoginActivity already sits in the task, the activities above it are
		// closed; finish() then closes this screen in any case.
		Intent backToLoginActivity = new Intent(ChangePasswordSuccessActivity.this, LoginActivity.class);
		backToLoginActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(backToLoginActivity);
		finish();
	}
}
