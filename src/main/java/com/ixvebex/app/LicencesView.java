/*
 * Shows the licence or information text for the title passed in the "whichTitle" extra, and uses
 * that title for the toolbar. The text comes from a fixed chain of title comparisons. Back and up
 * both close the screen with a slide animation and no debounce.
 */
package com.ixvebex.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.Objects;

public class LicencesView extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.licences_view);

        // The extra must be present, because equals is called on it below.
        final String whichTitle = getIntent().getStringExtra("whichTitle");

        // set title in toolbar
        getSupportActionBar().setTitle(whichTitle);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowHomeEnabled(true);

        TextView tv = (TextView)findViewById(R.id.textView);

        String msg = null;
        // Three titles map to literal texts. The fourth is compared with a localized resource, so
        // a caller must pass that resource's current text to get the information text.
        if (whichTitle.equals("Icons8")) msg = "Icons made by Icons8 (https://icons8.com) is licensed by Creative Commons BY-ND 3.0 (https://creativecommons.org/licenses/by-nd/3.0/)";
        else if (whichTitle.equals("Crystal Range Seekbar")) msg = "Licensed under the Apache License, Version 2.0 (the \"License\"); you may not use this file except in compliance with the License. You may obtain a copy of the License at\n\nhttp://www.apache.org/licenses/LICENSE-2.0\n\nUnless required by applicable law or agreed to in writing, software distributed under the License is distributed on an \"AS IS\" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied. See the License for the specific language governing permissions and limitations under the License.";
        else if (whichTitle.equals("Freepik")) msg = "Icons made by Freepik (https://www.freepik.com) from Flaticon (https://www.flaticon.com) is licensed by Creative Commons BY 3.0 (https://creativecommons.org/licenses/by/3.0).";
        else if (whichTitle.equals(getString(R.string.INFORMATIONEN_))) msg = getString(R.string.INFORMATIONEN_TEXT);
        else return;

        // Reached only when a title matched. For an unknown title, the early return leaves the
        // TextView as the layout defines it.
        tv.setText(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            finish();
            overridePendingTransition(R.anim.right_slide_back, R.anim.right_slide_remove);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
