/*
 * Checks the home page shown in tab 1 when the ExperimentFlags test flag is "B", and the product
 * list it links to, against ServerTest's server without logging in. The @After method clears the
 * flag so later tests run with no experiment set. started takes the next started activity and
 * returns its class name.
 */
package com.talsarix.meixin.agent.invest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.adhoc.adhocsdk.ExperimentFlags;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.ServerTest;
import com.talsarix.meixin.agent.activity.ActFundingList;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.activity.ActQa;
import com.talsarix.meixin.agent.activity.MainTabActivity;
import com.talsarix.meixin.agent.entity.Funding;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** The home page (tab 1 for experiment "B") and the product list it leads to. */
public class HomeTest extends ServerTest {

    @After
    public void noExperiment() {
        // Runs after every test here, whether it passed or failed.
        ExperimentFlags.setTestFlag("testFlag", null);
    }

    private static String started(MainTabActivity main) {
        // If nothing was started, getNextStartedActivity returns null and this throws, failing the
        // test at that point.
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeModulesOpenTheirScreens() {
        // Set before the activity is built, which is when its tabs are created.
        ExperimentFlags.setTestFlag("testFlag", "B");
        MainTabActivity main = Robolectric.buildActivity(MainTabActivity.class).setup().get();
        // The home fragment is found under the house tab's title tag.
        View home = main.getSupportFragmentManager().findFragmentByTag(main.getString(R.string.tab_title_house)).getView();
        // The scroll view's first child holds one view per product, then the "more" item.
        ViewGroup strip = (ViewGroup) ((ViewGroup) home.findViewById(R.id.product_scrollview)).getChildAt(0);
        waitFor(() -> strip.getChildCount() > 0);
        // Only two products appear on the strip, so "more" sits at index 2.
        assertEquals(3, strip.getChildCount()); // products 1 and 3, then "more"

        home.findViewById(R.id.module3_layout).performClick();
        Intent featured = shadowOf(main).getNextStartedActivity();
        assertEquals(ActProductDetail.class.getName(), featured.getComponent().getClassName());
        // Module 3 features product 2.
        assertEquals(2, ((Funding) featured.getSerializableExtra("funding")).getId());
        home.findViewById(R.id.qa_layout).performClick();
        assertEquals(ActQa.class.getName(), started(main));
        strip.getChildAt(2).findViewById(R.id.more_layout).performClick();
        assertEquals(ActFundingList.class.getName(), started(main));
    }

    @Test
    public void productListOpensProductDetail() {
        ActFundingList list = Robolectric.buildActivity(ActFundingList.class).setup().get();
        ListView listView = list.findViewById(android.R.id.list);
        // Four products in the list.
        waitFor(() -> listView.getCount() == 4);
        // Position 1 holds product 2.
        listView.performItemClick(listView.getChildAt(1), 1, 1);
        Intent detail = shadowOf(list).getNextStartedActivity();
        assertEquals(ActProductDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(2, ((Funding) detail.getSerializableExtra("funding")).getId());
    }
}
