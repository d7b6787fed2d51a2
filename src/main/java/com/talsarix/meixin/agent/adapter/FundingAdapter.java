/*
 * Feeds Funding items into item_home_funding rows, and ends the list with one row that opens the
 * full funding list. setData adds one new Funding to the container before passing it on. getView
 * draws each item with a non-zero invest type id as a funding row, and every other item as a row
 * linking to ActFundingList. Funding rows show a type flag, a cropped poster, a sale-state marker,
 * the title, the summary and a revenue percent, and a tap on them opens ActProductDetail. A tap on
 * either kind of row also increments the productClickTimes stat through AdhocTracker.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.adhoc.adhocsdk.AdhocTracker;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.activity.ActFundingList;
import com.talsarix.meixin.agent.activity.ActProductDetail;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.util.NumberFormatUtils;
import com.talsarix.meixin.agent.util.UrlBuilder;
import com.talsarix.meixin.agent.widget.CustomFlagView;

public class FundingAdapter extends EntityListAdapter<Funding> {
    private Context appContext;
    private LayoutInflater layoutInflater;
    private DisplayImageOptions imageOptions;

    public FundingAdapter(Context applicationContext) {
        super(applicationContext);
        this.appContext = applicationContext;
        // Cached once here because getView inflates through it for both row kinds.
        this.layoutInflater = LayoutInflater.from(applicationContext);
        // No placeholder drawables are set, so a poster stays blank until its image arrives.
        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FundingViewHolder viewHolder = null;
        // The more row is inflated without a FundingViewHolder tag, so a recycled more row fails
        // the instanceof test and a fresh funding row is inflated in its place.
        if (convertView == null || !(convertView.getTag() instanceof FundingViewHolder)) {
            convertView = layoutInflater
                    .inflate(R.layout.item_home_funding, null);
            viewHolder = new FundingViewHolder();
            viewHolder.posterView = (ImageView) convertView.findViewById(R.id.poster);
            viewHolder.saleStateView = (ImageView) convertView.findViewById(R.id.state_sale);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name);
            viewHolder.summaryView = (TextView) convertView.findViewById(R.id.summary);
            viewHolder.percentView = (TextView) convertView.findViewById(R.id.percent);
            viewHolder.flagView = (CustomFlagView) convertView.findViewById(R.id.flag_view);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (FundingViewHolder) convertView.getTag();
        }

        final Funding funding = (Funding) getItem(position);
        // A null item returns the reused or newly inflated view without binding it.
        if (funding != null) {
            // A type id of zero selects the more row in the else branch below.
            if (funding.getInvesttypeId() != 0) {
                // 2-合作开发 5-独立产权
                if(funding.getInvesttypeId()==2){
                    viewHolder.flagView.setVisibility(View.VISIBLE);
                    viewHolder.flagView.setText("合作开发");
                    viewHolder.flagView.setBackground(appContext.getResources().getColor(
                            R.color.blue_color));
                }else if(funding.getInvesttypeId()==5){
                    viewHolder.flagView.setVisibility(View.VISIBLE);
                    viewHolder.flagView.setText("独立产权");
                    viewHolder.flagView.setBackground(appContext.getResources().getColor(
                            R.color.orange_default));
                }else{
                    // Any other type id hides the flag, so a recycled row does not keep an earlier
                    // label.
                    viewHolder.flagView.setVisibility(View.GONE);
                }
                // The poster is requested cropped to 280 x 240. With no image, the pending load
                // for this reused view is cancelled before it is cleared, so a late result cannot
                // paint another item's poster into the row.
                if (!TextUtils.isEmpty(funding.getImage())) {
                    ImageLoader.getInstance().displayImage(
                            UrlBuilder.getCropPhotoUrl(funding.getImage(), 280, 240),
                            viewHolder.posterView, imageOptions);
                } else {
                    ImageLoader.getInstance().cancelDisplayTask(viewHolder.posterView);
                    viewHolder.posterView.setImageDrawable(null);
                }
                // A non-empty finish time shows the sale-state marker; otherwise it is hidden.
                if (!TextUtils.isEmpty(funding.getFinishedAt())) {
                    viewHolder.saleStateView.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.saleStateView.setVisibility(View.GONE);
                }
                // Title and summary are reset to empty text when missing, so a recycled row never
                // keeps the previous item's text.
                if (!TextUtils.isEmpty(funding.getTitle())) {
                    viewHolder.nameView.setText(funding.getTitle());
                } else {
                    viewHolder.nameView.setText("");
                }
                if (!TextUtils.isEmpty(funding.getSummary())) {
                    viewHolder.summaryView.setText(funding.getSummary());
                } else {
                    viewHolder.summaryView.setText("");
                }
                SpannableString spdan;
                // Only the last character, the percent sign, is drawn at 0.7 of the text size. For
                // a formatted value of 12.5 the text is 12.5%, with length 5, and the span covers
                // index 4 to 5.
                String str = NumberFormatUtils
                        .formatTrimmed(funding.getTotalRevenuePercent()) + "%";
                spdan = new SpannableString(str);
                spdan.setSpan(new RelativeSizeSpan((float) 0.7),
                        str.length() - 1, str.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.percentView.setText(spdan);

                // The listener is replaced on every bind and captures this position's final
                // funding, so a tap opens the item currently shown. The funding is passed to
                // ActProductDetail as the "funding" extra.
                convertView.findViewById(R.id.product_list_layout)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                appContext.startActivity(new Intent(appContext,
                                        ActProductDetail.class)
                                        .putExtra("funding", funding));
                                AdhocTracker.incrementStat(appContext,
                                        "productClickTimes", 1);
                            }
                        });
            } else {
                // The more row is inflated anew on every bind and replaces convertView; it carries
                // no holder tag, which the instanceof check at the top of getView relies on.
                convertView = layoutInflater.inflate(R.layout.item_main_more,
                            null);
                convertView.findViewById(R.id.more_layout)
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            appContext.startActivity(new Intent(appContext,
                                ActFundingList.class));
                            AdhocTracker.incrementStat(appContext,
                                    "productClickTimes", 1);
                        }
                    });
            }
        }

        return convertView;

    }

    @Override
    public void setData(Container<Funding> container) {
        // The container passed in is itself changed: each call adds one Funding to it. A null
        // container is passed on unchanged.
        if (container != null) {
            container.add(new Funding());
        }
        super.setData(container);
    }

    static class FundingViewHolder {
        CustomFlagView flagView;
        ImageView posterView;
        ImageView saleStateView;
        TextView nameView;
        TextView summaryView;
        TextView percentView;
    }

}
