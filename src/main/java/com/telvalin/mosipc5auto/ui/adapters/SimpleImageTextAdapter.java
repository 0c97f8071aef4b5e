/*
 * Shows a list of strings, one row per string, each with an icon picked by the row's position.
 */
package com.telvalin.mosipc5auto.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telvalin.mosipc5auto.R;

import java.util.ArrayList;

public class SimpleImageTextAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<String> items;


    public SimpleImageTextAdapter(Context context, ArrayList<String> content){

        this.context = context;
        items = content;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position serves as its id, so ids stay stable only while the list is unchanged.
        return i;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        LayoutInflater layoutInflater;
        // A recycled row is reused as it is. Only a fresh row is inflated, and with no parent, so
        // the root layout params of the row are not applied.
        if (view == null ) {
            layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.simple_list_item_3, null);
        }

        TextView textView = (TextView)view.findViewById(R.id.text1);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView4);

        // A null entry in the list throws NullPointerException here.
        textView.setText(items.get(position).toString());
        // Positions from 2 on show no icon, also in a view reused from an earlier row.
        if(position==0) {
            imageView.setBackgroundResource(R.drawable.ic_chat_camera);
        }else
        if(position==1){
            imageView.setBackgroundResource(R.drawable.ic_home);
        }else {
            imageView.setBackgroundResource(0);
        }


          return view;
    }
}
