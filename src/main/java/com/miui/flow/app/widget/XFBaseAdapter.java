package com.miui.flow.app.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

/**
 * XFAdapter with an optional header row above the data rows. Subclasses create item views and
 * their holders and bind data rows only; positions they get still count the header, so they read
 * data through getDataIndex(position).
 */
public abstract class XFBaseAdapter<T, VH extends XFBaseAdapter.ViewHolder> extends XFAdapter<T, XFAdapter.ViewHolder> {
    protected static final int VIEW_TYPE_HEADER = -1;
    protected static final int VIEW_TYPE_ITEM = 0;

    private XFHeaderFooterAdapter.HeaderViewListener headerViewListener;

    /**
     * Adds (or with null removes) the header row, built by the listener when it is first shown.
     */
    public void setHeaderViewListener(XFHeaderFooterAdapter.HeaderViewListener headerViewListener) {
        this.headerViewListener = headerViewListener;
    }

    public abstract View onCreateItemView(ViewGroup parent);

    public abstract VH onCreateViewHolder(View itemView);

    public abstract void onBindViewHolder(VH holder, int position);

    private boolean hasHeader() {
        return headerViewListener != null;
    }

    @Override
    public int getItemCount() {
        return super.getItemCount() + (hasHeader() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return hasHeader() && position == 0 ? VIEW_TYPE_HEADER : VIEW_TYPE_ITEM;
    }

    /**
     * The data index of an adapter position: one less while the header row is shown.
     */
    @Override
    public int getDataIndex(int position) {
        return hasHeader() ? position - 1 : position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_TYPE_HEADER) {
            return new HeaderViewHolder(headerViewListener.onCreateHeaderView(parent), headerViewListener, parent);
        }
        return onCreateViewHolder(onCreateItemView(parent));
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(XFAdapter.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            return;
        }
        onBindViewHolder((VH) holder, position);
    }

    public static class ViewHolder extends XFAdapter.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * The header row does not take part in item clicks; a tap on it goes to the header listener.
     */
    static class HeaderViewHolder extends XFAdapter.ViewHolder {
        private final XFHeaderFooterAdapter.HeaderViewListener listener;
        private final View parent;

        HeaderViewHolder(View itemView, XFHeaderFooterAdapter.HeaderViewListener listener, View parent) {
            super(itemView);
            this.listener = listener;
            this.parent = parent;
        }

        @Override
        public void addOnClickEvent(View view) {
            view.setOnClickListener(v -> listener.onHeaderClick(parent, itemView));
        }
    }
}
