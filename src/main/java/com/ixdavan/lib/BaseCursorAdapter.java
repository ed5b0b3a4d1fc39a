/*
 * Abstract cursor adapter that adds a batch-edit selection layer keyed by list position, leaving
 * view creation to subclasses through the shared inflater and context. Selection lives in one
 * SparseIntArray that every selection method reads or writes. Toggling, select-all and counting
 * all work on positions 0 to getCount()-1.
 */
package com.ixdavan.lib;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.util.SparseIntArray;
import android.view.LayoutInflater;

/**
 * 集合列表的Adapter
 */
public abstract class BaseCursorAdapter extends CursorAdapter {

	protected LayoutInflater mInflater;

	protected Context mContext;

	// 批量编辑选中状态
	public int OPTION_SELECT = 1;

	public int OPTION_UNSELECT = 0;

	protected boolean isEdit = false;

	/**
	 * Maps a list position to OPTION_SELECT or OPTION_UNSELECT; a position that was never stored
	 * reads as 0, which equals OPTION_UNSELECT, so a first doSelected call selects it.
	 */
	protected SparseIntArray mSelectedArray = new SparseIntArray();

	public BaseCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
		mInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.mContext = context;
	}

	/**
	 * 设置编辑状态
	 */
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
		// Clearing on both entering and leaving edit mode makes each edit session start with
		// nothing selected.
		mSelectedArray.clear();
	}

	/**
	 * 判断是否在编辑状态
	 * 
	 * @return true 编辑状态 false 非编辑状态
	 */
	public boolean isEdit() {
		return isEdit;
	}

	/**
	 * 编辑状态的 改变选中状态
	 * 
	 * @param position
	 */
	public void doSelected(int position) {
		if (mSelectedArray.get(position) == OPTION_SELECT) {
			mSelectedArray.put(position, OPTION_UNSELECT);
		} else {
			mSelectedArray.put(position, OPTION_SELECT);
		}
	}

	/** 清除掉所有选择的项，恢复成原始状态 */
	public void cleanSelected() {
		mSelectedArray.clear();
	}

	/**
	 * 获取选中项集合
	 */
	public SparseIntArray getSelectedArray() {
		return mSelectedArray;
	}

	/** 获得选中的数量 */
	public int getSelectNum() {
		int sum = 0;
		// Only positions below getCount() are checked, so with a count of 3 and entries {0:1, 2:1,
		// 5:1} the result is 2.
		for (int i = 0; i < getCount(); i++) {
			if (mSelectedArray.get(i) == OPTION_SELECT) {
				sum++;
			}
		}
		return sum;
	}

	/**
	 * 全选或全不选
	 * 
	 * @param isSelected
	 *            true 全选 false 全不选
	 */
	public void selectAll(boolean isSelected) {
		for (int i = 0; i < getCount(); i++) {
			if (isSelected) {
				mSelectedArray.put(i, OPTION_SELECT);
			} else {
				mSelectedArray.put(i, OPTION_UNSELECT);
			}
		}
	}
}
