// Stand-in for Sneaker's OnSneakerDismissListener: called on the main thread when the banner goes.
package com.irozon.sneaker.interfaces;

public interface OnSneakerDismissListener {
    void onDismiss();
}
