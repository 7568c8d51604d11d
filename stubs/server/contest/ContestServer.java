/*
 * Stand-in for the contest's SOAP server, which no machine here has. It answers the app's
 * four calls on 127.0.0.1 from the made-up schools and students in schools.tsv and
 * students.tsv beside this file, as SOAP 1.1 with the fields as child elements of result.
 * On its own: mvn -q test-compile exec:java -Dexec.mainClass=contest.ContestServer
 * -Dexec.classpathScope=test [-Dcontest.port=8089]; then point the app at it with
 * -Dcontest.server=http://127.0.0.1:8089.
 */
package contest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.xml.parsers.DocumentBuilderFactory;

public class ContestServer {

    static final String DATA = "stubs/server/contest/";
    /** Fields sent as they are; all others are sent in Base64. */
    static final Set<String> PLAIN = Set.of("errorcode", "recordcount", "nid", "uyari_kodu", "toplam",
            "tcno", "email", "telefon");

    private final List<Map<String, String>> schools = read("schools.tsv");
    private final List<Map<String, String>> students = read("students.tsv");
    /** Registered push tokens, each with the nid of its school ("" until one is tied to it). */
    public final Map<String, String> tokens = new ConcurrentHashMap<>();
    private final HttpServer server;

    public ContestServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/v1/", exchange -> {
            try {
                answer(exchange);
            } catch (Exception e) {
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void answer(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                .getDocumentElement().getElementsByTagNameNS("*", "Body").item(0);
        Element call = null;
        Map<String, String> in = new HashMap<>();
        for (Node n = body.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                call = (Element) n;
                break;
            }
        }
        for (Node n = call.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                in.put(n.getLocalName(), n.getTextContent());
            }
        }

        Map<String, String> out = new LinkedHashMap<>();
        String path = exchange.getRequestURI().getPath();
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "GCMregister.php":
                tokens.putIfAbsent(in.get("token"), "");
                out.put("errorcode", "0");
                break;
            case "okul_girisi.php":
                Map<String, String> school = find(schools, "client", decode(in.get("user")));
                if (school == null || !school.get("pass").equals(decode(in.get("pass")))) {
                    out.put("errorcode", "1");
                    out.put("error", "Kurum numarası veya şifre hatalı");
                } else {
                    out.put("errorcode", "0");
                    out.putAll(school);
                    out.remove("client");
                    out.remove("pass");
                }
                break;
            case "GCMservis.php":
                if (find(schools, "nid", in.get("nid")) == null) {
                    out.put("errorcode", "2");
                } else {
                    tokens.put(in.get("token"), in.get("nid"));
                    out.put("errorcode", "0");
                }
                break;
            case "sinav_merkezi_sorgula.php":
                String keyword = in.get("keyword");
                if (!keyword.matches("\\d{11}")) {
                    out.put("errorcode", "3");
                    break;
                }
                Map<String, String> student = find(students, "tcno", keyword);
                out.put("errorcode", "0");
                out.put("recordcount", student == null ? "0" : "1");
                if (student != null) {
                    out.putAll(student);
                }
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                return;
        }

        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\"><SOAP-ENV:Body>"
                + "<ns1:" + call.getLocalName() + "Response xmlns:ns1=\"" + call.getNamespaceURI() + "\"><result>");
        for (Map.Entry<String, String> field : out.entrySet()) {
            String value = PLAIN.contains(field.getKey()) ? field.getValue()
                    : Base64.getEncoder().encodeToString(field.getValue().getBytes(StandardCharsets.UTF_8));
            xml.append('<').append(field.getKey()).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;"))
                    .append("</").append(field.getKey()).append('>');
        }
        xml.append("</result></ns1:").append(call.getLocalName()).append("Response></SOAP-ENV:Body></SOAP-ENV:Envelope>");

        byte[] answer = xml.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        exchange.sendResponseHeaders(200, answer.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(answer);
        }
    }

    private static String decode(String base64) {
        return new String(Base64.getMimeDecoder().decode(base64), StandardCharsets.UTF_8);
    }

    private static Map<String, String> find(List<Map<String, String>> rows, String key, String value) {
        for (Map<String, String> row : rows) {
            if (row.get(key).equals(value)) {
                return row;
            }
        }
        return null;
    }

    private static List<Map<String, String>> read(String file) {
        try {
            List<String> lines = Files.readAllLines(Paths.get(DATA + file), StandardCharsets.UTF_8);
            String[] header = lines.get(0).split("\t");
            List<Map<String, String>> rows = new ArrayList<>();
            for (String line : lines.subList(1, lines.size())) {
                String[] cells = line.split("\t", -1);
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 0; i < header.length; i++) {
                    row.put(header[i], cells[i]);
                }
                rows.add(row);
            }
            return rows;
        } catch (IOException e) {
            throw new IllegalStateException("contest data missing: " + DATA + file, e);
        }
    }

    public static void main(String[] args) throws IOException {
        ContestServer server = new ContestServer(Integer.getInteger("contest.port", 8089));
        System.out.println("Contest server on http://127.0.0.1:" + server.port());
    }
}
