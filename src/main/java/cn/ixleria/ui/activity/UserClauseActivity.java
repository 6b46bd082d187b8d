/*
 * Shows the user agreement by loading an HTML page bundled in the app's assets into a WebView,
 * with a back bar that performs the normal back action.
 */
package cn.ixleria.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import cn.ixleria.R;

/**
 * 用户协议
 *
 */
public class UserClauseActivity extends Activity{
	private WebView wvUserClause;
	private LinearLayout llBack;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_userclause);

		wvUserClause = (WebView) findViewById(R.id.wv_userclause_activity_userclause);
		llBack = (LinearLayout)findViewById(R.id.ll_back_activity_userclause);

		wvUserClause.loadUrl("file:///android_asset/userclause.html");
		
		llBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
}
