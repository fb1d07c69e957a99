/*
 * Shows local search results from a list of LocalSearchModel, recycling rows through a view
 * holder. Contact, SMS and history results get fixed drawables as their icon background, and app
 * results use the model's own appIcon drawable. The list is held by reference, so the caller's
 * changes appear after notifyDataSetChanged.
 */
package cn.ixritia.mmi.desk.page.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.model.LocalSearchModel;
import cn.ixritia.mmi.desk.page.ui.SearchActivity;

import java.util.List;

public class LocalSearchAdapter extends BaseAdapter {

	private List<LocalSearchModel> data;
	private SearchActivity searchActivity;

	public LocalSearchAdapter(SearchActivity searchActivity,List<LocalSearchModel> data) {
		this.searchActivity=searchActivity;
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so callers cannot use ids to tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		// Rows are inflated once. Recycled rows reuse the views stored in the tag, which avoids
		// repeated findViewById calls.
		if (convertView == null) {
			convertView = searchActivity.getLayoutInflater()
					.inflate(R.layout.item_local_search, null);
			viewHold = new ViewHold();
			viewHold.icon = (ImageView) convertView
					.findViewById(R.id.item_icon);
			viewHold.name = (TextView) convertView.findViewById(R.id.item_text);
			convertView.setTag(viewHold);
		} else {
			viewHold = (ViewHold) convertView.getTag();
		}
		LocalSearchModel model=(LocalSearchModel) getItem(position);
		// A type that matches none of the four branches keeps the icon background left over from
		// the recycled row.
		if(model.type==LocalSearchModel.CONTACT){
			viewHold.icon.setBackgroundResource(R.drawable.icon_contact_sr);
		}else if(model.type==LocalSearchModel.APP){
			// Only the app branch sets the icon visible, and no branch hides it.
			viewHold.icon.setVisibility(View.VISIBLE);
			viewHold.icon.setBackgroundDrawable(model.appIcon);
		}else if(model.type==LocalSearchModel.SMS){
			viewHold.icon.setBackgroundResource(R.drawable.icon_message_sr);
		}else if(model.type==LocalSearchModel.HISTORY){
			viewHold.icon.setBackgroundResource(R.drawable.ic_local_item);
		}		
		viewHold.name.setText(model.text);
		return convertView;
	}

	static class ViewHold {
		private ImageView icon;
		private TextView name;
	}

}
