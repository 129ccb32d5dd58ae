/*
 * Wraps one SpeedTestTask. The constructor fixes the target file and part count, setListener picks
 * who hears the events, and start hands that listener to the task.
 */
package com.cyvolio.vip.swjsq.speedtest;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads one file in threadCount ranged parts into outputFolder to measure the bandwidth.
 */
public class SpeedTestDownloader {
    private final SpeedTestTask task;
    private SpeedTestListener listener;

    public SpeedTestDownloader(String url, File outputFolder, int threadCount) throws MalformedURLException {
        URL target = new URL(url);
        String path = target.getPath();
        // The file is named after the URL's last path segment, e.g. "/files/test.bin" gives
        // test.bin inside outputFolder.
        File file = new File(outputFolder, path.substring(path.lastIndexOf('/') + 1));
        this.task = new SpeedTestTask(target, file, threadCount);
    }

    /**
     * Must be called before start(): the listener is passed along there, and the task calls it
     * without a null check.
     */
    public void setListener(SpeedTestListener listener) {
        this.listener = listener;
    }

    /** Returns at once; the download runs on its own threads. */
    public void start() {
        task.start(listener);
    }

    public SpeedTestTask getTask() {
        return task;
    }
}
