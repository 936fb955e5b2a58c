/*
 * Collects a donor's nickname, 11-character phone number and gender, then submits them with a task
 * ID and saved login token on a worker thread. The worker stores the server's reply list in a
 * shared field and signals mHandler, which reads it on the main thread and shows either a success
 * dialog or a failure toast. The entered details are saved to preferences before each submission
 * and filled back into the form on the next launch. From the success dialog the user can open a
 * list of three share targets.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessInfo;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.AppConfig;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.QQWeiboHelper;
import com.gallatro.utils.SinaWeiboHelper;
import com.gallatro.utils.StringUtils;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 捐赠信息提交界面
 */
public final class DonateCommitActivity extends Activity {

	private EditText edtxtPhones, edtxtnicks;
	private Button btn_to_commits;
	private RadioGroup sexgroup;
	private RadioButton maleRadiobtn, femalebtn;
	/**
	 * Reply from the donation request, written by the worker thread and read by mHandler once
	 * signalled; index 0 holds the result code and index 2 the success message.
	 */
	private ArrayList<String> lst = null;
	private String taskID;
	private String userName;
	private String userPhones;
	/**
	 * Gender code sent to the server: "1" male, "0" female, "-1" when neither button is checked.
	 */
	private String userSex = "-1";
	private String tokenString = null;
	private ProgressDialogUtils progressDialog;
	private Button donate_back = null;
	private String strScoreName = "";
	private TextView txt_score_to_jz = null;
	private String credonate = "";

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog to build the share list.
	 */
	private final int ICON_LIST_DIALOG = 1;
	/**
	 * Share icons in list order; positions 0, 1 and 2 must line up with the R.array.isshare labels
	 * and the cases in onCreateDialog.
	 */
	private int[] imgids = new int[] { R.drawable.account_ic_share_sina,
			R.drawable.account_ic_share_tencent, R.drawable.account_ic_share_sms };

	/**
	 * 初始化view
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(DonateCommitActivity.this);
		setContentView(R.layout.donatecomit);
		// Expects extras with a non-null "scorename", since trim is called on it just below.
		Bundle bunder = this.getIntent().getExtras();
		taskID = bunder.getString("taskID");
		strScoreName = bunder.getString("scorename");
		credonate = bunder.getString("creditdonate");

		txt_score_to_jz = (TextView) findViewById(R.id.txt_score_to_jz);
		if (!strScoreName.trim().equals("")){
			txt_score_to_jz.setVisibility(View.VISIBLE);
			txt_score_to_jz.setText(strScoreName);
		}else{
			txt_score_to_jz.setVisibility(View.GONE);
		}
		edtxtPhones = (EditText) findViewById(R.id.id_donate_edtxtPhones);
		edtxtPhones.setOnFocusChangeListener(foucusLister);
		edtxtnicks = (EditText) findViewById(R.id.id_donate_edtxtnicks);
		edtxtnicks.setOnFocusChangeListener(foucusLister);
		btn_to_commits = (Button) findViewById(R.id.id_donate_btn_to_commits);
		donate_back = (Button) findViewById(R.id.donate_back);
		donate_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				DonateCommitActivity.this.finish();
			}
		});
		sexgroup = (RadioGroup) findViewById(R.id.id_donate_radsex);
		maleRadiobtn = (RadioButton) findViewById(R.id.id_donate_radio_male);
		femalebtn = (RadioButton) findViewById(R.id.id_donate_radio_female);

		SharedPreferences share = getSharedPreferences("State", MODE_PRIVATE);
		tokenString = share.getString("token", null);
		// A missing token or the literal string "null" is replaced by the placeholder "token", so
		// the request always carries some token value.
		if (tokenString == null || "null".equals(tokenString)) {
			tokenString = "token";
		}

		SharedPreferences sharedPreferences = getSharedPreferences("donate_info", Context.MODE_PRIVATE);
		// The form is prefilled only when all three keys exist, so a partial earlier save never
		// half-fills the form.
		if(sharedPreferences.contains("username") && sharedPreferences.contains("usermobile") && sharedPreferences.contains("usersex")){
			userName = sharedPreferences.getString("username", "");
			userPhones = sharedPreferences.getString("usermobile", "");
			userSex = sharedPreferences.getString("usersex", "-1");
			edtxtnicks.setText(userName);
			edtxtPhones.setText(userPhones);
			// A stored code other than "1" or "0" leaves both buttons unchecked, while userSex
			// keeps the stored value.
			if(userSex.equals("1"))
				maleRadiobtn.setChecked(true);
			else if(userSex.equals("0"))
				femalebtn.setChecked(true);
		}
		sexgroup.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == maleRadiobtn.getId()) {
					userSex = "1";
				} else if (checkedId == femalebtn.getId()) {
					userSex = "0";
				} else {
					userSex = "-1";
				}

			}
		});
		btn_to_commits.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Tools.getInstance().isNetworkConnected(
						DonateCommitActivity.this)) {
					String phoneStr = edtxtPhones.getText().toString();
					String nickStr = edtxtnicks.getText().toString();
					if (!StringUtils.isEmpty(phoneStr)
							&& !StringUtils.isEmpty(nickStr)) {
						// Nicknames of six or more characters are cut to their first six; for
						// example "abcdefgh" becomes "abcdef".
						if (nickStr.length() >= 6) {
							userName = nickStr.substring(0, 6);
						} else {
							userName = nickStr;
						}
						// Only the length is checked: any 11-character input passes, and
						// "1380013800" (10 characters) falls through to the error toast.
						if (phoneStr.length() == 11) {
							userPhones = phoneStr;
							progressDialog = ProgressDialogUtils.createDialog(DonateCommitActivity.this).setMessage("提交数据...");
							progressDialog.show();
							// Details are saved before the request starts, so they are kept even
							// if the submission then fails.
							SharedPreferences sharedPreferences = getSharedPreferences("donate_info", Context.MODE_PRIVATE);
							Editor edit = sharedPreferences.edit();
							edit.putString("username", userName);
							edit.putString("usermobile", userPhones);
							edit.putString("usersex", userSex);
							edit.commit();
							commitDonate(tokenString, taskID, userName,
									userPhones, userSex);
						} else {
							showToast("手机号填写有误", R.drawable.face_fale_nobg);
						}
					} else {
						showToast("手机号、姓名不能为空", R.drawable.face_fale_nobg);
					}
				} else {
					showToast(getResources().getString(R.string.net_error),
							R.drawable.face_fale_nobg);
				}
			}
		});

	}

	/**
	 * Runs the blocking HTTP call off the main thread; the result reaches the UI only through lst
	 * and message 0 to mHandler.
	 */
	private void commitDonate(final String token, final String productID,
			final String username, final String mobile, final String sex) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				lst = HttpService.commitDonate(token, productID, username,
						mobile, sex);
				mHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * Shows a custom-layout toast near the top; the x offset is screenWidth >> 9 and the y offset
	 * is screenHeight >> 1, so a 1080×1920 screen gives offsets 2 and 960.
	 */
	@SuppressWarnings("deprecation")
	private void showToast(String str, int resId) {

		View view = this.getLayoutInflater().inflate(R.layout.errer_toast, null);
		ImageView image = (ImageView) view.findViewById(R.id.error_img);
		image.setImageResource(resId);
		TextView tv = (TextView) view.findViewById(R.id.error_contents);
		tv.setText(str);
		tv.setTextSize(18);
		Toast toast = new Toast(this);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL,
				Tools.screenWidth >> 9, Tools.screenHeight >> 1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and may touch views and dialogs.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// A null or empty reply dismisses the progress dialog and shows the network toast; a
			// non-empty reply whose code matches none of the branches only dismisses the dialog.
			if (lst != null && lst.size() != 0) {
				progressDialog.dismiss();
				// Code "1" is success: it logs an "exchange" analytics event tagged with the score
				// name, then shows lst.get(2) in a dialog offering to go back or to share.
				if (lst.get(0).equals("1")) {
					MobclickAgent.onEvent(DonateCommitActivity.this, "exchange", strScoreName);
					View view = DonateCommitActivity.this.getLayoutInflater().inflate(R.layout.item_for_nojf, null);
					TextView tvDialog = (TextView) view.findViewById(R.id.id_question_message);
					tvDialog.setText(lst.get(2).toString());
					new AlertDialog.Builder(DonateCommitActivity.this)
							.setView(view)
							.setNegativeButton(
									"返回上级页面",
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface arg0,
												int arg1) {
											DonateCommitActivity.this.finish();
										}
									})
							.setPositiveButton("分享赚赚",new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Opens the share list only while a network is available;
									// otherwise it shows the network error toast.
									if (Tools.getInstance().isNetworkConnected(DonateCommitActivity.this)) {
										dialog.dismiss();
										showDialog(ICON_LIST_DIALOG);
									}else {
										dialog.dismiss();
										showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
									}
								}
							})
							.create().show();

				} else if (lst.get(0).equals("-7")) {
					showToast("参数错误", R.drawable.face_fale_nobg);

				} else if (lst.get(0).equals("-22")) {
					showToast("积分不足", R.drawable.face_fale_nobg);

				} else if (lst.get(0).equals("-21")) {
					showToast("账户异常，兑换失败", R.drawable.face_fale_nobg);

				}
			} else {
				progressDialog.dismiss();
				showToast("网络状态不佳，请稍后再试", R.drawable.face_fale_nobg);
			}

			super.handleMessage(msg);
		}

	};

	/**
	 * Shared by both text fields; it turns hint and text blue while a field has focus and gray
	 * after focus leaves.
	 */
	OnFocusChangeListener foucusLister = new OnFocusChangeListener() {

		@Override
		public void onFocusChange(View v, boolean isFocus) {
			EditText et = (EditText) v;
			if (!isFocus) {
				et.setHintTextColor(getResources().getColor(R.color.text_gray));
				et.setTextColor(getResources().getColor(R.color.text_gray));
			} else {
				et.setHintTextColor(getResources().getColor(R.color.back_blue));
				et.setTextColor(getResources().getColor(R.color.back_blue));
			}
		}

	};

	public boolean ischose(String s) {
		String regex = "^[a-zA-Z0-9一-龥]+$";
		Pattern pattern = Pattern.compile(regex);
		Matcher match = pattern.matcher(s);
		boolean b = match.matches();
		return !b;
	}

	/**
	 * Builds the share-target list for ICON_LIST_DIALOG; Activity caches dialogs made here, so
	 * later showDialog calls reuse the same instance.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case ICON_LIST_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			BaseAdapter baseAdapter = new ListShareItemAdapter();
			DialogInterface.OnClickListener clickListeners = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					// Sina Weibo: with saved access info the token is applied and the message
					// posted on a new thread behind a cancelable spinner, and without it the
					// authorize flow is started with the same message.
					case 0:
						 final AppConfig cfgHelper = AppConfig.getAppConfig(DonateCommitActivity.this);
						 final AccessInfo access = cfgHelper.getAccessInfo();
						 if(SinaWeiboHelper.isWeiboNull())
							 SinaWeiboHelper.initWeibo();
						 if(access != null){
							 SinaWeiboHelper.progressDialog = new ProgressDialog(DonateCommitActivity.this);
							 SinaWeiboHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							 SinaWeiboHelper.progressDialog.setMessage("分享");
							 SinaWeiboHelper.progressDialog.setCancelable(true);
							 SinaWeiboHelper.progressDialog.show();
							 new Thread(){
								public void run() {
									SinaWeiboHelper.setAccessToken(access.getAccessToken(), access.getAccessSecret(), access.getExpiresIn());
									SinaWeiboHelper.shareMessage(DonateCommitActivity.this, String.format("今天玩赚赚，花了%1$s积分为%2$s捐赠了1元钱。好开心呀！大家快来一起玩咯。http://203.0.113.23/zhuan/apk/zhuanzhuan.apk", credonate, strScoreName));
								};
							 }.start();
						 }else{
							 SinaWeiboHelper.authorize(DonateCommitActivity.this,String.format("今天玩赚赚，花了%1$s积分为%2$s捐赠了1元钱。好开心呀！大家快来一起玩咯。http://203.0.113.23/zhuan/apk/zhuanzhuan.apk", credonate, strScoreName));
						 }
						break;
					// QQ share gets the formatted message and an empty final argument.
					case 1:
						QQWeiboHelper.shareToQQ(
								DonateCommitActivity.this,
								String.format(
										"今天玩赚赚，花了%1$s积分为%2$s捐赠了1元钱。好开心呀！大家快来一起玩咯。http://203.0.113.23/zhuan/apk/zhuanzhuan.apk",
										credonate, strScoreName), "");
						break;
					// Fallback share through the system chooser as plain text; the message inserts
					// credonate as the first format argument and strScoreName as the second.
					case 2:
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
						intent.putExtra(
								Intent.EXTRA_TEXT,
								String.format(
										"今天玩赚赚，花了%1$s积分为%2$s捐赠了1元钱。好开心呀！大家快来一起玩咯。http://203.0.113.23/zhuan/apk/zhuanzhuan.apk",
										credonate, strScoreName));
						// NEW_TASK flag is set on the send intent itself, before it is wrapped by
						// createChooser.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent,
								getTitle()));
						break;
					}
				}
			};
			builder.setAdapter(baseAdapter, clickListeners);
			dialog = builder.create();
			// Removes the dialog's title bar so only the adapter rows show.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;
		}
		return dialog;
	}

	/**
	 * Feeds the share dialog one row per entry in imgids; each row pairs the label at the same
	 * index of R.array.isshare with that icon.
	 */
	class ListShareItemAdapter extends BaseAdapter {

		public int getCount() {
			return imgids.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;

		}

		/**
		 * Builds a new TextView on each call without reusing convertView; R.array.isshare must
		 * have at least imgids.length entries or the array lookup fails.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(DonateCommitActivity.this);
			String text = getResources().getStringArray(R.array.isshare)[position];
			textView.setText(text);
			textView.setTextSize(18);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setMinHeight(68);
			textView.setTextColor(Color.BLACK);
			textView.setCompoundDrawablesWithIntrinsicBounds(imgids[position],
					0, 0, 0);
			textView.setPadding(18, 18, 18, 18);
			textView.setCompoundDrawablePadding(15);
			return textView;
		}
	}

	/**
	 * Pairs with onResume so the analytics library can time each visit to this screen.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
