/*
 * Builds the rows of an investment list from a mixed list of Invest and Property items, all drawn
 * from the single item_my_investment layout. getItemViewType sorts each row into one of four
 * types, using funding.getInvesttypeId() or the item's class. getView branches on that type, and
 * then on buy type, withdraw type, state id or sold flag, to choose which parts are visible, what
 * they say and which click targets are live. Each click target gets the row's item as its view
 * tag, and three shared listeners read the tag back and forward it to the ItemClickListener given
 * to the constructor.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Invest;
import com.talsarix.meixin.agent.entity.Placeholder;
import com.talsarix.meixin.agent.entity.Property;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.util.DateUtil;
import com.talsarix.meixin.agent.util.UrlBuilder;

/**
 * getItem comes from EntityListAdapter, and its result is cast to Placeholder and then to Invest
 * or Property here. ListView reuses a row only for positions of the same view type. Within one
 * type, though, different branches show different parts, so each branch resets the visibility and
 * listeners it relies on.
 */
public class InvestmentAdapter extends EntityListAdapter<Placeholder> {
    /**
     * Used for every color and string resource lookup in getView.
     */
    private Context context;
    private LayoutInflater inflater;
    /**
     * May be null; all three click listeners check it before forwarding anything.
     */
    private ItemClickListener itemClickListener;
    /**
     * Built once in the constructor and passed to every image request, so all rows share the same
     * memory and disk caching.
     */
    private DisplayImageOptions imageOptions;

    /**
     * Returned by getViewTypeCount. ListView requires each getItemViewType result to lie between 0
     * and this count minus one, and the values returned, 0 to 3, all do.
     */
    private final int viewTypeCount = 5;
    /**
     * getView compares the view type against the literals 0, 1, 3 and 2 rather than these
     * constants, so the two must be kept in step.
     */
    private final int typeLeadingProject = 0;
    private final int typeInvestmentDefault = 1;
    private final int typeHouse = 2;
    private final int typeInvestmentAlt = 3;

    /**
     * One callback per kind of click target. The detail area reports onItemClickAt with an id, the
     * action area reports onItemClick, and the progress button reports onInvestmentAction.
     */
    public interface ItemClickListener {
        void onItemClick(Placeholder placeholder);
        void onItemClickAt(Placeholder placeholder, int agentId);
        void onInvestmentAction(Invest invest);
    }

    /**
     * Options cache decoded images in memory and on disk and apply EXIF orientation.
     * SimpleBitmapDisplayer shows the bitmap directly, with no fade.
     */
    public InvestmentAdapter(Context context, ItemClickListener itemClickListener) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer())
                .build();
    }

    /**
     * Maps each row to a view type. Invest rows are grouped by funding.getInvesttypeId(), Property rows are
     * always 2, and anything else falls back to 1.
     */
    @Override
    public int getItemViewType(int position) {

        // An Invest whose getFunding() is null also ends on type 1. That is why getView's type 1
        // branch checks funding, while types 0 and 3 use it directly.
        Placeholder placeholder = (Placeholder)getItem(position);

        if (placeholder instanceof Invest) {
            Funding funding = ((Invest)placeholder).getFunding();

            if (funding != null) {
                int fundingType = funding.getInvesttypeId();

                // Example: an invest type of 7 returns 0, 5 returns 1, and 4 returns 3.
                if (fundingType == 1 || fundingType == 7) return typeLeadingProject;
                if (fundingType == 2 || fundingType == 5) return typeInvestmentDefault;
                if (fundingType == 3 || fundingType == 4) return typeInvestmentAlt;

                // Any other funding.getInvesttypeId() value, for example 6, is drawn like type 1.
                return typeInvestmentDefault;
            }
        } else if (placeholder instanceof Property) {
            return typeHouse;
        }

        return typeInvestmentDefault;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The item is cast once. For Invest rows property stays null, and for Property rows invest
        // and funding stay null.
        Placeholder placeholder = (Placeholder)getItem(position);
        Property property = null;
        Invest invest = null;
        Funding funding = null;

        if (placeholder instanceof Invest) {
            invest = (Invest)placeholder;
            funding = invest.getFunding();
        } else if (placeholder instanceof Property) {
            property = (Property)placeholder;
        }

        InvestmentViewHolder holder;

        // Inflating with the parent and false applies the parent's layout params without attaching
        // the view. The holder keeps each findViewById result in the view's tag, so reused rows
        // skip the lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_my_investment, parent, false);

            holder = new InvestmentViewHolder();
            holder.divider = convertView.findViewById(R.id.line);
            holder.image = (ImageView) convertView.findViewById(R.id.image);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.content = (TextView) convertView.findViewById(R.id.content);
            holder.leftTitle = (TextView) convertView.findViewById(R.id.left_title);
            holder.leftContent = (TextView) convertView.findViewById(R.id.left_content);
            holder.rightTitle = (TextView) convertView.findViewById(R.id.right_title);
            holder.rightContent = (TextView) convertView.findViewById(R.id.right_content);
            holder.detailLayout = (LinearLayout) convertView.findViewById(R.id.detail_layout);
            holder.leftDetailLayout = (LinearLayout) convertView.findViewById(R.id.left_detail_layout);
            holder.rightDetailLayout = (LinearLayout) convertView.findViewById(R.id.right_detail_layout);
            holder.progressLayout = (RelativeLayout) convertView.findViewById(R.id.progress_btn_layout);
            holder.progressButton = (Button) convertView.findViewById(R.id.btn_progress);
            holder.progressNewIcon = (ImageView) convertView.findViewById(R.id.iv_progress_new);

            convertView.setTag(holder);
        } else {
            holder = (InvestmentViewHolder) convertView.getTag();
        }

        // Type 0 is only returned for an Invest with non-null funding, so invest and funding are
        // both set here. Detail clicks report onItemClickAt with funding.getId(), and right-area
        // clicks report onItemClick with the invest.
        if (getItemViewType(position) == 0) {
            holder.detailLayout.setOnClickListener(onDetailClickListener);
            holder.detailLayout.setTag(invest);
            holder.rightDetailLayout.setOnClickListener(onActionClickListener);
            holder.rightDetailLayout.setTag(invest);

            // With an empty image name no request is made, and the ImageView is left as it is.
            if (!TextUtils.isEmpty(funding.getImage())) {
                // load image
                ImageLoader.getInstance().displayImage(
                        UrlBuilder.getCropPhotoUrl(funding.getImage(), 720, 360),
                        holder.image,
                        imageOptions);
            }

            // An empty title leaves the name view with its previous text.
            if (!TextUtils.isEmpty(funding.getTitle())) {
                holder.name.setText(funding.getTitle());
            }

            // funding.getBuytypeId() == 3 is checked before funding.getWithdrawtypeId(), so it wins whatever the withdraw type holds.
            if (funding.getBuytypeId() == 3) {
                // This path uses the two-column layout: the divider and right column are shown and
                // the progress button is hidden.
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);

                // State ids 8 and 3 grey out both amounts. Every other value shows orange amounts with
                // the due date from getDueAt().
                if (invest.getStateId() == 8) {
                    holder.content.setText("红包已抵用");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                } else if (invest.getStateId() == 3) {
                    holder.content.setText("项目已结束");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                } else {
                    holder.content.setText("到期时间：" + DateUtil.formatIsoToDate(invest.getDueAt()));
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                }
                // The left column shows the invested amount under total_property. The right column
                // shows getTotalIncome() under increasing_income2. Both start with the currency
                // sign at reduced size.
                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                holder.rightTitle.setText(context.getResources().getString(R.string.increasing_income2));
                // Only the prefix from funding.getCurrency().getSign() is drawn at 70%. For example, a 1-character
                // prefix before "5000" gives a 5-character string where only index 0 shrinks.
                String total = funding.getCurrency().getSign() + invest.getInvestAmount();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.getCurrency().getSign() + invest.getTotalIncome();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);
            }
            else if (funding.getWithdrawtypeId() == 2) {
                holder.divider.setVisibility(View.GONE);
                holder.rightDetailLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressNewIcon.setVisibility(funding.isNew() ? View.VISIBLE : View.GONE);
                // The button's tag is the invest, which onButtonClickListener forwards to
                // onInvestmentAction.
                holder.progressButton.setOnClickListener(onButtonClickListener);
                holder.progressButton.setTag(invest);

                // The invested amount goes into the content line here, which leaves the left
                // column free for income.
                holder.content.setText("投资金额：" + funding.getCurrency().getSign() + invest.getInvestAmount());
                holder.rightTitle.setText(context.getResources().getString(R.string.increasing_income2));

                // State id 1 keeps the progress button shown. 2 and 3 hide it again. Other values keep
                // the progress layout set just above.
                if (invest.getStateId() == 1) {
                    // The right column stays hidden in state 1, so only the left column is filled,
                    // with total income under increasing_income2. The orange button and selector
                    // replace whatever a recycled row showed.
                    holder.progressButton.setText("项目赎回");
                    holder.progressButton.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.progressButton.setBackgroundResource(R.drawable.btn_line_piece_orange_selector);
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.leftTitle.setText(context.getResources().getString(R.string.increasing_income2));
                    String estimated = funding.getCurrency().getSign() + invest.getTotalIncome();

                    SpannableString str = new SpannableString(estimated);
                    str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.leftContent.setText(str);
                } else if (invest.getStateId() == 2) {
                    // State 2 shows the right column again. Income stays orange on the left, and
                    // the ransom date is greyed on the right under estimated_to_ransom.
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.rightDetailLayout.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.leftTitle.setText(context.getResources().getString(R.string.increasing_income2));
                    holder.rightTitle.setText(context.getResources().getString(R.string.estimated_to_ransom));
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    String estimated = funding.getCurrency().getSign() + invest.getTotalIncome();

                    SpannableString str = new SpannableString(estimated);
                    str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.leftContent.setText(str);
                    // The right column shows the date from getRansomedAt(), not an amount, so it has no span.
                    holder.rightContent.setText(DateUtil.formatIsoToDate(invest.getRansomedAt()));
                } else if (invest.getStateId() == 3) {
                    // State 3 turns the row into the same greyed two-column layout as buy type 3:
                    // invested amount on the left, total income on the right.
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.rightDetailLayout.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.content.setText("项目已结束");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                    String total = funding.getCurrency().getSign() + invest.getInvestAmount();

                    SpannableString totalStr = new SpannableString(total);
                    totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.leftContent.setText(totalStr);

                    String redPacketValue = funding.getCurrency().getSign() + invest.getTotalIncome();

                    SpannableString str = new SpannableString(redPacketValue);
                    str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.rightContent.setText(str);
                }
            }
            else if (funding.getWithdrawtypeId() == 1) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(invest.getEndedAt())) {
                    holder.content.setText("项目已结束");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                } else {
                    holder.content.setText("到期时间：" + DateUtil.formatIsoToDate(invest.getDueAt()));
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                }
                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                holder.rightTitle.setText(context.getResources().getString(R.string.increasing_income2));
                String total = funding.getCurrency().getSign() + invest.getInvestAmount();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.getCurrency().getSign() + invest.getTotalIncome();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);
            }
        } else if (getItemViewType(position) == 1 && funding != null) {

            // Type 1 also covers Invest rows with a null funding and any item that is neither
            // Invest nor Property. Those rows match no branch, and the view is returned unchanged.
            holder.divider.setVisibility(View.GONE);
            holder.rightDetailLayout.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.progressNewIcon.setVisibility(funding.isNew() ? View.VISIBLE : View.GONE);

            // load image cropped photo
            if (!TextUtils.isEmpty(funding.getImage())) {
                ImageLoader.getInstance().displayImage(
                        UrlBuilder.getCropPhotoUrl(funding.getImage(), 720, 360),
                        holder.image,
                        imageOptions);
            }

            if (!TextUtils.isEmpty(funding.getTitle())) {
                holder.name.setText(funding.getTitle());
            }

            // Ended rows take no clicks, so the listener a recycled row carries is cleared.
            if (invest.getStateId() == 3) {
                holder.detailLayout.setOnClickListener(null);
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.content.setText("项目已结束");
                holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                String total = funding.getCurrency().getSign() + invest.getInvestAmount();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.getCurrency().getSign() + invest.getTotalIncome();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);
            } else {
                // Outside state 3, a detail click opens the item by funding id. The green progress
                // button labelled 项目进程 reports onInvestmentAction.
                holder.detailLayout.setOnClickListener(onDetailClickListener);
                holder.detailLayout.setTag(invest);

                Button button = holder.progressButton;
                button.setOnClickListener(onButtonClickListener);
                button.setTag(invest);
                button.setText("项目进程");
                button.setTextColor(context.getResources().getColor(R.color.green));
                button.setBackgroundResource(R.drawable.btn_line_piece_green_selector);

                // Without getCreatedAt(), the content line keeps its previous text.
                if(!TextUtils.isEmpty(invest.getCreatedAt())) {
                    holder.content.setText("投资时间：" + DateUtil.formatIsoToDate(invest.getCreatedAt()));
                }

                // Only the left column is filled here; the right column stays hidden from the
                // layout chosen at the top of this branch.
                holder.leftTitle.setText("投资金额(实际到款)：");
                String amount = funding.getCurrency().getSign() + invest.getInvestAmount();

                SpannableString str = new SpannableString(amount);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(str);
            }

        } else if (getItemViewType(position) == 3) {

            // load image cropped photo
            if (!TextUtils.isEmpty(funding.getImage())) {
                ImageLoader.getInstance().displayImage(
                        UrlBuilder.getCropPhotoUrl(funding.getImage(), 720, 360),
                        holder.image,
                        imageOptions);
            }

            if (!TextUtils.isEmpty(funding.getTitle())) {
                holder.name.setText(funding.getTitle());
            }

            // Type 3 checks state id 3 first, so ended rows ignore funding.getLlcLink(). They take no
            // clicks, so the listeners a recycled row carries are cleared.
            if (invest.getStateId() == 3) {
                holder.detailLayout.setOnClickListener(null);
                holder.leftDetailLayout.setOnClickListener(null);
                holder.rightDetailLayout.setOnClickListener(null);
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.content.setText("项目已结束");
                holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                String total = funding.getCurrency().getSign() + invest.getInvestAmount();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.getCurrency().getSign() + invest.getTotalIncome();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);

            } else if (!TextUtils.isEmpty(funding.getLlcLink())) {
                // A non-empty funding.getLlcLink() selects the progress button layout. The left detail area
                // then also reports onItemClick.
                holder.divider.setVisibility(View.GONE);
                holder.rightDetailLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressNewIcon.setVisibility(funding.isNew() ? View.VISIBLE : View.GONE);

                // Three targets are live here. The detail area reports onItemClickAt, the button
                // reports onInvestmentAction, and the left detail area reports onItemClick.
                holder.detailLayout.setOnClickListener(onDetailClickListener);
                holder.detailLayout.setTag(invest);

                Button button = holder.progressButton;
                button.setOnClickListener(onButtonClickListener);
                button.setTag(invest);

                holder.leftDetailLayout.setOnClickListener(onActionClickListener);
                holder.leftDetailLayout.setTag(invest);

                button.setText("项目进程");
                button.setTextColor(context.getResources().getColor(R.color.green));
                button.setBackgroundResource(R.drawable.btn_line_piece_green_selector);

                if(!TextUtils.isEmpty(invest.getCreatedAt())) {
                    holder.content.setText("投资时间：" + DateUtil.formatIsoToDate(invest.getCreatedAt()));
                }

                holder.content.setText("投资金额：" + funding.getCurrency().getSign() + invest.getInvestAmount());

                // The left column shows total income under increasing_income2, and the right
                // column is hidden.
                holder.leftTitle.setText(context.getResources().getString(R.string.increasing_income2));
                String estimated = funding.getCurrency().getSign() + invest.getTotalIncome();

                SpannableString str = new SpannableString(estimated);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(str);
            } else {
                // Otherwise the row uses the two-column layout, with the right detail area as the
                // action target. The left area's listener from a recycled row with the link is cleared.
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);

                holder.detailLayout.setOnClickListener(onDetailClickListener);
                holder.detailLayout.setTag(invest);
                holder.rightDetailLayout.setOnClickListener(onActionClickListener);
                holder.rightDetailLayout.setTag(invest);
                holder.leftDetailLayout.setOnClickListener(null);

                if(!TextUtils.isEmpty(invest.getCreatedAt())) {
                    holder.content.setText("投资时间：" + DateUtil.formatIsoToDate(invest.getCreatedAt()));
                }

                // The left column shows the invested amount and the right column the total income,
                // both with the currency sign shrunk.
                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                String total = funding.getCurrency().getSign() + invest.getInvestAmount();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.getCurrency().getSign() + invest.getTotalIncome();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);
            }

        } else if (getItemViewType(position) == 2) {

            // Type 2 is only returned for Property rows, so property is set here and invest is
            // null. Both click areas carry the property as their tag, and detail clicks report
            // property.getId().
            holder.divider.setVisibility(View.VISIBLE);
            holder.rightDetailLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);

            holder.detailLayout.setOnClickListener(onDetailClickListener);
            holder.detailLayout.setTag(property);
            holder.rightDetailLayout.setOnClickListener(onActionClickListener);
            holder.rightDetailLayout.setTag(property);

            // The Property image URL is passed to the loader as is, with no crop URL. The
            // ImageView is given fixed LinearLayout params of 360 by 180 pixels.
            if(!TextUtils.isEmpty(property.getImage())) {
                ImageLoader.getInstance().displayImage(property.getImage(), holder.image, imageOptions);
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(360, 180);
                holder.image.setLayoutParams(layoutParams);
            }

            if (!TextUtils.isEmpty(property.getName())) {
                holder.name.setText(property.getName());
            }

            if (property != null) {
                // The left title is set before the currency check, so it is always 房屋价格 on this
                // path.
                holder.leftTitle.setText("房屋价格：");

                // Price, rent and rate are filled in only when the currency sign is non-empty.
                // Otherwise these views keep their earlier text.
                if(property.getCurrency() != null && !TextUtils.isEmpty(property.getCurrency().getSign())) {
                    holder.content.setText("每月租金：" + property.getCurrency().getSign() + property.getMonthRent());
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.orange_default));

                    String price = property.getCurrency().getSign();
                    double value = property.getPrice();

                    // Prices of 10000 and up are shown in units of 万, that is 10000. Because value
                    // is a double, 25000 gives the sign plus "2.5万", 20000 gives "2.0万", and 9500
                    // stays "9500.0".
                    if (value >= 10000) {
                        price += value/10000 + "万";
                    } else {
                        price += value;
                    }

                    SpannableString priceStr = new SpannableString(price);
                    priceStr.setSpan(new RelativeSizeSpan(0.7f), 0, property.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The 万 suffix gets its own 0.7 span on the last character. With a
                    // one-character sign, "2.5万" makes a 5-character string whose spans cover
                    // index 0 and index 4.
                    if (price.contains("万")) {
                        priceStr.setSpan(new RelativeSizeSpan(0.7f), priceStr.length() - 1, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.leftContent.setText(priceStr);

                    // The right column shows getEarning() with the same shrunk currency prefix.
                    String rate = property.getCurrency().getSign() + property.getEarning();

                    SpannableString rateStr = new SpannableString(rate);
                    rateStr.setSpan(new RelativeSizeSpan(0.7f), 0, property.getCurrency().getSign().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.rightContent.setText(rateStr);
                }

                // This runs last, so for getIsSelled() == 1 "ended" replaces the rent line and greys out
                // both columns.
                if (property.getIsSelled() == 1) {
                    holder.content.setText("项目已结束");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                }
            }
        }
        // Every branch returns the same convertView; a row whose type and fields match no branch
        // comes back as inflated or as last drawn.
        return convertView;
    }

    /**
     * Detail click. It passes the item together with property.getId() or funding.getId() as the int
     * argument.
     */
    private View.OnClickListener onDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                if (v.getTag() instanceof Property) {
                    Property property = (Property)v.getTag();
                    itemClickListener.onItemClickAt(property, property.getId());
                } else if (v.getTag() instanceof Invest) {
                    Invest invest = (Invest)v.getTag();
                    // Invest tags reach this listener only from type 0, type 1 and type 3 rows,
                    // and each of those has a non-null funding.
                    Funding funding = invest.getFunding();
                    itemClickListener.onItemClickAt(invest, funding.getId());
                }
            }
        }
    };

    /**
     * Forwards the tagged Property or Invest to onItemClick, without an id. It is attached to the
     * right detail area in type 0, type 2 and the type 3 rows without a link. In type 3 rows with
     * a link, it is attached to the left detail area.
     */
    private View.OnClickListener onActionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                if (v.getTag() instanceof Property) {
                    Property property = (Property)v.getTag();
                    itemClickListener.onItemClick(property);
                } else if (v.getTag() instanceof Invest) {
                    Invest invest = (Invest) v.getTag();
                    itemClickListener.onItemClick(invest);
                }
            }
        }
    };


    /**
     * Only Invest tags are forwarded. The button gets one in three cases: type 0 with withdraw
     * type 2, type 1 outside state 3, and type 3 with a link.
     */
    private View.OnClickListener onButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null && v.getTag() instanceof Invest) {
                Invest invest = (Invest) v.getTag();
                itemClickListener.onInvestmentAction(invest);
            }
        }
    };

    @Override
    public void setData(Container<Placeholder> placeholderContainer) {
        // Passes the container straight to EntityListAdapter; this class adds nothing to it.
        super.setData(placeholderContainer);
    }

    /**
     * Holds the views found in a newly inflated row; getView stores it as the row's tag and reads
     * it back for reused rows.
     */
    static class InvestmentViewHolder {
        View divider;
        ImageView image;
        TextView name;
        TextView content;
        TextView leftTitle;
        TextView leftContent;
        TextView rightTitle;
        TextView rightContent;
        LinearLayout detailLayout;
        LinearLayout leftDetailLayout;
        LinearLayout rightDetailLayout;
        RelativeLayout progressLayout;
        Button progressButton;
        ImageView progressNewIcon;
    }
}
