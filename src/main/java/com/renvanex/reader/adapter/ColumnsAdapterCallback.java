/*
 * Receives ColumnsAdapter events: a subscribe checkbox click, and a row click opening a column.
 */
package com.renvanex.reader.adapter;

import android.widget.CheckBox;

import com.renvanex.reader.model.Columns;

public interface ColumnsAdapterCallback {

	public void subscibeOrRemove(Columns columns, CheckBox cb);

	public void getNewsList(Columns columns);

}
