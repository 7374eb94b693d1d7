/*
 * Static, stateless string helpers. They extract file extensions, detect Chinese characters, check
 * for null or empty values, find every occurrence of a substring and shorten large counts with a
 * unit suffix.
 */
package com.norvinor.website.util;

import android.text.TextUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Drops a trailing #fragment and then a ?query, takes the last path segment and returns what
     * follows its last dot, without the dot. "a/b.tar.gz?x=1" yields "gz", and input with no dot
     * or empty input yields "".
     */
    public static String getFileNameExtension(String url) {
        if (!TextUtils.isEmpty(url)) {
            int fragment = url.lastIndexOf('#');
            if (fragment > 0) {
                url = url.substring(0, fragment);
            }

            int query = url.lastIndexOf('?');
            if (query > 0) {
                url = url.substring(0, query);
            }

            int filenamePos = url.lastIndexOf('/');
            String filename = 0 <= filenamePos ? url.substring(filenamePos + 1) : url;

            if (!filename.isEmpty()) {
                int dotPos = filename.lastIndexOf('.');
                if (0 <= dotPos) {
                    return filename.substring(dotPos + 1);
                }
            }
        }

        return "";
    }

    /**
     * Unlike getFileNameExtension, this keeps the dot and searches the whole string, so "x.png"
     * gives ".png" and a trailing dot gives "".
     */
    public static String getFileSuffix(String str){
        if(str == null || str.length() <= 0){
            return "";
        }
        int i = str.lastIndexOf('.');
        if(i > -1 && (i < str.length() - 1)){
            return str.substring(i);
        }
        return "";
    }

    public static boolean containsChinese(String str) {
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        Matcher matcher = pattern.matcher(str);
        return matcher.find();
    }

    public static boolean isEmpty(String str) {
        return !(str != null && str.length() > 0);
    }

    public static boolean isBlank(String str) {
        return str == null || isEmpty(str.trim());
    }

    /**
     * Chops off each match in turn and records its start position in the original string. For
     * "abcab" and "ab", count becomes 2 and then 5, giving [0, 3]. Matches never overlap.
     */
    public static List<Integer> indexesOf(String srcString, String patString) {
        List<Integer> indexList = new ArrayList<>();
        int count = 0;
        while (srcString.contains(patString)) {
            count += srcString.substring(0, srcString.indexOf(patString) + patString.length()).length();
            indexList.add(count - patString.length());
            srcString = srcString.substring(srcString.indexOf(patString) + patString.length());
        }
        return indexList;
    }

    public static String formatCount(int count) {
        return formatCount(count, 10000, false);
    }

    /**
     * A count below the budget comes back as the plain number. At or above it, the quotient keeps
     * at most one decimal, so 12345 with a budget of 10000 gives "1.2w". Budgets other than 1000
     * and 10000 fall through to the plain number.
     */
    public static String formatCount(int count, int budget, boolean unitOfNumberInChinese) {
        if(count >= budget){
            String result = new DecimalFormat("#.#").format(count * 1f / budget);

            // 如果是1000以上,单位为k
            if(budget == 1000){
                return unitOfNumberInChinese ? result + "千" : result + "k";
            }
            // 如果是1w以上,单位为w
            else if(budget == 10000){
                return unitOfNumberInChinese ? result + "万" : result + "w";
            }
        }
        return count + "";
    }


}
