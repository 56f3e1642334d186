/*
 * Robolectric tests of the info centre and the screens it opens. Each test starts the server,
 * builds MainActivity, clicks its info-centre entry and builds InfoCenterActivity from the intent
 * that click started. Tests then drive the centre's AlertDialogs through ShadowDialog's latest
 * dialog and read results from toasts, dialog messages and the "USER" preferences. Server state is
 * checked independently by logging in again with BBPWebServiceWrapper.doLogin. Anything done on
 * background threads is awaited with TestSupport.waitUntil, which keeps running the main looper
 * until the condition holds.
 */
package com.renlavex.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.web.BBPWebService;
import com.renlavex.game.web.BBPWebServiceWrapper;

import java.io.File;
import java.nio.file.Files;

import kankan.wheel.widget.WheelView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The qualifiers fix the screen width, height and density for every test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class UserCenterTest {

	private InfoCenterActivity center;
	private SharedPreferences prefs;

	@Before
	public void openCentre() {
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Takes any intent queued while MainActivity was set up, so the next call after the click
		// returns the intent that click started.
		shadowOf(main).getNextStartedActivity();
		main.findViewById(R.id.mainframe_infocenter).performClick();
		center = Robolectric.buildActivity(InfoCenterActivity.class, shadowOf(main).getNextStartedActivity()).setup()
				.get();
		prefs = center.getSharedPreferences("USER", 0);
	}

	@Test
	public void loginFillsPreferencesAndShowsTheEmail() throws Exception {
		String email = TestSupport.register();
		login(email, "secret");
		// The login result arrives only after the looper has run the posted work, so the test
		// waits for the success toast before reading the preferences.
		TestSupport.waitUntil(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(email, prefs.getString("EMAIL", null));
		// Keys stored in the preferences are compared with a fresh login to the server, not with
		// values the app kept itself.
		assertEquals(user(email).getString(BBPWebService.EUM_S_KEY1), prefs.getString("S_KEY1", null));
		assertEquals(baby(email).getString(BBPWebService.EUM_BABY_ID), prefs.getString("BABY_ID", null));
		TestSupport.waitUntil(() -> center.findViewById(R.id.user_logout).isShown());
		assertEquals(email, text(center, R.id.info_center_toptitle));
		assertFalse(center.findViewById(R.id.user_login_and_register).isShown());
	}

	@Test
	public void loginRefusesBadInputAndResetGivesANewPassword() throws Exception {
		// This account is registered directly so that later wrong-password and reset attempts have
		// a real email to target.
		String email = "mama.li" + System.nanoTime() + "@home.example";
		BBPWebServiceWrapper.doRegist(email, "secret", "secret");
		login("", "");
		waitForMessage("用户名或者密码长度不能为空！");
		// An empty reset email is refused with a toast, not a dialog, so this step reads the
		// latest toast.
		reset("");
		assertEquals("邮箱不能为空，请重新输入", ShadowToast.getTextOfLatestToast());
		login("no-at-sign", "secret");
		waitForMessage("邮箱格式不正确，请输入正确的邮箱。");
		reset("bad@mail");
		assertEquals("邮箱格式不对，请重新输入", ShadowToast.getTextOfLatestToast());
		login(email, "wrong");
		waitForMessage("登录失败，用户名或者密码有误。");
		// An address with no account fails on the server, and the failure is reported in a dialog
		// message.
		reset("nobody@test.example");
		assertEquals("重置密码失败，请重试", message());
		login(email, "wrong");
		waitForMessage("登录失败，用户名或者密码有误。");
		reset(email);
		assertEquals("重置密码成功，请注意查收", message());
		// After a successful reset the old password no longer works, so doLogin returns null.
		assertNull(BBPWebServiceWrapper.doLogin(email, "secret"));
		// None of the failed logins above wrote an email into the preferences.
		assertNull(prefs.getString("EMAIL", null));
	}

	@Test
	public void registerLogsInANewEmailAndRefusesBadInput() throws Exception {
		String taken = TestSupport.register();
		assertEquals("您输入的密码不一致，请确保密码一致", registerToast("new@test.example", "abc", "abd"));
		assertEquals("邮箱和密码不能为空", registerToast("", "abc", "abc"));
		assertEquals("邮箱格式不正确，请输入正确的邮箱", registerToast("new@test", "abc", "abc"));
		// For a taken email the error comes back in a dialog, so the returned toast is ignored
		// here.
		registerToast(taken, "abc", "abc");
		assertEquals("用户名已存在！", message());
		assertNull(prefs.getString("EMAIL", null));
		String email = "new" + System.nanoTime() + "@test.example";
		assertEquals("注册成功", registerToast(email, "abc", "abc"));
		assertEquals(email, prefs.getString("EMAIL", null));
		// doLogin is called with "abc" here because the user() helper only logs in with "secret".
		assertEquals(BBPWebServiceWrapper.doLogin(email, "abc").getMapEntity(BBPWebService.EUM_USER).getString(BBPWebService.EUM_S_KEY2),
				prefs.getString("S_KEY2", null));
		TestSupport.waitUntil(() -> email.equals(text(center, R.id.info_center_toptitle)));
	}

	@Test
	public void logoutClearsThePreferencesAndShowsLoginAgain() throws Exception {
		TestSupport.login(center);
		TestSupport.waitUntil(() -> center.findViewById(R.id.user_logout).isShown());
		center.findViewById(R.id.user_logout).performClick();
		assertEquals("用户登出成功", ShadowToast.getTextOfLatestToast());
		assertNull(prefs.getString("EMAIL", null));
		assertNull(prefs.getString("S_KEY1", null));
		assertNull(prefs.getString("BABY_ID", null));
		assertEquals("用户中心", text(center, R.id.info_center_toptitle));
		TestSupport.waitUntil(() -> center.findViewById(R.id.user_login_and_register).isShown());
		assertFalse(center.findViewById(R.id.user_logout).isShown());
		// A poll that saw the email just before the logout reports "logged in" after it.
		center.handler.sendEmptyMessage(1);
		// Idling delivers the message to the handler before the title is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("用户中心", text(center, R.id.info_center_toptitle));
	}

	@Test
	public void loginSendsUserAndBabyValuesSavedEarlier() throws Exception {
		String email = TestSupport.login(center);
		// Logging out first makes the baby and user edits below be saved locally, so they are only
		// synced at the next login.
		center.findViewById(R.id.user_logout).performClick();
		Activity baby = open(R.id.user_baby_game);
		((TextView) baby.findViewById(R.id.et_baby_name)).setText("小宝");
		baby.findViewById(R.id.rb_baby_women).performClick();
		baby.findViewById(R.id.info_baby_et_baby_birth).performClick();
		// Confirming the date dialog unchanged accepts its preset date; the field's text is read
		// back so it can be compared with the server later.
		ShadowDialog.getLatestDialog().findViewById(R.id.clock_finish).performClick();
		String birthday = text(baby, R.id.info_baby_et_baby_birth);
		baby.findViewById(R.id.info_baby_avatar).performClick();
		// The sample avatar is copied to a temp file so the picker result can point at a file URI.
		// The source path is resolved against the working directory.
		File picture = File.createTempFile("baby", ".png");
		Files.copy(new File("stubs/server/pics/avatar.png").toPath(), picture.toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// Answers the picker activity the avatar click started with RESULT_OK and the picture's
		// URI.
		shadowOf(baby).receiveResult(shadowOf(baby).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture)));
		baby.findViewById(R.id.info_baby_save).performClick();
		TestSupport.waitUntil(() -> "宝宝信息已保存，下次登录时同步至服务器".equals(ShadowToast.getTextOfLatestToast()));
		Activity me = open(R.id.user_info_game);
		((TextView) me.findViewById(R.id.info_user_et_name)).setText("新昵称");
		me.findViewById(R.id.info_user_et_city).performClick();
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.my_wheel_province)).setCurrentItem(2);
		((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.my_wheel_city)).setCurrentItem(1);
		ShadowDialog.getLatestDialog().findViewById(R.id.city_finish).performClick();
		me.findViewById(R.id.info_user_save).performClick();
		TestSupport.waitUntil(() -> "个人信息已保存，下次登录时同步至服务器".equals(ShadowToast.getTextOfLatestToast()));

		login(email, "secret");
		TestSupport.waitUntil(() -> "登录成功！".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(ShadowToast.showedToast("早前修改的用户信息已经同步至服务器"));
		assertTrue(ShadowToast.showedToast("早前修改的宝宝信息已经同步至服务器"));
		// "STR_B_NEEDUPDATE" is "0" once the pending baby data has been sent.
		assertEquals("0", prefs.getString("STR_B_NEEDUPDATE", null));
		assertEquals("新昵称", user(email).getString(BBPWebService.EUM_NICENAME));
		assertEquals("2", user(email).getString(BBPWebService.EUM_PROVINCE_ID));
		assertEquals("1", user(email).getString(BBPWebService.EUM_CITY_ID));
		assertEquals("小宝", baby(email).getString(BBPWebService.EUM_B_NICENAME));
		// Choosing rb_baby_women is stored on the server as sex "2".
		assertEquals("2", baby(email).getString(BBPWebService.EUM_B_SEX));
		assertEquals(birthday, baby(email).getString(BBPWebService.EUM_BIRTHDAY));
		// The uploaded avatar is stored under an "upload/" path on the server.
		assertTrue(baby(email).getString(BBPWebService.EUM_B_AVATAR_URL).startsWith("upload/"));
		assertEquals(baby(email).getString(BBPWebService.EUM_BABY_ID), prefs.getString("BABY_ID", null));
		// The wheel positions picked above, province 2 and city 1, come back as this city text
		// when the screen is reopened.
		assertEquals("广东 深圳", text(open(R.id.user_info_game), R.id.info_user_et_city));

		// The next account's screen shows no city of the last one.
		center.findViewById(R.id.user_logout).performClick();
		TestSupport.login(center);
		// A second account opens the user screen with an empty city field.
		assertEquals("", text(open(R.id.user_info_game), R.id.info_user_et_city));
	}

	@Test
	public void myTopicsCommentsAndMessagesLoadPageByPageAndOpen() throws Exception {
		// Each list screen, opened while logged out, shows a toast and the login dialog instead of
		// loading.
		for (int id : new int[] { R.id.user_theme_game, R.id.user_comment_game, R.id.user_letter_game }) {
			ListView empty = (ListView) open(id).findViewById(R.id.info_userinfo_list);
			assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
			assertEquals("登录框", String.valueOf(shadowOf(dialog()).getTitle()));
			// Coming to rest with nothing loaded loads nothing.
			shadowOf(empty).getOnScrollListener().onScrollStateChanged(empty, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		}
		String email = TestSupport.login(center);
		String k1 = prefs.getString("S_KEY1", null), k2 = prefs.getString("S_KEY2", null);
		// Eleven topics make one full page of ten plus one row left for the second page.
		for (int i = 1; i <= 11; i++) {
			BBPWebServiceWrapper.createTopicsByUser(email, k1, k2, "话题" + i, "内容", "1", null);
		}
		Activity screen = open(R.id.user_theme_game);
		ListView list = (ListView) screen.findViewById(R.id.info_userinfo_list);
		// The list has settled once ten rows are shown and the footer shows its text again, which
		// happens when no load is running.
		TestSupport.waitUntil(() -> rows(list) == 10 && loaded(list) != null);
		assertEquals("话题1", text(row(list, 0), R.id.info_topiclist_title));
		footer(list).performClick();
		// The shown list takes the next page only on the UI thread, when the handler runs.
		long end = System.currentTimeMillis() + 10000;
		while (!((InfoTopicListActivity) screen).handler.hasMessages(1) && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(10, rows(list));
		TestSupport.waitUntil(() -> rows(list) == 11 && loaded(list) != null);
		// The footer does not show the end-of-list text while more rows may still come.
		assertFalse(loaded(list).equals("帖子已经获取到最后"));
		footer(list).performClick();
		// A second footer click finds nothing more and switches the footer to the end-of-list
		// text.
		TestSupport.waitUntil(() -> "帖子已经获取到最后".equals(loaded(list)));
		assertEquals(11, rows(list));
		assertEquals("话题11", text(row(list, 10), R.id.info_topiclist_title));
		row(list, 10).performClick();
		Intent topic = shadowOf(screen).getNextStartedActivity();
		// Back from the topic: the list loads again from the first page and pages on.
		new Instrumentation().callActivityOnStart(screen);
		TestSupport.waitUntil(() -> rows(list) == 10 && loaded(list) != null);
		footer(list).performClick();
		TestSupport.waitUntil(() -> rows(list) == 11 && loaded(list) != null);
		assertEquals(BBSTopicActivity.class.getName(), topic.getComponent().getClassName());
		String topicId = topic.getStringExtra("34");

		// One comment on the topic opened above fills the comment list with a single row.
		BBPWebServiceWrapper.doCommentByArticalID(email, k1, k2, topicId, "我的评论", null);
		screen = open(R.id.user_comment_game);
		ListView comments = (ListView) screen.findViewById(R.id.info_userinfo_list);
		TestSupport.waitUntil(() -> rows(comments) == 1 && loaded(comments) != null);
		assertEquals("我的评论", text(row(comments, 0), R.id.info_comment_comment));
		footer(comments).performClick();
		TestSupport.waitUntil(() -> "回复已经获取到最后".equals(loaded(comments)));
		assertEquals(1, rows(comments));
		row(comments, 0).performClick();
		assertEquals(topicId, shadowOf(screen).getNextStartedActivity().getStringExtra("34"));

		// A separate sender account is needed so the message arrives in the logged-in user's
		// inbox.
		String sender = TestSupport.register();
		MapEntity s = user(sender);
		BBPWebServiceWrapper.postMessage(sender, s.getString(BBPWebService.EUM_S_KEY1), s.getString(BBPWebService.EUM_S_KEY2), "你好", email);
		screen = open(R.id.user_letter_game);
		ListView messages = (ListView) screen.findViewById(R.id.info_userinfo_list);
		TestSupport.waitUntil(() -> rows(messages) == 1 && loaded(messages) != null);
		assertEquals("你好", text(row(messages, 0), R.id.info_message_content));
		footer(messages).performClick();
		TestSupport.waitUntil(() -> "私信已经获取到最后".equals(loaded(messages)));
		assertEquals(1, rows(messages));
		row(messages, 0).performClick();
		Intent reply = shadowOf(screen).getNextStartedActivity();
		assertEquals(InfoPostMessageActivity.class.getName(), reply.getComponent().getClassName());
		// The reply intent carries the sender's email under extra "4".
		assertEquals(sender, reply.getStringExtra("4"));
		// Back while writing asks first and keeps the screen.
		Activity post = Robolectric.buildActivity(InfoPostMessageActivity.class, reply).setup().get();
		// A full back press needs both the down and the up event.
		post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		post.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("确认返回吗？未发送的回复的内容将不会保留。", message());
		assertFalse(post.isFinishing());
	}

	@Test
	public void rateUsOpensTheStorePage() {
		center.findViewById(R.id.btn_center).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertTrue(intent.getDataString().endsWith("details?id=com.renlavex.game.activity"));
	}

	@Test
	public void leavingTheCentreEndsItsLoginPoll() throws Exception {
		// This centre is built without an intent, only to check what happens to its poll thread
		// when it is destroyed.
		ActivityController<InfoCenterActivity> screen = Robolectric.buildActivity(InfoCenterActivity.class).setup();
		screen.destroy();
		// join waits at most two seconds for the poll thread to stop.
		screen.get().poll.join(2000);
		assertFalse(screen.get().poll.isAlive());
	}

	// ---- helpers ----


	private static MapEntity user(String email) throws Exception {
		// Each call logs in again, so it reflects current server data; it only works for accounts
		// whose password is "secret".
		return BBPWebServiceWrapper.doLogin(email, "secret").getMapEntity(BBPWebService.EUM_USER);
	}

	private static MapEntity baby(String email) throws Exception {
		return BBPWebServiceWrapper.doLogin(email, "secret").getMapEntity(BBPWebService.EUM_USERBABY);
	}

	private static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static String message() {
		return String.valueOf(shadowOf(dialog()).getMessage());
	}

	private static String text(Activity activity, int id) {
		return text(activity.getWindow().getDecorView(), id);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static void click(AlertDialog dialog, int button) throws Exception {
		dialog.getButton(button).performClick();
		// A condition that is always true makes waitUntil idle the main looper once and then
		// return, so the click's posted work has run.
		TestSupport.waitUntil(() -> true);
	}

	/** Fills the login dialog the centre opens and presses 登录. */
	private void login(String email, String password) throws Exception {
		center.findViewById(R.id.user_login_and_register).performClick();
		// The dialog opened by the click is the latest one, and the fields are filled in that
		// dialog.
		AlertDialog d = dialog();
		((TextView) d.findViewById(R.id.info_center_et_username)).setText(email);
		((TextView) d.findViewById(R.id.info_center_et_password)).setText(password);
		click(d, AlertDialog.BUTTON_POSITIVE);
	}

	private void waitForMessage(String text) throws Exception {
		TestSupport.waitUntil(() -> text.equals(message()) && dialog().isShowing());
	}

	/** Presses 忘记了密码 in the error dialog, then sends the reset for the email. */
	private AlertDialog reset(String email) throws Exception {
		// The negative button of the login-error dialog opens the password-reset dialog.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog d = dialog();
		((TextView) d.findViewById(R.id.common_edt_reset)).setText(email);
		click(d, AlertDialog.BUTTON_POSITIVE);
		// Returns whatever dialog is latest after sending, which holds the reset result when the
		// server answered.
		return dialog();
	}

	/** Opens registration from the login dialog, fills it, presses 注册 and returns the toast. */
	private String registerToast(String email, String password, String password2) throws Exception {
		center.findViewById(R.id.user_login_and_register).performClick();
		// The negative button of the login dialog opens registration.
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		AlertDialog d = dialog();
		((TextView) d.findViewById(R.id.edt_regist_user)).setText(email);
		((TextView) d.findViewById(R.id.edt_regist_pwd)).setText(password);
		((TextView) d.findViewById(R.id.edt_regist_password)).setText(password2);
		click(d, AlertDialog.BUTTON_POSITIVE);
		// If this attempt showed no toast, the value returned is the latest toast from before.
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps an entry of the centre and starts the screen it asks for. */
	private Activity open(int entry) throws Exception {
		center.findViewById(entry).performClick();
		Intent intent = shadowOf(center).getNextStartedActivity();
		// The activity class is loaded from the intent's component name, and setup runs the
		// screen's lifecycle up to resumed.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	private static int rows(ListView list) {
		// The adapter's last item is the footer, so it is left out; with eleven topics the count
		// is 12 and rows gives 11.
		return list.getAdapter().getCount() - 1;
	}

	private static View row(ListView list, int position) {
		// Passing a null convertView makes the adapter build a fresh view for the position.
		return list.getAdapter().getView(position, null, list);
	}

	private static View footer(ListView list) {
		// The footer sits right after the last data row, at index rows.
		return row(list, rows(list));
	}

	/** The footer's text once no load is running, else null. */
	private static String loaded(ListView list) {
		TextView loaded = (TextView) footer(list).findViewById(R.id.bbs_loaded_text);
		// The footer text is shown only when no load is running; while loading, null is returned.
		return loaded.getVisibility() == View.VISIBLE ? loaded.getText().toString() : null;
	}

	@Test
	public void logoutForgetsTheStoredPassword() throws Exception {
		TestSupport.login(center);
		center.findViewById(R.id.user_logout).performClick();
		// The stored password is removed at logout as well as the email and keys.
		assertNull(prefs.getString("PASSWORD", null));
	}
}
