/*
 * Drives a RecyclerView of labelled icons in which one position, index, is drawn as selected. Each
 * item takes its label from mDataset and its background from one of two parallel drawable arrays:
 * resourcep for the selected position, resource for all others. The iv_tag marker is shown only on
 * the selected item. Clicks go from each ViewHolder straight to the onItemClick callback given at
 * construction, with the clicked view and its position.
 */
package com.mz.zhaiyong.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mz.zhaiyong.R;

public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

	private String[] mDataset;
	/**
	 * Both drawable arrays are indexed by position, so each must be at least as long as mDataset.
	 */
	private int[] resource;
	private int[] resourcep;
	private int index = 0;
	private onItemClick listener = null;

	public MyAdapter(String[] myDataset, int[] resources, int[] resourcesp, onItemClick listener) {
		mDataset = myDataset;
		resource = resources;
		resourcep = resourcesp;
		this.listener = listener;
	}

	/**
	 * Only stores the value; rows already on screen keep their old look until they are bound
	 * again.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	// Create new views (invoked by the layout manager)
	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// create a new view
		View itemView = View.inflate(parent.getContext(), R.layout.item_gridviewdate, null);
		return new ViewHolder(itemView, listener);
	}

	// Replace the contents of a view (invoked by the layout manager)
	@Override
	public void onBindViewHolder(ViewHolder viewHolder, int position) {
		// - get element from your dataset at this position
		// - replace the contents of the view with that element
		viewHolder.mTextView.setText(mDataset[position]);
		// Example: with index 0, position 0 gets resourcep[0] and a visible tag, position 1 gets
		// resource[1] and an invisible tag; INVISIBLE keeps the tag's space so rows don't shift.
		if (position == index) {
			viewHolder.iv_img.setBackgroundResource(resourcep[position]);
			viewHolder.iv_tag.setVisibility(View.VISIBLE);
		} else {
			viewHolder.iv_img.setBackgroundResource(resource[position]);
			viewHolder.iv_tag.setVisibility(View.INVISIBLE);
		}
	}

	// Return the size of your dataset (invoked by the layout manager)
	@Override
	public int getItemCount() {
		return mDataset.length;
	}

	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		public ImageView iv_img;
		public TextView mTextView;
		public ImageView iv_tag;
		private onItemClick listener;

		public ViewHolder(View v, onItemClick listener) {
			super(v);
			mTextView = (TextView) v.findViewById(R.id.ItemText);
			iv_img = (ImageView) v.findViewById(R.id.ItemImage);
			iv_tag = (ImageView) v.findViewById(R.id.iv_tag);

			this.listener = listener;
			v.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			// With a null listener, clicks do nothing.
			if (listener != null) {
				listener.onItemClick(v, getPosition());
			}
		}
	}

}
