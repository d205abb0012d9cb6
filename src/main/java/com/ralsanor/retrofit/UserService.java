/*
 * Declares the backend HTTP calls as a Retrofit interface. A Retrofit instance built elsewhere
 * generates the implementation and resolves each relative path against its base URL. Most methods
 * post a URL-encoded form whose keys are the @Field annotation values, not the Java parameter
 * names, and return the raw ResponseBody, which the caller parses and closes. Many student-scoped
 * calls send a token with studentID, while others send only studentID or other ids. Each returned
 * Call can run once through execute or enqueue, so a retry needs clone().
 */
package com.ralsanor.retrofit;

import java.util.List;
import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

public interface UserService {
    /**
     * The id parameter goes on the wire under the key "studentID", so a caller passes the student
     * identifier here.
     */
    @FormUrlEncoded
    @POST("get_notification")
    Call<ResponseBody> get_notification(@Field("token") String token ,@Field("studentID")String id);


    /**
     * The keys are the same as in del_notification, and only the path differs, so noti_id picks
     * which notification the server marks.
     */
    @FormUrlEncoded
    @POST("read_notification")
    Call<ResponseBody> read_notification(@Field("token") String token ,@Field("studentID")String id,@Field("noti_id")String noti_id);

    @FormUrlEncoded
    @POST("del_notification")
    Call<ResponseBody> del_notification(@Field("token") String token ,@Field("studentID")String id,@Field("noti_id")String noti_id);

    @FormUrlEncoded
    @POST("phone_login")
    Call<ResponseBody> phone_login(
            @Field("verify_code") String verify_code ,
            @Field("phone") String phone,
            @Field("device_id") String device_id,
            @Field("onesignal_deviceid") String onesignal_deviceid,
            @Field("app_version") String app_version,
            @Field("device_model") String device_model,
            @Field("device_os") String device_os,
            @Field("storage_size") String storage_size,
            @Field("ram_size") String ram_size,
            @Field("fcmToken") String fcmToken,
            @Field("telecom") String telecom,
            @Field("login_type")String login_type,
            @Field("email")String email);

    /**
     * Posts the session token and studentID together with fcmToken and telecom, so the profile
     * request also carries the current push token and telecom value.
     */
    @FormUrlEncoded
    @POST("get_profile")

    Call<ResponseBody> get_profile(
            @Field("token") String token,
           @Field("studentID") String studentID,
            @Field("fcmToken") String fcmToken,
            @Field("telecom") String telecom
    );

    /**
     * The class key is spelled "class_Id" with a capital I, unlike "classId" or "class_id" in
     * other calls; form keys are matched exactly as written.
     */
    @FormUrlEncoded
    @POST("get_price_exchange")

    Call<ResponseBody> get_price_exchange(
            @Field("token") String token,
           @Field("studentID") String studentID,
            @Field("class_Id") String classId
    );

    /**
     * Uses the same three keys as get_price_exchange, including "class_Id", and differs only in
     * the path.
     */
    @FormUrlEncoded
    @POST("get_quiz_price")

    Call<ResponseBody> getQuizPrices(
            @Field("token") String token,
            @Field("studentID") String studentID,
           @Field("class_Id") String classId
    );

    /**
     * Needs only the token and studentID pair; no filter fields are sent.
     */
    @FormUrlEncoded
    @POST("get_adlist")

    Call<ResponseBody> loadAds(
            @Field("token") String token,
           @Field("studentID") String studentID
    );

    @FormUrlEncoded
    @POST("get_sponserlist")
    Call<ResponseBody> loadSponsers(
            @Field("token") String token,
            @Field("studentID") String studentID
    );
    /**
     * Records an ad view by ad_id for the given student.
     */
    @FormUrlEncoded
    @POST("save_adview")
    Call<ResponseBody> save_adview(
            @Field("token") String token,
            @Field("studentID") String studentID,
            @Field("ad_id") String ad_id
    );
    /**
     * Carries no token field, and amount and days travel as strings, so a value such as 30 days
     * must be passed as "30".
     */
    @FormUrlEncoded
    @POST("process_payment")
    Call<ResponseBody> process_payment(
            @Field("phone") String phone,
            @Field("amount") String amount,
            @Field("currency") String currency,
            @Field("days") String days,
            @Field("studentID") String studentID,
            @Field("invite_referalID") String invite_referalID,
            @Field("classId") String classId,
            @Field("sponser_id") String sponser_id);

    /**
     * Sends plan_id instead of an amount. It also sends payment_platform and card_transID, so one
     * endpoint takes sponsor payments from more than one platform.
     */
    @FormUrlEncoded
    @POST("process_payment_withSponser")
    Call<ResponseBody> process_sponser_payment(
            @Field("token") String token,
            @Field("phone") String phone,
            @Field("plan_id") String plan_id,
            @Field("currency") String currency,
            @Field("studentID") String studentID,
            @Field("invite_referalID") String invite_referalID,
            @Field("classId") String classId,
            @Field("sponser_id") String sponser_id,
            @Field("payment_platform") String payment_platform,
            @Field("card_transID") String card_transID);

    /**
     * Has the same shape as process_sponser_payment without invite_referalID and sponser_id.
     */
    @FormUrlEncoded
    @POST("process_quiz_payment")
    Call<ResponseBody> process_quiz_payment(
            @Field("token") String token,
            @Field("phone") String phone,
            @Field("plan_id") String plan_id,
            @Field("currency") String currency,
            @Field("studentID") String studentID,
           @Field("classId") String classId,
            @Field("payment_platform") String payment_platform,
            @Field("card_transID") String card_transID);

    /**
     * Has no currency or token field; book_id and book_type pick what is bought.
     */
    @FormUrlEncoded
    @POST("process_books_payment")
    Call<ResponseBody> process_books_payment(
            @Field("phone") String phone,
            @Field("amount") String amount,
            @Field("studentID") String studentID,
            @Field("payment_platform") String payment_platform,
            @Field("card_transID") String card_transID,
            @Field("book_id") String book_id,
            @Field("book_type") String book_type);

    /**
     * Keyed by plan_id like the sponsor and quiz payments, with no token.
     */
    @FormUrlEncoded
    @POST("process_chatGPT_payment")
    Call<ResponseBody> process_chatGPT_payment(
            @Field("phone") String phone,
            @Field("plan_id") String plan_id,
            @Field("currency") String currency,
            @Field("studentID") String studentID,
            @Field("payment_platform") String payment_platform,
            @Field("card_transID") String card_transID);


    /**
     * Sends only studentID, with no amount or plan.
     */
    @FormUrlEncoded
    @POST("process_ramadan_payment")
    Call<ResponseBody> process_ramadan_payment(
            @Field("studentID") String studentID);

    /**
     * Recommendations are scoped by depId along with the token and studentID.
     */
    @FormUrlEncoded
    @POST("get_recommend_courses")
    Call<ResponseBody> get_recommend_courses(
            @Field("token") String token,
        @Field("studentID") String studentID,
            @Field("depId") String depId
    );

    /**
     * Sends no student identity at all, only grade and exam_year_id.
     */
    @FormUrlEncoded
    @POST("get_courses")
    Call<ResponseBody> get_courses(
        @Field("grade") String grade,
        @Field("exam_year_id") String exam_year_id
    );

    @FormUrlEncoded
    @POST("get_questionsdata")
    Call<ResponseBody> get_questionsdata(
            @Field("token") String token,
            @Field("studentID") String studentID,
            @Field("question_id") String question_id
    );

    @FormUrlEncoded
    @POST("get_quizdata")
    Call<ResponseBody> get_quizdata(
            @Field("token") String token,
            @Field("studentID") String studentID,
           @Field("courseId") String courseId
    );

    @FormUrlEncoded
    @POST("get_quiz_video")
    Call<ResponseBody> getQuizVideo(
            @Field("token") String token,
            @Field("studentID") String studentID,
            @Field("courseId") String courseId,
          @Field("chapter_id") String chapterId
    );


    @FormUrlEncoded
    @POST("get_course_data")
    Call<ResponseBody> get_course_data(
            @Field("token") String token,
            @Field("studentID") String studentID,
            @Field("depId") String depId
    );

    /**
     * Sends studentID and depId without a token.
     */
    @FormUrlEncoded
    @POST("get_course_pricelist")
    Call<ResponseBody> getCoursePriceList(
            @Field("studentID") String studentID,
            @Field("depId") String depId
    );

    @FormUrlEncoded
    @POST("get_billhistory")
    Call<ResponseBody> get_billhistory(
            @Field("token") String token ,
            @Field("studentID") String studentID
    );

    /**
     * Sends the token with lesson_id only, so comments are fetched per lesson and not per student.
     */
    @FormUrlEncoded
    @POST("get_lesson_comment")
    Call<ResponseBody> get_lesson_comment(
            @Field("token") String token ,
            @Field("lesson_id") String lesson_id
    );

    @FormUrlEncoded
    @POST("save_lesson_comment")
    Call<ResponseBody> save_lesson_comment(
            @Field("token") String token ,
            @Field("studentID") String studentID,
            @Field("lesson_id") String lesson_id,
          @Field("comment") String comment
    );

    /**
     * Posts a course-level comment keyed by course_id, unlike save_lesson_comment, which uses
     * lesson_id.
     */
    @FormUrlEncoded
    @POST("save_comment")
    Call<ResponseBody> save_comment(
            @Field("token") String token ,
            @Field("studentID") String studentID,
            @Field("course_id") String course_id,
            @Field("comment") String comment
    );

    @Multipart
    @POST("media_upload")
    Call<ResponseBody> media_upload(
            @Query("token") String token,
            @Part("studentID") RequestBody studentID,
            @Part List<MultipartBody.Part> files
    );


    /**
     * type is sent next to course_id; its allowed values are set by the server.
     */
    @FormUrlEncoded
    @POST("get_course_details")
    Call<ResponseBody> get_course_details(
            @Field("token") String token ,
            @Field("type") String type ,
            @Field("studentID") String studentID,
          @Field("course_id") String course_id
    );
    /**
     * Sends only course_id, with no token or student.
     */
    @FormUrlEncoded
    @POST("get_course_pdfs")
    Call<ResponseBody> get_course_pdfs(
           @Field("course_id") String course_id
    );

    /**
     * The parameter is named telecome but is sent under the key "telecom".
     */
    @FormUrlEncoded
    @POST("get_enrol_courses")
    Call<ResponseBody> get_enrol_courses(
            @Field("token") String token ,
            @Field("studentID") String studentID,
            @Field("telecom") String telecome
    );

    /**
     * Uses the key "class_id" with an underscore, which is another spelling from the class keys in
     * the price calls.
     */
    @FormUrlEncoded
    @POST("get_book_courses")
    Call<ResponseBody> get_book_course(
            @Field("class_id") String classId
    );

    /**
     * The score travels as a string, so the caller formats any numeric result before sending it.
     */
    @FormUrlEncoded
    @POST("save_question_result")
    Call<ResponseBody> save_question_result(
            @Field("token") String token ,
            @Field("studentID") String studentID,
            @Field("question_id") String question_id,
            @Field("score") String score
    );

    /**
     * Reports progress for one lesson of a course; progressStatus and secondWatching are both
     * strings, formatted by the caller.
     */
    @FormUrlEncoded
    @POST("save_lesson_progress")
    Call<ResponseBody> save_lesson_progress(
            @Field("token") String token ,
            @Field("studentID") String studentID,
            @Field("course_id") String course_id,
        @Field("lessonId") String lessonId,
            @Field("progressStatus") String progressStatus,
        @Field("secondWatching") String secondWatching
    );
    /**
     * Records a download for a course and lesson pair, using the same keys as save_lesson_progress
     * without the progress fields.
     */
    @FormUrlEncoded
    @POST("save_downloadinfo")
    Call<ResponseBody> save_downloadinfo(
            @Field("token") String token ,
            @Field("studentID") String studentID,
            @Field("course_id") String course_id,
            @Field("lessonId") String lessonId
    );

/**
 * Posts to the same path as update_profile_without_city but adds city_id and school_name first.
 * Retrofit skips null fields, so calling this with both of them null sends the same keys as the
 * other method.
 */
@FormUrlEncoded
    @POST("update_profile")
    Call<ResponseBody> update_profile(
           @Field("city_id") String city_id,
            @Field("school_name") String school_name,

            @Field("token") String token,
            @Field("fullname") String fullname,
            @Field("email") String email,
            @Field("depId") String depId,
            @Field("classId") String classId,
            @Field("studentID") String studentID,

            @Field("profilePic") String profilePic

    );

    /**
     * Shares the update_profile path, and the server receives the form without the city and school
     * keys.
     */
    @FormUrlEncoded
    @POST("update_profile")
    Call<ResponseBody> update_profile_without_city(
            @Field("token") String token,
            @Field("fullname") String fullname,
            @Field("email") String email,
            @Field("depId") String depId,
            @Field("classId") String classId,
            @Field("studentID") String studentID,

            @Field("profilePic") String profilePic

    );

    /**
     * Sends no token, only phone, fcmToken and telecom.
     */
    @FormUrlEncoded
    @POST("send_sms")
    Call<ResponseBody> send_sms(
            @Field("phone") String phone,
            @Field("fcmToken") String fcmToken,
            @Field("telecom") String telecom


    );

    /**
     * Has no form annotation and no parameters, so Retrofit sends a POST with an empty body.
     */
    @POST("get_classes")
    Call<ResponseBody> get_all_classes();
    /**
     * Like get_all_classes, this is a parameterless POST with an empty body.
     */
    @POST("get_all_exam_years")
    Call<ResponseBody> get_all_exam_years();

    /**
     * A parameterless POST whose whole response body is returned unparsed.
     */
    @POST("get_basedata")
    Call<ResponseBody> getAllAppDetails();

    /**
     * A parameterless POST that returns the book list as a raw body.
     */
    @POST("get_books")
    Call<ResponseBody> get_books();



/**
 * Sends a single "id" field; get_ramadaan_question, get_ramadan_schools and get_contest_question
 * use the same one-field shape.
 */
@FormUrlEncoded
@POST("get_announcement")
Call<ResponseBody> get_announcement(

       @Field("id") String id

);

@FormUrlEncoded
@POST("get_ramadaan_question")
Call<ResponseBody> get_ramadaan_question(

      @Field("id") String id

);
    @FormUrlEncoded
    @POST("get_ramadan_schools")
    Call<ResponseBody> get_ramadan_schools(

            @Field("id") String id

    );


/**
 * Sends a single answer with the correct and chosen answers; the last key is school_id.
 */
@FormUrlEncoded
@POST("save_contest_answer")
Call<ResponseBody> save_contest_answer(

        @Field("studentID") String studentID,
       @Field("questionID") String questionID,
        @Field("test_id") String test_id,
        @Field("true_ans") String true_ans,
        @Field("your_ans") String your_ans,
        @Field("school_id") String school_id

);

    /**
     * Has the same keys as save_contest_answer except that the last one is type instead of
     * school_id.
     */
    @FormUrlEncoded
    @POST("save_contest_answer_list")
    Call<ResponseBody> save_contest_answer_list(

            @Field("studentID") String studentID,
            @Field("questionID") String questionID,
            @Field("test_id") String test_id,
            @Field("true_ans") String true_ans,
            @Field("your_ans") String your_ans,
            @Field("type") String type

    );
    /**
     * Links a student to a school by schoolID, without a token.
     */
    @FormUrlEncoded
    @POST("update_school")
    Call<ResponseBody> update_school(
            @Field("studentID") String studentID,
            @Field("schoolID") String schoolID
    );

@FormUrlEncoded
@POST("get_contest_question")
Call<ResponseBody> get_contest_question(

       @Field("id") String id

);
    /**
     * The id parameter is sent under the key "studentID".
     */
    @FormUrlEncoded
    @POST("get_leader_board_details")
    Call<ResponseBody> get_leader_board_details(

            @Field("studentID") String id

    );

    /**
     * Sends profile-like fields together with referal, and no token.
     */
    @FormUrlEncoded
    @POST("update_activestatus")
    Call<ResponseBody> update_activestatus(
            @Field("city_id") String city_id,
            @Field("school_name") String school_name,
            @Field("studentID") String studentID,
            @Field("depId") String depId,
            @Field("classId") String classId,
            @Field("referal") String referal
    );
    /**
     * Enrolls the student in one course by course_id, using the token.
     */
    @FormUrlEncoded
    @POST("enroll_course")
    Call<ResponseBody> enroll_course(
            @Field("token") String token,
            @Field("studentID") String studentID,
            @Field("course_id") String course_id

    );
    /**
     * Sends studentID and videoID, and the reply comes back as a raw body for the caller to read.
     */
    @FormUrlEncoded
    @POST("generate_otp_video_of_vdocipher")
    Call<ResponseBody> generate_otp_video_of_vdocipher(
            @Field("studentID") String studentID,
            @Field("videoID") String videoID
           );

    /**
     * The student key here is "StudentId", which differs in case from the "studentID" used
     * elsewhere, and it is sent exactly as written.
     */
    @FormUrlEncoded
    @POST("qalamQuizend_lesson")
    Call<ResponseBody> get_lesson_quiz(
            @Field("StudentId") String StudentId,
            @Field("lessonId") String lessonId,
            @Field("type") String type
    );

    /**
     * Adds a queue entry that names the course, chapter and lesson; getDownloadQueueList,
     * updateDownloadStatus and deleteDownloadList then act on the queue.
     */
    @FormUrlEncoded
    @POST("save_download_queue")
    Call<ResponseBody> saveDownloadQueue(
            @Field("token") String token,
            @Field("studentID") String studentID,
            @Field("course_id") String course_id,
            @Field("chapter_id") String chapter_id,
            @Field("lessonId") String lessonId
    );

    @FormUrlEncoded
    @POST("get_downloadqueue_list")
    Call<ResponseBody> getDownloadQueueList(
            @Field("token") String token,
            @Field("studentID") String studentID
    );

    /**
     * Changes the status of one queue entry, picked by queue_id.
     */
    @FormUrlEncoded
    @POST("update_downloadstatus")
    Call<ResponseBody> updateDownloadStatus(
            @Field("token") String token,
            @Field("studentID") String studentID,
            @Field("status") String status,
            @Field("queue_id") String queue_id
    );

    /**
     * Removes a queue entry by a bare "id" with no token or studentID, so the caller must pass the
     * id of the entry to remove.
     */
    @FormUrlEncoded
    @POST("delete_download_queue")
    Call<ResponseBody> deleteDownloadList(
            @Field("id") String id
    );
    @FormUrlEncoded
    @POST("activate_student_parent")
    Call<ResponseBody> activate_student_parent(
            @Field("studentID") String id
    );
    /**
     * The free text goes in query_text and is form-encoded by Retrofit, so spaces and symbols need
     * no escaping by the caller.
     */
    @FormUrlEncoded
    @POST("search_vectors")
    Call<ResponseBody> search_vectors(
            @Field("studentID") String studentID,
            @Field("query_text") String queryText
    );
    /**
     * Sends only studentID and returns the stored history as a raw body.
     */
    @FormUrlEncoded
    @POST("get_chatGPT_history")
    Call<ResponseBody> get_chatGPT_history(
            @Field("studentID") String studentID
    );

    @FormUrlEncoded
    @POST("get_parent_generated_questions")
    Call<ResponseBody> get_parent_generated_questions(
            @Field("studentID") String studentID
    );

    @FormUrlEncoded
    @POST("get_chatGPT_pricings")
    Call<ResponseBody> get_chatGPT_pricings(
            @Field("studentID") String studentID
    );

    @FormUrlEncoded
    @POST("check_parent_question_for_student")
    Call<ResponseBody> check_parent_question_for_student(
            @Field("studentID") String studentID
    );

    /**
     * Keyed only by studentID, like the other GPT and parent calls near it.
     */
    @FormUrlEncoded
    @POST("get_remaining_GPT_tries")
    Call<ResponseBody> get_remaining_GPT_tries(
            @Field("studentID") String studentID
    );
    /**
     * Same as save_lesson_comment plus parent_commentId, which names the comment being replied to.
     */
    @FormUrlEncoded
    @POST("reply_comment")
    Call<ResponseBody> reply_comment(
            @Field("token") String token,
            @Field("studentID") String studentID,
            @Field("lesson_id") String lesson_id,
            @Field("comment") String comment,
            @Field("parent_commentId") String parent_commentId
    );

    /**
     * Keyed by course_id and exam_year_id, with no student identity.
     */
    @FormUrlEncoded
    @POST("get_national_exam")
    Call<ResponseBody> get_national_exam(
            @Field("course_id") String course_id,
            @Field("exam_year_id") String exam_year_id
    );
    @GET("authorize?response_type=token&redirect_uri=https://www.dropbox.com/1/oauth2/display_token&client_id=YOUR_DROPBOX_APP_KEY")
    Call<ResponseBody> getDBToken();
    /**
     * This path begins with a version segment and is relative, so it resolves against the base URL
     * of the Retrofit instance that creates this interface. Every method of one instance shares
     * that base URL.
     */
    @FormUrlEncoded
    @POST("2/auth/token/from_oauth1")
    Call<ResponseBody> getDropboxToken(
            @Field("oauth1_token") String oauth1_token,
            @Field("oauth1_token_secret") String oauth1_token_secret
    );

    /**
     * Sends the id parameter under "studentID" and nothing else.
     */
    @FormUrlEncoded
    @POST("delete_account")
    Call<ResponseBody> delete_account(
            @Field("studentID") String id
    );

    /**
     * amount is a double, which Retrofit turns into text with String.valueOf, so 12.5 is sent as
     * "12.5" and 10 as "10.0".
     */
    @FormUrlEncoded
    @POST("create_edahab_invoice")
    Call<ResponseBody> create_edahab_invoice(
            @Field("phone") String phone,
            @Field("amount") double amount
    );
    @FormUrlEncoded
    @POST("check_if_student_has_book")
    Call<ResponseBody> check_if_student_has_book(
            @Field("studentID") String id,
            @Field("bookID") String bookID
    );
    /**
     * Looks up one invoice by invoice_id alone.
     */
    @FormUrlEncoded
    @POST("check_edahab_invoice")
    Call<ResponseBody> check_edahab_invoice(
            @Field("invoice_id") String invoice_id
    );


    /**
     * Checks ownership of one course for a student; check_if_student_has_book does the same for a
     * book.
     */
    @FormUrlEncoded
    @POST("check_if_student_has_course")
    Call<ResponseBody> check_if_student_has_course(
            @Field("studentID") String id,
            @Field("courseID") String courseID
    );

    /**
     * Sends the book, class and plan fields in one form, whichever paymentType applies; Retrofit
     * drops any that are null. days is an int, so 30 is sent as "30".
     */
    @FormUrlEncoded
    @POST("create_stripe_payment_intent")
    Call<ResponseBody> create_stripe_payment_intent(
            @Field("studentID") String id,
            @Field("amount") String amount,
            @Field("paymentType") String paymentType,
            @Field("paymentPlatform") String paymentPlatform,
            @Field("classID") String classID,
            @Field("days") int days,
            @Field("bookID") String bookID,
            @Field("bookType") String bookType,
            @Field("planID") String planID
    );
    /**
     * Sends only studentID.
     */
    @FormUrlEncoded
    @POST("check_school")
    Call<ResponseBody> check_school(
            @Field("studentID") String id
    );

    /**
     * days is an int that is sent as text, and selected_course names the course being bought.
     */
    @FormUrlEncoded
    @POST("process_course_payment")
    Call<ResponseBody> processCoursePayment(
            @Field("studentID") String studentID,
            @Field("phone") String phone,
            @Field("amount") String amount,
            @Field("currency") String currency,
            @Field("days") int days,
            @Field("selected_course") String selected_course,
            @Field("invite_referalID") String invite_referalID,
            @Field("classId") String classId,
            @Field("payment_platform") String payment_platform,
            @Field("card_transID") String card_transID

    );
    /**
     * Sends device_id and session_id with studentID, so the server can compare them with what it
     * stored for that student.
     */
    @FormUrlEncoded
    @POST("check_device_and_session")
    Call<ResponseBody> check_device_and_session(
            @Field("studentID") String studentID,
            @Field("device_id") String device_id,
            @Field("session_id") String session_id

    );

    @FormUrlEncoded
    @POST("create_cardpayment_order")
    Call<ResponseBody> createCardPayment(@FieldMap Map<String, String> formData);
    /**
     * Takes the same map form as createCardPayment, so the caller builds the confirmation fields
     * itself.
     */
    @FormUrlEncoded
    @POST("confirm_cardpayment_order")
    Call<ResponseBody> confirmCardPayment(@FieldMap Map<String, String> formData);
}
