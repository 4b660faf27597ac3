package stubs;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the two servers the app reads, which can't be had:
 * - the app's backend, get_diff.php (BackendConfig.BASE_URL): "?full" answers the whole session
 *   (GetAuthorsDataFromDevServer.GsonFullRoot), "?from=<seconds>" what changed since
 *   (GetAuthorsDiffDataFromDevServer.GsonDiffRoot), "&debug" may follow and is ignored;
 * - the event website's participation page the old version parses (oldversion Author.URL_COMIC_PAGE):
 *   "/?pg=participation&pt=<id>&an=2014", page links in "div.au-planches > a".
 * It also serves the page images ("/pages/<file>", plain placeholders).
 *
 * Every answer is computed from the data file (data/backend.json), read again on each request.
 * Times are in seconds. An author is listed by "?full" unless deleted; "?from=T" lists the authors
 * created (new), modified (modified) or deleted (deleted) after T, and last_update is the newest of
 * those times (T when nothing changed). A top-level "error" message makes the backend answer
 * {"error": {"message": ...}}.
 *
 * Run: java -cp <gson jar>:<classes> stubs.BackendStub [port], then start the app with
 * -Dvingttroisheuresbd.backend=<backend url> -Dvingttroisheuresbd.website=<website url>.
 */
public class BackendStub {
    public static final String BACKEND_PROPERTY = "vingttroisheuresbd.backend";
    public static final String WEBSITE_PROPERTY = "vingttroisheuresbd.website";
    public static final String DIR_PROPERTY = "vingttroisheuresbd.stub.dir";
    public static final String BACKEND_PATH = "/23hbd/get_diff.php";
    public static final int DEFAULT_PORT = 8023;

    private static BackendStub shared;

    private final HttpServer server;
    private final File dir;
    private volatile File dataFile;

    private BackendStub(int port, File dataFile) throws IOException {
        this.dir = new File(System.getProperty(DIR_PROPERTY, "stubs/data"));
        this.dataFile = dataFile;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } catch (RuntimeException e) {
                    send(exchange, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
        });
        server.start();
    }

    /** Starts on the given port (0: a free one), with the data file of the data folder. */
    public static BackendStub start(int port) throws IOException {
        return start(port, null);
    }

    /** dataFile null: backend.json of the data folder (system property vingttroisheuresbd.stub.dir, default stubs/data). */
    public static BackendStub start(int port, File dataFile) throws IOException {
        return new BackendStub(port, dataFile);
    }

    /**
     * One stand-in for the whole JVM, on DEFAULT_PORT (the page urls of the app's bundled authors file
     * name it) or, when that port is taken, on a free one, with the system properties set: the app reads
     * them once, when BackendConfig and the old Author are loaded, so they must not change afterwards.
     */
    public static synchronized BackendStub shared() throws IOException {
        if (shared == null) {
            try {
                shared = start(DEFAULT_PORT);
            } catch (BindException e) {
                shared = start(0);
            }
            shared.setSystemProperties();
        }
        return shared;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The website base, e.g. http://127.0.0.1:8023 */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public String getBackendUrl() {
        return getBaseUrl() + BACKEND_PATH;
    }

    public void setSystemProperties() {
        System.setProperty(BACKEND_PROPERTY, getBackendUrl());
        System.setProperty(WEBSITE_PROPERTY, getBaseUrl());
    }

    /** null: back to the data folder's backend.json. Read on the next request. */
    public void setDataFile(File dataFile) {
        this.dataFile = dataFile;
    }

    public File getDataFile() {
        return dataFile != null ? dataFile : new File(dir, "backend.json");
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        BackendStub stub = start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
        System.out.println("Data:    " + stub.getDataFile().getAbsolutePath());
        System.out.println("Backend: " + stub.getBackendUrl() + "?full");
        System.out.println("Website: " + stub.getBaseUrl() + "/?pg=participation&pt=1&an=2014");
        System.out.println("-D" + BACKEND_PROPERTY + "=" + stub.getBackendUrl() + " -D" + WEBSITE_PROPERTY + "=" + stub.getBaseUrl());
    }

    private void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        if (path.startsWith("/pages/")) {
            File image = new File(new File(dir, "pages"), new File(path).getName());
            if (image.isFile())
                send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
            else
                send(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        Data data = readData();
        Gson gson = new Gson();
        if (path.equals(BACKEND_PATH)) {
            Object root;
            if (data.error != null) {
                root = Collections.singletonMap("error", Collections.singletonMap("message", data.error));
            } else if (query.containsKey("full")) {
                root = fullRoot(data);
            } else if (query.containsKey("from")) {
                root = diffRoot(data, Long.parseLong(query.get("from")));
            } else {
                send(exchange, 400, "text/plain", "?full or ?from=<seconds>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(root).getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/") && "participation".equals(query.get("pg"))) {
            DataAuthor author = null;
            for (DataAuthor candidate : data.authors)
                if (String.valueOf(candidate.id).equals(query.get("pt")) && candidate.deleted == null)
                    author = candidate;
            if (author == null) {
                send(exchange, 404, "text/html; charset=utf-8", "<html><body></body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>\n<div class=\"au-planches\">\n");
            if (author.is_turbomedia) {
                html.append("<a href=\"" + getBaseUrl() + "/?pg=turbomedia&amp;pt=" + author.id + "&amp;an=2014\">turbomedia</a>\n");
            } else {
                for (DataPage page : author.pages)
                    html.append("<a href=\"" + pageUrl(page) + "\"><img src=\"" + pageUrl(page) + "\"></a>\n");
            }
            html.append("</div>\n</body></html>\n");
            send(exchange, 200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
        } else {
            send(exchange, 404, "text/plain", new byte[0]);
        }
    }

    private Data readData() throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(getDataFile()), StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Data.class);
        }
    }

    private FullRoot fullRoot(Data data) {
        FullRoot root = new FullRoot();
        root.session = data.session;
        List<Author> authors = new ArrayList<>();
        for (DataAuthor author : data.authors) {
            root.last_update = Math.max(root.last_update, author.lastTime());
            if (author.deleted == null)
                authors.add(author(author));
        }
        root.authors = authors.toArray(new Author[authors.size()]);
        return root;
    }

    private DiffRoot diffRoot(Data data, long from) {
        DiffRoot root = new DiffRoot();
        root.session = data.session;
        root.last_update = from;
        List<DiffItem> items = new ArrayList<>();
        for (DataAuthor author : data.authors) {
            if (author.lastTime() <= from || author.deleted != null && author.deleted <= from)
                continue;
            DiffItem item = new DiffItem();
            item.change = author.deleted != null ? "deleted" : author.created > from ? "new" : "modified";
            item.date = author.lastTime();
            item.author_id = author.id;
            item.author = author(author);
            items.add(item);
            root.last_update = Math.max(root.last_update, item.date);
        }
        root.diff = items.toArray(new DiffItem[items.size()]);
        return root;
    }

    private Author author(DataAuthor data) {
        Author author = new Author();
        author.id = data.id;
        author.name = data.name;
        author.achievement = data.achievement;
        author.is_turbomedia = data.is_turbomedia;
        author.done_pages = data.done_pages;
        author.goal_pages = data.goal_pages;
        author.pages = new Page[data.pages.length];
        for (int i = 0; i < data.pages.length; i++) {
            author.pages[i] = new Page();
            author.pages[i].url = pageUrl(data.pages[i]);
            author.pages[i].number = data.pages[i].number;
            author.pages[i].upload_date = data.pages[i].upload_date;
        }
        return author;
    }

    private String pageUrl(DataPage page) {
        return getBaseUrl() + "/pages/" + page.file;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int idx = pair.indexOf('=');
                query.put(URLDecoder.decode(idx < 0 ? pair : pair.substring(0, idx), "UTF-8"),
                        idx < 0 ? "" : URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream output = exchange.getResponseBody();
        output.write(body);
        output.close();
    }

    // Data file
    static class Data {
        int session;
        String error;
        DataAuthor[] authors;
    }

    static class DataAuthor {
        long id;
        String name;
        String achievement;
        boolean is_turbomedia;
        int done_pages;
        int goal_pages;
        long created;
        Long modified;
        Long deleted;
        DataPage[] pages;

        /** The newest of created, modified and deleted. */
        long lastTime() {
            return Math.max(created, Math.max(modified != null ? modified : 0, deleted != null ? deleted : 0));
        }
    }

    static class DataPage {
        int number;
        String file;
        Long upload_date;
    }

    // Answers, field names as the app's Gson classes
    static class FullRoot {
        int session;
        long last_update;
        Author[] authors;
    }

    static class Author {
        long id;
        String name;
        String achievement;
        boolean is_turbomedia;
        int done_pages;
        int goal_pages;
        Page[] pages;
    }

    static class Page {
        String url;
        int number;
        Long upload_date;
    }

    static class DiffRoot {
        long last_update;
        int session;
        DiffItem[] diff;
    }

    static class DiffItem {
        long author_id;
        String change;
        Author author;
        long date;
    }
}
