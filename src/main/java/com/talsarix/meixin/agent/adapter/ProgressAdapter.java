/*
 * Shows a timeline that mixes Stage entries and Progresses entries, with one of two row layouts
 * chosen by whether an item is a Stage. A stage row is labelled by how many stages come before it.
 * It hides its top connector line only at position 0, and takes its bottom padding from the kind
 * of the next item. A progress row shows its title and text. setItems keeps its own container
 * reference, which the next-item check reads.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.BaseEntity2;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.Progresses;
import com.talsarix.meixin.agent.entity.Stage;

public class ProgressAdapter extends EntityListAdapter<BaseEntity2> {

    private LayoutInflater inflater;
    /**
     * Must equal the number of values getItemViewType returns (0 and 1). ListView only hands back
     * recycled views of the same type, which keeps the getTag casts below matched to their holder
     * class.
     */
    private final int viewTypeCount = 2;
    private final int typeStage = 0;
    private final int typeSub = 1;
    private Container<BaseEntity2> items;

    public ProgressAdapter(Context context) {
        super(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemViewType(int position) {
        BaseEntity2 entity2 = (BaseEntity2) getItem(position);
        if (entity2 instanceof Stage) {
            return typeStage;
        } else {
            return typeSub;
        }
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {

        ProgressStageViewHolder stageViewHolder = null;
        ProgressSubViewHolder subViewHolder = null;

        BaseEntity2 model = (BaseEntity2) getItem(position);
        Progresses progress = null;
        Stage stage = null;
        if (model instanceof Stage) {
            stage = (Stage) model;
        } else if (model instanceof Progresses) {
            progress = (Progresses) model;
        }
        if (view == null) {
            switch (getItemViewType(position)) {
                case typeStage:
                    view = inflater.inflate(R.layout.item_progress, null);
                    stageViewHolder = new ProgressStageViewHolder();
                    stageViewHolder.stageName = (TextView) view.findViewById(R.id.stage_name);
                    stageViewHolder.stageTitle = (TextView) view.findViewById(R.id.stage_title);
                    stageViewHolder.lineTop = (TextView) view.findViewById(R.id.line_top);
                    stageViewHolder.titleLayout = (LinearLayout) view.findViewById(R.id.stage_title_layout);

                    view.setTag(stageViewHolder);
                    break;
                case typeSub:
                    view = inflater.inflate(R.layout.item_progress_sub, null);
                    subViewHolder = new ProgressSubViewHolder();
                    subViewHolder.stageMonth = (TextView) view.findViewById(R.id.stage_month);
                    subViewHolder.stageYear = (TextView) view.findViewById(R.id.stage_year);
                    subViewHolder.stageSubTitle = (TextView) view.findViewById(R.id.stage_sub_title);
                    subViewHolder.stageSubContent = (TextView) view.findViewById(R.id.stage_sub_content);

                    view.setTag(subViewHolder);
                    break;
            }
        } else {
            switch (getItemViewType(position)) {
                case typeStage:
                    stageViewHolder = (ProgressStageViewHolder) view.getTag();
                    break;
                case typeSub:
                    subViewHolder = (ProgressSubViewHolder) view.getTag();
                    break;
            }
        }
        // The stage type is only reported for Stage instances, so stage and stageViewHolder are
        // non-null in this branch.
        if (getItemViewType(position) == typeStage) {
            // The visible state is set on every other row too, undoing the hidden line on a
            // recycled first-row view.
            if (position == 0) {
                stageViewHolder.lineTop.setVisibility(View.INVISIBLE);
            }
            else {
                stageViewHolder.lineTop.setVisibility(View.VISIBLE);
            }
            // a stage is labelled by its place among the stages of the list
            int stageCounter = 0;
            // Counts the stages before this position. In [Stage, Progresses, Progresses, Stage],
            // position 3 counts 1 and gets label "阶段二". The cost grows with the position on every
            // bind.
            for (int i = 0; i < position; i++) {
                if (getItem(i) instanceof Stage) {
                    stageCounter++;
                }
            }
            stageViewHolder.stageName.setText(stageLabel(stageCounter));
            // An empty title clears the view's text.
            if (!TextUtils.isEmpty(stage.getTitle())) {
                stageViewHolder.stageTitle.setText(stage.getTitle());
            } else {
                stageViewHolder.stageTitle.setText("");
            }
            // The last row has no next item, so its padding stays at whatever the inflated or
            // recycled view already had.
            if (items != null && items.size() > 0 && position + 1 < items.size()) {
                BaseEntity2 nextModel = (BaseEntity2) getItem(position + 1);
                if(nextModel instanceof Stage){
                    // setPadding takes pixels: 48 below a title followed by another stage, 4 when
                    // progress entries follow.
                    stageViewHolder.titleLayout.setPadding(0,0,0,48);
                }else if(nextModel instanceof Progresses){
                    stageViewHolder.titleLayout.setPadding(0,0,0,4);
                }
            }
        } else if (getItemViewType(position) == typeSub && progress != null) {
            // Empty title or text leaves the recycled view's previous text in place.
            if (!TextUtils.isEmpty(progress.getTitle())) {
                subViewHolder.stageSubTitle.setText(progress.getTitle());
            }
            if (!TextUtils.isEmpty(progress.getText())) {
                subViewHolder.stageSubContent.setText(progress.getText());
            }
            if (!TextUtils.isEmpty(progress.getFinishedAt())) {
            }

        }
        return view;
    }

    /**
     * A counter of 0 to 9 maps to a numeral label, so 0 gives "阶段一". A counter of 10 or more gives
     * "阶段...". The counter is a count, so it is never negative.
     */
    private String stageLabel(int counter) {
        String[] labels = {"一", "二", "三", "四", "五", "六", "七", "八", "九", "十"};
        if(counter>9){
            return "阶段...";
        }else{
            return "阶段" + labels[counter];
        }
    }

    static class ProgressStageViewHolder {
        TextView stageName;
        TextView stageTitle;
        TextView lineTop;
        LinearLayout titleLayout;
    }

    static class ProgressSubViewHolder {
        TextView stageMonth;
        TextView stageYear;
        TextView stageSubTitle;
        TextView stageSubContent;

    }

    @Override
    public void setItems(Container<BaseEntity2> newItems) {
        super.setItems(newItems);
        items = newItems;
    }
}
