/*
 * Exercises the Asset tab (tab 1 of MainTabActivity) and the bill, property, progress and event
 * screens it opens, against ServerTest's server, whose seed JSON the tests read and change in
 * place. assetTab logs in user 1, flags invest 2 as new, waits for the trend badge, opens the tab
 * and waits for the per-currency list, optionally paging to the second currency. row binds list
 * rows through the list's own adapter. invest returns the live seed object, so a test can both
 * preset server data and wait for the server to change it. The main and list fields are set by
 * assetTab or by the test itself and read by row. The last test drives InvestmentAdapter alone
 * with recycled views, without logging in.
 */
package com.talsarix.meixin.agent.invest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.view.ViewPager;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.ActEventDetail;
import com.talsarix.meixin.agent.activity.ActMyFundingBillDetail;
import com.talsarix.meixin.agent.activity.ActMyPropertyBillDetail;
import com.talsarix.meixin.agent.activity.ActMyPropertyDetail;
import com.talsarix.meixin.agent.activity.ActMyPropertySubBillDetail;
import com.talsarix.meixin.agent.activity.ActProductProgressDetail;
import com.talsarix.meixin.agent.activity.ActProductProgressList;
import com.talsarix.meixin.agent.activity.ActProjectGallery;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.adapter.InvestmentAdapter;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Currency;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Invest;
import com.talsarix.meixin.agent.entity.Placeholder;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** The Asset tab: investments and properties per currency, redeeming, progress and the trend badge. */
public class AssetTest extends ServerTest {
    /**
     * Set by assetTab or directly by eventInvestmentOpensItsPage; row reads list, so one of them
     * must run before row is called.
     */
    private MainTabActivity main;
    private ListView list;

    /** User 1's Asset tab on the page of currency 1 (¥, invest 2) or 2 ($, invest 1 and property 1). */
    private void assetTab(int page) {
        login("13800000001", "123456");
        bindPushService();
        // Marks invest 2 as new in the seed. The badge wait below and
        // progressOpensStagesAndMarksTrendRead, which waits for this flag to turn false, both rely
        // on it.
        invest(2).addProperty("new", true);
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The trend badge's reply refreshes an open Asset tab: let it land before opening the tab.
        waitFor(() -> main.findViewById(R.id.notice2).getVisibility() == View.VISIBLE);
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // The Asset fragment's list exists only once the tab switch has created its view, so the
        // lookup waits for it instead of reading it at once.
        waitFor(() -> main.findViewById(android.R.id.list) != null);
        list = main.findViewById(android.R.id.list);
        // Two rows on the first (yuan) page, with invest 2 at position 1.
        waitFor(() -> list.getCount() == 2);
        settle(); // the first currency's properties reply lands before the page changes
        // Page 1 is the dollar currency. The wait needs three rows, and row 1's progress button
        // visible and labelled for redeeming, which is the button redeemIsOfferedWhileHeldOnly
        // clicks.
        if (page == 1) {
            ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
            waitFor(() -> list.getCount() == 3 && row(1).findViewById(R.id.btn_progress).getVisibility() == View.VISIBLE
                    && "项目赎回".equals(((TextView) row(1).findViewById(R.id.btn_progress)).getText().toString()));
        }
    }

    /** The row of list position i, bound as the list binds it. */
    private View row(int i) {
        // A null convertView makes the adapter inflate and bind a fresh view, so assertions see
        // exactly what position i binds to, whatever views the list has recycled.
        return list.getAdapter().getView(i, null, list);
    }

    private static JsonObject invest(int id) {
        // Investment ids start at 1 while the seed array starts at 0, so id 2 is element 1. The
        // object is the seed's own, so addProperty changes what the server serves, and get sees
        // what the server later writes.
        return server.seed().getAsJsonArray("invests").get(id - 1).getAsJsonObject();
    }

    @Test
    public void investmentsAndPropertiesPerCurrency() {
        assetTab(0);
        // On the first page, row 1 is the yuan investment.
        assertEquals("悉尼公寓众筹", ((TextView) row(1).findViewById(R.id.name)).getText().toString());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // After paging, row 1 is the dollar investment and row 2 the property; the name check
        // keeps the wait going until the dollar page has replaced the first page's rows.
        waitFor(() -> list.getCount() == 3 && "洛杉矶房产收益基金".equals(((TextView) row(1).findViewById(R.id.name)).getText().toString()));
        assertEquals("洛杉矶独栋别墅", ((TextView) row(2).findViewById(R.id.name)).getText().toString());
        // The property row's detail area opens ActMyPropertyDetail carrying the property's id, 1.
        row(2).findViewById(R.id.detail_layout).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActMyPropertyDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, detail.getIntExtra("id", 0));
    }

    @Test
    public void redeemIsOfferedWhileHeldOnly() {
        assetTab(1);
        // The redeem button first asks for confirmation; only the positive button sends the
        // request, after which the server sets invest 1's state to 2.
        row(1).findViewById(R.id.btn_progress).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> invest(1).get("state").getAsInt() == 2);
        // The tab reloads from the first account; back on dollars, the redeeming investment shows
        // its due date and no redeem button.
        waitFor(() -> list.getCount() == 2);
        // As in assetTab, the first page's pending reply is let land before the page changes.
        settle();
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        waitFor(() -> list.getCount() == 3 && row(1).findViewById(R.id.progress_btn_layout).getVisibility() == View.GONE);
        // A redeeming row hides the progress button layout and shows the estimated-redeem heading
        // on its right.
        assertEquals(getString(R.string.estimated_to_ransom), ((TextView) row(1).findViewById(R.id.right_title)).getText().toString());
        // The money comes back 45 days after the request, as the confirm dialog says.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 45L * 86400000)),
                ((TextView) row(1).findViewById(R.id.right_content)).getText().toString());
    }

    @Test
    public void eventInvestmentOpensItsPage() {
        // User 2 holds an event investment, shown at row 1 of the first page.
        login("13800000002", "123456");
        bindPushService();
        main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        ((FragmentTabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        waitFor(() -> main.findViewById(android.R.id.list) != null);
        list = main.findViewById(android.R.id.list);
        waitFor(() -> list.getCount() == 2 && "新春投资活动".equals(((TextView) row(1).findViewById(R.id.name)).getText().toString()));
        row(1).findViewById(R.id.detail_layout).performClick();
        // An event investment opens ActEventDetail. That screen, built from the intent, loads the
        // event page under the server's base URL and registers the TalsarixBridge JavaScript
        // interface.
        Intent event = shadowOf(main).getNextStartedActivity();
        assertEquals(ActEventDetail.class.getName(), event.getComponent().getClassName());
        ActEventDetail page = Robolectric.buildActivity(ActEventDetail.class, event).setup().get();
        WebView web = page.findViewById(R.id.webview);
        assertEquals(server.baseUrl() + "/m/event/4", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("TalsarixBridge"));
    }

    @Test
    public void progressOpensStagesAndMarksTrendRead() {
        assetTab(0);
        // The badge counts the one investment flagged new in assetTab.
        assertEquals("1", ((TextView) main.findViewById(R.id.notice2)).getText().toString());
        // On the yuan page, row 1's progress button opens the stage list instead of redeeming. The
        // wait below shows the click alone, before the stage list is even built, gets the server
        // to clear invest 2's new flag.
        row(1).findViewById(R.id.btn_progress).performClick();
        Intent progress = shadowOf(main).getNextStartedActivity();
        waitFor(() -> !invest(2).get("new").getAsBoolean());

        ActProductProgressList stages = Robolectric.buildActivity(ActProductProgressList.class, progress).setup().get();
        ListView stageList = stages.findViewById(R.id.list_view);
        waitFor(() -> stageList.getCount() == 4); // two stages, each with one entry
        // With two stages of one entry each, the rows run stage, entry, stage, entry, so position
        // 2 is the second stage's header.
        View second = stageList.getAdapter().getView(2, null, stageList);
        assertEquals("阶段二", ((TextView) second.findViewById(R.id.stage_name)).getText().toString());
        // Position 1 is the first stage's entry; the detail screen is built from the intent this
        // click starts.
        stageList.performItemClick(null, 1, 1);
        ActProductProgressDetail entry = Robolectric.buildActivity(ActProductProgressDetail.class,
                shadowOf(stages).getNextStartedActivity()).setup().get();
        waitFor(() -> ((TextView) entry.findViewById(R.id.title)).getText().length() > 0);
        assertEquals("募集完成", ((TextView) entry.findViewById(R.id.title)).getText().toString());
        // The entry carries one picture, so the grid adapter has one item.
        assertEquals(1, ((GridView) entry.findViewById(R.id.grid_view)).getAdapter().getCount());

        // Back on the Asset tab the badge clears.
        shadowOf(main).receiveResult(progress, Activity.RESULT_OK, null);
        waitFor(() -> main.findViewById(R.id.notice2).getVisibility() != View.VISIBLE);
        // Opening an entry leaves the stage list running.
        assertFalse(stages.isFinishing());
    }

    @Test
    public void incomeBillsOfAnInvestment() {
        login("13800000001", "123456");
        // The bill screen needs only the investment id; no main tab is built.
        ActMyFundingBillDetail bills = Robolectric.buildActivity(ActMyFundingBillDetail.class,
                new Intent().putExtra("id", 1)).setup().get();
        ListView incomes = bills.findViewById(R.id.list_view);
        // The adapter is null until the first reply. Twenty rows is one page.
        waitFor(() -> incomes.getAdapter() != null && incomes.getCount() == 20); // the first page
        // Row 0 is the newest income: 5000 × 0.022% = 5000 × 0.00022 = 1.1, shown with the dollar
        // sign.
        View newest = incomes.getAdapter().getView(0, null, incomes);
        assertEquals("$1.1", ((TextView) newest.findViewById(R.id.cost)).getText().toString()); // 5000 × 0.022%

        // Paid a day and a half ago: one completed day, one income row, as the total counts it.
        invest(2).addProperty("pay_at", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date(System.currentTimeMillis() - 36L * 3600000)));
        ActMyFundingBillDetail recent = Robolectric.buildActivity(ActMyFundingBillDetail.class,
                new Intent().putExtra("id", 2)).setup().get();
        ListView recentIncomes = recent.findViewById(R.id.list_view);
        waitFor(() -> recentIncomes.getAdapter() != null);
        // Only the adapter is awaited here, and its count is read at once.
        assertEquals(1, recentIncomes.getCount());
    }

    @Test
    public void propertyDetailShowsGroupedPhotos() {
        login("13800000001", "123456");
        ActMyPropertyDetail detail = Robolectric.buildActivity(ActMyPropertyDetail.class, new Intent().putExtra("id", 1)).setup().get();
        TextView photos = detail.findViewById(R.id.detail_picture_group);
        // The picture-group label reads two pictures once the property has loaded; the title is
        // checked after that wait.
        waitFor(() -> "2张".equals(photos.getText().toString()));
        assertEquals("洛杉矶独栋别墅", ((TextView) detail.findViewById(R.id.title)).getText().toString());
        photos.performClick();
        ActProjectGallery gallery = Robolectric.buildActivity(ActProjectGallery.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        // The gallery opens on group 1, picture 1 of 2.
        assertEquals("第1组  1/2", ((TextView) gallery.findViewById(R.id.indicator)).getText().toString());
    }

    @Test
    public void propertyBillsOpenTheirItems() {
        login("13800000001", "123456");
        ActMyPropertyBillDetail bills = Robolectric.buildActivity(ActMyPropertyBillDetail.class, new Intent().putExtra("id", 1)).setup().get();
        ListView months = bills.findViewById(R.id.list_view);
        waitFor(() -> months.getCount() == 2); // May and April
        // Position 1 is April; its sub-bill screen lists two items.
        months.performItemClick(null, 1, 1);
        ActMyPropertySubBillDetail april = Robolectric.buildActivity(ActMyPropertySubBillDetail.class,
                shadowOf(bills).getNextStartedActivity()).setup().get();
        assertEquals(2, ((ListView) april.findViewById(R.id.list_view)).getCount());
    }

    /** Rows rebound from a recycled view of the same type report and label their own investment. */
    @Test
    public void recycledInvestmentRowsReportTheirOwnInvestment() {
        // All three callbacks add to reported, so comparing it to an empty list checks that none
        // of the clicks below fired a callback.
        final List<Invest> reported = new ArrayList<>();
        InvestmentAdapter adapter = new InvestmentAdapter(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme), new InvestmentAdapter.ItemClickListener() {
            public void onItemClick(Placeholder placeholder) { reported.add((Invest) placeholder); }
            public void onItemClickAt(Placeholder placeholder, int agentId) { reported.add((Invest) placeholder); }
            public void onInvestmentAction(Invest invest) { reported.add(invest); }
        });
        Container<Placeholder> rows = new Container<>();
        rows.add(investment(2, 1, 0, null));        // type 1 held
        rows.add(investment(2, 3, 0, null));        // type 1 ended
        rows.add(investment(3, 1, 0, "http://llc")); // type 3 with the link
        rows.add(investment(3, 1, 0, null));        // type 3 without it
        rows.add(investment(3, 3, 0, null));        // type 3 ended
        rows.add(investment(1, 2, 2, null));        // type 0 redeeming: right heading is the redeem date
        rows.add(investment(1, 1, 1, null));        // type 0 withdraw type 1
        rows.add(new Invest());                     // no funding
        // The eight rows above become positions 0 to 7, in the order added.
        adapter.setData(rows);
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        // Row 0's view is passed back as convertView for row 1, so row 1 is bound into a recycled
        // view of its own type.
        View held = adapter.getView(0, null, parent);
        adapter.getView(1, held, parent).findViewById(R.id.detail_layout).performClick();
        // Row 2's view, bound with the link, is reused for rows 3 and 4, which have no link, and
        // row 4 is ended.
        View linked = adapter.getView(2, null, parent);
        adapter.getView(3, linked, parent).findViewById(R.id.left_detail_layout).performClick();
        adapter.getView(4, linked, parent).findViewById(R.id.right_detail_layout).performClick();
        assertEquals(new ArrayList<Invest>(), reported);

        View redeeming = adapter.getView(5, null, parent);
        // Row 6 reuses the view row 5 bound with the redeem date, and its right heading must be
        // the increasing-income label instead.
        assertEquals(getString(R.string.increasing_income2), ((TextView) adapter.getView(6, redeeming, parent).findViewById(R.id.right_title)).getText().toString());
        // An Invest with no funding still gets a view.
        assertNotNull(adapter.getView(7, null, parent));
    }

    /**
     * Every funding gets a dollar currency; type, withdraw type and link go on the funding, and
     * state on the Invest.
     */
    private static Invest investment(int type, int state, int withdrawType, String link) {
        Currency dollar = new Currency();
        dollar.setSign("$");
        Funding funding = new Funding();
        funding.setInvesttypeId(type);
        funding.setWithdrawtypeId(withdrawType);
        funding.setLlcLink(link);
        funding.setCurrency(dollar);
        Invest invest = new Invest();
        invest.setFunding(funding);
        invest.setStateId(state);
        return invest;
    }

    private String getString(int id) {
        // Resolves expected text from the app's resources, so assertions match whatever the
        // resources hold.
        return RuntimeEnvironment.getApplication().getString(id);
    }
}
