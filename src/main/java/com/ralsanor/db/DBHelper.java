/*
 * Keeps an on-device SQLite record of downloaded lessons and of the course and class details shown
 * for them offline. The courses table holds one row per downloaded lesson: its course and lesson
 * ids, the name of its file in the DownloadHelper root folder, its key and viewing progress. The
 * classes table holds course metadata grouped by class id. Lesson rows and files are kept in step:
 * isLessionExists removes a row whose file is gone, and deleteLesson and clearAllDownloads remove
 * both row and file. Readers either return an open Cursor or map rows into ElementLessons,
 * CourseDetails or ElementEnrolledCourses; getAllClasses calls getAllLessionbyId once per course
 * to count its lessons.
 */
package com.ralsanor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import android.util.Log;

import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.ElementEnrolledCourses;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Utils.encryption.DownloadHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Every method gets its database from the helper when it runs, so no open or init call is needed
 * first; all id columns are declared text, so ids are passed and compared as strings.
 */
public class DBHelper extends SQLiteOpenHelper {

    /**
     * Name of the database file the helper opens; changing it starts an empty database.
     */
    public static final String DATABASE_NAME = "qalam.db";
    public static final String COURSE_TABLE_NAME = "courses";
    public static final String CLASS_TABLE_NAME = "classes";
    /**
     * Same column name as CLASS_COLUMN_LESSION_ID, but this one is used against the courses table.
     */
    public static final String COURSE_COLUMN_LESSION_ID = "lession_id";
    public static final String COURSE_COLUMN_FILENAME = "filename";
    /**
     * Holds the key stored with each downloaded file; getLessionData returns it under the map key
     * "key".
     */
    public static final String COURSE_COLUMN_KEY = "secretkey";
    public static final String COURSE_COLUMN_COURSE_ID = "course_id";

    public static final String COURSE_COLUMN_TITLE = "title";
    public static final String COURSE_DESCRIPTION = "description";
    public static final String COURSE_PROGRESS = "progressStatus";
    public static final String COURSE_DURATION = "duration";
    public static final String COURSE_SECOND_WATCHING = "secondWatching";
    public static final String COURSE_COLUMN_GROUP_SECTION_ID = "group_sectionid";

    public static final String CLASS_COLUMN_COURSE_ID = "course_id";
    public static final String CLASS_COLUMN_COURSE_NAME = "courseName";
    public static final String CLASS_COLUMN_CLASS_DESC = "classDesc";
    public static final String CLASS_COLUMN_LESSION_COUNT = "lession_count";
    /**
     * Despite the name, createLession stores the lesson's group section id here and
     * getAllLessionbyId reads it back into setGroupSectionID.
     */
    public static final String LESSON_CHAPTER_TITLE = "chapter_title";
    public static final String MEDIA_STORE_PATH = "media_store_path";
    public static final String CLASS_COLUMN_THUMBNAIL = "thumbnail";
    public static final String CLASS_COLUMN_CLASS_ID = "class_id";
    public static final String CLASS_COLUMN_LESSION_ID = "lession_id";
    public static final String CLASS_COLUMN_TUTOR_NAME = "instructorName";
    public static final String CLASS_COLUMN_TUTOR_AVATAR = "instructorAvatar";

    /**
     * Lives in the courses table; createLession writes getLessonNo into both this column and
     * lession_id, so the two hold the same text for rows it inserts.
     */
    public static final String CLASS_COLUMN_LESSION_NO = "lession_no";


    public DBHelper(Context context) {
        // Version 10 is the schema version: Android calls onCreate for a new file and onUpgrade
        // when the stored version is lower.
        super(context, DATABASE_NAME, null, 10 );
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Log.d("Db","table created");
        // Neither table has a primary key or unique constraint, so inserting the same course and
        // lesson twice stores two rows; the single-row readers below take whichever matching row
        // comes first.
        String CREATE_COURSE_QUERY = "create table " + COURSE_TABLE_NAME +
                " (" + CLASS_COLUMN_LESSION_NO + " text,"+COURSE_COLUMN_COURSE_ID + " text,"+
                COURSE_COLUMN_LESSION_ID + " text,"+ COURSE_COLUMN_FILENAME + " text,"+
                COURSE_COLUMN_KEY + " text,"+ COURSE_COLUMN_TITLE + " text,"+ COURSE_DURATION + " text,"+
                COURSE_DESCRIPTION + " text,"+ COURSE_PROGRESS + " text,"+
                COURSE_SECOND_WATCHING + " INTEGER,"+
                LESSON_CHAPTER_TITLE + " text,"+
                MEDIA_STORE_PATH + " text "+
                ")";
        // Class rows are keyed by course_id only by convention; updateClasses supplies the
        // update-or-insert behaviour the schema lacks.
        String CREATE_CLASSES_QUERY = "create table " + CLASS_TABLE_NAME +
                " (" + CLASS_COLUMN_COURSE_ID + " text,"+CLASS_COLUMN_CLASS_ID + " text,"+
                CLASS_COLUMN_LESSION_ID + " text,"+ CLASS_COLUMN_COURSE_NAME + " text,"+CLASS_COLUMN_CLASS_DESC + " text,"+
                CLASS_COLUMN_LESSION_COUNT + " INTEGER,"+ CLASS_COLUMN_TUTOR_NAME + " text,"+ CLASS_COLUMN_TUTOR_AVATAR + " text,"+ CLASS_COLUMN_THUMBNAIL + " text"+
                ")";
        db.execSQL(CREATE_COURSE_QUERY);
        db.execSQL(CREATE_CLASSES_QUERY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards every row but leaves downloaded files on disk; with no row,
        // isLessionExists reports those lessons as missing.
        db.execSQL("DROP TABLE IF EXISTS " + COURSE_TABLE_NAME);
        db.execSQL("DROP TABLE IF EXISTS " + CLASS_TABLE_NAME);
        // Reuses onCreate so upgraded and new installs get the same schema.
        onCreate(db);
    }

    /**
     * Empties both tables, then deletes each entry directly inside the download root; File.delete
     * removes a subfolder only when it is empty.
     */
    public void clearAllDownloads(Context context) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Rows go before files, so the tables are already empty even if file removal stops part
        // way.
        db.execSQL("delete from "+ COURSE_TABLE_NAME);
        db.execSQL("delete from "+ CLASS_TABLE_NAME);
        //delete files from folder
        File f = new File(DownloadHelper.getRootDirPath(context));
        // isDirectory is false when the folder does not exist, so in that case only the tables are
        // cleared.
        if (f.isDirectory()){
            for (File file : f.listFiles()) {
                if (file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Drops the courses table outright; every lesson query fails until createLessionTable or a
     * version upgrade creates it again.
     */
    public void deleteLessionTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DROP TABLE IF EXISTS " + COURSE_TABLE_NAME);
        Log.d("Db","table deleted");
    }

    /**
     * Creates the courses table with only course id, lesson id, file name and key, a narrower
     * layout than onCreate builds; call it after deleteLessionTable, because create table fails
     * when the table already exists.
     */
    public void createLessionTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        String CREATE_COURSE_QUERY = "create table " + COURSE_TABLE_NAME +
                " ("+COURSE_COLUMN_COURSE_ID + " text,"+
                COURSE_COLUMN_LESSION_ID + " text,"+ COURSE_COLUMN_FILENAME + " text,"+
                COURSE_COLUMN_KEY + " text"+
                ")";
        db.execSQL(CREATE_COURSE_QUERY);
        Log.d("Db","table created");
    }
    public Cursor getLessonData(String courseID , String lesionID) {
        SQLiteDatabase db = this.getReadableDatabase();
        // Returns the open cursor without reading it; the caller must close it. Both ids are bound
        // as parameters, not pasted into the SQL.
        return db.rawQuery("select * from " + COURSE_TABLE_NAME + " where " + COURSE_COLUMN_COURSE_ID + " = ? AND "+COURSE_COLUMN_LESSION_ID + " = ?", new String[]{courseID, lesionID });
    }

    /**
     * Returns the file name of the first row matching course and lesson, or "" when there is none;
     * deleteLesson calls this before deleting the row, because afterwards the lookup would find
     * nothing.
     */
    public String getEncryptedFileName(String courseID , String lesionID) {
        SQLiteDatabase db = this.getReadableDatabase();
        String fileName = "";
        Cursor res = null;
        try {
            res = db.rawQuery("select * from " + COURSE_TABLE_NAME + " where " + COURSE_COLUMN_COURSE_ID + " = ? AND "+COURSE_COLUMN_LESSION_ID + " = ?", new String[]{courseID, lesionID });
            if(res.getCount()>0){
                res.moveToFirst();
                fileName = res.getString(res.getColumnIndex(COURSE_COLUMN_FILENAME));
            }else{
                // The finally block still runs on this early return and closes the cursor.
                return "" ;
            }
        } finally{
            res.close();
        }
        return fileName;
    }

    /**
     * Returns a map with "fileName" and "key" from the first matching row, or null when no row
     * matches, so callers must check for null before reading the map.
     */
    public Map<String , Object> getLessionData(Context context, String courseID , String lesionID) {
        Map<String , Object> keyval = new HashMap<String , Object>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null;
        try {
            res = db.rawQuery("select * from " + COURSE_TABLE_NAME + " where " + COURSE_COLUMN_COURSE_ID + " = ? AND "+COURSE_COLUMN_LESSION_ID + " = ?", new String[]{courseID, lesionID });
            if(res.getCount()>0){
                res.moveToFirst();
                String fileName = res.getString(res.getColumnIndex(COURSE_COLUMN_FILENAME));
                String key = res.getString(res.getColumnIndex(COURSE_COLUMN_KEY));
                keyval.put("fileName" , fileName);
                keyval.put("key" , key);
                // The path is built only for the log message; this method does not test whether
                // the file exists.
                File f = new File(DownloadHelper.getRootDirPath(context) ,fileName);
                Log.d("getLessionData " , "file exists " + f);
            }else{
                return null ;
            }
        } finally{
            if(res != null) {
                res.close();
            }
        }
        return keyval;
    }

    /**
     * True only when a row matches, its file name is non-empty and that file exists in the
     * download root. Example: a row naming "a.enc" whose file was removed by hand makes this call
     * delete the row and return false, and the next call finds no row at all.
     */
    public boolean isLessionExists(Context context,String course_id , String lessonNo) {
        try{
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor res = db.rawQuery("select * from " + COURSE_TABLE_NAME + " where course_id = ? AND " + COURSE_COLUMN_LESSION_ID + " = ?", new String[]{course_id, lessonNo});
            String fileName = "";
            // Captured before the cursor is closed, because the cleanup decision below needs it
            // after close.
            Boolean exists = res.getCount() > 0;
            if (res.getCount() > 0) {
                res.moveToFirst();
                fileName = res.getString(res.getColumnIndex(COURSE_COLUMN_FILENAME));
            }
            res.close();
            // TextUtils.isEmpty treats null and "" alike; such a row is left in place and the
            // method returns false.
            if(!TextUtils.isEmpty(fileName)) {
                File f = new File(DownloadHelper.getRootDirPath(context), fileName);
                // drop the stale row when its file is gone
                if(exists && !f.exists()) {
                    // deleteLesson looks the file name up again, removes the row, then tries the
                    // file, which is already missing.
                    deleteLesson(context,new ElementLessons(course_id, lessonNo));
                }
                // After the cleanup branch the file is still absent, so this check sends that case
                // to return false.
                if (f.exists()) {
                    return true;
                }
            }
        }catch(Exception e){

        }
        return false;
    }

    /**
     * Order matters: the file name is read while the row still exists, then every matching row is
     * deleted, then the file is removed from the download root.
     */
    public void deleteLesson(Context context,ElementLessons lesson) {
        String fileName = getEncryptedFileName(lesson.getCourse_id() , lesson.getLessonNo());
        SQLiteDatabase db = this.getReadableDatabase();
        // The literal column names here match COURSE_COLUMN_COURSE_ID and
        // COURSE_COLUMN_LESSION_ID.
        db.delete(COURSE_TABLE_NAME, "course_id=? and lession_id=?", new String[]{lesson.getCourse_id(), lesson.getLessonNo()});
        db.close();
        deleteFromLocalAppFolder(context , fileName);
    }

    /**
     * Resolves the name against the download root; a file that does not exist is skipped without
     * error.
     */
    public void deleteFromLocalAppFolder(Context context, String fileName){
        File f = new File(DownloadHelper.getRootDirPath(context),  fileName);

        if (f.exists()) {
            f.delete();
        }
    }

    /**
     * Inserts unconditionally, so calling it twice for one lesson leaves two rows; the caller
     * decides whether the lesson is already stored, for example through isLessionExists.
     */
    public void createLession(ElementLessons lesson , String fileName, String key) {
        Log.d("createLession",lesson.toString());
        ContentValues contentValues = new ContentValues();
        contentValues.put("course_id" , lesson.getCourse_id());
        contentValues.put("lession_id" , lesson.getLessonNo());
        contentValues.put(COURSE_COLUMN_FILENAME , fileName);
        contentValues.put(COURSE_COLUMN_KEY , key);
        contentValues.put(COURSE_DESCRIPTION , lesson.getDescription());
        contentValues.put(COURSE_COLUMN_TITLE , lesson.getTitle());
        contentValues.put(COURSE_DURATION , lesson.getDuration());
        contentValues.put(COURSE_PROGRESS , lesson.getProgressStatus());
        contentValues.put(COURSE_SECOND_WATCHING , lesson.getSecondWatching());
        contentValues.put(LESSON_CHAPTER_TITLE , lesson.getGroupSectionID());
        contentValues.put(MEDIA_STORE_PATH , lesson.getMediaStoreRelativePath());
        contentValues.put(CLASS_COLUMN_LESSION_NO , lesson.getLessonNo());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(COURSE_TABLE_NAME , null, contentValues);
        db.close();
    }

    /**
     * Changes only progress and seconds watched on rows matching course and lesson; when the
     * lesson was never downloaded no row changes and nothing is inserted.
     */
    public void updateOfflineLession(ElementLessons lesson) {
        SQLiteDatabase db = this.getReadableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put(COURSE_PROGRESS , lesson.getProgressStatus());
        contentValues.put(COURSE_SECOND_WATCHING , lesson.getSecondWatching());
        db.update(COURSE_TABLE_NAME , contentValues , "course_id = ? AND lession_id = ?" , new String[] {lesson.getCourse_id() ,lesson.getLessonNo() });
    }

    /**
     * Maps every courses row for the course into an ElementLessons, giving an empty list when
     * there are none; each is marked as saved locally without checking its file.
     */
    public List<ElementLessons> getAllLessionbyId(String courseID) {
        List<ElementLessons> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + COURSE_TABLE_NAME + " where " + COURSE_COLUMN_COURSE_ID + " = ? ", new String[]{courseID});
        try {
            if (res.moveToFirst()) {
                do {
                    ElementLessons lesson = new ElementLessons();
                    String course_id = res.getString(res.getColumnIndex(COURSE_COLUMN_COURSE_ID));
                    String id = res.getString(res.getColumnIndex(COURSE_COLUMN_LESSION_ID));
                    String fileName = res.getString(res.getColumnIndex(COURSE_COLUMN_FILENAME));
                    // The key is read and discarded, so lessons returned here carry no key;
                    // getLessionData is the path that returns it.
                    res.getString(res.getColumnIndex(COURSE_COLUMN_KEY));
                    String lession_name = res.getString(res.getColumnIndex(COURSE_COLUMN_TITLE));
                    String duration = res.getString(res.getColumnIndex(COURSE_DURATION));
                    String progressStatus = res.getString(res.getColumnIndex(COURSE_PROGRESS));
                    int secondWatching = res.getInt(res.getColumnIndex(COURSE_SECOND_WATCHING));
                    String description = res.getString(res.getColumnIndex(COURSE_DESCRIPTION));
                    String groupSectionID = res.getString(res.getColumnIndex(LESSON_CHAPTER_TITLE));
                    String lession_no = res.getString(res.getColumnIndex(CLASS_COLUMN_LESSION_NO));
                    Log.d("chapterTitle ??" , "" + groupSectionID);
                    lesson.setGroupSectionID(groupSectionID);
                    lesson.setCourse_id(course_id);
                    // Integer.parseInt throws NumberFormatException for a non-numeric lesson id;
                    // it leaves the method after finally closes the cursor.
                    lesson.setId(Integer.parseInt(id));
                    lesson.setLessonNo(id);
                    lesson.setFileName(fileName);
                    lesson.setTitle(lession_name);
                    lesson.setSavedInLocally(true);
                    lesson.setDuration(duration);
                    lesson.setProgressStatus(progressStatus);
                    lesson.setSecondWatching(secondWatching);
                    lesson.setDescription(description);
                    // Overwrites the lessonNo set from lession_id a few lines up; for rows from
                    // createLession both columns hold the same value.
                    lesson.setLessonNo(lession_no);
                    arrayList.add(lesson);
                } while (res.moveToNext());
            }
        }finally{
            // Close failures are ignored so they cannot replace the list or an exception already
            // thrown.
            try { res.close(); } catch (Exception ignore) {}
        }
        return arrayList;
    }

    //Classes DB
    public void createClasses(CourseDetails courseDetails) {
        // Always inserts, with the stored lesson count fixed at 0; a repeat call for the same
        // course adds another row, whereas updateClasses updates in place.
        Log.d("createClasses ",courseDetails.toString());
        ContentValues contentValues = new ContentValues();
        contentValues.put("course_id" , courseDetails.getId());
        contentValues.put(CLASS_COLUMN_CLASS_ID , courseDetails.getClassId());
        contentValues.put(CLASS_COLUMN_COURSE_NAME , courseDetails.getCourseName());
        contentValues.put(CLASS_COLUMN_CLASS_DESC , courseDetails.getClassDesc());
        contentValues.put(CLASS_COLUMN_LESSION_COUNT , 0);
        contentValues.put(CLASS_COLUMN_TUTOR_NAME , courseDetails.getInstructorName());
        contentValues.put(CLASS_COLUMN_TUTOR_AVATAR , courseDetails.getInstructorAvatar());
        contentValues.put(CLASS_COLUMN_THUMBNAIL , courseDetails.getThumbnail_url());
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(CLASS_TABLE_NAME , null, contentValues);
        db.close();
    }

    /**
     * True when at least one class row has this course id.
     */
    public boolean isClassExists( String course_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + CLASS_TABLE_NAME + " where course_id = ? ", new String[]{course_id});
        Boolean exists = res.getCount() > 0;
        res.close();
        return exists;
    }

    /**
     * Builds a CourseDetails from the first class row for the course, or returns null when there
     * is none; the stored lesson count is read and dropped.
     */
    public CourseDetails getClassById(String courseID) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = null ;
        CourseDetails courseDetails = null;
        try {
            res = db.rawQuery("select * from " + CLASS_TABLE_NAME + " where course_id = ? ", new String[]{courseID});
            if (res.getCount() > 0) {
                res.moveToFirst();
                String course_id = res.getString(res.getColumnIndex(CLASS_COLUMN_COURSE_ID));
                String class_id = res.getString(res.getColumnIndex(CLASS_COLUMN_CLASS_ID));
                String coursename = res.getString(res.getColumnIndex(CLASS_COLUMN_COURSE_NAME));
                String classDesc = res.getString(res.getColumnIndex(CLASS_COLUMN_CLASS_DESC));
                res.getInt(res.getColumnIndex(CLASS_COLUMN_LESSION_COUNT));
                String instructorName = res.getString(res.getColumnIndex(CLASS_COLUMN_TUTOR_NAME));
                String instructorAvatar = res.getString(res.getColumnIndex(CLASS_COLUMN_TUTOR_AVATAR));
                String thumbnail = res.getString(res.getColumnIndex(CLASS_COLUMN_THUMBNAIL));
                courseDetails = new CourseDetails();
                courseDetails.setId(course_id);
                courseDetails.setClassId(class_id);
                courseDetails.setCourseName(coursename);
                courseDetails.setClassDesc(classDesc);
                courseDetails.setInstructorName(instructorName);
                courseDetails.setInstructorAvatar(instructorAvatar);
                // Only setThumbnail is filled here, while getAllClasses fills both setThumbnail
                // and setThumbnail_url.
                courseDetails.setThumbnail(thumbnail);
            } else {
                // The finally block still closes the cursor on this early return.
                return null;
            }
        }finally{
            res.close();
        }
        return courseDetails;
    }

    /**
     * Returns every class row whose class_id equals the argument, each with its lesson count
     * computed by a further courses query, so n rows cost n + 1 queries.
     */
    public List<CourseDetails> getAllClasses(String class_id) {
        List<CourseDetails> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("select * from " + CLASS_TABLE_NAME + " where class_id = ? ", new String[]{class_id});
        try {

            if (res.moveToFirst()) {
                do {
                    CourseDetails courseDetails = new CourseDetails();
                    String course_id = res.getString(res.getColumnIndex(CLASS_COLUMN_COURSE_ID));
                    String classId = res.getString(res.getColumnIndex(CLASS_COLUMN_CLASS_ID));
                    String coursename = res.getString(res.getColumnIndex(CLASS_COLUMN_COURSE_NAME));
                    String classDesc = res.getString(res.getColumnIndex(CLASS_COLUMN_CLASS_DESC));
                    String instructorName = res.getString(res.getColumnIndex(CLASS_COLUMN_TUTOR_NAME));
                    String instructorAvatar = res.getString(res.getColumnIndex(CLASS_COLUMN_TUTOR_AVATAR));
                    String thumbnail = res.getString(res.getColumnIndex(CLASS_COLUMN_THUMBNAIL));
                    courseDetails.setId(course_id);
                    // Rows were filtered by class_id equal to the argument, so the argument equals
                    // this row's classId.
                    courseDetails.setClassId(class_id);
                    courseDetails.setCourseName(coursename);
                    courseDetails.setClassDesc(classDesc);
                    courseDetails.setInstructorName(instructorName);
                    courseDetails.setInstructorAvatar(instructorAvatar);
                    courseDetails.setThumbnail(thumbnail);
                    courseDetails.setThumbnail_url(thumbnail);
                    // The count comes from the number of downloaded lesson rows for the course,
                    // not from the lession_count column, which createClasses and updateClasses
                    // always store as 0.
                    courseDetails.setLessionCount(getAllLessionbyId(course_id).size());//set lession count
                    arrayList.add(courseDetails);
                } while (res.moveToNext());
            }
        }finally{
            try { res.close(); } catch (Exception ignore) {}
        }
        return arrayList;
    }

    /**
     * Returns one element per distinct class id, taken from the first row seen for it; the other
     * columns are read and discarded.
     */
    public List<ElementEnrolledCourses> getClasses() {
        List<ElementEnrolledCourses> arrayList = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor res = db.rawQuery("SELECT  * FROM " + CLASS_TABLE_NAME, null);
        try {

            if (res.moveToFirst()) {
                do {
                    ElementEnrolledCourses element = new ElementEnrolledCourses();
                    res.getString(res.getColumnIndex(CLASS_COLUMN_COURSE_ID));
                    String class_id = res.getString(res.getColumnIndex(CLASS_COLUMN_CLASS_ID));
                    res.getString(res.getColumnIndex(CLASS_COLUMN_COURSE_NAME));
                    String classDesc = res.getString(res.getColumnIndex(CLASS_COLUMN_CLASS_DESC));
                    res.getString(res.getColumnIndex(CLASS_COLUMN_TUTOR_NAME));
                    res.getString(res.getColumnIndex(CLASS_COLUMN_TUTOR_AVATAR));
                    res.getString(res.getColumnIndex(CLASS_COLUMN_THUMBNAIL));
                    element.setClassDesc(classDesc);
                    element.setClassId(class_id);
                    // The same constant string is set for every element rather than a computed
                    // count.
                    element.setLesson_count("12");

                    // Deduplication scans the list built so far, so n rows take up to n·n
                    // comparisons.
                    if (!containsClassID(arrayList, class_id))
                        arrayList.add(element);
                } while (res.moveToNext());
            }
        }finally{
            try { res.close(); } catch (Exception ignore) {}
        }
        return arrayList;
    }

    /**
     * Tries an update by course id and inserts only when no row changed. Example: the first call
     * for course "7" inserts, a second call updates that row; each call resets the stored lesson
     * count to 0.
     */
    public void updateClasses(CourseDetails courseDetails) {
        ContentValues contentValues = new ContentValues();
        contentValues.put("course_id" , courseDetails.getId());
        contentValues.put(CLASS_COLUMN_CLASS_ID , courseDetails.getClassId());
        contentValues.put(CLASS_COLUMN_COURSE_NAME , courseDetails.getCourseName());
        contentValues.put(CLASS_COLUMN_CLASS_DESC , courseDetails.getClassDesc());
        contentValues.put(CLASS_COLUMN_LESSION_COUNT , 0);
        contentValues.put(CLASS_COLUMN_TUTOR_NAME , courseDetails.getInstructorName());
        contentValues.put(CLASS_COLUMN_TUTOR_AVATAR , courseDetails.getInstructorAvatar());
        contentValues.put(CLASS_COLUMN_THUMBNAIL , courseDetails.getThumbnail_url());
        SQLiteDatabase db = this.getWritableDatabase();
        if (db.update(CLASS_TABLE_NAME , contentValues , "course_id = ?" , new String[] {courseDetails.getId()}) == 0) {
            db.insert(CLASS_TABLE_NAME , null, contentValues);
        }
        db.close();
    }
    /**
     * Removes every class row for the course; its lesson rows and downloaded files stay in place.
     */
    public void deleteClass(String course_id) {
        SQLiteDatabase db = this.getReadableDatabase();
        db.delete(CLASS_TABLE_NAME, "course_id=?", new String[]{course_id});
        db.close();
    }

    /**
     * Counts class rows with this class id; a null argument is bound as NULL, and "= NULL" is
     * never true in SQL, so that case counts 0.
     */
    public long countClasses(String class_id){
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM "+CLASS_TABLE_NAME+ " where "+CLASS_COLUMN_CLASS_ID + " = ?");
        if (class_id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, class_id);
        }
        return statement.simpleQueryForLong();
    }
    /**
     * Counts downloaded lesson rows for the course; as above, a null course id counts 0.
     */
    public long countCourse(String course_id){
        SQLiteDatabase db = this.getReadableDatabase();
        SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM "+COURSE_TABLE_NAME+ " where "+COURSE_COLUMN_COURSE_ID + " = ?");
        if (course_id == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, course_id);
        }
        return statement.simpleQueryForLong();
    }

    /**
     * Exact, case-sensitive match via equals on each element's class id, so every element in the
     * list needs a non-null class id.
     */
    public boolean containsClassID(List<ElementEnrolledCourses> list, String classId) {
        return list.stream().filter(course -> course.getClassId().equals(classId)).findFirst().isPresent();
    }

}
