/*
 * Lets list rows be dragged to new positions and reports each step to the adapter through
 * ItemTouchHelperContract. During a drag the helper calls onMove for every swap, onSelectedChanged
 * when a row is picked up and clearView when it is dropped. The adapter moves its data and
 * restyles the row between these calls.
 */
package com.mellelio.marathi.dragRecyclerView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.mellelio.marathi.adapters.AdapterFavourite;

/**
 * Drag to reorder, in any direction, started by the row's drag handle or a long press; no swipe.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {

    private final ItemTouchHelperContract mAdapter;

    public ItemMoveCallback(ItemTouchHelperContract adapter) {
        mAdapter = adapter;
    }

    /**
     * A long press never starts a drag here; a drag begins only through a call to the helper's
     * startDrag.
     */
    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Returning true tells the helper the swap is done, so it goes on dragging from the new
        // position. The adapter must already have moved its item by then.
        mAdapter.onRowMoved(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // Only a pick-up of a favourites row is reported. At drop the helper makes the idle call
        // with a null holder, and clearView handles the drop instead.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof AdapterFavourite.MyViewHolder) {
            mAdapter.onRowSelected((AdapterFavourite.MyViewHolder) viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof AdapterFavourite.MyViewHolder) {
            mAdapter.onRowClear((AdapterFavourite.MyViewHolder) viewHolder);
        }
    }

    public interface ItemTouchHelperContract {
        void onRowMoved(int fromPosition, int toPosition);

        void onRowSelected(AdapterFavourite.MyViewHolder myViewHolder);

        void onRowClear(AdapterFavourite.MyViewHolder myViewHolder);
    }
}
