package com.renvanex.reader.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.renvanex.reader.ColumnsListActivity;
import com.renvanex.reader.R;
import com.renvanex.reader.aquery.MyAQuery;
import com.renvanex.reader.commons.APIAgent;
import com.renvanex.reader.model.Category;

/**
 * 订阅中心分类列表Adapter，点击分类打开该分类的栏目列表
 */
public class CategoryAdapter extends BaseListAdapter<Category> implements AdapterView.OnItemClickListener {

	private Context mContext;
	private MyAQuery aq;
	private AbsListView absListView;
	/**
	 * 从首页订阅入口进入时为true：栏目列表以请求码9打开，"开始阅读"的结果经BaseActivity一路传回首页
	 */
	private boolean forSubscribe;

	public CategoryAdapter(Context context, AbsListView absListView, MyAQuery aq) {
		this(context, absListView, aq, false);
	}

	public CategoryAdapter(Context context, AbsListView absListView, MyAQuery aq, boolean forSubscribe) {
		super(context);
		this.mContext = context;
		this.aq = aq;
		this.absListView = absListView;
		this.forSubscribe = forSubscribe;
		absListView.setOnItemClickListener(this);
	}

	class ViewHolder {
		TextView name;
		TextView columnNum;
		ImageView pic;
		ImageView status;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// 分类行与栏目行同样是"图标、名称、数目、新标识"，沿用栏目行布局，不显示订阅框
			convertView = getInflater().inflate(R.layout.item_columns, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.name);
			holder.columnNum = (TextView) convertView.findViewById(R.id.column_update_nums);
			holder.pic = (ImageView) convertView.findViewById(R.id.pic);
			holder.status = (ImageView) convertView.findViewById(R.id.status);
			convertView.findViewById(R.id.is_subscibed).setVisibility(View.GONE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Category category = getItem(position);
		aq.id(holder.name).text(category.getName());
		aq.id(holder.columnNum).text(String.valueOf(category.getColumn_num()));
		aq.id(holder.pic).listImages(APIAgent.getCategoryPicUrl(category.getId()));
		if (category.isNew()) {
			aq.id(holder.status).visible();
		} else {
			aq.id(holder.status).gone();
		}
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		int headerViewsCount = ((ListView) absListView).getHeaderViewsCount();
		if (position >= headerViewsCount) {
			Intent intent = new Intent(mContext, ColumnsListActivity.class);
			intent.putExtra("CATEGORY", getItem(position - headerViewsCount));
			if (forSubscribe) {
				((Activity) mContext).startActivityForResult(intent, 9);
			} else {
				mContext.startActivity(intent);
			}
		}
	}
}
