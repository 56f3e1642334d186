/*
 * Sends form requests to a server and turns its JSON replies into app data. getJSONObj posts form
 * parameters over HTTP and returns the reply body trimmed to its outermost braces. The other
 * static methods parse such a body into MapEntity maps, lists of maps or an int array, keyed by
 * the integer EUM_ constants declared at the end. Most parsers first call canGetData, which
 * requires a top-level "code" of "0", and return null when it fails; doPostSomething and getResult
 * read the code and msg pair themselves instead. Many nested values are read with getString and
 * parsed again as JSONObject, so they work whether the server sends an object or its JSON text.
 */
package com.renlavex.game.entity;

import android.util.Log;

import com.renlavex.game.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every member is static, so callers use JsonObj.method directly and do not need an instance.
 */
public class JsonObj {
	public static final String TAG = "JsonObj";

	/**
	 * Returns the server's msg only when the response code is something other than "0". A success
	 * response and unparsable text both give null, so a null return covers both cases. For example
	 * {"code":"3","msg":"x"} gives "x", while {"code":"0"} gives null.
	 */
	public static String doPostSomething(String result) {
		String msg = null;
		JSONObject o;
		try {
			o = new JSONObject(result);
			// getString also converts a numeric code to text, so code 0 and code "0" compare the
			// same. A missing "code", or a missing "msg" on a non-zero code, throws JSONException
			// and ends in the null branch.
			if (!o.getString("code").equals("0")) {
				msg = o.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg = null;
		} catch (NullPointerException e) {
			e.printStackTrace();
			// This branch returns a fixed network-error text instead of null, which separates a
			// missing response from a malformed one.
			msg = "网络异常";
		}
		return msg;
	}

	/**
	 * Sends params as a UTF-8 form-encoded POST to URL. It returns the body only for HTTP 200 with
	 * more than one character; any other status, a body of one character or less, and every
	 * exception give null.
	 */
	public static String getJSONObj(String URL, ArrayList<NameValuePair> params) {
		// setStart is matched by calcEnd("getJSONObj") only on the success path, so failed or
		// rejected requests never reach the end call.
		DateUtils.setStart();
		String str_result = null;
		HttpPost httpRequest = new HttpPost(URL);
		Logger.d("url：" + URL);
		// A new client is built on each call, and its connection manager is shut down in finally,
		// so no connection is reused between calls.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		try {
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			// Both timeouts are in milliseconds: 600000 ms is ten minutes for connecting and ten
			// minutes for each socket read.
			httpClient.getParams().setParameter("http.connection.timeout", 600000);
			httpClient.getParams().setParameter("http.socket.timeout", 600000);
			// 取得HTTPresponse
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			Logger.d("httpResponse.getStatusLine().getStatusCode():" + httpResponse.getStatusLine().getStatusCode());
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				// EntityUtils.toString reads the whole entity into memory as text before any
				// trimming happens.
				String result = EntityUtils.toString(httpResponse.getEntity());
				Logger.d("getJSONObj.result:" + result);
				if (result.length() > 1) {
					// Keeps the text from the first "{" through the last "}", dropping anything
					// the server wraps around the JSON; for ok{"code":"0"} followed by a newline
					// the result is {"code":"0"}. A body with no braces makes indexOf return -1,
					// the substring throws, and the general Exception branch returns null.
					result = result.substring(result.indexOf("{"), result.lastIndexOf("}") + 1);
					str_result = result;
					DateUtils.calcEnd("getJSONObj");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} catch (ParseException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// 关闭连接，释放未读完的应答
			httpClient.getConnectionManager().shutdown();
		}
		// Reached only when no exception occurred; str_result is still null here for non-200
		// statuses or bodies of one character or less.
		return str_result;
	}

	/**
	 * Parses the registration response: user result, code, keys and email,
	 * plus the avatar url.
	 */
	public static MapEntity doRegist(String result) {

		// A failed code check returns null. Past that check, a missing field stops the filling at
		// that key, but the partly filled map is still returned instead of null.
		if (!canGetData(result)) {
			return null;
		}
		MapEntity resultMapEntity = new MapEntity();
		JSONObject o;
		try {
			o = new JSONObject(result);
			MapEntity userValue = new MapEntity();
			userValue.put(EUM_RESULT, o.getString("result"));
			userValue.put(EUM_CODE, o.getString("code"));
			// Registration stores the keys under EUM_KEY1 and EUM_KEY2 (7 and 8), while doLogin
			// stores the same JSON fields under EUM_S_KEY1 and EUM_S_KEY2 (55 and 56), so a reader
			// must use the key set that matches the call that filled the map.
			userValue.put(EUM_KEY1, o.getString("s_key1"));
			userValue.put(EUM_KEY2, o.getString("s_key2"));
			userValue.put(EUM_EMAIL, o.getString("email"));
			// The avatar URL goes on the outer map next to EUM_USER, not inside the user map, so
			// readers look it up at the top level.
			resultMapEntity.put(EUM_AVATAR_URL, o.getString("avatar_url"));

			resultMapEntity.put(EUM_USER, userValue);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return resultMapEntity;
	}

	/**
	 * Builds a two-level result: EUM_USER holds the user map and EUM_USERBABY holds one baby map.
	 * A JSONException returns whatever was already put, so a reply whose user part parses but
	 * whose baby part fails still gives a map with EUM_USER and no EUM_USERBABY.
	 */
	public static MapEntity doLogin(String result) {

		if (!canGetData(result)) {
			return null;
		}

		MapEntity resultMapEntity = new MapEntity();
		JSONObject o, userValueData, userBabyValueData;

		try {
			Log.d("aa", "Login-result:" + result);
			o = new JSONObject(result);

			// userValue is read with getJSONObject, so here it must be a real nested object;
			// unlike the getString-then-parse pattern used elsewhere, a JSON text string in this
			// field throws.
			userValueData = o.getJSONObject("userValue");
			MapEntity userValue = new MapEntity();
			userValue.put(EUM_NICENAME, userValueData.getString("nicename"));
			userValue.put(EUM_EMAIL, userValueData.getString("email"));
			userValue.put(EUM_AVATAR_URL, userValueData.getString("avatar_url"));
			userValue.put(EUM_SEX, userValueData.getString("sex"));
			userValue.put(EUM_MOBILE, userValueData.getString("mobile"));
			userValue.put(EUM_S_KEY1, userValueData.getString("s_key1"));
			userValue.put(EUM_S_KEY2, userValueData.getString("s_key2"));
			userValue.put(EUM_CITY_ID, userValueData.getString("city_id"));
			userValue.put(EUM_PROVINCE_ID, userValueData.getString("province_id"));
			Log.d("aa", "city_id" + userValueData.getString("city_id"));
			Log.d("aa", "province_Id" + userValueData.getString("province_id"));
			resultMapEntity.put(EUM_USER, userValue);

			MapEntity userBabyValue = new MapEntity();
			JSONArray userBabyValueDatas = o.getJSONArray("userBabyValue");
			// Only the last element of userBabyValue is used; with three babies, index 2 is read.
			// An empty array makes the index -1, getString throws JSONException, and the result
			// keeps EUM_USER without EUM_USERBABY.
			userBabyValueData = new JSONObject(userBabyValueDatas.getString(userBabyValueDatas.length() - 1));
			userBabyValue.put(EUM_BABY_ID, userBabyValueData.getString("baby_id"));
			userBabyValue.put(EUM_B_NICENAME, userBabyValueData.getString("b_nicename"));
			userBabyValue.put(EUM_B_AVATAR_URL, userBabyValueData.getString("b_avatar_url"));
			userBabyValue.put(EUM_B_SEX, userBabyValueData.getString("b_sex"));
			// Birthday keeps its first 10 characters, so a 19-character value keeps characters 0
			// to 9. A value of 9 characters or fewer, including an empty one, is stored as an
			// empty string.
			userBabyValue.put(EUM_BIRTHDAY, userBabyValueData.getString("birthday").length() <= 9 ? "" : userBabyValueData.getString("birthday").substring(0, 10));
			Log.d("aa", "babyData.getString(b_avatar_url)=====>>" + userBabyValueData.getString("b_avatar_url"));

			resultMapEntity.put(EUM_USERBABY, userBabyValue);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return resultMapEntity;
	}

	/**
	 * Used as a gate by most parsers. It is true only for a non-null, non-empty string that parses
	 * as a JSON object whose "code" reads as "0". Parse errors, a missing code or any other code
	 * give false; for example {"code":"1"} gives false.
	 */
	public static final boolean canGetData(String result) {
		if (result != null && result.length() > 0) {
			JSONObject o;
			try {
				o = new JSONObject(result);
				if (o.getString("code").equals("0")) {
					return true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * Reads the code and msg pair without the canGetData gate, so it also handles error replies.
	 * On a JSONException it returns the map as filled so far: code present but msg missing gives a
	 * map with EUM_CODE only, and unparsable text gives an empty map.
	 */
	public static MapEntity getResult(String result) {
		MapEntity resultMapEntity = new MapEntity();
		JSONObject o;
		try {
			o = new JSONObject(result);
			resultMapEntity.put(EUM_CODE, o.getString("code"));
			resultMapEntity.put(EUM_MSG, o.getString("msg"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return resultMapEntity;
	}

	/**
	 * @param result
	 * @return 获得用户所有笔记id
	 */
	public static int[] doGetUserAllNoteid(String result) {
		// Each element of "allnoteid" is read as a string and then parsed, so both ["12","7"] and
		// [12,7] give {12, 7}. An empty array gives a zero-length array, not null. A non-numeric
		// element throws NumberFormatException, which this method does not catch.
		if (!canGetData(result)) {
			return null;
		}
		JSONObject o;
		int[] allnoteid = null;
		try {
			o = new JSONObject(result);
			int length = o.getJSONArray("allnoteid").length();
			allnoteid = new int[length];
			for (int i = 0; i < length; i++) {
				String noteid = o.getJSONArray("allnoteid").getString(i);
				allnoteid[i] = Integer.parseInt(noteid);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return allnoteid;

	}

	/**
	 * @param result
	 * @return 创建日志/照片生成的note_id
	 */
	public static MapEntity doCreateNote(String result) {
		// Returns a one-entry map whose EUM_NOTE_ID is an Integer from getInt, which also accepts
		// a numeric string such as "15". doGetNote stores the same key as a String, so readers
		// must not assume one type.
		if (!canGetData(result)) {
			return null;
		}
		MapEntity resultMapEntity = new MapEntity();
		JSONObject o;
		try {
			o = new JSONObject(result);
			int note_id = o.getInt("note_id");
			resultMapEntity.put(EUM_NOTE_ID, note_id);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return resultMapEntity;
	}

	/**
	 * @param result
	 * @return 获取宝贝的一条日志/照片
	 */
	public static MapEntity doGetNote(String result) {
		if (!canGetData(result)) {
			return null;
		}
		MapEntity resultMapEntity = new MapEntity();
		JSONObject o, val;
		try {
			o = new JSONObject(result);
			// "note" is read as text and parsed again, so it may be a nested object or a JSON
			// string holding one. If any of the nine fields below is missing, the whole result is
			// null rather than partial.
			val = new JSONObject(o.getString("note"));

			resultMapEntity.put(EUM_NOTE_ID, val.getString("note_id"));
			resultMapEntity.put(EUM_CONTENT, val.getString("content"));
			resultMapEntity.put(EUM_IMG_URL, val.getString("img_url"));
			resultMapEntity.put(EUM_CREATED_AT, val.getString("created_at"));
			resultMapEntity.put(EUM_UPDATED_AT, val.getString("updated_at"));
			resultMapEntity.put(EUM_HEIGHT, val.getString("height"));
			resultMapEntity.put(EUM_WEIGHT, val.getString("weight"));
			resultMapEntity.put(EUM_NOTE_TIME, val.getString("note_time"));
			resultMapEntity.put(EUM_FACE, val.getString("face"));
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return resultMapEntity;
	}

	/**
	 * 获取某一篇文章的信息
	 */
	public static MapEntity getInformationByArtical(String result) {
		if (!canGetData(result)) {
			return null;
		}
		MapEntity resultMapEntity = new MapEntity();
		JSONObject o, artical;
		try {
			o = new JSONObject(result);
			// Same pattern as doGetNote: "artical" may be an object or JSON text, and any missing
			// field among the ten returns null.
			artical = new JSONObject(o.getString("artical"));

			resultMapEntity.put(EUM_ARTICAL_ID, artical.getString("artical_id"));
			resultMapEntity.put(EUM_TOPICS_CATEGORY_ID, artical.getString("topics_category_id"));
			resultMapEntity.put(EUM_AVATAR_URL, artical.getString("avatar_url"));
			resultMapEntity.put(EUM_TOP_BODOO_ID, artical.getString("top_bodoo_id"));
			resultMapEntity.put(EUM_NICENAME, artical.getString("nicename"));
			resultMapEntity.put(EUM_TITLE, artical.getString("title"));
			resultMapEntity.put(EUM_PIC_URL, artical.getString("pic_url"));
			resultMapEntity.put(EUM_CREATED_AT, artical.getString("created_at"));
			resultMapEntity.put(EUM_CONTENT, artical.getString("content"));
			resultMapEntity.put(EUM_EMAIL, artical.getString("email"));

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return resultMapEntity;
	}

	/**
	 * 获取所有的Topics
	 */
	public static ArrayList<MapEntity> getTopics(String result) {
		// The result holds one map per element of "topics". An empty array gives an empty list,
		// while any element missing a field or its "user" object makes the whole call return null.
		Logger.d("result:" + result);
		if (!canGetData(result)) {
			return null;
		}
		ArrayList<MapEntity> arrayList = new ArrayList<MapEntity>();
		JSONObject o, val, val1;
		try {
			o = new JSONObject(result);
			int length = o.getJSONArray("topics").length();
			for (int i = 0; i < length; i++) {
				MapEntity topics = new MapEntity();
				
				val1 = new JSONObject(o.getJSONArray("topics").getString(i));
				topics.put(EUM_ARTICAL_ID, val1.getString("artical_id"));
				topics.put(EUM_LIKE_NUMBER, val1.getString("like_number"));
				topics.put(EUM_CREATED_AT, val1.getString("created_at"));
				topics.put(EUM_TITLE, val1.getString("title"));
				topics.put(EUM_ARTICAL_ID, val1.getString("artical_id"));
				topics.put(EUM_COMMENT_NUMBER, val1.getString("comment_number"));
				// Author fields come from each topic's nested "user" object and are merged into
				// the same flat map as the topic fields, so EUM_EMAIL, EUM_AVATAR_URL and
				// EUM_NICENAME describe the author.
				val = new JSONObject(val1.getString("user"));

				topics.put(EUM_EMAIL, val.getString("email"));
				topics.put(EUM_AVATAR_URL, val.getString("avatar_url"));
				topics.put(EUM_NICENAME, val.getString("nicename"));
				// page is read from the top level of the reply, so the whole result is parsed
				// again for every element and every map gets the same page value; page 2 with ten
				// topics puts "2" into each of the ten maps.
				topics.put(EUM_PAGE, String.valueOf(new JSONObject(result).getInt("page")));
				arrayList.add(topics);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		Logger.d("arrayList:" + arrayList);
		return arrayList;
	}

	/**
	 * 获取所有话题的分类
	 */
	public static ArrayList<MapEntity> getTopicsCategory(String result) {
		// Builds one map per "topicscategory" element. The server field here is "create_at",
		// stored under EUM_CREATE_AT (50), which is a different key from EUM_CREATED_AT (16) used
		// by the other parsers.
		if (!canGetData(result)) {
			return null;
		}
		ArrayList<MapEntity> arrayList = new ArrayList<MapEntity>();
		JSONObject o, val;
		try {
			o = new JSONObject(result);
			int length = o.getJSONArray("topicscategory").length();
			for (int i = 0; i < length; i++) {
				val = new JSONObject(o.getJSONArray("topicscategory").getString(i));
				MapEntity topicsCategory = new MapEntity();
				topicsCategory.put(EUM_TOPICS_CATEGORY_ID, val.getString("topics_category_id"));

				topicsCategory.put(EUM_TITLE, val.getString("title"));

				topicsCategory.put(EUM_DESCRIPTION, val.getString("description"));
				topicsCategory.put(EUM_TOPICS_CATEGORY_URL, val.getString("topics_category_url"));
				topicsCategory.put(EUM_CREATE_AT, val.getString("create_at"));
				topicsCategory.put(EUM_TODAY_TOPICS_NUMBER, val.getString("today_topics_number"));
				topicsCategory.put(EUM_ALL_TOPICS_NUMBER, val.getString("all_topics_number"));
				arrayList.add(topicsCategory);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return arrayList;
	}

	/**
	 * 获取某篇文章的评论 reply_flag=1通过另一个元数据可以获取reply
	 */
	public static ArrayList<MapEntity> getArticalComment(String result) {
		if (!canGetData(result)) {
			return null;
		}
		ArrayList<MapEntity> arrayList = new ArrayList<MapEntity>();
		JSONObject o, val, val1;
		JSONArray array;
		MapEntity comment = null;
		try {
			o = new JSONObject(result);
			int length = o.getJSONArray("comment").length();
			// comment_number and like_number are article-wide values at the top level; they are
			// copied into every comment map so each row carries them.
			String comment_number = o.getString("comment_number");
			String like_number = o.getString("like_number");
			for (int i = 0; i < length; i++) {
				val = new JSONObject(o.getJSONArray("comment").getString(i));
				comment = new MapEntity();
				comment.put(EUM_LIKE_NUMBER, like_number);
				comment.put(EUM_COMMENT_NUMBER, comment_number);
				comment.put(EUM_PARENT_ID, val.getString("parent_id"));
				comment.put(EUM_EMAIL, val.getString("email"));
				comment.put(EUM_COMMENT, val.getString("comment"));
				comment.put(EUM_COMMENT_ID, val.getString("comment_id"));
				comment.put(EUM_CREATED_AT, val.getString("created_at"));
				comment.put(EUM_NICENAME, val.getString("nicename"));
				comment.put(EUM_AVATAR_URL, val.getString("avatar_url"));
				comment.put(EUM_SEX, val.getString("sex"));
				comment.put(EUM_REPLY_FLAG, val.getString("reply_flag"));
				// When reply_flag is "1", only the first element of "reply" is read, and its
				// fields go into the same map under the EUM_PRO keys; with any other flag those
				// keys are absent. A flag of "1" with an empty reply array throws.
				if (val.getString("reply_flag").equals("1")) {
					array = val.getJSONArray("reply");
					val1 = new JSONObject(array.getString(0));
					comment.put(EUM_PROEMAIL, val1.getString("email"));
					comment.put(EUM_PROCOMMENT, val1.getString("comment"));
					comment.put(EUM_PROCOMMENT_ID, val1.getString("comment_id"));
					comment.put(EUM_PROCREATED_AT, val1.getString("created_at"));
					comment.put(EUM_PRONICENAME, val1.getString("nicename"));
					comment.put(EUM_PROAVATAR_URL, val1.getString("avatar_url"));
					comment.put(EUM_PROSEX, val1.getString("sex"));
				}
				arrayList.add(comment);
			}
		} catch (JSONException e) {
			if (comment != null) {
				arrayList.add(comment);
			}
			e.printStackTrace();
			// Whatever rows were collected before the failure, any JSONException makes the method
			// return null.
			return null;
		}
		return arrayList;
	}

	/**
	 * 搜索日志和照片
	 */
	public static ArrayList<MapEntity> doSearchAll(String result) {
		if (!canGetData(result)) {
			return null;
		}
		ArrayList<MapEntity> arrayList = new ArrayList<MapEntity>();
		JSONObject o, val;
		try {
			o = new JSONObject(result);
			// On success the list starts with a map built from the first "timelog" element only,
			// followed by one map per "mainlog" element, so its size is 1 plus the mainlog length;
			// 3 mainlog items give 4 maps. An empty timelog array throws and the result is null.
			val = new JSONObject(o.getJSONArray("timelog").getString(0));
			MapEntity userAllTimelog = new MapEntity();
			userAllTimelog.put(EUM_TITLE, val.getString("title"));
			userAllTimelog.put(EUM_CONTENT, val.getString("content"));
			userAllTimelog.put(EUM_PIC_URL, val.getString("pic_url"));
			userAllTimelog.put(EUM_ARTICAL_ID, val.getString("artical_id"));
			userAllTimelog.put(EUM_COMMENT_NUMBER, val.getString("comment_number"));
			userAllTimelog.put(EUM_LIKE_NUMBER, val.getString("like_number"));
			userAllTimelog.put(EUM_LEVEL, val.getString("level"));
			arrayList.add(userAllTimelog);

			// Mainlog maps use the same keys as the timelog map, so position 0 is the only way to
			// tell the timelog entry apart.
			int length = o.getJSONArray("mainlog").length();
			for (int i = 0; i < length; i++) {
				val = new JSONObject(o.getJSONArray("mainlog").getString(i));
				MapEntity userAllMainlog = new MapEntity();
				userAllMainlog.put(EUM_TITLE, val.getString("title"));
				userAllMainlog.put(EUM_CONTENT, val.getString("content"));
				userAllMainlog.put(EUM_PIC_URL, val.getString("pic_url"));
				userAllMainlog.put(EUM_LEVEL, val.getString("level"));
				userAllMainlog.put(EUM_ARTICAL_ID, val.getString("artical_id"));
				userAllMainlog.put(EUM_COMMENT_NUMBER, val.getString("comment_number"));
				userAllMainlog.put(EUM_LIKE_NUMBER, val.getString("like_number"));
				arrayList.add(userAllMainlog);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return arrayList;
	}

	/**
	 * 获取个人的所有话题
	 */
	public static ArrayList<MapEntity> getUserTopics(String result) {
		if (!canGetData(result)) {
			return null;
		}
		ArrayList<MapEntity> arrayList = new ArrayList<MapEntity>();
		JSONObject o, val;
		try {
			o = new JSONObject(result);
			// Builds one map per "topics" element with ten keys. EUM_type (60) holds the "type"
			// field and is a separate key from EUM_TYPE_ID (59).
			int length = o.getJSONArray("topics").length();
			for (int i = 0; i < length; i++) {
				val = new JSONObject(o.getJSONArray("topics").getString(i));
				MapEntity user = new MapEntity();
				user.put(EUM_TOPICS_INFORMATION_ID, val.getString("topics_information_id"));
				user.put(EUM_TITLE, val.getString("title"));
				user.put(EUM_CONTENT, val.getString("content"));
				user.put(EUM_PIC_URL, val.getString("pic_url"));
				user.put(EUM_CREATED_AT, val.getString("created_at"));
				user.put(EUM_TOPICS_CATEGORY_ID, val.getString("topics_category_id"));
				user.put(EUM_ARTICAL_ID, val.getString("artical_id"));
				user.put(EUM_TYPE_ID, val.getString("type_id"));
				user.put(EUM_type, val.getString("type"));
				user.put(EUM_ADD_USER, val.getString("add_user"));
				arrayList.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return arrayList;
	}

	/**
	 * 获取个人的所有留言
	 */
	public static ArrayList<MapEntity> getUserComment(String result) {
		if (!canGetData(result)) {
			return null;
		}
		ArrayList<MapEntity> arrayList = new ArrayList<MapEntity>();
		JSONObject o, val, val1;
		try {
			o = new JSONObject(result);
			int length = o.getJSONArray("comment").length();
			for (int i = 0; i < length; i++) {
				val = new JSONObject(o.getJSONArray("comment").getString(i));
				MapEntity user = new MapEntity();
				// Title and avatar URL come from the first element of each comment's "information"
				// array; an empty information array makes the whole call return null.
				val1 = new JSONObject(val.getJSONArray("information").getString(0));
				user.put(EUM_COMMENT_ID, val.getString("comment_id"));
				user.put(EUM_COMMENT, val.getString("comment"));
				user.put(EUM_ARTICAL_ID, val.getString("artical_id"));
				user.put(EUM_CREATED_AT, val.getString("created_at"));
				user.put(EUM_TITLE, val1.getString("title"));
				user.put(EUM_AVATAR_URL, val1.getString("avatar_url"));
				arrayList.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
		return arrayList;
	}

	/**
	 * 获取宝贝的所有消息
	 */
	public static ArrayList<MapEntity> getUserMessage(String result) {
		if (!canGetData(result)) {
			return null;
		}
		ArrayList<MapEntity> arrayList = new ArrayList<MapEntity>();
		JSONObject o, val;
		try {
			o = new JSONObject(result);
			// Builds one map per "message" element; "looked" is kept as the server's string, not
			// converted to a boolean.
			int length = o.getJSONArray("message").length();
			for (int i = 0; i < length; i++) {
				val = new JSONObject(o.getJSONArray("message").getString(i));
				MapEntity user = new MapEntity();
				user.put(EUM_MESSAGE_ID, val.getString("message_id"));
				user.put(EUM_LOOKED, val.getString("looked"));
				user.put(EUM_CONTENT, val.getString("content"));
				user.put(EUM_NICENAME, val.getString("nicename"));
				user.put(EUM_CREATED_AT, val.getString("created_at"));
				user.put(EUM_EMAIL, val.getString("email"));
				user.put(EUM_AVATAR_URL, val.getString("avatar_url"));
				arrayList.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}

		return arrayList;
	}

	/**
	 * String key names, kept apart from the integer EUM_ keys that the parsers above pass to
	 * MapEntity.put.
	 */
	public static final String STR_USERNAME = "STRING_USERNAME";
	public static final String STR_USER = "USER";
	public static final String STR_NEEDUPDATE = "STR_NEEDUPDATE";// 是否需要在上传宝贝昵称等信息
	public static final String STR_B_NEEDUPDATE = "STR_B_NEEDUPDATE";// 是否需要在上传宝贝昵称等信息
	public static final String STR_S_KEY1 = "S_KEY1";
	public static final String STR_S_KEY2 = "S_KEY2";
	public static final String STR_EMAIL = "EMAIL";
	public static final String STR_AVATAR_URL = "AVATAR_URL";
	public static final String STR_B_AVATAR_URL = "B_AVATAR_URL";
	public static final String STR_MOBILE = "MOBILE";
	public static final String STR_PASSWORD = "PASSWORD";
	/**
	 * Private, unlike the keys around it, so only code in this class uses key 73; doSearchAll
	 * stores "level" under it.
	 */
	private static final Integer EUM_LEVEL = 73;
	public static final String STR_SEX = "SEX";
	public static final String STR_B_NICENAME = "B_NICENAME";
	public static final String STR_B_SEX = "B_SEX";// 性别
	public static final String STR_BABY_ID = "BABY_ID";// BABY_ID
	public static final String STR_BIRTHDAY = "BIRTHDAY";
	public static final String STR_CITY = "CITY";// 城市
	public static final String STR_CITY_ID = "CITY_ID";
	public static final String STR_PROVINCE_ID = "PROVINCE_ID";

	/**
	 * Integer keys that the parsers pass to MapEntity.put; a caller reading a returned map must
	 * use the same constant the parser used for that field.
	 */
	public static final int EUM_RESULT = 1;
	public static final int EUM_CODE = 2;
	public static final int EUM_MSG = 3;
	public static final int EUM_EMAIL = 4;
	public static final int EUM_PASSWORD = 5;
	public static final int EUM_PASSWORD2 = 6;

	public static final int EUM_KEY1 = 7;
	public static final int EUM_KEY2 = 8;

	public static final int EUM_TOP_BODOO_ID = 10;
	public static final int EUM_NICENAME = 11;
	public static final int EUM_AVATAR_URL = 12;
	public static final int EUM_SEX = 13;
	public static final int EUM_MOBILE = 14;
	public static final int EUM_SECRET_KEY = 15;
	public static final int EUM_CREATED_AT = 16;
	public static final int EUM_UPDATED_AT = 17;
	public static final int EUM_REGISTER_IP = 18;
	public static final int EUM_LOGINED_AT = 19;
	public static final int EUM_LOGIN_IP = 20;
	public static final int EUM_LOGIN_COUNT = 21;
	public static final int EUM_IS_LOCKED = 22;

	public static final int EUM_BABY_ID = 23;
	
	public static final int EUM_B_NICENAME = 24;
	public static final int EUM_B_AVATAR_URL = 25;
	public static final int EUM_B_SEX = 26;
	public static final int EUM_BIRTHDAY = 27;
	public static final int EUM_NOTE_ID = 28;
	public static final int EUM_ALLNOTEID = 30;

	public static final int EUM_CONTENT = 31;
	public static final int EUM_IMG_URL = 32;
	public static final int EUM_NOTE_TIME = 33;
	public static final int EUM_ARTICAL_ID = 34;
	public static final int EUM_TOPICS_CATEGORY_ID = 35;
	public static final int EUM_TITLE = 36;
	public static final int EUM_PIC_URL = 37;
	public static final int EUM_IS_SHOW = 38;
	public static final int EUM_COMMENT_NUMBER = 39;
	public static final int EUM_LIKE_NUMBER = 40;

	public static final int EUM_TODAY_TOPICS_NUMBER = 41;
	public static final int EUM_ALL_TOPICS_NUMBER = 42;
	public static final int EUM_DESCRIPTION = 43;
	public static final int EUM_PARENT_ID = 44;
	public static final int EUM_COMMENT = 45;
	public static final int EUM_COMMENT_ID = 46;
	public static final int EUM_TOPICS = 47;
	public static final Integer EUM_TOPICS_CATEGORY_URL = 49;// 话题类型的图片

	public static final Integer EUM_CREATE_AT = 50;
	public static final Integer EUM_HEIGHT = 51;
	public static final Integer EUM_WEIGHT = 52;
	public static final Integer EUM_FACE = 53;
	public static final Integer EUM_TOPTITLE = 54;

	public static final int EUM_S_KEY1 = 55;
	public static final int EUM_S_KEY2 = 56;

	public static final Integer EUM_USER = 57;
	public static final Integer EUM_USERBABY = 58;

	public static final Integer EUM_TYPE_ID = 59;
	public static final Integer EUM_type = 60;
	public static final Integer EUM_ADD_USER = 61;

	public static final Integer EUM_TOPICS_INFORMATION_ID = 62;
	public static final Integer EUM_LOOKED = 63;
	public static final Integer EUM_MESSAGE_ID = 64;

	/**
	 * Keys for the first reply attached to a comment, filled by getArticalComment only when
	 * reply_flag is "1".
	 */
	public static final Integer EUM_PROEMAIL = 65;
	public static final Integer EUM_PROCOMMENT = 66;
	public static final Integer EUM_PROCOMMENT_ID = 67;
	public static final Integer EUM_PROCREATED_AT = 68;
	public static final Integer EUM_PRONICENAME = 69;
	public static final Integer EUM_PROAVATAR_URL = 70;
	public static final Integer EUM_PROSEX = 71;
	public static final Integer EUM_REPLY_FLAG = 72;
	public static final Integer EUM_PAGE = 72;
	/**
	 * City and province keys that doLogin fills inside the user map under EUM_USER.
	 */
	public static final Integer EUM_CITY_ID = 74;

	public static final Integer EUM_PROVINCE_ID = 75;
	public static final int EUM_ARRAY = 29;
	

}
