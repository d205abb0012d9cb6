// Stand-in for the app's backend server, which cannot be had: the UserService endpoints that the app
// calls. Each public method is the endpoint of the same name; answers are computed from the
// Store. Payments are a billing service and always answer unpaid.
package com.ralsanor.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.ralsanor.stubserver.StubServer.Req;
import com.ralsanor.stubserver.Store.Student;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Api {

    private static final String[] LESSON_KEYS = {"description", "", "duration", "0", "Source", "Vimeo",
            "video_dump_id", "0", "Wistia_id_hashed", "", "publit_id_hashed", "", "wistia_link", "",
            "SOMTEL_AWS_Link", "", "publit_link", "", "extension", "", "lesson_type", "video", "pdf_link", "",
            "vdocipher_id", "", "video_url", "", "antmediaServerVideo", "", "dropbox_share_link", ""};

    private final Store store;

    Api(Store store) {
        this.store = store;
    }

    // ---- Answers ----

    private static JsonObject answer(int status, String message, JsonElement result) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        if (result != null) {
            o.add("result", result);
        }
        return o;
    }

    private static JsonObject ok(JsonElement result) {
        return answer(1, "Success", result);
    }

    static JsonObject fail(String message) {
        return answer(0, message, null);
    }

    private static JsonObject expired() {
        return answer(-10, "Your session has expired, please log in again", null);
    }

    private static JsonObject unpaid() {
        return fail("Payment was not completed: the billing service did not confirm it");
    }

    // The student whose current token the request carries, or null when the token is stale.
    private Student auth(Req r) {
        Student s = store.byToken(r.get("token"));
        if (s == null || (!r.get("studentID").isEmpty() && !r.get("studentID").equals(String.valueOf(s.id)))) {
            return null;
        }
        return s;
    }

    private static JsonArray array(Iterable<? extends JsonElement> items) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            a.add(e);
        }
        return a;
    }

    private JsonArray list(String key) {
        return store.data.getAsJsonArray(key).deepCopy();
    }

    static int toInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    // ---- Login, session, profile ----

    public JsonObject send_sms(Req r) {
        if (r.get("phone").isEmpty()) {
            return fail("Enter your phone number");
        }
        store.newSmsCode(r.get("phone"));
        return answer(1, "Verification code sent", null);
    }

    public JsonObject phone_login(Req r) {
        Student s = null;
        if ("google".equals(r.get("login_type"))) {
            if (r.get("email").isEmpty()) {
                return fail("The Google account has no email");
            }
            for (Student t : store.students) {
                if (t.email.equalsIgnoreCase(r.get("email"))) {
                    s = t;
                }
            }
            if (s == null) {
                s = store.newStudent("", r.get("email"));
                s.username = r.get("email");
            }
        } else {
            String code = store.smsCodes.get(r.get("phone"));
            if (code == null || !code.equals(r.get("verify_code"))) {
                return fail("The verification code is not correct");
            }
            store.smsCodes.remove(r.get("phone"));
            for (Student t : store.students) {
                if (t.phone.equals(r.get("phone"))) {
                    s = t;
                }
            }
            if (s == null) {
                s = store.newStudent(r.get("phone"), r.get("email"));
            }
        }
        // An account locked to one device (by support) answers "device changed" (3) on any other.
        if (!s.lockedDevice.isEmpty() && !s.lockedDevice.equals(r.get("device_id"))) {
            return answer(3, "This account is locked to another device", null);
        }
        s.telecom = r.get("telecom");
        store.login(s);
        return answer(1, "Logged in", store.userJson(s));
    }

    public JsonObject check_device_and_session(Req r) {
        Student s = store.student(r.get("studentID"));
        JsonObject result = new JsonObject();
        result.addProperty("studentID", r.get("studentID"));
        if (s != null && s.deviceId.equals(r.get("device_id")) && s.sessionId.equals(r.get("session_id"))) {
            return answer(1, "Session is valid", result);
        }
        return answer(0, "You have logged in from a new device", result);
    }

    public JsonObject get_profile(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        if (!r.get("telecom").isEmpty()) {
            s.telecom = r.get("telecom");
        }
        return ok(store.userJson(s));
    }

    private JsonObject updateStudent(Student s, Req r) {
        if (r.fields.containsKey("classId") && store.classOf(r.getInt("classId")).size() == 0) {
            return fail("Unknown class");
        }
        if (r.fields.containsKey("fullname")) {
            s.fullName = r.get("fullname");
        }
        if (r.fields.containsKey("email")) {
            s.email = r.get("email");
        }
        if (r.fields.containsKey("depId")) {
            s.depId = r.getInt("depId");
        }
        if (r.fields.containsKey("classId")) {
            s.classId = r.getInt("classId");
        }
        if (r.fields.containsKey("city_id")) {
            s.cityId = r.getInt("city_id");
        }
        if (r.fields.containsKey("school_name")) {
            s.schoolName = r.get("school_name");
        }
        if (!r.get("profilePic").isEmpty() && store.media.containsKey(r.get("profilePic"))) {
            s.image = r.get("profilePic");
        }
        return answer(1, "Profile updated", store.userJson(s));
    }

    public JsonObject update_profile(Req r) {
        Student s = auth(r);
        return s == null ? expired() : updateStudent(s, r);
    }

    public JsonObject media_upload(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        byte[] file = r.files.get("mediafile");
        if (file == null) {
            return fail("No file was sent");
        }
        String name = "upload" + store.nextId++ + "-" + r.fileNames.get("mediafile").replaceAll("[^A-Za-z0-9._-]", "_");
        store.media.put(name, file);
        JsonObject result = new JsonObject();
        result.addProperty("file_url", store.base + "media/" + name);
        result.addProperty("file_name", name);
        return answer(1, "File uploaded", result);
    }

    public JsonObject delete_account(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        store.students.remove(s);
        return answer(1, "Your account has been deleted", null);
    }

    public JsonObject activate_student_parent(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        s.parentalRequestStatus = "Accepted";
        JsonObject result = new JsonObject();
        result.addProperty("parentalRequestStatus", s.parentalRequestStatus);
        return answer(1, "Parent request accepted", result);
    }

    // ---- Base data ----

    public JsonObject get_basedata(Req r) {
        JsonObject result = new JsonObject();
        result.add("app_settings", list("app_settings"));
        result.add("class_list", list("class_list"));
        result.add("dep_list", list("dep_list"));
        result.add("city_list", list("city_list"));
        return ok(result);
    }

    public JsonObject get_classes(Req r) {
        JsonArray result = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("class_list")) {
            JsonObject c = new JsonObject();
            c.add("classId", e.getAsJsonObject().get("classId"));
            c.add("classDesc", e.getAsJsonObject().get("classDesc"));
            result.add(c);
        }
        return ok(result);
    }

    public JsonObject get_all_exam_years(Req r) {
        return ok(list("exam_years"));
    }

    public JsonObject get_announcement(Req r) {
        JsonArray result = new JsonArray();
        result.add(store.data.getAsJsonObject("announcement").deepCopy());
        return ok(result);
    }

    // ---- Courses and lessons ----

    private JsonObject lessonJson(Student s, JsonObject lesson) {
        JsonObject l = lesson.deepCopy();
        for (int i = 0; i < LESSON_KEYS.length; i += 2) {
            if (!l.has(LESSON_KEYS[i])) {
                l.addProperty(LESSON_KEYS[i], LESSON_KEYS[i + 1]);
            }
        }
        l.addProperty("lessonNo", l.get("id").getAsString());
        if (l.has("file")) {
            String url = store.base + "media/" + l.remove("file").getAsString();
            l.addProperty("antmediaServerVideo", url);
            l.addProperty("dropbox_share_link", url);
            if (!l.has("downloadDumpId")) {
                l.addProperty("downloadDumpId", l.get("id").getAsString());
            }
        } else if (!l.has("downloadDumpId")) {
            l.addProperty("downloadDumpId", "0");
        }
        JsonObject progress = s.progress.get(l.get("id").getAsInt());
        l.addProperty("progressStatus", progress == null ? "Active" : progress.get("progressStatus").getAsString());
        l.addProperty("secondWatching", progress == null ? 0 : progress.get("secondWatching").getAsInt());
        return l;
    }

    private JsonArray courseLessons(Student s, JsonObject course) {
        JsonArray result = new JsonArray();
        for (JsonElement ch : course.getAsJsonArray("chapters")) {
            for (JsonElement l : ch.getAsJsonObject().getAsJsonArray("lessons")) {
                result.add(lessonJson(s, l.getAsJsonObject()));
            }
        }
        return result;
    }

    private JsonObject commentJson(JsonObject c) {
        JsonObject o = c.deepCopy();
        Student author = store.student(c.get("studentID").getAsString());
        o.addProperty("username", author == null ? "" : author.fullName.isEmpty() ? author.username : author.fullName);
        o.addProperty("profilePic", author == null || author.image.isEmpty() ? "" : store.base + "media/" + author.image);
        return o;
    }

    private JsonArray courseComments(int courseId) {
        JsonArray result = new JsonArray();
        for (JsonObject c : store.courseComments) {
            if (c.get("course_id").getAsInt() == courseId) {
                result.add(commentJson(c));
            }
        }
        return result;
    }

    private JsonObject courseJson(Student s, JsonObject course) {
        JsonObject c = new JsonObject();
        for (String key : new String[]{"id", "courseName", "shortDescription", "description", "instructorId",
                "classId", "instructorName", "instructorAvatar", "videoUrl", "thumbnail", "thumbnail_url",
                "video_dump_id", "price"}) {
            c.add(key, course.get(key));
        }
        JsonObject cls = store.classOf(course.get("classId").getAsInt());
        c.add("className", cls.get("className"));
        c.add("classDesc", cls.get("classDesc"));
        JsonArray lessons = courseLessons(s, course);
        int watched = 0;
        int seconds = 0;
        for (JsonElement e : lessons) {
            JsonObject l = e.getAsJsonObject();
            if (l.get("progressStatus").getAsString().equalsIgnoreCase("watched")) {
                watched++;
            }
            seconds += toInt(l.get("duration").getAsString());
        }
        c.add("lessons", lessons);
        c.add("comments", courseComments(course.get("id").getAsInt()));
        c.addProperty("lesson_count", lessons.size());
        c.addProperty("chapter_count", course.getAsJsonArray("chapters").size());
        c.addProperty("percentage", lessons.size() == 0 ? 0 : watched * 100 / lessons.size());
        c.addProperty("course_duration", String.valueOf(seconds));
        return c;
    }

    private List<JsonObject> enrolled(Student s) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject c : store.courses.values()) {
            if (c.get("classId").getAsInt() == s.classId) {
                result.add(c);
            }
        }
        return result;
    }

    private List<JsonObject> recommended(Student s, int depId) {
        List<JsonObject> enrolled = enrolled(s);
        List<JsonObject> result = new ArrayList<>();
        for (JsonObject c : store.courses.values()) {
            JsonObject cls = store.classOf(c.get("classId").getAsInt());
            if (!enrolled.contains(c) && cls.has("depId") && cls.get("depId").getAsInt() == depId) {
                result.add(c);
            }
        }
        return result;
    }

    private JsonArray coursesJson(Student s, List<JsonObject> courses) {
        JsonArray result = new JsonArray();
        for (JsonObject c : courses) {
            result.add(courseJson(s, c));
        }
        return result;
    }

    public JsonObject get_course_data(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        int depId = r.get("depId").isEmpty() ? s.depId : r.getInt("depId");
        JsonObject result = new JsonObject();
        result.add("enroll_courses", coursesJson(s, enrolled(s)));
        result.add("recommend_courses", coursesJson(s, recommended(s, depId)));
        return ok(result);
    }

    public JsonObject get_enrol_courses(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonObject o = ok(coursesJson(s, enrolled(s)));
        o.addProperty("invoice_status", store.hasPlan(s) ? 1 : 0);
        return o;
    }

    public JsonObject get_recommend_courses(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonObject o = ok(coursesJson(s, recommended(s, r.get("depId").isEmpty() ? s.depId : r.getInt("depId"))));
        o.addProperty("invoice_status", store.hasPlan(s) ? 1 : 0);
        return o;
    }

    public JsonObject get_course_details(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonObject course = store.courses.get(r.getInt("course_id"));
        if (course == null) {
            return fail("Course not found");
        }
        JsonObject result = courseJson(s, course);
        JsonArray chapters = new JsonArray();
        for (JsonElement e : course.getAsJsonArray("chapters")) {
            JsonObject ch = new JsonObject();
            ch.add("chapter_id", e.getAsJsonObject().get("chapter_id"));
            ch.add("chapter_title", e.getAsJsonObject().get("chapter_title"));
            chapters.add(ch);
        }
        result.add("chapters", chapters);
        JsonObject live = course.has("live_lesson") ? course.getAsJsonObject("live_lesson").deepCopy() : new JsonObject();
        if (!live.has("video_url")) {
            live.addProperty("video_url", "");
        }
        live.addProperty("course_id", course.get("id").getAsString());
        result.add("live_lesson", live);
        return ok(result);
    }

    public JsonObject save_lesson_progress(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonObject lesson = store.lessons.get(r.getInt("lessonId"));
        if (lesson == null) {
            return fail("Lesson not found");
        }
        JsonObject progress = new JsonObject();
        progress.addProperty("progressStatus", r.get("progressStatus"));
        progress.addProperty("secondWatching", r.getInt("secondWatching"));
        s.progress.put(r.getInt("lessonId"), progress);
        return answer(1, "Progress saved", courseLessons(s, store.courses.get(lesson.get("course_id").getAsInt())));
    }

    // ---- Comments ----

    public JsonObject save_comment(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        int courseId = r.getInt("course_id");
        if (!store.courses.containsKey(courseId) || r.get("comment").trim().isEmpty()) {
            return fail("Write a comment on an existing course");
        }
        JsonObject mine = null;
        for (JsonObject c : store.courseComments) {
            if (c.get("course_id").getAsInt() == courseId && c.get("studentID").getAsInt() == s.id) {
                mine = c;
            }
        }
        if (mine == null) {
            mine = new JsonObject();
            mine.addProperty("discussionId", store.nextId++);
            mine.addProperty("course_id", courseId);
            mine.addProperty("studentID", s.id);
            store.courseComments.add(mine);
        }
        mine.addProperty("comment", r.get("comment"));
        mine.addProperty("dateCommented", Store.now());
        return answer(1, "Comment saved", courseComments(courseId));
    }

    private JsonArray lessonComments(int lessonId) {
        JsonArray result = new JsonArray();
        for (JsonObject c : store.lessonComments) {
            if (c.get("lessonId").getAsInt() == lessonId && c.get("parent_commentId").getAsString().equals("0")) {
                JsonObject o = commentJson(c);
                JsonArray replies = new JsonArray();
                for (JsonObject reply : store.lessonComments) {
                    if (reply.get("parent_commentId").getAsString().equals(c.get("commentId").getAsString())) {
                        JsonObject ro = commentJson(reply);
                        ro.add("reply_list", new JsonArray());
                        replies.add(ro);
                    }
                }
                o.add("reply_list", replies);
                result.add(o);
            }
        }
        return result;
    }

    private JsonObject addLessonComment(Req r, String parentId) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        int lessonId = r.getInt("lesson_id");
        if (!store.lessons.containsKey(lessonId) || r.get("comment").trim().isEmpty()) {
            return fail("Write a comment on an existing lesson");
        }
        boolean parentFound = parentId.equals("0");
        for (JsonObject c : store.lessonComments) {
            parentFound |= c.get("commentId").getAsString().equals(parentId) && c.get("lessonId").getAsInt() == lessonId;
        }
        if (!parentFound) {
            return fail("The comment you reply to does not exist");
        }
        JsonObject c = new JsonObject();
        c.addProperty("commentId", store.nextId++);
        c.addProperty("studentID", s.id);
        c.addProperty("lessonId", lessonId);
        c.addProperty("comment", r.get("comment"));
        c.addProperty("dateCommented", Store.now());
        c.addProperty("parent_commentId", parentId);
        store.lessonComments.add(c);
        return answer(1, "Comment saved", lessonComments(lessonId));
    }

    public JsonObject get_lesson_comment(Req r) {
        return auth(r) == null ? expired() : ok(lessonComments(r.getInt("lesson_id")));
    }

    public JsonObject save_lesson_comment(Req r) {
        return addLessonComment(r, "0");
    }

    public JsonObject reply_comment(Req r) {
        return addLessonComment(r, String.valueOf(r.getInt("parent_commentId")));
    }

    // ---- Offline download queue ----

    public JsonObject save_download_queue(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonObject lesson = store.lessons.get(r.getInt("lessonId"));
        if (lesson == null) {
            return fail("Lesson not found");
        }
        if (!store.canWatch(s, lesson.get("course_id").getAsInt())) {
            return fail("Subscribe to a plan or buy this course to download its lessons");
        }
        for (JsonObject q : store.queue) {
            if (q.get("studentID").getAsInt() == s.id && q.get("lessonId").getAsString().equals(lesson.get("id").getAsString())
                    && q.get("status").getAsString().equals("wait")) {
                return fail("This lesson is already in your download queue");
            }
        }
        JsonObject q = new JsonObject();
        q.addProperty("id", String.valueOf(store.nextId++));
        q.addProperty("studentID", s.id);
        q.addProperty("lessonId", lesson.get("id").getAsString());
        q.addProperty("lesson_title", lesson.get("title").getAsString());
        q.addProperty("status", "wait");
        q.addProperty("lesson_duration", lesson.get("duration").getAsString());
        q.addProperty("course_id", lesson.get("course_id").getAsString());
        q.addProperty("chapter_id", lesson.get("chapter_id").getAsString());
        store.queue.add(q);
        JsonObject result = new JsonObject();
        result.add("id", q.get("id"));
        return answer(1, "Added to the download queue", result);
    }

    public JsonObject get_downloadqueue_list(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonArray result = new JsonArray();
        for (JsonObject q : store.queue) {
            if (q.get("studentID").getAsInt() == s.id) {
                result.add(q);
            }
        }
        return ok(result);
    }

    private JsonObject queueEntry(String id) {
        for (JsonObject q : store.queue) {
            if (q.get("id").getAsString().equals(id)) {
                return q;
            }
        }
        return null;
    }

    public JsonObject update_downloadstatus(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonObject q = queueEntry(r.get("queue_id"));
        if (q == null || q.get("studentID").getAsInt() != s.id) {
            return fail("No such download");
        }
        q.addProperty("status", r.get("status"));
        return answer(1, "Download status saved", null);
    }

    public JsonObject delete_download_queue(Req r) {
        JsonObject q = queueEntry(r.get("id"));
        if (q == null) {
            return fail("No such download");
        }
        store.queue.remove(q);
        return answer(1, "Removed from the download queue", null);
    }

    public JsonObject save_downloadinfo(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonObject d = new JsonObject();
        d.addProperty("course_id", r.get("course_id"));
        d.addProperty("lessonId", r.get("lessonId"));
        d.addProperty("date", Store.now());
        s.downloads.add(d);
        return answer(1, "Download saved", null);
    }

    // ---- Quizzes ----

    private List<JsonObject> quizChapters(int courseId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : store.data.getAsJsonArray("quizzes")) {
            if (e.getAsJsonObject().get("course_id").getAsInt() == courseId) {
                result.add(e.getAsJsonObject());
            }
        }
        return result;
    }

    private JsonObject question(int questionId) {
        for (JsonElement ch : store.data.getAsJsonArray("quizzes")) {
            for (JsonElement ex : ch.getAsJsonObject().getAsJsonArray("exercises")) {
                for (JsonElement q : ex.getAsJsonObject().getAsJsonArray("questions")) {
                    if (q.getAsJsonObject().get("question_id").getAsInt() == questionId) {
                        return q.getAsJsonObject();
                    }
                }
            }
        }
        return null;
    }

    public JsonObject get_quizdata(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonArray result = new JsonArray();
        for (JsonObject chapter : quizChapters(r.getInt("courseId"))) {
            JsonObject ch = new JsonObject();
            ch.add("chapter_id", chapter.get("chapter_id"));
            ch.add("chapter_title", chapter.get("chapter_title"));
            JsonArray exercises = new JsonArray();
            double chapterSum = 0;
            // status means unlocked: the first exercise and question are, each next one once the
            // one before it is done; a question not yet played has a null result_score.
            boolean unlocked = true;
            for (JsonElement e : chapter.getAsJsonArray("exercises")) {
                JsonObject exercise = e.getAsJsonObject();
                JsonArray questions = new JsonArray();
                double sum = 0;
                int done = 0;
                boolean exerciseUnlocked = unlocked;
                for (JsonElement qe : exercise.getAsJsonArray("questions")) {
                    JsonObject q = qe.getAsJsonObject();
                    Double score = s.scores.get(q.get("question_id").getAsInt());
                    JsonObject qo = new JsonObject();
                    qo.add("question_id", q.get("question_id"));
                    qo.add("question_title", q.get("question_title"));
                    qo.addProperty("status", unlocked);
                    qo.addProperty("result_score", score);
                    unlocked = score != null;
                    questions.add(qo);
                    if (score != null) {
                        sum += score;
                        done++;
                    }
                }
                JsonObject ex = new JsonObject();
                ex.add("exercise_id", exercise.get("exercise_id"));
                ex.add("exercise_title", exercise.get("exercise_title"));
                ex.addProperty("chapter_id", chapter.get("chapter_id").getAsString());
                ex.addProperty("status", exerciseUnlocked);
                ex.addProperty("result_score", done == 0 ? 0 : sum / done);
                ex.add("question_list", questions);
                exercises.add(ex);
                chapterSum += done == 0 ? 0 : sum / done;
            }
            ch.addProperty("result_score", exercises.size() == 0 ? 0 : chapterSum / exercises.size());
            ch.add("exercise_list", exercises);
            result.add(ch);
        }
        return ok(result);
    }

    public JsonObject get_questionsdata(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonObject q = question(r.getInt("question_id"));
        if (q == null) {
            return fail("Question not found");
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("sub_questions")) {
            JsonObject sub = e.getAsJsonObject().deepCopy();
            sub.add("question_id", q.get("question_id"));
            for (int i = 1; i <= 10; i++) {
                if (!sub.has("answer" + i)) {
                    sub.addProperty("answer" + i, "");
                }
            }
            result.add(sub);
        }
        return ok(result);
    }

    public JsonObject save_question_result(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        if (question(r.getInt("question_id")) == null) {
            return fail("Question not found");
        }
        double score;
        try {
            score = Double.parseDouble(r.get("score"));
        } catch (NumberFormatException e) {
            return fail("The score is not a number");
        }
        s.scores.put(r.getInt("question_id"), score);
        return answer(1, "Result saved", null);
    }

    public JsonObject get_quiz_video(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        if (!store.canWatch(s, r.getInt("courseId"))) {
            return fail("Buy a plan to watch the solution videos");
        }
        JsonArray result = new JsonArray();
        for (JsonObject chapter : quizChapters(r.getInt("courseId"))) {
            if (chapter.get("chapter_id").getAsInt() == r.getInt("chapter_id")) {
                for (JsonElement e : chapter.getAsJsonArray("videos")) {
                    JsonObject v = e.getAsJsonObject().deepCopy();
                    v.addProperty("video_url", store.base + "media/" + v.remove("file").getAsString());
                    result.add(v);
                }
            }
        }
        return ok(result);
    }

    // ---- Contests, exams, leaderboard ----

    private boolean answered(Student s, int questionId, String type) {
        for (JsonObject a : store.answers) {
            if (a.get("studentID").getAsInt() == s.id && a.get("questionID").getAsInt() == questionId
                    && (type == null || a.get("type").getAsString().equals(type))) {
                return true;
            }
        }
        return false;
    }

    private JsonObject nextQuestion(Req r, String key) {
        Student s = store.student(r.get("id"));
        if (s == null) {
            return fail("Unknown student");
        }
        int asked = 0;
        JsonObject next = null;
        for (JsonElement e : store.data.getAsJsonArray(key)) {
            if (answered(s, e.getAsJsonObject().get("que_id").getAsInt(), null)) {
                asked++;
            } else if (next == null) {
                next = e.getAsJsonObject().deepCopy();
            }
        }
        if (next == null) {
            return fail("No new question, come back later");
        }
        next.addProperty("Asked", asked);
        next.add("right_ans", next.get("ans" + next.get("true_ans").getAsInt()));
        JsonArray result = new JsonArray();
        result.add(next);
        return ok(result);
    }

    public JsonObject get_contest_question(Req r) {
        return nextQuestion(r, "contest_questions");
    }

    public JsonObject get_ramadaan_question(Req r) {
        return nextQuestion(r, "ramadan_questions");
    }

    public JsonObject qalamQuizend_lesson(Req r) {
        JsonArray result = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("contest_questions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("lesson_id").getAsString().equals(r.get("lessonId"))) {
                JsonObject o = q.deepCopy();
                o.add("right_ans", q.get("ans" + q.get("true_ans").getAsInt()));
                result.add(o);
            }
        }
        return result.size() == 0 ? answer(1, "No quiz for this lesson", new JsonPrimitive("")) : ok(result);
    }

    private void saveAnswer(Student s, int questionId, int testId, int trueAns, int yourAns, int schoolId, String type) {
        JsonObject a = new JsonObject();
        a.addProperty("studentID", s.id);
        a.addProperty("questionID", questionId);
        a.addProperty("test_id", testId);
        a.addProperty("true_ans", trueAns);
        a.addProperty("your_ans", yourAns);
        a.addProperty("school_id", schoolId);
        a.addProperty("type", type);
        store.answers.add(a);
    }

    public JsonObject save_contest_answer(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        int schoolId = r.get("school_id").isEmpty() ? s.schoolId : r.getInt("school_id");
        saveAnswer(s, r.getInt("questionID"), r.getInt("test_id"), r.getInt("true_ans"), r.getInt("your_ans"), schoolId, "contest");
        return answer(1, "Answer saved", null);
    }

    private static String[] items(String list) {
        String inner = list.replace("[", "").replace("]", "").trim();
        return inner.isEmpty() ? new String[0] : inner.split("\\s*,\\s*");
    }

    public JsonObject save_contest_answer_list(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        String[] questions = items(r.get("questionID"));
        String[] tests = items(r.get("test_id"));
        String[] trueAnswers = items(r.get("true_ans"));
        String[] yourAnswers = items(r.get("your_ans"));
        for (int i = 0; i < questions.length; i++) {
            saveAnswer(s, toInt(questions[i]), i < tests.length ? toInt(tests[i]) : 0,
                    i < trueAnswers.length ? toInt(trueAnswers[i]) : 0,
                    i < yourAnswers.length ? toInt(yourAnswers[i]) : -1, s.schoolId, r.get("type"));
        }
        return answer(1, questions.length + " answers saved", null);
    }

    public JsonObject check_school(Req r) {
        Student s = store.student(r.get("studentID"));
        return s == null ? fail("Unknown student") : answer(1, "Success", new JsonPrimitive(s.schoolId));
    }

    private int correct(JsonObject a) {
        return a.get("true_ans").getAsInt() == a.get("your_ans").getAsInt() ? 1 : 0;
    }

    public JsonObject get_ramadan_schools(Req r) {
        JsonArray result = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("schools")) {
            JsonObject school = e.getAsJsonObject().deepCopy();
            int score = 0;
            for (JsonObject a : store.answers) {
                if (a.get("school_id").getAsString().equals(school.get("id").getAsString())) {
                    score += correct(a);
                }
            }
            school.addProperty("score", String.valueOf(score));
            result.add(school);
        }
        return ok(result);
    }

    public JsonObject update_school(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        for (JsonElement e : store.data.getAsJsonArray("schools")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(r.get("schoolID"))) {
                s.schoolId = r.getInt("schoolID");
                s.schoolName = e.getAsJsonObject().get("name").getAsString();
                return answer(1, "School saved", new JsonPrimitive(s.schoolId));
            }
        }
        return answer(0, "Unknown school", new JsonPrimitive(0));
    }

    private String subjectName(int id) {
        for (JsonElement e : store.data.getAsJsonArray("exam_subjects")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject().get("courseName").getAsString();
            }
        }
        return "";
    }

    public JsonObject get_national_exam(Req r) {
        JsonArray result = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("national_exam")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("course_id").getAsString().equals(r.get("course_id"))
                    && q.get("exam_year_id").getAsString().equals(r.get("exam_year_id"))) {
                JsonObject o = q.deepCopy();
                o.addProperty("courseName", subjectName(q.get("course_id").getAsInt()));
                result.add(o);
            }
        }
        return result.size() == 0 ? answer(1, "No questions found", new JsonPrimitive("")) : ok(result);
    }

    public JsonObject get_courses(Req r) {
        JsonArray result = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("exam_subjects")) {
            JsonObject subject = e.getAsJsonObject();
            boolean hasQuestions = false;
            for (JsonElement q : store.data.getAsJsonArray("national_exam")) {
                hasQuestions |= q.getAsJsonObject().get("course_id").getAsInt() == subject.get("id").getAsInt()
                        && (r.get("exam_year_id").isEmpty()
                        || q.getAsJsonObject().get("exam_year_id").getAsString().equals(r.get("exam_year_id")));
            }
            if (subject.get("grade").getAsString().equalsIgnoreCase(r.get("grade")) && hasQuestions) {
                JsonObject o = new JsonObject();
                o.addProperty("id", subject.get("id").getAsString());
                o.add("courseName", subject.get("courseName"));
                result.add(o);
            }
        }
        return ok(result);
    }

    private List<JsonObject> parentQuestions(Student s, boolean unansweredOnly) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : store.data.getAsJsonArray("parent_questions")) {
            JsonObject q = e.getAsJsonObject();
            if (q.get("studentID").getAsInt() == s.id
                    && !(unansweredOnly && answered(s, q.get("Question_id").getAsInt(), "parent_question"))) {
                result.add(q);
            }
        }
        return result;
    }

    public JsonObject get_parent_generated_questions(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        List<JsonObject> questions = parentQuestions(s, false);
        return questions.isEmpty() ? answer(1, "No questions", new JsonPrimitive("")) : ok(array(questions));
    }

    public JsonObject check_parent_question_for_student(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        return ok(new JsonPrimitive(!parentQuestions(s, true).isEmpty()));
    }

    // Students ranked by correct contest, exam and quiz answers.
    public JsonObject get_leader_board_details(Req r) {
        List<JsonObject> rows = new ArrayList<>();
        for (Student s : store.students) {
            int correct = 0;
            int wrong = 0;
            for (JsonObject a : store.answers) {
                if (a.get("studentID").getAsInt() == s.id) {
                    correct += correct(a);
                    wrong += 1 - correct(a);
                }
            }
            if (correct + wrong > 0) {
                JsonObject row = new JsonObject();
                row.addProperty("fullname", s.fullName);
                row.addProperty("phone", s.phone);
                row.addProperty("school_name", s.schoolName);
                row.addProperty("cityName", store.cityName(s.cityId));
                row.addProperty("correct", correct);
                row.addProperty("wrong", wrong);
                rows.add(row);
            }
        }
        rows.sort((a, b) -> b.get("correct").getAsInt() - a.get("correct").getAsInt());
        return ok(array(rows));
    }

    // ---- Books and PDFs ----

    public JsonObject get_books(Req r) {
        return ok(list("books"));
    }

    public JsonObject get_book_courses(Req r) {
        JsonArray result = new JsonArray();
        for (JsonObject c : store.courses.values()) {
            if (c.get("classId").getAsString().equals(r.get("class_id"))) {
                JsonObject o = new JsonObject();
                o.addProperty("id", c.get("id").getAsString());
                o.add("courseName", c.get("courseName"));
                result.add(o);
            }
        }
        return ok(result);
    }

    public JsonObject get_course_pdfs(Req r) {
        JsonArray result = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("course_pdfs")) {
            if (e.getAsJsonObject().get("course_id").getAsString().equals(r.get("course_id"))) {
                result.add(e.deepCopy());
            }
        }
        return ok(result);
    }

    public JsonObject check_if_student_has_book(Req r) {
        Student s = store.student(r.get("studentID"));
        return s == null ? fail("Unknown student")
                : ok(new JsonPrimitive(s.books.contains(r.get("bookID"))));
    }

    public JsonObject check_if_student_has_course(Req r) {
        Student s = store.student(r.get("studentID"));
        return s == null ? fail("Unknown student")
                : ok(new JsonPrimitive(store.canWatch(s, r.getInt("courseID"))));
    }

    // ---- Plans, billing (the billing service answers unpaid) ----

    private JsonObject priceList(Req r, String key) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        String classId = r.get("class_Id").isEmpty() ? String.valueOf(s.classId) : r.get("class_Id");
        JsonArray prices = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray(key)) {
            if (e.getAsJsonObject().get("classId").getAsString().equals(classId)) {
                prices.add(e.deepCopy());
            }
        }
        JsonObject o = answer(1, "Success", null);
        o.add("price_list", prices);
        return o;
    }

    public JsonObject get_price_exchange(Req r) {
        return priceList(r, "price_list");
    }

    public JsonObject get_quiz_price(Req r) {
        return priceList(r, "quiz_price_list");
    }

    public JsonObject get_chatGPT_pricings(Req r) {
        JsonObject o = answer(1, "Success", null);
        o.add("price_list", list("chat_price_list"));
        return o;
    }

    public JsonObject get_course_pricelist(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        int depId = r.get("depId").isEmpty() ? s.depId : r.getInt("depId");
        JsonArray classes = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("class_list")) {
            JsonObject cls = e.getAsJsonObject();
            if (cls.get("depId").getAsInt() != depId) {
                continue;
            }
            JsonArray courses = new JsonArray();
            for (JsonObject c : store.courses.values()) {
                if (c.get("classId").getAsInt() == cls.get("classId").getAsInt()) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", c.get("id").getAsString());
                    o.add("price", c.get("price"));
                    o.add("courseName", c.get("courseName"));
                    courses.add(o);
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("classId", cls.get("classId").getAsString());
            row.add("classDesc", cls.get("classDesc"));
            row.add("course_list", courses);
            classes.add(row);
        }
        JsonObject result = new JsonObject();
        result.add("list", classes);
        return ok(result);
    }

    public JsonObject get_sponserlist(Req r) {
        return auth(r) == null ? expired() : ok(list("sponsors"));
    }

    public JsonObject get_billhistory(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        return s.bills.isEmpty() ? fail("No billing found") : ok(array(s.bills));
    }

    public JsonObject process_payment_withSponser(Req r) {
        return unpaid();
    }

    public JsonObject process_quiz_payment(Req r) {
        return unpaid();
    }

    public JsonObject process_books_payment(Req r) {
        return unpaid();
    }

    public JsonObject process_chatGPT_payment(Req r) {
        return unpaid();
    }

    public JsonObject process_course_payment(Req r) {
        return unpaid();
    }

    public JsonObject process_ramadan_payment(Req r) {
        JsonObject o = unpaid();
        o.add("result", unpaid());
        return o;
    }

    public JsonObject create_edahab_invoice(Req r) {
        return unpaid();
    }

    public JsonObject create_stripe_payment_intent(Req r) {
        return unpaid();
    }

    // ---- Notifications ----

    public JsonObject get_notification(Req r) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        JsonArray result = new JsonArray();
        for (JsonElement e : store.data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject().deepCopy();
            int id = n.get("id").getAsInt();
            if (!s.deletedNotifications.contains(id)) {
                n.addProperty("read_flag", s.readNotifications.contains(id) ? 0 : 1);
                result.add(n);
            }
        }
        return ok(result);
    }

    private JsonObject markNotification(Req r, boolean delete) {
        Student s = auth(r);
        if (s == null) {
            return expired();
        }
        int id = r.getInt("noti_id");
        boolean found = false;
        for (JsonElement e : store.data.getAsJsonArray("notifications")) {
            found |= e.getAsJsonObject().get("id").getAsInt() == id && !s.deletedNotifications.contains(id);
        }
        if (!found) {
            return fail("Notification not found");
        }
        (delete ? s.deletedNotifications : s.readNotifications).add(id);
        return answer(1, delete ? "Notification deleted" : "Notification read", null);
    }

    public JsonObject read_notification(Req r) {
        return markNotification(r, false);
    }

    public JsonObject del_notification(Req r) {
        return markNotification(r, true);
    }

    // ---- Ads ----

    public JsonObject get_adlist(Req r) {
        if (auth(r) == null) {
            return expired();
        }
        JsonObject ads = store.data.getAsJsonObject("ads").deepCopy();
        boolean any = false;
        for (String position : new String[]{"start", "middle", "end"}) {
            any |= ads.getAsJsonArray(position).size() > 0;
        }
        return ok(any ? ads : new JsonArray());
    }

    public JsonObject save_adview(Req r) {
        if (auth(r) == null) {
            return expired();
        }
        store.adViews.merge(r.get("ad_id"), 1, Integer::sum);
        JsonObject result = new JsonObject();
        result.addProperty("views", store.adViews.get(r.get("ad_id")));
        return answer(1, "Ad view saved", result);
    }

    // ---- Chat: answers come from searching the catalogue's own text, no model ----

    public JsonObject search_vectors(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        if (s.chatTries <= 0) {
            return fail("You have no questions left, buy a plan to ask more");
        }
        List<String> words = new ArrayList<>();
        for (String w : r.get("query_text").toLowerCase(Locale.ROOT).split("[^\\p{L}\\p{N}]+")) {
            if (w.length() > 2) {
                words.add(w);
            }
        }
        String best = null;
        int bestScore = 0;
        List<JsonObject> texts = new ArrayList<>(store.lessons.values());
        texts.addAll(store.courses.values());
        for (JsonObject item : texts) {
            String title = item.has("title") ? item.get("title").getAsString() : item.get("courseName").getAsString();
            String text = (title + " " + item.get("description").getAsString()).toLowerCase(Locale.ROOT);
            int score = 0;
            for (String w : words) {
                score += text.contains(w) ? 1 : 0;
            }
            if (score > bestScore) {
                bestScore = score;
                best = title + ": " + item.get("description").getAsString();
            }
        }
        String text = best == null ? "Nothing in the lessons matches your question." : best;
        s.chatTries--;
        JsonObject entry = new JsonObject();
        entry.addProperty("question", r.get("query_text"));
        entry.addProperty("answer", text);
        entry.addProperty("date", Store.now());
        s.chatHistory.add(entry);
        JsonObject result = new JsonObject();
        result.addProperty("answer", text);
        return ok(result);
    }

    public JsonObject get_chatGPT_history(Req r) {
        Student s = store.student(r.get("studentID"));
        return s == null ? fail("Unknown student") : ok(array(s.chatHistory));
    }

    public JsonObject get_remaining_GPT_tries(Req r) {
        Student s = store.student(r.get("studentID"));
        if (s == null) {
            return fail("Unknown student");
        }
        JsonObject result = new JsonObject();
        result.addProperty("remaining", s.chatTries);
        return ok(result);
    }
}
