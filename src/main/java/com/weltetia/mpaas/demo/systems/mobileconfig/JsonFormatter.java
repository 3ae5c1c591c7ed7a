/*
 * Pretty-prints a JSON string in one pass, character by character, tracking the nesting depth and
 * whether the scan is inside a quoted string. Structural characters outside strings add line
 * breaks and tab indentation through indent, while characters inside strings are copied unchanged.
 * The input is not validated, so the layout only follows its brackets, commas and colons.
 */
package com.weltetia.mpaas.demo.systems.mobileconfig;

import android.text.TextUtils;

/**
 * JSON格式化工具类
 *
 */
public class JsonFormatter {

    /**
     * 返回格式化JSON字符串。
     *
     * @param json 未格式化的JSON字符串。
     * @return 格式化的JSON字符串。
     */
    public static String formatJson(String json) {
        // Null or empty input returns an empty string, not null.
        if (TextUtils.isEmpty(json)) return "";

        StringBuffer result = new StringBuffer();

        int length = json.length();
        // number is the current nesting depth: { and [ raise it, } and ] lower it, and indent
        // turns it into that many tabs after each newline; for example {"a":1} becomes "{",
        // newline, one tab, "a": 1, newline, "}".
        int number = 0;
        // The previous character, so a ] that directly follows [ can stay on the same line; '\0'
        // matches no bracket at the start.
        char last = '\0';
        // Whether the current character lies inside a string value, and whether it is escaped.
        boolean inString = false;
        boolean escaped = false;

        // 遍历输入字符串。
        for (int i = 0; i < length; i++) {
            // 获取当前字符。
            char key = json.charAt(i);

            if (inString) {
                // 字符串内部的字符原样打印。
                result.append(key);
                // A backslash sets escaped, so the next character is copied without being checked;
                // in "a\"b" the escaped quote does not end the string.
                if (escaped) {
                    escaped = false;
                } else if (key == '\\') {
                    escaped = true;
                } else if (key == '"') {
                    inString = false;
                }
            } else if (key == '"') {
                // 字符串开始。
                inString = true;
                result.append(key);
            } else if (key == '{') {
                // 前花括号：缩进次数增加一次，换行并打印缩进字符串。
                number++;
                result.append(key + "\n");
                result.append(indent(number));
            } else if (key == '}') {
                // 后花括号：缩进次数减少一次，换行、缩进后打印当前字符。
                number--;
                result.append("\n");
                result.append(indent(number));
                result.append(key);
            } else if (key == ',') {
                // 逗号后面换行，并缩进，不改变缩进次数。
                result.append(key + "\n");
                result.append(indent(number));
            } else if (key == ':') {
                // 冒号后面加一个空格。
                result.append(key + " ");
            } else if (key == '[') {
                // 前方括号：缩进次数增加一次，空数组不换行。
                number++;
                // Looks one character ahead so an empty array prints as "[]": no newline here, and
                // at the ] the check on last also skips its newline.
                if (json.charAt(i + 1) == ']') {
                    result.append(key);
                } else {
                    result.append(key + "\n");
                    result.append(indent(number));
                }
            } else if (key == ']') {
                // 后方括号：缩进次数减少一次，前面的字符为[时直接打印。
                number--;
                if (last == '[') {
                    result.append(key);
                } else {
                    result.append("\n" + indent(number) + key);
                }
            } else {
                // 打印：当前字符。
                result.append(key);
            }
            // Updated for every character, including those inside strings.
            last = key;
        }

        return result.toString();
    }

    /**
     * 返回指定次数的缩进字符串。每一次缩进一个制表符。
     *
     * @param number 缩进次数。
     * @return 指定缩进次数的字符串。
     */
    private static String indent(int number) {
        StringBuffer result = new StringBuffer();

        // Zero or negative depth gives an empty string; a depth of 2 gives two tabs.
        for (int i = 0; i < number; i++) {
            result.append('\t');
        }

        return result.toString();
    }
}
