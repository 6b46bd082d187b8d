/*
 * Receives WeChat's answer to a login request and completes the login against the app's server.
 * onCreate shows a logging-in dialog, creates the handler, registers with the WeChat API and
 * passes the launching intent to handleIntent, which calls onResp. A granted auth whose state
 * matches LoginActivity.uuid starts WXLoginThread, which sends the returned code to the server
 * over HTTPS and posts the outcome to MyHandler. MyHandler runs on the main looper: on success it
 * records the session and opens FirstPageAfterLoginActivity, and on error it returns to
 * LoginActivity.
 */
package cn.ixleria.wxapi;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import cn.ixleria.R;
import cn.ixleria.config.ServerURL;
import cn.ixleria.ui.activity.FirstPageAfterLoginActivity;
import cn.ixleria.ui.activity.LoginActivity;
import cn.ixleria.util.HttpsHelper;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    /**
     * Message code posted to MyHandler for any failure, both from onResp and from WXLoginThread.
     */
    final public static int MESSAGE_SANFANG_LOGIN_ERROR = 1;
    /**第三方登录成功；*/
    private final static int MESSAGE_SANFANG_LOGIN_SUCCESS = 0;
    MyHandler myHandler;

    private IWXAPI api;

    //当前登陆时的位置
    public String location=null;

    //登陆中对话框
    private Dialog mLoginingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        SharedPreferences sp= PreferenceManager.getDefaultSharedPreferences(WXEntryActivity.this);
        // The stored address, or an empty string when none is saved, is later sent as the LOCATION
        // cookie.
        location=sp.getString("address","");
        setContentView(R.layout.activity_weixin_logining);
        initLoginingDlg();
        showLoginingDlg();
        // Must be created before handleIntent, because onResp may post to myHandler during that
        // call.
        myHandler=new MyHandler(Looper.myLooper(), this);
        this.api= WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        this.api.registerApp("YOUR_WECHAT_APP_ID");
        // Dispatches the WeChat result carried by the launching intent to onReq or onResp on this
        // object.
        this.api.handleIntent(getIntent(),this);
    }

    /**
     * Requests coming from WeChat are ignored; only responses are handled.
     */
    @Override
    public void onReq(BaseReq arg0) {

    }

    @Override
    public void onResp(BaseResp resp) {
        SendAuth.Resp authResp=(SendAuth.Resp) resp;
        switch (resp.errCode){
            case BaseResp.ErrCode.ERR_OK:
                /**认证成功*/
                String state=authResp.state;
                // Continue only if state matches LoginActivity.uuid and a non-empty code came
                // back. Otherwise the login fails.
                if(state!=null&&state.equals(LoginActivity.uuid)){
                    // The state check ties the response to the login request LoginActivity
                    // started, and a mismatch falls through to the error message.
                    String code=authResp.code;
                    if(code!=null&&!code.equals("")){
                        // The network call runs on its own thread, and the break skips the error
                        // message below.
                        WXLoginThread wtl=new WXLoginThread(ServerURL.wechatUrlafterAuth+code);
                        wtl.start();
                        break;
                    }
                }
                myHandler.sendEmptyMessage(MESSAGE_SANFANG_LOGIN_ERROR);
                break;
            // Denied and cancelled auth both go back to the login screen without a toast, while
            // other codes show one first.
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                //用户拒绝授权
                finish();
                startActivity(new Intent(WXEntryActivity.this, LoginActivity.class));
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                //用户取消
                finish();
                startActivity(new Intent(WXEntryActivity.this, LoginActivity.class));
                break;
            default:
                Toast.makeText(WXEntryActivity.this,"登录失败",Toast.LENGTH_SHORT).show();
                finish();
                startActivity(new Intent(WXEntryActivity.this, LoginActivity.class));
        }
    }

    /**初始化用户登陆进度Dialog*/
    private void initLoginingDlg() {
        mLoginingDlg=new Dialog(this,R.style.loginingDlg);
        mLoginingDlg.setContentView(R.layout.logining_dlg);
        Window window = mLoginingDlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        int cxScreen = outMetrics.widthPixels;
        int cyScreen = outMetrics.heightPixels;
        int dlgheight=(int)getResources().getDimension(R.dimen.loginingdlg_height);
        int dlglrMargin=(int)getResources().getDimension(R.dimen.loginingdlg_lr_margin);
        int dlgTopMargin=(int)getResources().getDimension(R.dimen.loginingdlg_top_margin);
        // The dialog's vertical offset is measured from centre. With a 1920 px screen, a 200 px
        // dialog and a 100 px top margin, y = -(1720)/2 + 100 = -760, which puts the top edge 100
        // px from the top.
        lp.y = -(cyScreen-dlgheight)/2+dlgTopMargin;
        lp.width = cxScreen;
        lp.height=dlgheight;
        // The user cannot dismiss the progress dialog by touching outside it, so only MyHandler
        // closes it.
        mLoginingDlg.setCanceledOnTouchOutside(false);
    }

    /**显示正在登陆对话框*/
    private void showLoginingDlg() {
        if(mLoginingDlg!=null){
            mLoginingDlg.show();
        }
    }

    /**关闭正在登陆对话框*/
    private void closeLoginingDlg() {
        if(mLoginingDlg!=null&&mLoginingDlg.isShowing()){
            mLoginingDlg.dismiss();
        }
    }

    /**
     * 自定义的handler，处理第三方登录的结果
     * */
    private class MyHandler extends Handler{
        private Context context;

        /**
         * The looper passed in is the main thread's, so handleMessage can update the dialog,
         * toasts and activities.
         */
        public MyHandler(Looper looper,Context c){
            super(looper);
            this.context=c;
        }

        @Override
        public void handleMessage(Message msg) {
            if(msg.what==MESSAGE_SANFANG_LOGIN_SUCCESS){
                String username=msg.getData().getString("username");
                String nickname=msg.getData().getString("nickname");
                //读取本次会话的sessionid
                SharedPreferences sp=PreferenceManager.getDefaultSharedPreferences(context);
                String sessionId=sp.getString("SESSIONID","");
                //将会话目前以来的第一次登录时间存储到会话数据库中
                SharedPreferences sp1=getSharedPreferences("privacycloud.sessiondb", Context.MODE_PRIVATE);
                SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd");
                String loginFirstDate=df.format(new Date());
                sp1.edit().putString(sessionId, loginFirstDate).commit();
                sp1.edit().putString("username",username).commit();
                sp1.edit().putString("nickname",nickname).commit();
                closeLoginingDlg();
                Toast.makeText(context,"登录成功",Toast.LENGTH_SHORT).show();
                Intent i=new Intent(context,FirstPageAfterLoginActivity.class);
                startActivity(i);
                // Finishes after starting the next screen, so back navigation does not return to
                // this activity.
                finish();
            }else if(msg.what==MESSAGE_SANFANG_LOGIN_ERROR){
                closeLoginingDlg();
                Toast.makeText(context,"登录失败",Toast.LENGTH_SHORT).show();
                finish();
                Intent i=new Intent(context,LoginActivity.class);
                startActivity(i);
            }

        }
    }

    private class WXLoginThread extends Thread{

        private String url;

        public WXLoginThread(String url) {
            this.url = url;
        }

        @Override
        public void run() {
            HttpsHelper helper=new HttpsHelper();
            try {
                helper.prepareHttpsConnection(url);
                //设置cookie，带上当前位置
                String cookie="LOCATION="+location;
                helper.setCookies(cookie);
                String result=helper.connect();
                System.out.println("结果输出"+result);
                if(result!=null){
                    JSONObject jObject=new JSONObject(result);
                    // A missing nickname, state or username key makes getString throw, which the
                    // catch below turns into a login error.
                    String nickname=jObject.getString("nickname");
                    /**用户登陆是否成功的标志*/
                    String state=jObject.getString("state");
                    String username=jObject.getString("username");
                    // Only a state of "success" counts, and any other value is reported as a
                    // failure.
                    if(state.equals("success")){
                        //将cookies的信息保留起来
                        helper.storeCookie(PreferenceManager.getDefaultSharedPreferences(WXEntryActivity.this));
                        //登陆成功
                        Message msg=myHandler.obtainMessage(MESSAGE_SANFANG_LOGIN_SUCCESS);
                        Bundle b=new Bundle();
                        b.putString("username",username);
                        b.putString("nickname",nickname);
                        msg.setData(b);
                        msg.sendToTarget();
                    }else {
                        //登陆失败
                        Message msg=myHandler.obtainMessage(MESSAGE_SANFANG_LOGIN_ERROR);
                        msg.sendToTarget();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception from the connection or the JSON parsing ends in the error message,
                // so the dialog is closed and LoginActivity is shown.
                Message msg=myHandler.obtainMessage(MESSAGE_SANFANG_LOGIN_ERROR);
                msg.sendToTarget();
            }
        }
    }

}
