/*
 * Extends XFAdapter so that an optional header row and footer row are counted next to the data
 * items. Each row exists while its listener is set, and that listener builds the row view and may
 * react to clicks. The ViewHolder tells header and footer rows apart by comparing its view type
 * with the two reserved negative types.
 */
package com.miui.flow.app.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public abstract class XFHeaderFooterAdapter<T, VH extends XFHeaderFooterAdapter.ViewHolder> extends XFAdapter<T, XFAdapter.ViewHolder> {
    protected static int VIEW_TYPE_HEADER = -1;
    protected static int VIEW_TYPE_FOOTER = -2;

    private HeaderViewListener headerViewListener;
    private FooterViewListener footerViewListener;

    /**
     * onHeaderClick has an empty default, so a lambda that builds the view is enough.
     */
    @FunctionalInterface
    public interface HeaderViewListener {
        View onCreateHeaderView(ViewGroup parent);
        default void onHeaderClick(View parent, View headerView) {
        }
    }

    @FunctionalInterface
    public interface FooterViewListener {
        View onCreateFooterView(ViewGroup parent);
        default void onFooterClick(View parent, View footerView) {
        }
    }

    public static class ViewHolder extends XFAdapter.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
        public boolean isHeaderView() {
            return getItemViewType() == VIEW_TYPE_HEADER;
        }

        public boolean isFooterView() {
            return getItemViewType() == VIEW_TYPE_FOOTER;
        }
    }

    /**
     * With 5 data items and both listeners set this returns 7, and with only the header listener
     * it returns 6.
     */
    @Override
    public int getItemCount() {
        int itemCount = super.getItemCount();
        if(headerViewListener != null) itemCount++;
        if(footerViewListener != null) itemCount++;

        return itemCount;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(XFAdapter.ViewHolder holder, int position) {

    }
}
