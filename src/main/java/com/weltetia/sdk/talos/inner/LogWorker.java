package com.weltetia.sdk.talos.inner;

import android.util.Log;

import com.weltetia.sdk.talos.TalosConfig;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * Writes queued records to one file per day ("fileName-yyyy-MM-dd.log" in logDir), keeping each
 * file under maxFileSize, files for retentionDays, and the directory under maxTotalSize.
 */
public class LogWorker {
    static final int WRITE = 2;

    private final LogCore core;

    LogWorker(LogCore core) {
        this.core = core;
    }

    public void wakeUp() {
        if (!core.dispatcher.handler.hasMessages(WRITE)) {
            core.dispatcher.handler.sendEmptyMessage(WRITE);
        }
    }

    File dayFile(String date) {
        TalosConfig config = core.config;
        return new File(config.getLogDir(), config.getFileName() + "-" + date + ".log");
    }

    /**
     * Writes at most queueSize records, then asks for another pass while records remain.
     */
    void write() {
        TalosConfig config = core.config;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        new File(config.getLogDir()).mkdirs();
        for (int i = 0; i < config.getQueueSize(); i++) {
            LogEntry entry = core.queue.poll();
            if (entry == null) {
                break;
            }
            File file = dayFile(format.format(new Date(entry.record.time)));
            if (file.length() >= config.getMaxFileSize()) {
                continue;
            }
            try (Writer writer = new FileWriter(file, true)) {
                writer.write(entry.record.toLine() + "\n");
            } catch (Exception e) {
                Log.e(config.getTag(), "write log failed", e);
            }
        }
        cleanUp();
        if (!core.queue.isEmpty()) {
            wakeUp();
        }
    }

    /**
     * Deletes the files older than the retention time, then the oldest while the directory is too
     * large.
     */
    private void cleanUp() {
        TalosConfig config = core.config;
        File[] files = new File(config.getLogDir()).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        long total = 0;
        for (File file : files) {
            total += file.length();
        }
        long oldest = System.currentTimeMillis() - config.getRetentionMillis();
        for (File file : files) {
            if (file.lastModified() >= oldest && total <= config.getMaxTotalBytes()) {
                break;
            }
            total -= file.length();
            file.delete();
        }
    }

    /**
     * Writes every record still queued, before an upload.
     */
    void flush() {
        while (!core.queue.isEmpty()) {
            write();
        }
        core.dispatcher.handler.removeMessages(WRITE);
    }
}
