/*
 * Drives a photo selection grid of local file paths. A null path is a blank padding cell, which
 * OptimizeGridView works with through getBlankItem, getItems and setItems. Real cells load the
 * file through the Universal Image Loader with a ThumbnailProcessor displayer, and their toggle is
 * checked when the path is in selectedItems. The adapter is the click handler for every toggle: it
 * reads the cell position from the toggle's tag and forwards the new state to the
 * OnToggleListener. The adapter never changes selectedItems itself, so a rebind shows whatever
 * that list holds.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.util.ThumbnailProcessor;
import com.talsarix.meixin.agent.widget.OptimizeGridView;

import java.util.ArrayList;
import java.util.List;

public class PhotoSelectAdapter extends BaseAdapter implements View.OnClickListener, OptimizeGridView.PaddingAdapter {

    private ArrayList<String> items;
    private ArrayList<String> selectedItems;
    private Context context;
    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private OnToggleListener listener;

    /**
     * Blank cells are null entries, which is what isPlaceholder tests for.
     */
    @Override
    public Object getBlankItem() {
        return getPlaceholder();
    }

    private class SelectHolder {
        public ImageView imageView;
        public View pressView;
        public ToggleButton toggleButton;
    }

    /**
     * Receives the toggle, its position in items, the path at that position and the toggle's
     * checked state after the tap.
     */
    public interface OnToggleListener {
        public void onToggle(ToggleButton v, int index, String path, boolean isChecked);
    }

    public PhotoSelectAdapter(Context context, ArrayList<String> items, ArrayList<String> selectedItems) {
        this.context = context;
        this.items = items;
        this.selectedItems = selectedItems;
        this.imageLoader = ImageLoader.getInstance();
        this.displayOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_default_image)
                .showImageForEmptyUri(R.drawable.ic_default_image)
                .showImageOnFail(R.drawable.ic_default_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .displayer(new ThumbnailProcessor())
                .build();
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        final SelectHolder holder;
        final String path = this.items.get(position);

        if (view == null) {
            holder = new SelectHolder();
            view = LayoutInflater.from(this.context).inflate(R.layout.item_photo_select, parent, false);
            holder.imageView = (ImageView) view.findViewById(R.id.image_view);
            holder.pressView = view.findViewById(R.id.press);
            holder.toggleButton = (ToggleButton) view.findViewById(R.id.toggle_button);

            view.setTag(holder);
        } else {
            holder = (SelectHolder) view.getTag();
        }

        // A recycled view can switch between a blank cell and a real one, so each branch sets the
        // visibility of all three children and the background.
        if (isPlaceholder(path)) {
            view.setBackgroundColor(context.getResources().getColor(android.R.color.white));
            holder.imageView.setVisibility(View.INVISIBLE);
            holder.pressView.setVisibility(View.INVISIBLE);
            holder.toggleButton.setVisibility(View.INVISIBLE);
        } else {
            holder.imageView.setVisibility(View.VISIBLE);
            holder.pressView.setVisibility(View.VISIBLE);
            holder.toggleButton.setVisibility(View.VISIBLE);
            view.setBackgroundResource(R.drawable.grid_item_border);

            holder.imageView.setTag(path);
            imageLoader.displayImage("file://" + path, holder.imageView, displayOptions);

            // The position tag lets the shared onClick work out which item was tapped.
            holder.toggleButton.setTag(position);
            holder.toggleButton.setOnClickListener(this);
            if (isSelected(path)) {
                holder.toggleButton.setChecked(true);
            } else {
                holder.toggleButton.setChecked(false);
            }
        }

        return view;
    }

    @Override
    public List<String> getItems() {
        return this.items;
    }

    @Override
    public void setItems(List list) {
        // The list must be an ArrayList or this cast throws. notifyDataSetChanged then rebinds the
        // visible cells in place.
        this.items = (ArrayList<String>) list;
        this.notifyDataSetChanged();
    }

    public String getPlaceholder() {
        return null;
    }

    public boolean isPlaceholder(String item) {
        return item == null ? true : false;
    }

    /**
     * Linear scan using equals, so selectedItems must hold no nulls. With the selection ["a", "c"]
     * and path "c", it returns true on the second entry.
     */
    private boolean isSelected(String path) {
        boolean selected = false;
        for (int i = 0; i < selectedItems.size(); i++) {
            if (selectedItems.get(i).equals(path)) {
                selected = true;
                break;
            }
        }
        return selected;
    }

    @Override
    public void onClick(View v) {
        // A ToggleButton has already flipped its checked state when its click listener runs, so
        // isChecked gives the state after the tap.
        if (v instanceof ToggleButton) {
            ToggleButton toggleButton = (ToggleButton) v;
            int position = (Integer) toggleButton.getTag();
            // Taps are dropped when no listener is set or the tagged position is past the end of
            // the current items, for example after setItems has shortened the list.
            if (this.items != null && this.listener != null && position < this.items.size()) {
                this.listener.onToggle(toggleButton, position, this.items.get(position), toggleButton.isChecked());
            }
        }
    }

    public void setOnToggleListener(OnToggleListener listener) {
        this.listener = listener;
    }
}
