/*
 * Collects location details and notes for a measurement passed in the launching intent, and writes
 * them with the device data to a new CSV file in a DAS folder on external storage. onCreate reads
 * the device name and serial, SetDataFromIntent loads the entries Data0 onward counted by
 * DataLength, and SetOutputs shows the device. Save runs DoSave and opens the measurement list
 * only when the file was written. Back and the back key return to DasActivity without saving.
 */
package de.norneria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import de.norneria.das.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.Locale;

public class SaveActivity extends Activity {
	private static final String TAG = "SaveActivity";
	/* Variablendeklarationen */
	EcomProtocol.Data[] data = null;
	String DeviceName = "";
	String DeviceSn = "";
	
	@Override
    public void onBackPressed() {
    	Intent in = new Intent(this, DasActivity.class);
		startActivity(in);
		finish();
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.save);
        DeviceName = getIntent().getExtras().getString("EcomDevice");
        DeviceSn = getIntent().getExtras().getString("EcomSn");

        Button buttonSave = (Button)findViewById(R.id.buttonDone);
        buttonSave.setOnClickListener(new View.OnClickListener() {  
        	public void onClick(View v) {
        		if (!DoSave()) return;
            	Intent in = new Intent(SaveActivity.this, ShowOldMeasurementsActivity.class);
        		startActivity(in);
        		finish();
        	}  	
        });
        
        Button buttonBack = (Button)findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {  
        	public void onClick(View v) {
            	Intent in = new Intent(SaveActivity.this, DasActivity.class);
        		startActivity(in);
        		finish();	
        	}  	
        });
        
        SetDataFromIntent();
        SetOutputs();
    }


	/**
	 * Returns false when the file could not be written, so the form stays open.
	 */
	private boolean DoSave() {
    	String dataFile = "";
    	int i;
    	
    	//Get Coordinates
		int GeoLat = 0;
		int GeoLon = 0;
    	LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    	if(locationManager != null){
	    	Criteria criteria = new Criteria();
    		criteria.setAccuracy(Criteria.ACCURACY_COARSE);
    		// true limits the choice to enabled providers; coarse accuracy is enough here.
    		String provider = locationManager.getBestProvider(criteria, true);
    		if( provider != "" && provider != null){
    			// Only the cached fix is read and no new position is requested, so it can be old.
    			Location location = locationManager.getLastKnownLocation(provider);
    			if(location != null){
    			    // Degrees are scaled by one million and the cast cuts off the rest, so
    			    // 52.5200089 becomes 52520008.
    			    GeoLat = (int)(location.getLatitude()*1000000);
    			    GeoLon = (int)(location.getLongitude()*1000000);
    			}
    		}
    	}
    	
    	TextView inputName = (TextView)findViewById(R.id.inputName);
    	TextView inputCity = (TextView)findViewById(R.id.inputCity);
    	TextView inputZip = (TextView)findViewById(R.id.inputZip);
    	TextView inputStreet = (TextView)findViewById(R.id.inputStreet);
    	TextView inputNumber = (TextView)findViewById(R.id.inputNumber);
    	TextView inputNotes = (TextView)findViewById(R.id.inputNotes);
    	TextView inputSiteNumber = (TextView)findViewById(R.id.inputSiteNumber);
    	
    	dataFile += inputName.getText() + ";";
    	// Zip and city, and street and house number, are joined with a space into one field each;
    	// EditActivity edits each pair as a single field.
    	dataFile += inputZip.getText() + " " + inputCity.getText() + ";";
    	dataFile += inputStreet.getText() + " " + inputNumber.getText() + ";";
    	dataFile += (inputNotes.getText()).toString().replace("\n", "<br>") + ";";
    	dataFile += GeoLat + ";";
    	dataFile += GeoLon + ";";
    	dataFile += inputSiteNumber.getText() + ";";
    	dataFile += "\n";
    	
    	dataFile += DeviceName + ";";
    	dataFile += DeviceSn + ";";
    	dataFile += "\n";
    	// Only entries that are present and shown get a column; the values loop below uses the
    	// same filter, so headers and values line up.
    	for (i = 0; i < data.length; i++) {
    		if (data[i] != null) {
    			if (data[i].Shown == true) {
    				dataFile += data[i].Name + "[" + data[i].Unit + "];";
    			}
    		}
    	}
    	dataFile += "\n";
    	// The '.' in GetCommaValue's text is swapped for the default locale's separator, so under
    	// a German locale "12.5" is written as "12,5"; with ';' separating fields, the comma needs
    	// no quoting.
    	DecimalFormatSymbols d = DecimalFormatSymbols.getInstance(Locale.getDefault());
    	char decimalSeparator = d.getDecimalSeparator();
    	
    	for (i = 0; i < data.length; i++) {
    		if (data[i] != null) {
    			if (data[i].Shown == true) {
    				dataFile += EcomProtocol.GetCommaValue(data[i]).replace('.', decimalSeparator) + ";";
    			}
    		}
    	}
    	dataFile += "\n";
    	// An unshown last entry contributes its StringValue as a fifth line. EditActivity keeps
    	// this line unchanged.
    	if (data[data.length-1] != null && data[data.length-1].Shown == false) {
    		dataFile += data[data.length-1].StringValue;
    	}
    	// This newline is always written, so a file without engineer text still ends with an empty
    	// fifth line.
    	dataFile += "\n";
    	Calendar c = Calendar.getInstance();
    	File SaveDir = new File(Environment.getExternalStorageDirectory().toString() + "/DAS");
    	// mkdir does nothing when DAS already exists, and its result is not checked, so a folder
    	// that cannot be created surfaces as the IOException below.
    	SaveDir.mkdir();
    	// The name is the date and the 24-hour time, each part padded, for example 20261212_1305ECOM.csv.
    	String FilePath = SaveDir.toString() + "/" + String.format(Locale.US, "%d%02d%02d_%02d%02dECOM.csv", c.get(Calendar.YEAR),
    			c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
    	try {
			// The file is encoded as UTF-8 regardless of the platform default.
			Writer realFile = new OutputStreamWriter(new FileOutputStream(FilePath), StandardCharsets.UTF_8);
			BufferedWriter out = new BufferedWriter(realFile);
			Log.d(TAG, "Write to" + FilePath + ".");
			Log.d(TAG, "Data:\n" + dataFile);
			out.write(dataFile);
			out.close();
            Toast.makeText(this, getString(R.string.FileSaved) + FilePath, Toast.LENGTH_LONG).show();
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(this, getString(R.string.FileNotSaved) + FilePath, Toast.LENGTH_LONG).show();
			// false keeps the form open with its entries for another try.
			return false;
		}
		return true;
	}

	/**
	 * Entries arrive as Serializable extras named Data0, Data1 and so on; a missing one stays
	 * null, and DoSave skips it. Without DataLength, the array has one slot.
	 */
	void SetDataFromIntent() {
		int i;
		int DataLength = getIntent().getIntExtra("DataLength", 1);
		data = new EcomProtocol.Data[DataLength];
		for (i = 0; i < DataLength; i++) {
			data[i] = (EcomProtocol.Data) getIntent().getSerializableExtra("Data" + i);
		}
	}
	
	void SetOutputs() {
    	TextView outputSaveDevice = (TextView)findViewById(R.id.outputSaveDevice);
    	TextView outputSaveSn = (TextView)findViewById(R.id.outputSaveSerialnumber);
    	
    	outputSaveDevice.setText(DeviceName);
    	outputSaveSn.setText(DeviceSn);
    }
}
