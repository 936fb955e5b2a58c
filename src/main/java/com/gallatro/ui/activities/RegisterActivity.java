/*
 * Login screen: the phone number and password fields are pre-filled from saved user info, and
 * tapping login sends both values, with the device IMEI, to WebService.loginService on a worker
 * thread. The reply is then checked back on the UI thread. On success, ZhuanApplication.isLogins
 * is set, the ZhuanApplication activity opens with a "whatsTab" extra of "1", and this screen
 * finishes. The register button opens ToRegisterActivity, and the back button and hardware back
 * key return to ZhuanApplication. init must run after setContentView, because it looks up every
 * view, attaches the shared listeners and restores the saved credentials.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.gallatro.application.MyApplication;
import com.gallatro.services.WebService;
import com.gallatro.ui.R;
import com.gallatro.ui.ZhuanApplication;
import com.gallatro.utils.PhoneInfoTools;
import com.gallatro.utils.Tools;

import java.util.ArrayList;

/**
 * 登录页面
 *
 */
public class RegisterActivity extends Activity {

    private EditText edtPhoneNum = null;                   //手机号码编辑框
    private EditText edtPassword = null;                   //密码编辑框
    private Button btn_to_login = null;                    //登录按钮
    private Button btn_to_register = null;                 //注册按钮
    private TextView txtFoget = null;                      //忘记密码
    private Button btn_beBack = null;                      //回到首页按钮
    private ProgressBar loadingpro = null;                 //正在登录
    /**
     * 输入框焦点监听事件（设置文字颜色）
     */
    public View.OnFocusChangeListener foucusLister = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            // The cast assumes the listener sits only on EditText views, which is how init
            // attaches it to both input fields. Losing focus turns both the text and the hint
            // gray, and gaining focus turns them blue.
            EditText edt = (EditText) v;
            if (!hasFocus) {
                edt.setHintTextColor(getResources().getColor(
                        R.color.text_gray));
                edt.setTextColor(getResources()
                        .getColor(R.color.text_gray));

            } else {
                edt.setHintTextColor(getResources().getColor(
                        R.color.back_blue));
                edt.setTextColor(getResources().getColor(R.color.back_blue));
            }

        }
    };
    /**
     * 页面控件的点击事件
     */
    public View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The login, register and back buttons all share this listener, so the view id selects
            // the action.
            int btn_switch = v.getId();
            switch (btn_switch) {
                case R.id.btn_to_login:

                    // The progress bar is hidden again only on the failure path. On success the
                    // activity finishes instead.
                    loadingpro.setVisibility(View.VISIBLE);

                    // The field values and helper are read on the UI thread before the worker
                    // starts and are captured as finals for it.
                    final PhoneInfoTools phoneInfoTools = new PhoneInfoTools(RegisterActivity.this);
                    final String phoneNum = edtPhoneNum.getText().toString().trim();
                    final String password = edtPassword.getText().toString().trim();
                    new Thread() {
                        public void run() {
                    // The blocking login request runs on this background thread, not the UI
                    // thread.
                    final ArrayList<String> list = WebService.loginService(phoneInfoTools.getPhoneIMEI(),
                            phoneNum, password);
                    // The result is handled on the main thread because it touches views and starts
                    // activities.
                    runOnUiThread(new Runnable() {
                        public void run() {
                    // Login counts as successful only when the list has at least one element and
                    // the first one, trimmed, equals "1". For example, ["1", ...] succeeds, while
                    // [] or ["0"] takes the failure branch.
                    if(!list.isEmpty() && list.get(0).toString().trim().equals("1")){
                        ZhuanApplication.isLogins = true;

                        // The bundle tells the target activity which tab to show. Finishing
                        // afterwards removes the login screen from the back stack.
                        Intent intentLoading = new Intent(RegisterActivity.this, ZhuanApplication.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("whatsTab", "1");
                        intentLoading.putExtras(bundle);
                        RegisterActivity.this.startActivity(intentLoading);
                        finish();
                        Tools.ToastMessage(RegisterActivity.this,"登录成功");
                    }else{
                        loadingpro.setVisibility(View.GONE);
                        Tools.ToastMessage(RegisterActivity.this,"登录失败");
                    }
                        }
                    });
                        }
                    }.start();

                    break;
                case R.id.btn_to_register:/*注册按钮*/
                    Intent toregister = new Intent(RegisterActivity.this, ToRegisterActivity.class);
                    startActivity(toregister);
                    break;

                // This opens ZhuanApplication without finishing this screen.
                case R.id.btn_back_zz:/*返回按钮*/
                    Intent btn_back = new Intent(RegisterActivity.this, ZhuanApplication.class);
                    startActivity(btn_back);
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * 忘记密码的触摸监听事件
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            // Returning false consumes nothing, so the touch continues to the view's normal
            // handling.
            return false;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the application-wide activity list.
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.register_logins);
        init();
    }

    /**
     * 页面控件初始化
     */
    public void init() {
        edtPhoneNum = (EditText) findViewById(R.id.edt_input_phoneNum);
        edtPassword = (EditText) findViewById(R.id.edt_input_password);


        edtPhoneNum.setOnFocusChangeListener(foucusLister);            //编辑框焦点监听
        edtPassword.setOnFocusChangeListener(foucusLister);

        btn_to_login = (Button) findViewById(R.id.btn_to_login);       //登录按钮
        btn_to_register = (Button) findViewById(R.id.btn_to_register); //注册按钮

        btn_to_login.setOnClickListener(clickListener);
        btn_to_register.setOnClickListener(clickListener);

        txtFoget = (TextView) findViewById(R.id.txt_forgetpsw);        //忘记密码按钮
        txtFoget.setOnTouchListener(touchListener);
        btn_beBack = (Button) findViewById(R.id.btn_back_zz);          //返回按钮
        btn_beBack.setOnClickListener(clickListener);

        // Reads the "username" and "psw" entries from the private "user_info" preferences. The
        // fields stay blank when nothing has been saved.
        SharedPreferences userInfo = getSharedPreferences("user_info", MODE_PRIVATE);//获取用户信息
        String userNumber = userInfo.getString("username", "");
        String psw = userInfo.getString("psw", "");
        edtPhoneNum.setText(userNumber);
        edtPassword.setText(psw);

        loadingpro = (ProgressBar)findViewById(R.id.progressLoading);

    }

    /**
     * 仿Toast提示的方法
     */
    public void showToast(String str, int resId) {
        // Builds a custom toast from the errer_toast layout, with the given image resource and
        // message.
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.errer_toast,
                (ViewGroup) findViewById(R.id.toast_layout_root));
        ImageView image = (ImageView) view.findViewById(R.id.error_img);
        image.setImageResource(resId);
        TextView tv = (TextView) view.findViewById(R.id.error_contents);
        tv.setText(str);
        Toast toast = new Toast(this);
        // Positions the toast bottom-centered, lifted 90 pixels above the bottom edge.
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 90);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);

        toast.show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 监听手机键盘
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed by returning true. It opens ZhuanApplication and finishes this
        // screen, and all other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.v("back", "---->back");
            Intent loginback = new Intent(this, ZhuanApplication.class);
            startActivity(loginback);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

}
