/*
 * Thin wrapper over Apache HttpClient that sends one request per call, each with its own new
 * DefaultHttpClient. The two GET methods return the response body as a stream or as the raw entity
 * and leave reading it to the caller. The two POST methods read the whole body into a String, then
 * shut down that client's connection manager before returning.
 */
package cn.ixritia.mmi.desk.manager.net.http.proxy;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpProxy {
	public InputStream getInputStream(String url) throws ClientProtocolException, IOException
	{
		HttpGet request = new HttpGet(url);   
		HttpResponse httpResponse = new DefaultHttpClient().execute(request);   
		// The caller owns the returned stream and reads it from the live response; this method
		// does not shut its client down.
		return httpResponse.getEntity().getContent();
	}
	public HttpEntity getHttpEntity(String url) throws ClientProtocolException, IOException
	{
		HttpGet request = new HttpGet(url);   
		HttpResponse httpResponse = new DefaultHttpClient().execute(request);   
		return httpResponse.getEntity();
	}
	public String doPost(List<NameValuePair> param,String url) throws ClientProtocolException, IOException
	{
		HttpClient httpclient = new DefaultHttpClient();   
		HttpPost httppost = new HttpPost(url); 
		// UrlEncodedFormEntity writes the pairs as name=value joined by & in the body; the log
		// line below prints the URL followed by that body, as if it were a query string.
		httppost.setEntity(new UrlEncodedFormEntity(param));
		Log.i("HttpProxy", url+"?"+EntityUtils.toString(httppost.getEntity()));
    	HttpResponse response = httpclient.execute(httppost);   
    	String result = EntityUtils.toString(response.getEntity());
    	// Shutdown comes only after the body has been read into a String, because the entity is
    	// streamed from the connection being closed.
    	httpclient.getConnectionManager().shutdown();
    	return result;
	}
	public String doPost(String url) throws ClientProtocolException, IOException
	{
		HttpClient httpclient = new DefaultHttpClient();   
		HttpPost httppost = new HttpPost(url); 
    	HttpResponse response = httpclient.execute(httppost);   
    	// utf-8 is used only when the response declares no charset of its own; the form POST above
    	// uses the library's default in that case.
    	String result = EntityUtils.toString(response.getEntity(),"utf-8");
    	httpclient.getConnectionManager().shutdown();
    	return result;
	}
}
