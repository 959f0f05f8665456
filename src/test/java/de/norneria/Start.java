package de.norneria;

import de.norneria.das.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Analyser;

/**
 * The README's start command: the analyser stand-in (state from -Danalyser="name=value ...") and
 * the app's launcher activity on Robolectric, printing the screen once connected, read twice.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	@Test
	public void start() throws Exception {
		Analyser analyser = new Analyser();
		// An unset property splits into one empty string, which the contains check skips.
		for (String arg : System.getProperty("analyser", "").trim().split("\\s+"))
			if (arg.contains("="))
				analyser.set(arg);
		analyser.start();
		App.wifiOnThisMachine();
		DasActivity activity = App.launch();
		App.until("the first screen", () -> !App.shownValues(activity).isEmpty()
				|| activity.findViewById(R.id.InstrumentNotFoundView).isShown());
		String first = screen(activity);
		System.out.println(first);
		for (int index : analyser.values.keySet())
			analyser.values.merge(index, 1, Integer::sum);
		// With no values set, nothing can change, and this wait ends at once.
		App.until("a refresh", () -> !screen(activity).equals(first) || analyser.values.isEmpty());
		System.out.println(screen(activity));
		activity.CancelTimer = true;
		analyser.stop();
	}

	private static String screen(DasActivity activity) {
		return App.text(activity, R.id.outputConnectedTo) + "\n" + App.text(activity, R.id.outputSerialnumber) + "\n"
				+ App.shownValues(activity);
	}
}
