/*
 * Base for the editor's pick lists. Subclasses build the item view (createItemView) and show one
 * string in it (bindItem); this class binds strings by position and reports each tap to the
 * listener with that item's string. The array is kept as given, so its length is the item count.
 */
package com.brineno.decorateface.photoeditor.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * A list of strings (asset paths, colours) shown one view each, that hands back the tapped
 * item's string.
 */
public abstract class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {

    /**
     * name is the item's string exactly as it is in the array, such as an asset path or a colour.
     */
    public interface OnItemClickListener {
        void onItemClick(View view, String name);
    }

    protected final Context context;
    private final String[] items;
    private OnItemClickListener onItemClickListener;

    /**
     * Package-private, so only subclasses in this package can call it.
     */
    ItemAdapter(String[] items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    protected abstract View createItemView();

    protected abstract void bindItem(View view, String item);

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(createItemView());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final String item = items[position];
        bindItem(holder.itemView, item);
        // A fresh listener on every bind captures this position's string, so a recycled view
        // reports the item it shows now.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at tap time, so it can be set or replaced after binding;
                // while none is set, taps do nothing.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
