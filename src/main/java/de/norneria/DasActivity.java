/*
 * Runs the live measurement screen: it connects to an instrument through EcomProtocol on a worker
 * thread, builds paged display blocks for the values listed in the values file, and refreshes them
 * about 250 ms after each update. Control passes through the Handler: Connect posts the device
 * setup, which starts GetFirstValues, whose result builds the pages in SetFirstValues, which
 * schedules GetValues. Each values message updates the screen in FillValues and schedules the next
 * read, so polling is a chain of one-shot timer tasks that ends when a round posts no values
 * message. Worker threads and the UI share the EcomProtocol instance, deviceSetup, and the
 * CancelTimer and WannaSave flags. Setting WannaSave makes the next read append a hidden entry,
 * after which FillValues hands the data to SaveActivity; a failed connection or read switches the
 * screen to the not-found panel.
 */
package de.norneria;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.norneria.EcomProtocol.Data;
import de.norneria.EcomProtocol.DeviceID;
import de.norneria.EcomProtocol.DeviceSetup;
import de.norneria.ValuesOrder.Values;
import de.norneria.das.R;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Displays a bunch of values on an activity
 */
@SuppressLint("HandlerLeak")
public class DasActivity extends Activity
{

	/**
	 * Message codes posted to handle by the worker threads and the click listeners; handleMessage
	 * dispatches on each of them.
	 */
	public static final int MESSAGE_GOTSETUP = 1;
	public static final int MESSAGE_CONNECTIONFAILED = 2;
	public static final int MESSAGE_GOTVALUES = 3;
	private static final int MESSAGE_GOTFIRSTVALUES = 4;
	public static final int MESSAGE_GOTCOSTATUS = 7;
	private static final int TINYNUMBERFONT = 20;
	private static final int SMALLNUMBERFONT = 25;
	private static final int BIGNUMBERFONT = 32;
	/**
	 * Offsets added to a display block's base id to reach its parts; addDisplayWithId assigns them
	 * and changeDisplayOfId looks them up, so both must use the same set.
	 */
	private static final int VALUEIDOFTOP = 1;
	private static final int VALUEIDOFBOTTOM = 2;
	private static final int VALUEIDOFNAME = 3;
    /**
     * Base added to every display block id, keeping block ids apart from the small page column
     * ids.
     */
    protected static final int MINID = 20000;
	private static final int VALUEIDOFVALUE = 4;
	private static final int VALUEIDOFUNIT = 5;
	private static final int VALUEIDOFMAXVALUE = 6;
    /**
     * Which values to show and in what order; PrepareFirstStart replaces it with the parsed values
     * file, and this default stays only if reading or parsing throws.
     */
    private ValuesOrder ShowValues = new ValuesOrder(this);
	/**
	 * Checked at the start of each GetValues round; when true the round returns without posting,
	 * so FillValues does not run and the polling chain ends. SetFirstValues sets it back to false.
	 */
	public boolean CancelTimer = false;
    /**
     * Set by the end-measurement button; makes GetValues append a hidden Lines entry and
     * FillValues switch to SaveActivity.
     */
    private boolean WannaSave = false;


	/**
	 * One horizontal layout per page of up to 32 displays, added in page order.
	 */
	ArrayList<LinearLayout> MeasurementViews = new ArrayList<LinearLayout>(0);
	/**
	 * Pages built so far; addDisplayWithId finds the newest page's columns from Viewcount-1.
	 */
	int Viewcount = 0;

	EcomProtocol ep = null;
	/**
	 * Total display blocks built; it decides when SetFirstValues starts a new page and when
	 * addDisplayWithId switches column.
	 */
	private int MeasureCount = 0;
	/**
	 * Index of the page whose position dot is drawn full.
	 */
	private int CurrentView = 0;
	/**
	 * Each Timer runs its tasks on its own background thread, so the device reads in GetValues and
	 * GetCoPurgeStatus happen away from the UI thread.
	 */
	private Timer ReadAllValues = new Timer();
	private Timer ReadCoPurgeStatus = new Timer();
	/**
	 * Mirrors the CO purge icon; flipped by the purge button and set again from every
	 * MESSAGE_GOTCOSTATUS.
	 */
	private boolean coPurgeEnabled = false;
	protected static final int WLAN_TIMEOUT = 10000;

	@Override
	protected void onPause() {
		super.onPause();
        // Once the activity is finishing, the process is ended, which also stops the timer threads
        // and any worker thread still talking to the device.
        if (isFinishing()) { android.os.Process.killProcess(android.os.Process.myPid()); }
	}

	@Override
	public void onBackPressed() {
        // A connection attempt still running is cancelled before the process is ended.
        ep.CancelConnect();
        android.os.Process.killProcess(android.os.Process.myPid());
	}
	

	@Override
    public void onCreate(Bundle savedInstanceState) 
    {
        // The layout must exist before DoStartConnection looks up its views, ep must exist before
        // any listener or thread uses it, and the values file is loaded before the connection
        // thread is started.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.measurement);
        ep = new EcomProtocol(this);
		PrepareFirstStart();
		DoStartConnection();
    }

	/**
	 * Resets the header to no device, wires the buttons and the paging gesture, shows the spinner
	 * and starts Connect on a new thread; start-up then continues in handle once Connect posts its
	 * result.
	 */
	private void DoStartConnection()
	{
		CancelTimer = false;
	    TextView SerialText = (TextView)findViewById(R.id.outputSerialnumber);
		RadioButton buttonConnect = (RadioButton)findViewById(R.id.outputConnectedTo);
	    Button buttonEndMeasurement = (Button) findViewById(R.id.buttonEndMeasurement);
        Button buttonMenu = (Button) findViewById(R.id.buttonMenu);
        buttonConnect.setText(R.string.noDevice);
        SerialText.setText("Ser.: " + getString(R.string.noDevice));
        // A search still running is cancelled, CancelTimer stops the next poll round, and the
        // pages and print line are cleared before switching to the old-measurements list.
        buttonMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Only an unfinished connection is cancelled; an established link is not touched
            	// here.
            	if (ep != null && !ep.isConnected()) {
            		ep.CancelConnect();
            	}
                CancelTimer = true;
                RadioButton ConnectionButton = (RadioButton)findViewById(R.id.outputConnectedTo);
                ConnectionButton.setChecked(false);
                WannaSave=false;
                RelativeLayout positionLayout = (RelativeLayout) findViewById(R.id.printLine);
                positionLayout.removeAllViews();
                LinearLayout fv = (LinearLayout) findViewById(R.id.MeasurementBottomView);
                fv.removeAllViews();
                Intent in = new Intent(DasActivity.this, ShowOldMeasurementsActivity.class);
                startActivity(in);
                finish();
            }
        });

        ImageView buttonPrint = (ImageView)findViewById(R.id.buttonPrint);
        buttonPrint.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(v.getContext(), R.string.printing, Toast.LENGTH_LONG).show();
                CancelTimer = true;
                Thread tPrint = new Thread(new enablePrinting());
                tPrint.start();
                CancelTimer = false;
            }
        });

        ImageView buttonCoPurge = (ImageView) findViewById(R.id.buttonCoPurge);
        buttonCoPurge.setOnClickListener(new OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		Message msg = Message.obtain();
                msg.what = DasActivity.MESSAGE_GOTCOSTATUS;
                // The local flag flips first and a GOTCOSTATUS message with the new state is
                // posted at once, so the icon changes before the device command on the worker
                // thread has finished; the device's own state is only read back by
                // GetCoPurgeStatus.
                coPurgeEnabled = !coPurgeEnabled;
        		if (coPurgeEnabled) {
        			Thread tCo = new Thread(new enableCoPurging());
        			tCo.start();
        			msg.arg1 = 1;
        		} else {
        			Thread tCo = new Thread(new disableCoPurging());
        			tCo.start();
        			msg.arg1 = 0;
        		}
                handle.sendMessage(msg);
        	}
        });
        
        // The end button stays disabled until SetFirstValues has built the displays and started
        // polling.
        buttonEndMeasurement.setEnabled(false);
        buttonEndMeasurement.setBackgroundResource(R.drawable.button_large_black_inactive);
        buttonEndMeasurement.setOnClickListener(new OnClickListener()
        {
			@Override
			public void onClick(View v) {
				// One press disables the button and sets WannaSave; the save itself happens in
				// FillValues after the next read round stores the hidden Lines entry.
				Button buttonEndMeasurement = (Button) findViewById(R.id.buttonEndMeasurement);
				buttonEndMeasurement.setBackgroundResource(R.drawable.button_large_black_active);
				buttonEndMeasurement.setEnabled(false);
                WannaSave=true;
			}
        });

        ImageView buttonDisplay = (ImageView)findViewById(R.id.buttonDisplay);
        buttonDisplay.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // As with the menu button, polling stops before switching to DisplayActivity; here
                // the pages themselves are not removed.
                CancelTimer = true;
                RadioButton ConnectionButton = (RadioButton)findViewById(R.id.outputConnectedTo);
                ConnectionButton.setChecked(false);
                WannaSave=false;
                RelativeLayout positionLayout = (RelativeLayout) findViewById(R.id.printLine);
                positionLayout.removeAllViews();
                Intent in = new Intent(DasActivity.this, DisplayActivity.class);
                startActivity(in);
                finish();
            }
        });
		HorizontalScrollView horScroll = ((HorizontalScrollView)findViewById(R.id.MeasurementViewHorizontalscroll));
		// Remembers where a touch started, keeps parent views from taking a mostly horizontal
		// drag, and on release snaps the scroll position to half-screen steps.
		horScroll.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HorizontalScrollView horScroll = ((HorizontalScrollView)v);
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					StartX = event.getRawX();
					StartY = event.getRawY();
				}
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					float xDiff = Math.abs(event.getRawX()-StartX);
                    float yDiff = Math.abs(event.getRawY()-StartY);
                    // When sideways movement exceeds vertical movement the parents are told not to
                    // intercept, so the drag stays with this scroll view; otherwise they may take
                    // it.
                    if (xDiff > yDiff) {
						horScroll.requestDisallowInterceptTouchEvent(true);
					} else {
						horScroll.requestDisallowInterceptTouchEvent(false);	
					}
				}
				// Returning true only for the up event means the scroll view's own touch handling
				// skips it, so its fling does not run against the snap below; down and move events
				// still reach it.
				boolean running = false; 
					if (event.getAction() == MotionEvent.ACTION_UP)
				{
					Display display = getWindowManager().getDefaultDisplay();
					int DisplayWidth = display.getWidth();
					int ScrollX = horScroll.getScrollX();
					// This rounds the scroll offset to a whole number of half screen widths and
					// snaps to it. Example: with a width of 800 and a scrollX of 900, 900/400 =
					// 2.25 rounds to 2, so the view snaps to 800. Only even half steps (whole
					// pages) move the position dot, and CurrentView becomes the page index
					// HalfWidths/2. Before the first page is built there is no dot to move.
					int HalfWidths = Math.round(ScrollX / ((float)DisplayWidth/2));
					horScroll.smoothScrollTo((DisplayWidth/2)*HalfWidths, horScroll.getScrollY());
					running = true;
					LinearLayout positionLayout = (LinearLayout) findViewById(R.id.positionLayout);
					if ((HalfWidths % 2) == 0 && positionLayout.getChildCount() > 0) {

						ImageView positionImage = (ImageView) positionLayout.getChildAt(CurrentView);
						positionImage.setImageDrawable(getResources().getDrawable(R.drawable.graypoint));
						CurrentView = HalfWidths/2;
						positionImage = (ImageView) positionLayout.getChildAt(CurrentView);
						positionImage.setImageDrawable(getResources().getDrawable(R.drawable.fullpoint));
					}
				}

				return running;
			}
        });

        // The spinner and a non-clickable connection indicator show the search until
        // SetFirstValues or NotConnected changes them.
        ProgressBar pConnecting = (ProgressBar) findViewById(R.id.progressConnecting);
        pConnecting.setVisibility(View.VISIBLE);

		buttonConnect.setChecked(false);
        buttonConnect.setClickable(false);

        WifiManager wManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi being off only shows a hint; the connection thread is started either way.
        if (!wManager.isWifiEnabled()) {
            Toast.makeText(this, getString(R.string.waitforwifi),Toast.LENGTH_LONG).show();
        }

        Thread tConnect = new Thread(new Connect());
        tConnect.start();
		
	}


	/**
	 * Loads the values file from private storage if a file there ends with its name, otherwise
	 * copies the bundled asset into private storage; either way the text is parsed into
	 * ShowValues.
	 */
	private void PrepareFirstStart()
	{
		
    	String[] PrivateFiles = fileList();
    	String ValuesIni = getString(R.string.ValuesIni);  
    	
		for(int i = 0; i < PrivateFiles.length; i++ )
    	{
			
    		// The method returns after the first matching name even if reading it fails, so once a
    		// private file exists the asset is never copied again.
    		if (PrivateFiles[i].endsWith(ValuesIni))
    		{
				InputStream ValuesIniStream;
				try {
					ValuesIniStream = openFileInput(ValuesIni);
	    			int Input = 0;
	    			String StrInput = "";
	    			// read() returns -1 at the end, which ends the loop. Each byte becomes one
	    			// char, so multi-byte text is not decoded.
	    			while (Input != -1)
	    			{
	    				Input = ValuesIniStream.read();
	    				if (Input == -1) break;
	    				StrInput = StrInput + (char)Input;
	    			}
	    			ValuesIniStream.close();
                    ShowValues = new ValuesOrder(StrInput, this);
				} catch (Exception e) {
					e.printStackTrace();
				}
    			return;
    		}
    	} 	
		
    	// Prepare first start
    	try 
    	{
    		// On first start, the bundled asset is copied into private storage while it is parsed.
    		InputStream ValuesIniStream = getAssets().open(ValuesIni);
    		// MODE_PRIVATE replaces any existing file, and the bytes written are the same ones
    		// parsed, so the next start reads back the same text. A missing asset is only printed,
    		// and ShowValues keeps its default.
    		FileOutputStream fos = openFileOutput(ValuesIni, Context.MODE_PRIVATE);
    		int Input = 0;
			String StrInput = "";
    		while (Input != -1)
			{
				Input = ValuesIniStream.read();
				if (Input == -1) break;
				StrInput = StrInput + (char)Input;
    			fos.write(Input);
			}
    		fos.close();
    		ValuesIniStream.close();
            ShowValues = new ValuesOrder(StrInput, this);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    	
	}
	
	/**
	 * Passes the device name and serial text from the header, plus every entry of ep's stored data
	 * as Data0 to Data(n-1) with DataLength n, to SaveActivity, then finishes this screen. That
	 * data ends with the hidden Lines entry that FillValues checked before calling here.
	 */
	private void ShowSave() {
	    RadioButton ConnectionButton = (RadioButton)findViewById(R.id.outputConnectedTo);
	    TextView outputSerial = (TextView)findViewById(R.id.outputSerialnumber);
        Intent in = new Intent(this, SaveActivity.class);
        Toast.makeText(this, "Preparing measurement...", Toast.LENGTH_SHORT).show();
        in.putExtra("EcomDevice", ConnectionButton.getText());
        in.putExtra("EcomSn", outputSerial.getText());
		Data[] data = ep.GetData();
		in.putExtra("DataLength", data.length);
		for (int i = 0; i< data.length; i++) {
			in.putExtra("Data"+i, data[i]);			
		}		
        startActivity(in);
        finish();
	}

    /**
     * One poll round on the ReadAllValues timer thread: reads every shown value, applies the
     * device's unit settings, stores the results in ep and posts them. It does not reschedule
     * itself; FillValues does that after the screen update.
     */
    private class GetValues extends TimerTask
    {
        public void run()
        {
        	if (CancelTimer) { return; }
            try
            {

            Message msg = Message.obtain();

            int ValueCount = 0;
            Values[] values = ShowValues.getValues();
			if (values == null) { // User has not set values in Values.ini
				msg.what = MESSAGE_CONNECTIONFAILED;
				handle.sendMessage(msg);
			} else {

			
            // Null entries are left out of the count.
            for (int i = 0; i < values.length; i++)
                if (values[i]!=null && values[i].Shown) 
                		ValueCount++;
            // With nothing shown the round posts nothing, which also ends the polling.
            if (ValueCount == 0) return;

           	// Reads follow the order of the values list, so data positions match the display ids
           	// that SetFirstValues built from the same order.
           	Data[] data = new Data[ValueCount];
            int ii = 0;
            for (int i = 0; i < values.length; i++)
                if (values[i].Shown)
                {
                    data[ii] = ep.GetValue(values[i].Index);
                    ii++;
                }
    		// These indices get a °F unit when the device reports Fahrenheit, as in GetFirstValues.
    		if (deviceSetup.Fahrenheit() != 0) { 
    			for (int i = 0; i < data.length; i++) {   
    				switch(data[i].Index) {
    					case 10:
    					case 11:	    						
    					case 12:	    						
    					case 30:	    						
    					case 76:
    					case 255:
    						data[i].Unit = "°F";	    						
    						break;
    				}
    			}
    		}

    		// The same index-based adjustments as in GetFirstValues are made on every round, so
    		// values keep their units and decimals from one refresh to the next.
    		if (deviceSetup.LowNoxVersion() != 0) {
    			for (int i = 0; i < data.length; i++) {   
    				switch(data[i].Index) {
    					case 5:
    					case 6:	    						
	    				case 40:	    						
	    				case 41:	    						
	    				case 78:
    						data[i].Deci = 1;	    						
    						break;
    				}
    			}
    		}

    		String[] units = new String[] {"ppm", "mg/m3", "mg/kWh", "mg/MJ", "ppm/N", "mg/N"};
            String unit;
            // deviceSetup.Unit() picks the unit text for the indices below; a number past the end
            // of the list falls back to ppm. Example: 1 gives mg/m3, 9 gives ppm.
            if (deviceSetup.Unit() < units.length) {
            	unit = units[deviceSetup.Unit()];
            } else {
            	unit = units[0];
            }
            for (int i = 0; i < data.length; i++) {   
            	switch(data[i].Index) {
            		case 33:
            		case 40:
            		case 41:
            		case 42:
            		case 78:
            		case 79:
            		case 80:
            			data[i].Unit = unit;
	    				break;
            	}
	    	}
            		    		
    		// The stored last values are replaced by this round's data in the same order; ShowSave
    		// and FillValues read them back through GetData.
    		ep.ClearLastValues();
    		for (int ic = 0; ic < data.length; ic++)
    		{
    			ep.AddValue(data[ic]);
            }

            // While saving, one extra string read is appended as a hidden entry named Lines; its
            // Shown = false is what FillValues tests for on the last stored entry.
            if (WannaSave)
            {
                Data Lines = ep.GetStringValue("04", "05");
                Lines.Name = "Lines";
                Lines.Shown = false;
                ep.AddValue(Lines);
            }

            // The message carries only the shown data, not the Lines entry.
            msg.what = MESSAGE_GOTVALUES;
            msg.obj = data;
            handle.sendMessage(msg);

			}

            }
            catch (Exception e)
            {
                // A failed read, such as a lost connection, ends the polling with the not-found panel.
                handle.sendEmptyMessage(MESSAGE_CONNECTIONFAILED);
            }
        } // Run
    } // Task

    /**
     * Reads the device's status once, 5 s after the setup arrives, and posts it as GOTCOSTATUS so
     * the icon follows the device.
     */
    private class GetCoPurgeStatus extends TimerTask {
        public void run() {
            
            try {
            Message msg = Message.obtain();
            String Answer = ep.SendcommandGetAnswer("05", "17");
            // Characters 8 to 11 of the answer are read as a 16-bit hex word, and bit 0x4000 marks
            // CO purging on. A short answer or bad hex is caught, so the icon stays as it is.
            Answer = Answer.substring(8, 12);
            int CoPurgeStatus = Integer.parseInt(Answer, 16);
            msg.what = MESSAGE_GOTCOSTATUS;
            if ((CoPurgeStatus & 0x4000) == 0x4000) {
            	// CoPurging enabled
            	msg.arg1 = 1;
            } else {
            	msg.arg1 = 0;
            }
            handle.sendMessage(msg);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Runs once on its own thread after the setup arrives; it reads the shown values like a
     * GetValues round, then posts MESSAGE_GOTFIRSTVALUES so SetFirstValues builds the displays. It
     * never adds the Lines entry.
     */
    private class GetFirstValues implements Runnable
    {
        public void run()
        {
        
        	int ValueCount = 0;
            Values[] values = ShowValues.getValues();

            if (values == null) { // User has not set values in Values.ini
                Message msg = Message.obtain();
                msg.what = MESSAGE_CONNECTIONFAILED;
                handle.sendMessage(msg);
            } else {

                for (int i = 0; i < values.length; i++)
                    if (values[i]!=null && values[i].Shown)
                        ValueCount++;
                if (ValueCount == 0) return;

                Data[] data = new Data[ValueCount];
                int ii = 0;
                for (int i = 0; i < values.length; i++)
                    if (values[i].Shown)
                    {
                        data[ii] = ep.GetValue(values[i].Index);
                        ii++;
                    }

                // values for the corresponding oxygen
                String o2string = "";
                Data VBezugO2 = ep.GetValue("C3");
                Data VBezugO2Unit = ep.GetValue("C4");
                if (VBezugO2Unit.Value.intValue() == 0) {
                    o2string = "";
                }
                if (VBezugO2Unit.Value.intValue() == 1) {
                    o2string = "";
                }
                if (VBezugO2Unit.Value.intValue() == 2) {
                    o2string = "";
                }
                if (VBezugO2Unit.Value.intValue() == 3) {
                    o2string = "";
                }
                if (VBezugO2Unit.Value.intValue() == 4) {
                    o2string = "ppm "+(VBezugO2.Value.intValue()/10.0)+"%";
                }
                if (VBezugO2Unit.Value.intValue() == 5) {
                    o2string = "mg/M3 "+(VBezugO2.Value.intValue()/10.0)+"%";
                }
        		// The same Fahrenheit, low-NOx and unit adjustments as in GetValues apply, so the
        		// first screen matches later refreshes.
        		if (deviceSetup.Fahrenheit() != 0) {
        			for (int i = 0; i < data.length; i++) {
        				switch(data[i].Index) {
	    					case 10:
	    					case 11:	    						
	    					case 12:	    						
	    					case 30:	    						
	    					case 76:
            				case 255:
	    						data[i].Unit = "°F";	    						
	    						break;
        				}
        			}
        		}

        		if (deviceSetup.LowNoxVersion() != 0) {
        			for (int i = 0; i < data.length; i++) {
        				switch(data[i].Index) {
	    					case 5:
	    					case 6:	    						
		    				case 40:	    						
		    				case 41:	    						
		    				case 78:
	    						data[i].Deci = 1;	    						
	    						break;
        				}
        			}
        		}

        		String[] units = new String[] {"ppm", "mg/m3", "mg/kWh", "mg/MJ", "ppm/N", "mg/N"};
                String unit;
                if (deviceSetup.Unit() < units.length) {
                	unit = units[deviceSetup.Unit()];
                } else {
                	unit = units[0];
                }
                for (int i = 0; i < data.length; i++) {
                	switch(data[i].Index) {
	            		case 33:
	            		case 40:
	            		case 41:
	            		case 42:
	            		case 78:
	            		case 79:
	            		case 80:
	            			data[i].Unit = unit;
		    				break;
	            	}
		    	}
                		    		
        		// ep keeps this first set as its last values until the first GetValues round
        		// replaces it.
        		ep.ClearLastValues();
        		for (int ic = 0; ic < data.length; ic++)
        		{
        			ep.AddValue(data[ic]);
                }

                Message msg = Message.obtain();
                msg.what = MESSAGE_GOTFIRSTVALUES;
                msg.obj = data;
                handle.sendMessage(msg);

            }
        }
    }

	/**
	 * Set on the UI thread when MESSAGE_GOTSETUP arrives and read by GetFirstValues and GetValues,
	 * which only start after that assignment.
	 */
	private DeviceSetup deviceSetup = null;
	/**
	 * Runs on its own thread from DoStartConnection; on success it saves the host it reached and
	 * posts the device setup, on any failure it posts MESSAGE_CONNECTIONFAILED.
	 */
	private class Connect implements Runnable
	{
			
		public void run()
		{
			Message msg  = Message.obtain();

            // Any earlier link is dropped first, so each start begins from a disconnected
            // protocol.
            ep.Disconnect();
            SharedPreferences settings;
            SharedPreferences.Editor editor;
            
            // A stored host is tried first with the long timeout. If that fails, the host is
            // cleared and a search runs. Every failure path clears the host, so the next start
            // searches again.
            try {
                // getPreferences(0) is this activity's private preference file, where the last
                // working host is kept under the key Host.
                settings = getPreferences(0);
                String OldHost = settings.getString("Host", "");
                if (!"".equals(OldHost)) {
                	ep.ConnectTo(OldHost, EcomProtocol.MAXTIMEOUT);
                	if (!ep.isConnected()) {
                        editor = settings.edit();
                        editor.putString("Host", "");
                        editor.apply();
                        ep.SearchForDeviceAndConnect("", getApplicationContext());
                	}
                } else {
                    ep.SearchForDeviceAndConnect("", getApplicationContext());
                }
            
	            if(ep.isConnected())
	            {

                    // Saving the reached host lets the next start try it directly before
                    // searching.
                    editor = settings.edit();
                    editor.putString("Host", ep.GetConnectedhost());
                    editor.apply();
	                // The setup is read here because it is a device call; the UI thread only
	                // stores the result.
	                DeviceSetup ds = ep.GetSetup();

	                msg.what = MESSAGE_GOTSETUP;
	                msg.obj = ds;
	                handle.sendMessage(msg);	                
	            }
	            else
	            {           
                    editor = settings.edit();
                    editor.putString("Host", "");
                    editor.apply();
	                handle.sendEmptyMessage(MESSAGE_CONNECTIONFAILED);		                
	            }
			} catch (Exception e) {
	            settings = getPreferences(0);
                editor = settings.edit();
                editor.putString("Host", "");
                editor.apply();
	            handle.sendEmptyMessage(MESSAGE_CONNECTIONFAILED);		                
			}

		}
    }

	/**
	 * Each device command runs on its own short thread, so the click handler returns without
	 * waiting for the device.
	 */
	private class enablePrinting implements Runnable
	{
		@Override
		public void run() {
			ep.Print();		
		}
	}
	
	private class enableCoPurging implements Runnable
	{
		@Override
		public void run() {
			ep.CoPurge(true);		
		}
	}

	private class disableCoPurging implements Runnable
	{
		@Override
		public void run() {
			ep.CoPurge(false);		
		}
	}
	
	/**
	 * Created while the activity is constructed on the main thread, so it is bound to the main
	 * looper and every message is handled on the UI thread; this is where the workers' results
	 * reach the views.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handle = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			// Once the setup arrives, the first full read starts at once and a single status read
			// is set for 5000 ms later.
			if (msg.what == MESSAGE_GOTSETUP) {					
                deviceSetup = (DeviceSetup) msg.obj;
				Thread tGetFirstValues = new Thread(new GetFirstValues());
				tGetFirstValues.start();
				ReadCoPurgeStatus.schedule(new GetCoPurgeStatus(), 5000);
			}
			// Posted by Connect on failure, by GetValues and GetFirstValues when no values list
			// exists, and by a failed poll round.
			if (msg.what == MESSAGE_CONNECTIONFAILED) {
				NotConnected();
			}
			if (msg.what == MESSAGE_GOTVALUES)
            {
                LinearLayout bottom = (LinearLayout) findViewById(R.id.MeasurementBottomView);
				FillValues((Data[])(msg.obj), bottom);
            }
            if (msg.what == MESSAGE_GOTFIRSTVALUES) {
            	SetFirstValues(deviceSetup, (Data[]) (msg.obj));
            }
            // Comes from the purge button with the state it just set, or from GetCoPurgeStatus
            // with the device's state; either way the flag and icon follow arg1.
            if (msg.what == MESSAGE_GOTCOSTATUS) {
            	int status = msg.arg1;
            	ImageView buttonCoPurge = (ImageView)findViewById(R.id.buttonCoPurge);
            	if (status > 0) {
            		// CoPurge enabled
            		coPurgeEnabled = true;
            		buttonCoPurge.setImageResource(R.drawable.copurge_enab);
            	} else {
            		coPurgeEnabled = false;
            		buttonCoPurge.setImageResource(R.drawable.copurge);
            	}            	
            }
			super.handleMessage(msg);
		}
	};

	private float StartX = 0;
	private float StartY = 0;
	View.OnTouchListener gestureListener;
	Intent i;

	/**
	 * Finishes the connect step on the UI thread: shows the device id and serial, builds one
	 * display block per shown value on pages of at most 32, marks the first page dot, enables
	 * ending the measurement and starts polling.
	 */
	void SetFirstValues(DeviceSetup setup, Data data[])
	{

        ProgressBar pConnecting = (ProgressBar) findViewById(R.id.progressConnecting);
        pConnecting.setVisibility(View.GONE);
		RadioButton buttonConnect = (RadioButton)findViewById(R.id.outputConnectedTo);		
		TextView SerialText = (TextView)findViewById(R.id.outputSerialnumber);
        Button buttonEndMeasurement = (Button) findViewById(R.id.buttonEndMeasurement);
        DeviceID DevID = ep.GetDeviceId();
		buttonConnect.setText(DevID.DeviceId);
        buttonConnect.setChecked(true);
        buttonConnect.setClickable(true);

        // Serial numbers
        if (setup != null)
        {
        	String s = "Ser.: " + setup.Serialnumber() + " V" + DevID.HighVersion + "." + DevID.LowVersion;
            s = s + " ecom connect WiFi V1.705";
            SerialText.setText(s);
        }

		LinearLayout fv = (LinearLayout) findViewById(R.id.MeasurementBottomView);

		Display display = getWindowManager().getDefaultDisplay();
		// Example: 40 shown values give two pages; MeasureCount 0 and 32 each start a page,
		// because addDisplayWithId increments MeasureCount after every block.
		int MaxDisplaysOnView = 32;
		for (int i = 0; i < data.length; i++)
        {
			if (data[i] != null && data[i].Shown)
			{
				if (MeasureCount % MaxDisplaysOnView == 0) {
					LinearLayout positionLayout = (LinearLayout) findViewById(R.id.positionLayout);
					ImageView point = new ImageView(this);
					point.setPadding(10,10,10,10);
					point.setImageDrawable(getResources().getDrawable(R.drawable.graypoint));
					// The dots follow the page order, so the child at index 0, marked full after
					// the loop, is the first page's.
					positionLayout.addView(point);

					// Each page is a left column, a one-pixel divider and a right column; both
					// columns take 199 px plus an equal share of the spare width, and get ids from
					// the page number so addDisplayWithId can find them.
					LinearLayout.LayoutParams paramColumn = new LinearLayout.LayoutParams(199, LinearLayout.LayoutParams.MATCH_PARENT, 1.0F);
					LinearLayout MeasurementBottomLayout = new LinearLayout(this);
					LinearLayout MeasurementRightColumn = new LinearLayout(MeasurementBottomLayout.getContext());
					LinearLayout MeasurementLeftColumn = new LinearLayout(MeasurementBottomLayout.getContext());
                    ImageView backSideLine = new ImageView(MeasurementBottomLayout.getContext());
                    backSideLine.setImageDrawable(getResources().getDrawable(R.drawable.backsideline));
                    backSideLine.setLayoutParams(new ViewGroup.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));

					MeasurementRightColumn.setOrientation(LinearLayout.VERTICAL);
					MeasurementLeftColumn.setOrientation(LinearLayout.VERTICAL);

					MeasurementLeftColumn.setLayoutParams(paramColumn);
					MeasurementRightColumn.setLayoutParams(paramColumn);

					MeasurementLeftColumn.setId(Viewcount*10 + 1);
					MeasurementRightColumn.setId(Viewcount*10 + 2);

					MeasurementBottomLayout.addView(MeasurementLeftColumn);
                    MeasurementBottomLayout.addView(backSideLine);
					MeasurementBottomLayout.addView(MeasurementRightColumn);

					MeasurementViews.add(MeasurementBottomLayout);
					// A minimum width of one screen makes each page fill the view, which the
					// half-width snapping in the touch listener relies on.
					MeasurementBottomLayout.setMinimumWidth(display.getWidth());
					fv.addView(MeasurementBottomLayout);
					Viewcount++;
				}
				// The base id is i*10 + MINID, so each display block takes ten ids and never
				// overlaps the next one, given the six offsets used in addDisplayWithId. Column
				// ids are Viewcount*10 + 1 or 2, which stay below MINID while there are fewer than
				// 2000 pages. changeDisplayOfId rebuilds the same base from the same index i, so
				// both loops must go over the same data order.
				addDisplayWithId(i*10 + MINID, data[i].Name, EcomProtocol.GetCommaValue(data[i]),data[i].Unit, data[i].Maxvalue, fv.getContext());				
			}
		}         
		// Dot 0 belongs to the first page, matching the starting value 0 of CurrentView.
		LinearLayout positionLayout = (LinearLayout) findViewById(R.id.positionLayout);
		ImageView positionImage = (ImageView) positionLayout.getChildAt(0);
		positionImage.setImageDrawable(getResources().getDrawable(R.drawable.fullpoint));
		// Polling begins 250 ms later; from here on each FillValues schedules the next round.
		CancelTimer=false;
        buttonEndMeasurement.setEnabled(true);
        buttonEndMeasurement.setBackgroundResource(R.drawable.button_large_black);
        ReadAllValues.schedule(new GetValues(), 250L);
    }

	/**
	 * Which column of the newest page gets the next block; addDisplayWithId flips it every four
	 * blocks.
	 */
	boolean LeftLine = true;
	/**
	 * Runs on the UI thread for each MESSAGE_GOTVALUES: it either hands over to saving, or resizes
	 * the pages and writes the new values into the existing blocks; in both cases it schedules the
	 * next poll round 250 ms later.
	 */
	private void FillValues(Data data[], View BottomView)
	{
        // While saving, a values message whose read added the hidden "Lines" entry hands the last
        // data to SaveActivity and finishes, instead of updating the screen.
        if (WannaSave && !ep.GetData()[ep.GetData().length - 1].Shown) {
            ShowSave();
        } else {
            Display display = getWindowManager().getDefaultDisplay();
            // Every page's minimum width is set again to the current display width, so pages keep
            // filling one screen if that width changes.
            for(int i = 0; i < ((LinearLayout) BottomView).getChildCount(); i++) {
                LinearLayout MeasurementBottomLayout = (LinearLayout) ((LinearLayout) BottomView).getChildAt(i);
                MeasurementBottomLayout.setMinimumWidth(display.getWidth());
            }
            for (int i = 0; i < data.length; i++)
            {
                if (data[i] != null && data[i].Shown)
                {
                    changeDisplayOfId(BottomView, i*10 + MINID, data[i].Name, EcomProtocol.GetCommaValue(data[i]),data[i].Unit, data[i].Maxvalue);
                }
            }
        }
		// Timer.schedule throws IllegalStateException once the timer has been cancelled; the round
		// is then simply not scheduled.
		try {
			ReadAllValues.schedule(new GetValues(), 250L);
		} catch (IllegalStateException ise) {
			// Ignored by intention
		}	
		
	}

    public void changeDisplayOfId(View BottomView, int Id, String ValueName, String ValueValue, String ValueUnit, int MaxValue)
    {
        // The name, value, unit and bar views sit at the same offsets from Id as in addDisplayWithId.
        // Example: for data index 2 the base is 20020, so the views are 20023 to 20026.
        // A missing view or a failing setter is swallowed, so a value whose display was never
        // built leaves the screen unchanged instead of stopping the refresh.
        try {
        TextView outputName = (TextView)BottomView.findViewById(Id + VALUEIDOFNAME);
        TextView outputValue = (TextView)BottomView.findViewById(Id + VALUEIDOFVALUE);
        TextView outputUnit = (TextView)BottomView.findViewById(Id + VALUEIDOFUNIT);
        ProgressBar outputMaxvalue = (ProgressBar) BottomView.findViewById(Id + VALUEIDOFMAXVALUE);
		outputName.setText(ValueName);
		outputValue.setText(ValueValue);
		outputUnit.setText(ValueUnit);
		outputMaxvalue.setMax(MaxValue);
		outputMaxvalue.setProgress(Math.round(Float.parseFloat(ValueValue)));
		outputMaxvalue.setSecondaryProgress(Math.round(Float.parseFloat(ValueValue)));
		} catch (Exception e) {

        }
	}

	/**
	 * Drops the link and replaces the measurement pages with the not-found panel. Because no
	 * FillValues follows, no further poll round is scheduled.
	 */
	private void NotConnected() {
		ep.Disconnect();
		RadioButton ConnectionButton = (RadioButton) findViewById(R.id.outputConnectedTo);
		ConnectionButton.setChecked(false);
		WannaSave = false;
		LinearLayout fv = (LinearLayout) findViewById(R.id.MeasurementBottomView);
		fv.removeAllViews();
		RelativeLayout positionView = (RelativeLayout) findViewById(R.id.printLine);
		positionView.setVisibility(View.GONE);
		LinearLayout InstrumentView = (LinearLayout) findViewById(R.id.InstrumentNotFoundView);
		InstrumentView.setVisibility(View.VISIBLE);
		Button buttonEndMeasurement = (Button) findViewById(R.id.buttonEndMeasurement);
		buttonEndMeasurement
				.setBackgroundResource(R.drawable.button_large_black_inactive);
		ProgressBar pConnecting = (ProgressBar) findViewById(R.id.progressConnecting);
		pConnecting.setVisibility(View.GONE);
	}

    /**
     * Builds one display block, a framed box with the name on top, the value in large text and a
     * row holding the bar and unit, gives each part its id from Id, and appends it to a column of
     * the newest page.
     */
    private void addDisplayWithId(int Id, String ValueName, String ValueValue, String ValueUnit, int MaxValue, Context context) {
		LinearLayout.LayoutParams paramMatchWidth = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		LinearLayout main = new LinearLayout(context);
        LinearLayout tableTop = new LinearLayout(context);
        LinearLayout tableBottom = new LinearLayout(context);
        TextView outputName = new TextView(context);
        TextView outputValue = new TextView(context);
        TextView outputUnit = new TextView(context);
        ProgressBar outputMaxvalue = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
        ImageView backLine = new ImageView(context);
        backLine.setImageDrawable(getResources().getDrawable(R.drawable.backline));

        outputMaxvalue.setIndeterminate(false);

        main.setId(Id);
        main.setLayoutParams(paramMatchWidth);
        outputName.setPadding(10, 0, 0, 0);
        outputValue.setPadding(0, 0, 10, 0);
        tableBottom.setPadding(10,0,10,0);
        outputMaxvalue.setPadding(0,0,10,0);
        main.setPadding(5,2,5,2);

        // Id for top part
        tableTop.setId(Id + VALUEIDOFTOP);
        // Id for bottom part
        tableBottom.setId(Id + VALUEIDOFBOTTOM);

        outputName.setId(Id + VALUEIDOFNAME);
		outputValue.setId(Id + VALUEIDOFVALUE);
        outputUnit.setId(Id + VALUEIDOFUNIT);
        outputMaxvalue.setId(Id + VALUEIDOFMAXVALUE);

        main.setBackgroundColor(Color.WHITE);
        outputValue.setTextSize(TypedValue.COMPLEX_UNIT_DIP, BIGNUMBERFONT);
        outputName.setTextColor(Color.BLACK);
        outputUnit.setTextColor(getResources().getColor(R.color.cooperateblue));
        outputValue.setTextColor(getResources().getColor(R.color.cooperateblue));
        outputName.setLayoutParams(paramMatchWidth);
        outputValue.setLayoutParams(paramMatchWidth);
        outputName.setGravity(Gravity.TOP);
        outputValue.setGravity(Gravity.RIGHT);
        outputUnit.setGravity(Gravity.RIGHT);

        
        outputName.setText(ValueName);
        outputValue.setText(ValueValue);
        outputUnit.setText(ValueUnit);
        outputMaxvalue.setMax(MaxValue);
        
        outputMaxvalue.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.1f));
        // The bar is shown only when MaxValue is positive, and its progress is the value rounded:
        // 12.6 gives 13 out of MaxValue. A value text that does not parse leaves the bar at zero.
        if (MaxValue > 0)
        {
            try {
                Float temp = Float.parseFloat(ValueValue);
                outputMaxvalue.setProgress(Math.round(temp));
                outputMaxvalue.setSecondaryProgress(Math.round(temp));
            } catch (Exception e) {
                // Parsing failed
            }
        }
        else
        {
            outputMaxvalue.setVisibility(View.INVISIBLE);
        }

        // Counted before the column choice and the flip below, so blocks 1 to 4 of a page go left,
        // 5 to 8 right, 9 to 12 left, and so on; 32 blocks make eight flips, so each new page
        // starts on the left again.
        MeasureCount++;

        tableBottom.addView(outputMaxvalue);
        tableBottom.addView(outputUnit);

        main.setOrientation(LinearLayout.VERTICAL);
        main.addView(outputName);
        main.addView(outputValue);
        main.addView(tableBottom);
        main.setBackgroundResource(R.drawable.back);

		LinearLayout sv = (LinearLayout) findViewById(R.id.MeasurementBottomView);
        LinearLayout MBottomRow;
        // Viewcount was already increased when the page was made, so Viewcount-1 is the newest
        // page, whose columns carry ids (Viewcount-1)*10 + 1 and + 2.
        if (LeftLine)
            MBottomRow = (LinearLayout) sv.findViewById(((Viewcount-1)*10)+1);
        else
            MBottomRow = (LinearLayout) sv.findViewById(((Viewcount-1)*10)+2);

		if ((MeasureCount % 4) == 0) { LeftLine = !LeftLine; }
        MBottomRow.addView(main);
        // A divider image follows each block in its column.
        MBottomRow.addView(backLine);
	}

}
