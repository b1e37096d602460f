/*
 * Loads the JSON templates for the mobile designer from files under the web content path and keeps
 * them in static caches. The index template is read on first use. Custom templates are limited to
 * four keys and cached per key, filled while the class lock is held. Callers receive the cached
 * instances themselves, so any change a caller makes is seen by later callers.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import com.selnotix.kmss.sys.config.dict.util.JsonFileReaderUtil;
import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public class ReaderUtil {
    private static JSONObject mobileDesignIndexTmp;

    private static Map<String, JSONObject> mobileDesignCustomTmpMap;

    private static List< String> customTmpKeyList = new ArrayList<>();

    static {
        // 允许读取的自定义模板key
        customTmpKeyList.add("default");
        customTmpKeyList.add("list");
        customTmpKeyList.add("mportal");
        customTmpKeyList.add("mportalList");
    }

    public static JSONObject getJsonFormFile(String path){
        String basePath = ConfigLocationsUtil.getWebContentPath();
        // The relative path is joined to the web content path with "/".
        return JsonFileReaderUtil.getJsonFromFile(basePath + "/" + path);
    }

    public static JSONObject getMobileDesignIndexTmp() {
        // This check is not synchronized, so concurrent first calls may read the file more than
        // once, and the last assignment is kept.
        if(mobileDesignIndexTmp == null) {
            mobileDesignIndexTmp = getJsonFormFile("sys/modeling/base/mobile/resources/json/indexTmp.json");
        }
        return mobileDesignIndexTmp;
    }

    public static synchronized JSONObject getMobileDesignCustomTmp(String key) {
        if(!customTmpKeyList.contains(key)) {
            // An unknown key gets a fresh empty object, which is not cached.
            return new JSONObject();
        }
        if(mobileDesignCustomTmpMap == null) {
            mobileDesignCustomTmpMap = new HashMap<>();
        }
        if(mobileDesignCustomTmpMap.containsKey(key)){
            return mobileDesignCustomTmpMap.get(key);
        }
        String url = "sys/modeling/base/mobile/resources/json/";
        // For example, key "list" reads "sys/modeling/base/mobile/resources/json/listTmp.json".
        url += key + "Tmp.json";

        JSONObject mobileDesignCustomTmp = getJsonFormFile(url);
        mobileDesignCustomTmpMap.put(key, mobileDesignCustomTmp);

        return mobileDesignCustomTmp;
    }
}
