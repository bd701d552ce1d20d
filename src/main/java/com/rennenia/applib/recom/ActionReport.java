/*
 * Reads all stored auto recom actions through A4UDatabase, packs them into one JSON report and
 * posts it to the report server. The stored actions are cleared only when the server answers with
 * result 1. A failed request or an answer that is not JSON leaves them stored, so the next send
 * reports them again.
 */
package com.rennenia.applib.recom;

import android.content.Context;

import com.rennenia.applib.a4u.A4UDatabase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Report of the stored auto recom actions for the Apps4You report server.
 */
public class ActionReport {

	private final String report_link = "http://apps4u.example/mobile/action_report.php";
	
	private static String USER_AGENT = "APPLIB/APPS 4 YOU";

	/**
	 * context
	 */
	private final Context c;

	public ActionReport(Context c) {
		this.c = c;
	}

	/**
	 * Wysyla rekordy do Apps4You report server
	 */
	public void send() {
		// Read before any network work; A4UDatabase opens and closes its own database for this
		// call.
		Action[] actions = A4UDatabase.getActionReport(c);
		try {
			JSONObject object = new JSONObject();
			JSONObject data = new JSONObject();
			JSONArray actionsJSON = new JSONArray();
			// With no actions, data stays empty and the server still gets {"report":{}}.
			if (actions != null && actions.length > 0){
				for (Action app : actions) {
					JSONObject obj = new JSONObject();
					obj.put("Method", app.method);
					obj.put("Action", app.action);
					obj.put("Package", app.appPackage);
					actionsJSON.put(obj);
				}
				data.put("actions", actionsJSON);
			}
			object.put("report", data);			
			// wyslanie raportu
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httpPost = new HttpPost(report_link);
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(1);
			// The whole JSON text travels form-encoded as a single field named "report".
			nameValuePairs.add(new BasicNameValuePair("report", object.toString()));
			httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httpclient.getParams().setParameter("http.useragent", USER_AGENT);
			HttpResponse httpResponse = httpclient.execute(httpPost);
			HttpEntity resEntity = httpResponse.getEntity();
			InputStream is = resEntity.getContent();

			// The answer is read line by line as ISO-8859-1; appending a newline after each line
			// keeps multi-line JSON parseable.
			BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
			StringBuilder sb = new StringBuilder();
			String line = null;
			while ((line = reader.readLine()) != null) {
				sb.append(line + "\n");
			}
			is.close();

			String resString = sb.toString();
			JSONObject serverResponse = new JSONObject(resString);
			if (serverResponse != null){
				// An answer without "result", or with any value other than 1, keeps the actions
				// for a later send.
				if (serverResponse.has("result")){
					int result = serverResponse.getInt("result");
					if(result == 1){
						//raport przyjety przez server
						A4UDatabase.clearReports(c);
					}
				}
			}
		} catch (JSONException e2) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
