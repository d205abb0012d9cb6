// Stand-in for the app's backend server, which cannot be had: the in-memory store. It is seeded
// from stubs/server/data.json and keeps students, sessions, progress, comments, answers, queues and
// entitlements while the server runs. Entitlements come only from the test hooks below.
package com.ralsanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.imageio.ImageIO;

public class Store {

    public static class Student {
        int id;
        String phone = "";
        String email = "";
        String fullName = "";
        String username = "";
        int depId;
        int classId;
        int cityId;
        String schoolName = "";
        int schoolId;
        String image = "";
        String referal = "";
        String telecom = "";
        String parentalRequestStatus = "";
        String token = "";
        String sessionId = "";
        String deviceId = "";
        String lockedDevice = "";
        Map<Integer, JsonObject> progress = new HashMap<>();
        Map<Integer, Double> scores = new HashMap<>();
        Set<Integer> readNotifications = new HashSet<>();
        Set<Integer> deletedNotifications = new HashSet<>();
        List<JsonObject> bills = new ArrayList<>();
        Set<Integer> courseIds = new HashSet<>();
        Set<String> books = new HashSet<>();
        List<JsonObject> downloads = new ArrayList<>();
        List<JsonObject> chatHistory = new ArrayList<>();
        int chatTries;
    }

    static final SimpleDateFormat DATE = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    final String base;
    final JsonObject data;
    final File outbox;
    final Map<String, byte[]> media = new HashMap<>();
    final Map<String, byte[]> pdfs = new HashMap<>();
    final Map<Integer, JsonObject> courses = new LinkedHashMap<>();
    final Map<Integer, JsonObject> lessons = new LinkedHashMap<>();
    final List<Student> students = new ArrayList<>();
    final Map<String, String> smsCodes = new HashMap<>();
    final List<JsonObject> courseComments = new ArrayList<>();
    final List<JsonObject> lessonComments = new ArrayList<>();
    final List<JsonObject> answers = new ArrayList<>();
    final List<JsonObject> queue = new ArrayList<>();
    final Map<String, Integer> adViews = new HashMap<>();
    final SecureRandom random = new SecureRandom();
    int nextId = 1;

    Store(File dataFile, String base) throws IOException {
        this.base = base;
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("{base}", base)).getAsJsonObject();
        File dir = dataFile.getAbsoluteFile().getParentFile();
        outbox = new File(dir, "outbox.txt");
        for (JsonElement e : data.getAsJsonArray("media")) {
            media.put(e.getAsString(), makeMedia(e.getAsString()));
        }
        for (JsonElement e : data.getAsJsonArray("pdfs")) {
            pdfs.put(e.getAsString(), makePdf(e.getAsString()));
        }
        for (JsonElement c : data.getAsJsonArray("courses")) {
            JsonObject course = c.getAsJsonObject();
            courses.put(course.get("id").getAsInt(), course);
            for (JsonElement ch : course.getAsJsonArray("chapters")) {
                JsonObject chapter = ch.getAsJsonObject();
                for (JsonElement l : chapter.getAsJsonArray("lessons")) {
                    JsonObject lesson = l.getAsJsonObject();
                    lesson.addProperty("course_id", course.get("id").getAsString());
                    lesson.addProperty("chapter_id", chapter.get("chapter_id").getAsString());
                    lesson.addProperty("groupSectionID", chapter.get("chapter_title").getAsString());
                    lessons.put(lesson.get("id").getAsInt(), lesson);
                }
            }
        }
        for (JsonElement e : data.getAsJsonArray("students")) {
            JsonObject o = e.getAsJsonObject();
            Student s = new Student();
            s.id = o.get("studentID").getAsInt();
            s.phone = o.get("phone").getAsString();
            s.fullName = o.get("fullName").getAsString();
            s.username = o.get("username").getAsString();
            s.email = o.get("email").getAsString();
            s.depId = o.get("depId").getAsInt();
            s.classId = o.get("classId").getAsInt();
            s.cityId = o.get("city_id").getAsInt();
            s.schoolName = o.get("school_name").getAsString();
            s.schoolId = o.get("school_id").getAsInt();
            s.parentalRequestStatus = o.get("parentalRequestStatus").getAsString();
            s.lockedDevice = o.has("locked_device") ? o.get("locked_device").getAsString() : "";
            s.referal = "REF" + s.id;
            students.add(s);
            nextId = Math.max(nextId, s.id + 1);
        }
        for (JsonElement e : data.getAsJsonArray("course_comments")) {
            JsonObject o = e.getAsJsonObject().deepCopy();
            o.addProperty("discussionId", nextId++);
            courseComments.add(o);
        }
        for (JsonElement e : data.getAsJsonArray("contest_answers")) {
            answers.add(e.getAsJsonObject().deepCopy());
        }
    }

    // A small solid picture for a .png, else bytes for a "video" of three seconds at the player
    // stand-in's nominal rate (so a lesson's start, middle and end can be reached), made here so
    // nothing is downloaded.
    static byte[] makeMedia(String name) throws IOException {
        if (name.endsWith(".png")) {
            BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            return out.toByteArray();
        }
        byte[] bytes = new byte[375_000];
        byte[] head = ("\0\0\0\030ftypisom" + name).getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(head, 0, bytes, 0, Math.min(head.length, bytes.length));
        for (int i = head.length; i < bytes.length; i++) {
            bytes[i] = (byte) (i * 31 + name.length());
        }
        return bytes;
    }

    // A minimal valid one-page PDF showing its own name.
    static byte[] makePdf(String title) {
        String stream = "BT /F1 18 Tf 72 720 Td (" + title + ") Tj ET";
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 612 792] /Contents 4 0 R"
                        + " /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"
        };
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            offsets[i] = pdf.length();
            pdf.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            pdf.append(String.format("%010d 00000 n \n", offset));
        }
        pdf.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    // ---- Test-only hooks: the billing stand-in never grants anything by itself. ----

    public synchronized void grantPlan(String studentId, int days) {
        Student s = student(studentId);
        Date now = new Date();
        String amount = "0";
        for (JsonElement e : data.getAsJsonArray("price_list")) {
            JsonObject price = e.getAsJsonObject();
            if (price.get("days").getAsInt() == days && price.get("classId").getAsInt() == s.classId) {
                amount = price.get("amount").getAsString();
            }
        }
        JsonObject bill = new JsonObject();
        bill.addProperty("transId", nextId++);
        bill.addProperty("mobile", s.phone);
        bill.addProperty("datePaid", DATE.format(now));
        bill.addProperty("endDate", DATE.format(new Date(now.getTime() + days * 86400000L)));
        bill.addProperty("amount", amount);
        bill.addProperty("TranState", "Approved");
        bill.addProperty("Type", days + " days");
        s.bills.add(0, bill);
    }

    public synchronized void grantCourse(String studentId, int courseId) {
        student(studentId).courseIds.add(courseId);
    }

    public synchronized void grantBook(String studentId, String bookId) {
        student(studentId).books.add(bookId);
    }

    public synchronized void grantChatTries(String studentId, int n) {
        student(studentId).chatTries += n;
    }

    public synchronized String lastSmsCode(String phone) {
        return smsCodes.get(phone);
    }

    // ---- Helpers used by the endpoints. ----

    Student student(String id) {
        for (Student s : students) {
            if (String.valueOf(s.id).equals(id)) {
                return s;
            }
        }
        return null;
    }

    Student byToken(String token) {
        for (Student s : students) {
            if (!s.token.isEmpty() && s.token.equals(token)) {
                return s;
            }
        }
        return null;
    }

    String newSmsCode(String phone) {
        String code = String.valueOf(1000 + random.nextInt(9000));
        smsCodes.put(phone, code);
        System.out.println("[stubserver] SMS to " + phone + ": " + code);
        try (Writer w = new FileWriter(outbox, true)) {
            w.write(phone + " " + code + "\n");
        } catch (IOException e) {
            System.out.println("[stubserver] cannot write " + outbox + ": " + e.getMessage());
        }
        return code;
    }

    Student login(Student s) {
        s.token = UUID.randomUUID().toString();
        s.sessionId = UUID.randomUUID().toString();
        s.deviceId = UUID.randomUUID().toString();
        return s;
    }

    Student newStudent(String phone, String email) {
        Student s = new Student();
        s.id = nextId++;
        s.phone = phone;
        s.email = email;
        s.username = phone;
        JsonObject firstClass = data.getAsJsonArray("class_list").get(0).getAsJsonObject();
        s.classId = firstClass.get("classId").getAsInt();
        s.depId = firstClass.get("depId").getAsInt();
        s.cityId = data.getAsJsonArray("city_list").get(0).getAsJsonObject().get("id").getAsInt();
        s.referal = "REF" + s.id;
        students.add(s);
        return s;
    }

    String planEndDate(Student s) {
        return s.bills.isEmpty() ? "" : s.bills.get(0).get("endDate").getAsString();
    }

    boolean hasPlan(Student s) {
        String end = planEndDate(s);
        return !end.isEmpty() && end.compareTo(DATE.format(new Date())) > 0;
    }

    boolean canWatch(Student s, int courseId) {
        return hasPlan(s) || s.courseIds.contains(courseId);
    }

    String cityName(int cityId) {
        for (JsonElement e : data.getAsJsonArray("city_list")) {
            if (e.getAsJsonObject().get("id").getAsInt() == cityId) {
                return e.getAsJsonObject().get("name").getAsString();
            }
        }
        return "";
    }

    JsonObject classOf(int classId) {
        for (JsonElement e : data.getAsJsonArray("class_list")) {
            if (e.getAsJsonObject().get("classId").getAsInt() == classId) {
                return e.getAsJsonObject();
            }
        }
        return new JsonObject();
    }

    JsonObject userJson(Student s) {
        JsonObject u = new JsonObject();
        u.addProperty("studentID", s.id);
        u.addProperty("token", s.token);
        u.addProperty("session_id", s.sessionId);
        u.addProperty("device_id", s.deviceId);
        u.addProperty("fullName", s.fullName);
        u.addProperty("username", s.username);
        u.addProperty("email", s.email);
        u.addProperty("phone", s.phone);
        u.addProperty("image", s.image.isEmpty() ? "" : base + "media/" + s.image);
        u.addProperty("invite_referal", s.referal);
        u.addProperty("depId", s.depId);
        u.addProperty("classId", s.classId);
        u.addProperty("city_id", s.cityId);
        u.addProperty("cityName", cityName(s.cityId));
        u.addProperty("school_name", s.schoolName);
        u.addProperty("telecom", s.telecom);
        u.addProperty("EnableHortel", data.get("EnableHortel").getAsString());
        u.addProperty("parentalRequestStatus", s.parentalRequestStatus);
        u.addProperty("invoice_status", hasPlan(s) ? 1 : 0);
        JsonObject invoice = new JsonObject();
        invoice.addProperty("plan_end_date", planEndDate(s));
        JsonArray ids = new JsonArray();
        for (int id : s.courseIds) {
            ids.add(id);
        }
        invoice.add("course_ids", ids);
        u.add("invoice_data", invoice);
        return u;
    }

    static String now() {
        return DATE.format(new Date());
    }
}
