/*
 * Downloads lesson videos and PDFs through one shared Fetch instance, then encrypts each finished
 * video into a ".qvd" file next to the plain download. The usual video path runs like this:
 * extractVideoData resolves a Vimeo stream URL, then downloadFiles builds a request tagged with
 * the lesson's download id, stores a DownloadProgress under that id in activeDownloadList, and
 * enqueues the request. The single FetchListener attached in init finds that entry by the request
 * tag to report start, progress, failure and completion to the one registered DownloadListener. On
 * completion it hands the file to EncryptionHelper. fetch is created only in init, so init must
 * run before any method that enqueues or cancels; the static mContext is set by setmContext or
 * extractVideoData and feeds the storage-path helpers.
 */
package com.ralsanor.Utils.encryption;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.ralsanor.Element.CourseDetails;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Utils.MainApplication;
import com.ralsanor.Utils.Prograssbar;
import com.ralsanor.helper.AppHelper;
import com.ralsanor.net.R;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.FetchObserver;
import com.tonyodev.fetch2core.Reason;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.SecretKey;

import org.json.JSONException;
import org.json.JSONObject;

import vimeoextractor.OnVimeoExtractionListener;
import vimeoextractor.VimeoExtractor;
import vimeoextractor.VimeoVideo;

public class DownloadHelper {

    /**
     * Eagerly created singleton; the constructor is private, so getInstance is the only way to
     * reach the shared download state.
     */
    private static final DownloadHelper ourInstance = new DownloadHelper();
    /**
     * Static so the static path helpers can read it; getRootDirPath falls back to
     * MainApplication.context when this is null.
     */
    private static Context mContext;
    private final String TAG = DownloadHelper.class.getSimpleName();
    /**
     * Download ids of lessons waiting to start; downloadQueuedLesson removes an id once its
     * request has been built.
     */
    public List<String> queueList;
    public ElementLessons selectedLession;
    /**
     * Returned by getlastWatchedSeconds for whichever lesson is asked about.
     */
    public long resumeWatchedPos = 0;
    private Fetch fetch;
    /**
     * Name of the file that clearTempFiles deletes from the root directory when the last video
     * download is cancelled.
     */
    private String fileName = "qalam";
    /**
     * Fetch request id of the most recent downloadFiles request, or -1 when there is none to
     * cancel.
     */
    private int lastDownloadVideoId = -1;
    private DownloadListener downloadListener;
    /**
     * Keyed by download id, which is also the request tag; an entry is added before enqueue and
     * removed by clearDownloadCache, and isDownloading treats any key present as an active
     * download.
     */
    private Map<String, DownloadProgress> activeDownloadList = new HashMap<>();
    /**
     * Maps download id to a status string that isWatching and isWatched compare, lower-cased, to
     * "watching" and "watched".
     */
    private Map<String, String> watchingdHistory = new HashMap<>();
    private FetchListener fetchListener;
    /**
     * Saved by extractVideoData and copied into the DownloadProgress that downloadFiles builds,
     * together with sectionPos.
     */
    private int childPosition;
    private int sectionPos;
    private ProgressDialog progressDialog;

    private DownloadHelper() {
        queueList = new ArrayList<>();
    }

    public static DownloadHelper getInstance() {
        return ourInstance;
    }

    public void setmContext(Context context) {
        mContext = context;
    }

    /**
     * Builds a Fetch configuration that allows up to 10 downloads at once, obtains the instance
     * and attaches the shared listener.
     */
    public void init(Context context) {
        Log.d(TAG, "OnDownload init");
        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder(context)
                .setDownloadConcurrentLimit(10)
                .build();

        fetch = Fetch.Impl.getInstance(fetchConfiguration);
        addDownloadListener();
    }

    /**
     * Cancels every request known to Fetch, but leaves activeDownloadList and the files on disk as
     * they are.
     */
    public void clearAll() {
        if (fetch != null) {
            fetch.cancelAll();
        }
    }

    /**
     * One listener serves every request. It tells PDFs from videos by identifier 1502, set in
     * downloadPDF, and maps a video download back to its DownloadProgress through the request tag.
     */
    private void addDownloadListener() {
        fetchListener = new FetchListener() {
            @Override
            public void onQueued(Download download, boolean waitingOnNetwork) {
                Log.d(TAG, "onDownload onQueued");
            }

            @Override
            public void onWaitingNetwork(Download download) {

            }

            @Override
            public void onCompleted(Download download) {
                Log.d(TAG, "onDownload onCompleted ** " + download.getRequest().getId());
                // identifier 1502 marks PDF downloads
                if (download.getIdentifier() == 1502) {
                    Log.d(TAG, "pdf onDownload onCompleted ** ");

                    if (getDownloadListener() != null) {
                        getDownloadListener().onDownlaodSucess("pdf");
                    }
                    return;
                }

                // The tag is the download id set in downloadQueuedLesson or downloadFiles.
                String downloadId = download.getTag();
                // The completed status is stored before the entry lookup, so it is saved even when
                // no DownloadProgress is found below.
                AppHelper.getInstance().updateDownloadStatus("completed", downloadId);
                DownloadProgress progress = getActiveDownloadList().get(downloadId);
                // Without an entry there is nothing to name the file, so no encryption runs and no
                // success callback is sent.
                if (progress == null) {
                    Log.d("downloadProgress", "throws null");
                    return;
                }
                // Records the finished lesson and the course/lesson pair before encryption starts,
                // so these records do not depend on whether encryption succeeds.
                AppHelper.getInstance().findAndUpdate(progress.getLessons());
                AppHelper.getInstance().saveDownloadInfo(progress.getCourseId(), progress.getLessionId());

                // Encrypted name = 32-char MD5 hex of the plain file's full path, then the
                // download id, then ".qvd"; for download id "abc" that gives "<32 hex
                // chars>abc.qvd" in the same directory.
                String encryptFileName = DownloadHelper.getMD5EncryptedString(new File(DownloadHelper.getRootDirPath(mContext), progress.getFileName()).getPath()).concat(downloadId).concat(".qvd");
                File srcFile = new File(DownloadHelper.getRootDirPath(mContext), progress.getFileName());
                File encryFile = new File(DownloadHelper.getRootDirPath(mContext), encryptFileName);
                try {
                    // A new key is generated for each file. If generateKey throws
                    // NoSuchAlgorithmException, the error is only printed: no status change and no
                    // callback.
                    SecretKey secretKey = EncryptionHelper.generateKey();

                    try {
                        EncryptionHelper.getInstance().encrptFile(progress, download.getTag(), mContext, encryptFileName, secretKey, srcFile, encryFile);
                        // Listeners hear about success only when encryptFile returns without
                        // throwing. A failed encryption marks the lesson failed, tells the
                        // listener and drops the plain file.
                        if (getDownloadListener() != null) {
                            getDownloadListener().onDownloadSucess(progress.getLessons());
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AppHelper.getInstance().updateDownloadStatus("failed", downloadId);
                        if (getDownloadListener() != null) {
                            getDownloadListener().onDownloadFailed();
                        }
                        clearDownloadCache(downloadId);
                    }

                } catch (NoSuchAlgorithmException ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onError(Download download, com.tonyodev.fetch2.Error error, Throwable throwable) {
                // A PDF error is reported as a cancellation with no bookkeeping. For a video, the
                // lesson is marked failed, the listener hears onDownloadCancelled rather than
                // onDownloadFailed, and the partial file and its entry are removed.
                Log.d(TAG, "onDownload error" + error.toString());
                if (download.getIdentifier() == 1502) {
                    if (getDownloadListener() != null) {
                        getDownloadListener().onDownloadCancelled();
                    }
                    return;
                }
                AppHelper.getInstance().updateDownloadStatus("failed", download.getTag());
                if (getDownloadListener() != null) {
                    getDownloadListener().onDownloadCancelled();
                }
                clearDownloadCache(download.getTag());
            }

            @Override
            public void onProgress(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
                // PDFs produce no progress callbacks.
                if (download.getIdentifier() == 1502) {
                    return;
                }
                int progress = download.getProgress();
                Log.d(TAG, "** Fetch:onProgress ** => " + progress);
                String downloadId = download.getTag();
                Log.d(TAG, "** Fetch:onProgress ** objectId=> " + download.getTag());
                //check if the item exists
                if (getActiveDownloadList().containsKey(downloadId)) {
                    DownloadProgress mediaProgress = getActiveDownloadList().get(downloadId);
                    // The same object is updated and put back, so anyone holding it from
                    // getProgress sees the new value.
                    mediaProgress.setProgressVal(progress);
                    getActiveDownloadList().put(downloadId, mediaProgress);
                    if (getDownloadListener() != null) {
                        getDownloadListener().onProgress(mediaProgress);
                    }
                }

            }

            @Override
            public void onPaused(Download download) {
            }

            @Override
            public void onResumed(Download download) {
            }

            // Videos get the same handling as in onError. cancelVideoDownload has already cleared
            // the entry, so the clearDownloadCache call here then finds nothing and does nothing.
            @Override
            public void onCancelled(Download download) {
                Log.d(TAG, "onDownload onCancelled" + download.getRequest().getId());
                if (download.getIdentifier() == 1502) {
                    return;
                }
                AppHelper.getInstance().updateDownloadStatus("failed", download.getTag());
                if (getDownloadListener() != null) {
                    getDownloadListener().onDownloadCancelled();
                }
                clearDownloadCache(download.getTag());
            }

            @Override
            public void onRemoved(Download download) {
                Log.d(TAG, "onDownload onRemoved" + download.getRequest().getId());
            }

            @Override
            public void onDeleted(Download download) {
                Log.d(TAG, "onDownload onDeleted" + download.getRequest().getId());
            }

            @Override
            public void onAdded(Download download) {
            }

            @Override
            public void onDownloadBlockUpdated(Download download, DownloadBlock downloadBlock, int totalBlocks) {
                Log.d(TAG, "onDownloadBlockUpdated");
            }

            @Override
            public void onStarted(Download download, List<? extends DownloadBlock> list, int totalBlocks) {
                Log.d(TAG, "onDownload started **" + download.getDownloaded());

                // Hides the spinner shown by extractVideoData on every start, PDFs included,
                // before the PDF check returns.
                Prograssbar.hideCustomProgress();
                if (download.getIdentifier() == 1502) {
                    return;
                }

                if (getDownloadListener() != null) {
                    //send start callback
                    DownloadProgress progress = getActiveDownloadList().get(download.getTag());
                    getDownloadListener().onDownloadStart(progress);
                }
            }
        };
        fetch.addListener(fetchListener);
    }

    /**
     * id is the Fetch request id and downloadId is the tag. The status and local cleanup happen at
     * once, without waiting for onCancelled.
     */
    public void cancelVideoDownload(String downloadId, int id) {
        if (fetch != null) {
            fetch.cancel(id);
        }
        AppHelper.getInstance().updateDownloadStatus("failed", downloadId);
        clearDownloadCache(downloadId);

    }

    public void cancelAllDownloads() {
        Log.d("cancellAllDwn ", String.valueOf(getActiveDownloadList().size()));
        // The loop walks a copy of the map because cancelVideoDownload removes entries from the
        // live map through clearDownloadCache; removing them while iterating the live map would
        // throw ConcurrentModificationException.
        Iterator iterator = new HashMap<>(getActiveDownloadList()).entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            System.out.println(entry.getKey() + "/" + entry.getValue());
            DownloadProgress progress = (DownloadProgress) entry.getValue();
            // The key is the download id the request was tagged with.
            String downloadId = (String) entry.getKey();
            cancelVideoDownload(downloadId, progress.getRequestId());
        }
        // Also cancels requests that have no entry, such as PDFs.
        clearAll();
    }

    /**
     * Deletes the plain media file named by the entry and then drops the entry; an unknown id does
     * nothing. The encrypted ".qvd" file is not touched.
     */
    public void clearDownloadCache(String downloadId) {
        if (getActiveDownloadList().containsKey(downloadId)) {
            DownloadProgress progress = getActiveDownloadList().get(downloadId);
            File mediaFile = new File(getRootDirPath(mContext), progress.getFileName());
            if (mediaFile.exists()) {
                mediaFile.delete();
                Log.d("File removed", String.valueOf(true));
            } else {
                Log.d("File removed", String.valueOf(false));
            }

            getActiveDownloadList().remove(downloadId);
        }
    }

    /**
     * High priority, and allowed on any network type.
     */
    public Request buildDownloadRequest(String downloadUrl, String filePath) {
        Request bRequest = new Request(downloadUrl, filePath);
        bRequest.setPriority(Priority.HIGH);
        bRequest.setNetworkType(NetworkType.ALL);
        return bRequest;
    }

    /**
     * Same settings as buildDownloadRequest.
     */
    public Request buildWisitiaRequest(String downloadUrl, String filePath) {
        Request request = new Request(downloadUrl, filePath);
        request.setPriority(Priority.HIGH);
        request.setNetworkType(NetworkType.ALL);
        return request;
    }

    /**
     * Returns the live map, so a caller that changes it changes the state the listener reads.
     */
    public Map<String, DownloadProgress> getActiveDownloadList() {
        return activeDownloadList;
    }

    /**
     * Replaces the map; listener callbacks afterwards look up ids only in the new one.
     */
    public void setActiveDownloadList(Map<String, DownloadProgress> activeDownloadList) {
        this.activeDownloadList = activeDownloadList;
    }

    public Map<String, String> getWatchingdHistory() {
        return watchingdHistory;
    }

    public void setWatchingdHistory(Map<String, String> watchingdHistory) {
        this.watchingdHistory = watchingdHistory;
    }

    public void removeFromQueueList(String downloadId) {
        for (int i = 0; i < queueList.size(); i++) {
            if (queueList.get(i).equals(downloadId)) {
                queueList.remove(i);
            }
        }
    }

    /**
     * Scans AppHelper's JSON download queue and matches the lesson by title, not by id; it returns
     * true at the first match whose status is "wait". An entry missing any of the three keys
     * throws JSONException, which is printed, and that entry is skipped.
     */
    public Boolean isInQueue(ElementLessons el) {
        boolean status = false;
        for (int i = 0; i < AppHelper.getInstance().downloadQueueList.length(); i++) {
            try {
                JSONObject object = AppHelper.getInstance().downloadQueueList.getJSONObject(i);
                String lessionId = object.getString("lessonId");
                String lesson_title = object.getString("lesson_title");

                Log.d("lessionID ??  ", lessionId);
                String stausVal = object.getString("status");
                if (lesson_title.equals(el.getTitle())) {
                    if (stausVal.equals("wait")) {
                        //There are some elements in the queue list
                        status = true;
                        break;
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return status;
    }

    /**
     * A download counts as active from just before enqueue until clearDownloadCache removes its
     * entry.
     */
    public Boolean isDownloading(String downloadId) {
        if (getActiveDownloadList().containsKey(downloadId)) {
            return true;
        }
        return false;
    }

    /**
     * The id comes from AppHelper.getDownloadID, the same source getDownloadId uses when tagging
     * requests.
     */
    public Boolean isDownloading(ElementLessons el) {
        String downloadId = AppHelper.getInstance().getDownloadID(el);
        return isDownloading(downloadId);
    }

    public DownloadProgress getProgress(String downloadId) {
        if (getActiveDownloadList().containsKey(downloadId)) {
            return getActiveDownloadList().get(downloadId);
        }
        return null;
    }

    /**
     * Same lookup as getProgress(String), with the id computed from the lesson.
     */
    public DownloadProgress getProgress(ElementLessons el) {
        String downloadId = AppHelper.getInstance().getDownloadID(el);
        if (getActiveDownloadList().containsKey(downloadId)) {
            return getActiveDownloadList().get(downloadId);
        }
        return null;
    }

    public void cancelLastVideoDownload() {
        Log.d("Cacel vide", "id => " + lastDownloadVideoId);
        Log.d("Cacel vide", "fileName => " + fileName);
        // Only a tracked request id (-1 is none) is cancelled; onCancelled then drops its file.
        // Resetting to -1 makes a repeated call do nothing.
        if (lastDownloadVideoId != -1) {
            //delete the canceled
            fetch.cancel(lastDownloadVideoId);
            clearTempFiles();
            lastDownloadVideoId = -1;
            return;
        }
    }

    /**
     * Deletes the file with the fixed fileName, not the file path of the cancelled request.
     */
    private void clearTempFiles() {
        File outputFile = new File(DownloadHelper.getRootDirPath(mContext), fileName);
        if (outputFile.exists()) {
            outputFile.delete();
        }
    }

    /**
     * The lesson argument is not consulted; the one stored position is returned for any lesson.
     */
    public long getlastWatchedSeconds(ElementLessons el) {
        return resumeWatchedPos;
    }

    /**
     * Lower-casing means a stored "Watching" or "WATCHING" also matches.
     */
    public Boolean isWatching(ElementLessons el) {
        String downloadId = DownloadHelper.getInstance().getDownloadId(el);
        if (getWatchingdHistory().containsKey(downloadId)) {
            String lessonStat = getWatchingdHistory().get(downloadId).toLowerCase();
            if (lessonStat.equals("watching")) {
                return true;
            }
        }
        return false;
    }

    public Boolean isWatched(ElementLessons el) {
        String downloadId = DownloadHelper.getInstance().getDownloadId(el);
        if (getWatchingdHistory().containsKey(downloadId)) {
            String lessonStat = getWatchingdHistory().get(downloadId).toLowerCase();
            if (lessonStat.equals("watched")) {
                return true;
            }
        }
        return false;
    }

    public DownloadListener getDownloadListener() {
        return downloadListener;
    }

    public void setDownloadListener(DownloadListener downloadListener) {
        this.downloadListener = downloadListener;
    }

    /**
     * Shows a 0–100 horizontal dialog with the number and percent text hidden. It cannot be
     * dismissed by touching outside or by Back, so its Cancel button, which runs
     * downloadCancelled, is the way out. It uses mContext, which must already be set.
     */
    public void createProgressBar(String fName) {
        //initiate the progress bar
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setMax(100);
        progressDialog.setTitle(fName);
        progressDialog.setMessage(mContext.getString(R.string.downloading));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, mContext.getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                downloadCancelled();
            }
        });
        progressDialog.show();
    }

    /**
     * Safe to call whether or not the dialog exists or is showing, because of the null and
     * isShowing checks; it then hides the spinner and cancels the last video request.
     */
    public void downloadCancelled() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Prograssbar.hideCustomProgress();
        cancelLastVideoDownload();
    }

    /**
     * Returns an empty string when external storage is not mounted. Otherwise it creates the
     * app-specific QALAM_TEST/QALAM folders and returns that path; the public Documents/QALAM_DEV
     * folder is created but not returned. It reads the static mContext.
     */
    public static String getSDCardPath() {
        Boolean isSDPresent = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        Boolean isSDSupportedDevice = Environment.isExternalStorageRemovable();
        Log.d("isSDPresent ", "" + isSDPresent);
        String path = "";
        File sdAppLocation;
        File sdRoot;
        if (isSDPresent) {
            sdRoot = mContext.getExternalFilesDir("QALAM_TEST");
            if (!sdRoot.exists()) {
                sdRoot.mkdirs();
            }
            File publicDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/QALAM_DEV");
            if (!publicDir.exists()) {
                publicDir.mkdirs();
            }
            Log.d("getSDCardPath ", "publicDir ?? " + publicDir + " " + publicDir.exists());

            Log.d("getSDCardPath ", "sdRoot ?? " + sdRoot);
            sdAppLocation = new File(sdRoot, "QALAM");
            if (!sdAppLocation.exists()) {
                sdAppLocation.mkdirs();
            }
            Log.d("getSDCardPath ", "sdAppLocation ?? " + sdAppLocation);

            path = sdAppLocation.getAbsolutePath();
        } else {
            Log.d("getSDCardPath ", "no sd card");
        }
        return path;
    }

    /**
     * Queries the DATA column for the uri and returns the first row's value, or an empty string
     * when the cursor has no rows.
     */
    public static String getEncryptFileLocation(Context c, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = c.getContentResolver().query(uri, proj, null, null, null);
        String yourRealPath = "";
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndex(proj[0]);
            yourRealPath = cursor.getString(column_index);
            Log.d("getEncryptFileLocation ", "yourRealPath ?? " + yourRealPath);
        }
        return yourRealPath;
    }

    /**
     * Every video's plain and encrypted files are placed here: the primary external app files
     * directory when storage is mounted, else the internal files directory.
     */
    public static String getRootDirPath(Context context) {
        if (context == null) {
            context = MainApplication.context;
        }
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            return ContextCompat.getExternalFilesDirs(context.getApplicationContext(), null)[0].getAbsolutePath();
        } else {
            return context.getApplicationContext().getFilesDir().getAbsolutePath();
        }
    }

    /**
     * Returns the hex MD5 of the string, left-padded to 32 characters. BigInteger drops leading
     * zero digits, so a digest whose first byte is 0x0f prints as 31 characters and gets one "0"
     * added in front.
     */
    public static String getMD5EncryptedString(String encTarget) {
        MessageDigest mdEnc = null;
        try {
            mdEnc = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            System.out.println("Exception while encrypting to md5");
            e.printStackTrace();
        } // Encryption algorithm
        mdEnc.update(encTarget.getBytes(), 0, encTarget.length());
        String md5 = new BigInteger(1, mdEnc.digest()).toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        return md5;
    }


    /**
     * Example: 1,572,864 and 10,485,760 bytes give "1.50Mb/10.00Mb".
     */
    public static String getProgressDisplayLine(long currentBytes, long totalBytes) {
        return getBytesToMBString(currentBytes) + "/" + getBytesToMBString(totalBytes);
    }


    private static String getBytesToMBString(long bytes) {
        // Locale.ENGLISH keeps a dot as the decimal separator whatever the device locale is.
        return String.format(Locale.ENGLISH, "%.2fMb", bytes / (1024.00 * 1024.00));
    }

    //call for video download
    public void fetchVideoURL(final int videoId, final DownloadListener listener) {
        Log.d(TAG, "fetchVideoURL " + videoId);
        final VimeoExtractor extractor = VimeoExtractor.getInstance();
        extractor.fetchVideoWithURL(String.valueOf(videoId), "https://www.learning-portal.example", new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                Log.d(TAG, "extractVideoData done " + video.getStreams());

                String url = "";
                if (video.getStreams().containsKey("720p")) {
                    url = video.getStreams().get("720p");
                } else if (video.getStreams().containsKey("540p")) {
                    url = video.getStreams().get("540p");
                } else if (video.getStreams().containsKey("360p")) {
                    url = video.getStreams().get("360p");
                } else if (video.getStreams().containsKey("240p")) {
                    url = video.getStreams().get("240p");
                }

                listener.onDownlaodSucess(url);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.e("Quiz.Vimeo.video.fetch", "onFailure " + throwable.getMessage());
                Prograssbar.hideCustomProgress();
                listener.onDownloadFailed();

            }
        });
    }

    /**
     * Stores the context, lesson, listener and positions in the singleton, and downloadFiles reads
     * them when extraction succeeds, so they describe whichever call ran last. The spinner shown
     * here is hidden by onStarted, by an enqueue error or by an extraction failure.
     */
    public void extractVideoData(final int sectionPos, final int childPosition, final Context context, final CourseDetails element, ElementLessons lessons, final DownloadListener listener) {
        mContext = context;
        selectedLession = lessons;
        downloadListener = listener;
        this.childPosition = childPosition;
        this.sectionPos = sectionPos;
        Prograssbar.showCustomProgress(context);
        VimeoExtractor extractor = VimeoExtractor.getInstance();
        extractor.fetchVideoWithURL(lessons.getVideo_url(), null, new OnVimeoExtractionListener() {
            @Override
            public void onSuccess(VimeoVideo video) {
                Log.d(TAG, "extractVideoData done " + video.getStreams());
                String url = "";
                // Same quality order as fetchVideoURL; an empty URL is passed to downloadFiles
                // when none of the four qualities exist.
                if (video.getStreams().containsKey("720p")) {
                    url = video.getStreams().get("720p");
                } else if (video.getStreams().containsKey("540p")) {
                    url = video.getStreams().get("540p");
                } else if (video.getStreams().containsKey("360p")) {
                    url = video.getStreams().get("360p");
                } else if (video.getStreams().containsKey("240p")) {
                    url = video.getStreams().get("240p");
                }

                //start the download process
                downloadFiles(element, url);

            }

            @Override
            public void onFailure(Throwable throwable) {
                Prograssbar.hideCustomProgress();

                if (getDownloadListener() != null) {
                    getDownloadListener().onDownloadFailed();
                }
            }
        });
    }

    public String getDownloadId(ElementLessons el) {
        return AppHelper.getInstance().getDownloadID(el);
    }

    /**
     * Starts a queued lesson with its own DownloadProgress, which carries no list positions. If
     * the root path is empty it returns without a request, an entry or any callback.
     */
    public void downloadQueuedLesson(CourseDetails c, ElementLessons el, String downloadId, String lessionTitle) {
        DownloadProgress downloadProgress = new DownloadProgress(el);
        downloadProgress.setCourseDetails(c);
        File saveFilePath = null;
        String rootDirPath = getRootDirPath(mContext);
        if (!TextUtils.isEmpty(rootDirPath)) {
            saveFilePath = new File(rootDirPath, downloadProgress.getFileName());
            Log.d(TAG, "downloadQueueList Path ..." + saveFilePath);
        } else {
            Log.d(TAG, "downloadQueueList Path is empty...");
            return;
        }
        String downloadUrl = el.getDropbox_share_link();
        // "AWS" lessons download from an AWS URL built from the hashed id; every other source uses
        // the lesson's share link.
        if (el.getSource().equals("AWS")) {
            //Amazon source
            String hashKey = el.getWistia_id_hashed();
            downloadUrl = el.getAwsUlr(hashKey);
        }
        Request req = buildDownloadRequest(downloadUrl, saveFilePath.getPath());
        // Keeping the request id lets cancelAllDownloads cancel this request by id later.
        downloadProgress.setRequestId(req.getId());
        downloadProgress.setMediaStorePath(saveFilePath.getPath());
        req.setTag(downloadId);
        // The entry goes in before enqueue so the listener callbacks, which can fire once the
        // request is queued, find it by tag, and so the error handler below can remove it.
        getActiveDownloadList().put(downloadId, downloadProgress);
        removeFromQueueList(downloadId);
        fetch.attachFetchObserversForDownload(req.getId(), new FetchObserver<Download>() {
            @Override
            public void onChanged(Download download, Reason reason) {
            }
        }).enqueue(req, updatedRequest -> {
            //Request was successfully enqueued for download.
            Log.d(TAG, "download started ");
        }, error -> {
            //An error occurred enqueuing the request.
            Log.d(TAG, "download error");
            AppHelper.getInstance().updateDownloadStatus("failed", downloadId);
            if (getDownloadListener() != null) {
                getDownloadListener().onDownloadFailed();
            }
            clearDownloadCache(downloadId);
        });
    }

    /**
     * Saves to the public Downloads folder as fileName.pdf. Identifier 1502 sends the listener
     * down its PDF paths: completion calls onDownlaodSucess("pdf"), errors call
     * onDownloadCancelled, and progress and cancellation are ignored. There is no
     * activeDownloadList entry, and enqueue errors are only logged.
     */
    public void downloadPDF(String fileName, String url) {

        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        File saveFilePath = new File(dir.getPath(), fileName + ".pdf");

        Log.d(TAG, "save pdf path " + saveFilePath.getPath());

        Request req = new Request(url, saveFilePath.getPath());

        req.setPriority(Priority.HIGH);
        req.setNetworkType(NetworkType.ALL);
        req.setIdentifier(1502);
        fetch.attachFetchObserversForDownload(req.getId(), new FetchObserver<Download>() {
            @Override
            public void onChanged(Download download, Reason reason) {
                Log.d(TAG, "download onChanged " + reason.toString());
            }
        }).enqueue(req, updatedRequest -> {
            //Request was successfully enqueued for download.
            Log.d(TAG, "download started");
        }, error -> {
            //An error occurred enqueuing the request.
            Log.d(TAG, "download error");
        });


    }

    /**
     * Downloads a fixed URL to a file named dropbox-demo in the root directory. No tag or
     * identifier is set, so the listener runs its video branches for it; enqueue errors are only
     * logged.
     */
    public void downloadDropbox(String fileName) {
        File saveFilePath = new File(getRootDirPath(mContext), "dropbox-demo");
        String durl = "https:\\/\\/www.dropbox.com\\/s\\/yk33k5bbq6r436e\\/ARABIC%201.mp4?dl=0";
        Request req = new Request(durl, saveFilePath.getPath());
        req.setPriority(Priority.HIGH);
        req.setNetworkType(NetworkType.ALL);
        Log.d("saveFilePath ", " " + saveFilePath);
        fetch.attachFetchObserversForDownload(req.getId(), new FetchObserver<Download>() {
            @Override
            public void onChanged(Download download, Reason reason) {
                Log.d(TAG, "download onChanged " + reason.toString());
            }
        }).enqueue(req, updatedRequest -> {
            //Request was successfully enqueued for download.
            Log.d(TAG, "download started");
        }, error -> {
            //An error occurred enqueuing the request.
            Log.d(TAG, "download error");
        });


    }

    //start the file download
    public void downloadFiles(final CourseDetails element, String downloadUrl) {

        lastDownloadVideoId = -1;
        String downloadId = getDownloadId(selectedLession);
        DownloadProgress downloadProgress = new DownloadProgress(selectedLession);
        downloadProgress.setCourseDetails(element);
        downloadProgress.setChildPosition(childPosition);
        downloadProgress.setFlatPosition(sectionPos);
        // The same DownloadProgress file name is used later by onCompleted and clearDownloadCache
        // to find the plain file.
        File saveFilePath = new File(getRootDirPath(mContext), downloadProgress.getFileName());
        downloadProgress.setMediaStorePath(saveFilePath.getPath());
        Log.d(TAG, "setMediaStorePath => " + downloadProgress.getMediaStorePath());
        Request req = buildDownloadRequest(downloadUrl, downloadProgress.getMediaStorePath());
        downloadProgress.setRequestId(req.getId());
        lastDownloadVideoId = req.getId();

        req.setTag(downloadId);
        // Put into the map before enqueue, for the same reason as in downloadQueuedLesson.
        getActiveDownloadList().put(downloadId, downloadProgress);
        Log.d(TAG, "onDownload url" + req.getUrl());
        Log.d(TAG, "onDownload save path" + req.getFile());
        fetch.attachFetchObserversForDownload(req.getId(), new FetchObserver<Download>() {
            @Override
            public void onChanged(Download download, Reason reason) {
            }
        }).enqueue(req, updatedRequest -> {
            //Request was successfully enqueued for download.
            Log.d(TAG, "download started");
        }, error -> {
            //An error occurred enqueuing the request.
            Log.d(TAG, "download error");
            Prograssbar.hideCustomProgress();
            if (getDownloadListener() != null) {
                getDownloadListener().onDownloadFailed();
            }
            clearDownloadCache(downloadId);
        });
    }

    /**
     * Returns an empty string for any url.
     */
    private String getFileName(String url) {
        return "";
    }

    /**
     * One listener is held at a time. onDownlaodSucess carries a string (a stream URL from
     * fetchVideoURL, or "pdf"); onDownloadSucess carries the lesson after its file is encrypted;
     * onDownloadCancelled is also used for download errors.
     */
    public interface DownloadListener {
        void onDownloadStart(DownloadProgress downloadProgress);

        void onDownlaodSucess(String downloadInfo);

        void onDownloadFailed();

        void onProgress(DownloadProgress downloadProgress);

        void onDownloadSucess(ElementLessons lessons);

        void onDownloadCancelled();
    }
}
