package com.talsarix.meixin.agent.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talsarix.meixin.agent.entity.DownloadProgress;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a URL into a local file in several ranges at once, and can resume: each range's
 * progress is kept in the download_info table. Every block written is reported to the handler
 * as a message with what 1, the URL in obj, the block's length in arg1 (0 when a range failed),
 * the file size in arg2 and the local path under "localFile" in its data.
 */
public class DownloadTask {
    private static final int INIT = 1;
    private static final int RUNNING = 2;
    private static final int PAUSED = 3;

    private final String url;
    private final SQLiteDatabase db;
    private String localFile;
    private int threadCount;
    private Handler handler;
    private int fileSize;
    private final List<long[]> ranges = new ArrayList<long[]>();
    private volatile int state = INIT;

    /**
     * Gives access to the stored progress of url only.
     */
    public DownloadTask(String url, SQLiteDatabase db) {
        this.url = url;
        this.db = db;
    }

    public DownloadTask(String url, String localFile, int threadCount, Context context, Handler handler, SQLiteDatabase db) {
        this(url, db);
        this.localFile = localFile;
        this.threadCount = threadCount;
        this.handler = handler;
    }

    /**
     * Drops the stored progress of url, so its next download starts from the first byte.
     */
    public void setKey(String url) {
        db.delete("download_info", "url=?", new String[]{url});
    }

    /**
     * The bytes of url stored as downloaded, 0 when nothing is stored.
     */
    public int getDownloadedLength() {
        int length = 0;
        Cursor cursor = db.rawQuery("select compelete_size from download_info where url=?", new String[]{url});
        while (cursor.moveToNext()) {
            length += cursor.getInt(0);
        }
        cursor.close();
        return length;
    }

    public boolean isRunning() {
        return state == RUNNING;
    }

    /**
     * Runs off the main thread. On the first call for a URL it asks the server for the file size,
     * sizes the local file and stores one range per thread; later it reads the stored ranges.
     * Returns the file size and the bytes already downloaded, or null when the server can't be
     * reached or gives no size.
     */
    public DownloadProgress getProgress() {
        ranges.clear();
        Cursor cursor = db.rawQuery("select thread_id, start_pos, end_pos, compelete_size from download_info where url=? order by thread_id",
                new String[]{url});
        while (cursor.moveToNext()) {
            ranges.add(new long[]{cursor.getLong(0), cursor.getLong(1), cursor.getLong(2), cursor.getLong(3)});
        }
        cursor.close();
        if (ranges.isEmpty()) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(30 * 1000);
                fileSize = connection.getContentLength();
                connection.disconnect();
                if (fileSize <= 0) {
                    return null;
                }
                new File(localFile).getParentFile().mkdirs();
                RandomAccessFile file = new RandomAccessFile(localFile, "rwd");
                try {
                    file.setLength(fileSize);
                } finally {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            int count = Math.max(1, threadCount);
            int size = fileSize / count;
            for (int i = 0; i < count; i++) {
                long end = i == count - 1 ? fileSize - 1 : (i + 1) * (long) size - 1;
                long[] range = {i, i * (long) size, end, 0};
                ranges.add(range);
                ContentValues values = new ContentValues();
                values.put("thread_id", range[0]);
                values.put("start_pos", range[1]);
                values.put("end_pos", range[2]);
                values.put("compelete_size", 0);
                values.put("url", url);
                db.insert("download_info", null, values);
            }
        }
        fileSize = 0;
        int completed = 0;
        for (long[] range : ranges) {
            fileSize += (int) (range[2] - range[1] + 1);
            completed += (int) range[3];
        }
        DownloadProgress progress = new DownloadProgress();
        progress.setTotal(fileSize);
        progress.setCompleted(completed);
        return progress;
    }

    /**
     * Starts one thread for each range that getProgress found unfinished.
     */
    public void release() {
        if (state == RUNNING) {
            return;
        }
        state = RUNNING;
        for (final long[] range : ranges) {
            if (range[1] + range[3] <= range[2]) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        downloadRange(range);
                    }
                }).start();
            }
        }
    }

    /**
     * Stops the threads after the block in hand; the progress stays stored for a later resume.
     */
    public void cancel() {
        state = PAUSED;
    }

    /**
     * Forgets the running state, as when the download is done; threads still running finish
     * their ranges.
     */
    public void close() {
        state = INIT;
    }

    private void downloadRange(long[] range) {
        HttpURLConnection connection = null;
        InputStream in = null;
        RandomAccessFile file = null;
        long from = range[1] + range[3];
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            connection.setRequestProperty("Range", "bytes=" + from + "-" + range[2]);
            in = connection.getInputStream();
            // A server that ignores Range sends the whole file.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                for (long skipped = 0, n; skipped < from; skipped += n) {
                    if ((n = in.skip(from - skipped)) <= 0) {
                        throw new IOException("Response shorter than " + from + " bytes");
                    }
                }
            }
            file = new RandomAccessFile(localFile, "rwd");
            file.seek(from);
            byte[] buffer = new byte[4096];
            int length;
            while (state != PAUSED && range[1] + range[3] <= range[2]
                    && (length = in.read(buffer, 0, (int) Math.min(buffer.length, range[2] - range[1] - range[3] + 1))) != -1) {
                file.write(buffer, 0, length);
                range[3] += length;
                ContentValues values = new ContentValues();
                values.put("compelete_size", range[3]);
                db.update("download_info", values, "thread_id=? and url=?", new String[]{String.valueOf(range[0]), url});
                report(length);
            }
        } catch (IOException e) {
            e.printStackTrace();
            report(0);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (file != null) {
                    file.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private void report(int length) {
        Message message = handler.obtainMessage(1, length, fileSize, url);
        Bundle data = new Bundle();
        data.putString("localFile", localFile);
        message.setData(data);
        handler.sendMessage(message);
    }
}
