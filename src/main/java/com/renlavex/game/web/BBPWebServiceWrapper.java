/*
 * Sends the app's account, profile, note, topic, comment and search requests to its web server and
 * hands the replies to BBPWebService to parse. Every method takes the same path. It packs its
 * arguments into name-value pairs and passes them with one endpoint constant to
 * BBPWebService.getJSONObj. It then either hands that result to doPostSomething for a raw reply
 * string, or to a matching BBPWebService parser for MapEntity objects, lists or ids, logs the
 * outcome and returns it. Requests that carry a picture go through HttpFileUpUtil.post instead,
 * which takes the same values as a String map plus the File. The methods are static and keep no
 * state between calls.
 */
package com.renlavex.game.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.DPIUtil;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.util.HttpFileUpUtil;
import com.renlavex.game.util.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Only static request helpers and constants are used by the methods here, so each one can be
 * called on its own, with no setup call or shared session object first.
 */
public class BBPWebServiceWrapper implements Serializable {
	private static final long serialVersionUID = 1824057354252253203L;
	public static final String TAG = "Base";

	public static final String SERVER_NAME = "http://api.server.example/";

	/**
	 * Each endpoint is SERVER_NAME joined to one controller/action query. These are compile-time
	 * constant strings, so a change to SERVER_NAME moves every endpoint at once.
	 */
	protected static final String BABYINFO = SERVER_NAME	+ "bodoo.php?controller=user&action=DoUserBabyValue";
	protected static final String USERINFO = SERVER_NAME + "bodoo.php?controller=user&action=DoUserValue";
	protected static final String CREATE_TOPICS_BY_USER = SERVER_NAME + "bodoo.php?controller=artical&action=CreateTopicsByUser";
	protected static final String DO_COMMENT_BY_ARTICALID = SERVER_NAME + "bodoo.php?controller=artical&action=doCommentByArticalId";
	protected static final String DO_CREATE_NOTE = SERVER_NAME + "bodoo.php?controller=user&action=DoCreateNote";
	protected static final String DO_DEL_NOTE = SERVER_NAME + "bodoo.php?controller=user&action=doDelNoteAndroid";
	protected static final String DO_EDIT_PWD = SERVER_NAME + "bodoo.php?controller=user&action=doEditPwd";
	protected static final String DO_GET_NOTE = SERVER_NAME + "bodoo.php?controller=user&action=doGetNote";
	protected static final String DO_GET_USER_ALL_NOTEID = SERVER_NAME + "bodoo.php?controller=user&action=doGetUserAllNoteId";
	protected static final String DO_LAST_PWD = SERVER_NAME + "bodoo.php?controller=user&action=doLastPwd";
	protected static final String DO_LOGIN = SERVER_NAME + "bodoo.php?controller=user&action=doLogin";
	protected static final String DO_MAIN_LIKE = SERVER_NAME + "bodoo.php?controller=news&action=doMainLike";
	protected static final String DO_REGIST = SERVER_NAME + "bodoo.php?controller=user&action=doRegist";
	protected static final String DO_SEARCH_ALL = SERVER_NAME + "bodoo.php?controller=news&action=dosearchall";
	protected static final String GET_ARTICAL_COMMENT = SERVER_NAME + "bodoo.php?controller=artical&action=GetArticalComment";
	protected static final String GET_INFORMATION_BY_ARTICAL = SERVER_NAME + "bodoo.php?controller=artical&action=GetInformationByArtical";
	protected static final String GET_TOPICS = SERVER_NAME + "bodoo.php?controller=artical&action=GetTopics";
	protected static final String GET_TOPICS_CATEGORY = SERVER_NAME + "bodoo.php?controller=artical&action=gettopicscategory";
	protected static final String GET_USER_COMMENT = SERVER_NAME + "bodoo.php?controller=artical&action=GetUserComment";
	protected static final String GET_USER_MESSAGE = SERVER_NAME + "bodoo.php?controller=artical&action=GetUserMessage";
	protected static final String GET_USER_TOPICS = SERVER_NAME + "bodoo.php?controller=artical&action=GetUserTopics";
	protected static final String POSTMESSAGET = SERVER_NAME + "bodoo.php?controller=artical&action=postmessage";
	
	public String content;
	public String peplyNum;
	public String moodImgID;
	public String title;
	public String forumID;
	public String plusNum;
	public String description;
	public String author;
	public String createTime;
	public String imgURL;
	public String handleImgURL;
	public long _id;

	/**
	 * Sends the profile either as a file upload or as a plain form post. The same eight values are
	 * built twice because HttpFileUpUtil.post takes a Map, while BBPWebService takes a
	 * NameValuePair list.
	 */
	public static boolean userInfo(String email, String s_key1, String s_key2, String nicename, String sex, String mobile, String city_id, String province_id,  File file){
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

		// flag starts false, so if the upload throws an IOException the method still reaches the
		// logging below and returns false.
		boolean flag = false;
		try {
			// A non-null file picks the multipart upload, and its result comes straight from
			// HttpFileUpUtil.post.
			if (file != null) {
				flag = HttpFileUpUtil.post(USERINFO, uploadFileParams, file);
			} else {
				// Without a file the values are posted directly and the result is returned without logging
				String str = BBPWebService.doPostSomething(BBPWebService.getJSONObj(USERINFO, params));
				flag = str == null;
				return flag;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Only the upload path reaches this logging. The logged params include the s_key1 and
		// s_key2 values.
		Logger.d("params:" + params);
		Logger.d("userInfo:" + flag);
		return flag;
	}


	/**
	 * Follows the same two paths as userInfo, but for baby data. The babyid argument is sent under
	 * the key baby_id on both paths, so the server sees the same names either way.
	 */
	public static final boolean babyInfo(String babyid, String email, String s_key1, String s_key2, String b_nicename, String b_sex, String birthday, File file) {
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

		// Starts false so that an IOException from the upload ends as a false result after
		// logging.
		boolean flag = false;
		try {
			if (file != null) {
				flag = HttpFileUpUtil.post(BABYINFO, uploadFileParams, file);
			} else {
				// Without a file the values are posted directly and the result is returned without logging
				String str = BBPWebService.doPostSomething(BBPWebService.getJSONObj(BABYINFO, params));
				flag = str == null;
				return flag;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Logger.d("params:" + params);
		Logger.d("babyInfo:" + flag);
		return flag;
	}

	/**
	 * Returns doPostSomething's reply unparsed, so the caller decides how to read the server's
	 * answer; nothing here checks it for null.
	 */
	public static final String postMessage(String email, String s_key1, String s_key2, String content, String post_email) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("post_email", post_email));

		String str = BBPWebService.doPostSomething(BBPWebService.getJSONObj(POSTMESSAGET, params));
		Logger.d("params:" + params);
		Logger.d("postMessage:" + str);
		return str;
	}
	/**
	 * No doPostSomething step is used here: the output of getJSONObj goes straight to
	 * BBPWebService.getUserMessage, which builds the list. Only last_id is logged as a parameter,
	 * not the keys.
	 */
	public static ArrayList<MapEntity> getUserMessage(String email, String s_key1, String s_key2, String last_id) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("last_id", last_id));
		ArrayList<MapEntity> entitys = null;
		String obj = BBPWebService.getJSONObj(GET_USER_MESSAGE, params);
		entitys = BBPWebService.getUserMessage(obj);
		Logger.d("last_id:" + last_id);
		Logger.d("getUserMessage:" + entitys);
		return entitys;
	}
	
	/**
	 * Same flow as getUserMessage, using the comment endpoint and the getUserComment parser.
	 * Unlike getUserMessage, it logs the whole parameter list, keys included.
	 */
	public static ArrayList<MapEntity> getUserComment(String email, String s_key1, String s_key2,String last_id){
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));

		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("last_id", last_id));
		ArrayList<MapEntity> entitys = null;
		String obj = BBPWebService.getJSONObj(GET_USER_COMMENT, params);
		entitys = BBPWebService.getUserComment(obj);
		Logger.d("params:" + params);
		Logger.d("getUserComment:" + entitys);
		return entitys;
		
	}
	/**
	 * Same flow again, using the topics endpoint and the getUserTopics parser; last_id is passed
	 * through unchanged.
	 */
	public static final ArrayList<MapEntity> getUserTopics(String email, String s_key1, String s_key2, String last_id) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("last_id", last_id));
		ArrayList<MapEntity> entitys = null;
		String obj = BBPWebService.getJSONObj(GET_USER_TOPICS, params);
		entitys = BBPWebService.getUserTopics(obj);
		Logger.d("params:" + params);
		Logger.d("getUserTopics:" + entitys);
		return entitys;
	}
	/**
	 * Needs only the email. The reply comes back as the raw string from doPostSomething, or null.
	 */
	public static final String doLastPwd(String email) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		String str = BBPWebService.doPostSomething(BBPWebService.getJSONObj(DO_LAST_PWD, params));
		// Prints the raw reply to standard output as well as to Logger, so it appears even where
		// Logger output is turned off.
		System.out.println("重置密码  str doLastPwd： " + str);
		// Both branches log the parameters. The null branch logs a fixed marker in place of the
		// value.
		if (str == null) {
			str = null;
			Logger.d("params:" + params);
			Logger.d("doLastPwd:IS NULL");
		} else {
			Logger.d("params:" + params);
			Logger.d("doLastPwd:" + str);
		}
		return str;
	}
	
	/**
	 * The three password fields are passed through exactly as given; nothing here compares them.
	 */
	public static final String doEditPwd(String email, String password1, String password2, String password3, String s_key1, String s_key2) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password1", password1));
		params.add(new BasicNameValuePair("password2", password2));
		params.add(new BasicNameValuePair("password3", password3));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		String str = BBPWebService.doPostSomething(BBPWebService.getJSONObj(DO_EDIT_PWD, params));
		if (str == null) {
			str = null;
			// Only the email is logged, so the passwords and keys of this request stay out of the
			// log on both branches.
			Logger.d("params: email=" + email);
			Logger.d("doEditPwd:" + str);
		} else {
			Logger.d("params: email=" + email);
			Logger.d("doEditPwd:" + str);
		}
		return str;
	}
	/**
	 * BBPWebService.doRegist turns the server reply into one MapEntity. As in doEditPwd, only the
	 * email is logged.
	 */
	public static final MapEntity doRegist(String email, String password, String password2) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("password2", password2));
		MapEntity entities = BBPWebService.doRegist(BBPWebService.getJSONObj(DO_REGIST, params));
		Logger.d("params: email=" + email);
		Logger.d("doRegist:" + entities);
		return entities;
	}
	
	
	/**
	 * Same shape as doRegist: two fields are sent, BBPWebService.doLogin parses the reply, and the
	 * password is kept out of the log.
	 */
	public static final MapEntity doLogin(String email, String password) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("password", password));
		MapEntity entities = BBPWebService.doLogin(BBPWebService.getJSONObj(DO_LOGIN, params));
		Logger.d("params: email=" + email);
		Logger.d("doLogin:" + entities);
		return entities;
	}
	
	/**
	 * Sends the note id with the user's keys and returns the raw reply string, or null, after
	 * logging the full parameter list.
	 */
	public static final String doDelNote(String note_id, String email, String s_key1, String s_key2) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("note_id", note_id));
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		String str = BBPWebService.doPostSomething(BBPWebService.getJSONObj(DO_DEL_NOTE, params));
		if (str == null) {
			str = null;
			Logger.d("params:" + params);
			Logger.d("doDelNote:" + str);
		} else {
			Logger.d("params:" + params);
			Logger.d("doDelNote:" + str);
		}
		return str;
	}
	/**
	 * This overload uploads a picture for a note and returns whether HttpFileUpUtil.post reported
	 * success. The text fields of a note go through the other doCreateNote overload, to the same
	 * endpoint.
	 */
	public static final boolean doCreateNote(String email, String s_key1, String s_key2, String note_id, File file) {
		Map<String, String> uploadFileParams = new HashMap<String, String>();
		uploadFileParams.put("email", email);
		uploadFileParams.put("s_key1", s_key1);
		uploadFileParams.put("s_key2", s_key2);
		uploadFileParams.put("note_id", note_id);
		
		// Precondition: file must be non-null, since its path is read here without a check.
		Bitmap smallBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		// The decoded picture is resized through CommonUtil.createBitmapBySize with 640 and 640.
		// The saved, resized copy is what gets uploaded, never the original file.
		smallBitmap = CommonUtil.createBitmapBySize(smallBitmap, 640, 640);
		String fileName = CommonUtil.createDiaryPhotoFileName();
		File cropFile;
		// cropFile points at the new file only when DPIUtil.saveBitmap2file reports true.
		boolean savedBitmap = DPIUtil.saveBitmap2file(smallBitmap, fileName);
		if (savedBitmap) {
			cropFile = new File(fileName);
		} else {
			cropFile = null;
		}
		
		// An IOException logs "false" and leaves flag false, so the caller gets false rather than
		// an exception.
		boolean flag = false;
		try {
			flag = HttpFileUpUtil.post(DO_CREATE_NOTE, uploadFileParams, cropFile);
			Logger.d("doCreateNote:" + flag);
		} catch (IOException e) {
			e.printStackTrace();
		    Logger.d("doCreateNote:" + "false");
		}
		
		return flag;
	}
	/**
	 * Text overload of doCreateNote. BBPWebService.doCreateNote parses the reply into a MapEntity
	 * instead of returning a boolean.
	 */
	public static final MapEntity doCreateNote(String email, String s_key1, String s_key2, String content, String note_time, String baby_height, String baby_weight) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("content", content));
		params.add(new BasicNameValuePair("note_time", note_time));
		// The baby_height and baby_weight arguments go out under the shorter keys height and
		// weight, which are the names the request uses.
		params.add(new BasicNameValuePair("height", baby_height));
		params.add(new BasicNameValuePair("weight", baby_weight));

		String obj2 = BBPWebService.getJSONObj(DO_CREATE_NOTE, params);
		MapEntity  entitys = BBPWebService.doCreateNote(obj2);

		Logger.d("params:" + params);
		Logger.d("doCreateNote:" + entitys);
		return entitys;
	}
	
	/**
	 * Fetches one note by note_id and lets BBPWebService.doGetNote turn the reply into a
	 * MapEntity.
	 */
	public static final MapEntity doGetNote(String email, String s_key1, String s_key2, String note_id) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("note_id", note_id));

		String obj2 = BBPWebService.getJSONObj(DO_GET_NOTE, params);
		MapEntity  entitys = BBPWebService.doGetNote(obj2);

		Logger.d("params:" + params);
		Logger.d("doGetNote:" + entitys);
		return entitys;
	}
	
	/**
	 * BBPWebService.doGetUserAllNoteid turns the reply into an int array of note ids.
	 */
	public static final int[] doGetUserAllNoteid(String email, String s_key1, String s_key2) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));

		String obj2 = BBPWebService.getJSONObj(DO_GET_USER_ALL_NOTEID, params);
		int[] id = BBPWebService.doGetUserAllNoteid(obj2);

		Logger.d("params:" + params);
		// Joining an int[] to a String prints the array's type and hash code, not its elements, so
		// this log line does not show the ids.
		Logger.d("doGetUserAllNoteid:" + id);
		return id;
	}
	
	/**
	 * This four-argument overload sends only the article id and the user's keys, to the
	 * DO_MAIN_LIKE endpoint, and returns the raw reply. The six-argument overload below carries
	 * the comment text.
	 */
	public static final String doCommentByArticalID(String email, String s_key1, String s_key2, String article_id) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		// The key is spelled artical_id, like the endpoint names; changing the spelling here would
		// change the request the server receives.
		params.add(new BasicNameValuePair("artical_id", article_id));
		String str = BBPWebService.doPostSomething(BBPWebService.getJSONObj(DO_MAIN_LIKE, params));
		if (str == null) {
			str = null;
			Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + "IS NULL!");
		} else {
			Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + str);
		}
		return str;
	}
	/**
	 * Posts a comment on an article and returns the raw reply string, or null. Both branches below
	 * log the full parameter list.
	 */
	public static final String doCommentByArticalID(String email, String s_key1, String s_key2, String article_id, String comment, String atemail) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("artical_id", article_id));
		params.add(new BasicNameValuePair("comment", comment));

		// atemail is optional. When it is null the key is left out of the request entirely rather
		// than sent with no value.
		if (atemail != null) {
			params.add(new BasicNameValuePair("atemail", atemail));
		}
		String str = BBPWebService.doPostSomething(BBPWebService.getJSONObj(DO_COMMENT_BY_ARTICALID, params));
		if (str == null) {
			str = null;
			Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + str);
		} else {
			Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + str);
		}
		return str;
	}
	
	/**
	 * Returns the string from Base.createTopicsByUser when a picture is attached, or
	 * doPostSomething's reply when it is not; only the second path logs anything.
	 */
	public static final String  createTopicsByUser(String email, String s_key1, String s_key2, String title, String content, String topic_category_id, File file) {
		// 有图片时与头像一样以文件上传，由 Base 发送
		if (file != null) {
			return Base.createTopicsByUser(email, s_key1, s_key2, title, content, topic_category_id, file);
		}
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("email", email));
		params.add(new BasicNameValuePair("s_key1", s_key1));
		params.add(new BasicNameValuePair("s_key2", s_key2));
		params.add(new BasicNameValuePair("title", title));
		params.add(new BasicNameValuePair("content", content));
		// The category is sent under topics_category_id, the same key getTopics uses to filter by
		// category.
		params.add(new BasicNameValuePair("topics_category_id", topic_category_id));
		String str = BBPWebService.doPostSomething(BBPWebService.getJSONObj(CREATE_TOPICS_BY_USER, params));
		
		if (str == null) {
			str = null;
			Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + str);
		} else {
			Logger.d("params:" + params);
			Logger.d("doCommentByArticalID:" + str);
		}
		return str;
	}	
	
	
	/**
	 * Sends an empty parameter list, since getJSONObj still expects one; the log therefore shows
	 * an empty list.
	 */
	public static final ArrayList<MapEntity> getTopicsCategory(){	
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		ArrayList<MapEntity> entitys = null;
		String obj = BBPWebService.getJSONObj(GET_TOPICS_CATEGORY, params);
		entitys = BBPWebService.getTopicsCategory(obj);
		Logger.d("params:" + params);
		Logger.d("getTopicsCategory:" + entitys);
		return entitys;
	}
	/**
	 * Lists the topics of one category through the getTopics parser.
	 */
	public static final ArrayList<MapEntity> getTopics(String forum_id, String last_id) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("topics_category_id", forum_id));
		// The last_id argument goes out under the key page, so its value is whatever the server
		// treats as a page.
		params.add(new BasicNameValuePair("page", last_id));
		
		ArrayList<MapEntity> entitys = null;
		String obj = BBPWebService.getJSONObj(GET_TOPICS, params);
		entitys = BBPWebService.getTopics(obj);
		Logger.d("params:" + params);
		Logger.d("getTopics:" + entitys);
		return entitys;
	}
	/**
	 * The nid argument is sent as artical_id and last_id as comment_id, and the reply is parsed by
	 * BBPWebService.getArticalComment.
	 */
	public static final ArrayList<MapEntity> getArticalComment(String nid, String last_id) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("artical_id", nid));
		params.add(new BasicNameValuePair("comment_id", last_id));

		ArrayList<MapEntity> entitys = null;
		String obj = BBPWebService.getJSONObj(GET_ARTICAL_COMMENT, params);
		entitys = BBPWebService.getArticalComment(obj);
		// Logs through android.util.Log with the tag "aa" instead of Logger. These lines therefore
		// appear under that tag and follow Log's settings, not Logger's.
		Log.d("aa", "params:" + params);
		Log.d("aa", "getArticalComment:" + entitys);
		return entitys;
	}

	/**
	 * Search with age only. The overload below adds a date key, and both share the endpoint and
	 * the doSearchAll parser.
	 */
	public static final ArrayList<MapEntity> doSearchAll(String age) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("age", age));
		ArrayList<MapEntity> entitys = null;
		String obj = BBPWebService.getJSONObj(DO_SEARCH_ALL, params);
		entitys = BBPWebService.doSearchAll(obj);
		Logger.d("params:" + params);
		Logger.d("doSearchAll:" + entitys);
		return entitys;
	}

	/**
	 * Same request as the single-argument doSearchAll, with date appended after age.
	 */
	public static final ArrayList<MapEntity> doSearchAll(String age, String date) {
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("age", age));
		params.add(new BasicNameValuePair("date", date));
		ArrayList<MapEntity> entitys = null;
		String obj = BBPWebService.getJSONObj(DO_SEARCH_ALL, params);
		entitys = BBPWebService.doSearchAll(obj);
		Logger.d("params:" + params);
		Logger.d("doSearchAll:" + entitys);
		return entitys;
	}

	/**
	 * Logs the id before the request is built, then logs the params and the parsed MapEntity once
	 * BBPWebService.getInformationByArtical returns.
	 */
	public static final MapEntity getInformationByArticalID(String artical_id) {
		Logger.d("artical_id:" + artical_id);
		ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("artical_id", artical_id));

		MapEntity entity = null;
		String obj = BBPWebService.getJSONObj(GET_INFORMATION_BY_ARTICAL, params);
		entity = BBPWebService.getInformationByArtical(obj);
		Logger.d("params:" + params);
		Logger.d("getInformationByArticalID:" + entity);
		return entity;
	}

}
