/*
 * Lets the user change the location details and notes of a measurement file already on disk, then
 * rewrites that file in the same layout. onCreate takes the path from the EcomFilename extra.
 * LoadDataFrom splits the file's lines into the arrays, and SetOutputs fills the form from them.
 * Save runs DoSave, which rebuilds every line from the form and the loaded arrays and overwrites
 * the file. Save, Back and the back key return to the single-measurement screen with the same
 * path, while a confirmed delete removes the file and opens the measurement list.
 */
package de.norneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.norneria.das.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Edits a saved measurement CSV in place. The file has four lines: user data, device name and
 * serial, units, values, and from SaveActivity a fifth with the device's text lines. Each line is
 * ';'-separated.
 */
public class EditActivity extends Activity {
	/* Variablendeklarationen */
	EcomProtocol.Data[] data = null;
	String DeviceName = "";
	String DeviceSn = "";
	String[] UserData = null;
	String[] DeviceNameSerial = null;
	String[] Units = null;
	String[] Values = null;
	String Engineerdata = null;
	
	@Override
	public void onBackPressed() {
		// The path extra must be present; it is passed on so the previous screen reopens the same
		// file.
		final String Filename = getIntent().getExtras().getString("EcomFilename");
    	Intent in = new Intent(this, ShowOldMeasurementActivity.class);
    	in.putExtra("EcomFilename", Filename);
		startActivity(in);
		finish();
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit);
        final String Filename = getIntent().getExtras().getString("EcomFilename"); 

        Button buttonSave = (Button)findViewById(R.id.buttonDone);
        buttonSave.setOnClickListener(new View.OnClickListener() {  
        	public void onClick(View v) {
        		DoSave(Filename);
            	Intent in = new Intent(EditActivity.this, ShowOldMeasurementActivity.class);
            	in.putExtra("EcomFilename", Filename);
        		startActivity(in);
        		finish();
        	}  	
        });
        
        Button buttonBack = (Button)findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {  
        	public void onClick(View v) {
            	Intent in = new Intent(EditActivity.this, ShowOldMeasurementActivity.class);
            	in.putExtra("EcomFilename", Filename);
        		startActivity(in);
        		finish();	
        	}  	
        });
        
        Button buttonDelete = (Button)findViewById(R.id.ButtonDeleteMeasurement);
        buttonDelete.setOnClickListener(new View.OnClickListener() {  
        	public void onClick(View v) {
        		// One listener serves both dialog buttons; only the positive one acts, and the
        		// negative one just lets the dialog close.
        		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        		    @Override
        		    public void onClick(DialogInterface dialog, int which) {
        		        switch (which){
        		        case DialogInterface.BUTTON_POSITIVE:
        		            File f = new File(Filename);
        		            f.delete();
        	        		// No path extra is passed, because the file is gone; this opens the
        	        		// list of all measurements instead.
        	        		Intent in = new Intent(EditActivity.this, ShowOldMeasurementsActivity.class);
        	        		startActivity(in);
        	        		finish();
        		            break;
        		        }
        		    }
        		};
        		new AlertDialog.Builder(EditActivity.this).setMessage(R.string.surequestion).setPositiveButton(R.string.yes, dialogClickListener)
        		    .setNegativeButton(R.string.no, dialogClickListener).show();

        	}  	
        });
        
        // Must run before SetOutputs, which reads the arrays filled here; the listeners above use
        // them only later, on a click.
        LoadDataFrom(Filename);
        SetOutputs();
    }


	/**
	 * Reads the first four lines of the file into the four arrays, and keeps the fifth line as it
	 * is, null when the file has none. A missing one of the first four lines makes readLine
	 * return null, and split then throws. That exception is only printed, so the arrays read
	 * before it stay set and the others stay null.
	 */
	private void LoadDataFrom(String filename) {
        String line = "";
		try {
   			BufferedReader reader = new BufferedReader(new FileReader(new File(filename)));
   			line = reader.readLine();
   			UserData = line.split(";");
   			line = reader.readLine();
   			DeviceNameSerial = line.split(";");
   			line = reader.readLine();
   			Units = line.split(";");
   			line = reader.readLine();
   			Values = line.split(";");
   			Engineerdata = reader.readLine();
   			reader.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the whole file in memory from the form and the loaded arrays, then replaces the
	 * file's contents. Fields 4 and 5 of the first line, which SaveActivity fills with the
	 * coordinates, are copied from UserData unchanged. The device, unit and value lines are
	 * written back as read. Every field ends with ';', matching how split dropped the trailing
	 * empty field, so a line read as "a;b;" is written back as "a;b;".
	 */
	private void DoSave(String filename) {
    	String dataFile = "";
    	TextView inputName = (TextView)findViewById(R.id.inputName);
    	TextView inputCity = (TextView)findViewById(R.id.inputCity);
    	TextView inputStreet = (TextView)findViewById(R.id.inputStreet);
    	TextView inputNotes = (TextView)findViewById(R.id.inputNotes);
    	TextView inputSiteNumber = (TextView)findViewById(R.id.inputSiteNumber);
    	
    	dataFile += inputName.getText() + ";";
    	dataFile += inputCity.getText() + ";";
    	dataFile += inputStreet.getText() + ";";
    	// Line breaks in the notes become <br> so the notes stay on one line of the file;
    	// SetOutputs turns them back into line breaks.
    	dataFile += (inputNotes.getText()).toString().replace("\n", "<br>") + ";";
    	dataFile += UserData[4] + ";";
    	dataFile += UserData[5] + ";";
    	dataFile += inputSiteNumber.getText() + ";";
    	dataFile += "\n";
    	
    	dataFile += DeviceNameSerial[0] + ";";
    	dataFile += DeviceNameSerial[1] + ";";
    	dataFile += "\n";
    	int i;
    	for (i = 0; i < Units.length; i++) {
    		dataFile += Units[i] + ";";
    	}
    	dataFile += "\n";
    	for (i = 0; i < Values.length; i++) {
    		dataFile += Values[i] + ";";
    	}
    	dataFile += "\n";
    	// Engineerdata is null only when the file had no fifth line; an empty fifth line reads as
    	// "" and is written back as an empty line.
    	if (Engineerdata != null)
    		dataFile += Engineerdata + "\n";
    	
    	try {
			// Opening the FileWriter empties the file, which is why the full content is assembled
			// first.
			FileWriter realFile = new FileWriter(filename);
			BufferedWriter out = new BufferedWriter(realFile);
			out.write(dataFile);
			out.close();
            Toast.makeText(this, getString(R.string.FileSaved) + filename, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	void SetDataFromIntent() {
		int i;
		int DataLength = getIntent().getIntExtra("DataLength", 1);
		data = new EcomProtocol.Data[DataLength];
		for (i = 0; i < DataLength; i++) {
			data[i] = (EcomProtocol.Data) getIntent().getSerializableExtra("Data" + i);
		}
	}
	
	/**
	 * Fills the form from the loaded arrays; each index here is the position DoSave writes that
	 * field back to.
	 */
	void SetOutputs() {
    	TextView ViewName = (TextView)findViewById(R.id.inputName);
    	TextView ViewStreet = (TextView)findViewById(R.id.inputStreet);
    	TextView ViewCity = (TextView)findViewById(R.id.inputCity);
    	TextView ViewNotes = (TextView)findViewById(R.id.inputNotes);
    	TextView ViewSiteNumber = (TextView)findViewById(R.id.inputSiteNumber);
    	TextView outputSaveDevice = (TextView)findViewById(R.id.outputSaveDevice);
    	TextView outputSaveSn = (TextView)findViewById(R.id.outputSaveSerialnumber);
    	
    	ViewName.setText(UserData[0]);
    	ViewCity.setText(UserData[1]);
    	ViewStreet.setText(UserData[2]);
    	ViewNotes.setText(UserData[3].replace("<br>", "\n"));
    	// Older files have no site number column
    	if (UserData.length >= 7) {
    		ViewSiteNumber.setText(UserData[6]);
    	} else {
    		ViewSiteNumber.setText("");
    	}
    	// The device name and serial are only shown; DoSave writes them from DeviceNameSerial, not
    	// from these views.
    	outputSaveDevice.setText(DeviceNameSerial[0]);
    	outputSaveSn.setText(DeviceNameSerial[1]);
    }
}
