/*
 * Flags file names ending in one of a fixed list of script and executable suffixes.
 */
package com.selnotix.kmss.kms.common.filestore;

import org.apache.commons.lang3.StringUtils;

public class FileStoreUtil {
    // 文件存储过滤文件类型
    public static String[] FILTER_FILE_TYPE = ".js;.bat;.exe;.sh;.cmd;.jsp;.jspx".split("[;；]");

    /**
     * 是否包含不支持的文件类型
     */
    public static boolean containNotSupportType(String fileName) {
        // A null or blank name counts as supported.
        if (StringUtils.isBlank(fileName)) {
            return false;
        }

        // Example: "Run.JSP" matches ".jsp", while "a.jsp.txt" passes because only the end of the
        // name is checked.
        for (String fileType : FILTER_FILE_TYPE) {
            // This is a case-insensitive suffix match on the whole name.
            if (StringUtils.endsWithIgnoreCase(fileName, fileType)) {
                return true;
            }
        }
        return false;
    }
}
