package cn.ixritia.mmi.desk.task;

import android.content.Context;
import android.os.AsyncTask;

import cn.ixritia.mmi.desk.manager.PropertyManager;
import cn.ixritia.mmi.desk.manager.net.http.proxy.HttpProxy;
import cn.ixritia.mmi.desk.model.PhoneState;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.message.BasicNameValuePair;

/**
 * 上传客户信息
 * 
 */
public class SubmitInofTask extends AsyncTask<String, String, Void> {

	private Context c;
	PhoneState state;
	String url = "http://report.example/i/p.aspx";
	boolean isSuccess = false;
	private final String customerid = "1001";

	public SubmitInofTask(Context context) {
		this.c = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(String... params) {
		state = new PhoneState(c);
		List<NameValuePair> param = new ArrayList<NameValuePair>();
		// 获取设备唯一id
		param.add(new BasicNameValuePair("id", state.id));
		// IMSI
		param.add(new BasicNameValuePair("imsi", state.imsi == null ? "" : state.imsi));
		// IMEI
		param.add(new BasicNameValuePair("imei", state.imei));
		// 手机品牌
		param.add(new BasicNameValuePair("brand", state.compony));
		// 手机型号
		param.add(new BasicNameValuePair("model", state.productName));
		// 屏幕分辨率
		param.add(new BasicNameValuePair("lcd", state.screenSize));
		// 操作系统
		param.add(new BasicNameValuePair("os", state.phonetype));
		// 系统版本
		param.add(new BasicNameValuePair("version", state.osVersion));
		// NetWorkType
		param.add(new BasicNameValuePair("net", state.netType + ""));
		// CellID
		param.add(new BasicNameValuePair("cell_id", state.cell_id));
		// UA
		param.add(new BasicNameValuePair("ua", ""));
		// 客户id
		param.add(new BasicNameValuePair("customerid", customerid));
		// 客户端唯一id
		param.add(new BasicNameValuePair("packageid", c.getPackageName()));
		// 当前插件版本
		param.add(new BasicNameValuePair("plugverssion", ""));
		param.add(new BasicNameValuePair("m", "1"));
		// 请求的是哪款客户端
		param.add(new BasicNameValuePair("p", "yzm"));

		try {
			String result = new HttpProxy().doPost(param, url);
			if (result == null) {
				isSuccess = false;
			} else {
				if ("0".equals(result.trim())) {
					isSuccess = true;
				} else {
					isSuccess = false;
				}
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		if (isSuccess) {
			PropertyManager.getInstance().setSendActivationMsg(true);
		} else {
			PropertyManager.getInstance().setSendActivationMsg(false);
		}
	}

}
