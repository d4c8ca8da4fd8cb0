package com.ef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.ef.library.JSONParser;

/** ShoutBox on a channel of its own: the list, sending, smileys, a picture, the "my-event" reload. */
@RunWith(RobolectricTestRunner.class)
public class ShoutBoxTest {
	String me, ch;

	@Before
	public void channel() throws Exception {
		TestSupport.startServer();
		me = TestSupport.account("Me");
		TestSupport.login(me, "secret", "Me");
		ch = TestSupport.post("gcmtest/createchannel.php", "name", me, "password", "secret", "channelname", "c" + me).getString("newchannelid");
	}

	void shout(String user, String message, String picture) {
		TestSupport.post("gcmtest/addshout.php", "name", user, "password", "secret", "channelID", ch, "message", message, "ispicture", picture);
	}

	String stored() {
		return new JSONParser().getJSONFromUrl(TestSupport.API + "shouts.php?num=50&channel=" + ch + "&user=" + me).toString();
	}

	ShoutBox open(int shouts) throws Exception {
		Intent i = new Intent(TestSupport.context(), ShoutBox.class).putExtra("ChannelID", ch).putExtra("ChannelName", "c" + me);
		ShoutBox box = Robolectric.buildActivity(ShoutBox.class, i).setup().get();
		waitFor(box, shouts);
		return box;
	}

	/** Waits until the list shows that many rows (AwesomeAdapter's views, laid out by the ListView). */
	void waitFor(ShoutBox box, int shouts) throws Exception {
		TestSupport.waitFor(() -> box.getListAdapter() != null && box.getListAdapter().getCount() == shouts
				&& box.getListView().getChildCount() == shouts);
	}

	View row(ShoutBox box, int position) {
		return box.getListView().getChildAt(position);
	}

	void bubble(View row, int gravity, int background, String message) {
		View zz = row.findViewById(R.id.zzLayout);
		assertEquals(gravity, ((LinearLayout.LayoutParams) zz.getLayoutParams()).gravity);
		assertEquals(background, zz.getBackground() == null ? 0 : shadowOf(zz.getBackground()).getCreatedFromResId());
		assertEquals(message, ((TextView) row.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void showsShoutsOldestFirstOwnRightOthersLeftSystemCentred() throws Exception {
		String other = TestSupport.account("Other");
		TestSupport.post("gcmtest/addusertochannel.php", "name", me, "password", "secret", "channelID", ch, "userID", other);
		shout(other, "first", "0");
		shout(me, "second", "0");
		ShoutBox box = open(3);
		bubble(row(box, 0), Gravity.CENTER, 0, "Other joined the channel");
		assertEquals(Color.GRAY, ((TextView) row(box, 0).findViewById(R.id.message)).getCurrentTextColor());
		bubble(row(box, 1), Gravity.LEFT, R.drawable.speech_bubble_orange2, "first");
		bubble(row(box, 2), Gravity.RIGHT, R.drawable.speech_bubble_green2, "second");
		// the system row, recycled for a shout, looks like a fresh row
		View reused = box.getListAdapter().getView(1, row(box, 0), box.getListView());
		bubble(reused, Gravity.LEFT, R.drawable.speech_bubble_orange2, "first");
		TextView fresh = row(box, 2).findViewById(R.id.message), message = reused.findViewById(R.id.message);
		assertEquals(fresh.getCurrentTextColor(), message.getCurrentTextColor());
		assertEquals(fresh.getTextSize(), message.getTextSize(), 0);
	}

	@Test
	public void sendPostsTheFieldAndReloads() throws Exception {
		ShoutBox box = open(0);
		TextView field = box.findViewById(R.id.shoutmessage);
		field.setText("hello");
		box.findViewById(R.id.bEditShout).performClick();
		waitFor(box, 1);
		bubble(row(box, 0), Gravity.RIGHT, R.drawable.speech_bubble_green2, "hello");
		assertEquals("", field.getText().toString());
	}

	@Test
	public void emptyFieldOrRefusedSendAddsNothing() throws Exception {
		ShoutBox box = open(0);
		box.findViewById(R.id.bEditShout).performClick();
		TestSupport.waitFor(() -> true); // idles the main looper
		assertNull(ShadowDialog.getLatestDialog());
		// a user who is not in the channel
		TestSupport.login(TestSupport.account("Stranger"), "secret", "Stranger");
		((TextView) box.findViewById(R.id.shoutmessage)).setText("nope");
		box.findViewById(R.id.bEditShout).performClick();
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[]", stored());
		assertEquals(0, box.getListAdapter().getCount());
	}

	@Test
	public void smileyTextGetsAnImageSpan() throws Exception {
		shout(me, "hi :-)", "0");
		ShoutBox box = open(1);
		Spanned text = (Spanned) ((TextView) row(box, 0).findViewById(R.id.message)).getText();
		ImageSpan[] spans = text.getSpans(0, text.length(), ImageSpan.class);
		assertEquals(1, spans.length);
		assertEquals(3, text.getSpanStart(spans[0]));
		assertEquals(6, text.getSpanEnd(spans[0]));
		assertEquals("emo_im_happy", box.getResources().getResourceEntryName(shadowOf(spans[0].getDrawable()).getCreatedFromResId()));
	}

	@Test
	public void pictureShowsInRowAndTapOpensItFullSize() throws Exception {
		shout(me, "sample.png", "1");
		ShoutBox box = open(1);
		ImageView thumb = row(box, 0).findViewById(R.id.imageView1);
		int width = box.getResources().getDisplayMetrics().widthPixels - 50;
		TestSupport.waitFor(() -> bitmap(thumb) != null && bitmap(thumb).getWidth() == width);
		box.getListView().performItemClick(row(box, 0), 0, 0);
		Intent i = shadowOf(box).getNextStartedActivity();
		assertEquals(ViewSelectedPicture.class.getName(), i.getComponent().getClassName());
		assertEquals("sample.png", i.getStringExtra("Filename"));
		ViewSelectedPicture view = Robolectric.buildActivity(ViewSelectedPicture.class, i).setup().get();
		TouchImageView picture = view.findViewById(R.id.imageView1);
		// sample.png is 64 x 64
		TestSupport.waitFor(() -> bitmap(picture) != null && bitmap(picture).getWidth() == 64 && bitmap(picture).getHeight() == 64);
	}

	static Bitmap bitmap(ImageView v) {
		Drawable d = v.getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	@Test
	public void myEventForThisChannelReloadsForAnotherDoesNot() throws Exception {
		ShoutBox box = open(0);
		ListAdapter before = box.getListAdapter();
		shout(me, "meanwhile", "0");
		LocalBroadcastManager.getInstance(box).sendBroadcastSync(new Intent("my-event").putExtra("channel", "x" + ch));
		// a task queued after any reload it started: when it is done, so is the reload
		boolean[] done = { false };
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... v) { return null; }
			protected void onPostExecute(Void v) { done[0] = true; }
		}.execute();
		TestSupport.waitFor(() -> done[0]);
		assertSame(before, box.getListAdapter());
		LocalBroadcastManager.getInstance(box).sendBroadcast(new Intent("my-event").putExtra("channel", ch));
		waitFor(box, 1);
		bubble(row(box, 0), Gravity.RIGHT, R.drawable.speech_bubble_green2, "meanwhile");
	}
}
