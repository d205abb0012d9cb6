/*
 * Displays a PDF named by the "filename" and "url" intent extras. openPDF looks for the filename
 * plus ".pdf" in the public Downloads directory. If the file is missing, it shows a loader, asks
 * the shared DownloadHelper to fetch it, and meanwhile renders the remote URL in the WebView
 * through a hosted viewer. onResume installs a download listener that dismisses the loader and, on
 * a "pdf" success, calls openPDF again so that the local-file branch runs.
 */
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

public class PDFView extends AppCompatActivity {
    WebView pdfWebView;
    MixpanelAPI mixpanelAPI;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdfview);
        mixpanelAPI = MixpanelAPI.getInstance(this, "YOUR_MIXPANEL_TOKEN");
        mixpanelAPI.track(PDFView.class.getName());
        // The WebView is looked up under the layout id liveVideoView.
        pdfWebView           = findViewById(R.id.liveVideoView);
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

        // For example, filename "intro" gives Downloads/intro.pdf. A null filename does not fail
        // here, because string concatenation turns it into "null".
        File pdfFilePath = new File(downloadsDir.getPath(), filename+".pdf");
        if(pdfFilePath.exists()) {
            Log.d("pdf", "opening from loca");
            // With a local copy present, the web preview is hidden.
            pdfWebView.setVisibility(View.GONE);
        }
        else {
            // The loader stays up until the listener set in onResume reports success, failure or
            // cancellation.
            AlertHelper.getInstance().showLoader(PDFView.this,"Downloading ...","");
            DownloadHelper.getInstance().downloadPDF(filename, url);
            pdfWebView.setVisibility(View.VISIBLE);
            pdfWebView.setWebViewClient(new WebViewClient());
            pdfWebView.getSettings().setJavaScriptEnabled(true);
            pdfWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
            pdfWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
            pdfWebView.getSettings().setMediaPlaybackRequiresUserGesture(false);
            // The remote file is shown through a hosted viewer page, with the target address
            // appended as its url parameter.
            String tempurl = "http://docs.google.com/gview?embedded=true&url=" + url;
            // Cache and view are cleared before loading so that no earlier document stays on
            // screen.
            pdfWebView.clearCache(true);
            pdfWebView.clearView();
            pdfWebView.reload();

            pdfWebView.loadUrl(tempurl);
            pdfWebView.reload();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set in onResume instead of onCreate, so it is installed again each time this screen
        // returns to the foreground.
        DownloadHelper.getInstance().setDownloadListener(new DownloadHelper.DownloadListener() {
            @Override
            public void onDownlaodSucess(String type) {
                // Each callback dismisses the loader only when the activity is not finishing.
                if(!PDFView.this.isFinishing())
                AlertHelper.getInstance().dismissLoader();
                // Only the "pdf" type reopens the file; openPDF then finds the download on disk
                // and hides the WebView.
                if(type.equals("pdf"))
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

    /**
     * A chrome client that passes progress on unchanged and does nothing when a custom view is
     * hidden.
     */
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
