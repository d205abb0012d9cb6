/*
 * Checks the rules AppHelper and the encryption classes keep, mostly without going through a
 * screen. Course details are parsed into chapter groups, entitlement is read from invoice data
 * saved from the stub server's profile, the offline time decides session expiry, and a file
 * written by EncryptionHelper is read back through EncryptedFileDataSourceFactory from a position
 * inside the file. Every test works on the one AppHelper instance the base class resets before
 * each run.
 */
package com.ralsanor.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.ServerTestBase;
import com.ralsanor.Utils.encryption.EncryptedFileDataSourceFactory;
import com.ralsanor.Utils.encryption.EncryptionHelper;
import com.ralsanor.retrofit.APIClient;

import org.json.JSONObject;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/** The rules the jobs rest on, through AppHelper and the encryption classes. */
public class CoreRulesTest extends ServerTestBase {
    /**
     * Each test gets a new instance of this class, but getInstance hands back the same shared
     * helper each time.
     */
    private final AppHelper helper = AppHelper.getInstance();

    @Test
    public void courseDetailsAreGroupedByChapterInTheOrderTheyComeFirst() throws Exception {
        // Lessons 5, 3 and 7 belong to chapters 2, 1 and 2; the chapters array lists Numbers (1)
        // before Algebra (2).
        JSONObject answer = new JSONObject("{\"status\":1,\"result\":{\"id\":\"11\",\"chapters\":["
                + "{\"chapter_id\":1,\"chapter_title\":\"Numbers\"},{\"chapter_id\":2,\"chapter_title\":\"Algebra\"}],"
                + "\"lessons\":[{\"id\":5,\"lessonNo\":\"5\",\"chapter_id\":\"2\"},{\"id\":3,\"lessonNo\":\"3\",\"chapter_id\":\"1\"},"
                + "{\"id\":7,\"lessonNo\":\"7\",\"chapter_id\":\"2\"}]}}");
        helper.parseCourseDetails(answer, null);
        Map<String, List<ElementLessons>> groups = helper.getEnrollCoursegroupSet();
        // Groups are keyed by chapter title and ordered by the first lesson of each chapter:
        // lesson 5 is first, so Algebra comes before Numbers although the chapters array has
        // Numbers first.
        assertEquals(List.of("Algebra", "Numbers"), new ArrayList<>(groups.keySet()));
        // Inside a group lessons keep their arrival order, 5 then 7.
        assertEquals("5,7", lessonNos(groups.get("Algebra")));
        assertEquals("3", lessonNos(groups.get("Numbers")));
        // The course id 11 comes from result.id and is copied onto each parsed lesson.
        assertEquals("11", groups.get("Numbers").get(0).getCourse_id());
    }

    private static String lessonNos(List<ElementLessons> lessons) {
        List<String> nos = new ArrayList<>();
        lessons.forEach(lesson -> nos.add(lesson.getLessonNo()));
        return String.join(",", nos);
    }

    @Test
    public void entitlementComesFromTheSavedPlanOrBoughtCourse() throws Exception {
        String studentId = loginAs("615000001").getString("studentID");
        server.store().grantCourse(studentId, 12);
        saveProfileInvoices(studentId);
        // One bought course and no plan: hasInvoices is false, yet course 12 counts, so only
        // course 12 can be watched or downloaded.
        assertFalse(helper.hasInvoices());
        assertTrue(helper.hasInvoiceCourse(12));
        assertTrue(helper.canWatchDownloadVideo("12"));
        assertFalse(helper.canWatchDownloadVideo("11"));

        // Adding a plan makes hasInvoices true and opens course 11 as well, once the profile's
        // invoice data is saved again.
        server.store().grantPlan(studentId, 30);
        saveProfileInvoices(studentId);
        assertTrue(helper.hasInvoices());
        assertTrue(helper.canWatchDownloadVideo("11"));

        // A plan end date in the past with no courses removes every entitlement.
        helper.saveInvoiceData(new JSONObject("{\"plan_end_date\":\"2020-01-01 00:00:00\",\"course_ids\":[]}"));
        assertFalse(helper.hasInvoices());
        assertFalse(helper.canWatchDownloadVideo("11"));
    }

    private void saveProfileInvoices(String studentId) throws Exception {
        // The profile request needs the session token and student id that loginAs stored; its
        // result.invoice_data is what the app saves.
        String body = APIClient.getInterface().get_profile(helper.getToken(), studentId, "", "").execute().body().string();
        helper.saveInvoiceData(new JSONObject(body).getJSONObject("result").getJSONObject("invoice_data"));
    }

    @Test
    public void theOfflineSessionExpiresAfterAWeekCountedFromTheFirstDrop() {
        long day = 24 * 3600_000L;
        // An offline time six days old already exists, so saveOfflineTime must keep it rather than
        // write now; the session is not yet expired.
        prefs().edit().putLong("offline_time", System.currentTimeMillis() - 6 * day).commit();
        helper.saveOfflineTime();
        assertFalse(helper.isSessionExpiredInOffline());
        // Eight days old is past the week, so the same call leaves the session expired.
        prefs().edit().putLong("offline_time", System.currentTimeMillis() - 8 * day).commit();
        helper.saveOfflineTime();
        assertTrue(helper.isSessionExpiredInOffline());
        // Clearing the offline time ends the expiry.
        helper.resetOfflinetime();
        assertFalse(helper.isSessionExpiredInOffline());
    }

    @Test
    public void anEncryptedLessonDecryptsFromAPositionInsideABlock() throws Exception {
        // A fixed seed makes the 10,000 random bytes the same on every run.
        byte[] media = new byte[10_000];
        new Random(7).nextBytes(media);
        File dir = app.getFilesDir();
        File plain = new File(dir, "plain.mp4");
        File encrypted = new File(dir, "lesson.qvd");
        Files.write(plain.toPath(), media);
        SecretKey key = EncryptionHelper.generateKey();
        DownloadProgress progress = new DownloadProgress(new ElementLessons("11", "1001"));
        EncryptionHelper.getInstance().encrptFile(progress, "q1", app, "lesson.qvd", key, plain, encrypted);
        // Encryption consumes the plain file: only the encrypted copy remains.
        assertFalse(plain.exists());

        // The key is rebuilt from its encoded bytes as an AES key spec, the form the data source
        // factory takes.
        SecretKeySpec spec = new SecretKeySpec(key.getEncoded(), "AES");
        DataSource source = new EncryptedFileDataSourceFactory(EncryptionHelper.getInstance().getCipher(key), spec,
                EncryptionHelper.getInstance().ivParameterSpec, null).createDataSource();
        // 4,099 = 256 × 16 + 3, three bytes into a 16-byte AES block, so the source must skip into
        // the middle of a block.
        int position = 4_099;
        // open reports the bytes left from the position: 10,000 − 4,099 = 5,901.
        assertEquals(media.length - position, source.open(new DataSpec(Uri.fromFile(encrypted), position, C.LENGTH_UNSET)));
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        byte[] buffer = new byte[1_000];
        // Reads until end of input; each read may return fewer bytes than the buffer holds.
        for (int n; (n = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT; ) {
            read.write(buffer, 0, n);
        }
        source.close();
        byte[] expected = new byte[media.length - position];
        System.arraycopy(media, position, expected, 0, expected.length);
        assertArrayEquals(expected, read.toByteArray());
    }
}
