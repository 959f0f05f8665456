/*
 * Holds one TCP socket to a device and exchanges text over it. The host constructors connect at
 * once, so callers check isConnected afterwards, and connecting again closes the previous socket
 * first. Send writes one byte per char. Replies are read either byte by byte up to a chosen end
 * char or a line at a time through the buffered reader. getLocalIpAddress is a separate static
 * helper that returns the device's own Wi-Fi address.
 */
package de.norneria;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.util.Calendar;
import java.util.Enumeration;

/** Class for connection to a device and send and receiving data
 */

public class EcomConnection 
{
	private Socket DeviceConnection = new Socket();
	private OutputStream os = null;
	private InputStream is = null;
	private BufferedReader br = null;
	private final static String TAG = "EcomConnection";
	private static final int DEFAULT_PORT = 4000 ;
	/**
	 * In milliseconds; it limits both the connect wait and each read when no timeout is given.
	 */
	private static final int DEFAULT_TIMEOUT = 15000;

	public EcomConnection()
	{}
	public EcomConnection(String Host)
	{
		// A constructor cannot return the connect result, so call isConnected to learn it.
		ConnectTo(Host, DEFAULT_PORT, DEFAULT_TIMEOUT);
	}
	public EcomConnection(String Host, int Port, int Timeout)
	{
		ConnectTo(Host, Port, Timeout);
	}
	public boolean ConnectTo(String Host, int Timeout)
	{
		Log.i(TAG,"Connect to '"+Host+"' with timeout "+Timeout+".");
		return ConnectTo(Host, DEFAULT_PORT, Timeout);
	}
	
	public static String getLocalIpAddress(Context context)
	{
	   	try 
	   	{
	   		Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
	   		while (en.hasMoreElements()) 	
	   		{
	   			NetworkInterface intf = en.nextElement();
	   		    ConnectivityManager conn =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
	   		    NetworkInfo info = conn.getActiveNetworkInfo();

	   		    WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
	   		    WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
	   		    // The address comes from the Wi-Fi manager, not from the interface being scanned;
	   		    // the scan only decides whether to return it.
	   		    int ip = wifiInfo.getIpAddress();
	   		    String ipString = Formatter.formatIpAddress(ip);

	   		    Log.i(TAG,"GetLocalIp NetworkInterface "+intf.getInetAddresses().toString());
	   			Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses();
	   			while (enumIpAddr.hasMoreElements()) 
	   			{
	   				InetAddress inetAddress = enumIpAddr.nextElement();
	   	            // Returns on the first address that is not loopback and has no "::" in its
	   	            // text, and only while the active network is Wi-Fi. Otherwise, or when no
	   	            // interface qualifies, the result is null.
	   	            if (!inetAddress.isLoopbackAddress() && !inetAddress.toString().contains("::") && info != null && info.getType() == ConnectivityManager.TYPE_WIFI) 
	   	            { 
	   	            	return ipString;
	   	            } 
	   			}	
	   		}
		} 
	   	catch (SocketException ex) 
	   	{
			Log.e(TAG, "Get Local IP Address failed?\n"+ex.toString());
		}
		return null;
	}
	private boolean ConnectTo(String Host, int Port, int Timeout)
	{
		// Host must not be null. An empty host returns false without touching the current socket.
		if (Host.equals(""))
		{
			return false;
		}
		else
		{
	        // Initiate socket connection to the device
	        try 
	        {
	        	if (DeviceConnection != null)
	        	{
	        		try{ DeviceConnection.close(); } catch (Exception ex) { Log.e(TAG, "Closing existing connection for '"+Host+"'  failed?\n"+ex.toString()); }
	        	}
	        	// A fresh socket is made each time. The same Timeout limits the connect and,
	        	// through setSoTimeout, each later read. Nagle's algorithm is turned off so short
	        	// commands go out at once.
	        	DeviceConnection = new Socket();
	    		InetSocketAddress remoteAddr = new InetSocketAddress(Host, Port);
	    		DeviceConnection.connect(remoteAddr, Timeout); 
	    		DeviceConnection.setSoTimeout(Timeout);
	    		DeviceConnection.setTcpNoDelay(true);
	    		os = DeviceConnection.getOutputStream();
	            is = DeviceConnection.getInputStream();
	            br = new BufferedReader(new InputStreamReader(is));
	       }
	       catch (IOException ioException) 
	       {
	    	   Log.e(TAG, "Connect to '"+Host+"'  failed?\n"+ioException.toString());
	       }
	       return DeviceConnection.isConnected(); 
		}
	}
	
	public boolean isConnected()
	{
		// Socket.isConnected stays true once a socket has connected, even after close, so only
		// Disconnect's null reset makes this false.
		if(DeviceConnection==null)
			return false;
		else
			return DeviceConnection.isConnected();
	}
	public void Disconnect()
	{
	   // Disconnect from the server
	   if (DeviceConnection != null)
	   {
	      try 
	      {
	         // If no connection was ever made, is is null and this close throws. The catch logs
	         // it, and DeviceConnection is not cleared.
	         is.close();
	         os.close();
	         DeviceConnection.close();
	         DeviceConnection = null;
	      } 
	      catch (Exception e) 
	      {
	    	  Log.e(TAG, "Disconnect failed?\n"+e.toString());
	      }
	   }
	}
	// Sends a message to the device
	public void Send(String Data) throws IOException
	{
	   // Each char keeps only its low 8 bits, so "OK\r" goes out as three bytes and a char above
	   // 0xFF loses its high byte.
	   byte [] buffer = new byte[Data.length()];
	   char [] tmpbuffer = Data.toCharArray();
	   for(int i=0; i < tmpbuffer.length; i++)
	   {
		   buffer[i] = (byte)tmpbuffer[i];
	   }
	   os.write(buffer);  
	}
	// Receive a message from the device until the deliminater byte
	public String ReceiveTo(char End) throws IOException
	{
		// Bytes 0 and -1 are never appended. The loop ends on End, at the end of the stream or once
		// 15 s have passed, checked before each read. Each read can itself block for up to the
		// socket timeout.
		int Byte = 0;
		String Answer = "";
		
		// With End '\r', the stream "OK\r" gives "OK"; the first pass appends nothing because Byte
		// starts at 0.
		Calendar StartTime = Calendar.getInstance();
		Calendar EndTime = Calendar.getInstance();
		EndTime.add(Calendar.SECOND, 15);
		while(Byte != End && Byte != -1)
		{
			if(Byte != 0 && Byte != -1) Answer+=(char)Byte;  
			// compareTo gives 1 only once the time taken before the latest read is past the 15 s
			// mark.
			if(StartTime.compareTo(EndTime) == 1)
			{
				break;
			}
			StartTime = Calendar.getInstance();
			Byte = is.read();
		}
		if(Byte == -1) Log.d(TAG, "ReceiveTo bis Streamende gelaufen!",null);
		return Answer;
	}
	public String ReceiveToEndline() throws IOException
	{
		  // Reads until '\n' or '\r' and decodes with the platform default charset. It returns
		  // null at end of stream. The reader is the connection's own, so what it buffered beyond
		  // one line is there for the next call.
		  return br.readLine();
	}
	
	public class DoConnection implements Runnable
	{
		/**
		 * This socket is separate from the outer class's one. run replaces the socket passed in
		 * with a new one, so the caller's socket is not the one that gets connected. isConnected
		 * reads whichever socket this field holds.
		 */
		private Socket DeviceConnection = new Socket();
		InetSocketAddress localAddr = null;
		public DoConnection(String Host, int Port, Socket DeviceConnection)
		{
			this.DeviceConnection = DeviceConnection;
			try 
			{
				// Bad input, such as a port outside 0 to 65535, throws here. localAddr then stays
				// null and run does nothing.
				localAddr = new InetSocketAddress(Host, Port);
			}
			catch (Exception ex){ Log.e(TAG, "DoConnection failed?\n"+ex.toString()); }
		}
		@Override
		public void run() 
		{
			if(localAddr != null)
			{
				try 
				{
					DeviceConnection = new Socket();
					DeviceConnection.connect(localAddr, DEFAULT_TIMEOUT);
					}
				catch (IOException ex) 
				{
					Log.e(TAG, "DoConnection run() failed?\n"+ex.toString());
				}  
			}
		}
		public boolean isConnected()
		{
			return DeviceConnection.isConnected();
		}
		
	}
	
}
