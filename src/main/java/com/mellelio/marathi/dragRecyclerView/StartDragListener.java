package com.mellelio.marathi.dragRecyclerView;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Starts a drag of a row, handed to the adapter by the screen that owns the ItemTouchHelper.
 */
public interface StartDragListener {
    void requestDrag(RecyclerView.ViewHolder viewHolder);
}
