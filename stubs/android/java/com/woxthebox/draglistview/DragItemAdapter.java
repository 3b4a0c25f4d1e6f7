/*
 * Stand-in for the drag-list library's adapter (com.woxthebox.draglistview), which no registry
 * here serves. Written from its callers: an adapter that holds its items in a list and keeps the
 * order in which DragListView moves them.
 */
package com.woxthebox.draglistview;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class DragItemAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    private List<T> itemList = new ArrayList<>();

    public List<T> getItemList() {
        return itemList;
    }

    public void setItemList(List<T> items) {
        itemList = new ArrayList<>(items);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /** Moves the item at {@code from} to {@code to}, shifting the items between them. */
    public void moveItem(int from, int to) {
        if (from == to || from < 0 || to < 0 || from >= itemList.size() || to >= itemList.size()) return;
        if (from < to) {
            for (int i = from; i < to; i++) Collections.swap(itemList, i, i + 1);
        } else {
            for (int i = from; i > to; i--) Collections.swap(itemList, i, i - 1);
        }
        notifyItemMoved(from, to);
    }
}
