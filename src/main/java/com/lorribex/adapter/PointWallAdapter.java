/*
 * Shows a fixed array of labels as rows, each with a numbered point icon chosen by its position.
 * The array is the whole data set: count, item and view all index it directly, and getItemId
 * returns the position. Each row is inflated once and then reused through a ViewHolder kept in the
 * view's tag.
 */
package com.lorribex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorribex.jlr.activity.R;

public class PointWallAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Labels in display order; the array's length sets the row count, and a null array makes
     * getCount throw.
     */
    private String[] infos;
    Context context;

    public PointWallAdapter(Context context, String infos[]) {
        inflater = LayoutInflater.from(context);
        this.infos = infos;
        this.context = context;
    }

    @Override
    public int getCount() {
        return infos.length;
    }

    @Override
    public Object getItem(int position) {
        return infos[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v;
        // A null convertView means the list has no row to recycle, so a new row is inflated and
        // its child views are looked up once.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.point_item2, parent, false);
            v = new ViewHolder();
            v.point_item_name = (TextView) convertView.findViewById(R.id.point_item_name);
            v.point_icon = (ImageView) convertView.findViewById(R.id.point_icon);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        String bean = infos[position];
        v.point_item_name.setText(bean);
        // Only positions 0 through 9 map to icons point0 to point9. Any later position leaves the
        // ImageView as it was, which for a recycled row is the icon of the row it last showed.
        switch (position) {
            case 0:
                v.point_icon.setImageResource(R.drawable.point0);
                break;
            case 1:
                v.point_icon.setImageResource(R.drawable.point1);
                break;
            case 2:
                v.point_icon.setImageResource(R.drawable.point2);
                break;
            case 3:
                v.point_icon.setImageResource(R.drawable.point3);
                break;
            case 4:
                v.point_icon.setImageResource(R.drawable.point4);
                break;
            case 5:
                v.point_icon.setImageResource(R.drawable.point5);
                break;
            case 6:
                v.point_icon.setImageResource(R.drawable.point6);
                break;
            case 7:
                v.point_icon.setImageResource(R.drawable.point7);
                break;
            case 8:
                v.point_icon.setImageResource(R.drawable.point8);
                break;
            case 9:
                v.point_icon.setImageResource(R.drawable.point9);
                break;

            default:
                break;
        }
        return convertView;
    }

    private class ViewHolder {
        TextView point_item_name;
        ImageView point_icon;
    }
}
