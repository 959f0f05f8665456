/*
 * Tests the screens for saved measurements, reached from the live view's Menu button: a list of
 * the files in the DAS folder, the view of one measurement, its edit form, and its export as CSV
 * or PDF. Before each test three files are written, two in the layout SaveActivity writes and one
 * with a single line and no separators. Each screen is built with next() from the intent the
 * previous screen started, after checking its class. No analyser is started; the live view only
 * serves to reach the Menu button.
 */
package de.norneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import de.norneria.das.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Jobs 7 to 10, from the live view's Menu button, on files in the format SaveActivity writes. */
@RunWith(RobolectricTestRunner.class)
public class SavedMeasurementsTest {
	private static final String DEVICE = "ecom EN2;Ser.: 1234 V3.1 ecom connect WiFi V1.705;\n";
	/**
	 * A header row and a value row. Each header cell is name[unit], and the values use decimal
	 * commas.
	 */
	private static final String VALUES = "O2[%];CO[ppm];T-Gas[°C];\n21,0;12;160,0;\n";
	private File miller;
	private File berlin;
	private File broken;

	@Before
	public void measurementFiles() throws Exception {
		File dir = new File(Environment.getExternalStorageDirectory(), "DAS");
		dir.mkdirs();
		// The fields are: name, zip with city, street with number, notes with <br> for newline,
		// latitude and longitude times a million, and site number. The last row holds the
		// analyser's text lines.
		miller = write(new File(dir, "20261212_1015ECOM.csv"),
				"Miller;80331 Munich;Main Street 7;Burner checked<br>Nozzle new;48500000;11250000;S-42;\n" + DEVICE + VALUES
						+ "Boiler room;Oil burner;\n");
		// This file has no zip, empty notes, zero coordinates, no site number and an empty
		// text-line row.
		berlin = write(new File(dir, "20261212_1120ECOM.csv"), "Schulz;Berlin;Side Road 1;;0;0;\n" + DEVICE + VALUES + "\n");
		// This file has a single line with no separators, and the list must still open.
		broken = write(new File(dir, "20261212_1130ECOM.csv"), "no fields\n");
	}

	private static File write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
		return file;
	}

	/** The list, opened by the live view's Menu button. */
	private Activity list() throws Exception {
		App.wifiOnThisMachine();
		DasActivity live = App.launch();
		App.tap(live, R.id.buttonMenu);
		return next(live, ShowOldMeasurementsActivity.class);
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static View row(Activity list, String name) {
		LinearLayout files = list.findViewById(R.id.fileList);
		// Only LinearLayout children count as rows, matched on the name cell before the first |.
		// The method returns null when no row matches.
		for (int i = 0; i < files.getChildCount(); i++)
			if (files.getChildAt(i) instanceof LinearLayout && rowText(files.getChildAt(i)).startsWith(name + "|"))
				return files.getChildAt(i);
		return null;
	}

	private static String rowText(View row) {
		// Cells 1 to 3 hold name, city and date. Cell 0 is the control that edit mode makes
		// visible.
		ViewGroup cells = (ViewGroup) row;
		return ((TextView) cells.getChildAt(1)).getText() + "|" + ((TextView) cells.getChildAt(2)).getText() + "|"
				+ ((TextView) cells.getChildAt(3)).getText();
	}

	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Activity millerMeasurement() throws Exception {
		Activity list = list();
		row(list, "Miller").performClick();
		return next(list, ShowOldMeasurementActivity.class);
	}

	@Test
	public void listShowsARowPerFileDeletesInEditModeAndReturns() throws Exception {
		Activity list = list();
		// The date cell shows the file's modification day as dd.MM.yyyy. Both files were written
		// moments apart, so they share it.
		String date = DateFormat.format("dd.MM.yyyy", miller.lastModified()).toString();
		// The city cell drops the zip, so 80331 Munich shows as Munich. Berlin has no zip to drop.
		assertEquals("Miller|Munich|" + date, rowText(row(list, "Miller")));
		assertEquals("Schulz|Berlin|" + date, rowText(row(list, "Schulz")));
		assertEquals(4, ((ViewGroup) list.findViewById(R.id.fileList)).getChildCount());

		App.tap(list, R.id.buttonEdit);
		assertEquals("Done", App.text(list, R.id.buttonEdit));
		// In edit mode the row's first cell becomes visible, and clicking the row opens a dialog
		// asking to delete it.
		assertEquals(View.VISIBLE, ((ViewGroup) row(list, "Schulz")).getChildAt(0).getVisibility());
		row(list, "Schulz").performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming deletes only the clicked file and starts the list again, which then shows two
		// children.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(berlin.exists());
		assertTrue(miller.exists() && broken.exists());
		Activity again = next(list, ShowOldMeasurementsActivity.class);
		assertEquals(2, ((ViewGroup) again.findViewById(R.id.fileList)).getChildCount());

		App.tap(again, R.id.buttonDone);
		assertEquals(DasActivity.class.getName(), App.started(again));
	}

	@Test
	public void oneMeasurementShowsHeaderValuesAddressAndFlings() throws Exception {
		Activity one = millerMeasurement();
		assertEquals("Miller", App.text(one, R.id.labelName));
		assertEquals("ecom EN2", App.text(one, R.id.textName));
		assertEquals("Ser.: 1234 V3.1 ecom connect WiFi V1.705", App.text(one, R.id.textId));
		assertEquals(DateFormat.format("dd.MM.yyyy kk:mm", miller.lastModified()) + "Uhr", App.text(one, R.id.textDate));

		LinearLayout values = one.findViewById(R.id.LinearMeasurementView);
		StringBuilder rows = new StringBuilder();
		// Value rows sit at every second child, each with name, value and unit cells.
		for (int i = 0; i < values.getChildCount(); i += 2)
			for (int cell = 0; cell < 3; cell++)
				rows.append(((TextView) ((ViewGroup) values.getChildAt(i)).getChildAt(cell)).getText()).append(cell < 2 ? " " : ";");
		// Units come from the header cells, so O2[%] gives O2 and %.
		assertEquals("O2 21,0 %;CO 12 ppm;T-Gas 160,0 °C;", rows.toString());

		ViewGroup address = one.findViewById(R.id.LinearMetadataView);
		StringBuilder lines = new StringBuilder();
		for (int i = 0; i < address.getChildCount(); i++)
			lines.append(((TextView) address.getChildAt(i)).getText()).append('|');
		// The lines are name, street, zip with city, site number, a Notes label, and the notes
		// with <br> turned back into a newline. Coordinates are not shown.
		assertEquals("Miller|Main Street 7|80331 Munich|S-42|Notes|Burner checked\nNozzle new|", lines.toString());

		ViewFlipper pages = one.findViewById(R.id.oldmeasurementBottomView);
		LinearLayout dots = one.findViewById(R.id.positionLayout);
		// A drag from x 400 to 100 turns to page 1 and moves the full dot to the second place. The
		// drag back returns to page 0.
		fling(values, 400, 100);
		assertEquals(1, pages.getDisplayedChild());
		assertEquals(R.drawable.graypoint, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.fullpoint, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		fling(one.findViewById(R.id.LinearMetadataView), 100, 400);
		assertEquals(0, pages.getDisplayedChild());
		assertEquals(R.drawable.fullpoint, shadowOf(((ImageView) dots.getChildAt(0)).getDrawable()).getCreatedFromResId());
	}

	private static void fling(View view, float fromX, float toX) {
		long start = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, toX, 100, 0));
	}

	@Test
	public void editLoadsFieldsRewritesTheFileAndDeletes() throws Exception {
		Activity one = millerMeasurement();
		App.tap(one, R.id.buttonEdit);
		Activity edit = next(one, EditActivity.class);
		// The edit form splits the stored fields back out, with the notes holding a real newline
		// again.
		assertEquals("Miller|80331 Munich|Main Street 7|Burner checked\nNozzle new|S-42|ecom EN2|Ser.: 1234 V3.1 ecom connect WiFi V1.705",
				App.text(edit, R.id.inputName) + "|" + App.text(edit, R.id.inputCity) + "|" + App.text(edit, R.id.inputStreet) + "|"
						+ App.text(edit, R.id.inputNotes) + "|" + App.text(edit, R.id.inputSiteNumber) + "|"
						+ App.text(edit, R.id.outputSaveDevice) + "|" + App.text(edit, R.id.outputSaveSerialnumber));
		((TextView) edit.findViewById(R.id.inputName)).setText("Smith");
		((TextView) edit.findViewById(R.id.inputNotes)).setText("Serviced\nOK");
		App.tap(edit, R.id.buttonDone);
		// Only name and notes change. Coordinates, site number, device, values and text lines are
		// kept, and the newline is stored as <br> again.
		assertEquals("Smith;80331 Munich;Main Street 7;Serviced<br>OK;48500000;11250000;S-42;\n" + DEVICE + VALUES
				+ "Boiler room;Oil burner;\n",
				new String(Files.readAllBytes(miller.toPath()), StandardCharsets.UTF_8));
		Activity reopened = next(edit, ShowOldMeasurementActivity.class);
		assertEquals("Smith", App.text(reopened, R.id.labelName));

		App.tap(reopened, R.id.buttonEdit);
		Activity again = next(reopened, EditActivity.class);
		// Deleting asks for confirmation, removes the file and returns to the list.
		App.tap(again, R.id.ButtonDeleteMeasurement);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(miller.exists());
		assertEquals(ShowOldMeasurementsActivity.class.getName(), App.started(again));
	}

	@Test
	public void exportShowsOrSendsCsvAndPdf() throws Exception {
		// Robolectric's MimeTypeMap knows no extensions unless they are added. The show cases
		// expect the registered types, while CSV send expects application/csv.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("csv", "text/comma-separated-values");
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		Activity one = millerMeasurement();
		File pdf = new File(miller.getPath() + ".pdf");
		String[][] choices = { { "csv show", miller.getPath(), "text/comma-separated-values" },
				{ "csv send", miller.getPath(), "application/csv" }, { "pdf show", pdf.getPath(), "application/pdf" },
				{ "pdf send", pdf.getPath(), "application/pdf" } };
		for (String[] choice : choices) {
			App.tap(one, R.id.buttonExport);
			// The first dialog picks the format, positive for CSV. The second picks show
			// (positive) or send.
			answer(choice[0].startsWith("csv") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			answer(choice[0].endsWith("show") ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE);
			Intent chooser = shadowOf(one).getNextStartedActivity();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			Uri file = choice[0].endsWith("show") ? target.getData() : (Uri) target.getParcelableExtra(Intent.EXTRA_STREAM);
			assertEquals(choice[0], choice[0].endsWith("show") ? Intent.ACTION_VIEW : Intent.ACTION_SEND, target.getAction());
			assertEquals(choice[0], "file://" + choice[1], file.toString());
			assertEquals(choice[0], choice[2], target.getType());
		}

		// Whitespace is stripped from the page text and from each expected string, so line breaks
		// and spacing in the PDF don't matter.
		String text = new PdfTextExtractor(new PdfReader(pdf.getPath())).getTextFromPage(1).replaceAll("\\s", "");
		for (String expected : new String[] { "Point measurement", "ecom EN2 (Ser.: 1234 V3.1 ecom connect WiFi V1.705)",
				"Name Miller", "Street Main Street 7", "City 80331 Munich", "Site number S-42", "Notes Burner checked",
				"Nozzle new", "O2[%] 21,0", "CO[ppm] 12", "T-Gas[°C] 160,0", "Boiler room", "Oil burner", "Measured with DAS" })
			assertTrue(expected + " in " + text, text.contains(expected.replaceAll("\\s", "")));
	}
}
