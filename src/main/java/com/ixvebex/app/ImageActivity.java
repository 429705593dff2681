/*
 * Full-screen preview of the image whose URI arrives as the intent data, with the "userName" extra
 * as the toolbar title. The send action returns RESULT_OK to the caller. Up finishes without
 * setting a result, so the caller receives Android's default cancelled result.
 */
package com.ixvebex.app;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;

import java.util.Objects;

public class ImageActivity extends AppCompatActivity {

    public ImageView imageView;
    public String userName;

    public ImageActivity(){
        new Gson();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_activity);

        userName = getIntent().getStringExtra("userName");

        Objects.requireNonNull(getSupportActionBar()).setTitle(userName);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        imageView = findViewById(R.id.showImageView);
        try {
            // Any exception thrown while loading the URI is logged, and the view keeps the
            // layout's content.
            imageView.setImageURI(getIntent().getData());
        }
        catch (Exception e){
            Log.i("hallo", "catch "+e.getMessage());
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_imageview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case android.R.id.home: {
                finish();
                return true;
            }
            // The result carries no data Intent. The caller only learns that sending was
            // confirmed.
            case R.id.sendImg: {
                setResult (RESULT_OK) ;
                finish();
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
