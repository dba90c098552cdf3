/*
 * Splash screen that picks a day or night background, makes sure a session exists, and then opens
 * GuideActivity until the first column choice is done, HomeFragmentActivity after that. With
 * network but no session, it fetches one in the background and moves on as soon as that succeeds.
 * With neither network nor session, it shows an error and closes after 2000 ms. With a session
 * already present, it waits START_TIME ms before moving on.
 */
package com.renvanex.reader;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.View;

import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.PretendNetTask;
import com.renvanex.reader.commons.Spkeys;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.NetUtils;
import com.renvanex.reader.utils.ResourceReader;
import com.renvanex.reader.widgets.MyToast;

/**
 * 启动页
 *
 */
public class CoverPageActivity extends Activity{

    private static final int START_TIME = 3000;
    private static final int NO_WAIT = 0;
    private MyAQuery aq;
    //根据时间觉得显示的启动页的背景
    private View coverLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover_page);
        aq = new MyAQuery(this);
        coverLayout = findViewById(R.id.cover_layout);
        setCoverPic();
        if(NetUtils.isAvailable() && !isAuthenticated()){
            auth();
        }else if(!NetUtils.isAvailable() && !isAuthenticated()){
            MyToast.toast(this, R.string.net_error_and_not_authed);
            new PretendNetTask(2000) {
                @Override
                protected void doTask() {
                    finish();
                }
            }.execute();
        }else{
            toNextActivity(START_TIME);
        }
	}
    //根据上午和晚上切换背景和图片
    private void setCoverPic(){
        Time time = new Time();
        time.setToNow();
        int hour = time.hour;
        // Time.hour runs from 0 to 23, so 05:00 through 18:59 count as day and 19:00 through 04:59
        // as night.
        if(hour >= 5 && hour <= 18){//白天
            coverLayout.setBackgroundResource(R.drawable.cover_page_day);
        }else{
            coverLayout.setBackgroundResource(R.drawable.cover_page_night);
        }
    }
    /**
     * ensureSessionId runs off the main thread and the result is checked back on it. A failed
     * attempt, or a screen that is already finishing, leaves the user on the cover page with
     * nothing further scheduled.
     */
    private void auth(){
        new AsyncTask<Void,Void,Void>(){
            @Override
            protected Void doInBackground(Void... params) {
                APIAgent.ensureSessionId(aq);
                return null;
            }
            @Override
            protected void onPostExecute(Void aVoid) {
            	if(isAuthenticated() && !isFinishing()){
                    ELog.d("获取session_id成功");
                    toNextActivity(NO_WAIT);
            	}
            }
        }.execute();
    }
    private boolean isAuthenticated(){
        return ReaderApplication.isAuthenticated();
    }
    /**
     * The Handler is created on the main thread here, so the runnable runs there after startTime
     * ms. Finishing after starting the next screen keeps the cover page off the back stack.
     */
    private void toNextActivity(int startTime){
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Left with back during the wait: the next screen is not opened.
                if (isFinishing()) {
                    return;
                }
                boolean chosen = ResourceReader.readBoolean(Spkeys.DEFAULT_CHOOSE_COLUMNS_COMPLETE);
                startActivity(new Intent(CoverPageActivity.this, chosen ? HomeFragmentActivity.class : GuideActivity.class));
                CoverPageActivity.this.finish();
            }
        },startTime);
    }
}
