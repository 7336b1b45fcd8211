/*
 * Renders each cell of a dynamic grid as a title and an icon taken from an IconSetting item.
 * getView inflates the cell layout only when no recycled view is passed in. It stores an
 * ItemViewHolder in the view's tag so reused cells skip the view lookups, then binds the item at
 * that position.
 */
package org.askerov.dynamicgrid;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.melvevan.huipiao.R;
import org.melvevan.huipiao.types.IconSetting;
import org.melvevan.huipiao.utils.AsyncImageUtils;

public class CheeseDynamicAdapter extends BaseDynamicGridAdapter {

    /**
     * Every item in the list must be an IconSetting, because getView casts each one before
     * binding.
     */
    public CheeseDynamicAdapter(Context context, List<?> items, int columnCount) {
        super(context, items, columnCount);
    }

    /*
    * View holder pattern
    */
    public class ItemViewHolder {
        public TextView titleView;
        public ImageView iconView;

        public ItemViewHolder(View view) {
            titleView = (TextView) view.findViewById(R.id.item_title);
            iconView = (ImageView) view.findViewById(R.id.item_img);
        }

        public void bind(final IconSetting iconSetting, int position) {
            titleView.setText(iconSetting.name);

            // home_default is passed to AsyncImageUtils as the default drawable for the icon view.
            AsyncImageUtils.setImage(iconView, iconSetting.ico, R.drawable.home_default);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewHolder holder;
        // A recycled view already carries the holder set in the branch below, so only a fresh
        // inflate needs new lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid, null);
            holder = new ItemViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ItemViewHolder) convertView.getTag();
        }
        holder.bind((IconSetting) getItem(position), position);
        return convertView;
    }
}
