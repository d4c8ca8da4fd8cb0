package com.ef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Starts the app from its launcher, as a first run and as a logged-in user, and the screens Menu opens first. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	SharedPreferences prefs;

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
		prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
	}

	@Test
	public void firstLaunchStoresDefaultsAndOpensLoginThenSplash() {
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		assertEquals("2", prefs.getString("theme", null));
		assertEquals("orig", prefs.getString("slottheme", null));
		assertEquals("50", prefs.getString("sb_totallines", null));
		assertTrue(prefs.getBoolean("PushMessageSound", false));
		ShadowActivity shadow = shadowOf(menu);
		// the last started comes first: Splash shows above Login
		assertEquals(Splash.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
		assertEquals(Login.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void loggedInMenuOpensEachButtonsScreen() throws Exception {
		TestSupport.login(TestSupport.account("menunick"), "secret", "menunick");
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		assertNull(shadowOf(menu).getNextStartedActivity());
		open(menu, R.id.bShoutBox, ChannelSelect.class);
		open(menu, R.id.bSlotGame, SlotGame.class);
		open(menu, R.id.bViewLocation, ShoutGoogleMap.class);
		open(menu, R.id.bPrefs, AppPreferences.class);
		open(menu, R.id.bAbout, About.class);
		prefs.edit().putString("nickname", "MapTester").commit();
		open(menu, R.id.bViewLocation, LocationActivity.class);
	}

	private void open(Menu menu, int button, Class<? extends Activity> screen) {
		menu.findViewById(button).performClick();
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		assertNotNull(Robolectric.buildActivity(screen, i).setup().get());
	}

	@Test
	public void missingNicknameAloneOpensLoginWhichStoresTheAccount() throws Exception {
		String user = TestSupport.account("loginnick");
		TestSupport.login("old", "old", "");
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		Intent i = shadowOf(menu).getNextStartedActivity();
		assertEquals(Login.class.getName(), i.getComponent().getClassName());
		assertNull(shadowOf(menu).getNextStartedActivity());
		Login login = Robolectric.buildActivity(Login.class, i).setup().get();
		login.inputName.setText(user);
		login.inputPassword.setText("secret");
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.waitFor(login::isFinishing);
		assertEquals(user, prefs.getString("username", null));
		assertEquals("secret", prefs.getString("password", null));
		assertEquals("loginnick", prefs.getString("nickname", null));
	}

	@Test
	public void loginRefusesAnEmptyFieldAndAWrongPassword() throws Exception {
		String user = TestSupport.account("refusednick");
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.inputName.setText(user);
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("Enter user name and password", ShadowToast.getTextOfLatestToast());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		login.inputPassword.setText("wrong");
		login.findViewById(R.id.btnLogin).performClick();
		TestSupport.waitFor(() -> "Wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(login.isFinishing());
		assertFalse(prefs.contains("username") || prefs.contains("nickname"));
	}

	@Test
	public void splashCloseStoresTheBoxAndFinishes() {
		Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
		((CheckBox) splash.findViewById(R.id.chkSplash)).setChecked(true);
		splash.findViewById(R.id.closeSplash).performClick();
		assertTrue(prefs.getBoolean("skipSplash", false));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void aboutShowsTheDownloadLinkOpensTheSiteAndCloses() {
		About about = Robolectric.buildActivity(About.class).setup().get();
		Spanned text = (Spanned) ((TextView) about.findViewById(R.id.text)).getText();
		URLSpan[] links = text.getSpans(0, text.length(), URLSpan.class);
		assertEquals("http://www.shoutbox-site.example/c/downloads/EF-Shoutbox.apk", links[0].getURL());
		about.findViewById(R.id.aboutImg).performClick();
		Intent site = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.shoutbox-site.example/c/", site.getDataString());
		about.findViewById(R.id.closeAbout).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void preferenceDefaultsEqualWhatMenuStores() {
		Robolectric.buildActivity(AppPreferences.class).setup();
		Map<String, Object> defaults = new HashMap<String, Object>(prefs.getAll());
		assertEquals(Boolean.FALSE, defaults.remove("skipSplash"));
		assertEquals(7, defaults.size());
		prefs.edit().clear().commit();
		Robolectric.buildActivity(Menu.class).setup();
		Map<String, ?> stored = prefs.getAll();
		stored.keySet().retainAll(defaults.keySet());
		assertEquals(defaults, stored);
	}
}
