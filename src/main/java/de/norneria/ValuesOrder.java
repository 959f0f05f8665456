/*
 * Parses tab-separated text into an array of Values, each with a name, an index string and a shown
 * flag. The context is kept for the name lookup through EcomProtocol.FillBy. The context-only
 * constructor leaves the array null until setValues is called.
 */
package de.norneria;

import android.content.Context;

public class ValuesOrder
{
	public ValuesOrder(Context context)
	{
		myContext = context;
	}
	
	public ValuesOrder(String ValuesIniFile, Context context)
	{
		myContext = context;
		InsertValuesFrom(ValuesIniFile);
	}

	Context myContext;
	
	/**
	 * Each line needs at least three tab fields: field 1 is the index, field 2 marks the entry
	 * shown if it contains X, and field 0 is unused. For example, x\t12\tX gives Index 12 and
	 * Shown true. The first shorter line stops parsing and leaves that slot and all later ones
	 * null.
	 */
	private Values[] InsertValuesFrom(String ValuesIniFile)
	{
        // Dropping carriage returns makes CRLF text split the same way as LF text.
        String[] Lines = ValuesIniFile.replace("\r", "").split("\n");

        values = new ValuesOrder.Values[Lines.length];
        
        for (int i = 0; i < Lines.length; i++)
        {
        	String[] NameIndexShown = Lines[i].split("\t");
        	
        	if (NameIndexShown.length < 3)
        		break;
        	
          	EcomProtocol.Data vdata = EcomProtocol.FillBy(NameIndexShown[1], new EcomProtocol.Data(), myContext);

        	values[i] = new Values();
            values[i].Name = vdata.Name;
            values[i].Index = NameIndexShown[1];
            values[i].Shown = (NameIndexShown[2].contains("X"));
        }

    	return values;
	}
	
	public static class Values
    {
        public String Name = "";
        public String Index = "";
        public boolean Shown = false;
    }
	
	Values[] values;

	public Values[] getValues() {
		return values;
	}

	public void setValues(Values[] NewValues) {
		this.values = NewValues;
	}
}
