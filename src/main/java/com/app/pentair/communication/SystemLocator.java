package com.app.pentair.communication;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;

import com.app.pentair.messages.UDPBroadcast;
import com.app.pentair.messages.UDPResponse;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;

public class SystemLocator
{

	/** The Constant UDP_ALL_ADDRESS. */
	public static final String UDP_ALL_ADDRESS = "255.255.255.255";
	/** The Constant UDP_DISCOVERY_PORT. */
	public static final int UDP_DISCOVERY_PORT = 1444;
	/** The Constant PING_MESSAGE. */
	public static final UDPBroadcast PING_MESSAGE = new UDPBroadcast();

	/** The local discovery task. */
	private LocalFinder discoveryTask = new LocalFinder();
	/** The thread discover local. */
	private Thread discoveryThread;

	/** ID of last message send. */
	private int lastMessageID = -1;

	/** Handler to put result messages */
	private Handler resultHandler;
	/** Handler to put error messages */
	private Handler resultErrorHandler;

	// App Context to be passed on to the Thread
	private Context context;

	private boolean isRunning = false;

	private HashMap<String, ControllerDescriptor> respondedControllerList = new HashMap<String, ControllerDescriptor>();

	/**
	 * Instantiates a new system locator.
	 */
	public SystemLocator(Context theContext)
	{
		context = theContext;
	}

	/**
	 * Start local discovery.
	 */
	public void startLocalDiscovery()
	{
		// Each thread gets a LocalFinder of its own, so a stopped thread still waiting in receive
		// keeps its doStop set. A new run starts without the former run's entries.
		if (discoveryThread == null ||
				(discoveryThread.getState() != Thread.State.RUNNABLE))
		{
			discoveryTask = new LocalFinder();
			respondedControllerList.clear();
			discoveryThread = new Thread(discoveryTask, "Local Discovery Thread");
			discoveryThread.start();
		}
	}

	/**
	 * Stop local discovery.
	 */
	public void stopLocalDiscovery()
	{
		// doStop is checked between broadcast rounds. A blocked receive ends within the 1 s socket
		// timeout, not on interrupt.
		discoveryTask.doStop = true;
		if (discoveryThread != null)
		{
			discoveryThread.interrupt();
			discoveryThread = null;
		}
		// resultHandler was handed a copy, so this does not clear a posted result.
		respondedControllerList.clear();
	}

	/**
	 * get last message ID.
	 */
	public int getLastMessageID() { return lastMessageID; }

	/**
	 * @param inHandler
	 */
	public void setResultHandler(Handler inHandler)
	{
		resultHandler = inHandler;
	}

	/**Check the status of the thread before starting new instance
	 * @return true if the discovery thread is running
	 */
	public synchronized boolean getIsRunning() { return isRunning; }

	/**Set the status of the thread to prevent starting new instance
	 * @param valueIsRunning
	 */
	public synchronized void setIsRunning(boolean valueIsRunning) { this.isRunning = valueIsRunning; }


	/**
	 * Report the result.
	 * 
	 * @param result
	 *            the controller map or the exception
	 */
	private void notifyResult(Object result)
	{
		if (resultHandler != null)
		{
			Message m = new Message();
			m.obj = result;
			resultHandler.sendMessage(m);
		}
	}

	/**
	 * <b>Local finder&apos;s discovery task.</b> 
	 * @brief search for available controllers through a DatagramSocket
	 */
	private class LocalFinder implements Runnable
	{

		/** Maximum results to show. */
		private static final int MAX_SYSTEMS = 10;

		/** The stop switch. */
		volatile boolean doStop = false;

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Runnable#run()
		 */
		public void run()
		{
			WifiManager.MulticastLock wifiLock = null;
			setIsRunning(true);

			WifiManager wifiMan = (WifiManager) context.
					getSystemService(Context.WIFI_SERVICE);
			ConnectivityManager conMan = (ConnectivityManager) context.
					getSystemService(Context.CONNECTIVITY_SERVICE);

			DatagramSocket dsock = null;

			// The finally block sets isRunning to false, so this body runs once unless
			// setIsRunning(true) is called during a pass.
			while (getIsRunning())
			{
				try
				{
					// request wireless usage for network search
					conMan.setNetworkPreference(
							ConnectivityManager.TYPE_WIFI);

					// acquire multicast lock promise
					wifiLock = wifiMan.createMulticastLock(
							getClass().getName());
					// On Android, Wi-Fi drops packets not addressed to the device unless a
					// multicast lock is held. The lock is released in finally.
					wifiLock.acquire();

					// open the socket for UDP comunication
					dsock = new DatagramSocket();
					dsock.setBroadcast(true);
					// After 1 s without a reply, the ping is broadcast again, or the search ends
					// if any controller has already answered.
					dsock.setSoTimeout(1000); // time to wait for response

					// prepare and send the discovery message
					byte data[] = PING_MESSAGE.asByteArray();
					DatagramPacket dgramToSend =
							new DatagramPacket(data, data.length,
									InetAddress.getByName(context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE).getString("discovery_address", UDP_ALL_ADDRESS)),
									UDP_DISCOVERY_PORT);

					// Replies longer than 40 bytes are cut to fit this buffer.
					byte[] resBytes = new byte[40];
					DatagramPacket dgramResp =
							new DatagramPacket(resBytes, resBytes.length);
					// serve requests until FULL
					long t0; // last discovery broadcast
					boolean goingBackToSend;
					while (!doStop)
					{
						// send discovery message
						dsock.send(dgramToSend);
						goingBackToSend = false;
						t0 = System.currentTimeMillis();
						while (!goingBackToSend)
						{
							try
							{
								// wait for responses
								dsock.receive(dgramResp);

								// get response and store it
								UDPResponse res = new UDPResponse(resBytes);
								if (res.isValid())
								{
									// Entries are keyed by gateway name, so repeated replies from
									// one controller replace its entry instead of adding one.
									respondedControllerList.put(res.getGatewayName(), 
											new ControllerDescriptor(res));
								}
								// continue until there is enough info
								int numControllers = respondedControllerList.size();
								// The search ends at 10 distinct controllers. It also ends when at
								// least one has answered and more than 3 s have passed since the
								// last broadcast; for example, a reply arriving at 3.2 s ends it.
								if (numControllers == MAX_SYSTEMS ||
										(numControllers > 0 && 
										(System.currentTimeMillis() - t0) > 
										(3*1000)))
								{
									doStop = true;
									break;
								}
							} catch (SocketTimeoutException e)
							{
								if (respondedControllerList.size() > 0)
								{
									// at least one response received
									// but there are no more
									// back to broadcast
									doStop = true;
									break;
								}
								goingBackToSend = true;
							}
						}// while

					} // while


				} catch (Exception e)
				{
					// The exception object itself goes to resultHandler, and no controller map is
					// reported.
					e.printStackTrace();
					notifyResult(e);
					return;
				} finally
				{
					// release
					if (wifiLock != null)
					{
						wifiLock.release();
					}

					if (dsock != null)
					{
						dsock.close();
					}

					setIsRunning(false);
				}
			}

			// stopLocalDiscovery interrupts the thread, so a stopped run reports nothing.
			if (respondedControllerList.size() > 0 && !Thread.currentThread().isInterrupted())
			{
				// A copy is sent, and only when it is non-empty.
				notifyResult(new HashMap<String, ControllerDescriptor>(respondedControllerList));
			}
		}

	}

}
