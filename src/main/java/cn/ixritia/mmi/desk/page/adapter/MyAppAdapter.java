/*
 * Backs the MyApps grid of Label entries, including a "shake" edit mode that wobbles icons and
 * shows delete marks. getView sizes each icon from the screen width, then picks an image. The
 * special names "add" and "qr" get asset images. Installed packages (is_install 2) get their
 * system icon, and is_install 3 entries are left with what the recycled row holds. Everything else
 * goes through getIcon, which tries CacheManager, then the SD card, then a background
 * LoadImgThread. Any message the thread sends to the handler calls notifyDataSetChanged, so the
 * grid redraws and looks up the icons again. chageShake copies the mode into AppContext as well as
 * this adapter.
 */
package cn.ixritia.mmi.desk.page.adapter;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixritia.mmi.desk.R;
import cn.ixritia.mmi.desk.app.AppContext;
import cn.ixritia.mmi.desk.manager.FileManager;
import cn.ixritia.mmi.desk.manager.cache.CacheManager;
import cn.ixritia.mmi.desk.model.Label;
import cn.ixritia.mmi.desk.page.ui.myapp.MyApps;
import cn.ixritia.mmi.desk.task.LoadImgThread;
import cn.ixritia.mmi.desk.util.NetWorkUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class MyAppAdapter extends BaseAdapter {
	private MyApps myApp;
	private List<Label> data;
	private int screenWidth;
	private boolean isShake = false;

	public MyAppAdapter(MyApps ctx, List<Label> data) {
		this.myApp = ctx;
		this.data = data;
		WindowManager wm = ctx.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// For example, a 720-pixel-wide display gives 600, so each icon is 600 / 4 = 150 pixels
		// square.
		screenWidth = display.getWidth() - 120;
	}

	public void setLabels(List<Label> labels) {
		this.data = labels;
	}

	public List<Label> getLabels() {
		return data;
	}

	/**
	 * Stores the flag both here and in AppContext, then redraws so every visible row starts or
	 * stops its animation.
	 */
	public void chageShake(boolean isShake) {
		this.isShake = isShake;
		// 保存是否摇晃的状态
		AppContext.getInstance().isShake = isShake;
		notifyDataSetChanged();
	}

	public boolean isShake() {
		return isShake;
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
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHold viewHold;
		if (convertView == null) {
			convertView = myApp.getLayoutInflater().inflate(
					R.layout.item_my_apps, null);
			viewHold = new ViewHold();
			viewHold.icon = (ImageView) convertView
					.findViewById(R.id.my_app_icon);
			viewHold.delete_mark = (ImageView) convertView
					.findViewById(R.id.delete_mark);
			viewHold.name = (TextView) convertView.findViewById(R.id.my_app_name);
			convertView.setTag(viewHold);
		} else
			viewHold = (ViewHold) convertView.getTag();

		// Changes the existing layout params in place on every bind, so recycled rows are resized
		// too.
		viewHold.icon.getLayoutParams().width = screenWidth / 4;
		viewHold.icon.getLayoutParams().height = screenWidth / 4;
		final Label app = (Label) getItem(position);
		viewHold.name.setText(app.name);
		// "add" and "qr" are special entries. They get fixed captions and asset images, decoded
		// once and then served from CacheManager under the asset file name, and their delete mark
		// is always hidden.
		if ("add".equals(app.name)) {
			viewHold.name.setText("添加更多");
			try {
				String key = "app_add_up.png";
				Bitmap b = CacheManager.getInstance().getBitmap(key);
				if (b == null) {
					InputStream in = myApp.getAssets().open(key);
					b = BitmapFactory.decodeStream(in);
					in.close();
					CacheManager.getInstance().cacheBitmap(key, b);
				}
				viewHold.icon.setImageBitmap(b);
			} catch (IOException e) {
			}
			viewHold.delete_mark.setVisibility(View.GONE);
		} else if ("qr".equals(app.name)) {
			viewHold.name.setText("二维码");
			try {
				String key = "qr_up.png";
				Bitmap b = CacheManager.getInstance().getBitmap(key);
				if (b == null) {
					InputStream in = myApp.getAssets().open(key);
					b = BitmapFactory.decodeStream(in);
					in.close();
					CacheManager.getInstance().cacheBitmap(key, b);
				}
				viewHold.icon.setImageBitmap(b);
			} catch (IOException e) {
			}
			viewHold.delete_mark.setVisibility(View.GONE);
		} else if (app.is_install == 2) {
			viewHold.name.setText(app.name);
			try {
				Drawable icon = myApp.getPackageManager().getApplicationIcon(
						app.url);
				viewHold.icon.setImageDrawable(icon);
			} catch (PackageManager.NameNotFoundException e) {

				e.printStackTrace();
			}
		} else if (app.is_install == 3) {
		} else {
			Bitmap icon = getIcon(app);
			if (icon != null) {
				viewHold.icon.setImageBitmap(icon);
			} else {
				String key = "my_app_default_up.png";
				Bitmap b = CacheManager.getInstance().getBitmap(key);
				try {
					if (b == null) {
						InputStream in = myApp.getAssets().open(key);
						b = BitmapFactory.decodeStream(in);
						in.close();
						CacheManager.getInstance().cacheBitmap(key, b);
					}
				} catch (Exception e) {
				}
				viewHold.icon.setImageBitmap(b);
				// opt 1 marks an entry that never shows a delete mark, here and again in the shake
				// check below.
				if (app.opt==1) {
					viewHold.delete_mark.setVisibility(View.GONE);
				}
			}
		}

		// The delete mark and wobble need shake mode, more than one entry, a non-special name and
		// opt other than 1.
		if (isShake && data.size() > 1 && !"add".equals(app.name) && !"qr".equals(app.name) && app.opt!=1) {
			viewHold.delete_mark.setVisibility(View.VISIBLE);

			// Swings between 3 and -3 degrees. Before the first layout getWidth returns 0, so a
			// freshly inflated row pivots at (0, 0) until it is rebound.
			Animation slideAni = new RotateAnimation(3f, -3f,
					viewHold.icon.getWidth() / 2,
					(viewHold.icon.getWidth() + viewHold.name.getWidth()) / 2);
			// 100 ms per swing, reversed and repeated forever, gives a continuous wobble until
			// clearAnimation is called.
			slideAni.setDuration(100);
			slideAni.setRepeatMode(Animation.REVERSE);
			slideAni.setRepeatCount(Animation.INFINITE);
			convertView.setAnimation(slideAni);

			slideAni.start();
		} else {
			// Clearing is needed because a recycled view may still carry the animation of a row
			// that was shaking.
			convertView.clearAnimation();
			viewHold.delete_mark.setVisibility(View.GONE);
		}
		return convertView;
	}

	private Bitmap getIcon(Label label) {
		Bitmap icon = null;
		if (label.icon != null && label.icon.startsWith("http://")) {
			Bitmap b;
			String key = label.icon.substring(label.icon.lastIndexOf("/") + 1);
			b = CacheManager.getInstance().getBitmap(key);
			if (b != null) {
				// 从缓存中
				icon = b;
			} else {
				// 从存储卡中
				b = FileManager.getInstance().loadBitmapFromSDCard(key);
				if (b != null) {
					CacheManager.getInstance().cacheBitmap(key, b);
					icon = b;
				} else {
					// 从网络中
					if (NetWorkUtil.isNetworkAvailable(myApp)) {
						// A null cache entry marks a download as in flight. Later binds of the
						// same key skip starting a second thread while that marker is present.
						if (!CacheManager.getInstance().isContainName(key)) {
							CacheManager.getInstance().cacheBitmap(key, null);
							LoadImgThread imgThread = new LoadImgThread(handler,
									label.icon);
							imgThread.start();
						}
					}
				}
			}
		} else {
			// 从asset中获取
			try {
				InputStream in = myApp.getAssets().open(label.icon);
				icon = BitmapFactory.decodeStream(in);
				in.close();
				if (icon != null) {
					CacheManager.getInstance().cacheBitmap(label.icon, icon);
				}
			} catch (IOException e) {
			}
		}
		return icon;
	}

	/**
	 * Created when the adapter is constructed, so the handler is bound to that thread's looper,
	 * and every message simply triggers a full redraw.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			notifyDataSetChanged();
		}
	};

	static class ViewHold {
		private ImageView icon;
		private ImageView delete_mark;
		private TextView name;
	}

}
