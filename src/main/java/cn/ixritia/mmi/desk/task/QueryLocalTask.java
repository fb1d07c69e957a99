package cn.ixritia.mmi.desk.task;

import android.os.AsyncTask;

import cn.ixritia.mmi.desk.model.LocalSearchModel;
import cn.ixritia.mmi.desk.page.ui.SearchActivity;

import java.util.ArrayList;
import java.util.List;

public class QueryLocalTask extends AsyncTask<String, String, Integer> {

	private List<LocalSearchModel> appList;
	private SearchActivity searchActivity;

	public QueryLocalTask(SearchActivity search) {
		this.searchActivity = search;
		this.appList = new ArrayList<LocalSearchModel>();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Integer doInBackground(String... params) {
		String key = params[0];
		new QueryContact().query(searchActivity, appList, key);
		new QueryApp().query(searchActivity, appList, key);
		new QuerySMS().query(searchActivity, appList, key);
		return 0;
	}

	@Override
	protected void onPostExecute(Integer result) {

		searchActivity.queryForBack(appList);
		super.onPostExecute(result);
	}

}
