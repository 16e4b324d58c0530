/*
 * Supplies the rows of the sticker category drawer, each showing a StickerNavItem's title, icon
 * and badge. Rows are inflated once and then reused, with their child views cached in a
 * NavViewHolder stored as the row's tag.
 */
package com.bramerel.collage.musically.grid.stickerlibrary;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import color.photo.gallery.collage.maker2017.R;

public class StickerNavAdapter extends BaseAdapter {

    /**
     * Indexed directly by row position; a header view added by the ListView is not counted in
     * these positions.
     */
    StickerNavItem[] items;
    Context context;

    public StickerNavAdapter(Context context, StickerNavItem[] items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public Object getItem(int i) {
        return items[i];
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        NavViewHolder holder;
        View view;
        if (convertView == null) {
            // The context must be an Activity, because it is cast here to get the layout inflater.
            LayoutInflater inflater = ((Activity) context).getLayoutInflater();
            // Passing the parent with attachToRoot false applies the row layout's params without
            // adding the row to the list yet.
            view = inflater.inflate(R.layout.layout_sticker_nav_list, parent, false);

            holder = new NavViewHolder();
            holder.label = (TextView)view.findViewById(R.id.nav_list_text);
            holder.icon = (ImageView)view.findViewById(R.id.nav_list_image);
            holder.badge = (ImageView)view.findViewById(R.id.nav_list_new_badge);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (NavViewHolder)convertView.getTag();
        }

        holder.label.setText(items[position].title);
        holder.icon.setImageResource(items[position].iconRes);

        if ("ColorPhotoGalleryCollageMaker".equals("FontStudioOverlay") && position == 0) {
            holder.icon.setColorFilter(ContextCompat.getColor(context, R.color.black_30), PorterDuff.Mode.MULTIPLY);

        }

        // INVISIBLE rather than GONE keeps the badge's space, so rows keep the same layout with or
        // without it.
        if (items[position].hasBadge) {
            holder.badge.setVisibility(ImageView.VISIBLE);
        } else {
            holder.badge.setVisibility(ImageView.INVISIBLE);
        }

        return view;
    }

    static class NavViewHolder {
        TextView label;
        ImageView icon;
        ImageView badge;
    }
}
