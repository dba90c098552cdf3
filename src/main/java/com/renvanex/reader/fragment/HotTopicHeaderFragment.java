/*
 * Shows one topic column as a pager page, with its name and image. The column comes from the
 * constructor field or, when the page was rebuilt with the no-argument constructor, from the
 * "COLUMNS" argument in onActivityCreated. Tapping the image while the network is available
 * requests that topic's news, with a loading dialog during the request. A non-empty reply is
 * cached under the column id and opens the topic news list, while an empty one shows a toast.
 */
package com.renvanex.reader.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.renvanex.reader.R;
import com.renvanex.reader.base.activity.BaseFragment;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.commons.APIRequest;
import com.renvanex.reader.model.Columns;
import com.renvanex.reader.model.News;
import com.renvanex.reader.utils.ELog;
import com.renvanex.reader.utils.NetUtils;
import com.renvanex.reader.widgets.LoadingDialog;
import com.renvanex.reader.widgets.MyToast;

import java.util.List;

public class HotTopicHeaderFragment extends BaseFragment {

	private Columns columns;
	private ImageView originalPic;
	private TextView title;
	private LoadingDialog loadingDialog;

	public static HotTopicHeaderFragment newInstance(Columns columns) {
		return new HotTopicHeaderFragment(columns);
	}

	/**
	 * The column is held in a field, which the retained instance keeps, and in the arguments, from
	 * which onActivityCreated takes it when the system rebuilt the page with the no-argument
	 * constructor.
	 */
	public HotTopicHeaderFragment(Columns columns) {
		this.columns = columns;
		setRetainInstance(true);
		Bundle args = new Bundle();
		args.putSerializable("COLUMNS", columns);
		setArguments(args);
	}

	/**
	 * Needed for the system to re-create the fragment; columns then stays null until
	 * onActivityCreated reads the arguments.
	 */
	public HotTopicHeaderFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the layout's root layout parameters are not applied.
		View view = inflater.inflate(R.layout.item_news_new, null);
		loadingDialog = LoadingDialog.getDefault(getSelf());
		title = (TextView) view.findViewById(R.id.title);
		originalPic = (ImageView) view.findViewById(R.id.original_pic);

		originalPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// When the network is unavailable, a tap sends no request and shows nothing.
				if (NetUtils.isAvailable()) {
					ELog.d("去获取专题的新闻列表");
					agent.getTopicNewsList(columns.getId(),
							new APIAgent.BaseRequestFinishedListener() {
								@Override
								public void onRequest(APIRequest request) {
									loadingDialog.show();
								}

								@Override
								public void onError(AjaxStatus status) {
									loadingDialog.dismiss();
								}

								@Override
								public void onResponse(APIRequest request,
										String jsonStr, AjaxStatus status) {
									super.onResponse(request, jsonStr, status);
									// Dismissed on both the response and the error path, so the
									// dialog shown in onRequest never stays open.
									loadingDialog.dismiss();
									List<News> newsList = News
											.parseTopicNewsList(jsonStr,
													columns.getId());
									if (newsList == null
											|| newsList.isEmpty()) {
										MyToast.toast(getActivity(), "没有数据");
									} else {
										// Cached under the column id before opening the topic list
										// with the same items.
										News.setNewsListCache(columns.getId(),
												newsList);
										News.goTopicNewsListActivity(
												getActivity(), newsList,
												columns);
									}
								}
							});
				}

			}

		});
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// After a rebuild with the no-argument constructor the field is empty, so the column is
		// taken from the arguments set by the other constructor.
		if (columns == null) {
			columns = (Columns) getArguments().getSerializable("COLUMNS");
		}
		title.setText(columns.getName());
		aq.id(originalPic).visible();
		aq.id(originalPic).image(checkImageUrl(columns.getImage_url()));
	}
}
