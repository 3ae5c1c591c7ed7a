/*
 * Re-indents a JSON string with tabs in a single pass over its characters. The pass tracks nesting
 * depth and whether it is inside a quoted string. Outside strings, braces, brackets and commas
 * start new indented lines and colons gain a trailing space. Quoted text is copied unchanged, so
 * structural characters inside values are left alone.
 */
package com.weltetia.app.mall.bundle.mobileConfig.demo;

import android.text.TextUtils;

/**
 * json格式处理
 */

public class JsonFormatter {
    /**
     * 返回指定数量的制表符
     * @param number
     */
    private static String indent(int number) {
        // Builds a run of number tab characters; zero or a negative count gives an empty string.
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < number; i++) {
            result.append('\t');
        }
        return result.toString();
    }

    /**
     * 使用缩进的方式格式化json字符串
     * @param jsonStr
     */
    public static String format(String jsonStr) {
        // Null or empty input returns an empty string before any indexing happens.
        if(TextUtils.isEmpty(jsonStr)){
            return "";
        }
        // Depth of open braces and brackets. Openers raise it before indenting; closers lower it
        // first, so a closer lines up with the line that opened its block.
        int level = 0 ;
        StringBuffer jsonForMatStr = new StringBuffer();
        char before = 0 ,current = 0 ;
        // Whether the current character lies inside a string value, and whether it is escaped.
        boolean inString = false, escaped = false;
        for(int index=0,length=jsonStr.length();index < length ; index++){
            current = jsonStr.charAt(index);
            // 字符串内部的字符原样打印。
            if (inString || current == '"') {
                jsonForMatStr.append(current);
                // A character right after a backslash is copied but cannot end the string, so in
                // "a\"b" the middle quote stays inside the value.
                if (escaped) {
                    escaped = false;
                } else if (current == '\\') {
                    escaped = true;
                } else if (current == '"') {
                    // The opening quote reaches this branch while inString is false and turns it
                    // on; the matching unescaped quote turns it off again.
                    inString = !inString;
                }
                before = current;
                continue;
            }
            switch (current) {
                case '{':
                    level++;
                    jsonForMatStr.append(current).append("\n");
                    jsonForMatStr.append(indent(level));
                    break;
                case '[':
                    level++;
                    // Looks one character ahead so an empty array stays as "[]" with no line break
                    // between the brackets.
                    if (jsonStr.charAt(index+1) == ']') {
                        jsonForMatStr.append(current);
                    } else {
                        jsonForMatStr.append(current).append("\n");
                        jsonForMatStr.append(indent(level));
                    }
                    break;
                case ',':
                    jsonForMatStr.append(current).append("\n");
                    jsonForMatStr.append(indent(level));
                    break;
                case '}':
                    // Example: {"a":1} becomes a "{" line, a line of one tab followed by "a": 1,
                    // and a closing "}" line at depth zero.
                    level--;
                    jsonForMatStr.append("\n");
                    jsonForMatStr.append(indent(level));
                    jsonForMatStr.append(current);
                    break;
                case ']':
                    level--;
                    // Pairs with the look-ahead at the opener: a previous '[' means the array was
                    // empty, so ']' is appended directly.
                    if (before == '[') {
                        jsonForMatStr.append(current);
                    } else {
                        jsonForMatStr.append("\n");
                        jsonForMatStr.append(indent(level));
                        jsonForMatStr.append(current);
                    }
                    break;
                case ':':
                    jsonForMatStr.append(current).append(" ");
                    break;
                default:
                    jsonForMatStr.append(current);
                    break;
            }
            before = current;
        }
        return jsonForMatStr.toString();
    }

}
