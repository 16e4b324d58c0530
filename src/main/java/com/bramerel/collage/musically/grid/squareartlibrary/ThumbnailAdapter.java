/*
 * Shows a fixed array of drawable IDs as square, padded image items, and tracks one selected
 * position that is drawn on a different background colour. Each tap goes through onItemTapped.
 * When the editor is unlocked or the position is within the free range, the selection moves and
 * the selected listener hears it first. The click listener hears every tap, locked or not. A
 * selection change redraws only the old and new items.
 */
package com.bramerel.collage.musically.grid.squareartlibrary;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * One of the editor's horizontal lists: a square thumb an item, the selected one on the selected
 * colour.
 */
public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.ThumbHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    public interface OnItemSelectedListener {
        void onItemSelected(int position);
    }

    /**
     * The last free position; the items after it ask for pro while the editor is locked.
     */
    public int freeItemCount = 5;
    /**
     * Held as passed, not copied, so its length fixes getItemCount.
     */
    private final int[] thumbs;
    private final OnItemClickListener clickListener;
    private OnItemSelectedListener selectedListener;
    private final int backgroundColorRes;
    private final int selectedColorRes;
    private final int thumbSize;
    /**
     * Starts at 0, the none entry of each EffectResources list.
     */
    private int selectedPosition = 0;

    /**
     * thumbSize is both the width and the height of each item in pixels.
     */
    public ThumbnailAdapter(int[] thumbs, OnItemClickListener clickListener, int backgroundColorRes,
                            int selectedColorRes, int maxSize, int thumbSize) {
        this.thumbs = thumbs;
        this.clickListener = clickListener;
        this.backgroundColorRes = backgroundColorRes;
        this.selectedColorRes = selectedColorRes;
        this.thumbSize = thumbSize;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener selectedListener) {
        this.selectedListener = selectedListener;
    }

    public void setSelectedPosition(int position) {
        // The old item is redrawn first so it loses the selected colour, then the new one gains
        // it. The position is not range-checked, and setting the same position twice just redraws
        // that item.
        notifyItemChanged(selectedPosition);
        selectedPosition = position;
        notifyItemChanged(selectedPosition);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getItemCount() {
        return thumbs.length;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(thumbSize, thumbSize));
        // A twelfth of the side on each edge lets the background colour show as a frame. For 96 px
        // that is 8 px, leaving an 80 px image.
        view.setPadding(thumbSize / 12, thumbSize / 12, thumbSize / 12, thumbSize / 12);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        return new ThumbHolder(view);
    }

    @Override
    public void onBindViewHolder(final ThumbHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        // Image, colour and listener are all set on every bind, because a recycled view keeps the
        // last item's state.
        view.setImageResource(thumbs[position]);
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(),
                position == selectedPosition ? selectedColorRes : backgroundColorRes));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read at click time rather than captured at bind, so it follows
                // items that moved since.
                onItemTapped(holder.getAdapterPosition());
            }
        });
    }

    /**
     * Selects the item and reports it, then reports the click. A locked item is not selected, so
     * the click listener's pro request leaves the choice as it was.
     */
    void onItemTapped(int position) {
        // With freeItemCount 5, positions 0 to 5 are free, which is six items. A tap on 6 while
        // locked leaves the selection alone here but still reaches the click listener.
        if (EffectResources.unlocked || position <= freeItemCount) {
            setSelectedPosition(position);
            if (selectedListener != null) {
                selectedListener.onItemSelected(position);
            }
        }
        // Runs after the selection step, so for a free item getSelectedPosition is already updated
        // when the listener hears the click.
        clickListener.onItemClick(position);
    }

    static class ThumbHolder extends RecyclerView.ViewHolder {
        ThumbHolder(View itemView) {
            super(itemView);
        }
    }
}
