package com.ef;

import static com.ef.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.*;

import java.util.*;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** My channels, leaving one, creating and deleting channels, a channel's members. */
@RunWith(RobolectricTestRunner.class)
public class ChannelsTest {
	@Before
	public void server() throws Exception {
		startServer();
	}

	static String create(String user, String name) {
		return post("gcmtest/createchannel.php", "name", user, "password", "secret", "channelname", name).optString("newchannelid");
	}

	static <T extends ListActivity> T start(Class<T> c, Intent i) {
		return Robolectric.buildActivity(c, i).setup().get();
	}

	/** Waits for the list, then gives the text of view id in each row. */
	static List<String> rows(ListActivity a, int id) throws Exception {
		waitFor(() -> a.getListAdapter() != null);
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < a.getListAdapter().getCount(); i++)
			l.add(((TextView) a.getListAdapter().getView(i, null, a.getListView()).findViewById(id)).getText().toString());
		return l;
	}

	static Intent started(ListActivity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void clickAndWait(ListActivity a, int id) throws Exception {
		a.findViewById(id).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		waitFor(() -> !d.isShowing());
	}

	static void longPressYes(ChannelSelect a) throws Exception {
		ListView lv = a.getListView();
		lv.getOnItemLongClickListener().onItemLongClick(lv, a.getListAdapter().getView(0, null, lv), 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Remove yourself from this channel?", shadowOf(d).getMessage());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Dialog p = ShadowDialog.getLatestDialog();
		waitFor(() -> !p.isShowing());
	}

	static Intent intent(Class<?> c) {
		return new Intent(context(), c);
	}

	@Test
	public void selectListsMyChannelsAndTapOpensShoutBox() throws Exception {
		String u = account("Sel");
		login(u, "secret", "Sel");
		String text = create(u, u + "text");
		post("gcmtest/addshout.php", "name", u, "password", "secret", "channelID", text, "message", "hi all");
		String pic = create(u, u + "pic");
		post("gcmtest/addshout.php", "name", u, "password", "secret", "channelID", pic, "message", "sample.png", "ispicture", "1");
		ChannelSelect a = start(ChannelSelect.class, intent(ChannelSelect.class));
		assertEquals(List.of(u + "pic", u + "text"), rows(a, R.id.name));
		assertEquals(List.of("Sel: uploaded a picture.", "Sel: hi all"), rows(a, R.id.description));
		ListView lv = a.getListView();
		lv.performItemClick(a.getListAdapter().getView(1, null, lv), 1, 1);
		Intent i = started(a);
		assertEquals(ShoutBox.class.getName(), i.getComponent().getClassName());
		assertEquals(text, i.getStringExtra("ChannelID"));
		assertEquals(u + "text", i.getStringExtra("ChannelName"));
		assertEquals("0", i.getStringExtra("DirectPrivate"));
		assertEquals("", i.getStringExtra("thumbURL"));
	}

	@Test
	public void lazyAdapterLoadsThumbnailThroughImageLoader() throws Exception {
		HashMap<String, String> m = new HashMap<String, String>();
		m.put(ChannelSelect.TAG_ID, "7");
		m.put(ChannelSelect.TAG_NAME, "pics");
		m.put(ChannelSelect.TAG_THUMB_IMAGE, API + "gcmtest/uploads/sample.png");
		ImageView img = (ImageView) new LazyAdapter(context(), new ArrayList<>(List.of(m))).getView(0, null, null).findViewById(R.id.list_image);
		assertEquals(R.drawable.no_image, shadowOf(img.getDrawable()).getCreatedFromResId());
		// sample.png is 64 pixels wide, no_image 32
		waitFor(() -> ((BitmapDrawable) img.getDrawable()).getBitmap().getWidth() == 64);
	}

	@Test
	public void longPressYesLeavesTheChannel() throws Exception {
		String u = account("Leaver");
		login(u, "secret", "Leaver");
		create(u, u + "gone");
		ChannelSelect a = start(ChannelSelect.class, intent(ChannelSelect.class));
		assertEquals(List.of(u + "gone"), rows(a, R.id.name));
		longPressYes(a);
		Intent i = started(a);
		assertEquals(ChannelSelect.class.getName(), i.getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(List.of(), rows(start(ChannelSelect.class, i), R.id.name));
	}

	@Test
	public void createListsMineAndOpensDetailOnTheNewChannel() throws Exception {
		String u = account("Maker");
		login(u, "secret", "Maker");
		create(u, u + "old");
		ChannelCreate a = start(ChannelCreate.class, intent(ChannelCreate.class));
		assertEquals(List.of(u + "old"), rows(a, R.id.name));
		((EditText) a.findViewById(R.id.createchannel)).setText(u + "new");
		a.findViewById(R.id.bCreateChannel).performClick();
		Intent i = started(a);
		assertEquals(ChannelDetail.class.getName(), i.getComponent().getClassName());
		assertEquals(u + "new", i.getStringExtra("Channelname"));
		assertTrue(a.isFinishing());
		ChannelDetail d = start(ChannelDetail.class, i);
		assertEquals(u + "new", ((TextView) d.findViewById(R.id.Channel_text)).getText().toString());
		assertEquals(List.of("Maker"), rows(d, R.id.name));
	}

	@Test
	public void deleteRemovesTheChannelFromBothLists() throws Exception {
		String u = account("Deleter");
		login(u, "secret", "Deleter");
		create(u, u + "keep");
		create(u, u + "drop");
		ChannelCreate a = start(ChannelCreate.class, intent(ChannelCreate.class));
		((EditText) a.findViewById(R.id.createchannel)).setText(u + "drop");
		a.findViewById(R.id.bDeleteChannel).performClick();
		Intent i = started(a);
		assertEquals(ChannelCreate.class.getName(), i.getComponent().getClassName());
		assertEquals(List.of(u + "keep"), rows(start(ChannelCreate.class, i), R.id.name));
		assertEquals(List.of(u + "keep"), rows(start(ChannelSelect.class, intent(ChannelSelect.class)), R.id.name));
	}

	@Test
	public void detailListsMembersAndAddsTheChosenAccount() throws Exception {
		String u = account("Owner"), b = account("Guest");
		login(u, "secret", "Owner");
		String id = create(u, u + "club");
		ChannelDetail d = start(ChannelDetail.class, intent(ChannelDetail.class).putExtra("ChannelID", id).putExtra("Channelname", u + "club"));
		assertEquals(List.of("Owner"), rows(d, R.id.name));
		Spinner s = (Spinner) d.findViewById(R.id.spinner1);
		waitFor(() -> s.getAdapter() != null);
		assertTrue(d.userNames.containsAll(List.of("Alice", "Bob", "MapTester", "Owner", "Guest")));
		assertEquals(d.userIDs.size(), s.getAdapter().getCount());
		s.setSelection(d.userIDs.indexOf(b));
		ListAdapter before = d.getListAdapter();
		d.findViewById(R.id.bAddUser).performClick();
		waitFor(() -> d.getListAdapter() != before);
		assertEquals(List.of("Owner", "Guest"), rows(d, R.id.name));
		login(b, "secret", "Guest");
		ChannelSelect a = start(ChannelSelect.class, intent(ChannelSelect.class));
		assertEquals(List.of(u + "club"), rows(a, R.id.name));
		assertEquals(List.of("Guest: Guest joined the channel"), rows(a, R.id.description));
	}

	@Test
	public void wrongPasswordLeavesTheListsAsTheyWere() throws Exception {
		String u = account("Refused"), b = account("Other");
		String id = create(u, u + "mine");
		login(u, "wrong", "Refused");
		ChannelSelect a = start(ChannelSelect.class, intent(ChannelSelect.class));
		rows(a, R.id.name);
		longPressYes(a);
		ChannelCreate c = start(ChannelCreate.class, intent(ChannelCreate.class));
		((EditText) c.findViewById(R.id.createchannel)).setText(u + "mine");
		clickAndWait(c, R.id.bDeleteChannel);
		((EditText) c.findViewById(R.id.createchannel)).setText(u + "more");
		clickAndWait(c, R.id.bCreateChannel);
		ChannelDetail d = start(ChannelDetail.class, intent(ChannelDetail.class).putExtra("ChannelID", id));
		rows(d, R.id.name);
		waitFor(() -> d.userIDs.contains(b));
		((Spinner) d.findViewById(R.id.spinner1)).setSelection(d.userIDs.indexOf(b));
		ListAdapter before = d.getListAdapter();
		d.findViewById(R.id.bAddUser).performClick();
		waitFor(() -> d.getListAdapter() != before);
		assertEquals(List.of("Refused"), rows(d, R.id.name));
		assertNull(shadowOf(a).getNextStartedActivity());
		assertNull(shadowOf(c).getNextStartedActivity());
		assertFalse(a.isFinishing() || c.isFinishing());
		assertEquals(List.of(u + "mine"), rows(start(ChannelSelect.class, intent(ChannelSelect.class)), R.id.name));
		assertEquals(List.of(u + "mine"), rows(start(ChannelCreate.class, intent(ChannelCreate.class)), R.id.name));
	}
}
