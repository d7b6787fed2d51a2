/*
 * A HorizontalScrollView whose single child ViewGroup is rebuilt from a BaseAdapter, with item
 * margins and height chosen by the AdhocTracker experiment flag "testFlag". setCenter scrolls
 * smoothly so a chosen child sits at the middle of the screen and remembers it in selectedIndex.
 * On the next call it resets that previous child's layout params. setAdapter must come first so
 * the children exist for setCenter.
 */
package com.talsarix.meixin.agent.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.adhoc.adhocsdk.AdhocTracker;
import com.talsarix.meixin.agent.error.ApiMessageException;

public class CenterLockHorizontalScrollview extends HorizontalScrollView {

	int selectedIndex = 0;
	Context context;
	
	public CenterLockHorizontalScrollview(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.context = context;
		
		this.setSmoothScrollingEnabled(true);
	}

	
	public void setAdapter(BaseAdapter adapter) {
		// The missing-child error is caught and printed here, so setAdapter returns quietly with
		// nothing built.
		try {
			layoutChildren(adapter);
		} catch (ApiMessageException e) {
			e.printStackTrace();
		}
	}
	
	private void layoutChildren(BaseAdapter adapter) throws ApiMessageException {
		
		if (getChildCount() == 0)
			throw new ApiMessageException("CenterLockHorizontalScrollView must have one child");
		
		// A null adapter returns before the existing children are removed, so the old items stay.
		if (getChildCount() == 0 || adapter == null) return;
		
		ViewGroup parent = (ViewGroup)getChildAt(0);
		parent.removeAllViews();
		
		for (int i = 0; i < adapter.getCount(); i++) {
			parent.addView(adapter.getView(i, null, parent));		
			View child = parent.getChildAt(i);
			
			LinearLayout.LayoutParams lparams;
			
			// Variant "A" (also the default) uses wrap-content height and 15 px inner margins; any
			// other value fills the height and uses 25 px. The outer ends get 36 px. With a single
			// item only the i == 0 branch applies, giving 36 left and 15 or 25 right.
			if (AdhocTracker.getExperimentFlags(context).getStringFlag("testFlag", "A").equals("A")) {
				lparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				if (i == 0) {
					lparams.setMargins(36, 36, 15, 36);
				} else if (i == adapter.getCount() - 1) {
					lparams.setMargins(15, 36, 36, 36);
				} else {
					lparams.setMargins(15, 36, 15, 36);
				}
			} else {
				lparams = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				if (i == 0) {
					lparams.setMargins(36, 36, 25, 36);
				} else if (i == adapter.getCount() - 1) {
					lparams.setMargins(25, 36, 36, 36);
				} else {
					lparams.setMargins(25, 36, 25, 36);
				}
			}
			
			child.setLayoutParams(lparams);			
		}
	}
	
	public void setCenter(int position) {
		ViewGroup parent = (ViewGroup)getChildAt(0);
		
		// Swaps the previously selected child's params for wrap-content with 5 px margins,
		// replacing the margins layoutChildren gave it.
		View child = parent.getChildAt(selectedIndex);
		
		LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lparams.setMargins(5, 5, 5, 5);
		if (child != null)
			child.setLayoutParams(lparams);
		
		child = parent.getChildAt(position);
		// The context must be an Activity, and the screen width is used rather than this view's
		// width.
		int screenWidth = ((Activity)context).getWindowManager().getDefaultDisplay().getWidth();
		// Example: left 1000, width 200, screen 720 gives 1000 - 360 + 100 = 740, placing the
		// child's centre at 1100 - 740 = 360, half the screen.
		smoothScrollTo(child.getLeft() - (screenWidth / 2) + (child.getWidth() / 2), 0);
		
		selectedIndex = position;
	}

}
