/*
 * Builds a list of the .csv files in the DAS folder on external storage. Each file gets one row
 * showing the first two semicolon-separated fields of its first line and the file's modification
 * date. onCreate scans the folder and hands each file to AddFile, which builds the row and its
 * listeners. The isEdit flag is shared by the Edit button and every row. When it is set, tapping a
 * row asks to delete that file; otherwise the row opens the file in ShowOldMeasurementActivity.
 */
package de.norneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.norneria.das.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.util.Date;

public class ShowOldMeasurementsActivity extends Activity 
{
	/**
	 * Delete mode flag. The row listeners read it at event time, so toggling it also changes the
	 * behaviour of rows already built.
	 */
	private boolean isEdit = false;

	/**
	 * On back key go to DasActivity
	 */
	@Override
	public void onBackPressed() {
		// Starts DasActivity explicitly and finishes this activity, so the list does not stay on
		// the back stack.
		Intent in = new Intent(ShowOldMeasurementsActivity.this,
				DasActivity.class);
		startActivity(in);
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.oldmeasurements);

		// The filter keeps names ending in .csv in any letter case, so DATA.CSV is listed too.
		File dir = new File(Environment.getExternalStorageDirectory().toString()
				+ "/DAS/");
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File dir, String filename) {
				return filename.toLowerCase().endsWith(".csv");
			}
		};
		File[] fileList = dir.listFiles(filter);

		// listFiles returns null when the folder is missing or unreadable, and the list then stays
		// empty.
		if (fileList != null)
			for (File f : fileList)
				AddFile(f);

		Button buttonBack = (Button) findViewById(R.id.buttonDone);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent in = new Intent(ShowOldMeasurementsActivity.this,
						DasActivity.class);
				startActivity(in);
				finish();
			}
		});

		Button buttonEdit = (Button) findViewById(R.id.buttonEdit);
		buttonEdit.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LinearLayout fileList = (LinearLayout) findViewById(R.id.fileList);
				// toggle delete mode and show or hide the delete icons
				isEdit = !isEdit;
				
				// Children alternate between row layouts and the separator images added by
				// AddFile. Casting a separator to LinearLayout throws, and the catch skips it. The
				// button's look is set inside the loop, so with no files only isEdit changes.
				for (int i = 0; i < fileList.getChildCount(); i++)
					try
					{
					LinearLayout fileListing = (LinearLayout) fileList
							.getChildAt(i);
					// Index 0 is the delete icon because AddFile adds it first.
					ImageView deleteImage = (ImageView) fileListing.getChildAt(0);
					
					Button buttonEdit = (Button) findViewById(R.id.buttonEdit);
					
					if (isEdit)
					{
						buttonEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.done_button_state));	
						buttonEdit.setText(R.string.done);
						deleteImage.setVisibility(View.VISIBLE);
					}
					else
					{
						buttonEdit.setBackgroundDrawable(getResources().getDrawable(R.drawable.back_button_state));
						buttonEdit.setText(R.string.edit);
						deleteImage.setVisibility(View.GONE);
					}
					}
					catch (Exception e) {}
			}
		});

	}

	/**
	 * Builds one row for file and appends it, followed by a separator line, to the fileList
	 * layout. A read or parse failure is logged and the file gets no row, because the views are
	 * added only after parsing succeeds. Examples are an empty file, whose first line is null, or
	 * a line without a semicolon.
	 */
	private void AddFile(final File file) {
		LinearLayout fileList = (LinearLayout) findViewById(R.id.fileList);
		
			final LinearLayout fileListing = new LinearLayout(this);
			TextView fileName = new TextView(this);
			TextView fileCity = new TextView(this);
			TextView fileDate = new TextView(this);
			ImageView deleteImage = new ImageView(this);
			deleteImage.setImageDrawable(getResources().getDrawable(
					R.drawable.kuba_icon_delete));
			deleteImage.setAdjustViewBounds(true);
			deleteImage.setMaxHeight(40);
			deleteImage.setMaxWidth(40);
			// Stays hidden until the Edit button turns delete mode on.
			deleteImage.setVisibility(View.GONE);
			try
		{
			
			fileListing.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Highlights the pressed row, in red during delete mode, and restores the
					// normal background on release or cancel.
					if (event.getAction() == MotionEvent.ACTION_DOWN)
						if (isEdit)
							v.setBackgroundDrawable(getResources().getDrawable(R.drawable.backtouchedred));
						else
							v.setBackgroundDrawable(getResources().getDrawable(R.drawable.backtouched));

					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL)
						v.setBackgroundDrawable(getResources().getDrawable(R.drawable.back));

					// Returning false leaves the event unconsumed, so the click listener below
					// still fires.
					return false;
				}
			});
			fileListing.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					if (isEdit)
					{
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						    @Override
						    public void onClick(DialogInterface dialog, int which) {
						        switch (which){
						        case DialogInterface.BUTTON_POSITIVE:
						        	// After deletion the activity restarts itself, so onCreate
						        	// rescans the folder and the removed row is gone.
						        	file.delete();
						        	Intent in = new Intent(ShowOldMeasurementsActivity.this, ShowOldMeasurementsActivity.class);
									startActivity(in);
									finish();
						            //Yes button clicked
						            break;
						        default:
  						        	break;
						        }
						    }
						};
	
						AlertDialog.Builder builder = new AlertDialog.Builder(ShowOldMeasurementsActivity.this);
						builder.setMessage(R.string.surequestion).setPositiveButton(R.string.yes, dialogClickListener)
						    .setNegativeButton(R.string.no, dialogClickListener).show();
					}
					else
					{
						// Passes the full path under the extra key EcomFilename for the detail
						// activity.
						Intent in = new Intent(fileListing.getContext(),
								ShowOldMeasurementActivity.class);
						in.putExtra("EcomFilename", file.getPath());
						startActivity(in);
						finish();
					}
				}
			});
		

			Date lastModified = new Date(file.lastModified());
			fileDate.setText(DateFormat.format("dd.MM.yyyy", lastModified));

			// Only the first line is read, and it needs at least two semicolon-separated fields.
			BufferedReader reader = new BufferedReader(new FileReader(file));

			String text = reader.readLine();
			reader.close();

			String[] parts = text.split(";");

			// Example: the first line Probe;12345 Berlin gives the name Probe, and its two-word
			// location shows only Berlin.
			fileName.setText(parts[0]);
			// show only the second word of the location field if there is one
			if (parts[1].split(" ").length > 1)
				fileCity.setText(parts[1].split(" ")[1]);
			else
				fileCity.setText(parts[1]);

			fileCity.setMaxLines(1);
			fileCity.setEllipsize(TextUtils.TruncateAt.END);

			// The weight 0.5 gives the location half of the spare row width, and ellipsis keeps it
			// to one line.
			ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
			fileCity.setLayoutParams(params);

			fileName.setTextAppearance(this, android.R.style.TextAppearance_Large);
			fileCity.setTextAppearance(this,
					android.R.style.TextAppearance_Large);
			fileDate.setTextAppearance(this,
					android.R.style.TextAppearance_Small);

			fileName.setTextSize(20);
			fileCity.setTextSize(20);

			fileName.setTypeface(null, Typeface.BOLD);

			fileListing.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.back));

			fileName.setTextColor(Color.BLACK);
			fileCity.setTextColor(Color.BLACK);
			fileDate.setTextColor(getResources().getColor(R.color.cooperateblue));

			fileListing.setPadding(10, 20, 10, 20);
			fileName.setPadding(10, 0, 10, 0);
			fileDate.setPadding(10, 0, 10, 0);

			// The delete icon must stay the first child, because the Edit button handler looks for
			// it at index 0.
			fileListing.addView(deleteImage);
			fileListing.addView(fileName);
			fileListing.addView(fileCity);
			fileListing.addView(fileDate);

			fileList.addView(fileListing);

			ImageView backLine = new ImageView(this);
			backLine.setImageDrawable(getResources().getDrawable(
					R.drawable.backline));
			backLine.setBackgroundColor(Color.BLACK);
			ViewGroup.LayoutParams backLineParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			backLine.setLayoutParams(backLineParams);
			fileList.addView(backLine);
			
		}
		catch (Exception ex)
		{
			Log.e("DAS", "Fehler bei lesen: " + ex.getLocalizedMessage());
		}
		
	}

}
