/*
 * Shows the splash layout, then after 2000 ms opens the modes menu and finishes itself. The task
 * runs on the Timer's own thread, and onDestroy cancels the timer so a task that has not yet run
 * never fires.
 */
package com.dravaro.puzzle.naruto.keren.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dravaro.puzzle.naruto.keren.R;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
    private Timer timer;
    private TimerTask splashTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        timer = new Timer();
        splashTask = new TimerTask() {
            @Override
            public void run() {
                Intent intent = new Intent(SplashActivity.this, ModesActivity.class);
                startActivity(intent);
                finish();
            }
        };
        // Runs once, 2000 ms after creation.
        timer.schedule(splashTask, 2000);
    }

    @Override
    protected void onDestroy() {
        timer.cancel();
        super.onDestroy();
    }
}
