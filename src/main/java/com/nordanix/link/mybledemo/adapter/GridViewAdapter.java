package com.nordanix.link.mybledemo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nordanix.link.mybledemo.R;
import com.nordanix.link.mybledemo.device.Type;

import java.util.ArrayList;

/**
 * 产品分类页的网格：每个产品显示图标和名称。
 */
public class GridViewAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<Type> mList;

    public GridViewAdapter(Context context, ArrayList<Type> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_grid_product, parent, false);
        }
        Type type = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.iv_product_icon)).setImageResource(type.getIcon());
        ((TextView) convertView.findViewById(R.id.tv_product_name)).setText(type.getName());
        return convertView;
    }
}
