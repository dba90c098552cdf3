package com.renvanex.reader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 专题页面中的一张卡片, 显示它的序号
 */
public class SuperAwesomeCardFragment extends Fragment {

	private static final String ARG_POSITION = "position";

	public static SuperAwesomeCardFragment newInstance(int position) {
		SuperAwesomeCardFragment f = new SuperAwesomeCardFragment();
		Bundle b = new Bundle();
		b.putInt(ARG_POSITION, position);
		f.setArguments(b);
		return f;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView card = new TextView(getActivity());
		card.setGravity(Gravity.CENTER);
		card.setText("专题 " + (getArguments().getInt(ARG_POSITION) + 1));
		return card;
	}
}
