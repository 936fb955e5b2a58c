/*
 * Shows a three-tab exchange shop in a ViewPager, with pages for phone-credit items, goods and
 * donations. Each tab's list is fetched on its own background thread through HttpService. The
 * worker writes the result into a shared list field and posts a message to a Handler, which hides
 * that tab's spinner and binds the adapter. Flags written by the worker threads decide whether a
 * later tab visit refetches or reuses the list. A phone-credit exchange checks the points loaded
 * in onResume, may bind a phone number first, then posts the result to duihuanHandelr, which can
 * open the share dialog.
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
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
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
import com.gallatro.utils.ProgressDialogUtils;
import com.gallatro.utils.QQWeiboHelper;
import com.gallatro.utils.SinaWeiboHelper;
import com.gallatro.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for the three tab labels; onClick compares the clicked view against
 * each label field.
 */
public class New_shop_exhange extends Activity implements View.OnClickListener{
	private ViewPager viewpagershop=null;                         //viewpager控件
	private TextView txt_huafei=null,txt_goods_=null,txt_donation=null;	//三个选项卡
	/**
	 * Index of the page shown before a change. onPageSelected reads it to pick the slider's start
	 * position and only updates it after the switch.
	 */
	int currentItem=0;                                 //获取当前项
	private ImageView img_scro_shop=null;
	/**
	 * Replaced as a whole by the fetch threads; the adapters read these fields on every getCount
	 * and getView call. Being static, the lists outlive a single activity instance within the
	 * process.
	 */
	private static List<Map<String, Object>> shopList=new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> shopGoodsList=new ArrayList<Map<String,Object>>();
	private static List<Map<String, Object>> shopDonateList=new ArrayList<Map<String,Object>>();
	private ListShopAdapter adapter=null;
	private ListShopGoodsAdapter listShopAdapter=null;
	private ListShopDonateAdapter listShopDonateAdapter=null;
	/**
	 * imgW, offset and screenW are set in initSomeData and read when the page-change listener is
	 * built, so init must run after initSomeData.
	 */
	int imgW;											//滑动图片的宽
	int offset;											//滑动图片和屏幕的距离
	int screenW;										//屏幕的宽度
	/**
	 * Set by handler2 from the server's exchange-permission reply and also saved to the
	 * "userinfos" preferences.
	 */
	public static boolean isExchangeGoods=false;
	public static boolean isDonate=false;
	private List<Map<String, Object>> exchangescoreData=new ArrayList<Map<String,Object>>();

		
	private ListView id_lst_goods,id_lst_huafei,id_lst_donation;
	/**
	 * isShow makes onCreate show the phone-credit spinner only once. isPhone_bool decides whether
	 * an exchange asks for a phone number (false) or sends the stored one (true).
	 */
	private boolean isShow=true,isShow_=true,isPhone_bool=false;
	String ispNumber="";
	private RelativeLayout relay_huafei_progress,relay_goods_progress,relay_donation_progress;
	private ProgressDialogUtils progressDialog,progressDialog_duihuan,progressGoodsDialog,progressDonateDialog;
	
	/**
	 * The "huafei" preferences keep the bound phone number under the key "pnumber", written in
	 * showshow.
	 */
	private SharedPreferences infoPreferencess;
	private SharedPreferences.Editor infosEditors;
	
	private Button user_btn_sharebutton=null;
	/**
	 * Dialog id for the share list shown after a successful exchange; id 56 is the general share
	 * list opened by shop_btn_to_share.
	 */
	private final int ICON_LIST_DIALOG=1;
	
	/**
	 * Order matters: index 0, 1 and 2 match the R.array.isshare labels and the which values
	 * handled in onCreateDialog (0 SinaWeiboHelper, 1 QQWeiboHelper, 2 system share sheet).
	 */
	private int[] imgids={R.drawable.account_ic_share_sina,
												R.drawable.account_ic_share_tencent,
												R.drawable.account_ic_share_sms};//新浪、腾讯、短信分享图标
	private String tokenString;
	private Button shop_btn_to_share=null;
	private Button btnToGetGoods=null,btnRecords=null,btnExchange=null,btnDonate=null;
	private RelativeLayout re_jfen_left=null;
	/**
	 * how_money and how_credirecs hold the name and credit cost of the item last chosen for
	 * exchange. They feed the share text and the analytics event.
	 */
	private String how_money="";
	private String how_credirecs="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Registers this activity with the application object before the normal Activity setup.
		MyApplication.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_pager_shop);
		infoPreferencess=getSharedPreferences("huafei", MODE_PRIVATE);
		infosEditors=infoPreferencess.edit();
		// Order is required: getViews binds img_scro_shop and viewpagershop, which initSomeData
		// animates and init configures.
		getViews();    
		initSomeData();
		init();
		// Falls back to the literal "token" when no token is stored or the stored value is the
		// string "null".
		SharedPreferences sPreferences=getSharedPreferences("State", MODE_PRIVATE);
		tokenString=sPreferences.getString("token", null);
		if(tokenString==null||"null".equals(tokenString)){
			tokenString="token";
		}
		// Starts three parallel fetches: exchange permissions (handler2), the phone-credit list
		// (handlerShop) and user data (handler). Offline, the phone-credit spinner is never shown
		// and nothing is fetched.
		if(Tools.getInstance().isNetworkConnected(this)){
			if(isShow){
				relay_huafei_progress.setVisibility(View.VISIBLE);
				isShow=false;
			}
			getBoolExchange(tokenString);
			getShopData();
			getNumS(tokenString);
		}
	}
	
	/**
	 * Binds the tab labels, slider image, points label and share button; tab clicks go to this
	 * class's onClick.
	 */
	private void getViews(){//初始化控件
		viewpagershop=(ViewPager)findViewById(R.id.viewpagershop);
		txt_huafei=(TextView)findViewById(R.id.txt_huafei);
		txt_goods_=(TextView)findViewById(R.id.txt_goods_);
		txt_donation=(TextView)findViewById(R.id.txt_donation);
		img_scro_shop=(ImageView)findViewById(R.id.img_scro_shop);
		txt_canusejf=(TextView)findViewById(R.id.txt_show_scores);
		txt_huafei.setOnClickListener(this);
		txt_donation.setOnClickListener(this);
		txt_goods_.setOnClickListener(this);
		shop_btn_to_share=(Button)findViewById(R.id.shop_btn_to_share);
		shop_btn_to_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
					// showDialog builds dialog 56 through onCreateDialog the first time, and the
					// Activity reuses that managed dialog afterwards.
					showDialog(56);
				}else{
					showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
				}
			}
		});
	}
	
	/**
	 * Builds one of two list dialogs backed by ListShareItemAdapter. Dialog ICON_LIST_DIALOG
	 * shares text built from the last exchanged item; dialog 56 shares a fixed invitation text.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog=null;
		switch (id) {
		case ICON_LIST_DIALOG:
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			BaseAdapter baseAdapter0=new ListShareItemAdapter();
			DialogInterface.OnClickListener clickListeners0=new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					// The format arguments are read when the row is tapped, so the text reflects
					// the latest how_credirecs and how_money values.
					switch (arg1) {
					case 0:
						final AppConfig cfgHelper = AppConfig.getAppConfig(New_shop_exhange.this);
						final AccessInfo access = cfgHelper.getAccessInfo();
						
						// Initialises the weibo helper if it has not been created yet, before
						// either branch below uses it.
						if(SinaWeiboHelper.isWeiboNull()){
							SinaWeiboHelper.initWeibo();
						}
						// With stored access info, the post is sent on a worker thread behind a
						// spinner. Without it, authorize is called with the message instead.
						if(access != null){
							SinaWeiboHelper.progressDialog = new ProgressDialog(New_shop_exhange.this);
							SinaWeiboHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							SinaWeiboHelper.progressDialog.setMessage("分享");
							SinaWeiboHelper.progressDialog.setCancelable(true);
							SinaWeiboHelper.progressDialog.show();
							new Thread(){
								@Override
								public void run(){
									SinaWeiboHelper.setAccessToken(access.getAccessToken() , access.getAccessSecret(), access.getExpiresIn());
									SinaWeiboHelper.shareMessage(New_shop_exhange.this,String.format("今天玩赚赚，花了%1$s积分兑换了%2$s。好开心呀！大家快来一起玩咯。http://203.0.113.23/zhuan/apk/zhuanzhuan.apk", how_credirecs,how_money));
								}
							}.start();
						}else{
							SinaWeiboHelper.authorize(New_shop_exhange.this,String.format("今天玩赚赚，花了%1$s积分兑换了%2$s。好开心呀！大家快来一起玩咯。http://203.0.113.23/zhuan/apk/zhuanzhuan.apk", how_credirecs,how_money));
						}
						break;
					case 1:
						QQWeiboHelper.shareToQQ(New_shop_exhange.this,String.format("今天玩赚赚，花了%1$s积分兑换了%2$s。好开心呀！大家快来一起玩咯。http://203.0.113.23/zhuan/apk/zhuanzhuan.apk",how_credirecs,how_money),"");
						break;
					case 2:
						// Hands plain text to the system chooser; FLAG_ACTIVITY_NEW_TASK is set on
						// the inner intent.
						Intent intent0 = new Intent(Intent.ACTION_SEND);
						intent0.setType("text/plain");
						intent0.putExtra(Intent.EXTRA_SUBJECT, "Share");
						intent0.putExtra(Intent.EXTRA_TEXT,String.format("今天玩赚赚，花了%1$s积分兑换了%2$s。好开心呀！大家快来一起玩咯。http://203.0.113.23/zhuan/apk/zhuanzhuan.apk", how_credirecs,how_money));
						intent0.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent0, getTitle()));
						break;
					default:
						break;
					}
				}
			};
			builder.setAdapter(baseAdapter0, clickListeners0);
			dialog=builder.create();
			// Removes the title bar so only the adapter rows are shown.
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;
		case 56:
			AlertDialog.Builder builders56=new AlertDialog.Builder(this);
			BaseAdapter baseAdapters56=new ListShareItemAdapter();
			DialogInterface.OnClickListener clickListeners56=new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					
					// Same three-way routing as the dialog above, but each branch sends the fixed
					// invitation text.
					switch (arg1) {
					case 0:

						final AppConfig cfgHelper = AppConfig.getAppConfig(New_shop_exhange.this);
						final AccessInfo access = cfgHelper.getAccessInfo();
						if(SinaWeiboHelper.isWeiboNull()){
							SinaWeiboHelper.initWeibo();
						}
						if(access != null){
							SinaWeiboHelper.progressDialog = new ProgressDialog(New_shop_exhange.this);
							SinaWeiboHelper.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
							SinaWeiboHelper.progressDialog.setMessage("分享");
							SinaWeiboHelper.progressDialog.setCancelable(true);
							SinaWeiboHelper.progressDialog.show();
							new Thread(){
								@Override
								public void run(){
									SinaWeiboHelper.setAccessToken(access.getAccessToken() , access.getAccessSecret(), access.getExpiresIn());
									SinaWeiboHelper.shareMessage(New_shop_exhange.this,"现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.23/zhuan/apk/zhuanzhuan.apk");
								}
							}.start();
						}else{
							SinaWeiboHelper.authorize(New_shop_exhange.this,"现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.23/zhuan/apk/zhuanzhuan.apk");
						}
						break;
					case 1:

						QQWeiboHelper.shareToQQ(New_shop_exhange.this,"现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.23/zhuan/apk/zhuanzhuan.apk","");
						break;
					case 2:
						Intent intent = new Intent(Intent.ACTION_SEND);
						intent.setType("text/plain");
						intent.putExtra(Intent.EXTRA_SUBJECT, "Share");
						intent.putExtra(Intent.EXTRA_TEXT,"现在有一款看广告赚钱的软件，叫‘赚赚’,好玩又赚钱，一起来玩吧!http://203.0.113.23/zhuan/apk/zhuanzhuan.apk");
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(Intent.createChooser(intent, getTitle()));
						break;
					default:
						break;
					}
				}
			};
			builders56.setAdapter(baseAdapters56, clickListeners56);
			dialog=builders56.create();
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			break;
		}
		return dialog;
	}
	/**
	 * 新浪、腾讯、短信分享适配器
	 */
	class ListShareItemAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			
			return imgids.length;
		}

		@Override
		public Object getItem(int arg0) {

			return null;
		}

		@Override
		public long getItemId(int arg0) {

			return 0;
		}

		/**
		 * A new TextView is created on every call and the recycled view is ignored. Each row shows
		 * the label at that index with the matching icon on its left.
		 */
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			
			TextView textView=new TextView(New_shop_exhange.this);
			String text=getResources().getStringArray(R.array.isshare)[arg0];
			textView.setText(text);
			textView.setTextSize(18);
			AbsListView.LayoutParams layoutParams=new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			textView.setLayoutParams(layoutParams);
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setMinHeight(68);
			textView.setTextColor(Color.BLACK);
			textView.setCompoundDrawablesWithIntrinsicBounds(imgids[arg0], 0, 0, 0);
			textView.setPadding(18, 18, 18, 18);
			textView.setCompoundDrawablePadding(15);
			return textView;
		}
		
	}
	
	//初始化图片滑块数据
	private void initSomeData(){
		// Centres the slider under the first tab. Example: screen 480 px and image 100 px give
		// offset = 160 - 100 = 60, and the slider moves 30 px and stays there because of
		// fillAfter.
		imgW=BitmapFactory.decodeResource(getResources(), R.drawable.bg_soh).getWidth();
		screenW=getWindowManager().getDefaultDisplay().getWidth();
		offset=(screenW/3)-imgW;
		Animation animation0=new TranslateAnimation(0,offset/2, 0, 0);
		animation0.setFillAfter(true);
		animation0.setDuration(100);
		img_scro_shop.startAnimation(animation0);
	}
	
	
	/**
	 * addView初始化选项卡内容
	 */
	private void init() {
		// Inflates the three pages up front and keeps their spinners and lists in fields. The
		// order added to listViews sets the page index: 0 phone credit, 1 goods, 2 donations.
		LayoutInflater inflater = LayoutInflater.from(this);
		View viewHuafeiExchange=inflater.inflate(R.layout.view_huafei_exchange, null);
		View viewGoodsExchange=inflater.inflate(R.layout.view_goods_exchange, null);
		View viewDonationExchange=inflater.inflate(R.layout.view_donation_exchange, null);
		relay_huafei_progress=(RelativeLayout)viewHuafeiExchange.findViewById(R.id.relay_huafei_progress);
		relay_donation_progress=(RelativeLayout)viewDonationExchange.findViewById(R.id.relay_donation_progress);
		relay_goods_progress=(RelativeLayout)viewGoodsExchange.findViewById(R.id.relay_goods_progress);
		id_lst_donation=(ListView)viewDonationExchange.findViewById(R.id.id_lst_donation);
		id_lst_goods=(ListView)viewGoodsExchange.findViewById(R.id.id_lst_goods);
		id_lst_huafei=(ListView)viewHuafeiExchange.findViewById(R.id.id_lst_huafei);
		// Opens ProimageActivity with the "imgurl" value of the tapped row. The position indexes
		// shopGoodsList directly, so that list must still match what the goods adapter shows.
		id_lst_goods.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
					Intent mIntent=new Intent(New_shop_exhange.this,ProimageActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("isimgurl", shopGoodsList.get(arg2).get("imgurl").toString());
					mIntent.putExtras(bundle);
					startActivity(mIntent);
			}
		});
		// Each adapter is created once and never replaced; refreshing a tab means re-setting the
		// same adapter after its list field has been swapped.
		adapter=new ListShopAdapter(this);
		listShopAdapter=new ListShopGoodsAdapter(this);
		listShopDonateAdapter=new ListShopDonateAdapter(this);
		final ArrayList<View> listViews =new ArrayList<View>();
		listViews.add(viewHuafeiExchange);
		listViews.add(viewGoodsExchange);
		listViews.add(viewDonationExchange);
		// The pages are prebuilt views. instantiateItem adds the view and returns it as its own
		// key, isViewFromObject compares by identity, and destroyItem removes the same view.
		PagerAdapter pagerAdapter=new PagerAdapter() {
			
			@Override
			public void startUpdate(View arg0) {
				
				
			}
			
			@Override
			public Parcelable saveState() {
				
				return null;
			}
			
			@Override
			public void restoreState(Parcelable arg0, ClassLoader arg1) {
				
				
			}
			
			@Override
			public boolean isViewFromObject(View arg0, Object arg1) {
				
				return arg0==arg1;
			}
			
			@Override
			public Object instantiateItem(View arg0, int arg1) {
				
				((ViewPager)arg0).addView(listViews.get(arg1));
				
				return listViews.get(arg1);
			}
			
			@Override
			public int getCount() {
				
				return listViews.size();
			}
			
			@Override
			public void finishUpdate(View arg0) {
				
			}
			
			@Override
			public void destroyItem(View arg0, int arg1, Object arg2) {
				
				((ViewPager)arg0).removeView(listViews.get(arg1));
				
			}
		};
		viewpagershop.setAdapter(pagerAdapter);
		viewpagershop.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Slider x positions for the three tabs. With screen 480 and image 100: one = 30, two
			// = 30 + 160 = 190, three = 480 - 30 - 100 = 350, so all three sit centred in their
			// thirds.
			int one=offset/2;                             //一倍的偏移量
			int two=offset/2+screenW/3;                   //二倍的位移量
			int three=screenW-one-imgW;                   //三倍的位移量
			@Override
			public void onPageSelected(int arg0) {
				
				//动画效果
				Animation animation=null;
				// For each page, this animates the slider from the previous tab's position,
				// highlights that page's label and greys the other two, then loads or shows that
				// page's list.
				switch(arg0){
				case 0:                           //选中第一项卡片
						if(currentItem==1){
							animation= new TranslateAnimation(two,one, 0, 0);
						}else if(currentItem==2){
							animation= new TranslateAnimation(three,one, 0, 0);
						}
					animation.setFillAfter(true);
					animation.setDuration(100);
					img_scro_shop.startAnimation(animation);
					txt_huafei.setTextColor(getResources().getColor(R.color.charactor_text));
					txt_goods_.setTextColor(getResources().getColor(R.color.grgray));
					txt_donation.setTextColor(getResources().getColor(R.color.grgray));
					// The phone-credit list is refetched only while boolto_huafei is false,
					// meaning no earlier fetch returned a non-empty list.
					if(!boolto_huafei){
						if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
							id_lst_huafei.setVisibility(View.VISIBLE);
							relay_huafei_progress.setVisibility(View.VISIBLE);
							getShopData();
						}else{
							showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
						}
					}else{
						id_lst_huafei.setAdapter(adapter);
						id_lst_huafei.setVisibility(View.VISIBLE);
					}
					break;
				case 1:                            //选中第二项卡片
					if(currentItem==0){
						animation=new TranslateAnimation(one,two, 0, 0);
					}else if(currentItem==2){
						animation=new TranslateAnimation(three,two, 0, 0);
					}
					animation.setFillAfter(true);
					animation.setDuration(100);
					img_scro_shop.startAnimation(animation);
					txt_huafei.setTextColor(getResources().getColor(R.color.grgray));
					txt_goods_.setTextColor(getResources().getColor(R.color.charactor_text));
					txt_donation.setTextColor(getResources().getColor(R.color.grgray));
					// Goods and donation pages also need a connection just to show the points
					// label. The cached list is reused only after a fetch has returned a non-null
					// list.
					if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
						txt_canusejf.setVisibility(View.VISIBLE);
						if(isLoadShopGoodList){
							if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
								relay_goods_progress.setVisibility(View.VISIBLE);
								getShopGoodsData();
							}else{
								showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
							}
						}else{
							// listShopAdapter holds the ListShopGoodsAdapter instance despite its
							// name.
							id_lst_goods.setAdapter(listShopAdapter);
							id_lst_goods.setVisibility(View.VISIBLE);
						}
					}else{
						showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
					}
					break;
				case 2:                             //选中第三项卡片
					if(currentItem==0){
						animation=new TranslateAnimation(one,three, 0, 0);
					}else if(currentItem==1){
						animation=new TranslateAnimation(two,three, 0, 0);
					}
					animation.setFillAfter(true);
					animation.setDuration(100);
					img_scro_shop.startAnimation(animation);
					txt_huafei.setTextColor(getResources().getColor(R.color.grgray));
					txt_goods_.setTextColor(getResources().getColor(R.color.grgray));
					txt_donation.setTextColor(getResources().getColor(R.color.charactor_text));
					if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
						txt_canusejf.setVisibility(View.VISIBLE);
						if(isLoadShopDonateList){
							if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
								relay_donation_progress.setVisibility(View.VISIBLE);
								getShopDonateData();
							}else{
								showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
							}
						}else{
							id_lst_donation.setAdapter(listShopDonateAdapter);
							id_lst_donation.setVisibility(View.VISIBLE);
						}
					}else{
						showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
					}
					break;
				}
				// Updated last so the next selection animates from this page.
				currentItem=arg0;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
				
			}
		});
	}
	
	/**
	 * Filled by getNumS; the handler takes element 2 as the stored phone number for exchanges.
	 */
	private String[] strnm=new String[6];
	private boolean boolto_huafei=false;
	/**
	 * Loads user data on a worker thread. Message 8 follows a normal return and message 9 follows
	 * any exception.
	 */
	private void getNumS(final String token){
	new Thread(new Runnable() {
		
		@Override
		public void run() {
			try {
				strnm=HttpService.getUserData(token);
				handler.sendEmptyMessage(8);
			} catch (Exception e) {
				handler.sendEmptyMessage(9);
			}
		}
	}).start();	
	}
	
	private Handler handler=new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 8:
				// numsss is sent as the phone number when an already-bound user exchanges; message
				// 9 clears it, so strsss is used instead.
				if(strnm!=null&&strnm.length!=0){
					numsss=strnm[2];	
				}
				break;
			case 9:
				numsss="";
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	/**
	 * These stay true until a fetch returns a non-null list; while true, each visit to that tab
	 * refetches.
	 */
	private boolean isLoadShopGoodList=true,isLoadShopDonateList=true;
	/**
	 * strsss keeps the number the user just bound in showshow, used when numsss is empty.
	 */
	private String numsss="",strsss="";
	/**
	 * Created during field initialisation on the main thread, so its messages run on the UI
	 * thread. What 0, 1 and 2 mean: the phone-credit, goods or donation fetch finished; it hides
	 * that tab's spinner and binds its adapter.
	 */
	private Handler handlerShop=new Handler()
	{//用到0,1,2
	@Override
		public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		switch (msg.what)
		{
			case 0:
				relay_huafei_progress.setVisibility(View.GONE);
				id_lst_huafei.setAdapter(adapter);
				id_lst_huafei.setVisibility(View.VISIBLE);
				Log.v("lgss", "---->id_lst_huafei");
				break;
			case 1:
				relay_goods_progress.setVisibility(View.GONE);
				id_lst_goods.setAdapter(listShopAdapter);
				id_lst_goods.setVisibility(View.VISIBLE);
				Log.v("lgss", "---->id_lst_goods");
				
				break;
			case 2://加载捐赠列表
				relay_donation_progress.setVisibility(View.GONE);
				id_lst_donation.setAdapter(listShopDonateAdapter);
				id_lst_donation.setVisibility(View.VISIBLE);
				Log.v("lgss", "---->id_lst_donation");
				break;
		}
		}
	};

	/**
	 * Message 0 is sent even when the fetch fails, so the spinner always hides. boolto_huafei
	 * turns true only for a non-null list whose string form is not "[]" or empty.
	 */
	private void getShopData(){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				shopList=HttpService.getShopListInfoData(tokenString);
				if(shopList!=null&&!shopList.toString().equals("[]")&&!shopList.toString().equals("")){
					boolto_huafei=true;
				}
				handlerShop.sendEmptyMessage(0);
			}
		}).start();
	}
	
	private ArrayList<String> dataExchangeOrNoList=new ArrayList<String>();
	/**
	 * Message 152 is sent for a null or empty reply and 150 otherwise; handler2 reads
	 * dataExchangeOrNoList after that.
	 */
	private void getBoolExchange(final String token){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				dataExchangeOrNoList=HttpService.userIfExchange(token);
				if(dataExchangeOrNoList==null||dataExchangeOrNoList.size()==0){
					handler2.sendEmptyMessage(152);
				}else{
					handler2.sendEmptyMessage(150);
				}
				
			}
		}).start();
	}
	
	/**
	 * Mirrors the per-page logic in onPageSelected for taps on a tab label, after moving the pager
	 * to that page.
	 */
	@Override
	public void onClick(View v) {
		
		if(v==txt_huafei){
			viewpagershop.setCurrentItem(0);
			txt_huafei.setTextColor(getResources().getColor(R.color.charactor_text));
			txt_goods_.setTextColor(getResources().getColor(R.color.grgray));
			txt_donation.setTextColor(getResources().getColor(R.color.grgray));
			if(!boolto_huafei){
				if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
					id_lst_huafei.setVisibility(View.VISIBLE);
					relay_huafei_progress.setVisibility(View.VISIBLE);
					getShopData();
				}else{
					showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
				}
			}else{
				id_lst_huafei.setAdapter(adapter);
				id_lst_huafei.setVisibility(View.VISIBLE);
			}
		}
		if(v==txt_goods_){
			viewpagershop.setCurrentItem(1);
			txt_huafei.setTextColor(getResources().getColor(R.color.grgray));
			txt_goods_.setTextColor(getResources().getColor(R.color.charactor_text));
			txt_donation.setTextColor(getResources().getColor(R.color.grgray));
			if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
				txt_canusejf.setVisibility(View.VISIBLE);
				if(isLoadShopGoodList){
					if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
						relay_goods_progress.setVisibility(View.VISIBLE);
						getShopGoodsData();
					}else{
						showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
					}
				}else{
					id_lst_goods.setAdapter(listShopAdapter);
					id_lst_goods.setVisibility(View.VISIBLE);
				}
			}else{
				showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
			}
		}
		if(v==txt_donation){
			viewpagershop.setCurrentItem(2);
			txt_huafei.setTextColor(getResources().getColor(R.color.grgray));
			txt_goods_.setTextColor(getResources().getColor(R.color.grgray));
			txt_donation.setTextColor(getResources().getColor(R.color.charactor_text));
			if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
				txt_canusejf.setVisibility(View.VISIBLE);
				if(isLoadShopDonateList){
					if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
						relay_donation_progress.setVisibility(View.VISIBLE);
						getShopDonateData();
					}else{
						showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
					}
				}else{
					id_lst_donation.setAdapter(listShopDonateAdapter);
					id_lst_donation.setVisibility(View.VISIBLE);
				}
			}else{
				showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
			}
		}
	}
	/**
	 * 获取捐赠数据
	 */
	private void getShopDonateData(){
		// Message 2 is always sent. isLoadShopDonateList is cleared only when the fetch returned a
		// non-null list.
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				shopDonateList=HttpService.getShopDonateListInfoData(tokenString);
				if(shopDonateList!=null){
					isLoadShopDonateList=false;
				}
				handlerShop.sendEmptyMessage(2);
			}
		}).start();
	}
	/**
	 * 获取商品数据
	 */
	private void getShopGoodsData(){
		// Same pattern as the donation fetch, but for goods with message 1.
		new Thread(new Runnable() {
				
				@Override
				public void run() {
					
					shopGoodsList=HttpService.getShopGoodsListInfoData(tokenString);
					if(shopGoodsList!=null){
						isLoadShopGoodList=false;
					}
					handlerShop.sendEmptyMessage(1);
				}
			}).start();
	}
	
	/**
	 * Rows for phone-credit items. Each map is expected to hold "credits", "name", "url" and, for
	 * the exchange call, "id".
	 */
	class ListShopAdapter extends BaseAdapter{
		private LayoutInflater inflaters;
		public ListShopAdapter(Context context){
			inflaters=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return (shopList!=null)?shopList.size():0;
		}
		
		@Override
		public Object getItem(int position) {
			return shopList.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// View-holder pattern: a new row is inflated only when there is no view to recycle,
			// and its child views are cached in the tag.
			IsView isView=null;
			if(convertView==null){
				convertView=inflaters.inflate(R.layout.shop_lst_view_item, null);
				isView=new IsView();
				isView.yuan_how=(TextView)convertView.findViewById(R.id.txt_get_shopJP);
				isView.imgs=(ImageView)convertView.findViewById(R.id.img_duihuanJP);
				isView.btn=(Button)convertView.findViewById(R.id.img_duihuan_shop);
				isView.score=(TextView)convertView.findViewById(R.id.txt_need_jifen);
				convertView.setTag(isView);
			}else{
				isView=(IsView)convertView.getTag();
			}
			isView.score.setText(shopList.get(position).get("credits").toString());
			isView.yuan_how.setText(shopList.get(position).get("name").toString());
			String temp=shopList.get(position).get("url").toString();
			// The placeholder bitmap is decoded on every bind and given to BitmapManager as the
			// default while the image at the row's url loads.
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.shopgoodstemp80);
			BitmapManager.getBitmapManager().loadBitmap(temp, isView.imgs, bitmap);
			
			isView.btn.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
						// strUser is loaded by getJf in onResume. Available points are element 4
						// minus element 1 and must be at least 1000; for example 2500 - 1200 =
						// 1300 passes.
						if(strUser!=null&&strUser[4]!=null&&(Integer.valueOf(strUser[4])-Integer.valueOf(strUser[1]))>=1000){
							how_money=shopList.get(position).get("name").toString();
							how_credirecs=shopList.get(position).get("credits").toString();
							// Without a bound number the user is asked for one and then confirms
							// binding. With one, the exchange starts at once with the stored or
							// just-bound number.
							if(!isPhone_bool){
								final EditText editText=new EditText(New_shop_exhange.this);
								editText.setHint(R.string.shopdialoghint);
								editText.setInputType(EditorInfo.TYPE_CLASS_PHONE);
								editText.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
								new AlertDialog.Builder(New_shop_exhange.this)
								.setTitle("请输入需要充值的手机号码")
								.setView(editText)
								.setPositiveButton("确定", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
											// Re-reads the token from preferences just before the
											// exchange request.
											SharedPreferences sPreferences=getSharedPreferences("State", MODE_PRIVATE);
											tokenString=sPreferences.getString("token", null);
											if(tokenString==null||"null".equals(tokenString)){
												tokenString="token";
											}
											String temp=editText.getText().toString();
											// Accepts 7 to 11 characters; empty input and the
											// literal text "null" are rejected with a toast.
											if(temp.equals("")||temp.equals("null")||temp.length()<7||temp.length()>11){
												showToast("号码为空或输入有误!", R.drawable.face_fale_nobg);
												return;
											}else{
												showshow(editText,position);
											}
										}else{
											showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
										}
									}
								})
								.setNegativeButton("取消", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										
									}
								}).create().show();
							}else{
								progressDialog_duihuan=ProgressDialogUtils.createDialog(New_shop_exhange.this).setMessage("兑换...");
								progressDialog_duihuan.show();
								if(numsss.trim().equals("")){
									getMsgOfDuihuandata(position,strsss);
								}else{
									getMsgOfDuihuandata(position, numsss);
								}
							}
						}else{
							showToast("您的积分不足，赶紧去看广告答题赚积分吧!", R.drawable.face_fale_nobg);
						}
					}else{
						showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
					}
				}
			});
			return convertView;
		}
		class IsView{
			public TextView yuan_how,score;
			public ImageView imgs;
			public Button btn;
		}
}

	
	/**
	 * Uses the same row layout as the phone-credit list, but fills the extra price label and a
	 * different name view.
	 */
	class ListShopGoodsAdapter extends BaseAdapter
	{
		private LayoutInflater inflaters;
		public ListShopGoodsAdapter(Context context)
		{
				inflaters=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return (shopGoodsList!=null)?shopGoodsList.size():0;
		}
		
		@Override
		public Object getItem(int position)
		{
			return shopGoodsList.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			IsView isView=null;
			if(convertView==null)
			{
				convertView=inflaters.inflate(R.layout.shop_lst_view_item, null);
				isView=new IsView();
				isView.yuan_how=(TextView)convertView.findViewById(R.id.id_shop_goods_name);
				isView.imgs=(ImageView)convertView.findViewById(R.id.img_duihuanJP);
				isView.btn=(Button)convertView.findViewById(R.id.img_duihuan_shop);
				isView.score=(TextView)convertView.findViewById(R.id.txt_need_jifen);
				isView.txt_yes_shit=(TextView)convertView.findViewById(R.id.txt_yes_shit);
				isView.txt_get_shopJP=(TextView)convertView.findViewById(R.id.txt_get_shopJP);
				convertView.setTag(isView);
			}else
			{
				isView=(IsView)convertView.getTag();
			}
			isView.txt_yes_shit.setText("商品价格");
			isView.score.setText(shopGoodsList.get(position).get("credits").toString());
			// Shows credits divided by 100 as a decimal price, for example 1500 becomes "15.0元".
			isView.txt_get_shopJP.setText((Double.valueOf(shopGoodsList.get(position).get("credits").toString())/100)+"元");
			isView.yuan_how.setText(shopGoodsList.get(position).get("name").toString());
			String temp=shopGoodsList.get(position).get("url").toString();
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.shopgoodstemp80);
			BitmapManager.getBitmapManager().loadBitmap(temp, isView.imgs, bitmap);
			isView.btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this))
					{
						// Hands the item's id, credits and name to Receiver_info_changeActivity,
						// which continues the goods exchange.
						Intent mIntent=new Intent(New_shop_exhange.this,Receiver_info_changeActivity.class);
						Bundle bundle=new Bundle();
						bundle.putString("taskID", shopGoodsList.get(position).get("id").toString());
						bundle.putString("creditss", shopGoodsList.get(position).get("credits").toString());
						bundle.putString("namesss", shopGoodsList.get(position).get("name").toString());
						mIntent.putExtras(bundle);
						startActivity(mIntent);
					}else
					{
						showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
					}
				}
			});
			return convertView;
		}
		
		class IsView
		{
			public TextView yuan_how,score,txt_yes_shit,txt_get_shopJP;
			public ImageView imgs;
			public Button btn;
		}
	}
	
	/**
	 * Rows for donation targets, with the same "name", "credits", "url" and "id" keys as the other
	 * lists.
	 */
	class ListShopDonateAdapter extends BaseAdapter
	{
		private LayoutInflater inflaters;
		public ListShopDonateAdapter(Context context)
		{
				inflaters=LayoutInflater.from(context);
		}
		
		@Override
		public int getCount()
		{
			return (shopDonateList!=null)?shopDonateList.size():0;
		}
		@Override
		public Object getItem(int position)
		{
			return shopDonateList.get(position);
		}
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent)
		{
			IsView isView=null;
			if(convertView==null)
			{
				convertView=inflaters.inflate(R.layout.shop_donate_lst_view_item, null);
				isView=new IsView();
				isView.title=(TextView)convertView.findViewById(R.id.id_shop_donate_name);
				isView.yuan_how=(TextView)convertView.findViewById(R.id.txt_get_donate_shopJP);
				isView.imgs=(ImageView)convertView.findViewById(R.id.img_donate_duihuanJP);
				isView.btn=(Button)convertView.findViewById(R.id.img_donate_duihuan_shop);
				isView.score=(TextView)convertView.findViewById(R.id.txt_donate_need_jifen);
				convertView.setTag(isView);
			}else
			{
				isView=(IsView)convertView.getTag();
			}
			isView.title.setText(shopDonateList.get(position).get("name").toString());
			isView.score.setText(shopDonateList.get(position).get("credits").toString());
			// Integer division drops the remainder, for example 1550 credits shows "15元".
			isView.yuan_how.setText((Integer.valueOf(shopDonateList.get(position).get("credits").toString())/100)+"元");
			isView.btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Passes the target's name, credits and id to DonateCommitActivity.
					Intent intent=new Intent();
					intent.setClass(New_shop_exhange.this, DonateCommitActivity.class);
					Bundle bundle=new Bundle();
					bundle.putString("scorename", shopDonateList.get(position).get("name").toString());
					bundle.putString("creditdonate", shopDonateList.get(position).get("credits").toString());
					bundle.putString("taskID", shopDonateList.get(position).get("id").toString());
					intent.putExtras(bundle);
					startActivity(intent);
				}
			});
			String temp=shopDonateList.get(position).get("url").toString();
			Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.shopgoodstemp80);
			BitmapManager.getBitmapManager().loadBitmap(temp, isView.imgs, bitmap);
			return convertView;
		}
		
		class IsView
		{
			public TextView title,yuan_how,score;
			public ImageView imgs;
			public Button btn;
		}
	}
	
	/**
	 * Handles the exchange-permission reply from getBoolExchange on the UI thread.
	 */
	private Handler handler2=new Handler()
	{//用到150,152
		public void handleMessage(Message msg)
		{
		switch (msg.what)
		{
			case 150:
				// Only a four-element reply is used. Element 2 sets isPhone_bool and element 3
				// sets isExchangeGoods; "0" means false and any other value true.
				if(dataExchangeOrNoList.size()!=0&&dataExchangeOrNoList.size()==4)
				{
					if(dataExchangeOrNoList.get(2).equals("0"))
					{
						isPhone_bool=false;
					}else
					{
						isPhone_bool=true;
					}
					if(dataExchangeOrNoList.get(3).equals("0"))
					{
						isExchangeGoods=false;
					}else
					{
						isExchangeGoods=true;
					}
					SharedPreferences sp=getSharedPreferences("userinfos", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					editor.putBoolean("isExchangeGoods", isExchangeGoods);
					editor.putBoolean("isExchangePhoneFee", isPhone_bool);
					editor.commit();
				}
				break;
			// On a null or empty reply both flags drop to false, so a phone-credit exchange will
			// ask for a number.
			case 152://连接服务器出错
				isPhone_bool=false;
				isExchangeGoods=false;
				
				Log.v("shopActivity", "----->"+dataExchangeOrNoList);
				
				break;
		}
		super.handleMessage(msg);
		}
	};

	private ArrayList<String> listgetdhMsg=null;
	
	/**
	 * Asks the user to confirm binding the entered number. On agreement, the number is saved to
	 * the "huafei" preferences and strsss, the spinner is shown and the exchange starts.
	 */
	private void showshow(final EditText editText,final int position){
		TextView viewtxt=new TextView(this);
		viewtxt.setText("赚赚软件将绑定"+editText.getText().toString()+"为本手机唯一充值号码，是否同意?");
		viewtxt.setTextSize(16);
		viewtxt.setPadding(8,4 , 8, 4);
		new AlertDialog.Builder(this)
		.setTitle("手机号码绑定")
		.setView(viewtxt)
		.setPositiveButton("同意", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				progressDialog_duihuan=ProgressDialogUtils.createDialog(New_shop_exhange.this).setMessage("兑换中...");
				progressDialog_duihuan.show();
				infosEditors.putString("pnumber",editText.getText().toString());
				infosEditors.commit();
				strsss=editText.getText().toString();
				getMsgOfDuihuandata(position, editText.getText().toString());
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				
				
			}
		})
		.create().show();
	}
	
	/**
	 * The parameter shadows the field of the same name. The item id comes from shopList at the
	 * tapped position; any reply other than a three-element list becomes message 72.
	 */
	private void getMsgOfDuihuandata(final int position,final String ispNumber){
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				listgetdhMsg=HttpService.getShopCreditsExchange(tokenString, shopList.get(position).get("id").toString(), ispNumber);
				if(listgetdhMsg==null||listgetdhMsg.size()!=3){
					duihuanHandelr.sendEmptyMessage(72);
					return;
				}else{
					duihuanHandelr.sendEmptyMessage(70);
				}
				
			}
		}).start();
		
	}

	private Handler duihuanHandelr=new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Element 0 equal to "1" marks success; the last element is the server's message shown
			// in the dialog.
			case 70:
				if(listgetdhMsg!=null&&listgetdhMsg.size()!=0)
				{
					final int listSize=listgetdhMsg.size();
					if(listSize==3)
					{
						//获取服务器返回的0,1
						if(listgetdhMsg.get(0).equals("1"))
						{
							MobclickAgent.onEvent(New_shop_exhange.this,"exchange",how_money);
							View view=getLayoutInflater().inflate(R.layout.item_askqsucsees, null);
							TextView tvDialog=(TextView)view.findViewById(R.id.id_question_message);
							tvDialog.setText(listgetdhMsg.get(listSize-1).toString());
							
							// After a successful exchange the number counts as bound, so the next
							// exchange skips the input dialog. A failed exchange sets it back to
							// false.
							isPhone_bool=true;
							
							AlertDialog.Builder builder=new AlertDialog.Builder(New_shop_exhange.this).setView(view);
							builder.setNegativeButton("返回兑换页面", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							builder.setPositiveButton("分享赚赚", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface arg0, int arg1) {

									if(Tools.getInstance().isNetworkConnected(New_shop_exhange.this)){
										arg0.dismiss();
										// Opens the share list whose text names the item and
										// credits just exchanged.
										showDialog(ICON_LIST_DIALOG);
									}else{
										arg0.dismiss();
										showToast(getResources().getString(R.string.net_error), R.drawable.face_fale_nobg);
									}
								}
							});
							builder.create().show();
						}else
						{
							View view=getLayoutInflater().inflate(R.layout.item_for_shit_fale, null);
							TextView tvDialog=(TextView)view.findViewById(R.id.id_question_message);
							tvDialog.setText(listgetdhMsg.get(listSize-1).toString());
							isPhone_bool=false;
							
							new AlertDialog.Builder(New_shop_exhange.this).setView(view)
							.setNegativeButton("返回兑换页面", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							})
							.create().show();
						}
						// Dismissed after the result dialog is shown; the message-72 branch
						// dismisses it on its own.
						progressDialog_duihuan.dismiss();
					}
				}
				break;
			case 72:
				progressDialog_duihuan.dismiss();
				showToast("网络繁忙,稍后再试!", R.drawable.face_fale_nobg);
				break;
			}
			
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Shows a long toast with a custom icon-and-text view. Offsets come from Tools: width >> 9
	 * divides by 512 and height >> 1 halves, so 1080 x 1920 gives 2 and 960.
	 */
	private void showToast(String message,int id_icon) {
		View view=getLayoutInflater().inflate(R.layout.errer_toast, null);
		ImageView image=(ImageView)view.findViewById(R.id.error_img);
		image.setImageResource(id_icon);
		TextView tv=(TextView)view.findViewById(R.id.error_contents);
		tv.setText(message);
		Toast toast=new Toast(this);
		toast.setGravity(Gravity.TOP | Gravity.CENTER, Tools.screenWidth >> 9, Tools.screenHeight >> 1);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(view);
		toast.show();
	}
	
	/**
	 * Ten-element array until getJf replaces it; elements 1 and 4 are read as integers for the
	 * points balance.
	 */
	private String strUser[]=new String[10];
	/**
	 * Message 25 shows element 4 minus element 1 as available points; message 24 shows 0.
	 */
	private Handler handler3=new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			if(msg.what==25)
			{
				txt_canusejf.setText("您当前可用积分为："+String.valueOf(Integer.valueOf(strUser[4])-Integer.valueOf(strUser[1])));
			}else if(msg.what==24)
			{
				txt_canusejf.setText("您当前可用积分为："+0);
			}
			super.handleMessage(msg);
		}
	};
	/**
	 * Same user-data call as getNumS, but the result goes to strUser and any exception shows 0
	 * points.
	 */
	private void getJf(final String token)
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try 
				{
					strUser=HttpService.getUserData(token);
					if(strUser!=null&&strUser.length!=0)
					{
						handler3.sendEmptyMessage(25);
					}else
					{
						handler3.sendEmptyMessage(24);
					}
				} catch (Exception e)
				{
					handler3.sendEmptyMessage(24);
				}
			}
		}).start();
	}
	private TextView txt_canUseJf=null;//可用积分
	/**
	 * Bound in getViews to R.id.txt_show_scores; the points handler writes here.
	 */
	private TextView txt_canusejf=null;
	/**
	 * Refreshes the points balance on every resume, so the 1000-point check uses current values.
	 * MobclickAgent.onResume is paired with onPause below.
	 */
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		if(Tools.getInstance().isNetworkConnected(this))
		{
			getJf(tokenString);
		}
	};
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
	};
	@Override
	public void onBackPressed() {
		startActivity(new Intent(this, Zz_exit_activity.class));
	}
}
