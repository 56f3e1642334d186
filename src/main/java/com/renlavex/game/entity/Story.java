/*
 * Fetches children's story categories from a remote JSON API and turns them into Story objects,
 * each holding a list of StoryData entries. getTextStory and getMediaArtical each request one
 * endpoint through Base.getJSONObj, check the reply with Base.canGetData and read its "artical"
 * object. They then ask getChild to build one Story for each fixed key, in a fixed order. Any
 * missing required field throws JSONException, and the whole list is then returned as null rather
 * than partly filled.
 */
package com.renlavex.game.entity;

import com.renlavex.game.util.Logger;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One category group with its icons, age bounds and the StoryData entries under it.
 */
public class Story {

	public String icon;
	public String categoryIconUrl_new;
	public int bage;
	public int eage;
	public int order;
	public ArrayList<StoryData> listStoryData;


	/**
	 * One entry under a category group; desctext stays null when the reply omits it.
	 */
	public class StoryData {
		public int categoryId;
		public String categoryName;
		public String categoryIconUrl;
		public int bage;
		public int eage;
		public String desctext;
	}

	/* 获取故事资源 */
	public ArrayList<Story> getTextStory() {

		// The request sends no parameters; the action is chosen by the query string alone.
		ArrayList<NameValuePair> parammap = new ArrayList<NameValuePair>();
		String jsonstr = Base.getJSONObj("http://api.storyapp.example/api.php?controller=artical&action=getcategorytext",parammap);
		// Stays null when Base.canGetData rejects the reply, so callers must treat null as no
		// data.
		ArrayList<Story> list = null;
		if (Base.canGetData(jsonstr)) {
			list = new ArrayList<Story>();
			try {
				JSONObject jsondata = new JSONObject(jsonstr);
				JSONObject jsonobj = jsondata.getJSONObject("artical");
				Story Storygame = getChild(jsonobj, "game");
				Story Storyfood = getChild(jsonobj, "food");
				Story Storywhy = getChild(jsonobj, "why");
				// The list always holds game, food and why in this order, because these three keys
				// are required.
				list.add(Storygame);
				list.add(Storyfood);
				list.add(Storywhy);

			} catch (JSONException e) {
				e.printStackTrace();
				// Discards the stories already added, so callers get either all three groups or
				// null.
				list = null;
			}
		}
		return list;
	}

	
	/* 获取故事媒体 */
	public ArrayList<Story> getMediaArtical() {

		ArrayList<NameValuePair> parammap = new ArrayList<NameValuePair>();
		String jsonstr = Base.getJSONObj("http://api.storyapp.example/api.php?controller=artical&action=getcategorymedia",parammap);
		ArrayList<Story> list = null;
		if (Base.canGetData(jsonstr)) {
			list = new ArrayList<Story>();
			try {
				JSONObject jsondata = new JSONObject(jsonstr);
				JSONObject jsonobj = jsondata.getJSONObject("artical");
				// The keys are age-group labels; the list keeps them in this order, from 1岁 to the
				// combined 0-6岁 group.
				Story Story1 = getChild(jsonobj, "1岁");
				Story Story2 = getChild(jsonobj, "2岁");
				Story Storywhy = getChild(jsonobj, "3岁");
				Story Story4 = getChild(jsonobj, "4岁");
				Story Story56 = getChild(jsonobj, "5-6岁");
				Story Storytext = getChild(jsonobj, "0-6岁");
				list.add(Story1);
				list.add(Story2);
				list.add(Storywhy);
				list.add(Story4);
				list.add(Story56);
				list.add(Storytext);

			} catch (JSONException e) {
				e.printStackTrace();
				list = null;
			}
		}
		return list;
	}

	/**
	 * Builds one Story from the child object named by tag. Every field except desctext is
	 * required, and any missing field throws to the caller.
	 */
	private Story getChild(JSONObject jsonobj, String tag) throws JSONException {
		JSONObject json = jsonobj.getJSONObject(tag);
		Story Story = new Story();
		Story.icon = json.getString("icon");
		Story.categoryIconUrl_new = json.getString("categoryIconUrl_new");
		Story.order = json.getInt("order");
		Story.bage = json.getInt("bage");
		Story.eage = json.getInt("eage");

		JSONArray jsonarray = json.getJSONArray("data");
		int len = jsonarray.length();
		ArrayList<StoryData> listSD = new ArrayList<Story.StoryData>();
		for (int i = 0; i < len; i++) {
			// Each array element is read as a string and parsed into its own JSONObject before its
			// fields are read.
			JSONObject jsonobjchild = new JSONObject(json.getJSONArray("data").getString(i));
			StoryData storydata = new StoryData();
			storydata.categoryId = jsonobjchild.getInt("categoryId");
			storydata.categoryName = jsonobjchild.getString("categoryName");
			storydata.categoryIconUrl = jsonobjchild.getString("categoryIconUrl");
			storydata.bage = jsonobjchild.getInt("bage");
			storydata.eage = jsonobjchild.getInt("eage");
			// desctext is optional: a missing value only logs a warning and leaves the field null,
			// while the entry is still added.
			try {
				storydata.desctext = jsonobjchild.getString("desctext");
			} catch (JSONException e) {
				Logger.w(e.getMessage());
			}
			listSD.add(storydata);
		}
		Story.listStoryData = listSD;
		return Story;
	}

	
	@Override
	public String toString() {
		return "icon:" + icon +
			"icon:" + icon +
			"categoryIconUrl_new:" + categoryIconUrl_new +
			"bage:" + bage +
			"eage:" + eage +
			"order:" +order + 
			"icon:" + icon +
			"listStoryData:" + listStoryData;
	}
}
