package com.weltaria.common.act;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.weltaria.common.BaseAct;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.ct.CtUrlParser;
import com.weltaria.common.ct.CvHelper;
import com.weltaria.common.ct.OnCvDataEvent;
import com.weltaria.common.ct.login.CtLoginHelper;
import com.weltaria.common.net.NetUserApp;

import java.util.Map;

public class LoginActivity extends BaseAct {

	protected EditText txt_User;
	protected EditText txt_Pass;
	protected TextView forget_password;
	protected CheckBox chk_AutoLogin;
	protected Button login_Bt;
	protected String returnurl=null;
	public Intent theIntent;
	protected ImageButton imgBtn_clearUsername;
	protected ImageButton imgBtn_clearPassword;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept in a field so onResume reads the latest intent; onNewIntent replaces it, because
		// getIntent alone would keep returning the first one.
		theIntent=this.getIntent();
		
	}
	
	@Override
	protected void onNewIntent(Intent intent){
		super.onNewIntent(intent);
		theIntent=intent;
		
	}
	
	@Override
	protected void setContentView(){
		super.setContentView();
		this.setContentView(R.layout.act_login);
	}
	
	@Override
	protected void initControls(){
		super.initControls();
		baseHelper.title_view.setText("登录");
		imgBtn_clearUsername = this.findViewById(R.id.clear_username);
		imgBtn_clearPassword = this.findViewById(R.id.clear_password);

		baseHelper.right_text.setText("注册");
		baseHelper.right_layout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				// Register is started by action, with the app package as category and isFromLogin
				// marking where the request came from.
				intent.setAction("com.weltaria.app.reg");
				intent.addCategory(UserApp.curApp().getPackageName());
				intent.putExtra("isFromLogin", true);
				startActivity(intent);
			}
		});
		// The listener stays attached, but the register entry is hidden.
		baseHelper.right_layout.setVisibility(View.GONE);
		txt_User = this.findViewById(R.id.account_name);
		txt_Pass = this.findViewById(R.id.password);

		setClearListener();

		// Pre-fills the user field from the lastUserName setting, with empty text as the default.
		String us = NetUserApp.curApp().getSharePrefParamValue("lastUserName","");
		if(us!=null) {



			txt_User.setText(us);
		}

		chk_AutoLogin = this.findViewById(R.id.auto_login);
		// Auto-login starts checked, and its state is passed to CtLoginHelper on every login.
		chk_AutoLogin.setChecked(true);
		login_Bt = this.findViewById(R.id.btn_ok);
		login_Bt.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doLogin("");
			}
		});
		Button login_Bt2 = this.findViewById(R.id.btn_ok2);

		login_Bt2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// This token lets doLogin go ahead even with an empty user name.
				doLogin("LOGIN_BY_CLIENT");
			}
		});
		forget_password = this.findViewById(R.id.forget_password);
		forget_password.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UserApp.curApp().findPassword(LoginActivity.this);
			}
		});
	}
	
	protected void setClearListener()
	{
		txt_User.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {

						// Reads the whole field rather than the change arguments, so the clear
						// button shows whenever any text is present.
						if (txt_User.getText().toString().length()>0){
							imgBtn_clearUsername.setVisibility(View.VISIBLE);
						}else {
							imgBtn_clearUsername.setVisibility(View.GONE);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

		txt_Pass.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start,
									  int before, int count) {

				if (txt_Pass.getText().toString().length()>0){
					imgBtn_clearPassword.setVisibility(View.VISIBLE);
				}else {
					imgBtn_clearPassword.setVisibility(View.GONE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
										  int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		txt_Pass.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Any editor action on the password field, such as the keyboard's done key, starts
				// a login; returning false still lets default handling run.
				doLogin("");
				return false;
			}
		});
		
		imgBtn_clearUsername.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txt_User.setText(null);
				txt_User.setTag(null);
				txt_User.requestFocus();
			}

		});
		imgBtn_clearPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				txt_Pass.setText(null);
				txt_Pass.setTag(null);
				txt_Pass.requestFocus();
			}

		});
	}

	protected void doLogin(String token){
		final String user = txt_User.getText().toString().trim();
		// The trimmed text is never null, so the length test is what rejects blank input: "  "
		// trims to "" and only a toast is shown, unless the token is LOGIN_BY_CLIENT.
		if(!"LOGIN_BY_CLIENT".equals(token)&&(user==null||user.length()==0)){
			NetUserApp.showToast(this, "请输入帐号");
			return;
		}
		OnCvDataEvent evt = new OnCvDataEvent(){
			@Override
			public void afterFetchData() {
				
			}

			@Override
			public void onDataLoaded(CvHelper dataLoader) {
				finishLogin();
			}

			@Override
			public void onDataError(String errMessage) {
				// Messages that mention an upgrade (升级) open the upgrade dialog; all others,
				// including empty ones, go to a plain failure message.
				if(!TextUtils.isEmpty(errMessage)&&errMessage.contains("升级")){
					showUpdate(errMessage);
				}else{
					NetUserApp.showMessage(LoginActivity.this, "登录失败", errMessage);
				}
			}

			@Override
			public void onDataCanceled() {
				
			}
		};

		// The password is sent untrimmed, unlike the user name.
		String pass = txt_Pass.getText().toString();
		CtLoginHelper.callLogin(this, user, pass, token, chk_AutoLogin.isChecked(), evt);
	}
	protected void showUpdate(String msg){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
         
		builder.setTitle("登录失败");
		builder.setMessage(msg);
		builder.setPositiveButton("升级",
			new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the download_url string resource; the cancel button has no listener
					// and simply closes the dialog.
					CtUrlHelper.gotoURL(LoginActivity.this, null, getString(R.string.download_url));
					dialog.dismiss();
				}
		
			}).setNegativeButton("取消", null);
		
		builder.show();
	}
	protected void finishLogin(){
		NetUserApp.curApp().setGParamValue("lastLoginStatMayChanged", "1");//标识登录状态可能已改变
		NetUserApp.showToast(this, "登录成功");
		// A returnurl of "refresh" only sets refresh_on_resume, and any other non-empty value is
		// opened as a URL. A null or empty value does neither, and the screen finishes in every
		// case.
		if("refresh".equals(returnurl)){
			NetUserApp.curApp().setGParamValue("refresh_on_resume", "1");
		}else
			if(returnurl!=null&&returnurl.length()>0){
			CtUrlHelper.gotoURL(this, null, returnurl);
		}
		finish();
	}

	public static void logout() {
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		String us = null;
		String pwd = null;
		String autologin=null;
		// Extras are read on every resume, and returnurl is reassigned each time, so a missing
		// extra resets it to null.
		Bundle ext = theIntent.getExtras();
		if(ext!=null){
			us = ext.getString("username");
			pwd = ext.getString("password");
	        returnurl = ext.getString("returnurl");
	        autologin = ext.getString("autologin");
	        // Blanking autologin in the intent stops the next resume with the same intent from
	        // logging in again, while the user name and password extras stay.
	        theIntent.putExtra("autologin", "");
		}
        // A loginInfo map in global params overrides the extras for all four values and is cleared
        // after one use.
        if(NetUserApp.curApp().getGParamObject("loginInfo")!=null){
        	@SuppressWarnings("unchecked") 
        	Map<String, String> loginInfo = (Map<String, String>) NetUserApp.curApp().getGParamObject("loginInfo");
        	us = loginInfo.get("username");
        	pwd = loginInfo.get("password");
        	autologin = loginInfo.get("autologin");
        	returnurl = loginInfo.get("returnurl");
        	NetUserApp.curApp().setGParamValue("loginInfo", null);
		}
        
        
		// The form is filled only when both values are present, so one missing value leaves both
		// fields unchanged.
		if(us!=null&&pwd!=null){
			txt_User.setText(us);
			txt_Pass.setText(pwd);
		}

        // Runs after the fields are filled, so doLogin reads the supplied credentials.
        if("1".equals(autologin)){
        	doLogin("");
        }
        
	}
	@Override
	protected void onPause(){
		super.onPause();
		BaseActivityHelper.onPause(this);
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		
	}
	
	public static class LoginUrlParser implements CtUrlParser{
		
		@Override
		public String getParserName(){
			return "LoginUrlParser";
		}
		@Override
		public String getDescribe(){
			return "登录URL，可传returnurl用于登录后跳转";
		}
		@Override
		public String getSampleUrl(){
			return "app://login/?returnurl=[[act://cv/?cvId=1234]]";
		}
		
		@Override
		public String getUrlProtocol() {
			return "app://login/";
		}
		
		@Override
		public boolean isMyUrl(String linkUrl) {
			return linkUrl.trim().startsWith("app://login/");
		}
	
		@Override
		public boolean gotoUrl(Context ctx, String url) {
			if (!isMyUrl(url))
				return false;

			// ctx must be an Activity, since it is cast before startActivity; the extra is added
			// only when returnurl is found in the url.
			Intent intent = new Intent(ctx, LoginActivity.class);
			String returnurl = CtUrlHelper.getUrlParamValue(url, "returnurl");
			if(returnurl!=null){
				intent.putExtra("returnurl", returnurl);
			}
			((Activity) ctx).startActivity(intent);
			return true;
		}
	}
}
