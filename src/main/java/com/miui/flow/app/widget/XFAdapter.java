/*
 * Base RecyclerView adapter that holds a list of items and routes item-view clicks to one
 * listener. The final onBindViewHolder hands the adapter's listener to the holder and installs a
 * click handler on its item view. It then delegates to the abstract typed onBindViewHolder that a
 * subclass implements. The item count follows the list size, and is 0 while no list is set.
 */
package com.miui.flow.app.widget;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public abstract class XFAdapter<T, VH extends XFAdapter.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected List<T> datas;

    private OnItemClickListener<VH> onItemClickListener;

    /**
     * Stores the list as given without calling any notify method, so callers refresh the adapter
     * themselves.
     */
    public void setDatas(List<T> datas) {
        this.datas = datas;
    }

    public List<T> getDatas() {
        return datas;
    }

    public void setOnItemClickListener(OnItemClickListener<VH> onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }


    /**
     * Every holder must be an XFAdapter.ViewHolder or the cast throws ClassCastException; the cast
     * to VH is unchecked. With no listener set, no click handler is installed on this bind.
     */
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        if (this.onItemClickListener != null) {
            viewHolder.onItemClickListener = this.onItemClickListener;
            viewHolder.addOnClickEvent(viewHolder.itemView);
        }
        this.onBindViewHolder((VH) viewHolder, position);
    }

    public abstract void onBindViewHolder(VH holder, int position);

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Requires a list to have been set.
     */
    public T getData(int position) {
        return datas.get(position);
    }

    /**
     * Uses List.indexOf, so equality is by equals and the result is -1 when the item is absent.
     */
    public int getPosition(T data) {
        return datas.indexOf(data);
    }

    public int getDataIndex(int position) {
        return position;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        protected OnItemClickListener onItemClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * The adapter position is read at click time, so the reported position reflects later
         * moves of the item.
         */
        public void addOnClickEvent(View view) {
            view.setOnClickListener(v -> {
                if (this.onItemClickListener != null) {
                    this.onItemClickListener.onItemClick(ViewHolder.this, getAdapterPosition());
                }
            });
        }
    }

    @FunctionalInterface
    public interface OnItemClickListener<VH> {
        void onItemClick(VH holder, int position);
    }

}
