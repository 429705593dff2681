package com.ixvebex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.MainScreen;

/**
 * The intro's last screen (after the CriteriaSelect steps have set introDone). It offers the daily
 * reminder; its button starts BottomActivity afresh in a new task, so the tabs are built and the
 * intro screens are gone.
 */
public class StartIntro3 extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_intro);
        ((TextView) findViewById(R.id.introTitle)).setText(R.string.GESCHAFFT_);
        ((TextView) findViewById(R.id.introSubtitle)).setText(R.string.INTRO_FERTIG_TEXT);
        Button doneButton = (Button) findViewById(R.id.introButton);
        doneButton.setText(R.string.LOS_GEHTS);
        // the intro's end is where the come-back reminder (ReceiveAlarm) is offered
        new MainScreen().offerDailyReminder(this);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(StartIntro3.this, BottomActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });
    }
}
