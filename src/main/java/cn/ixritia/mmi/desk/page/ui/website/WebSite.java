/*
 * Shows web-site categories in a list and the sites of the chosen category in a grid, both read
 * from the local database. onCreate binds the views, fills them through initData and then attaches
 * listeners, which rely on the adapters that initData creates. Clicking a category stores its
 * position, logs an analytics event and swaps the grid's items. Clicking a site logs an event and
 * opens WebSearch with that site's url.
 */
package cn.ixritia.mmi.desk.page.ui.website;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.model.WebSiteItem;
import cn.ixritia.mmi.desk.model.WebSiteType;
import cn.ixritia.mmi.desk.page.adapter.WebSiteItemAdapter;
import cn.ixritia.mmi.desk.page.adapter.WebSiteTypeAdapter;
import cn.ixritia.mmi.desk.page.base.BaseActivity;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;
import cn.ixritia.mmi.desk.util.NetWorkUtil;

import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WebSite extends BaseActivity {
	/**
	 * Static, so the selected category position is shared by every instance of this class. The
	 * type list's click handler writes it before it notifies the type adapter.
	 */
	public static int currentWebSiteItem = 0;
	private WebSiteTypeAdapter typeAdapter;
	private WebSiteItemAdapter itemAdapter;

	public MainActivity parent;
	private ListView webs;
	private GridView items;

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		parent = (MainActivity) getParent();
		this.setContentView(R.layout.activity_webs_2);

		initView();
		initData();
		setListener();
	}

	private void initView() {
		webs = (ListView) findViewById(R.id.web_types);
		items = (GridView) findViewById(R.id.web_items);
	}

	/**
	 * Walks the type cursor once and skips any type already in the list, as judged by equals. The
	 * grid starts with the items of the first type kept; with an empty cursor the item adapter is
	 * given null.
	 */
	private void initData() {
		Cursor cursor = DBManager.getInstance().getWebType();
		List<WebSiteType> list = new ArrayList<WebSiteType>();
		boolean first = true;
		List<WebSiteItem> webSiteItems = null;

		if (cursor.moveToFirst())
			do {
				WebSiteType lt = WebSiteType.cursorToWebSiteType(cursor);
				if (!list.contains(lt)) {
					list.add(lt);
					if (first) {
						webSiteItems = lt.getItems();
						first = false;
					}
				}
			} while (cursor.moveToNext());
		// Safe to close here because every row has already been copied into a WebSiteType.
		cursor.close();
		typeAdapter = new WebSiteTypeAdapter(this, list, webs);
		webs.setAdapter(typeAdapter);

		itemAdapter = new WebSiteItemAdapter(this, webSiteItems);
		items.setAdapter(itemAdapter);
	}

	private void setListener() {
		webs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				currentWebSiteItem = position;
				typeAdapter.notifyDataSetChanged();

				// Looks the type up again by the stored position, so the event id and the items
				// match the row just tapped.
				WebSiteType webSiteType = typeAdapter.getData().get(currentWebSiteItem);
				MobclickAgent.onEvent(WebSite.this, webSiteType.um_click_id);

				itemAdapter.setData(webSiteType.getItems());// adapter的换数据源的方式有待验证
				itemAdapter.notifyDataSetChanged();
			}
		});
		items.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
				WebSiteItem webSiteItem = (WebSiteItem) itemAdapter.getItem(position);
				MobclickAgent.onEvent(WebSite.this, webSiteItem.um_click_parent_id, webSiteItem.um_click_id);
				startActivity(new Intent(WebSite.this, WebSearch.class).putExtra("url", webSiteItem.url));
			};
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The category list loses its background drawable while no network is available, and gets
		// it back on a later resume once there is a connection.
		if(!NetWorkUtil.isNetworkAvailable(this)) {
			webs.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		} else {
			webs.setBackgroundResource(R.drawable.item_web_type_up);
		}
		MobclickAgent.onResume(this);
	}
	
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void webSiteRefresh() {
		super.webSiteRefresh();
		// Rebuilds both adapters from the database; currentWebSiteItem keeps its previous value.
		initData();
	}

	@Override
	public void showHint() {

	}
}
