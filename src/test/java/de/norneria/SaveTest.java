/*
 * Tests SaveActivity, the form started by the live view's End measurement button, which writes a
 * measurement file into the DAS folder of external storage. Before each test the locale is set to
 * German and the analyser is seeded with values and two text lines. The live view then connects,
 * End measurement is tapped and the form's intent is kept. Afterwards the live view's timers are
 * ended and any other started intents are drained, so each test builds the form from that one
 * intent.
 */
package de.norneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.TextView;

import de.norneria.das.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Locale;

import standin.Analyser;

@RunWith(RobolectricTestRunner.class)
public class SaveTest {
	private final Analyser analyser = new Analyser();
	private final Locale locale = Locale.getDefault();
	private DasActivity live;
	private Intent save;

	@Before
	public void connectAndEndMeasurement() throws Exception {
		// German formatting writes decimals with commas, 21,0 instead of 21.0, as the CSV check
		// expects.
		Locale.setDefault(Locale.GERMANY);
		for (String arg : new String[] { "03=00D2", "04=000C", "09=FFF6", "0A=00C8", "0B=0640", "0E=0050", "0F=0384",
				"line=Boiler room", "line=Oil burner" })
			analyser.set(arg);
		analyser.start();
		App.wifiOnThisMachine();
		live = App.launch();
		App.until("values", () -> !App.shownValues(live).isEmpty());
		App.tap(live, R.id.buttonEndMeasurement);
		App.until("the save form", () -> SaveActivity.class.getName().equals(App.started(live)));
		save = shadowOf(live).getNextStartedActivity();
		// A read already under way when the process would have ended may start the form again.
		App.processKilled(live);
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric hands out each started intent once, so this loop empties the queue and
		// App.started later sees only the form's own.
		while (shadowOf(live).getNextStartedActivity() != null)
			;
	}

	@After
	public void stop() throws Exception {
		Locale.setDefault(locale);
		live.CancelTimer = true;
		analyser.stop();
	}

	private Activity form() {
		return Robolectric.buildActivity(SaveActivity.class, save).setup().get();
	}

	@Test
	public void doneWritesTheMeasurementFileAndOpensTheList() throws Exception {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(48.5);
		here.setLongitude(11.25);
		LocationManager location = (LocationManager) App.context().getSystemService(Context.LOCATION_SERVICE);
		// Every provider gets the same last location, so it doesn't matter which one the form
		// asks. The file stores it times a million: 48.5 becomes 48500000.
		for (String provider : location.getAllProviders())
			shadowOf(location).setLastKnownLocation(provider, here);

		Activity form = form();
		assertEquals("ecom EN2", App.text(form, R.id.outputSaveDevice));
		assertEquals("Ser.: 1234 V3.1 ecom connect WiFi V1.705", App.text(form, R.id.outputSaveSerialnumber));
		String[][] fields = { { "inputName", "Miller" }, { "inputZip", "80331" }, { "inputCity", "Munich" },
				{ "inputStreet", "Main Street" }, { "inputNumber", "7" }, { "inputNotes", "Burner checked\nNozzle new" },
				{ "inputSiteNumber", "S-42" } };
		for (String[] field : fields)
			((TextView) form.findViewById(R.id.class.getField(field[0]).getInt(null))).setText(field[1]);
		long before = System.currentTimeMillis();
		App.tap(form, R.id.buttonDone);

		File[] saved = new File(Environment.getExternalStorageDirectory(), "DAS").listFiles();
		assertEquals(1, saved.length);
		// The file name holds the minute, which may change during the tap, so either minute is
		// accepted.
		SimpleDateFormat name = new SimpleDateFormat("yyyyMMdd_HHmm'ECOM.csv'", Locale.US);
		assertTrue(saved[0].getName(), saved[0].getName().equals(name.format(before))
				|| saved[0].getName().equals(name.format(System.currentTimeMillis())));
		// Zip with city and street with number each share one field. The notes' newline is stored
		// as <br>, and values use German decimal commas.
		assertEquals("Miller;80331 Munich;Main Street 7;Burner checked<br>Nozzle new;48500000;11250000;S-42;\n"
				+ "ecom EN2;Ser.: 1234 V3.1 ecom connect WiFi V1.705;\n"
				+ "O2[%];CO[ppm];Draft[hPa];T-Air[°C];T-Gas[°C];CO2[%];Efficiency[%];Delta T[°C];\n"
				+ "21,0;12;-0,1;20,0;160,0;8,0;90,0;140,0;\n"
				+ "Boiler room;Oil burner;\n",
				new String(Files.readAllBytes(saved[0].toPath()), StandardCharsets.UTF_8));
		assertEquals(ShowOldMeasurementsActivity.class.getName(), App.started(form));
	}

	@Test
	public void doneStaysOnTheFormWhenTheFileCannotBeWritten() throws Exception {
		// a file where the DAS folder should be
		assertTrue(new File(Environment.getExternalStorageDirectory(), "DAS").createNewFile());
		Activity form = form();
		App.tap(form, R.id.buttonDone);
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("File not saved:"));
		// A failed write starts no activity, so the user stays on the form.
		assertNull(App.started(form));
	}

	@Test
	public void backReturnsToTheLiveView() throws Exception {
		Activity form = form();
		App.tap(form, R.id.buttonBack);
		assertEquals(DasActivity.class.getName(), App.started(form));
		// Back starts a new live view that connects again. Its timer is cancelled before @After
		// stops the analyser.
		DasActivity again = (DasActivity) Robolectric.buildActivity(DasActivity.class, shadowOf(form).getNextStartedActivity())
				.setup().get();
		App.until("live view", () -> ((RadioButton) again.findViewById(R.id.outputConnectedTo)).isChecked());
		again.CancelTimer = true;
	}
}
