/*
 * Encrypts a downloaded lesson video with AES in CTR mode and records it in the local database so
 * it can be decrypted later. encrptFile streams the plain file through a cipher into the output
 * file, deletes the plain file, clears the download cache and then calls saveToDB. saveToDB
 * fetches the course details over the network, stores the class and the matching lesson together
 * with the file name and the key as a Base64 string, and marks the download failed if that step
 * fails. getCipher and convertStringToKey rebuild the matching decrypting cipher from that stored
 * string.
 */
package com.ralsanor.Utils.encryption;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;

import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.db.DBHelper;
import com.ralsanor.helper.AppHelper;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EncryptionHelper {
    /**
     * Built eagerly when the class loads; the private constructor means getInstance returns this
     * one object every time.
     */
    private static final EncryptionHelper ourInstance = new EncryptionHelper();

    private static String encryptedFileName = "encrypted_video.mp4";
    /**
     * CTR turns AES into a stream cipher, so the ciphertext is exactly as long as the plaintext
     * and no padding block is added.
     */
    private static String algorithm = "AES/CTR/NoPadding";

    /**
     * Shared static slot written by the no-argument generateKey; each call overwrites the previous
     * key.
     */
    public static SecretKey generatedKey = null;
    /**
     * Holds the IV from the most recent getCipher call.
     */
    public IvParameterSpec ivParameterSpec;
    private Context mContext;

    private String SHARED_PREFENCE_NAME = "Qalam";

    public static EncryptionHelper getInstance() {
        return ourInstance;
    }

    private EncryptionHelper() {

    }

    /**
     * Derivation is deterministic: the same password and salt give the same 256-bit key, using
     * 1000 PBKDF2 rounds.
     */
    public static SecretKey generateKey(char[] password, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException {
        SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        PBEKeySpec spec = new PBEKeySpec(password, salt, 1000, 256);
        return factory.generateSecret(spec);
    }

    /**
     * Makes a fresh random 256-bit AES key, stores it in generatedKey and returns it.
     */
    public static SecretKey generateKey() throws NoSuchAlgorithmException {
        SecureRandom secureRandom = new SecureRandom();
        KeyGenerator keyGenerator = KeyGenerator.getInstance("AES");
        keyGenerator.init(256, secureRandom);
        generatedKey = keyGenerator.generateKey();
        Log.d("Main", "encodeFile Secret key " + generatedKey);
        return generatedKey;

    }

    /**
     * Runs the whole step after a download: encrypt, delete the source, clear the cache, then
     * persist. Any stream or cipher exception propagates to the caller before saveToDB is reached.
     */
    public void encrptFile(DownloadProgress downloadProgress, String downloadId, Context context, String encryptFileName, SecretKey key, File inputFile, File outputFile) throws Exception {
        Log.d("encrypt >", "encrptFile " + inputFile);
        FileInputStream inputStream = new FileInputStream(inputFile);
        FileOutputStream outputStream = new FileOutputStream(outputFile);
        Log.d("encrypt >", "output " + outputFile.getPath());
        // Recorded first so that saveToDB can later copy this path onto the lesson it stores.
        downloadProgress.setMediaStorePath(outputFile.getPath());
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream);

        byte[] secretCode = key.getEncoded();
        SecretKeySpec secretKeySpec = new SecretKeySpec(secretCode, 0, secretCode.length, algorithm);
        Cipher cipher = Cipher.getInstance(algorithm);
        // The AES block size is 16, so the IV is 16 bytes left at zero; getCipher builds the same
        // IV, which decryption needs to line up with the counter stream.
        byte[] iv = new byte[cipher.getBlockSize()];
        IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
        cipher.init(Cipher.ENCRYPT_MODE, secretKeySpec, ivParameterSpec);
        int count;
        byte[] buffer = new byte[4096];
        // read returns -1 at end of file, which ends the loop. For example, a 10000-byte file is
        // processed as chunks of 4096, 4096 and 1808 bytes, and each chunk yields the same number
        // of ciphertext bytes.
        while ((count= bufferedInputStream.read(buffer)) > 0) {
            byte[] update = cipher.update(buffer, 0 , count);
            bufferedOutputStream.write(update);
        }
        // doFinal finishes the cipher and its output is written as well, so no trailing bytes are
        // lost.
        byte[] fin = cipher.doFinal();
        bufferedOutputStream.write(fin);
        bufferedInputStream.close();
        // Closing the buffered stream flushes it to disk before the plain input file is deleted
        // below.
        bufferedOutputStream.close();
        if (inputFile.exists()){
            inputFile.delete();
        }
        // The cache is cleared and the database record is written only after the encrypted file is
        // complete.
        DownloadHelper.getInstance().clearDownloadCache(downloadId);
        saveToDB(downloadProgress,context, encryptFileName, key, downloadId);
    }

    /**
     * Returns a decrypting cipher for files written by encrptFile, using the same transformation
     * and zero IV; in CTR mode this regenerates the same keystream.
     */
    public Cipher getCipher(SecretKey key) throws Exception {
        Cipher cipher = Cipher.getInstance(algorithm);
        ivParameterSpec = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, key, ivParameterSpec);
        return cipher;
    }

    /**
     * Base64-encodes the raw key bytes; this string is what saveToDB stores beside the lesson.
     */
    public static String convertKeyToString(SecretKey key){
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            return Base64.getEncoder().encodeToString(key.getEncoded());
        }else {
            return "";
        }
    }

    /**
     * Reverses convertKeyToString so that the stored string yields an AES key usable with
     * getCipher.
     */
    public static SecretKey convertStringToKey(String stringKey){
        byte[] encodedKey = new byte[0];
        if (Build.VERSION.SDK_INT>= Build.VERSION_CODES.O) {
            encodedKey =  Base64.getDecoder().decode(stringKey);
        }
        return new SecretKeySpec(encodedKey, 0, encodedKey.length, "AES");
    }

    /**
     * Asynchronous: it returns at once, and either callback later writes the records or cleans up.
     */
    private static void saveToDB(DownloadProgress downloadProgress, Context context, String encryptfileName, SecretKey key, String downloadId){
        Log.d("saveToDB","calling");
        DBHelper db = new DBHelper( context );
        AppHelper.getInstance().getCourseDetails("enroll", downloadProgress.getCourseId(), new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {


                // The JSON parsing and database writes are moved onto the AsyncTask background
                // executor instead of running in the network callback.
                AsyncTask.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // A missing body is turned into an IOException so that it reaches the
                            // same cleanup branch, with the HTTP code in the message.
                            if (response.body() == null) {
                                throw new IOException("HTTP " + response.code());
                            }
                            JSONObject jObj = new JSONObject(response.body().string());

                            JSONObject resultJObj = jObj.getJSONObject("result");
                            // getString throws JSONException when a key is absent, so these reads
                            // make the save fail unless every field is present, even though the
                            // values are not used afterwards.
                            String id = resultJObj.getString("id");
                            String courseName = resultJObj.getString("courseName");
                            String description = resultJObj.getString("description");
                            String thumbnail = resultJObj.getString("thumbnail");
                            String videoId = resultJObj.getString("video_dump_id");
                            String classId = resultJObj.getString("classId");
                            String className = resultJObj.getString("className");
                            String classDesc = resultJObj.getString("classDesc");
                            String insname = resultJObj.getString("instructorName");
                            String inspic = resultJObj.getString("instructorAvatar");
                            String thumbnailUrl = resultJObj.getString("thumbnail_url");


                            CourseDetails selectedCourseDetils = AppHelper.getInstance().parseCourseDetails( jObj, response );
                            // Creates the class row only if it is not already present, so several
                            // lessons from one course share a single class.
                            Boolean isClassInDb = db.isClassExists(selectedCourseDetils.getId());
                            Log.d("TAG","selectedCourseDetils " + selectedCourseDetils.toString());
                            Log.d("TAG","progress.getLessionId() " + downloadProgress.getLessionId());
                            if (!isClassInDb){
                                Log.e("creating","classInDb" );
                                db.createClasses(selectedCourseDetils);
                            }
                            ElementLessons elementLessons = null;
                            // Checks every lesson; if more than one id matches, the last one found
                            // is kept.
                            for (int i = 0; i < selectedCourseDetils.getLessons().size(); i++) {
                                ElementLessons lession = selectedCourseDetils.getLessons().get(i);
                                Log.d("TAG","lession id " + lession.getId());
                                if(lession.getId()==downloadProgress.getLessons().getId()) {
                                    elementLessons = lession;
                                }
                            }
                            // When no lesson matches, nothing is stored and the download status is
                            // left unchanged.
                            if (elementLessons!=null){
                                elementLessons.setMediaStoreRelativePath(downloadProgress.getMediaStorePath());
                            }
                            if (elementLessons!=null) {
                                db.createLession( elementLessons ,encryptfileName, EncryptionHelper.convertKeyToString(key));
                            }

                        } catch (JSONException e) {
                            // When parsing fails, the encrypted file is removed and the download
                            // is marked failed.
                            e.printStackTrace();
                            db.deleteFromLocalAppFolder(context, encryptfileName);
                            AppHelper.getInstance().updateDownloadStatus("failed", downloadId);
                        } catch (IOException e) {
                            e.printStackTrace();
                            db.deleteFromLocalAppFolder(context, encryptfileName);
                            AppHelper.getInstance().updateDownloadStatus("failed", downloadId);
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // A network failure gets the same cleanup as a parse failure.
                db.deleteFromLocalAppFolder(context, encryptfileName);
                AppHelper.getInstance().updateDownloadStatus("failed", downloadId);
            }

        });
    }

}
