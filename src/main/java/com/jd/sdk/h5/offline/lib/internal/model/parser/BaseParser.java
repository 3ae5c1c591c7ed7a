/*
 * Shared base of the JSON parsers. It gives the parseFile methods a file reader, and a list hook
 * that returns null unless a subclass overrides it.
 */
package com.jd.sdk.h5.offline.lib.internal.model.parser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONException;

public abstract class BaseParser<T> {

    /**
     * Joins lines with their line breaks removed and decodes them with the platform default
     * charset. Any read error gives an empty string, even after some lines were read, since config
     * is assigned only once the loop ends.
     */
    protected String readFile(File file) {
        String config = "";
        FileInputStream in = null;
        BufferedReader reader = null;
        try {
            in = new FileInputStream(file);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            config = sb.toString();
        } catch (Throwable ignored) {

        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Throwable ignored) {

            }
        }
        return config;
    }

    public List<T> parseList(String json) throws JSONException {
        return null;
    }
}
