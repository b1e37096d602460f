/*
 * Holds the source type enum and the names of list layouts, view layouts and file keys. Three
 * synchronized getters fill their static collections on first use and then return that same live
 * collection.
 */
package com.selnotix.kmss.sys.anonym.constants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SysAnonymConstant {


    /**
     * Of these, only PAGE, VIEW and SPECIAL are bound to base show-type classes here; ShowTypeList
     * groups show types by these values.
     */
    public enum SourceType {
        PAGE, LIST, VIEW, SPECIAL;
    }

    public final static String SYS_UI_DEFAULT_LIST = "defaultList";
    public final static String SYS_UI_CLASSIC = "classic";
    public final static String SYS_UI_CLASSIC_RICH = "classicRich";
    public final static String SYS_UI_IMAGE = "image";
    public final static String SYS_UI_IMAGE_RICH = "imageRich";
    public final static String SYS_UI_LISTTABLE = "listTable";
    public final static String SYS_UI_TEXTMENU = "textMenu";

    public final static String SYS_UI_DEFAULT_VIEW = "defaultView";
    public final static String SYS_UI_HTML = "html";

    public final static String FILE_CONTENT_KEY = "fileContentKey";
    public final static String FILE_CONTENT_ONLINE_KEY = "fileContentOnlineKey";
    public final static String FILE_DOC_KEY = "fileDocKey";
    public final static String FILE_DOC_ONLINE_KEY = "fileDocOnlineKey";
    public final static String FILE_PIC_KEY = "filePicKey";

    /**
     * Filled lazily by the getters below; being static, one instance is shared by every caller.
     */
    private static Map<String, String> formatListKeys = new HashMap<>();
    private static Map<String, String> formatViewKeys = new HashMap<>();
    private static List<String> fileKeys = new ArrayList<>();

    public static synchronized Map<String, String> getDefaultListFormatKeys() {
        // The emptiness check makes the filling happen once. If a caller empties the returned map,
        // the next call refills it, and any other change persists for all callers.
        if (formatListKeys.isEmpty()) {
            formatListKeys.put(SysAnonymConstant.SYS_UI_DEFAULT_LIST, SysAnonymConstant.SYS_UI_DEFAULT_LIST);
            formatListKeys.put(SysAnonymConstant.SYS_UI_CLASSIC, SysAnonymConstant.SYS_UI_CLASSIC);
            // Both classicRich and classic resolve to classic, while imageRich keeps its own name.
            formatListKeys.put(SysAnonymConstant.SYS_UI_CLASSIC_RICH, SysAnonymConstant.SYS_UI_CLASSIC);
            formatListKeys.put(SysAnonymConstant.SYS_UI_IMAGE, SysAnonymConstant.SYS_UI_IMAGE);
            formatListKeys.put(SysAnonymConstant.SYS_UI_IMAGE_RICH, SysAnonymConstant.SYS_UI_IMAGE_RICH);
            formatListKeys.put(SysAnonymConstant.SYS_UI_LISTTABLE, SysAnonymConstant.SYS_UI_LISTTABLE);
            formatListKeys.put(SysAnonymConstant.SYS_UI_TEXTMENU, SysAnonymConstant.SYS_UI_TEXTMENU);
        }
        return formatListKeys;
    }

    /**
     * Both view names map to themselves.
     */
    public static synchronized Map<String, String> getDefaultViewFormatKeys() {
        if (formatViewKeys.isEmpty()) {
            formatViewKeys.put(SysAnonymConstant.SYS_UI_DEFAULT_VIEW, SysAnonymConstant.SYS_UI_DEFAULT_VIEW);
            formatViewKeys.put(SysAnonymConstant.SYS_UI_HTML, SysAnonymConstant.SYS_UI_HTML);
        }
        return formatViewKeys;
    }

    /**
     * Returns the five keys in a fixed order: content, doc, content online, doc online, then
     * picture.
     */
    public static synchronized List<String> getDefaultFileKeys() {
        if (fileKeys.isEmpty()) {
            fileKeys.add(SysAnonymConstant.FILE_CONTENT_KEY);
            fileKeys.add(SysAnonymConstant.FILE_DOC_KEY);
            fileKeys.add(SysAnonymConstant.FILE_CONTENT_ONLINE_KEY);
            fileKeys.add(SysAnonymConstant.FILE_DOC_ONLINE_KEY);
            fileKeys.add(SysAnonymConstant.FILE_PIC_KEY);
        }
        return fileKeys;
    }

}
