// Stand-in for the game's backend and its bundle file host (not project code), on 127.0.0.1 at a free
// port. From a folder of its own (stubs/server/bundles/<bundle>/<files under their asset paths>) it
// builds, at run time, the bundle list the backend answers with, each bundle's zip, and the MD5s the
// game checks (the zip's, and the combined hash of the unpacked files). It also takes error reports
// and referral calls, and keeps what it was sent so a run can show it. Asked to, its backend answer
// also pushes a dialog read from a file of its folder (stubs/server/dialogs/).
package phone;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class BundleServer {
    private final HttpServer http;
    private final Path folder;
    private final Map<String, byte[]> zips = new ConcurrentHashMap<>();
    /** Requests received: "METHOD path body" (and " Range:bytes=N-" for a resumed download), in order. */
    public final List<String> received = Collections.synchronizedList(new ArrayList<>());
    /** While true the server is unreachable, as on a phone without network. */
    public volatile boolean offline;
    /** A file of the server's folder (e.g. "dialogs/welcome.json") the backend pushes as its "dialog", or null. */
    public volatile String dialog;
    /** Bundles whose zip arrives damaged (one byte changed in transit), so its MD5 no longer matches. */
    public final java.util.Set<String> damaged = ConcurrentHashMap.newKeySet();

    public BundleServer(Path folder) throws IOException {
        this.folder = folder;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        if (offline) {
            ex.close();
            return;
        }
        String path = ex.getRequestURI().getPath();
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String range = ex.getRequestHeaders().getFirst("Range");
        received.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + body + (range != null ? " Range:" + range : ""));
        try {
            if (path.equals("/backend")) {
                JSONObject answer = new JSONObject().put("app_bundles", bundleList());
                if (dialog != null) answer.put("dialog", new JSONObject(Files.readString(folder.resolveSibling(dialog))));
                send(ex, 200, answer.toString().getBytes(StandardCharsets.UTF_8), 0);
            } else if (path.startsWith("/bundles/") && path.endsWith(".zip")) {
                String name = path.substring("/bundles/".length(), path.length() - 4);
                if (!Files.isDirectory(folder.resolve(name))) {
                    send(ex, 404, new byte[0], 0);
                    return;
                }
                byte[] zip = zip(name);
                if (damaged.contains(name)) {
                    zip = zip.clone();
                    zip[zip.length / 2] ^= 1;
                }
                long from = range != null && range.startsWith("bytes=") ? Long.parseLong(range.substring(6).split("-")[0]) : 0;
                if (from > 0) ex.getResponseHeaders().add("Content-Range", "bytes " + from + "-" + (zip.length - 1) + "/" + zip.length);
                send(ex, from > 0 ? 206 : 200, zip, (int) from);
            } else {
                send(ex, 200, "ok".getBytes(StandardCharsets.UTF_8), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, new byte[0], 0);
        }
    }

    private static void send(HttpExchange ex, int code, byte[] data, int from) throws IOException {
        ex.sendResponseHeaders(code, data.length - from == 0 ? -1 : data.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data, from, data.length - from);
        }
    }

    /** The backend's bundle list, one entry a folder under bundles/. */
    public JSONArray bundleList() throws Exception {
        JSONArray list = new JSONArray();
        File[] dirs = folder.toFile().listFiles(File::isDirectory);
        if (dirs == null) return list;
        Arrays.sort(dirs);
        for (File dir : dirs) {
            String name = dir.getName();
            byte[] zip = zip(name);
            JSONObject file = new JSONObject()
                    .put("url", url("/bundles/" + name + ".zip"))
                    .put("version", 1)
                    .put("storagePath", "")
                    .put("assetPath", assetPath(name))
                    .put("uncompress", unpackedHash(name))
                    .put("signature", md5(zip))
                    .put("size", zip.length);
            list.put(new JSONObject().put("name", name).put("autoDownload", false).put("files", new JSONArray().put(file)));
        }
        return list;
    }

    private List<Path> files(String name) throws IOException {
        try (Stream<Path> s = Files.walk(folder.resolve(name))) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    /** The deepest folder holding all of the bundle's files (the file itself for a one-file bundle, as
     *  bundles may share a folder), relative to where it unpacks. */
    private String assetPath(String name) throws IOException {
        Path root = folder.resolve(name);
        if (files(name).size() == 1) return root.relativize(files(name).get(0)).toString().replace(File.separatorChar, '/');
        Path common = null;
        for (Path f : files(name)) {
            Path parent = root.relativize(f).getParent();
            if (parent == null) return "";
            if (common == null) common = parent;
            while (!parent.startsWith(common)) common = common.getParent();
            if (common == null) return "";
        }
        return common == null ? "" : common.toString().replace(File.separatorChar, '/');
    }

    /** MD5 of the sorted characters of all unpacked files' MD5s, as the game checks an unpacked bundle. */
    private String unpackedHash(String name) throws Exception {
        StringBuilder all = new StringBuilder();
        for (Path f : files(name)) all.append(md5(Files.readAllBytes(f)));
        char[] chars = all.toString().toCharArray();
        Arrays.sort(chars);
        return md5(new String(chars).getBytes(StandardCharsets.UTF_8));
    }

    private byte[] zip(String name) throws IOException {
        byte[] made = zips.get(name);
        if (made != null) return made;
        Path root = folder.resolve(name);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (Path f : files(name)) {
                zip.putNextEntry(new ZipEntry(root.relativize(f).toString().replace(File.separatorChar, '/')));
                zip.write(Files.readAllBytes(f));
                zip.closeEntry();
            }
        }
        zips.put(name, bytes.toByteArray());
        return bytes.toByteArray();
    }

    static String md5(byte[] data) throws Exception {
        String hex = new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)).toString(16);
        return "0".repeat(32 - hex.length()) + hex;
    }
}
