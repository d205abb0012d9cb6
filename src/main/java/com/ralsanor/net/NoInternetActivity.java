/*
 * Shows an offline screen whose button re-checks connectivity: when the network is back it
 * restarts at SplashActivity, otherwise it shows a toast asking the user to check the connection.
 */
package com.ralsanor.net;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.helper.AppHelper;

public class NoInternetActivity extends AppCompatActivity {
    MixpanelAPI mixpanelAPI;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_no_internet);
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        // Logs a view of this screen as a named event.
        mixpanelAPI.track("NoInternetScreen");
        MaterialButton tryAgain = findViewById(R.id.btn_try_again);
        tryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(AppHelper.getInstance().isNetworkAvailable(NoInternetActivity.this))
                {
                    Intent intent = new Intent(NoInternetActivity.this, SplashActivity.class);
                    startActivity(intent);
                    // Finishing here means Back from the splash screen cannot return to this
                    // offline screen.
                    finish();
                }else
                {
                    Toast.makeText(NoInternetActivity.this, "Please Check Your Internet", Toast.LENGTH_SHORT).show();
                }

            }
        });

    }
}
