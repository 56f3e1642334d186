/*
 * Exercises the story part of the app end to end against the test server: the home's story groups,
 * a category's article list, an article with its comments, commenting, replying, private letters,
 * sharing and favourites kept on the device. The helpers at the end chain screens as the app does,
 * home to category to article, always through the intent the previous screen started, and wait for
 * lists that load in the background. setUp starts the server, mounts external storage with free
 * space for saved pictures and creates MainActivity; articles keeps the last article's controller
 * so a test can destroy it, and online keeps the network that offline(true) removed.
 */
package com.renlavex.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlavex.game.data.GRWDb;
import com.renlavex.game.data.GRWDbAdapter;
import com.renlavex.game.entity.CustomProgressDialog;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.web.BBPWebService;
import com.renlavex.game.web.BBPWebServiceWrapper;
import com.umeng.api.sns.UMSnsService;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StoriesTest {

	/**
	 * Matches one bracketed timestamp, made of digits, dashes, spaces and colons, as comment rows
	 * show it.
	 */
	private static final String TIME = " \\[[-0-9 :]+\\]";
	private MainActivity main;
	/**
	 * Saved by offline(true) and put back by offline(false); null until offline(true) has run.
	 */
	private NetworkInfo online;
	private ActivityController<SilentDetailAndBbsActivity> articles; // the last article opened

	@Before
	public void setUp() {
		TestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Gives the mounted storage non-zero free blocks, so the app finds room to save favourite
		// pictures.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, 1000, 1000);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Drops the intent MainActivity starts on creation, so a later next(main) returns only the
		// section a test taps.
		next(main);
	}

	@Test
	public void homeShowsStoryGroupsAndTheBabysAge() throws Exception {
		// commit writes synchronously, so the home reads this name and birthday when it is created
		// below.
		main.getSharedPreferences("USER", 0).edit().putString("B_NICENAME", "小明").putString("BIRTHDAY", "2020-01-15")
				.commit();
		BabySilentActivity home = home();
		ListView list = home.findViewById(R.id.babygame_list);
		// Three story groups, the first with two categories; the age is matched by pattern because
		// it depends on today's date.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(2, ((GridView) row(list, 0).findViewById(R.id.story_gride)).getAdapter().getCount());
		String texts = TestSupport.texts(home.findViewById(android.R.id.content));
		assertTrue(texts, texts.matches(" \\[小明\\] \\[\\d+岁\\d+月\\d+天\\] \\[宝宝计划\\]"));
	}

	@Test
	public void homeOfflineShowsTheNoticeAndUnbornBaby() throws Exception {
		// No birthday is stored in this test, so the home shows the unborn text, and the network
		// notice takes the list's place.
		offline(true);
		main.findViewById(R.id.mainframe_silent).performClick();
		Activity home = Robolectric.buildActivity(BabySilentActivity.class, next(main)).setup().get();
		assertEquals(" [宝宝还未出生] [宝宝计划] [网络异常，请检查网络]", TestSupport.texts(home.findViewById(android.R.id.content)));
		assertEquals(View.GONE, home.findViewById(R.id.babygame_list).getVisibility());
		// Opening a category offline shows a dialog that the screen closes by itself; the wait
		// proves it is not left showing.
		Robolectric.buildActivity(BabySilentDetailActivity.class, new Intent().putExtra("pos", 1)).setup();
		TestSupport.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void categoryListsItsArticles() throws Exception {
		Activity detail = Robolectric.buildActivity(BabySilentDetailActivity.class, category(home(), 1, 0)).setup().get();
		// The category screen shows its loading dialog at once and hides it once the list is
		// filled.
		CustomProgressDialog progress = (CustomProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在加载中...", ((TextView) progress.findViewById(R.id.id_tv_loadingmsg)).getText().toString());
		waitForList(detail, R.id.babysilentdetail_list);
		assertFalse(progress.isShowing());
		assertEquals(" [辅食添加] [第一口米粉] [适龄6-12月] [六个月起可以试着喂一小勺稀米粉。] [蔬菜泥] [适龄8-24月] [胡萝卜蒸熟后压成泥，拌进米粉里。]",
				TestSupport.texts(detail.findViewById(android.R.id.content)));
	}

	@Test
	public void articleShowsCommentsExpertRepliesAndTheNextPage() throws Exception {
		// a posts twelve top comments, and b's comment is aimed at a's email, so it shows as the
		// expert reply under a's first comment, not as a row of its own.
		String[] a = user(), b = user();
		comment(a, "2", "第1条", "");
		comment(b, "2", "专家说好", a[0]);
		for (int i = 2; i <= 12; i++) {
			comment(a, "2", "第" + i + "条", "");
		}
		SilentDetailAndBbsActivity article = article(0, 0, 1);
		ListView list = article.findViewById(R.id.list);
		// Row 0 is the article header; its comment count is 12 though 13 comments were posted,
		// since b's reply is not counted.
		assertEquals(" [12-36个月] [加一 ] [0] [评论 ] [12] [和宝宝面对面坐着，把皮球轻轻滚过去再让他滚回来。] [选软一点的球。]",
				TestSupport.texts(row(list, 0)));
		String texts = TestSupport.texts(row(list, 1));
		// The author is cut to "user" plus three characters and dots, the digits come back
		// full-width, and the expert reply is headed by the part of b's email before the @.
		assertTrue(texts, texts.matches(" \\[私信\\] \\[user.{3}\\.\\.\\.\\]" + TIME + " \\[第１条\\] \\[专家回复\\] \\["
				+ b[0].split("@")[0] + "\\]" + TIME + " \\[专家说好\\]"));
		assertEquals(View.GONE, row(list, 2).findViewById(R.id.linear_layout_zhuanjia).getVisibility());
		// One page holds 10 comments: header + 10 rows + the loading footer makes 12.
		assertEquals(1 + 10 + 1, list.getCount());
		row(list, 11);
		// Scrolling to the last row and stopping asks for the next page; idling two seconds lets
		// the delayed load run.
		article.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		// With the second page loaded the footer goes away, 1 + 12 rows remain, and a toast says
		// there are no more replies.
		TestSupport.waitUntil(() -> list.getCount() == 1 + 12 && list.getFooterViewsCount() == 0);
		texts = TestSupport.texts(row(list, 12));
		assertTrue(texts, texts.endsWith(" [第１２条]"));
		TestSupport.waitUntil(() -> "回帖已经获取到最后".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void commentReplyAndPrivateLetterReachTheServer() throws Exception {
		String[] a = user();
		comment(a, "4", "我先说", "");
		// Logs in a second, new account, so the comments below are not a's and a stays the author
		// of 我先说.
		TestSupport.login(main);
		SilentDetailAndBbsActivity article = article(0, 1, 1);
		article.findViewById(R.id.btn_detail_comment).performClick();
		Intent intent = next(article);
		assertEquals(" [发表评论] [发送]", send(intent, "大家好"));
		// Result code 2 from the comment screen makes the article finish and start itself again,
		// so the new copy lists the new comment in row 2, after a's.
		shadowOf(article).receiveResult(intent, 2, new Intent());
		assertTrue(article.isFinishing());
		article = open(next(article));
		ListView list = article.findViewById(R.id.list);
		assertTrue(TestSupport.texts(row(list, 2)).endsWith(" [大家好]"));
		row(list, 1).findViewById(R.id.lin_layout).performClick();
		// Tapping a comment row opens a reply titled with the first five characters of its
		// author's email.
		assertEquals(" [回复:" + a[0].substring(0, 5) + "...] [发送]", send(next(article), "回复你"));
		// Tapping the author's picture opens a private letter that carries the author's email as
		// the "email" extra.
		row(list, 1).findViewById(R.id.img_pic).performClick();
		intent = next(article);
		assertEquals(a[0], intent.getStringExtra("email"));
		assertEquals(" [私信] [发送]", send(intent, "私下聊聊"));
		// The letter is read back from a's inbox with a's keys, proving it reached the server.
		ArrayList<MapEntity> letters = BBPWebServiceWrapper.getUserMessage(a[0], a[1], a[2], "0");
		assertEquals("私下聊聊", letters.get(0).getString(BBPWebService.EUM_CONTENT));
		article = open(new Intent(article.getIntent()));
		String texts = TestSupport.texts(row((ListView) article.findViewById(R.id.list), 1));
		assertTrue(texts, texts.matches(".* \\[我先说\\] \\[专家回复\\] \\[user.*\\]" + TIME + " \\[回复你\\]"));
	}

	@Test
	public void commentScreenStaysOnBackAndWhenTheServerRefuses() throws Exception {
		String[] a = user();
		comment(a, "1", "第1条", "");
		// Logged in as a, so blank input gets past the login check and reaches the server.
		SilentDetailAndBbsActivity article = article(0, 0, 0);
		article.findViewById(R.id.btn_detail_comment).performClick();
		Intent comment = next(article);
		ListView list = article.findViewById(R.id.list);
		row(list, 1).findViewById(R.id.img_pic).performClick();
		Intent[] intents = { comment, next(article) };
		String[] reasons = { "评论内容不能为空", "内容不能为空" }; // the server's, for a blank comment and letter
		for (int i = 0; i < 2; i++) {
			String reason = reasons[i];
			Activity screen = Robolectric.buildActivity(SilentCommentActivity.class, intents[i]).setup().get();
			// Back as a down and up pair opens a dialog but keeps the screen; the dialog is
			// dismissed before typing.
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertFalse(screen.isFinishing());
			ShadowDialog.getLatestDialog().dismiss();
			((EditText) screen.findViewById(R.id.edt_foren_content)).setText(" ");
			screen.findViewById(R.id.btn_finish).performClick();
			TestSupport.waitUntil(() -> ("发送失败：" + reason).equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(screen.isFinishing());
		}
	}

	@Test
	public void plusOneCountsOnTheServer() throws Exception {
		comment(user(), "3", "好玩", "");
		SilentDetailAndBbsActivity article = article(0, 1, 0);
		article.findViewById(R.id.btn_detail_jiayi).performClick();
		assertEquals("加一成功", ShadowToast.getTextOfLatestToast());
		// The like from the article screen lands on the first comment of article "3", the one
		// posted above.
		assertEquals("1", BBPWebServiceWrapper.getArticalComment("3", "0").get(0).getString(BBPWebService.EUM_LIKE_NUMBER));
	}

	@Test
	public void loggedOutOrEmptyIsRefused() throws Exception {
		// No user() call in this test, so the screen is logged out and both likes and sends ask
		// for login.
		SilentDetailAndBbsActivity article = article(0, 0, 0);
		article.findViewById(R.id.btn_detail_jiayi).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("登录框", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		ShadowDialog.getLatestDialog().dismiss();
		article.findViewById(R.id.btn_detail_comment).performClick();
		Activity comment = Robolectric.buildActivity(SilentCommentActivity.class, next(article)).setup().get();
		comment.findViewById(R.id.btn_finish).performClick();
		// Empty text is refused on the device before the login check runs.
		assertEquals("发送失败，内容不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.edt_foren_content)).setText("你好");
		comment.findViewById(R.id.btn_finish).performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		assertEquals("登录框", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		assertFalse(comment.isFinishing());
	}

	@Test
	public void shareSendsTextAndPictureAndUnbinds() throws Exception {
		// The shared and writtenOff lists are static and outlive a test, so they are cleared to
		// count only this test's calls.
		UMSnsService.shared.clear();
		UMSnsService.writtenOff.clear();
		SilentDetailAndBbsActivity article = article(0, 0, 0);
		// Each tap reopens the share popup; the first three buttons share to a platform, the last
		// logs out of all three, and every button closes the popup.
		for (int id : new int[] { R.id.img_btn_sina, R.id.img_btn_tengxun, R.id.img_btn_renren, R.id.img_btn_login_out }) {
			article.findViewById(R.id.btn_detail_share).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(pop.isShowing());
			pop.getContentView().findViewById(id).performClick();
			assertFalse(pop.isShowing());
		}
		assertEquals(3, UMSnsService.shared.size());
		for (Object[] shared : UMSnsService.shared) {
			// Each share sends the article text with a short link appended, plus a non-empty
			// picture.
			assertEquals("用手帕遮住脸，再突然拿开，对宝宝说“喵”。\nhttp://t.cn/zOgSJP3", shared[1]);
			assertTrue(((byte[]) shared[2]).length > 0);
		}
		assertEquals("[SINA, TENC, RENR]", UMSnsService.writtenOff.toString());
	}

	@Test
	public void favouriteSavesTheArticleAndItsPictureAndUnfavouriteRemovesThem() throws Exception {
		SilentDetailAndBbsActivity article = article(1, 0, 0);
		File picture = new File(Environment.getExternalStorageDirectory(), "myGameImg/ffd966-artical5.png");
		article.findViewById(R.id.btn_detail_load).performClick();
		GRWDb[] saved = saved();
		assertEquals("第一口米粉", saved[0].title);
		assertEquals(picture.getPath(), saved[0].path);
		// The record is saved at once; the picture downloads in the background, so the test waits
		// for it.
		TestSupport.waitUntil(() -> picture.length() > 0);
		article.findViewById(R.id.btn_detail_load).performClick();
		assertNull(saved());
		// Unfavouriting empties the table, but the file is gone only after the article screen is
		// destroyed, so the controller kept by open is torn down first.
		articles.pause().stop().destroy();
		assertFalse(picture.exists());
	}

	@Test
	public void savedArticleWithAPicture640WideAndUnder720TallOpens() throws Exception {
		File picture = new File(Environment.getExternalStorageDirectory(), "myGameImg/wide.png");
		picture.getParentFile().mkdirs();
		// ImageIO writes the PNG on the JVM side; 640×480 is the case under test, 640 wide and
		// under 720 tall.
		ImageIO.write(new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB), "png", picture);
		// exist true makes the article load pic_url as a local file instead of downloading it.
		SilentDetailAndBbsActivity article = open(new Intent().putExtra("ageGroup", "0-12").putExtra("content", "")
				.putExtra("tips", "").putExtra("pic_url", picture.getPath()).putExtra("exist", true));
		ImageView image = article.findViewById(R.id.img_detail);
		TestSupport.waitUntil(() -> image.getDrawable() != null);
	}

	@Test
	public void favouritesOpenOfflineAndDeleteTheSelected() throws Exception {
		for (int item : new int[] { 0, 1 }) {
			// Saves games 0 and 1 of the first category, whose pictures are artical1 and artical2.
			article(0, 0, item).findViewById(R.id.btn_detail_load).performClick();
		}
		File game = new File(Environment.getExternalStorageDirectory(), "myGameImg/e06666-artical1.png");
		File ball = new File(Environment.getExternalStorageDirectory(), "myGameImg/e06666-artical2.png");
		TestSupport.waitUntil(() -> game.length() > 0 && ball.length() > 0);
		LoadedActivity loaded = loaded();
		ListView list = loaded.findViewById(R.id.babysilentdetail_list);
		offline(true);
		// The list is newest first, so row 1 is game 0, 躲猫猫, opened offline from the copy on the
		// device.
		list.performItemClick(row(list, 1), 1, 1);
		Intent intent = next(loaded);
		assertTrue(intent.getBooleanExtra("exist", false));
		Activity article = open(intent);
		assertTrue(TestSupport.texts(article.findViewById(android.R.id.content))
				.startsWith(" [躲猫猫] [0-12个月] [加一 ] [0] [评论 ] [0] [用手帕遮住脸"));
		offline(false);
		loaded.findViewById(R.id.btn_delete).performClick();
		TestSupport.waitUntil(() -> row(list, 0).findViewById(R.id.img_delete).isShown());
		// In delete mode, row 0, the newer save, is selected; confirming removes its record and
		// its picture ball, and keeps game.
		row(list, 0).findViewById(R.id.load_detail_relativelayout).performClick();
		assertTrue(row(list, 0).findViewById(R.id.img_isselect).isShown());
		loaded.findViewById(R.id.btn_confirm).performClick();
		TestSupport.waitUntil(() -> saved().length == 1 && !ball.exists());
		assertTrue(game.length() > 0);
		assertEquals(" [收藏] [删除] [躲猫猫] [适龄0-12月 ] [用手帕遮住脸，再突然拿开，对宝宝说“喵”．．．]",
				TestSupport.texts(loaded.findViewById(android.R.id.content)));
	}

	@Test
	public void favouritesSelectAllThenCancelOrBackLeavesDeleteMode() throws Exception {
		article(0, 0, 0).findViewById(R.id.btn_detail_load).performClick();
		LoadedActivity loaded = loaded();
		ListView list = loaded.findViewById(R.id.babysilentdetail_list);
		// 0 means leaving with Back instead of a popup button; either way the popup must close,
		// confirm must hide and the marks must clear, with nothing finished or deleted.
		for (int leave : new int[] { R.id.btn_cancel_11, 0 }) {
			loaded.findViewById(R.id.btn_delete).performClick();
			PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			pop.getContentView().findViewById(R.id.btn_select_all_11).performClick();
			TestSupport.waitUntil(() -> row(list, 0).findViewById(R.id.img_isselect).isShown());
			if (leave != 0) {
				pop.getContentView().findViewById(leave).performClick();
			} else {
				loaded.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
			assertFalse(pop.isShowing());
			assertEquals(View.GONE, loaded.findViewById(R.id.btn_confirm).getVisibility());
			TestSupport.waitUntil(() -> !row(list, 0).findViewById(R.id.img_isselect).isShown());
		}
		assertFalse(loaded.isFinishing());
		assertEquals(1, saved().length);
	}

	// ---- the screens as the app joins them ----

	private BabySilentActivity home() throws Exception {
		main.findViewById(R.id.mainframe_silent).performClick();
		BabySilentActivity home = Robolectric.buildActivity(BabySilentActivity.class, next(main)).setup().get();
		waitForList(home, R.id.babygame_list);
		return home;
	}

	/** Taps a category on the home screen: row 0 games, 1 food, 2 why. */
	private Intent category(BabySilentActivity home, int row, int cell) {
		GridView grid = row((ListView) home.findViewById(R.id.babygame_list), row).findViewById(R.id.story_gride);
		// Cells are fetched with getChildAt, so the grid must already be laid out, which row()
		// ensures.
		grid.getChildAt(cell).findViewById(R.id.story_img_gv).performClick();
		return next(home);
	}

	private SilentDetailAndBbsActivity article(int row, int cell, int item) throws Exception {
		Intent intent = category(home(), row, cell);
		Activity detail = Robolectric.buildActivity(BabySilentDetailActivity.class, intent).setup().get();
		ListView list = waitForList(detail, R.id.babysilentdetail_list);
		// item is passed as both the position and the id.
		list.performItemClick(row(list, item), item, item);
		return open(next(detail));
	}

	private SilentDetailAndBbsActivity open(Intent intent) throws Exception {
		// Kept in articles so a test can drive this article's later lifecycle.
		articles = Robolectric.buildActivity(SilentDetailAndBbsActivity.class, intent).setup();
		waitForList(articles.get(), R.id.list);
		return articles.get();
	}

	private LoadedActivity loaded() throws Exception {
		main.findViewById(R.id.mainframe_load).performClick();
		LoadedActivity loaded = Robolectric.buildActivity(LoadedActivity.class, next(main)).setup().get();
		waitForList(loaded, R.id.babysilentdetail_list);
		return loaded;
	}

	/** Writes the text on the comment screen the intent opens, sends it, waits until it closes; gives its title. */
	private String send(Intent intent, String text) throws Exception {
		Activity comment = Robolectric.buildActivity(SilentCommentActivity.class, intent).setup().get();
		String title = TestSupport.texts(comment.findViewById(R.id.foren_lin));
		((EditText) comment.findViewById(R.id.edt_foren_content)).setText(text);
		comment.findViewById(R.id.btn_finish).performClick();
		TestSupport.waitUntil(() -> comment.isFinishing());
		// This toast means the server accepted the text.
		assertEquals("已发送！！！", ShadowToast.getTextOfLatestToast());
		return title;
	}

	/** Scrolls the list to the position and gives its row. */
	private static View row(ListView list, int position) {
		// setSelection followed by idle lays the list out around position; the child index
		// subtracts the first visible position because a ListView holds views only for visible
		// rows.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	private static ListView waitForList(Activity activity, int id) throws Exception {
		ListView list = activity.findViewById(id);
		// Waits until an adapter is set and a row is drawn, since lists fill in the background.
		TestSupport.waitUntil(() -> list.getAdapter() != null && list.getChildCount() > 0);
		return list;
	}

	private static Intent next(Activity activity) {
		// Takes the oldest started intent not yet taken, or null if there is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A new user, logged in: email, s_key1, s_key2. */
	private String[] user() {
		// Each call logs in a new account; keys then reads back its email and two session keys.
		TestSupport.login(main);
		return TestSupport.keys(main);
	}

	private static void comment(String[] user, String articalId, String text, String atemail) {
		// A null return from the server call means the comment was accepted.
		assertNull(BBPWebServiceWrapper.doCommentByArticalID(user[0], user[1], user[2], articalId, text, atemail));
	}

	/** The favourites saved on the device, newest first; null if none. */
	private GRWDb[] saved() {
		GRWDbAdapter db = new GRWDbAdapter(main);
		// The adapter is opened and closed around a single read, so each call sees the current
		// table.
		db.open1();
		GRWDb[] all = db.showAllData();
		db.close();
		return all;
	}

	private void offline(boolean off) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (off) {
			// Only the off call saves the network, so calling off twice in a row saves null and
			// offline(false) then leaves the device offline.
			online = cm.getActiveNetworkInfo();
		}
		shadowOf(cm).setActiveNetworkInfo(off ? null : online);
	}
}
