/*
 * Drives the baby profile, user profile, baby-plan and recommendation screens in Robolectric
 * against the test server that startServer brings up before each test. Each test opens a screen
 * the way the app does: start clicks a view on the calling activity, checks which activity that
 * click asked for, and builds that activity from the same intent so its extras carry over. Results
 * are checked where they land: toasts, the "USER" SharedPreferences, the user record the server
 * stored, started intents and the WebView's last loaded URL. The two tests that begin on the home
 * screen switch the network off first, so the home shows its notice instead of loading stories.
 */
package com.renlavex.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.renlavex.game.entity.MapEntity;
import com.renlavex.game.util.CommonDialog;
import com.renlavex.game.web.BBPWebService;
import com.renlavex.game.web.BBPWebServiceWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.GregorianCalendar;

import kankan.wheel.widget.WheelView;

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

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

	@Before
	public void server() {
		TestSupport.startServer();
	}

	/**
	 * Fails the test if the click started a different activity; the returned activity has been
	 * through create, start and resume, so its views can be clicked at once.
	 */
	private static <T extends Activity> T start(Activity caller, int view, Class<T> screen) {
		caller.findViewById(view).performClick();
		Intent intent = shadowOf(caller).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Home offline: it shows its notice instead of the story list, which is not this area's. */
	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network is what the app's connectivity check treats as offline; nothing in
		// this class switches it back on.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	private static WheelView wheel(Dialog dialog, int id) {
		return (WheelView) dialog.findViewById(id);
	}

	@Test
	public void babyNameBirthdayAndAvatarShowOnHome() throws Exception {
		offline();
		ActivityController<BabySilentActivity> home = Robolectric.buildActivity(BabySilentActivity.class).setup();
		InfoBabyActivity baby = start(home.get(), R.id.babygame_img_head, InfoBabyActivity.class);
		baby.findViewById(R.id.info_baby_save).performClick();
		// Saving with no nickname is refused with a toast, and the screen stays open.
		assertEquals("宝宝昵称不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(baby.isFinishing());

		// An avatar picked from the pictures, 40×20: it is cropped square and saved.
		baby.findViewById(R.id.info_baby_avatar).performClick();
		// The avatar tap asks for a picture with startActivityForResult; answering that same
		// request with a file URI feeds the screen a picture the way a picker would.
		ShadowActivity.IntentForResult pick = shadowOf(baby).getNextStartedActivityForResult();
		File picture = new File(baby.getCacheDir(), "picked.png");
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
				new FileOutputStream(picture));
		shadowOf(baby).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));

		((EditText) baby.findViewById(R.id.et_baby_name)).setText("小米");
		baby.findViewById(R.id.info_baby_et_baby_birth).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		WheelView year = wheel(picker, R.id.my_wheel_year), month = wheel(picker, R.id.my_wheel_month),
				day = wheel(picker, R.id.my_wheel_day);
		// Four years ago, on 31 January; then February keeps the day within its days.
		Calendar today = Calendar.getInstance();
		int born = today.get(Calendar.YEAR) - 4;
		// The year wheel opens on the current year, so four items back is born; month item 0 with
		// day item 30 is 31 January.
		year.setCurrentItem(year.getCurrentItem() - 4);
		month.setCurrentItem(0);
		day.setCurrentItem(30);
		assertEquals("31", day.getText().toString());
		month.setCurrentItem(1);
		// Moving to February while day 31 is selected must pull the day back to the month's last
		// day: 29 when born is a leap year, else 28.
		assertEquals(new GregorianCalendar().isLeapYear(born) ? "29" : "28", day.getText().toString());
		// Then today's date four years ago.
		month.setCurrentItem(today.get(Calendar.MONTH));
		// Wheel items start at 0, so day of month d is item d-1; the finish button writes the date
		// as year-MM-dd, e.g. 5 March gives born-03-05.
		day.setCurrentItem(today.get(Calendar.DAY_OF_MONTH) - 1);
		picker.findViewById(R.id.clock_finish).performClick();
		String birthday = String.format("%d-%02d-%02d", born, today.get(Calendar.MONTH) + 1,
				today.get(Calendar.DAY_OF_MONTH));
		assertEquals(birthday, ((TextView) baby.findViewById(R.id.info_baby_et_baby_birth)).getText().toString());
		baby.findViewById(R.id.info_baby_save).performClick();
		// Saving finishes the screen through the main looper, so the looper is run before checking
		// isFinishing.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(baby.isFinishing());

		SharedPreferences user = baby.getSharedPreferences("USER", 0);
		// No one is logged in here, so the baby data is kept on the device and flagged "1" for a
		// later upload; the avatar path points at the cropped 20×20 file.
		assertEquals("1", user.getString("STR_B_NEEDUPDATE", null));
		Bitmap avatar = BitmapFactory.decodeFile(user.getString("B_AVATAR_URL", null));
		assertEquals(20, avatar.getWidth());
		assertEquals(20, avatar.getHeight());
		// Pausing and resuming the home makes it reread the profile; the expected age counts a
		// birthday exactly four years back as 4 years, 0 months and 1 day.
		home.pause().resume();
		assertEquals("小米", ((TextView) home.get().findViewById(R.id.babygame_txt_nicename)).getText().toString());
		assertEquals("4岁0月1天", ((TextView) home.get().findViewById(R.id.babygame_txt_age)).getText().toString());
		ImageView head = home.get().findViewById(R.id.babygame_img_head);
		assertEquals(20, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	@Test
	public void userValuesReachTheServerWhenLoggedInAndAreFlaggedWhenNot() throws Exception {
		InfoCenterActivity center = Robolectric.buildActivity(InfoCenterActivity.class).setup().get();
		// login gives the email of a fresh logged-in account, used below to log in again and read
		// back what the server stored.
		String email = TestSupport.login(center);
		final InfoUserActivity user = start(center, R.id.user_info_game, InfoUserActivity.class);
		((EditText) user.findViewById(R.id.info_user_et_name)).setText("米妈");
		// The mother button is what makes the server's sex field "2" below.
		user.findViewById(R.id.info_baby_mother).performClick();
		((EditText) user.findViewById(R.id.info_user_et_phone)).setText("13800000000");
		user.findViewById(R.id.info_user_et_city).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		// Province item 2 and city item 1 show as the text checked below and reach the server as
		// ids "2" and "1".
		wheel(picker, R.id.my_wheel_province).setCurrentItem(2);
		wheel(picker, R.id.my_wheel_city).setCurrentItem(1);
		picker.findViewById(R.id.city_finish).performClick();
		assertEquals("广东 深圳", ((TextView) user.findViewById(R.id.info_user_et_city)).getText().toString());
		user.findViewById(R.id.info_user_save).performClick();
		// A logged-in save goes to the server off the main thread, so the test polls until the
		// screen finishes.
		TestSupport.waitUntil(() -> user.isFinishing());
		assertEquals("个人信息已保存", ShadowToast.getTextOfLatestToast());

		MapEntity stored = BBPWebServiceWrapper.doLogin(email, "secret").getMapEntity(BBPWebService.EUM_USER);
		assertEquals("米妈", stored.getString(BBPWebService.EUM_NICENAME));
		assertEquals("2", stored.getString(BBPWebService.EUM_SEX));
		assertEquals("13800000000", stored.getString(BBPWebService.EUM_MOBILE));
		assertEquals("2", stored.getString(BBPWebService.EUM_PROVINCE_ID));
		assertEquals("1", stored.getString(BBPWebService.EUM_CITY_ID));
		SharedPreferences prefs = user.getSharedPreferences("USER", 0);
		// A successful upload must leave the needs-update flag unset.
		assertNotEquals("1", prefs.getString("STR_NEEDUPDATE", "0"));

		// Logged out: kept on the device and flagged for the next login.
		CommonDialog.logout(center);
		// After logout the same save stays on the device: the name lands in STRING_USERNAME and
		// STR_NEEDUPDATE turns "1"; prefs is the same preferences file read above.
		InfoUserActivity offline = start(center, R.id.user_info_game, InfoUserActivity.class);
		((EditText) offline.findViewById(R.id.info_user_et_name)).setText("米爸");
		offline.findViewById(R.id.info_user_save).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(offline.isFinishing());
		assertEquals("米爸", prefs.getString("STRING_USERNAME", null));
		assertEquals("1", prefs.getString("STR_NEEDUPDATE", null));
	}

	@Test
	public void babyPlanPageOpensItsPagesAndTheStore() {
		offline();
		BabySilentActivity home = Robolectric.buildActivity(BabySilentActivity.class).setup().get();
		GameDbActivity plan = start(home, R.id.img_load_babyplan, GameDbActivity.class);
		assertEquals(plan.getString(R.string.db_txt_word), ((TextView) plan.findViewById(R.id.txt_db)).getText());
		InfoCenterActivity center = Robolectric.buildActivity(InfoCenterActivity.class).setup().get();
		center.findViewById(R.id.btn_center).performClick();
		// The fourth expected page is whatever the info center's btn_center opens, so the plan
		// page's evaluate-us button must open that same page.
		String[] pages = { "http://api.storyapp.example/babyplan.html", "http://api.sample-site.example/tengxun_weibo.html",
				"http://api.sample-site.example/office_weibo.html",
				shadowOf(center).getNextStartedActivity().getDataString() };
		int[] views = { R.id.img_load_babyplan, R.id.btn_tengxun_weibo, R.id.btn_office_weibo, R.id.btn_evaluate_us };
		// Each plan-page view must start an ACTION_VIEW intent for the page at the same index in
		// pages.
		for (int i = 0; i < views.length; i++) {
			plan.findViewById(views[i]).performClick();
			Intent page = shadowOf(plan).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, page.getAction());
			assertEquals(pages[i], page.getDataString());
		}
	}

	@Test
	public void recommendationsComeFromTheServer() throws Exception {
		InfoCenterActivity center = Robolectric.buildActivity(InfoCenterActivity.class).setup().get();
		InfoRecommendActivity recommend = start(center, R.id.user_recommend_game, InfoRecommendActivity.class);
		String url = shadowOf((WebView) recommend.findViewById(R.id.mywebview)).getLastLoadedUrl();
		assertEquals("http://api.server.example/recommend.html", url);
		// The URL is fetched straight from the test server to show the page exists and holds
		// markup.
		InputStream page = new URL(url).openStream();
		assertTrue(new String(page.readAllBytes(), "UTF-8").contains("<"));
		page.close();
	}
}
