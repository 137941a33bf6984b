/*
 * Lists one pump's details as rows of "label: value". Each label comes from
 * R.array.pump_detail_labels and each value from the serialized map, looked up by the key at the
 * same position of DETAIL_KEYS. The toolbar's up arrow only finishes the screen, which returns to
 * whichever screen started it.
 */
package com.selteza.swachhbharat.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selteza.swachhbharat.R;
import com.selteza.swachhbharat.Utility.Prefrence;
import com.selteza.swachhbharat.Utility.Util;

import java.util.HashMap;

/**
 * Shows the details of one petrol pump, passed as the HashMap extra "pumpDetailMap". Keys that
 * are missing are left out.
 */
public class PetrolPumpDetailActivity extends AppCompatActivity {

    /**
     * Map keys in the order of R.array.pump_detail_labels.
     */
    private static final String[] DETAIL_KEYS = {"petrolPumpName", "licenseNumber", "licenseName", "state",
            "district", "taluka", "docKey", "dealerKey", "stateCode", "districtCode", "complaintName"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Applied before inflation so the title and labels come from the stored language.
        Util.changeLanguage(this, Prefrence.getLanguage(this));
        setContentView(R.layout.activity_petrol_pump_detail);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle("");
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.petrol_pump);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // A missing extra gives null; then every lookup below yields null and no rows are added.
        HashMap<?, ?> pumpDetailMap = (HashMap<?, ?>) getIntent().getSerializableExtra("pumpDetailMap");
        String[] labels = getResources().getStringArray(R.array.pump_detail_labels);
        LinearLayout container = (LinearLayout) findViewById(R.id.detail_container);
        for (int i = 0; i < DETAIL_KEYS.length; i++) {
            // A key that is absent from the map and a key mapped to null both skip their row; any
            // other value is shown through its toString.
            Object value = pumpDetailMap == null ? null : pumpDetailMap.get(DETAIL_KEYS[i]);
            if (value != null) {
                TextView row = new TextView(this);
                row.setPadding(0, 8, 0, 8);
                // For example, label "State" at index 3 with the map value "Goa" gives the row
                // "State: Goa". labels needs at least as many entries as DETAIL_KEYS.
                row.setText(labels[i] + ": " + value);
                container.addView(row);
            }
        }
    }
}
