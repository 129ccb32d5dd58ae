/*
 * start() records the start time and runs run() on a new thread. That thread learns the length
 * with a HEAD request, splits it into byte ranges and starts one Part thread per range. Parts
 * write into the shared file, add to receivedBytes and count down a latch that run() polls every
 * 500 ms. Whichever of stop(), cancel(), a failure or the normal end passes halt() first freezes
 * endTime and chooses the listener events that follow.
 */
package com.cyvolio.vip.swjsq.speedtest;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One speed test download: a HEAD for the length, then one ranged GET per part on its own thread
 * (a single GET when the length is unknown). Counts the bytes received and the time taken.
 */
public class SpeedTestTask implements Runnable {
    private final URL url;
    private final File file;
    private final int threadCount;
    private SpeedTestListener listener;

    private final AtomicLong receivedBytes = new AtomicLong();
    private volatile long startTime;
    private volatile long endTime;
    private volatile boolean halted;
    /**
     * Holds the first error of any part; run() checks it to stop waiting and to choose onFailure
     * over onComplete.
     */
    private volatile Exception failure;
    /**
     * Read and set only under the task's lock, so onSuccess fires at most once across stop() and
     * the normal end.
     */
    private boolean successReported;

    SpeedTestTask(URL url, File file, int threadCount) {
        this.url = url;
        this.file = file;
        this.threadCount = threadCount;
    }

    void start(SpeedTestListener listener) {
        this.listener = listener;
        this.startTime = System.currentTimeMillis();
        new Thread(this).start();
    }

    public long getReceivedBytes() {
        return receivedBytes.get();
    }

    /** Time since start, frozen when the task ends; at least 1. */
    public long getElapsedMillis() {
        long end = halted ? endTime : System.currentTimeMillis();
        // The floor of 1 keeps a rate of bytes divided by elapsed time from dividing by zero when
        // the task ends within the same millisecond.
        return Math.max(1L, end - startTime);
    }

    /** Ends the measurement and reports the bytes received so far, unless already reported. */
    public void stop() {
        // Reports success even if cancel() or a failure halted the task earlier, as long as no
        // success was reported yet.
        halt();
        reportSuccess();
    }

    /** Halts the transfers without a success report. */
    public void cancel() {
        if (halt()) {
            listener.onPause(this, null);
        }
    }

    /**
     * Only the first caller gets true and so owns the end-of-task events; because the method is
     * synchronized, two threads can never both win.
     */
    private synchronized boolean halt() {
        if (halted) {
            return false;
        }
        endTime = System.currentTimeMillis();
        halted = true;
        return true;
    }

    private void reportSuccess() {
        synchronized (this) {
            if (successReported) {
                return;
            }
            successReported = true;
        }
        listener.onSuccess(this, getReceivedBytes());
    }

    @Override
    public void run() {
        listener.onStart(this);
        try {
            // -1 marks an unknown length. It stays so on a non-200 reply or a missing header,
            // which means a single part with no Range header.
            long length = -1L;
            HttpURLConnection head = (HttpURLConnection) url.openConnection();
            head.setRequestMethod("HEAD");
            head.setConnectTimeout(10000);
            head.setReadTimeout(30000);
            String contentLength = head.getHeaderField("Content-Length");
            if (head.getResponseCode() == HttpURLConnection.HTTP_OK && contentLength != null) {
                length = Long.parseLong(contentLength.trim());
            }
            head.disconnect();

            // A zero length also counts as unknown, and a threadCount below 1 is raised to 1.
            int parts = length > 0 ? Math.max(1, threadCount) : 1;
            CountDownLatch done = new CountDownLatch(parts);
            for (int i = 0; i < parts; i++) {
                // Integer split: length 10 in 3 parts gives 0-2, 3-5 and 6-9, covering every byte
                // exactly once.
                long from = length > 0 ? length * i / parts : 0L;
                long to = length > 0 ? length * (i + 1) / parts - 1 : -1L;
                new Thread(new Part(from, to, done)).start();
            }
            // await returns false after 500 ms while parts still run, so each pass through the
            // loop makes one progress report.
            while (!done.await(500, TimeUnit.MILLISECONDS)) {
                if (halted || failure != null) {
                    break;
                }
                listener.onProgress(this, getReceivedBytes());
            }
            // False when stop() or cancel() already ended the task, so no second end event is sent
            // from here.
            if (halt()) {
                if (failure != null) {
                    listener.onFailure(this, failure);
                } else {
                    listener.onComplete(this);
                    reportSuccess();
                }
            }
            done.await();
        } catch (Exception e) {
            // Covers the HEAD request, a non-numeric length header and an interrupted wait. It
            // becomes a failure only if nothing halted the task first.
            if (halt()) {
                listener.onFailure(this, e);
            }
        }
        file.delete();
    }

    /** Downloads bytes from..to (to -1: to the end) and writes them at their place in the file. */
    private class Part implements Runnable {
        private final long from;
        private final long to;
        private final CountDownLatch done;

        Part(long from, long to, CountDownLatch done) {
            this.from = from;
            this.to = to;
            this.done = done;
        }

        @Override
        public void run() {
            HttpURLConnection con = null;
            RandomAccessFile out = null;
            try {
                con = (HttpURLConnection) url.openConnection();
                con.setConnectTimeout(10000);
                con.setReadTimeout(30000);
                if (to >= 0) {
                    con.setRequestProperty("Range", "bytes=" + from + "-" + to);
                }
                if (con.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + con.getResponseCode());
                }
                InputStream in = con.getInputStream();
                out = new RandomAccessFile(file, "rw");
                out.seek(from);
                long left = to >= 0 ? to - from + 1 : Long.MAX_VALUE;
                byte[] buffer = new byte[16384];
                int n;
                // halted is checked before each read, so a stop ends the part once its current
                // read returns. The read size never exceeds left, which keeps a part inside its
                // range.
                while (!halted && left > 0
                        && (n = in.read(buffer, 0, (int) Math.min(buffer.length, left))) != -1) {
                    out.write(buffer, 0, n);
                    receivedBytes.addAndGet(n);
                    left -= n;
                }
                in.close();
            } catch (Exception e) {
                // Errors after a halt are not recorded, so stopping or cancelling never leads to
                // onFailure.
                if (!halted && failure == null) {
                    failure = e;
                }
            } finally {
                try {
                    if (out != null) {
                        out.close();
                    }
                } catch (IOException e) {
                    // nothing more to do
                }
                if (con != null) {
                    con.disconnect();
                }
                // Runs in finally so the latch reaches zero even when a part fails, letting run()
                // finish.
                done.countDown();
            }
        }
    }
}
