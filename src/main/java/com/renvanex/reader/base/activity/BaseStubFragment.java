/*
 * Base fragment that inflates a shared layout holding a progress and placeholder view, then calls
 * the subclass's fetchContent once the activity is created. Subclasses switch states with
 * showProgress, showRetry and showEmpty, and add their real content with switchContent. Tapping
 * the placeholder goes to onClick, which calls fetchContent again.
 */
package com.renvanex.reader.base.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvanex.reader.R;
import com.renvanex.reader.widgets.ProgressBarView;

public abstract class BaseStubFragment extends BaseFragment implements android.view.View.OnClickListener {

	private ProgressBarView progressBarView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View view = inflater.inflate(R.layout.fragment_base, container, false);
		progressBarView = (ProgressBarView) view.findViewById(R.id.progress_container);
		// The placeholder's clicks come back to onClick, which starts loading again.
		progressBarView.setHolderViewOnclickListener(this);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		fetchContent();
	}
	
	protected void switchContent(Fragment fragment, String tag) {
		// Adds the fragment into the fragment_base container; commitAllowingStateLoss lets this
		// run even after the state has been saved.
		getFragmentManager().beginTransaction().add(R.id.fragment_base, fragment).commitAllowingStateLoss();
	}
	
	/**
	 * The retry placeholder also uses this fragment as its listener, so tapping it reloads.
	 */
	protected void showRetry() {
		progressBarView.showHolderView(R.drawable.base_empty_view, this);
	}

	protected void showProgress() {
		progressBarView.showProgress();
	}

	protected void showEmpty(int hoderId) {
		progressBarView.showHolderView(hoderId);
	}
	
	@Override
	public void onClick(View v) {
		fetchContent();
	}
	
	protected abstract void fetchContent();

}
