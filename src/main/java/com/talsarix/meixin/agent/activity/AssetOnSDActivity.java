/*
 * Shows a PDF from the path held in the static pdfPath. A PDFViewPager is built for that path and
 * then replaces the first layout as the content view. The pager's adapter is closed when the
 * activity is destroyed.
 */
package com.talsarix.meixin.agent.activity;

import android.os.Bundle;

import com.talsarix.meixin.agent.R;

import es.voghdev.pdfviewpager.library.PDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;

public class AssetOnSDActivity extends BaseActivity {

    PDFViewPager pdfViewPager;
    final String[] pdfFileNames = { "adobe.pdf", "sample.pdf" };
    /**
     * Static, so it has to be assigned before this activity is created; onCreate reads it as is.
     */
    static String pdfPath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asset_on_sd);

        System.out.println("------------------------------"+pdfPath);
        pdfViewPager = new PDFViewPager(this, pdfPath);
        // Replaces the layout set just above, so only the pager is shown.
        setContentView(pdfViewPager);
    }

    @Override
    protected void onDestroy() {
        // The adapter is closed after the base cleanup, releasing what it holds for the open PDF.
        super.onDestroy();
        ((PDFPagerAdapter) pdfViewPager.getAdapter()).close();
    }
}
