/*
 * Runs note, topic-picture, password, search and media-group jobs end to end against StubServer,
 * most of them once through Base and once through BBPWebServiceWrapper so both entry points meet
 * the same server. Each test first calls start(), which starts the server only once per JVM. It
 * then registers and logs in a user with a fresh email and keeps that user's two session keys.
 * Every keyed call must carry them, because the server refuses an action whose email, s_key1 and
 * s_key2 do not all match.
 */
package com.renlavex.game.entity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.os.Environment;

import com.renlavex.game.util.CommonUtil;
import com.renlavex.game.web.BBPWebService;
import com.renlavex.game.web.BBPWebServiceWrapper;

import java.io.File;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server jobs no screen reaches, through the app's own calls against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ServerJobsTest {

	String email;
	String key1;
	String key2;

	@Before
	public void register() throws Exception {
		stubserver.StubServer.start();
		// The server's records outlive each test and an email that is already registered is
		// refused, so System.nanoTime keeps every user new.
		email = "notes" + System.nanoTime() + "@test.example";
		BBPWebServiceWrapper.doRegist(email, "secret", "secret");
		MapEntity user = Base.doLogin(email, "secret").getMapEntity(BBPWebService.EUM_USER);
		key1 = user.getString(BBPWebService.EUM_S_KEY1);
		key2 = user.getString(BBPWebService.EUM_S_KEY2);
	}

	@Test
	public void notesAreCreatedWithPhotoListedReadAndDeleted() throws Exception {
		int first = Base.doCreateNote(email, key1, key2, "第一天", "2026-12-01", "50", "3.5").getInt(JsonObj.EUM_NOTE_ID);
		int second = BBPWebServiceWrapper.doCreateNote(email, key1, key2, "第二天", "2026-12-02", "51", "3.6")
				.getInt(BBPWebService.EUM_NOTE_ID);
		File photo = new File(Environment.getExternalStorageDirectory(), "photo.jpg");
		DPIUtil.saveBitmap2file(Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888), photo.getPath());
		// With a note_id and a file, the server attaches the photo to that existing note instead
		// of creating another one.
		assertTrue(Base.doCreateNote(email, key1, key2, first + "", photo));
		assertTrue(BBPWebServiceWrapper.doCreateNote(email, key1, key2, second + "", photo));

		// The server lists a user's note ids in ascending order, and ids rise in creation order,
		// so first comes before second.
		assertArrayEquals(new int[] { first, second }, Base.doGetUserAllNoteid(email, key1, key2));
		MapEntity note = BBPWebServiceWrapper.doGetNote(email, key1, key2, first + "");
		assertEquals("第一天", note.getString(BBPWebService.EUM_CONTENT));
		assertEquals("50", note.getString(BBPWebService.EUM_HEIGHT));
		Bitmap stored = CommonUtil.getURLBitmap("http://api.sample-site.example/" + note.getString(BBPWebService.EUM_IMG_URL));
		// The server keeps upload bytes as received, so a width of 640 from an 800-wide bitmap
		// means the client scaled the photo before sending it.
		assertEquals(640, stored.getWidth());

		assertNull(Base.doDelNote(first + "", email, key1, key2));
		assertNull(BBPWebServiceWrapper.doDelNote(second + "", email, key1, key2));
		assertEquals(0, BBPWebServiceWrapper.doGetUserAllNoteid(email, key1, key2).length);
		// A wrong s_key2 gets the server's code 2 refusal, which is expected as a non-null answer
		// here and as a null id list on the next line.
		assertNotNull("wrong keys are refused", Base.doDelNote(first + "", email, key1, "wrong"));
		assertNull(Base.doGetUserAllNoteid(email, key1, "wrong"));
	}

	@Test
	public void topicPicturesAreUploadedAndAFailedReplyIsNoSuccess() throws Exception {
		File photo = new File(Environment.getExternalStorageDirectory(), "topic.jpg");
		DPIUtil.saveBitmap2file(Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888), photo.getPath());
		assertNull(Base.createTopicsByUser(email, key1, key2, "有图", "内容", "1", photo));
		assertNull(BBPWebServiceWrapper.createTopicsByUser(email, key1, key2, "有图", "内容", "1", photo));
		ArrayList<MapEntity> topics = Base.getUserTopics(email, key1, key2, "0");
		// The user is new and the server lists only that user's topics after id 0, so the list
		// holds exactly the two topics just posted.
		assertEquals(2, topics.size());
		for (MapEntity topic : topics) {
			Bitmap stored = CommonUtil.getURLBitmap("http://api.sample-site.example/" + topic.getString(JsonObj.EUM_PIC_URL));
			assertEquals(300, stored.getWidth());
		}
		// getJSONObj answers null for a failed request
		assertNotNull(BBPWebService.doPostSomething(null));
	}

	@Test
	public void passwordIsChangedOnlyWithTheOldOne() {
		assertNotNull(BBPWebServiceWrapper.doEditPwd(email, "wrong", "new1", "new1", key1, key2));
		assertNull(Base.doEditPwd(email, "secret", "new1", "new1", key1, key2));
		assertNull(Base.doLogin(email, "secret"));
		assertNotNull(BBPWebServiceWrapper.doLogin(email, "new1"));
	}

	@Test
	public void searchByAgeFindsStoriesForThatAgeAndTopics() throws Exception {
		ArrayList<MapEntity> found = Base.doSearchAll("30");
		assertFalse(found.get(0).getString(JsonObj.EUM_TITLE).isEmpty());
		assertEquals(found.size(), BBPWebServiceWrapper.doSearchAll("30", "2026-12-15").size());
		// A negative age fails the server's age check and a date not in yyyy-MM-dd form fails its
		// date pattern; both refusals are expected to come back as null.
		assertNull(Base.doSearchAll("-1"));
		assertNull(Base.doSearchAll("30", "昨天"));
	}

	@Test
	public void mediaGroupsComeInTheirAgeOrder() {
		ArrayList<Story> groups = new Story().getMediaArtical();
		assertEquals(6, groups.size());
		assertTrue(groups.get(0).bage <= groups.get(1).bage);
		assertFalse(groups.get(5).listStoryData.isEmpty());
	}
}
