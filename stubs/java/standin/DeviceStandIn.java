package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the thermal camera (the device is not to be had): a plain program that answers
 * the app's protocols on one address, so that the app's own code runs against it.
 * <ul>
 * <li>UDP 10000: each command frame (5A A5, length, sequence, command, data, checksum, as
 * udp.UdpClientManager builds it; a wrong checksum gets no answer) is answered with its reply
 * frame: the command with 0x80 in its first byte, the same sequence, and as data the device type
 * 0x0101 (command 0x01), version 1.0 (0x02) or the one data byte that was set, which is kept
 * under the command's name ({@link #UDP_NAMES}, e.g. value("palette")).</li>
 * <li>HTTP 23021, as com.valvatec.guidehttp sends it: "GET /command?value=N" and
 * "POST /command" with a JSON body. Replies are "OK&amp;key=value&amp;..." as
 * http.ClientManager parses them: set_* keeps the value and echoes it, get_battery and get_gps
 * give their value, get_params gives every kept value and then its own "get_params=N" (the last
 * key is the one a reply is handled under); anything else FAIL.</li>
 * <li>FTP 21 (Apache MINA FtpServer): user root, empty password, home = the given folder, with
 * image/ and video/ made in it when missing.</li>
 * <li>TCP 554 (the RTSP port): accepts connections and holds them; no stream is sent.</li>
 * </ul>
 * Both UDP sockets on one machine (the app's and this one) set SO_REUSEADDR before binding.
 * Tests use start(host, ftpRoot); alone it runs as {@code java standin.DeviceStandIn HOST FTP_FOLDER}
 * with the project's classes and dependencies on the class path (see the README).
 */
public class DeviceStandIn {

    public static final int UDP_PORT = 10000;
    public static final int HTTP_PORT = 23021;
    public static final int FTP_PORT = 21;
    public static final int RTSP_PORT = 554;

    /** Name of each UDP command number (the low byte of the command), for value(name). */
    public static final String[] UDP_NAMES = {"", "device_mode", "device_version", "palette", "zoom",
            "shutter", "photo", "video", "ftp", "brightness", "contrast", "sharp", "power_off", "sleep",
            "laser", "light", "reticle", "reticle_color", "wifi", "reset"};

    private static final Map<String, DeviceStandIn> RUNNING = new HashMap<String, DeviceStandIn>();

    private final String host;
    private final File ftpRoot;
    private final DatagramSocket udp;
    private final HttpServer http;
    private final FtpServer ftp;
    private ServerSocket rtsp;
    private final List<Socket> rtspClients = new ArrayList<Socket>();
    private final List<byte[]> udpFrames = Collections.synchronizedList(new ArrayList<byte[]>());
    private final List<String> httpRequests = Collections.synchronizedList(new ArrayList<String>());
    private final Map<String, String> values = Collections.synchronizedMap(new LinkedHashMap<String, String>());
    private volatile boolean udpSilent;
    private volatile boolean stopped;

    public static synchronized DeviceStandIn start(String host, File ftpRoot) throws Exception {
        DeviceStandIn device = RUNNING.get(host);
        if (device == null) {
            device = new DeviceStandIn(host, ftpRoot);
            RUNNING.put(host, device);
        }
        return device;
    }

    private DeviceStandIn(String host, File ftpRoot) throws Exception {
        this.host = host;
        this.ftpRoot = ftpRoot;
        putDefaults();

        udp = new DatagramSocket(null);
        udp.setReuseAddress(true);
        udp.bind(new InetSocketAddress(host, UDP_PORT));
        daemon("udp", new Runnable() {
            public void run() {
                udpLoop();
            }
        });

        http = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        http.createContext("/", this::handleHttp);
        http.start();

        new File(ftpRoot, "image").mkdirs();
        new File(ftpRoot, "video").mkdirs();
        FtpServerFactory ftpFactory = new FtpServerFactory();
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress(host);
        listener.setPort(FTP_PORT);
        ftpFactory.addListener("default", listener.createListener());
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        BaseUser root = new BaseUser();
        root.setName("root");
        root.setPassword("");
        root.setHomeDirectory(ftpRoot.getAbsolutePath());
        root.setAuthorities(Arrays.<Authority>asList(new WritePermission()));
        users.save(root);
        ftpFactory.setUserManager(users);
        ftp = ftpFactory.createServer();
        ftp.start();

        setRtspUp(true);
    }

    private void putDefaults() {
        values.put("get_battery", "80");
        values.put("set_contrast", "5");
        values.put("set_brightness", "5");
        values.put("set_color_palette", "0");
        values.put("set_autoclose_state", "0");
        values.put("set_lcos_state", "0");
        values.put("set_autocalibrate_state", "0");
        values.put("set_laserpointer_position", "{\"type\":1,\"laserPointX\":320,\"laserPointY\":240}");
        values.put("set_cursor_state", "1");
        values.put("set_hotspot_track_state", "0");
        values.put("set_gps_onoff", "1");
        values.put("product_type", "0");
        values.put("get_gps", "{\"latitude\":22.54,\"longitude\":113.95}");
    }

    private static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, "DeviceStandIn-" + name);
        t.setDaemon(true);
        t.start();
    }

    // ---- UDP

    private void udpLoop() {
        byte[] buf = new byte[512];
        while (!stopped) {
            try {
                DatagramPacket p = new DatagramPacket(buf, buf.length);
                udp.receive(p);
                byte[] frame = Arrays.copyOf(p.getData(), p.getLength());
                udpFrames.add(frame);
                byte[] reply = answer(frame);
                if (reply != null && !udpSilent) {
                    udp.send(new DatagramPacket(reply, reply.length, p.getSocketAddress()));
                }
            } catch (IOException e) {
                if (!stopped) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The reply frame to a command frame, or null when it is none (or its checksum is wrong). */
    private byte[] answer(byte[] f) {
        if (f.length < 10 || f[0] != (byte) 0x5a || f[1] != (byte) 0xa5 || f[6] != 0
                || f[f.length - 2] != 0 || f[f.length - 1] != xor(f)) {
            return null;
        }
        int cmd = f[7] & 0xff;
        byte[] data = Arrays.copyOfRange(f, 8, f.length - 2);
        String name = cmd < UDP_NAMES.length ? UDP_NAMES[cmd] : "command_" + cmd;
        if (cmd == 1) {
            data = new byte[]{0x01, 0x01};
        } else if (cmd == 2) {
            data = new byte[]{0x01, 0x00};
        } else if (data.length > 0) {
            values.put(name, String.valueOf(data[0] & 0xff));
        }
        byte[] r = new byte[2 + 2 + 2 + 2 + data.length + 2];
        r[0] = (byte) 0x5a;
        r[1] = (byte) 0xa5;
        r[2] = (byte) (r.length >> 8);
        r[3] = (byte) r.length;
        r[4] = f[4];
        r[5] = f[5];
        r[6] = (byte) 0x80;
        r[7] = (byte) cmd;
        System.arraycopy(data, 0, r, 8, data.length);
        r[r.length - 1] = xor(r);
        return r;
    }

    /** The frame's checksum: XOR of every byte before the two checksum bytes (high byte 0). */
    private static byte xor(byte[] f) {
        byte x = 0;
        for (int i = 0; i < f.length - 2; i++) {
            x ^= f[i];
        }
        return x;
    }

    // ---- HTTP

    private void handleHttp(HttpExchange ex) throws IOException {
        String command = ex.getRequestURI().getPath().substring(1);
        String query = ex.getRequestURI().getQuery();
        String value = query != null && query.startsWith("value=") ? query.substring(6) : null;
        if ("POST".equals(ex.getRequestMethod())) {
            value = new String(readAll(ex.getRequestBody()), "UTF-8");
            httpRequests.add("POST /" + command + " " + value);
        } else {
            httpRequests.add("GET " + ex.getRequestURI());
        }
        String reply;
        if (command.startsWith("set_") && value != null) {
            values.put(command, value);
            if (command.equals("set_laserpointer_state")) {
                String json = values.get("set_laserpointer_position");
                values.put("set_laserpointer_position", json.replaceFirst("\"type\"\\s*:\\s*-?\\d+", "\"type\":" + value));
            }
            reply = "OK&" + command + "=" + value;
        } else if (command.equals("get_params")) {
            StringBuilder sb = new StringBuilder("OK");
            for (String key : new String[]{"get_battery", "set_contrast", "set_brightness", "set_color_palette",
                    "set_autoclose_state", "set_lcos_state", "set_autocalibrate_state", "set_laserpointer_position",
                    "set_cursor_state", "set_hotspot_track_state", "set_gps_onoff", "product_type"}) {
                sb.append('&').append(key).append('=').append(values.get(key));
            }
            reply = sb.append("&get_params=").append(value).toString();
        } else if (command.startsWith("get_") && values.containsKey(command)) {
            reply = "OK&" + command + "=" + values.get(command);
        } else {
            reply = "FAIL&" + command;
        }
        byte[] out = reply.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        for (int n; (n = in.read(buf)) > 0; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    // ---- RTSP port

    /** Opens (true) or closes (false) the RTSP port, dropping the connections it holds. */
    public synchronized void setRtspUp(boolean up) throws IOException {
        if (!up) {
            if (rtsp != null) {
                rtsp.close();
                rtsp = null;
            }
            synchronized (rtspClients) {
                for (Socket s : rtspClients) {
                    s.close();
                }
                rtspClients.clear();
            }
        } else if (rtsp == null) {
            final ServerSocket server = new ServerSocket();
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(host, RTSP_PORT));
            rtsp = server;
            daemon("rtsp", new Runnable() {
                public void run() {
                    while (!server.isClosed()) {
                        try {
                            Socket s = server.accept();
                            synchronized (rtspClients) {
                                rtspClients.add(s);
                            }
                        } catch (IOException e) {
                            // closed
                        }
                    }
                }
            });
        }
    }

    // ---- records and controls

    public List<byte[]> udpFrames() {
        synchronized (udpFrames) {
            return new ArrayList<byte[]>(udpFrames);
        }
    }

    public List<String> httpRequests() {
        synchronized (httpRequests) {
            return new ArrayList<String>(httpRequests);
        }
    }

    /** The folder served over FTP (the one given to the first start for this host). */
    public File ftpRoot() {
        return ftpRoot;
    }

    public String value(String key) {
        return values.get(key);
    }

    public void clearRecords() {
        udpFrames.clear();
        httpRequests.clear();
    }

    public void setUdpSilent(boolean silent) {
        udpSilent = silent;
    }

    public void stop() throws IOException {
        synchronized (DeviceStandIn.class) {
            RUNNING.remove(host);
        }
        stopped = true;
        udp.close();
        http.stop(0);
        ftp.stop();
        setRtspUp(false);
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : System.getProperty("fos.device.host", "127.0.0.2");
        File root = new File(args.length > 1 ? args[1] : "target/device-ftp");
        start(host, root);
        System.out.println("Stand-in device on " + host + ": UDP " + UDP_PORT + ", HTTP " + HTTP_PORT
                + ", FTP " + FTP_PORT + " (" + root.getAbsolutePath() + "), RTSP " + RTSP_PORT);
        Thread.currentThread().join();
    }
}
