/*
 * Robolectric tests for the two intro screens and for the main-screen buttons that open them.
 * checkIntroScreen builds a fresh activity for each path (back button, back key, another key)
 * because the first two finish the activity. It then uses the still-open one to check how the text
 * image is sized once the window has focus. checkMainOpens clicks a main-screen button and reads
 * the started intent and the pending transition from the shadow.
 */
package com.tellemex.luantest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.KeyEvent;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IntroScreensTest {

	@Test
	public void leftScreenGoesBackToMainAndSizesItsTextImage() {
		// The slide pair passed here is the reverse of the one main uses to open this screen.
		checkIntroScreen(InitLeftActivity.class, R.id.init_left_back_btn, R.id.init_left_text, 457, 1242,
				R.anim.anim_luan_slide_in_from_right, R.anim.anim_luan_slide_out_from_left);
	}

	@Test
	public void rightScreenGoesBackToMainAndSizesItsTextImage() {
		checkIntroScreen(InitRightActivity.class, R.id.init_right_back_btn, R.id.init_right_text, 1004, 1080,
				R.anim.anim_luan_slide_in_from_left, R.anim.anim_luan_slide_out_from_right);
	}

	@Test
	public void mainScreenOpensEachIntroScreenWithTheReverseSlide() {
		checkMainOpens(R.id.main_left_btn, InitLeftActivity.class,
				R.anim.anim_luan_slide_in_from_left, R.anim.anim_luan_slide_out_from_right);
		checkMainOpens(R.id.main_right_btn, InitRightActivity.class,
				R.anim.anim_luan_slide_in_from_right, R.anim.anim_luan_slide_out_from_left);
	}

	private static void checkIntroScreen(Class<? extends Activity> screen, int backBtn, int text, int ratioHeight,
			int ratioWidth, int enterAnim, int exitAnim) {
		Activity arrow = Robolectric.buildActivity(screen).setup().get();
		// performClick returns true only when a listener ran, so this also checks that the button
		// is wired.
		assertTrue(arrow.findViewById(backBtn).performClick());
		LaunchScreenActivityTest.assertStartedMainAndFinished(arrow, enterAnim, exitAnim);

		Activity backKey = Robolectric.buildActivity(screen).setup().get();
		// A true result means the screen consumed the back key.
		assertTrue(backKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		LaunchScreenActivityTest.assertStartedMainAndFinished(backKey, enterAnim, exitAnim);

		Activity otherKey = Robolectric.buildActivity(screen).setup().get();
		// Another key must neither start an activity nor finish the screen.
		otherKey.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
		assertNull(shadowOf(otherKey).getNextStartedActivity());
		assertFalse(otherKey.isFinishing());

		// Focus is given by hand, and the image is sized at that point, after setup has laid out
		// the views.
		otherKey.onWindowFocusChanged(true);
		ImageView textImage = (ImageView) otherKey.findViewById(text);
		int width = textImage.getWidth();
		assertTrue(width > 0);
		assertEquals(width, textImage.getLayoutParams().width);
		// The expected height uses integer maths, multiplying before dividing. For example, a
		// width of 600 on the left screen gives 457 * 600 / 1242 = 274200 / 1242, which truncates
		// to 220.
		assertEquals(ratioHeight * width / ratioWidth, textImage.getLayoutParams().height);
	}

	private static void checkMainOpens(int button, Class<? extends Activity> screen, int enterAnim, int exitAnim) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(main.findViewById(button).performClick());
		ShadowActivity shadow = shadowOf(main);
		// The classes are compared by name.
		assertEquals(screen.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(enterAnim, shadow.getPendingTransitionEnterAnimationResourceId());
		assertEquals(exitAnim, shadow.getPendingTransitionExitAnimationResourceId());
	}
}
