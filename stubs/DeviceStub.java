/*
 * Stand-in for the Wi-Fi storage device, which can't be had here: a small HTTP server that plays the
 * device's CGI programs (port 80) and its web settings pages (port 8088) over a folder of this
 * machine, which stands for the device's drive. It is not the device's software; it answers only
 * what the app asks, doing the real work on that folder.
 *
 * Run: java stubs/DeviceStub.java [--ip=ADDRESS] [options] FOLDER   (address default 127.0.0.1)
 * Options: --battery-low, --multi-partition, --version=NNNNNNNN, --networks=FILE
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DeviceStub {
    /** The device's own path of its drive's top. */
    static final String HOME = "/etc_ro/web/.home";
    static final String MODEL = "TG22";

    final File share;
    final boolean batteryLow;
    final boolean multiPartition;
    final String version;
    final File networks;
    volatile String date;
    /** The network that the device has joined as a Wi-Fi client, or null. */
    volatile String joined;

    private final HttpServer cgi;
    private final HttpServer settings;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static DeviceStub start(String ip, File share, String... options) throws IOException {
        return new DeviceStub(ip, share, options);
    }

    DeviceStub(String ip, File share, String... options) throws IOException {
        this.share = share.getCanonicalFile();
        this.batteryLow = Arrays.asList(options).contains("--battery-low");
        this.multiPartition = Arrays.asList(options).contains("--multi-partition");
        this.version = option(options, "--version=", "01010200");
        String networkFile = option(options, "--networks=", null);
        this.networks = networkFile == null ? null : new File(networkFile);
        if (networks != null) {
            for (String line : Files.readAllLines(networks.toPath(), StandardCharsets.UTF_8)) {
                if (line.startsWith("*")) {
                    joined = line.substring(1).split(",")[0];
                }
            }
        }

        cgi = HttpServer.create(new InetSocketAddress(ip, 80), 0);
        cgi.createContext("/", this::serveCgi);
        cgi.setExecutor(executor);
        settings = HttpServer.create(new InetSocketAddress(ip, 8088), 0);
        settings.createContext("/", this::serveSettings);
        settings.setExecutor(executor);
        cgi.start();
        settings.start();
    }

    private static String option(String[] options, String prefix, String otherwise) {
        for (String o : options) {
            if (o.startsWith(prefix)) {
                return o.substring(prefix.length());
            }
        }
        return otherwise;
    }

    public void stop() {
        cgi.stop(0);
        settings.stop(0);
        executor.shutdownNow();
    }

    /** The last date that settime.cgi was given, or null. */
    public String date() {
        return date;
    }

    /** Percent-decoding that keeps a literal "+". */
    static String decode(String s) {
        return URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8);
    }

    /** A device path (under HOME, or relative to the drive's top) as a file of the share; null outside it. */
    File resolve(String devicePath) throws IOException {
        String path = devicePath.startsWith(HOME) ? devicePath.substring(HOME.length()) : devicePath;
        File file = new File(share, path).getCanonicalFile();
        if (!file.equals(share) && !file.getPath().startsWith(share.getPath() + File.separator)) {
            return null;
        }
        return file;
    }

    private void serveCgi(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            query = query == null ? "" : query;
            if (path.startsWith("/.home/")) {
                File file = resolve(decode(path.substring("/.home".length())));
                if (file == null || !file.isFile()) {
                    send(ex, 404, "not found");
                } else {
                    send(ex, 200, Files.readAllBytes(file.toPath()));
                }
            } else if (path.equals("/cgi-bin/dir.cgi")) {
                listFolder(ex, decode(query));
            } else if (path.equals("/cgi-bin/fileaction.cgi")) {
                fileAction(ex, query);
            } else if (path.equals("/cgi-bin/uploadfile.cgi")) {
                upload(ex);
            } else if (path.equals("/cgi-bin/modelcheck.cgi")) {
                if (query.equals("cmd_get_version")) {
                    send(ex, 200, version);
                } else if (query.equals(MODEL)) {
                    send(ex, 200, batteryLow ? "ok\nbattery_low" : "ok");
                } else {
                    send(ex, 200, "failed");
                }
            } else if (path.equals("/cgi-bin/settime.cgi") && query.startsWith("setDate1&")) {
                date = decode(query.substring("setDate1&".length()));
                send(ex, 200, date);
            } else if (path.equals("/cgi-bin/hddscan.cgi") && query.equals("hdd2")) {
                send(ex, 200, "<BODY>\n" + (multiPartition ? "sdb2" : "") + "\n</BODY>");
            } else if (path.equals("/cgi-bin/wireless.cgi")) {
                wireless(ex, query.split("&"));
            } else if (path.equals("/cgi-bin/control.cgi") && query.equals("cmd_power_off")) {
                send(ex, 200, "ok");
                new Thread(this::stop).start();
            } else {
                send(ex, 404, "not found");
            }
        } catch (Exception e) {
            send(ex, 500, e.toString());
        }
    }

    /**
     * The settings pages: status, system, network and security, each wide (_forMac, a table) or
     * narrow (_forIphone, one line each), showing this stand-in's own state; and the reset to
     * defaults, which forgets the joined network.
     */
    private void serveSettings(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        if (path.equals("/goform/LoadDefaultSettings")) {
            joined = null;
            send(ex, 200, "ok");
            return;
        }
        boolean wide = path.endsWith("_forMac.asp");
        String page = path.replaceFirst("^/system/(\\w+)_for(Mac|Iphone)\\.asp$", "$1");
        String[] link = network(joined);
        String[][] rows;
        if (page.equals("status")) {
            rows = new String[][] { { "Model", MODEL }, { "Firmware", version },
                    { "Wi-Fi client", link == null ? "not connected" : link[0] } };
        } else if (page.equals("system")) {
            rows = new String[][] { { "Model", MODEL }, { "Firmware", version },
                    { "Partitions", multiPartition ? "sdb1 sdb2" : "sdb1" } };
        } else if (page.equals("network")) {
            rows = new String[][] { { "Network", link == null ? "" : link[0] },
                    { "IP address", address(link, 100) }, { "Gateway", address(link, 1) } };
        } else if (page.equals("security")) {
            rows = new String[][] { { "Network", link == null ? "" : link[0] },
                    { "Security", link == null ? "" : link[1] } };
        } else {
            send(ex, 404, "not found");
            return;
        }
        StringBuilder html = new StringBuilder("<html><body>").append(wide ? "<table>" : "");
        for (String[] row : rows) {
            html.append(wide ? "<tr><th>" : "<p>").append(escape(row[0])).append(wide ? "</th><td>" : ": ")
                    .append(escape(row[1])).append(wide ? "</td></tr>" : "</p>");
        }
        ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        send(ex, 200, html.append(wide ? "</table>" : "").append("</body></html>").toString());
    }

    /**
     * The networks the device "sees", read again at each request so that they can change: one a
     * line, name,security,signal,channel,speed,password, where security is NONE, WEP, WPAPSK or
     * WPA2PSK and signal 0..100; a leading "*" marks the one joined when the stand-in starts.
     */
    List<String[]> readNetworks() throws IOException {
        List<String[]> list = new ArrayList<>();
        if (networks != null) {
            for (String line : Files.readAllLines(networks.toPath(), StandardCharsets.UTF_8)) {
                if (!line.isBlank()) {
                    list.add((line.startsWith("*") ? line.substring(1) : line).split(",", 6));
                }
            }
        }
        return list;
    }

    /** The network of that name that the device sees, or null. */
    String[] network(String name) throws IOException {
        for (String[] n : readNetworks()) {
            if (n[0].equals(name)) {
                return n;
            }
        }
        return null;
    }

    /** An address of the joined network's subnet, 192.168.CHANNEL.host; empty with no link. */
    private static String address(String[] link, int host) {
        return link == null ? "" : "192.168." + link[3] + "." + host;
    }

    /**
     * The Wi-Fi client side: the site survey (its networks, compact, the joined one Connected),
     * apcli_connection&ssid=..&password=.. joining a network when the password is its own (any for
     * an open one), apcli_forget_connection, and apcli_ip_status, the link's addresses.
     */
    private void wireless(HttpExchange ex, String[] query) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String p : query) {
            int eq = p.indexOf('=');
            if (eq > 0) {
                params.put(p.substring(0, eq), decode(p.substring(eq + 1)));
            }
        }
        String command = query[0];
        if (command.equals("get_site_survey") || command.equals("get_site_survey_fast")) {
            StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><SiteSurvey>");
            for (String[] n : readNetworks()) {
                xml.append("<AP><SSID>").append(escape(n[0])).append("</SSID><Channel>").append(n[3])
                        .append("</Channel><Security>").append(n[1]).append("</Security><Signal>").append(n[2])
                        .append("</Signal><Speed>").append(escape(n[4])).append("</Speed><Connected>")
                        .append(n[0].equals(joined) ? "1" : "0").append("</Connected></AP>");
            }
            send(ex, 200, xml.append("</SiteSurvey>").toString());
        } else if (command.equals("apcli_connection")) {
            String[] n = network(params.get("ssid"));
            boolean ok = n != null && (n[1].equals("NONE") || n[5].equals(params.get("password")));
            if (ok) {
                joined = n[0];
            }
            send(ex, 200, ok ? "ok" : "failed");
        } else if (command.equals("apcli_forget_connection")) {
            joined = null;
            send(ex, 200, "ok");
        } else if (command.equals("apcli_ip_status")) {
            String[] link = network(joined);
            send(ex, 200, "<ApcliStatus><IP>" + address(link, 100) + "</IP><Gateway>" + address(link, 1)
                    + "</Gateway></ApcliStatus>");
        } else {
            send(ex, 404, "not found");
        }
    }

    /** The folder's entries, in the shape of MediaContent.Nodes, with no whitespace between elements. */
    private void listFolder(HttpExchange ex, String relative) throws IOException {
        File folder = resolve("/" + relative);
        File[] entries = folder == null ? null : folder.listFiles();
        if (entries == null) {
            send(ex, 404, "not found");
            return;
        }
        Arrays.sort(entries);
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><DirList>");
        for (File f : entries) {
            String devicePath = HOME + f.getPath().substring(share.getPath().length());
            xml.append("<File><Name>").append(escape(f.getName())).append("</Name>")
                    .append("<Path>").append(escape(devicePath)).append("</Path>")
                    .append("<Size>").append(f.isDirectory() ? 0 : f.length()).append("</Size>")
                    .append("<Dir>").append(f.isDirectory() ? "1" : "0").append("</Dir></File>");
        }
        send(ex, 200, xml.append("</DirList>").toString());
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** create&PATH makes a folder; del&PATH deletes a file or a whole folder. */
    private void fileAction(HttpExchange ex, String query) throws IOException {
        int amp = query.indexOf('&');
        String command = amp < 0 ? query : query.substring(0, amp);
        File target = amp < 0 ? null : resolve(decode(query.substring(amp + 1)));
        if (target == null || target.equals(share)) {
            send(ex, 403, "denied");
        } else if (command.equals("create")) {
            send(ex, 200, target.mkdir() ? "ok" : "failed");
        } else if (command.equals("del")) {
            send(ex, 200, delete(target) ? "ok" : "failed");
        } else {
            send(ex, 404, "not found");
        }
    }

    private static boolean delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * The body is a header naming the file (filename="...", the device path with "/" and spaces
     * plain and the rest percent-encoded), a blank line, then the file's bytes.
     */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
        String header = headerEnd < 0 ? "" : new String(body, 0, headerEnd, StandardCharsets.ISO_8859_1);
        int name = header.indexOf("filename=\"");
        File target = null;
        if (name >= 0) {
            int end = header.indexOf('"', name + 10);
            target = resolve("/" + decode(header.substring(name + 10, end)));
        }
        if (target == null || target.isDirectory() || !target.getParentFile().isDirectory()) {
            send(ex, 403, "denied");
            return;
        }
        Files.write(target.toPath(), Arrays.copyOfRange(body, headerEnd + 4, body.length));
        send(ex, 200, "ok");
    }

    private static int indexOf(byte[] data, byte[] pattern) {
        outer:
        for (int i = 0; i + pattern.length <= data.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange ex, int status, String text) throws IOException {
        send(ex, status, text.getBytes(StandardCharsets.UTF_8));
    }

    static void send(HttpExchange ex, int status, byte[] data) throws IOException {
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    public static void main(String[] args) throws IOException {
        String ip = "127.0.0.1";
        String folder = null;
        java.util.List<String> options = new java.util.ArrayList<>();
        for (String a : args) {
            if (a.startsWith("--ip=")) {
                ip = a.substring(5);
            } else if (a.startsWith("--")) {
                options.add(a);
            } else {
                folder = a;
            }
        }
        if (folder == null) {
            System.err.println("usage: java stubs/DeviceStub.java [--ip=ADDRESS] [options] FOLDER");
            System.exit(2);
        }
        start(ip, new File(folder), options.toArray(new String[0]));
        System.out.println("Device stand-in: " + folder + " on " + ip + " (ports 80 and 8088)");
    }
}
