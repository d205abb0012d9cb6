// Stand-in for Fetch2's NetworkType (the stand-in uses whatever network there is).
package com.tonyodev.fetch2;

public enum NetworkType {
    ALL
}
