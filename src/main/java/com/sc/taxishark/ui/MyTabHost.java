/*
 * Tab host that remembers each tab's tag in the order added, so an index can be turned back into a
 * tag. On every real switch it tells the listener the new tab's tag while the old tab is still
 * current.
 */
package com.sc.taxishark.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TabHost;

import java.util.ArrayList;
import java.util.List;

/**
 * A TabHost that tells its listener the tag of the tab about to be shown, before each change.
 */
public class MyTabHost extends TabHost {

	public interface OnShouldTabChangeListener {
		void onShouldTabChanged(String newTabTag);
	}

	private OnShouldTabChangeListener mShouldTabChangeListener;
	private List<String> mTabTags = new ArrayList<String>();

	public MyTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setShouldTabChangeListener(OnShouldTabChangeListener listener) {
		mShouldTabChangeListener = listener;
	}

	@Override
	public void addTab(TabSpec tabSpec) {
		// The tag is stored before super.addTab, so the list is already in step if adding the tab
		// makes it current.
		mTabTags.add(tabSpec.getTag());
		super.addTab(tabSpec);
	}

	@Override
	public void setCurrentTab(int index) {
		// Reselecting the current tab or passing an index outside the added tabs does not call the
		// listener; the change itself is still passed on to TabHost.
		if (mShouldTabChangeListener != null && index != getCurrentTab()
				&& index >= 0 && index < mTabTags.size()) {
			mShouldTabChangeListener.onShouldTabChanged(mTabTags.get(index));
		}
		super.setCurrentTab(index);
	}
}
