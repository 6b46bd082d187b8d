/*
 * Confirms a finished registration by showing the phone number from the "phonenum" extra in
 * grouped form. Its back control returns to LoginActivity, clearing the screens above it, and
 * finishes this activity.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ixleria.R;

public class RegisterSuccessActivity extends Activity {
	private LinearLayout mLL_back;//返回按钮
	private String phoneNum;
	private TextView mtv_phonenum;//显示手机号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register_success);
		init();
	}

	private void init() {
		mLL_back = (LinearLayout)findViewById(R.id.ll_back);
		mtv_phonenum = (TextView)findViewById(R.id.tv_phonenum);//显示手机号的TextView
		mLL_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//返回登录界面
				Intent i = new Intent(RegisterSuccessActivity.this, LoginActivity.class);
				// With CLEAR_TOP, if LoginActivity is already in the task, the activities above it
				// are removed instead of stacking a new login screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
				// 销毁注册成功界面
				RegisterSuccessActivity.this.finish();
			}
		});

		phoneNum = getIntent().getStringExtra("phonenum");
		if(phoneNum!=null){
			// This expects at least 11 characters: 13812345678 is shown as "+86 138 1234 5678".
			String phoneNum_firstPart = phoneNum.substring(0,3);
			String phoneNum_secondPart = phoneNum.substring(3,7);
			String phoneNum_thirdPart = phoneNum.substring(7,11);
			mtv_phonenum.setText("+86 "+phoneNum_firstPart+" "+phoneNum_secondPart+" "+phoneNum_thirdPart);
		}
	}
}
