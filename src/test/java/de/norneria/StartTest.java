package de.norneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import de.norneria.das.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void launcherStartsDasActivityAndCopiesValuesIni() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		assertNotNull(launch);
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

		assertEquals(DasActivity.class, activity.getClass());
		assertEquals("No device", ((RadioButton) activity.findViewById(R.id.outputConnectedTo)).getText().toString());
		assertEquals("Ser.: No device", ((TextView) activity.findViewById(R.id.outputSerialnumber)).getText().toString());
		byte[] asset = read(context.getAssets().open("Values.ini"));
		byte[] copy = read(context.openFileInput("Values.ini"));
		assertTrue(new String(copy, "ISO-8859-1").startsWith(new String(asset, "ISO-8859-1")));
	}

	private static byte[] read(InputStream in) throws Exception {
		try (InputStream is = in) {
			return is.readAllBytes();
		}
	}
}
