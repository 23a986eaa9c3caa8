/*
 * Shows a screen of five region buttons. A tap stores that region's index through Wow.setRegion
 * and then asks to close the screen. The finish override keeps the screen open until
 * Wow.getRegion() is non-negative, so the user cannot leave it before some region has been set.
 */
package com.syratec.android.wow.actoptions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.syratec.android.common.network.CLog;
import com.syratec.android.wow.R;
import com.syratec.android.wow.WTr;
import com.syratec.android.wow.Wow;

/**
 * gestion du choix de la region via l'option Region de l'activite options
 * 
 */
public class RegionChooseActivity extends Activity implements View.OnClickListener {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        CLog.init(this);
        super.onCreate(savedInstanceState);
        Wow.initActivity(this, true);
        setContentView(R.layout.activity_option_region_choose);
        findViewById(R.id.id_choose_region_us).setOnClickListener(this);
        findViewById(R.id.id_choose_region_eu).setOnClickListener(this);
        findViewById(R.id.id_choose_region_tw).setOnClickListener(this);
        findViewById(R.id.id_choose_region_ch).setOnClickListener(this);
        findViewById(R.id.id_choose_region_kr).setOnClickListener(this);
        ((TextView) findViewById(R.id.header_subtitle)).setText(WTr
                .getTranslationOf(this, "labels.selectregioncolon"));
    }
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.id_choose_region_us:
            // Button-to-index mapping: US 0, EU 1, TW 2, CH 3, KR 4. This index is what
            // Wow.getRegion() returns afterwards.
            Wow.setRegion(this, 0);
            break;
        case R.id.id_choose_region_eu:
            Wow.setRegion(this, 1);
            break;
        case R.id.id_choose_region_tw:
            Wow.setRegion(this, 2);
            break;
        case R.id.id_choose_region_ch:
            Wow.setRegion(this, 3);
            break;
        case R.id.id_choose_region_kr:
            Wow.setRegion(this, 4);
            break;
        default:
            // An unknown view id changes nothing. The finish call that follows still closes the
            // screen if a region was already set earlier.
            CLog.e("Region inconnue", view.toString());
            break;
        }
        // terminer l'activite
        finish();
    }
    @Override
    public void finish() {
        // si une region a ete selectionnee
        if (Wow.getRegion() >= 0) {
            // Any finish call, including one from the default back-key handling, is ignored while
            // the region is still negative.
            super.finish();
        }
    }
}
