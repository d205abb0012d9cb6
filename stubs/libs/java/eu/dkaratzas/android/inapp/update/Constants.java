// Stand-in for the in-app update library's Constants: the update mode asked for.
package eu.dkaratzas.android.inapp.update;

public final class Constants {

    private Constants() {
    }

    public enum UpdateMode {
        IMMEDIATE
    }
}
