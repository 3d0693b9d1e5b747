// Stand-in for the dash cam (http://192.168.1.254) and the firmware update server (http://203.0.113.10),
// reached through Java's proxy setting; every other host, the licence server's included, is refused.
package standin;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.*;
import javax.imageio.ImageIO;

/** Plain-socket HTTP/1.1 (keep-alive, chunked bodies): the JDK HttpServer rejects raw '\\' in queries and drops CONNECT. */
public final class StandIn {
    static { System.setProperty("java.awt.headless", "true"); }

    static final String CAM = "192.168.1.254", UPDATE = "203.0.113.10", FW = "FW96655A.bin";
    static final String XML = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n";
    static final Charset ISO = Charset.forName("ISO-8859-1"), UTF8 = Charset.forName("UTF-8");

    private final File card, cardDir;
    private final ServerSocket server;
    private final Thread acceptor;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "standin-conn"); t.setDaemon(true); return t; });
    private final Set<Socket> sockets = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private final List<String> log = new CopyOnWriteArrayList<String>();
    private final Map<Integer, String> settings = new ConcurrentHashMap<Integer, String>();
    private volatile String firmware = "96655A_V1.0", offered = "1.1";
    private volatile int mode = 1;
    private volatile boolean stopped;
    private volatile CountDownLatch held;

    private StandIn(int port, File card) throws IOException {
        this.card = card;
        for (String d : new String[] {"CARDV/MOVIE/RO", "CARDV/PHOTO"}) {
            File f = new File(card, d);
            if (!f.isDirectory() && !f.mkdirs()) throw new IOException("cannot create " + f);
        }
        cardDir = card.getCanonicalFile();
        settings.put(3004, "12345678");
        server = new ServerSocket();
        server.setReuseAddress(true); // so the next test can bind the same port at once
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 64);
        acceptor = new Thread(this::acceptLoop, "standin-accept");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    // ---------------------------------------------------------------- public API
    public static StandIn start(int port, File card) throws IOException { return new StandIn(port, card); }

    public void stop() {
        stopped = true;
        try { server.close(); } catch (IOException ignored) { }
        for (Socket s : sockets) closeQuietly(s);
        pool.shutdownNow();
        try { acceptor.join(2000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
    }

    public File card() { return card; }
    public int port() { return server.getLocalPort(); }
    public String firmwareVersion() { return firmware; }
    public void setFirmwareVersion(String v) { firmware = v; }
    public String serverVersion() { return offered; }
    /** The firmware version the update server offers; "" offers none (it answers code 404). */
    public void setServerVersion(String v) { offered = v; }
    public String setting(int cmd) { return settings.get(cmd); }
    public int mode() { return mode; }
    /** Every request seen, in order, as "HOST METHOD PATH?QUERY" (live, thread-safe list). */
    public List<String> log() { return log; }
    /** From hold() until release(), file downloads wait before their reply; commands and thumbnails still answer. */
    public void hold() { held = new CountDownLatch(1); }
    public void release() { CountDownLatch h = held; held = null; if (h != null) h.countDown(); }

    public static void main(String[] a) throws Exception {
        if (a.length != 2) { System.err.println("usage: java standin.StandIn <port> <cardDir>"); System.exit(2); }
        StandIn s = start(Integer.parseInt(a[0]), new File(a[1]));
        System.out.println("StandIn on 127.0.0.1:" + s.port() + ", card " + s.card().getAbsolutePath());
        s.acceptor.join();
    }

    // ---------------------------------------------------------------- HTTP plumbing
    static final class Req {
        String method, target, host, path = "/", query = "";
        final Map<String, String> headers = new HashMap<String, String>(), params = new LinkedHashMap<String, String>();
        byte[] body = new byte[0];
        String header(String n) { return headers.get(n); }
        String param(String n) { return params.get(n); }
    }

    static final class Resp {
        final int code; final String type; final byte[] body; File file; boolean close;
        Resp(int code, String type, byte[] body) { this.code = code; this.type = type; this.body = body; }
        Resp closing() { close = true; return this; }
    }

    private void acceptLoop() {
        while (!stopped) {
            final Socket s;
            try { s = server.accept(); } catch (IOException e) { break; }
            sockets.add(s);
            if (stopped) { closeQuietly(s); break; }
            try { pool.execute(() -> serve(s)); } catch (RejectedExecutionException e) { closeQuietly(s); }
        }
    }

    private void serve(Socket s) {
        try {
            s.setTcpNoDelay(true);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            while (!stopped) {
                String line = readLine(in);
                if (line == null) break;
                if (line.isEmpty()) continue;
                Req r = new Req();
                int a = line.indexOf(' '), b = line.lastIndexOf(' ');
                if (a < 0 || b <= a) { write(out, r, text(400, "bad request line"), false); break; }
                r.method = line.substring(0, a).toUpperCase(Locale.ROOT);
                r.target = line.substring(a + 1, b).trim();
                String version = line.substring(b + 1).trim();
                for (String h; (h = readLine(in)) != null && !h.isEmpty(); ) {
                    int c = h.indexOf(':');
                    if (c > 0) r.headers.put(h.substring(0, c).trim().toLowerCase(Locale.ROOT), h.substring(c + 1).trim());
                }
                String conn = r.header("connection") != null ? r.header("connection") : r.header("proxy-connection");
                boolean keep = "HTTP/1.1".equalsIgnoreCase(version) ? !"close".equalsIgnoreCase(conn) : "keep-alive".equalsIgnoreCase(conn);
                if ("100-continue".equalsIgnoreCase(r.header("expect"))) { out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(ISO)); out.flush(); }
                r.body = readBody(in, r);
                Resp x;
                try { x = handle(r); } catch (Exception e) { x = text(500, String.valueOf(e)); }
                if (x.close) keep = false;
                write(out, r, x, keep);
                if (!keep) break;
            }
        } catch (IOException | RuntimeException ignored) { // client went away, bad framing, or stop() closed the socket
        } finally {
            sockets.remove(s);
            closeQuietly(s);
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (int c; (c = in.read()) != -1; ) {
            if (c == '\n') { int n = sb.length(); return n > 0 && sb.charAt(n - 1) == '\r' ? sb.substring(0, n - 1) : sb.toString(); }
            if (sb.length() > 65536) throw new IOException("line too long");
            sb.append((char) c);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    static byte[] readBody(InputStream in, Req r) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        String te = r.header("transfer-encoding");
        if (te != null && te.toLowerCase(Locale.ROOT).contains("chunked")) {
            for (String sz; (sz = readLine(in)) != null; readLine(in)) {
                int n = Integer.parseInt(sz.replaceAll(";.*", "").trim(), 16);
                if (n == 0) { for (String t; (t = readLine(in)) != null && !t.isEmpty(); ) { } return bo.toByteArray(); }
                copy(in, bo, n);
            }
            throw new EOFException();
        } else if (r.header("content-length") != null) {
            copy(in, bo, Long.parseLong(r.header("content-length").trim()));
        }
        return bo.toByteArray();
    }

    static void copy(InputStream in, OutputStream out, long n) throws IOException {
        byte[] buf = new byte[16384];
        for (int k; n > 0 && (k = in.read(buf, 0, (int) Math.min(buf.length, n))) >= 0; n -= k) out.write(buf, 0, k);
        if (n > 0) throw new EOFException();
    }

    private static void write(OutputStream out, Req r, Resp x, boolean keep) throws IOException {
        int code = x.code;
        FileInputStream fin = null;
        try {
            if (x.file != null) {
                try { fin = new FileInputStream(x.file); } catch (FileNotFoundException e) { x = text(404, "not found"); code = 404; }
            }
            long total = fin != null ? fin.getChannel().size() : x.body.length, off = 0, len = total;
            String range = r.header("range"), contentRange = null;
            if (code == 200 && range != null && range.startsWith("bytes=") && !range.contains(",")) {
                String[] se = range.substring(6).split("-", 2);
                try {
                    long s = Long.parseLong(se[0].trim());
                    long e = se.length > 1 && !se[1].trim().isEmpty() ? Long.parseLong(se[1].trim()) : total - 1;
                    if (s < total && e >= s) { e = Math.min(e, total - 1); off = s; len = e - s + 1; code = 206; contentRange = "bytes " + s + "-" + e + "/" + total; }
                    else { code = 416; len = 0; contentRange = "bytes */" + total; }
                } catch (NumberFormatException ignored) { /* serve the whole thing */ }
            }
            StringBuilder h = new StringBuilder("HTTP/1.1 ").append(code).append(' ').append(reason(code)).append("\r\n");
            h.append("Content-Type: ").append(x.type).append("\r\nContent-Length: ").append(len).append("\r\n");
            if (contentRange != null) h.append("Content-Range: ").append(contentRange).append("\r\n");
            if (fin != null) h.append("Accept-Ranges: bytes\r\n");
            h.append("Connection: ").append(keep ? "keep-alive" : "close").append("\r\n\r\n");
            out.write(h.toString().getBytes(ISO));
            if (!"HEAD".equals(r.method) && len > 0) {
                if (fin == null) out.write(x.body, (int) off, (int) len);
                else { fin.getChannel().position(off); copy(fin, out, len); }
            }
            out.flush();
        } finally {
            if (fin != null) fin.close();
        }
    }

    static String reason(int c) {
        return c == 200 ? "OK" : c == 206 ? "Partial Content" : c == 400 ? "Bad Request" : c == 403 ? "Forbidden"
                : c == 404 ? "Not Found" : c == 416 ? "Range Not Satisfiable" : "Internal Server Error";
    }

    static Resp text(int code, String msg) { return new Resp(code, "text/plain; charset=utf-8", (msg + "\n").getBytes(UTF8)); }
    static Resp notFound() { return text(404, "not found"); }

    static void closeQuietly(Closeable c) { try { c.close(); } catch (IOException ignored) { } }

    /** Decodes %XX (UTF-8) and leaves everything else, '+' included, as it is. Input chars are raw bytes. */
    static String pct(String s) {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '%' && i + 2 < s.length() && Character.digit(s.charAt(i + 1), 16) >= 0
                    && Character.digit(s.charAt(i + 2), 16) >= 0) {
                b.write(Character.digit(s.charAt(i + 1), 16) * 16 + Character.digit(s.charAt(i + 2), 16));
                i += 2;
            } else if (c < 256) b.write(c);
            else { byte[] u = String.valueOf(c).getBytes(UTF8); b.write(u, 0, u.length); }
        }
        return new String(b.toByteArray(), UTF8);
    }

    // ---------------------------------------------------------------- routing
    private Resp handle(Req r) throws IOException {
        if ("CONNECT".equals(r.method)) { // HTTPS tunnels (the licence server among them) are refused, then the connection closes
            log.add(r.target + " CONNECT " + r.target);
            return text(403, "tunnels are refused").closing();
        }
        String t = r.target, host = null;
        int sch = t.indexOf("://");
        if (sch > 0 && t.charAt(0) != '/') {
            int e = sch + 3;
            while (e < t.length() && t.charAt(e) != '/' && t.charAt(e) != '?') e++;
            host = t.substring(sch + 3, e);
            t = e == t.length() ? "/" : t.charAt(e) == '?' ? "/" + t.substring(e) : t.substring(e);
        }
        if (host == null || host.isEmpty()) host = r.header("host");
        host = host == null ? "" : host.toLowerCase(Locale.ROOT);
        if (host.endsWith(":80")) host = host.substring(0, host.length() - 3);
        r.host = host;
        int q = t.indexOf('?');
        r.path = q < 0 ? t : t.substring(0, q);
        r.query = q < 0 ? "" : t.substring(q + 1);
        for (String kv : r.query.split("&")) {
            if (kv.isEmpty()) continue;
            int e = kv.indexOf('=');
            String k = e < 0 ? kv : kv.substring(0, e);
            if (!r.params.containsKey(k)) r.params.put(k, e < 0 ? "" : kv.substring(e + 1));
        }
        log.add(new String((host + " " + r.method + " " + t).getBytes(ISO), UTF8));
        boolean get = "GET".equals(r.method) || "HEAD".equals(r.method);
        if (CAM.equals(host)) return cam(r, get);
        if (UPDATE.equals(host)) {
            if (get && "/api/index/updateFirmware".equals(r.path)) {
                String json = offered.isEmpty() ? "{\"code\":\"404\",\"data\":[]}" : "{\"code\":\"200\",\"data\":[{\"name\":\"\u957f\u57ce\u667a\u62cd\",\"app_version\":\""
                        + jsonEsc(offered) + "\",\"app_path\":\"http://" + UPDATE + "/firmware/" + FW + "\"}]}";
                return new Resp(200, "application/json; charset=utf-8", json.getBytes(UTF8));
            }
            if (get && ("/firmware/" + FW).equals(r.path)) return new Resp(200, "application/octet-stream", firmwareImage(offered));
            return notFound();
        }
        return text(403, "host " + host + " is refused");
    }

    /**
     * The image served here is only a text header naming the offered version plus 65536 pattern
     * bytes, not a real firmware build; flash() reads nothing from it except the version= line.
     */
    static byte[] firmwareImage(String version) {
        byte[] head = ("FW96655A\nversion=" + version + "\n").getBytes(UTF8);
        byte[] img = Arrays.copyOf(head, head.length + 65536);
        for (int i = 0; i < 65536; i++) img[head.length + i] = (byte) (i * 31 & 0xff);
        return img;
    }

    static String jsonEsc(String s) { return s.replace("\\", "\\\\").replace("\"", "\\\""); }

    private Resp cam(Req r, boolean get) throws IOException {
        if ("/".equals(r.path)) {
            if ("POST".equals(r.method)) return upload(r);
            if (!get || r.param("cmd") == null) return notFound();
            return command(r);
        }
        if (!get || !r.path.startsWith("/CARDV/")) return notFound();
        File f = inCard(pct(r.path.substring(1)));
        if (f == null || !f.isFile()) return notFound();
        if ("1".equals(r.param("del"))) synchronized (this) { return function(null, f.delete() ? 0 : -1); }
        if ("4001".equals(r.param("cmd"))) return thumbnail(f);
        CountDownLatch h = held;
        if (h != null) try { h.await(); } catch (InterruptedException e) { return notFound(); }
        String n = f.getName().toLowerCase(Locale.ROOT);
        Resp x = new Resp(200, n.endsWith(".mov") ? "video/quicktime" : n.endsWith(".mp4") ? "video/mp4"
                : n.endsWith(".jpg") || n.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream", null);
        x.file = f;
        return x;
    }

    /** Resolves a path relative to the card root; null when it leaves the card (or is the root itself). */
    private File inCard(String rel) throws IOException {
        File f = new File(cardDir, rel).getCanonicalFile();
        return f.getPath().startsWith(cardDir.getPath() + File.separator) ? f : null;
    }

    /** "A:\CARDV\MOVIE\x.MOV" -> card/CARDV/MOVIE/x.MOV, or null. */
    private File fpath(String str) throws IOException {
        if (str == null || str.length() < 3 || !str.regionMatches(true, 0, "A:", 0, 2)) return null;
        return inCard(str.substring(2).replace('\\', '/'));
    }

    private synchronized Resp command(Req r) throws IOException {
        String cmdText = r.param("cmd").trim();
        int cmd;
        try { cmd = Integer.parseInt(cmdText); } catch (NumberFormatException e) { return function(cmdText, -256); }
        Integer par = null;
        try { if (r.param("par") != null) par = Integer.valueOf(r.param("par").trim()); } catch (NumberFormatException ignored) { }
        String str = r.param("str") == null ? null : pct(r.param("str"));
        int p = par == null ? Integer.MIN_VALUE : par;
        String c = cmdText;
        switch (cmd) {
            case 3012: return function(c, 0, "String", firmware);
            // Both sizes come from the host file system that holds the card folder, through
            // getTotalSpace and getUsableSpace on it, so they describe that disk rather than the
            // capacity of a memory card.
            case 8012: return function(c, 0, "Value", String.valueOf(cardDir.getTotalSpace()));
            case 3017: return function(c, 0, "Value", String.valueOf(cardDir.getUsableSpace()));
            case 2011: case 2003: case 2002: case 2001:
                boolean ok = p >= 0 && p <= (cmd == 2002 || cmd == 2001 ? 1 : 3);
                if (ok) settings.put(cmd, String.valueOf(p));
                return function(c, ok ? 0 : -1);
            case 3004:
                if (str != null && !str.isEmpty()) settings.put(3004, str);
                return function(c, str != null && !str.isEmpty() ? 0 : -1);
            case 8004: new File(cardDir, FW).delete(); return function(c, 0);
            case 3013: return function(c, flash());
            case 3016: return function(c, mode == 2 ? 0 : -22);
            case 3035: return function(c, 0);
            case 3001:
                if (p == 1 || p == 2) mode = p;
                return function(c, p == 1 || p == 2 ? 0 : -1);
            case 3015: return list(Long.MIN_VALUE, Long.MAX_VALUE);
            case 8013: {
                int dash = str == null ? -1 : str.indexOf('-', 1);
                try { return list(Long.parseLong(str.substring(0, dash).trim()), Long.parseLong(str.substring(dash + 1).trim())); }
                catch (RuntimeException bad) { return function(c, -1); }
            }
            case 4003: { File f = fpath(str); return function(c, f != null && f.isFile() && f.delete() ? 0 : -1); }
            case 8011: return function(c, lock(fpath(str)));
            default: return function(c, -256);
        }
    }

    /**
     * Flashing in this stub only looks for a version= line in the uploaded file, sets the reported
     * firmware to "96655A_V" followed by that value, and deletes the file; no image is checked or
     * written.
     */
    private int flash() throws IOException {
        File f = new File(cardDir, FW);
        if (!f.isFile()) return -1;
        for (String line : new String(Files.readAllBytes(f.toPath()), ISO).split("\n")) {
            String v = line.trim().startsWith("version=") ? line.trim().substring(8).trim() : "";
            if (!v.isEmpty()) { firmware = "96655A_V" + v; f.delete(); return 0; }
        }
        return -1;
    }

    private int lock(File f) throws IOException {
        if (f == null || !f.isFile()) return -1;
        File movie = new File(cardDir, "CARDV/MOVIE").getCanonicalFile(), ro = new File(movie, "RO").getCanonicalFile();
        File parent = f.getParentFile(), dest;
        if (movie.equals(parent)) dest = new File(ro, f.getName());
        else if (ro.equals(parent)) dest = new File(movie, f.getName());
        else return -1;
        long t = f.lastModified();
        if (dest.exists() || !f.renameTo(dest)) return -1;
        dest.setLastModified(t);
        return 0;
    }

    /** The dash cam's own order: oldest first by time, MOVIE and MOVIE/RO together, then the photos likewise. */
    private Resp list(long from, long to) {
        StringBuilder sb = new StringBuilder(XML).append("<LIST>\n");
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        for (String[] dirs : new String[][] {{"CARDV/MOVIE", "CARDV/MOVIE/RO"}, {"CARDV/PHOTO"}}) {
            List<File> files = new ArrayList<File>();
            for (String d : dirs) {
                File[] in = new File(cardDir, d).listFiles();
                if (in != null) for (File f : in) if (f.isFile()) files.add(f);
            }
            files.sort(Comparator.comparingLong(File::lastModified).thenComparing(File::getName));
            for (File f : files) {
                long lm = f.lastModified(), tc = lm / 1000;
                if (tc < from || tc > to) continue;
                String fPath = "A:\\" + cardDir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '\\');
                sb.append("<ALLFile><File>\n<NAME>").append(esc(f.getName())).append("</NAME>\n<FPATH>").append(esc(fPath))
                  .append("</FPATH>\n<SIZE>").append(f.length()).append("</SIZE>\n<TIMECODE>").append(tc)
                  .append("</TIMECODE>\n<TIME>").append(fmt.format(new Date(lm))).append("</TIME>\n<ATTR>")
                  .append(f.getParentFile().getName().equals("RO") ? "1" : "0").append("</ATTR>\n</File>\n</ALLFile>\n");
            }
        }
        return xml(sb.append("</LIST>\n").toString());
    }

    static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    static Resp xml(String s) { return new Resp(200, "text/xml; charset=utf-8", s.getBytes(UTF8)); }

    static Resp function(String cmd, int status) { return function(cmd, status, null, null); }

    /** The Function reply; cmd null omits the Cmd element, kind is "String" or "Value" (or null for none). */
    static Resp function(String cmd, int status, String kind, String value) {
        StringBuilder sb = new StringBuilder(XML).append("<Function>\n");
        if (cmd != null) sb.append("<Cmd>").append(esc(cmd)).append("</Cmd>\n");
        sb.append("<Status>").append(status).append("</Status>\n");
        if (kind != null) sb.append('<').append(kind).append('>').append(esc(value)).append("</").append(kind).append(">\n");
        return xml(sb.append("</Function>\n").toString());
    }

    private Resp thumbnail(File f) throws IOException {
        // The thumbnail is a flat 32 by 24 PNG in one colour, hashed from the file's name and
        // length so that different files usually get different colours; unlike a camera's
        // thumbnail, it never shows the recording's picture.
        int h = (f.getName() + "#" + f.length()).hashCode() * 0x9E3779B1;
        int rgb = (h ^ (h >>> 16)) & 0xFFFFFF;
        BufferedImage img = new BufferedImage(32, 24, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 24; y++) for (int x = 0; x < 32; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        return ImageIO.write(img, "png", bo) ? new Resp(200, "image/png", bo.toByteArray()) : text(500, "no PNG writer");
    }

    private Resp upload(Req r) throws IOException {
        String ct = r.header("content-type"), boundary = null;
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/form-data")) {
            for (String p : ct.split(";")) if (p.trim().toLowerCase(Locale.ROOT).startsWith("boundary=")) boundary = unquote(p.trim().substring(9));
        }
        byte[] data = boundary == null || boundary.isEmpty() ? null : filePart(r.body, boundary);
        if (data == null) return text(400, "multipart part \"file\" expected");
        synchronized (this) { try (OutputStream out = new FileOutputStream(new File(cardDir, FW))) { out.write(data); } }
        return function(null, 0);
    }

    static String unquote(String s) {
        s = s.trim();
        return s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"") ? s.substring(1, s.length() - 1) : s;
    }

    /** The bytes of the multipart part named "file", or null. */
    static byte[] filePart(byte[] body, String boundary) {
        byte[] delim = ("--" + boundary).getBytes(ISO), next = ("\r\n--" + boundary).getBytes(ISO);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int p = pos + delim.length;
            if (p + 1 < body.length && body[p] == '-' && body[p + 1] == '-') return null;
            int eol = indexOf(body, new byte[] {'\r', '\n'}, p), he = eol < 0 ? -1 : indexOf(body, new byte[] {'\r', '\n', '\r', '\n'}, eol);
            int start = he + 4, end = he < 0 ? -1 : indexOf(body, next, start);
            if (end < 0) return null;
            String name = null;
            for (String line : new String(body, eol + 2, Math.max(0, he - eol - 2), ISO).split("\r\n")) {
                if (!line.toLowerCase(Locale.ROOT).startsWith("content-disposition:")) continue;
                for (String f : line.substring(20).split(";")) if (f.trim().toLowerCase(Locale.ROOT).startsWith("name=")) name = unquote(f.trim().substring(5));
            }
            if ("file".equals(name)) return Arrays.copyOfRange(body, start, end);
            pos = end + 2;
        }
        return null;
    }

    static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = Math.max(0, from); i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
