/*
 * Builds the relative thumbnail URL for a topic by calling the docThumb method with the topic's
 * model name and id.
 */
package com.selnotix.kmss.kms.kmtopic.util;

import com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain;

/**
 * 专题工具类
 */
public class KmsKmtopicUtil {

    public static String getImgUrl(KmsKmtopicMain kmsKmtopicMain)
            throws Exception {
        // A null argument throws NullPointerException, and a null id is appended as the text
        // "null".
        return "/kms/kmtopic/kms_kmtopic_main/kmsKmtopicMain.do?method=docThumb&modelName=com.selnotix.kmss.kms.kmtopic.model.KmsKmtopicMain&fdId="
                + kmsKmtopicMain.getFdId();
    }
}
