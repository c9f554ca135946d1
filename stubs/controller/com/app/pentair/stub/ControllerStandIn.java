/*
 * Controller stand-in: a plain stand-in for the pool controller's network gateway and for the remote
 * discovery server, for running and testing the app on this machine. It is NOT the real device: it
 * plays a controller read from a properties file and speaks the wire format that the app's messages
 * package documents (HLMessage and each MSG_ class), on 127.0.0.1 only:
 *   UDP udpPort (1444)       answers the discovery datagram with its name, 127.0.0.1 and its TCP port;
 *   TCP tcpPort (6681)       the gateway: greeting, local or challenge login, config, status, commands,
 *                            schedules, clock, chemistry, chlorinator and history; pushes 12500/12504/12505;
 *   TCP discoveryPort (500)  the remote discovery server: 18003 -> 18004 for its own name only.
 * Run: java stubs/controller/com/app/pentair/stub/ControllerStandIn.java [propertiesFile]
 * (default stubs/controller/controller.properties, from the project folder). Tests start it in-process
 * with start(File) or start(Properties) and end it with stop(). Uses only the JDK.
 */
package com.app.pentair.stub;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.io.Reader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class ControllerStandIn {

    private static final String GREETING = "CONNECTSERVERHOST\r\n\r\n";
    private static final int POOL_ID = 505, SPA_ID = 500;
    private static final int IF_SYNCSWIM = 3, IF_LIGHT = 4, DIMMER = 16, DIMMER_25 = 17;
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE;
    private static final int MAX_SAMPLES = 300, MAX_RUNS = 300;
    private static final ZoneId ZONE = ZoneId.systemDefault();

    /** One circuit: its fixed definition and its state (0 off, 1 on, or a dimmer level). Colour and delay are always 0. */
    private static final class Circuit {
        final int id, iface, function;
        final String name;
        int state;

        Circuit(String[] f) {
            id = Integer.decode(f[0]);
            name = f[1];
            iface = Integer.decode(f[2]);
            function = Integer.decode(f[3]);
            state = f.length > 4 ? Integer.decode(f[4]) : 0;
        }

        boolean isDimmer() { return function == DIMMER || function == DIMMER_25; }
        boolean isLight() { return iface == IF_LIGHT || iface == IF_SYNCSWIM; }
    }

    // configuration, fixed after start
    private final String name, password, version, genCircuitName;
    private final int controllerId, equipFlags, tabFlags, showAlarms, colorStepMillis;
    private final int degC, controllerType, hwType, controllerData;
    private final int[] minSetPoint, maxSetPoint;
    private final boolean heater, solar, chlorinator;
    private final List<Circuit> circuits = new ArrayList<>();
    private final List<String[]> colors;
    private final int udpPort, discoveryPort;

    // state, guarded by this
    private int airTemp, freezeMode, remotes, poolDelay, spaDelay, cleanerDelay, alarms;
    private final int[] temp, setPoint, coolSetPoint, heatMode, chlorOutput;
    private int ph, orp, phSetPoint, orpSetPoint, phTank, orpTank, calcium, cyanuric, alkalinity, saltPpm;
    private int superChlorTimer, lightCommand = -1, dst;
    private long clockOffset;
    /** The window of the last history query, null before any. */
    private long[] historyWindow;
    private final List<int[]> schedules = new ArrayList<>();
    private final long startTime = System.currentTimeMillis();
    /** Per circuit id, the on/off spans since start; an open span has off = -1. */
    private final Map<Integer, List<long[]>> recorded = new HashMap<>();

    // network
    private ServerSocket gateway, discovery;
    private DatagramSocket udp;
    private final Set<Conn> connections = ConcurrentHashMap.newKeySet();
    private final ScheduledExecutorService colorTimer = Executors.newSingleThreadScheduledExecutor(r -> daemon(r, "stand-in colours"));
    private volatile boolean running = true;

    private ControllerStandIn(Properties p) {
        name = p.getProperty("name", "Pentair: 0A-1B-2C").trim();
        password = p.getProperty("password", "").trim();
        version = p.getProperty("version", "1.0 stand-in").trim();
        genCircuitName = p.getProperty("genCircuitName", "Aux").trim();
        udpPort = num(p, "udpPort", 1444);
        discoveryPort = num(p, "discoveryPort", 500);
        controllerId = num(p, "controllerId", 100);
        degC = num(p, "degC", 0);
        controllerType = num(p, "controllerType", 0);
        hwType = num(p, "hwType", 0);
        controllerData = num(p, "controllerData", 0);
        showAlarms = num(p, "showAlarms", 0);
        colorStepMillis = num(p, "colorStepMillis", 400);
        minSetPoint = new int[]{num(p, "poolMinSetPoint", 40), num(p, "spaMinSetPoint", 40)};
        maxSetPoint = new int[]{num(p, "poolMaxSetPoint", 104), num(p, "spaMaxSetPoint", 104)};
        heater = flag(p, "heater");
        solar = flag(p, "solar");
        chlorinator = flag(p, "chlorinator");
        equipFlags = (solar ? 0x0001 : 0) | (flag(p, "heatPump") ? 0x0002 : 0) | (chlorinator ? 0x0004 : 0)
                | (flag(p, "intelliBrite") ? 0x0008 : 0) | (flag(p, "magicStream") ? 0x0010 : 0)
                | (flag(p, "heatPumpCools") ? 0x0020 : 0) | (flag(p, "hybrid") ? 0x0040 : 0)
                | (flag(p, "noSpecialLights") ? 0x0080 : 0) | (flag(p, "chemistry") ? 0x8000 : 0);
        tabFlags = (flag(p, "equipmentTab") ? 0x0001 : 0) | (flag(p, "colorLightsTab") ? 0x0002 : 0);
        for (String[] f : rows(p, "circuit.")) {
            Circuit c = new Circuit(f);
            circuits.add(c);
            if (c.state != 0) {
                record(c.id, true);
            }
        }
        colors = rows(p, "color.");
        for (String[] f : rows(p, "schedule.")) {
            int[] e = new int[8];
            for (int i = 0; i < 8; i++) {
                e[i] = Integer.decode(f[i]);
            }
            schedules.add(e);
        }
        airTemp = num(p, "airTemp", 75);
        temp = new int[]{num(p, "poolTemp", 80), num(p, "spaTemp", 96)};
        setPoint = new int[]{num(p, "poolSetPoint", 82), num(p, "spaSetPoint", 100)};
        coolSetPoint = new int[]{num(p, "poolCoolSetPoint", 88), num(p, "spaCoolSetPoint", 100)};
        heatMode = new int[]{num(p, "poolHeatMode", 0), num(p, "spaHeatMode", 0)};
        chlorOutput = new int[]{num(p, "chlorPoolOutput", 50), num(p, "chlorSpaOutput", 20)};
        freezeMode = num(p, "freezeMode", 0);
        remotes = num(p, "remotes", 0);
        poolDelay = num(p, "poolDelay", 0);
        spaDelay = num(p, "spaDelay", 0);
        cleanerDelay = num(p, "cleanerDelay", 0);
        alarms = num(p, "alarms", 0);
        ph = num(p, "ph", 745);
        orp = num(p, "orp", 650);
        phSetPoint = num(p, "phSetPoint", 760);
        orpSetPoint = num(p, "orpSetPoint", 700);
        phTank = num(p, "phTank", 4);
        orpTank = num(p, "orpTank", 4);
        calcium = num(p, "calcium", 300);
        cyanuric = num(p, "cyanuric", 40);
        alkalinity = num(p, "alkalinity", 100);
        saltPpm = num(p, "salt", 3200);
        superChlorTimer = num(p, "superChlorTimer", 0);
        dst = TimeZone.getDefault().inDaylightTime(new Date()) ? 1 : 0;
        // optional clock=yyyy-MM-ddTHH:mm: the controller's clock starts there instead of now
        if (p.getProperty("clock") != null) {
            clockOffset = LocalDateTime.parse(p.getProperty("clock").trim()).atZone(ZONE).toInstant().toEpochMilli()
                    - System.currentTimeMillis();
        }
    }

    // ---- life cycle and the API for tests

    /** Starts a stand-in for the controller in a properties file. */
    public static ControllerStandIn start(File propertiesFile) throws IOException {
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(propertiesFile), StandardCharsets.UTF_8)) {
            p.load(r);
        }
        return start(p);
    }

    /** Starts a stand-in for the controller in these properties (missing keys take plain defaults). */
    public static ControllerStandIn start(Properties p) throws IOException {
        ControllerStandIn s = new ControllerStandIn(p);
        InetAddress local = InetAddress.getByName("127.0.0.1");
        try {
            s.gateway = listen(local, num(p, "tcpPort", 6681));
            s.discovery = listen(local, s.discoveryPort);
            s.udp = new DatagramSocket(new InetSocketAddress(local, s.udpPort));
        } catch (IOException e) {
            s.stop();
            throw e;
        }
        daemon(() -> s.acceptLoop(s.gateway, false), "stand-in gateway").start();
        daemon(() -> s.acceptLoop(s.discovery, true), "stand-in discovery").start();
        daemon(s::udpLoop, "stand-in udp").start();
        return s;
    }

    /** Closes every socket and ends its threads. */
    public void stop() {
        running = false;
        colorTimer.shutdownNow();
        closeQuietly(gateway);
        closeQuietly(discovery);
        if (udp != null) {
            udp.close();
        }
        for (Conn c : connections) {
            c.close();
        }
    }

    public int getTcpPort() { return gateway.getLocalPort(); }
    public String getName() { return name; }
    public String getPassword() { return password; }

    /** State of a circuit (0 off, 1 on, or its dimmer level), -1 for an unknown id. */
    public synchronized int getCircuitState(int circuitId) {
        Circuit c = circuit(circuitId);
        return c == null ? -1 : c.state;
    }

    // per body: 0 pool, 1 spa
    public synchronized int getHeatSetPoint(int body) { return setPoint[body]; }
    public synchronized int getCoolSetPoint(int body) { return coolSetPoint[body]; }
    public synchronized int getHeatMode(int body) { return heatMode[body]; }
    public synchronized int getChlorOutput(int body) { return chlorOutput[body]; }

    public synchronized int getPhSetPoint() { return phSetPoint; }
    public synchronized int getOrpSetPoint() { return orpSetPoint; }
    /** The last colour light command (12556) received, -1 before any. */
    public synchronized int getLightCommand() { return lightCommand; }
    /** The controller's clock, in epoch milliseconds. */
    public synchronized long getSystemTime() { return System.currentTimeMillis() + clockOffset; }

    /** Copies of the schedules, 8 ints each in the order of 12543. */
    public synchronized List<int[]> getSchedules() {
        List<int[]> copy = new ArrayList<>();
        for (int[] e : schedules) {
            copy.add(e.clone());
        }
        return copy;
    }

    /** The window {from, to} of the last history query (12534), in epoch ms; null before any. */
    public synchronized long[] getHistoryWindow() { return historyWindow == null ? null : historyWindow.clone(); }

    public static void main(String[] args) throws Exception {
        File file = new File(args.length > 0 ? args[0] : "stubs/controller/controller.properties");
        ControllerStandIn s = start(file);
        System.out.println("Controller stand-in \"" + s.name + "\" on 127.0.0.1: gateway TCP " + s.getTcpPort()
                + ", discovery UDP " + s.udpPort + ", remote discovery TCP " + s.discoveryPort + " (" + file + ")");
        Thread.currentThread().join();
    }

    // ---- network

    private static ServerSocket listen(InetAddress address, int port) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(address, port));
        return ss;
    }

    private void acceptLoop(ServerSocket ss, boolean isDiscovery) {
        while (running) {
            try {
                Conn c = new Conn(ss.accept(), isDiscovery);
                connections.add(c);
                daemon(c::run, "stand-in connection").start();
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** Answers each discovery datagram (int 1, int 0) with the 12 + n byte reply that UDPResponse reads. */
    private void udpLoop() {
        byte[] buf = new byte[64];
        while (running) {
            try {
                DatagramPacket in = new DatagramPacket(buf, buf.length);
                udp.receive(in);
                if (in.getLength() >= 4 && ByteBuffer.wrap(buf, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() == 1) {
                    byte[] n = name.getBytes(StandardCharsets.US_ASCII);
                    ByteBuffer r = ByteBuffer.allocate(12 + n.length).order(ByteOrder.LITTLE_ENDIAN);
                    r.putInt(2).put(new byte[]{127, 0, 0, 1}).putShort((short) getTcpPort()).put((byte) n.length).put(n);
                    int sum = 0;
                    for (int i = 0; i < 11 + n.length; i++) {
                        sum += r.get(i) & 0xFF;
                    }
                    r.put((byte) sum);
                    udp.send(new DatagramPacket(r.array(), r.capacity(), in.getSocketAddress()));
                }
            } catch (IOException e) {
                // closed by stop()
            }
        }
    }

    /** One TCP client: reads frames, answers them; pushes reach it once it sent 12522. */
    private final class Conn {
        final Socket socket;
        final boolean isDiscovery;
        volatile boolean added;
        boolean loggedIn, versionSent;
        String challenge;

        Conn(Socket socket, boolean isDiscovery) {
            this.socket = socket;
            this.isDiscovery = isDiscovery;
        }

        void run() {
            try {
                PushbackInputStream pin = new PushbackInputStream(new BufferedInputStream(socket.getInputStream()), 1);
                DataInputStream in = new DataInputStream(pin);
                int first = pin.read();
                if (first == GREETING.charAt(0)) {
                    in.readFully(new byte[GREETING.length() - 1]);   // skip the rest of the greeting
                } else if (first >= 0) {
                    pin.unread(first);
                }
                byte[] header = new byte[8];
                while (running && first >= 0) {
                    in.readFully(header);
                    ByteBuffer h = ByteBuffer.wrap(header).order(ByteOrder.LITTLE_ENDIAN);
                    int sender = h.getShort(), id = h.getShort() & 0xFFFF, size = h.getInt();
                    if (size < 0 || size > (1 << 20)) {
                        break;
                    }
                    byte[] body = new byte[size];
                    in.readFully(body);
                    onFrame(this, sender, id, ByteBuffer.wrap(body).order(ByteOrder.LITTLE_ENDIAN));
                }
            } catch (IOException e) {
                // the client went away
            } finally {
                close();
            }
        }

        synchronized void send(int sender, int id, byte[] body) {
            ByteBuffer frame = ByteBuffer.allocate(8 + body.length).order(ByteOrder.LITTLE_ENDIAN);
            frame.putShort((short) sender).putShort((short) id).putInt(body.length).put(body);
            try {
                OutputStream out = socket.getOutputStream();
                out.write(frame.array());
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            connections.remove(this);
            closeQuietly(socket);
        }
    }

    /** Sends to every client added with 12522 and to the sender (sender code 0: a push answers nothing). */
    private void push(Conn sender, int id, byte[] body) {
        for (Conn c : connections) {
            if (!c.isDiscovery && (c.added || c == sender)) {
                c.send(0, id, body);
            }
        }
    }

    // ---- messages

    private void onFrame(Conn c, int sender, int id, ByteBuffer in) {
        try {
            if (c.isDiscovery) {
                discoveryAnswer(c, sender, id, in);
            } else if (!c.loggedIn) {
                login(c, sender, id, in);
            } else {
                answer(c, sender, id, in);
            }
        } catch (RuntimeException e) {
            // short body, bad date, bad value
            c.send(sender, 31, zero());
        }
    }

    private void discoveryAnswer(Conn c, int sender, int id, ByteBuffer in) {
        if (id != 18003) {
            c.send(sender, 30, zero());
            return;
        }
        boolean found = str(in).trim().equalsIgnoreCase(name);
        c.send(sender, 18004, new Out().i(found ? 1 : 0).str(found ? "127.0.0.1" : "").i(found ? getTcpPort() : 0).done());
    }

    /** Before login only 14 and 27 count; other frames are dropped. A wrong password gets 13 and the socket closes. */
    private void login(Conn c, int sender, int id, ByteBuffer in) {
        if (id == 14) {
            byte[] random = new byte[8];
            new SecureRandom().nextBytes(random);
            StringBuilder sb = new StringBuilder();
            for (byte b : random) {
                sb.append(String.format("%02X", b));
            }
            c.challenge = sb.toString();
            c.send(sender, 15, new Out().str(c.challenge).done());
        } else if (id == 27) {
            in.getInt();   // schema
            in.getInt();   // connection type
            str(in);       // version
            byte[] given = bytes(in);
            byte[] expected = c.challenge == null ? new byte[16] : encodePassword(password, c.challenge);
            if (expected != null && MessageDigest.isEqual(given, expected)) {
                c.loggedIn = true;
                c.send(sender, 28, zero());
                c.send(sender, 8121, new Out().str(version).done());
            } else {
                c.send(sender, 13, zero());
                c.close();
            }
        }
    }

    /** HmacMD5 with the password as key over the challenge; null for an empty password (no key). */
    private static byte[] encodePassword(String password, String challenge) {
        if (password.isEmpty()) {
            return null;
        }
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            return mac.doFinal(challenge.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(Conn c, int sender, int id, ByteBuffer in) {
        boolean changed = false;
        switch (id) {
            case 12522:   // add client
                c.added = true;
                c.send(sender, 12523, zero());
                break;
            case 12532:
                c.send(sender, 12533, configBody());
                break;
            case 12526:
                c.send(sender, 12527, statusBody());
                if (!c.versionSent) {
                    // again after the first status: the work screen's header shows "connected" on
                    // its first status and the version on each 8121, so the version comes last
                    c.versionSent = true;
                    c.send(sender, 8121, new Out().str(version).done());
                }
                break;
            case 12530: {   // button press
                in.getInt();
                changed = press(in.getInt(), in.getInt());
                break;
            }
            case 12528:
                in.getInt();
                changed = setBodyValue(setPoint, in.getInt(), in.getInt());
                break;
            case 12590:
                in.getInt();
                changed = setBodyValue(coolSetPoint, in.getInt(), in.getInt());
                break;
            case 12538:
                in.getInt();
                changed = setBodyValue(heatMode, in.getInt(), in.getInt());
                break;
            case 12556:
                in.getInt();
                lightCommand(c, in.getInt());
                break;
            case 12572:
                c.send(sender, 12573, chlorBody());
                break;
            case 12576: {
                in.getInt();
                int pool = percent(in.getInt()), spa = percent(in.getInt());
                synchronized (this) {
                    changed = pool != chlorOutput[0] || spa != chlorOutput[1];
                    chlorOutput[0] = pool;
                    chlorOutput[1] = spa;
                }
                break;
            }
            case 12592:
                c.send(sender, 12593, chemBody(0));
                break;
            case 12594:
                changed = setChemistry(in.getInt(), in.getInt(), in.getInt(), in.getInt(), in.getInt(), in.getInt());
                if (changed) {
                    push(c, 12505, chemBody(1));
                }
                break;
            case 12534: {   // history
                in.getInt();
                long from = time(in), to = time(in);
                synchronized (this) {
                    historyWindow = new long[]{from, to};
                }
                c.send(sender, 12535, zero());
                c.send(sender, 12502, historyBody(from, to));
                break;
            }
            case 12542:
                c.send(sender, 12543, scheduleBody());
                break;
            case 12544:
                c.send(sender, 12545, new Out().i(addSchedule()).done());
                break;
            case 12548: {
                int[] e = new int[8];
                for (int i = 0; i < 8; i++) {
                    e[i] = in.getInt();
                }
                changed = setSchedule(e);
                break;
            }
            case 12546:
                changed = deleteSchedule(in.getInt());
                break;
            case 8110:
                c.send(sender, 8111, timeBody());
                break;
            case 8112: {
                long t = time(in);
                int newDst = in.getInt();
                synchronized (this) {
                    clockOffset = t - System.currentTimeMillis();
                    dst = newDst;
                }
                break;
            }
            case 8120:
                c.send(sender, 8121, new Out().str(version).done());
                break;
            default:
                c.send(sender, 30, zero());
        }
        if (changed) {
            push(c, 12500, statusBody());
        }
    }

    // ---- state changes; each returns whether the state changed

    private synchronized boolean press(int circuitId, int value) {
        Circuit c = circuit(circuitId);
        if (c == null) {
            return false;
        }
        return setState(c, c.isDimmer() ? Math.max(0, Math.min(100, value)) : (value > 0 ? 1 : 0));
    }

    private boolean setState(Circuit c, int state) {
        if ((c.state == 0) != (state == 0)) {
            record(c.id, state != 0);
        }
        boolean changed = c.state != state;
        c.state = state;
        return changed;
    }

    private void record(int circuitId, boolean on) {
        List<long[]> spans = recorded.computeIfAbsent(circuitId, k -> new ArrayList<>());
        long now = System.currentTimeMillis();
        if (on) {
            spans.add(new long[]{now, -1});
        } else if (!spans.isEmpty()) {
            spans.get(spans.size() - 1)[1] = now;
        }
    }

    private synchronized boolean setBodyValue(int[] values, int body, int value) {
        if (body < 0 || body > 1) {
            throw new IllegalArgumentException("body " + body);
        }
        boolean changed = values[body] != value;
        values[body] = value;
        return changed;
    }

    /** Turns the light circuits (interfaces 3 and 4) on (dimmers to 100 if off) or off. */
    private synchronized boolean setLights(boolean on) {
        boolean changed = false;
        for (Circuit c : circuits) {
            if (c.isLight() && (on ? c.state == 0 : c.state != 0)) {
                changed |= setState(c, on ? (c.isDimmer() ? 100 : 1) : 0);
            }
        }
        return changed;
    }

    /** 0 all off, 1 all on at once; 2..21 push colour updates (mode, now 0..total-1, total), then (0, 0, 0) and the lights on. */
    private void lightCommand(final Conn c, final int cmd) {
        if (cmd < 0 || cmd > 21) {
            throw new IllegalArgumentException("light command " + cmd);
        }
        synchronized (this) {
            lightCommand = cmd;
        }
        if (cmd <= 1) {
            if (setLights(cmd == 1)) {
                push(c, 12500, statusBody());
            }
            return;
        }
        final String[] names = {"Set", "Sync", "Swim", "Thumper", "Next mode", "Reset", "Hold"};
        final String text = cmd <= 4 ? names[cmd - 2] : cmd >= 18 ? names[cmd - 15] : "Mode " + cmd;
        final int total = cmd <= 4 ? 5 : 3;
        for (int i = 0; i < total; i++) {
            final int now = i;
            colorTimer.schedule(() -> push(c, 12504, new Out().i(cmd).i(now).i(total).str(text).done()),
                    (long) i * colorStepMillis, TimeUnit.MILLISECONDS);
        }
        colorTimer.schedule(() -> {
            push(c, 12504, new Out().i(0).i(0).i(0).str("").done());
            setLights(true);
            push(c, 12500, statusBody());
        }, (long) total * colorStepMillis, TimeUnit.MILLISECONDS);
    }

    private synchronized boolean setChemistry(int newPhSp, int newOrpSp, int newAlk, int newCalcium, int newCya, int newSalt) {
        boolean changed = newPhSp != phSetPoint || newOrpSp != orpSetPoint || newAlk != alkalinity
                || newCalcium != calcium || newCya != cyanuric || newSalt != saltPpm;
        phSetPoint = newPhSp;
        orpSetPoint = newOrpSp;
        alkalinity = newAlk;
        calcium = newCalcium;
        cyanuric = newCya;
        saltPpm = newSalt;
        return changed;
    }

    /** A new event with ScheduledEvent's defaults and the next free id. */
    private synchronized int addSchedule() {
        int id = 1;
        for (int[] e : schedules) {
            id = Math.max(id, e[0] + 1);
        }
        schedules.add(new int[]{id, POOL_ID, 480, 1020, 127, 0, 4, 70});
        return id;
    }

    private synchronized boolean setSchedule(int[] event) {
        for (int i = 0; i < schedules.size(); i++) {
            if (schedules.get(i)[0] == event[0]) {
                boolean changed = !Arrays.equals(schedules.get(i), event);
                schedules.set(i, event);
                return changed;
            }
        }
        return false;
    }

    private synchronized boolean deleteSchedule(int id) { return schedules.removeIf(e -> e[0] == id); }

    private Circuit circuit(int id) {
        for (Circuit c : circuits) {
            if (c.id == id) {
                return c;
            }
        }
        return null;
    }

    private static int percent(int v) { return Math.max(0, Math.min(100, v)); }

    // ---- answer bodies

    private synchronized byte[] configBody() {
        Out o = new Out().i(controllerId).b(minSetPoint[0]).b(minSetPoint[1]).b(maxSetPoint[0]).b(maxSetPoint[1])
                .b(degC).b(controllerType).b(hwType).b(controllerData).i(equipFlags).str(genCircuitName);
        o.i(circuits.size());
        int deviceId = 1;
        for (Circuit c : circuits) {
            o.i(c.id).str(c.name).b(0).b(c.function).b(c.iface).b(0).b(0).b(0).b(0).b(deviceId++).s(720);
        }
        o.i(colors.size());
        for (String[] f : colors) {
            o.str(f[0]).i(Integer.decode(f[1]));
        }
        return o.i(0).i(tabFlags).i(showAlarms).done();   // no pump circuits
    }

    private synchronized byte[] statusBody() {
        Out o = new Out().i(1).b(freezeMode).b(remotes).b(poolDelay).b(spaDelay).b(cleanerDelay).i(airTemp).i(2);
        for (int b = 0; b < 2; b++) {
            Circuit body = circuit(b == 0 ? POOL_ID : SPA_ID);
            boolean heating = heatMode[b] != 0 && body != null && body.state != 0 && temp[b] < setPoint[b];
            o.i(temp[b]).i(heating ? 1 : 0).i(setPoint[b]).i(coolSetPoint[b]).i(heatMode[b]);
        }
        o.i(circuits.size());
        for (Circuit c : circuits) {
            o.i(c.id).i(c.state).b(0).b(0).b(0).b(0);
        }
        return o.i(ph).i(orp).i(saturation()).i(saltPpm).i(phTank).i(orpTank).i(alarms).done();
    }

    /** A rough saturation index in hundredths, from pH, pool temperature, calcium and carbonate alkalinity. */
    private int saturation() {
        double f = degC == 1 ? temp[0] * 1.8 + 32 : temp[0];
        double carbonate = Math.max(1, alkalinity - cyanuric / 3.0);
        double si = ph / 100.0 - 12.1 + Math.log10(Math.max(1, calcium)) - 0.4 + Math.log10(carbonate) + 0.0117 * f - 0.4;
        return (int) Math.round(si * 100);
    }

    private synchronized byte[] chemBody(int changed) {
        int sat = saturation();
        return new Out().i(changed).i(ph).i(orp).i(phSetPoint).i(orpSetPoint).i(phTank).i(orpTank).i(sat)
                .i(calcium).i(cyanuric).i(alkalinity).i(saltPpm).i(temp[0]).i(sat < -30 ? 1 : 0).i(sat > 30 ? 1 : 0).done();
    }

    private synchronized byte[] chlorBody() {
        return new Out().i(chlorinator ? 1 : 0).i(0).i(chlorOutput[0]).i(chlorOutput[1]).i(saltPpm / 50).i(0)
                .i(superChlorTimer).done();
    }

    private synchronized byte[] timeBody() { return new Out().time(getSystemTime()).i(dst).done(); }

    private synchronized byte[] scheduleBody() {
        Out o = new Out().i(schedules.size());
        for (int[] e : schedules) {
            for (int v : e) {
                o.i(v);
            }
        }
        return o.done();
    }

    /** The asked window; air, pool and spa samples; pool, spa, solar, heater and light runs. */
    private synchronized byte[] historyBody(long from, long to) {
        Out o = new Out().time(from).time(to);
        long step = Math.max(10 * MINUTE, (to - from) / MAX_SAMPLES + 1);
        for (int series = 0; series < 3; series++) {
            List<long[]> points = new ArrayList<>();
            for (long t = from; t <= to; t += step) {
                points.add(new long[]{t, modelTemperature(series, t)});
            }
            o.i(points.size());
            for (long[] p : points) {
                o.time(p[0]).i((int) p[1]);
            }
        }
        for (int series = 0; series < 5; series++) {
            List<long[]> runs = getRuns(series, from, to);
            o.i(runs.size());
            for (long[] r : runs) {
                o.time(r[0]).time(r[1]);
            }
        }
        return o.done();
    }

    /** Daily sine: air peaks at 15:00 around airTemp, the bodies swing less around their temperatures. */
    private int modelTemperature(int series, long t) {
        LocalDateTime d = LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZONE);
        double hour = d.getHour() + d.getMinute() / 60.0;
        double amplitude = degC == 1 ? 3.5 : 6;
        double base = series == 0 ? airTemp : temp[series - 1];
        double swing = series == 0 ? amplitude : amplitude / 4;
        return (int) Math.round(base + swing * Math.sin(2 * Math.PI * (hour - 9) / 24));
    }

    /**
     * The runs {on, off} of a series (0 pool, 1 spa, 2 solar, 3 heater, 4 light) that history sends for
     * a window. Pool, spa and lights: before start from the schedules of their circuits (505, 500,
     * interfaces 3 and 4), since start as recorded from button presses. Solar 11-15 and heater 7-8
     * daily, up to now, when present.
     */
    public synchronized List<long[]> getRuns(int series, long from, long to) {
        long now = System.currentTimeMillis();
        List<long[]> runs = new ArrayList<>();
        LocalDate last = LocalDateTime.ofInstant(Instant.ofEpochMilli(to), ZONE).toLocalDate();
        LocalDate day = LocalDateTime.ofInstant(Instant.ofEpochMilli(from), ZONE).toLocalDate().minusDays(1);
        for (; !day.isAfter(last); day = day.plusDays(1)) {
            long midnight = day.atStartOfDay(ZONE).toInstant().toEpochMilli();
            int bit = 1 << (day.getDayOfWeek().getValue() - 1);
            if (series == 2 && solar) {
                clip(runs, midnight + 11 * HOUR, midnight + 15 * HOUR, from, Math.min(to, now));
            } else if (series == 3 && heater) {
                clip(runs, midnight + 7 * HOUR, midnight + 8 * HOUR, from, Math.min(to, now));
            }
            for (int[] e : schedules) {
                if (series != 2 && series != 3 && inSeries(series, e[1]) && (e[4] & bit) != 0) {
                    int stop = e[3] > e[2] ? e[3] : e[3] + 1440;
                    clip(runs, midnight + e[2] * MINUTE, midnight + stop * MINUTE, from, Math.min(to, startTime));
                }
            }
        }
        for (Map.Entry<Integer, List<long[]>> r : recorded.entrySet()) {
            if (series != 2 && series != 3 && inSeries(series, r.getKey())) {
                for (long[] span : r.getValue()) {
                    clip(runs, span[0], span[1] < 0 ? now : span[1], from, to);
                }
            }
        }
        Collections.sort(runs, (a, b) -> Long.compare(a[0], b[0]));
        return runs.size() > MAX_RUNS ? runs.subList(runs.size() - MAX_RUNS, runs.size()) : runs;
    }

    private boolean inSeries(int series, int circuitId) {
        if (series == 0) {
            return circuitId == POOL_ID;
        } else if (series == 1) {
            return circuitId == SPA_ID;
        }
        Circuit c = circuit(circuitId);
        return c != null && c.isLight();
    }

    private static void clip(List<long[]> runs, long on, long off, long from, long to) {
        on = Math.max(on, from);
        off = Math.min(off, to);
        if (off > on) {
            runs.add(new long[]{on, off});
        }
    }

    // ---- body primitives (little-endian, as HLMessage writes them)

    private static final class Out {
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Out i(int v) { return s(v).s(v >> 16); }
        Out s(int v) { return b(v).b(v >> 8); }

        Out b(int v) {
            bytes.write(v);
            return this;
        }

        Out str(String v) { return bytes(v.getBytes(StandardCharsets.UTF_8)); }

        Out bytes(byte[] v) {
            i(v.length);
            bytes.write(v, 0, v.length);
            return this;
        }

        /** HLTime: year, month, dayOfWeek (0 Sunday), day, hour, minute, second, millisecond in local time. */
        Out time(long millis) {
            LocalDateTime t = LocalDateTime.ofInstant(Instant.ofEpochMilli(millis), ZONE);
            return s(t.getYear()).s(t.getMonthValue()).s(t.getDayOfWeek().getValue() % 7).s(t.getDayOfMonth())
                    .s(t.getHour()).s(t.getMinute()).s(t.getSecond()).s(t.getNano() / 1000000);
        }

        byte[] done() { return bytes.toByteArray(); }
    }

    private static byte[] zero() { return new Out().i(0).done(); }

    private static byte[] bytes(ByteBuffer in) {
        byte[] v = new byte[in.getInt()];
        in.get(v);
        return v;
    }

    private static String str(ByteBuffer in) { return new String(bytes(in), StandardCharsets.UTF_8); }

    /** Reads an HLTime (dayOfWeek ignored) as local time. */
    private static long time(ByteBuffer in) {
        short[] f = new short[8];
        for (int i = 0; i < 8; i++) {
            f[i] = in.getShort();
        }
        return LocalDateTime.of(f[0], f[1], f[3], f[4], f[5], f[6], f[7] * 1000000)
                .atZone(ZONE).toInstant().toEpochMilli();
    }

    // ---- helpers

    private static int num(Properties p, String key, int def) {
        String v = p.getProperty(key);
        return v == null || v.trim().isEmpty() ? def : Integer.decode(v.trim());
    }

    private static boolean flag(Properties p, String key) { return Boolean.parseBoolean(p.getProperty(key, "false").trim()); }

    /** The comma-separated, trimmed fields of prefix.1, prefix.2, ... in number order. */
    private static List<String[]> rows(Properties p, String prefix) {
        TreeMap<Integer, String[]> rows = new TreeMap<>();
        for (String key : p.stringPropertyNames()) {
            if (key.startsWith(prefix)) {
                String[] f = p.getProperty(key).split(",");
                for (int i = 0; i < f.length; i++) {
                    f[i] = f[i].trim();
                }
                rows.put(Integer.parseInt(key.substring(prefix.length())), f);
            }
        }
        return new ArrayList<>(rows.values());
    }

    private static Thread daemon(Runnable r, String threadName) {
        Thread t = new Thread(r, threadName);
        t.setDaemon(true);
        return t;
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            if (c != null) {
                c.close();
            }
        } catch (IOException e) {
            // nothing to do
        }
    }
}
