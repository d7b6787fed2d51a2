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

import com.e.a.b.c_2;
import com.e.a.b.d_2;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Funding;
import com.talsarix.meixin.agent.entity.Invest;
import com.talsarix.meixin.agent.entity.Placeholder;
import com.talsarix.meixin.agent.entity.Property;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.util.DateUtil;
import com.talsarix.meixin.agent.util.UrlBuilder;

/**
 * Adapter for one list mixing Invest and Property rows. Every row uses the same layout,
 * item_my_investment, and the view type decides which parts are shown. A recycled view can
 * therefore carry another type's visibility, listeners and tags.
 */
public class InvestmentAdapter extends EntityListAdapter<Placeholder> {
    private Context context;
    private LayoutInflater inflater;
    private ItemClickListener itemClickListener;
    private c_2 imageOptions;

    /**
     * This must stay above the largest value getItemViewType returns, which is 3. ListView only
     * reuses a convertView for a row of the same type.
     */
    private final int viewTypeCount = 5;
    private final int typeLeadingProject = 0;
    private final int typeInvestmentDefault = 1;
    private final int typeHouse = 2;
    private final int typeInvestmentAlt = 3;

    /**
     * Click callbacks. Which callback fires depends on the clicked view's tag, not on the list
     * position.
     */
    public interface ItemClickListener {
        void onItemClick(Placeholder placeholder);
        void onItemClickAt(Placeholder placeholder, int agentId);
        void onInvestmentAction(Invest invest);
    }

    public InvestmentAdapter(Context context, ItemClickListener itemClickListener) {
        super(context);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemClickListener = itemClickListener;
        // One option set is built here and shared by every image load in getView.
        imageOptions = new c_2.a_2()
                .b(true)
                .c(true)
                .d(true)
                .a(new com.e.a.b.c.d())
                .a();
    }

    /**
     * Maps each row to a view type. Invest rows are grouped by funding.c(), Property rows are
     * always 2, and anything else falls back to 1.
     */
    @Override
    public int getItemViewType(int position) {

        Placeholder placeholder = (Placeholder)getItem(position);

        if (placeholder instanceof Invest) {
            Funding funding = ((Invest)placeholder).b();

            if (funding != null) {
                int fundingType = funding.c();

                // 1 and 7 give 0, 2 and 5 give 1, 3 and 4 give 3.
                if (fundingType == 1 || fundingType == 7) return typeLeadingProject;
                if (fundingType == 2 || fundingType == 5) return typeInvestmentDefault;
                if (fundingType == 3 || fundingType == 4) return typeInvestmentAlt;

                // Any other funding.c() value, for example 6, is drawn like type 1.
                return typeInvestmentDefault;
            }
        } else if (placeholder instanceof Property) {
            return typeHouse;
        }

        // Reached for an Invest whose funding is null, and for any Placeholder that is neither
        // Invest nor Property.
        return typeInvestmentDefault;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    /**
     * Builds a row from the item's type. Branches set their own visibility, text, colours and
     * click tags on the shared holder, so a change in one branch can leak into rows recycled from
     * another type.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Placeholder placeholder = (Placeholder)getItem(position);
        Property property = null;
        Invest invest = null;
        Funding funding = null;

        if (placeholder instanceof Invest) {
            invest = (Invest)placeholder;
            funding = invest.b();
        } else if (placeholder instanceof Property) {
            property = (Property)placeholder;
        }

        InvestmentViewHolder holder;

        if (convertView == null) {
            // attachToRoot is false because the ListView adds the row itself. Passing parent still
            // applies the root's layout params from the XML.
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

            // The holder is stored on the row so findViewById runs only once per inflated view.
            convertView.setTag(holder);
        } else {
            holder = (InvestmentViewHolder) convertView.getTag();
        }

        // Type 0: the detail area and the right detail area both carry the Invest as their click
        // tag.
        if (getItemViewType(position) == 0) {
            holder.detailLayout.setOnClickListener(onDetailClickListener);
            holder.detailLayout.setTag(invest);
            holder.rightDetailLayout.setOnClickListener(onActionClickListener);
            holder.rightDetailLayout.setTag(invest);

            // The crop size 720x360 keeps a 2:1 ratio. Property images below are also set to 2:1.
            if (!TextUtils.isEmpty(funding.j())) {
                // load image
                d_2.a().a(
                        UrlBuilder.getCropPhotoUrl(funding.j(), 720, 360),
                        holder.image,
                        imageOptions);
            }

            if (!TextUtils.isEmpty(funding.k())) {
                holder.name.setText(funding.k());
            }

            // funding.e() == 3 is checked before funding.g(), so it wins whatever g() holds.
            if (funding.e() == 3) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);

                // i() 8 and 3 grey out both amounts. Every other value shows orange amounts with
                // the due date from e().
                if (invest.i() == 8) {
                    holder.content.setText("红包已抵用");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                } else if (invest.i() == 3) {
                    holder.content.setText("项目已结束");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                } else {
                    holder.content.setText("到期时间：" + DateUtil.formatIsoToDate(invest.e()));
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                }
                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                // Only the prefix from funding.b().a() is drawn at 70%. For example, a 1-character
                // prefix before "5000" gives a 5-character string where only index 0 shrinks.
                String total = funding.b().a() + invest.h();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.b().a() + invest.g();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);
            }
            else if (funding.g() == 2) {
                holder.divider.setVisibility(View.GONE);
                holder.rightDetailLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressNewIcon.setVisibility(funding.m() ? View.VISIBLE : View.GONE);
                holder.progressButton.setOnClickListener(onButtonClickListener);
                holder.progressButton.setTag(invest);

                holder.content.setText("投资金额：" + funding.b().a() + invest.h());
                holder.rightTitle.setText(context.getResources().getString(R.string.increasing_income2));

                // i() 1 keeps the progress button shown. 2 and 3 hide it again. Other values keep
                // the progress layout set just above.
                if (invest.i() == 1) {
                    holder.progressButton.setText("项目赎回");
                    holder.progressButton.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.progressButton.setBackgroundResource(R.drawable.btn_line_piece_orange_selector);
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.leftTitle.setText(context.getResources().getString(R.string.increasing_income2));
                    String estimated = funding.b().a() + invest.g();

                    SpannableString str = new SpannableString(estimated);
                    str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.leftContent.setText(str);
                } else if (invest.i() == 2) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.rightDetailLayout.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.leftTitle.setText(context.getResources().getString(R.string.increasing_income2));
                    holder.rightTitle.setText(context.getResources().getString(R.string.estimated_to_ransom));
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    String estimated = funding.b().a() + invest.g();

                    SpannableString str = new SpannableString(estimated);
                    str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.leftContent.setText(str);
                    // The right column shows the date from f(), not an amount, so it has no span.
                    holder.rightContent.setText(DateUtil.formatIsoToDate(invest.f()));
                } else if (invest.i() == 3) {
                    holder.divider.setVisibility(View.VISIBLE);
                    holder.rightDetailLayout.setVisibility(View.VISIBLE);
                    holder.progressLayout.setVisibility(View.GONE);
                    holder.content.setText("项目已结束");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                    String total = funding.b().a() + invest.h();

                    SpannableString totalStr = new SpannableString(total);
                    totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.leftContent.setText(totalStr);

                    String redPacketValue = funding.b().a() + invest.g();

                    SpannableString str = new SpannableString(redPacketValue);
                    str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.rightContent.setText(str);
                }
            }
            else if (funding.g() == 1) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);

                if (!TextUtils.isEmpty(invest.d())) {
                    holder.content.setText("项目已结束");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                } else {
                    holder.content.setText("到期时间：" + DateUtil.formatIsoToDate(invest.e()));
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                }
                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                String total = funding.b().a() + invest.h();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.b().a() + invest.g();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);
            }
        } else if (getItemViewType(position) == 1) {

            holder.divider.setVisibility(View.GONE);
            holder.rightDetailLayout.setVisibility(View.GONE);
            holder.progressLayout.setVisibility(View.VISIBLE);
            holder.progressNewIcon.setVisibility(funding.m() ? View.VISIBLE : View.GONE);

            // load image cropped photo
            if (!TextUtils.isEmpty(funding.j())) {
                d_2.a().a(
                        UrlBuilder.getCropPhotoUrl(funding.j(), 720, 360),
                        holder.image,
                        imageOptions);
            }

            if (!TextUtils.isEmpty(funding.k())) {
                holder.name.setText(funding.k());
            }

            // Ended rows set no click listeners here, so any listener and tag already on the
            // recycled view stay in place.
            if (invest.i() == 3) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.content.setText("项目已结束");
                holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                String total = funding.b().a() + invest.h();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.b().a() + invest.g();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);
            } else {
                // The detail area and the progress button both carry the Invest as their tag. The
                // button reports through onInvestmentAction.
                holder.detailLayout.setOnClickListener(onDetailClickListener);
                holder.detailLayout.setTag(invest);

                Button button = holder.progressButton;
                button.setOnClickListener(onButtonClickListener);
                button.setTag(invest);
                button.setText("项目进程");
                button.setTextColor(context.getResources().getColor(R.color.green));
                button.setBackgroundResource(R.drawable.btn_line_piece_green_selector);

                if(!TextUtils.isEmpty(invest.c())) {
                    holder.content.setText("投资时间：" + DateUtil.formatIsoToDate(invest.c()));
                }

                holder.leftTitle.setText("投资金额(实际到款)：");
                String amount = funding.b().a() + invest.h();

                SpannableString str = new SpannableString(amount);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(str);
            }

        } else if (getItemViewType(position) == 3) {

            // load image cropped photo
            if (!TextUtils.isEmpty(funding.j())) {
                d_2.a().a(
                        UrlBuilder.getCropPhotoUrl(funding.j(), 720, 360),
                        holder.image,
                        imageOptions);
            }

            if (!TextUtils.isEmpty(funding.k())) {
                holder.name.setText(funding.k());
            }

            // Type 3 checks i() == 3 first, so ended rows ignore funding.l().
            if (invest.i() == 3) {
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);
                holder.content.setText("项目已结束");
                holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                String total = funding.b().a() + invest.h();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.b().a() + invest.g();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);

            } else if (!TextUtils.isEmpty(funding.l())) {
                // A non-empty funding.l() selects the progress button layout. The left detail area
                // then also reports onItemClick.
                holder.divider.setVisibility(View.GONE);
                holder.rightDetailLayout.setVisibility(View.GONE);
                holder.progressLayout.setVisibility(View.VISIBLE);
                holder.progressNewIcon.setVisibility(funding.m() ? View.VISIBLE : View.GONE);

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

                if(!TextUtils.isEmpty(invest.c())) {
                    holder.content.setText("投资时间：" + DateUtil.formatIsoToDate(invest.c()));
                }

                // This runs after the investment-time text, so the content line ends up showing
                // the amount.
                holder.content.setText("投资金额：" + funding.b().a() + invest.h());

                holder.leftTitle.setText(context.getResources().getString(R.string.increasing_income2));
                String estimated = funding.b().a() + invest.g();

                SpannableString str = new SpannableString(estimated);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(str);
            } else {
                // Otherwise the row uses the two-column layout, with the right detail area as the
                // action target.
                holder.divider.setVisibility(View.VISIBLE);
                holder.rightDetailLayout.setVisibility(View.VISIBLE);
                holder.progressLayout.setVisibility(View.GONE);

                holder.detailLayout.setOnClickListener(onDetailClickListener);
                holder.detailLayout.setTag(invest);
                holder.rightDetailLayout.setOnClickListener(onActionClickListener);
                holder.rightDetailLayout.setTag(invest);

                if(!TextUtils.isEmpty(invest.c())) {
                    holder.content.setText("投资时间：" + DateUtil.formatIsoToDate(invest.c()));
                }

                holder.leftTitle.setText(context.getResources().getString(R.string.total_property));
                String total = funding.b().a() + invest.h();

                SpannableString totalStr = new SpannableString(total);
                totalStr.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.leftContent.setText(totalStr);

                String redPacketValue = funding.b().a() + invest.g();

                SpannableString str = new SpannableString(redPacketValue);
                str.setSpan(new RelativeSizeSpan(0.7f), 0, funding.b().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                holder.rightContent.setText(str);
            }

        } else if (getItemViewType(position) == 2) {

            // Type 2: Property rows always use the two-column layout, with the Property as the
            // click tag.
            holder.divider.setVisibility(View.VISIBLE);
            holder.rightDetailLayout.setVisibility(View.VISIBLE);
            holder.progressLayout.setVisibility(View.GONE);

            holder.detailLayout.setOnClickListener(onDetailClickListener);
            holder.detailLayout.setTag(property);
            holder.rightDetailLayout.setOnClickListener(onActionClickListener);
            holder.rightDetailLayout.setTag(property);

            if(!TextUtils.isEmpty(property.c())) {
                d_2.a().a(property.c(), holder.image, imageOptions);
                // A fixed 360x180 pixels, a 2:1 ratio, set only when an image URL is present. The
                // params stay on the recycled view afterwards.
                LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(360, 180);
                holder.image.setLayoutParams(layoutParams);
            }

            if (!TextUtils.isEmpty(property.b())) {
                holder.name.setText(property.b());
            }

            if (property != null) {
                holder.leftTitle.setText("房屋价格：");

                // Price, rent and rate are filled in only when g() yields a non-empty prefix.
                // Otherwise these views keep their earlier text.
                if(property.g() != null && !TextUtils.isEmpty(property.g().a())) {
                    holder.content.setText("每月租金：" + property.g().a() + property.e());
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.orange_default));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.orange_default));

                    String price = property.g().a();
                    double value = property.d();

                    // Values of 10000 and above are shown in units of 万. Double concatenation
                    // keeps the decimal, for example 1500000 gives "150.0万" and 9999 gives
                    // "9999.0".
                    if (value >= 10000) {
                        price += value/10000 + "万";
                    } else {
                        price += value;
                    }

                    SpannableString priceStr = new SpannableString(price);
                    priceStr.setSpan(new RelativeSizeSpan(0.7f), 0, property.g().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    // The trailing 万 is shrunk like the prefix.
                    if (price.contains("万")) {
                        priceStr.setSpan(new RelativeSizeSpan(0.7f), priceStr.length() - 1, priceStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }

                    holder.leftContent.setText(priceStr);

                    String rate = property.g().a() + property.f();

                    SpannableString rateStr = new SpannableString(rate);
                    rateStr.setSpan(new RelativeSizeSpan(0.7f), 0, property.g().a().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    holder.rightContent.setText(rateStr);
                }

                // This runs last, so for h() == 1 "ended" replaces the rent line and greys out
                // both columns.
                if (property.h() == 1) {
                    holder.content.setText("项目已结束");
                    holder.leftContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                    holder.rightContent.setTextColor(context.getResources().getColor(R.color.light_grey));
                }
            }
        }
        return convertView;
    }

    /**
     * Detail click. It passes the item together with property.a() or funding.a() as the int
     * argument.
     */
    private View.OnClickListener onDetailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                if (v.getTag() instanceof Property) {
                    Property property = (Property)v.getTag();
                    itemClickListener.onItemClickAt(property, property.a());
                } else if (v.getTag() instanceof Invest) {
                    Invest invest = (Invest)v.getTag();
                    Funding funding = invest.b();
                    itemClickListener.onItemClickAt(invest, funding.a());
                }
            }
        }
    };

    /**
     * Action click. It passes only the tagged item to onItemClick.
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
     * Progress button click. Only an Invest tag triggers a callback.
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

    /**
     * Delegates unchanged to EntityListAdapter.
     */
    @Override
    public void setData(Container<Placeholder> placeholderContainer) {
        super.setData(placeholderContainer);
    }

    /**
     * Cached child views of one inflated row, stored as that row's tag.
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
