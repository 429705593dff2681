package com.ixvebex.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-in screen, opened by ChatList while no user is signed in. Signing in is the auth service's
 * part: the button signs the device in through MyApplication, which stores the user's googleID.
 */
public class UserLogin extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_intro);
        ((TextView) findViewById(R.id.introTitle)).setText(R.string.ANMELDEN_);
        ((TextView) findViewById(R.id.introSubtitle)).setText(R.string.ANMELDEN_TEXT);
        Button loginButton = (Button) findViewById(R.id.introButton);
        loginButton.setText(R.string.ANMELDEN_);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyApplication) getApplication()).authenticateDevice();
                finish();
            }
        });
    }
}
