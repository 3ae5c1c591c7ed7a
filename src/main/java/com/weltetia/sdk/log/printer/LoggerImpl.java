/*
 * Logger2 that formats arguments with LogFormatter and fans each message out to its printers in
 * the order they were added. The level methods route through logInternal, and json pretty-prints
 * objects or arrays before logging them at debug level.
 */
package com.weltetia.sdk.log.printer;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoggerImpl implements Logger2 {
    private final List<Printer> printers = new ArrayList<>();

    /**
     * Skips output only when the formatted text is empty and no throwable is given, so an error
     * carrying just an exception still prints.
     */
    private void logInternal(String tag, int level, Throwable throwable, Object... args) {
        String message = LogFormatter.format(args);
            if(TextUtils.isEmpty(message) && throwable == null){
                return;
            }
            print(level, tag, message, throwable);
    }

    public void print(int level, String tag, String msg, Throwable tr) {
        // Each printer decides for itself through isLoggable; with no printers added, nothing is
        // written.
        for (Printer child:printers) {
            if (child.isLoggable(level, tag)) {
                child.println(level, tag, msg, tr);
            }
        }
    }
    @Override
    public void addPrinter(Printer printer) {
            printers.add(printer);
    }

    @Override
    public void json(String tag, String content) {
        if (TextUtils.isEmpty(content)) {
            debug(tag, "Empty/Null json content");
            return;
        }
        try {
            // Trimmed first so leading whitespace does not hide the opening brace or bracket.
            content = content.trim();
            if (content.startsWith("{")) {
                JSONObject jsonObject = new JSONObject(content);
                // Indented by two spaces and sent under tag as the only argument, so the pretty
                // text becomes the message.
                String message = jsonObject.toString(2);
                debug(tag, message);
                return;
            }
            if (content.startsWith("[")) {
                JSONArray jsonArray = new JSONArray(content);
                String message = jsonArray.toString(2);
                debug(tag, message);
                return;
            }
            // Text that starts with neither a brace nor a bracket, or that fails to parse, gets
            // the same warning.
            warn(tag, "Invalid Json");
        } catch (JSONException e) {
            warn(tag, "Invalid Json");
        }
    }

    @Override
    public void debug(String message, Object... args) {
        // The first parameter is used as the tag, and only args become the message text.
        logInternal(message, Log.DEBUG, null, args);
    }

    @Override
    public void error(Throwable throwable, String message, Object... args) {
        logInternal(message, Log.ERROR, throwable, args);
    }

    @Override
    public void warn(String message, Object... args) {
        logInternal(message, Log.WARN, null, args);
    }

    @Override
    public void info(String message, Object... args) {
        logInternal(message, Log.INFO, null, args);
    }

    @Override
    public void verbose(String message, Object... args){
        logInternal(message, Log.VERBOSE, null, args);
    }
}
