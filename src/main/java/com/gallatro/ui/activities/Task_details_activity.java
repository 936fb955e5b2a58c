/*
 * Shows one task's details, its short quiz and a list of members, fetching each from HttpService
 * on a background thread and applying the result on the main thread through a Handler. onCreate
 * reads the task id and flags from the Intent extras and a token and IMEI from the "State"
 * preferences, then starts the details, questions and members fetches at the same time. Each
 * worker stores its result in an activity field and then posts a message, and the matching Handler
 * reads that field only after the post. Submitting answers sends both chosen options, and wrong
 * answers raise a per-day counter that onDestroy writes to a config file with the day stamp and
 * the details load reads back. Other buttons save the merchant, claim or open a coupon, dial the
 * phone, open a share list dialog or start the scanner.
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
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.weibo.net.AccessInfo;
import com.gallatro.application.MyApplication;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.AppConfig;
import com.gallatro.utils.BitmapManager;
import com.gallatro.utils.FileUtils;
import com.gallatro.utils.Filess;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.QQWeiboHelper;
import com.gallatro.utils.SinaWeiboHelper;
import com.gallatro.utils.StringUtils;
import com.gallatro.utils.Tools;


import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Every clickable view registers this activity as its listener, so all taps arrive in onClick and
 * are told apart by view id.
 */
public class Task_details_activity extends Activity implements
		View.OnClickListener {
	
	private static final float TARGET_HEAP_UTILIZATION = 0.75f;
	private String lat, lng;
	private String taskID;
	private String taskItem_name;
	private String coupon_id;
		
	/**
	 * Session values copied in onCreate and reused by the collection, coupon and answer requests;
	 * isId is set to the task id.
	 */
	private String isToken;
	private String isImei;
	private String isId;
	private String credits;
	private String name;
	private String scan;
	private String start;
	private String end;
	private String tel;
	private String url;
	private String rules;
	private String paperid;
	private String addr;
	/**
	 * Chosen option for each question, set to "1", "2" or "3" by the radio group listeners; each
	 * stays null until its group is checked, and submitting needs both to be non-null.
	 */
	private String t1;
	private String t2;
	/**
	 * Question ids and paper id are filled by questionHandler from the fetched questions and sent
	 * back when answers are submitted.
	 */
	private String topicId1;
	private String topicId2;	
	private ListView ls = null;
	private RelativeLayout relayLst = null;
	private RelativeLayout relayys = null;
	private Button btn_back_task = null;
	private Button btn_scans = null;
	private Button btn_call = null;
	private TextView txtPhoneNumber = null;
	private Button btn_sm = null;
	/**
	 * Replaced by the details worker thread; the rows are read there and the last row's values end
	 * up in the fields below.
	 */
	private List<Map<String, Object>> strDetailsData = new ArrayList<Map<String, Object>>();
	private ImageView task_details_imgs = null;
	private TextView task_details_money = null;
	private TextView task_details_goodstitle = null;
	private TextView task_details_address = null;
	private TextView task_details_phoneNumber = null;
	private TextView task_details_goodsName = null;
	
	private String taskDetailsImgUrl = null;
	/**
	 * One slot per member row, indexed like taskYsMembers; a null slot makes the adapter show the
	 * default drawable.
	 */
	private Bitmap[] tempBitmapss = null;
	private Bitmap taskDetailImgBitmap = null;
	
	private List<Map<String, Object>> taskYsMembers;
	private List<Map<String, Object>> questionsData = new ArrayList<Map<String, Object>>();
	private List<String> commitQuestionsData = new ArrayList<String>();
	
	private Button btn_to_collection = null;
	private ArrayList<String> lstCollection = null;
	private ProgressDialogUtils progressDialog = null;
	private ImageButton task_details_call = null;
	/**
	 * Coupon id from the latest answer result; an empty or blank value means no coupon was offered
	 * with it.
	 */
	private String iscID = "";
	
	private Button btn_task_getScore = null;
	private Button btn_qutions_commits = null;
	private LazyScrollView scro_all = null;
	private Button saomabtn_ = null;
	
	private Button btnShare = null;
	/**
	 * The order here fixes the share dialog rows and the which values 0, 1 and 2 that
	 * onCreateDialog switches on.
	 */
	private int[] imgids = { R.drawable.account_ic_share_sina,//使用图标
			R.drawable.account_ic_share_tencent,//使用图标
			R.drawable.account_ic_share_sms
	};
	
	/**
	 * Id passed to showDialog for the managed share dialog; onCreateDialog returns null for any
	 * other id.
	 */
	private final int ICON_LIST_DIALOG = 1;
	
	private Button btn_gophotos = null;
	private ProgressDialogUtils loadProgressDialog = null;
	private Button btn_to_saves = null;
	private ArrayList<String> couponDataList = null;
	
	private TextView txtQution_1,txtQution_2;
	private RadioButton resultA_1,resultA_2,resultA_3,resultB_1,resultB_2,resultB_3;
	private RadioGroup radioGroup_2,radioGroup_1;
	private ProgressDialogUtils progressDialog2 = null;
	private ImageView img_erros01,img_errors02;
	private RelativeLayout relay_question_1,relay_question_2;
	private RelativeLayout rePp = null;
	private RelativeLayout topLayout;
	private RelativeLayout relay_address = null;
	/**
	 * Wrong answers counted for the current day; at 5 or more, submitting is refused and only the
	 * limit dialog is shown.
	 */
	private int numAskQuetions = 0;
	private ImageView imageView_down = null;
	private SharedPreferences askPreferences;
	private LinearLayout linearLayout_question_group = null;
	private SharedPreferences preferencesTime;
	private SharedPreferences.Editor editorTime;
	/**
	 * Stored choice from MyDialog's callback; true makes the details handler dismiss the dialog
	 * instead of showing it.
	 */
	private boolean bool_visible_or_gone = false;
	private MyDialog myDialog = null;
	private Button btn_back_to_Task = null;
	private boolean isFromMyCollection = false;
	/**
	 * Whether this user may submit answers, read from preferences with Tools.isCanCommitQuestion
	 * as the default.
	 */
	private boolean canaskQuetion = false;	
	/**
	 * Set after a correct answer so that leaving by back or the return button sets
	 * Is_newtask_shit.isRefresh.
	 */
	private boolean istorefr = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setFullScreen();
		setContentView(R.layout.is_main_task_details);	
		// A value stored under "youcanask" overrides the default from Tools; without one the
		// default decides.
		askPreferences = getSharedPreferences("canask",MODE_PRIVATE);
		canaskQuetion = askPreferences.getBoolean("youcanask", Tools.isCanCommitQuestion);
		myDialog = new MyDialog(Task_details_activity.this);
		myDialog.setDialogCallback(dialogcallback);
		// The editor is kept so the dialog callback can save "heybool" later; the value read now
		// decides whether the dialog appears after the details load.
		preferencesTime = getSharedPreferences("showbool", MODE_PRIVATE);
		editorTime = preferencesTime.edit();
		bool_visible_or_gone = preferencesTime.getBoolean("heybool", false);
		
		
		ls = (ListView) findViewById(R.id.lst_yshy);
		btn_back_task = (Button) findViewById(R.id.btn_back_task);
		btn_back_task.setOnClickListener(this);
		gotoMap = (ImageButton) findViewById(R.id.id_gotoMaps);
		gotoMap.setOnClickListener(this);
		txtPhoneNumber = (TextView) findViewById(R.id.task_details_phoneNumber);
		task_details_imgs = (ImageView) findViewById(R.id.task_details_imgs);
		task_details_imgs.setOnClickListener(this);
		relay_address = (RelativeLayout)findViewById(R.id.relay_address);
		task_details_money = (TextView) findViewById(R.id.task_details_money);
		task_details_goodstitle = (TextView) findViewById(R.id.task_details_goodstitle);
		task_details_address = (TextView) findViewById(R.id.task_details_address);
		task_details_phoneNumber = (TextView) findViewById(R.id.task_details_phoneNumber);
		task_details_goodsName = (TextView) findViewById(R.id.task_details_goodsName);
		btn_to_collection = (Button) findViewById(R.id.btn_to_collection);
		btn_to_collection.setOnClickListener(this);
		rePp = (RelativeLayout)findViewById(R.id.rePp);
		topLayout =(RelativeLayout)findViewById(R.id.retitls_de);
		topLayout.setVisibility(View.GONE);
		btn_to_saves = (Button) findViewById(R.id.btn_to_saves);
		btn_to_saves.setOnClickListener(this);
		imageView_down = (ImageView)findViewById(R.id.img_downs);
		imageView_down.setOnClickListener(this);
		btn_back_to_Task = (Button)findViewById(R.id.btn_back_to_Task);
		btn_back_to_Task.setOnClickListener(this);
		task_details_call = (ImageButton)findViewById(R.id.task_details_call);
		task_details_call.setOnClickListener(this);
		btn_task_getScore = (Button)findViewById(R.id.btn_task_getScore);
		btn_task_getScore.setOnClickListener(this);
		btn_qutions_commits = (Button)findViewById(R.id.btn_qutions_commits);
		btn_qutions_commits.setOnClickListener(this);
		scro_all = (LazyScrollView)findViewById(R.id.scro_all);
		scro_all.getView();
		// Hides the down arrow once the user has scrolled far enough toward the quiz, or reaches
		// the bottom.
		scro_all.setOnScrollListener(new LazyScrollView.OnScrollListener() {
			
			@Override
			public void onTop() {
				
			}
			
			@Override
			public void onScroll() {
				// Holds once scrollY is at least half the address block's bottom; with a bottom of
				// 1200 px the arrow hides at scrollY 600.
				if(scro_all.getScrollY()>=(relay_address.getBottom()-scro_all.getScrollY())){
					imageView_down.setVisibility(View.GONE);
				}
			}
			
			@Override
			public void onBottom() {
				
				imageView_down.setVisibility(View.GONE);
			}
		});
		saomabtn_ = (Button)findViewById(R.id.saomabtn_);
		saomabtn_.setOnClickListener(this);
		btn_gophotos = (Button) findViewById(R.id.btn_gophotos);
		img_erros01 = (ImageView)findViewById(R.id.img_erros);
		img_errors02 = (ImageView)findViewById(R.id.img_erros02);
		txtQution_1 = (TextView)findViewById(R.id.txtQution_1);
		txtQution_2 = (TextView)findViewById(R.id.txtQution_2);
		relay_question_1 = (RelativeLayout)findViewById(R.id.relay_question_1);
		relay_question_2 = (RelativeLayout)findViewById(R.id.relay_question_2);
		linearLayout_question_group = (LinearLayout)findViewById(R.id.id_question_group);
		linearLayout_question_group.setVisibility(View.GONE);
		//textview 
		resultA_1 = (RadioButton)findViewById(R.id.resultA_1);
		resultA_2 = (RadioButton)findViewById(R.id.resultA_2);
		resultA_3 = (RadioButton)findViewById(R.id.resultA_3);
		resultB_1 = (RadioButton)findViewById(R.id.resultB_1);
		resultB_2 = (RadioButton)findViewById(R.id.resultB_2);
		resultB_3 = (RadioButton)findViewById(R.id.resultB_3);
		
		//radioGroup
		radioGroup_2 = (RadioGroup)findViewById(R.id.radioGroup_2);
		radioGroup_1 = (RadioGroup)findViewById(R.id.radioGroup_1);
		// Maps the checked button of each group to "1", "2" or "3", the answer codes sent by
		// handlerCommitQuestion.
		radioGroup_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.resultA_1:
						t1 = "1";
						break;
					case R.id.resultA_2:
						t1 = "2";
						break;
					case R.id.resultA_3:
						t1 = "3";
						break;
						default:
							break;
				}
			}
		});
		radioGroup_2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
					case R.id.resultB_1:
						t2= "1";
						break;
					case R.id.resultB_2:
						t2= "2";
						break;
					case R.id.resultB_3:
						t2= "3";
						break;
						default:
							break;
				}
			}
		});
		
		
		
		
		
		
		
		btnShare = (Button) findViewById(R.id.btn_share) ;
		btnShare.setOnClickListener(this);
		
		// The starting Intent must carry extras with at least taskID; isMyCollection is false when
		// absent.
		Bundle mbunler = getIntent().getExtras();
		
		taskID = mbunler.getString("taskID");
		lat = mbunler.getString("lat");
		lng = mbunler.getString("lng");
		taskItem_name = mbunler.getString("name");
		isFromMyCollection = mbunler.getBoolean("isMyCollection");
		// Analytics event labelled with the task id and name joined by an underscore.
		MobclickAgent.onEvent(Task_details_activity.this, "taskclick", taskID +"_"+taskItem_name);
		// Opened from the collection list, the quiz, answer, score and collect controls are hidden
		// and the return button names that list.
		if(isFromMyCollection){
			btn_back_to_Task.setText("返回收藏列表");
			btn_qutions_commits.setVisibility(View.GONE);
			btn_task_getScore.setVisibility(View.GONE);
			btn_to_collection.setVisibility(View.GONE);
			linearLayout_question_group.setVisibility(View.GONE);
		}else{
			btn_back_to_Task.setText("返回任务列表");
			btn_qutions_commits.setVisibility(View.VISIBLE);
			btn_task_getScore.setVisibility(View.VISIBLE);
			btn_to_collection.setVisibility(View.VISIBLE);
			linearLayout_question_group.setVisibility(View.VISIBLE);
		}
		
		
		
		// A missing token is replaced by the literal "token" before use; the IMEI may stay null
		// and is passed as is.
		SharedPreferences grePreferences = getSharedPreferences("State", MODE_PRIVATE);
		String tokenString = grePreferences.getString("token", null);
		if (tokenString == null)
			tokenString = "token";
		isToken = tokenString;		
		String imei = grePreferences.getString("imei", null);
		isImei = imei;
		
		Tools.LOG("taskDetails taskID:" + taskID);
		isId = taskID;
		
		// Without a network none of the three fetches start, so the views keep their layout
		// defaults.
		if(Tools.getInstance().isNetworkConnected(Task_details_activity.this)){
			getTastListDatas(tokenString, imei, taskID);
			getQuestionsDatas(tokenString, imei, taskID);
			getYsMember(tokenString, imei, taskID);
		}else{
			showToast("网络状态不佳，请检查网络设置 !", R.drawable.face_fale_nobg);
		}
	}
	
	/**
	 * Adds the fullscreen window flag; it runs before setContentView in onCreate.
	 */
	private void setFullScreen() {
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	/**
	 * Clears the fullscreen bit from the window attributes and also drops FLAG_LAYOUT_NO_LIMITS.
	 */
	private void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	protected void onStop() {
		
		super.onStop();
	}
	
	
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// Recycles the task image only once and clears the reference, so a second pass finds it
		// null.
		if(taskDetailImgBitmap!=null && !taskDetailImgBitmap.isRecycled()){
        	taskDetailImgBitmap.recycle();
        	Runtime.getRuntime().gc();
        	taskDetailImgBitmap = null;
        }
		
		// Writes the counter and the day stamp as two lines, for example "3\n" plus the stamp; the
		// details load splits this on "\n" to restore the counter.
		StringBuffer sb = new StringBuffer();
		sb.append(numAskQuetions).append("\n").append(Tools.sysTime);
		
		FileUtils.writeSystemConfig(sb.toString());
		
	}
	
	
	
	
	/**
	 * An empty list prints as "[]", so code 37272 is posted when there are no questions and 37273
	 * otherwise; questionHandler switches on these codes.
	 */
	private void  getQuestionsDatas(final String token,final String imei,final String taskId){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				questionsData = HttpService.getQuestionsData(token, imei, taskId);
				if(questionsData.toString().equals("[]")){
					questionHandler.sendEmptyMessage(37272);
					
				}else{
					questionHandler.sendEmptyMessage(37273);
				}
				
				
				
			}
		}).start();
		
		
	}
	
	/**
	 * The loading dialog is shown here on the main thread and dismissed by getTastListDataHandler
	 * or by the catch block below.
	 */
	private void getTastListDatas(final String tokenString,final String imei,final String taskID) {
		
			
			
			loadProgressDialog = ProgressDialogUtils.createDialog(Task_details_activity.this).setMessage("加载数据...");
			loadProgressDialog.show();
			new Thread(new Runnable() {					
					@Override
					public void run() {
						try {
							strDetailsData = HttpService.getTaskDetailsData(
									tokenString, imei, taskID);
							// Any exception here or below, such as a missing map key, an
							// unreadable config line or a non-numeric count, lands in the catch
							// and ends in a toast.
							int strDetailsDateSize = strDetailsData.size();
							if (strDetailsData != null
									&& strDetailsData.size() > 0) {
								
								// Each row overwrites the same fields, so with several rows the
								// last one wins and each row with an image posts its own message.
								for (int i = 0; i < strDetailsDateSize; i++) {
									
									addr = strDetailsData.get(i).get("addr").toString();
									credits = strDetailsData.get(i).get("credits").toString();
									name = strDetailsData.get(i).get("name").toString();
									scan = strDetailsData.get(i).get("scan").toString();
									start = strDetailsData.get(i).get("start").toString();
									end = strDetailsData.get(i).get("end").toString();
									tel = strDetailsData.get(i).get("tel").toString();
									url = strDetailsData.get(i).get("url").toString();
									coupon_id = strDetailsData.get(i).get("couponid").toString();
									// The server's "today" value becomes the day stamp; without it
									// the device date in yyMMdd form is used.
									if(strDetailsData.get(i).containsKey("today")){
										Tools.sysTime = strDetailsData.get(i).get("today").toString();
										
									}else{
										
										Tools.sysTime = new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTime());
									}
									
									
									
									
										// Restores today's wrong-answer count: the first line is
										// the count, the second the day it belongs to; if that day
										// differs from Tools.sysTime the count restarts at 0.
										String str = FileUtils.readSystemConfig();
										
										 String[] sc = str.split("\n");
										 numAskQuetions = Integer.parseInt(sc[0]);
										 if(!sc[1].equals(Tools.sysTime))
											 numAskQuetions = 0 ;
										 

									
									
									
									if (url != null) {
										
										taskDetailsImgUrl = url; //url:图片链接
									}
									if (name != null) {

										taskItem_name = name;
									}
									
									rules = strDetailsData.get(i).get("rules").toString();
									
									// When Filess.compare(taskID) holds, the image is first taken
									// from Filess; if that yields no bitmap it is downloaded, and
									// otherwise the handler is told at once.
									if (taskDetailsImgUrl != null) {										
										if(Filess.compare(taskID)){
											taskDetailImgBitmap  = Filess.getBitmap(taskDetailsImgUrl);
										}
										
										
										if (taskDetailImgBitmap != null) {
											getTastListDataHandler.sendEmptyMessage(0);
										} else {
											
											loadBitmap(taskDetailsImgUrl);
										}

									}
									
									
								}

							}
							
						} catch (Exception e) {
							// 取不到或解析不了详情: 关掉加载框并提示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									loadProgressDialog.dismiss();
									showToast("网络状态不佳,请稍后再试 !", R.drawable.face_fale_nobg);
								}
							});
						}
					}
				}).start();
		
	}

	/**
	 * Downloads the image scaled to the screen size on its own thread and then posts message 0
	 * whether or not a bitmap came back.
	 */
	private void loadBitmap(final String url) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				taskDetailImgBitmap = BitmapManager.getBitmapManager().downloadBitmapFromNet(url, Tools.screenWidth, Tools.screenHeight);
				// 图片下载失败时也显示文字详情(处理时只在有图片时设置图片)
				getTastListDataHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	
	/**
	 * Stores the coupon claim result in couponDataList before posting, so couponHandler reads the
	 * finished list.
	 */
	private void sendCoupon_to_getData(final String isToken,final String isImei,final String couponid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				couponDataList = HttpService.sendCouponid_collections(isToken, isImei, couponid);
				couponHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	
	/**
	 * Stores the collect result before posting; if the request throws, no message is posted.
	 */
	private void sendIdOfcollection(final String isToken,final String isImei,final String isId){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					lstCollection = HttpService.sendIDofCollection(isToken, isImei, isId);
					
					collectionHandler.sendEmptyMessage(0);
				} catch (Exception e) {
				}
			}
		}).start();
	}
	
	/**
	 * A null or empty result is reported straight from the worker through runOnUiThread; only a
	 * non-empty list reaches commitQuestionHandler, which reads it by index.
	 */
	private void handlerCommitQuestion(final String token,final String imei,final String paperid,final String topicId1,final String t1,final String topicId2,final String t2){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				commitQuestionsData = HttpService.commitQuestionsList(token, imei, paperid, topicId1, t1, topicId2, t2);
				if(commitQuestionsData==null || commitQuestionsData.size()==0){
					// toasts must be shown on the UI thread
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							showToast("网络状态不佳,请稍后再试", R.drawable.face_fale_nobg);
						}
					});
				}else{
					commitQuestionHandler.sendEmptyMessage(0);
				}
			}
		}).start();
	}
	/**
	 * Binds each member map's "nick" and "time" values and the avatar at the same index in
	 * tempBitmapss; it is built only after all avatar downloads finish.
	 */
	public class YsMembersAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private Context context;
	    private List<Map<String, Object>> ls;
		private YsMembersAdapter(Context context,
				List<Map<String, Object>> lss) {
			this.mInflater = LayoutInflater.from(context);
			this.context = context;
			this.ls = lss;
		}
		@Override
		public int getCount() {
			
			return ls.size();
		}
		
		@Override
		public Object getItem(int position) {
			
			return ls.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder=null;
			// A recycled row reuses its ViewHolder from the tag, skipping inflation and lookups.
			if(convertView==null)
			{
				convertView = mInflater.inflate(R.layout.item_for_yshys,null);
				holder = new ViewHolder();
				holder.imgView = (ImageView) convertView.findViewById(R.id.img_users);
				
				holder.nick = (TextView) convertView.findViewById(R.id.userName);
				holder.totalcredits = (TextView) convertView.findViewById(R.id.txtDATES);
				
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled row is cleared before the default drawable is set, so it never shows the
			// previous row's avatar.
			if (tempBitmapss[position] != null ) {
				holder.imgView.setImageBitmap(tempBitmapss[position]);

			} else {
				holder.imgView.setImageBitmap(null); // 复用的行不留上一行的头像
				holder.imgView.setBackgroundResource(R.drawable.menbergirls);
			}
			holder.nick.setText(ls.get(position).get("nick").toString());
			holder.totalcredits.setText(ls.get(position).get("time").toString());
			
				
			
			return convertView;
		}
	}
	
	
	/**
	 * Rows for the share dialog, one per icon in imgids, with the label at the same position in
	 * the isshare string array.
	 */
	class ListItemAdapter extends BaseAdapter
	{

		@Override
		public int getCount() {//数量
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
			TextView textView = new TextView(Task_details_activity.this);//文本
			// The isshare array must have at least as many entries as imgids, since position runs
			// up to imgids.length minus one.
			String text = getResources().getStringArray(R.array.isshare)[position];
			textView.setText(text);
			textView.setTextSize(18f);
			// Each row is 80 px high with the icon to the left of the label.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,80);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setMinHeight(65);
			textView.setTextColor(Color.BLACK);
			textView.setCompoundDrawablesWithIntrinsicBounds(imgids[position], 0, 0, 0);
			textView.setPadding(15, 0, 15, 0);
			textView.setCompoundDrawablePadding(15);
			return textView;
		}
		
	}
	
	/**
	 * Builds a long toast from the errer_toast layout with the given text and icon.
	 */
	private void showToast(String text,int resId) {
		View view = getLayoutInflater().inflate(R.layout.errer_toast, null);
		ImageView image = (ImageView)view.findViewById(R.id.error_img);
		image.setImageResource(resId);
		
		TextView tv = (TextView)view.findViewById(R.id.error_contents);
		tv.setText(text);
		tv.setTextSize(18f);
		Toast toast = new Toast(Task_details_activity.this);
		// Offsets are screen width shifted right by 9 and half the height; a 720 by 1280 screen
		// gives x 1 and y 640.
		toast.setGravity(Gravity.TOP|Gravity.CENTER, Tools.screenWidth>>9,Tools.screenHeight>>1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		
		toast.show();
	}
	
	/**
	 * Runs after the details worker or loadBitmap posts; it dismisses the loading dialog and fills
	 * the text views from the fields that thread set.
	 */
	private Handler getTastListDataHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			loadProgressDialog.dismiss();
			
			// When the download failed the image view is left unchanged and only the text is
			// filled.
			if (taskDetailImgBitmap != null) {								
				
				task_details_imgs.setAdjustViewBounds(true);
				task_details_imgs.setMaxWidth(Tools.screenWidth);
				task_details_imgs.setMaxHeight(Tools.screenHeight);
				task_details_imgs.setImageBitmap(taskDetailImgBitmap);
				
					
				
			}

			task_details_goodstitle.setText(name);
			task_details_money.setText(credits);
			task_details_address.setText("地址：" + addr);
			task_details_phoneNumber.setText("电话：" + tel);
			task_details_goodsName.setText(name);
			
			
			// "no" means the merchant has no coupon and the button is greyed; any other id makes
			// the button pulse between 0.2 and 0.8 alpha every 500 ms, reversing, until the view
			// is gone.
			if(coupon_id.equals("no")){
				btn_to_saves.setBackgroundResource(R.drawable.newitem_nosaves);
				btn_to_saves.setTextColor(getResources().getColor(R.color.grgray));
				
			}else{	
				AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.2f,0.8f);
				alphaAnimation1.setDuration(500);
				alphaAnimation1.setRepeatCount(Animation.INFINITE);
				alphaAnimation1.setRepeatMode(Animation.REVERSE); 
				
				btn_to_saves.setBackgroundResource(R.drawable.newask_reditem);
				btn_to_saves.setTextColor(getResources().getColor(R.color.white));
				btn_to_saves.setEnabled(true);
				btn_to_saves.setAnimation(alphaAnimation1);
				alphaAnimation1.start();
			}
			
			if (taskDetailsImgUrl == null) {
				
				btn_gophotos.setVisibility(View.GONE);
				
			}else{
				
				btn_gophotos.setVisibility(View.GONE);
			}
			
			// Shows MyDialog unless the stored flag asked for it to stay hidden.
			if(bool_visible_or_gone==true){
				myDialog.dismiss();
			}else{
				myDialog.shows();
			}
			super.handleMessage(msg);
		}
	};
	
	
	
	/**
	 * Code 37272 disables the score button and hides the quiz; 37273 fills one or two questions,
	 * and any other count leaves the views as they are.
	 */
	private Handler questionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			switch (msg.what) {
			case 37272:
				btn_task_getScore.setBackgroundResource(R.drawable.btn_style_green);
				btn_task_getScore.setEnabled(false);
				linearLayout_question_group.setVisibility(View.GONE);
				break;
			case 37273:
				int questionSize = questionsData.size();
				// With two questions, the paper id comes from the first and each topic id from its
				// own question, matching the values handlerCommitQuestion sends.
				if(questionSize==2){
					txtQution_1.setText(questionsData.get(0).get("problem").toString());
					txtQution_2.setText(questionsData.get(1).get("problem").toString());
					resultA_1.setText("A："+questionsData.get(0).get("a").toString());
					resultA_2.setText("B："+questionsData.get(0).get("b").toString());
					resultA_3.setText("C："+questionsData.get(0).get("c").toString());
					
					resultB_1.setText("A："+questionsData.get(1).get("a").toString());
					resultB_2.setText("B："+questionsData.get(1).get("b").toString());
					resultB_3.setText("C："+questionsData.get(1).get("c").toString());
					
					paperid = questionsData.get(0).get("paperid").toString();
					topicId1 = questionsData.get(0).get("id").toString();
					topicId2 = questionsData.get(1).get("id").toString();
					
					if(isFromMyCollection){
						linearLayout_question_group.setVisibility(View.GONE);
					}else{
						
						linearLayout_question_group.setVisibility(View.VISIBLE);
					}
					
					
					btn_task_getScore.setBackgroundResource(R.drawable.btn_style_green);
					btn_task_getScore.setEnabled(true);
					
				}else if(questionSize==1){
					// With one question the second block is hidden and the submit button too,
					// because submitting needs both t1 and t2.
					relay_question_2.setVisibility(View.GONE);
					radioGroup_2.setVisibility(View.GONE);
					txtQution_1.setText(questionsData.get(0).get("problem").toString());
					resultA_1.setText("A："+questionsData.get(0).get("a").toString());
					resultA_2.setText("B："+questionsData.get(0).get("b").toString());
					resultA_3.setText("C："+questionsData.get(0).get("c").toString());
					
					paperid = questionsData.get(0).get("paperid").toString();
					topicId1 = questionsData.get(0).get("id").toString();
					
					if(isFromMyCollection){
						linearLayout_question_group.setVisibility(View.GONE);
					}else{
						
						linearLayout_question_group.setVisibility(View.VISIBLE);
					}
					
					btn_qutions_commits.setVisibility(View.GONE);
				}
				break;				
				default:
					break;
			}
		}
	};
	
	/**
	 * Runs after sendCoupon_to_getData: "1" is a claimed coupon, "-77" one already claimed,
	 * anything else a busy message; a null or empty list gives the network toast.
	 */
	private Handler couponHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressDialog2.dismiss();
			if(couponDataList==null || couponDataList.size()==0){
				showToast("网络状态不佳,请稍后再试 !", R.drawable.face_fale_nobg);
			}else{
				if(couponDataList.get(0).equals("1")){
					showToast("领取优惠券成功 ,请到更多里面使用该优惠券!", R.drawable.face1);
				}else if(couponDataList.get(0).equals("-77")){
					showToast("您已经领取过该商家优惠券 !", R.drawable.face_fale_nobg);
				}else{
					showToast("系统繁忙,请稍后再试 !", R.drawable.face_fale_nobg);
				}
			}
			
			
			super.handleMessage(msg);
		}
	};
	
	/**
	 * The result list is read at indexes 0, 2, 3 and 4: state, wrong question ids, message and
	 * coupon id, so it must hold at least five entries.
	 */
	private Handler commitQuestionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			
			String state = commitQuestionsData.get(0);
			String question = commitQuestionsData.get(2);
			String message = commitQuestionsData.get(3);
			String iscouponId = commitQuestionsData.get(4);
			
			iscID = iscouponId;
			
			// "1" is a correct answer: it is logged, istorefr is set, and a dialog offers to go
			// back and, when a coupon id came with it, to claim it.
			if(state.equals("1")){
				MobclickAgent.onEvent(Task_details_activity.this, "answerok", taskID +"_"+taskItem_name);
				istorefr = true;
				
				View view = getLayoutInflater().inflate(R.layout.item_askqsucsees, null);
				
				TextView tvDialog = (TextView)view.findViewById(R.id.id_question_message);
				AlertDialog.Builder builder = new AlertDialog.Builder(Task_details_activity.this).setView(view);
				builder.setNegativeButton("返回上级界面", new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								Is_newtask_shit.isRefresh = true;
								Task_details_activity.this.finish();
								
							}
						});
				
				
				// A blank coupon id keeps only the message and the return button; otherwise a
				// claim button is added.
				if (iscID.trim().equals("")) {
					tvDialog.setText(message);
				} else {
					tvDialog.setText(message+"并赠送您一张超值优惠券");
					builder.setPositiveButton("领取优惠券", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							// The claim button rechecks the network and the coupon id before
							// showing the claim dialog and starting the request.
							if(Tools.getInstance().isNetworkConnected(Task_details_activity.this)){
								if (!iscID.trim().equals("")) {
									progressDialog2 = ProgressDialogUtils.createDialog(Task_details_activity.this).setMessage("领取中...");
									progressDialog2.show();
									sendCoupon_to_getData(isToken, isImei, iscID);
								}else{
									
									
									showToast("该商家暂未发布优惠券 !", R.drawable.face_fale_nobg);
								}
							}else{
								showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
							}
							
							
							
						}
					});
				}
				
				
				builder.create().show();
				img_erros01.setVisibility(View.GONE);
				img_errors02.setVisibility(View.GONE);
			}else if(state.equals("-31")){
				Log.v("ques",message);
				showToast(message, R.drawable.face_fale_nobg);
			}else if(state.equals("-32")){
				
				
				// A comma in the question field is read as both answers wrong; otherwise it is
				// compared with each topic id to find the wrong one.
				if(question.contains(",")){
					// Both wrong raises the counter by two; from 1 it goes to 3 and the dialog
					// reports 5 minus 3, that is 2 tries left.
					numAskQuetions++;
					numAskQuetions ++ ;
					if (numAskQuetions<5) {
						answerErrorDialog(Task_details_activity.this, "两题都答错了,今天还有"+(5-numAskQuetions)+"次答题机会,答案都在上面图片中哦");
					}else {
						
						answerErrorDialog(Task_details_activity.this, "很抱歉，您答题错误已达5次，要到明天才能回答哦!");
					}
					img_erros01.setVisibility(View.VISIBLE);
					img_errors02.setVisibility(View.VISIBLE);
					
				}else{
					// One wrong answer raises the counter by one, and the error marker is shown
					// only beside that question.
					if(question.equals(topicId1)){
						numAskQuetions++;
						if (numAskQuetions<5) {
							
							answerErrorDialog(Task_details_activity.this, "第一题答错了,今天还有"+(5-numAskQuetions)+"次答题机会,答案都在上面图片中哦");
						}else {
							
							answerErrorDialog(Task_details_activity.this, "很抱歉，您答题错误已达5次，要到明天才能回答哦!");
						}
						img_erros01.setVisibility(View.VISIBLE);
						img_errors02.setVisibility(View.GONE);
					}else if(question.equals(topicId2)){
						numAskQuetions++;
						if (numAskQuetions<5) {
							answerErrorDialog(Task_details_activity.this, "第二题答错了,今天还有"+(5-numAskQuetions)+"次答题机会,答案都在上面图片中哦");
						}else {
							
							answerErrorDialog(Task_details_activity.this, "很抱歉，您答题错误已达5次，要到明天才能回答哦!");
						}
						img_erros01.setVisibility(View.GONE);
						img_errors02.setVisibility(View.VISIBLE);
					}
				}
				
				
			}else if(state.equals("-33")){
				showToast("商家活动暂时停止，敬请继续关注", R.drawable.face_fale_nobg);
			}else{
				showToast(message, R.drawable.face_fale_nobg);
			}
		}
	};
	
	/**
	 * Runs after sendIdOfcollection: "1" is a saved merchant, "-55" one already saved, anything
	 * else the network toast.
	 */
	private Handler collectionHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			
			progressDialog.dismiss();
			if(lstCollection==null || lstCollection.size()==0){
				showToast("网络状态不佳,请稍后再试 !", R.drawable.face_fale_nobg);
			}else{
				Log.v("isco", "---->"+lstCollection.get(0)+"---"+lstCollection.get(0));
				if(lstCollection.get(0).equals("1")){
					
					showToast("收藏商家成功 !", R.drawable.face);
				}else if(lstCollection.get(0).equals("-55")){
					showToast("您已经收藏过该商家 !", R.drawable.face_fale_nobg);
				}else{
					showToast("网络状态不佳,请稍后再试 !", R.drawable.face_fale_nobg);
				}
			}
			super.handleMessage(msg);
		}
	};

	


	
	 
	
	/**
	 * Message 0 arrives from getYsMember and sizes the avatar array to the member list before
	 * downloading; message 1 arrives once every avatar has been tried and sets the adapter.
	 */
	private Handler ysMemberHanlder = new Handler (){
	public void handleMessage(android.os.Message msg) {
			
			if(msg.what==0){
				
				final int taskYsMemberSize = taskYsMembers.size();
				
				tempBitmapss = new Bitmap[taskYsMemberSize];
				// 头像在后台线程下载, 下载完再到主线程显示列表
				new Thread(new Runnable() {
					@Override
					public void run() {
						for (int j = 0; j < taskYsMemberSize; j++) {
							// Members with an empty url keep a null slot; others are downloaded at
							// 40 by 40.
							if (!taskYsMembers.get(j).get("url").toString().equals("")) {
								tempBitmapss[j] = BitmapManager.getBitmapManager().downloadBitmap(
										taskYsMembers.get(j).get("url").toString(),
										40, 40);
							}
						}
						ysMemberHanlder.sendEmptyMessage(1);
					}
				}).start();
			}else if(msg.what==1){
				// The adapter is set only after the loop ends, so getView always finds
				// tempBitmapss sized to the list.
				YsMembersAdapter adapterRanking = new YsMembersAdapter(Task_details_activity.this,taskYsMembers);
				ls.setAdapter(adapterRanking);
				ls.setDividerHeight(0);
				
			}
			
			
			super.handleMessage(msg);
		};
	};
	
	
	/**
	 * Links MyDialog to this activity: getBool saves the flag under "heybool" for the next
	 * opening, and dialogdo closes the dialog.
	 */
	MyDialog.Dialogcallback dialogcallback = new MyDialog.Dialogcallback() {
		
		@Override
		public void getBool(boolean boo) {
			// commit writes the preference synchronously, so it is in place for the next onCreate.
			editorTime.putBoolean("heybool", boo);
			editorTime.commit();
			
		}
		
		@Override
		public void dialogdo(String str) {
			myDialog.dismiss();
			
		}
	};
	
	/**
	 * Back sets the task list refresh flag only after a correct answer, then finishes.
	 */
	@Override
	public void onBackPressed() {
		if(istorefr){
			Is_newtask_shit.isRefresh = true;
		}
		this.finish();
		
	}
	
	

	/**
	 * Shows the given text in the item_for_shit_fale layout with one button that only closes the
	 * dialog.
	 */
	private void answerErrorDialog(Context context,String title){
		View view = getLayoutInflater().inflate(R.layout.item_for_shit_fale, null);
		TextView tvDialog = (TextView)view.findViewById(R.id.id_question_message);
		tvDialog.setText(title);
		new AlertDialog.Builder(context).setView(view)
				.setNegativeButton("返回", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						}).create().show();
	}
	
	
	
	private ImageButton gotoMap ;
	
	
	
	/**
	 * Turns full-width characters into their ASCII forms: the ideographic space 12288 becomes 32,
	 * and 65281 to 65374 drop by 65248, so 65281 becomes 33, "!". Other characters are kept.
	 */
	public static String ToDBC(String input) {
        char[] c = input.toCharArray();
        for (int i = 0; i < c.length; i++) {
            if (c[i] == 12288) {
                c[i] = (char) 32;
                continue;
            }
            if (c[i] > 65280 && c[i] < 65375)
                c[i] = (char) (c[i] - 65248);
        }
        return new String(c);
   }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_share:
			
			// Managed dialog: onCreateDialog builds it on first use and the activity keeps the
			// same instance.
			showDialog(ICON_LIST_DIALOG);
			
			break;
		case R.id.task_details_imgs:
			
			// Scrolls to 100 px above the bottom of the address block, where the quiz starts; the
			// score button and down arrow use the same target.
			scro_all.smoothScrollTo(0, (relay_address.getBottom()-100));
			break;
		case R.id.saomabtn_:
			Intent task_details_intentToSm = new Intent(Task_details_activity.this,CaptureActivity.class);
			startActivity(task_details_intentToSm);
			
			break;
		case R.id.btn_task_getScore:
			scro_all.smoothScrollTo(0, (relay_address.getBottom()-100));
			break;	
		case R.id.btn_to_collection:
			progressDialog = ProgressDialogUtils.createDialog(Task_details_activity.this).setMessage("收藏中...");
			progressDialog.show();
			if(Tools.getInstance().isNetworkConnected(Task_details_activity.this)){
				sendIdOfcollection(isToken, isImei, isId);
			}else{
				progressDialog.dismiss();
				showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
			}
			break;
		case R.id.btn_to_saves:
			// An empty or "no" coupon id means there is no coupon; otherwise its id is passed as
			// "id_" to CouponShowActivity.
			if(coupon_id.equals("") || coupon_id.equals("no")){
				showToast("该商家暂未发布优惠券 !", R.drawable.face_fale_nobg);
			}else{
				Intent intent2 = new Intent(Task_details_activity.this, CouponShowActivity.class);
				Bundle bundle2 = new Bundle();
				bundle2.putString("id_", coupon_id);
				intent2.putExtras(bundle2);
				startActivity(intent2);
			}
			break;
		case R.id.task_details_call:
			// ACTION_DIAL opens the dialer with the number filled in; the user still places the
			// call.
			Uri uri = Uri.parse("tel:"+tel);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);	
			break;
		case R.id.btn_qutions_commits:
			// Checks run in order: network, fewer than 5 wrong answers today, both options chosen,
			// then permission to answer; only when all pass is the progress dialog shown and the
			// request sent.
			if(Tools.getInstance().isNetworkConnected(Task_details_activity.this)){
				if(numAskQuetions<5){
					if(t1!=null && t2!=null){
						if(canaskQuetion){
							progressDialog = ProgressDialogUtils.createDialog(Task_details_activity.this).setMessage("提交答案...");
							progressDialog.show();
							handlerCommitQuestion(isToken, isImei, paperid, topicId1, t1, topicId2, t2);
						}else{
							showToast("非开通服务地区用户不能参与此活动 !", R.drawable.face_fale_nobg);
						}
						
					}else{
						showToast("题目答案不能为空 !", R.drawable.face_fale_nobg);
					}
					
				}else{
					
					// At the limit, the same dialog as the answer handler is shown, with the count
					// formatted as 5 and the text passed through StringUtils.StringFilter.
					answerErrorDialog(Task_details_activity.this, StringUtils.StringFilter(String.format(
							"很抱歉，您今天答题错误已达%d次，要到明天才能回答哦!", 5)));
				}
			}else{
				showToast("网络状态不佳，请稍后再试", R.drawable.face_fale_nobg);
			}
			break;
		case R.id.btn_back_to_Task:
			if(istorefr){
				Is_newtask_shit.isRefresh = true;
			}
			this.finish();
			break;
		case R.id.img_downs:
			scro_all.smoothScrollTo(0, (relay_address.getBottom()-100));
			imageView_down.setVisibility(View.GONE);
			break;
		default:
			break;
		}

	}
	
	/**
	 * Holds one member row's views so getView can reuse them through the row's tag.
	 */
	class ViewHolder {
		ImageView imgView;
		TextView nick;
		TextView totalcredits;
	}
 
	/**
	 * Stores the member list in taskYsMembers before posting 0, so ysMemberHanlder reads the
	 * finished list.
	 */
	private void getYsMember(final String token,final String imei,final String taskID){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				taskYsMembers = HttpService.getTaskListYsMembers(token, imei, taskID);
				ysMemberHanlder.sendEmptyMessage(0);
			}
		}).start();
	}

	
	/**
	 * Builds the share list dialog; which follows the imgids order, and each entry sends the same
	 * fixed text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		if (id != ICON_LIST_DIALOG)
			return null;
		final String text = "现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.10/zhuan/apk/zhuanzhuan.apk";
		return new AlertDialog.Builder(this).setAdapter(new ListItemAdapter(), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:// 分享新浪微博
					AccessInfo info = AppConfig.getAppConfig(Task_details_activity.this).getAccessInfo();
					// Without stored access info the first entry starts authorization with the
					// text and stops; with it, it sets the saved token and shares behind a
					// progress dialog.
					if (info == null) {
						SinaWeiboHelper.authorize(Task_details_activity.this, text);
						break;
					}
					SinaWeiboHelper.progressDialog = new ProgressDialog(Task_details_activity.this);
					SinaWeiboHelper.progressDialog.setMessage("分享");
					SinaWeiboHelper.progressDialog.show();
					SinaWeiboHelper.setAccessToken(info.getAccessToken(), info.getAccessSecret(), info.getExpiresIn());
					SinaWeiboHelper.shareMessage(Task_details_activity.this, text);
					break;
				case 1:// 分享腾讯
					QQWeiboHelper.shareToQQ(Task_details_activity.this, text, "");
					break;
				case 2:// 短信分享
					// The SMS entry opens a compose screen with an empty recipient and the text in
					// "sms_body".
					Intent smsintent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
					smsintent.putExtra("sms_body", text);
					startActivity(smsintent);
					break;
				}
			}
		}).create();
	}
	
	/**
	 * Pauses and resumes the analytics session in step with the activity lifecycle.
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
