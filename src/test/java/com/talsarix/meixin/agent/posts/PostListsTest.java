/*
 * Robolectric tests of the post list screens, run against the server that ServerTest provides.
 * Each test builds a screen, waits for its list to fill from a reply, and then checks item clicks,
 * paging, or how PostListAdapter draws a row of kind 2. assertPages holds the paging steps that
 * the news and world screens share. It waits for page one with its footer, lays the list out so
 * that rows exist, and then drives the list's scroll listener by hand to make the second page
 * load.
 */
package com.talsarix.meixin.agent.posts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.ActPostDetail;
import com.talsarix.meixin.agent.activity.ActPostInfoList;
import com.talsarix.meixin.agent.activity.ActPostList;
import com.talsarix.meixin.agent.activity.ActPostWorldList;
import com.talsarix.meixin.agent.adapter.PostListAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Post;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The post lists their screens host: market info (whole), news and world posts (paged by 10). */
public class PostListsTest extends ServerTest {

    @Test
    public void infoListShowsMarketInfoAndOpensAPost() {
        Activity activity = Robolectric.buildActivity(ActPostInfoList.class).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        // The list fills only when the server's reply arrives, so every count is checked after
        // this wait.
        waitFor(() -> list.getCount() > 0);

        assertEquals(1, list.getCount());
        // A null view is enough here, because the click handler reads the post from the adapter
        // position. The Post then travels to ActPostDetail as the serializable extra "post".
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ActPostDetail.class.getName(), next.getComponent().getClassName());
        assertEquals("悉尼房价季度报告", ((Post) next.getSerializableExtra("post")).getTitle());
    }

    @Test
    public void newsAndWorldListsLoadTheNextPageAtTheBottom() {
        assertPages(ActPostList.class, "美国房产投资入门");
        assertPages(ActPostWorldList.class, "伦敦租房市场观察");
    }

    @Test
    public void aPostOfAnotherKindIsDrawnAsAnInfoRow() {
        Post other = new Post();
        other.setKindId(2);
        other.setTitle("悉尼房价季度报告");
        Container<Post> posts = new Container<>();
        posts.add(other);
        // Rows are inflated from themed layouts, so the bare application context is wrapped in
        // AppTheme. The second adapter argument is passed as null.
        PostListAdapter adapter = new PostListAdapter(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), null);
        adapter.setData(posts);
        // A null convertView makes the adapter inflate a fresh row, not reuse one.
        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        assertEquals("悉尼房价季度报告", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    /** 11 posts: page 1 shows 10 with the load-more footer; scrolling to the end loads the 11th. */
    private void assertPages(Class<? extends Activity> screen, String newest) {
        ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(android.R.id.list);
        // ListView.getCount includes footer views, so 11 means 10 posts plus the load-more footer
        // on the first page.
        waitFor(() -> list.getFooterViewsCount() == 1 && list.getCount() == 11);
        // Robolectric does not lay views out on its own, and getChildAt returns null until it
        // does. A tall 4000-pixel box gives every row room to be created.
        list.layout(0, 0, 480, 4000);
        assertEquals(newest, ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());

        AbsListView.OnScrollListener scroll = shadowOf(list).getOnScrollListener();
        // first=1 plus visible=10 reaches total=11, so the last row counts as shown. The idle
        // state that follows is the signal to fetch the next page.
        scroll.onScroll(list, 1, 10, 11);
        scroll.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The footer goes away once the last page is in, and the 11 rows are then all posts.
        waitFor(() -> list.getFooterViewsCount() == 0);
        assertEquals(11, list.getCount());
    }
}
