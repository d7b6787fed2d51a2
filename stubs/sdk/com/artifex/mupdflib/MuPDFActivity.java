/*
 * Stand-in for the MuPDF viewer library's MuPDFActivity, which no registry serves.
 * It renders no pages: it opens the given path (intent data, else extra "path") and shows the
 * document's name (extra "docname", else the file name) in a TextView.
 */
package com.artifex.mupdflib;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import java.io.File;

public class MuPDFActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        String path = data != null ? data.getPath() : getIntent().getStringExtra("path");
        String name = getIntent().getStringExtra("docname");
        if (name == null && path != null) {
            name = new File(path).getName();
        }
        TextView title = new TextView(this);
        title.setGravity(Gravity.CENTER);
        title.setText(name);
        setContentView(title);
    }
}
