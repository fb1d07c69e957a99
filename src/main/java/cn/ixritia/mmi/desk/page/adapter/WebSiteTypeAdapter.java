/*
 * Lists website categories as single text rows for the WebSite screen. It highlights the row whose
 * position equals the static WebSite.currentWebSiteItem. The selection is read only when a row is
 * bound, so changing it shows up after notifyDataSetChanged. The handler runs that for any message
 * it receives.
 */
package cn.ixritia.mmi.desk.page.adapter;

import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.model.WebSiteType;
import cn.ixritia.mmi.desk.page.ui.website.WebSite;

import java.util.List;

public class WebSiteTypeAdapter extends BaseAdapter {

	final int spacingDp = 10;
	final int colWidthDp = 50;
	final int rowHeightDp = 30;

	private WebSite myctx;
	private List<WebSiteType> data;

	public WebSiteTypeAdapter(WebSite ctx, List<WebSiteType> data,
			ListView webs) {
		this.myctx = ctx;
		this.data = data;

	}

	public List<WebSiteType> getData() {
		return data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public WebSiteType getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (null == convertView) {
			LayoutInflater inflater = myctx.getLayoutInflater();
			convertView = inflater.inflate(R.layout.item_web_site_type_2, null);
			holder = new ViewHolder();
			// The root of item_web_site_type_2 is cast directly to TextView, so that layout's root
			// view must be a TextView.
			holder.name = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// A recycled row always gets one of the two backgrounds, so a highlight never carries over
		// to an unselected position.
		if (position == WebSite.currentWebSiteItem) {
			// 选中
			holder.name.setBackgroundResource(R.drawable.item_web_type_down);
		} else {
			holder.name
					.setBackgroundResource(R.drawable.item_web_type_press_style);
		}
		WebSiteType webSiteType = getItem(position);
		holder.name.setText(webSiteType.name);
		return convertView;
	}

	/**
	 * Any message posted here redraws the list, for example after the selection or the data
	 * changes.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	};

	private class ViewHolder {
		TextView name;
	}

}
