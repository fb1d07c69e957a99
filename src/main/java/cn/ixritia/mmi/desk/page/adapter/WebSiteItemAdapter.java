/*
 * Fills a grid of web sites: each cell is a TextView that shows one WebSiteItem's name, inflated
 * with the WebSite activity's inflater. setData only swaps the list reference, so the grid shows
 * the new list once the adapter is notified of the change.
 */
package cn.ixritia.mmi.desk.page.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.model.WebSiteItem;
import cn.ixritia.mmi.desk.page.ui.website.WebSite;

import java.util.List;

/**
 * 网址格子。data为null时（没有分类）为空
 */
public class WebSiteItemAdapter extends BaseAdapter {

	private WebSite myctx;
	private List<WebSiteItem> data;

	public WebSiteItemAdapter(WebSite ctx, List<WebSiteItem> data) {
		this.myctx = ctx;
		this.data = data;
	}

	public void setData(List<WebSiteItem> data) {
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list counts as zero items. The grid then asks for no positions, so getItem and
		// getView never read the null list.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The inflated layout's root is the TextView itself.
		if (convertView == null) {
			// Inflated without a parent, so layout_ attributes on the layout's root are not
			// applied.
			convertView = myctx.getLayoutInflater().inflate(R.layout.item_web_site_item, null);
		}
		((TextView) convertView).setText(data.get(position).name);
		return convertView;
	}
}
