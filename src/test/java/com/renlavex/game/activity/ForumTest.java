/*
 * Drives the forum screens under Robolectric against the server that TestSupport.startServer runs.
 * Each test logs users in and seeds topics and comments directly through Base and
 * BBPWebServiceWrapper. It then clicks, drags and steps activity lifecycles while
 * TestSupport.waitUntil waits for the screens' worker threads. Started intents are taken with next
 * and given to the following screen, and results return through receiveResult between restart and
 * resume. main supplies the context for logins, and topic sets n, which later checks read.
 */
package com.renlavex.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renlavex.game.adapter.BBSTopicAdapter;
import com.renlavex.game.adapter.BBSTopicCommentListAdapter;
import com.renlavex.game.adapter.BBSTopicListAdapter;
import com.renlavex.game.entity.Base;
import com.renlavex.game.entity.JsonObj;
import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.web.BBPWebServiceWrapper;
import com.umeng.api.sns.UMSnsService;

import java.util.ArrayList;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The forum through its screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ForumTest {

	/**
	 * Built fresh for each test; its onCreate already started the first section, and the first
	 * test discards that intent before reading its own.
	 */
	MainActivity main;
	/**
	 * The suffix of the last topic made by topic(); read only after that call.
	 */
	String n;

	@Before
	public void start() {
		// The server must be running before any screen starts loading.
		TestSupport.startServer();
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * Covers a failed load, a lost reply and a successful reload of the category list.
	 */
	@Test
	public void categoriesLoadAgainAfterAFailureAndOpenTheirTopicsAndTheBabyPlan() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Keeps the current network so it can be put back later.
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the category screen's first load fails.
		shadowOf(cm).setActiveNetworkInfo(null);
		ActivityController<BBSCategoryListActivity> offline = Robolectric.buildActivity(BBSCategoryListActivity.class).setup();
		TestSupport.waitUntil(() -> "读取数据异常，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
		shadowOf(cm).setActiveNetworkInfo(network);
		// Pausing and resuming with the network back makes the screen load the categories again.
		offline.pause().resume();
		TestSupport.waitUntil(() -> ((ListView) offline.get().findViewById(R.id.bbs_category_list)).getChildCount() == 3);
		// Keys other than back are left to the system.
		assertFalse(offline.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));

		// Drops the intent that main started for its first section, so the next one taken is the
		// forum's.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.mainframe_bbs).performClick();
		// Built with create only, so the load thread runs while the screen is not yet resumed.
		ActivityController<BBSCategoryListActivity> ctl = Robolectric.buildActivity(BBSCategoryListActivity.class,
				shadowOf(main).getNextStartedActivity()).create();
		BBSCategoryListActivity forum = ctl.get();
		// Polls until the load thread stores its reply in al.
		while (forum.al == null) {
			Thread.sleep(10);
		}
		forum.al = null; // the reply is lost before the screen reads it
		ctl.start().postCreate(null).resume().visible();
		// With no reply the screen reports a server error and sets no adapter.
		TestSupport.waitUntil(() -> "服务器异常，请耐心等待，给您带来不便，尽请谅解".equals(ShadowToast.getTextOfLatestToast()));
		ListView list = (ListView) forum.findViewById(R.id.bbs_category_list);
		assertEquals(null, list.getAdapter());

		forum.findViewById(R.id.load_babyplan).performClick();
		assertEquals(GameDbActivity.class.getName(), next(forum).getComponent().getClassName());
		// Coming back to the screen loads again, this time successfully.
		ctl.pause().stop().restart().resume();
		TestSupport.waitUntil(() -> list.getChildCount() == 3);
		// The category row shows its name and an empty count label.
		assertTrue(TestSupport.texts(list).contains("[育儿交流] [帖子数：]"));
		// A click on the row background opens that category's topics.
		row(list, "宝宝饮食").findViewById(R.id.iv_list_bg).performClick();
		BBSTopicListActivity topics = Robolectric.buildActivity(BBSTopicListActivity.class, next(forum)).setup().get();
		assertEquals("宝宝饮食", text(topics, R.id.bbs_topiclist_toptitle));
		assertEquals("2", topics.topicsCategoryId);
	}

	/**
	 * Checks paging by the footer, loading at the end of the list, pull-to-refresh and the reset
	 * after a new topic.
	 */
	@Test
	public void topicsComePageByPageFromTheFooterAndTheEndAndAPullShowsNewOnes() throws Exception {
		String[] keys = keys(TestSupport.login(main));
		// 21 topics fill two pages of 10 and one more.
		for (int i = 1; i <= 21; i++) {
			Base.createTopicsByUser(keys[0], keys[1], keys[2], "分页" + i, "内容", "3", null);
		}
		ActivityController<BBSTopicListActivity> ctl = Robolectric.buildActivity(BBSTopicListActivity.class,
				topicList("3", "健康问答")).setup();
		BBSTopicListActivity topics = ctl.get();
		ListView list = topics.getListView();
		// The first page holds 10 topics, newest first, so the last one made is shown.
		TestSupport.waitUntil(() -> topics.btla != null && topics.btla.getCount() == 10);
		assertTrue(TestSupport.texts(list).contains("[分页21]"));
		topics.footerView.performClick();
		// The footer loads the next page, and the list is laid out while that page is still on its
		// way.
		layOutWhenPosted(list);
		TestSupport.waitUntil(() -> topics.btla.getCount() == 20);
		// Dragging up until the last row shows loads more without a click.
		while (list.getLastVisiblePosition() < list.getCount() - 1) {
			drag(list, 350, 50);
		}
		TestSupport.waitUntil(() -> topics.btla.getCount() > 20);
		// all is the category's total topic count as the server reports it.
		int all = Integer.parseInt(find(Base.getTopicsCategory(), "3", JsonObj.EUM_TOPICS_CATEGORY_ID).getString(JsonObj.EUM_ALL_TOPICS_NUMBER));
		// Clicks the footer until the end text shows; the size check ends the loop if the end is
		// never reported.
		while (!"帖子已经获取到最后".equals(topics.txLoaded.getText().toString()) && topics.topicList.size() <= all) {
			topics.footerView.performClick();
			TestSupport.waitUntil(() -> topics.txLoaded.getVisibility() == View.VISIBLE);
		}
		assertEquals("帖子已经获取到最后", topics.txLoaded.getText().toString());
		assertEquals(all, topics.topicList.size());
		// As many distinct ids as rows means no topic came twice across pages.
		assertEquals(all, ids(topics.topicList).size());

		while (list.getFirstVisiblePosition() > 0) {
			drag(list, 50, 350);
		}
		row(list, "分页21").performClick();
		assertEquals(BBSTopicActivity.class.getName(), next(topics).getComponent().getClassName());
		ctl.pause().stop().restart().resume();
		// A second user comments on 分页20 and posts a new topic while the list is in the
		// background.
		String[] other = keys(TestSupport.login(main));
		Base.doCommentByArticalID(other[0], other[1], other[2], find(topics.topicList, "分页20", JsonObj.EUM_TITLE).getString(JsonObj.EUM_ARTICAL_ID), "评论", "");
		Base.createTopicsByUser(other[0], other[1], other[2], "刚发的", "内容", "3", null);
		// Pulling the header down reloads; the new topic comes first, and the total grows by one
		// without duplicates.
		drag(topics.findViewById(R.id.bbs_pull_down_view), 10, 300);
		TestSupport.waitUntil(() -> ((MapEntity) topics.btla.getItem(0)).getString(JsonObj.EUM_TITLE).equals("刚发的"));
		assertEquals(all + 1, topics.btla.getCount());
		assertEquals(all + 1, ids(topics.topicList).size());
		row(list, "刚发的");
		// 分页20 now shows one commenter.
		assertTrue(TestSupport.texts(row(list, "分页20")).contains("[1人]"));

		topics.ivNewTopic.performClick();
		// A posted topic returns RESULT_OK, which resets the list to its first page with the
		// footer shown.
		shadowOf(topics).receiveResult(next(topics), Activity.RESULT_OK, null);
		TestSupport.waitUntil(() -> topics.btla.getCount() == 10 && topics.txLoaded.getVisibility() == View.VISIBLE);
		topics.footerView.performClick();
		TestSupport.waitUntil(() -> topics.btla.getCount() == 20);
	}

	@Test
	public void aPostedTopicReachesTheServerAndShowsInItsCategory() throws Exception {
		TestSupport.login(main);
		ActivityController<BBSTopicListActivity> ctl = Robolectric.buildActivity(BBSTopicListActivity.class,
				topicList("1", "育儿交流")).setup();
		BBSTopicListActivity topics = ctl.get();
		// The footer showing means the first load is done.
		TestSupport.waitUntil(() -> topics.txLoaded.getVisibility() == View.VISIBLE);
		topics.findViewById(R.id.bbs_topiclist_newTopic).performClick();
		Intent request = next(topics);
		// Stops the list as leaving it for the post screen would.
		ctl.pause().stop();
		BBSPostTopicActivity post = Robolectric.buildActivity(BBSPostTopicActivity.class, request).setup().get();
		// nanoTime makes the title unique, so find matches only this topic.
		post.etTitle.setText("新话题" + System.nanoTime());
		String title = post.etTitle.getText().toString();
		post.etComment.setText("话题的内容");
		post.ivpost.performClick();
		// Waits for both the screen closing and the topic reaching page 1 of category 1.
		TestSupport.waitUntil(() -> post.isFinishing() && find(Base.getTopics("1", "1"), title, JsonObj.EUM_TITLE) != null);
		assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

		// Restart, result and resume come in the order a real return delivers them.
		ctl.restart();
		shadowOf(topics).receiveResult(request, shadowOf(post).getResultCode(), null);
		ctl.resume();
		TestSupport.waitUntil(() -> topics.topicList.size() > 0 && topics.getListView().getChildCount() > 2);
		// A new topic has no commenters yet.
		assertTrue(TestSupport.texts(row(topics.getListView(), title)).contains("[0人]"));
	}

	@Test
	public void aTopicShowsItsAuthorAndCommentsPageByPageAndIsLikedAndShared() throws Exception {
		String author = TestSupport.login(main);
		// topic sets n, so title is only valid after this call.
		String id = topic(author, "2");
		String title = "话题" + n;
		// Logging in as the reader changes the current user, so keys(author) would now throw.
		String[] reader = keys(TestSupport.login(main));
		// 11 comments are one more than a page of 10.
		for (int i = 1; i <= 11; i++) {
			Base.doCommentByArticalID(reader[0], reader[1], reader[2], id, "评论" + i, "");
		}
		BBSTopicListActivity topics = Robolectric.buildActivity(BBSTopicListActivity.class, topicList("2", "宝宝饮食")).setup().get();
		TestSupport.waitUntil(() -> topics.getListView().getChildCount() > 2);
		row(topics.getListView(), title).performClick();
		ActivityController<BBSTopicActivity> ctl = Robolectric.buildActivity(BBSTopicActivity.class, next(topics)).setup();
		BBSTopicActivity topic = ctl.get();
		ListView list = (ListView) topic.findViewById(R.id.bbs_topic_commentList);
		// Waits for the comments and for the author's avatar.
		TestSupport.waitUntil(() -> list.getChildCount() > 2 && topic.ivHead.getDrawable() != null);
		assertEquals(title, text(topic, R.id.bbs_topic_title));
		// The nickname is the part of the email before '@'.
		assertEquals(author.substring(0, author.indexOf('@')), text(topic, R.id.bbs_topic_nickname));
		assertTrue(text(topic, R.id.bbs_topic_create_at).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
		// The first row is the topic itself, with its like and comment counts.
		assertTrue(TestSupport.texts(list.getChildAt(0)).contains("[内容" + n + "] [0个喜欢] [11条评论]"));
		assertTrue(TestSupport.texts(list).contains("[评论1]"));
		assertEquals(10, topic.commentList.size());
		// A commenter's avatar opens a private message addressed to that commenter's email.
		list.getChildAt(1).findViewById(R.id.bbs_topic_comment_head).performClick();
		Intent message = next(topic);
		assertEquals(InfoPostMessageActivity.class.getName(), message.getComponent().getClassName());
		assertEquals(reader[0], message.getStringExtra("4"));
		ctl.pause().stop().restart().resume();
		topic.footerView.performClick();
		// Loads the 11th comment and lays the list out while it is pending.
		layOutWhenPosted(list);
		TestSupport.waitUntil(() -> topic.commentList.size() == 11);
		topic.footerView.performClick();
		TestSupport.waitUntil(() -> "评论已经获取到最后".equals(topic.txLoaded.getText().toString()));
		// A comment added directly on the server is picked up by the next reload.
		Base.doCommentByArticalID(reader[0], reader[1], reader[2], id, "评论12", "");
		topic.ivPostComment.performClick();
		// An OK result from the comment screen reloads from the first page of 10.
		shadowOf(topic).receiveResult(shadowOf(topic).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		TestSupport.waitUntil(() -> topic.commentList.size() == 10 && topic.txLoaded.getVisibility() == View.VISIBLE);
		topic.footerView.performClick();
		TestSupport.waitUntil(() -> topic.commentList.size() == 12);

		// Each of the two like buttons adds one, so the server then counts 2.
		topic.ivLike.performClick();
		assertEquals("添加喜欢成功。", ShadowToast.getTextOfLatestToast());
		list.getChildAt(0).findViewById(R.id.bbs_topic_likeNum).performClick();
		assertEquals("+1成功", ShadowToast.getTextOfLatestToast());
		assertEquals("2", find(Base.getTopics("2", "1"), id).getString(JsonObj.EUM_LIKE_NUMBER));

		topic.ivForward.performClick();
		// Robolectric records the latest popup window on the application's shadow.
		PopupWindow share = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(share.isShowing());
		share.getContentView().findViewById(R.id.img_btn_sina).performClick();
		// Takes the last share recorded in UMSnsService.shared.
		Object[] shared = UMSnsService.shared.get(UMSnsService.shared.size() - 1);
		assertEquals(UMSnsService.SHARE_TO.SINA, shared[0]);
		// The shared text is the topic content, then a line break, then the fixed link.
		assertEquals("内容" + n + "\nhttp://t.cn/zOgSJP3", shared[1]);
		// The third value is set, and the popup closes after sharing.
		assertTrue(shared[2] != null && !share.isShowing());
	}

	@Test
	public void aTopicThatCannotBeFetchedStillEndsItsCommentsAndSharesTheLink() throws Exception {
		// No topic has this id, so its fetch fails.
		BBSTopicActivity topic = Robolectric.buildActivity(BBSTopicActivity.class, topicIntent("999999", "a@b.c")).setup().get();
		// The comment list still reaches its end text.
		TestSupport.waitUntil(() -> "评论已经获取到最后".equals(topic.txLoaded.getText().toString()));
		topic.ivForward.performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.img_btn_sina).performClick();
		// With no content, the shared text is only the line break and the link.
		assertEquals("\nhttp://t.cn/zOgSJP3", UMSnsService.shared.get(UMSnsService.shared.size() - 1)[1]);
	}

	@Test
	public void aCommentReachesTheServerAndShowsWhenTheTopicReloads() throws Exception {
		String author = TestSupport.login(main);
		String id = topic(author, "1");
		// reader is now the current user and writes both comments.
		String reader = TestSupport.login(main);
		ActivityController<BBSTopicActivity> ctl = Robolectric.buildActivity(BBSTopicActivity.class,
				topicIntent(id, author)).setup();
		BBSTopicActivity topic = ctl.get();
		TestSupport.waitUntil(() -> "评论已经获取到最后".equals(topic.txLoaded.getText().toString()));
		ListView list = (ListView) topic.findViewById(R.id.bbs_topic_commentList);
		// First the topic's comment button, then the "回复" of the comment row that it added.
		for (String text : new String[] { "说得好", "同意" }) {
			// With no comment row yet, the first reply goes to the author; once a row is shown,
			// its reply button addresses its writer, the reader. to is always one of these two
			// references, so the identity check on the next line picks the matching button.
			String to = list.getChildCount() > 2 ? reader : author;
			(to == reader ? list.getChildAt(1).findViewById(R.id.bbs_topic_comment_icon) : topic.ivPostComment).performClick();
			ShadowActivity.IntentForResult started = shadowOf(topic).getNextStartedActivityForResult();
			// Both buttons start the post screen with request code 0.
			assertEquals(0, started.requestCode);
			Intent request = started.intent;
			ctl.pause().stop();
			BBSPostCommentActivity post = Robolectric.buildActivity(BBSPostCommentActivity.class, request).setup().get();
			// The post screen's header names the addressee by the local part of the email.
			assertEquals("To " + to.substring(0, to.indexOf('@')) + ":", text(post, R.id.bbs_post_toptitle));
			post.editText.setText(text);
			post.ivpost.performClick();
			TestSupport.waitUntil(() -> post.isFinishing());
			assertEquals(Activity.RESULT_OK, shadowOf(post).getResultCode());

			ctl.restart();
			shadowOf(topic).receiveResult(request, shadowOf(post).getResultCode(), null);
			ctl.resume();
			// The topic reloads on the OK result and shows the new comment.
			TestSupport.waitUntil(() -> TestSupport.texts(list).contains("[" + text + "]"));
		}
	}

	@Test
	public void aPrivateMessageFromATopicsAvatarReachesItsAuthor() throws Exception {
		String author = TestSupport.login(main);
		// The keys are taken now, while the author is logged in, because the next login replaces
		// them.
		String[] authorKeys = keys(author);
		String id = topic(author, "2");
		TestSupport.login(main);
		BBSTopicActivity topic = Robolectric.buildActivity(BBSTopicActivity.class, topicIntent(id, author)).setup().get();
		// topic.email is set once the topic's details arrive, and the avatar click needs it.
		TestSupport.waitUntil(() -> topic.email != null && topic.txLoaded.getVisibility() == View.VISIBLE);
		// The author's avatar opens a private message to the author.
		topic.ivHead.performClick();
		InfoPostMessageActivity message = Robolectric.buildActivity(InfoPostMessageActivity.class, next(topic)).setup()
				.get();
		assertEquals("私信给" + author.substring(0, author.indexOf('@')) + ":", text(message, R.id.info_post_toptitle));
		message.editText.setText("你好，想请教一下");
		message.ivpost.performClick();
		// Reads the messages with the author's keys, so the new message must have reached the
		// author.
		TestSupport.waitUntil(() -> message.isFinishing()
				&& BBPWebServiceWrapper.getUserMessage(author, authorKeys[1], authorKeys[2], "0") != null);
		assertEquals("你好，想请教一下",
				BBPWebServiceWrapper.getUserMessage(author, authorKeys[1], authorKeys[2], "0").get(0).getString(JsonObj.EUM_CONTENT));
	}

	@Test
	public void emptyTextIsRefusedAndLoggedOutSendingOpensTheLogin() throws Exception {
		// This test never logs in, so every complete form ends at the login dialog.
		BBSPostTopicActivity topic = Robolectric.buildActivity(BBSPostTopicActivity.class,
				new Intent().putExtra("35", "1")).setup().get();
		topic.etComment.setText("内容");
		// The title is checked first, then the content.
		topic.ivpost.performClick();
		assertEquals("发送失败，标题不能为空", ShadowToast.getTextOfLatestToast());
		topic.etTitle.setText("标题");
		topic.etComment.setText("");
		topic.ivpost.performClick();
		assertEquals("发送失败，内容不能为空", ShadowToast.getTextOfLatestToast());
		topic.etComment.setText("内容");
		assertOpensLogin(topic.ivpost);

		BBSPostCommentActivity comment = Robolectric.buildActivity(BBSPostCommentActivity.class,
				topicIntent("1", "a@b.c")).setup().get();
		// Empty comment text is refused before any login check.
		comment.ivpost.performClick();
		assertEquals("发送失败，内容不能为空", ShadowToast.getTextOfLatestToast());
		comment.editText.setText("评论");
		assertOpensLogin(comment.ivpost);

		InfoPostMessageActivity message = Robolectric.buildActivity(InfoPostMessageActivity.class,
				topicIntent("1", "a@b.c")).setup().get();
		message.ivpost.performClick();
		assertEquals("发送失败，内容不能为空", ShadowToast.getTextOfLatestToast());
		message.editText.setText("私信");
		assertOpensLogin(message.ivpost);
	}

	@Test
	public void aRefusedPostKeepsItsTextAndBackAsksFirst() throws Exception {
		// The user is logged in, so the refusals below come from the send itself.
		TestSupport.login(main);
		BBSPostTopicActivity topic = Robolectric.buildActivity(BBSPostTopicActivity.class,
				new Intent().putExtra("35", "1")).setup().get();
		// A blank title passes the screen's empty check, but the send is refused, so the refusal
		// toast arrives asynchronously.
		topic.etTitle.setText(" ");
		topic.etComment.setText("内容");
		// The comment screen opens on a topic posted by a second logged-in user.
		BBSPostCommentActivity comment = Robolectric.buildActivity(BBSPostCommentActivity.class,
				topicIntent(topic(TestSupport.login(main), "1"), "a@b.c")).setup().get();
		comment.editText.setText(" ");
		for (Activity post : new Activity[] { topic, comment }) {
			(post == topic ? topic.ivpost : comment.ivpost).performClick();
			String refused = post == topic ? "发送失败：标题和内容不能为空" : "发送失败：评论内容不能为空";
			TestSupport.waitUntil(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(post.isFinishing());
			// Back down and back up, as a real key press; the screen asks first and stays open.
			post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(post.isFinishing());
		}
		// Refused text stays in the fields, spaces included.
		assertEquals("内容", topic.etComment.getText().toString());
		assertEquals(" ", comment.editText.getText().toString());
	}

	/**
	 * Checks that each adapter row keeps its own nickname and avatar, even when a row view is
	 * reused.
	 */
	@Test
	public void adapterRowsKeepTheirOwnNicknameAndAvatar() throws Exception {
		// A bare activity serves only as context and to record started intents.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<MapEntity> rows = new ArrayList<MapEntity>();
		// Two entities with different nicknames and avatar paths; every other field is the name
		// followed by its key number.
		for (String name : new String[] { "avatar", "6fa8dc-other" }) {
			MapEntity e = new MapEntity();
			e.put(JsonObj.EUM_NICENAME, name);
			e.put(JsonObj.EUM_AVATAR_URL, "pics/" + name + ".png");
			for (int key : new int[] { JsonObj.EUM_CREATED_AT, JsonObj.EUM_TITLE, JsonObj.EUM_COMMENT_NUMBER, JsonObj.EUM_COMMENT, JsonObj.EUM_COMMENT_ID }) {
				e.put(key, name + key);
			}
			rows.add(e);
		}
		// In this adapter, position 1 is the first entity, as the nickname in the click's intent
		// shows.
		BBSTopicAdapter replies = new BBSTopicAdapter(activity, rows, "1", "", "0", "0");
		View first = replies.getView(1, null, null);
		// Building the second row must not change what the first one opens.
		replies.getView(2, null, null);
		first.performClick();
		assertEquals("avatar", next(activity).getStringExtra("11"));

		// A row recycled for the other entity and back before that one's avatar arrives.
		for (BaseAdapter adapter : new BaseAdapter[] { new BBSTopicListAdapter(activity, rows),
				new BBSTopicCommentListAdapter(activity, rows, "1", "", "0", "0", null) }) {
			// The topic list adapter starts entities at position 0, and the comment adapter starts
			// them at 1.
			int at = adapter instanceof BBSTopicListAdapter ? 0 : 1;
			View row = adapter.getView(at, null, null);
			ImageView head = (ImageView) row.findViewById(at == 0 ? R.id.bbs_topiclist_head : R.id.bbs_topic_comment_head);
			Drawable placeholder = head.getDrawable();
			// Waits until the row's own avatar replaces the placeholder.
			TestSupport.waitUntil(() -> head.getDrawable() != placeholder);
			Drawable own = head.getDrawable();
			// Reuses the row for the other entity and then back, before that entity's avatar
			// arrives.
			adapter.getView(at + 1, row, null);
			adapter.getView(at, row, null);
			// Lets the other entity's download post and then runs it; the row must still show its
			// own drawable.
			awaitPost();
			shadowOf(Looper.getMainLooper()).idle();
			assertSame(own, head.getDrawable());
		}
	}

	/**
	 * Sending a complete form while logged out shows a login prompt toast and opens the login
	 * dialog; the dialog is then dismissed so the next check finds its own.
	 */
	static void assertOpensLogin(View send) {
		send.performClick();
		assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
		AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(login.isShowing() && login.findViewById(R.id.info_center_et_username) != null);
		login.dismiss();
	}

	/** The intent BBSCategoryListActivity builds for a category. */
	static Intent topicList(String category, String title) {
		return new Intent().putExtra("35", category).putExtra("54", title);
	}

	/** The intent BBSTopicListAdapter builds for a topic with no likes or comments. */
	static Intent topicIntent(String id, String authorEmail) {
		// The nickname is the part before '@', so authorEmail must contain one.
		return new Intent().putExtra("34", id).putExtra("40", "0").putExtra("39", "0").putExtra("4", authorEmail)
				.putExtra("11", authorEmail.substring(0, authorEmail.indexOf('@')));
	}

	/** Posts a topic titled "话题" + n with content "内容" + n as the logged in user; returns its id. */
	String topic(String email, String category) throws Exception {
		String[] keys = keys(email);
		// Set before posting, so the title, the content and n share one unique suffix.
		n = "" + System.nanoTime();
		Base.createTopicsByUser(keys[0], keys[1], keys[2], "话题" + n, "内容" + n, category, null);
		// The topic must be on page 1 of its category, because find returns null otherwise.
		return find(Base.getTopics(category, "1"), "话题" + n, JsonObj.EUM_TITLE).getString(JsonObj.EUM_ARTICAL_ID);
	}

	String[] keys(String email) {
		// TestSupport.keys gives the current user's email and two keys; only the logged-in email
		// is accepted.
		String[] keys = TestSupport.keys(main);
		if (!email.equals(keys[0])) {
			throw new IllegalStateException("not the logged in user");
		}
		return keys;
	}

	static MapEntity find(ArrayList<MapEntity> list, String id) throws Exception {
		return find(list, id, JsonObj.EUM_ARTICAL_ID);
	}

	static MapEntity find(ArrayList<MapEntity> list, String id, int key) throws Exception {
		// A null list counts as empty; the first entity whose field equals id is returned, or null
		// if none does.
		for (MapEntity e : list == null ? new ArrayList<MapEntity>() : list) {
			if (e.getString(key).equals(id)) {
				return e;
			}
		}
		return null;
	}

	/**
	 * Gives a set of article ids, so a set smaller than its list reveals duplicates.
	 */
	static HashSet<String> ids(ArrayList<MapEntity> list) throws Exception {
		HashSet<String> ids = new HashSet<String>();
		for (MapEntity e : list) {
			ids.add(e.getString(JsonObj.EUM_ARTICAL_ID));
		}
		return ids;
	}

	static Intent next(Activity activity) {
		// Each call takes the next started intent off the queue, so an intent can be read only
		// once.
		return shadowOf(activity).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The shown row of the list that holds the text. */
	static View row(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			// Matching with brackets compares whole texts, so "分页2" does not match a row showing
			// "分页21".
			if (TestSupport.texts(list.getChildAt(i)).contains("[" + text + "]")) {
				return list.getChildAt(i);
			}
		}
		throw new AssertionError(text + " is not shown in" + TestSupport.texts(list));
	}

	/** Waits until a screen's thread posts to the main looper, then lays the list out before that runs. */
	static void layOutWhenPosted(View list) throws Exception {
		awaitPost();
		// Shrinking the bottom by one and restoring it makes both calls real size changes, so the
		// list lays out again before the posted update runs.
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() - 1);
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
	}

	/** Waits until another thread posts to the main looper. */
	static void awaitPost() throws Exception {
		// Returns once anything is queued on the main looper, without running it; it waits forever
		// if nothing posts.
		while (shadowOf(Looper.getMainLooper()).isIdle()) {
			Thread.sleep(10);
		}
	}

	/** A finger drawn slowly over the view from fromY to toY. */
	static void drag(View view, float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		// The finger goes down at x 100 and fromY.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// Ten moves 100 ms apart. From 350 to 50 each step is 30 px, so step 5 is at 200.
		for (int i = 1; i <= 10; i++) {
			view.dispatchTouchEvent(
					MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, 100, toY, 0));
		// Runs the work the gesture posted, such as scrolling or a refresh.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
