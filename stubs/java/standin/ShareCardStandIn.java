/*
 * Runs one HTTP server per host address and keeps it in a shared map, so a later start on the same
 * host reuses the running server and only switches the folder it serves. Each request is logged,
 * then routed by path: the command paths build XML from the folder's subfolders and media files,
 * and other paths under /dcim/ stream a file, honouring an open-ended Range. The network settings
 * live in fields that /config and sconfig change and that login checks the password against.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the Wi-Fi share card (the card is not to be had): a plain HTTP server on port 80
 * of one address that answers the requests com.lz.share.EZShare makes, in the XML that the
 * com.lz.share handlers read. It is not the card's firmware.
 * <ul>
 * <li>The card's folders are the subfolders of the folder it is given; their photos and videos
 * (by file extension) are listed and served under /dcim/FOLDER/NAME with a Content-Length, HEAD,
 * and a Range from an offset (206).</li>
 * <li>Share mode: /client?command=devicemac|GetFolders|GetFiles|Getallfiles|maxtime|version,
 * /config (read, set ssid/pass/channel/auth, reset), /publicdir/sendurl (login with the config's
 * password), /logout.</li>
 * <li>Pandora mode: /pdclient.cgi (its version) and its commands Login, GetFolders, GetFiles,
 * Getallfiles, maxtime, version, gconfig, sconfig, reboot, devicemac, getcardmode, setcardmode,
 * logout.</li>
 * <li>File times are FAT date-times (date in the high 16 bits) of the files' modification time;
 * maxtime is the newest, and Getallfiles lists what is newer than the ctime/filetime it is
 * given.</li>
 * </ul>
 * Run alone: {@code java standin.ShareCardStandIn HOST FOLDER}.
 */
public class ShareCardStandIn {

    public static final int HTTP_PORT = 80;
    private static final List<String> PHOTOS = Arrays.asList("jpg", "jpeg", "png", "bmp", "gif");
    private static final List<String> VIDEOS = Arrays.asList("mp4", "mov", "avi", "3gp", "mpg", "mts");
    private static final Map<String, ShareCardStandIn> RUNNING = new HashMap<>();

    private final String host;
    private final HttpServer server;
    private volatile File folder;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private String ssid = "ez Share";
    private String pass = "88888888";
    private String auth = "WPA2";
    private int channel = 6;
    private int workmode;
    private String cardMode = "SD";

    /**
     * Starts the card on host, or hands back the one already running there, now serving folder.
     */
    public static synchronized ShareCardStandIn start(String host, File folder) throws IOException {
        ShareCardStandIn card = RUNNING.get(host);
        if (card == null) {
            card = new ShareCardStandIn(host, folder);
            RUNNING.put(host, card);
        }
        card.folder = folder;
        return card;
    }

    private ShareCardStandIn(String host, File folder) throws IOException {
        this.host = host;
        this.folder = folder;
        server = HttpServer.create(new InetSocketAddress(host, HTTP_PORT), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "share-card");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
        server.start();
    }

    /** The requests received, in order, as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    public void stop() {
        synchronized (ShareCardStandIn.class) {
            RUNNING.remove(host);
        }
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String raw = ex.getRequestURI().getRawQuery();
            requests.add(ex.getRequestMethod() + " " + ex.getRequestURI().getRawPath() + (raw == null ? "" : "?" + raw));
            Map<String, String> q = query(raw);
            String command = q.containsKey("command") ? q.get("command").toLowerCase(Locale.ROOT) : "";
            String xml;
            if (path.equals("/client")) {
                xml = client(command, q, false);
            } else if (path.equals("/pdclient.cgi")) {
                xml = command.isEmpty() ? "<pdclient><version>1</version></pdclient>" : pandora(command, q);
            } else if (path.equals("/config")) {
                xml = config(q);
            } else if (path.equals("/publicdir/sendurl")) {
                xml = login(q.get("password"));
            } else if (path.equals("/logout")) {
                xml = "<response><logout>1</logout></response>";
            } else {
                sendFile(ex, path);
                return;
            }
            if (xml == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            byte[] body = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + xml).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
        } finally {
            ex.close();
        }
    }

    /** Share mode commands; pandora lists give the files' paths instead of download requests. */
    private String client(String command, Map<String, String> q, boolean pandora) {
        switch (command) {
            case "devicemac":
                return "<response><mac>" + mac() + "</mac></response>";
            case "getfolders":
                StringBuilder sb = new StringBuilder("<folders>");
                for (File dir : folders()) {
                    sb.append("<folder><name>").append(esc(dir.getName())).append("</name><path>/dcim/")
                            .append(esc(dir.getName())).append("</path></folder>");
                }
                return sb.append("</folders>").toString();
            case "getfiles": {
                String dir = q.getOrDefault("folderdir", "");
                File d = new File(folder, dir.substring(dir.lastIndexOf('/') + 1));
                List<File> files = media(d, number(q.get("showfiletype")));
                int num = (int) number(q.get("pagenum"));
                if (num > 0) {
                    int from = (int) Math.max(0, (number(q.get("pageid")) - 1) * num);
                    files = files.subList(Math.min(from, files.size()), Math.min(from + num, files.size()));
                }
                return fileList(files, pandora);
            }
            case "getallfiles": {
                long since = number(q.containsKey("ctime") ? q.get("ctime") : q.get("filetime"));
                String after = q.get("filename");
                List<File> files = new ArrayList<>();
                for (File dir : folders()) {
                    for (File f : media(dir, number(q.get("filetype")))) {
                        long t = fatTime(f.lastModified());
                        if (t > since || (t == since && after != null && f.getName().compareTo(after) > 0)) {
                            files.add(f);
                        }
                    }
                }
                return fileList(files, pandora);
            }
            case "maxtime": {
                long max = 0;
                for (File dir : folders()) {
                    for (File f : media(dir, -1)) {
                        max = Math.max(max, fatTime(f.lastModified()));
                    }
                }
                return "<response><maxtime>" + max + "</maxtime></response>";
            }
            case "version":
                return "<response><version>STANDIN:1.0.0</version></response>";
            default:
                return null;
        }
    }

    private String pandora(String command, Map<String, String> q) {
        switch (command) {
            case "login":
                return login(q.get("password"));
            case "gconfig":
                return config(Collections.<String, String>emptyMap());
            case "sconfig":
                synchronized (this) {
                    ssid = q.get("ssid");
                    pass = q.get("password");
                    auth = q.get("auth");
                    channel = (int) number(q.get("channel"));
                    workmode = (int) number(q.get("repeater"));
                }
                return "<response><sconfig>1</sconfig></response>";
            case "reboot":
                return "<response><reboot>1</reboot></response>";
            case "getcardmode":
                return "<response><mode>" + cardMode + "</mode></response>";
            case "setcardmode":
                cardMode = "usb".equalsIgnoreCase(q.get("mode")) ? "USB" : "SD";
                return "<response><mode>" + cardMode + "</mode></response>";
            case "logout":
                return "<response><logout>1</logout></response>";
            default:
                return client(command, q, true);
        }
    }

    private synchronized String config(Map<String, String> q) {
        if ("1".equals(q.get("reset"))) {
            return "<response><reset>1</reset></response>";
        }
        if (q.containsKey("ssid")) {
            ssid = q.get("ssid");
            pass = q.get("pass");
            auth = q.get("auth");
            channel = (int) number(q.get("channel"));
            return "<response><config>1</config></response>";
        }
        return "<config><ssid>" + esc(ssid) + "</ssid><pass>" + esc(pass) + "</pass><channel>" + channel
                + "</channel><auth>" + esc(auth) + "</auth><workmode>" + workmode + "</workmode><mac>" + mac()
                + "</mac></config>";
    }

    private synchronized String login(String password) {
        return "<response><clientLogin>" + (pass.equals(password) ? 1 : 0) + "</clientLogin></response>";
    }

    /** 02: then the four bytes of the host's IPv4 address */
    private String mac() {
        StringBuilder sb = new StringBuilder("02:00");
        for (String part : host.split("\\.")) {
            sb.append(String.format(":%02X", Integer.parseInt(part) & 0xff));
        }
        return sb.toString();
    }

    private String fileList(List<File> files, boolean pandora) {
        StringBuilder sb = new StringBuilder("<files>");
        for (File f : files) {
            String dir = enc(f.getParentFile().getName());
            String name = enc(f.getName());
            String url = pandora ? "/dcim/" + dir + "/" + name
                    : "/download?fdir=" + dir + "&fname=" + name + "&folderflag=0";
            sb.append("<file><name>").append(esc(f.getName())).append("</name><url>").append(esc(url))
                    .append("</url></file>");
        }
        return sb.append("</files>").toString();
    }

    private List<File> folders() {
        File[] dirs = folder.listFiles(File::isDirectory);
        List<File> list = dirs == null ? new ArrayList<File>() : new ArrayList<>(Arrays.asList(dirs));
        Collections.sort(list);
        return list;
    }

    /** fileType 0: photos, 1: videos, else both */
    private static List<File> media(File dir, long fileType) {
        List<File> list = new ArrayList<>();
        File[] files = dir.listFiles(File::isFile);
        if (files != null) {
            for (File f : files) {
                String n = f.getName();
                String ext = n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
                if ((fileType != 1 && PHOTOS.contains(ext)) || (fileType != 0 && VIDEOS.contains(ext))) {
                    list.add(f);
                }
            }
        }
        Collections.sort(list);
        return list;
    }

    private void sendFile(HttpExchange ex, String path) throws IOException {
        File root = folder.getCanonicalFile();
        File f = path.toLowerCase(Locale.ROOT).startsWith("/dcim/")
                ? new File(root, path.substring(6)).getCanonicalFile() : null;
        if (f == null || !f.isFile() || !f.getPath().startsWith(root.getPath() + File.separator)) {
            ex.sendResponseHeaders(404, -1);
            return;
        }
        long offset = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
            offset = Math.min(number(range.substring(6, range.length() - 1)), f.length());
        }
        long length = f.length() - offset;
        if (offset > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + offset + "-" + (f.length() - 1) + "/" + f.length());
        }
        int code = offset > 0 ? 206 : 200;
        if (ex.getRequestMethod().equals("HEAD")) {
            ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
            ex.sendResponseHeaders(code, -1);
            return;
        }
        ex.sendResponseHeaders(code, length == 0 ? -1 : length);
        try (InputStream in = new FileInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skip(offset);
            in.transferTo(out);
        }
    }

    /** FAT date-time: year-1980, month, day in the high 16 bits; hour, minute, second/2 below */
    static long fatTime(long millis) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        long date = ((c.get(Calendar.YEAR) - 1980L) << 9) | ((c.get(Calendar.MONTH) + 1) << 5) | c.get(Calendar.DAY_OF_MONTH);
        long time = (c.get(Calendar.HOUR_OF_DAY) << 11) | (c.get(Calendar.MINUTE) << 5) | (c.get(Calendar.SECOND) / 2);
        return (date << 16) | time;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int e = pair.indexOf('=');
                String key = e < 0 ? pair : pair.substring(0, e);
                q.put(key.toLowerCase(Locale.ROOT), e < 0 ? "" : URLDecoder.decode(pair.substring(e + 1), StandardCharsets.UTF_8));
            }
        }
        return q;
    }

    private static long number(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return -1;
        }
    }

    private static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8).replace("+", "%20");
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    public static void main(String[] args) throws IOException {
        start(args[0], new File(args[1]));
        System.out.println("share card on " + args[0] + ":" + HTTP_PORT + " serving " + args[1]);
    }
}
