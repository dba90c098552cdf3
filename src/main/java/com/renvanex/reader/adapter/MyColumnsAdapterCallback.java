/*
 * Receives MyColumnsAdapter events: a long-pressed column for a dialog, and a tapped column with
 * its row's progress view.
 */
package com.renvanex.reader.adapter;

import android.view.View;

import com.renvanex.reader.model.Columns;

public interface MyColumnsAdapterCallback {

	public void showDialog(Columns columns);

	public void getNewsList(Columns columns, View progressBarView);

}
