package cn.ixritia.mmi.desk.task;

import android.os.AsyncTask;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class ResponseStatusTask extends AsyncTask<String, Void, Integer> {

	private Integer responseCode;

	@Override
	public Integer doInBackground(String... params) {
		try {
			HttpHead httpHead = new HttpHead(params[0]);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse resp = httpClient.execute(httpHead);
			responseCode = resp.getStatusLine().getStatusCode();
		} catch (IOException e) {
		}
		return responseCode;
	}
}
