/*
 * Shows the user's saved apps as a grid built from database labels, always followed by two
 * synthetic tiles named qr and add. A normal tap launches an installed package or opens a web
 * app's URL in WebSearch. A long press puts the adapter into shake mode. In that mode a tap sends
 * a local app to the system uninstaller, or deletes a web entry after the user confirms. On
 * creation the activity also checks for a newer APK, first in local storage and otherwise over the
 * network, and updateVersion later offers to install it.
 */
package cn.ixritia.mmi.desk.page.ui.myapp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.app.db.DBManager;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.page.adapter.MyAppAdapter;
import cn.ixritia.mmi.desk.page.base.BaseActivity;
import cn.ixritia.mmi.desk.page.ui.MainActivity;
import cn.ixritia.mmi.desk.page.web.search.WebSearch;
import cn.ixritia.mmi.desk.task.CheckUpdateThread;
import cn.ixritia.mmi.desk.util.ApkUtil;
import cn.ixritia.mmi.desk.util.NetWorkUtil;
import cn.ixritia.mmi.desk.util.UpdateUtil;

import com.mobclick.android.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MyApps extends BaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private GridView myApps;
	private MyAppAdapter adapter;
	private MainActivity main = null ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_apps); 
	    main = (MainActivity) getParent();
	    initView();
	    initData();
		AppContext.getInstance().myApp = this;
		
		checkUpdate();// 检查是否有最新APK
	}
	
	@Override
	public void showHint() {
		
	}

	private void initView(){
		myApps = (GridView) findViewById(R.id.my_apps_grid);
		myApps.setOnItemClickListener(this);
		myApps.setOnItemLongClickListener(this);
	}
	
	public void initData(){
		List<Label> data = new ArrayList<Label>();	
		
		// Skips rows whose is_install is 3, the state set when a local app is found missing.
		// Duplicates, judged by Label equality, are added once.
		Cursor cc = DBManager.getInstance().getLabel();
		while(cc.moveToNext()){
			Label label = Label.cursorToLabel(cc);
			if(!data.contains(label)){
				if(label.is_install != 3){
					data.add(label);
				}
			}
		}
		cc.close();
		
		// The qr and add tiles are appended after the real apps on every rebuild; onItemClick
		// recognises them by name alone.
		Label l = new Label();
		l.name = "qr";
		data.add(l);
		Label l1 = new Label();
		l1.name = "add";
		data.add(l1);
		
		// The adapter is created once; later rebuilds only swap its label list and redraw.
		if(adapter == null) {
			adapter = new MyAppAdapter(this,data);
			myApps.setAdapter(adapter);
		} else{
			adapter.setLabels(data);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onResume() {
		MobclickAgent.onResume(this);
		// Reloads the grid every time this tab becomes visible, so installs or deletions made
		// elsewhere show up.
		myAppRefresh();
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Label app = (Label) adapter.getItem(position);
		if ("add".equals(app.name)) {
			adapter.chageShake(false);
			main.showPage(2);
		} else if ("qr".equals(app.name)) {
			adapter.chageShake(false);
			main.startScanActivity();
		} else if(adapter.isShake()){
			// For local apps (is_install 2), url holds the package name, used for every package
			// lookup and intent below.
			if(app.is_install == 2){//本地安装
				//卸载应用
				try {
					// Checks that the package still exists. If it is gone, the label is marked 3
					// so initData drops it, and no uninstall starts.
					getPackageManager().getPackageInfo(app.url, PackageManager.GET_ACTIVITIES); 
				} catch (PackageManager.NameNotFoundException e1) {
					e1.printStackTrace();
					Toast.makeText(this, "此应用已不存在", Toast.LENGTH_LONG).show();	
					DBManager.getInstance().updateLabelDisplay(3, app.url);	//更新当前app为已卸载状态
					initData();
					return;
				}
				Uri packageURI = Uri.parse("package:"+app.url);
				Intent intent = new Intent(Intent.ACTION_DELETE, packageURI);	
				// Shake mode is turned off before the system uninstall screen opens.
				adapter.chageShake(false);
				startActivity(intent);	
			}else{
				showDeleteDialog(app);
			}
		}else{
			if(app.is_install == 2){
				//直接打开应用
				Intent intent = getPackageManager().getLaunchIntentForPackage(app.url);
				// A null launch intent means no launchable package by that name; the tile stays
				// and the user is told to remove it.
				if(intent  != null){
					Log.i("MyApps", intent.toString());
					startActivity(intent);
				}else{
					Toast.makeText(this, "此应用不存在,请删除快捷方式!", Toast.LENGTH_LONG).show();
				}
			}else{// 网页应用   添加统计后打开
				MobclickAgent.onEvent(this, app.um_at_click_id,app.um_click_for_add_id); 
				startActivity(new Intent(this, WebSearch.class).putExtra("url", app.url));
			}
			
		}
		
	}
	
	/**
	 * 显示删除提示框
	 * 
	 * @param app
	 */
	private void showDeleteDialog(final Label app){
		Dialog dialog = new AlertDialog.Builder(this).setTitle("删除")
				.setMessage("确认删除该应用?")
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					// Removes the label from the adapter's list in place instead of re-reading the
					// database, then redraws. The broadcast asks the app center to refresh as
					// well.
					@Override
					public void onClick(DialogInterface dialog, int which) {							
						// 删除app
						DBManager.getInstance().deleteLabel(app._id);
						// 统计
						MobclickAgent.onEvent(MyApps.this, app.um_at_click_id,app.um_click_for_del_id);
						// 移除未安装应用
						adapter.getLabels().remove(app);
						// 通知app中心刷新
						sendBroadcast(new Intent(ACTION_APPCENTER));
						adapter.notifyDataSetChanged();
						dialog.dismiss();
						
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		dialog.show();	
	}

	@Override
	public void myAppRefresh() {
		super.myAppRefresh();
		initData();
	}

	@Override
	public void updateVersion() {
		AlertDialog.Builder builder = new AlertDialog.Builder(main); 
		builder.setTitle("提示"); 
		builder.setMessage("发现新版本,是否更新?"); 
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The APK is read again at confirmation time. For example, with a running
				// appVersion of 5, a file version of 6 starts the update, while a file version of
				// 5 shows the lost-version toast.
				File f = FileManager.getInstance().loadApkFile(); // apk
				if (f != null) {
					int version = ApkUtil
							.getInstance(
									MyApps.this
											.getApplicationContext())
							.getApkVersion(
									f.getAbsolutePath());
					if (AppContext.getInstance().osProperties.appVersion < version) {
						// 下载文件转移
						UpdateUtil.update(MyApps.this, f);
						// Once the file is handed to UpdateUtil, the main activity finishes and
						// the process exits.
						AppContext.getInstance().main.finish();
						System.exit(0);
					} else {
						Toast.makeText(MyApps.this,
								"抱歉,新版本丢失", Toast.LENGTH_SHORT)
								.show();
					}
				} else {
					Toast.makeText(MyApps.this, "抱歉,软件丢失",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.create().show();
	}

	@Override
	public void cancelDelete() {
		super.cancelDelete();
		if(adapter.isShake()){
			adapter.chageShake(false);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		Label app = (Label) adapter.getItem(position);
		// A long press on the add tile, or on a label with opt 1, does not start shake mode.
		// Returning true consumes the press, so no click follows it.
		if (!"add".equals(app.name) && app.opt != 1) {
			adapter.chageShake(true);
		}
		return true;
	}
	
	
	/**
	 * 是否更新 从缓存中判断 若有则更新 否则去请求更新
	 */
	private void checkUpdate() {
		//从本地SD卡最新APK判断
		File f = FileManager.getInstance().loadApkFile(); // apk
		// If the stored APK is newer than the running version, APP_UPDATE is broadcast and the
		// network check is skipped. An equal or older file falls through to that check.
		if (f != null) {
			int version = ApkUtil
					.getInstance(
							this
									.getApplicationContext())
					.getApkVersion(
							f.getAbsolutePath());
			if (AppContext.getInstance().osProperties.appVersion < version) {
				//发现新版本
				sendBroadcast(new Intent(APP_UPDATE));
				return;
			} 
		} 
		
		//没有最新APK  则进行网络判断  去请求服务器以更新数据
		if (NetWorkUtil.isNetworkAvailable(this)) {
			new CheckUpdateThread().start();
		}
	}
}
