/*
 * Lets the user choose which measured values are shown and in what order. On start it loads the
 * saved order from a private file into a ValuesOrder and lists the names in a drag-sort list. A 25
 * ms timer keeps each row's check mark in step with that object's Shown flags. Sort switches
 * between drag mode and tap-to-toggle mode, and Done writes the list order and flags back to the
 * same file before returning to DasActivity.
 */
package de.norneria;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.mobeta.android.dslv.DragSortItemView;
import com.mobeta.android.dslv.DragSortListView;

import de.norneria.das.R;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class DisplayActivity extends Activity 
{
	/**
	 * Backs the adapter, so the drop listener's remove and insert reorder this list as well.
	 */
	ArrayList<String> Units = null;
	/**
	 * Used as it is when no saved file is found; onCreate replaces it when one is.
	 */
	ValuesOrder ShowValues = new ValuesOrder(this);
	private ArrayAdapter<String> adapter;
	private Timer DoCheckstates = new Timer();
	
	@Override
	public void onBackPressed()
	{
    	// Back goes to DasActivity without writing the file, and finish takes this screen off the
    	// back stack.
    	Intent in = new Intent(this, DasActivity.class);
    	startActivity(in);
    	finish();
	}
	
	@Override
	protected void onDestroy()
	{
		// The refresh timer would otherwise go on firing for a screen that is gone.
		DoCheckstates.cancel();
		super.onDestroy();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.display);
        String[] PrivateFiles = fileList();
        String ValuesIni = this.getString(R.string.ValuesIni);
   		for(int i=0; i < PrivateFiles.length; i++)
   		{
   			//Find the same File in Private Storage
   			if(PrivateFiles[i].endsWith(ValuesIni))
   			{
   				try
   				{
   					InputStream ValuesIniStream = openFileInput(ValuesIni);
   					int Input = 0;
   					String StrInput = "";
					// Bytes are read one at a time and turned into chars, so only single-byte text
					// survives unchanged. The -1 at the end is not part of the text.
					while(Input != -1)
					{
						Input=ValuesIniStream.read();
						if(Input == -1) break;
						StrInput += (char)Input;
					}
					ValuesIniStream.close();
					// The whole text is handed to ValuesOrder for parsing; a read failure leaves
					// the default object from the field.
					ShowValues = new ValuesOrder(StrInput,this);
   				}
   				catch(Exception e)
   				{
   					e.printStackTrace();
   				}		
   			}
   		}
		//Set onClickListener on the Buttons
        Button SortButton = (Button) findViewById(R.id.buttonSort);
        SortButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{           
				DragSortListView list = (DragSortListView) findViewById(R.id.UnitOrderList);	
				Button DoneButton = (Button) findViewById(R.id.buttonDone);
				Button SortButton = (Button) findViewById(R.id.buttonSort);
				//When Sort or Done is clicked enable or disable drag and drop mode
				if(list.isDragEnabled())
				{
					// Leaving drag mode hides the handles and lets taps toggle values again.
					list.setDragEnabled(false);
					// Done is hidden while dragging is enabled.
					DoneButton.setVisibility(View.VISIBLE);
					SortButton.setText(R.string.Sort);
					// getChildCount covers only rows that currently have views, so only those rows
					// are changed.
					for(int i=0;i<list.getChildCount();i++)
					{
						 ((DragSortItemView)list.getChildAt(i)).getChildAt(0).findViewById(R.id.drag_handle).setVisibility(View.GONE);
					}
					//Enable ClickEvent for added items of the Listview
					list.setOnItemClickListener(new ItemClickListenerOrderView());
				}
				else
				{
					// Entering drag mode removes the item listener, so a tap while sorting cannot
					// flip a value.
					list.setDragEnabled(true);	
					DoneButton.setVisibility(View.INVISIBLE);
					SortButton.setText(R.string.done);
					for(int i=0;i<list.getChildCount();i++)
					{
						((DragSortItemView)list.getChildAt(i)).getChildAt(0).findViewById(R.id.drag_handle).setVisibility(View.VISIBLE);
					}
					list.setOnItemClickListener(null);
				}
			} 
        	});
        Button DoneButton = (Button) findViewById(R.id.buttonDone);
        DoneButton.setOnClickListener(new View.OnClickListener()
        {
			public void onClick(View v) 
			{           
				DoSaveNewOrder();	    		
			} 
        	});
        ShowUnits(); 
	}
	
	//Function for Saving the new Order 
	private void DoSaveNewOrder()
	{
		ValuesOrder.Values[] data = ShowValues.getValues();
		String ValuesIni = this.getString(R.string.ValuesIni);
		try
    	{
    		OutputStream ValuesIniStream = openFileOutput(ValuesIni,MODE_PRIVATE);
    		String datastr = "";
    		// Rows are written in list order, and each is matched to its entry by name. For rows
    		// "Temp" (Index 2, shown) then "Hum" (Index 0, hidden), the text is
    		// "Temp\t2\tX\r\nHum\t0\tO", with no line break after the last row. A name that
    		// matches several entries writes one line per entry.
    		for (int i=0;i < adapter.getCount(); i++)
    		{
    			for(int j=0; j< data.length; j++)
    			{
    				//When the current value is found write value in the Ini for Saving Order
    				if(adapter.getItem(i).contentEquals(data[j].Name))
    				{
    					datastr += data[j].Name + "\t" + data[j].Index;
    					if(data[j].Shown)
    					{
    						datastr += "\tX";
    					}
    					else
    					{
    						datastr += "\tO";
    					}
	    				if(i < adapter.getCount()-1)
	    				{
	    					datastr += "\r\n";
	    				}
    				}
    			}
    		}
    		// getBytes uses the platform charset.
    		byte[] buffer = datastr.getBytes();
    		ValuesIniStream.write(buffer);
    		ValuesIniStream.close();
    		// The same text is also written to a file on external storage. That copy failing does
    		// not stop the return to the live view.
    		try {
    		BufferedWriter writer = new BufferedWriter(new FileWriter(new File(Environment.getExternalStorageDirectory().toString()+"/DAS_DEBUG.TXT")));
    		writer.write(datastr);
    		writer.close();
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    		// The screen is left only after the private file is written. If that write throws, the
    		// empty catch keeps the user here with nothing shown.
    		Intent in = new Intent(this, DasActivity.class);
    		startActivity(in);
    		finish();
    	}
    	catch (Exception e) 
    	{
    		
    	}
	}
	
	private void ShowUnits()
	{
		ValuesOrder.Values[] values = ShowValues.getValues();
		Units = new ArrayList<String>();	
		int i=0;
		// Names are collected up to the first null entry, so a partly filled array gives a shorter
		// list.
		while(i < values.length && values[i] != null)
		{
			Units.add(values[i].Name);
			i++;
		}
		adapter = new ArrayAdapter<String>(this, R.layout.list_item_checkable, R.id.text,Units);
		DragSortListView list = (DragSortListView) findViewById(R.id.UnitOrderList);
		list.setAdapter(adapter);
		list.setDropListener(onDrop);
		list.setOnItemClickListener(new ItemClickListenerOrderView());
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setDragEnabled(false);
		//Refresh Checkedstates in Intervall of 25
		DoCheckstates.schedule(new TimerTask() 
		{
			@Override
			public void run() 
			{
				// The timer runs on its own thread, and views may only be touched on the UI
				// thread, so it only posts a message and the handler does the work. It first fires
				// after 25 ms and then every 25 ms until onDestroy cancels it.
				handle.sendEmptyMessage(0);
			}
		}, 25,25);
	}
	
	//refreash CheckedState of the Listitems
	private void RefreshCheckedstate()
	{
		// Views are recycled and moved on drop, so check marks are reset from the Shown flags
		// rather than trusted. Each row is a DragSortItemView whose first child is a LinearLayout,
		// and that layout's first child is the CheckedTextView.
		DragSortListView list = (DragSortListView) findViewById(R.id.UnitOrderList);
		
		ValuesOrder.Values[] values = ShowValues.getValues();
		for(int i=0;i<list.getChildCount();i++)
		{
			String ItemText = ((CheckedTextView)((LinearLayout)((DragSortItemView)list.getChildAt(i)).getChildAt(0)).getChildAt(0)).getText().toString();
			for(int j=0; j<values.length;j++)
			{
				if(ItemText.contentEquals(values[j].Name))
				{
					((CheckedTextView)((LinearLayout)((DragSortItemView)list.getChildAt(i)).getChildAt(0)).getChildAt(0)).setChecked(values[j].Shown);
				}
			}
		}
	}
	
	
	//After the Intervall Jump Out of Timer and Start the RefreashCheckedstate Method
	public Handler handle = new Handler()
	{
		// The handler is created with the activity on the main thread, so messages from the timer
		// are handled there.
		public void handleMessage(Message msg)
		{
			RefreshCheckedstate();
			super.handleMessage(msg);
		}
	};
	
	
	//DropListener delete Item add Item and move CheckedState
	private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() 
	{
        public void drop(int from, int to) 
        {
            // Moving from 0 to 2 in A, B, C removes A to give B, C, then inserts it at 2 to give
            // B, C, A. moveCheckState makes the list's own checked position follow the item.
            if (from != to) 
            {

                DragSortListView list = (DragSortListView) findViewById(R.id.UnitOrderList);
                String item = adapter.getItem(from);

                adapter.remove(item);
                adapter.insert(item, to);

                list.moveCheckState(from, to);
            }
        }
    };

    
    //Clicklistener
    class ItemClickListenerOrderView implements AdapterView.OnItemClickListener
    {
    	/**
    	 * Flips Shown for every entry with the tapped row's name and stores the array back. It
    	 * then sets the check mark at once instead of waiting for the timer.
    	 */
    	public void onItemClick(AdapterView<?> parent, View view, int position,long id) 
    	{
    		try
    		{
    			DragSortItemView CheckView = (DragSortItemView)view;
    			CheckedTextView CheckText = (CheckedTextView)((LinearLayout)CheckView.getChildAt(0)).getChildAt(0);
    			boolean isChecked =  CheckText.isChecked();
    			String CheckTextString = CheckText.getText().toString();
    			ValuesOrder.Values[] values = ShowValues.getValues();
    			for(int i=0;i<values.length;i++)
    			{
    				if(values[i].Name.contentEquals(CheckTextString))
    				{
    					values[i].Shown = !isChecked;
    			
    				}
    			}
    			ShowValues.setValues(values);
    			CheckText.setChecked(!isChecked);
    			
    		}
    		catch (Exception ex)
    		{
    			ex.printStackTrace();
    		}
    	}
    }
}
