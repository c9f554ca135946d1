/*
 * Drives CommServer, SystemLocator and IPCommunicationServer against a ControllerStandIn started
 * from the default properties file on fixed ports. setUp loads the properties, starts the
 * controller (retrying while the ports are taken) and points both discovery addresses at
 * 127.0.0.1. It then registers a client handler that collects every HLMessage into received, and
 * tearDown stops the connection and the controller. Tests wait on received for message ids: 28 for
 * the login answer, 12533 for the config answer, 12527 for the status. Two tests bypass the
 * controller, opening a local ServerSocket and writing raw frames to check the size bounds and the
 * read timeout.
 */
package com.app.pentair.communication;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.app.pentair.System.PentSystem;
import com.app.pentair.System.PoolCircuit;
import com.app.pentair.System.PoolConfig2;
import com.app.pentair.Wait;
import com.app.pentair.messages.HLMessage;
import com.app.pentair.messages.MSG_CHALLENGESTRING;
import com.app.pentair.messages.MSG_POOL_BUTTONPRESS;
import com.app.pentair.messages.MSG_POOL_GETCTLRCONFIG;
import com.app.pentair.messages.MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA;
import com.app.pentair.stub.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * CommServer and SystemLocator as the app joins them, against the controller stand-in on
 * 127.0.0.1 (default file), plus the frame size bounds and read timeout of IPCommunicationServer.
 */
@RunWith(RobolectricTestRunner.class)
public class ProtocolTest {
    /**
     * The same file the controller is started from, so expected values can be read back from
     * props.
     */
    private static final File FILE = new File("stubs/controller/controller.properties");

    private final Properties props = new Properties();
    /**
     * Messages are appended by the handler on the main looper while indexOf iterates, so a
     * copy-on-write list gives each loop a stable snapshot.
     */
    private final List<HLMessage> received = new CopyOnWriteArrayList<>();
    /**
     * Returning a value from the lambda's add marks each message as handled.
     */
    private final Handler client = new Handler(Looper.getMainLooper(), m -> received.add((HLMessage) m.obj));
    private ControllerStandIn standIn;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Read as UTF-8, so circuit names compare exactly with what the controller sends.
        try (Reader r = new InputStreamReader(new FileInputStream(FILE), StandardCharsets.UTF_8)) {
            props.load(r);
        }
        // Started before the activity, so the controller is listening before any connection is
        // attempted.
        standIn = startStandIn();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.getSharedPreferences("slconnect_settings", Activity.MODE_PRIVATE).edit()
                .putString("discovery_address", "127.0.0.1")
                .putString("remote_discovery_host", "127.0.0.1").commit();
        // the singleton's handlers belong to the main looper, so it is made here first
        CommServer.get().setContext(activity);
        // Clears any status handler left by an earlier test on the singleton.
        CommServer.get().setConnectionStatusHandler(null);
        CommServer.get().registerClient(client);
        // Deleting the stored config means connectLocal returns a config built by this test's
        // connection, not one left from before.
        PentSystem.get().deletePoolConfig();
    }

    /** The ports are fixed, so another run on this machine may hold them for a while. */
    private ControllerStandIn startStandIn() throws Exception {
        // Retries every 200 ms for up to 30 s; a BindException after the deadline is rethrown and
        // fails the test.
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            try {
                return ControllerStandIn.start(props);
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline)
                    throw e;
                Thread.sleep(200);
            }
        }
    }

    @After
    public void tearDown() {
        // The connection is stopped and cleaned up before the controller stops, so the app side
        // does not see the controller vanish mid-read.
        CommServer.get().stop();
        CommServer.get().cleanUp();
        PentSystem.get().deletePoolConfig();
        if (standIn != null)
            standIn.stop();
    }

    private static void waitFor(String what, BooleanSupplier done) throws InterruptedException {
        // Ten seconds of real time while Wait.until runs the main looper.
        Wait.until(what, 10, done);
    }

    /** Index in received of the first message with this id at or after from, -1 if none. */
    private int indexOf(int id, int from) {
        // Example: with received ids [28, 12533, 12527], indexOf(12527, 1) is 2 and indexOf(28, 1)
        // is -1.
        for (int i = from; i < received.size(); i++) {
            if (received.get(i).getMessageID() == id)
                return i;
        }
        return -1;
    }

    private HLMessage waitForMessage(final int id) throws InterruptedException {
        waitFor("message " + id, () -> indexOf(id, 0) >= 0);
        // Returns the first match, so an earlier message with the same id wins over later ones.
        return received.get(indexOf(id, 0));
    }

    /** Local login, then the config query as WorkActivity sends it; waits for 12533, then 12527. */
    private PoolConfig2 connectLocal() throws Exception {
        ControllerDescriptor cd = new ControllerDescriptor(InetAddress.getByName("127.0.0.1"),
                standIn.getName(), standIn.getTcpPort());
        // Set before connecting, the way WorkScreen and LoginActivity order it.
        CommServer.get().setCurrentControllerDescriptor(cd);
        CommServer.get().connectToLocalController(cd);
        waitForMessage(28);
        CommServer.get().sendMessage(MSG_POOL_GETCTLRCONFIG.QUERY((short) 0));
        // The status is only counted if it comes after the config answer; a status that arrives
        // before the config answer does not satisfy the wait.
        waitFor("config, then status", () -> indexOf(12533, 0) >= 0 && indexOf(12527, indexOf(12533, 0)) >= 0);
        return PentSystem.get().getPoolConfig();
    }

    @Test
    public void localDiscovery_findsStandInWithAddressAndPort() throws Exception {
        final List<Object> results = new ArrayList<>();
        SystemLocator locator = new SystemLocator(activity);
        // The result handler runs on the main looper, so results is filled while waitFor runs that
        // looper.
        locator.setResultHandler(new Handler(Looper.getMainLooper(), m -> results.add(m.obj)));
        locator.startLocalDiscovery();
        waitFor("discovery result", () -> !results.isEmpty());

        assertTrue(String.valueOf(results.get(0)), results.get(0) instanceof HashMap);
        // The result maps controller names to descriptors.
        ControllerDescriptor cd = ((HashMap<?, ControllerDescriptor>) results.get(0)).get(standIn.getName());
        assertNotNull(cd);
        assertEquals("127.0.0.1", cd.getIPAddressAsString());
        assertEquals(standIn.getTcpPort(), cd.getPort());
        // the posted map is the receiver's own: stopping the locator leaves it as it was
        locator.stopLocalDiscovery();
        // The same descriptor object must still be in the posted map once the locator has stopped.
        assertSame(cd, ((HashMap<?, ControllerDescriptor>) results.get(0)).get(standIn.getName()));
    }

    @Test
    public void localDiscovery_stopThenStartWithinASecond_leavesOneSearch() throws Exception {
        // nobody answers there, so a search waits in receive for a second, then broadcasts again
        activity.getSharedPreferences("slconnect_settings", Activity.MODE_PRIVATE).edit()
                .putString("discovery_address", "127.0.0.2").commit();
        // Taken first, so discovery threads left by other tests are removed from the count below.
        List<Thread> searches = discoveryThreads();
        SystemLocator locator = new SystemLocator(activity);
        locator.startLocalDiscovery();
        // 300 ms is well inside the one-second wait, so the stop lands while the first search sits
        // in receive.
        Thread.sleep(300);
        locator.stopLocalDiscovery();
        locator.startLocalDiscovery();
        // Two seconds lets a search that ignored the stop come round to its next broadcast and
        // still be counted.
        Thread.sleep(2000);
        List<Thread> now = discoveryThreads();
        locator.stopLocalDiscovery();
        now.removeAll(searches);
        // Exactly one new thread may remain: the search started second.
        assertEquals(1, now.size());
    }

    private static List<Thread> discoveryThreads() {
        List<Thread> threads = new ArrayList<>();
        for (Thread t : Thread.getAllStackTraces().keySet())
            if (t.getName().equals("Local Discovery Thread"))
                threads.add(t);
        return threads;
    }

    @Test
    public void localConnection_poolConfigHoldsCircuitsAndTemperaturesOfStandIn() throws Exception {
        PoolConfig2 config = connectLocal();

        assertNotNull(config);
        int count = 0;
        // Each circuit.* value is a comma-separated record: id, name, interface, an unchecked
        // field, state. For example, "505, Pool Light, 2, x, 1" must give circuit 505 named "Pool
        // Light" with interface 2 and state 1.
        for (String key : props.stringPropertyNames()) {
            if (!key.startsWith("circuit."))
                continue;
            String[] f = props.getProperty(key).split(",");
            PoolCircuit c = config.getCircuitByID(Integer.parseInt(f[0].trim()));
            assertNotNull(key, c);
            assertEquals(f[1].trim(), c.getM_Name());
            assertEquals(Integer.parseInt(f[2].trim()), c.getM_Interface());
            assertEquals(Integer.parseInt(f[4].trim()), c.getM_State());
            count++;
        }
        // The config must hold exactly the circuits in the file, no more.
        assertEquals(count, config.getM_CircuitCount());
        assertEquals(number("airTemp"), config.getM_AirTemp());
        assertEquals(number("poolTemp"), config.getM_CurrentPoolTemp());
        assertEquals(number("spaTemp"), config.getM_CurrentSpaTemp());
        assertEquals(number("poolSetPoint"), config.getM_PoolSetPoint());
        assertEquals(number("spaSetPoint"), config.getM_SpaSetPoint());
    }

    private int number(String key) {
        return Integer.parseInt(props.getProperty(key).trim());
    }

    @Test
    public void localConnection_cleanUpClosesTheSocket() throws Exception {
        // A ServerSocket of our own with backlog 1 takes the place of the controller, so the test
        // can watch the app's socket directly.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            CommServer.get().connectToLocalController(new ControllerDescriptor(
                    InetAddress.getByName("127.0.0.1"), standIn.getName(), server.getLocalPort()));
            try (Socket controllerSide = server.accept()) {
                // Five seconds caps every read; without a close, the read below times out and the
                // test fails with an exception.
                controllerSide.setSoTimeout(5000);
                InputStream in = controllerSide.getInputStream();
                // The connect string is read first, so cleanUp runs after the connection is known
                // to be up.
                new DataInputStream(in).readFully(new byte["CONNECTSERVERHOST\r\n\r\n".length()]);
                CommServer.get().cleanUp();
                // the login frame, then the end of the stream, not a read timeout
                while (in.read() >= 0) ;
            }
        }
    }

    @Test
    public void buttonPress_changesCircuitStateInNextStatus() throws Exception {
        PoolConfig2 config = connectLocal();
        // the first feature (general interface), toggled as PageFeatures does
        PoolCircuit feature = config.getCircuitByInterfaceID(2);
        // Example: a feature in state 0 is pressed to 1, and one in state 1 is pressed to 0.
        int id = feature.getM_CircuitID();
        int wanted = feature.getM_State() == 0 ? 1 : 0;
        // Only messages after this index count, so a status from before the press cannot satisfy
        // the wait.
        final int before = received.size();

        MSG_POOL_BUTTONPRESS press = MSG_POOL_BUTTONPRESS.QUERY((short) 0);
        press.setControllerIndex(0);
        press.setCircuitID(id);
        press.setOnOff(wanted);
        CommServer.get().sendMessage(press);
        // Either message id may carry the new state.
        waitFor("next status", () -> indexOf(12500, before) >= 0 || indexOf(12527, before) >= 0);

        // Both the app's config and the controller must now hold the new state.
        assertEquals(wanted, PentSystem.get().getPoolConfig().getCircuitByID(id).getM_State());
        assertEquals(wanted, standIn.getCircuitState(id));
    }

    /**
     * Remote login as the remote login page drives it: discovery server (18004), then the
     * gateway's challenge (15), then the login with the encoded password. Returns once the
     * gateway answered 28 (accepted) or 13 (rejected).
     */
    private void remoteLogin(String password) throws Exception {
        // The descriptor starts with only the name and password; the address and port come from
        // the discovery answer.
        ControllerDescriptor cd = new ControllerDescriptor(standIn.getName(), password);
        cd.setConnectionType(ControllerDescriptor.REMOTE_TYPE);
        CommServer.get().connectToRemoteDiscoveryServer(cd);
        MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA gateway = new MSG_SERVICE_GDISCOVERY_GETGATEWAYDATA(waitForMessage(18004));
        assertTrue(gateway.isGatewayFound());

        cd.setIPAddress(InetAddress.getByName(gateway.getIPAddress()));
        cd.setPort(gateway.getPort());
        CommServer.get().setCurrentControllerDescriptor(cd);
        // CommServer is stopped between the discovery connection and the gateway connection.
        CommServer.get().stop();
        CommServer.get().connectToRemoteController();
        // The challenge string from message 15 is combined with the password before login.
        CommServer.get().remoteLogin(new MSG_CHALLENGESTRING(waitForMessage(15)).encodePassword(cd.getPassword()));
        // Both answers end the wait, so a rejection returns instead of timing out.
        waitFor("login answer", () -> indexOf(28, 0) >= 0 || indexOf(13, 0) >= 0);
    }

    @Test
    public void remoteLogin_rightPassword_isAnswered28() throws Exception {
        remoteLogin(standIn.getPassword());

        assertTrue(indexOf(28, 0) >= 0);
    }

    @Test
    public void remoteLogin_wrongPassword_isNotAnswered28() throws Exception {
        remoteLogin(standIn.getPassword() + "x");

        // Only the absence of 28 is checked; the wait above already returned on 13 or 28.
        assertEquals(-1, indexOf(28, 0));
    }

    /** Header: sender 0, id, body size (little-endian), then size bytes of body. */
    private static byte[] frame(int id, int size, int bodyBytes) {
        // The size field and the bytes actually sent are independent, so a header can announce
        // more body than follows; the body bytes are zeros.
        return ByteBuffer.allocate(8 + bodyBytes).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) 0).putShort((short) id).putInt(size).array();
    }

    @Test
    public void frameSize_zeroAnd100000AreDropped_1And99999AreDelivered() throws Exception {
        // Both ends of a loopback connection live in the test, so raw frames go straight to
        // IPCommunicationServer.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket appSide = new Socket(InetAddress.getByName("127.0.0.1"), server.getLocalPort());
             Socket controllerSide = server.accept()) {
            IPCommunicationServer ip = new IPCommunicationServer(appSide);
            ip.startCommandProcessing();
            OutputStream out = controllerSide.getOutputStream();
            // a rejected size is not read past, so the 100000 header comes without its body
            out.write(frame(901, 0, 0));
            out.write(frame(902, 100000, 0));
            out.write(frame(903, 1, 1));
            out.write(frame(904, 99999, 99999));
            out.write(frame(905, 1, 1));
            out.flush();
            // 905 comes last, so seeing it means every frame before it has been processed.
            waitFor("the last frame", () -> indexOf(905, 0) >= 0);
            ip.stopCommandProcessing();

            List<Integer> ids = new ArrayList<>();
            for (HLMessage m : received)
                ids.add((int) m.getMessageID());
            // Sizes 0 and 100000 are dropped; 1 and 99999 pass in order.
            assertEquals(Arrays.asList(903, 904, 905), ids);
            // The delivered 904 frame keeps its full header and body.
            assertEquals(8 + 99999, received.get(1).asByteArray().length);
        }
    }

    @Test
    public void idleLongerThanTheReadTimeout_nextFrameIsStillDelivered() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
             Socket appSide = new Socket(InetAddress.getByName("127.0.0.1"), server.getLocalPort());
             Socket controllerSide = server.accept()) {
            IPCommunicationServer ip = new IPCommunicationServer(appSide);
            ip.startCommandProcessing();
            // One second past the read timeout, so at least one timeout has passed before the
            // frame is written.
            Thread.sleep(IPCommunicationServer.READ_TIMEOUT_MILLIS + 1000);
            controllerSide.getOutputStream().write(frame(903, 1, 1));
            waitFor("the frame after the quiet time", () -> indexOf(903, 0) >= 0);
            ip.stopCommandProcessing();
        }
    }
}
