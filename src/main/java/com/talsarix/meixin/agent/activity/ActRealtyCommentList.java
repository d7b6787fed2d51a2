/*
 * Shows a paged list of comments for one realty item and lets the user post new comments or reply
 * to others. onCreate reads the item id from the "id" extra and requests page 1. Every page
 * response goes through a handler from createPageListener. That handler appends the results to the
 * shared comments container, hands the container to the adapter, and attaches or removes the
 * load-more footer and scroll listener. The scroll listener asks for the next page only while the
 * loading flag, set in onStart and cleared in onFinish, is false. A long press on another user's
 * comment or the menu item opens a text dialog, and the posted comment is inserted at the top of
 * the list.
 */
package com.talsarix.meixin.agent.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.adapter.CommentAdapter;
import com.talsarix.meixin.agent.response.CommentResponseHandler;
import com.talsarix.meixin.agent.response.CommentsResponseHandler;
import com.talsarix.meixin.agent.entity.RealtyComment;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.util.ToastHelper;

public class ActRealtyCommentList extends BaseActivity {
    /**
     * Log tag, assigned the simple class name in the static block and used when logging a
     * long-pressed comment.
     */
    private static final String tag;
    /**
     * Item id from the "id" extra. It stays 0 when there are no extras, and then no page is ever
     * requested.
     */
    private int realtyId;
    private CommentAdapter adapter;
    /**
     * Collects every comment from every page received plus newly posted ones. The adapter is
     * always given this whole container, and its total page count, overwritten by each response,
     * decides whether the footer stays.
     */
    private Container<RealtyComment> comments = new Container<>();
    private View emptyView;
    private ListView listView;
    private LinearLayout loadMoreView;
    /**
     * Written by onScroll and read by onScrollStateChanged to decide whether the end of the list
     * was reached.
     */
    private boolean lastItemVisible;
    private boolean loading;
    private TextView loadText;
    /**
     * Number of the last page requested. It is advanced before the request is sent and stepped
     * back on error.
     */
    private int page = 1;
    private ProgressBar progressBar;
    /**
     * Attached to the list only while more pages remain, so scrolling past the last page sends
     * nothing.
     */
    private AbsListView.OnScrollListener scrollListener;

    static {
        tag = ActRealtyCommentList.class.getSimpleName();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_common_list);
        initViews();
        // Without extras nothing is requested and no empty view is set, because only
        // handleComments sets it.
        if (getIntent().getExtras() != null) {
            this.realtyId = getIntent().getExtras().getInt("id");
            RequestParams params = buildTokenParams();
            params.put("page", this.page);
            this.apiService.getRealtyComments(this, params, this.realtyId, createPageListener());
        }
    }

    /**
     * Wires the list, the empty-view tip, the long-press reply dialog, the adapter and the footer
     * views. The footer and the scroll listener are built here but only attached by
     * handleComments.
     */
    private void initViews() {
        this.listView = (ListView) findViewById(R.id.list_view);
        this.emptyView = findViewById(R.id.empty_view);
        ((TextView) this.emptyView.findViewById(R.id.empty_tip)).setText("暂无评论");
        this.listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                final RealtyComment comment = (RealtyComment) parent.getItemAtPosition(position);
                // A footer added with addFooterView has no data item, so a long press on the
                // load-more row arrives here as null and is ignored.
                if (comment == null) {
                    return false;
                }
                Log.d(ActRealtyCommentList.tag, comment.toString());
                // Replies are offered only for comments written by someone else
                if (comment.getCreatorId() != ActRealtyCommentList.this.sessionState) {
                    final View dialogView = LayoutInflater.from(ActRealtyCommentList.this).inflate(R.layout.alert_dialog, null);
                    new AlertDialog.Builder(ActRealtyCommentList.this).setTitle("回复" + comment.getCreatorName()).setView(dialogView).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button still dismisses the dialog after the toast, so
                            // the user must reopen it to try again.
                            if (TextUtils.isEmpty(((EditText) dialogView.findViewById(R.id.edit_text)).getText())) {
                                Toast.makeText(ActRealtyCommentList.this, "回复内容不能为空", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            String content = ((EditText) dialogView.findViewById(R.id.edit_text)).getText().toString();
                            RequestParams params = ActRealtyCommentList.this.buildTokenParams();
                            params.put("content", content);
                            // The id of the comment being replied to. New top-level comments send
                            // an empty string in this field instead.
                            params.put("comment_id", comment.getCommentId());
                            ActRealtyCommentList.this.apiService.addRealtyComment(params, ActRealtyCommentList.this.realtyId, ActRealtyCommentList.this.createCommentListener());
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).create().show();
                }
                // The long press is reported as not consumed, whether or not a dialog was shown.
                return false;
            }
        });
        this.adapter = new CommentAdapter(getApplicationContext());
        this.listView.setAdapter(this.adapter);
        this.loadMoreView = (LinearLayout) View.inflate(this, R.layout.load_more, null);
        this.progressBar = (ProgressBar) this.loadMoreView.findViewById(R.id.progress);
        this.loadText = (TextView) this.loadMoreView.findViewById(R.id.load_text);
        this.scrollListener = new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Load the next page once scrolling stops at the end of the list
                if (scrollState == 0 && ActRealtyCommentList.this.lastItemVisible && !ActRealtyCommentList.this.loading) {
                    RequestParams params = ActRealtyCommentList.this.buildTokenParams();
                    // Requests page + 1 and then stores it. Example: with page 1 loaded and 3
                    // pages in total, this requests page 2 and page becomes 2.
                    params.put("page", ActRealtyCommentList.this.page + 1);
                    ActRealtyCommentList actRealtyCommentList = ActRealtyCommentList.this;
                    actRealtyCommentList.page = actRealtyCommentList.page + 1;
                    ActRealtyCommentList.this.apiService.getRealtyComments(ActRealtyCommentList.this, params, ActRealtyCommentList.this.realtyId, ActRealtyCommentList.this.createPageListener());
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Counts the end as reached when the visible rows reach the last row, footer
                // included. Example: first 5, visible 6, total 11 gives true, while a first
                // visible row of exactly 1 forces false.
                boolean z = true;
                if (firstVisibleItem == 1) {
                    ActRealtyCommentList.this.lastItemVisible = false;
                } else {
                    ActRealtyCommentList actRealtyCommentList = ActRealtyCommentList.this;
                    if (firstVisibleItem + visibleItemCount != totalItemCount) {
                        z = false;
                    }
                    actRealtyCommentList.lastItemVisible = z;
                }
            }
        };
    }

    /**
     * One handler type serves both the first page and later pages, so the footer and empty-view
     * logic is shared.
     */
    private CommentsResponseHandler createPageListener() {
        return new CommentsResponseHandler() {
            @Override
            public void onStart() {
                // Value 0 is View.VISIBLE. Both the layout's progress view and the footer's bar
                // and text show the loading state.
                ActRealtyCommentList.this.findViewById(R.id.progress).setVisibility(0);
                // While this is true, the scroll listener starts no further page request;
                // onFinish clears it again.
                ActRealtyCommentList.this.loading = true;
                ActRealtyCommentList.this.progressBar.setVisibility(0);
                ActRealtyCommentList.this.loadText.setText(ActRealtyCommentList.this.getResources().getString(R.string.load_moreing));
            }

            @Override
            public void onFinish() {
                ActRealtyCommentList.this.findViewById(R.id.progress).setVisibility(8);
                ActRealtyCommentList.this.loading = false;
                ActRealtyCommentList.this.progressBar.setVisibility(8);
                ActRealtyCommentList.this.loadText.setText(ActRealtyCommentList.this.getResources().getString(R.string.load_more));
            }

            @Override
            public void handleComments(Container<RealtyComment> comments) {
                // A null or empty response only sets the empty view, leaving the page counter and
                // the footer as they were.
                if (comments == null || comments.size() <= 0) {
                    ActRealtyCommentList.this.listView.setEmptyView(ActRealtyCommentList.this.emptyView);
                    return;
                }
                ActRealtyCommentList.this.comments.setTotalPage(comments.getTotalPage());
                for (RealtyComment comment : comments) {
                    ActRealtyCommentList.this.comments.add(comment);
                }
                ActRealtyCommentList.this.adapter.setItems(ActRealtyCommentList.this.comments);
                // Removes the footer when the server reports 0 pages or the last page has arrived.
                // Example: total 2 and page 1 adds the footer; after page 2 arrives, page == total
                // and the footer and listener are removed.
                if (ActRealtyCommentList.this.comments.getTotalPage() == 0 || ActRealtyCommentList.this.page == ActRealtyCommentList.this.comments.getTotalPage()) {
                    // The footer-count checks keep the footer from being added twice or removed
                    // when absent.
                    if (ActRealtyCommentList.this.listView.getFooterViewsCount() > 0) {
                        ActRealtyCommentList.this.listView.removeFooterView(ActRealtyCommentList.this.loadMoreView);
                        ActRealtyCommentList.this.listView.setOnScrollListener(null);
                    }
                } else if (ActRealtyCommentList.this.listView.getFooterViewsCount() == 0) {
                    ActRealtyCommentList.this.listView.addFooterView(ActRealtyCommentList.this.loadMoreView);
                    ActRealtyCommentList.this.listView.setOnScrollListener(ActRealtyCommentList.this.scrollListener);
                }
            }

            @Override
            public void handleError(ApiException e) {
                // Rolls back the advance made in onScrollStateChanged so the next scroll retries
                // the same page. Page 1 is never lowered.
                if (ActRealtyCommentList.this.page > 1) {
                    ActRealtyCommentList.this.page = ActRealtyCommentList.this.page - 1;
                }
                ToastHelper.showToast(ActRealtyCommentList.this, e.getCode());
            }
        };
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates menu_comment, whose menu_comment item opens the new-comment dialog below.
        getMenuInflater().inflate(R.menu.menu_comment, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            // Opens the same dialog layout as a reply, but it posts a top-level comment.
            case R.id.menu_comment:
                final View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog, null);
                new AlertDialog.Builder(this).setTitle("填写评论内容").setView(dialogView).setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (TextUtils.isEmpty(((EditText) dialogView.findViewById(R.id.edit_text)).getText())) {
                            Toast.makeText(ActRealtyCommentList.this, "评论内容不能为空", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        String content = ((EditText) dialogView.findViewById(R.id.edit_text)).getText().toString();
                        RequestParams params = ActRealtyCommentList.this.buildTokenParams();
                        params.put("content", content);
                        params.put("comment_id", "");
                        ActRealtyCommentList.this.apiService.addRealtyComment(params, ActRealtyCommentList.this.realtyId, ActRealtyCommentList.this.createCommentListener());
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }).create().show();
                break;
            default:
                break;
        }
        // The base handler still runs after each case, including after finish() for the home
        // button.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Handles the response for both replies and new comments.
     */
    private CommentResponseHandler createCommentListener() {
        return new CommentResponseHandler() {
            @Override
            public void handleComment(RealtyComment comment) {
                // The returned comment goes to index 0 whether it is a reply or not. The footer
                // and the page state are left unchanged.
                ActRealtyCommentList.this.comments.add(0, comment);
                ActRealtyCommentList.this.adapter.setItems(ActRealtyCommentList.this.comments);
            }

            @Override
            public void handleError(ApiException e) {
                ToastHelper.showToast(ActRealtyCommentList.this, e.getCode());
            }
        };
    }
}
