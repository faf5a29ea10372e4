/*
 * Sends a form-encoded HTTP POST to BASEURL plus a method name on an AsyncTask, then passes the
 * outcome to an OnReturnListener on the UI thread. doInBackground checks connectivity first; with
 * no network it returns "2", and on an exception it returns null. getResultFromNet returns the
 * body for status 200, or a marker string "500" or "504" for other statuses. onPostExecute turns
 * each marker and null into onNetworkFail with a fixed message and anything else into onSuccess,
 * then calls onFinish.
 */
package com.minovan.util.net;

import android.content.Context;
import android.os.AsyncTask;

import com.minovan.util.PublicTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class WebTask extends AsyncTask<List<NameValuePair>, Integer, Object>{

	/**
	 * The method name is appended directly, so it becomes the value of the trailing a= query
	 * parameter.
	 */
	public final static String BASEURL="http://www.photoapp.example/api.php?op=jiekou&a=";
	
	OnReturnListener listener;
	/**
	 * Optional; while it is null, no progress UI is shown.
	 */
	ProgressInterface progressInteface;
	String methodName;
	Context context;
	
	public WebTask(Context context,String methodName,OnReturnListener l){
		this.methodName=methodName;
		listener=l;
		this.context=context;
	}
	
	/**
	 * Returns this so it can be chained before execute; it must be set before execute, because
	 * onPreExecute reads it.
	 */
	public WebTask setProgressInterface(ProgressInterface l){
		progressInteface=l;
		return this;
	}
	
	@Override
	protected Object doInBackground(List<NameValuePair>... params) {
		String path = BASEURL+methodName;
		try {
			if(PublicTools.isNetworkConnected(context))
				return getResultFromNet(path,params[0]);
			else
				return "2";
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} 
		// After an exception null is returned; onPostExecute reports it through onNetworkFail.
		return null;
	}

	@Override
	protected void onPreExecute() {
		if(progressInteface!=null)
			progressInteface.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Object result) {
		if(progressInteface!=null)
			progressInteface.dismiss();
		// Every result from doInBackground is a String or null, so this cast holds. A 200 body
		// never equals a marker exactly: a body of 500 arrives as "500\r\n" and goes to onSuccess.
		if("500".equals((String)result)){
			listener.onNetworkFail(null, "服务器连接错误");
		}else if("504".equals((String)result)){
			listener.onNetworkFail(null, "连接超时");
		}else if("2".equals((String)result)){
			listener.onNetworkFail(null, "网络连接错误");
		}else if(result!=null){
			listener.onSuccess(result);
		}else{
			listener.onNetworkFail(null, "网络连接错误");
		}
		// onFinish runs after every branch above, whether it reported success or failure.
		listener.onFinish();
		super.onPostExecute(result);
	}
	
	/**
	 * Blocks until the response is read, so it must run off the main thread; it is called from
	 * doInBackground for that reason.
	 */
	public static String getResultFromNet(String path, List<NameValuePair> params) throws ClientProtocolException, IOException{
		// A new client is made on each call, and the finally block shuts its connection manager
		// down even when execute throws.
		HttpClient httpClient = new DefaultHttpClient();
		try {
		// Values are in milliseconds: 10 s to read and 20 s to connect. A timeout throws
		// IOException, which doInBackground turns into null.
		httpClient.getParams().setParameter("http.socket.timeout", 10000);
		httpClient.getParams().setParameter("http.connection.timeout", 20000);
		HttpPost httpRequest =new HttpPost(path);
		String strResult="";
		httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		HttpResponse httpResponse=httpClient.execute(httpRequest);
		// Statuses other than 200 and 504 return "500", which onPostExecute reports as a server error.
		if(httpResponse.getStatusLine().getStatusCode()==200){
			InputStream is = httpResponse.getEntity().getContent();
			// InputStreamReader is given no charset here, so the body is decoded with the platform
			// default.
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			try {
			while (true) {
				String line = br.readLine();
				if (line == null) {
					break;
				}
				// Every line gets "\r\n" appended, so the result ends with it. An empty 200 body
				// yields "", which is non-null and therefore reaches onSuccess.
				strResult = strResult + line + "\r\n";
			}
			} finally {
				br.close();
			}
		}else if(httpResponse.getStatusLine().getStatusCode()==500){
			strResult="500";
		}else if(httpResponse.getStatusLine().getStatusCode()==504){
			strResult="504";
		}else{
			strResult="500";
		}
		return strResult;
		} finally {
			httpClient.getConnectionManager().shutdown();
		}
	}
	
}
