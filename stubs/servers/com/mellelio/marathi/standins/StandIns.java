package com.mellelio.marathi.standins;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-ins for the servers the app reaches, for runs and tests on this machine: the catalogue server
 * (https firebasestorage.googleapis.com: /catalogue/version.json, /catalogue/stations.json, /art/N.png),
 * the AIR list server (https prasarbharati.org: /air/radiolist.json), the AIR news feeds (http
 * newsonair.nic.in: /Regional_Audio_rss.aspx, /NSD_Audio_rss.aspx) and a radio stream (http
 * localhost: /stream/anything, an endless WAV). stubs/hosts points those names at 127.0.0.1 and the
 * JVM trusts stubs/standin.p12. Data files are read from stubs/data (relative to the working
 * directory) on every request, so they can be changed while running.
 *
 * Robolectric loads this class again in each sandbox; every copy hands its work and state to the
 * copy of the class loader above it, so one server and one set of state serve the whole JVM.
 */
public class StandIns {
    private static final Class<?> ROOT = rootCopy();
    /** Paths requested so far, in order (e.g. "/stream/pune.wav"). */
    public static final List<String> REQUESTS = shared("REQUESTS", Collections.synchronizedList(new ArrayList<String>()));
    /** When set, the two RSS routes answer 503. */
    public static final AtomicBoolean feedsDown = shared("feedsDown", new AtomicBoolean());
    /** When set, /stream/* answers 503. */
    public static final AtomicBoolean streamDown = shared("streamDown", new AtomicBoolean());
    /** While set, /stream/* waits before it answers, so the player keeps buffering. */
    public static final AtomicBoolean streamStalled = shared("streamStalled", new AtomicBoolean());
    /** An https path that answers 503, or null. */
    public static final AtomicReference<String> down = shared("down", new AtomicReference<String>());
    /** An https path whose requests are closed unanswered, as when the network drops, or null. */
    public static final AtomicReference<String> cut = shared("cut", new AtomicReference<String>());

    private static boolean started;

    public static synchronized void start() {
        try {
            if (ROOT != StandIns.class) {
                ROOT.getMethod("start").invoke(null);
                return;
            }
            if (started) return;
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream("stubs/standin.p12")) {
                ks.load(in, "standin".toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, "standin".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);

            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StandIns::https);
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
            http.createContext("/", StandIns::http);
            for (HttpServer s : new HttpServer[]{https, http}) {
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "stand-in");
                    t.setDaemon(true);
                    return t;
                }));
            }
            // The servers' dispatcher threads take the daemon state of the thread that starts them.
            Thread starter = new Thread(() -> { https.start(); http.start(); });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
    }

    private static void https(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        REQUESTS.add(path);
        if (path.equals(cut.get())) ex.close();
        else if (path.equals(down.get())) send(ex, 503, "text/plain", "down".getBytes("UTF-8"));
        else if (path.equals("/catalogue/version.json")) file(ex, "version.json", "application/json");
        else if (path.equals("/catalogue/stations.json")) file(ex, "stations.json", "application/json");
        else if (path.equals("/air/radiolist.json")) file(ex, "air.json", "application/json");
        else if (path.matches("/art/\\d+\\.png")) art(ex, Integer.parseInt(path.replaceAll("\\D", "")));
        else send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
    }

    private static void http(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        REQUESTS.add(path);
        boolean feed = path.equals("/Regional_Audio_rss.aspx") || path.equals("/NSD_Audio_rss.aspx");
        if ((feed && feedsDown.get()) || (path.startsWith("/stream/") && streamDown.get())) send(ex, 503, "text/plain", "down".getBytes("UTF-8"));
        else if (path.equals("/Regional_Audio_rss.aspx")) file(ex, "regional_rss.xml", "application/rss+xml");
        else if (path.equals("/NSD_Audio_rss.aspx")) file(ex, "nsd_rss.xml", "application/rss+xml");
        else if (path.startsWith("/stream/")) stream(ex);
        else send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
    }

    private static void file(HttpExchange ex, String name, String type) throws IOException {
        send(ex, 200, type + "; charset=utf-8", Files.readAllBytes(Paths.get("stubs", "data", name)));
    }

    /** A small square PNG whose colour depends on n. */
    private static void art(HttpExchange ex, int n) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color c = Color.getHSBColor((n * 0.17f) % 1f, 0.6f, 0.9f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, c.getRGB());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        send(ex, 200, "image/png", png.toByteArray());
    }

    /** 16-bit PCM mono 8000 Hz WAV with an open-ended size, then a quiet 440 Hz tone until the client leaves. */
    private static void stream(HttpExchange ex) throws IOException {
        while (streamStalled.get()) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
        ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        head.put("RIFF".getBytes("US-ASCII")).putInt(0xFFFFFFFF).put("WAVEfmt ".getBytes("US-ASCII"))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes("US-ASCII")).putInt(0xFFFFFFFF);
        ByteBuffer tone = ByteBuffer.allocate(4000).order(ByteOrder.LITTLE_ENDIAN); // 0.25 s, 110 whole cycles
        for (int i = 0; i < 2000; i++) tone.putShort((short) (3000 * Math.sin(2 * Math.PI * 440 * i / 8000)));
        ex.getResponseHeaders().set("Content-Type", "audio/wav");
        ex.sendResponseHeaders(200, 0);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(head.array());
            while (true) {
                out.write(tone.array());
                out.flush();
                Thread.sleep(200);
            }
        } catch (IOException | InterruptedException e) {
            // the client went away
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** The copy of this class in the topmost class loader that has it. */
    private static Class<?> rootCopy() {
        Class<?> c = StandIns.class;
        for (ClassLoader l = c.getClassLoader().getParent(); l != null; l = l.getParent()) {
            try {
                c = Class.forName(c.getName(), false, l);
            } catch (ClassNotFoundException e) {
                break;
            }
        }
        return c;
    }

    @SuppressWarnings("unchecked")
    private static <T> T shared(String field, T own) {
        try {
            return ROOT == StandIns.class ? own : (T) ROOT.getField(field).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
