/*
 * Shows a set of color swatches, each list entry being a drawable resource id drawn in img_1, and
 * ticks the one position held in checkItem through img_2. The owner chooses that position with
 * setCheckItem and must refresh the view itself, because the adapter never notifies on its own.
 */
package com.mibenia.duang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.mibenia.duang.R;

import java.util.List;

public class ColorListAdapter extends BaseAdapter {

    private final Context mContext;
    /**
     * Drawable resource ids, one per swatch; getView passes each straight to setImageResource.
     */
    private final List<Integer> list;
    /**
     * Position that shows the tick; it starts at 0, so the first swatch is ticked until
     * setCheckItem is called.
     */
    private int checkItem;

    public ColorListAdapter(Context context, List<Integer> list){
        mContext = context;
        this.list = list;
    }

    @Override
    public int getCount(){
        return list.size();
    }

    @Override
    public Object getItem(int position){
        return list.get(position);
    }

    @Override
    public long getItemId(int position){
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){

        if(convertView == null){
            // Inflated without a parent; a Holder is built only for a new view, and recycled views
            // reuse theirs through the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_circle_color,null);
            Holder holder = new Holder();
            holder.imageView1 = convertView.findViewById(R.id.img_1);
            holder.imageView2 = convertView.findViewById(R.id.img_2);
            convertView.setTag(holder);
        }
        Holder holder = (Holder) convertView.getTag();
        holder.imageView1.setImageResource(list.get(position));
        // Only the checked position gets the tick drawable; other rows clear img_2, so a
        // recycled view does not keep an earlier tick.
        if(checkItem == position){
            holder.imageView2.setImageResource(R.drawable.ic_done_white);
        } else {
            holder.imageView2.setImageDrawable(null);
        }
        return convertView;
    }

    public void setCheckItem(int position){
        // Only stores the position; call notifyDataSetChanged afterwards or the old tick stays on
        // screen. A value outside the list ticks nothing.
        checkItem = position;
    }

    static class Holder{
        ImageView imageView1;
        ImageView imageView2;
    }

}
