/*
 * Models one lesson of a course: its ids, text, progress and several alternative media sources,
 * and it turns stored ids into playable links. getVideo_url derives a player URL from
 * video_dump_id through getSecureVideoID. The getWistiaURL, getAwsUlr and getPublitURL builders
 * trim a hashed id with getWistaID or getPublitID and join a base link, that id and extension. The
 * class is both Serializable and Parcelable, and the Parcel constructor and writeToParcel must
 * handle every field in the same order. Link fields default to empty strings, so the builders
 * concatenate cleanly when those fields are unset.
 */
package com.ralsanor.Element;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.ralsanor.helper.AppHelper;

import java.io.Serializable;

public class ElementLessons implements Serializable , Parcelable {
    int id;
    String lessonNo;
    String title;
    String description;
    String duration;
    String course_id;
    String section_id;
    String video_url;
    int secondWatching;
    String progressStatus;
    private String chapter_id;
    /**
     * These are nullable Booleans that start false here. A null value survives a parcel round trip
     * as null, so callers that unbox getSavedInLocally or getSection must expect null.
     */
    Boolean isSavedInLocally = false;
    Boolean isSection = false;
    String groupSectionID;
    String fileName;
    String video_dump_id;
    String downloadDumpId;
    String antmediaServerVideo;
    /**
     * This is the default source label when none is set; getVideo_url does not consult it.
     */
    String Source = "Vimeo" ;
    String vdocipher_id = "";
/**
 * These fields are kept as received. The URL builders take the id as an argument and trim it with
 * getWistaID or getPublitID; they do not read these fields themselves.
 */
String Wistia_id_hashed ="";
    String publit_id_hashed = "" ;
String wistia_link = "";
    String SOMTEL_AWS_Link = "" ;
    String publit_link = "";
    String dropbox_share_link = "";

    String dropbox_link ="";

    /**
     * Unlike the link fields, lesson_type has no default and stays null until it is set or read
     * from a Parcel.
     */
    String lesson_type ;

    String pdf_link = "" ;
    String extension = "" ;

    public String getMediaStoreRelativePath() {
        return mediaStoreRelativePath;
    }

    public void setMediaStoreRelativePath(String mediaStoreRelativePath) {
        this.mediaStoreRelativePath = mediaStoreRelativePath;
    }

    String mediaStoreRelativePath = "" ;

    public String getVideo_dump_id() {
        return video_dump_id;
    }

    public void setVideo_dump_id(String video_dump_id) {
        this.video_dump_id = video_dump_id;
    }

    /**
     * Fills only the core lesson fields; every media field keeps its default, and video_dump_id
     * stays null. getVideo_url therefore returns an empty string until setVideo_dump_id supplies a
     * numeric id.
     */
    public ElementLessons(int id, String lessonNo, String title, String description, String duration, String course_id, String section_id, String video_url, int secondWatching, String progressStatus) {
        this.id = id;
        this.lessonNo = lessonNo;
        this.title = title;
        this.description = description;
        this.duration = duration;
        this.course_id = course_id;
        this.section_id = section_id;
        this.video_url = video_url;
        this.secondWatching = secondWatching;
        this.progressStatus = progressStatus;
    }

    /**
     * Rebuilds a lesson from a Parcel in exactly the order writeToParcel wrote it. Adding,
     * removing or reordering a field on one side but not the other shifts every later read onto
     * the wrong value.
     */
    protected ElementLessons(Parcel in) {
        id = in.readInt();
        lessonNo = in.readString();
        title = in.readString();
        description = in.readString();
        duration = in.readString();
        course_id = in.readString();
        section_id = in.readString();
        video_url = in.readString();
        secondWatching = in.readInt();
        progressStatus = in.readString();
        chapter_id = in.readString();
        // Each Boolean travels as one byte: 0 means null, 1 true and 2 false. Because 0 maps back
        // to null, a null Boolean survives the round trip instead of becoming false.
        byte tmpIsSavedInLocally = in.readByte();
        isSavedInLocally = tmpIsSavedInLocally == 0 ? null : tmpIsSavedInLocally == 1;
        byte tmpIsSection = in.readByte();
        isSection = tmpIsSection == 0 ? null : tmpIsSection == 1;
        groupSectionID = in.readString();
        fileName = in.readString();
        video_dump_id = in.readString();
        downloadDumpId = in.readString();
        antmediaServerVideo = in.readString();
        Source = in.readString();
        publit_id_hashed = in.readString();
        publit_link = in.readString();
        dropbox_link = in.readString();
        lesson_type = in.readString();
        pdf_link = in.readString();
        mediaStoreRelativePath = in.readString();
        extension =in.readString();
        SOMTEL_AWS_Link = in.readString();
        vdocipher_id = in.readString();
        Wistia_id_hashed = in.readString();
        wistia_link = in.readString();
        dropbox_share_link = in.readString();
    }

    /**
     * Parcelable requires this factory so the framework can recreate single lessons and arrays of
     * them from a Parcel.
     */
    public static final Creator<ElementLessons> CREATOR = new Creator<ElementLessons>() {
        @Override
        public ElementLessons createFromParcel(Parcel in) {
            return new ElementLessons(in);
        }

        @Override
        public ElementLessons[] newArray(int size) {
            return new ElementLessons[size];
        }
    };

    /**
     * Sets only course_id and lessonNo; every other field keeps its declared default or null, and
     * id stays 0.
     */
    public ElementLessons(String course_id, String lessonNo) {
        this.lessonNo = lessonNo;
        this.course_id = course_id;
    }
    public ElementLessons() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getLessonNo() {
        return lessonNo;
    }

    public void setLessonNo(String lessonNo) {
        this.lessonNo = lessonNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getCourse_id() {
        return course_id;
    }

    public void setCourse_id(String course_id) {
        this.course_id = course_id;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    /**
     * Returns the raw video_url field as set by the main constructor, setVideo_url or the Parcel.
     * getVideo_url never reads this field.
     */
    public String getLiveUrl() {
        return video_url;
    }

    /**
     * Builds the player URL from the derived id rather than from the stored video_url field.
     * getSecureVideoID runs twice, once for the string and once for the check. The URL is logged
     * on every call, even when the id comes out 0 and the empty string is returned instead.
     */
    public String getVideo_url() {
        String video_url = "https://player.vimeo.com/video/" + getSecureVideoID();
        Log.d("Lession getVideoUrl ", video_url);
        return  ( getSecureVideoID() == 0 ) ? "" : video_url;
    }

    // The stored dump id is the real video id multiplied by 9857
    public int getSecureVideoID() {
        // Integer division drops the remainder: a dump id of "1971400" gives 200, and so does
        // "1971401". Null, empty or non-numeric text makes parseLong throw; the exception is
        // logged and id stays 0, which getVideo_url treats as no video. The long result is cast to
        // int, so a quotient above Integer.MAX_VALUE keeps only its low 32 bits.
        long id = 0;
        try {
            id = Long.parseLong(getVideo_dump_id()) / 9857;
        } catch (Exception e) {
            Log.e("getSecureVideoID" , "" + e.getLocalizedMessage());
        }
        return (int) id;
    }

    public String getDownloadDumpId() {
        return downloadDumpId;
    }

    public void setDownloadDumpId(String downloadDumpId) {
        this.downloadDumpId = downloadDumpId;
    }

    public void setVideo_url(String video_url) {
        this.video_url = video_url;
    }

    public int getSecondWatching() {
        return secondWatching;
    }

    public void setSecondWatching(int secondWatching) {
        this.secondWatching = secondWatching;
    }

    public String getProgressStatus() {
        return progressStatus;
    }

    public void setProgressStatus(String progressStatus) {
        this.progressStatus = progressStatus;
    }

    public Boolean getSavedInLocally() {
        return isSavedInLocally;
    }

    public void setSavedInLocally(Boolean savedInLocally) {
        isSavedInLocally = savedInLocally;
    }

    public String getChapter_id() {
        return chapter_id;
    }

    public void setChapter_id(String chapter_id) {
        this.chapter_id = chapter_id;
    }

    public Boolean getSection() {
        return isSection;
    }

    public void setSection(Boolean section) {
        isSection = section;
    }

    public String getGroupSectionID() {
        return groupSectionID;
    }

    public void setGroupSectionID(String groupSectionID) {
        this.groupSectionID = groupSectionID;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getAntmediaServerVideo() {
        return antmediaServerVideo;
    }

    public void setAntmediaServerVideo(String antmediaServerVideo) {
        this.antmediaServerVideo = antmediaServerVideo;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(lessonNo);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(duration);
        dest.writeString(course_id);
        dest.writeString(section_id);
        // Writes the raw field, not the getVideo_url result, so after unparcelling the player URL
        // is again derived from video_dump_id.
        dest.writeString(video_url);
        dest.writeInt(secondWatching);
        dest.writeString(progressStatus);
        dest.writeString(chapter_id);
        // Encodes null as 0, true as 1 and false as 2. The Parcel constructor maps 0 back to null
        // and treats any other byte as true only if it equals 1.
        dest.writeByte((byte) (isSavedInLocally == null ? 0 : isSavedInLocally ? 1 : 2));
        dest.writeByte((byte) (isSection == null ? 0 : isSection ? 1 : 2));
        dest.writeString(groupSectionID);
        dest.writeString(fileName);
        dest.writeString(video_dump_id);
        dest.writeString(downloadDumpId);
        dest.writeString(antmediaServerVideo);
        dest.writeString(Source);
        dest.writeString(publit_id_hashed);
        dest.writeString(publit_link);
        dest.writeString(dropbox_link);
        dest.writeString(lesson_type);
        dest.writeString(pdf_link);
        dest.writeString(mediaStoreRelativePath);
        dest.writeString(extension);
        dest.writeString(SOMTEL_AWS_Link);
        dest.writeString(vdocipher_id);
        dest.writeString(Wistia_id_hashed);
        dest.writeString(wistia_link);
        dest.writeString(dropbox_share_link);
    }

    @Override
    public String toString() {
        // Includes only a subset of the fields, so two lessons that differ only in, for example,
        // pdf_link or extension print the same.
        return "ElementLessons{" +
                ", dropbox_link ='" + dropbox_link + '\'' +
                ", source='" + Source + '\'' +
                ", wisita ='" + Wistia_id_hashed + '\'' +
                "id=" + id +
                ", lessonNo='" + lessonNo + '\'' +
                ", title='" + title + '\'' +
                ", description='" + description + '\'' +
                ", duration='" + duration + '\'' +
                ", course_id='" + course_id + '\'' +
                ", section_id='" + section_id + '\'' +
                ", video_url='" + video_url + '\'' +
                ", secondWatching=" + secondWatching +
                ", progressStatus='" + progressStatus + '\'' +
                ", chapter_id='" + chapter_id + '\'' +
                ", isSavedInLocally=" + isSavedInLocally +
                ", isSection=" + isSection +
                ", groupSectionID='" + groupSectionID + '\'' +
                ", fileName='" + fileName + '\'' +
                ", video_dump_id='" + video_dump_id + '\'' +
                ", downloadDumpId='" + downloadDumpId + '\'' +
                ", antmediaServerVideo='" + antmediaServerVideo + '\'' +
                ", vdicipher_id='" + vdocipher_id + '\'' +
                '}';
    }

    public String getSource() {
        return Source;
    }

    public void setSource(String source) {
        Source = source;
    }

    public String getWistia_id_hashed() {
        return Wistia_id_hashed;
    }

    public void setWistia_id_hashed(String wistia_id_hashed) {
        Wistia_id_hashed = wistia_id_hashed;
    }

    // Strips two characters from each end, then removes two characters from the middle
    public  String  getWistaID(String id) {
        String otp = "";
        if (TextUtils.isEmpty(id)) {
            return "";
        } else {
            // Worked example for "abcdefghij": trimming gives "cdefgh", and deleting index 6/2=3
            // leaves "cdegh". The second index comes from the already shortened builder: length 5
            // halves to 2, and deleting index 2 leaves "cdgh". The id needs at least six
            // characters, because shorter non-empty input makes substring or deleteCharAt throw.
            // Null or empty input returns "".
            String midHExaDeci = id.substring(2, id.length() - 2);
            StringBuilder builder = new StringBuilder(midHExaDeci);
            int x = builder.deleteCharAt(midHExaDeci.length() / 2).length() / 2;
            otp = builder.deleteCharAt(x).toString();
        }
        return otp;
    }

    /**
     * Performs exactly the same steps as getWistaID, so the same worked example and six-character
     * minimum apply.
     */
    public  String  getPublitID(String id) {
        String otp = "";
        if (TextUtils.isEmpty(id)) {
            return "";
        } else {
            String midHExaDeci = id.substring(2, id.length() - 2);
            StringBuilder builder = new StringBuilder(midHExaDeci);
            int x = builder.deleteCharAt(midHExaDeci.length() / 2).length() / 2;
            otp = builder.deleteCharAt(x).toString();
        }
        return otp;
    }

    /**
     * Joins wistia_link with the trimmed id. If wistia_link is still empty, the result is just the
     * trimmed id; if it was set to null, the text "null" is prepended.
     */
    public String getWistiaURL(String wistiaID) {
        return getWistia_link() + getWistaID(wistiaID);
    }
    /**
     * Trims the id with getWistaID and appends extension. The base is the dedicated AWS link field
     * only when the helper's telecom value equals the literal checked below; otherwise it is
     * wistia_link.
     */
    public String getAwsUlr(String awsID) {

        if (AppHelper.getInstance().getTelecom().equals("SOMTEL"))
        {
            return getSOMTEL_AWS_Link()+ getWistaID(awsID) + getExtension();
        }
        else
        {
            return getWistia_link()+ getWistaID(awsID) + getExtension();
        }
    }

    /**
     * Concatenates publit_link, the trimmed id and extension; with every default in place and an
     * empty id, the result is an empty string.
     */
    public String getPublitURL(String publitID) {
        return getPublit_link() + getPublitID(publitID) + getExtension();
    }

    public String getDropbox_link() {
        return dropbox_link;
    }

    public void setDropbox_link(String dropbox_link) {
        this.dropbox_link = dropbox_link;
    }

    public String getLesson_type() {
        return lesson_type;
    }

    public void setLesson_type(String lesson_type) {
        this.lesson_type = lesson_type;
    }

    public String getPdf_link() {
        return pdf_link;
    }

    public void setPdf_link(String pdf_link) {
        this.pdf_link = pdf_link;
    }

    public String getPublit_id_hashed() {
        return publit_id_hashed;
    }

    public void setPublit_id_hashed(String publit_id_hashed) {
        this.publit_id_hashed = publit_id_hashed;
    }

    public String getDropbox_share_link() {
        return dropbox_share_link;
    }

    public void setDropbox_share_link(String dropbox_share_link) {
        this.dropbox_share_link = dropbox_share_link;
    }

    public String getPublit_link() {
        return publit_link;
    }

    public void setPublit_link(String publit_link) {
        this.publit_link = publit_link;
    }

    public String getWistia_link() {
        return wistia_link;
    }

    public void setWistia_link(String wistia_link) {
        this.wistia_link = wistia_link;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public String getExtension() {
        return extension;
    }

    public void setSOMTEL_AWS_Link(String SOMTEL_AWS_Link) {
        this.SOMTEL_AWS_Link = SOMTEL_AWS_Link;
    }

    public String getSOMTEL_AWS_Link() {
        return SOMTEL_AWS_Link;
    }

    public String getVdocipher_id() {
        return vdocipher_id;
    }

    public void setVdocipher_id(String vdocipher_id) {
        this.vdocipher_id = vdocipher_id;
    }
}
