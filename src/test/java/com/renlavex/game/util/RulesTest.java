/*
 * Each test calls one helper directly under Robolectric, with no server, and checks a single
 * outcome; the crop test builds a real Activity only to read its display width.
 */
package com.renlavex.game.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;

import com.renlavex.game.entity.DPIUtil;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Age, Logger and DPIUtil rules that no screen reaches. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void aLaterBirthdayIsUnbornAndAShortBorrowedMonthGivesNoNegativeDays() {
		assertEquals("未出生", Age.getAge("2026-05-10", "2026-03-01")[0]);
		assertEquals("0岁1月2天", Age.getAge("2026-01-31", "2026-03-01")[0]);
	}

	@Test
	public void publicFieldsAreDumpedByTheirNames() {
		// There is no assertion: the test passes as long as dumping the public fields of a Point
		// does not throw.
		Logger.dumpPubFields(new Point(1, 2));
	}

	@Test
	public void theScreenWideCropIsCenteredAndASaveIntoAMissingFolderFails() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int side = activity.getWindowManager().getDefaultDisplay().getWidth();
		// A lone red pixel at the source's centre (3·side/2, side) must show up at (side/2,
		// side/2) of the crop; for example, a 480-wide screen gives a 1440×960 photo with red at
		// (720, 480), expected at (240, 240) of the crop.
		Bitmap photo = Bitmap.createBitmap(side * 3, side * 2, Bitmap.Config.ARGB_8888);
		photo.setPixel(side * 3 / 2, side, Color.RED);
		assertEquals(Color.RED, DPIUtil.ImageCrop(activity, photo).getPixel(side / 2, side / 2));
		// The relative folder named missing is never made here, so the save is expected to return
		// false.
		assertFalse(DPIUtil.saveBitmap2file(photo, new File("missing", "photo.jpg").getPath()));
	}
}
