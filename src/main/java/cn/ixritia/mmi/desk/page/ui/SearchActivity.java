/*
 * Search screen where a keyword box drives a result list: while typing, the list shows stored
 * auto-complete values, and on submit it either starts a background local query or opens a web
 * search page with the keyword appended to the chosen engine's URL. The engine is picked from a
 * popup list of subcategories read from the database. Its position is kept in the shared
 * AppContext field currentSearchIndex, so other screens see the same choice. localData and
 * localAdapter are shared by the typing, submit, local-query callback and history paths; each path
 * changes the list in place and then notifies the adapter. Voice input gathers recognizer text in
 * sb and puts it into the keyword box when recognition ends, which refreshes the list through the
 * text watcher.
 */
package cn.ixritia.mmi.desk.page.ui;

import android.content.AsyncQueryHandler;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.Contacts;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.model.Category;
import cn.ixritia.mmi.desk.model.LocalSearchModel;
import cn.ixritia.mmi.desk.model.SearchEngine;
import cn.ixritia.mmi.desk.model.SubCategory;
import cn.ixritia.mmi.desk.page.adapter.LocalSearchAdapter;
import cn.ixritia.mmi.desk.page.base.BaseActivity;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;
import cn.ixritia.mmi.desk.task.QueryLocalTask;
import cn.ixritia.mmi.desk.util.InitAutoCompleteValues;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.mobclick.android.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class SearchActivity extends BaseActivity implements OnClickListener, RecognizerDialogListener
{
	/**
	 * Engine subcategories from the database, with duplicates dropped; a position in this list is
	 * what currentSearchIndex and the popup adapter refer to.
	 */
	private List<SubCategory> data;
	/**
	 * Backing list of localAdapter; it is cleared and refilled in place so the adapter sees
	 * changes once notifyDataSetChanged is called.
	 */
	private List<LocalSearchModel> localData;
	public LocalSearchAdapter localAdapter;
	private PopupWindow popupWindow;
	private View popupLayout;
	private ListView popupList;
	private ListView resultList;
	private ImageView searchEngineIcon;
	private ImageView engines_tip;
	private ImageView speak;
	private ImageView clearText;
	private Button search;
	private EditText keyWord;
	/**
	 * Keyword from the "keyWord" extra; when non-empty it pre-fills the box once the listeners are
	 * attached.
	 */
	private String wd;
	/**
	 * categorys and menuList are parallel lists: index i in both belongs to the same category tab,
	 * and that tab's tag holds i.
	 */
	private List<Category> categorys;
	private ArrayList<TextView> menuList;
	private SubCategoryAdapter subAdapter;
	private Category currentCategory;
	private SearchEngine currentSearchEngine;
	
	/**
	 * Fallback search URL, used only when no subcategories were loaded.
	 */
	private String urlFailed = "http://search.example/union/u.jsp?p=page&site=2145958809&key=";
	
	/**
	 * Collects recognizer text across onResults calls until onEnd uses it and resets it.
	 */
	private StringBuilder sb = new StringBuilder();
	private RecognizerDialog iatDialog;
	/**
	 * searchLayout and voiceQRLayout swap visibility, so only one of them is shown at a time.
	 */
	private View searchLayout;
	private View voiceQRLayout;

	/**
	 * 分类菜单点击
	 */
	OnClickListener SlideMenuOnClickListener = new OnClickListener()
	{

		public void onClick(View v)
		{
			// The tag is the category index set in initCategory, so it also indexes menuList.
			int menuTag = Integer.parseInt(v.getTag().toString());
			currentCategory = categorys.get(menuTag);
			// The engine-list hint is shown only when the category has more than one engine; the
			// first engine becomes current either way.
			if (currentCategory.getEngines().size() > 1)
			{
				engines_tip.setVisibility(View.VISIBLE);
			}
			else
			{
				engines_tip.setVisibility(View.GONE);
			}
			currentSearchEngine = currentCategory.getEngines().get(0);
			if (currentSearchEngine != null)
			{
				searchEngineIcon.setImageBitmap(currentSearchEngine.getIcon(SearchActivity.this));
			}
			else
			{
				searchEngineIcon.setBackgroundResource(R.drawable.engine_3);
			}
			MobclickAgent.onEvent(SearchActivity.this, currentCategory.umTsClick);
			// Every tab is reset to its unselected background, with separate end pieces for the
			// first and last tab, and then the clicked one is marked. With four tabs, a click on
			// tag 3 gives tabs 0 to 2 the up backgrounds and tab 3 the last-tab down background.
			if (v.isClickable())
			{
				TextView textView = (TextView) v;
				for (int i = 0; i < menuList.size(); i++)
				{
					if (i == 0)
					{
						menuList.get(i).setBackgroundResource(R.drawable.navigation_up1);
					}
					else if (i == menuList.size() - 1)
					{
						menuList.get(i).setBackgroundResource(R.drawable.navigation_up2);
					}
					else
					{
						menuList.get(i).setBackgroundResource(R.drawable.navigation_up);
					}
				}
				if (menuTag == 0)
				{
					textView.setBackgroundResource(R.drawable.navigation_down1);
				}
				else if (menuTag == menuList.size() - 1)
				{
					menuList.get(menuTag).setBackgroundResource(R.drawable.navigation_down2);
				}
				else
				{
					menuList.get(menuTag).setBackgroundResource(R.drawable.navigation_down);
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		// The recognizer dialog is built before init and reports to this activity through
		// onResults and onEnd.
		iatDialog = new RecognizerDialog(this, "appid=" + getString(R.string.app_id));
		iatDialog.setListener(this);
		init();
	}
	
	@Override
	protected void onResume()
	{
		// Reloads the engine icon from the shared index, since another screen may have changed it.
		// When the adapter has no item there, a default subcategory is built so that an icon can
		// still be drawn.
		SubCategory sc = subAdapter.getItem(AppContext.getInstance().currentSearchIndex);
		if (sc == null)
		{
			sc = new SubCategory();
			sc.icon = "网页";
		}
		searchEngineIcon.setImageBitmap(sc.getIcon(this));
		super.onResume();
	}

	private void init()
	{
		this.wd = getIntent().getStringExtra("keyWord");
		// Order matters: initView loads data and builds the adapters, initHistory fills localData,
		// and setListener comes last so that pre-filling wd runs the text watcher against views
		// and a list that already exist.
		initView();
		initCategory(); // 分类菜单
		initHistory(); // 初始化历史记录
		setListener();
	}

	private void initView()
	{
		resultList = (ListView) findViewById(R.id.result_list);
		speak = (ImageView) findViewById(R.id.speak);
		searchEngineIcon = (ImageView) findViewById(R.id.search_engine);
		engines_tip = (ImageView) findViewById(R.id.search_engine_tip);
		clearText = (ImageView) findViewById(R.id.search_delete);
		search = (Button) findViewById(R.id.search_submit);
		keyWord = (EditText) findViewById(R.id.edit_text);
		// data must be loaded before SubCategoryAdapter is built on it.
		initSearchData();
		popupLayout = getLayoutInflater().inflate(R.layout.search_popup_window, null);
		popupList = (ListView) popupLayout.findViewById(R.id.search_popup_list);
		subAdapter = new SubCategoryAdapter(this, data);
		popupList.setAdapter(subAdapter);
		
		searchLayout = findViewById(R.id.title_search);
		voiceQRLayout = findViewById(R.id.title_voice_qr);
	}

	private void initSearchData()
	{
		data = new ArrayList<SubCategory>();
		Cursor c = DBManager.getInstance().getSubCategory();
		// Each row becomes a SubCategory; a row equal to one already in the list is skipped, so
		// later positions move up past duplicates.
		if (c != null && c.moveToFirst())
		{
			do
			{
				SubCategory sc = SubCategory.cursorToModel(c);
				if (!data.contains(sc))
				{
					data.add(sc);
				}
			} while (c.moveToNext());
		}
		c.close();
	}

	private void setListener()
	{
		speak.setOnClickListener(this);
		searchEngineIcon.setOnClickListener(this);
		clearText.setOnClickListener(this);
		search.setOnClickListener(this);
		engines_tip.setOnClickListener(this);
		findViewById(R.id.btn_voice).setOnClickListener(this);
		findViewById(R.id.btn_qr).setOnClickListener(this);
		findViewById(R.id.voice_qr_cancel).setOnClickListener(this);

		popupList.setOnItemClickListener(new OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The popup is showing while its items are clicked, so this call dismisses it.
				getPopupWindow(null);
				// Only a changed position updates the shared index and the icon.
				if (AppContext.getInstance().currentSearchIndex != position)
				{
					AppContext.getInstance().currentSearchIndex = position;
					searchEngineIcon.setImageBitmap(data.get(position).getIcon(SearchActivity.this));
				}
			}
		});
		keyWord.setOnEditorActionListener(new OnEditorActionListener()
		{

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
			{
				// The keyboard's search action submits; returning false leaves the event to
				// default handling as well.
				if (actionId == EditorInfo.IME_ACTION_SEARCH)
				{
					search();
				}
				return false;
			}
		});

		keyWord.addTextChangedListener(new TextWatcher()
		{

			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				Log.d("onTextChanged", "" + s);
			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				Log.d("beforeTextChanged", "" + s);
			}

			public void afterTextChanged(Editable s)
			{
				// Non-empty text swaps the voice button for the submit and clear buttons; empty
				// text brings voice back and hides clear while keeping its space.
				if (s.length() > 0)
				{
					speak.setVisibility(View.GONE);
					search.setVisibility(View.VISIBLE);
					clearText.setVisibility(View.VISIBLE);
				}
				else
				{
					speak.setVisibility(View.VISIBLE);
					search.setVisibility(View.GONE);
					clearText.setVisibility(View.INVISIBLE);
				}
				Log.d("afterTextChanged", s.toString());
				// Every change rebuilds the list from the auto-complete values for the current
				// text.
				initAutoEditText(s.toString());
			}
		});
		if (wd != null && !"".equals(wd))
		{
			keyWord.setText(wd);
			// Moves the cursor to the end of the pre-filled keyword.
			keyWord.setSelection(wd.length());
			
		}
		resultList.setOnItemClickListener(new OnItemClickListener()
		{

			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				itemClick(position);
			}
		});

	}

	/**
	 * 变化listview
	 * 
	 * @param title
	 *            关键字
	 */
	private void initAutoEditText(String title)
	{
		// Builds the list and adapter if none exist yet, then replaces the contents in place.
		if(localData == null) {
			localData = new ArrayList<LocalSearchModel>();
			localAdapter = new LocalSearchAdapter(this, localData);
			resultList.setAdapter(localAdapter);
		}
		
        localData.clear();
        localData.addAll(InitAutoCompleteValues.getValues(title));
        localAdapter.notifyDataSetChanged();
        // An empty list gets a transparent color background and a non-empty one the transparent
        // drawable; search and queryForBack repeat this pair.
        if(localData.size()<1){
        	resultList.setBackgroundColor(getResources().getColor(R.color.transparent));
        }else{
        	resultList.setBackgroundResource(R.drawable.transparent);
        }
	}

	/**
	 * One tab per stored category, tagged with its index into categorys and menuList.
	 */
	private void initCategory()
	{
		categorys = new ArrayList<Category>();
		menuList = new ArrayList<TextView>();
		LinearLayout tabs = (LinearLayout) findViewById(R.id.search_category_tabs);
		Cursor c = DBManager.getInstance().getCategorys();
		// A fresh cursor starts before the first row, so moveToNext visits every row.
		while (c.moveToNext())
		{
			Category category = Category.cursorToCategory(c);
			TextView tab = new TextView(this);
			tab.setText(category.name);
			// The tag is taken before the add, so the first tab gets 0, the second 1, and so on.
			tab.setTag(categorys.size());
			tab.setOnClickListener(SlideMenuOnClickListener);
			categorys.add(category);
			menuList.add(tab);
			// Zero width with weight 1 splits the row equally among the tabs.
			tabs.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		}
		c.close();
	}

	/**
	 * 初始化历史记录
	 */
	private void initHistory()
	{
		localData = new ArrayList<LocalSearchModel>();
		// An empty keyword fetches the values shown before anything is typed.
		localData.addAll(InitAutoCompleteValues.getValues(""));
		localAdapter = new LocalSearchAdapter(this, localData);
		resultList.setAdapter(localAdapter);
	}

	public void onClick(View v)
	{
		int id = v.getId();
		switch (id)
		{
			case R.id.search_engine:
			case R.id.search_engine_tip:
				// The engine icon and its hint both toggle the engine popup, anchored under the
				// clicked view.
				getPopupWindow(v);
				break;
			case R.id.search_delete:
				// Clearing the text runs the watcher, which brings the voice button back.
				keyWord.setText("");
				break;
			case R.id.search_submit:
				search();
				break;
			case R.id.speak: // 语音输入
				searchLayout.setVisibility(View.INVISIBLE);
				voiceQRLayout.setVisibility(View.VISIBLE);
				break;
			case R.id.voice_qr_cancel:
				searchLayout.setVisibility(View.VISIBLE);
				voiceQRLayout.setVisibility(View.INVISIBLE);
				break;
			case R.id.btn_voice: // 语音输入
				MobclickAgent.onEvent(this, AppContext.UMCLICK_FOR_SPEAK);
				// The box is cleared before the dialog opens, so recognized text replaces the old
				// keyword.
				keyWord.setText("");
				iatDialog.setEngine("vsearch", null, null);
				iatDialog.show();
				break;
			case R.id.btn_qr: // 启动扫描二维码
				// The keyboard is hidden and this screen finished before the main screen starts
				// scanning.
				hideSoftInput();
				finish();
				AppContext.getInstance().main.startScanActivity();
				break;
		}
	}

	private void getPopupWindow(View v)
	{
		if (popupWindow == null)
		{
			// Built once on first use, with a fixed width of 234 px and wrapped height, and
			// focusable so it takes input while shown.
			popupWindow = new PopupWindow(popupLayout, 234, LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		// Each call toggles: it shows the popup when hidden and dismisses it when showing.
		if (!popupWindow.isShowing())
		{
			popupWindow.showAsDropDown(v, 19, -1);
		}
		else
		{
			popupWindow.dismiss();
		}
	}

	private void search()
	{
		// A keyword that is blank after trimming does nothing.
		String kw = keyWord.getText().toString().trim();
		if (!"".equals(kw))
		{
			// The suggestion list is emptied before new results or the history entry are added.
			if (localData != null)
			{
				localData.clear();
				localAdapter.notifyDataSetChanged();
	            if(localData.size()<1){
	            	resultList.setBackgroundColor(getResources().getColor(R.color.transparent));
	            }else{
	            	resultList.setBackgroundResource(R.drawable.transparent);
	            }
			}
			SubCategory currentSub;
			if (data == null || data.size() == 0)
			{
				currentSub = new SubCategory();
				currentSub.url = urlFailed;
			}
			else
			{
				// Uses the subcategory at the shared engine index.
				currentSub = data.get(AppContext.getInstance().currentSearchIndex);
			}
			// The subcategory named "本地搜索" runs a device query instead of opening a web page.
			if ("本地搜索".equals(currentSub.name))
			{
				localQuery(kw);
			}
			else
			{
				// The keyword is appended URL-encoded, so the stored url must end ready to take it,
				// e.g. urlFailed ends in "key=" and a search for "news" opens "...&key=news".
				startActivity(new Intent(this, WebSearch.class).putExtra("url", currentSub.url + Uri.encode(kw)));
				MobclickAgent.onEvent(this, currentSub.um_click);
			}
			// On both paths the keyword is stored in the database and placed at the top of the
			// list as a history entry.
			DBManager.getInstance().insertAutoValues(kw);
			addHistoryCurrent(kw);
		}

	}

	/**
	 * The latest local query task; an earlier one that is not yet cancelled is cancelled before a
	 * new one starts.
	 */
	QueryLocalTask qlt;

	private void localQuery(String key)
	{
		if(localAdapter == null) {
			localData = new ArrayList<LocalSearchModel>();
			localAdapter = new LocalSearchAdapter(this, localData);
			resultList.setAdapter(localAdapter);
		}
		if (qlt != null && !qlt.isCancelled())
		{
			qlt.cancel(true);
		}
		// Stays false until queryForBack runs, so itemClick ignores list clicks meanwhile.
		isFinish = false;
		qlt = new QueryLocalTask(this);
		qlt.execute(key);
	}
	
	/**
	 * 本地搜索返回
	 */
	public void queryForBack(List<LocalSearchModel> result) {
		// Receives the task's results, replaces the list contents in place, and marks the query as
		// finished.
		if(localData!=null) {
			localData.clear();
			localData.addAll(result);
		}
		if(localAdapter!=null) {
			localAdapter.notifyDataSetChanged();
		}
		if(localData.size()<1){
        	resultList.setBackgroundColor(getResources().getColor(R.color.transparent));
        }else{
        	resultList.setBackgroundResource(R.drawable.transparent);
        }
		isFinish = true;
	}

	private void itemClick(int position)
	{
		// Clicks are ignored while a local query is pending. Otherwise an app entry launches the
		// app, a contact opens through a lookup query, a message opens its conversation by session
		// id, and a history entry runs its text as a new search.
		if(isFinish){
			LocalSearchModel lm = (LocalSearchModel) localAdapter.getItem(position);
			if (lm.type == LocalSearchModel.APP)
			{
				openLocalApp(lm.packageName);
			}
			else if (lm.type == LocalSearchModel.CONTACT)
			{
				query(lm.contact_id);
			}
			else if (lm.type == LocalSearchModel.SMS)
			{
				Intent i = new Intent();
				i.setData(Uri.parse("content://mms-sms/conversations/" + lm.session_id));
				i.setAction(Intent.ACTION_VIEW);

				startActivity(i);
			}
			else if (lm.type == LocalSearchModel.HISTORY)
			{
				keyWord.setText(lm.text);
				keyWord.setSelection(lm.text.length());
				search();
			}
		}
	}

	private void addHistoryCurrent(String history)
	{
		// Puts the keyword first in the list as a history entry.
		LocalSearchModel lh = new LocalSearchModel();
		lh.text = history;
		lh.type = LocalSearchModel.HISTORY;
		localData.add(0, lh);
		localAdapter.notifyDataSetChanged();
		resultList.setBackgroundResource(R.drawable.transparent);
	}

	private void openLocalApp(String appPackageName)
	{
		// Looks up the package's launcher activities. With none it shows a toast; otherwise it
		// starts the first match by explicit component.
		Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
		resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		resolveIntent.setPackage(appPackageName);
		List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, PackageManager.GET_ACTIVITIES);
		if (apps.size() == 0)
		{
			Toast.makeText(this, "无法启动该应用", Toast.LENGTH_SHORT).show();
			return;
		}
		ResolveInfo ri = apps.get(0);
		if (ri != null)
		{
			String className = ri.activityInfo.name;
			ComponentName cn = new ComponentName(appPackageName, className);
			Intent intent = new Intent();
			intent.setComponent(cn);
			startActivity(intent);
		}
		else
		{
			Toast.makeText(this, "无法启动该应用", Toast.LENGTH_SHORT).show();
		}
	}

	private QueryHandler mQueryHandler;

	/**
	 * Runs contact lookups on the content resolver without blocking the UI. On completion, the
	 * first row's id and lookup key (columns 0 and 1 of the projection set in query) build a
	 * lookup URI that is opened for viewing.
	 */
	private class QueryHandler extends AsyncQueryHandler
	{
		public QueryHandler(ContentResolver cr)
		{
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor)
		{
			Uri lookupUri = null;
			boolean trigger = false;
			try
			{
				// Token 0 is the token query passes to startQuery.
				if (token == 0 && cursor != null)
				{
					if (cursor.moveToFirst())
					{
						long contactId = cursor.getLong(0);
						// 通过查询ContentProvider表，获得主键lookup
						String lookupKey = cursor.getString(1);
						lookupUri = Contacts.getLookupUri(contactId, lookupKey);
						trigger = true;
					}
				}
			}
			finally
			{
				// The cursor is closed even if reading throws, and the contact is opened only
				// after that.
				if (cursor != null)
				{
					cursor.close();
				}
			}
			if (trigger && lookupUri != null)
			{
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				intent.setData(lookupUri);
				startActivity(intent);

			}

		}
	}

	public void query(Uri mContactUri)
	{
		// The handler is created on first use and reused afterwards.
		if (mQueryHandler == null)
		{
			mQueryHandler = new QueryHandler(this.getContentResolver());
		}
		String[] CONTACT_LOOKUP_PROJECTION = { Contacts._ID, Contacts.LOOKUP_KEY };
		mQueryHandler.startQuery(0, null, mContactUri, CONTACT_LOOKUP_PROJECTION, null, null, null);
	}

	public void onEnd(SpeechError error)
	{
		// When recognition ends, non-empty gathered text restores the search bar, fills the box
		// and empties the buffer. Empty text leaves the voice panel and buffer as they are.
		String key = sb.toString().trim();
		if (!"".equals(key))
		{
			searchLayout.setVisibility(View.VISIBLE);
			voiceQRLayout.setVisibility(View.INVISIBLE);
			keyWord.setText(key);
			sb.setLength(0);
			keyWord.setSelection(key.length());
		}
	}

	public void onResults(ArrayList<RecognizerResult> results, boolean isLast)
	{
		// Each batch is appended to sb; batches "hello " and "world" leave "hello world" for
		// onEnd.
		StringBuilder builder = new StringBuilder();
		for (RecognizerResult recognizerResult : results)
		{
			builder.append(recognizerResult.text);
		}
		sb.append(builder);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
        // Item id 2 is the id handled in onOptionsItemSelected.
        menu.add(1, 2, 1, "清除历史记录");
        return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		switch (item.getItemId())
		{
			case 2:
				// The list is cleared only when its first entry is history, so local results stay;
				// stored history is deleted either way.
				if (localData.size() > 0 && localData.get(0).type == LocalSearchModel.HISTORY)
				{
					localData.clear();
					localAdapter.notifyDataSetChanged();
				}
				
				DBManager.getInstance().deleteHistory();
				break;
		}
		return true;
	}

	private void hideSoftInput() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm.isActive()) {
			imm.hideSoftInputFromWindow(keyWord.getWindowToken(), 0);
		}
	}
	
	/**
	 * True while no local query is pending; it starts true so history entries can be clicked right
	 * away.
	 */
	private boolean isFinish = true;
}
