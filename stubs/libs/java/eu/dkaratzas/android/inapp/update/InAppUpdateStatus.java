// Stand-in for the in-app update library's InAppUpdateStatus (an app-store service, not rebuilt):
// there is no store here, so no update is ever available or downloaded.
package eu.dkaratzas.android.inapp.update;

public class InAppUpdateStatus {

    InAppUpdateStatus() {
    }

    public int availableVersionCode() {
        return 0;
    }

    public boolean isDownloaded() {
        return false;
    }

    public boolean isUpdateAvailable() {
        return false;
    }
}
