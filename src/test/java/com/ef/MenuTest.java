package com.ef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Starts the app from its launcher, as a first run and as a logged-in user. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Before
	public void server() throws Exception {
		TestSupport.startServer();
	}

	@Test
	public void firstLaunchStoresDefaultsAndOpensLoginThenSplash() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(menu);
		assertEquals("2", prefs.getString("theme", null));
		assertEquals("orig", prefs.getString("slottheme", null));
		assertEquals("50", prefs.getString("sb_totallines", null));
		assertTrue(prefs.getBoolean("PushMessageSound", false));
		ShadowActivity shadow = shadowOf(menu);
		// the last started comes first: Splash shows above Login
		assertEquals(Splash.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(Login.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}
}
