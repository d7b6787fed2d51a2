/*
 * Lists house sellers, each row showing a name and an avatar. getView inflates item_seller for a
 * new row and caches its two views on the tag. On every bind it sets the name and asks the shared
 * ImageLoader for the avatar.
 */
package com.talsarix.meixin.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.talsarix.meixin.agent.R;
import com.talsarix.meixin.agent.entity.Container;
import com.talsarix.meixin.agent.entity.HouseSeller;

public class SellerAdapter extends EntityListAdapter<HouseSeller> {

    private LayoutInflater inflater;

    public SellerAdapter(Context context) {
        super(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SellerHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_seller, null);
            holder = new SellerHolder();
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            convertView.setTag(holder);
        } else {
            holder = (SellerHolder)convertView.getTag();
        }

        HouseSeller seller = getItem(position);
        holder.name.setText(seller.getName());
        // No DisplayImageOptions are passed, so the loader's configured default options apply,
        // unlike the other adapters in this package, which set their own placeholders.
        ImageLoader.getInstance().displayImage(seller.getAvatar(), holder.avatar);
        return convertView;
    }

    @Override
    public void setData(Container<HouseSeller> sellers) {
        super.setData(sellers);
    }

    static class SellerHolder {
        TextView name;
        ImageView avatar;
    }
}
