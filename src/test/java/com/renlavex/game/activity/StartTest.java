/*
 * Walks the app from its start screen: MainActivity launches the home section as soon as it is
 * created, and each of the four bottom buttons must start its own section. Every section is built
 * from that intent and must answer Back with a confirm dialog whose positive button finishes it;
 * the home section first waits for its story list to load from the test server, and its texts are
 * printed.
 */
package com.renlavex.game.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensEachSectionAndBackAsksToExit() throws Exception {
		TestSupport.startServer();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Taking the creation-time intent off the queue here means the loop's first
		// getNextStartedActivity returns the button's intent.
		Intent first = shadowOf(main).getNextStartedActivity();
		assertEquals(BabySilentActivity.class.getName(), first.getComponent().getClassName());
		int[] buttons = { R.id.mainframe_silent, R.id.mainframe_bbs, R.id.mainframe_load, R.id.mainframe_infocenter };
		Class<?>[] sections = { BabySilentActivity.class, BBSCategoryListActivity.class, LoadedActivity.class,
				InfoCenterActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			Intent intent = shadowOf(main).getNextStartedActivity();
			assertEquals(sections[i].getName(), intent.getComponent().getClassName());
			// Built from the button's intent rather than a bare one, so the section sees the same
			// extras as in the app.
			final Activity section = Robolectric.buildActivity(sections[i].asSubclass(Activity.class), intent).setup().get();
			if (i == 0) {
				TestSupport.waitUntil(() -> ((ListView) section.findViewById(R.id.babygame_list)).getChildCount() > 0);
				System.out.println("First screen:" + TestSupport.texts(section.getWindow().getDecorView()) + " and "
						+ ((ListView) section.findViewById(R.id.babygame_list)).getAdapter().getCount() + " story groups");
			}
			section.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			// The dialog's click finishes the activity through the main looper, hence the idle
			// before the check.
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(section.isFinishing());
		}
	}
}
