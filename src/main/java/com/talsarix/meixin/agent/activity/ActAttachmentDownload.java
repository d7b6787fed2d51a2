/*
 * Shows one PDF attachment passed in the "ebook" extra, downloads it into the "attachments" cache
 * directory, and opens it in MuPDFActivity once the file is complete. download() chooses between
 * starting, resuming or opening directly. MyDownloadTask then looks up or creates a DownloadTask
 * keyed by URL off the main thread and, back on the main thread, binds the screen's single
 * ProgressBar to that URL in progressBars. Chunk progress then arrives as messages on
 * progressHandler, which advances the bar. When the bar reaches its maximum, the handler closes
 * and forgets the downloader and opens the file. The Back key and the home button cancel the
 * download for the current URL before finishing.
 */
package com.talsarix.meixin.agent.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdflib.MuPDFActivity;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.DownloadProgress;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.DownloadTask;
import com.talsarix.meixin.agent.util.UrlBuilder;

import java.io.File;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActAttachmentDownload extends BaseActivity {

    // attachment information
    private Ebook attachment;
    private TextView nameView, progressTextView;
    private ProgressBar progressBar;

    // downloader
    private Map<String, DownloadTask> downloaders = Collections.synchronizedMap(new HashMap<String, DownloadTask>());
    /**
     * Maps a download URL to the bar showing it; progressHandler ignores messages for any URL not
     * in here, so an entry must be added by applyProgress before chunk updates can move the bar.
     */
    private Map<String, ProgressBar> progressBars = new HashMap<String, ProgressBar>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_message_attachment_download);
        // Without extras, or without a deserializable "ebook", no views are bound and no download
        // starts, so the screen stays as the bare layout.
        if (getIntent().getExtras() != null) {
            attachment = (Ebook) getIntent().getExtras().getSerializable("ebook");
            if (attachment != null) {
                initViews();
                startDownload();
            }
        }
    }

    private void initViews() {
        nameView = (TextView) findViewById(R.id.attachment_name_tv);
        progressTextView = (TextView) findViewById(R.id.attachment_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        // Cancel hides the progress row and shows the start button again, so the user can restart
        // with the same URL later.
        findViewById(R.id.attachment_download_cancel_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressTextView.setVisibility(View.GONE);
                findViewById(R.id.attachment_download_layout).setVisibility(View.GONE);
                findViewById(R.id.attachment_start_download_btn).setVisibility(View.VISIBLE);
                // Uses the same ".pdf" check as startDownload, so only a URL that could have been
                // started is cancelled; anything else just shows the invalid-attachment toast.
                if (!TextUtils.isEmpty(attachment.getPath()) && attachment.getPath().contains(".pdf")) {
                    cancelDownload(UrlBuilder.getAttachmentUrl(attachment.getPath()));
                } else {
                    Toast.makeText(ActAttachmentDownload.this, "无效附件", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Restarting reverses the cancel button's visibility changes, then goes through the same
        // download decision as onCreate.
        findViewById(R.id.attachment_start_download_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressTextView.setVisibility(View.VISIBLE);
                findViewById(R.id.attachment_download_layout).setVisibility(View.VISIBLE);
                findViewById(R.id.attachment_start_download_btn).setVisibility(View.GONE);
                startDownload();
            }
        });
        // When the legend is empty the layout's default text stays.
        if (!TextUtils.isEmpty(attachment.getLegend())) {
            nameView.setText(attachment.getLegend());
        }
    }

    /**
     * Only paths containing ".pdf" anywhere are accepted, for example "files/x.pdf.bak" passes;
     * the legend is handed on as the local file name.
     */
    private void startDownload() {
        if (!TextUtils.isEmpty(attachment.getPath()) && attachment.getPath().contains(".pdf")) {
            download(UrlBuilder.getAttachmentUrl(attachment.getPath()), attachment.getLegend());
        } else {
            Toast.makeText(ActAttachmentDownload.this, "无效附件", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                if (attachment != null) {
                    // Cancels before finishing so a running DownloadTask for this URL is told to
                    // stop rather than left going after the screen closes.
                    cancelDownload(UrlBuilder.getAttachmentUrl(attachment.getPath()));
                }
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void download(String url, String localFile) {
        // The cache name is the last path component of the legend, or of the URL when the legend
        // is empty, so a legend "docs/a.pdf" caches as "a.pdf".
        File file = CacheDirs.getCacheFile(this, "attachments", new File(TextUtils.isEmpty(localFile) ? url : localFile).getName());
        if (!file.exists()) {
            // For a fresh file the key is set on a throwaway DownloadTask bound only to the
            // database before the real transfer starts with offset 0.
            new DownloadTask(url, database).setKey(url);
            // The third argument is parsed back into the startPoint handed to the DownloadTask
            // constructor in runDownload.
            new MyDownloadTask(0).execute(new String[]{url, file.getAbsolutePath(), Integer.toString(4)});
        } else {
            long localLength = file.length();
            int downloaded = new DownloadTask(url, database).getDownloadedLength();
            // Resumes only when a stored downloaded length exists and is smaller than the local
            // file, for example stored 500 against 1000 bytes on disk resumes with offset 500. A
            // stored 0, or a value at or above the file length, is taken as finished and the file
            // is opened.
            if (downloaded != 0 && downloaded < localLength) {
                new MyDownloadTask(downloaded).execute(new String[]{url, file.getAbsolutePath(), Integer.toString(4)});
            } else {
                openPdf(file.getAbsolutePath());
            }
        }
    }

    private void openPdf(String path) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // commit() writes the language preference synchronously, so it is on disk before
        // MuPDFActivity starts and reads settings.
        settings.edit().putString("prefKeyLanguage", "en").commit();
        // The data Uri is parsed from a plain file path, and the same path is also passed as the
        // "path" extra.
        Uri uri = Uri.parse(path);
        Intent intent = new Intent(this, MuPDFActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(uri);
        intent.putExtra("path", path);
        intent.putExtra("password", "encrypted PDF password");
        intent.putExtra("linkhighlight", true);
        intent.putExtra("idleenabled", false);
        intent.putExtra("horizontalscrolling", false);
        intent.putExtra("docname", "PDF document name");

        startActivity(intent);
        // Finishing here means Back from the viewer skips this download screen.
        finish();
    }

    /**
     * Binds the bar only the first time a URL is seen: max becomes the total and progress the
     * already completed amount. Later calls for the same URL leave the bar alone, so progress
     * after that comes only from progressHandler. startPoint is not read.
     */
    private void applyProgress(DownloadProgress progress, String url, int startPoint) {
        ProgressBar bar = progressBars.get(url);
        if (bar == null) {
            bar = progressBar;
            bar.setMax(progress.getTotal());
            bar.setProgress(progress.getCompleted());
            progressBars.put(url, bar);
        }
    }

    /**
     * The id is the attachment URL; with no registered downloader this does nothing.
     */
    public void cancelDownload(String id) {
        if (downloaders.get(id) != null) {
            downloaders.get(id).cancel();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (attachment != null) {
                    cancelDownload(UrlBuilder.getAttachmentUrl(attachment.getPath()));
                }
                finish();
                // Returning true consumes Back, so super.onKeyDown does not also run its default
                // handling.
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs runDownload on a worker thread and onResult on the main thread; one instance serves one
     * execute call.
     */
    class MyDownloadTask extends AsyncTask {
        DownloadTask downloader = null;
        String url = null;
        /**
         * Offset chosen by download(), 0 for a new file or the stored downloaded length on resume,
         * carried through to applyProgress.
         */
        int startOffset = 0;

        @Override
        protected Object doInBackground(Object[] params) {
            return runDownload((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((DownloadProgress) result);
        }

        public MyDownloadTask(int startPoint) {
            startOffset = startPoint;
        }

        /**
         * params are url, local path and startPoint as a decimal string. Reusing the map entry
         * keeps one DownloadTask per URL across repeated starts.
         */
        protected DownloadProgress runDownload(String... params) {
            url = params[0];
            String path = params[1];
            int startPoint = Integer.parseInt(params[2]);
            downloader = downloaders.get(url);
            if (downloader == null) {
                downloader = new DownloadTask(url, path, startPoint, ActAttachmentDownload.this, progressHandler, database);
                downloaders.put(url, downloader);
            }
            // A downloader already running yields null, so onResult skips release and rebinding.
            if (downloader.isRunning()) {
                return null;
            } else {
                return downloader.getProgress();
            }
        }

        /**
         * Runs on the main thread, which is required because applyProgress touches the
         * ProgressBar.
         */
        protected void onResult(DownloadProgress progress) {
            if (progress != null) {
                downloader.release();
                applyProgress(progress, url, startOffset);
            }
        }
    }

    /**
     * Created with the no-argument constructor while the activity is built, so handleMessage runs
     * on that thread's Looper and may update views. A message with what 1 carries the URL in obj
     * and a chunk length in arg1.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String url = (String) msg.obj;
                int length = msg.arg1;
                ProgressBar bar = progressBars.get(url);
                if (bar != null) {
                    NumberFormat nf = NumberFormat.getPercentInstance();
                    // The percentage is taken before this chunk is added, so it lags one message:
                    // progress 50 of max 200 shows "25%" even after the bar moves on.
                    BigDecimal bd = new BigDecimal((double) bar.getProgress() / (double) bar.getMax());
                    progressTextView.setText("正在下载..." + nf.format(bd));
                    bar.incrementProgressBy(length);
                    // Completion requires progress exactly equal to max; the entries are removed
                    // so a later start for the same URL builds a new DownloadTask and rebinds the
                    // bar.
                    if (bar.getProgress() == bar.getMax()) {
                        Toast.makeText(ActAttachmentDownload.this, "下载完成！", Toast.LENGTH_SHORT).show();
                        progressBars.remove(url);
                        downloaders.get(url).setKey(url);
                        downloaders.get(url).close();
                        downloaders.remove(url);
                        // The local path comes from the message's data Bundle; when it is empty
                        // nothing is opened and the screen stays.
                        String localFile = msg.getData().getString("localFile");
                        System.out.println("---------localFile---------" + localFile);
                        if (!TextUtils.isEmpty(localFile)) {
                            openPdf(localFile);
                        }
                    }
                }
            }
        }
    };
}
