/*
 * Lists the server's attachments in a grid. Per item, it downloads PDFs with a pie-shaped progress
 * view, opens images in ActImageLarge, or opens finished PDFs in MuPDFActivity. onCreate requests
 * the list through apiService with a callback that fills the adapter or shows the empty view. A
 * PDF tap toggles between download() and cancelDownload() based on the PieProgress running flag.
 * ListDownloadTask gets or creates one DownloadTask per URL in downloaders and registers the
 * tapped PieProgress in progressViews. progressHandler turns byte counts into degrees out of 360;
 * on completion it hides the view, closes and removes the downloader and refreshes the adapter.
 */
package com.talsarix.meixin.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdflib.MuPDFActivity;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.AttachmentAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.DownloadProgress;
import com.talsarix.meixin.agent.entity.Ebook;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.EbookListHandler;
import com.talsarix.meixin.agent.util.CacheDirs;
import com.talsarix.meixin.agent.util.DownloadTask;
import com.talsarix.meixin.agent.util.ToastHelper;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.widget.PieProgress;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ActAttachmentList extends BaseActivity {

    // attachment information
    private Container<Ebook> attachments = new Container<Ebook>();
    private AttachmentAdapter adapter;
    private View emptyView;
    private ProgressDialog progressDialog;

    // downloader
    private Map<String, DownloadTask> downloaders = Collections.synchronizedMap(new HashMap<String, DownloadTask>());
    /**
     * URL to the pie view tracking it; handler messages for a URL not in here are dropped.
     */
    private Map<String, PieProgress> progressViews = new HashMap<String, PieProgress>();

    private GridView gridView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_attachment_manage);
        initViews();
        // The list request starts at once; the adapter exists from initViews but is attached to
        // the grid only when results arrive.
        apiService.load(buildTokenParams(), createCallback());
    }

    private void initViews() {
        emptyView = findViewById(R.id.empty_view);
        ((TextView) emptyView.findViewById(R.id.empty_tip)).setText("暂无附件");
        // itemListener is a field initialised before onCreate runs, so it is already set when the
        // adapter is built here.
        adapter = new AttachmentAdapter(this, itemListener);
        gridView = (GridView) findViewById(R.id.grid_view);
    }

    private EbookListHandler createCallback() {
        return new EbookListHandler() {
            @Override
            public void onStart() {
                showProgressDialog();
            }

            @Override
            public void onFinish() {
                dismissProgressDialog();
            }

            @Override
            public void onResult(Container<Ebook> ebooks) {
                // Only a non-empty result replaces attachments and attaches the adapter; null or
                // empty leaves the grid without an adapter and shows the empty view.
                if (ebooks != null && ebooks.size() > 0) {
                    ActAttachmentList.this.attachments = ebooks;
                    adapter.setItems(ebooks);
                    gridView.setAdapter(adapter);
                } else {
                    gridView.setEmptyView(emptyView);
                }
            }

            @Override
            public void onError(ApiException e) {
                // The toast is chosen from the exception's code rather than its message.
                ToastHelper.showToast(getApplicationContext(), e.getCode());
            }
        };
    }

    private AttachmentAdapter.OnAttachmentClickListener itemListener = new AttachmentAdapter.OnAttachmentClickListener() {
        @Override
        public void onAttachmentClick(Ebook attachment, PieProgress pieProgress) {
            // Checks run in order on substrings of the path, so a path containing both ".pdf" and
            // ".jp" takes the PDF branch; ".jp" matches both ".jpg" and ".jpeg".
            if (attachment.getPath().contains(".pdf")) {
                // 附件是pdf，下载进度上的状态要在更新
                if (!pieProgress.isRunning()) {
                    download(UrlBuilder.getAttachmentUrl(attachment.getPath()), attachment.getLegend(), pieProgress);
                } else {
                    cancelDownload(UrlBuilder.getAttachmentUrl(attachment.getPath()), pieProgress);
                }
            } else if (attachment.getPath().contains(".jp")) {
                Intent i = new Intent(ActAttachmentList.this, ActImageLarge.class);
                i.putExtra("image_url", UrlBuilder.getAttachmentUrl(attachment.getPath()));
                startActivity(i);
            } else if (attachment.getPath().contains(".png")) {
                Intent i = new Intent(ActAttachmentList.this, ActImageLarge.class);
                // PNGs use the photo URL builder, unlike JPEGs, which use the attachment URL
                // builder.
                i.putExtra("image_url", UrlBuilder.getPhotoUrl(attachment.getPath()));
                startActivity(i);
            } else {
                Toast.makeText(ActAttachmentList.this, "无效附件", Toast.LENGTH_SHORT).show();
            }
        }
    };

    public void download(String url, String localFile, PieProgress pieProgress) {
        // The cache name is the last path component of the legend, matching the name
        // ActAttachmentManage checks and deletes.
        File file = CacheDirs.getCacheFile(this, "attachments", new File(localFile).getName());
        if (!file.exists()) {
            new ListDownloadTask(pieProgress).execute(new String[]{url, file.getAbsolutePath(), Integer.toString(4)});
        } else {
            // 判断是否下载完成了
            long localLength = file.length();
            int downloaded = new DownloadTask(url, database).getDownloadedLength();
            // Same resume rule as the single-attachment screen: stored length 500 with 1000 bytes
            // on disk reruns the task, while a stored 0 or a value not below the file length opens
            // the file.
            if (downloaded != 0 && downloaded < localLength) {
                // 小于，说明没有下载完成或者部分下载，重新下载
                new ListDownloadTask(pieProgress).execute(new String[]{url, file.getAbsolutePath(), Integer.toString(4)});
            } else {
                // 完成后直接打开
                SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
                // apply() writes the preference asynchronously; the in-memory value is already
                // visible to readers of the same SharedPreferences.
                settings.edit().putString("prefKeyLanguage", "en").apply();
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

                // The list activity is not finished, so Back from the viewer returns to the grid.
                startActivity(intent);
            }
        }
    }

    /**
     * Only the first result for a URL configures the view: it shows the parent row, seeds the
     * completed size from the stored downloaded length, and sets bytes per degree as total/360.
     * For example a total of 720000 gives 2000 bytes per degree. The parent must be a LinearLayout
     * for the cast to hold.
     */
    private void applyProgress(DownloadProgress progress, String url, PieProgress pieProgress) {
        PieProgress view = progressViews.get(url);
        if (view == null) {
            view = pieProgress;
            ((LinearLayout) view.getParent()).setVisibility(View.VISIBLE);
            view.setComplemteSize(new DownloadTask(url, database).getDownloadedLength());
            view.setPerPieProgress(0);
            view.setPerPieProgress(progress.getTotal() / 360);
            view.setProgress(progress.getCompleted());
            progressViews.put(url, pieProgress);
        }
    }

    public void cancelDownload(String id, PieProgress pieProgress) {
        // The flag is cleared before cancelling so the next tap takes the download branch even
        // when no downloader is registered.
        pieProgress.setRunning(false);
        if (downloaders.get(id) != null) {
            downloaders.get(id).cancel();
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
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The dialog is built once and reused on every later call.
     */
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
            // Dismissing a dialog no longer attached to a window throws IllegalArgumentException,
            // which is swallowed here.
            progressDialog.dismiss();
        } catch (IllegalArgumentException e) {
            // 对话框已不在窗口上时忽略
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (adapter != null) {
            // Redraws items on return, for example from the viewer, so download state shown by the
            // adapter is refreshed.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Like the single-download task but carries the tapped PieProgress so its result can be tied
     * to that grid cell.
     */
    class ListDownloadTask extends AsyncTask {
        DownloadTask downloader = null;
        PieProgress progressView = null;
        String url = null;

        @Override
        protected Object doInBackground(Object[] params) {
            return runDownload((String[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            onResult((DownloadProgress) result);
        }

        public ListDownloadTask(PieProgress pieProgress) {
            progressView = pieProgress;
        }

        protected DownloadProgress runDownload(String... params) {
            url = params[0];
            String path = params[1];
            int startPoint = Integer.parseInt(params[2]);
            // Collections.synchronizedMap uses the map itself as its lock, so this block makes the
            // get-then-put atomic, and two tasks for one URL cannot each create a DownloadTask.
            synchronized (downloaders) {
                downloader = downloaders.get(url);
                if (downloader == null) {
                    downloader = new DownloadTask(url, path, startPoint, ActAttachmentList.this, progressHandler, database);
                    downloaders.put(url, downloader);
                }
            }
            // A downloader that is already running returns null, leaving the view's state as it
            // was.
            if (downloader.isRunning()) {
                return null;
            } else {
                return downloader.getProgress();
            }
        }

        protected void onResult(DownloadProgress progress) {
            if (progress != null) {
                downloader.release();
                // The pie's running flag mirrors the downloader after release(), so the next tap
                // on this cell knows whether to cancel.
                progressView.setRunning(downloader.isRunning());
                applyProgress(progress, url, progressView);
            }
        }
    }

    /**
     * Bound to the thread that creates the activity, so view updates here run on the UI thread.
     * what 1 messages carry the URL in obj and a chunk length in arg1.
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                String url = (String) msg.obj;
                int length = msg.arg1;
                PieProgress view = progressViews.get(url);
                if (view != null) {
                    view.setComplemteSize(view.getComplemteSize() + length);
                    // Degrees are completed bytes divided by bytes per degree, capped at 360; with
                    // 2000 bytes per degree, 360000 bytes gives 180.
                    view.setCurrentProgress(view.getComplemteSize() / view.getPerPieProgress());
                    view.setProgress(view.getCurrentProgress() > 360 ? 360 : view.getCurrentProgress());
                    // At a full circle the view is reset and hidden and the URL is dropped from
                    // both maps, so a later tap starts from a fresh DownloadTask.
                    if (view.getProgress() >= 360) {
                        view.setCurrentProgress(0);
                        view.setRunning(false);
                        ((LinearLayout) view.getParent()).setVisibility(View.GONE);
                        Toast.makeText(ActAttachmentList.this, "下载完成！", Toast.LENGTH_SHORT).show();
                        progressViews.remove(url);
                        if (downloaders.get(url) != null) {
                            downloaders.get(url).setKey(url);
                            downloaders.get(url).close();
                            downloaders.remove(url);
                        }
                        if (adapter != null) {
                            // Re-setting the same list makes the adapter rebuild its cells after
                            // the finished download.
                            adapter.setItems(attachments);
                        }
                    }
                }
            }
        }
    };
}
