/*
 * Callback for the outcome of one ConfigDownloader download, invoked on the download thread.
 */
package at.lineapp.droid.config;

public interface ConfigDownloaderCompletedListener {
    public void onCompleted(ConfigDownloader.ConfigDownloadResult result);
}
