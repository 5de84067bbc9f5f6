// Stand-in for the school's server: the PHP scripts under R.string.Link and the files under
// R.string.Image_url, doing their work for real over the data seeded from stubs/seed.json.
package com.zenrobex.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the scripts the app calls under the link's path and generated PNGs under the image
 * URL's path. Parameters may come as a query string, a form body or a JSON body (merged).
 */
public class SchoolServer {

    private final HttpServer http;
    private final ExecutorService pool = Executors.newFixedThreadPool(4);
    private final String link, imageUrl, linkPath, imagePath;
    private final JsonObject db;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    /** Each request's method and URI, as they arrive. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    /** A reply: HTTP code, content type and body. */
    static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    /** Starts the server on the host and port of link, with fresh data from stubs/seed.json. */
    public static SchoolServer start(String link, String imageUrl) {
        try {
            return new SchoolServer(link, imageUrl);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private SchoolServer(String link, String imageUrl) throws IOException {
        this.link = link;
        this.imageUrl = imageUrl;
        URL l = new URL(link);
        linkPath = l.getPath();
        imagePath = new URL(imageUrl).getPath();
        String seed = new String(Files.readAllBytes(Paths.get("stubs/seed.json")), StandardCharsets.UTF_8)
                .replace("{ym}", new SimpleDateFormat("yyyy-MM").format(new Date()));
        db = JsonParser.parseString(seed).getAsJsonObject();
        http = HttpServer.create(new InetSocketAddress(l.getHost(), l.getPort() < 0 ? l.getDefaultPort() : l.getPort()), 0);
        http.setExecutor(pool);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Frees the port at once. */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Runs the server by hand: args link and image URL, or those of src/main/res/values/strings.xml. */
    public static void main(String[] args) throws IOException {
        String link, images;
        if (args.length >= 2) {
            link = args[0];
            images = args[1];
        } else {
            String res = new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), StandardCharsets.UTF_8);
            link = resString(res, "Link");
            images = resString(res, "Image_url");
        }
        start(link, images);
        System.out.println("School server stand-in running at " + link + " (images at " + images + "); Ctrl-C stops it.");
    }

    private static String resString(String xml, String name) {
        Matcher m = Pattern.compile("<string name=\"" + name + "\">([^<]*)</string>").matcher(xml);
        if (!m.find()) throw new IllegalStateException("no string " + name + " in strings.xml");
        return m.group(1).trim();
    }

    // ---- HTTP -------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        requests.add(ex.getRequestMethod() + " " + ex.getRequestURI());
        Reply r;
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
            if (body.startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet())
                    if (!e.getValue().isJsonNull())
                        p.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
            } else {
                form(body, p);
            }
            boolean imageFirst = imagePath.length() >= linkPath.length();
            if (imageFirst && path.startsWith(imagePath)) r = image(path.substring(imagePath.length()));
            else if (path.startsWith(linkPath)) {
                synchronized (this) {
                    r = script(path.substring(linkPath.length()), p);
                }
            } else if (path.startsWith(imagePath)) r = image(path.substring(imagePath.length()));
            else r = null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            r = new Reply(500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
        }
        if (r == null) r = new Reply(404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", r.type);
        ex.sendResponseHeaders(r.code, r.body.length == 0 ? -1 : r.body.length);
        try (OutputStream o = ex.getResponseBody()) {
            o.write(r.body);
        }
    }

    private static void form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) p.put(decode(pair.substring(0, i)), decode(pair.substring(i + 1)));
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private Reply json(JsonObject o) {
        return new Reply(200, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply html(String title, CharSequence body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title><style>body{font-family:sans-serif;margin:12px}table{border-collapse:collapse;width:100%}"
                + "td,th{border:1px solid #ccc;padding:4px}.post{border-bottom:1px solid #ddd;padding:8px 0}img{max-width:100%}</style></head><body>"
                + body + "</body></html>";
        return new Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }

    private static Reply image(String name) {
        if (!name.matches("[\\w./-]+\\.(png|jpg|jpeg)") || name.contains("..")) return null;
        return new Reply(200, "image/png", StubMedia.png(name, name.contains("timetable") ? 320 : 160, name.contains("timetable") ? 200 : 120));
    }

    // ---- data -------------------------------------------------------------------------------

    private JsonArray table(String name) {
        if (!db.has(name)) db.add(name, new JsonArray());
        return db.getAsJsonArray(name);
    }

    /** The rows of a table whose fields equal the given key/value pairs. */
    private List<JsonObject> find(String name, String... kv) {
        List<JsonObject> out = new ArrayList<>();
        rows:
        for (JsonElement e : table(name)) {
            for (int i = 0; i < kv.length; i += 2)
                if (!s(e.getAsJsonObject(), kv[i]).equals(kv[i + 1] == null ? "" : kv[i + 1])) continue rows;
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private JsonObject one(String name, String... kv) {
        List<JsonObject> l = find(name, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    /** The rows of a school that are for the whole school (empty class_id) or for the class. */
    private List<JsonObject> forClass(String name, String school, String cls) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : find(name, "school_id", school))
            if (s(r, "class_id").isEmpty() || s(r, "class_id").equals(cls)) out.add(r);
        return out;
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String v(Map<String, String> p, String k) {
        return p.getOrDefault(k, "");
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object val = kv[i + 1];
            if (val instanceof JsonElement) o.add(k, (JsonElement) val);
            else if (val instanceof Number) o.addProperty(k, (Number) val);
            else if (val instanceof Boolean) o.addProperty(k, (Boolean) val);
            else o.addProperty(k, val == null ? "" : val.toString());
        }
        return o;
    }

    private static JsonObject copy(JsonObject row, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, row.has(k) ? row.get(k) : new JsonPrimitive(""));
        return o;
    }

    private static JsonObject fail(String message) {
        return obj("status", "failure", "message", message);
    }

    private static JsonObject list(String key, List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return obj("status", "success", "count", String.valueOf(a.size()), key, a);
    }

    private JsonObject parentOf(JsonObject st) {
        return one("parents", "reg_id", s(st, "reg_id"), "school_id", s(st, "school_id"));
    }

    private JsonObject classOf(JsonObject st) {
        return one("classes", "school_id", s(st, "school_id"), "class_id", s(st, "class_id"));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    // ---- scripts ----------------------------------------------------------------------------

    private Reply script(String name, Map<String, String> p) {
        String sid = v(p, "school_id"), stid = v(p, "student_id"), cls = v(p, "class_id");
        JsonObject st = one("students", "school_id", sid, "student_id", stid);
        switch (name) {
            case "parent-login.php": return json(login(p));
            case "parent-logout.php": return json(logout(st));
            case "parent-change-pwd.php": return json(changePassword(st, p));
            case "get-student-info.php": return json(studentInfo(st));
            case "get-parent-absents.php":
                if (st == null) return json(fail("Student not found"));
                List<JsonObject> absents = new ArrayList<>();
                for (JsonObject a : find("absences", "student_id", stid)) absents.add(copy(a, "date"));
                return json(list("absents", absents));
            case "get-calendar-notifications.php":
                return json(st == null ? fail("Student not found") : obj("status", "success", "calendarEvents", calendar(st)));
            case "calendar-android.php": return calendarPage(p);
            case "android-parent-home.php": return homePage(p);
            case "getevents.php":
                return json(entries("events", "event_id", p, "event_id", "title", "start_date", "end_date", "start_time", "end_time", "description", "image"));
            case "getholidays.php":
                return json(entries("holidays", "holiday_id", p, "holiday_id", "title", "start_date", "end_date", "description"));
            case "homework.php": return json(homework(sid, cls));
            case "get-exam-timetable.php": return json(examTimetable(sid, cls));
            case "get-timetable.php":
                JsonObject c = one("classes", "school_id", sid, "class_id", cls);
                return json(c == null || s(c, "timetable").isEmpty() ? fail("Time table not available")
                        : obj("status", "success", "time_table", imageUrl + s(c, "timetable")));
            case "get-parent-notifications.php":
                List<JsonObject> inbox = new ArrayList<>();
                for (JsonObject n : find("notifications", "school_id", sid, "student_id", stid))
                    inbox.add(copy(n, "id", "first_name", "user_type", "time", "subject", "message_body", "status"));
                return json(st == null ? fail("Student not found") : list("notifications", inbox));
            case "get-parent-sent-notifications.php":
                List<JsonObject> sent = new ArrayList<>();
                for (JsonObject n : find("sent", "school_id", sid, "student_id", stid))
                    sent.add(copy(n, "to_address", "time", "subject", "message_body"));
                return json(st == null ? fail("Student not found") : list("notifications", sent));
            case "update-notification-status.php":
                JsonObject n = one("notifications", "school_id", sid, "id", v(p, "notification_id"));
                if (n == null) return json(fail("Notification not found"));
                n.addProperty("status", "0");
                return json(obj("status", "success", "message", "Marked as read"));
            case "get-academic-years.php":
                return json(obj("status", "success", "academicYears", table("academic_years")));
            case "getFeeDetailsNew.php": return json(fees(st, p, true));
            case "get-fee-details.php": return json(fees(st, p, false));
            case "payment-request-updated-service.php": return json(paymentRequest(st, p));
            case "update-payment-response-service.php": return json(paymentResponse(p));
            case "getInvoiceDetails.php": return json(invoiceDetails(v(p, "invoice_id")));
            case "getStudentCollectionHistory.php":
                if (st == null) return json(obj("status", "0", "message", "Student not found"));
                JsonArray history = new JsonArray();
                for (JsonObject inv : find("invoices", "student_id", stid))
                    history.add(obj("invoice_id", s(inv, "invoice_id"), "first_name", s(st, "first_name"),
                            "total_amount", s(inv, "total_amount"), "date", s(inv, "date")));
                return json(obj("status", "1", "download_pdf_url", link + "download-invoice.php?invoice_id=", "collection_details", history));
            case "download-invoice.php":
                JsonObject inv = invoiceDetails(v(p, "invoice_id"));
                return inv.has("fees") ? new Reply(200, "application/pdf", StubMedia.pdf(receiptLines(inv))) : null;
            case "get-showcase.php":
                List<JsonObject> posts = new ArrayList<>();
                for (JsonObject r : find("showcase", "school_id", sid))
                    posts.add(copy(r, "showcase_id", "category", "title", "images", "video_link", "status_info"));
                JsonObject sc = list("posts", posts);
                sc.addProperty("image_path", imageUrl + sid + "/");
                return json(sc);
            case "get-posts.php": return json(posts(sid));
            case "get-comments.php": return json(comments(sid, v(p, "showcase_id")));
            case "post-comments.php": return json(postComment(sid, p));
            case "get-updated-exam-results.php":
                if (st == null) return json(obj("status", "failure", "count", 0));
                JsonArray exams = new JsonArray();
                for (JsonObject r : find("reports", "student_id", stid, "academic_year", v(p, "academic_year")))
                    exams.add(copy(r, "examtype_id", "type_of_exam"));
                return json(obj("status", "success", "count", exams.size(),
                        "url", link + "report-card.php?student_id=" + stid + "&examtype_id=", "exams", exams));
            case "report-card.php": return reportCard(v(p, "student_id"), v(p, "examtype_id"));
            case "get-exam-results.php": return json(st == null ? fail("Student not found") : examResults(stid));
            case "parent_online_classes.php": return json(onlineClasses(v(p, "student_id")));
            case "student_online_class_attendance.php": return json(joinClass(st, p));
            default: return null;
        }
    }

    private JsonObject login(Map<String, String> p) {
        JsonObject par = one("parents", "reg_id", v(p, "reg_id"), "school_id", v(p, "school_id"));
        if (par == null || v(p, "password").isEmpty() || !s(par, "password").equals(v(p, "password")))
            return fail("Invalid User name or Password");
        par.addProperty("logged_in", true);
        par.addProperty("gcm_id", v(p, "gcm_id"));
        JsonArray students = new JsonArray();
        for (JsonObject st : find("students", "reg_id", s(par, "reg_id"), "school_id", s(par, "school_id"))) {
            JsonObject o = copy(st, "student_id", "first_name", "last_name", "class_id", "user_type");
            o.addProperty("class_type", s(classOf(st), "class_type"));
            students.add(o);
        }
        return obj("status", "success", "message", "Logged in", "student_details", students);
    }

    private JsonObject logout(JsonObject st) {
        if (st == null) return fail("Student not found");
        JsonObject par = parentOf(st);
        par.addProperty("logged_in", false);
        par.addProperty("gcm_id", "");
        return obj("status", "success", "message", "Logged out");
    }

    private JsonObject changePassword(JsonObject st, Map<String, String> p) {
        if (st == null) return fail("Student not found");
        String pwd = v(p, "password");
        if (pwd.isEmpty() || !pwd.equals(v(p, "cpassword"))) return fail("Passwords not matched");
        parentOf(st).addProperty("password", pwd);
        return obj("status", "success", "school_id", s(st, "school_id"), "password", pwd, "cpassword", pwd, "stid", s(st, "student_id"));
    }

    private JsonObject studentInfo(JsonObject st) {
        if (st == null) return fail("Student not found");
        JsonObject c = classOf(st);
        JsonObject o = copy(st, "school_id", "student_id", "class_id", "first_name", "last_name", "dob", "contact1");
        o.addProperty("status", "success");
        o.addProperty("class_name", s(c, "class_name"));
        o.addProperty("class_type", s(c, "class_type"));
        o.addProperty("parent_email", s(parentOf(st), "email"));
        return o;
    }

    /** Holidays (type 1), the student's absences (2), events (3) and exams (4), by date. */
    private JsonArray calendar(JsonObject st) {
        String sid = s(st, "school_id"), cls = s(st, "class_id");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject h : forClass("holidays", sid, cls)) rows.add(obj("type", "1", "start", s(h, "start_date"), "title", s(h, "title")));
        for (JsonObject a : find("absences", "student_id", s(st, "student_id"))) rows.add(obj("type", "2", "start", s(a, "date"), "title", "Absent"));
        for (JsonObject e : forClass("events", sid, cls)) rows.add(obj("type", "3", "start", s(e, "start_date"), "title", s(e, "title")));
        for (JsonObject x : forClass("exams", sid, cls))
            rows.add(obj("type", "4", "start", s(x, "exam_date"), "title", s(x, "exam") + " - " + s(x, "subject_name")));
        rows.sort(Comparator.comparing(o -> s(o, "start")));
        JsonArray a = new JsonArray();
        rows.forEach(a::add);
        return a;
    }

    /** Events or holidays of the school and class; only the one asked for when the id is given. */
    private JsonObject entries(String name, String idKey, Map<String, String> p, String... keys) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject r : forClass(name, v(p, "school_id"), v(p, "class_id"))) {
            if (!v(p, idKey).isEmpty() && !v(p, idKey).equals(s(r, idKey))) continue;
            JsonObject o = copy(r, keys);
            if (o.has("image")) o.addProperty("image", imageUrl + s(r, "image"));
            out.add(o);
        }
        return list(name, out);
    }

    /** Homework by date ("subjects") and the class's assignments, in one reply. */
    private JsonObject homework(String sid, String cls) {
        JsonObject subjects = new JsonObject();
        for (JsonObject h : forClass("homework", sid, cls)) {
            if (!subjects.has(s(h, "date"))) subjects.add(s(h, "date"), new JsonArray());
            subjects.getAsJsonArray(s(h, "date")).add(copy(h, "subject_name", "notes"));
        }
        JsonArray assignments = new JsonArray();
        for (JsonObject a : forClass("assignments", sid, cls)) assignments.add(copy(a, "date", "subject", "title", "description"));
        return obj("status", "success", "subjects", subjects, "assignments", assignments);
    }

    private JsonObject examTimetable(String sid, String cls) {
        JsonObject tt = new JsonObject();
        List<JsonObject> rows = forClass("exams", sid, cls);
        for (JsonObject x : rows) {
            if (!tt.has(s(x, "exam"))) tt.add(s(x, "exam"), new JsonArray());
            tt.getAsJsonArray(s(x, "exam")).add(copy(x, "subject_name", "exam_date", "notes"));
        }
        return obj("status", "success", "count", String.valueOf(rows.size()), "time_table", tt);
    }

    // ---- fees -------------------------------------------------------------------------------

    private int paid(String feeId) {
        int sum = 0;
        for (JsonElement inv : table("invoices"))
            for (JsonElement f : inv.getAsJsonObject().getAsJsonArray("fees"))
                if (s(f.getAsJsonObject(), "fee_dts_id").equals(feeId)) sum += f.getAsJsonObject().get("amount").getAsInt();
        return sum;
    }

    private int balance(JsonObject fee) {
        return fee.get("total_fee").getAsInt() - paid(s(fee, "fee_dts_id"));
    }

    /**
     * The student's fees of an academic year with their balances: grouped by term (each fee's
     * term_name is then its fee head) or as one list; gateway_details is false where the school
     * has no payment gateway.
     */
    private JsonObject fees(JsonObject st, Map<String, String> p, boolean byTerm) {
        if (st == null) return fail("Student not found");
        JsonObject school = one("schools", "school_id", s(st, "school_id"));
        JsonObject terms = new JsonObject();
        JsonArray all = new JsonArray();
        for (JsonObject f : find("fees", "student_id", s(st, "student_id"), "academic_year", v(p, "academic_year"))) {
            int bal = balance(f);
            JsonObject o = obj("fee_dts_id", s(f, "fee_dts_id"), "fee_head", s(f, "fee_head"),
                    "term_name", byTerm ? s(f, "fee_head") : s(f, "term_name"), "term_date", s(f, "term_date"),
                    "total_fee", f.get("total_fee").getAsInt(), "balance", bal, "pay_button_status", bal > 0 ? "show" : "hide");
            if (!terms.has(s(f, "term_name"))) terms.add(s(f, "term_name"), new JsonArray());
            terms.getAsJsonArray(s(f, "term_name")).add(o);
            all.add(o);
        }
        JsonElement gateway = school != null && school.has("gateway_details") ? school.get("gateway_details") : new JsonPrimitive(false);
        return obj("status", "success", "feeDetails", byTerm ? terms : all, "gateway_details", gateway);
    }

    /** Opens a transaction for the named fees (comma-separated fee_dts_id with their amounts). */
    private JsonObject paymentRequest(JsonObject st, Map<String, String> p) {
        if (st == null) return obj("status", 0, "message", "Student not found");
        String[] ids = v(p, "fee_dts_id").split(","), amounts = v(p, "amounts").split(",");
        JsonArray fees = new JsonArray();
        for (int i = 0; i < ids.length; i++) {
            JsonObject fee = one("fees", "fee_dts_id", ids[i].trim(), "student_id", s(st, "student_id"));
            if (fee == null) return obj("status", 0, "message", "Unknown fee " + ids[i]);
            int amount;
            try {
                amount = i < amounts.length ? (int) Double.parseDouble(amounts[i].trim()) : balance(fee);
            } catch (NumberFormatException e) {
                return obj("status", 0, "message", "Bad amount " + amounts[i]);
            }
            if (amount == 0 && balance(fee) == 0) continue;   // a term's paid fee comes with 0
            if (amount <= 0 || amount > balance(fee)) return obj("status", 0, "message", "Nothing due of " + amount + " for fee " + ids[i]);
            fees.add(obj("fee_dts_id", ids[i].trim(), "amount", amount));
        }
        String txn = "TXN" + (5000 + table("transactions").size());
        String merTxn = v(p, "mer_txn").isEmpty() ? txn : v(p, "mer_txn");
        table("transactions").add(obj("transaction_id", txn, "mer_txn", merTxn, "school_id", s(st, "school_id"),
                "student_id", s(st, "student_id"), "state", "open", "fees", fees));
        JsonObject par = parentOf(st);
        return obj("status", 1, "transaction_id", txn, "mer_txn", merTxn,
                "residence_phone", s(par, "residence_phone"), "parent_email", s(par, "email"));
    }

    /** f_code "Ok" pays the fees the open transaction named and issues an invoice; else status 0. */
    private JsonObject paymentResponse(Map<String, String> p) {
        JsonObject t = one("transactions", "transaction_id", v(p, "transaction_id"));
        if (t == null && !v(p, "mer_txn").isEmpty()) t = one("transactions", "mer_txn", v(p, "mer_txn"));
        if (t == null || !s(t, "state").equals("open")) return obj("status", 0, "message", "No open transaction");
        int total = 0;
        boolean due = true;
        for (JsonElement f : t.getAsJsonArray("fees")) {
            int amount = f.getAsJsonObject().get("amount").getAsInt();
            due &= amount <= balance(one("fees", "fee_dts_id", s(f.getAsJsonObject(), "fee_dts_id")));
            total += amount;
        }
        if (!"Ok".equalsIgnoreCase(v(p, "f_code")) || !due) {
            t.addProperty("state", "failed");
            return obj("status", 0, "message", "Transaction failed");
        }
        String invoiceId = "INV" + (1001 + table("invoices").size());
        table("invoices").add(obj("invoice_id", invoiceId, "school_id", s(t, "school_id"), "student_id", s(t, "student_id"),
                "date", today(), "transaction_id", s(t, "transaction_id"), "mer_txn", s(t, "mer_txn"),
                "fees", t.get("fees"), "total_amount", total));
        t.addProperty("state", "paid");
        t.addProperty("invoice_id", invoiceId);
        return obj("status", 1, "invoice_id", invoiceId, "message", "Payment successful");
    }

    private JsonObject invoiceDetails(String invoiceId) {
        JsonObject inv = one("invoices", "invoice_id", invoiceId);
        if (inv == null) return fail("Invoice not found");
        JsonObject st = one("students", "student_id", s(inv, "student_id"));
        JsonArray fees = new JsonArray();
        for (JsonElement e : inv.getAsJsonArray("fees")) {
            JsonObject f = e.getAsJsonObject(), fee = one("fees", "fee_dts_id", s(f, "fee_dts_id"));
            fees.add(obj("fee_dts_id", s(f, "fee_dts_id"), "fee_head", s(fee, "fee_head"), "term_name", s(fee, "term_name"),
                    "amount", f.get("amount").getAsInt()));
        }
        return obj("status", "success", "invoice_id", invoiceId, "date", s(inv, "date"), "student_id", s(st, "student_id"),
                "student_name", s(st, "first_name") + " " + s(st, "last_name"), "class_name", s(classOf(st), "class_name"),
                "school_name", s(one("schools", "school_id", s(inv, "school_id")), "school_name"),
                "transaction_id", s(inv, "transaction_id"), "fees", fees, "total_amount", inv.get("total_amount").getAsInt(),
                "download_pdf_url", link + "download-invoice.php?invoice_id=" + invoiceId);
    }

    private static List<String> receiptLines(JsonObject inv) {
        List<String> l = new ArrayList<>();
        l.add(s(inv, "school_name") + " - Fee receipt");
        l.add("Invoice: " + s(inv, "invoice_id") + "    Date: " + s(inv, "date"));
        l.add("Student: " + s(inv, "student_name") + " (" + s(inv, "class_name") + ")");
        l.add("Transaction: " + s(inv, "transaction_id"));
        l.add("");
        for (JsonElement e : inv.getAsJsonArray("fees")) {
            JsonObject f = e.getAsJsonObject();
            l.add(s(f, "term_name") + " / " + s(f, "fee_head") + ":  Rs. " + s(f, "amount"));
        }
        l.add("Total paid:  Rs. " + s(inv, "total_amount"));
        return l;
    }

    // ---- showcase ---------------------------------------------------------------------------

    private JsonObject posts(String sid) {
        JsonArray posts = new JsonArray();
        String last = "0";
        for (JsonObject r : find("showcase", "school_id", sid)) {
            String images = s(r, "images");
            posts.add(obj("showcase_id", s(r, "showcase_id"), "category", s(r, "category"), "title", s(r, "title"),
                    "status_info", s(r, "status_info"), "images", images.isEmpty() ? "" : imageUrl + sid + "/" + images.split(",")[0],
                    "video_link", s(r, "video_link"), "likes_count", s(r, "likes_count"), "is_liked", "0",
                    "comments_count", String.valueOf(find("comments", "showcase_id", s(r, "showcase_id")).size())));
            last = s(r, "showcase_id");
        }
        return obj("status", "success", "school_name", s(one("schools", "school_id", sid), "school_name"),
                "school_logo", imageUrl + sid + "/logo.png", "profile_image", imageUrl + sid + "/banner.png",
                "last_post_id", last, "posts", posts);
    }

    private JsonObject comments(String sid, String showcaseId) {
        if (one("showcase", "school_id", sid, "showcase_id", showcaseId) == null) return obj("status", "failure", "count", "0");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : find("comments", "showcase_id", showcaseId)) out.add(copy(c, "commented_by", "first_name", "comment"));
        return list("comments", out);
    }

    private JsonObject postComment(String sid, Map<String, String> p) {
        if (v(p, "comment").trim().isEmpty()) return obj("status", "failure", "count", "0", "message", "Empty comment");
        if (one("showcase", "school_id", sid, "showcase_id", v(p, "showcase_id")) == null) return comments(sid, v(p, "showcase_id"));
        JsonObject st = one("students", "school_id", sid, "student_id", v(p, "commented_by"));
        table("comments").add(obj("showcase_id", v(p, "showcase_id"), "commented_by", v(p, "commented_by"),
                "first_name", st == null ? "Parent" : s(st, "first_name"), "comment", v(p, "comment").trim()));
        return comments(sid, v(p, "showcase_id"));
    }

    // ---- reports, online classes -------------------------------------------------------------

    /** Marks per exam, as Graph_updated reads them (also under Progress_report_data's names). */
    private JsonObject examResults(String stid) {
        JsonObject marks = new JsonObject();
        for (JsonObject r : find("exam_results", "student_id", stid)) {
            if (!marks.has(s(r, "exam"))) marks.add(s(r, "exam"), new JsonArray());
            JsonObject o = copy(r, "subject_name", "percentage", "avgScore", "topScore");
            o.addProperty("sub_name", s(r, "subject_name"));
            o.addProperty("scored_marks", s(r, "percentage"));
            o.addProperty("avg_marks", s(r, "avgScore"));
            o.addProperty("topper_marks", s(r, "topScore"));
            marks.getAsJsonArray(s(r, "exam")).add(o);
        }
        return obj("status", "success", "exam_marks", marks);
    }

    private Reply reportCard(String stid, String examTypeId) {
        JsonObject r = one("reports", "student_id", stid, "examtype_id", examTypeId);
        JsonObject st = one("students", "student_id", stid);
        if (r == null || st == null) return null;
        List<String> l = new ArrayList<>();
        l.add(s(one("schools", "school_id", s(st, "school_id")), "school_name") + " - Progress report");
        l.add("Student: " + s(st, "first_name") + " " + s(st, "last_name") + " (" + s(classOf(st), "class_name") + ")");
        l.add("Exam: " + s(r, "type_of_exam"));
        l.add("");
        l.add("Subject: scored % / class average / topper");
        for (JsonObject m : find("exam_results", "student_id", stid, "exam", s(r, "type_of_exam")))
            l.add(s(m, "subject_name") + ": " + s(m, "percentage") + " / " + s(m, "avgScore") + " / " + s(m, "topScore"));
        return new Reply(200, "application/pdf", StubMedia.pdf(l));
    }

    private JsonObject onlineClasses(String stid) {
        JsonObject st = one("students", "student_id", stid);
        List<JsonObject> rows = st == null ? new ArrayList<>() : forClass("online_classes", s(st, "school_id"), s(st, "class_id"));
        if (st == null) return obj("success", 4, "message", "No online classes");
        JsonArray a = new JsonArray();
        for (JsonObject r : rows)
            a.add(copy(r, "id", "online_class_id", "subject_name", "first_name", "start_date", "start_time", "end_time", "description", "availability"));
        return obj("success", 1, "classes", a);
    }

    private JsonObject joinClass(JsonObject st, Map<String, String> p) {
        JsonObject c = one("online_classes", "online_class_id", v(p, "online_id"));
        if (st == null || c == null || !s(c, "class_id").equals(s(st, "class_id"))) return fail("Class not found");
        if (!s(c, "availability").equals("true")) return fail("Class Not Available / Completed");
        table("online_attendance").add(obj("details_id", v(p, "details_id"), "online_id", v(p, "online_id"), "school_id", s(st, "school_id"),
                "class_id", s(st, "class_id"), "student_id", s(st, "student_id"), "attd_date", v(p, "attd_date")));
        return obj("status", "success", "message", "Attendance recorded");
    }

    // ---- HTML pages -------------------------------------------------------------------------

    private JsonObject pageParent(Map<String, String> p) {
        JsonObject par = one("parents", "reg_id", v(p, "reg_id"), "school_id", v(p, "school_id"));
        return par != null && !v(p, "password").isEmpty() && s(par, "password").equals(v(p, "password")) ? par : null;
    }

    private static Reply refusal() {
        return html("Access denied", "<h3>Access denied</h3><p>Invalid registration id or password.</p>");
    }

    private Reply calendarPage(Map<String, String> p) {
        JsonObject par = pageParent(p);
        if (par == null) return refusal();
        String[] types = {"", "Holiday", "Attendance", "Event", "Exam"}, colours = {"", "#fff3b0", "#ffc9c9", "#c9f2c9", "#c9dcff"};
        StringBuilder b = new StringBuilder("<h2>" + esc(s(one("schools", "school_id", s(par, "school_id")), "school_name")) + " - Calendar</h2>");
        for (JsonObject st : find("students", "reg_id", s(par, "reg_id"), "school_id", s(par, "school_id"))) {
            b.append("<h3>").append(esc(s(st, "first_name") + " " + s(st, "last_name"))).append("</h3><table><tr><th>Date</th><th>Type</th><th>Title</th></tr>");
            for (JsonElement e : calendar(st)) {
                int t = Integer.parseInt(s(e.getAsJsonObject(), "type"));
                b.append("<tr style=\"background:").append(colours[t]).append("\"><td>").append(esc(s(e.getAsJsonObject(), "start")))
                        .append("</td><td>").append(types[t]).append("</td><td>").append(esc(s(e.getAsJsonObject(), "title"))).append("</td></tr>");
            }
            b.append("</table>");
        }
        return html("Calendar", b);
    }

    private Reply homePage(Map<String, String> p) {
        JsonObject par = pageParent(p);
        if (par == null) return refusal();
        String sid = s(par, "school_id");
        StringBuilder b = new StringBuilder("<h2>" + esc(s(one("schools", "school_id", sid), "school_name")) + "</h2>");
        b.append("<p>Welcome, ").append(esc(s(par, "first_name") + " " + s(par, "last_name"))).append("</p><p>");
        for (JsonObject st : find("students", "reg_id", s(par, "reg_id"), "school_id", sid))
            b.append(esc(s(st, "first_name") + " " + s(st, "last_name") + ", " + s(classOf(st), "class_name"))).append("<br>");
        b.append("</p>");
        for (JsonObject r : find("showcase", "school_id", sid)) {
            b.append("<div class=\"post\">");
            if (!s(r, "title").isEmpty()) b.append("<h4>").append(esc(s(r, "title"))).append("</h4>");
            if (!s(r, "status_info").isEmpty()) b.append("<p>").append(esc(s(r, "status_info"))).append("</p>");
            if (!s(r, "video_link").isEmpty()) b.append("<p>Video: ").append(esc(s(r, "video_link"))).append("</p>");
            for (String img : s(r, "images").isEmpty() ? new String[0] : s(r, "images").split(",")) {
                String url = imageUrl + sid + "/" + img;
                b.append("<img src=\"").append(esc(url)).append("\"><br><button onclick=\"window.Android.downloadImage('")
                        .append(esc(url)).append("')\">Download</button><br>");
            }
            b.append("</div>");
        }
        b.append("<script>window.onload=function(){if(window.Android)window.Android.showToast('Welcome ")
                .append(s(par, "first_name").replace("\\", "\\\\").replace("'", "\\'").replace("<", "\\x3c")).append("');};</script>");
        return html("Home", b);
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }
}
