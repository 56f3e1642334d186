/*
 * Holds one article record and fetches lists of them from a remote service.
 * getArticalsByCategoryid sends type and category_id through Base.getJSONObj and checks the reply
 * with Base.canGetData. It then parses the reply's artical array into new ArticalInfo objects,
 * reading each field from the matching JSON key.
 */
package com.renlavex.game.entity;

import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticalInfo {

	public int artical_id;
	public String title;
	public String content;
	public String content2;
	public String content3;
	public String pic_url;
	public String mp3_url;
	public int bage;
	public int eage;

	/**
	 * Returns null both when Base.canGetData rejects the reply and when parsing fails, and
	 * otherwise a list, empty if the array is empty; the receiving instance's own fields are not
	 * touched.
	 */
	public ArrayList<ArticalInfo> getArticalsByCategoryid(String type,
			String category_id) throws JSONException {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("type", type));
		params.add(new BasicNameValuePair("category_id", category_id));
		String result = Base
				.getJSONObj(
						"http://api.service.example/api.php?controller=artical&action=GetArticalByCategoryId",
						params);
		if (!Base.canGetData(result)) {
			return null;
		}

		ArrayList<ArticalInfo> articallist = new ArrayList<ArticalInfo>();
		try {
			int resultLenth = 0;
			
			JSONObject data = new JSONObject(result);
			JSONArray artical = data.getJSONArray("artical");
			resultLenth = artical.length();
			for (int i = 0; i < resultLenth; i++) {
				ArticalInfo articalInfo = new ArticalInfo();
				// Each element is fetched again as a string and reparsed, so every entry must be a
				// JSON object.
				JSONObject array = new JSONObject(data.getJSONArray("artical")
						.getString(i));
				articalInfo.artical_id = array.getInt("artical_id");
				articalInfo.title = array.getString("title");
				articalInfo.content = array.getString("content");
				articalInfo.content2 = array.getString("content2");
				articalInfo.content3 = array.getString("content3");
				articalInfo.pic_url = array.getString("pic_url");
				articalInfo.mp3_url = array.getString("mp3_url");
				articalInfo.bage = array.getInt("bage");
				articalInfo.eage = array.getInt("eage");

				articallist.add(articalInfo);

			}
		} catch (Exception e) {
			// Any missing key or wrong type in any entry discards the whole list, not just that
			// entry.
			Log.d("12", "--------------------");
			e.printStackTrace();
			return null;
		}
		return articallist;
	}

	@Override
	public String toString() {
		// Fields are joined with labels but no separators, e.g. ...title:Xcontent:Y...
		return "artical_id:" + artical_id + "title:" + title + "content:"
				+ content + "content2:" + content2 + "content3:" + content3
				+ "pic_url:" + pic_url + "mp3_url:" + mp3_url + "bage:" + bage
				+ "eage:" + eage;

	}

}
