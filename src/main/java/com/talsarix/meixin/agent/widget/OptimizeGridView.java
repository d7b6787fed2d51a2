package com.talsarix.meixin.agent.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid that fills its last row: when its adapter is a PaddingAdapter, blank items are added
 * after the real ones until the row count comes out even. 7 items in 3 columns get 2 blanks.
 */
public class OptimizeGridView extends GridView {

    public interface PaddingAdapter {
        Object getBlankItem();

        List getItems();

        void setItems(List items);
    }

    public OptimizeGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        ListAdapter adapter = getAdapter();
        int columns = getNumColumns();
        if (!(adapter instanceof PaddingAdapter) || columns <= 0) {
            return;
        }
        PaddingAdapter padding = (PaddingAdapter) adapter;
        Object blank = padding.getBlankItem();
        List items = new ArrayList(padding.getItems());
        int real = items.size();
        while (real > 0 && (blank == null ? items.get(real - 1) == null : blank.equals(items.get(real - 1)))) {
            real--;
        }
        int wanted = (real + columns - 1) / columns * columns;
        if (wanted != items.size()) {
            items = new ArrayList(items.subList(0, real));
            while (items.size() < wanted) {
                items.add(blank);
            }
            padding.setItems(items);
        }
    }
}
