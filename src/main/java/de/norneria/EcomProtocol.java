/*
 * Finds a device on the phone's local network, keeps one open EcomConnection in ec, and turns the
 * device's text replies into Data records. SendcommandGetAnswer wraps each command in a frame with
 * a start char, a length, a checksum and an end char. Print and CoPurge build the same frame
 * inline. Replies are split on ';', and the first two characters of a field are dropped before its
 * hex digits are parsed. GetSetup must run before GetDeviceId, because only GetSetup fills
 * DeviceIDAnswer. Host, ec, ConnectionEstablished and CancelConnection are shared between callers,
 * the search thread and the async probes.
 */
package de.norneria;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import de.norneria.das.R;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Locale;

public class EcomProtocol {

	private Context myContext;
	/**
	 * Set by ConnectTo and by both searches; SendcommandGetAnswer clears it once its retries run
	 * out.
	 */
	private boolean ConnectionEstablished = false;
	/**
	 * Null until ConnectTo or a search runs. The searches replace it, and each send/reply pair
	 * locks on the object current at that moment.
	 */
	private EcomConnection ec = null;
	/**
	 * The last address connected or found. Reconnects in SendcommandGetAnswer target it, and
	 * SearchForDeviceAndConnect(Context) starts its scan from it.
	 */
	private String Host = "";
	/**
	 * Starts as one null slot, and each AddValue grows it by one.
	 */
	private Data[] internalLastReadValues= new Data[1];
	/**
	 * The raw reply to command 05 with parameter 15, stored by GetSetup and parsed later by
	 * GetDeviceId.
	 */
	private String DeviceIDAnswer;

	/**
	 * Passed as the connect timeout and also used as the sleep in milliseconds between reconnect
	 * attempts.
	 */
	protected static final int MAXTIMEOUT = 3000;
	protected static final int MINTIMEOUT = 1000;
	protected static final String STARTCHAR = "$";
	protected static final String ENDCHAR = "\r";
	protected static final int MAXRETRY=5;
	
	/**
	 * Connects right away, so the caller waits as long as the connect attempt takes.
	 */
	public EcomProtocol(String Host, Context context) {

		myContext=context;
		this.Host=Host;
		ConnectTo(Host, MAXTIMEOUT);
	}	
	
	/**
	 * Leaves ec null, so ConnectTo or a search must run before any command is sent.
	 */
	public EcomProtocol(Context context){
		myContext=context;
		
	}
	
	/**
	 * Set from another thread through CancelConnect and checked in both search loops. Each search
	 * clears it when it ends, so a cancel stops only the search that is running or the next one to
	 * start.
	 */
	boolean CancelConnection = false;

	public void CancelConnect(){
		CancelConnection=true;
		
	}
	
	/**
	 * Replaces ec with a new EcomConnection without disconnecting the previous one.
	 */
	public void ConnectTo(String Host, int Timeout) {
		this.Host = Host;
		ec = new EcomConnection();
		ConnectionEstablished = ec.ConnectTo(Host, Timeout);
	}

	/**
	 * Passes the stored Host as the start, so a rescan begins at the last known last octet.
	 */
	public void SearchForDeviceAndConnect(Context co) {
		SearchForDeviceAndConnect(Host, co);
	}

	/**
	 * Tries last octets from the start value up to 254 on the phone's /24 and never wraps around.
	 * Example: a start IP ending in .20 probes .20 to .254, and .1 to .19 are never tried.
	 */
	public void SearchForDeviceAndConnect(String StartIP, Context co) {

		// Alte Verbindungen trennen
		if (ec != null) {
			try {
				ec.Disconnect();
			} catch (Exception e) {
			}
		}
		ec = new EcomConnection();

		// IP des Mobilgerätes bestimmen
		String IP = EcomConnection.getLocalIpAddress(co);

		if (IP != "") {

			// String splitten und die IP-Adresse in einzelne Elemente zerlegen
			String[] IPs = IP.split("\\.");
			String LocalIP = "";

			Boolean Connected = false;

			int iStart = 1;
			if (StartIP != "") {
				try {
					String[] iStartIPs = StartIP.split("\\.");
					// A malformed or short StartIP throws here and leaves iStart at 1.
					iStart = Integer.parseInt(iStartIPs[3]);
				} catch (Exception e) {
				}
			}

			// Alle IP-Adressen durchprobieren
			// Wenn eine IP-Adresse übergeben wurde, wird ab dieser IP gesucht
			for (int i = iStart; i < 255 && !Connected && !CancelConnection; i++) {

				LocalIP = IPs[0] + "." + IPs[1] + "." + IPs[2] + "." + Integer.toString(i);

				// The first address gets MAXTIMEOUT; every later one gets the shorter MINTIMEOUT.
				if (i == iStart) {
					ConnectionEstablished=ec.ConnectTo(LocalIP, MAXTIMEOUT);
				} else {
					ConnectionEstablished=ec.ConnectTo(LocalIP, MINTIMEOUT);
				}
				
				Log.e("DAS", "Test IP:" + LocalIP);

				// An accepted connection is not enough. The code reconnects with the full timeout
				// and stops only if command 00 returns a non-empty reply; otherwise the scan goes
				// on, though Host keeps this address.
				if (ConnectionEstablished) {
					Host = LocalIP;
					ec.Disconnect();
					ec.ConnectTo(LocalIP, MAXTIMEOUT);
					if (SendcommandGetAnswer("00", "") != "")
						Connected = true;
				}
			}
			// Cleared so a later search is not stopped by a cancel meant for this one.
			CancelConnection=false;
		}
	}

	public void FastSearchForDeviceAndconnect(Context co) {

		// Alte Verbindungen trennen
		if (ec != null) {
			try {
				ec.Disconnect();
			} catch (Exception e) {

			}
		}

		// Suche starten
		String IP = EcomConnection.getLocalIpAddress(co);

		if ((IP == null) || (IP == ""))
			return;

		Host = "";
		// Addresses are probed in blocks of five: 1 to 5, 6 to 10, and so on. The last block is
		// 251 to 254, because j stays below 255.
		final int MAXHOSTS = 5;

		for (int i = 1; i < 255 && (Host == "") && ! CancelConnection ; i = i + MAXHOSTS) {

			// Each block gets a wait window of about one second, measured from now.
			Calendar StartTime = Calendar.getInstance();
			Calendar EndTime = Calendar.getInstance();

			// Abbruch nach maximal 1 Sekunden
			EndTime.add(Calendar.SECOND, 1);

			// Each address of the block is probed by its own DoConnection, all five at once.
			for (int j = i; j < i + MAXHOSTS && j < 255; j++)
				new DoConnection().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, IP.substring(0, IP.lastIndexOf('.') + 1) + j);

			// Spins the calling thread until a probe sets Host, a cancel arrives or the clock
			// passes EndTime. Probes still running from earlier blocks can also set Host during a
			// later block's wait.
			while ((Host == "") && ! CancelConnection && StartTime.compareTo(EndTime) != 1) {
				StartTime = Calendar.getInstance();
			}
		}

		// The real connection is made on a separate thread, so this method returns before
		// ConnectionEstablished is set. isConnected can read false just after the call.
		if (Host != "") {
			Thread tCon = new Thread(new Runnable() {

				@Override
				public void run() {

					ec = new EcomConnection();
					ec.ConnectTo(Host, MAXTIMEOUT);
					if (SendcommandGetAnswer("00", "") != "")
						ConnectionEstablished=true;
				}
			});

			tCon.start();
		}
		CancelConnection=false;
	}

	/**
	 * Each instance probes one address with MINTIMEOUT and closes the probe connection.
	 * doInBackground writes Host itself, so the wait loop sees a hit without waiting for
	 * onPostExecute.
	 */
	private class DoConnection extends AsyncTask<String, Integer, String> {

		// AsyncTask <type of the vars pass to the task,
		// type of the var used with the progression method,
		// type of the var returned by the task>
		@Override
		protected String doInBackground(String... params) {

			String s = "";
			try {

				EcomConnection ecLocal = new EcomConnection();
				boolean Connected = ecLocal.ConnectTo(params[0], MINTIMEOUT);
				ecLocal.Disconnect();
				if (Connected)
					Host = params[0];

				// A failed or throwing probe returns "", which onPostExecute ignores.
				s = Connected ? params[0] : "";
			} catch (Exception e) {

			}
			return s;
		}
		@Override
		protected void onPostExecute(String result) {

			if (result != "")
				Host = result;
			super.onPostExecute(result);
		}
	}

	public boolean isConnected() {

		return ConnectionEstablished;
	}

	public void Disconnect() {

		try {
			ec.Disconnect();
		} catch (Exception e) {

		}
	}

	/**
	 * Builds one frame, sends it and reads up to '\r'. On an exception it reconnects and repeats;
	 * it returns whatever reply it last read.
	 */
	public String SendcommandGetAnswer(String Command, String Parameter) {

		String SendString = "";
		String Answer = "";

		Locale locale = new Locale("de");
		// len is the whole frame length: 1 start char, 2 length digits, 2 command chars, the
		// parameter, 2 checksum digits and 1 end char, which is 8 plus the parameter length. The
		// mask keeps it to two hex digits.
		int len = (8 + (Parameter.length())) & 0xff;

		int Checksum = 0;

		// Adding 256 and dropping the first digit pads to two hex digits: 8 becomes "108", then
		// "08".
		SendString = STARTCHAR + Integer.toString(len + 256, 16).substring(1).toUpperCase(locale) + Command + Parameter;

		// The checksum is the low byte of the sum of all char codes before it. Example: "$0800"
		// gives 36+48+56+48+48 = 236, written "EC", so the frame is "$0800EC\r".
		for (int i = 0; i < SendString.length(); i++) {
			Checksum = Checksum + SendString.charAt(i);
		}

		SendString = SendString + Integer.toString((Checksum & 0xff) + 256, 16).substring(1).toUpperCase(locale)
				+ ENDCHAR;

		int CurrentRetry = 0;

		// Loops until a non-empty reply arrives or six exceptions in a row have happened.
		while (CurrentRetry <= MAXRETRY && (Answer == null || Answer == "")) {

			try {
				synchronized (ec) {
					ec.Send(SendString);
					Answer = ec.ReceiveTo('\r');
					// A completed exchange resets the failure count, so only consecutive failures
					// count.
					CurrentRetry = 0;
				}
			} catch (Exception e) {

				Log.e("DAS", "SendcommandGetAnswer musste neu connecten weil " + e.getLocalizedMessage(), null);

				CurrentRetry++;
				ec.Disconnect();

				// Tries up to five reconnects to Host, pausing MAXTIMEOUT ms after each, and stops
				// early once ec reports it is connected.
				for (int i = 0; i < MAXRETRY && !ec.isConnected(); i++) {

					ec.Disconnect();
					ec.ConnectTo(Host, MAXTIMEOUT);

					try {
						Thread.sleep(MAXTIMEOUT);
					} catch (InterruptedException e2) {

					}
				}
			}
		}

		// Reached after six consecutive failures; the caller then sees isConnected as false.
		if (CurrentRetry > MAXRETRY)
			ConnectionEstablished = false;

		return Answer;
	}

	public String GetConnectedhost() {

		return Host;
	}

	public static class DeviceSetup {

		private int internalSerialnumber = 0;
		private byte internalRFChannel = 0;
		private byte internalSetup = 0;
		private byte internalBaudrate = 0;
		private byte internalLowNoxVersion = 0;
		private byte internalFahrenheit = 0;
		private int internalUnit = 0;

		public DeviceSetup(int Serialnumber, byte RFChannel, byte Setup, byte Baudrate, byte Fahrenheit, byte lowNox, int Unit) {

			internalSerialnumber = Serialnumber;
			internalRFChannel = RFChannel;
			internalSetup = Setup;
			internalBaudrate = Baudrate;
			internalFahrenheit = Fahrenheit;
			internalLowNoxVersion = lowNox;
			internalUnit = Unit;
		}

		public int Serialnumber() {

			return internalSerialnumber;
		}
		public byte RFChannel() {

			return internalRFChannel;
		}
		public byte Setup() {

			return internalSetup;
		}
		public byte Baudrate() {

			return internalBaudrate;
		}
		public byte LowNoxVersion() {

			return internalLowNoxVersion;
		}
		public byte Fahrenheit() {

			return internalFahrenheit;
		}
		public int Unit() {

			return internalUnit;
		}
	}

	public DeviceSetup GetSetup() {

		String SetupString = "";
		DeviceSetup ds = null;
		int internalUnit = 0;
		// Sends three commands in order: 00 for the setup fields, 05/15 for the ID kept for
		// GetDeviceId, and 05/C4 for the unit.
		SetupString = SendcommandGetAnswer("00", "");

		DeviceIDAnswer=SendcommandGetAnswer("05","15");

		String internalUnitAnswer = SendcommandGetAnswer("05", "C4");

		if (internalUnitAnswer.length() >= 10) {
			// The unit is taken from hex chars 8 and 9 of the C4 reply; a shorter reply leaves it
			// at 0.
			internalUnit = Integer.parseInt(internalUnitAnswer.substring(8, 10), 16);
		}

		// Returns null when the 00 reply is empty or not longer than 13 chars.
		if (SetupString != "") {

			if (SetupString.length() > 13) {

				// Fields sit at fixed positions: serial number at 5 to 8, RF channel at 9 to 10,
				// setup byte at 11 to 12, baud rate at 13 to 14. Each byte takes its two hex
				// digits whole, 80 to FF included.
				int Serialnumber = Integer.parseInt(SetupString.substring(5, 9), 16);
				byte RFChannel = (byte) Integer.parseInt(SetupString.substring(9, 11), 16);
				byte Setup = (byte) Integer.parseInt(SetupString.substring(11, 13), 16);
				byte Baudrate = (byte) Integer.parseInt(SetupString.substring(13, 15), 16);

				byte Fahrenheit = (byte) Integer.parseInt(SetupString.substring(11, 13), 16);
				// Both flags come from the setup byte. Example: 0x48 gives Fahrenheit 1 and lowNox
				// 1; 0x40 alone gives Fahrenheit 1 and lowNox 0.
				if ((Fahrenheit & 0x40) != 0)
					Fahrenheit = 1;
				else
					Fahrenheit = 0;

				byte lowNox = (byte) Integer.parseInt(SetupString.substring(11, 13), 16);

				if ((lowNox & 0x08) != 0)
					lowNox = 1;
				else
					lowNox = 0;

				ds = new DeviceSetup(Serialnumber, RFChannel, Setup, Baudrate, Fahrenheit, lowNox, internalUnit);
			}
		}

		return ds;
	}

	public void Print() {

		// Same framing as SendcommandGetAnswer, with len 10 written "0A". The reply is read and
		// discarded, and a failure is swallowed without retry.
		String Command = "10";
		String Parameter = "62";

		String SendString = "";

		Locale locale = new Locale("de");
		int len = (8 + (Parameter.length())) & 0xff;

		int Checksum = 0;

		SendString = STARTCHAR + Integer.toString(len + 256, 16).substring(1).toUpperCase(locale) + Command + Parameter;

		for (int i = 0; i < SendString.length(); i++) {
			Checksum = Checksum + SendString.charAt(i);
		}

		SendString = SendString + Integer.toString((Checksum & 0xff) + 256, 16).substring(1).toUpperCase(locale)
				+ ENDCHAR;

		try {
			synchronized (ec) {
				ec.Send(SendString);
				ec.ReceiveTo('\r');
			}
		} catch (Exception e1) {
		}
	}

	/**
	 * Same framing and fire-and-forget handling as Print; either parameter has length 7, so len is
	 * 15, written "0F".
	 */
	public void CoPurge(boolean newPurgeStatus) {

		String Command = "10";
		String Parameter = "";

		String SendString = "";

		Locale locale = new Locale("de");
		int len;

		if (newPurgeStatus)
			Parameter = "4000000";
		else
			Parameter = "4000001";

		len = (8 + (Parameter.length())) & 0xff;

		int Checksum = 0;

		SendString = STARTCHAR + Integer.toString(len + 256, 16).substring(1).toUpperCase(locale) + Command + Parameter;

		for (int i = 0; i < SendString.length(); i++) {
			Checksum = Checksum + SendString.charAt(i);
		}

		SendString = SendString + Integer.toString((Checksum & 0xff) + 256, 16).substring(1).toUpperCase(locale)
				+ ENDCHAR;

		try {
			synchronized (ec) {
				ec.Send(SendString);
				ec.ReceiveTo('\r');
			}
		} catch (Exception e1) {
		}
	}

	public class DeviceID{
		
		public String DeviceId="";
		public int HighVersion=0;
		public int LowVersion=0;
		
	}
	
	/**
	 * Reads only DeviceIDAnswer, so GetSetup must have run first. When the reply is empty the
	 * result is "ecom" with version 0.0.
	 */
	public DeviceID GetDeviceId(){

		DeviceID DevID=new DeviceID();
		String answer=DeviceIDAnswer;
		
		if (answer == ""){

			DevID.DeviceId="ecom";
			DevID.HighVersion=0;
			DevID.LowVersion=0;
			
		}else{

			String[] DeviceIDs=answer.split(";");

			DevID.DeviceId="ecom";
			DevID.HighVersion=0;
			DevID.LowVersion=0;
			
			// Uses the second ';' field. Chars 4 and 5 give one hex digit each for the versions,
			// and chars 2 and 3 pick the model name. Example: "xx2113" gives "ecom D", version 1
			// and 3; a code with no match stays "ecom".
			DevID.HighVersion=Integer.parseInt(DeviceIDs[1].substring(4, 5), 16);
			DevID.LowVersion=Integer.parseInt(DeviceIDs[1].substring(5, 6), 16);

			if (DeviceIDs[1].substring(2,4).startsWith("10"))DevID.DeviceId="J2K USB Interface";
			if (DeviceIDs[1].substring(2,4).startsWith("11"))DevID.DeviceId="ecom-J2KNpro";
			if (DeviceIDs[1].substring(2,4).startsWith("19"))DevID.DeviceId="ecom-J2KNpro";
			if (DeviceIDs[1].substring(2,4).startsWith("20"))DevID.DeviceId="ecom EN2";
			if (DeviceIDs[1].substring(2,4).startsWith("21"))DevID.DeviceId="ecom D";
			if (DeviceIDs[1].substring(2,4).startsWith("30"))DevID.DeviceId="ecom B";
			if (DeviceIDs[1].substring(2,4).startsWith("31"))DevID.DeviceId="ecom CL";
		}

		return DevID;
	}
	
	
	public static class Data implements Serializable {

		private static final long serialVersionUID = 1L;
		public Integer Index= 0;
		/**
		 * 32768 is the no-reading marker that GetCommaValue prints as "---".
		 */
		public Integer Value=0;
		public String StringValue="";
		public Boolean Shown =false;
		/**
		 * The number of decimal places GetCommaValue shifts Value by.
		 */
		public Byte Deci =(byte) 0;
		public String Name ="";
		public String Unit ="";
		public Integer Maxvalue = 0;
			
		public Data(){};
		public Data(Integer VIndex, Integer VValue, Boolean VShown,Byte VDecimal,String VName,String VUnit,Integer VMaxvalue){

			this.Index=VIndex;
			this.Value=VValue;
			this.Shown=VShown;
			this.Deci=VDecimal;
			this.Name=VName;
			this.Unit=VUnit;
			this.Maxvalue=VMaxvalue;
		}		

		public Data(Integer VIndex, String VValue, Boolean VShown,Byte VDecimal,String VName,String VUnit,Integer VMaxvalue){

			this.Index=VIndex;
			this.StringValue=VValue;
			this.Shown=VShown;
			this.Deci=VDecimal;
			this.Name=VName;
			this.Unit=VUnit;
			this.Maxvalue=VMaxvalue;
		}		
		
		public static Data Set(Integer VIndex, Integer VValue, Boolean VShown,Byte VDecimal,String VName,String VUnit,Integer VMaxvalue){

			Data temp=new Data();
			temp.Index=VIndex;
			temp.Value=VValue;
			temp.Shown=VShown;
			temp.Deci=VDecimal;
			temp.Name=VName;
			temp.Unit=VUnit;
			temp.Maxvalue=VMaxvalue;
			
			return temp;
		}		
		
		public static Data Set(Integer VIndex, String VValue, Boolean VShown,Byte VDecimal,String VName,String VUnit,Integer VMaxvalue){

			Data temp=new Data();
			temp.Index=VIndex;
			temp.StringValue=VValue;
			temp.Shown=VShown;
			temp.Deci=VDecimal;
			temp.Name=VName;
			temp.Unit=VUnit;
			temp.Maxvalue=VMaxvalue;
			
			return temp;
		}		
				
		/**
		 * Fills the same fields as the numeric constructor and leaves StringValue as it was.
		 */
		public void SetThis(Integer VIndex, Integer VValue, Boolean VShown,Byte VDecimal,String VName,String VUnit,Integer VMaxvalue){

			this.Index=VIndex;
			this.Value=VValue;
			this.Shown=VShown;
			this.Deci=VDecimal;
			this.Name=VName;
			this.Unit=VUnit;
			this.Maxvalue=VMaxvalue;
		}
	}
	
	public Data GetValue(String Index) {

		Data d;
				
		// FF is computed from two readings instead of being read. FillBy is not applied, so
		// Calculate_DeltaTemp's Deci of 1 stays.
		if (Index.equals("FF")) {

			d = new Data();
			d = Calculate_DeltaTemp(d);
		}
		else {

			String Answer = SendcommandGetAnswer("05",Index);

			if (Answer == "")
				d = null;
			else {

				d = new Data();

				String[] Values = Answer.split(";");

				Integer Value = 0;
				Integer iIndex = 0;

				// A missing second field, or one with no digits past its first two chars, yields
				// the no-reading marker 32768.
				if ((Values.length < 2) || (Values[1].length() <= 2))
					Value = 32768;
				else {
					
					try{
						
						// If Index is not hex, iIndex stays 0, d.Index stays 0 and the signed
						// branch below is used.
						iIndex=Integer.parseInt(Index, 16);
						d.Index=iIndex;  
						
					}catch(Exception e){
						
						Log.e("DAS5",e.getLocalizedMessage());
					}
					
					try {
						// Diese Indizes werden als vorzeichenlose Werte gelesen, alle anderen als 16-Bit mit Vorzeichen
						if ( 
								
								((iIndex > 2) && 
								(iIndex < 9 || iIndex > 12)) && 
								((iIndex < 51 || iIndex > 56)) &&
								((iIndex < 200 || iIndex > 216))
							
						)
							Value = Integer.parseInt(Values[1].substring(2), 16);
						else
						{
							// Two's-complement fold: "FFFE" is 65534, which becomes -2. Exactly
							// 32768 is left unchanged, so it stays the no-reading marker.
							int temp=Integer.parseInt(Values[1].substring(2), 16);
							if (temp>32768)
								temp=temp-32768-32768;
							Value=temp;
						}

					} catch (Exception e) {
					};
				}

				// TODO Fehler werfen wenn keine Antwort
				d.Shown=true;
				d.Value = Value;
				// FillBy adds name, unit, Deci and Maxvalue for known indices and leaves Value as
				// read.
				d = FillBy(Index, d,myContext);
			}
		}

		return d;
	}

	/**
	 * Parses the second ';' field past its first two chars. The cast to short makes it signed
	 * 16-bit, so "FFFE" becomes -2.
	 */
	public Integer GetMyIntValue(String s){

		String Value = "";
		String[] Values = s.split(";");
		if (Values.length >= 1)
			Value = Values[1];

		short is=(short) Integer.parseInt(Value.substring(2), 16);
		
		return new Integer(is);
	}
	
	public Data Calculate_DeltaTemp(Data d){

		String T_Gas=SendcommandGetAnswer("05", "0B");
		String T_Air=SendcommandGetAnswer("05", "0A");

		Integer iT_Gas;
		Integer iT_Air;
		Integer iT_Diff = 0;
		
		// If either reply has 5 chars or fewer, the difference stays 0.
		if (! ((T_Gas.length() > 5) & (T_Air.length() > 5))) {

		}
		else {
			iT_Gas=GetMyIntValue(T_Gas);
			iT_Air=GetMyIntValue(T_Air);
			
			iT_Diff=iT_Gas - iT_Air;
		}

		d.Index=255;
		d.Shown=true;
		d.Value=iT_Diff;

		// A reply containing "8000;" overrides the difference with the no-reading marker.
		if (T_Gas.contains("8000;"))
			d.Value = 32768;

		if (T_Air.contains("8000;"))
			d.Value = 32768;
		
		// The difference is in tenths: gas 1234 minus air 215 gives 1019, shown as "101.9".
		d.Deci = (byte) 1;
		d.Maxvalue = 0;
		d.Name = myContext.getResources().getString(R.string.ValueFF);
		d.Unit = "°C";
		
		return d;
	}
		
	public Data GetStringValue(String CommandHex, String Index) {

		Data d;

		if (Index.equals("FF")) {

			d = new Data();
			d = Calculate_DeltaTemp(d);
		} else {

			// Unlike GetValue, the command is chosen by the caller.
			String Answer = SendcommandGetAnswer(CommandHex, Index);

			if (Answer == "")
				d = null;
			else {

				d = new Data();

				String[] Values = Answer.split(";");

				String Value = "";
				Integer iIndex = 0;

				if (Values.length < 1) {

				} else {
					
					try{
						
						iIndex=Integer.parseInt(Index, 16);
						d.Index=iIndex;  
						
					}catch(Exception e){
						
						Log.e("DAS5",e.getLocalizedMessage());
					}
					
					// Skips the first and last fields and drops two chars from each field in
					// between. Example: "a;xx12;xx34;z" gives "12;34;".
					for(int i=1;i<Values.length-1;i++){

						Value=Value + Values[i].substring(2)+";";
					}
				}

				d.Shown=true;
				d.StringValue = Value;
				d = FillBy(Index, d,myContext);
			}
		}

		return d;
	}
	
	/**
	 * matches with these plain two-char patterns acts as an exact comparison. An index with no
	 * block leaves data unchanged, and at most one block applies.
	 */
	public static Data FillBy(String Index, Data data,Context context){

		if (Index.matches("00")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value00);
			data.Unit = "";
		}

		if (Index.matches("01")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value01);
			data.Unit = "";
		}

		if (Index.matches("02")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value02);
			data.Unit = "";
		}

		if (Index.matches("03")) {

			data.Deci = (byte) 1;
			data.Maxvalue = 100;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value03);
			data.Unit = "%";
		}

		if (Index.matches("04")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value04);
			data.Unit = "ppm";
		}

		if (Index.matches("05")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value05);
			data.Unit = "ppm";
		}

		if (Index.matches("06")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value06);
			data.Unit = "ppm";
		}

		if (Index.matches("07")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value07);
			data.Unit = "ppm";
		}

		if (Index.matches("08")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value08);
			data.Unit = "ppm";
		}

		if (Index.matches("09")) {

			data.Deci = (byte) 2;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value09);
			data.Unit = "hPa";
			// Under an en_US default locale only the unit label changes; Value and Deci stay as
			// read.
			if (Locale.getDefault().toString().contains("en_US"))
				data.Unit = "I.W.G";
		}

		if (Index.matches("0A")) {

			data.Deci = (byte) 1;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value0A);
			data.Unit = "°C";
		}

		if (Index.matches("0B")) {

			data.Deci = (byte) 1;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value0B);
			data.Unit = "°C";
		}

		if (Index.matches("0C")) {

			data.Deci = (byte) 1;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value0C);
			data.Unit = "°C";
		}

		if (Index.matches("0D")) {

			data.Deci = (byte) 2;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value0D);
			data.Unit = "";
		}

		if (Index.matches("0E")) {

			data.Deci = (byte) 1;
			data.Maxvalue = 100;
			data.Name = context.getResources().getString(R.string.Value0E);
			data.Unit = "%";
		}

		if (Index.matches("0F")) {

			data.Deci = (byte) 1;
			data.Maxvalue = 100;
			data.Name = context.getResources().getString(R.string.Value0F);
			data.Unit = "%";
		}

		if (Index.matches("10")) {

			data.Deci = (byte) 2;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value10);
			data.Unit = "V";
		}

		if (Index.matches("11")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value11);
			data.Unit = "db";
		}

		if (Index.matches("12")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value12);
			data.Unit = "db";
		}

		if (Index.matches("3D")) {

			data.Deci = (byte) 1;
			data.Maxvalue = 100;
			data.Name = context.getResources().getString(R.string.Value3D);
			data.Unit = "%";
		}

		if (Index.matches("21")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value21);
			data.Unit = "ppm";
		}

		if (Index.matches("28")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value28);
			data.Unit = "ppm";
		}
		if (Index.matches("29")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value29);
			data.Unit = "ppm";
		}

		if (Index.matches("4E")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value4E);
			data.Unit = "ppm";
		}

		if (Index.matches("2A")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value2A);
			data.Unit = "ppm";
		}

		if (Index.matches("27")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value27);
			data.Unit = "ppm";
		}

		if (Index.matches("4D")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value4D);
			data.Unit = "hPa";
			if (Locale.getDefault().toString().contains("en_US"))
				data.Unit = "PSI";
		}

		if (Index.matches("4C")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value4C);
			data.Unit = "°C";
		}

		if (Index.matches("2F")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value2F);
			data.Unit = "ppm";
		}

		if (Index.matches("30")) {

			data.Deci = (byte) 0;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value30);
			data.Unit = "ppm";
		}

		if (Index.matches("2E")) {

			data.Deci = (byte) 2;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.Value2E);
			data.Unit = "m/sec";
		}

		if (Index.matches("55")) {

			data.Deci = (byte) 1;
			data.Maxvalue = 100;
			data.Name = context.getResources().getString(R.string.Value55);
			data.Unit = "%";
		}

		if (Index.matches("FF")) {

			data.Deci = (byte) 2;
			data.Maxvalue = 0;
			data.Name = context.getResources().getString(R.string.ValueFF);
			data.Unit = "°C";
		}
		
		return data;
		
	}
	
	/**
	 * Copies into an array one longer each time. Because the array starts with one null slot, slot
	 * 0 of the result stays null after ClearLastValues.
	 */
	public Data[] AddValue(Data NewData){

		Data[] Temp1=internalLastReadValues;
		Data[] Temp2=new Data[internalLastReadValues.length + 1];
		
		for(int i=0;i<Temp1.length;i++)
		{
			Temp2[i]=Temp1[i];
		}
		
		Temp2[Temp2.length - 1] = NewData;

		internalLastReadValues = Temp2;

		return internalLastReadValues;

	}

	public void ClearLastValues(){
		
		internalLastReadValues= new Data[1];
		
	}
	
	public Data[] GetData(){
		
		return internalLastReadValues;
		
	}
	
	/**
	 * Turns Value into text using Deci as decimal places. 32768 or anything at or below -32768
	 * becomes "---".
	 */
	public static String GetCommaValue(Data data) {

		String s = "";
		Float realvalue =  (float) data.Value;

		if (data.Value == 32768)
			s = "---";
		else if (data.Value.intValue() <= -32768)
			s = "---";
		else {

			// Example: Value 215 with Deci 1 gives 21.5. A Deci outside 0 to 4 keeps the raw value
			// as a float, so 215 prints "215.0".
			if (data.Deci.byteValue() == 1)
				realvalue = (float) (data.Value / 10.0);

			if (data.Deci.byteValue() == 2)
				realvalue = (float) (data.Value / 100.0);

			if (data.Deci.byteValue() == 3)
				realvalue = (float) (data.Value / 1000.0);

			if (data.Deci.byteValue() == 4)
				realvalue = (float) (data.Value / 10000.0);

			// Deci 0 prints the integer as is, with no ".0".
			if (data.Deci.byteValue() == 0)
				s = data.Value.toString();
			else
				s = realvalue.toString();
		}

		return s;
	}
}
