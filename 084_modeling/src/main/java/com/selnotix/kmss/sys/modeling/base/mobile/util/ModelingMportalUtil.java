/*
 * Registers and removes a per-model mobile portal link in the map returned by
 * MportalLinkUtil.getMlinks, keyed by generateMportalKey. Registration is skipped when the key is
 * already present, so repeated calls keep the first name and URL. Removal deletes the key directly
 * from that returned map.
 */
package com.selnotix.kmss.sys.modeling.base.mobile.util;

import com.selnotix.kmss.sys.mportal.plugin.MportalLinkUtil;
import com.selnotix.kmss.sys.mportal.xml.SysMportalMlink;

import java.util.Map;

public class ModelingMportalUtil {

    public static String generateMportalKey(String modelId) {
        // The model id is appended with no separator, e.g. "abc" gives
        // "modeling.mobile.mportalabc".
        return "modeling.mobile.mportal" + modelId;
    }

    public static void registerMportal(String modelId, String modelName) {
        Map<String, SysMportalMlink> mLinkMap = MportalLinkUtil.getMlinks();
        String key = ModelingMportalUtil.generateMportalKey(modelId);
        if (mLinkMap.containsKey(key)) {
            return;
        }

        SysMportalMlink modelingMportal = new SysMportalMlink();
        modelingMportal.setId(key);
        // The label is the model name followed by a fixed suffix.
        modelingMportal.setMsgKey(modelName + "(低代码平台)");
        modelingMportal.setType("module");
        // The link opens the mobile index for this model by passing its id as fdId.
        modelingMportal.setUrl("/sys/modeling/main/mobile/modelingAppMainMobile.do?method=index&fdId=" + modelId);

        MportalLinkUtil.registerMLink(modelingMportal);
    }

    public static void removeMportal(String modelId) {
        Map<String, SysMportalMlink> mLinkMap = MportalLinkUtil.getMlinks();
        String key = ModelingMportalUtil.generateMportalKey(modelId);
        if (mLinkMap.containsKey(key)) {
            mLinkMap.remove(key);
        }

    }

}
