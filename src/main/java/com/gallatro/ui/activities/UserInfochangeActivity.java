/*
 * Lets the user edit phone number, nickname, sex and an optional email and submit them to the
 * server. onCreate wires the views, reads the saved token from the "State" preferences and
 * pre-fills or locks the phone field from the launching intent, while the radio group keeps sexStr
 * current. The submit button validates input, shows a progress dialog and calls sendInfoToHttp.
 * Its worker thread stores the server reply in lst and signals mHandler, which on the main thread
 * dismisses the dialog, turns the first reply element into a toast and finishes the activity on
 * success.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.StringUtils;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 用户信息修改界面
 *
 */
public class UserInfochangeActivity extends Activity{
	
	private Button btn_to_commits;
	/* 声明一个ProgressDialog */
	private ProgressDialogUtils progressDialog;
	private EditText edtxtPhones, edtxtnicks,edtxtMails;
	// 男女radiogroup
	RadioGroup sexgroup;
	RadioButton femalebtn ,maleRadiobtn;
	
	String tokenString = null;
	/**
	 * Reply from HttpService.amendUserInfo, written by the worker thread and read by mHandler
	 * after the message is posted; element 0 is the result code.
	 */
	ArrayList<String> lst = null;
	
	/**
	 * Sex code sent to the server: "1" male, "0" female, "-1" for any other checked id; it stays
	 * "-1" until the user picks a button.
	 */
	private String sexStr ="-1";   //这里要设置个初始值
	
	private Button changeInfo_back = null;
	
	/**
	 * Holds the "isnumber" intent extra at first, then the phone field's text once the user
	 * submits.
	 */
	String strPh = "";
	
	/**
	 * Nickname as submitted, cut to at most six characters.
	 */
	private String strSu = "";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);//添加activity到队列中
		setContentView(R.layout.usercomit);
		// Requires the launching intent to carry extras with an "isnumber" string, since
		// strPh.trim() is called on it below.
		strPh = this.getIntent().getExtras().getString("isnumber");
		edtxtPhones = (EditText) this.findViewById(R.id.edtxtPhones);
		edtxtPhones.setOnFocusChangeListener(foucusLister);
		edtxtnicks = (EditText) this.findViewById(R.id.edtxtnicks);
		edtxtnicks.setOnFocusChangeListener(foucusLister);
		edtxtMails = (EditText) this.findViewById(R.id.edtxtMails);
		edtxtMails.setOnFocusChangeListener(foucusLister);
		btn_to_commits = (Button) this.findViewById(R.id.btn_to_commits);
		changeInfo_back = (Button) UserInfochangeActivity.this.findViewById(R.id.changeInfo_back);
		changeInfo_back.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				UserInfochangeActivity.this.finish();
				
			}
		});
		sexgroup = (RadioGroup) UserInfochangeActivity.this.findViewById(R.id.radsex);
		maleRadiobtn =(RadioButton) UserInfochangeActivity.this.findViewById(R.id.radio_male);
		femalebtn = (RadioButton) UserInfochangeActivity.this.findViewById(R.id.radio_female);			
		SharedPreferences sPreferences = getSharedPreferences("State", Context.MODE_PRIVATE);	
		tokenString = sPreferences.getString("token", null);
		// A missing, empty or literal "null" token is replaced by the string "token", so the
		// request always carries a value.
		if(tokenString==null||tokenString.equals("")||tokenString.equals("null"))
			tokenString = "token";
		
		// 手机号码
		sPreferences.getString("phoneNum", "");
		// A known number is shown, and if the "isExchangePhoneFee" flag in "userinfos" is true it
		// is also locked against editing; focus then moves to the nickname.
		if(!strPh.trim().equals("")){			
			edtxtPhones.setText(strPh);
			// --------------取得兑换话费的Preferences
			SharedPreferences isExchangePhoneFeePref = getSharedPreferences("userinfos", Context.MODE_PRIVATE);
			boolean isExchange = isExchangePhoneFeePref.getBoolean("isExchangePhoneFee", false);
			if(isExchange){
				// 输入框无焦点
				edtxtPhones.setEnabled(false);
				edtxtPhones.setFocusable(false);
			}
			// 输入框获得焦点
			edtxtnicks.setFocusable(true);
			edtxtnicks.requestFocus();
		}else{
			edtxtPhones.setHint("请输入手机号码:(必填)");
			edtxtPhones.setEnabled(true);
			edtxtPhones.setFocusable(true);
		}
		
		 //对radiogroup  进行监听
		sexgroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {				
				if (checkedId==maleRadiobtn.getId()){
					sexStr="1";					
				}else if (checkedId==femalebtn.getId()){
					Log.v("checkids","---->"+checkedId);
					sexStr="0";		
				}else{
					//其他的设置为-1
					sexStr="-1";		
				}
			}
		});

		btn_to_commits.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 判断网络状态
				if (Tools.getInstance().isNetworkConnected(UserInfochangeActivity.this)) {				
						// 提交服务器更改信息
						String phoneStr = edtxtPhones.getText().toString();
						// 原始nickname
						String nickStr = edtxtnicks.getText().toString();
						// 邮箱
						String emailStr = edtxtMails.getText().toString();
						// Phone and nickname are both required; the email is optional but must
						// pass StringUtils.isEmail when given.
						if(!nickStr.equals("") && !phoneStr.equals("")){
							//判断到底是汉字还是英文
							if(nickStr.length()>=6){							
								if(nickStr.getBytes().length==nickStr.length())
									strSu = nickStr.substring(0,6);
								else
									strSu = nickStr.substring(0,6);
								
							}else{
								strSu = nickStr;
							}
							// 提交输入框中的手机号码
							strPh = phoneStr;
							
								// An empty email skips validation. An invalid one only shows a
								// toast and sends nothing, so no dialog is opened.
								if(!emailStr.equals("")){								
									if (!StringUtils.isEmail(emailStr)) {
										Toast.makeText(UserInfochangeActivity.this, "邮箱格式不对或为空", Toast.LENGTH_LONG).show();
									} else {				
										//显示提示框
										progressDialog = ProgressDialogUtils.createDialog(UserInfochangeActivity.this).setMessage("提交数据...");
										progressDialog.show();
										//发送到网络中						
										sendInfoToHttp(tokenString,strPh,strSu,sexStr,emailStr);
									}					
								}else{
									progressDialog = ProgressDialogUtils.createDialog(UserInfochangeActivity.this).setMessage("提交数据...");
									progressDialog.show();
									//发送到网络中						
									sendInfoToHttp(tokenString,strPh,strSu,sexStr,emailStr);
								}						
						}else{
							showToast("手机号码,昵称不能为空",R.drawable.face_fale_nobg);
						}	
					
				} else {		
					String ErrorStr = getResources().getString(R.string.net_error);
					showToast(ErrorStr,R.drawable.face_fale_nobg );
				}
			}
		});
	}
	/**
	 * Shows a long custom toast from the errer_toast layout with the given drawable and text,
	 * anchored top-center. The y offset is half the screen height, e.g. 960 on a 1920 screen; the
	 * x offset is screenWidth>>9, e.g. 2 for 1080.
	 */
	private void showToast(String str,int id){		
		View layout = getLayoutInflater().inflate(R.layout.errer_toast,null);
		ImageView image = (ImageView)layout.findViewById(R.id.error_img);
		image.setImageResource(id);
		TextView tv = (TextView)layout.findViewById(R.id.error_contents );
		tv.setText(str);
		Toast toast = new Toast(UserInfochangeActivity.this);
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, Tools.screenWidth>>9, Tools.screenHeight>>1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);	
		toast.show();		
	}
	
	/**
	 * 把数据发送到网络中，并中事情处理
	 */
	private void sendInfoToHttp(final String tokenString,final String phoneStr,final String nickStr,final String sexStr,final String emailStr) {
		// The request runs off the main thread, and its result reaches the UI only through
		// mHandler, because views may only be touched on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				lst = HttpService.amendUserInfo(tokenString, phoneStr, nickStr, sexStr,
						emailStr);
				mHandler.sendEmptyMessage(0);
			}

		}).start();
	}

	/**
	 * Built with the default constructor while the activity is created on the main thread, so
	 * handleMessage runs there. A null or empty lst, or an unknown code, dismisses the dialog and
	 * shows the generic network toast. "1" shows success and finishes; "-15", "-16", "-17" and
	 * "-88" each get their own failure toast.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if(lst!=null&&lst.size()!=0){			
				progressDialog.dismiss();
			if(lst.get(0).equals("1")){
				showToast("信息更新成功!", R.drawable.face);
				UserInfochangeActivity.this.finish();
			}else if(lst.get(0).equals("-15")){
				showToast("手机号码已绑定!", R.drawable.face_fale_nobg);
			}else if(lst.get(0).equals("-16")){
				showToast("昵称已存在!", R.drawable.face_fale_nobg);
			}else if(lst.get(0).equals("-17")){
				showToast("该手机已经绑定过号码，请不要重复绑定其他号码!", R.drawable.face_fale_nobg);
			}else if(lst.get(0).equals("-88")){
				showToast("非法输入，昵称只能由中文字母,数字组成!", R.drawable.face_fale_nobg);
			}else{
				showToast("网络状态不佳,请稍后再试", R.drawable.face_fale_nobg);
			}
			}else{
				progressDialog.dismiss();
				showToast("网络状态不佳,请稍后再试", R.drawable.face_fale_nobg);
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * Caps the text at 10 characters. onTextChanged keeps the current text; on an 11th character
	 * afterTextChanged deletes the character before the phone field's cursor and writes the result
	 * into the nickname field.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		public void afterTextChanged(Editable s) {
			editStart = edtxtPhones.getSelectionStart();
			editEnd = edtxtPhones.getSelectionEnd();
			if (temp.length() > 10) {
				Toast.makeText(UserInfochangeActivity.this, "你输入的字数已经超过了限制！",
						Toast.LENGTH_SHORT).show();
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				edtxtnicks.setText(s);
				edtxtnicks.setSelection(tempSelection);
			}
		}
	};

	// 自定义焦点监听事件
	private View.OnFocusChangeListener foucusLister = new View.OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// The cast relies on this listener being set only on the three EditText fields in
			// onCreate.
			EditText editText = (EditText) v;
			// Gray text and hint mark an unfocused field, blue a focused one.
			if (!hasFocus) {
				// 失去焦点的颜色
				Log.v("jd", "失去焦点");
				editText.setHintTextColor(getResources().getColor(
						R.color.text_gray));
				editText.setTextColor(getResources()
						.getColor(R.color.text_gray));
			} else {
				// 获得焦点的颜色
				Log.v("jd", "get焦点");
				editText.setHintTextColor(getResources().getColor(
						R.color.back_blue));
				editText.setTextColor(getResources().getColor(
						R.color.back_blue));
			}
		}
	};

	public void sendTo() {
		new Thread(new Runnable() {
			@Override
			public void run() {

			}
		}).start();
	}

	public boolean ischose(String s) {
		String regex = "^[a-zA-Z0-9\u4E00-\u9FA5]+$"; // 正则表达式
		Pattern pattern = Pattern.compile(regex);
		Matcher match = pattern.matcher(s);
		boolean b = match.matches(); // 当条件满足时，将返回true，否则返回false
		return !b;
	}
protected void onPause() {
	super.onPause();
	// Paired with MobclickAgent.onResume so the analytics library can time the visible session.
	MobclickAgent.onPause(this);
}
@Override
protected void onResume() {
	super.onResume();
	MobclickAgent.onResume(this);
}
}
