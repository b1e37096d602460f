/*
 * Turns a date string with a four-digit year and two-digit month and day into Chinese characters
 * by character position. The digits of the year map one by one, each '-' adds 年 and then 月, and
 * the tens of month and day become 十, 二十 or 三十. The final day digit is followed by 日.
 * transferNumToChinese maps single digits and returns "" for anything else.
 */
package com.selnotix.kmss.km.smissive.util;

public class SmissiveUtil {

    public static String getCnDate(String dateStr) {
        StringBuilder sb = new StringBuilder();
        // The leading space makes index 0 filler, so i is the 1-based character position; "(?!^)"
        // splits between every character.
        String[] dataArr = (" " + dateStr).split("(?!^)");
        int first = 0;
        for (int i = 1; i < dataArr.length; i++) {
            if ("-".equals(dataArr[i])) {
                if (++first == 1) {
                    sb.append("年");
                }
                if (first == 2) {
                    sb.append("月");
                }
            } else if (i < 5) {
                sb.append(transferNumToChinese(dataArr[i]));
            } else if (i == 6 && "1".equals(dataArr[i])) {
                sb.append("十");
            } else if (i == 7 && !"0".equals(dataArr[i])) {
                sb.append(transferNumToChinese(dataArr[i]));
            } else if (i == 9) {
                if ("1".equals(dataArr[i])) {
                    sb.append("十");
                }
                if ("2".equals(dataArr[i])) {
                    sb.append("二十");
                }
                if ("3".equals(dataArr[i])) {
                    sb.append("三十");
                }
            } else if (i == dataArr.length - 1) {
                sb.append("0".equals(dataArr[i]) ? "" : transferNumToChinese(dataArr[i])).append("日");
            }
        }
        return sb.toString();
    }

    private static String transferNumToChinese(String num) {
        switch (num) {
            case "0":
                return "〇";
            case "1":
                return "一";
            case "2":
                return "二";
            case "3":
                return "三";
            case "4":
                return "四";
            case "5":
                return "五";
            case "6":
                return "六";
            case "7":
                return "七";
            case "8":
                return "八";
            case "9":
                return "九";
            default:
                return "";
        }
    }
}
