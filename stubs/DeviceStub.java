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
import java.util.Arrays;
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
            } else {
                send(ex, 404, "not found");
            }
        } catch (Exception e) {
            send(ex, 500, e.toString());
        }
    }

    private void serveSettings(HttpExchange ex) throws IOException {
        send(ex, 404, "not found");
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
