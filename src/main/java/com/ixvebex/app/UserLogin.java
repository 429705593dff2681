package com.ixvebex.app;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sign-in screen, opened by ChatList while no user is signed in. The button signs the device in
 * through MyApplication, which starts the session (googleID); the screen closes once that succeeds.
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
                ((MyApplication) getApplication()).signIn().addOnSuccessListener(result -> finish());
            }
        });
    }
}
