/*
 * Builds the side menu: a list whose header shows login state and avatar, followed by five rows,
 * each of which opens a content fragment through the hosting HomeFragmentActivity. Because the
 * header sits at list position 0, the POSITION_* values are list positions, and MenuAdapter
 * subtracts one from them to find its own row index when highlighting. onActivityCreated fills the
 * rows, attaches the header and selects the hot-topic row. Clicks then either start login or swap
 * the content and move the highlight. updateUserInfo and loadUserAvatar refill the header views
 * bound in addHeaderView, using the MyAQuery helper held in aq.
 */
package com.renvanex.reader;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.reader.adapter.BaseListAdapter;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.fragment.CollectNewsListFragment;
import com.renvanex.reader.fragment.HotTopicFragment;
import com.renvanex.reader.fragment.MyColumnsFragment;
import com.renvanex.reader.model.Account;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MenuListFragment extends ListFragment implements
		View.OnClickListener {
	private TextView userName;
	private TextView loginBtnDesc;
	private ImageView loginBtn;
	/**
	 * List positions are counted with the login header at 0, so position 1 is the first menu row
	 * and 5 is the last.
	 */
	private static final int POSITION_LOGIN = 0;// 登陆菜单
	private static final int POSITION_HOT = 1;// 热点推荐菜单
	private static final int POSITION_MY_COLUMNS = 2;// 我的订阅菜单
	private static final int POSITION_MY_COLLECT = 3;// 我的收藏
	private static final int POSITION_FEED_BACK = 4;// 意见反馈
	private static final int POSITION_SETTING = 5;
	private MenuAdapter adapter;
	private MyAQuery aq;
	private List<MenuItem> menuItemList = new ArrayList<MenuItem>();

	public MenuListFragment() {
		setRetainInstance(true);
		aq = new MyAQuery(getActivity());
	}

	public static MenuListFragment newInstance() {
		return new MenuListFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.list, null);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// menuItemList is a field. With setRetainInstance(true), a second onActivityCreated on the
		// same instance runs here again, so the list is cleared before the five items are added.
		adapter = new MenuAdapter(getActivity());
		MenuItem item1 = new MenuItem("热点推荐",
				R.drawable.menu_icon_hot_topic_off,
				R.drawable.menu_icon_hot_topic_on);
		MenuItem item2 = new MenuItem("我的订阅",
				R.drawable.menu_icon_my_column_off,
				R.drawable.menu_icon_my_column_on);
		MenuItem item4 = new MenuItem("我的收藏",
				R.drawable.menu_icon_my_collect_off,
				R.drawable.menu_icon_my_collect_on);
		MenuItem item5 = new MenuItem("意见反馈",
				R.drawable.menu_icon_feed_back_off,
				R.drawable.menu_icon_feed_back_on);
		MenuItem item6 = new MenuItem("设置",
				R.drawable.menu_icon_setting_off, R.drawable.menu_icon_setting_on);

		menuItemList.clear();
		menuItemList.add(item1);
		menuItemList.add(item2);
		menuItemList.add(item4);
		menuItemList.add(item5);
		menuItemList.add(item6);
		adapter.setDataList(menuItemList);
		// The header is attached before setListAdapter, since older ListView versions accept
		// header views only before an adapter is set.
		addHeaderView();
		setListAdapter(adapter);
		// POSITION_HOT is 1, which setItemSelected turns into adapter index 0, the first row.
		hightLightClickedMenu(POSITION_HOT);// 第一个默认是选中的
	}

	// 添加登陆header
	public void addHeaderView() {
		View logonView = LayoutInflater.from(getActivity()).inflate(
				R.layout.header_view_logon, null);

		userName = (TextView) logonView.findViewById(R.id.user_name);
		loginBtnDesc = (TextView) logonView.findViewById(R.id.login_desc);
		loginBtn = (ImageView) logonView.findViewById(R.id.login_btn);

		// The avatar button takes its own clicks, so tapping it runs toLogin just as tapping the
		// header row at position 0 does.
		loginBtn.setOnClickListener(this);
		getListView().addHeaderView(logonView);
		// This must run only after the three header views above are found, since updateUserInfo
		// writes into them.
		updateUserInfo();
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Fragment newContent = null;
		String fragmentTag = null;
		int title = 0;
		// Example: a tap on the third menu row ('我的收藏') arrives as position 3, picks
		// CollectNewsListFragment and highlights adapter index 2.
		switch (position) {
		case POSITION_LOGIN:
			toLogin();
			break;
		case POSITION_HOT:
			newContent = HotTopicFragment.newInstance();
			fragmentTag = "HotTopicFragment";
			title = R.string.hot_topic;
			break;
		case POSITION_MY_COLUMNS:
			newContent = MyColumnsFragment.newInstance();
			fragmentTag = "MyColumnsFragment";
			title = R.string.my_subscibe;
			break;
		case POSITION_MY_COLLECT:
			newContent = CollectNewsListFragment.newInstance();
			fragmentTag = "CollectNewsListFragment";
			title = R.string.my_collect;
			break;
		case POSITION_FEED_BACK:
			newContent = FeedBackFragment.newInstance();
			fragmentTag = "FeedBackFragment";
			title = R.string.user_feedback;
			break;
		case POSITION_SETTING:
			newContent = SettingFragment.newInstance();
			fragmentTag = "SettingFragment";
			title = R.string.setting;
			break;
		// Any position outside 1 to 5 leaves newContent null, so no content switch happens,
		// although the highlight call below still runs.
		default:
			break;
		}

		if (newContent != null)
			switchFragment(newContent, fragmentTag, title);
		hightLightClickedMenu(position);
	}

	private void switchFragment(Fragment fragment, String fragmentTag, int title) {
		// Does nothing once the fragment is detached, or when the host is any activity other than
		// HomeFragmentActivity.
		if (getActivity() == null)
			return;
		if (getActivity() instanceof HomeFragmentActivity) {
			HomeFragmentActivity hfa = (HomeFragmentActivity) getActivity();
			hfa.switchContent(fragment, fragmentTag, title);
		}
	}

	private void hightLightClickedMenu(int position) {
		// The header row is skipped, so the previously highlighted menu row stays selected after a
		// login tap.
		if (position != POSITION_LOGIN) {
			adapter.setItemSelected(position);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * One menu row: its label and the drawable ids for the normal and the highlighted icon.
	 */
	private static class MenuItem {
		public MenuItem(String title, int notClickedIcon, int clickedIcon) {
			super();
			this.title = title;
			this.clickedIcon = clickedIcon;
			this.notClickedIcon = notClickedIcon;
		}

		public String title;
		public int clickedIcon;
		public int notClickedIcon;
	}

	public class MenuAdapter extends BaseListAdapter<MenuItem> {
		private int mItemSelected;

		public void setItemSelected(int position) {
			// Converts a list position to an adapter index by removing the header offset; list
			// position 2 becomes index 1.
			mItemSelected = position - 1;
		}

		public MenuAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(getContext()).inflate(
						R.layout.row, null);
			MenuItem m = getItem(position);
			ImageView icon = (ImageView) convertView
					.findViewById(R.id.row_icon);
			icon.setImageResource(m.notClickedIcon);
			TextView title = (TextView) convertView
					.findViewById(R.id.row_title);
			title.setText(m.title);

			// Recycled rows keep whatever arrow and icon state they last showed, so both branches
			// set both explicitly.
			if (mItemSelected == position) {
				convertView.findViewById(R.id.row_arrow).setVisibility(
						View.VISIBLE);
				((ImageView) convertView.findViewById(R.id.row_icon))
						.setImageResource(m.clickedIcon);
			} else {
				convertView.findViewById(R.id.row_arrow).setVisibility(
						View.GONE);
				((ImageView) convertView.findViewById(R.id.row_icon))
						.setImageResource(m.notClickedIcon);
			}
			return convertView;
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.login_btn:
			toLogin();
			break;

		default:
			break;
		}
	}

	private void toLogin() {
		// When the user is already logged in, this opens the avatar editor's photo chooser instead.
		if (!Account.isLogin()) {
			Intent intent = new Intent(getActivity(),
					LoginFragmentActivity.class);
			startActivity(intent);
		} else {
			new EditUserAvatarClickListener(getActivity()).onClick(loginBtn);
		}
	}

	// 更新用户信息
	public void updateUserInfo() {
		// The logged-in branch needs both a saved account and Account.isLogin(); otherwise the
		// header falls back to the default icon, the app name and a visible login prompt.
		Account account = Account.getSavedAccount();
		if (account != null && Account.isLogin()) {
			String userAvatar = Account.getUserAvatar();
			// Passing false makes loadUserAvatar take its non-cache branch.
			loadUserAvatar(userAvatar, false);
			aq.id(userName).text(account.getScreen_name());
			aq.id(loginBtnDesc).gone();
		} else {
			aq.id(loginBtn)
					.image(R.drawable.menu_icon_logon);
			aq.id(userName).text(R.string.app_name);
			aq.id(loginBtnDesc)
					.text(R.string.login_btn_desc);
			aq.id(loginBtnDesc).visible();
		}
	}

	public void loadUserAvatar(String userAvatar, boolean fromCache) {
		// An empty avatar name or an empty resolved URL leaves the current image in place.
		if (StringUtils.isNotEmpty(userAvatar)) {
			// 设置用户头像
			String userAvatarUrl = Account.getUserAvatarUrl(userAvatar,
					fromCache);
			if (StringUtils.isNotEmpty(userAvatarUrl)) {
				ELog.d("用户头像地址:" + userAvatarUrl);
				if (fromCache) {
					ELog.d("从缓存中获取用户头像");
					// 缓存中读取
					aq.id(loginBtn).image(userAvatarUrl);
				} else {
					ELog.d("重新获取缓存头像");
					// The two false flags, in AQuery's image(url, memCache, fileCache) form, skip
					// both caches so that the avatar is fetched again.
					aq.id(loginBtn).image(userAvatarUrl,
							false, false);
				}
			}
		}
	}
}
