/*
 * Checks that the launcher opens DasActivity showing no device, and that Values.ini from the
 * assets is copied into the app's files.
 */
package de.norneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import de.norneria.das.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsDasActivityAndCopiesValuesIni() throws Exception {
		Activity activity = App.launcher().setup().get();

		assertEquals(DasActivity.class, activity.getClass());
		assertEquals("No device", App.text(activity, R.id.outputConnectedTo));
		assertEquals("Ser.: No device", App.text(activity, R.id.outputSerialnumber));
		byte[] asset = read(App.context().getAssets().open("Values.ini"));
		byte[] copy = read(App.context().openFileInput("Values.ini"));
		// ISO-8859-1 turns each byte into one char, so this compares the copy's leading bytes with
		// the asset's.
		assertTrue(new String(copy, "ISO-8859-1").startsWith(new String(asset, "ISO-8859-1")));
	}

	private static byte[] read(InputStream in) throws Exception {
		// Closes the stream after reading.
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}
}
