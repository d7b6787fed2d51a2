/*
 * Shows which attachments from the "ebooks" extra are fully present in the local cache, opens them
 * as PDFs and lets the user delete them. LoadTask checks each cached file against the server's
 * content length off the main thread. It hands the matching ones to showList, which builds a fresh
 * adapter in the current mode. A delete runs DeleteTask, which removes the cached file and, on
 * success, reruns LoadTask over the full original list so the removed item drops out. The menu
 * item flips manageMode, which both the adapter and the click handler read.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdflib.MuPDFActivity;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.AttachmentManageAdapter2;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.widget.PieProgress;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class ActAttachmentManage extends BaseActivity {

    // attachment information
    private ArrayList<Ebook> attachments;
    private View emptyView;
    private ProgressDialog progressDialog;

    private AttachmentManageAdapter2 adapter;
    private GridView gridView = null;
    /**
     * Starts true; read by the click handler and passed to every adapter built in showList.
     */
    private boolean manageMode = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_attachment_manage);
        // Without extras no views are bound and nothing loads.
        if (getIntent().getExtras() != null) {
            attachments = (ArrayList<Ebook>) getIntent().getExtras().getSerializable("ebooks");
            initViews();
            // A missing or empty list skips the network check and shows the empty view directly.
            if (attachments != null && attachments.size() > 0) {
                new LoadTask(attachments).execute(new String[0]);
            } else {
                gridView.setEmptyView(emptyView);
            }
        }
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂无附件");
        gridView = (GridView) findViewById(R.id.grid_view);
    }

    private AttachmentManageAdapter2.OnAttachmentActionListener listener = new AttachmentManageAdapter2.OnAttachmentActionListener() {
        @Override
        public void onImageClick(Ebook attachment, PieProgress pieProgress) {
            // Taps open files only while manageMode is true; after the menu switches it to false,
            // taps are ignored.
            if (manageMode) {
                if (attachment.getPath().contains(".pdf")) {
                    openPdf(UrlBuilder.getAttachmentUrl(attachment.getPath()), attachment.getLegend());
                } else {
                    Toast.makeText(ActAttachmentManage.this, "无效附件", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public void onDelete(Ebook attachment) {
            // Only the legend is passed, since the cache file name is derived from it just as in
            // the download screens.
            new DeleteTask().execute(new String[]{attachment.getLegend()});
        }
    };

    public void openPdf(String url, String localFile) {
        // Opens only a file already in the cache; when it is absent nothing happens and no
        // download is started here.
        File file = CacheDirs.getCacheFile(this, "attachments", new File(localFile).getName());
        if (file.exists()) {
            SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
            // commit() stores the language setting synchronously before the viewer starts.
            settings.edit().putString("prefKeyLanguage", "en").commit();
            Uri uri = Uri.parse(file.getAbsolutePath());
            Intent intent = new Intent(this, MuPDFActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(uri);
            intent.putExtra("path", file.getAbsolutePath());
            intent.putExtra("password", "encrypted PDF password");
            intent.putExtra("linkhighlight", true);
            intent.putExtra("idleenabled", false);
            intent.putExtra("horizontalscrolling", false);
            intent.putExtra("docname", "PDF document name");

            startActivity(intent);
        }
    }

    private void showList(Container<Ebook> items) {
        // A new adapter each time picks up the current manageMode, so a reload after a delete
        // keeps the mode the user chose.
        adapter = new AttachmentManageAdapter2(this, listener, manageMode);
        gridView.setAdapter(adapter);
        adapter.setData(items);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_manage, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_manage:
                // The toggle is ignored until the first load has built an adapter, so the title
                // and mode never change without an adapter to follow them.
                if (!manageMode) {
                    if (adapter != null) {
                        manageMode = true;
                        item.setTitle(R.string.manage);
                        adapter.setEditMode(manageMode);
                    }
                } else {
                    if (adapter != null) {
                        manageMode = false;
                        item.setTitle(R.string.complete);
                        adapter.setEditMode(manageMode);
                    }
                }
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    protected ProgressDialog showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setMessage(getResources().getString(R.string.waiting));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
        }
        progressDialog.show();
        return progressDialog;
    }

    protected void dismissProgressDialog() {
        try {
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // 对话框已不在窗口上时忽略
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Filters the given list down to attachments whose cached copy matches the server's size;
     * network access happens in doInBackground, off the main thread.
     */
    class LoadTask extends AsyncTask {
        ArrayList<Ebook> attachments = null;
        Container<Ebook> validAttachments = new Container<Ebook>();
        long remoteLength = 0;

        LoadTask(ArrayList<Ebook> as) {
            attachments = as;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return runLoad((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onLoaded((Container<Ebook>) result);
        }

        /**
         * validAttachments is per task instance and cleared first; each attachment without a
         * cached file is skipped with no network request.
         */
        protected Container<Ebook> runLoad(String... params) {
            validAttachments.clear();
            for (Ebook attachment : attachments) {
                File file = CacheDirs.getCacheFile(ActAttachmentManage.this, "attachments", new File(attachment.getLegend()).getName());
                if (file.exists()) {
                    try {
                        URL url = new URL(UrlBuilder.getAttachmentUrl(attachment.getPath()));
                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        // Only the connect phase has a 5 second limit; getContentLength then waits
                        // for the response headers.
                        connection.setConnectTimeout(5000);
                        connection.setRequestMethod("GET");
                        // getContentLength returns -1 when the server sends no length, which never
                        // equals a file length, so such files are left out.
                        remoteLength = connection.getContentLength();
                        connection.disconnect();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Keeps only complete files: 1024 bytes on disk against a remote 1024 is
                    // listed, against 2048 it is taken as partial and hidden.
                    if (file.length() == remoteLength) {
                        validAttachments.add(attachment);
                    }
                }
            }
            return validAttachments;
        }

        protected void onLoaded(Container<Ebook> result) {
            // The list is shown even when empty, so the adapter is always replaced, and the empty
            // view is set as well.
            showList(result);
            if (result.size() == 0) {
                gridView.setEmptyView(emptyView);
            }
        }
    }

    private class DeleteTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            return runDelete((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onDeleted((Boolean) result);
        }

        @Override
        protected void onPreExecute() {
            showProgressDialog();
        }

        /**
         * forceDelete errors are only printed; success is judged afterwards by whether the file
         * still exists, so a file that never existed also counts as deleted.
         */
        protected Boolean runDelete(String... params) {
            File file = CacheDirs.getCacheFile(ActAttachmentManage.this, "attachments", new File(params[0]).getName());
            if (file.exists()) {
                try {
                    org.apache.commons.io.FileUtils.forceDelete(file);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return file.exists() ? false : true;
        }

        protected void onDeleted(Boolean result) {
            // Matches the dialog shown in onPreExecute, which runs on the UI thread before the
            // background delete.
            dismissProgressDialog();
            if (result) {
                if (ActAttachmentManage.this.attachments != null && ActAttachmentManage.this.attachments.size() > 0) {
                    // Reloads from the full original extra list, not the filtered one, so every
                    // remaining file is rechecked over the network and the deleted one drops out
                    // because its cache file is gone.
                    new LoadTask(ActAttachmentManage.this.attachments).execute(new String[0]);
                } else {
                    gridView.setEmptyView(emptyView);
                }
            }
        }
    }
}
