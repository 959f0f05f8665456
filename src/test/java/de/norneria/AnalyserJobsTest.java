/*
 * Runs the live view, DasActivity, against an Analyser listening on this machine and checks what a
 * user sees: connecting, values shown and refreshed, the not-found panel, units from the device
 * setup, printing and CO purge. Before each test the analyser is seeded with index=value pairs in
 * hex. A test starts it, points the emulated Wi-Fi at loopback, launches the app and waits through
 * App.until. Values changed with analyser.set during a test reach the screen on later reads, and
 * analyser.requests records the frames the app sent.
 */
package de.norneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import de.norneria.das.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.Analyser;

@RunWith(RobolectricTestRunner.class)
public class AnalyserJobsTest {
	private final Analyser analyser = new Analyser();
	private DasActivity activity;

	@Before
	public void analyserWithValues() {
		// Index 03 is O2: 00D2 is 210, shown as 21.0 %. The other pairs fill the tiles asserted in
		// liveValuesShowAndRefresh.
		for (String value : new String[] { "03=00D2", "04=000C", "09=FFF6", "0A=00C8", "0B=0640", "0E=0050", "0F=0384" })
			analyser.set(value);
	}

	@After
	public void stop() throws Exception {
		// The activity is null when a test never launched the app. Setting CancelTimer ends the
		// live view's timed reads before the analyser stops.
		if (activity != null)
			activity.CancelTimer = true;
		analyser.stop();
	}

	private DasActivity connected() throws Exception {
		analyser.start();
		App.wifiOnThisMachine();
		activity = App.launch();
		App.until("connection", () -> ((RadioButton) activity.findViewById(R.id.outputConnectedTo)).isChecked());
		return activity;
	}

	/** DasActivity's own preference, as a previous connection leaves it. */
	private static void storeHost(String host) throws Exception {
		// The host is set on the launcher's activity before setup, so the stored host is already
		// in place when the app starts.
		App.launcher().get().getPreferences(0).edit().putString("Host", host).commit();
	}

	@Test
	public void connectsByWifiScanAndShowsDevice() throws Exception {
		connected();
		assertEquals("ecom EN2", App.text(activity, R.id.outputConnectedTo));
		assertEquals("Ser.: 1234 V3.1 ecom connect WiFi V1.705", App.text(activity, R.id.outputSerialnumber));
		assertEquals("127.0.0.1", activity.getPreferences(0).getString("Host", ""));
	}

	@Test
	public void connectsByStoredHostWithoutWifi() throws Exception {
		analyser.start();
		storeHost("127.0.0.1");
		activity = App.launch();
		App.until("connection", () -> ((RadioButton) activity.findViewById(R.id.outputConnectedTo)).isChecked());
		assertEquals("ecom EN2", App.text(activity, R.id.outputConnectedTo));
	}

	@Test
	public void nothingListeningShowsNotFoundAndClearsStoredHost() throws Exception {
		App.wifiOnThisMachine();
		storeHost("127.0.0.1");
		activity = App.launch();
		App.until("not-found panel", () -> activity.findViewById(R.id.InstrumentNotFoundView).getVisibility() == View.VISIBLE);
		assertFalse(((RadioButton) activity.findViewById(R.id.outputConnectedTo)).isChecked());
		assertEquals("", activity.getPreferences(0).getString("Host", "x"));
		// a swipe over the empty pager, with no page dots
		View pager = activity.findViewById(R.id.MeasurementViewHorizontalscroll);
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
		pager.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 20, 100, 0));
	}

	@Test
	public void liveValuesShowAndRefresh() throws Exception {
		connected();
		App.until("values", () -> !App.shownValues(activity).isEmpty());
		assertEquals("O2 21.0 %\nCO 12 ppm\nDraft -0.1 I.W.G\nT-Air 20.0 °C\nT-Gas 160.0 °C\nCO2 8.0 %\nEfficiency 90.0 %\nDelta T 140.0 °C\n",
				App.shownValues(activity));
		// Tiles take ten ids each, starting at MINID, with offsets 3 to 5 holding name, value and
		// unit. 5 * 10 picks the sixth tile, CO2, and offset 6 is its progress bar.
		ProgressBar co2Bar = activity.findViewById(DasActivity.MINID + 5 * 10 + 6);
		// 0E=0050 is 80, shown as CO2 8.0 %, and the bar holds the whole percent, 8.
		assertEquals(8, co2Bar.getProgress());
		// 005A is 90, so the bar should read 9. CO becomes 0x14, 20 ppm, and that refresh is what
		// the test waits for.
		analyser.set("0E=005A");
		analyser.set("04=0014");
		App.until("refreshed CO", () -> App.shownValues(activity).contains("CO 20 ppm"));
		assertEquals(9, co2Bar.getProgress());
	}

	@Test
	public void lostConnectionEndsTheLiveViewWithTheNotFoundPanel() throws Exception {
		// This Values.ini shows a single tile, CO at index 04. Each line holds a name, an index
		// and a flag, separated by tabs.
		try (OutputStream ini = App.context().openFileOutput("Values.ini", 0)) {
			ini.write("CO\t04\tX".getBytes());
		}
		connected();
		App.until("values", () -> !App.shownValues(activity).isEmpty());
		analyser.stop();
		// the read of each value tries to reconnect first: six times five attempts, three seconds apart
		App.until("not-found panel", 150, () -> activity.findViewById(R.id.InstrumentNotFoundView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void fahrenheitLowNoxAndConcentrationUnitApplyToFirstAndLaterReads() throws Exception {
		// setup=48 sets the Fahrenheit and low-NOx bits, C4=0100 sets concentration unit 1, and
		// 0A=0258 makes T-Air 600.
		for (String arg : new String[] { "setup=48", "C4=0100", "05=0064", "28=0032", "0A=0258" })
			analyser.set(arg);
		try (OutputStream ini = App.context().openFileOutput("Values.ini", 0)) {
			ini.write("T-Gas\t0B\tX\r\nDelta T\tFF\tX\r\nNO\t05\tX\r\nNO ref.\t28\tX\r\nCO\t04\tX".getBytes());
		}
		connected();
		App.until("values", () -> !App.shownValues(activity).isEmpty());
		// Delta T, index FF, is T-Gas 1600 minus T-Air 600, which gives 1000, shown as 100.0 °F.
		// The temperatures keep their numbers under °F.
		assertEquals("T-Gas 160.0 °F\nDelta T 100.0 °F\nNO 10.0 ppm\nNO ref. 5.0 mg/m3\nCO 12 ppm\n", App.shownValues(activity));
		// 28=0033 is 51, so NO ref. reads 5.1 mg/m3. The setup read at connection still applies to
		// later reads.
		analyser.set("28=0033");
		App.until("refresh", () -> App.shownValues(activity).contains("NO ref. 5.1 mg/m3"));
		assertEquals("T-Gas 160.0 °F\nDelta T 100.0 °F\nNO 10.0 ppm\nNO ref. 5.1 mg/m3\nCO 12 ppm\n", App.shownValues(activity));
	}

	@Test
	public void printSendsThePrintCommand() throws Exception {
		connected();
		App.tap(activity, R.id.buttonPrint);
		App.until("print request", () -> analyser.requests.contains("$0A10625E"));
	}

	@Test
	public void coPurgeTogglesAndStatusIsReadAfterConnecting() throws Exception {
		analyser.values.put(Analyser.STATUS, Analyser.CO_PURGE);
		connected();
		App.until("status read", () -> App.imageOf(activity, R.id.buttonCoPurge) == R.drawable.copurge_enab);

		App.tap(activity, R.id.buttonCoPurge);
		// The image changes at once on tap, but the analyser's status only follows later, hence
		// App.until.
		assertEquals(R.drawable.copurge, App.imageOf(activity, R.id.buttonCoPurge));
		App.until("purge off", () -> analyser.values.get(Analyser.STATUS) == 0);

		App.tap(activity, R.id.buttonCoPurge);
		assertEquals(R.drawable.copurge_enab, App.imageOf(activity, R.id.buttonCoPurge));
		App.until("purge on", () -> analyser.values.get(Analyser.STATUS) == Analyser.CO_PURGE);
		assertTrue(analyser.requests.contains("$0F1040000004F") && analyser.requests.contains("$0F10400000150"));
	}

	@Test
	public void coPurgeStatusWithoutValueKeepsTheAppRunning() throws Exception {
		analyser.set("17=-1");
		List<Throwable> crashes = new CopyOnWriteArrayList<>();
		// Exceptions from any thread go into crashes. The finally block puts the previous handler
		// back for later tests.
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			connected();
			// $0A0517 reads index 17: length 0A, command 05, then the index, the same layout as in
			// EcomProtocolTest.
			App.until("status read", () -> analyser.requests.stream().anyMatch(request -> request.startsWith("$0A0517")));
			Thread.sleep(500);
			assertEquals("[]", crashes.toString());
			assertEquals(R.drawable.copurge, App.imageOf(activity, R.id.buttonCoPurge));
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void fastSearchFindsTheAnalyser() throws Exception {
		analyser.start();
		App.wifiOnThisMachine();
		EcomProtocol ep = new EcomProtocol(App.context());
		ep.FastSearchForDeviceAndconnect(App.context());
		App.until("fast search", ep::isConnected);
		assertEquals("127.0.0.1", ep.GetConnectedhost());
	}
}
