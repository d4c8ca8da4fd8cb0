package com.ef;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;
import android.widget.ViewFlipper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The slot game: daily credit, spins and payouts, holds, the score on the server and the highscores. */
@RunWith(RobolectricTestRunner.class)
public class SlotGameTest {
	private SharedPreferences prefs;
	private String user;

	@Before
	public void server() throws Exception {
		TestSupport.startServer();
		prefs = PreferenceManager.getDefaultSharedPreferences(TestSupport.context());
	}

	/** Logs in a new account, saves its score on the server and starts the game; a test's fresh settings make it a new day. */
	private ActivityController<SlotGame> start(String nick, int saved) throws Exception {
		user = TestSupport.account(nick);
		TestSupport.login(user, "secret", nick);
		TestSupport.post("gcmtest/saveSlotScore.php", "name", user, "password", "secret", "slotScore", "" + saved, "deviceinfo", "t");
		return Robolectric.buildActivity(SlotGame.class).setup();
	}

	private static String today() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
	}

	private static String text(SlotGame game, int id) {
		return ((TextView) game.findViewById(id)).getText().toString();
	}

	private static int reel(SlotGame game, int id) {
		return ((ViewFlipper) game.findViewById(id)).getDisplayedChild();
	}

	private static void spinToEnd() {
		for (int i = 0; i < 600 && (SlotGame.mAnimating1 || SlotGame.mAnimating2 || SlotGame.mAnimating3); i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertFalse(SlotGame.mAnimating1 || SlotGame.mAnimating2 || SlotGame.mAnimating3);
	}

	@Test
	public void firstOpenOfTheDayAddsFiftyCreditsOnce() throws Exception {
		user = TestSupport.account("Daily");
		TestSupport.login(user, "secret", "Daily");
		Menu menu = Robolectric.buildActivity(Menu.class).setup().get();
		menu.findViewById(R.id.bSlotGame).performClick();
		Intent intent = shadowOf(menu).getNextStartedActivity();
		for (int open = 0; open < 2; open++) {
			SlotGame game = Robolectric.buildActivity(SlotGame.class, intent).setup().get();
			assertEquals("Credits => 50", text(game, R.id.slotScore));
			assertEquals(50, game.slotScore);
			assertEquals(50, prefs.getInt("slotScore", 0));
			assertEquals(today(), prefs.getString("slotLastDate", null));
		}
	}

	@Test
	public void downwardFlingSpinsForOneCreditAndPaysForTheSymbolsThatStand() throws Exception {
		SlotGame game = start("Spinner", 30).get();
		int before = game.slotScore;
		game.onFling(null, null, 0, 3000);
		assertTrue(SlotGame.mAnimating1 && SlotGame.mAnimating2 && SlotGame.mAnimating3);
		assertEquals("CREDITS => " + (before - 1), text(game, R.id.slotScore));
		spinToEnd();
		int r1 = reel(game, R.id.view_flipper), r2 = reel(game, R.id.view_flipper2), r3 = reel(game, R.id.view_flipper3);
		// symbols: 0 bell, 1 druif, 2 kers, 3 pot, 4 seven, 5 singlebar, 6 doublebar, 7 triplebar
		int pay = r1 == r2 && r2 == r3 ? (r1 == 4 ? 200 : r1 == 7 ? 100 : r1 == 6 ? 50 : r1 == 5 ? 30 : 20)
				: r1 == 2 ? (r2 == 2 ? 5 : 1) : 0;
		int after = before - 1 + pay;
		assertEquals(after, game.slotScore);
		assertEquals("CREDITS => " + after, text(game, R.id.slotScore));
		assertEquals(after, prefs.getInt("slotScore", 0));
		assertEquals(pay > 0 ? "Won => " + pay : "", text(game, R.id.slotWon));
	}

	@Test
	public void noCreditsSaysSoAndNothingSpins() throws Exception {
		prefs.edit().putString("slotLastDate", today()).putInt("slotScore", 0).commit();
		SlotGame game = start("Broke", 0).get();
		game.onFling(null, null, 0, 3000);
		assertEquals("CREDITS => No Credits (Buys credits :P)", text(game, R.id.slotScore));
		assertFalse(SlotGame.mAnimating1 || SlotGame.mAnimating2 || SlotGame.mAnimating3);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals(0, reel(game, R.id.view_flipper) + reel(game, R.id.view_flipper2) + reel(game, R.id.view_flipper3));
		assertEquals(0, prefs.getInt("slotScore", -1));
	}

	@Test
	public void thirdHoldIsRefusedAndHeldReelsStand() throws Exception {
		SlotGame game = start("Holder", 20).get();
		ToggleButton hold1 = game.findViewById(R.id.toggleButton1), hold2 = game.findViewById(R.id.toggleButton2),
				hold3 = game.findViewById(R.id.toggleButton3);
		hold1.performClick();
		hold2.performClick();
		hold3.performClick();
		assertTrue(hold1.isChecked() && hold2.isChecked());
		assertFalse(hold3.isChecked());
		game.onFling(null, null, 0, 3000);
		assertFalse(SlotGame.mAnimating1 || SlotGame.mAnimating2);
		assertTrue(SlotGame.mAnimating3);
		spinToEnd();
		assertEquals(0, reel(game, R.id.view_flipper) + reel(game, R.id.view_flipper2));
		assertFalse(hold1.isChecked() || hold2.isChecked());
	}

	@Test
	public void savedScoreIsLoadedOnStartAndSavedOnPause() throws Exception {
		ActivityController<SlotGame> c = start("Saver", 40);
		// the saved 40 and today's 50
		assertEquals(90, c.get().slotScore);
		assertEquals("Credits => 90", text(c.get(), R.id.slotScore));
		c.get().onFling(null, null, 0, 3000);
		c.pause();
		TestSupport.waitFor(() -> TestSupport.post("gcmtest/loadSlotScore.php", "name", user, "password", "secret")
				.optInt("slotDollars") == 89);
	}

	@Test
	public void highscoresButtonSavesTheScoreAndShowsTheList() throws Exception {
		String nick = "High" + System.nanoTime() % 10000;
		SlotGame game = start(nick, 5000).get();
		game.onFling(null, null, 0, 3000);
		game.findViewById(R.id.btnHighscores).performClick();
		PopupWindow popup = shadowOf((Application) TestSupport.context()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		String list = ((TextView) popup.getContentView().findViewById(R.id.highscores)).getText().toString();
		assertTrue(list, list.contains(nick + ": 5049\n"));
	}
}
