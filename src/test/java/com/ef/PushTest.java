package com.ef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** GCM registration from ShoutBox's start, the server's UI messages, and a push message's notification. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	@Before
	public void server() throws Exception {
		TestSupport.startServer();
	}

	static ShoutBox open(String channel) {
		Intent i = new Intent(TestSupport.context(), ShoutBox.class).putExtra("ChannelID", channel).putExtra("ChannelName", "c" + channel);
		return Robolectric.buildActivity(ShoutBox.class, i).setup().get();
	}

	/** Hands GCMIntentService the REGISTRATION intent that opening ShoutBox started; returns the new id. */
	static String register(ShoutBox box) {
		Intent reg = shadowOf(box).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTRATION", reg.getAction());
		assertEquals(GCMIntentService.class.getName(), reg.getComponent().getClassName());
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(reg);
		return reg.getStringExtra("registration_id");
	}

	static Map<?, ?> regIds() throws Exception {
		java.lang.reflect.Field f = Class.forName("ShoutBoxServer").getDeclaredField("regIds");
		f.setAccessible(true);
		return (Map<?, ?>) f.get(null);
	}

	static void push(String channel, String message, boolean settings) {
		PreferenceManager.getDefaultSharedPreferences(TestSupport.context()).edit().putBoolean("PushMessageSound", settings)
				.putBoolean("PushMessageVibrate", settings).putBoolean("PushMessageLight", settings).commit();
		Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message)
				.putExtra("channel", channel).putExtra("channelname", "c" + channel).putExtra("thumburl", "");
		Robolectric.buildService(GCMIntentService.class).create().get().onHandleIntent(i);
	}

	static Notification notification(String channel) {
		NotificationManager nm = (NotificationManager) TestSupport.context().getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(Integer.parseInt(channel));
	}

	@Test
	public void openingShoutBoxRegistersWithServerAndShowsIt() throws Exception {
		String user = TestSupport.account("reg");
		TestSupport.login(user, "secret", "reg");
		ShoutBox box = open("0");
		String id = register(box);
		assertEquals(id, regIds().get(user));
		String ok = box.getString(R.string.server_registered);
		TestSupport.waitFor(() -> ok.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void refusedRegistrationShowsError() throws Exception {
		TestSupport.login("unknownRegUser", "secret", "nobody");
		ShoutBox box = open("0");
		register(box);
		assertFalse(regIds().containsKey("unknownRegUser"));
		String error = box.getString(R.string.server_register_error);
		TestSupport.waitFor(() -> error.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void pushMessageNotifiesAndReloadsOpenShoutBox() throws Exception {
		String user = TestSupport.account("pusher");
		TestSupport.login(user, "secret", "pusher");
		String ch = TestSupport.post("gcmtest/createchannel.php", "name", user, "password", "secret", "channelname", "push-" + user)
				.getString("newchannelid");
		ShoutBox box = open(ch);
		TestSupport.waitFor(() -> box.getListAdapter() != null);
		assertEquals(0, box.getListAdapter().getCount());
		TestSupport.post("gcmtest/addshout.php", "name", user, "password", "secret", "channelID", ch, "message", "knock knock");
		push(ch, "knock knock", true);

		Notification n = notification(ch);
		assertEquals("Shoutbox", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("knock knock", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals("android.resource://com.ef/" + R.raw.knock_door, String.valueOf(n.sound));
		assertNotNull(n.vibrate);
		assertTrue((n.flags & Notification.FLAG_SHOW_LIGHTS) != 0);
		Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
		assertEquals(2, stack.length);
		assertEquals(ChannelSelect.class.getName(), stack[0].getComponent().getClassName());
		assertEquals(ShoutBox.class.getName(), stack[1].getComponent().getClassName());
		assertEquals(ch, stack[1].getStringExtra("ChannelID"));

		TestSupport.waitFor(() -> box.getListAdapter().getCount() == 1);
		assertEquals("knock knock", ((Map<?, ?>) box.getListAdapter().getItem(0)).get("message"));
	}

	@Test
	public void pushSettingsOffGiveNoSoundVibrationOrLights() {
		push("9", "quiet", false);
		Notification n = notification("9");
		assertNull(n.sound);
		assertNull(n.vibrate);
		assertEquals(0, n.flags & Notification.FLAG_SHOW_LIGHTS);
	}
}
