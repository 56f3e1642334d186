/*
 * Turns server replies into app data. getJSONObj posts form fields over HTTP and returns the JSON
 * object text from the response body. canGetData accepts that text only when its "code" field is
 * "0", and each parse method from doRegist onward then copies fixed field names into MapEntity
 * objects keyed by the EUM_ constants, or into lists or arrays of them. doPostSomething instead
 * pulls out the server's error message. Every member is static and nothing here changes after
 * loading, so the calls share no state beyond the reply text passed from getJSONObj to a parser.
 */
package com.renlavex.game.web;

import android.util.Log;

import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.Logger;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BBPWebService {

	public static final String TAG = "JsonObj";
	
	public static final String STR_NEEDUPDATE = "STR_NEEDUPDATE";
	public static final String STR_B_NEEDUPDATE = "STR_B_NEEDUPDATE";

	public static final String STR_AVATAR_URL = "AVATAR_URL";
	public static final String STR_SEX = "SEX";
	public static final String STR_MOBILE = "MOBILE";
	public static final String STR_USERNAME = "STRING_USERNAME";

	public static final String STR_BABY_ID = "BABY_ID";
	public static final String STR_B_NICENAME = "B_NICENAME";
	public static final String STR_B_AVATAR_URL = "B_AVATAR_URL";
	public static final String STR_B_SEX = "B_SEX";
	public static final String STR_BIRTHDAY = "BIRTHDAY";

	public static final String STR_EMAIL = "EMAIL";
	public static final String STR_PASSWORD = "PASSWORD";

	public static final String STR_S_KEY1 = "S_KEY1";
	public static final String STR_S_KEY2 = "S_KEY2";

	public static final String STR_CITY_ID = "CITY_ID";
	public static final String STR_PROVINCE_ID = "PROVINCE_ID";
	public static final String STR_CITY = "CITY";

	/**
	 * Integer keys under which the parsers below store each field they read into a MapEntity; a
	 * caller reads a field back with the same constant the matching parser used to put it.
	 */
	public final static int EUM_RESULT = 1;
	public final static int EUM_CODE = 2;
	public final static int EUM_MSG = 3;
	public final static int EUM_EMAIL = 4;
	public final static int EUM_PASSWORD = 5;
	public final static int EUM_PASSWORD2 = 6;
	public final static int EUM_KEY1 = 7;
	public final static int EUM_KEY2 = 8;

	public static final int EUM_TOP_BODOO_ID = 10;
	public static final int EUM_NICENAME = 11;
	public final static int EUM_AVATAR_URL = 12;
	public final static int EUM_SEX = 13;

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

	public static final int EUM_ARRAY = 29;

	public static final int EUM_ALLNOTEID = 30;
	public static final int EUM_CONTENT = 31;

	public static final int EUM_IMG_URL = 32;
	public static final int EUM_NOTE_TIME = 33;
	public static final int EUM_ARTICAL_ID = 34;
	public static final int EUM_TOPICS_CATEGORY_ID = 35;
	public static final int EUM_TITLE = 36;
	public static final int EUM_PIC_URL = 37;
	public static final int EUM_IS_SHOW= 38;
	public static final int EUM_COMMENT_NUMBER = 39;
	public static final int EUM_LIKE_NUMBER = 40;
	public static final int EUM_TODAY_TOPICS_NUMBER = 41;
	public static final int EUM_ALL_TOPICS_NUMBER = 42;
	public static final int EUM_DESCRIPTION = 43;
	public static final int EUM_PARENT_ID = 44;
	public static final int EUM_COMMENT = 45;
	public static final int EUM_COMMENT_ID = 46;
	public static final int EUM_TOPICS = 47;
	/**
	 * Declared as boxed Integer rather than int like the keys above; the parsers pass both kinds
	 * to MapEntity.put in the same way.
	 */
	public static final Integer EUM_TOPICS_CATEGORY_URL = 49;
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
	public static final Integer EUM_PAGE = 72;
	/**
	 * Private, unlike the other keys, so code outside this class cannot refer by this name to the
	 * level entry that doSearchAll writes for each search result.
	 */
	private static final Integer EUM_LEVEL = 73;
	public static final Integer EUM_CITY_ID = 74;
	public static final Integer EUM_PROVINCE_ID=75;
	
	/**
	 * 评论回复
	 */
	public static final Integer EUM_PROEMAIL = 65;
	/**
	 * These reply keys are filled only by getArticalComment, from the first element of a comment's
	 * "reply" array, and only when that comment's reply_flag is "1".
	 */
	public static final Integer EUM_PROCOMMENT = 66;
	public static final Integer EUM_PROCOMMENT_ID = 67;
	public static final Integer EUM_PROCREATED_AT = 68;
	public static final Integer EUM_PRONICENAME = 69;
	public static final Integer EUM_PROAVATAR_URL = 70;
	public static final Integer EUM_PROSEX = 71;
	public static final Integer EUM_REPLY_FLAG = 72;

	/**
	 * Returns null when "code" is "0", the server's "msg" for any other code, the parser's
	 * message if the text is not valid JSON or lacks a field, and the network-error text for a
	 * null (failed) reply.
	 */
	public static String doPostSomething(String str) {
		String msg = null;
		try {
			JSONObject jsonObject = new JSONObject(str);
			String code = jsonObject.getString("code");

			if (code.equals("0")) {
				// succ
			} else {
				msg = jsonObject.getString("msg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			msg = e.getMessage();
		} catch (NullPointerException e) {
			e.printStackTrace();
			msg = "网络异常";
		}

		return msg;

	}

	/**
	 * Posts the form fields as UTF-8 and returns the JSON object text from the body. It returns
	 * null when the status is not 200, when the body is too short, or on any exception. Each call
	 * builds its own client and shuts it down.
	 */
	public static String getJSONObj(String url, ArrayList<NameValuePair> params) {
		String result = null;
		HttpPost httpRequest = new HttpPost(url);
		HttpClient httpClient = new DefaultHttpClient();

		try {
			// The form body is built from params and encoded as UTF-8; an encoding failure here is
			// caught below and turns into a null result.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));

			// 请求超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
			// 读取超时
			httpClient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 600000);
			
			// Both timeouts set above are 600000 ms, which is ten minutes each. A stalled connect
			// or read can therefore block the calling thread that long before the IOException
			// branch returns null.
			HttpResponse httpResponse = httpClient.execute(httpRequest);

			Log.d("aa",
					"httpResponse.getStatusLine().getStatusCode():"
							+ httpResponse.getStatusLine().getStatusCode());

			// Any status other than 200, including other 2xx codes, leaves result null and the
			// body unread.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				result = EntityUtils.toString(httpResponse.getEntity());
				Log.d("aa", "getJSONObj.result length:" + result.length());

				// A body of zero or one character counts as no reply. Otherwise only the span from
				// the first "{" to the last "}" is kept, so a body abc{"code":"0"}xyz becomes
				// {"code":"0"}. If "{" is missing, or "}" is missing while "{" is not at the
				// start, substring throws and the generic catch returns null. A body that starts
				// with "{" but has no "}" gives "", which canGetData then rejects.
				if (result.length() > 1) {
					result = result.substring(result.indexOf("{"),
							result.lastIndexOf("}") + 1);
					System.out.println("重置密码 result length:" + result.length());
				} else {
					result = null;
				}
			}

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			result = null;

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = null;

		} catch (IOException e) {
			e.printStackTrace();
			result = null;

		} catch (ParseException e) {
			e.printStackTrace();
			result = null;

		} catch (java.lang.Exception e) {
			e.printStackTrace();
			result = null;

		} finally {
			// 关闭连接，释放未读完的应答
			httpClient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Reads a registration reply. result, code, s_key1, s_key2 and email go into an inner entity
	 * stored under EUM_USER, and avatar_url goes onto the outer entity under EUM_AVATAR_URL. The
	 * method returns null when canGetData rejects the text. Every read that can throw runs before
	 * both puts on the outer entity, so a missing field is only logged and the caller gets an
	 * empty, non-null MapEntity.
	 */
	public static MapEntity doRegist(String str) {
		MapEntity mapEntity = null;

		if (canGetData(str)) {
			mapEntity = new MapEntity();
			try {
				JSONObject jsonObject = new JSONObject(str);

				MapEntity userObj = new MapEntity();

				// result and code are copied as text, although canGetData has already required
				// code to be "0".
				userObj.put(EUM_RESULT, jsonObject.getString("result"));
				userObj.put(EUM_CODE, jsonObject.getString("code"));
				
				userObj.put(EUM_KEY1, jsonObject.getString("s_key1"));
				userObj.put(EUM_KEY2, jsonObject.getString("s_key2"));
				
				userObj.put(EUM_EMAIL, jsonObject.getString("email"));
				
				mapEntity.put(EUM_AVATAR_URL, jsonObject.getString("avatar_url"));
				mapEntity.put( EUM_USER, userObj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return mapEntity;
	}

	/**
	 * Reads a login reply. The userValue fields go into a user entity under EUM_USER, and the last
	 * element of the userBabyValue array goes into a baby entity under EUM_USERBABY. The method
	 * returns null only when canGetData rejects the text; a JSONException is logged and the entity
	 * is returned with whatever was stored before the failure.
	 */
	public static MapEntity doLogin(String str) {

		MapEntity mapEntity = null;

		if (canGetData(str)) {
			mapEntity = new MapEntity();

			try {

				JSONObject jsonObject = new JSONObject(str);
				JSONObject jsonObject2 = jsonObject.getJSONObject("userValue");

				MapEntity userObj = new MapEntity();

				userObj.put(EUM_NICENAME, jsonObject2.getString("nicename"));
				userObj.put(EUM_EMAIL, jsonObject2.getString("email"));
				userObj.put(EUM_AVATAR_URL, jsonObject2.getString("avatar_url"));
				userObj.put(EUM_SEX, jsonObject2.getString("sex"));
				userObj.put(EUM_MOBILE, jsonObject2.getString("mobile"));
				userObj.put(EUM_S_KEY1, jsonObject2.getString("s_key1"));
				userObj.put(EUM_S_KEY2, jsonObject2.getString("s_key2"));
				userObj.put(EUM_CITY_ID, jsonObject2.getString("city_id"));
				userObj.put(EUM_PROVINCE_ID, jsonObject2.getString("province_id"));
				
				// The user entry is stored before the baby array is read, so a reply with a
				// missing or unusable userBabyValue still yields EUM_USER but no EUM_USERBABY.
				mapEntity.put(EUM_USER, userObj);

				MapEntity userBabyObj = new MapEntity();

				JSONArray jsonArray = jsonObject
						.getJSONArray("userBabyValue");
				JSONObject jsonObject31 = null;
				// Only the last baby in the array is used. With an empty array, length() - 1 is -1
				// and getString throws JSONException, which ends the parse.
				jsonObject31 = new JSONObject(
						jsonArray.getString(jsonArray.length() - 1));

				userBabyObj.put(EUM_BABY_ID, jsonObject31.getString("baby_id"));
				userBabyObj.put(EUM_B_NICENAME,
						jsonObject31.getString("b_nicename"));
				userBabyObj.put(EUM_B_AVATAR_URL,
						jsonObject31.getString("b_avatar_url"));
				userBabyObj.put(EUM_B_SEX, jsonObject31.getString("b_sex"));
				// birthday keeps only its first 10 characters and becomes "" when it has 9 or
				// fewer. A 19-character value is cut to 10 characters, and a 9-character value
				// yields an empty string.
				userBabyObj.put(EUM_BIRTHDAY, jsonObject31.getString("birthday")
						.length() <= 9 ? "" : jsonObject31.getString("birthday")
						.substring(0, 10));

				mapEntity.put(EUM_USERBABY, userBabyObj);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return mapEntity;

	}

	/**
	 * Returns the allnoteid array as ints. The result is null when canGetData rejects the text or
	 * the array is missing, and a zero-length array when the array is empty. Each entry is read as
	 * text and passed to Integer.parseInt, so an entry that is not decimal integer text throws
	 * NumberFormatException, which this method does not catch.
	 */
	public static int[] doGetUserAllNoteid(String str) {
		int[] allnoteid = null;

		if (canGetData(str)) {

			try {
				JSONObject jsonObject = new JSONObject(str);
				int len = jsonObject.getJSONArray("allnoteid").length();
				allnoteid  = new int[len];
				
				for (int i = 0; i < len; i++) {

					String temp = jsonObject.getJSONArray("allnoteid")
							.getString(i);

					allnoteid[i]= Integer.parseInt(temp);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				allnoteid = null;
			}
		}

		return allnoteid;
	}

	/**
	 * Reads the new note's note_id with getInt, so it is stored under EUM_NOTE_ID as a boxed
	 * Integer rather than as text like the other parsers' values. A missing or non-numeric id
	 * gives null.
	 */
	public static MapEntity doCreateNote(String str) {

		MapEntity mapEntity = null;
		if (canGetData(str)) {
			mapEntity = new MapEntity();
			try {
				JSONObject jsonObject = new JSONObject(str);
				int note_id = jsonObject.getInt("note_id");

				mapEntity.put(EUM_NOTE_ID, note_id);

			} catch (JSONException e) {
				e.printStackTrace();
				mapEntity = null;
			}
		}
		return mapEntity;
	}

	/**
	 * Reads "note" with getString and parses that text as its own JSON object, then copies nine
	 * fields from it as strings. Any missing field discards the whole entity and returns null.
	 */
	public static MapEntity doGetNote(String str) {
		MapEntity mapEntity = null;
		if (canGetData(str)) {
			mapEntity = new MapEntity();
			try {
				JSONObject jsonObject = new JSONObject(str);
				JSONObject jsonObject2 = new JSONObject(
						jsonObject.getString("note"));
				mapEntity.put(EUM_NOTE_ID, jsonObject2.getString("note_id"));
				mapEntity.put(EUM_CONTENT, jsonObject2.getString("content"));
				mapEntity.put(EUM_IMG_URL, jsonObject2.getString("img_url"));
				mapEntity.put(EUM_CREATED_AT,
						jsonObject2.getString("created_at"));
				mapEntity.put(EUM_UPDATED_AT,
						jsonObject2.getString("updated_at"));
				mapEntity.put(EUM_HEIGHT,
						jsonObject2.getString("height"));
				mapEntity.put(EUM_WEIGHT,
						jsonObject2.getString("weight"));
				mapEntity.put(EUM_NOTE_TIME,
						jsonObject2.getString("note_time"));
				mapEntity.put(EUM_FACE,
						jsonObject2.getString("face"));

			} catch (JSONException e) {
				e.printStackTrace();
				mapEntity = null;
			}
		}
		return mapEntity;
	}

	/**
	 * Same pattern as doGetNote, but for the nested "artical" object and its ten fields. A reply
	 * that fails canGetData or lacks any field gives null.
	 */
	public static MapEntity getInformationByArtical(String str) {
		MapEntity mapEntity = null;
		if (canGetData(str)) {
			mapEntity = new MapEntity();

			try {
				JSONObject jsonObject = new JSONObject(str);
				JSONObject jsonObject2 = new JSONObject(
						jsonObject.getString("artical"));

				mapEntity.put(EUM_ARTICAL_ID,
						jsonObject2.getString("artical_id"));
				mapEntity.put(EUM_TOPICS_CATEGORY_ID,
						jsonObject2.getString("topics_category_id"));
				mapEntity.put(EUM_AVATAR_URL,
						jsonObject2.getString("avatar_url"));
				mapEntity.put(EUM_TOP_BODOO_ID,
						jsonObject2.getString("top_bodoo_id"));
				mapEntity.put(EUM_NICENAME, jsonObject2.getString("nicename"));
				mapEntity.put(EUM_TITLE, jsonObject2.getString("title"));
				mapEntity.put(EUM_PIC_URL, jsonObject2.getString("pic_url"));
				mapEntity.put(EUM_CREATED_AT,
						jsonObject2.getString("created_at"));
				mapEntity.put(EUM_CONTENT, jsonObject2.getString("content"));
				mapEntity.put(EUM_EMAIL, jsonObject2.getString("email"));

			} catch (JSONException e) {
				e.printStackTrace();
				mapEntity = null;
			}
		}

		return mapEntity;
	}

	/**
	 * Builds one entity per element of "topics", combining the topic's own fields with email,
	 * avatar_url and nicename from its nested "user" object. It returns null when canGetData fails
	 * or any element lacks a field; on that path the final list log is skipped. An empty array
	 * gives an empty list.
	 */
	public static ArrayList<MapEntity> getTopics(String str) {
		Logger.d("result:"+str);
		ArrayList<MapEntity> arrayList = null;

		if (canGetData(str)) {
			arrayList = new ArrayList<MapEntity>();

			try {
				JSONObject jsonObject = new JSONObject(str);
				int len = jsonObject.getJSONArray("topics").length();

				for (int i = 0; i < len; i++) {
					MapEntity mapEntity = new MapEntity();
					JSONObject jsonObject2 = new JSONObject(jsonObject
							.getJSONArray("topics").getString(i));

					mapEntity.put(EUM_ARTICAL_ID,
							jsonObject2.getString("artical_id"));
					mapEntity.put(EUM_LIKE_NUMBER,
							jsonObject2.getString("like_number"));
					mapEntity.put(EUM_CREATED_AT,
							jsonObject2.getString("created_at"));
					mapEntity.put(EUM_TITLE, jsonObject2.getString("title"));
					mapEntity.put(EUM_ARTICAL_ID,
							jsonObject2.getString("artical_id"));
					mapEntity.put(EUM_COMMENT_NUMBER,
							jsonObject2.getString("comment_number"));

					JSONObject jsonObject3 = new JSONObject(
							jsonObject2.getString("user"));

					mapEntity.put(EUM_EMAIL, jsonObject3.getString("email"));
					mapEntity.put(EUM_AVATAR_URL,
							jsonObject3.getString("avatar_url"));
					mapEntity.put(EUM_NICENAME,
							jsonObject3.getString("nicename"));
					// The top-level page number is parsed again from str for each element and
					// stored as text, so every entity in the list carries the same value, for
					// example "2" for a reply whose page is 2.
					mapEntity.put(EUM_PAGE,
							String.valueOf(new JSONObject(str).getInt("page")));

					arrayList.add(mapEntity);

				}

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			Logger.d("arrayList:"+arrayList);
		}

		return arrayList;
	}

	/**
	 * Builds one entity per element of "topicscategory", each with seven text fields. An empty
	 * array gives an empty list, and any missing field gives null.
	 */
	public static ArrayList<MapEntity> getTopicsCategory(String str) {

		ArrayList<MapEntity> arrayList = null;

		if (canGetData(str)) {
			arrayList = new ArrayList<MapEntity>();

			try {
				JSONObject jsonObject = new JSONObject(str);

				int len = jsonObject.getJSONArray("topicscategory").length();

				for (int i = 0; i < len; i++) {
					JSONObject jsonObject2 = new JSONObject(
							jsonObject.getJSONArray("topicscategory")
									.getString(i));

					MapEntity mapEntity = new MapEntity();

					mapEntity.put(EUM_TOPICS_CATEGORY_ID,
							jsonObject2.getString("topics_category_id"));
					mapEntity.put(EUM_TITLE, jsonObject2.getString("title"));
					mapEntity.put(EUM_DESCRIPTION,
							jsonObject2.getString("description"));
					mapEntity.put(EUM_TOPICS_CATEGORY_URL,
							jsonObject2.getString("topics_category_url"));
					// Reads "create_at" rather than "created_at" and stores it under
					// EUM_CREATE_AT, a separate key from EUM_CREATED_AT.
					mapEntity.put(EUM_CREATE_AT, jsonObject2.getString("create_at"));
					mapEntity.put(EUM_TODAY_TOPICS_NUMBER,
							jsonObject2.getString("today_topics_number"));
					mapEntity.put(EUM_ALL_TOPICS_NUMBER,
							jsonObject2.getString("all_topics_number"));
					
					arrayList.add(mapEntity);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				arrayList = null;
			}
		}
		return arrayList;
	}

	/**
	 * Builds one entity per element of "comment". The article-wide comment_number and like_number
	 * are read once and copied into every entity, so with three comments all three carry the same
	 * two totals. A JSON error anywhere makes the method return null.
	 */
	public static ArrayList<MapEntity> getArticalComment(String str) {
		ArrayList<MapEntity> arrayList = null;

		if (canGetData(str)) {
			arrayList = new ArrayList<MapEntity>();
			MapEntity mapEntity = null;

			try {
				JSONObject jsonObject = new JSONObject(str);
				int len = jsonObject.getJSONArray("comment").length();
				String comment_number = jsonObject.getString("comment_number");
				String like_number = jsonObject.getString("like_number");
				

				for (int i = 0; i < len; i++) {
					JSONObject jsonObject2 = new JSONObject(
							jsonObject.getJSONArray("comment").getString(i));

					mapEntity = new MapEntity();

					mapEntity.put(EUM_LIKE_NUMBER, like_number);
					mapEntity.put(EUM_COMMENT_NUMBER, comment_number);

					mapEntity.put(EUM_PARENT_ID,
							jsonObject2.getString("parent_id"));
					mapEntity.put(EUM_EMAIL, jsonObject2.getString("email"));
					mapEntity.put(EUM_COMMENT,
							jsonObject2.getString("comment"));
					mapEntity.put(EUM_COMMENT_ID,
							jsonObject2.getString("comment_id"));

					mapEntity.put(EUM_CREATED_AT,
							jsonObject2.getString("created_at"));
					mapEntity.put(EUM_NICENAME, jsonObject2
							.getString("nicename"));
					mapEntity.put(EUM_AVATAR_URL,
							jsonObject2.getString("avatar_url"));
					
					mapEntity.put(EUM_SEX,
							jsonObject2.getString("sex"));
					mapEntity.put(EUM_REPLY_FLAG,
							jsonObject2.getString("reply_flag"));
					
					// The first element of "reply" is read only when reply_flag is exactly "1",
					// and its fields go under the EUM_PRO keys. With any other flag those keys are
					// absent, so callers check EUM_REPLY_FLAG before reading them.
					if(jsonObject2.getString("reply_flag").equals("1")){
						JSONObject jsonObject3 = new JSONObject(
								jsonObject2.getJSONArray("reply").getString(0));
						mapEntity.put(EUM_PROEMAIL, jsonObject3.getString("email"));
						mapEntity.put(EUM_PROCOMMENT, jsonObject3.getString("comment"));
						mapEntity.put(EUM_PROCOMMENT_ID, jsonObject3.getString("comment_id"));
						mapEntity.put(EUM_PROCREATED_AT, jsonObject3.getString("created_at"));
						mapEntity.put(EUM_PRONICENAME, jsonObject3.getString("nicename"));
						mapEntity.put(EUM_PROAVATAR_URL, jsonObject3.getString("avatar_url"));	
						mapEntity.put(EUM_PROSEX, jsonObject3.getString("sex"));
					}

					arrayList.add(mapEntity);

					
				}

			} catch (JSONException e) {
				if(mapEntity != null){
					arrayList.add(mapEntity);
				}
				e.printStackTrace();
				arrayList = null;
			}
		}
		return arrayList;
	}

	/**
	 * Builds a list whose first entity comes from timelog[0] and whose remaining entities come, in
	 * order, from each element of "mainlog". A reply with four mainlog entries therefore yields
	 * five entities. An empty or missing timelog array throws and returns null, even when mainlog
	 * has entries.
	 */
	public static ArrayList<MapEntity> doSearchAll(String str) {

		ArrayList<MapEntity> arrayList = null;

		if (canGetData(str)) {
			arrayList = new ArrayList<MapEntity>();

			try {

				JSONObject jsonobject = new JSONObject(str);

				JSONObject jsonObject2 = new JSONObject(
						jsonobject.getJSONArray("timelog").getString(0));

				MapEntity mapEntity = new MapEntity();
				mapEntity.put(EUM_TITLE, jsonObject2.getString("title"));
				mapEntity.put(EUM_CONTENT, jsonObject2.getString("content"));
				mapEntity.put(EUM_PIC_URL, jsonObject2.getString("pic_url"));
				mapEntity.put(EUM_ARTICAL_ID,
						jsonObject2.getString("artical_id"));
				mapEntity.put(EUM_COMMENT_NUMBER,
						jsonObject2.getString("comment_number"));
				mapEntity.put(EUM_LIKE_NUMBER,
						jsonObject2.getString("like_number"));
				
				mapEntity.put(EUM_LEVEL, jsonObject2.getString("level"));

				arrayList.add(mapEntity);

				int len = jsonobject.getJSONArray("mainlog").length();

				for (int i = 0; i < len; i++) {

					JSONObject jsonObject3 = new JSONObject(
							jsonobject.getJSONArray("mainlog").getString(i));

					mapEntity = new MapEntity();
					mapEntity.put(EUM_TITLE, jsonObject3.getString("title"));
					mapEntity.put(EUM_CONTENT, jsonObject3.getString("content"));
					mapEntity.put(EUM_PIC_URL, jsonObject3.getString("pic_url"));
					
					mapEntity.put(EUM_LEVEL, jsonObject3.getString("level"));
					
					mapEntity.put(EUM_ARTICAL_ID,
							jsonObject3.getString("artical_id"));
					mapEntity.put(EUM_COMMENT_NUMBER,
							jsonObject3.getString("comment_number"));
					mapEntity.put(EUM_LIKE_NUMBER,
							jsonObject3.getString("like_number"));
					arrayList.add(mapEntity);
				}

			} catch (JSONException e) {
				e.printStackTrace();
				arrayList = null;
			}
		}
		return arrayList;
	}

	/**
	 * Builds one entity per element of "topics" with ten text fields and, unlike getTopics, no
	 * nested user object. type_id and type are stored under the separate keys EUM_TYPE_ID and
	 * EUM_type.
	 */
	public static ArrayList<MapEntity> getUserTopics(String str) {

		ArrayList<MapEntity> arrayList = null;

		if (canGetData(str)) {
			arrayList = new ArrayList<MapEntity>();

			try {
				JSONObject jsonObject = new JSONObject(str);
				int len = jsonObject.getJSONArray("topics").length();
				for (int i = 0; i < len; i++) {
					JSONObject jsonObject2 = new JSONObject(jsonObject
							.getJSONArray("topics").getString(i));
					MapEntity mapEntity = new MapEntity();
					mapEntity.put(EUM_TOPICS_INFORMATION_ID,
							jsonObject2.getString("topics_information_id"));
					mapEntity.put(EUM_TITLE, jsonObject2.getString("title"));
					mapEntity.put(EUM_CONTENT, jsonObject2.getString("content"));
					mapEntity.put(EUM_PIC_URL, jsonObject2.getString("pic_url"));
					mapEntity.put(EUM_CREATED_AT,
							jsonObject2.getString("created_at"));
					mapEntity.put(EUM_TOPICS_CATEGORY_ID,
							jsonObject2.getString("topics_category_id"));
					mapEntity.put(EUM_ARTICAL_ID,
							jsonObject2.getString("artical_id"));
					mapEntity.put(EUM_TYPE_ID, jsonObject2.getString("type_id"));
					mapEntity.put(EUM_type, jsonObject2.getString("type"));
					mapEntity.put(EUM_ADD_USER,
							jsonObject2.getString("add_user"));
					arrayList.add(mapEntity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				arrayList = null;
			}
		}
		return arrayList;
	}

	/**
	 * Builds one entity per element of "comment". comment_id, comment, artical_id and created_at
	 * come from the element itself, and title and avatar_url come from the first element of its
	 * "information" array.
	 */
	public static ArrayList<MapEntity> getUserComment(String str) {
		ArrayList<MapEntity> arrayList = null;

		if (canGetData(str)) {
			arrayList = new ArrayList<MapEntity>();

			try {
				JSONObject jsonObject = new JSONObject(str);

				int len = jsonObject.getJSONArray("comment").length();

				for (int i = 0; i < len; i++) {
					JSONObject jsonObject2 = new JSONObject(
							jsonObject.getJSONArray("comment").getString(i));

					MapEntity mapEntity = new MapEntity();

					// information is read before any put, so an element whose information array is
					// empty or missing throws and the whole result becomes null.
					JSONObject jsonObject3 = new JSONObject(
							jsonObject2.getJSONArray("information")
									.getString(0));

					mapEntity.put(EUM_COMMENT_ID,
							jsonObject2.getString("comment_id"));
					mapEntity.put(EUM_COMMENT,
							jsonObject2.getString("comment"));
					mapEntity.put(EUM_ARTICAL_ID,
							jsonObject2.getString("artical_id"));
					mapEntity.put(EUM_CREATED_AT,
							jsonObject2.getString("created_at"));

					mapEntity.put(EUM_TITLE, jsonObject3.getString("title"));
					mapEntity.put(EUM_AVATAR_URL,
							jsonObject3.getString("avatar_url"));

					arrayList.add(mapEntity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				arrayList = null;
			}
		}
		return arrayList;
	}

	/**
	 * Builds one entity per element of "message" with seven text fields, including looked exactly
	 * as the server sent it. An empty array gives an empty list, and any missing field gives null.
	 */
	public static ArrayList<MapEntity> getUserMessage(String str) {
		ArrayList<MapEntity> arrayList = null;

		if (canGetData(str)) {
			arrayList = new ArrayList<MapEntity>();

			try {
				JSONObject jsonObject = new JSONObject(str);

				int len = jsonObject.getJSONArray("message").length();

				for (int i = 0; i < len; i++) {
					JSONObject jsonObject2 = new JSONObject(
							jsonObject.getJSONArray("message").getString(i));

					MapEntity mapEntity = new MapEntity();

					mapEntity.put(EUM_MESSAGE_ID,
							jsonObject2.getString("message_id"));
					mapEntity.put(EUM_LOOKED, jsonObject2.getString("looked"));
					mapEntity.put(EUM_CONTENT, jsonObject2.getString("content"));
					mapEntity.put(EUM_NICENAME,
							jsonObject2.getString("nicename"));
					mapEntity.put(EUM_CREATED_AT,
							jsonObject2.getString("created_at"));
					mapEntity.put(EUM_EMAIL, jsonObject2.getString("email"));
					mapEntity.put(EUM_AVATAR_URL,
							jsonObject2.getString("avatar_url"));

					arrayList.add(mapEntity);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				arrayList = null;
			}
		}
		return arrayList;
	}

	/**
	 * Gate used by each parse method from doRegist onward. It returns true only when str is
	 * non-empty, parses as a JSON object and has a "code" equal to the text "0". Null, "", invalid
	 * JSON, a missing code or any other code all give false, so a parser handed a server error
	 * reply returns null without reading further.
	 */
	public final static boolean canGetData(String str) {

		String code = null;
		if (str != null && str.length() > 0) {

			try {
				code = new JSONObject(str).getString("code");

				if (code.equals("0")) {
					// succ
					return true;
				} else {
					// error
					return false;

				}

			} catch (JSONException e) {
				e.printStackTrace();
				return false;
			} catch (NullPointerException e) {
				e.printStackTrace();
				return false;
			}

		}

		return false;
	}
}
