package com.evredor.sfdj.shop.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * 排序按钮. mSort is 0 (none), 1 (ascending) or 2 (descending). Each click moves it
 * none -> asc -> desc -> asc ... before the caller's OnClickListener runs, so the listener reads
 * the new state through getmSort(). The state is shown as an arrow after the text.
 */
public class SortButton extends Button {

	private static final int SORT_NONE = 0;
	private static final int SORT_ASC = 1;
	private static final int SORT_DESC = 2;

	private int mSort = SORT_NONE;
	/**
	 * The text without arrow, taken the first time the state is shown.
	 */
	private CharSequence mBaseText;

	public SortButton(Context context) {
		super(context);
	}

	public SortButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public int getmSort() {
		return mSort;
	}

	public void setSort(int sort) {
		mSort = sort;
		showSort();
	}

	@Override
	public void setOnClickListener(final OnClickListener l) {
		if (l == null) {
			super.setOnClickListener(null);
			return;
		}
		super.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setSort(mSort == SORT_ASC ? SORT_DESC : SORT_ASC);
				l.onClick(v);
			}
		});
	}

	private void showSort() {
		if (mBaseText == null) {
			mBaseText = getText();
		}
		if (mSort == SORT_ASC) {
			setText(mBaseText + " ↑");
		} else if (mSort == SORT_DESC) {
			setText(mBaseText + " ↓");
		} else {
			setText(mBaseText);
		}
	}
}
