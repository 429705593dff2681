package com.ixvebex.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.IntroAdapter;

import java.util.ArrayList;

/**
 * The intro steps before the criteria: extra "currentVCDouble" 0 is the name (text field), 1 the
 * gender (option buttons), 2 the age (age field). IntroAdapter saves each answer; the next step is
 * this screen again, and after the age the CriteriaSelect steps from 3.
 */
public class StartIntro2 extends AppCompatActivity {
    public double currentVc;
    public RecyclerView recyclerView;
    public IntroAdapter adapter;

    public interface IntroStepListener extends IntroAdapter.IntroCallback {
        void onStep(View view, int position);
    }

    public interface IntroListener extends IntroAdapter.IntroCallback {
        void onOptionSelected(View view, int position);
    }

    /**
     * IntroAdapter calls onStep for an accepted name or age and onOptionSelected for a tapped option.
     */
    public class IntroHandler implements IntroStepListener, IntroListener {
        @Override
        public void onStep(View view, int position) {
            nextStep();
        }

        @Override
        public void onOptionSelected(View view, int position) {
            nextStep();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_intro2);
        currentVc = getIntent().getDoubleExtra("currentVCDouble", 0);
        // Same scale as the CriteriaSelect steps: 7 steps in all.
        ((ProgressBar) findViewById(R.id.progressBar)).setProgress((int) (currentVc / 7.0 * 94 + 6));

        ArrayList<String> titles = new ArrayList<>();
        ArrayList<String> items = new ArrayList<>();
        String title;
        String subtitle = "";
        String prefKey;
        if (currentVc == 1) {
            title = getString(R.string.GESCHLECHT_);
            titles.add(getString(R.string.MAENNLICH_));
            titles.add(getString(R.string.WEIBLICH_));
            items.add("m");
            items.add("w");
            prefKey = "gender";
        } else if (currentVc == 2) {
            title = getString(R.string.WIE_ALT);
            subtitle = getString(R.string.NIEMAND_SIEHT_GEBURTSDATUM);
            items.add("birthday");
            prefKey = "birthday";
        } else {
            title = getString(R.string.SAG_NAME);
            subtitle = getString(R.string.NAME_TEXT);
            items.add("name");
            prefKey = "name";
        }
        adapter = new IntroAdapter(this, currentVc, title, subtitle, titles, items, prefKey, getResources(), new IntroHandler());
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        recyclerView.setAdapter(adapter);
    }

    public final void nextStep() {
        Intent intent = new Intent(this, currentVc < 2 ? StartIntro2.class : CriteriaSelect.class);
        intent.putExtra("currentVCDouble", currentVc + 1);
        intent.putExtra("introInt", 0);
        startActivity(intent);
        overridePendingTransition(R.anim.right_slide_in, R.anim.right_slide_out);
    }
}
