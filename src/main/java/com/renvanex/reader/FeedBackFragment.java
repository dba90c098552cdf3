/*
 * Feedback form shown inside HomeFragmentActivity, with a 300-character counter and a send item in
 * the action bar. The send item lives in a separate headless MenuFragment. This fragment adds it
 * by tag in onCreate and removes it in onDestroyView, so the item shows only while the form is on
 * screen. Sending calls back into feedBack of the form, the item's target fragment, which sends the
 * text, opens the sliding menu and clears the field. The sliding menu's open listener hides the
 * keyboard.
 */
package com.renvanex.reader;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.renvanex.reader.base.activity.BaseFragment;
import com.renvanex.reader.utils.StringUtils;
import com.renvanex.reader.utils.Utils;
import com.renvanex.reader.widgets.MyToast;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * @todo 意见反馈
 *
 */
public class FeedBackFragment extends BaseFragment {
	
	private static final String FEED_BACK = "Feedback";
	public static final String FRAGMENT_TAG = "FEEDBACK_MENU_TAG";
	private static final int MAX_LENGTH = 300;
	private TextView contentLimit;
	private EditText content;

	private Fragment menuFragment;
	private FragmentManager fm;

	/**return {@link FeedBackFragment}*/
	public static FeedBackFragment newInstance() {
		return new FeedBackFragment();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses a menu fragment already registered under FRAGMENT_TAG, for example one the
		// activity restored, so a second send item is never added.
		fm = getSherlockActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		menuFragment = fm.findFragmentByTag(FRAGMENT_TAG);
		if (menuFragment == null) {
				menuFragment = new MenuFragment();
				ft.add(menuFragment, FRAGMENT_TAG);
		}
		menuFragment.setTargetFragment(this, 0);
		ft.commit();
		/*当侧滑菜单打开时收回键盘*/
		if(!getActivity().isFinishing())
		{
			// Only HomeFragmentActivity provides a sliding menu to listen to; in any other host
			// the keyboard is not collapsed when a menu opens. While the activity restores this
			// fragment its menu does not exist yet, and the restored form is replaced right after.
			if(getActivity() instanceof HomeFragmentActivity && ((HomeFragmentActivity) getActivity()).getSlidingMenu() != null){
				((HomeFragmentActivity) getActivity()).getSlidingMenu().setOnOpenListener(new SlidingMenu.OnOpenListener() {
					@Override
					public void onOpen() {
						// onOpen may fire before onCreateView has set content, hence the null
						// check.
						if(content != null){
							Utils.collapseSoftInput(content);
						}
					}
				});
			}

		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// When the activity is finishing, the menu fragment goes away with it. The fragment is
		// removed only when this form is removed while the activity lives on; when a rotation
		// destroys the activity the item is saved with it, and the new form reuses it.
		if (!getActivity().isFinishing() && isRemoving()) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.remove(menuFragment);
			ft.commit();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The sliding menu outlives this form, so its open listener is dropped with the form.
		if(getActivity() instanceof HomeFragmentActivity){
			((HomeFragmentActivity) getActivity()).getSlidingMenu().setOnOpenListener(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_feed_back, null);
		initLayout(view);
		return view;
	}

	private void initLayout(View view) {
		contentLimit = (TextView) view.findViewById(R.id.feedback_limit);
		content = (EditText) view.findViewById(R.id.feedback_content);
		content.setFilters(new InputFilter[] { new InputFilter.LengthFilter(MAX_LENGTH) });
		initTextWatcher();
		setLimitText();
	}

	private void initTextWatcher() {
		content.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				setLimitText();
			}
		});
	}

	private void setLimitText() {
		// Remaining is 300 minus the text length, so 250 typed characters leave 50. The box takes
		// no more than 300, so the label ends at 0.
		int limitLength = MAX_LENGTH - content.getText().toString().length();
		if (limitLength > -1) {
			String limitString = getResources().getString(
					R.string.feedback_text_limit);
			contentLimit.setText(String.format(limitString,
					String.valueOf(limitLength)));
		}
	}

	private void feedBack() {
		String contentStr = content.getText().toString();
		// The keyboard is hidden before validation, so it closes even when the text is rejected.
		Utils.collapseSoftInput(content);
        if(StringUtils.isNotEmpty(contentStr.trim())){
			if(isNetAvailable()){
				agent.feedback(contentStr);
				MyToast.toast(getSelf(), R.string.feed_back_success);
				((HomeFragmentActivity)getActivity()).showMenu();
				content.setText("");
			}else{
				MyToast.netError();
			}
        } else{
			MyToast.toast(getSelf(),R.string.feed_back_must_not_empty);
		}
	}

	public static class MenuFragment extends SherlockFragment{
		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setHasOptionsMenu(true);
		}

		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
			menu.add(FEED_BACK)
				.setIcon(R.drawable.actionbar_menu_feedback_selector)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			// The item is recognised by its title string, because it was added without an id. true
			// is returned for every item.
			if(item.getTitle().equals(FEED_BACK)){
				((FeedBackFragment) getTargetFragment()).feedBack();
			}
			return true;
		}
	}
}
