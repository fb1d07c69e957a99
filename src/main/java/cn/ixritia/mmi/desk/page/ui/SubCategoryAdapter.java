/*
 * Fills the search-engine popup list. Each row shows one SubCategory's icon and name, and rows are
 * reused through a ViewHold stored as the view's tag. The list must not be null, because getCount
 * reads its size directly.
 */
package cn.ixritia.mmi.desk.page.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.model.SubCategory;

import java.util.List;

/**
 * 搜索引擎弹出列表：图标加名称
 */
public class SubCategoryAdapter extends BaseAdapter {

	private Activity activity;
	private List<SubCategory> data;

	public SubCategoryAdapter(Activity activity, List<SubCategory> data) {
		this.activity = activity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	/**
	 * Past the end there is no item: null.
	 */
	@Override
	public SubCategory getItem(int position) {
		// getView only asks for positions below getCount, so it never gets this null.
		return position < data.size() ? data.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			// The holder is built only when a new row is inflated and is kept as the row's tag. A
			// reused row therefore skips the findViewById lookups.
			convertView = activity.getLayoutInflater().inflate(R.layout.search_popup_item, null);
			viewHold = new ViewHold();
			viewHold.icon = (ImageView) convertView.findViewById(R.id.icon);
			viewHold.name = (TextView) convertView.findViewById(R.id.name);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		SubCategory sc = getItem(position);
		// The activity is passed as the context getIcon uses to produce the bitmap.
		viewHold.icon.setImageBitmap(sc.getIcon(activity));
		viewHold.name.setText(sc.name);
		return convertView;
	}

	/**
	 * The icon and name views of a single row.
	 */
	static class ViewHold {
		private ImageView icon;
		private TextView name;
	}
}
