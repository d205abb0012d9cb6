// Stand-in for the in-app update library's InAppUpdateManager (an app-store service, not rebuilt):
// there is no store here, so checkForAppUpdate always tells the handler that no update is
// available (posted to the main thread, as a store answer would come later).
package eu.dkaratzas.android.inapp.update;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

public class InAppUpdateManager {

    private InAppUpdateHandler handler;

    private InAppUpdateManager() {
    }

    /** The activity and request code would be used to show the store's update screen; there is none. */
    public static InAppUpdateManager Builder(AppCompatActivity activity, int requestCode) {
        return new InAppUpdateManager();
    }

    /** Accepted; with no update there is nothing to show in either mode. */
    public InAppUpdateManager mode(Constants.UpdateMode mode) {
        return this;
    }

    public InAppUpdateManager handler(InAppUpdateHandler handler) {
        this.handler = handler;
        return this;
    }

    public void checkForAppUpdate() {
        if (handler != null) {
            new Handler(Looper.getMainLooper()).post(() -> handler.onInAppUpdateStatus(new InAppUpdateStatus()));
        }
    }

    public interface InAppUpdateHandler {
        void onInAppUpdateError(int code, Throwable error);

        void onInAppUpdateStatus(InAppUpdateStatus status);
    }
}
