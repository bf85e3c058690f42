/*
 * Robolectric tests for the launch screen's two paths, told apart by whether the "allAct"
 * preferences already hold a userID. With no userID, the first-start work registers the device,
 * fills the Paster and ValidGroup tables and the update counters, then opens MainActivity. With a
 * userID, the screen only waits one second and opens MainActivity. assertStartedMainAndFinished is
 * shared with IntroScreensTest, and rows flattens a query result into strings for a single
 * equality check.
 */
package com.tellemex.luantest;

import static android.content.Context.MODE_PRIVATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.avos.avoscloud.AVObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenActivityTest {

	@Test
	public void firstStartRegistersTheDeviceLoadsThePastersAndOpensMain() throws Exception {
		LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).setup().get();
		// The first-run work runs on its own thread and posts the switch to MainActivity back.
		for (int i = 0; i < 3000 && !activity.isFinishing(); i++) {
			// The loop runs up to 3000 rounds of 10 ms, about 30 s, idling the main looper each
			// time so the posted switch can run. It stops as soon as the activity is finishing.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertStartedMainAndFinished(activity, R.anim.umeng_socialize_fade_in, R.anim.abc_fade_out);

		SharedPreferences prefs = activity.getSharedPreferences("allAct", MODE_PRIVATE);
		String userID = prefs.getString("userID", null);
		// The stored userID must equal the one the activity reports from getUUID.
		assertEquals(activity.getUUID(), userID);
		assertEquals(1, prefs.getInt("CoreDataInitIsDone", 0));
		// 4 matches the four Paster rows below, and latestGroupID 2 is the highest group in them.
		assertEquals(4, prefs.getInt("initCoreDataNum", 0));
		assertEquals(2, prefs.getInt("latestGroupID", 0));
		assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), prefs.getString("lastUpdateDate", null));
		assertEquals(1, prefs.getInt("todayUpdate", 0));
		// Tags 0 to 4 must each be 1, five tags to match todayLeft 5.
		for (int i = 0; i < 5; i++) {
			assertEquals(1, prefs.getInt("todayUpdateTag" + i, 0));
		}
		assertEquals(5, prefs.getInt("todayLeft", 0));
		// The default of -1 makes a 0 prove that the key was written.
		assertEquals(0, prefs.getInt("latestHot", -1));

		SQLiteDatabase db = new DataBase(activity).getReadableDatabase();
		// rows() joins each row's columns with '|', in table column order.
		assertEquals(Arrays.asList("1|1|paster_1_1|nil|bothEye|120|60|1|0|0",
				"1|2|paster_1_2|nil|nearLeftEye|60|60|0.8|1|-0.5",
				"2|3|paster_2_3|nil|mouth|100|50|1|0|0",
				"2|4|paster_2_4|nil|onCheek|80|60|1|0|0"),
				rows(db, "SELECT * FROM Paster"));
		assertEquals(Arrays.asList("1", "2"), rows(db, "SELECT * FROM ValidGroup"));
		db.close();

		int registered = 0;
		// savedObjects is the stub's process-wide store. Filtering by class name and this userID,
		// and expecting exactly one match, checks that the device was registered once.
		for (AVObject saved : AVObject.savedObjects()) {
			if (saved.getClassName().equals("Luan_user_Info") && userID.equals(saved.get("userID"))) {
				registered++;
			}
		}
		assertEquals(1, registered);
	}

	@Test
	public void laterStartOpensMainAfterOneSecondWithoutLoading() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("allAct", MODE_PRIVATE);
		// A userID already saved marks the device as known before the activity is built.
		prefs.edit().putString("userID", "known-device").commit();
		// Not made visible: drawing the first frames would move the clock on.
		LaunchScreenActivity activity = Robolectric.buildActivity(LaunchScreenActivity.class).create().start().resume().get();

		// After 999 ms of looper time, nothing has started yet.
		shadowOf(Looper.getMainLooper()).idleFor(999, TimeUnit.MILLISECONDS);
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertFalse(activity.isFinishing());

		// One more millisecond reaches the full second.
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.MILLISECONDS);
		assertStartedMainAndFinished(activity, R.anim.umeng_socialize_fade_in, R.anim.abc_fade_out);
		assertEquals("known-device", prefs.getString("userID", null));
		// Nothing was loaded: no init flag was written and no database file was created.
		assertFalse(prefs.contains("CoreDataInitIsDone"));
		assertFalse(activity.getDatabasePath("pasters_data_base").exists());
	}

	/**
	 * The helper is package-private and static so IntroScreensTest can reuse it.
	 */
	static void assertStartedMainAndFinished(android.app.Activity activity, int enterAnim, int exitAnim) {
		ShadowActivity shadow = shadowOf(activity);
		Intent next = shadow.getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(enterAnim, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(exitAnim, shadow.getPendingTransitionExitAnimationResourceId());
		assertTrue(activity.isFinishing());
	}

	private static List<String> rows(SQLiteDatabase db, String sql) {
		List<String> rows = new ArrayList<String>();
		// Every column is read with getString, so numbers come out as text such as "0.8" and
		// "-0.5".
		Cursor cursor = db.rawQuery(sql, null);
		while (cursor.moveToNext()) {
			StringBuilder row = new StringBuilder(cursor.getString(0));
			for (int i = 1; i < cursor.getColumnCount(); i++) {
				row.append('|').append(cursor.getString(i));
			}
			rows.add(row.toString());
		}
		cursor.close();
		return rows;
	}
}
