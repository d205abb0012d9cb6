/*
 * A singleton, reached through getInstance, that screens share for cached data and server calls.
 * Most request methods read the token and student id from the preferences and enqueue a Retrofit
 * call with the caller's callback. The parse methods turn JSON answers into model objects and keep
 * them in fields that adapters read. The download queue runs as a cycle: getDownloadQueueList
 * refreshes downloadQueueList, runDownloadQueueList fetches each waiting lesson's course and hands
 * the lesson to DownloadHelper, and updateDownloadStatus or removeFromDownloadList add the queue
 * id to endedDownloads so that a stale server answer can't start it again. Invoices, offline time
 * and ad rotation are also held here.
 */
package com.ralsanor.helper;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.ralsanor.Element.Chapters;
import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.CourseList;
import com.ralsanor.Element.ElementComments;
import com.ralsanor.Element.ElementCountryCode;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Element.QuizVideoItem;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.MainApplication;
import com.ralsanor.Utils.encryption.DownloadHelper;
import com.ralsanor.db.DBHelper;
import com.ralsanor.net.R;
import com.ralsanor.retrofit.APIClient;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * App-wide state and the server calls shared by several screens. Identity and session values
 * live in the "Qalam" preferences: student_id, session_id and device_id are written at login,
 * the rest is read from user_data (the stored login/profile result).
 */
public class AppHelper {

    /**
     * Created when the class loads; the private constructor keeps it the only instance.
     */
    private static final AppHelper ourInstance = new AppHelper();
    private static final String TAG = AppHelper.class.getSimpleName();

    /**
     * Downloaded lessons may be watched offline for this many days, counted from the moment the
     * app first found itself offline (saveOfflineTime). Coming back online clears the count
     * (resetOfflinetime).
     */
    private static final long OFFLINE_DAYS_ALLOWED = 7;
    /**
     * A lesson download is offered only with at least this much free space.
     */
    private static final long MIN_FREE_SPACE = 100L * 1024 * 1024;

    public JSONObject appBaseData;
    public boolean callApiForWatchFragment = true;
    public boolean canAskCityUpdate = false;
    public boolean isFromOfflineList = false;
    public boolean needUpdateForEnrollcourse = false;
    public boolean needUpdateForFragementWatch = false;
    public Map<String, List<CourseList>> coursePriceItemList = new HashMap<>();
    public String deviceID = "";
    /**
     * The student's download queue: {id, lessonId, lesson_title, status, lesson_duration,
     * course_id}. The queue id is also the tag of the lesson's download.
     */
    public JSONArray downloadQueueList = new JSONArray();
    /**
     * Queue ids whose download this app has ended (completed, failed or removed by the student),
     * which a server answer may still list as waiting.
     */
    public Set<String> endedDownloads = new HashSet<>();
    public ElementEnrolledCourses elementEnrolledCourses;
    public ElementLessons elementLessons;
    public ElementLessons liveLesson;
    public String lastExpandedItem = "";
    public List<CourseList> selectedCourse = new ArrayList<>();

    /**
     * Set by screens; while it is null, getmContext falls back to the application context.
     */
    private Context mContext;
    /**
     * final so that adapters can keep this same list object; parseCourseData refills it in place.
     */
    private final ArrayList<ElementEnrolledCourses> enrolledDataList = new ArrayList<>();
    private final ArrayList<ElementEnrolledCourses> recommendedDataList = new ArrayList<>();
    /**
     * Lessons grouped by chapter title; each parseCourseDetails call builds a new map.
     */
    private Map<String, List<ElementLessons>> enrollCoursegroupSet = new LinkedHashMap<>();
    private List<QuizVideoItem> selectedQuizVideoList = new ArrayList<>();
    /**
     * Never null, because setAdsJSON replaces null with an empty object.
     */
    private JSONObject adsJSON = new JSONObject();
    /**
     * For each ad position, how many ads have been handed out since the last setAdsJSON; taken
     * modulo the number of ads to choose the next one.
     */
    private final Map<String, Integer> nextAdIndex = new HashMap<>();
    /**
     * Id of the ad last passed to getUpdatedVideoItem, which save_adview reports.
     */
    private String currentAdId = "";
    /**
     * Queue ids whose course fetch is in flight, so a second runDownloadQueueList doesn't start
     * the same lesson twice.
     */
    private final Set<String> startingDownloads = new HashSet<>();

    private AppHelper() {
    }

    public static AppHelper getInstance() {
        return ourInstance;
    }

    public Context getmContext() {
        return mContext != null ? mContext : MainApplication.context;
    }

    public void setmContext(Context context) {
        mContext = context;
    }

    private SharedPreferences getPrefs() {
        // Reads the application context's preferences, so it doesn't depend on setmContext having
        // been called.
        return MainApplication.context.getSharedPreferences("Qalam", Context.MODE_PRIVATE);
    }

    /**
     * Parsed afresh on each call, so every getter sees the latest stored login answer; a missing
     * or malformed value gives an empty object, and the getters then return their defaults.
     */
    private JSONObject getUserData() {
        try {
            return new JSONObject(getPrefs().getString("user_data", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    // ---- identity and session ----

    public String getStudentId() {
        // student_id, device_id and session_id come straight from the preferences, while token,
        // fcmToken, city_id and school_name are read from user_data; each gives "" until it is
        // set.
        return getPrefs().getString("student_id", "");
    }

    public String getToken() {
        return getUserData().optString("token", "");
    }

    public String getFcmToken() {
        return getUserData().optString("fcmToken", "");
    }

    public String getDeviceID() {
        return getPrefs().getString("device_id", "");
    }

    public String getSesionID() {
        return getPrefs().getString("session_id", "");
    }

    public String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getOsVersionName() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getTotalInternalMemorySize() {
        // Total, not free, size of the data partition.
        return formatSize(Environment.getDataDirectory().getTotalSpace());
    }

    public static String getTotalRamSize(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return formatSize(memoryInfo.totalMem);
    }

    private static String formatSize(long bytes) {
        // Binary gigabytes with two decimals in English format, e.g. 3221225472 bytes gives "3.00
        // GB".
        return String.format(Locale.ENGLISH, "%.2f GB", bytes / (1024.0 * 1024.0 * 1024.0));
    }

    /**
     * The telecom is the SIM operator's name in capitals, e.g. "SOMTEL"; "" without a SIM.
     */
    public String getTelecom() {
        return getPrefs().getString("telecom", "");
    }

    public void setNetworkProvider(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = telephonyManager.getSimOperatorName();
        // Trimmed and upper-cased in the English locale, so the stored name reads the same
        // whatever the device language is.
        String telecom = operator == null ? "" : operator.trim().toUpperCase(Locale.ENGLISH);
        Log.d(TAG, "telecom " + telecom);
        getPrefs().edit().putString("telecom", telecom).apply();
    }

    /**
     * Read from the stored user_data, so it is known at start before any request. "0" is off.
     */
    public boolean isEnableHortel() {
        // Any value other than "0", including a non-numeric one, counts as on.
        return !getUserData().optString("EnableHortel", "0").equals("0");
    }

    public String getCityId() {
        return getUserData().optString("city_id", "");
    }

    public String getSchoolName() {
        return getUserData().optString("school_name", "");
    }

    public String getSchoolID() {
        // Gives "0" until setSchoolID stores a value.
        return getPrefs().getString("school_id", "0");
    }

    public void setSchoolID(String schoolID) {
        getPrefs().edit().putString("school_id", schoolID).apply();
    }

    /**
     * The cities of the cached base data (basic_info result.city_list).
     */
    public ArrayList<ElementCountryCode> getCityList() {
        ArrayList<ElementCountryCode> cities = new ArrayList<>();
        try {
            // Parses the cached basic_info answer on each call; a missing result or city_list
            // gives an empty list.
            JSONObject basicInfo = new JSONObject(getPrefs().getString("basic_info", "{}"));
            JSONObject result = basicInfo.optJSONObject("result");
            JSONArray cityList = result == null ? null : result.optJSONArray("city_list");
            if (cityList != null) {
                for (int i = 0; i < cityList.length(); i++) {
                    JSONObject city = cityList.getJSONObject(i);
                    // id and name are required: a city missing either one throws, and the cities
                    // parsed before it are kept while the rest are skipped.
                    cities.add(new ElementCountryCode(city.getInt("id"), city.getString("name"),
                            city.optString("phonecode"), city.optString("flag_img"), city.optInt("status"), -1));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return cities;
    }

    /**
     * Linear search over a freshly parsed list; returns null when no city has that id.
     */
    public ElementCountryCode findCity(int cityId) {
        for (ElementCountryCode city : getCityList()) {
            if (city.getId() == cityId) {
                return city;
            }
        }
        return null;
    }

    public String getAdminPhoneNumber() {
        return getmContext().getString(R.string.admin_phone_number);
    }

    public void openDialer(Context context, String phoneNumber) {
        // ACTION_DIAL only opens the dialer with the number filled in, without placing the call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        context.startActivity(intent);
    }

    // ---- network and permissions ----

    public boolean isNetworkAvailable(Context context) {
        // A null context falls back to the application context.
        if (context == null) {
            context = MainApplication.context;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which counts as offline.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Storage permission, needed to save PDFs in the public Downloads folder.
     */
    public boolean hasPermission(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    // ---- courses ----

    public void fetchCourseData(Callback<ResponseBody> callback) {
        // depId comes from the stored user_data and is "" when absent.
        APIClient.getInterface().get_course_data(getToken(), getStudentId(), getUserData().optString("depId")).enqueue(callback);
    }

    /**
     * Refills the enrolled and recommended lists in place, so adapters holding them see the new
     * courses after notifyDataSetChanged.
     */
    public void parseCourseData(JSONObject jsonObject, Response<ResponseBody> response) {
        // Both lists are emptied first, so an answer without a result leaves them empty rather
        // than stale.
        enrolledDataList.clear();
        recommendedDataList.clear();
        JSONObject result = jsonObject.optJSONObject("result");
        if (result == null) {
            return;
        }
        addCourses(result.optJSONArray("enroll_courses"), enrolledDataList);
        addCourses(result.optJSONArray("recommend_courses"), recommendedDataList);
    }

    private void addCourses(JSONArray courses, ArrayList<ElementEnrolledCourses> list) {
        if (courses == null) {
            return;
        }
        for (int i = 0; i < courses.length(); i++) {
            JSONObject job = courses.optJSONObject(i);
            // A missing field becomes "" (or 0 for id), lessons and comments default to "[]", and
            // the counts, percentage and duration default to "0".
            ElementEnrolledCourses course = new ElementEnrolledCourses(job.optInt("id"), job.optString("courseName"),
                    job.optString("shortDescription"), job.optString("description"), job.optString("instructorId"),
                    job.optString("classId"), job.optString("className"), job.optString("classDesc"),
                    job.optString("instructorName"), job.optString("videoUrl"), job.optString("thumbnail_url"),
                    job.optString("lessons", "[]"), job.optString("comments", "[]"));
            course.setLesson_count(job.optString("lesson_count", "0"));
            course.setChapter_count(job.optString("chapter_count", "0"));
            course.setPercentage(job.optString("percentage", "0"));
            course.setCourse_duration(job.optString("course_duration", "0"));
            list.add(course);
        }
    }

    public ArrayList<ElementEnrolledCourses> getEntrolledDataList() {
        return enrolledDataList;
    }

    public ArrayList<ElementEnrolledCourses> getRecommendedDataList() {
        return recommendedDataList;
    }

    public void setSelectedEnrolledCourse(ElementEnrolledCourses course) {
        elementEnrolledCourses = course;
    }

    /**
     * The course length for Html.fromHtml, e.g. 4500 seconds gives "<b>1</b> h <b>15</b> min".
     */
    public String formatcourseDuration(ElementEnrolledCourses course) {
        int seconds = 0;
        try {
            // A missing or non-numeric duration leaves seconds at 0, which gives "<b>0</b> h
            // <b>0</b> min".
            seconds = Integer.parseInt(course.getCourse_duration());
        } catch (NumberFormatException e) {
            Log.d(TAG, "formatcourseDuration " + e.getLocalizedMessage());
        }
        return "<b>" + seconds / 3600 + "</b> h <b>" + seconds % 3600 / 60 + "</b> min";
    }

    public void getCourseDetails(String type, String courseId, Callback<ResponseBody> callback) {
        // type selects which details are returned; runDownloadQueueList passes "enroll".
        APIClient.getInterface().get_course_details(getToken(), type, getStudentId(), courseId).enqueue(callback);
    }

    /**
     * Builds the course of a get_course_details answer and regroups its lessons by chapter title
     * (getEnrollCoursegroupSet), chapters in the order their first lesson comes.
     */
    public CourseDetails parseCourseDetails(JSONObject jsonObject, Response<ResponseBody> response) {
        CourseDetails courseDetails = buildCourseDetails(jsonObject.optJSONObject("result"));
        Map<String, List<ElementLessons>> groupSet = new LinkedHashMap<>();
        for (ElementLessons lesson : courseDetails.getLessons()) {
            // A lesson whose chapter wasn't found keeps the group id it was parsed with; a null
            // one becomes a null key, which LinkedHashMap allows.
            List<ElementLessons> group = groupSet.get(lesson.getGroupSectionID());
            if (group == null) {
                group = new ArrayList<>();
                groupSet.put(lesson.getGroupSectionID(), group);
            }
            group.add(lesson);
        }
        // The map is replaced, not cleared, so a map obtained earlier from getEnrollCoursegroupSet
        // keeps the previous course's groups.
        enrollCoursegroupSet = groupSet;
        return courseDetails;
    }

    private CourseDetails buildCourseDetails(JSONObject result) {
        // A missing result gives a CourseDetails with empty fields and empty lists.
        if (result == null) {
            result = new JSONObject();
        }
        Gson gson = new Gson();
        CourseDetails courseDetails = new CourseDetails();
        courseDetails.setId(result.optString("id"));
        courseDetails.setCourseName(result.optString("courseName"));
        courseDetails.setShortDescription(result.optString("shortDescription"));
        courseDetails.setDescription(result.optString("description"));
        courseDetails.setThumbnail(result.optString("thumbnail"));
        courseDetails.setThumbnail_url(result.optString("thumbnail_url"));
        courseDetails.setVideoUrl(result.optString("videoUrl"));
        courseDetails.setVideo_dump_id(result.optString("video_dump_id"));
        courseDetails.setClassId(result.optString("classId"));
        courseDetails.setClassName(result.optString("className"));
        courseDetails.setClassDesc(result.optString("classDesc"));
        courseDetails.setInstructorId(result.optString("instructorId"));
        courseDetails.setInstructorName(result.optString("instructorName"));
        courseDetails.setInstructorAvatar(result.optString("instructorAvatar"));

        Map<String, String> chapterTitles = new HashMap<>();
        List<Chapters> chapters = new ArrayList<>();
        JSONArray chapterArray = result.optJSONArray("chapters");
        for (int i = 0; chapterArray != null && i < chapterArray.length(); i++) {
            Chapters chapter = gson.fromJson(chapterArray.optJSONObject(i).toString(), Chapters.class);
            // Titles are keyed by the chapter id as text, the same form in which each lesson's
            // chapter_id is looked up.
            chapterTitles.put(String.valueOf(chapter.chapter_id), chapter.chapter_title);
            chapters.add(chapter);
        }
        courseDetails.setChapters(chapters);

        List<ElementLessons> lessons = new ArrayList<>();
        JSONArray lessonArray = result.optJSONArray("lessons");
        for (int i = 0; lessonArray != null && i < lessonArray.length(); i++) {
            ElementLessons lesson = gson.fromJson(lessonArray.optJSONObject(i).toString(), ElementLessons.class);
            String chapterTitle = chapterTitles.get(lesson.getChapter_id());
            if (chapterTitle != null) {
                lesson.setGroupSectionID(chapterTitle);
            }
            // A lesson without a course id takes the course's id, so the local-storage check and
            // later downloads have one.
            if (TextUtils.isEmpty(lesson.getCourse_id())) {
                lesson.setCourse_id(courseDetails.getId());
            }
            // A null lesson type becomes "", so callers can compare it without a null check.
            if (lesson.getLesson_type() == null) {
                lesson.setLesson_type("");
            }
            // A new DBHelper for each lesson checks whether this course and lesson number are
            // already stored locally.
            lesson.setSavedInLocally(new DBHelper(getmContext()).isLessionExists(getmContext(), lesson.getCourse_id(), lesson.getLessonNo()));
            lessons.add(lesson);
        }
        courseDetails.setLessons(lessons);
        courseDetails.setLessionCount(lessons.size());

        JSONObject liveLessonObject = result.optJSONObject("live_lesson");
        if (liveLessonObject != null) {
            courseDetails.setLive_lesson(gson.fromJson(liveLessonObject.toString(), ElementLessons.class));
        }

        List<ElementComments> comments = new ArrayList<>();
        JSONArray commentArray = result.optJSONArray("comments");
        for (int i = 0; commentArray != null && i < commentArray.length(); i++) {
            JSONObject comment = commentArray.optJSONObject(i);
            // Missing comment fields become 0 or "".
            comments.add(new ElementComments(comment.optInt("discussionId"), comment.optInt("studentID"),
                    comment.optString("comment"), comment.optString("dateCommented"),
                    comment.optString("username"), comment.optString("profilePic")));
        }
        courseDetails.setComments(comments);
        return courseDetails;
    }

    public Map<String, List<ElementLessons>> getEnrollCoursegroupSet() {
        return enrollCoursegroupSet;
    }

    // ---- quizzes and prices ----

    public void getQuizVideo(String courseId, String chapterId, Callback<ResponseBody> callback) {
        APIClient.getInterface().getQuizVideo(getToken(), getStudentId(), courseId, chapterId).enqueue(callback);
    }

    public void setSelectedQuizVideoList(List<QuizVideoItem> videoItems) {
        selectedQuizVideoList = videoItems;
    }

    public List<QuizVideoItem> getSelectedQuizVideoList() {
        return selectedQuizVideoList;
    }

    public void getQuizPrices(String classId, Callback<ResponseBody> callback) {
        APIClient.getInterface().getQuizPrices(getToken(), getStudentId(), classId).enqueue(callback);
    }

    public void getChatGPTPrices(Callback<ResponseBody> callback) {
        APIClient.getInterface().get_chatGPT_pricings(getStudentId()).enqueue(callback);
    }

    public void fetchCoursePriceList(Callback<ResponseBody> callback) {
        APIClient.getInterface().getCoursePriceList(getStudentId(), getUserData().optString("depId")).enqueue(callback);
    }

    public Double getTotalCoursePrice() {
        // A course whose price is missing or not a number adds nothing; e.g. prices "10", "x" and
        // "5.5" give a total of 15.5.
        double total = 0;
        for (CourseList course : selectedCourse) {
            try {
                total += Double.parseDouble(course.price);
            } catch (NumberFormatException | NullPointerException e) {
                Log.d(TAG, "getTotalCoursePrice " + course);
            }
        }
        return total;
    }

    public Boolean isSelectedCourseExist(String courseId) {
        // True at the first selected course whose id equals courseId exactly as text.
        for (CourseList course : selectedCourse) {
            if (course.id.equals(courseId)) {
                return true;
            }
        }
        return false;
    }

    // ---- invoices: kept in the preferences so they also answer offline ----

    public void saveInvoiceData(JSONObject invoiceData) {
        // null is stored as an empty object, so later reads find no plan and no courses.
        getPrefs().edit().putString("invoice_data", invoiceData == null ? "{}" : invoiceData.toString()).apply();
    }

    private JSONObject getInvoiceData() {
        try {
            return new JSONObject(getPrefs().getString("invoice_data", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * True while the student's latest plan has not ended.
     */
    public boolean hasInvoices() {
        String planEndDate = getInvoiceData().optString("plan_end_date", "");
        if (TextUtils.isEmpty(planEndDate)) {
            return false;
        }
        try {
            // The end date is read as yyyy-MM-dd HH:mm:ss in the device's time zone; a date that
            // doesn't parse counts as no plan.
            Date endDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(planEndDate);
            // The comparison is strict, so a plan ending at this exact moment has already ended.
            return endDate.after(new Date());
        } catch (ParseException e) {
            Log.d(TAG, "hasInvoices " + e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * True when this one course was bought.
     */
    public boolean hasInvoiceCourse(int courseId) {
        // Entries are read with optInt, so numeric strings match too, and entries that aren't
        // numbers read as 0.
        JSONArray courseIds = getInvoiceData().optJSONArray("course_ids");
        for (int i = 0; courseIds != null && i < courseIds.length(); i++) {
            if (courseIds.optInt(i) == courseId) {
                return true;
            }
        }
        return false;
    }

    public boolean canWatchDownloadVideo(String courseId) {
        // An active plan unlocks every course; otherwise only a course bought on its own is
        // unlocked, and a non-numeric courseId gives false.
        if (hasInvoices()) {
            return true;
        }
        try {
            return hasInvoiceCourse(Integer.parseInt(courseId));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    // ---- offline session ----

    /**
     * Called when the connection drops: the first drop starts the offline count, later calls keep
     * it.
     */
    public void saveOfflineTime() {
        // contains keeps the time of the first drop, so repeated drops don't extend the offline
        // window.
        if (!getPrefs().contains("offline_time")) {
            getPrefs().edit().putLong("offline_time", System.currentTimeMillis()).apply();
        }
    }

    public void resetOfflinetime() {
        getPrefs().edit().remove("offline_time").apply();
    }

    /**
     * True when the app has been offline for more than OFFLINE_DAYS_ALLOWED days.
     */
    public boolean isSessionExpiredInOffline() {
        long offlineTime = getPrefs().getLong("offline_time", 0);
        // Seven days in milliseconds: 7 * 24 * 60 * 60 * 1000 = 604,800,000.
        long allowed = OFFLINE_DAYS_ALLOWED * 24 * 60 * 60 * 1000;
        // An absent or 0 offline_time means online and never expired; e.g. a drop 8 days ago
        // exceeds the 7-day window.
        return offlineTime > 0 && System.currentTimeMillis() - offlineTime > allowed;
    }

    // ---- ads ----

    public void loadAds(Callback<ResponseBody> callback) {
        APIClient.getInterface().loadAds(getToken(), getStudentId()).enqueue(callback);
    }

    /**
     * The get_adlist result: duration (seconds an image ad shows) and the ads of each position,
     * start, middle and end. null means no ads.
     */
    public void setAdsJSON(JSONObject adsJSON) {
        this.adsJSON = adsJSON == null ? new JSONObject() : adsJSON;
        // Resets the rotation, so that the new list starts at the first ad of each position.
        nextAdIndex.clear();
    }

    public JSONObject getAdsJSON() {
        return adsJSON;
    }

    /**
     * The ad due at this position, or null when the position has none. The ads of a position take
     * turns: each one shown moves the position on to its next ad.
     */
    public JSONObject getVideoItem(String position) {
        JSONArray ads = adsJSON.optJSONArray(position);
        if (ads == null || ads.length() == 0) {
            return null;
        }
        Integer index = nextAdIndex.get(position);
        // Doesn't advance the rotation. E.g. with 3 ads at one position and 4 already handed out,
        // 4 % 3 = 1 picks the second ad.
        return ads.optJSONObject((index == null ? 0 : index) % ads.length());
    }

    /**
     * The callers decide when a position is reached (start, half-way, end); seconds, where the
     * player stands, is only logged.
     */
    public JSONObject hasAdsForThisLession(String position, float seconds) {
        JSONObject ad = getVideoItem(position);
        Log.d(TAG, "hasAdsForThisLession " + position + " at " + seconds + " => " + ad);
        if (ad != null) {
            // Only a found ad advances the rotation; calling getVideoItem by itself just peeks.
            Integer index = nextAdIndex.get(position);
            nextAdIndex.put(position, (index == null ? 0 : index) + 1);
        }
        return ad;
    }

    /**
     * The ad about to be shown; it becomes the current ad that save_adview reports.
     */
    public JSONObject getUpdatedVideoItem(String position, JSONObject adItem) {
        // getUpdatedVideoItem must run before save_adview; otherwise save_adview reports the
        // previous ad, or "" if there was none.
        currentAdId = adItem.optString("id");
        return adItem;
    }

    public void save_adview(Callback<ResponseBody> callback) {
        APIClient.getInterface().save_adview(getToken(), getStudentId(), currentAdId).enqueue(callback);
    }

    // ---- download queue ----

    /**
     * The queue id of the lesson (its newest queue entry), which is also its download tag;
     * courseId-lessonNo while the lesson is not queued.
     */
    public String getDownloadID(ElementLessons lesson) {
        // The loop doesn't stop at a match, so the last matching entry in the list wins; entries
        // are matched by lesson number only, not by course.
        String downloadId = lesson.getCourse_id() + "-" + lesson.getLessonNo();
        for (int i = 0; i < downloadQueueList.length(); i++) {
            JSONObject item = downloadQueueList.optJSONObject(i);
            if (item != null && item.optString("lessonId").equals(lesson.getLessonNo())) {
                downloadId = item.optString("id");
            }
        }
        return downloadId;
    }

    /**
     * Refreshes downloadQueueList from the server (finished entries left out), starts the lessons
     * still waiting in it and tells the download listener, whose screen then redraws its list.
     */
    public void getDownloadQueueList() {
        APIClient.getInterface().getDownloadQueueList(getToken(), getStudentId()).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                try {
                    // A null body throws NullPointerException, which is caught below like
                    // malformed JSON, and the queue stays as it was.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    JSONArray result = jsonObject.optJSONArray("result");
                    // An answer without a result array leaves the current queue untouched.
                    if (result == null) {
                        return;
                    }
                    // Emptied in place rather than replaced, so code holding downloadQueueList
                    // sees the new entries.
                    while (downloadQueueList.length() > 0) {
                        downloadQueueList.remove(0);
                    }
                    for (int i = 0; i < result.length(); i++) {
                        JSONObject item = result.getJSONObject(i);
                        // Only completed entries are dropped; entries with any other status, such
                        // as failed, are kept.
                        if (!item.optString("status").equals("completed")) {
                            downloadQueueList.put(item);
                        }
                    }
                    // Runs after the list is rebuilt, so it sees the fresh statuses before the
                    // listener redraws.
                    runDownloadQueueList();
                    if (DownloadHelper.getInstance().getDownloadListener() != null) {
                        DownloadHelper.getInstance().getDownloadListener().onDownlaodSucess("queue");
                    }
                } catch (JSONException | IOException | NullPointerException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "getDownloadQueueList onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Starts each waiting lesson of downloadQueueList that is not downloading, ended or stored yet:
     * its course is fetched to find the lesson, then DownloadHelper downloads it tagged with the
     * queue id.
     */
    public void runDownloadQueueList() {
        for (int i = 0; i < downloadQueueList.length(); i++) {
            JSONObject item = downloadQueueList.optJSONObject(i);
            if (item == null || !item.optString("status").equals("wait")) {
                continue;
            }
            final String queueId = item.optString("id");
            final String lessonNo = item.optString("lessonId");
            final String lessonTitle = item.optString("lesson_title");
            // Skips queue id "0", a course fetch already under way, a running download, a download
            // this app has ended, and a lesson already stored locally.
            if (queueId.equals("0") || startingDownloads.contains(queueId) || DownloadHelper.getInstance().isDownloading(queueId)
                    || endedDownloads.contains(queueId) || new DBHelper(getmContext()).isLessionExists(getmContext(), item.optString("course_id"), lessonNo)) {
                continue;
            }
            // Marked before the asynchronous fetch, so a second run during the fetch skips this
            // entry; both outcomes of the call remove the mark again.
            startingDownloads.add(queueId);
            getCourseDetails("enroll", item.optString("course_id"), new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Cleared first, so if the lesson search below fails, a later run can try
                    // again.
                    startingDownloads.remove(queueId);
                    if (endedDownloads.contains(queueId)) {
                        return; // removed from the queue while its course was fetched
                    }
                    try {
                        // Parsed with buildCourseDetails rather than parseCourseDetails, so the
                        // grouped lessons shown on screen stay untouched.
                        CourseDetails courseDetails = buildCourseDetails(new JSONObject(response.body().string()).optJSONObject("result"));
                        for (ElementLessons lesson : courseDetails.getLessons()) {
                            // The lesson is matched by number within the fetched course; with no
                            // match the failure is only logged, and the entry stays waiting for a
                            // later run.
                            if (lessonNo.equals(lesson.getLessonNo())) {
                                DownloadHelper.getInstance().downloadQueuedLesson(courseDetails, lesson, queueId, lessonTitle);
                                return;
                            }
                        }
                        Log.d(TAG, "runDownloadQueueList lesson not found " + lessonNo);
                    } catch (JSONException | IOException | NullPointerException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    startingDownloads.remove(queueId);
                    Log.d(TAG, "runDownloadQueueList onFailure " + t.getLocalizedMessage());
                }
            });
        }
    }

    public void saveDownloadQueue(ElementLessons lesson, Callback<ResponseBody> callback) {
        // The answer goes only to the caller's callback; downloadQueueList isn't changed here.
        APIClient.getInterface().saveDownloadQueue(getToken(), getStudentId(), lesson.getCourse_id(),
                lesson.getChapter_id(), lesson.getLessonNo()).enqueue(callback);
    }

    /**
     * Takes the lesson out of downloadQueueList, once it is downloaded or when the server refused
     * to queue it.
     */
    public void findAndUpdate(ElementLessons lesson) {
        if (lesson == null) {
            return;
        }
        // Walks backwards so that removing an entry doesn't skip the next one; every entry with
        // this lesson number is removed, whatever its course.
        for (int i = downloadQueueList.length() - 1; i >= 0; i--) {
            JSONObject item = downloadQueueList.optJSONObject(i);
            if (item != null && item.optString("lessonId").equals(lesson.getLessonNo())) {
                downloadQueueList.remove(i);
            }
        }
    }

    public void updateDownloadStatus(String status, String queueId) {
        // Recorded before the server call, so this queue id is not started again even if the
        // update fails or the server still lists it as waiting.
        endedDownloads.add(queueId);
        // The local copy gets the new status at once, so runDownloadQueueList, which starts only
        // "wait" entries, passes over it.
        for (int i = 0; i < downloadQueueList.length(); i++) {
            JSONObject item = downloadQueueList.optJSONObject(i);
            if (item != null && item.optString("id").equals(queueId)) {
                try {
                    item.put("status", status);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        APIClient.getInterface().updateDownloadStatus(getToken(), getStudentId(), status, queueId).enqueue(logCallback("updateDownloadStatus"));
    }

    public void removeFromDownloadList(String queueId) {
        // The local queue isn't changed here; endedDownloads alone keeps the entry from starting
        // again.
        endedDownloads.add(queueId);
        APIClient.getInterface().deleteDownloadList(queueId).enqueue(logCallback("removeFromDownloadList"));
    }

    public void saveDownloadInfo(String courseId, String lessonId) {
        APIClient.getInterface().save_downloadinfo(getToken(), getStudentId(), courseId, lessonId).enqueue(logCallback("saveDownloadInfo"));
    }

    /**
     * For calls whose answer matters only for logging: the HTTP code on a response and the message
     * on a failure.
     */
    private Callback<ResponseBody> logCallback(final String name) {
        return new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                Log.d(TAG, name + " onResponse " + response.code());
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, name + " onFailure " + t.getLocalizedMessage());
            }
        };
    }

    /**
     * A lesson can be downloaded when it has a download id ("" or "0" means no).
     */
    public boolean isDownloadAllow(ElementLessons lesson) {
        String downloadDumpId = lesson.getDownloadDumpId();
        // A null id counts as no download, like "" and "0".
        return !TextUtils.isEmpty(downloadDumpId) && !downloadDumpId.equals("0");
    }

    public boolean hasFreeSpace() {
        // Space usable by the app on the volume that holds DownloadHelper's root folder; e.g. 80
        // MiB free falls short of the 100 MiB minimum and gives false.
        return new File(DownloadHelper.getRootDirPath(getmContext())).getUsableSpace() >= MIN_FREE_SPACE;
    }

    public void showNoSpaceAlert(Activity activity) {
        AlertHelper.getInstance().showSingleModelAlert(activity, activity.getString(R.string.alert), activity.getString(R.string.no_free_space));
    }
}
