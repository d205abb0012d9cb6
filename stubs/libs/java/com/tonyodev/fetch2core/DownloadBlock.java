// Stand-in for Fetch2's DownloadBlock: a type in FetchListener's signatures; the stand-in
// downloads each file in one piece, so it reports no blocks.
package com.tonyodev.fetch2core;

public interface DownloadBlock {
}
