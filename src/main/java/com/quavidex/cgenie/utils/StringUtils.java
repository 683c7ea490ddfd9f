/*
 * Helpers for text matching: a similarity score built on edit distance, and a converter from a
 * single Chinese numeral to digits.
 */
package com.quavidex.cgenie.utils;

public class StringUtils {

    /**
     * 求两个字符串之间的编辑距离
     *
     * @param str  字符串1
     * @param str1 字符串2
     * @return 返回两个字符串之间的编辑距离
     */
    private static int Compare(String str, String str1) {
        int[][] diz;
        int n = str.length();
        int m = str1.length();
        int p;
        int q;
        int temp;
        if (n == 0) {
            return m;
        }
        if (m == 0) {
            return n;
        }
        // diz[p][q] is the distance between the first p chars of str and the first q chars of
        // str1; row and column 0 hold pure insertions or deletions.
        diz = new int[n + 1][m + 1];
        for (p = 0; p <= n; p++) {
            diz[p][0] = p;
        }
        for (q = 0; q <= m; q++) {
            diz[0][q] = q;
        }
        for (p = 1; p <= n; p++) {
            char str_p = str.charAt(p - 1);
            for (q = 1; q <= m; q++) {
                char str1_q = str1.charAt(q - 1);
                if (str_p == str1_q) {
                    temp = 0;
                } else {
                    temp = 1;
                }
                // Takes the cheapest of a deletion, an insertion, or a match or substitution; "ab"
                // against "ac" ends at 1.
                diz[p][q] = min(diz[p - 1][q] + 1, diz[p][q - 1] + 1, diz[p - 1][q - 1] + temp);
            }
        }
        return diz[n][m];
    }

    private static int min(int one, int two, int three) {
        return (one = (one < two ? one : two)) < three ? one : three;
    }

    public static float getSimilarityRatio(String str, String targetStr) {
        float rate;
        int sentenceLength = 0;
        if (str.length() > targetStr.length()) {
            sentenceLength = str.length();
        } else {
            sentenceLength = targetStr.length();
        }
        // Returns 1 minus the distance over the longer length: "abc" and "abd" give 1 - 1/3, about
        // 0.67. Two empty strings give NaN.
        rate = (float) Compare(str, targetStr) / sentenceLength;
        return 1 - rate;
    }

    /**
     * Maps only the single characters for one through ten; any other input, longer numerals
     * included, is returned as is.
     */
    public static String changeNumber(String str) {
        if (str.equals("一")) {
            str = "1";
        } else if (str.equals("二")) {
            str = "2";
        } else if (str.equals("三")) {
            str = "3";
        } else if (str.equals("四")) {
            str = "4";
        } else if (str.equals("五")) {
            str = "5";
        } else if (str.equals("六")) {
            str = "6";
        } else if (str.equals("七")) {
            str = "7";
        } else if (str.equals("八")) {
            str = "8";
        } else if (str.equals("九")) {
            str = "9";
        } else if (str.equals("十")) {
            str = "10";
        }
        return str;
    }


}
