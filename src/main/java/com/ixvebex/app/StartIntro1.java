package com.ixvebex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The intro's welcome screen. BottomActivity starts it while the intro is not done; its button
 * starts the intro steps (StartIntro2 from step 0).
 */
public class StartIntro1 extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_intro);
        ((TextView) findViewById(R.id.introTitle)).setText(R.string.WILLKOMMEN_);
        ((TextView) findViewById(R.id.introSubtitle)).setText(R.string.WILLKOMMEN_TEXT);
        Button startButton = (Button) findViewById(R.id.introButton);
        startButton.setText(R.string.LOS_GEHTS);
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartIntro1.this, StartIntro2.class);
                intent.putExtra("currentVCDouble", 0.0d);
                startActivity(intent);
                overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // As on the launcher: back leaves the app instead of returning to the unbuilt tabs.
        moveTaskToBack(true);
    }
}
