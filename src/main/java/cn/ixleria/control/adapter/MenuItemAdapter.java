/*
 * Feeds a list of MenuItem entries to a grid, one cell per entry, and reuses recycled cells
 * through a ViewHolder kept in the view tag. getView inflates and pads a cell only when no
 * recycled one is given. It then binds the icon, title and message of the item at that position.
 */
package cn.ixleria.control.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixleria.R;
import cn.ixleria.bean.MenuItem;

import java.util.List;

/**
 * Grid of menu entries, each with an icon, a title and a short message. margin (px) is used as
 * the top and bottom padding of every cell.
 */
public class MenuItemAdapter extends BaseAdapter {
    private Context mContext;
    private List<MenuItem> menus;
    private int margin;

    public MenuItemAdapter(Context context, List<MenuItem> menus, int margin) {
        mContext = context;
        this.menus = menus;
        this.margin = margin;
    }

    @Override
    public int getCount() {
        return menus.size();
    }

    @Override
    public Object getItem(int position) {
        return menus.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes if the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.menu_item, null);
            // Padding is set only when a cell is inflated. Recycled cells keep it, and margin
            // never changes after construction.
            convertView.setPadding(convertView.getPaddingLeft(), margin, convertView.getPaddingRight(), margin);
            viewHolder = new ViewHolder();
            viewHolder.mIvIcon = (ImageView) convertView.findViewById(R.id.iv_menu_icon);
            viewHolder.mTvTitle = (TextView) convertView.findViewById(R.id.tv_menu_title);
            viewHolder.mTvMsg = (TextView) convertView.findViewById(R.id.tv_menu_msg);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // All three views are rebound on every call, so a recycled cell never shows the previous
        // item's content.
        MenuItem menuItem = menus.get(position);
        viewHolder.mIvIcon.setImageResource(menuItem.menuIconRes);
        viewHolder.mTvTitle.setText(menuItem.menuTitle);
        viewHolder.mTvMsg.setText(menuItem.menuMsg);
        return convertView;
    }

    private class ViewHolder {
        ImageView mIvIcon;
        TextView mTvTitle;
        TextView mTvMsg;
    }
}
