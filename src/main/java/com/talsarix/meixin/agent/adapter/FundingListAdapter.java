/*
 * Binds a list of Funding items to one of three card layouts, choosing the layout for each row
 * from the item's invest type id. getItemViewType picks the layout. getView then either inflates a
 * view and caches its holder on the view's tag, or pulls the holder from a recycled view, and
 * fills that holder from the item. All three layouts run the same steps: poster image, sold badge,
 * title, summary, sold/all quota with a progress bar, a yield and a starting amount. The funding
 * row adds the cycle, the invest row switches its yield title for type 7, and the group row shows
 * a combined yield.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.util.NumberFormatUtils;
import com.talsarix.meixin.agent.util.UrlBuilder;

/**
 * List adapter with three row layouts chosen from each item's invest type id. View types and holder
 * classes must stay in step, because recycled views are cast by type.
 */
public class FundingListAdapter extends EntityListAdapter<Funding> {

    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    /**
     * Built once in the constructor and shared by every row, so each poster shows load_default_pic
     * while loading, for a missing URL and after a failed load, and is cached in memory and on
     * disk.
     */
    private DisplayImageOptions displayOptions;

    /**
     * Must be one more than the largest type constant (2), because the list keeps one recycle pool
     * per type. The fill phase of getView compares against the literal values 0, 1 and 2, so these
     * constants and those checks have to change together.
     */
    private final int viewTypeCount = 3;
    private final int typeFunding = 0;
    private final int typeInvest = 1;
    private final int typeGroup = 2;

    public FundingListAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.load_default_pic)
                .showImageForEmptyUri(R.drawable.load_default_pic)
                .showImageOnFail(R.drawable.load_default_pic)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Re-reads the item on every call, and getView calls it up to three times for one row, so the
     * item's invest type id must not change between those calls.
     */
    @Override
    public int getItemViewType(int position) {
        // Invest type 1 gives typeFunding, 2 gives typeInvest and 4 gives typeGroup. Any other value,
        // e.g. 7, also falls back to typeInvest.
        int type = getItem(position).getInvesttypeId();
        return type == 1 ? typeFunding : type == 2 ? typeInvest : type == 4 ? typeGroup
                : typeInvest;
    }

    /**
     * Tells the list how many separate recycle pools to keep. A convertView handed to getView
     * therefore comes from the pool of the same type, which is what lets the holder casts in the
     * else branch below hold.
     */
    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    /**
     * Works in two phases: get the holder that matches the row's type, then fill it from the item.
     * Only the holder for the current type is non-null, so the fill branch must be the one for the
     * same type, or it would dereference a null holder.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FundingHolder fundingHolder = null;
        InvestHolder investHolder = null;
        GroupHolder groupHolder = null;
        if (convertView == null) {
            switch (getItemViewType(position)) {
                case typeFunding:
                    // Each view of the holder is looked up once, when the row is created, and
                    // cached on the tag, so later binds of a recycled row skip findViewById.
                    convertView = inflater.inflate(R.layout.item_funding, null);
                    fundingHolder = new FundingHolder();
                    fundingHolder.poster = (ImageView) convertView
                            .findViewById(R.id.poster);
                    fundingHolder.stateSale = (ImageView) convertView
                            .findViewById(R.id.state_sale);
                    fundingHolder.name = (TextView) convertView
                            .findViewById(R.id.name);
                    fundingHolder.summary = (TextView) convertView
                            .findViewById(R.id.summary);
                    fundingHolder.progressBar = (ProgressBar) convertView
                            .findViewById(R.id.progress_bar);
                    fundingHolder.progressCount = (TextView) convertView
                            .findViewById(R.id.progress_count);
                    fundingHolder.fundCycle = (TextView) convertView
                            .findViewById(R.id.fund_cycle);
                    fundingHolder.annualYield = (TextView) convertView
                            .findViewById(R.id.annual_yield);
                    fundingHolder.startingMoney = (TextView) convertView
                            .findViewById(R.id.starting_money);
                    convertView.setTag(fundingHolder);
                    break;
                case typeInvest:
                    convertView = inflater.inflate(R.layout.item_invest, null);
                    investHolder = new InvestHolder();
                    investHolder.poster = (ImageView) convertView
                            .findViewById(R.id.poster);
                    investHolder.stateSale = (ImageView) convertView
                            .findViewById(R.id.state_sale);
                    investHolder.name = (TextView) convertView
                            .findViewById(R.id.name);
                    investHolder.address = (TextView) convertView
                            .findViewById(R.id.address);
                    investHolder.progressBar = (ProgressBar) convertView
                            .findViewById(R.id.progress_bar);
                    investHolder.progressCount = (TextView) convertView
                            .findViewById(R.id.progress_count);
                    investHolder.annualYield = (TextView) convertView
                            .findViewById(R.id.annual_yield);
                    investHolder.fundMoney = (TextView) convertView
                            .findViewById(R.id.fund_money);
                    investHolder.expectedYieldTitle = (TextView) convertView
                            .findViewById(R.id.title_expected_annual_yield);
                    convertView.setTag(investHolder);
                    break;
                case typeGroup:
                    convertView = inflater.inflate(R.layout.item_group, null);
                    groupHolder = new GroupHolder();
                    groupHolder.poster = (ImageView) convertView
                            .findViewById(R.id.poster);
                    groupHolder.stateSale = (ImageView) convertView
                            .findViewById(R.id.state_sale);
                    groupHolder.name = (TextView) convertView
                            .findViewById(R.id.name);
                    groupHolder.address = (TextView) convertView
                            .findViewById(R.id.address);
                    groupHolder.progressBar = (ProgressBar) convertView
                            .findViewById(R.id.progress_bar);
                    groupHolder.progressCount = (TextView) convertView
                            .findViewById(R.id.progress_count);
                    groupHolder.groupAndExpectedYield = (TextView) convertView
                            .findViewById(R.id.group_and_expected_yield);
                    groupHolder.startingMoney = (TextView) convertView
                            .findViewById(R.id.starting_money);
                    convertView.setTag(groupHolder);
                    break;
            }
        } else {
            // A recycled view comes from its own type's pool, so its tag already holds the
            // matching holder class.
            switch (getItemViewType(position)) {
                case typeFunding:
                    fundingHolder = (FundingHolder) convertView.getTag();
                    break;
                case typeInvest:
                    investHolder = (InvestHolder) convertView.getTag();
                    break;
                case typeGroup:
                    groupHolder = (GroupHolder) convertView.getTag();
                    break;
            }
        }

        // The branches below test 0, 1 and 2, which are the values of typeFunding, typeInvest and
        // typeGroup.
        Funding item = getItem(position);
        if (getItemViewType(position) == 0) {
            // An empty image passes null, which makes the loader show the empty-URI drawable and
            // also replaces whatever a recycled row was still showing. A non-empty image name is
            // turned into a cropped photo URL by UrlBuilder.
            if (!TextUtils.isEmpty(item.getImage()))
                imageLoader.displayImage(UrlBuilder.getCropPhotoUrl(item.getImage(), 640, 300), fundingHolder.poster, displayOptions);
            else
                imageLoader.displayImage(null, fundingHolder.poster, displayOptions);
            // The sold-state image is shown only when the sold quota equals the total quota. Both are also shown as "sold/all"
            // in the progress count.
            if (item.getSoldQuota() == item.getAllQuota())
                fundingHolder.stateSale.setVisibility(View.VISIBLE);
            else
                fundingHolder.stateSale.setVisibility(View.GONE);

            // Empty titles and summaries are written as "" rather than skipped, so a recycled row
            // never keeps the text of the item it showed before.
            if (!TextUtils.isEmpty(item.getTitle()))
                fundingHolder.name.setText(item.getTitle());
            else
                fundingHolder.name.setText("");

            if (!TextUtils.isEmpty(item.getSummary()))
                fundingHolder.summary.setText(item.getSummary());
            else
                fundingHolder.summary.setText("");
            // Example: 30 sold of 120 gives the text "30/120".
            String progressCount = item.getSoldQuota() + "/"
                    + item.getAllQuota();
            fundingHolder.progressCount.setText(progressCount);
            // The "%" is stripped and the rest is parsed with Integer.valueOf, so the string from
            // NumberFormatUtils must be a whole number followed by "%". A decimal such as "25.5%"
            // would throw NumberFormatException.
            String progress = NumberFormatUtils.formatPercent(item.getSoldQuota(),item.getAllQuota());
            fundingHolder.progressBar.setProgress(Integer.valueOf(progress
                    .replace("%", "")));
            // Only the last character, the "%", is shrunk to 70%. For example, a yield of 8
            // becomes "8%" with a small "%".
            String yield = item.getTotalRevenuePercent() + "%";
            SpannableString yieldSpan = new SpannableString(yield);
            yieldSpan.setSpan(new RelativeSizeSpan(0.7f),
                    yield.length() - 1, yield.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            fundingHolder.annualYield.setText(yieldSpan);
            // An empty cycle counts as 0. A non-empty cycle must parse as an integer, or
            // Integer.parseInt throws. Cycles of 0 and 1 both show the fixed label "活期".
            int cycle = TextUtils.isEmpty(item.getCycle()) ? 0 : Integer.parseInt(item.getCycle());
            if (cycle == 1 || cycle == 0) {
                fundingHolder.fundCycle.setText("活期");
            } else {
                // Any other cycle, for example 30, becomes "30天", and its last character is shrunk
                // to 70%.
                String cycleStr = cycle + "天";
                SpannableString cycleSpan = new SpannableString(cycleStr);
                cycleSpan.setSpan(new RelativeSizeSpan(0.7f), cycleStr.length() - 1,
                        cycleStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fundingHolder.fundCycle.setText(cycleSpan);
            }
            // The item's currency must be non-null. The span that shrinks the sign runs from 0 to
            // the sign's length, so a sign of several characters is shrunk as a whole.
            String money = item.getCurrency().getSign();
            // Amounts of 10000 or more are shown divided by 10000 with a trailing "万", e.g. 25000
            // is formatted from 2.5f. Both the currency sign and the "万" are shrunk to 70%.
            if (item.getUnitPrice() >= 10000) {
                String leastMoney = money
                        + NumberFormatUtils.formatTwoDecimals(item.getUnitPrice() / 10000f)
                        + "万";
                SpannableString leastMoneySpan = new SpannableString(leastMoney);
                leastMoneySpan.setSpan(new RelativeSizeSpan(0.7f), 0,
                        item.getCurrency().getSign().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                leastMoneySpan.setSpan(new RelativeSizeSpan(0.7f),
                        leastMoney.length() - 1, leastMoney.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fundingHolder.startingMoney.setText(leastMoneySpan);
            } else {
                // Below 10000 the raw unit price is appended, and only the currency sign is
                // shrunk.
                String leastMoney = money + item.getUnitPrice();
                SpannableString leastMoneySpan = new SpannableString(leastMoney);
                leastMoneySpan.setSpan(new RelativeSizeSpan(0.7f), 0,
                        item.getCurrency().getSign().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                fundingHolder.startingMoney.setText(leastMoneySpan);
            }
        } else if (getItemViewType(position) == 1) {
            // The invest row repeats the funding row's poster, badge, title, progress, yield and
            // amount steps. It shows the summary in its address view, writes the amount to
            // fundMoney and has no cycle.
            if (!TextUtils.isEmpty(item.getImage()))
                imageLoader.displayImage(UrlBuilder.getCropPhotoUrl(item.getImage(), 640, 300), investHolder.poster, displayOptions);
            else
                imageLoader.displayImage(null, investHolder.poster, displayOptions);
            // Equal quotas, 0/0 included, show the sold badge.
            if (item.getSoldQuota() == item.getAllQuota())
                investHolder.stateSale.setVisibility(View.VISIBLE);
            else
                investHolder.stateSale.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(item.getTitle()))
                investHolder.name.setText(item.getTitle());
            else
                investHolder.name.setText("");
            if (!TextUtils.isEmpty(item.getSummary()))
                investHolder.address.setText(item.getSummary());
            else
                investHolder.address.setText("");
            // Invest type 7 reaches this layout through the typeInvest fallback, and gets the rental
            // title instead of the yield title.
            if (item.getInvesttypeId() == 7) {
                investHolder.expectedYieldTitle
                        .setText(R.string.expected_annual_rental);
            } else {
                investHolder.expectedYieldTitle
                        .setText(R.string.expected_annual_yield);
            }
            String progressCount = item.getSoldQuota() + "/"
                    + item.getAllQuota();
            investHolder.progressCount.setText(progressCount);
            String progress = NumberFormatUtils.formatPercent(item.getSoldQuota(),item.getAllQuota());
            investHolder.progressBar.setProgress(Integer.valueOf(progress
                    .replace("%", "")));
            String yield = item.getTotalRevenuePercent() + "%";
            SpannableString yieldSpan = new SpannableString(yield);
            yieldSpan.setSpan(new RelativeSizeSpan(0.7f),
                    yield.length() - 1, yield.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            investHolder.annualYield.setText(yieldSpan);
            // Same amount formatting as the funding row. For example, a unit price of 500 shows
            // the sign followed by "500", with only the sign shrunk.
            String money = item.getCurrency().getSign();
            if (item.getUnitPrice() >= 10000) {
                String leastMoney = money
                        + NumberFormatUtils.formatTwoDecimals(item.getUnitPrice() / 10000f)
                        + "万";
                SpannableString leastMoneySpan = new SpannableString(leastMoney);
                leastMoneySpan.setSpan(new RelativeSizeSpan(0.7f), 0,
                        item.getCurrency().getSign().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                leastMoneySpan.setSpan(new RelativeSizeSpan(0.7f),
                        leastMoney.length() - 1, leastMoney.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                investHolder.fundMoney.setText(leastMoneySpan);
            } else {
                String leastMoney = money + item.getUnitPrice();
                SpannableString leastMoneySpan = new SpannableString(leastMoney);
                leastMoneySpan.setSpan(new RelativeSizeSpan(0.7f), 0,
                        item.getCurrency().getSign().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                investHolder.fundMoney.setText(leastMoneySpan);
            }
        } else if (getItemViewType(position) == 2) {
            // The group row shares the poster, badge, title, summary-as-address and progress
            // steps. Only its yield text and the view holding the amount differ.
            if (!TextUtils.isEmpty(item.getImage()))
                imageLoader.displayImage(UrlBuilder.getCropPhotoUrl(item.getImage(), 640, 300), groupHolder.poster, displayOptions);
            else
                imageLoader.displayImage(null, groupHolder.poster, displayOptions);
            if (item.getSoldQuota() == item.getAllQuota())
                groupHolder.stateSale.setVisibility(View.VISIBLE);
            else
                groupHolder.stateSale.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(item.getTitle()))
                groupHolder.name.setText(item.getTitle());
            else
                groupHolder.name.setText("");

            if (!TextUtils.isEmpty(item.getSummary()))
                groupHolder.address.setText(item.getSummary());
            else
                groupHolder.address.setText("");

            String progressCount = item.getSoldQuota() + "/"
                    + item.getAllQuota();
            groupHolder.progressCount.setText(progressCount);
            String progress = NumberFormatUtils.formatPercent(item.getSoldQuota(),item.getAllQuota());
            groupHolder.progressBar.setProgress(Integer.valueOf(progress.replace("%", "")));

            // The text is a leading figure, then "%(", the total part, "+", the supply part and
            // "%)".
            String yield = item.getTotalRevenuePercent() + item.getSupplyRevenuePercent() + "%(" + item.getTotalRevenuePercent() + "+" + item.getSupplyRevenuePercent() + "%)";
            SpannableString yieldSpan = new SpannableString(yield);
            // The span starts at the first "%", so the leading figure keeps full size and
            // everything from that "%" through the closing ")" is shrunk to 70%.
            yieldSpan.setSpan(new RelativeSizeSpan(0.7f),
                    yield.indexOf("%"), yield.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            groupHolder.groupAndExpectedYield.setText(yieldSpan);

            // Formatted like the other rows: above 10000 both the sign and "万" are shrunk, below
            // it only the sign.
            String money = item.getCurrency().getSign();
            if (item.getUnitPrice() >= 10000) {
                String leastMoney = money
                        + NumberFormatUtils.formatTwoDecimals(item.getUnitPrice() / 10000f)
                        + "万";
                SpannableString leastMoneySpan = new SpannableString(
                        leastMoney);
                leastMoneySpan.setSpan(new RelativeSizeSpan(0.7f), 0,
                        item.getCurrency().getSign().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                leastMoneySpan.setSpan(new RelativeSizeSpan(0.7f),
                        leastMoney.length() - 1, leastMoney.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                groupHolder.startingMoney.setText(leastMoneySpan);
            } else {
                String leastMoney = money + item.getUnitPrice();
                SpannableString leastMoneySpan = new SpannableString(leastMoney);
                leastMoneySpan.setSpan(new RelativeSizeSpan(0.7f), 0,
                        item.getCurrency().getSign().length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                groupHolder.startingMoney.setText(leastMoneySpan);
            }
        }
        // getItemViewType only returns typeFunding, typeInvest or typeGroup, so one of the three
        // branches above has filled the view returned here.
        return convertView;
    }

    /**
     * Only passes through to EntityListAdapter.setData and adds nothing to it.
     */
    @Override
    public void setData(Container<Funding> entities) {
        super.setData(entities);
    }

    /**
     * Views of item_funding. Its fields must match what the typeFunding branch of getView looks up
     * and fills.
     */
    static class FundingHolder {
        ImageView poster;
        ImageView stateSale;
        ProgressBar progressBar;
        TextView name;
        TextView summary;
        TextView progressCount;
        TextView fundCycle;
        TextView annualYield;
        TextView startingMoney;
    }

    /**
     * Views of item_invest. expectedYieldTitle is the only view whose text depends on the exact
     * invest type id.
     */
    static class InvestHolder {
        ImageView poster;
        ImageView stateSale;
        ProgressBar progressBar;
        TextView name;
        TextView address;
        TextView progressCount;
        TextView annualYield;
        TextView fundMoney;
        TextView expectedYieldTitle;
    }

    /**
     * Views of item_group. groupAndExpectedYield carries the combined yield text with its shrunk
     * tail.
     */
    static class GroupHolder {
        ImageView poster;
        ImageView stateSale;
        ProgressBar progressBar;
        TextView name;
        TextView address;
        TextView progressCount;
        TextView groupAndExpectedYield;
        TextView startingMoney;
    }
}
