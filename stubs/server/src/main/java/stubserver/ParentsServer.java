// Stand-in for the school's server (the /pisc/json/ interface the parents' app calls), which can't be had:
// a small working replacement on the JDK's HTTP server and Gson, listening on 127.0.0.1 only. Its state starts
// from seed.json, lives in memory, and every answer is computed from that state and the request. The images,
// voices, documents and pages it hands out are served by itself under /files/ and /pages/.
package stubserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.security.MessageDigest;
import java.time.*;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.*;
import java.util.regex.*;
import java.util.stream.*;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ParentsServer {
    private static final long DAY = 86_400_000L;
    private static final List<String> PERIODS =
            List.of("morningGo", "morningAfter", "afternoonGo", "afternoonAfter", "nightGo", "nightAfter");
    private static final List<String> STATUSES = List.of("unsubmit", "modify", "revise", "complete");
    private static final Pattern REL = Pattern.compile("@([+-]?\\d+)([dhm])(?:(\\d\\d):(\\d\\d))?");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private int wantedPort;
    private final JsonObject st;
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> captchas = new HashMap<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, Function<Req, JsonElement>> api = new HashMap<>();
    private final Random rnd = new Random();
    private int seq;
    private HttpServer http;
    private ExecutorService pool;

    /** An answer other than "0000": code and the message the app shows. */
    static class Err extends RuntimeException {
        final String code;

        Err(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One call: its fields, the uploaded file if any, and the caller's session. */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        String fileName;
        byte[] file;
        String token;
        JsonObject sess;
    }

    public ParentsServer(int port) {
        wantedPort = port;
        try (var in = ParentsServer.class.getResourceAsStream("/seed.json")) {
            st = new JsonParser().parse(new InputStreamReader(in, UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        resolve(st);
        Assets.makeFor(st, files);
        routes();
    }

    // ---- public API (start/stop, and state for tests) ----

    public synchronized void start() {
        try {
            http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), wantedPort), 0);
            wantedPort = http.getAddress().getPort(); // started again after stop(), it listens on the same port
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", ex -> {
            try {
                handle(ex);
            } catch (Exception e) {
                e.printStackTrace();
                reply(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF_8));
            }
        });
        http.start();
    }

    public synchronized void stop() {
        if (http != null) http.stop(0);
        if (pool != null) pool.shutdownNow();
        http = null;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String url() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The last code sent to this phone by common/captcha (null when none is pending). */
    public synchronized String lastCaptcha(String tel) {
        return captchas.get(tel);
    }

    /** The whole live state (parents, students, teachers, tasks, stasks, feedback, uploads, version ...). */
    public JsonObject state() {
        return st;
    }

    /** A parent, student, teacher or the admin by userId, as held in the state (changes are live). */
    public synchronized JsonObject user(String userId) {
        if (userId.equals(s(st.getAsJsonObject("admin"), "userId"))) return st.getAsJsonObject("admin");
        for (String a : List.of("parents", "students", "teachers")) {
            JsonObject u = find(a, "userId", userId);
            if (u != null) return u;
        }
        return null;
    }

    /** A file it serves under /files/ (generated or uploaded), or null. */
    public synchronized byte[] file(String key) {
        return files.get(key);
    }

    public static void main(String[] args) {
        ParentsServer server = new ParentsServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        server.start();
        System.out.println("stand-in school server at " + server.url() + " (seed phone 13800000000)");
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (path.startsWith("/files/")) {
            byte[] f = file(path.substring(7));
            if (f == null) reply(ex, 404, "text/plain", "not found".getBytes());
            else reply(ex, 200, Assets.mime(path), f);
            return;
        }
        if (path.startsWith("/pages/")) {
            String html;
            synchronized (this) {
                html = page(path.substring(7), form(ex.getRequestURI().getRawQuery(), new HashMap<>()));
            }
            reply(ex, html == null ? 404 : 200, "text/html; charset=utf-8",
                    (html == null ? "not found" : html).getBytes(UTF_8));
            return;
        }
        String name = path.startsWith("/pisc/json/") ? path.substring(11) : "";
        JsonObject res;
        int status = 200;
        if (!api.containsKey(name)) {
            status = 404;
            res = obj("code", "404", "msg", "接口不存在: " + path);
        } else synchronized (this) {
            try {
                Req r = parse(ex, body);
                if (!name.equals("common/captcha") && !name.equals("user/login")) {
                    r.sess = r.token == null ? null : sessions.get(r.token);
                    if (r.sess == null) throw new Err("0002", "Token校验失败");
                }
                res = obj("code", "0000", "msg", "成功", "data", abs(api.get(name).apply(r)));
            } catch (Err e) {
                res = obj("code", e.code, "msg", e.getMessage());
            } catch (NumberFormatException | JsonParseException | IllegalStateException | ClassCastException e) {
                res = obj("code", "1001", "msg", "参数错误");
            } catch (RuntimeException e) {
                e.printStackTrace();
                res = obj("code", "500", "msg", "服务器内部错误");
            }
        }
        reply(ex, status, "application/json; charset=utf-8", gson.toJson(res).getBytes(UTF_8));
    }

    private static void reply(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (var out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Req parse(HttpExchange ex, byte[] body) {
        Req r = new Req();
        form(ex.getRequestURI().getRawQuery(), r.p);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        int b = ct.indexOf("boundary=");
        if (ct.startsWith("multipart/") && b > 0) multipart(body, ct.substring(b + 9).split(";")[0].replace("\"", ""), r);
        else form(new String(body, UTF_8), r.p);
        r.token = ex.getRequestHeaders().getFirst("token");
        return r;
    }

    private static Map<String, String> form(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) return p;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), UTF_8),
                    URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return p;
    }

    /** Text parts become fields; the part with a filename is the upload. */
    private static void multipart(byte[] b, String boundary, Req r) {
        String t = new String(b, ISO_8859_1), delim = "--" + boundary;
        for (int i = t.indexOf(delim), next; i >= 0 && !t.startsWith("--", i + delim.length()); i = next) {
            int start = i + delim.length() + 2, he = t.indexOf("\r\n\r\n", start);
            next = t.indexOf(delim, start);
            if (next < 0 || he < 0 || he > next) break;
            String headers = new String(b, start, he - start, UTF_8), name = attr(headers, "name");
            byte[] content = Arrays.copyOfRange(b, he + 4, Math.max(he + 4, next - 2));
            if (attr(headers, "filename") != null) {
                r.fileName = attr(headers, "filename");
                r.file = content;
            } else if (name != null) r.p.put(name, new String(content, UTF_8));
        }
    }

    private static String attr(String headers, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    // ---- the calls ----

    private void routes() {
        api.put("common/captcha", r -> {
            String tel = need(r, "tel");
            if (!tel.matches("1\\d{10}")) throw new Err("1002", "手机号格式不正确");
            String code = String.format("%04d", rnd.nextInt(10000));
            captchas.put(tel, code);
            System.out.println("captcha " + tel + " " + code);
            return obj();
        });
        api.put("user/login", r -> {
            String tel = need(r, "tel");
            JsonObject parent = find("parents", "tel", tel);
            if (parent == null) throw new Err("1004", "该手机号未注册");
            checkCode(tel, need(r, "captcha"));
            String token = UUID.randomUUID().toString().replace("-", "");
            sessions.put(token, obj("parentId", s(parent, "userId"), "studentId", ids(parent).get(0)));
            return userOut(parent, token);
        });
        api.put("common/token", r -> obj("currentTime", now()));
        api.put("user/logout", r -> {
            sessions.remove(r.token);
            return obj();
        });
        api.put("user/switchChildren", r -> {
            r.sess.addProperty("studentId", s(stu(r), "userId"));
            return userOut(parent(r), r.token);
        });
        api.put("user/update", r -> {
            String key = need(r, "portrait");
            if (!files.containsKey(key)) throw new Err("1007", "文件不存在");
            parent(r).addProperty("portrait", "/files/" + key);
            return obj("portrait", "/files/" + key);
        });
        api.put("user/set", r -> {
            if (r.p.containsKey("tel")) {
                if (!need(r, "tel").equals(s(parent(r), "tel"))) throw new Err("1008", "该手机号不是当前绑定的手机号");
                checkCode(need(r, "tel"), need(r, "captcha"));
                return obj();
            }
            JsonObject set = parent(r).getAsJsonObject("set");
            for (String k : List.of("attendance", "task", "message")) {
                String v = r.p.get(k);
                if (v == null) continue;
                if (!v.equals("yes") && !v.equals("no")) throw new Err("1001", "参数错误: " + k);
                set.addProperty(k, v);
            }
            return obj();
        });
        api.put("user/changeMobile", r -> {
            String mobile = need(r, "mobile"), tel = need(r, "tel"), captcha = need(r, "captcha");
            JsonObject parent = parent(r);
            String now = s(parent, "tel"), phone = mobile.equals(now) ? tel : mobile;
            checkCode(captcha.equals(captchas.get(mobile)) || md5ok(mobile, captcha) ? mobile : tel, captcha);
            if (!phone.matches("1\\d{10}")) throw new Err("1002", "手机号格式不正确");
            if (phone.equals(now)) throw new Err("1008", "新手机号与当前手机号相同");
            if (find("parents", "tel", phone) != null) throw new Err("1008", "该手机号已被绑定");
            parent.addProperty("tel", phone);
            return obj();
        });
        api.put("user/bundle", r -> {
            JsonObject parent = parent(r);
            if ("unbind".equals(r.p.get("bundleType"))) parent.remove("push");
            else parent.add("push", obj("type", need(r, "type"), "account", need(r, "account")));
            return obj();
        });
        api.put("common/upgrade", r -> {
            JsonObject v = st.getAsJsonObject("version");
            return obj("isNewVersion", v.get("versionCode").getAsInt() > Integer.parseInt(need(r, "version")),
                    "url", v.get("url"), "content", v.get("content"), "isMandatory", v.get("isMandatory"));
        });
        api.put("common/feedback", r -> {
            String text = r.p.getOrDefault("text", "").trim(), image = r.p.getOrDefault("image", "");
            if (text.isEmpty() && image.isEmpty()) throw new Err("1001", "反馈内容不能为空");
            if (text.length() > 500) throw new Err("1001", "反馈内容不能超过500字");
            JsonArray images = new JsonArray();
            for (String key : image.split(",")) {
                if (key.isEmpty()) continue;
                if (!files.containsKey(key)) throw new Err("1007", "文件不存在");
                images.add("/files/" + key);
            }
            st.getAsJsonArray("feedback").add(obj("parentId", r.sess.get("parentId"), "text", text, "images", images,
                    "createTime", now()));
            return obj();
        });
        api.put("upload/upload", r -> {
            if (r.file == null) throw new Err("1001", "缺少文件");
            String mine = r.p.getOrDefault("mine", "image"), n = r.fileName == null ? "" : r.fileName;
            String ext = n.lastIndexOf('.') >= 0 ? n.substring(n.lastIndexOf('.')).toLowerCase()
                    : mine.equals("voice") ? ".wav" : mine.equals("image") ? ".png" : ".bin";
            String key = "u" + (++seq) + ext;
            files.put(key, r.file);
            st.getAsJsonArray("uploads").add(obj("key", key, "type", r.p.get("type"), "mine", mine, "name", n,
                    "size", r.file.length, "parentId", r.sess.get("parentId")));
            return obj("key", key);
        });
        api.put("upload/deleteFile", r -> {
            String key = need(r, "key");
            JsonArray ups = st.getAsJsonArray("uploads");
            for (int i = 0; i < ups.size(); i++) {
                if (key.equals(s(ups.get(i).getAsJsonObject(), "key"))) {
                    ups.remove(i);
                    files.remove(key);
                    return obj();
                }
            }
            throw new Err("1007", "文件不存在");
        });
        api.put("integral/sign", r -> {
            String sid = s(stu(r), "userId");
            long today = dayStart(now());
            if (!where("integrals", i -> sid.equals(s(i, "studentId")) && "sign".equals(s(i, "type"))
                    && l(i, "createTime") >= today).isEmpty()) throw new Err("9001", "今天已经签到过了");
            st.getAsJsonArray("integrals").add(obj("studentId", sid, "amount", "5", "type", "sign", "operate", "add",
                    "createTime", now()));
            return obj("integral", balance(sid));
        });
        api.put("integral/list", r -> {
            String sid = s(stu(r), "userId");
            JsonObject out = obj("url", "/pages/rule", "integral", balance(sid));
            out.add("integrals", arr(page(where("integrals", i -> sid.equals(s(i, "studentId"))),
                    i -> l(i, "createTime"), r, out), i -> strip(i, "studentId")));
            return out;
        });
        api.put("common/parents", r -> {
            JsonObject stu = stu(r);
            String sid = s(stu, "userId");
            Predicate<JsonObject> his = o -> sid.equals(s(o, "studentId"));
            List<JsonObject> tasks = where("stasks", o -> his.test(o) && "no".equals(s(o, "read")));
            tasks.sort(Comparator.comparingLong(this::taskTime).reversed());
            List<JsonObject> atts = desc(where("attendances", o -> his.test(o) && "no".equals(s(o, "read"))), "updateTime");
            List<JsonObject> exams = desc(where("exams", o -> s(stu, "classId").equals(s(o, "classId"))
                    && !readBy(o, sid)), "updateTime");
            List<JsonObject> scores = desc(where("scores", o -> his.test(o) && "no".equals(s(o, "read"))), "updateTime");
            List<JsonObject> msgs = desc(where("messages", o -> his.test(o) && "no".equals(s(o, "isread"))), "createTime");
            JsonArray counts = new JsonArray();
            List<List<JsonObject>> ls = List.of(atts, tasks, scores, exams, msgs);
            for (int i = 0; i < 5; i++)
                counts.add(obj("type", List.of("attandance", "task", "score", "exam", "message").get(i), "count", ls.get(i).size()));
            return obj("stasks", arr(tasks, this::staskOut), "attendances", arr(atts, this::attendanceOut),
                    "exams", arr(exams, e -> examOut(e, sid)), "scores", arr(scores, this::scoreOut),
                    "messages", arr(msgs, this::messageOut), "banners", st.get("banners").deepCopy(), "counts", counts);
        });
        api.put("common/getLiveUrl", r -> {
            JsonObject stu = mine(user(need(r, "userId")), r);
            return obj("liveUrl", stu.get("liveUrl"));
        });
        api.put("notice/summary", r -> {
            JsonObject stu = stu(r);
            JsonArray out = new JsonArray();
            for (String type : List.of("school", "teacher", "platform")) {
                List<JsonObject> ns = desc(notices(stu, type), "noticeTime");
                if (ns.isEmpty()) continue;
                JsonObject n = noticeOut(ns.get(0), stu);
                n.addProperty("read", ns.stream().filter(o -> !readBy(o, s(stu, "userId"))).count());
                out.add(n);
            }
            return out;
        });
        api.put("notice/notices", r -> {
            JsonObject stu = stu(r), out = new JsonObject();
            out.add("notices", arr(page(notices(stu, need(r, "type")), n -> l(n, "noticeTime"), r, out),
                    n -> obj("notice", noticeOut(n, stu), "read", readBy(n, s(stu, "userId")) ? "yes" : "no")));
            return out;
        });
        api.put("notice/detail", r -> {
            JsonObject n = found(find("notices", "noticeId", need(r, "noticeId"))), cur = stu(r);
            List<String> ids = ids(parent(r));
            ids.add(0, s(cur, "userId"));
            JsonObject stu = ids.stream().map(this::user).filter(u -> notices(u, s(n, "type")).contains(n)).findFirst()
                    .orElseThrow(() -> new Err("1005", "通知不存在"));
            markRead(n, s(stu, "userId"));
            return noticeOut(n, stu);
        });
        api.put("message/mobjects", r -> {
            String cls = s(stu(r), "classId");
            List<JsonObject> us = where("teachers", t -> t.getAsJsonObject("teacher").getAsJsonArray("clazzs")
                    .toString().contains("\"" + cls + "\""));
            us.add(st.getAsJsonObject("admin"));
            return obj("objects", arr(us, u -> userOut(u, null)));
        });
        api.put("message/messages", r -> {
            String sid = s(stu(r), "userId");
            JsonObject out = new JsonObject();
            out.add("messages", arr(page(where("messages", m -> sid.equals(s(m, "studentId"))),
                    m -> l(m, "createTime"), r, out), this::messageOut));
            return out;
        });
        api.put("message/message", r -> {
            JsonObject m = mine(found(find("messages", "msgId", need(r, "msgId"))), r);
            m.addProperty("isread", "yes");
            long last = l(m, "createTime");
            for (JsonElement e : m.getAsJsonArray("replys")) last = Math.max(last, l(e.getAsJsonObject(), "createTime"));
            return obj("message", messageOut(m), "beginTime", l(m, "createTime"), "endTime", last);
        });
        api.put("message/reply", r -> {
            JsonObject m = mine(found(find("messages", "msgId", need(r, "msgId"))), r);
            String content = r.p.getOrDefault("content", "").trim();
            if (content.isEmpty()) throw new Err("1001", "回复内容不能为空");
            m.getAsJsonArray("replys").add(obj("content", content, "utype", "parents", "createTime", now()));
            return obj();
        });
        api.put("message/release", r -> {
            JsonObject stu = stu(r);
            String content = r.p.getOrDefault("content", "").trim(), object = r.p.getOrDefault("object", "");
            if (content.isEmpty()) throw new Err("1001", "留言内容不能为空");
            String to;
            if (object.equals("teacher")) {
                JsonObject t = find("teachers", "userId", need(r, "userId"));
                if (t == null || !t.getAsJsonObject("teacher").getAsJsonArray("clazzs").toString()
                        .contains("\"" + s(stu, "classId") + "\"")) throw new Err("1005", "该老师不存在");
                to = s(t, "userId");
            } else if (object.equals("admin")) to = s(st.getAsJsonObject("admin"), "userId");
            else throw new Err("1001", "请选择留言对象");
            String id = "m" + (st.getAsJsonArray("messages").size() + 1);
            st.getAsJsonArray("messages").add(obj("msgId", id, "studentId", s(stu, "userId"), "parentId",
                    r.sess.get("parentId"), "object", object, "accepterId", to, "content", content,
                    "createTime", now(), "isread", "yes", "replys", new JsonArray()));
            return obj("msgId", id);
        });
        api.put("task/tasks", r -> {
            String sid = s(stu(r), "userId");
            List<JsonObject> all = where("stasks", o -> sid.equals(s(o, "studentId")));
            all.sort(Comparator.comparingLong(this::taskTime).reversed());
            int pageNo = (int) num(r.p.get("page"), 1), size = (int) num(r.p.get("pageSize"), 15);
            List<JsonObject> pg = all.stream().skip((long) Math.max(0, pageNo - 1) * size).limit(size)
                    .collect(Collectors.toList());
            String analysis = "共" + all.size() + "项作业";
            for (int i = 0; i < 4; i++) {
                String status = STATUSES.get(i);
                analysis += "，" + List.of("待提交", "待批改", "需订正", "已完成").get(i)
                        + all.stream().filter(o -> status.equals(s(o, "status"))).count() + "项";
            }
            return obj("stasks", arr(pg, this::staskOut),
                    "tasks", arr(pg, o -> taskOut(find("tasks", "taskId", s(o, "task")))),
                    "beginTime", pg.isEmpty() ? 0 : taskTime(pg.get(pg.size() - 1)),
                    "endTime", pg.isEmpty() ? 0 : taskTime(pg.get(0)), "analysis", analysis);
        });
        api.put("task/detail", r -> {
            String id = need(r, "taskId");
            JsonObject sTask = find("stasks", "taskId", id);
            JsonObject t = sTask != null ? find("tasks", "taskId", s(mine(sTask, r), "task")) : found(find("tasks", "taskId", id));
            if (ids(parent(r)).stream().noneMatch(sid -> s(user(sid), "classId").equals(s(t, "classId"))))
                throw new Err("1005", "作业不存在");
            return taskOut(t);
        });
        api.put("task/sdetail", r -> {
            JsonObject s = mine(found(find("stasks", "taskId", need(r, "taskId"))), r);
            s.addProperty("read", "yes");
            return staskOut(s);
        });
        api.put("task/submit", r -> {
            JsonObject s = mine(found(find("stasks", "taskId", need(r, "taskId"))), r);
            JsonObject t = find("tasks", "taskId", s(s, "task"));
            if (!"yes".equals(s(t, "online"))) throw new Err("1006", "线下作业无需在线提交");
            if ("complete".equals(s(s, "status"))) throw new Err("1006", "作业已完成，不能再提交");
            JsonArray in = new JsonParser().parse(need(r, "content")).getAsJsonArray(), contents = new JsonArray();
            for (JsonElement e : in) {
                JsonObject c = e.getAsJsonObject();
                String type = s(c, "type"), content = s(c, "content");
                if (type == null || content == null || content.isEmpty()) throw new Err("1001", "作业内容不完整");
                if (!type.equals("text") && files.containsKey(content)) content = "/files/" + content;
                contents.add(obj("content", content, "duration", c.has("duration") ? c.get("duration").getAsInt() : 0,
                        "type", type));
            }
            if (contents.size() == 0) throw new Err("1001", "提交内容不能为空");
            long now = now();
            s.add("contents", contents);
            s.addProperty("status", "modify");
            s.addProperty("submitTime", now);
            s.addProperty("modifyTime", now);
            return obj();
        });
        api.put("attendance/students", r -> {
            JsonObject stu = stu(r);
            String sid = s(stu, "userId");
            long day = dayStart(num(r.p.get("date"), now()));
            List<JsonObject> mineAll = where("attendances", a -> sid.equals(s(a, "studentId")));
            List<JsonObject> today = mineAll.stream().filter(a -> dayStart(l(a, "date")) == day)
                    .sorted(Comparator.comparingInt((JsonObject a) -> PERIODS.indexOf(s(a, "period")))
                            .thenComparingLong(a -> l(a, "updateTime"))).collect(Collectors.toList());
            JsonArray ds = new JsonArray();
            mineAll.stream().map(a -> dayStart(l(a, "date"))).distinct().sorted(Comparator.reverseOrder()).forEach(ds::add);
            long normal = today.stream().filter(a -> "normal".equals(s(a, "attendance"))).count();
            return obj("attendances", arr(today, this::attendanceOut), "dates", ds, "beginTime", day,
                    "endTime", day + DAY - 1, "analysis", today.isEmpty() ? null
                            : "当天考勤" + today.size() + "次，正常" + normal + "次，异常" + (today.size() - normal) + "次",
                    "tprompt", st.getAsJsonObject("school").get("tprompt"));
        });
        api.put("attendance/detail", r -> {
            JsonObject a = mine(found(find("attendances", "attendanceId", need(r, "attendanceId"))), r);
            a.addProperty("read", "yes");
            return attendanceOut(a);
        });
        api.put("score/exams", r -> {
            JsonObject stu = stu(r), out = new JsonObject();
            out.add("exams", arr(page(where("exams", e -> s(stu, "classId").equals(s(e, "classId"))),
                    e -> l(e, "updateTime"), r, out), e -> examOut(e, s(stu, "userId"))));
            return out;
        });
        api.put("score/exam", r -> {
            JsonObject stu = stu(r), e = found(find("exams", "examId", need(r, "examId")));
            if (!s(stu, "classId").equals(s(e, "classId"))) throw new Err("1005", "考试不存在");
            markRead(e, s(stu, "userId"));
            return examOut(e, s(stu, "userId"));
        });
        api.put("score/sscores", r -> {
            String sid = s(stu(r), "userId");
            List<JsonObject> all = where("scores", o -> sid.equals(s(o, "studentId")));
            JsonObject out = new JsonObject();
            out.add("sscores", arr(page(all, o -> l(o, "updateTime"), r, out), this::scoreOut));
            double avg = all.stream().mapToDouble(this::total).average().orElse(0);
            out.addProperty("analysis", all.isEmpty() ? null : "共" + all.size() + "次考试成绩，平均总分" + round1(avg) + "分");
            return out;
        });
        api.put("score/sdetail", r -> {
            String sid = s(stu(r), "userId"), eid = need(r, "examId");
            List<JsonObject> l = where("scores", o -> sid.equals(s(o, "studentId")) && eid.equals(s(o, "examId")));
            if (l.isEmpty()) throw new Err("1005", "暂无该考试的成绩");
            l.get(0).addProperty("read", "yes");
            return scoreOut(l.get(0));
        });
    }

    // ---- answers built from the state ----

    private JsonObject userOut(JsonObject u, String token) {
        JsonObject o = new JsonObject();
        for (String k : List.of("userId", "name", "portrait", "type", "teacher")) if (u.has(k)) o.add(k, u.get(k).deepCopy());
        if (token != null) o.addProperty("token", token);
        o.addProperty("integral", "student".equals(s(u, "type")) ? balance(s(u, "userId")) : 0);
        if (u.has("student")) {
            JsonObject s = u.getAsJsonObject("student").deepCopy();
            s.add("attendances", new JsonArray());
            o.add("student", s);
        }
        if (u.has("students")) o.add("parents", obj("students", arr(ids(u), id -> userOut(user(id), null))));
        o.add("set", u.has("set") ? u.get("set").deepCopy() : obj("attendance", "yes", "task", "yes", "message", "yes"));
        return o;
    }

    private JsonObject taskOut(JsonObject t) {
        JsonObject o = strip(t, "classId", "teacherId"), cls = find("classes", "classId", s(t, "classId"));
        o.addProperty("classes", s(cls, "name"));
        o.add("clazz", obj("classId", s(cls, "classId"), "name", s(cls, "name")));
        o.add("teacher", userOut(find("teachers", "userId", s(t, "teacherId")), null));
        JsonArray counts = new JsonArray();
        for (String status : STATUSES)
            counts.add(obj("status", status, "count", where("stasks", x -> s(t, "taskId").equals(s(x, "task"))
                    && status.equals(s(x, "status"))).size()));
        o.add("counts", counts);
        return o;
    }

    private JsonObject staskOut(JsonObject s) {
        JsonObject o = strip(s, "studentId");
        o.add("task", taskOut(find("tasks", "taskId", s(s, "task"))));
        o.add("student", userOut(user(s(s, "studentId")), null));
        return o;
    }

    private JsonObject attendanceOut(JsonObject a) {
        JsonObject o = strip(a, "studentId"), stu = user(s(a, "studentId"));
        o.addProperty("classId", s(stu, "classId"));
        o.addProperty("url", "/pages/attendance/" + s(a, "attendanceId"));
        o.add("student", userOut(stu, null));
        return o;
    }

    private JsonObject examOut(JsonObject e, String sid) {
        JsonObject o = strip(e, "classId", "readBy");
        o.addProperty("read", readBy(e, sid) ? "yes" : "no");
        o.addProperty("url", "/pages/exam/" + s(e, "examId") + "?studentId=" + sid);
        return o;
    }

    private JsonObject scoreOut(JsonObject sc) {
        String sid = s(sc, "studentId");
        JsonObject o = strip(sc, "studentId", "examId"), stu = userOut(user(sid), null);
        double total = total(sc);
        int n = sc.getAsJsonArray("details").size();
        o.addProperty("total", total);
        o.addProperty("average", n == 0 ? 0 : round1(total / n));
        o.add("student", stu);
        o.add("exam", examOut(find("exams", "examId", s(sc, "examId")), sid));
        o.addProperty("url", "/pages/score/" + s(sc, "examId") + "?studentId=" + sid);
        for (JsonElement d : o.getAsJsonArray("details")) d.getAsJsonObject().add("student", stu);
        return o;
    }

    private JsonObject noticeOut(JsonObject n, JsonObject stu) {
        JsonObject o = strip(n, "readBy", "classId", "teacherId");
        // read counts the unread, as in notice/summary: 1 while this student has not read it, 0 after.
        o.addProperty("read", readBy(n, s(stu, "userId")) ? 0 : 1);
        if (n.has("teacherId")) o.add("teacher", userOut(user(s(n, "teacherId")), null));
        o.addProperty("url", "/pages/notice/" + s(n, "noticeId") + "?studentId=" + s(stu, "userId"));
        return o;
    }

    private JsonObject messageOut(JsonObject m) {
        JsonObject o = strip(m, "studentId", "parentId", "accepterId");
        o.addProperty("read", "yes".equals(s(m, "isread")) ? 1 : 0);
        o.add("parents", userOut(user(s(m, "parentId")), null));
        o.add("accepter", userOut(user(s(m, "accepterId")), null));
        return o;
    }

    private List<JsonObject> notices(JsonObject stu, String type) {
        return where("notices", n -> type.equals(s(n, "type"))
                && (!n.has("classId") || s(n, "classId").equals(s(stu, "classId"))));
    }

    private int balance(String sid) {
        return where("integrals", i -> sid.equals(s(i, "studentId"))).stream()
                .mapToInt(i -> ("sub".equals(s(i, "operate")) ? -1 : 1) * Integer.parseInt(s(i, "amount"))).sum();
    }

    private double total(JsonObject sc) {
        double t = 0;
        for (JsonElement d : sc.getAsJsonArray("details")) t += d.getAsJsonObject().get("score").getAsDouble();
        return round1(t);
    }

    private long taskTime(JsonObject sTask) {
        return l(find("tasks", "taskId", s(sTask, "task")), "time");
    }

    /** The pages the answers link to (notice, exam, score, attendance, live, banner, rule); opening one marks it read. */
    private String page(String rest, Map<String, String> q) {
        String[] a = (rest + "/x").split("/");
        String id = a[1], sid = q.getOrDefault("studentId", "");
        JsonArray bs = st.getAsJsonArray("banners");
        JsonObject o = switch (a[0]) {
            case "notice" -> find("notices", "noticeId", id);
            case "exam" -> find("exams", "examId", id);
            case "score" -> where("scores", x -> id.equals(s(x, "examId")) && sid.equals(s(x, "studentId")))
                    .stream().findFirst().orElse(null);
            case "attendance" -> find("attendances", "attendanceId", id);
            case "live" -> user(id);
            case "banner" -> id.matches("[1-9]") && Integer.parseInt(id) <= bs.size()
                    ? bs.get(Integer.parseInt(id) - 1).getAsJsonObject() : null;
            case "rule" -> st.getAsJsonObject("school");
            default -> null;
        };
        if (o == null) return null;
        if (o.has("readBy")) markRead(o, sid);
        else if (o.has("read")) o.addProperty("read", "yes");
        String text = Stream.of("name", "content", "signature", "subject", "period", "attendance", "descri", "rule")
                .map(k -> s(o, k)).filter(Objects::nonNull).collect(Collectors.joining("\n"));
        if (o.has("details")) {
            text = s(find("exams", "examId", id), "name") + "\n总分 " + total(o);
            for (JsonElement d : o.getAsJsonArray("details"))
                text += "\n" + s(d.getAsJsonObject(), "subject") + " " + s(d.getAsJsonObject(), "score");
        }
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>"
                + text.replace("&", "&amp;").replace("<", "&lt;").replace("\n", "<br>") + "</p></body></html>";
    }

    // ---- helpers ----

    private JsonObject parent(Req r) {
        return find("parents", "userId", s(r.sess, "parentId"));
    }

    /** The student the call names (studentId), else the session's current one; it must be the parent's. */
    private JsonObject stu(Req r) {
        String id = r.p.get("studentId");
        if (id == null || id.isEmpty()) id = s(r.sess, "studentId");
        if (!ids(parent(r)).contains(id)) throw new Err("1005", "学生不存在");
        return user(id);
    }

    /** The record (or student) itself when it belongs to one of the caller's students. */
    private JsonObject mine(JsonObject o, Req r) {
        String sid = o == null ? null : o.has("studentId") ? s(o, "studentId") : s(o, "userId");
        if (sid == null || !ids(parent(r)).contains(sid)) throw new Err("1005", "记录不存在");
        return o;
    }

    private static JsonObject found(JsonObject o) {
        if (o == null) throw new Err("1005", "记录不存在");
        return o;
    }

    private void checkCode(String tel, String captcha) {
        String code = captchas.get(tel);
        if (code == null || !(captcha.equals(code) || md5ok(tel, captcha))) throw new Err("1003", "验证码错误");
        captchas.remove(tel);
    }

    /** Login sends the MD5 of tel + code as hex; either case is taken. */
    private boolean md5ok(String tel, String captcha) {
        String code = captchas.get(tel);
        if (code == null) return false;
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest((tel + code).getBytes(UTF_8)))
                sb.append(String.format("%02x", b));
            return sb.toString().equalsIgnoreCase(captcha);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<String> ids(JsonObject parent) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : parent.getAsJsonArray("students")) l.add(e.getAsString());
        return l;
    }

    private static boolean readBy(JsonObject o, String sid) {
        return o.getAsJsonArray("readBy").contains(new JsonPrimitive(sid));
    }

    private static void markRead(JsonObject o, String sid) {
        if (!sid.isEmpty() && !readBy(o, sid)) o.getAsJsonArray("readBy").add(sid);
    }

    /** Newest first by key, then the page: "history" takes those older than time; count items (15 by default). */
    private static List<JsonObject> page(List<JsonObject> all, ToLongFunction<JsonObject> key, Req r, JsonObject out) {
        all.sort(Comparator.comparingLong(key).reversed());
        boolean history = "history".equals(r.p.get("operate"));
        long time = num(r.p.get("time"), 0);
        List<JsonObject> res = all.stream().filter(o -> !history || key.applyAsLong(o) < time)
                .limit(num(r.p.get("count"), 15)).collect(Collectors.toList());
        out.addProperty("beginTime", res.isEmpty() ? time : key.applyAsLong(res.get(res.size() - 1)));
        out.addProperty("endTime", res.isEmpty() ? time : key.applyAsLong(res.get(0)));
        return res;
    }

    private static List<JsonObject> desc(List<JsonObject> l, String key) {
        l.sort(Comparator.comparingLong((JsonObject o) -> l(o, key)).reversed());
        return l;
    }

    private JsonObject find(String array, String key, String value) {
        List<JsonObject> l = where(array, o -> value != null && value.equals(s(o, key)));
        return l.isEmpty() ? null : l.get(0);
    }

    private List<JsonObject> where(String array, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : st.getAsJsonArray(array)) if (p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    private static <T> JsonArray arr(Collection<T> l, Function<T, JsonElement> f) {
        JsonArray a = new JsonArray();
        for (T t : l) a.add(f.apply(t));
        return a;
    }

    /** A copy without the given keys. */
    private static JsonObject strip(JsonObject o, String... keys) {
        JsonObject c = o.deepCopy();
        for (String k : keys) c.remove(k);
        return c;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            String k = (String) kv[i];
            Object v = kv[i + 1];
            if (v == null) o.add(k, JsonNull.INSTANCE);
            else if (v instanceof JsonElement e) o.add(k, e);
            else if (v instanceof Number n) o.addProperty(k, n);
            else if (v instanceof Boolean b) o.addProperty(k, b);
            else o.addProperty(k, v.toString());
        }
        return o;
    }

    static String s(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static long l(JsonObject o, String k) {
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? 0 : o.get(k).getAsLong();
    }

    private static long num(String v, long dflt) {
        return v == null || v.isEmpty() ? dflt : Long.parseLong(v);
    }

    private static String need(Req r, String k) {
        String v = r.p.get(k);
        if (v == null || v.isEmpty()) throw new Err("1001", "缺少参数: " + k);
        return v;
    }

    private static long now() {
        return System.currentTimeMillis();
    }

    private static double round1(double d) {
        return Math.round(d * 10) / 10.0;
    }

    private static long dayStart(long millis) {
        ZoneId z = ZoneId.systemDefault();
        return java.time.Instant.ofEpochMilli(millis).atZone(z).toLocalDate().atStartOfDay(z).toInstant().toEpochMilli();
    }


    /** Seed times: "@<n>d[HH:mm]" a day from today (at that time), "@<n>h" / "@<n>m" from now, to epoch millis. */
    private static JsonElement resolve(JsonElement e) {
        if (e == null) return JsonNull.INSTANCE;
        if (e.isJsonObject()) for (String k : new ArrayList<>(e.getAsJsonObject().keySet()))
            e.getAsJsonObject().add(k, resolve(e.getAsJsonObject().get(k)));
        else if (e.isJsonArray()) for (int i = 0; i < e.getAsJsonArray().size(); i++)
            e.getAsJsonArray().set(i, resolve(e.getAsJsonArray().get(i)));
        else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            Matcher m = REL.matcher(e.getAsString());
            if (!m.matches()) return e;
            long n = Long.parseLong(m.group(1)), now = now();
            return new JsonPrimitive(switch (m.group(2)) {
                case "h" -> now + n * 3_600_000L;
                case "m" -> now + n * 60_000L;
                default -> LocalDate.now().plusDays(n).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli()
                        + (m.group(3) == null ? 0 : Long.parseLong(m.group(3)) * 3_600_000L + Long.parseLong(m.group(4)) * 60_000L);
            });
        }
        return e;
    }

    /** A copy of an answer with the stand-in's own /files/ and /pages/ paths made absolute. */
    private JsonElement abs(JsonElement e) {
        if (e == null || e.isJsonNull()) return JsonNull.INSTANCE;
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), abs(en.getValue())));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(x -> a.add(abs(x)));
            return a;
        }
        String v = e.getAsJsonPrimitive().isString() ? e.getAsString() : "";
        return v.startsWith("/files/") || v.startsWith("/pages/") ? new JsonPrimitive(url() + v.substring(1)) : e;
    }
}
