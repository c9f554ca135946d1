package com.app.pentair.communication;

import android.os.Message;
import android.util.Log;

import com.app.pentair.messages.HLMessage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;

/**
 * The Class IPCommunicationServer handles communication requests and responses over an IP
 * connection.
 */
public class IPCommunicationServer {

	/** The server's open socket. */
	private Socket m_Socket;
	/** The output stream to the server. */
	private BufferedOutputStream m_outputStream;
	/** The input stream to the server. */
	private BufferedInputStream m_inputStream;

	/** The async communicator listening thread. */
	private AsyncCommunicator asyncCommunicator;

	/** Socket's read timeout in milliseconds. */
	public static final int READ_TIMEOUT_MILLIS = 12000;

	/**
	 * Instantiates a new IP communication server.
	 * 
	 * @param inSocket
	 *            the server socket.
	 * @throws SocketException
	 *             the socket exception
	 */
	public IPCommunicationServer(Socket inSocket) throws SocketException,
			IOException {
		m_Socket = inSocket;
		// The read timeout makes a blocked read fail with SocketTimeoutException after 12 s
		// without data; the listener then polls again.
		m_Socket.setKeepAlive(true);
		m_Socket.setSoTimeout(READ_TIMEOUT_MILLIS);
		m_outputStream = new BufferedOutputStream(m_Socket.getOutputStream());
		m_inputStream = new BufferedInputStream(m_Socket.getInputStream());
	}

	/******* ASYNCRNOUS COMMUNICATION METHODS ********/

	/**
	 * Starts the command processing loop.
	 */
	public void startCommandProcessing() {
		// Only one listener thread is kept. An existing one is stopped first, and that also starts
		// closeResources.
		if (asyncCommunicator != null) {
			stopCommandProcessing();
		}

		asyncCommunicator = new AsyncCommunicator();
		asyncCommunicator.startListener();
	}

	/**
	 * Closes the resources.
	 */
	private synchronized void closeResources() {
		
		// Closing runs on its own thread, so the caller does not wait on the close calls.
		Thread tc = new Thread(new Runnable(){
			
			public void run() {
				
				// Disconnect previous connection if there is any
				
				if (m_Socket != null) {
					// Each close has its own try, so a failure on one still lets the others run.
					// The finally blocks null the fields, so getMessage and sendMessage then see
					// no stream.
					try {
						if (m_inputStream != null)	m_inputStream.close();
					} catch (IOException ioE) {
					} catch (NullPointerException npE) {
					} finally {
						m_inputStream = null;
					}
					
					try {
						if (m_outputStream != null) m_outputStream.close();
					} catch (IOException ioE) {
					} catch (NullPointerException npE) {
					} finally {
						m_outputStream = null;
					}
					
					try {
						if (m_Socket != null)	m_Socket.close();
					} catch (IOException ioE) {
					} catch (NullPointerException npE) {
					} finally {
						m_Socket = null;
					}
				}
			}
		});
		
		tc.setName("IPCSClosingResources");
		tc.start();
	}

	/**
	 * Stops the command processing loop.
	 */
	public void stopCommandProcessing() {
		if (asyncCommunicator != null) {
			// The flag ends the loop only at its next check. Interrupting does not end a blocked
			// socket read; that read returns on data, on timeout, or when closeResources closes
			// the socket.
			asyncCommunicator.stopListener();
			asyncCommunicator.interrupt();
			asyncCommunicator = null;
			closeResources();
		}
	}

	/**
	 * Gets the message from an input stream (awaits up to the read timeout).
	 * On an IO error the command processing is stopped and null is returned. A read timeout
	 * while waiting for a header only returns null.
	 * 
	 * @param inputStreamToUse
	 *            the input stream to use
	 * @return the message
	 */
	private HLMessage getMessage(InputStream inputStreamToUse) {

		final int msgHeaderSize = 8;
		byte hdrBuf[] = new byte[msgHeaderSize];
		int num = 0;
		int gotBytes = 0;
		// read the header
		try {
			// read may return fewer bytes than asked for. The full 8-byte header is needed before
			// the data size can be taken from it.
			while (gotBytes < msgHeaderSize) {
				num = msgHeaderSize - gotBytes;
				gotBytes += inputStreamToUse.read(hdrBuf, gotBytes, num);
				if (gotBytes < 0) {
					Log.i("HLMSG", "no header!");
					return null;
				}
			}
		} catch (SocketException e) {
			Log.i("HLMSG", "SocketException");
			return null;
		} catch (SocketTimeoutException e) {
			// no data within the read timeout: the link is idle, not broken
			return null;
		} catch (IOException e) {
			Log.i("HLMSG", "ioE.getMessage()");
			stopCommandProcessing();
			return null;
		}

		// get the length of the hl message and read the rest of it
		final int msgDataSize = HLMessage.extractDataSize(hdrBuf);
		// A size of 0 or below, or of 100000 and above, gives null without reading the body.
		if (msgDataSize > 0 && msgDataSize < 100000) {
			byte dataBuf[] = new byte[msgDataSize];

			gotBytes = 0;
			while (gotBytes < msgDataSize) {
				num = msgDataSize - gotBytes;
				try {
					gotBytes += inputStreamToUse.read(dataBuf, gotBytes, num);
				} catch (SocketException e) {
					Log.i("HLMSG", "SocketException");
					return null;
				} catch (IOException e) {
					Log.i("HLMSG", "ioE.getMessage()");
					stopCommandProcessing();
					return null;
				}
				if (gotBytes < 0) {
					Log.i("HLMSG", "no body!");
					return null;
				}
			}
			return new HLMessage(hdrBuf, dataBuf);
		}
		return null;
	}

	/**
	 * Gets the message.
	 * 
	 * @return the message
	 */
	private HLMessage getMessage() {
		return m_inputStream == null ? null : getMessage(m_inputStream);
	}

	/**
	 * Send message.
	 * 
	 * @param aMsgByteArray
	 *            the message byte array
	 * @return true, if successful
	 */
	public boolean sendMessage(byte[] aMsgByteArray) {
		boolean result = false;

		try {
			if (m_outputStream != null) {
				m_outputStream.write(aMsgByteArray, 0, aMsgByteArray.length);
				m_outputStream.flush();
				result = true;
			} else {
				// A null stream means resources were already closed. The lost-connection handler
				// is notified before cleanup.
				//notify about the lost connection
				CommServer.get().getOnLostConnectionHandler().sendEmptyMessage(
						0);
				closeResources();
				stopCommandProcessing();
			}
		} catch (Exception e0) {
			//notify about the lost connection
			CommServer.get().getOnLostConnectionHandler().sendEmptyMessage(
					0);
			e0.printStackTrace();
			closeResources();
			stopCommandProcessing();
		}

		return result;
	}

	/**
	 * Send message.
	 * 
	 * @param aMsg
	 *            the a message
	 * @return true, if successful
	 */
	public boolean sendMessage(HLMessage aMsg) {
		return sendMessage(aMsg.asByteArray());
	}

	/**
	 * The Class AsyncCommunicator.
	 */
	private class AsyncCommunicator extends Thread {

		public AsyncCommunicator() {
			setName("AsyncCommunicator Thread");
		}
		
		/** The stop. */
		private volatile boolean stop = false;

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Thread#run()
		 */
		@Override
		public void run() {
			while (!stop) {

				// null stands for timeout, end of stream, closed resources and rejected sizes
				// alike. The 100 ms sleep keeps the loop from spinning once the stream is gone.
				final HLMessage hlMsg = getMessage();
				if (hlMsg != null) {
					Message m = new Message();
					m.obj = hlMsg;
					CommServer.get().getGotMessageHandler().sendMessage(m);
				} else {
					try {
						sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
			// This may repeat the close started by stopCommandProcessing. Fields that are already
			// null are skipped.
			closeResources();
		}

		/**
		 * Start listener.
		 */
		public void startListener() {
			start();
		}

		/**
		 * Stop listener.
		 */
		public void stopListener() {
			stop = true;
		}
	}
}
