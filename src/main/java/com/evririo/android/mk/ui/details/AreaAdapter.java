/*
 * Shows a RecyclerView list of Item entries as either city headers or street rows. getItemViewType
 * maps each item's isCity flag to type 0 (city) or 1 (street). onCreateViewHolder inflates the
 * matching layout, and onBindViewHolder casts to the same holder type before setting the text. The
 * list is stored as passed, without copying.
 */
package com.evririo.android.mk.ui.details;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evririo.android.mk.R;

import java.util.List;

public class AreaAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Item> items;
    private final LayoutInflater layoutInflater;

    public AreaAdapter(List<Item> items, Context context) {
        this.items = items;
        layoutInflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType == 0)
            return new CityHolder(layoutInflater.inflate(R.layout.item_city, parent, false));
        else if(viewType == 1)
            return new ItemHolder(layoutInflater.inflate(R.layout.item_street, parent, false));
        // getItemViewType returns only 0 or 1, so no other type reaches this method from this
        // adapter.
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        Item item = items.get(position);
        // A city item gives type 0 and any other item gives type 1.
        if(!item.isCity)
            return 1;
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The type is recomputed from the same item, so the cast matches the holder that
        // onCreateViewHolder built for it.
        int type = getItemViewType(position);

        Item item = items.get(position);

        if(type == 0) {
            CityHolder cityHolder = (CityHolder) holder;
            cityHolder.textView.setText(item.content);
        } else if(type == 1) {
            ItemHolder itemHolder = (ItemHolder) holder;
            itemHolder.textView.setText(item.content);
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {

        TextView textView;

        ItemHolder(View itemView) {
            super(itemView);
            // Holds the street text view found in the item_street layout.
            textView = (TextView) itemView.findViewById(R.id.street);
        }
    }

    private static class CityHolder extends RecyclerView.ViewHolder {

        TextView textView;

        CityHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.city);
        }
    }

    /**
     * One list entry: content is the text shown, and isCity picks the city or street layout.
     */
    static class Item {
        String content;
        boolean isCity;

        public Item(String content, boolean isCity) {
            this.content = content;
            this.isCity = isCity;
        }
    }
}
