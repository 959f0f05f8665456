package de.norneria;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Timer;
import java.util.function.BooleanSupplier;

/** Runs the app as its users do: from the manifest's launcher activity, on the emulated phone. */
class App {
	/**
	 * The application Robolectric runs the app in.
	 */
	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** The phone's Wi-Fi is the active network, and its address is this machine's loopback. */
	static void wifiOnThisMachine() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setInetAddress(InetAddress.getLoopbackAddress());
		shadowOf((WifiManager) context().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
		// Wi-Fi, connected, is the active network that the app checks.
		shadowOf((ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
						NetworkInfo.State.CONNECTED));
	}

	/** The launcher activity, created but not yet started. */
	static ActivityController<? extends Activity> launcher() throws Exception {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage(context().getPackageName());
		// Resolved from the manifest, so a change of launcher activity is followed here. launch()
		// still casts the result to DasActivity.
		Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, launch);
	}

	static DasActivity launch() throws Exception {
		// setup() runs create, start and resume.
		return (DasActivity) launcher().setup().get();
	}

	/** Runs the main looper until the condition holds, as the phone would while threads work. */
	static void until(String what, BooleanSupplier condition) throws InterruptedException {
		until(what, 20, condition);
	}

	static void until(String what, int seconds, BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			// Runs work posted to the main thread first, so the condition sees what the worker
			// threads have handed over.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			// The condition is checked before the deadline, so one met in the last round still
			// passes. fail throws, which ends the loop.
			if (System.currentTimeMillis() > end)
				fail("timed out waiting for " + what);
			// Leaves the app's worker threads time between rounds.
			Thread.sleep(20);
		}
	}

	/**
	 * On the phone a finishing live view kills the app's process (DasActivity.onPause), its timers
	 * with it; Robolectric's process lives on, so the timers are ended here.
	 */
	static void processKilled(DasActivity live) throws Exception {
		for (String timer : new String[] { "ReadAllValues", "ReadCoPurgeStatus" }) {
			// The timers are found by field name, so renaming either one in DasActivity makes this
			// throw NoSuchFieldException.
			Field field = DasActivity.class.getDeclaredField(timer);
			field.setAccessible(true);
			((Timer) field.get(live)).cancel();
		}
	}

	static void tap(Activity activity, int id) {
		activity.findViewById(id).performClick();
		// Handles what the click posted before the caller looks.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	static int imageOf(Activity activity, int id) {
		// Drawables are compared by the resource they were created from.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** The next activity the app started, by class name. */
	static String started(Activity activity) {
		// peek leaves the intent queued for a later getNextStartedActivity.
		Intent next = shadowOf(activity).peekNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** The shown value tiles of the live view, each as "name value unit". */
	static String shownValues(DasActivity activity) {
		StringBuilder shown = new StringBuilder();
		// Stops at the first id with no view. Within each tile, +3 is the name, +4 the value and
		// +5 the unit. An empty unit still adds its space, as in "Status 1 ".
		for (int id = DasActivity.MINID; activity.findViewById(id) != null; id += 10)
			shown.append(text(activity, id + 3)).append(' ').append(text(activity, id + 4)).append(' ')
					.append(text(activity, id + 5)).append('\n');
		return shown.toString();
	}

	static String text(Activity activity, int id) {
		// Searches the whole window, not only the content view.
		return text(activity.getWindow().getDecorView(), id);
	}
}
