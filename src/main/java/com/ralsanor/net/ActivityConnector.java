/*
 * Shows a 30-second countdown that updates a TextView every second. onCreate creates and starts
 * the timer, onPause and onDestroy cancel it, and onResume restarts it from the full 30 seconds
 * unless onFinish has set finished.
 */
package com.ralsanor.net;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class ActivityConnector extends AppCompatActivity {
    CountDownTimer timer;
    TextView textView;
    boolean finished;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connector);

        textView = findViewById(R.id.countdown_textview);

        if (timer != null) {
            Log.e("Timer", "onCreate: timer is not null");
            timer.cancel();
        } else {
            Log.e("Timer", "onCreate: timer is null");
            // The timer runs for 30,000 ms in total with 1,000 ms between ticks.
            timer = new CountDownTimer(1000 * 30, 1000) {
                @Override
                public void onTick(long milliSecondsLeft) {
                    // Integer division truncates, so 29,400 ms shows as 29.
                    long secondsLeft = milliSecondsLeft / 1000;
                    Log.e("Timer", "onTick: " + secondsLeft);
                    textView.setText("" + secondsLeft);
                }

                @Override
                public void onFinish() {
                    // The last tick can display 1, so the finished state writes 0 explicitly.
                    textView.setText("0");
                    // This flag stops onResume from restarting a countdown that has already run to
                    // the end.
                    finished = true;
                    Log.e("Timer", "onFinish: timer finished");
                    if (timer != null) {

                        Log.e("Timer", "onFinish: timer is not null");
                        timer.cancel();
                    } else {
                        Log.e("Timer", "onFinish: timer is null");
                    }
                }
            }.start();
        }


    }

    @Override
    protected void onPause() {
        super.onPause();
        if (timer != null) {
            Log.e("Timer", "onPause: timer is not null");
            timer.cancel();
        } else {
            Log.e("Timer", "onPause: timer is null");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The countdown cancelled in onPause starts again from the top; a finished one stays at 0.
        if (timer != null && !finished) {
            // Cancelling first clears any pending ticks, so start begins a single fresh countdown
            // of the full length.
            timer.cancel();
            timer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            Log.e("Timer", "onDestroy: timer is not null");
            timer.cancel();
        } else {
            Log.e("Timer", "onDestroy: timer is null");
        }
    }
}
