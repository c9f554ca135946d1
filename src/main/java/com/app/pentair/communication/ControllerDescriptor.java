/*
 * Holds the connection details of one controller: address, port, name, nickname, password, ID and
 * type values. These are filled from a discovery response, a host name lookup, an explicit
 * address, or a panel ID with password. Wherever the port is set or read, it is masked to 0 to
 * 65535. Name helpers rewrite a leading brand prefix to the resource spelling and test whether the
 * name matches a prefix, space and three hex groups pattern.
 */
package com.app.pentair.communication;

import android.content.Context;

import com.app.pentair.R;
import com.app.pentair.messages.UDPResponse;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * Class to encapsulate the basic information of a controller.
 * 
 */
public class ControllerDescriptor {
	public static final int LOCAL_TYPE = 0x00;
	public static final int REMOTE_TYPE = 0x01;
	private String controllerOriginalName = "";
	private int ipPort;
	private String controllerNickName = "";
	private int controllerConnectionType;
	private String password = "";
	private int lastConnected = 0;
	private InetAddress ipAddress;
	private int uniqueID;
	private int connectionType;
	
	public static String emptySystemName = "Pentair:   -  -  ";
	
	/**
	 * Constructor that takes the parameters from the LocatorResponse message
	 * @param inDiscoveryResponse
	 */
	public ControllerDescriptor(UDPResponse inDiscoveryResponse) {
		ipAddress = inDiscoveryResponse.getIpAddress();		
		// Masking keeps only the low 16 bits, so a value such as -1 (0xFFFFFFFF) becomes 65535.
		ipPort = 0x0000FFFF & inDiscoveryResponse.getPort();
		controllerOriginalName = inDiscoveryResponse.getGatewayName();
	}

	public ControllerDescriptor(String hostName, int portNumber) {
		InetAddress tmpAddress = null;
		try {
			// A failed lookup is only logged, so ipAddress stays null and getIPAddressAsString
			// later returns an empty string.
			tmpAddress = InetAddress.getByName(hostName);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		ipAddress = tmpAddress;
		ipPort = 0x0000FFFF & portNumber;
		controllerOriginalName = hostName;
	}
	
	/**
	 * No address or port is set here, so ipAddress stays null and the port stays 0.
	 */
	public ControllerDescriptor(String panelID, String password) {
		controllerOriginalName = panelID;
		this.password = password;
		
	}
	
	public ControllerDescriptor(InetAddress theIPAddress , String panelID, int portNumber ) {
		ipAddress = theIPAddress;
		ipPort = 0x0000FFFF & portNumber;
		controllerOriginalName = panelID;
	}
	
	
	// Placeholder used when no such controller exists
	public static final ControllerDescriptor NO_SUCH_CONTROLLER = new ControllerDescriptor(null, null, LOCAL_TYPE);
	public String getName() {
		return controllerOriginalName;
	}
	public void setName(String name) {
		this.controllerOriginalName = name;
	}
	public int getPort() {
		return 0x0000FFFF & ipPort;
	}
	public void setPort(int port) {
		this.ipPort = 0x0000FFFF & port;
	}
	
	/**
	 * @return controllerNickName
	 */
	public String getControllerNickName() {
		return controllerNickName;
	}
	public void setControllerNickName(String controllerNickName) {
		this.controllerNickName = controllerNickName;
	}
	public int getControllerConnectionType() {
		return controllerConnectionType;
	}
	public void setControllerConnectionType(int controllerConnectionType) {
		this.controllerConnectionType = controllerConnectionType;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public InetAddress getIPAddress() {
		return ipAddress;
	}
	
	public String getIPAddressAsString() {
		String tempIP = getIPAddress() == null ?  "" : getIPAddress().toString();
		if ( !tempIP.equals(""))
		{
			if ( tempIP.charAt(0) == '/')
			{
				tempIP = tempIP.substring(1,tempIP.length());	
			}
		}
		return tempIP;
	}
	
	public void setIPAddress(InetAddress ipAddress) {
		this.ipAddress = ipAddress;
	}
	public int getUniqueID() {
		return uniqueID;
	}
	public void setUniqueID(int uniqueID) {
		this.uniqueID = uniqueID;
	}
	public int getLastConnected() {
		return lastConnected;
	}
	public void setLastConnected(int lastConnected) {
		this.lastConnected = lastConnected;
	}
	public int getConnectionType() {
		return connectionType;
	}
	public void setConnectionType(int connectionType) {
		this.connectionType = connectionType;
	}
	
	public void setPENTAIR_to_Pentair(Context context){
		String inSensitivePentair = context.getString(R.string.pentair);
		String originalName = controllerOriginalName;
		
		originalName = originalName.toLowerCase();
		inSensitivePentair = inSensitivePentair.toLowerCase();
		
		// Both sides are lowercased, so the prefix match ignores case. String.replace then swaps
		// every occurrence of the original prefix text, not just the leading one, for the
		// resource's own spelling.
		if (originalName.length() >= inSensitivePentair.length()
				&& originalName.indexOf(inSensitivePentair)==0) {
			controllerOriginalName = controllerOriginalName.replace(controllerOriginalName.substring(0, inSensitivePentair.length()),context.getString(R.string.pentair)
					);

		} 
		
	}
	
	public boolean isValid() {
		boolean isValid = false;
		// getPort masks to 16 bits, so its result is never negative and this returns true for
		// every descriptor.
		isValid = getPort() >= 0;
		return isValid;
	}
	
	public boolean isSystemNameValid(Context context){
		boolean isValid = true;
		
		// Total length = Pentair; + a space + 8 characters
				if ((getName().length() == 9+context.getString(R.string.Pentair_semicolon).length())
						&& getName().contains(" ")) {
			String[] name = getName().split(" ");
					if (name.length == 2
							&& name[0].equals(context.getString(R.string.Pentair_semicolon))) {
						
						String[] systemName = name[1].split("-");
						if (systemName.length == 3) {
							for (int i = 0; i < 3; i++) {
								// Each group must be non-empty uppercase hex, so lowercase letters
								// fail. Group lengths aren't checked one by one, so "A-BCD-EF"
								// passes once the total length fits.
								if(!systemName[i].matches("^[A-F0-9]+$")){
									isValid=false;
									break;
								}
							}
						} 
						else{
							isValid=false;
						}
					} else{
						isValid=false;
					}
		}else {
			
			isValid=false;
		}
		return isValid;   
	}
	
	public boolean isEmptyName(){
		// The match is exact, so any difference in case or spacing counts as a non-empty name.
		if( getName().equals(emptySystemName) )
		return true;
		else
		return false;
	}


}
