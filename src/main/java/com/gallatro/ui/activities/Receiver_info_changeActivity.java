/*
 * Collects a receiver's delivery details for a shop credit exchange, submits the exchange on a
 * background thread, and reports the outcome in a dialog that offers sharing. onCreate reads the
 * task ID, goods name and credits from the launching intent, and the token and saved receiver
 * details from the "State" preferences, then wires the buttons. A submit click validates and saves
 * the fields, shows a progress dialog and starts commitExchange or commitGoodsExchange. Each
 * stores the server's list in commitExchangeResult and posts message 0 or 1 to myHandler, which
 * dismisses the matching progress dialog and reads that list. On success,
 * showDialog(ICON_LIST_DIALOG) leads onCreateDialog to build a three-entry share list from
 * ListShareItemAdapter.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessInfo;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.AppConfig;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.QQWeiboHelper;
import com.gallatro.utils.SinaWeiboHelper;
import com.gallatro.utils.Tools;

import java.util.ArrayList;

public class Receiver_info_changeActivity extends Activity {
	private EditText edt_receier = null, edt_receier_address = null, edt_mobiles = null, edt_postcode = null, edt_emails = null;
	private RadioGroup radTime;
	private ProgressDialogUtils progressDialog_duihuan;
	private Button btn_to_commits = null, btn_to_amendcommits = null;
	/**
	 * Starts equal to the value the radio_alltime button sets, so a user who never touches the
	 * radio group still submits a delivery time.
	 */
	private String deliveryTime = "只双休日假日送货";
	/**
	 * Written by the worker threads and read by myHandler after the message arrives. Index 0 holds
	 * the status, index 2 the success text, and the last element the failure text.
	 */
	private ArrayList<String> commitExchangeResult = null;
	private String taskID = null, tokenString = null;
	private Button changeInfo_back = null;
	/**
	 * Progress dialog for the goods-only exchange; dismissed in case 1 of myHandler, while
	 * progressDialog_duihuan belongs to case 0.
	 */
	private ProgressDialogUtils pdu_googesExchange;
	/**
	 * Used in the analytics event and as the two arguments of the share text.
	 */
	private String goodNames,goodsCredits;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reciever_info_change);
		Bundle  mbunler= getIntent().getExtras();
		// The extras use the keys "taskID", "namesss" and "creditss"; the launching activity must
		// use the same keys or these fields stay null.
		taskID=mbunler.getString("taskID");
		goodNames=mbunler.getString("namesss");
		goodsCredits=mbunler.getString("creditss");
		SharedPreferences sPreferences = getSharedPreferences("State", MODE_PRIVATE);
		// A missing token stays null and is passed as is to the exchange request.
		tokenString = sPreferences.getString("token", null);
		
		edt_receier = (EditText) findViewById(R.id.edt_receier);
		edt_receier_address = (EditText) findViewById(R.id.edt_receier_address);
		edt_mobiles = (EditText) findViewById(R.id.edt_mobiles);
		edt_postcode = (EditText) findViewById(R.id.edt_postcode);
		edt_emails = (EditText) findViewById(R.id.edt_emails);
		String receiver = sPreferences.getString("receiver", "");
		String receiver_address = sPreferences.getString("receiver_address", "");
		String receiver_postcode = sPreferences.getString("receiver_postcode", "");
		String receiver_email = sPreferences.getString("receiver_email", "");
		String receiver_mobile = sPreferences.getString("receiver_mobile", "");
		Tools.LOG("shitshitssss----->"+receiver+"----"+receiver_address+"----"+receiver_mobile);
		// Each field shows its saved value when one exists; a blank or whitespace-only saved value
		// shows a hint instead, so the user never sees stale spaces as text.
		if (receiver.trim().equals("")) {
			edt_receier.setHint("收货人:(必填)");
		} else {
			edt_receier.setText(receiver);
		}
		if (receiver_address.trim().equals("")) {
			edt_receier_address.setHint("详细地址:(必填)");
		} else {
			edt_receier_address.setText(receiver_address);
		}
		if (receiver_mobile.trim().equals("")) {
			edt_mobiles.setHint("手机号码:(必填)");
		} else {
			edt_mobiles.setText(receiver_mobile);
		}
		if (receiver_email.trim().equals("")) {
			edt_emails.setHint("电子邮件：");
		} else {
			edt_emails.setText(receiver_email);
		}
		if (receiver_postcode.trim().equals("")) {
			edt_postcode.setHint("邮编：");
		} else {
			edt_postcode.setText(receiver_postcode);
		}
		radTime = (RadioGroup) findViewById(R.id.radTime);
		changeInfo_back=(Button) findViewById(R.id.changeInfo_back);
		btn_to_commits = (Button) findViewById(R.id.btn_to_commits);
		btn_to_amendcommits = (Button) findViewById(R.id.btn_to_amendcommits);
		// The static flag on New_shop_exhange picks the mode: when it is false, only the amend
		// button is visible and its label is replaced, and the goods-only button is hidden.
		if (New_shop_exhange.isExchangeGoods == false) {
			btn_to_amendcommits.setVisibility(View.VISIBLE);
			btn_to_commits.setVisibility(View.GONE);
			btn_to_amendcommits.setText("提交");
		}
		changeInfo_back.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}});
		// Maps each radio id to one delivery-time string; an unknown id leaves the previous value.
		radTime.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_workingTime:
					deliveryTime = "只工作日送货";
					break;
				case R.id.radio_restTime:
					deliveryTime = "所有日期送货";
					break;
				case R.id.radio_alltime:
					deliveryTime = "只双休日假日送货";
					break;
				default:
					break;
				}
			}
		});
		btn_to_amendcommits.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing is read or sent without a network connection; the user gets the
				// net_error toast instead.
				if (Tools.getInstance().isNetworkConnected(
						Receiver_info_changeActivity.this)) {
					String edt_receier_str = edt_receier.getText().toString();
					String edt_receier_address_str = edt_receier_address.getText().toString();
					String edt_mobiles_str = edt_mobiles.getText().toString();
					String edt_postcode_str = edt_postcode.getText().toString();
					String edt_emails_str = edt_emails.getText().toString();
					// Receiver, address and mobile are required after trimming, so "   " counts as
					// empty; postcode and email may be blank.
					if (edt_receier_str.trim().equals("") || edt_receier_address_str.trim().equals("")
							|| edt_mobiles_str.trim().equals("")) {
						showToast("收货人、详细地址、收货手机号码都不能为空",R.drawable.face_fale_nobg);
						return;
					}
					if (New_shop_exhange.isExchangeGoods == true) {
						if (edt_receier_str != null
								|| edt_receier_address_str != null
								|| edt_mobiles_str != null) {
							// The fields are saved to preferences before the mobile length check,
							// so the next visit pre-fills them even when the number is rejected
							// below.
							SharedPreferences sharedPreferences = getSharedPreferences(
									"State", MODE_PRIVATE);
							Editor editor = sharedPreferences.edit();
							editor.putString("receiver", edt_receier.getText()
									.toString());
							editor.putString("receiver_mobile", edt_mobiles
									.getText().toString());
							editor.putString("receiver_address",
									edt_receier_address.getText().toString());
							editor.putString("receiver_postcode",
									edt_postcode.getText().toString());
							editor.putString("receiver_email", edt_emails
									.getText().toString());
							editor.putString("receiver_delivery_time",
									deliveryTime);
							editor.commit();
							// Accepts a mobile of 7 to 11 characters inclusive: "1234567" passes
							// with length 7, while a 12-character string goes to the error toast
							// and no request is sent.
							if (!edt_mobiles_str.equals("")
									&& edt_mobiles_str.length() >= 7
									&& edt_mobiles_str.length() <= 11) {
								// The dialog is stored in a field because myHandler dismisses it
								// in case 0 once the worker thread finishes.
								progressDialog_duihuan = ProgressDialogUtils
										.createDialog(
												Receiver_info_changeActivity.this)
										.setMessage("提交兑换...");
								progressDialog_duihuan.show();
								commitExchange(tokenString, taskID,
										edt_receier_str, edt_mobiles_str,
										edt_receier_address_str,
										edt_postcode_str, edt_emails_str,
										deliveryTime);
							} else {
								showToast("号码为空或输入有误!",R.drawable.face_fale_nobg);
							}
						}
					} else {
						// Same save, validate and submit steps as the branch above, taken when the
						// exchange flag is false.
						if (edt_receier_str != null
								&& edt_receier_address_str != null
								&& edt_mobiles_str != null) {
							SharedPreferences sharedPreferences = getSharedPreferences(
									"State", MODE_PRIVATE);
							Editor editor = sharedPreferences.edit();
							editor.putString("receiver", edt_receier.getText()
									.toString());
							editor.putString("receiver_mobile", edt_mobiles
									.getText().toString());
							editor.putString("receiver_address",
									edt_receier_address.getText().toString());
							editor.putString("receiver_postcode",
									edt_postcode.getText().toString());
							editor.putString("receiver_email", edt_emails
									.getText().toString());
							editor.putString("receiver_delivery_time",
									deliveryTime);
							editor.commit();
							if (!edt_mobiles_str.equals("")
									&& edt_mobiles_str.length() >= 7
									&& edt_mobiles_str.length() <= 11) {
								progressDialog_duihuan = ProgressDialogUtils
										.createDialog(
												Receiver_info_changeActivity.this)
										.setMessage("提交兑换...");
								progressDialog_duihuan.show();
								commitExchange(tokenString, taskID,
										edt_receier_str, edt_mobiles_str,
										edt_receier_address_str,
										edt_postcode_str, edt_emails_str,
										deliveryTime);
							} else {
								showToast("号码为空或输入有误!",R.drawable.face_fale_nobg);
							}
						}
					}
				} else {
					showToast(getResources().getString(R.string.net_error),R.drawable.face_fale_nobg);
				}
			}
		});
		btn_to_commits.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This button does nothing unless the exchange flag is true; the goods-only
				// request sends no receiver details.
				if (New_shop_exhange.isExchangeGoods == true) {
					if (Tools.getInstance().isNetworkConnected(
							Receiver_info_changeActivity.this)) {
						pdu_googesExchange = ProgressDialogUtils.createDialog(
								Receiver_info_changeActivity.this).setMessage(
								"兑换...");
						pdu_googesExchange.show();
						commitGoodsExchange(tokenString, taskID);
					} else {
						showToast(getResources().getString(R.string.net_error),R.drawable.face_fale_nobg);
					}
				}
			}
		});
	}

	/**
	 * Created during field initialisation on the main thread, so handleMessage runs there; the
	 * worker threads post here instead of touching views themselves.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// Message 0 comes only from commitExchange, which runs after
				// progressDialog_duihuan is shown, so that field is set by now.
				progressDialog_duihuan.dismiss();
				// A null or empty result only dismisses the progress dialog and shows nothing
				// more.
				if (commitExchangeResult != null
						&& commitExchangeResult.size() != 0) {
					// A status of "1" means success: the exchange is logged as an analytics event
					// with the goods name, and the text at index 2 is shown in a dialog.
					if (commitExchangeResult.get(0).equals("1")) {
						MobclickAgent.onEvent(Receiver_info_changeActivity.this,"exchange",goodNames);
						final View view = getLayoutInflater().inflate(
								R.layout.item_for_nojf, null);
						TextView tvDialog = (TextView) view
								.findViewById(R.id.id_question_message);
						tvDialog.setText(commitExchangeResult.get(2).toString());
						new AlertDialog.Builder(
								Receiver_info_changeActivity.this)
								.setView(view)
								.setNegativeButton("返回上级页面",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												finish();
											}
										})
								.setPositiveButton("分享赚赚",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Sharing needs the network, so the share list opens
												// only when connected; either way the result dialog
												// is dismissed first.
												if (Tools.getInstance().isNetworkConnected(
														Receiver_info_changeActivity.this)) {
													
												dialog.dismiss();
												showDialog(ICON_LIST_DIALOG);
												}else{
													dialog.dismiss();
													showToast(getResources().getString(R.string.net_error),R.drawable.face_fale_nobg);	
												}
											}
										}).create().show();
					} else {
						// On failure the last element of the list carries the message shown to the
						// user.
						showToast(commitExchangeResult.get(commitExchangeResult.size()-1).toString(),R.drawable.face_fale_samll);
					}
				}
				break;
			// Message 1 comes from commitGoodsExchange; it handles the result as case 0 does but
			// dismisses pdu_googesExchange and sends no analytics event.
			case 1:
				pdu_googesExchange.dismiss();
				if (commitExchangeResult != null
						&& commitExchangeResult.size() != 0) {
					if (commitExchangeResult.get(0).equals("1")) {
						final View view = getLayoutInflater().inflate(
								R.layout.item_for_nojf, null);
						TextView tvDialog = (TextView) view
								.findViewById(R.id.id_question_message);
						tvDialog.setText(commitExchangeResult.get(2).toString());
						new AlertDialog.Builder(
								Receiver_info_changeActivity.this)
								.setView(view)
								.setNegativeButton("返回上级页面",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												finish();
											}
										})
								.setPositiveButton("分享赚赚",
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (Tools.getInstance().isNetworkConnected(
														Receiver_info_changeActivity.this)) {
													dialog.dismiss();
													showDialog(ICON_LIST_DIALOG);
												}else{
													dialog.dismiss();
													showToast(getResources().getString(R.string.net_error),R.drawable.face_fale_nobg);	
												}
											}
										}).create().show();
					} else {
						showToast(commitExchangeResult.get(commitExchangeResult.size()-1).toString(),R.drawable.face_fale_samll);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// The analytics pause and resume calls are paired in the lifecycle so that the library can
		// time each visit to this screen.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void showToast(String str,int resId) {
		View view = getLayoutInflater().inflate(R.layout.errer_toast, null);
		ImageView image=(ImageView) view.findViewById(R.id.error_img);
		image.setImageResource(resId);
		TextView tv = (TextView) view.findViewById(R.id.error_contents);
		tv.setText(str);
		Toast toast = new Toast(this);
		// The offsets come from the screen size: on a 1080 x 1920 screen, 1080 >> 9 gives an x
		// offset of 2 and 1920 >> 1 gives a y offset of 960 from the top.
		toast.setGravity(Gravity.TOP
				| Gravity.CENTER_HORIZONTAL, Tools.screenWidth >> 9, Tools.screenHeight >> 1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}

	/**
	 * The parameters are final so the anonymous Runnable can capture them.
	 */
	private void commitGoodsExchange(final String tokenString,
			final String taskID) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Sends a single space for each receiver field and for the delivery time, so only
				// the token and task ID carry data.
				commitExchangeResult = HttpService.getShopCreditsExchange2(
						tokenString, taskID, " ", " ", " ", " ", " ", " ");
				for (int i = 0; i < commitExchangeResult.size(); i++) {
					Tools.LOG("commitExchengresult:"
							+ commitExchangeResult.get(i));
				}
				// Runs after the result is stored, so myHandler sees the new list when message 1
				// arrives.
				myHandler.sendEmptyMessage(1);
			}
		}).start();
	}

	private void commitExchange(final String token, final String productId,
			final String username, final String mobile, final String addr,
			final String zipcode, final String email, final String delivertime) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The call blocks on the network, which is why it runs on its own thread and not
				// in the click handler.
				commitExchangeResult = HttpService.getShopCreditsExchange2(
						token, productId, username, mobile, addr, zipcode,
						email, delivertime);
				for (int i = 0; i < commitExchangeResult.size(); i++) {
					Tools.LOG("commitExchangeResult:" + i
							+ commitExchangeResult.get(i));
				}
				// Message 0 tells myHandler to dismiss progressDialog_duihuan and handle the
				// result as a full exchange.
				myHandler.sendEmptyMessage(0);
			}
		}).start();
	}

	/**
	 * The id passed to showDialog in myHandler; onCreateDialog builds the share list only for this
	 * value.
	 */
	private final int ICON_LIST_DIALOG = 1;
	/**
	 * The order matters: position 0, 1 and 2 in the share list take these icons and map to the
	 * same cases in the click listener of onCreateDialog.
	 */
	private int[] imgids = { R.drawable.account_ic_share_sina,
			R.drawable.account_ic_share_tencent,
			R.drawable.account_ic_share_sms };

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any id other than ICON_LIST_DIALOG leaves this null, and null is returned.
		Dialog dialog = null;
		switch (id) {
		case ICON_LIST_DIALOG:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			BaseAdapter baseAdapter = new ListShareItemAdapter();
			DialogInterface.OnClickListener clickListeners = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// which is the tapped row, matching the imgids order: 0 for the
					// SinaWeiboHelper share, 1 for QQWeiboHelper, 2 for the system share sheet.
					switch (which) {
					case 0:
						AppConfig cfgHelper = AppConfig
								.getAppConfig(Receiver_info_changeActivity.this);
						final AccessInfo access = cfgHelper.getAccessInfo();
						// The helper is initialised lazily before either the share or the
						// authorize path can use it.
						if (SinaWeiboHelper.isWeiboNull()) {
							SinaWeiboHelper.initWeibo();
						}
						// With a stored access token, the share runs at once on a new thread
						// behind a cancellable spinner kept in a static helper field; without one,
						// authorize is called with the same message.
						if (access != null) {
							SinaWeiboHelper.progressDialog = new ProgressDialog(
									Receiver_info_changeActivity.this);
							SinaWeiboHelper.progressDialog
									.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							SinaWeiboHelper.progressDialog.setMessage("分享");
							SinaWeiboHelper.progressDialog.setCancelable(true);
							SinaWeiboHelper.progressDialog.show();
							new Thread() {
								public void run() {
									SinaWeiboHelper.setAccessToken(
											access.getAccessToken(),
											access.getAccessSecret(),
											access.getExpiresIn());
									// %1$s takes goodsCredits and %2$s takes goodNames, so the
									// share text names the credits spent and the goods exchanged.
									SinaWeiboHelper
									.shareMessage(
											Receiver_info_changeActivity.this,
											String.format("今天玩赚赚，花了%1$s积分兑换了%2$s。好开心呀！大家快来一起玩咯。http://203.0.113.10/zhuan/apk/zhuanzhuan.apk", goodsCredits,goodNames));
								}
							}.start();
						} else {
							SinaWeiboHelper
							.authorize(Receiver_info_changeActivity.this,
									String.format("今天玩赚赚，花了%1$s积分兑换了%2$s。好开心呀！大家快来一起玩咯。http://203.0.113.10/zhuan/apk/zhuanzhuan.apk", goodsCredits,goodNames));
						}
						break;
					case 1:
						QQWeiboHelper.shareToQQ(Receiver_info_changeActivity.this,
								String.format("今天玩赚赚，花了%1$s积分兑换了%2$s。好开心呀！大家快来一起玩咯。http://203.0.113.10/zhuan/apk/zhuanzhuan.apk", goodsCredits,goodNames), "");
						break;
					case 2:
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
						intent.putExtra(Intent.EXTRA_TEXT,String.format("今天玩赚赚，花了%1$s积分兑换了%2$s。好开心呀！大家快来一起玩咯。http://203.0.113.10/zhuan/apk/zhuanzhuan.apk", goodsCredits,goodNames));
						// The send intent is launched through a chooser titled with this
						// activity's title, so the user picks the app that sends the text.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						Receiver_info_changeActivity.this
								.startActivity(Intent
										.createChooser(
												intent,
												Receiver_info_changeActivity.this
														.getTitle()));
						break;
					default:
						break;
					}
				}
			};
			builder.setAdapter(baseAdapter, clickListeners);
			// The window feature is requested after the dialog is created and before it is shown.
			dialog = builder.create();
			// 取消标题栏
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;
		}
		return dialog;
	}

	/**
	 * Supplies one row per icon in imgids; getItem and getItemId return fixed values because the
	 * click listener only uses the row position.
	 */
	class ListShareItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return imgids.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView textView = new TextView(Receiver_info_changeActivity.this);
			// Row text comes from the isshare string array by position, so that array must have at
			// least as many entries as imgids or this lookup fails.
			String text = getResources().getStringArray(R.array.isshare)[position];
			textView.setText(text);
			textView.setTextSize(18);
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setMinHeight(68);
			textView.setTextColor(Color.BLACK);
			// The icon sits to the left of the text; the padding and minimum height values are in
			// pixels, as setPadding, setMinHeight and setCompoundDrawablePadding take them.
			textView.setCompoundDrawablesWithIntrinsicBounds(
					imgids[position], 0, 0, 0);
			textView.setPadding(18, 18, 18, 18);
			textView.setCompoundDrawablePadding(15);
			return textView;
		}
	}
	
}
