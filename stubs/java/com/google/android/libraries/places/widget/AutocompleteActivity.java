// Stand-in for the Google Places SDK (no Places service here): only what the app calls.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

/**
 * A plain search screen: a typed name found in its short list of places comes back with
 * RESULT_OK and the place; any other name comes back as RESULT_CANCELED.
 */
public class AutocompleteActivity extends Activity {
    private static final Object[][] PLACES = {
            {"London", 51.5072, -0.1276},
            {"Paris", 48.8566, 2.3522},
            {"New York", 40.7128, -74.0060},
            {"Tokyo", 35.6762, 139.6503},
            {"Sydney", -33.8688, 151.2093},
            {"Denver", 39.7392, -104.9903},
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        EditText query = new EditText(this);
        query.setHint("Search a place");
        query.setSingleLine(true);
        Button search = new Button(this);
        search.setText("Search");
        search.setOnClickListener(v -> search(query.getText().toString()));
        layout.addView(query);
        layout.addView(search);
        setContentView(layout);
    }

    private void search(String name) {
        setResult(RESULT_CANCELED);
        for (Object[] place : PLACES) {
            if (((String) place[0]).equalsIgnoreCase(name.trim())) {
                setResult(RESULT_OK, new Intent()
                        .putExtra(Autocomplete.EXTRA_LATITUDE, (double) place[1])
                        .putExtra(Autocomplete.EXTRA_LONGITUDE, (double) place[2]));
            }
        }
        finish();
    }
}
