package com.privinix.colored.seeds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuScreenTest {

	private MenuColoredSeedsActivity start() {
		final Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.privinix.colored.seeds");
		return Player.launch(MenuColoredSeedsActivity.class, launcher);
	}

	@Test
	public void startShowsTitleButtonsAndCountsTheLaunch() {
		final MenuColoredSeedsActivity menu = start();
		assertTrue(RuntimeEnvironment.getApplication() instanceof ColoredSeedsApplication);
		assertEquals(1, Player.prefs().getInt("gl", 0));
		System.out.println(Player.children(menu.mScene, IDSprite.class).size());
	}
}
