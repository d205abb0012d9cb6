package com.ralsanor.net;

import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.ralsanor.Element.DownloadProgress;
import com.ralsanor.Element.ElementLessons;
import com.ralsanor.Utils.AlertHelper;
import com.ralsanor.Utils.encryption.DownloadHelper;

import java.io.File;

/**
 * Shows the PDF named by the "url" and "filename" extras, either from a local copy or through an
 * online preview while it downloads.
 */
public class PDFView extends AppCompatActivity {
    WebView liveVideoView;
    MixpanelAPI mixpanelAPI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(PDFView.class.getName());
        liveVideoView           = findViewById(R.id.liveVideoView);
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PDFView.this.onBackPressed();
            }
        });

        openPDF();
    }

    private void openPDF() {
        String url =getIntent().getStringExtra("url");
        String filename = getIntent().getStringExtra("filename");
        File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

        // A local copy is expected at Downloads/<filename>.pdf, e.g. filename "ch1" gives
        // Downloads/ch1.pdf. A missing extra yields "null.pdf".
        File pdfFilePath = new File(downloadsDir.getPath(), filename+".pdf");
        // When the local copy exists, the web view is hidden.
        if(pdfFilePath.exists()) {
            Log.d("pdf", "opening from loca");
            liveVideoView.setVisibility(View.GONE);
        }
        else {
            // Starts the download behind a loader and meanwhile previews the remote file in the
            // Google Docs viewer, with the url appended unencoded.
            AlertHelper.getInstance().showLoader(PDFView.this,"Downloading ...","");
            DownloadHelper.getInstance().downloadPDF(filename, url);
            liveVideoView.setVisibility(View.VISIBLE);
            liveVideoView.setWebViewClient(new WebViewClient());
            liveVideoView.getSettings().setJavaScriptEnabled(true);
            liveVideoView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            liveVideoView.getSettings().setPluginState(WebSettings.PluginState.ON);
            liveVideoView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            String tempurl = "http://docs.google.com/gview?embedded=true&url=" + url;
            liveVideoView.clearCache(true);
            liveVideoView.clearView();
            liveVideoView.reload();

            liveVideoView.loadUrl(tempurl);
            liveVideoView.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume so this screen receives the download callbacks.
        DownloadHelper.getInstance().setDownloadListener(new DownloadHelper.DownloadListener() {
            @Override
            public void onDownlaodSucess(String tyoe) {
                // The loader is dismissed only while the activity is not finishing.
                if(!PDFView.this.isFinishing())
                AlertHelper.getInstance().dismissLoader();
                // After a "pdf" download, openPDF runs again and now finds the local file.
                if(tyoe.equals("pdf"))
                    openPDF();
            }

            @Override
            public void onDownloadStart(DownloadProgress progress) {

            }

            @Override
            public void onProgress(DownloadProgress progress) {

            }

            @Override
            public void onDownloadSucess(ElementLessons lessons) {

            }

            @Override
            public void onDownloadFailed() {
                if(!PDFView.this.isFinishing())
                AlertHelper.getInstance().dismissLoader();
            }

            @Override
            public void onDownloadCancelled() {
                if(!PDFView.this.isFinishing())
                AlertHelper.getInstance().dismissLoader();
            }
        });

    }

    class VideoClient extends WebChromeClient implements WebChromeClient.CustomViewCallback
    {
        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onCustomViewHidden()
        {
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
