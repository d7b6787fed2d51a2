/*
 * Shows the user's saved collection items, fetched from the server, in a list. onCreate builds the
 * adapter and at once requests the list with the stored token, and the list callback passes the
 * result to the adapter. onActivityCreated attaches the adapter and a long-press handler that asks
 * for confirmation and then posts a delete for the pressed item. A successful delete shows its
 * result code and requests the list again, so the rows are only redrawn from server data. Tapping
 * a row opens a screen chosen by the item's numeric type, and failures of either request appear
 * only as toasts with the error code.
 */
package com.talsarix.meixin.agent.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.talsarix.meixin.agent.MXApplication;
import com.talsarix.meixin.agent.MeixinApi;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.account.UserPrefs;
import com.talsarix.meixin.agent.activity.ActCollectionDetail;
import com.talsarix.meixin.agent.activity.ActImageOriginal;
import com.talsarix.meixin.agent.adapter.CollectAdapter;
import com.talsarix.meixin.agent.database.FriendDao;
import com.talsarix.meixin.agent.database.GroupMemberDao;
import com.talsarix.meixin.agent.entity.Collection;
import com.talsarix.meixin.agent.entity.CodeMessage;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.error.ApiException;
import com.talsarix.meixin.agent.response.CollectionListHandler;
import com.talsarix.meixin.agent.response.FriendRequestHandler;
import com.talsarix.meixin.agent.util.ToastHelper;

public class CollectionListFragment extends ListFragment {
    private MXApplication app;
    protected int userId;
    private SharedPreferences prefs;

    private SQLiteDatabase database = null;

    /**
     * Both repositories share the application database and are only handed to the adapter; this
     * fragment never queries them itself.
     */
    private FriendDao collectionRepo;
    private GroupMemberDao tagRepo;

    private ListView listView;
    private CollectAdapter adapter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        app = MXApplication.getInstance();
        database = app.getDatabase();
        userId = app.getUserId();
        collectionRepo = new FriendDao(database);
        tagRepo = new GroupMemberDao(database);
        // The adapter is built before the request below is sent, because the list callback writes
        // into it.
        adapter = new CollectAdapter(getActivity(), prefs, collectionRepo, tagRepo, userId);

        RequestParams params = new RequestParams();
        params.put("token", UserPrefs.getToken(prefs));
        // The fetch starts in onCreate, so it runs once per fragment creation rather than on each
        // resume; onResume adds nothing to the base behaviour.
        MeixinApi.getInstance().getCollectionList(params, createCollectionCallback());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Kept in a field so onActivityCreated, which runs after onViewCreated, can style the list
        // and attach the long-press handler.
        listView = getListView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // With no activity attached, no adapter, divider or long-press handler is set.
        if (getActivity() != null) {
            setListAdapter(adapter);
            // The divider is drawn from a colour resource and set to one pixel high on the next
            // line.
            listView.setDivider(getActivity().getResources().getDrawable(R.color.light_grey));
            listView.setDividerHeight(1);

            listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Captured as final so the positive-button callback, which runs later, deletes
                    // the row that was pressed.
                    final Collection collection = (Collection) adapterView.getItemAtPosition(i);
                    AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity()).setTitle("删除？");
                    dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            RequestParams params = new RequestParams();
                            params.put("token", UserPrefs.getToken(prefs));
                            // Only the token and the pressed item's id are sent; the local list is
                            // not edited here but refetched by the delete callback.
                            params.put("collection_id", collection.getId());
                            MeixinApi.getInstance().postDeleteCollection(params, createDeleteCallback());
                        }
                    }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    }).create().show();
                    // Returning true consumes the long press.
                    return true;
                }
            });
        }
    }

    /**
     * Types 1, 3 and 4 open the detail screen with the whole item as an extra. Type 2 opens the
     * original image by its source URL, type 7 views the origin string as a URI, and type 8 builds
     * a geo URI. Type 5, type 6 and any other value do nothing.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        final Collection collection = (Collection) l.getItemAtPosition(position);
        if (collection.getType() == 1) {
            startActivity(new Intent(getActivity(), ActCollectionDetail.class).putExtra("collection", collection));
        } else if (collection.getType() == 2) {
            //images
            startActivity(new Intent(getActivity(), ActImageOriginal.class).putExtra("image_url", collection.getSourceImage()));

        } else if (collection.getType() == 3) {
            startActivity(new Intent(getActivity(), ActCollectionDetail.class).putExtra("collection", collection));
        } else if (collection.getType() == 4) {
            startActivity(new Intent(getActivity(), ActCollectionDetail.class).putExtra("collection", collection));
        } else if (collection.getType() == 5) {
            // no action for this type
        } else if (collection.getType() == 7) {
            //url
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(collection.getOrigin())));
        } else if (collection.getType() == 8) {
            //address
            Uri uri = Uri.parse("geo:"+collection.getLat()+","+collection.getLng());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }

    /**
     * Returns a new handler on each call; it serves both the first fetch and the refetch after a
     * delete, and passes the whole container to the adapter.
     */
    private CollectionListHandler createCollectionCallback() {
        return new CollectionListHandler() {
            @Override
            public void onResult(Container<Collection> container) {
                adapter.setData(container);
            }

            @Override
            public void onError(ApiException ex) {
                // Only the error code is shown; the adapter keeps whatever data it already had.
                ToastHelper.showToast(getActivity(), ex.getCode());
            }
        };
    }

    /**
     * Handles the delete response. On success it shows the returned code and starts a fresh list
     * request with a new list handler, so a removed row disappears only when the server's list
     * arrives.
     */
    private FriendRequestHandler createDeleteCallback() {
        return new FriendRequestHandler() {
            @Override
            public void onResult(CodeMessage message) {
                ToastHelper.showToast(getActivity(), message.getCode());
                RequestParams params = new RequestParams();
                params.put("token", UserPrefs.getToken(prefs));
                MeixinApi.getInstance().getCollectionList(params, createCollectionCallback());
            }

            @Override
            public void onError(ApiException ex) {
                // On failure no refetch happens, so the list stays as it was.
                ToastHelper.showToast(getActivity(), ex.getCode());
            }
        };
    }
}
