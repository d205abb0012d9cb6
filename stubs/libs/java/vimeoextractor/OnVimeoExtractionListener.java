// Stand-in for vimeoextractor's OnVimeoExtractionListener. Called on a background thread.
package vimeoextractor;

public interface OnVimeoExtractionListener {
    void onSuccess(VimeoVideo video);

    void onFailure(Throwable throwable);
}
