/*
 * Keeps one shared connection to a pool controller, either over the local network or through a
 * remote discovery server, and routes traffic between that connection and the app. The connect
 * methods start background tasks that open a socket, put a new IPCommunicationServer on it, and
 * send the opening handshake. Each incoming HLMessage goes through the got-message handler into
 * executeMessage, which updates PentSystem by message ID and then forwards the message to every
 * registered client handler. When the controller config answer arrives, a repeating status query
 * starts; stopStatusQuery ends it. setContext must be called before any connect method, because
 * they read shared preferences through the context.
 */
package com.app.pentair.communication;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.app.pentair.System.ControllerListHelper;
import com.app.pentair.System.PentSystem;
import com.app.pentair.messages.HLMessage;
import com.app.pentair.messages.MSG_CHALLENGESTRING;
import com.app.pentair.messages.MSG_CLIENT_LOGIN;
import com.app.pentair.messages.MSG_POOL_CHEMDATACHANGED;
import com.app.pentair.messages.MSG_POOL_COLORUPDATE;
import com.app.pentair.messages.MSG_POOL_GETCTLRCONFIG;
import com.app.pentair.messages.MSG_POOL_GETSCGCONFIG;
import com.app.pentair.messages.MSG_POOL_GETSTATUS;
import com.app.pentair.messages.MSG_POOL_HISTORYDATA;
import com.app.pentair.messages.MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA;
import com.app.pentair.messages.MSG_SETSERVER_GETDEFAULTSCHEME;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Calendar;

public class CommServer {
    /**
     * Status codes passed as arg1 by reportStatus to the connection status handler.
     */
    public final static int CONNECTION_STATUS_IN_PROGRESS = 0;
    public final static int CONNECTION_STATUS_NOT_IN_PROGRESS = 1;
    public final static int CONNECTION_STATUS_CANNOT_CONNECT_TO_REMOTE_SYSTEM = 2;
    public final static int CONNECTION_STATUS_CANNOT_CONNECT_TO_DISCOVERY_SERVER = 3;
    public final static int CONNECTION_STATUS_LOST = 4;

    /**
     * Values kept in connectionType and written to shared preferences; they do not overlap the
     * status codes above.
     */
    public final static int CONNECTION_TYPE_LOCAL = 5;
    public final static int CONNECTION_TYPE_REMOTE = 6;

    // singleton
    private static CommServer instance;

    /**
     * Sent as raw ASCII followed by two CR LF pairs; see createConnectServerSoftMessage.
     */
    private static final String connectionMessage = "CONNECTSERVERHOST";
    private Context context;
    private IPCommunicationServer ipServer;
    private ControllerDescriptor currentControllerDescriptor;
    private Handler connectionStatusHandler; // in case anything connections status changes
    /**
     * Handlers built with no looper bind to the thread that first calls get(), so their runnables
     * run there even when posted from the background tasks.
     */
    private Handler connectionTimer = new Handler();
    private int connectionTimerTicksCount;
    private Handler loginTimeOutHandler;
    /**
     * Counted in one-second ticks of connectionTimer, so the login wait is about 20 seconds.
     */
    private int loginTimeOut = 20;
    private boolean doCountLoginTime = false;
    private boolean communicationStarted = false;

    private int connectionType = CONNECTION_TYPE_LOCAL;

    private Handler statusQueryHandler = new Handler();
    private boolean isQueryStatus = false;

    private Handler timerHandler = new Handler();

    private OnLostConnectionHandler lostConnectionHandler = new OnLostConnectionHandler();
    private OnGotMessageHandler gotMessageHandler = new OnGotMessageHandler();
    private ArrayList<Handler> clientHandlerList = new ArrayList<Handler>();

    /**
     * Only the local task is kept here so that cleanUp can cancel it; the remote tasks are not
     * cancelled by cleanUp.
     */
    private SocketTask st;

    private RemoteDiscoverySocketTask rdst;
    private RemoteControllerSocketTask rcst;

    /**
     * Set only by SocketTask; the remote tasks open their sockets in local variables, so cleanUp
     * closes only the local connection.
     */
    private Socket socket;

    /**
     * Milliseconds since the epoch at which the last message arrived; 0 until the first one.
     */
    private long lastCommandTimeStamp;

    private CommServer() {
    }

    /**
     * Created lazily on first call; every later call returns the same object, so all callers share
     * one connection and one handler list.
     */
    public static CommServer get() {
        if (instance == null) {
            instance = new CommServer();
        }
        return instance;
    }

    /**
     * The status loop does not stop at once: it sees the cleared flag on its next run, at most six
     * seconds later, and then removes itself.
     */
    public void stop() {
        stopStatusQuery();
        if (ipServer != null)
            ipServer.stopCommandProcessing();

        Log.i("ControlSurface", "set coomunication started to FALSE");
        communicationStarted = false;
    }

    /**
     * Only sets the query flag; it does not restart a status loop that has already ended. The loop
     * is started again only by the controller config reply in executeMessage.
     */
    public void start() {
        isQueryStatus = true;
        if (ipServer != null)
            ipServer.startCommandProcessing();
    }

    public void connectServerSoft() {
        // Requires ipServer to exist; the socket tasks call this right after they create it.
        byte[] connectServerSoftMessage = createConnectServerSoftMessage();
        ipServer.sendMessage(connectServerSoftMessage);
    }

    public void connectToRemoteDiscoveryServer(ControllerDescriptor cd) {
        rdst = new RemoteDiscoverySocketTask();
        rdst.execute(cd);
    }

    /**
     * Uses currentControllerDescriptor, so setCurrentControllerDescriptor must be called first.
     * The connection type is recorded as soon as the task is queued, before the connection
     * succeeds or fails.
     */
    public void connectToRemoteController() {
        rcst = new RemoteControllerSocketTask();
        rcst.execute(currentControllerDescriptor);
        connectionType = CONNECTION_TYPE_REMOTE;


        // store connection type in shared preferences
        SharedPreferences settings = context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("connection_type", connectionType);
        editor.commit();
    }


    /**
     * The descriptor is handed to the background task; as in the remote case, the connection type
     * is stored before the result of the connection is known.
     */
    public void connectToLocalController(ControllerDescriptor cd) {
        st = new SocketTask();
        st.execute(cd);
        connectionType = CONNECTION_TYPE_LOCAL;


        // store connection type in shared preferences
        SharedPreferences settings = context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("connection_type", connectionType);
        editor.commit();
    }


    /**
     * Sent on a background task; encodedPwd is cut to its first 16 bytes by createLoginMessage.
     */
    public void remoteLogin(byte[] encodedPwd) {
        HLMessage loginMsg = createLoginMessage(encodedPwd);
        MessageSender messageSender = new MessageSender();
        messageSender.execute(loginMsg);
    }

    public Handler getOnLostConnectionHandler() {
        return lostConnectionHandler;
    }

    public Handler getGotMessageHandler() {
        return gotMessageHandler;
    }

    public void registerClient(Handler handler) {
        clientHandlerList.add(handler);
    }

    public void unregisterClient(Handler handler) {
        clientHandlerList.remove(handler);
    }

    /**
     * ArrayList.clear leaves the list usable, so clients can register again afterwards.
     * cancel(true) may interrupt a SocketTask that is still connecting.
     */
    public void cleanUp()    // resets client handlers, the login timeout handler and the local connection
    {
        if (clientHandlerList != null) {
            clientHandlerList.clear();
        }

        loginTimeOutHandler = null;

        if (st != null)
            st.cancel(true);

        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true as soon as the send is queued, not when it has been written; false means no
     * connection server exists yet and nothing is sent.
     */
    public boolean sendMessage(HLMessage msg) {
        if (ipServer != null) {
            MessageSender messageSender = new MessageSender();
            messageSender.execute(msg);
            return true;
        }

        return false;
    }

    /**
     * Reads the ipServer field when the task runs, so a message queued before a reconnect goes out
     * on whichever server exists at that moment.
     */
    class MessageSender extends AsyncTask<HLMessage, Object, Boolean> {
        @Override
        protected Boolean doInBackground(HLMessage... params) {
            Log.i("AAA", "----> sending msg ID = " + params[0].getMessageID());
            return ipServer.sendMessage(params[0].asByteArray());
        }
    }

    /**
     * Returns null when the descriptor is invalid or when the connect fails or takes longer than
     * 24000 ms; every caller checks for null before it builds a server.
     */
    private Socket getSocket(ControllerDescriptor cd) {
        Socket socket = null;

        if (cd.isValid()) {
            try {
                socket = new Socket();
                SocketAddress sa = new InetSocketAddress(cd.getIPAddress(), cd.getPort());
                socket.connect(sa, 24000);
            } catch (IOException e) {
                e.printStackTrace();
                socket = null;
            }
        }

        return socket;
    }

    /**
     * Each char is cast to a single byte, so only ASCII text survives. Example: the 17-character
     * string gives a 21-byte array, with 13, 10, 13, 10 in bytes 17 to 20.
     */
    private byte[] createConnectServerSoftMessage() {
        int iLen = connectionMessage.length();
        byte[] bytes = new byte[iLen + 4];
        for (int i = 0; i < iLen; i++) {
            bytes[i] = (byte) connectionMessage.charAt(i);
        }
        bytes[iLen + 0] = 13;
        bytes[iLen + 1] = 10;
        bytes[iLen + 2] = 13;
        bytes[iLen + 3] = 10;
        return bytes;
    }

    /**
     * Passwords longer than 16 bytes keep only bytes 0 to 15; a 20-byte input sends its first 16.
     * Shorter arrays go through unchanged, and a null array throws at the length check.
     */
    private HLMessage createLoginMessage(byte[] encodedPwd) {
        MSG_CLIENT_LOGIN msg = new MSG_CLIENT_LOGIN((short) 0, (short) 27);
        msg.set_schema(348);
        msg.set_connectionType(0);
        msg.set_version("Android");
        if (encodedPwd.length > 16) {
            byte[] temp = new byte[16];
            for (int i = 0; i < 16; i++)
                temp[i] = encodedPwd[i];
            msg.set_byteArray(temp);
        } else
            msg.set_byteArray(encodedPwd);
        msg.set_procID(2);
        return msg;
    }

    /**
     * Needs a current descriptor; descriptors of any other type are skipped with no error.
     */
    public void addCurrentControllerDescriptorToDB(Context context) {
        // only controllers of connection type 1 are stored
        if (currentControllerDescriptor.getConnectionType() == ControllerDescriptor.REMOTE_TYPE) {
            ControllerListHelper dbList = ControllerListHelper.get(context);
            dbList.addController(currentControllerDescriptor);
        }
    }

    public void deleteControllerDescriptorByName(
            Context context, String name)
    {
        ControllerListHelper dbList = ControllerListHelper.get(context);
        dbList.deleteController(name);
    }

    public ControllerDescriptor getCurrentControllerDescriptor() {
        return currentControllerDescriptor;
    }

    public void setCurrentControllerDescriptor(
            ControllerDescriptor currentControllerDescriptor) {
        this.currentControllerDescriptor = currentControllerDescriptor;
    }

    public Handler getConnectionStatusHandler() {
        return connectionStatusHandler;
    }

    public void setConnectionStatusHandler(Handler connectionStatus) {
        this.connectionStatusHandler = connectionStatus;
    }

    /**
     * Every incoming message passes through here, so lastCommandTimeStamp can be read elsewhere to
     * judge whether the link is still alive.
     */
    private class OnGotMessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            // Message handlers run on the thread of their looper (here the main UI thread).
            // Defaults: LoginAndPing: Ping every 6s; Connect Timer: 1s; Login time= 20s
            Log.i("AAA", "<------ Got MSG: " + ((HLMessage) msg.obj).getMessageID());

            // remember when the last message arrived
            lastCommandTimeStamp = Calendar.getInstance().getTimeInMillis();

            executeMessage(msg);
            Message m = new Message();
        }
    }

    /*
     * Use this to report back status messages that can be used for display.
     */
    public void reportStatus(String text, int status) {
        // Does nothing when no status handler is set. The text goes in obj and one of the
        // CONNECTION_STATUS codes in arg1.
        if (connectionStatusHandler != null) {
            Message msg = new Message();
            msg.obj = text;
            msg.arg1 = status;
            connectionStatusHandler.sendMessage(msg);
        }
    }

    public void stopStatusQuery() {
        isQueryStatus = false;
    }

    /**
     * Goes through the same dispatch as normal traffic, so a message here is handled only if its
     * obj is an HLMessage; any other payload is ignored.
     */
    private class OnLostConnectionHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            Log.i("TTT", "Got MSG ERROR: ");
            executeMessage(msg);
        }

    }

    /**
     * Other obj types are dropped here. Every HLMessage, including IDs that only log or have no
     * case, still reaches the clients through update.
     */
    private void executeMessage(Message msg) {
        if (msg.obj instanceof HLMessage) {
            short msgID = ((HLMessage) msg.obj).getMessageID();

            Log.i("ControlSurface", "Message ID is " + String.valueOf(msgID));

            switch (msgID) {
                case 8121:
                    Log.i("ControlSurface", "HLM_SYSCONFIG_GETVERSIONA");
                    break;
                case 30:
                    Log.i("ControlSurface", "unknown message");
                    break;
                case 31:
                    Log.i("ControlSurface", "bad parameters");
                    break;
                case 12533:
                    Log.i("ControlSurface", "received HLM_POOL_GETCTLRCONFIGA");
                    // The controller config reply both builds the pool configuration and starts
                    // the periodic status query, so polling begins only after a configuration
                    // exists.
                    MSG_POOL_GETCTLRCONFIG msgPoolConfig = new MSG_POOL_GETCTLRCONFIG((HLMessage) msg.obj);
                    PentSystem.get().createPoolConfig(0, msgPoolConfig);
                    isQueryStatus = true;
                    startControllerPing();

                    break;
                case 12535:
                    Log.i("ControlSurface", "received HLM_POOL_GETHISTORYDATA");
                    break;
                case 12502:
                    Log.i("ControlSurface", "received HLM_POOL_HISTORYDATA");

                    MSG_POOL_HISTORYDATA historyMsg = new MSG_POOL_HISTORYDATA((HLMessage) msg.obj);

                    // update History Info data
                    PentSystem.get().updateHistoryInfo(historyMsg);
                    break;
                case 12527:
                    Log.i("ControlSurface",
                            "CommServer received HLM_POOL_GETSTATUSA");
                    // falls through: a status answer is handled like a status change

                case 12500:
                    Log.i("ControlSurface",
                            "CommServer received HLM_POOL_STATUSCHANGED");


                    MSG_POOL_GETSTATUS updateMessage = new MSG_POOL_GETSTATUS(
                            (HLMessage) msg.obj);
                    PentSystem.get().updatePoolControl(updateMessage);

                    break;

                case 12504:
                    MSG_POOL_COLORUPDATE colorMsg = new MSG_POOL_COLORUPDATE(
                            (HLMessage) msg.obj);

                    Log.i("ControlSurface", "mode: " + String.valueOf(colorMsg.getMode()) + " now: " + String.valueOf(colorMsg.getNow())
                            + " total: " + String.valueOf(colorMsg.getTotal()) + " text: " + colorMsg.getText());

                    PentSystem.get().updateColorInfo(colorMsg);

                    break;
                // Two message IDs share one parse path into the chemistry data.
                case 12505:
                case 12593:
                    Log.i("ControlSurface", "received HLM_POOL_GETCHEMDATAA/CHEMDATACHANGED");
                    MSG_POOL_CHEMDATACHANGED chemMsg = new MSG_POOL_CHEMDATACHANGED((HLMessage) msg.obj);

                    PentSystem.get().updateChemInfo(chemMsg);
                    break;

                case 9117:
                    Log.i("ControlSurface", "received HLM_IMAGESERV_GETICONBYNAMEA");
                    break;
                case 12573:
                    Log.i("ControlSurface", "got *** HLM_POOL_GETSCGCONFIGA");
                    MSG_POOL_GETSCGCONFIG chlorMsg = new MSG_POOL_GETSCGCONFIG((HLMessage) msg.obj);
                    PentSystem.get().updateChlorInfo(chlorMsg);
                    break;
            }
            update(msgID, (HLMessage) msg.obj);
        }
    }

    /**
     * Each client gets its own copy made by Message.obtain, because one Message object can be
     * queued only once; all copies share the same HLMessage in obj and carry the message ID in
     * arg1.
     */
    private void update(short msgID, HLMessage hlMSG) {
        for (Handler h : clientHandlerList) {
            Message msg = new Message();
            msg.obj = hlMSG;
            msg.arg1 = msgID;
            h.sendMessage(Message.obtain(msg));
        }
    }

    /**
     * The first query goes out at once, then every 6000 ms while isQueryStatus stays true. Once
     * the flag is false, the next run does not post again.
     */
    private void startControllerPing() {

        statusQueryHandler.post(new Runnable() {
            public void run() {
                if (isQueryStatus) {
                    CommServer.get().sendMessage(
                            MSG_POOL_GETSTATUS.QUERY((short) 0));
                    statusQueryHandler.postDelayed(this, 6000L);
                } else {
                    statusQueryHandler.removeCallbacks(this);
                }
            }
        });
    }

    private void getPoolControlConfiguration() {
        CommServer.get().sendMessage(
                MSG_POOL_GETCTLRCONFIG.QUERY((short) 0));
    }

    private void startUp() {

        MSG_SETSERVER_GETDEFAULTSCHEME msg = MSG_SETSERVER_GETDEFAULTSCHEME
                .QUERY((short) 0);
        CommServer.get().sendMessage(msg);
    }

    public boolean isRunning() {
        return communicationStarted;
    }

    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Runs in this order: replace any old server, start reading, send the connect string, then log
     * in. The login goes out only after the connect string.
     */
    private class SocketTask extends AsyncTask<ControllerDescriptor, Integer, Integer> {

        @Override
        protected Integer doInBackground(ControllerDescriptor... cd) {

            // Stores into the field so that cleanUp can close this socket later.
            socket = getSocket(cd[0]);

            if (socket != null) {
                try {
                    if (ipServer != null) ipServer.stopCommandProcessing();
                    ipServer = null;
                    ipServer = new IPCommunicationServer(socket);
                    ipServer.startCommandProcessing();
                    connectServerSoft();
                    byte[] pwdArray = new byte[16];
                    HLMessage msg = createLoginMessage(pwdArray);
                    ipServer.sendMessage(msg);


                } catch (SocketException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Always returns 0; failures are only printed, and no status is reported on the local
            // path.
            return 0;
        }
    }

    /**
     * Finds a gateway through the discovery server. The host comes from the remote_discovery_host
     * preference, falling back to a built-in default, and cd[0] is changed in place to that
     * address and a fixed port, so the caller's descriptor no longer points at the controller.
     */
    private class RemoteDiscoverySocketTask extends AsyncTask<ControllerDescriptor, Integer, Integer> {

        @Override
        protected Integer doInBackground(ControllerDescriptor... cd) {

            try {
                reportStatus("Checking Connection",CommServer.CONNECTION_STATUS_IN_PROGRESS);
                InetAddress ipAddressRemoteSystemLocator = InetAddress.getByName(context.getSharedPreferences("slconnect_settings", Context.MODE_PRIVATE).getString("remote_discovery_host", "discovery.poolserver.example"));
                cd[0].setIPAddress(ipAddressRemoteSystemLocator);
                cd[0].setPort(500);
            } catch (UnknownHostException e1) {
                // A failed lookup is reported only through the status handler; the login-timeout
                // handler is not told.
                reportStatus("Could not resolve IP for discovery.poolserver.example",CommServer.CONNECTION_STATUS_CANNOT_CONNECT_TO_DISCOVERY_SERVER);
                e1.printStackTrace();
                return 0;
            }

            reportStatus("Connecting to Discovery Server",CommServer.CONNECTION_STATUS_IN_PROGRESS);
            Socket socket = getSocket(cd[0]);

            if (socket != null) {
                try {
                    reportStatus("Connecting to Gateway",CommServer.CONNECTION_STATUS_IN_PROGRESS);
                    if (ipServer != null) ipServer.stopCommandProcessing();
                    ipServer = null;
                    ipServer = new IPCommunicationServer(socket);
                    ipServer.startCommandProcessing();

                    MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA msgDiscovery = MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA.QUERY((short) 0);
                    String gatewayName = cd[0].getName();
                    // The gateway name is sent as both the gateway name and the login name.
                    msgDiscovery.setGatewayName(gatewayName);
                    msgDiscovery.setLoginName(gatewayName);

                    Log.i("AAA", "Sending MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA.QUERY GateWay name=|" + gatewayName + "|");


                    // Resets the tick count and arms the login timer before the query is sent, so
                    // a reply that never comes is still caught. A reply handler ends the wait by
                    // calling stopLoginTimer.
                    connectionTimerTicksCount = 0;
                    doCountLoginTime = true;
                    // Posted from this background thread, but the runnable runs on the looper
                    // connectionTimer was built on.
                    connectionTimer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (doCountLoginTime) {
                                connectionTimerTicksCount++;

                                // Ticks 1 to 20 post the next tick; tick 21 is the first where the
                                // count is greater than 20, so the timeout is reported about 21
                                // seconds after the query.
                                if (connectionTimerTicksCount > loginTimeOut) // stop counting and report the login timeout
                                {
                                    doCountLoginTime = false;

                                    // let us know we error'd out on a connect:
                                    if (loginTimeOutHandler != null) {
                                        Message msgErr = new Message();
                                        // 101 is the only arg1 value this class sends to the
                                        // login-timeout handler, both on a timeout and on each
                                        // connection failure below.
                                        msgErr.arg1 = 101;
                                        loginTimeOutHandler.sendMessage(msgErr);
                                    }

                                } else {
                                    // Reposting the same runnable makes the timer a one-second
                                    // chain; it stops when the count passes the limit or when
                                    // doCountLoginTime is cleared.
                                    connectionTimer.postDelayed(this, 1000L);
                                }
                            } else {
                                doCountLoginTime = false;
                                // Reached after stopLoginTimer clears the flag; the chain ends
                                // here without reporting a timeout.
                                connectionTimer.removeCallbacks(this);
                            }
                        }
                    }, 1000L);

                    Log.i("AAA", "********************** sent GETAWAY QUERY");
                    CommServer.get().sendMessage(msgDiscovery);
                } catch (SocketException e) {
                    reportStatus("Connection failed - SocketException (RD)", CommServer.CONNECTION_STATUS_CANNOT_CONNECT_TO_REMOTE_SYSTEM);
                    e.printStackTrace();

                    // A failure after the socket opened is reported twice: once as status text and
                    // once as code 101 to the login-timeout handler.
                    if (loginTimeOutHandler != null) {
                        Message msgErr = new Message();
                        msgErr.arg1 = 101;
                        loginTimeOutHandler.sendMessage(msgErr);
                    }

                } catch (IOException e) {
                    reportStatus("Connection failed - IOException (RD)", CommServer.CONNECTION_STATUS_CANNOT_CONNECT_TO_REMOTE_SYSTEM);
                    e.printStackTrace();

                    if (loginTimeOutHandler != null) {
                        Message msgErr = new Message();
                        msgErr.arg1 = 101;
                        loginTimeOutHandler.sendMessage(msgErr);
                    }
                }
            } else {
                // The name in the message is the gateway name, because cd[0] now holds the
                // discovery server's address.
                reportStatus("Could not connect to " + cd[0].getName(), CommServer.CONNECTION_STATUS_CANNOT_CONNECT_TO_REMOTE_SYSTEM);
                // inform handler on error
                if (loginTimeOutHandler != null) {
                    Message msgErr = new Message();
                    msgErr.arg1 = 101;
                    loginTimeOutHandler.sendMessage(msgErr);
                }
            }
            return 0;
        }

    }

    /**
     * Connects to the gateway found by discovery, using currentControllerDescriptor as passed by
     * connectToRemoteController. After the connect string it asks for a challenge string;
     * remoteLogin is then called with the encoded password.
     */
    private class RemoteControllerSocketTask extends AsyncTask<ControllerDescriptor, Integer, Integer> {

        @Override
        protected Integer doInBackground(ControllerDescriptor... cd) {

            reportStatus("Connecting to: " + cd[0].getName(), CommServer.CONNECTION_STATUS_IN_PROGRESS);
            // A local variable, so this socket is not the one cleanUp closes.
            Socket socket = getSocket(cd[0]);

            if (socket != null) {
                try {
                    if (ipServer != null) ipServer.stopCommandProcessing();
                    ipServer = null;
                    ipServer = new IPCommunicationServer(socket);
                    ipServer.startCommandProcessing();
                    connectServerSoft();

                    MSG_CHALLENGESTRING challengeMsg = MSG_CHALLENGESTRING.QUERY((short) 0);

                    CommServer.get().sendMessage(challengeMsg);


                } catch (SocketException e) {
                    // Unlike the discovery task, failures here do not notify the login-timeout
                    // handler; only the status handler hears of them.
                    reportStatus("Connection failed - SocketException (RT)", CommServer.CONNECTION_STATUS_CANNOT_CONNECT_TO_REMOTE_SYSTEM);
                    e.printStackTrace();

                } catch (IOException e) {
                    reportStatus("Connection failed - IOException (RT)", CommServer.CONNECTION_STATUS_CANNOT_CONNECT_TO_REMOTE_SYSTEM);
                    e.printStackTrace();

                }
            } else {
                reportStatus("Could not connect to " + cd[0].getName(), CommServer.CONNECTION_STATUS_CANNOT_CONNECT_TO_REMOTE_SYSTEM);
            }
            return 0;
        }
    }

    /**
     * Only clears the flag; the pending tick sees it on its next run, at most one second later,
     * and ends the chain without reporting a timeout.
     */
    public void stopLoginTimer()    // stops the connection timer
    {
        doCountLoginTime = false;
    }

    /**
     * Holds one handler at a time; a new call replaces the old one, and cleanUp sets it to null.
     */
    public void registerLoginTimeOut(Handler handler) {
        loginTimeOutHandler = handler;
    }

    public long getLastCommandTimeStamp() {
        return lastCommandTimeStamp;
    }

    /**
     * Must be set before any connect call, because connectToLocalController,
     * connectToRemoteController and the discovery task read shared preferences through it.
     */
    public void setContext(Context context) {
        this.context = context;
    }
}
