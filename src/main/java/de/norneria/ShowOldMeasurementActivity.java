/*
 * Shows one saved measurement file as two swipeable cards, one for measured values and one for
 * user and site details, and lets the user export it. onCreate attaches one fling detector to both
 * card layouts, reads the file path from the "EcomFilename" intent extra and passes it to
 * ShowOldValuesFrom. ShowOldValuesFrom parses the file's first four semicolon-separated lines,
 * builds one row per value through AddValue, and adds two position dots. MyGestureDetector flips
 * the ViewFlipper and moves the highlighted dot, using CurrentView as the index it shares with
 * ShowOldValuesFrom. Export runs through two nested dialogs, CSV or PDF and then show or send,
 * before launching an app chooser.
 */
package de.norneria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import de.norneria.das.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public class ShowOldMeasurementActivity extends Activity {
	
	/**
	 * Fling limits in MotionEvent units (pixels, and pixels per second for velocity): horizontal
	 * travel must exceed 20, vertical drift may not exceed 500, and horizontal speed must exceed
	 * 50.
	 */
	private static final int SWIPE_MIN_DISTANCE = 20;    
    private static final int SWIPE_MAX_OFF_PATH = 500;
    private static final int SWIPE_THRESHOLD_VELOCITY = 50;
    /**
     * Text size for the name and value text in each AddValue row; the unit text keeps its smaller
     * style size.
     */
    private static final int TEXTSIZE = 27;
    
    /**
     * Index of the card on show, and of the dot highlighted in positionLayout; onFling keeps it
     * within 0 to the flipper's child count minus one.
     */
    private int CurrentView = 0;
    
    /**
     * A single detector and listener pair serves both card layouts, so a fling on either card
     * flips the whole ViewFlipper.
     */
    private GestureDetector gestureDetector;
    private View.OnTouchListener gestureListener;
	
	@Override
	public void onBackPressed() {
		 // Starts the list screen explicitly and finishes this one, so this screen is not left on
		 // the back stack.
		 Intent in = new Intent(this, ShowOldMeasurementsActivity.class);
	     startActivity(in);
	     finish();     
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oldmeasurement);
        
        // Gesture detection        
        gestureDetector = new GestureDetector(this, new MyGestureDetector());        
        gestureListener = new View.OnTouchListener() {            
            public boolean onTouch(View arg0, MotionEvent event) {
                // Every touch event is forwarded; the detector's result is returned, so the view's
                // own handling runs whenever the detector does not consume the event.
                return gestureDetector.onTouchEvent(event);
            }
        };

        LinearLayout vf = (LinearLayout)findViewById(R.id.LinearMeasurementView);
        // SimpleOnGestureListener does not claim ACTION_DOWN, so the clickable view has to consume
        // it instead; otherwise the layout would receive no later MOVE and UP events and onFling
        // would never fire.
        vf.setClickable(true);
        vf.setOnTouchListener(gestureListener);
        LinearLayout vf1  = (LinearLayout)findViewById(R.id.LinearMetadataView);
        vf1.setClickable(true);
        vf1.setOnTouchListener(gestureListener);
        
        // getExtras() returns null when the intent has no extras, so the starting intent must
        // carry "EcomFilename"; the value is used as a plain file path.
        String filename = getIntent().getExtras().getString("EcomFilename");
        
        // show all values of measurement done
        ShowOldValuesFrom(filename);
        
        Button buttonEdit = (Button) findViewById(R.id.buttonEdit);
        buttonEdit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
              		
            	// Reads the same extra again and passes it to EditActivity; this screen finishes
            	// so that returning from the editor does not land on a stale view.
            	String filename = getIntent().getExtras().getString("EcomFilename");
            	Intent in = new Intent(buttonEdit.getContext(), EditActivity.class);
				in.putExtra("EcomFilename", filename);
				startActivity(in);
				finish();
            }
          });
        
        Button buttonExport = (Button) findViewById(R.id.buttonExport);
        buttonExport.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	            	
            	// Handles the first dialog, where positive means CSV and negative means PDF (see
            	// the builder below). Each branch opens a second dialog whose positive button
            	// shows the file and whose negative button sends it.
            	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            	    public void onClick(DialogInterface dialog, int which) {
            	        switch (which){
            	        // PDF branch. Both inner cases build the PDF before handing filename +
            	        // ".pdf" to another app.
            	        case DialogInterface.BUTTON_NEGATIVE: {
            	        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    	        public void onClick(DialogInterface dialog, int which) {
                    	            switch (which){
                    	            case DialogInterface.BUTTON_POSITIVE: {
                    	            	Toast toastC = Toast.makeText(ShowOldMeasurementActivity.this, "Datei speichern", Toast.LENGTH_LONG);
            	    					toastC.show();

            	    					// A fresh lookup of the intent extra; it holds the same
            	    					// path as in onCreate.
            	    					final String filename = getIntent().getExtras().getString("EcomFilename");

            	    					// Constructed only for its effect; the object is not kept.
            	    					// The intent below expects the output at the path plus
            	    					// ".pdf".
            	    					new CreatePdf(filename, ShowOldMeasurementActivity.this);
            	    					
            	    					try 
            	                        { 
            	    							String extension = "pdf"; 
            	    							MimeTypeMap mime = MimeTypeMap.getSingleton();
            	    							// The MIME type comes from MimeTypeMap for the "pdf"
            	    							// extension, whereas the send case hard-codes
            	    							// "application/pdf".
            	    							String type = mime.getMimeTypeFromExtension(extension); 
            	    							
            	    							Intent intent = new Intent(Intent.ACTION_VIEW); 
            	                            File file = new File(filename + ".pdf"); 
            	                            intent.setDataAndType(Uri.fromFile(file), type); 
            	                                               
            	                            startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_sendto_app)));
            	                        } 
            	                        catch (ActivityNotFoundException e) {} 
            	                                                                                                                                                                                          
            	    					Toast toastSave = Toast.makeText(ShowOldMeasurementActivity.this, "Datei gespeichert", Toast.LENGTH_SHORT);
            	    					toastSave.show();
                    	            } break;

                    	            case DialogInterface.BUTTON_NEGATIVE: {
                    	            	Toast toastC = Toast.makeText(ShowOldMeasurementActivity.this, "Datei speichern", Toast.LENGTH_LONG);
            	    					toastC.show();

            	    					final String filename = getIntent().getExtras().getString("EcomFilename");

            	    					new CreatePdf(filename, ShowOldMeasurementActivity.this);
            	    					
            	    					try 
            	                        {
            	            	            Intent i = new Intent(Intent.ACTION_SEND); 
            	            	            i.setType("application/pdf"); 
            	            	            i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filename + ".pdf")); 
            	
            	            	            startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_sendto_app)));
            	                        } 
            	                        catch (ActivityNotFoundException e) {} 
            	                                                                                                                                                                                          
            	    					Toast toastSave = Toast.makeText(ShowOldMeasurementActivity.this, "Datei gespeichert", Toast.LENGTH_SHORT);
            	    					toastSave.show();                    	            	
                    	            } break;
                    	            }
                    	        }
                    	    };

                    	    AlertDialog.Builder builder = new AlertDialog.Builder(ShowOldMeasurementActivity.this);
                    	    builder.setMessage(R.string.showorsend).setPositiveButton(R.string.show, dialogClickListener)
                    	        .setNegativeButton(R.string.sendto, dialogClickListener).show();
            	            
            	        } break;

            	        // CSV branch: the measurement file itself is shared or opened as it is,
            	        // with no conversion and no CreatePdf call.
            	        case DialogInterface.BUTTON_POSITIVE: {
            	        	
            	        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                    	        public void onClick(DialogInterface dialog, int which) {
                    	            switch (which){
                    	            case DialogInterface.BUTTON_NEGATIVE: {

                    	            	try 
                    	                { 
                    	            		String filename = getIntent().getExtras().getString("EcomFilename");
                    	    				
                    	            		Intent i = new Intent(Intent.ACTION_SEND); 
                    	            		i.setType("application/csv"); 
                    	            		// Unlike the PDF branch, no extension is appended; the
                    	            		// stored file is sent directly with type
                    	            		// "application/csv".
                    	            		i.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + filename)); 
                    	
                    	            		startActivity(Intent.createChooser(i, getResources().getString(R.string.choose_sendto_app)));
                    	                } 
                    	                catch (ActivityNotFoundException e) {} 
                    	            	                    	            	
                    	            } break;

                    	            case DialogInterface.BUTTON_POSITIVE: {

                    	            	try 
                        	            { 
                        	            	String extension = "csv"; 
                    	            		MimeTypeMap mime = MimeTypeMap.getSingleton();
                    	            		// getMimeTypeFromExtension returns null if the
                    	            		// platform has no mapping for "csv", and then the
                    	            		// intent carries only the data URI.
                    	            		String type = mime.getMimeTypeFromExtension(extension); 

                    	            		String filename = getIntent().getExtras().getString("EcomFilename");
                    	            		
                    	            		Intent intent = new Intent(Intent.ACTION_VIEW); 
                        	            	File file = new File(filename);
                        	            	intent.setDataAndType(Uri.fromFile(file), type);

                        	            	startActivity(Intent.createChooser(intent, getResources().getString(R.string.choose_sendto_app)));
                        	            } 
                        	            catch (ActivityNotFoundException e) {} 
                    	            	
                    	            } break;
                    	            }
                    	        }
                    	    };

                    	    AlertDialog.Builder builder = new AlertDialog.Builder(ShowOldMeasurementActivity.this);
                    	    builder.setMessage(R.string.showorsend).setPositiveButton(R.string.show, dialogClickListener)
                    	        .setNegativeButton(R.string.sendto, dialogClickListener).show();
            	        	
            	        } break;
            	        }
            	    }
            	};

            	// Entry dialog: positive is CSV and negative is PDF. Its listener builds the
            	// second-level dialog on demand.
            	AlertDialog.Builder builder = new AlertDialog.Builder(ShowOldMeasurementActivity.this);
            	builder.setMessage(R.string.ExcelOrPdf)
            	    .setPositiveButton(R.string.csv, dialogClickListener)
            	    .setNegativeButton(R.string.pdf, dialogClickListener).show();            	
            }
          });
        
        Button buttonBack = (Button) findViewById(R.id.buttonDone);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
            	// Done behaves like the back key: it reopens the list screen and finishes.
            	Intent in = new Intent(ShowOldMeasurementActivity.this, ShowOldMeasurementsActivity.class);
				startActivity(in);
				finish();
            }
          });
    }
    
    // when sliding to the side of one card
    // animation will performed
    class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
        /**
         * The vertical check runs first, so a mostly vertical drag is rejected. Example: e1.x=300,
         * e2.x=250 with velocityX=-800 gives 50 > 20 and 800 > 50, so it is a right-to-left swipe
         * and showNext runs. Any exception is swallowed, and false is always returned.
         */
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            try {
            	
            	ViewFlipper fv = (ViewFlipper)ShowOldMeasurementActivity.this.findViewById(R.id.oldmeasurementBottomView);
                if (Math.abs(e1.getY() - e2.getY()) > SWIPE_MAX_OFF_PATH)
                    return false;
                // right to left swipe
                if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                    
                	fv.setOutAnimation(ShowOldMeasurementActivity.this, R.anim.view_transition_out_left);                    
                    fv.setInAnimation(ShowOldMeasurementActivity.this, R.anim.view_transition_in_left);
                    fv.showNext();
                    
                    LinearLayout positionLayout = (LinearLayout)findViewById(R.id.positionLayout);
					// The dot at the old index is dimmed before the index moves, so exactly one
					// dot stays full.
					ImageView positionImage = (ImageView)positionLayout.getChildAt(CurrentView);
					positionImage.setImageDrawable(getResources().getDrawable(R.drawable.graypoint));
					
                    CurrentView = CurrentView + 1;
                    // Wraps forward to match ViewFlipper.showNext. With two cards, index 1 becomes
                    // 2, which is >= 2, so it resets to 0.
                    if(CurrentView >= fv.getChildCount())
                    	CurrentView = 0;
                    
                    positionImage = (ImageView)positionLayout.getChildAt(CurrentView);
					positionImage.setImageDrawable(getResources().getDrawable(R.drawable.fullpoint));
                }  else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                	
                	fv.setOutAnimation(ShowOldMeasurementActivity.this, R.anim.view_transition_out_right); 
                	fv.setInAnimation(ShowOldMeasurementActivity.this, R.anim.view_transition_in_right);
                	fv.showPrevious();
                	
                	LinearLayout positionLayout = (LinearLayout)findViewById(R.id.positionLayout);
					ImageView positionImage = (ImageView)positionLayout.getChildAt(CurrentView);
					positionImage.setImageDrawable(getResources().getDrawable(R.drawable.graypoint));
					
                	CurrentView = CurrentView - 1;
                	// Wraps backward to match showPrevious: an index of 0 becomes -1 and then
                	// childCount - 1.
                	if(CurrentView < 0)
                		CurrentView = fv.getChildCount() - 1;
                	
                	positionImage = (ImageView)positionLayout.getChildAt(CurrentView);
					positionImage.setImageDrawable(getResources().getDrawable(R.drawable.fullpoint));
                }                
            } catch (Exception e) {                
            }
            // Reports the fling as not consumed even when a flip happened.
            return false;
        }        
    }
    
    // read out the values and display them in the card
    private void ShowOldValuesFrom(String filename){
    	
    	// Expects at least four lines: user data, "device name;serial", units as "Name[unit]"
    	// entries, and values, each split on ";". A missing line or field throws, the exception is
    	// printed, and the screen keeps whatever was built up to that point.
    	BufferedReader reader;
		try {
			reader = new BufferedReader(new FileReader(new File(filename)));
			
	    	String UserData = reader.readLine();
	    	
	    	// UserData_ fields used: 0 name, 1 city, 2 street, 3 notes and 6 an optional site
	    	// number. String.split drops trailing empty fields, so a line ending in ";;" yields
	    	// fewer entries.
	    	String[] UserData_ = UserData.split(";");
	    	
	    	String DeviceNameSerial = reader.readLine();
	    	String[] DeviceNameSerial_ = DeviceNameSerial.split(";");
	    	
	    	String Units = reader.readLine();
	    	String[] Units_ = Units.split(";");
	    	
	    	String Values = reader.readLine();    	
	    	String[] Values_ = Values.split(";");
	    	
	    	TextView labelName = (TextView)findViewById(R.id.labelName);
	    	TextView textName = (TextView)findViewById(R.id.textName);
	    	TextView textId = (TextView)findViewById(R.id.textId);
	    	TextView textDate = (TextView)findViewById(R.id.textDate);
	    	
	    	labelName.setText(UserData_[0]);
	    	textName.setText(DeviceNameSerial_[0]);
	    	textId.setText(DeviceNameSerial_[1]);
	    	
	    	File f = new File(filename);
	    	// The date shown is the file's last-modified time, not a value stored in the file.
	    	textDate.setText(DateFormat.format("dd.MM.yyyy kk:mm", f.lastModified()) + "Uhr");
	    	
	    	LinearLayout positionLayout = (LinearLayout)findViewById(R.id.positionLayout);
	    	
	    	// Dots are added in card order: the first is full because card 0 is shown first, and
	    	// point1 below is gray for the metadata card. onFling indexes these dots by
	    	// CurrentView.
	    	ImageView point = new ImageView(this);
	    	point.setPadding(10, 10, 10, 10);
			point.setImageDrawable(getResources().getDrawable(R.drawable.fullpoint));
			positionLayout.addView(point);
			
			CurrentView = CurrentView + 1;
	    	
	    	// The number of values drives the loop, so Units_ needs at least as many entries. "["
	    	// is escaped because split takes a regex. Example: "Flow[l/s]" splits into "Flow" and
	    	// "l/s]", which gives name "Flow" and unit "l/s". An entry with no "[" throws an index
	    	// error.
	    	for(int i = 0; i < Values_.length; i++){
	    		String[] Unit = Units_[i].split("\\[");
	    		AddValue(Unit[0], Values_[i], Unit[1].replace("]", ""));
	    	}
	    	
	    	LinearLayout valueListingVert = (LinearLayout)findViewById(R.id.LinearMetadataView);
	    	
	    	TextView ViewName = new TextView(this);
	    	TextView ViewStreet = new TextView(this);
	    	TextView ViewCity = new TextView(this);
	    	TextView ViewLabelNotes = new TextView(this);
	    	TextView ViewNotes = new TextView(this);
	    	TextView ViewSiteNumber = new TextView(this);
	    	
	    	ViewName.setText(UserData_[0]);
	    	ViewCity.setText(UserData_[1]);
	    	ViewStreet.setText(UserData_[2]);
	    	ViewLabelNotes.setText(R.string.notes);
        	// Notes store line breaks as "<br>"; these become real newlines for the TextView.
        	ViewNotes.setText(UserData_[3].replace("<br>", "\n"));
        	
        	// The site number is the seventh field and is optional; with fewer fields the view is
        	// still added, but empty.
        	if(UserData_.length >= 7){
	        	String siteN = UserData_[6];
	        	ViewSiteNumber.setText(siteN);	        	
        	}else{
        		ViewSiteNumber.setText("");
        	}
        	
	    	ViewName.setTypeface(null, Typeface.BOLD);
	    	ViewLabelNotes.setTypeface(null, Typeface.BOLD);
	    	
	    	ViewName.setTextSize(20);
	    	ViewStreet.setTextSize(20);
	    	ViewCity.setTextSize(20);
	    	ViewSiteNumber.setTextSize(20);
	    	ViewLabelNotes.setTextSize(20);
	    	ViewNotes.setTextSize(18);	    	
	    	
	    	ViewName.setTextColor(Color.BLACK);
	    	ViewStreet.setTextColor(Color.BLACK);
	    	ViewCity.setTextColor(Color.BLACK);
	    	ViewSiteNumber.setTextColor(Color.BLACK);
	    	ViewLabelNotes.setTextColor(Color.BLACK);
	    	ViewNotes.setTextColor(Color.BLACK);	     
	    	
	    	ViewName.setPadding(20, 30, 20, 0);
	    	ViewStreet.setPadding(20, 0, 20, 0);
	    	ViewCity.setPadding(20, 0, 20, 0);
	    	ViewSiteNumber.setPadding(20, 0, 20, 0);
	    	ViewLabelNotes.setPadding(20, 50, 20, 0);
	    	ViewNotes.setPadding(20, 0, 20, 0);	 	    	
	    	
	    	// Display order is name, street (field 2), city (field 1), site, notes label, then
	    	// notes, which differs from the field order in the file.
	    	valueListingVert.addView(ViewName);
	    	valueListingVert.addView(ViewStreet);
	    	valueListingVert.addView(ViewCity);
	    	valueListingVert.addView(ViewSiteNumber);	    	
	    	valueListingVert.addView(ViewLabelNotes);
	    	valueListingVert.addView(ViewNotes);	
	    	
	    	valueListingVert.setBackgroundColor(0xffd2d2d2);
	    	
	    	ImageView point1 = new ImageView(this);
	    	point1.setPadding(10, 10, 10, 10);
			point1.setImageDrawable(getResources().getDrawable(R.drawable.graypoint));
			positionLayout.addView(point1);
			
			// Resets the shared index so it matches the first card and the full dot after loading.
			CurrentView = 0;
			reader.close();
	    	
		} catch (Exception e1) {
			e1.printStackTrace();
		}        	   	
    }
    
    // adds one value row of the measurement
    private void AddValue(String Name, String Value, String Unit){
    	
    	// LinearLayout defaults to horizontal, so name, value and unit sit side by side in one
    	// row, which is appended to the measurement card with a separator line under it.
    	LinearLayout valueListing = new LinearLayout(this);
    	TextView ValueName = new TextView(this);
    	TextView ValueValue = new TextView(this);
    	TextView ValueUnit = new TextView(this);
    	
    	// Gives the name a layout weight of 0.5, so it takes part of the row's spare width.
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 0.5f);
    	ValueName.setLayoutParams(params);
    	
    	// These params are for the row's parent, which is also a LinearLayout, so the weight
    	// applies there.
    	params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT, 0.5f);
    	valueListing.setLayoutParams(params);
    	
    	// The text appearance is set before the color and size, because setTextAppearance would
    	// overwrite color and size applied earlier. Name and value then take TEXTSIZE, while the
    	// unit keeps the Small style size.
    	ValueName.setTextAppearance(this, android.R.style.TextAppearance_Large);
    	ValueValue.setTextAppearance(this, android.R.style.TextAppearance_Large);
    	ValueUnit.setTextAppearance(this, android.R.style.TextAppearance_Small);
    	
    	// A minimum width keeps the unit column from collapsing when the unit text is short or
    	// empty.
    	ValueUnit.setMinimumWidth(50);
    	
    	ValueName.setTextColor(Color.BLACK);
    	ValueValue.setTextColor(getResources().getColor(R.color.cooperateblue));
    	ValueUnit.setTextColor(getResources().getColor(R.color.cooperateblue));
    	
    	ValueName.setTextSize(TEXTSIZE);
    	ValueValue.setTextSize(TEXTSIZE);
        
        ValueName.setText(Name);
        ValueValue.setText(Value);
        ValueUnit.setText(Unit);
        
        valueListing.setBackgroundResource(R.drawable.back);
        
        // Looked up on each call. Rows and separators are added in call order, so values appear in
        // file order.
        LinearLayout valueListingVert = (LinearLayout)findViewById(R.id.LinearMeasurementView);
        valueListing.setPadding(15, 5, 10, 5);
        ValueValue.setPadding(5, 0, 5, 0);
        
        valueListing.addView(ValueName);
        valueListing.addView(ValueValue);
        valueListing.addView(ValueUnit);
        
    	valueListingVert.addView(valueListing);
    	
    	ImageView backLine = new ImageView(this);
    	backLine.setImageDrawable(getResources().getDrawable(R.drawable.backline));
    	valueListingVert.addView(backLine);
    }
                    
	/**
	 * Returns false unconditionally and reads no state.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}
}
