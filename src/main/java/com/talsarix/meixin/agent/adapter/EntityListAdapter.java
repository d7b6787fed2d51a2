package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import com.talsarix.meixin.agent.entity.Container;

/**
 * Base of the list adapters: holds the entities shown, one row each, and redraws the list when
 * they are replaced. Subclasses bind the rows in getView.
 */
public abstract class EntityListAdapter<T> extends BaseAdapter {
    private Container<T> entities = new Container<T>();

    public EntityListAdapter(Context context) {
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public T getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Shows these entities instead of the previous ones; null shows none.
     */
    public void setData(Container<T> container) {
        entities = container != null ? container : new Container<T>();
        notifyDataSetChanged();
    }

    public void setItems(Container<T> items) {
        setData(items);
    }

    public void setEntities(Container<T> entities) {
        setData(entities);
    }
}
