/*
 * Shows the value passed in the "scanvalue" extra, then opens Task_details_activity with the
 * "taskID" extra. The jump happens either after a three-second timer or on the first touch,
 * whichever comes first. Both paths check isFinishing so that the navigation happens once, and
 * onDestroy cancels the timer.
 */
package com.gallatro.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.gallatro.application.MyApplication;
import com.gallatro.ui.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 二维码扫描成功展示页面
 *
 */
public class ScanSucsessTotask extends Activity{

    private TextView txtGetScore = null;         //扫描成功显示
    private String taskID = null;               //任务ID
    private String scanvalue = null;
    private Timer timer = null;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MyApplication.getInstance().addActivity(this);
        setContentView(R.layout.smassucsees);
        txtGetScore = (TextView)findViewById(R.id.txtcongra);
        Intent intent = getIntent();
        scanvalue = intent.getStringExtra("scanvalue");
        taskID = intent.getStringExtra("taskID");
        txtGetScore.setText(scanvalue);

        // The intent is built once here and filled in by the timer task when it fires.
        final Intent toTaskIntent = new Intent(ScanSucsessTotask.this, Task_details_activity.class);
        timer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // The task runs on the Timer's background thread. If a touch has already navigated
                // and finished the activity, the task does nothing.
                if (isFinishing()) return; // 已点击跳转过
                toTaskIntent.putExtra("taskID", taskID);
                startActivity(toTaskIntent);
                ScanSucsessTotask.this.finish();
            }
        };
        // The task fires once, after 3000 ms.
        timer.schedule(task, 3000);
    }
    /**
     * 用户点击页面，自动进入对应的商家界面
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once navigation has started, further touches are consumed and ignored.
        if (isFinishing()) return true; // 只跳转一次

        Intent toTaskIntent = new Intent(ScanSucsessTotask.this, Task_details_activity.class);
        toTaskIntent.putExtra("taskID", taskID);
        startActivity(toTaskIntent);
        ScanSucsessTotask.this.finish();


        // The event is still passed to the default handling after navigating.
        return super.onTouchEvent(event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Reports the pause to the analytics agent. onResume reports the matching resume.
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
        // Cancels the pending task so it cannot start a second navigation after this screen is
        // gone.
        timer.cancel(); // 点击跳转后不再等待
    }
}
