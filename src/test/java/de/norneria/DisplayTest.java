/*
 * Tests DisplayActivity, reached from the live view's Display button, where value rows are ticked,
 * dragged into order and saved to Values.ini. Before each test the live view connects to a seeded
 * Analyser and shows its values. display() taps Display, ends the live view's timers, then builds
 * DisplayActivity from the intent the tap started. Results are read back from Values.ini and from
 * the live view that Done or Back starts.
 */
package de.norneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;

import de.norneria.das.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import standin.Analyser;

@RunWith(RobolectricTestRunner.class)
public class DisplayTest {
	private final Analyser analyser = new Analyser();
	private DasActivity live;
	private ActivityController<DisplayActivity> controller;

	@Before
	public void liveView() throws Exception {
		// 00=0001 gives Status a value, shown as "Status 1" once that row is ticked.
		for (String arg : new String[] { "00=0001", "03=00D2", "04=000C", "09=FFF6", "0A=00C8", "0B=0640", "0E=0050", "0F=0384" })
			analyser.set(arg);
		analyser.start();
		App.wifiOnThisMachine();
		live = App.launch();
		App.until("values", () -> !App.shownValues(live).isEmpty());
	}

	@After
	public void stop() throws Exception {
		live.CancelTimer = true;
		analyser.stop();
	}

	private Activity display() throws Exception {
		App.tap(live, R.id.buttonDisplay);
		// The live timers end before the new screen is built, so live reads don't run beside it.
		// Idling 100 ms then lets the screen's posted work run.
		App.processKilled(live);
		controller = Robolectric.buildActivity(DisplayActivity.class, shadowOf(live).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return controller.get();
	}

	private static String ini() throws Exception {
		try (InputStream in = App.context().openFileInput("Values.ini")) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	private static CheckedTextView row(ListView list, int position) {
		// Each row holds its label and its tick in the CheckedTextView with id text.
		return list.getChildAt(position).findViewById(R.id.text);
	}

	/**
	 * The list animates by posting itself again at once and reading the clock, which stands still
	 * while Robolectric's looper idles: so the events go without idling, then the clock moves on.
	 */
	private static void touch(Activity activity, int action, float x, float y, long downTime) {
		activity.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
		ShadowSystemClock.advanceBy(Duration.ofMillis(20));
	}

	@Test
	public void tickSortDragAndDoneSaveTheChoiceAndOrder() throws Exception {
		Activity display = display();
		ListView list = display.findViewById(R.id.UnitOrderList);
		// By default Status, at row 0, is unticked, while O2 and CO at rows 3 and 4 are ticked.
		assertEquals("Status false, O2 true, CO true", row(list, 0).getText() + " " + row(list, 0).isChecked() + ", "
				+ row(list, 3).getText() + " " + row(list, 3).isChecked() + ", " + row(list, 4).getText() + " " + row(list, 4).isChecked());
		// Each click toggles its row, so Status becomes ticked and CO unticked.
		list.performItemClick(list.getChildAt(0), 0, 0);
		list.performItemClick(list.getChildAt(4), 4, 4);
		assertEquals("true false", row(list, 0).isChecked() + " " + row(list, 4).isChecked());

		App.tap(display, R.id.buttonSort);
		// In sort mode the Sort button reads Done, and the separate Done button stays hidden until
		// sorting ends.
		assertEquals("Done", App.text(display, R.id.buttonSort));
		assertEquals(View.INVISIBLE, display.findViewById(R.id.buttonDone).getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		View handle = list.getChildAt(3).findViewById(R.id.drag_handle);
		assertEquals(View.VISIBLE, handle.getVisibility());
		int[] at = new int[2];
		handle.getLocationInWindow(at);
		// The touch starts at the centre of O2's drag handle, in window coordinates.
		float x = at[0] + handle.getWidth() / 2f;
		float y = at[1] + handle.getHeight() / 2f;
		float rowHeight = list.getChildAt(1).getTop() - list.getChildAt(0).getTop();
		long down = SystemClock.uptimeMillis();
		touch(display, MotionEvent.ACTION_DOWN, x, y, down);
		// Twelve moves of a quarter row each (3 / 12) carry the handle three rows up, from row 3
		// to row 0.
		for (int step = 1; step <= 12; step++)
			touch(display, MotionEvent.ACTION_MOVE, x, y - step * rowHeight * 3 / 12, down);
		touch(display, MotionEvent.ACTION_UP, x, y - rowHeight * 3, down);
		// Moving the clock a second and idling lets the drop finish before Sort is tapped again.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		shadowOf(Looper.getMainLooper()).idle();
		App.tap(display, R.id.buttonSort);
		assertEquals(View.VISIBLE, display.findViewById(R.id.buttonDone).getVisibility());

		App.tap(display, R.id.buttonDone);
		// O2 now leads the file. X marks ticked rows and O unticked ones, so Status became X and
		// CO became O.
		String order = "O2\t03\tX\r\nStatus\t00\tX\r\nFuel\t01\tO\r\nProgram\t02\tO\r\nCO\t04\tO\r\nNO\t05\tO\r\n";
		assertEquals(order, ini().substring(0, order.length()));
		assertEquals(DasActivity.class.getName(), App.started(display));
		DasActivity again = (DasActivity) Robolectric.buildActivity(DasActivity.class, shadowOf(display).getNextStartedActivity())
				.setup().get();
		App.until("values", () -> !App.shownValues(again).isEmpty());
		again.CancelTimer = true;
		// The new live view shows Status second, with an empty unit, and CO is gone.
		assertEquals("O2 21.0 %\nStatus 1 \nDraft -0.1 I.W.G\nT-Air 20.0 °C\nT-Gas 160.0 °C\nCO2 8.0 %\nEfficiency 90.0 %\nDelta T 140.0 °C\n",
				App.shownValues(again));
	}

	@Test
	public void backReturnsToTheLiveViewUnchanged() throws Exception {
		// Back must not save, so the file is compared with its content from before the screen
		// opened, even though a row was toggled.
		String before = ini();
		Activity display = display();
		ListView list = display.findViewById(R.id.UnitOrderList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		display.onBackPressed();
		assertEquals(DasActivity.class.getName(), App.started(display));
		assertEquals(before, ini());
		// once the finished screen is destroyed, its refresh no longer reaches the main thread
		controller.pause().stop().destroy();
		// The sleeps around an idle give the screen's refresh thread time to post. After destroy,
		// nothing may be pending on handle.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		Thread.sleep(100);
		assertFalse(controller.get().handle.hasMessages(0));
	}

	@Test
	public void doneReturnsToTheLiveViewWhenTheDebugCopyCannotBeWritten() throws Exception {
		// A directory named DAS_DEBUG.TXT makes that file impossible to write. Done still saves
		// Values.ini and returns to the live view.
		new File(Environment.getExternalStorageDirectory(), "DAS_DEBUG.TXT").mkdirs();
		Activity display = display();
		ListView list = display.findViewById(R.id.UnitOrderList);
		list.performItemClick(list.getChildAt(0), 0, 0);
		App.tap(display, R.id.buttonDone);
		assertTrue(ini().startsWith("Status\t00\tX\r\n"));
		assertEquals(DasActivity.class.getName(), App.started(display));
	}
}
