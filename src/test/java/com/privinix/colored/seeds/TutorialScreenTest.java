package com.privinix.colored.seeds;

import static com.privinix.colored.seeds.TutorialColoredSeedsActivity.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.ads.AdView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.entity.IEntity;
import org.andengine.entity.sprite.Sprite;
import org.andengine.entity.text.Text;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The tutorial screen. */
@RunWith(RobolectricTestRunner.class)
public class TutorialScreenTest {

	private TutorialColoredSeedsActivity start() {
		return Player.launch(TutorialColoredSeedsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TutorialColoredSeedsActivity.class));
	}

	/** Drags on the surface from scene y pFrom to pTo; the text follows the finger. */
	private static void drag(final TutorialColoredSeedsActivity a, final float pFrom, final float pTo) {
		// x stays at 360; only the vertical move between down and move should scroll the scene.
		Player.touch(a, MotionEvent.ACTION_DOWN, 360, pFrom);
		Player.touch(a, MotionEvent.ACTION_MOVE, 360, pTo);
		Player.touch(a, MotionEvent.ACTION_UP, 360, pTo);
	}

	private static List<AdView> ads(final View pView) {
		// Depth-first walk of the view tree, collecting ad views at any depth.
		final List<AdView> ads = new ArrayList<AdView>();
		if (pView instanceof AdView) {
			ads.add((AdView) pView);
		} else if (pView instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) pView).getChildCount(); i++) {
				ads.addAll(ads(((ViewGroup) pView).getChildAt(i)));
			}
		}
		return ads;
	}

	@Test
	public void showsLinesPicturesVersionScrollsAndClosesOnBackOrMenu() throws Exception {
		final TutorialColoredSeedsActivity a = start();
		final List<String> lines = new ArrayList<String>();
		int empty = 0;
		for (int i = 1; i <= 8; i++) {
			for (int l = 1; l <= 3; l++) {
				// getIdentifier returns 0 for a missing name, and getString(0) then throws
				// Resources.NotFoundException.
				final String line = a.getString(a.getResources().getIdentifier("tutorial_" + i + "_l" + l, "string", a.getPackageName()));
				// A blank first line is still expected on screen; blank second and third lines are
				// left out, and the test needs at least one of them.
				if (line.isEmpty() && l > 1) {
					empty++;
				} else {
					lines.add(line);
				}
			}
		}
		assertTrue(empty > 0);
		final String version = a.getPackageManager().getPackageInfo(a.getPackageName(), 0).versionName;
		lines.add("Colored Seeds HD v" + version);
		assertEquals(lines, Player.texts(a.mScene));
		assertTrue(version.length() > 0);

		final List<Sprite> pictures = Player.children(a.mScene, Sprite.class);
		// Sprites in child order must show regions 1 to 7.
		assertEquals(Arrays.asList(mFaceTextureRegion1, mFaceTextureRegion2, mFaceTextureRegion3, mFaceTextureRegion4,
				mFaceTextureRegion5, mFaceTextureRegion6, mFaceTextureRegion7),
				Arrays.asList(pictures.stream().map(Sprite::getTextureRegion).toArray()));
		// Top down: each line or picture sits below the one before.
		for (int i = 1; i < a.mScene.getChildCount(); i++) {
			assertTrue(a.mScene.getChildByIndex(i).getY() < a.mScene.getChildByIndex(i - 1).getY());
		}

		// Upward drag shows the lines below, up to the last one 40 units above the bottom edge.
		drag(a, 200, 700);
		// The finger moved up 500 units, and the scene follows by the same distance.
		assertEquals(500, a.mScene.getY(), 1);
		final List<Text> texts = Player.children(a.mScene, Text.class);
		final IEntity last = texts.get(texts.size() - 1);
		drag(a, 50, 1000);
		drag(a, 50, 1000);
		// Two long drags overshoot; the scene stops where the last line sits 40 units above the
		// bottom edge, so scene y is 40 minus that line's y.
		assertEquals(40 - last.getY(), a.mScene.getY(), 0);
		drag(a, 1000, 700);
		// Dragging 300 units down from the limit moves the scene back by 300.
		assertEquals(40 - last.getY() - 300, a.mScene.getY(), 1);
		drag(a, 1000, 50);
		drag(a, 1000, 50);
		// Two long downward drags stop at the top, scene y 0.
		assertEquals(0, a.mScene.getY(), 0);

		final List<AdView> ads = ads(a.findViewById(android.R.id.content));
		assertEquals(1, ads.size());
		assertEquals(View.VISIBLE, ads.get(0).getVisibility());

		Player.key(a, KeyEvent.KEYCODE_BACK);
		assertTrue(a.isFinishing());
		final TutorialColoredSeedsActivity b = start();
		Player.key(b, KeyEvent.KEYCODE_MENU);
		assertTrue(b.isFinishing());
		final TutorialColoredSeedsActivity noSound = start();
		// With the click sound field null, back must still finish the activity.
		ReflectionHelpers.setField(noSound, "mMenuClickSound", null);
		Player.key(noSound, KeyEvent.KEYCODE_BACK);
		assertTrue(noSound.isFinishing());
	}
}
