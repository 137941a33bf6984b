// Stand-in for the app's backend server, which can't be had here (see stubs/README.md).
// JDK only. Start it with: java stubs/backend/server/BackendServer.java [port] [data file]
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Answers the app's API calls from the data file read at start. Registration, feedback and reopen
 * change the data in memory only.
 */
public class BackendServer {

    public static final int DEFAULT_PORT = 18089;
    public static final String DEFAULT_DATA = "stubs/backend/data.txt";

    private final Map<String, String[]> districts = new LinkedHashMap<>();
    private final Map<String, String[]> users = new LinkedHashMap<>();
    private final List<String[]> pumps = new ArrayList<>();
    private final Map<String, String[]> complaints = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private HttpServer httpServer;

    // Field positions of the data file's rows, after the row type.
    private static final int U_PHONE = 1, U_TOKEN = 2, U_NAME = 3, U_EMAIL = 4, U_STATE = 5, U_DISTRICT = 6;
    private static final int P_COMPANY = 1, P_DOC_KEY = 2, P_DEALER_KEY = 3, P_NAME = 4, P_LICENSE_NUMBER = 5,
            P_LICENSE_NAME = 6, P_STATE = 7, P_DISTRICT = 8, P_TALUKA = 9, P_LAT = 10, P_LNG = 11;
    private static final int C_NUMBER = 1, C_PHONE = 2, C_TIME = 3, C_DOC_KEY = 4, C_STATUS = 5, C_REOPENED = 6,
            C_FEEDBACK = 7, C_REASON = 8, C_LAT = 9, C_LNG = 10, C_IMAGE1 = 11;

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        String data = args.length > 1 ? args[1] : DEFAULT_DATA;
        start(port, data);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + port + "/api/");
    }

    public static BackendServer start(int port, String dataFile) throws IOException {
        BackendServer server = new BackendServer();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] row = line.split("\\|", -1);
            switch (row[0]) {
                case "district":
                    server.districts.put(row[1] + "/" + row[3], row);
                    break;
                case "user":
                    server.users.put(row[U_PHONE], row);
                    break;
                case "pump":
                    server.pumps.add(row);
                    break;
                case "complaint":
                    server.complaints.put(row[C_NUMBER], row);
                    break;
                default:
                    throw new IOException("Unknown row: " + line);
            }
        }
        server.httpServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.httpServer.createContext("/api/", server::handle);
        server.httpServer.start();
        return server;
    }

    public void stop() {
        httpServer.stop(0);
    }

    /** A complaint's fields as the data file lists them, for reading back what the app changed. */
    public synchronized String[] complaint(String complaintNumber) {
        return complaints.get(complaintNumber).clone();
    }

    /** The path and query of every request answered so far, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /** The user registered with that phone number, or null. */
    public synchronized String[] user(String phoneNumber) {
        String[] user = users.get(phoneNumber);
        return user == null ? null : user.clone();
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestURI().toString());
        Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        try {
            switch (path) {
                case "/api/Account/SendOtp":
                    sendOtp(exchange, form);
                    return;
                case "/api/Account/Register":
                    register(exchange, form);
                    return;
                default:
                    break;
            }
            String[] user = authenticate(exchange);
            if (user == null) {
                send(exchange, 401, json(message("Authorization has been denied for this request.")));
                return;
            }
            switch (path) {
                case "/api/User/Profile":
                    profile(exchange, user);
                    break;
                case "/api/Complaint/List":
                    complaintList(exchange, user, query);
                    break;
                case "/api/Complaint/Detail":
                    complaintDetail(exchange, user, query);
                    break;
                case "/api/Complaint/Feedback":
                    feedback(exchange, user, form);
                    break;
                case "/api/Complaint/Reopen":
                    reopen(exchange, user, form);
                    break;
                case "/api/PetrolPump/Detail":
                    pumpDetail(exchange, query);
                    break;
                case "/api/PetrolPump/ByRange":
                    pumpsByRange(exchange, query);
                    break;
                case "/api/PetrolPump/ByLocality":
                    pumpsByLocality(exchange, query);
                    break;
                default:
                    send(exchange, 404, json(message("No such API: " + path)));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, json(message(e.toString())));
        }
    }

    private void sendOtp(HttpExchange exchange, Map<String, String> form) throws IOException {
        String[] user = users.get(form.getOrDefault("phoneNumber", ""));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("Otp", String.format("%04d", random.nextInt(10000)));
        answer.put("IsRegistered", String.valueOf(user != null));
        answer.put("Token", encrypt(user == null ? "" : user[U_TOKEN], form.get("salt")));
        send(exchange, 200, json(answer));
    }

    private void register(HttpExchange exchange, Map<String, String> form) throws IOException {
        String phone = form.get("phoneNumber");
        String token = UUID.randomUUID().toString();
        users.put(phone, new String[]{"user", phone, token, form.get("fullName"), form.get("emailId"),
                form.get("stateCode"), form.get("districtCode")});
        send(exchange, 200, json(encrypt(token, form.get("salt"))));
    }

    private String[] authenticate(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        String salt = exchange.getRequestHeaders().getFirst("salt");
        if (token == null || salt == null) {
            return null;
        }
        String plain;
        try {
            plain = new String(cipher(Cipher.DECRYPT_MODE, salt).doFinal(Base64.getDecoder().decode(token)),
                    StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return null;
        }
        for (String[] user : users.values()) {
            if (user[U_TOKEN].equals(plain)) {
                return user;
            }
        }
        return null;
    }

    private void profile(HttpExchange exchange, String[] user) throws IOException {
        int registered = 0;
        int completed = 0;
        int pending = 0;
        for (String[] complaint : complaints.values()) {
            if (complaint[C_PHONE].equals(user[U_PHONE])) {
                registered++;
                if (complaint[C_STATUS].equals("C")) {
                    completed++;
                } else if (complaint[C_STATUS].equals("P")) {
                    pending++;
                }
            }
        }
        String[] district = districts.get(user[U_STATE] + "/" + user[U_DISTRICT]);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("FullName", user[U_NAME]);
        answer.put("Email", user[U_EMAIL]);
        answer.put("PhoneNumber", user[U_PHONE]);
        answer.put("ComplaintRegisterd", registered);
        answer.put("ComplaintCompleted", completed);
        answer.put("ComplaintPending", pending);
        answer.put("StateName", district == null ? "" : district[2]);
        answer.put("DistrictName", district == null ? "" : district[4]);
        send(exchange, 200, json(answer));
    }

    private void complaintList(HttpExchange exchange, String[] user, Map<String, String> query) throws IOException {
        int page = Math.max(1, Integer.parseInt(query.getOrDefault("page", "1")));
        String status = query.getOrDefault("status", "");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (String[] complaint : complaints.values()) {
            if (complaint[C_PHONE].equals(user[U_PHONE]) && (status.isEmpty() || complaint[C_STATUS].equals(status))) {
                String[] pump = pump(complaint);
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("ComplaintNumber", complaint[C_NUMBER]);
                row.put("TimeStamp", complaint[C_TIME]);
                row.put("PetrolPumpName", pump[P_NAME]);
                row.put("ComplaintStatus", complaint[C_STATUS]);
                row.put("Reopened", complaint[C_REOPENED]);
                row.put("Feedback", complaint[C_FEEDBACK].isEmpty() ? null : complaint[C_FEEDBACK]);
                row.put("OilCompanyName", pump[P_COMPANY]);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> ((String) b.get("TimeStamp")).compareTo((String) a.get("TimeStamp")));
        List<Map<String, Object>> pageRows = rows.subList(Math.min(rows.size(), (page - 1) * 10), Math.min(rows.size(), page * 10));
        if (page == 1 && pageRows.isEmpty()) {
            send(exchange, 400, json(message("No complaint found.")));
            return;
        }
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("TotalComplaint", rows.size());
        answer.put("Data", pageRows);
        send(exchange, 200, json(answer));
    }

    private void complaintDetail(HttpExchange exchange, String[] user, Map<String, String> query) throws IOException {
        String[] complaint = usersComplaint(user, query.get("complaintNumber"));
        if (complaint == null) {
            send(exchange, 400, json(message("No complaint found.")));
            return;
        }
        String[] pump = pump(complaint);
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("PetrolPumpName", pump[P_NAME]);
        answer.put("ComplaintNumber", complaint[C_NUMBER]);
        answer.put("ComplaintStatus", complaint[C_STATUS]);
        answer.put("Reopened", complaint[C_REOPENED]);
        answer.put("ViewStatusReason", complaint[C_REASON]);
        answer.put("FeedbackStatus", complaint[C_FEEDBACK].isEmpty() ? null : complaint[C_FEEDBACK]);
        answer.put("Latitude", complaint[C_LAT]);
        answer.put("Longitude", complaint[C_LNG]);
        answer.put("PetrolPumpLatitude", pump[P_LAT]);
        answer.put("PetrolPumpLongitude", pump[P_LNG]);
        for (int i = 0; i < 3; i++) {
            answer.put("Image" + (i + 1), complaint[C_IMAGE1 + i]);
        }
        answer.put("OilCompnayName", pump[P_COMPANY]);
        send(exchange, 200, json(answer));
    }

    private void feedback(HttpExchange exchange, String[] user, Map<String, String> form) throws IOException {
        String[] complaint = usersComplaint(user, form.get("complaintNumber"));
        if (complaint == null) {
            send(exchange, 400, json(message("No complaint found.")));
            return;
        }
        complaint[C_FEEDBACK] = "dissatisfied".equalsIgnoreCase(form.get("Satisfied")) ? "Dissatisfied" : "Satisfied";
        send(exchange, 200, json("Feedback saved."));
    }

    private void reopen(HttpExchange exchange, String[] user, Map<String, String> form) throws IOException {
        String[] complaint = usersComplaint(user, form.get("complaintNumber"));
        if (complaint == null) {
            send(exchange, 400, json(message("No complaint found.")));
            return;
        }
        complaint[C_REOPENED] = "Y";
        complaint[C_STATUS] = "P";
        complaint[C_REASON] = "Reopened: " + form.getOrDefault("comment", "");
        send(exchange, 200, json("Complaint reopened."));
    }

    private void pumpDetail(HttpExchange exchange, Map<String, String> query) throws IOException {
        String docKey = query.containsKey("docKey") ? query.get("docKey") : query.get("DocKey");
        String dealerKey = query.containsKey("DealerCode") ? query.get("DealerCode") : query.get("dealerkey");
        for (String[] pump : pumps) {
            boolean keyMatches = docKey != null ? pump[P_DOC_KEY].equalsIgnoreCase(docKey)
                    : dealerKey != null && pump[P_DEALER_KEY].equalsIgnoreCase(dealerKey);
            if (keyMatches && pump[P_COMPANY].equalsIgnoreCase(query.get("oilCompanyName"))) {
                String[] district = districts.get(pump[P_STATE] + "/" + pump[P_DISTRICT]);
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("PetrolPumpName", pump[P_NAME]);
                answer.put("LicenseNumber", pump[P_LICENSE_NUMBER]);
                answer.put("LicenseName", pump[P_LICENSE_NAME]);
                answer.put("State", district[2]);
                answer.put("District", district[4]);
                answer.put("Taluka", pump[P_TALUKA]);
                answer.put("DocKey", pump[P_DOC_KEY]);
                answer.put("DealerKey", pump[P_DEALER_KEY]);
                answer.put("StateCode", pump[P_STATE]);
                answer.put("DistrictCode", pump[P_DISTRICT]);
                send(exchange, 200, json(answer));
                return;
            }
        }
        send(exchange, 400, json(message("No petrol pump found.")));
    }

    private void pumpsByRange(HttpExchange exchange, Map<String, String> query) throws IOException {
        double range = Double.parseDouble(query.get("range"));
        double latitude = Double.parseDouble(query.get("latitude"));
        double longitude = Double.parseDouble(query.get("longitude"));
        List<Map<String, Object>> found = new ArrayList<>();
        for (String[] pump : pumps) {
            if (companyMatches(pump, query) && distanceInMetres(latitude, longitude,
                    Double.parseDouble(pump[P_LAT]), Double.parseDouble(pump[P_LNG])) <= range) {
                found.add(pumpRow(pump));
            }
        }
        sendPumps(exchange, found);
    }

    private void pumpsByLocality(HttpExchange exchange, Map<String, String> query) throws IOException {
        List<Map<String, Object>> found = new ArrayList<>();
        for (String[] pump : pumps) {
            if (companyMatches(pump, query) && fieldMatches(pump[P_STATE], query.get("StateCode"))
                    && fieldMatches(pump[P_DISTRICT], query.get("DistrictCode"))
                    && fieldMatches(pump[P_TALUKA], query.get("TalukaName"))) {
                found.add(pumpRow(pump));
            }
        }
        sendPumps(exchange, found);
    }

    private static boolean companyMatches(String[] pump, Map<String, String> query) {
        return fieldMatches(pump[P_COMPANY], query.get("oilCompanyName"));
    }

    /** An empty or missing query value matches every pump. */
    private static boolean fieldMatches(String value, String wanted) {
        return wanted == null || wanted.isEmpty() || value.equalsIgnoreCase(wanted);
    }

    private static Map<String, Object> pumpRow(String[] pump) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("PetrolPumpName", pump[P_NAME]);
        row.put("DocKey", pump[P_DOC_KEY]);
        row.put("DealerKey", pump[P_DEALER_KEY]);
        row.put("OilCompanyName", pump[P_COMPANY]);
        row.put("Latitude", pump[P_LAT]);
        row.put("Longitude", pump[P_LNG]);
        return row;
    }

    private void sendPumps(HttpExchange exchange, List<Map<String, Object>> found) throws IOException {
        if (found.isEmpty()) {
            send(exchange, 400, json(message("No petrol pump found.")));
        } else {
            send(exchange, 200, json(found));
        }
    }

    private static double distanceInMetres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private String[] usersComplaint(String[] user, String complaintNumber) {
        String[] complaint = complaints.get(complaintNumber);
        return complaint != null && complaint[C_PHONE].equals(user[U_PHONE]) ? complaint : null;
    }

    private String[] pump(String[] complaint) {
        for (String[] pump : pumps) {
            if (pump[P_DOC_KEY].equals(complaint[C_DOC_KEY])) {
                return pump;
            }
        }
        throw new IllegalStateException("No pump " + complaint[C_DOC_KEY]);
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("Message", text);
        return message;
    }

    private static Map<String, String> parseForm(String encoded) {
        Map<String, String> values = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) {
            return values;
        }
        for (String pair : encoded.split("&")) {
            int equals = pair.indexOf('=');
            String key = equals < 0 ? pair : pair.substring(0, equals);
            String value = equals < 0 ? "" : pair.substring(equals + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    /** The app's token encoding: AES/CBC, key and IV the halves of SHA-256(salt), Base64. */
    private static String encrypt(String text, String salt) {
        try {
            return Base64.getEncoder().encodeToString(
                    cipher(Cipher.ENCRYPT_MODE, salt).doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Cipher cipher(int mode, String salt) throws GeneralSecurityException {
        byte[] hash = MessageDigest.getInstance("SHA-256").digest(salt.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(Arrays.copyOf(hash, 16), "AES"),
                new IvParameterSpec(Arrays.copyOfRange(hash, 16, 32)));
        return cipher;
    }

    private static String json(Object value) {
        if (value == null) {
            return "null";
        }
        if (value instanceof Number || value instanceof Boolean) {
            return value.toString();
        }
        StringBuilder out = new StringBuilder();
        if (value instanceof Map) {
            out.append('{');
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                out.append(out.length() > 1 ? "," : "").append(json(entry.getKey().toString())).append(':')
                        .append(json(entry.getValue()));
            }
            return out.append('}').toString();
        }
        if (value instanceof Collection) {
            out.append('[');
            for (Object item : (Collection<?>) value) {
                out.append(out.length() > 1 ? "," : "").append(json(item));
            }
            return out.append(']').toString();
        }
        out.append('"');
        for (char c : value.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
