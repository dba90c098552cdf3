/*
 * Static string helpers for the SDK, covering blank checks, literal splitting and short log forms
 * of strings and arrays.
 */
package com.quararex.woa;

import java.util.Arrays;
import java.util.Vector;

/**
 * 统一封装 String 的相关工具
 */
public class StringUtil {
    

    /**
     * Blank input gives "". A string longer than 100 characters keeps its first 50 and last 50
     * joined with no marker, so a 150-character string becomes 100 characters. A string of exactly
     * 100 characters is returned unchanged.
     */
    public static String truncateForLog(String src){
        // 超过100个字符时仅记录头和尾各50
        if(isBlank(src)){
            src = "";
        } else {
            if (src.length() > 100) {
                try {
                    String head = src.substring(0, 50);
                    String tail = src.substring(src.length() - 50);
                    src = head + tail;
                } catch (Exception e) {
                    Logger.error("E", "e", e);
                }
            }
        }
        return src;
    }
    
    /**
     * Arrays.toString already returns "null" for a null array.
     */
    public static String arrayToString(String[] array){
        String result = "null";
        try {
            result = Arrays.toString(array);
        } catch (Exception e) {
            Logger.error("E", "e", e);
        }
        return result;
    }

    /**
     * Splits on a literal delimiter and keeps empty pieces. When there is no delimiter, the whole
     * string is returned. A null input throws.
     */
    public static String[] split(String stringToSplit, String delimeter) {
        Vector<String> v = new Vector<String>();
        int startIndex = 0;
        int nextIndex = startIndex;

        // The delimiter is matched literally with indexOf, not as a regex. For example,
        // split("a,,b", ",") gives ["a", "", "b"], and "a," gives ["a", ""].
        nextIndex = stringToSplit.indexOf(delimeter);
        while (nextIndex < stringToSplit.length() && nextIndex != -1) {
            v.addElement(stringToSplit.substring(startIndex, nextIndex));

            // The next search starts after the whole delimiter, so multi-character delimiters are
            // skipped in one step.
            startIndex = nextIndex + delimeter.length();

            nextIndex = stringToSplit.indexOf(delimeter, startIndex);
        }
        v.addElement(stringToSplit.substring(startIndex));

        String[] result = new String[v.size()];
        for (int i = 0; i < v.size(); i++) {
            result[i] = v.elementAt(i);
        }
        return result;
    }

    public static boolean isEmpty(String str) {
        if (str == null || str.length() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Unlike isEmpty, this trims first, so a string made only of spaces counts as blank.
     */
    public static boolean isBlank(String str) {
        if (str == null || "".equals(str.trim())) {
            return true;
        }
        return false;
    }

    public static boolean isNotBlank(String str) {
        return !isBlank(str);
    }

}
