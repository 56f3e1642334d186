/*
 * Static client for a form-encoded HTTP API. Each public method packs its arguments into named
 * form fields and posts them to one of the endpoint URLs built from SERVER_NAME. Most methods hand
 * the response text from JsonObj.getJSONObj to a matching JsonObj parser. Methods that take a File
 * send the same fields as a map through HttpFileUpUtil.post as an upload, and report the outcome
 * as a boolean or a string. getJSONObj here trims a 200 response to its outermost braces and
 * returns null on any failure, and canGetData tests the response's "code" field. Every method does
 * blocking network I/O on the calling thread, which Android forbids on the main thread.
 */
package com.renlavex.game.entity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ParseException;

import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.util.HttpFileUpUtil;
import com.renlavex.game.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so the public instance fields below make up the serialized form; the
 * static constants and methods are not part of it.
 */
public class Base implements Serializable {

	/**
	 * A fixed serialVersionUID keeps streams written earlier readable after compatible field
	 * changes, because Java then stops deriving the ID from the class shape.
	 */
	private static final long serialVersionUID = 1824057354252253203L;
	public static final String TAG = Base.class.getSimpleName();

	/**
	 * Every endpoint below is this base plus one bodoo.php query choosing a controller and an
	 * action. The concatenation is done at class initialisation, so changing the host here changes
	 * all of them.
	 */
	public static final String SERVER_NAME = "http://api.server.example/";
	/**
	 * Only these first three endpoint constants are public; the rest are protected, so only
	 * subclasses and code in this package can use them.
	 */
	public static final String GET_CATEGORY_MEDIA = SERVER_NAME
			+ "bodoo.php?controller=artical&action=getcategorymedia";
	public static final String GET_CATEGORY_TEXT = SERVER_NAME
			+ "bodoo.php?controller=artical&action=getcategorytext";
	public static final String GET_ARTICAL_BY_CATEGORYID = SERVER_NAME
			+ "bodoo.php?controller=artical&action=GetArticalByCategoryId";

	// 注册
	protected static final String DO_REGIST = SERVER_NAME
			+ "bodoo.php?controller=user&action=doRegist";
	// 登录
	protected static final String DO_LOGIN = SERVER_NAME
			+ "bodoo.php?controller=user&action=doLogin";

	protected static final String DO_EDIT_PWD = SERVER_NAME
			+ "bodoo.php?controller=user&action=doEditPwd";

	protected static final String DO_LAST_PWD = SERVER_NAME
			+ "bodoo.php?controller=user&action=doLastPwd";

	protected static final String DO_GET_USER_ALL_NOTEID = SERVER_NAME
			+ "bodoo.php?controller=user&action=doGetUserAllNoteId";

	protected static final String DO_GET_NOTE = SERVER_NAME
			+ "bodoo.php?controller=user&action=doGetNote";

	/**
	 * Shared by both doCreateNote overloads: the upload that sends a resized image, and the form
	 * post that sends the note text, height and weight.
	 */
	protected static final String DO_CREATE_NOTE = SERVER_NAME
			+ "bodoo.php?controller=user&action=DoCreateNote";

	protected static final String DO_DEL_NOTE = SERVER_NAME
			+ "bodoo.php?controller=user&action=doDelNoteAndroid";

	protected static final String DO_COMMENT_BY_ARTICALID = SERVER_NAME
			+ "bodoo.php?controller=artical&action=doCommentByArticalId";

	/**
	 * Posted to by the four-argument doCommentByArticalID overload, which sends no comment text.
	 */
	protected static final String DO_MAIN_LIKE = SERVER_NAME
			+ "bodoo.php?controller=news&action=doMainLike";

	protected static final String GET_INFORMATION_BY_ARTICAL = SERVER_NAME
			+ "bodoo.php?controller=artical&action=GetInformationByArtical";

	protected static final String GET_ARTICAL_COMMENT = SERVER_NAME
			+ "bodoo.php?controller=artical&action=GetArticalComment";

	protected static final String CREATE_TOPICS_BY_USER = SERVER_NAME
			+ "bodoo.php?controller=artical&action=CreateTopicsByUser";

	protected static final String GET_TOPICS = SERVER_NAME
			+ "bodoo.php?controller=artical&action=GetTopics";

	protected static final String GET_TOPICS_CATEGORY = SERVER_NAME
			+ "bodoo.php?controller=artical&action=gettopicscategory";

	protected static final String DO_SEARCH_ALL = SERVER_NAME
			+ "bodoo.php?controller=news&action=dosearchall";

	/**
	 * BABYINFO and USERINFO each receive either a plain form post or a file upload, depending on
	 * whether babyInfo or userInfo was given a file.
	 */
	protected static final String BABYINFO = SERVER_NAME
			+ "bodoo.php?controller=user&action=DoUserBabyValue";

	protected static final String USERINFO = SERVER_NAME
			+ "bodoo.php?controller=user&action=DoUserValue";

	protected static final String GET_USER_MESSAGE = SERVER_NAME
			+ "bodoo.php?controller=artical&action=GetUserMessage";

	protected static final String GET_USER_COMMENT = SERVER_NAME
			+ "bodoo.php?controller=artical&action=GetUserComment";

	protected static final String GET_USER_TOPICS = SERVER_NAME
			+ "bodoo.php?controller=artical&action=GetUserTopics";

	protected static final String POSTMESSAGET = SERVER_NAME
			+ "bodoo.php?controller=artical&action=postmessage";

	/**
	 * Public mutable per-item fields with no accessors; none of the methods in this class read or
	 * assign them.
	 */
	public long _id;
	public String peplyNum;
	public String plusNum;
	public String author;
	public String description;
	public String content;
	public String title;
	public String imgURL;
	public String createTime;
	public String handleImgURL;
	public String forumID;
	public String moodImgID;

	/**
	 * Sends only the "age" field; the overload below also sends "date". The list is whatever
	 * JsonObj.doSearchAll builds from the response text, which is null when the request failed.
	 */
	public final static ArrayList<MapEntity> doSearchAll(String age) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("age", age));
		final ArrayList<MapEntity> ret = JsonObj.doSearchAll(JsonObj
				.getJSONObj(DO_SEARCH_ALL, params));
		Logger.d("params:" + params);
		Logger.d("doSearchAll:" + ret);
		return ret;

	}
	
	public final static ArrayList<MapEntity> doSearchAll(String age,String date) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("age", age));
		params.add(new BasicNameValuePair("date", date));
		final ArrayList<MapEntity> ret = JsonObj.doSearchAll(JsonObj
				.getJSONObj(DO_SEARCH_ALL, params));
		Logger.d("params:" + params);
		Logger.d("doSearchAll:" + ret);
		return ret;

	}

	/**
	 * Logs the id before the request as well as after it, so a hanging request still leaves the id
	 * in the log.
	 */
	public final static MapEntity getInformationByArticalID(String artical_id) {

		Logger.d("artical_id:" + artical_id);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("artical_id", artical_id));
		final MapEntity ret = JsonObj.getInformationByArtical(JsonObj
				.getJSONObj(GET_INFORMATION_BY_ARTICAL, params));
		Logger.d("params:" + params);
		Logger.d("getInformationByArticalID:" + ret);
		return ret;
	}

	/**
	 * The parameter list stays empty, so this is a POST with an empty form body.
	 */
	public final static ArrayList<MapEntity> getTopicsCategory() {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		final ArrayList<MapEntity> ret = JsonObj.getTopicsCategory(JsonObj
				.getJSONObj(GET_TOPICS_CATEGORY, params));
		Logger.d("params:" + params);
		Logger.d("getTopicsCategory:" + ret);
		return ret;
	}

	/**
	 * Both the category id and the page are passed through as strings with no local checks.
	 */
	public final static ArrayList<MapEntity> getTopics(String id, String page) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("topics_category_id", id));
		params.add(new BasicNameValuePair("page", page));

		final ArrayList<MapEntity> ret = JsonObj.getTopics(JsonObj
				.getJSONObj(GET_TOPICS, params));
		Logger.d("params:" + params);
		Logger.d("getTopics:" + ret);
		return ret;
	}

	/**
	 * Sends the article id and a comment id together; the parsed list comes from
	 * JsonObj.getArticalComment.
	 */
	public final static ArrayList<MapEntity> getArticalComment(
			String artical_id, String comment_id) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("artical_id", artical_id));
		params.add(new BasicNameValuePair("comment_id", comment_id));

		final ArrayList<MapEntity> ret = JsonObj.getArticalComment(JsonObj
				.getJSONObj(GET_ARTICAL_COMMENT, params));
		Logger.d("params:" + params);
		Logger.d("getArticalComment:" + ret);
		return ret;
	}

	/**
	 * The return contract differs by path. With an image, it returns null when the upload succeeds
	 * and a fixed message string when it fails. Without an image, it returns whatever
	 * JsonObj.doPostSomething gives for the response.
	 */
	public final static String createTopicsByUser(String email, String s_key1,
			String s_key2, String title, String content,
			String topics_category_id, File img) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("topics_category_id",
				topics_category_id));
		// 有图片时与头像一样以文件上传
		if (img != null) {
			// Copies the form fields into a map for the upload. The names are all distinct, so
			// nothing is overwritten; a repeated name added later would keep only its last value.
			Map<String, String> uploadFileParams = new HashMap<String, String>();
			for (NameValuePair param : params) {
				uploadFileParams.put(param.getName(), param.getValue());
			}
			try {
				// A true result from HttpFileUpUtil.post maps to null and false maps to a fixed
				// failure text. An IOException returns a different fixed text below, so the caller
				// never sees the exception.
				return HttpFileUpUtil.post(CREATE_TOPICS_BY_USER, uploadFileParams, img) ? null : "上传失败";
			} catch (IOException e) {
				e.printStackTrace();
				return "网络异常";
			}
		}

		// This line is only reached when img is null, so the topic goes out as an ordinary form
		// post.
		String ret = JsonObj.doPostSomething(JsonObj.getJSONObj(
				CREATE_TOPICS_BY_USER, params));
		if (ret == null) {
			Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + ret);
			return null;
		}
		Logger.d("params:" + params);
		Logger.d("doCommentByArticalID:" + ret);
		return ret;
	}

	/**
	 * The atemail field is added only when it is non-null, so the server sees the field missing
	 * rather than empty. All other values are sent as given.
	 */
	public final static String doCommentByArticalID(String email,
			String s_key1, String s_key2, String artical_id, String comment,
			String atemail) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("artical_id", artical_id));
		params.add(new BasicNameValuePair("comment", comment));
		if(atemail!=null){
			params.add(new BasicNameValuePair("atemail", atemail));
		}

		String ret = JsonObj.doPostSomething(JsonObj.getJSONObj(
				DO_COMMENT_BY_ARTICALID, params));
		if (ret == null) {
			Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + ret);
			return null;
		}
		Logger.d("params:" + params);
		Logger.d("doCommentByArticalID:" + ret);
		return ret;
	}

	/**
	 * This overload differs from the one above only by argument count. It posts the credentials
	 * and article id to DO_MAIN_LIKE, not to the comment endpoint.
	 */
	public final static String doCommentByArticalID(String email,
			String s_key1, String s_key2, String artical_id) {

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("artical_id", artical_id));
		String ret = JsonObj.doPostSomething(JsonObj.getJSONObj(DO_MAIN_LIKE,
				params));
		if (ret == null) {
			Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:IS NULL!");
			return null;
		}
		Logger.d("params:" + params);
		Logger.d("doCommentByArticalID:" + ret);
		return ret;
	}

	/**
	 * Returns the int array built by JsonObj.doGetUserAllNoteid. Logging the array prints its type
	 * and hash, not its elements.
	 */
	public final static int[] doGetUserAllNoteid(String email, String s_key1,
			String s_key2) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));

		final int[] ids = JsonObj.doGetUserAllNoteid(JsonObj.getJSONObj(
				DO_GET_USER_ALL_NOTEID, params));
		Logger.d("params:" + params);
		Logger.d("doGetUserAllNoteid:" + ids);
		return ids;
	}

	/**
	 * 获取日记详情
	 */
	public final static MapEntity doGetNote(String email, String s_key1,
			String s_key2, String note_id) {
		// Same credential fields as the other note calls, plus the note id; the single-note result
		// comes from JsonObj.doGetNote.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("note_id", note_id));

		final MapEntity mapEntity = JsonObj.doGetNote(JsonObj.getJSONObj(
				DO_GET_NOTE, params));
		Logger.d("params:" + params);
		Logger.d("doGetNote:" + mapEntity);
		return mapEntity;
	}

	/**
	 * 上传日记图片
	 * 
	 * @return 返回"true or false"
	 */
	public final static boolean doCreateNote(String email, String s_key1,
			String s_key2, String note_id, File file) {
		// The upload carries the credentials and note id as text fields, and the image file
		// separately.
		Map<String, String> uploadFileParams = new HashMap<String, String>();
		uploadFileParams.put("email", email);
		uploadFileParams.put("s_key1", s_key1);
		uploadFileParams.put("s_key2", s_key2);
		uploadFileParams.put("note_id", note_id);
		// BitmapFactory.decodeFile returns null when the path cannot be decoded as an image. That
		// result is handed on to CommonUtil.createBitmapBySize unchanged.
		Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// The decoded bitmap goes through CommonUtil.createBitmapBySize with 640 and 640, and the
		// result is written to a fresh path, so the caller's original file is never the one
		// uploaded.
		bitmap = CommonUtil.createBitmapBySize(bitmap, 640, 640);
		String filePath = CommonUtil.createDiaryPhotoFileName();
		boolean ret = DPIUtil.saveBitmap2file(bitmap, filePath);
		File file2 = null;
		// file2 points at the new file only when saveBitmap2file reports success; otherwise null
		// is passed to the upload.
		if (ret) {
			file2 = new File(filePath);
		}

		// The initial true is always replaced, either by the upload's result or by false when an
		// IOException is thrown.
		boolean sp = true;
		try {
			sp = HttpFileUpUtil.post(DO_CREATE_NOTE, uploadFileParams, file2);
			Logger.d("doCreateNote:" + sp);
		} catch (IOException e) {
			e.printStackTrace();
			Logger.d("doCreateNote:" + false);
			sp = false;
		}
		return sp;
	}

	/**
	 * 保存日记详情
	 */

	public final static MapEntity doCreateNote(String email, String s_key1,
			String s_key2, String content, String note_time, String height,
			String weight) {
		// Text-only save of a note through the same endpoint as the image upload; every value is
		// sent as a string, and the result is the MapEntity from JsonObj.doCreateNote.
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("note_time", note_time));
		params.add(new BasicNameValuePair("height", height));
		params.add(new BasicNameValuePair("weight", weight));

		final MapEntity mapEntity = JsonObj.doCreateNote(JsonObj.getJSONObj(
				DO_CREATE_NOTE, params));
		Logger.d("params:" + params);
		Logger.d("doCreateNote:" + mapEntity);
		return mapEntity;

	}

	/**
	 * The note id is sent first, then the credentials; the result string comes from
	 * JsonObj.doPostSomething and is null when nothing usable came back.
	 */
	public final static String doDelNote(String note_id, String email,
			String s_key1, String s_key2) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("note_id", note_id));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));

		String ret = JsonObj.doPostSomething(JsonObj.getJSONObj(DO_DEL_NOTE,
				params));
		if (ret == null) {
			Logger.d("params:" + params);
			Logger.d("doDelNote:" + ret);
			return null;
		}
		Logger.d("params:" + params);
		Logger.d("doDelNote:" + ret);
		return ret;
	}

	/**
	 * Only the email is logged, never the password; the session values used by later calls come
	 * from whatever JsonObj.doLogin returns.
	 */
	public final static MapEntity doLogin(String email, String password) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));

		final MapEntity mapEntity = JsonObj.doLogin(JsonObj.getJSONObj(
				DO_LOGIN, params));
		Logger.d("email:" + email);
		Logger.d("doLogin:" + mapEntity);
		return mapEntity;

	}

	/**
	 * Both password fields are sent as given, and they are not compared here.
	 */
	public final static MapEntity doRegist(String email, String password,
			String password2) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("password2", password2));

		final MapEntity mapEntity = JsonObj.doRegist(JsonObj.getJSONObj(
				DO_REGIST, params));
		Logger.d("email:" + email);
		Logger.d("doRegist:" + mapEntity);
		return mapEntity;
	}

	/**
	 * The three password fields go out unchecked alongside the session keys; any rule tying them
	 * together is not enforced in this method.
	 */
	public final static String doEditPwd(String email, String password1,
			String password2, String password3, String s_key1, String s_key2) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password1", password1));
		params.add(new BasicNameValuePair("password2", password2));
		params.add(new BasicNameValuePair("password3", password3));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		String ret = JsonObj.doPostSomething(JsonObj.getJSONObj(DO_EDIT_PWD,
				params));
		if (ret == null) {
			Logger.d("email:" + email);
			Logger.d("doEditPwd:" + ret);
			return null;
		}
		Logger.d("email:" + email);
		Logger.d("doEditPwd:" + ret);
		return ret;
	}

	/**
	 * Sends only the email. A null result is logged as the literal text "IS NULL".
	 */
	public final static String doLastPwd(String email) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));

		String ret = JsonObj.doPostSomething(JsonObj.getJSONObj(DO_LAST_PWD,
				params));
		if (ret == null) {
			Logger.d("params:" + params);
			Logger.d("doLastPwd:" + "IS NULL");
			return null;
		}
		Logger.d("params:" + params);
		Logger.d("doLastPwd:" + ret);
		return ret;
	}

	/**
	 * getUserTopics, getUserComment and getUserMessage send the same four fields, including
	 * last_id passed through unchanged. They differ only in endpoint and in the JsonObj parser
	 * used.
	 */
	public final static ArrayList<MapEntity> getUserTopics(String email,
			String s_key1, String s_key2, String last_id) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("last_id", last_id));

		final ArrayList<MapEntity> arrayList = JsonObj
				.getUserTopics(JsonObj.getJSONObj(GET_USER_TOPICS, params));
		Logger.d("params:" + params);
		Logger.d("getUserTopics:" + arrayList);
		return arrayList;

	}

	public static ArrayList<MapEntity> getUserComment(String email,
			String s_key1, String s_key2, String last_id) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("last_id", last_id));

		final ArrayList<MapEntity> arrayList = JsonObj
				.getUserComment(JsonObj.getJSONObj(GET_USER_COMMENT, params));
		Logger.d("params:" + params);
		Logger.d("getUserComment"+ arrayList);
		return arrayList;
	}

	/**
	 * Unlike its two siblings, this logs only last_id rather than the full parameter list.
	 */
	public static ArrayList<MapEntity> getUserMessage(String email,
			String s_key1, String s_key2, String last_id) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("last_id", last_id));

		final ArrayList<MapEntity> arrayList = JsonObj
				.getUserMessage(JsonObj.getJSONObj(GET_USER_MESSAGE, params));
		Logger.d("last_id:" + last_id);
		Logger.d("getUserMessage:" + arrayList);
		return arrayList;
	}

	/**
	 * Returns the doPostSomething result directly, including null, with no separate branch.
	 */
	public static final String postMessage(String email, String s_key1,
			String s_key2, String content, String post_email) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("post_email", post_email));

		String str = JsonObj.doPostSomething(JsonObj.getJSONObj(POSTMESSAGET,
				params));
		Logger.d("params:" + params);
		Logger.d("postMessage:" + str);
		return str;
	}

	/**
	 * The same seven fields are built twice: once as a map for the file upload and once as a form
	 * list for the plain post.
	 */
	public static final boolean babyInfo(String babyid, String email,
			String s_key1, String s_key2, String b_nicename, String b_sex,
			String birthday, File file) {

		Map<String, String> uploadFileParams = new HashMap<String, String>();
		uploadFileParams.put("baby_id", babyid);
		uploadFileParams.put("email", email);
		uploadFileParams.put("s_key1", s_key1);
		uploadFileParams.put("s_key2", s_key2);
		uploadFileParams.put("b_nicename", b_nicename);
		uploadFileParams.put("b_sex", b_sex);
		uploadFileParams.put("birthday", birthday);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("baby_id", babyid));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("b_nicename", b_nicename));
		params.add(new BasicNameValuePair("b_sex", b_sex));
		params.add(new BasicNameValuePair("birthday", birthday));
		boolean sp = false;
		String str;
		try {
			// With no file, the method returns true when doPostSomething yields null and false
			// otherwise, and it returns early without logging.
			if(file==null){
				str = JsonObj.doPostSomething(JsonObj.getJSONObj(BABYINFO, params));
				if(str==null){
					sp = true;
				}else{
					sp = false;
				}
				return sp;
			}else{
				
				// With a file, the upload's result is returned. An IOException leaves sp at false
				// and falls through to the logging below.
				sp = HttpFileUpUtil.post(BABYINFO, uploadFileParams, file);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.d("params:" + params);
		Logger.d("babyInfo:" + sp);
		return sp;
	}

	/**
	 * Mirrors babyInfo: the file decides between a form post and an upload, with the same boolean
	 * mapping and early return on the form path.
	 */
	public static boolean userInfo(String email, String s_key1,
			String s_key2, String nicename, String sex, String mobile,
			String city_id, String province_id, File file) {

		Map<String, String> uploadFileParams = new HashMap<String, String>();
		uploadFileParams.put("email", email);
		uploadFileParams.put("s_key1", s_key1);
		uploadFileParams.put("s_key2", s_key2);
		uploadFileParams.put("nicename", nicename);
		uploadFileParams.put("sex", sex);
		uploadFileParams.put("mobile", mobile);
		uploadFileParams.put("city_id", city_id);
		uploadFileParams.put("province_id", province_id);

		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("nicename", nicename));
		params.add(new BasicNameValuePair("sex", sex));
		params.add(new BasicNameValuePair("mobile", mobile));
		params.add(new BasicNameValuePair("city_id", city_id));
		params.add(new BasicNameValuePair("province_id", province_id));

		boolean sp = false;
		String str;
		try {
			if(file==null){
				str = JsonObj.doPostSomething(JsonObj.getJSONObj(USERINFO, params));
				if(str==null){
					sp = true;
				}else{
					sp = false;
				}
				return sp;
			}else{
				sp = HttpFileUpUtil.post(USERINFO, uploadFileParams, file);
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.d("params:" + params);
		Logger.d("userInfo:" + sp);
		return sp;
	}

	/**
	 * method is a full URL. Each call builds a new DefaultHttpClient and shuts it down in the
	 * finally block, so no connection outlives the call.
	 */
	public static String getJSONObj(String method,
			ArrayList<NameValuePair> params) {

		String ret = null;
		HttpPost httpRequest = new HttpPost(method);
		HttpClient httpClient = new DefaultHttpClient();
		try {
			// UTF-8 form encoding keeps non-ASCII values, such as Chinese text, intact in the
			// request body.
			httpRequest.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
			// Both the connect and read timeouts are 600000 ms, which is ten minutes, so a stalled
			// server blocks the caller that long.
			httpClient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 600000);
			httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT,
					600000);
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status other than 200 returns null without reading the body.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				String result = EntityUtils.toString(httpResponse.getEntity());
				// For a body such as xx{"code":"0"} followed by a newline, ret becomes
				// {"code":"0"}. If the body has no opening or closing brace, an index is -1,
				// substring throws StringIndexOutOfBoundsException, the catch below prints it, and
				// ret stays null.
				if (result != null && result.length() > 1) {
					// keep only the outermost JSON object of the response
					ret = result.substring(result.indexOf("{"),
							result.lastIndexOf("}") + 1);
					Logger.d("result:" + ret);
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParseException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭连接，释放未读完的应答
			httpClient.getConnectionManager().shutdown();
		}
		return ret;
	}

	/**
	 * Returns true only for a non-empty string that parses as a JSON object whose "code" is the
	 * string "0". For example, {"code":"0"} gives true, {"code":"1"} gives false, and {} or
	 * malformed text makes the parser throw JSONException, which gives false.
	 */
	public final static boolean canGetData(String result) {
		boolean ret = false;
		if (result != null && result.length() > 0) {
			try {
				if (new JSONObject(result).getString("code").equals("0")) {
					ret = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
		return ret;
	}

}
