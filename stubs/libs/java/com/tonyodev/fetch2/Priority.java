// Stand-in for Fetch2's Priority (the stand-in downloads in the order enqueued).
package com.tonyodev.fetch2;

public enum Priority {
    HIGH
}
