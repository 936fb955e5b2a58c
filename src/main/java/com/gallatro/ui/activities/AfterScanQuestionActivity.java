/*
 * Shows the question screen that follows a successful scan and submits the two answers. The
 * launching intent supplies a success message and a JSON array of questions.
 * `loadScanQuestionList` parses that array, and `refreshUIHandler` fills two three-choice radio
 * groups only when exactly two questions arrive. Submitting runs `HttpService` on a worker thread
 * and hands the reply to `commitQuestionHandler` on the UI thread, which shows success, an
 * optional coupon claim (another thread and handler pair) or wrong-answer feedback. The daily
 * wrong-answer count `numRecord` is read from `FileUtils`' system config when questions load and
 * written back in `onDestroy`.
 */
package com.gallatro.ui.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.services.HttpService;
import com.gallatro.ui.R;
import com.gallatro.utils.FileUtils;
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.StringUtils;
import com.gallatro.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class AfterScanQuestionActivity extends Activity {

	private TextView txtQution_1,txtQution_2;
	private ImageView img_erros01,img_errors02;
	private RadioGroup radioGroup_1,radioGroup_2;
	private RadioButton resultA_1,resultA_2,resultA_3,resultB_1,resultB_2,resultB_3;
	private Button btn_qutions_commits = null,btnBack = null;
	private String str_scanSuccess = null, str_scanQuestionJsonArray =null;
	/**
	 * Filled from each question's "id" by `refreshUIHandler`; sent with the answers and compared
	 * against the server's wrong-question field.
	 */
	private String topicId1,topicId2;
	private List<Map<String, Object>> scanQuestionList = new ArrayList<Map<String,Object>>();
	/**
	 * Written by the submit worker thread and read by `commitQuestionHandler`: position 0 is the
	 * state code, 2 the wrong question id(s), 3 the message, 4 the coupon id.
	 */
	private List<String> commitQuestionsData = new ArrayList<String>();
	private String tokenString,imei;
	/**
	 * Answer codes "1", "2" or "3" for choices A, B and C; they stay null until the user picks,
	 * and submission needs both.
	 */
	private String t1 = null,t2 = null;
	private TextView tv_scansuccess = null;
	private LinearLayout questionGroupLayout = null;
	/**
	 * Taken only from the first question; both answers are submitted under this single paper id.
	 */
	private String paperid;
	private static final int refresh = 1;
	private ProgressDialogUtils progressDialog,progressDialog2;
	/**
	 * Counts wrong answers for the current day; submission is refused once it reaches 5, and a
	 * double miss adds 2, so it can reach 6.
	 */
	private int   numRecord = 0;//一天扫码结果输入问题错误次数
	private SharedPreferences numRecordPreferencess;
	private SharedPreferences.Editor numsEditors; 
	/**
	 * An empty or blank value means no coupon was offered; otherwise it is the id sent when the
	 * user claims the coupon.
	 */
	private  String iscoupId = "";//优惠卷信息Id
	private ArrayList<String> couponDataList = null;
	/**
	 * Set after a correct submission so that `onBackPressed` updates the refresh flags on
	 * `Is_newtask_shit`.
	 */
	private boolean istorefres = false;
	private boolean isCanAnswer = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		// `setContentView` must come first because `initView` looks up views in this layout, and
		// `initView` must precede `loadData`, which writes into `tv_scansuccess` and posts the
		// message that fills the question views.
		setContentView(R.layout.after_scan_question);
		
		numRecordPreferencess = getSharedPreferences("lauyscan", Activity.MODE_PRIVATE);
		numsEditors = numRecordPreferencess.edit();
		//初始化imei和token
		initImeiAndTokenString();
		
		//加载控件
		initView();
		
		//加载数据
		loadData();
		
		   // The current date is the default for "istodayscan", so when no date is stored
		   // `isToday` is true and nothing is reset.
		   Date date = new Date(System.currentTimeMillis());
		   String strcurrentTime = StringUtils.dateFormater.format(date) ;
		   String strdate = numRecordPreferencess.getString("istodayscan",strcurrentTime);
		   
		   //是否允许参与扫码答题 活动
		   SharedPreferences askPreferences = getSharedPreferences("canask", Activity.MODE_PRIVATE);
		   // When the "canask" preferences have no "youcanask" key, the static
		   // `Tools.isCanCommitQuestion` decides whether submission is allowed.
		   isCanAnswer = askPreferences.getBoolean("youcanask", Tools.isCanCommitQuestion);
		
		if(StringUtils.isToday(strdate)){// 是同一天
		}else{//刷新锁定，重新记数了
			//重新记录时间
			numsEditors.clear();//清楚上一次存的时间：
			numsEditors.putInt("numrecordscan",1);
			numsEditors.commit();//提交更新数据
		}
	}
	
	/**
	 * 初始化imei和token:用于登录认证
	 */
	private void initImeiAndTokenString() {
		SharedPreferences sPreferences = getSharedPreferences("State",
				Activity.MODE_PRIVATE);
		tokenString = sPreferences.getString("token", null);
		// A missing token is replaced by the literal "token"; `imei` can stay null and is passed
		// on as is.
		if(tokenString==null){
			tokenString = "token";
		}
		imei = sPreferences.getString("imei", null);
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		
		tv_scansuccess = (TextView)findViewById(R.id.id_scansuccess);
		questionGroupLayout = (LinearLayout) findViewById(R.id.question_group);
		
		//第一个问题
		txtQution_1 = (TextView)
				findViewById(R.id.id_txtQution_1);
		img_erros01 = (ImageView)findViewById(R.id.id_img_erros);//第一个问题选择错误显示
		radioGroup_1 = (RadioGroup)findViewById(R.id.id_radioGroup_1);//问题
		resultA_1 = (RadioButton)findViewById(R.id.id_resultA_1); //问题的选项1
		resultA_2 = (RadioButton)findViewById(R.id.id_resultA_2);  //问题的选项2
		resultA_3 = (RadioButton)findViewById(R.id.id_resultA_3); //问题的选项3
		
		//第二个问题
		txtQution_2 = (TextView)
				findViewById(R.id.id_txtQution_2);
		img_errors02 = (ImageView)findViewById(R.id.id_img_erros02);//第二个问题选择错误显示
		radioGroup_2 = (RadioGroup)findViewById(R.id.id_radioGroup_2);//问题
		resultB_1 = (RadioButton)findViewById(R.id.id_resultB_1); //问题的选项1
		resultB_2 = (RadioButton)findViewById(R.id.id_resultB_2);  //问题的选项2
		resultB_3 = (RadioButton)findViewById(R.id.id_resultB_3); //问题的选项3
		
		btn_qutions_commits = (Button)findViewById(R.id.id_btn_qutions_commits); //提交按钮
		
		radioGroup_1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Maps the checked button to the answer code; any other id leaves `t1` at its
				// previous value.
				switch(checkedId){
				case R.id.id_resultA_1:t1 = "1";
					break;
				case R.id.id_resultA_2:t1 = "2";
					break;
				case R.id.id_resultA_3:t1 = "3";
					break;
				}
			}
		});
		//判断第2个问题
		radioGroup_2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch(checkedId){
				case R.id.id_resultB_1:t2 = "1";
					break;
				case R.id.id_resultB_2:t2 = "2";
					break;
				case R.id.id_resultB_3:t2 = "3";
					break;
				}
			}
		});
		
		btnBack = (Button)findViewById(R.id.id_scan_back);
		// This button calls `finish()` directly, so unlike `onBackPressed` it never updates the
		// `Is_newtask_shit` refresh flags.
		btnBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();//返回
			}
		});
		
		//提交
		btn_qutions_commits = (Button)findViewById(R.id.id_btn_qutions_commits);
		btn_qutions_commits.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// The checks run in order: the daily limit, then both answers chosen, then the
				// region flag. For example, `numRecord` = 4 still allows a submit, while 5 shows
				// the limit dialog.
				if(numRecord<5){ //答错达到5次时，当天不能再答
					
					if(t1!=null&&t2!=null){
						if(isCanAnswer){
							// This dialog is dismissed by `commitQuestionHandler` on the
							// network-error path and on the reply path when data is present.
							progressDialog = ProgressDialogUtils.createDialog(AfterScanQuestionActivity.this).setMessage("提交答案...");
							progressDialog.show();
							handlerCommitQuestion(tokenString, imei, paperid, topicId1, t1, topicId2, t2);
						}else{
							showToast("非开通服务地区用户不能参与此活动 !", R.drawable.face_fale_nobg);
						}
					}else{
						showToast("答案不能为空 ！", R.drawable.face_fale_nobg);
					}
				}else{
					answerErrorDialog(AfterScanQuestionActivity.this,StringUtils.StringFilter(String.format("很抱歉，您今天答题错误已达%d次，要到明天才能回答哦!", 5)));
				}
				
			}
		});
	}
	
	
	/*
	 * 详情为弹出框
	 */
	private void answerErrorDialog(Context context, String title){

		// Inflates a layout with one message view and shows it in a dialog whose only button just
		// dismisses it.
		View view = getLayoutInflater().inflate(R.layout.item_for_shit_fale, null);
		TextView tvDialog = (TextView) view.findViewById(R.id.id_question_message);
		tvDialog.setText(title);

		new AlertDialog.Builder(context).setView(view).setNegativeButton("返回", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog,int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	/**
	 * 加载数据
	 */
	private void loadData() {
		
		Intent intent = getIntent();
		str_scanSuccess = intent.getStringExtra("str_scanSuccess");
		tv_scansuccess.setText(str_scanSuccess);
		str_scanQuestionJsonArray = intent.getStringExtra("str_scanQuestionJsonArray");
		Tools.LOG("str_scanQuestionJsonArray:"+str_scanQuestionJsonArray);
		
		// A parse failure returns null, which makes the refresh handler hide the question group.
		scanQuestionList = loadScanQuestionList(str_scanQuestionJsonArray);
		Tools.LOG("scanQuestion:"+scanQuestionList);
		// Filling the views is posted to the handler rather than done directly, so it runs on the
		// main looper after `onCreate` has finished.
		refreshUIHandler.sendEmptyMessage(refresh);
	}
	
	
	/**
	 * 刷新UI
	 */
	@SuppressLint("HandlerLeak")
	private Handler refreshUIHandler = new Handler(){
		public void handleMessage(Message msg) {
			if (msg.what == refresh) {
				if (scanQuestionList!=null) {
					// Only a list of exactly two questions fills the views and shows the group;
					// any other size leaves the views and their visibility as they are.
					if(scanQuestionList.size()==2){
						txtQution_1.setText(scanQuestionList.get(0).get("problem").toString());
						txtQution_2.setText(scanQuestionList.get(1).get("problem").toString());
						resultA_1.setText("A："+scanQuestionList.get(0).get("a").toString());
						resultA_2.setText("B："+scanQuestionList.get(0).get("b").toString());
						resultA_3.setText("C："+scanQuestionList.get(0).get("c").toString());
						resultB_1.setText("A："+scanQuestionList.get(1).get("a").toString());
						resultB_2.setText("B："+scanQuestionList.get(1).get("b").toString());
						resultB_3.setText("C："+scanQuestionList.get(1).get("c").toString());
						paperid = scanQuestionList.get(0).get("paperid").toString();
						topicId1 = scanQuestionList.get(0).get("id").toString();
						topicId2 = scanQuestionList.get(1).get("id").toString();
						
						// A server-supplied "today" value becomes the day key; otherwise the local
						// date in yyMMdd form is used.
						if(scanQuestionList.get(0).containsKey("today")){
							Tools.sysTime = scanQuestionList.get(0).get("today").toString();
						}else{
							Tools.sysTime = new SimpleDateFormat("yyMMdd").format(Calendar.getInstance().getTime());
						}
						
						// The config holds the wrong-answer count on the first line and its day
						// key on the second. If the stored key equals `sysTime`, the count carries
						// over (for example, 3 stays 3); if it differs, the count restarts at 0.
						String[] sc = FileUtils.readSystemConfig().split("\n");//没有配置文件时为"0\n0"
						numRecord = Integer.parseInt(sc[0]);
						if(!sc[1].equals(Tools.sysTime)){
							numRecord = 0;//新的1天，重置答错记录
						}
						
						questionGroupLayout.setVisibility(View.VISIBLE);
					}
				}else{
					questionGroupLayout.setVisibility(View.GONE);
				}
			}
			
		};
	};
	
	
	
	/**
	 * 处理问题的提交
	 * @param token
	 * @param imei
	 * @param paperid
	 * @param topicId1
	 * @param t1
	 * @param topicId2
	 * @param t2
	 */
	private void handlerCommitQuestion(final String token,final String imei,
			final String paperid,final String topicId1,final String t1,
			final String topicId2,final String t2){
		
		
		//提交问题
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Runs off the UI thread. An empty reply or any exception is reported as
					// message 1 (network error), so the handler reads positions 0 to 4 only after
					// a non-empty reply.
					commitQuestionsData = HttpService.commitQuestionsList(token, imei, paperid, topicId1, t1, topicId2, t2);
					commitQuestionHandler.sendEmptyMessage(commitQuestionsData.size() == 0 ? 1 : 0); // 没有回复时按网络出错处理
					
				} catch (Exception e) {
					commitQuestionHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
	
	/***
	 * 处理回答问题的情况
	 */
	@SuppressLint("HandlerLeak")
	private Handler commitQuestionHandler = new Handler(){
		public void handleMessage(Message msg) {
			
			if(msg.what==0){//成功获取到数据
				if(commitQuestionsData!=null){
					progressDialog.dismiss();
					
					String state = commitQuestionsData.get(0);//状态
					String question = commitQuestionsData.get(2);//答错问题
					String message = commitQuestionsData.get(3);//消息
					iscoupId = commitQuestionsData.get(4);//优惠卷
					// "1" means both answers were right; "-31", "-32" and "-33" are handled below,
					// and any other state shows the server message.
					if(state.equals("1")){//成功
						
						istorefres = true;
						
						//生成对话框
						View view = getLayoutInflater().inflate(R.layout.item_askqsucsees, null);
						final TextView tvDialog = (TextView) view.findViewById(R.id.id_question_message);
						
						//确定按钮
						AlertDialog.Builder builder  = new  AlertDialog.Builder(AfterScanQuestionActivity.this)
						.setView(view).setNegativeButton("返回上级页面", new DialogInterface.OnClickListener() {
							
	
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
									// Returning to the previous screen sets `isRefresh` to false
									// only in the combined status case; otherwise it sets
									// `isRefresh` to true and passes the first question's task id.
									if(Is_newtask_shit.taskStatus==Is_newtask_shit.adTaskStatus&&Is_newtask_shit.isUnkownStatus){
										//未知状态，不刷新
										Is_newtask_shit.isRefresh = false;
									}
									else{
										//正常状态 刷新
										Is_newtask_shit.isRefresh = true;
										Is_newtask_shit.taskID = scanQuestionList.get(0).get("taskid").toString();
									}
									
									finish(); //关闭当前页 回到上一页
									
							}
						});
						
						// With no coupon id, the dialog shows only the server message; otherwise a
						// claim button is added and the text mentions the coupon.
						if(iscoupId.trim().equals("")){
							tvDialog.setText(message);
						}else{
							builder.setPositiveButton("领取优惠券", new DialogInterface.OnClickListener() {
								
	
								@Override
								public void onClick(DialogInterface dialog,int which) {
									//发送优惠卷Id
									if(Tools.getInstance().isNetworkConnected(AfterScanQuestionActivity.this)){
								    if(!iscoupId.trim().equals("")){
								    	//显示 正在领取。
										progressDialog2 = ProgressDialogUtils.createDialog(AfterScanQuestionActivity.this).setMessage("领取中...");
										progressDialog2.show();
										
										Is_newtask_shit.isRefresh = true;
										Is_newtask_shit.taskID = scanQuestionList.get(0).get("taskid").toString();//回到问题页
										
										sendCoupon_to_getData(tokenString, imei, iscoupId);
								    }else{
								    	showToast("该商家暂未发布优惠券 !", R.drawable.face_fale_nobg);//商家暂未发布优惠券
								    }
									}else{
										showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
									}
								}
							});
							
							tvDialog.setText(message+"并赠送您一张超值优惠券,领取后在更多里面可使用哦");
						}
						builder.create().show();
						// Both error markers are hidden so that markers from an earlier wrong
						// attempt do not remain after success.
						img_erros01.setVisibility(View.GONE);
						img_errors02.setVisibility(View.GONE);
						
					}else if(state.equals("-31")){//出错
						showToast(message, R.drawable.face_fale_nobg);
					}
					else if(state.equals("-32")){//回答错误
					
						/**
						 * 检查两个答题结果
						 */
						if(question.contains(",")){
							numRecord+= 1;
							numRecord+=1;
							
							if(numRecord<5){
								answerErrorDialog(AfterScanQuestionActivity.this, "两题都答错了,今天还有"+(5-numRecord)+"次答题机会,答案都在上面图片中哦");
							}
							else{
								answerErrorDialog(AfterScanQuestionActivity.this,"很抱歉，您答题错误已达5次，要到明天才能回答哦!");
							}
							img_erros01.setVisibility(View.VISIBLE);
							img_errors02.setVisibility(View.VISIBLE);
						}else if(question.equals(topicId1)){ //第一条问题答错啦
							numRecord+=1;
							if(numRecord<5){
								answerErrorDialog(AfterScanQuestionActivity.this, "第一题答错了,今天还有"+(5-numRecord)+"次答题机会,答案都在上面图片中哦");
							}
							else{
								answerErrorDialog(AfterScanQuestionActivity.this,"很抱歉，您答题错误已达5次，要到明天才能回答哦!");
							}
							img_erros01.setVisibility(View.VISIBLE);
							img_errors02.setVisibility(View.GONE);
						}else if(question.equals(topicId2)){//第二条问题 答错啦
							numRecord+=1;
							if(numRecord<5){
								answerErrorDialog(AfterScanQuestionActivity.this, "第二题答错了,今天还有"+(5-numRecord)+"次答题机会,答案都在上面图片中哦");
							}else{
								answerErrorDialog(AfterScanQuestionActivity.this,"很抱歉，您答题错误已达5次，要到明天才能回答哦!");
							}
							img_erros01.setVisibility(View.GONE);
							img_errors02.setVisibility(View.VISIBLE);
						}
					
						
					}else if(state.equals("-33")){
						showToast("商家活动暂时停止，敬请继续关注", R.drawable.face_fale_nobg); //商家活动暂时停止。
					}else{
						showToast(message, R.drawable.face_fale_nobg);
					}
				}
			}else if(msg.what==1){//网络出错
				// Reached when the reply was empty or the request threw.
				progressDialog.dismiss();
				showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
			}
		}
	};
	
	
	
	/**
	 * 领取优惠券，去获取后台数据
	 */
	private void sendCoupon_to_getData(final String isToken, final String isImei, final String couponid){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// `couponHandler` always receives message 0; a null or empty list is treated there
				// as a network error.
				couponDataList = HttpService.sendCouponid_collections(isToken, isImei, couponid);
				couponHandler.sendEmptyMessage(0);
			}
		}).start();
	}
	@SuppressLint("HandlerLeak")
	private Handler couponHandler = new Handler(){
		public void handleMessage(Message msg) {
			// `progressDialog2` was created by the claim button just before this request started,
			// so it exists here.
			progressDialog2.dismiss();
			if(couponDataList==null||couponDataList.size()==0){
				showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
			}else{
				// "1" means the coupon was claimed, "-77" means it was already claimed, and any
				// other code shows a busy message.
				if(couponDataList.get(0).equals("1")){//领取优惠卷成功
					showToast("领取优惠券成功 ,请到更多里面使用该优惠券!", R.drawable.face1);
					
				}else if(couponDataList.get(0).equals("-77")){//已领取过该优惠卷
					showToast("您已经领取过该商家优惠券 !", R.drawable.face_fale_nobg);
				}else{
					showToast("系统繁忙,请稍后再试 !", R.drawable.face_fale_nobg);
				}
			}
			super.handleMessage(msg);
		}
	};
	
	
	@Override
	public void onBackPressed() {
		// The `istorefres` check uses the same status rule as the success dialog's return button;
		// `scanQuestionList` is non-empty here because `istorefres` is only set after a submission
		// made with two loaded questions.
		super.onBackPressed();
		if(istorefres){
			if(Is_newtask_shit.taskStatus==Is_newtask_shit.adTaskStatus&&Is_newtask_shit.isUnkownStatus){
				//未知状态，不刷新
				Is_newtask_shit.isRefresh = false;
			}
			else{
				//正常状态 刷新
				Is_newtask_shit.isRefresh = true;
				Is_newtask_shit.taskID = scanQuestionList.get(0).get("taskid").toString();
			}
		}
		finish(); 
	}
	
	/**
	 * 加载扫码答题列表
	 * 
	 * @param json
	 * @return
	 */
	private List<Map<String, Object>> loadScanQuestionList(String json) {

		// Each element must have ten string fields, plus an optional "today". Any missing field or
		// parse error is caught and makes the whole result null rather than a partial list.
		List<Map<String, Object>> tempList = new ArrayList<Map<String, Object>>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			int jsonSize = jsonArray.length();// 获取json集合
			JSONObject[] jsonObjects = new JSONObject[jsonSize];// json集合
			for (int j = 0; j < jsonSize; j++) {
				jsonObjects[j] = jsonArray.getJSONObject(j);
				@SuppressWarnings("unchecked")
				Map[] map = new Map[jsonSize];
				map[j] = new HashMap<String, String>();
				map[j].put("a", jsonObjects[j].getString("a"));
				map[j].put("b", jsonObjects[j].getString("b"));
				map[j].put("c", jsonObjects[j].getString("c"));
				map[j].put("credits", jsonObjects[j].getString("credits"));
				map[j].put("id", jsonObjects[j].getString("id"));
				map[j].put("paperid", jsonObjects[j].getString("paperid"));
				map[j].put("problem", jsonObjects[j].getString("problem"));
				map[j].put("right", jsonObjects[j].getString("right"));
				map[j].put("t", jsonObjects[j].getString("t"));
				map[j].put("taskid", jsonObjects[j].getString("taskid"));
				if(jsonObjects[j].has("today")){
					map[j].put("today", jsonObjects[j].getString("today"));
				}
				tempList.add(map[j]);
			}
		} catch (Exception e) {
			tempList = null;
		}
		return tempList;
	}

	/**
	 * 显示toast
	 * 
	 * @param str
	 *            消息内容
	 * @param id
	 *            图片id
	 */
	private void showToast(String str, int id) {
		View toastRoot = getLayoutInflater().inflate(R.layout.errer_toast,
				null);
		ImageView image = (ImageView) toastRoot.findViewById(R.id.error_img);
		image.setImageResource(id);
		TextView tv = (TextView) toastRoot.findViewById(R.id.error_contents);
		tv.setText(str);

		@SuppressWarnings("deprecation")
		Toast toast = new Toast(this);
		// Centred at the top of the screen with an x offset of width/512 and a y offset of half
		// the height. For example, 1080×1920 gives offsets of 2 and 960.
		toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, Tools.screenWidth >> 9, Tools.screenHeight>>1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(toastRoot);
		toast.show();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// `onPause` and `onResume` report this activity's session to the Umeng analytics agent and
		// are called as a pair.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Writes the same two-line "count\nday key" format that `refreshUIHandler` parses. For
		// example, `numRecord` = 3 saves "3" followed by `Tools.sysTime` on the next line.
		StringBuffer sb = new StringBuffer();
		sb.append(numRecord).append("\n").append(Tools.sysTime);
		FileUtils.writeSystemConfig(sb.toString());
	}
}
