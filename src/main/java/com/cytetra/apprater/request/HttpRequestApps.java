/*
 * Fetches and parses a list of apps. sendGetInputStream opens a GET with a custom User-Agent and
 * unwraps gzip. getString reads that stream to text and closes it. getListModel turns the JSON
 * text into Model entries. Failures are logged and give empty, partial or null results instead of
 * exceptions.
 */
package com.cytetra.apprater.request;

import android.util.Log;

import com.cytetra.apprater.model.Model;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpRequestApps {
	private static final String USER_AGENT = "TPcom/3.0 ";
	private static final String TAG = "ParseJson";

	public static List<Model> getListModel(String datajson) {
		List<Model> list = new ArrayList<Model>();
		// Text with no "{" gives an empty list. Otherwise the text must be a top-level object
		// holding a "data" array.
		if (datajson != null && !datajson.isEmpty() && datajson.indexOf("{") >= 0) {
			try {
				JSONObject jSonObject = new JSONObject(datajson);
				JSONArray jSonArray = jSonObject.getJSONArray("data");
				for (int index = 0; index < jSonArray.length(); index++) {
					Model model = new Model();
					JSONObject jSonObjectModel = jSonArray.getJSONObject(index);
					// url, images and id are required. A missing one throws, the catch ends the
					// loop, and entries parsed before it stay in the list. A missing name becomes
					// "Test".
					model.setmLink(jSonObjectModel.getString("url"));
					model.setmLinkImage(jSonObjectModel.getString("images"));
					model.setmTilte(jSonObjectModel.optString("name", "Test"));
					model.setId(jSonObjectModel.getString("id"));
					list.add(model);
				}
			} catch (Exception e) {
				Log.e(TAG, "Error: ", e);
			}
		}
		return list;
	}

	public static String getString(InputStream inputStream) {
		String html = "";
		if (inputStream == null) {
			return html;
		}
		BufferedReader mBufferedReader = new BufferedReader(new InputStreamReader(
				inputStream));
		StringBuilder mStringBuilder = new StringBuilder();
		String str;
		try {
			while ((str = mBufferedReader.readLine()) != null) {
				// readLine drops line endings and each line gets '\n', so "a\r\nb" becomes
				// "a\nb\n".
				mStringBuilder.append(str + '\n');
			}
		} catch (IOException e) {
			Log.e(TAG, "Error: ", e);
		} finally {
			try {
				inputStream.close();
			} catch (IOException e) {
				Log.e(TAG, "Error: ", e);
			}
		}
		// whatever was read before a read error is still returned
		html = mStringBuilder.toString();
		return html;
	}

	public static InputStream sendGetInputStream(String url)
			throws Exception {
		InputStream in = null;
		if (url == null || url.isEmpty() || url.contains("/localhost") || url.contains("/127.0.0.1")) {
			return in;
		}
		try {
			URL obj = new URL(url);
			HttpURLConnection con = (HttpURLConnection) obj.openConnection();
			con.setRequestMethod("GET");
			// add request header
			String agent = System.getProperty("http.agent");
			// When http.agent is unset, string concatenation appends the text "null".
			con.setRequestProperty("User-Agent", USER_AGENT + agent);
			String contentEnCode = con.getContentEncoding();
			// A gzip-encoded body is unwrapped, so callers always read plain bytes.
			if (contentEnCode != null && contentEnCode.indexOf("gzip") >= 0) {
				in = new GZIPInputStream(con.getInputStream());
			} else {
				in = con.getInputStream();
			}
		} catch (Exception e) {
			Log.e(TAG, "Error: ", e);
		}
		// This is null on any failure, and getString turns a null stream into an empty string.
		return in;
	}
	
}
