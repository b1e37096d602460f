/*
 * Builds a JSON response through chained calls. put and setRtnData fill the data object, errMsg
 * marks a failure, and getRtnJson writes data and status into the outer object and returns it.
 */
package com.selnotix.kmss.sys.modeling.base.util;

import net.sf.json.JSONObject;

public class  ReturnJson {

    private JSONObject rtnJson = new JSONObject();

    private JSONObject rtnData = new JSONObject();

    /**
     * "00" stays unless errMsg sets "01" or setStatus assigns another value.
     */
    private String status = "00";

    public static ReturnJson getInstance() {
        return new ReturnJson();
    }

    public ReturnJson errMsg(String msg) {
        status = "01";
        rtnJson.put("errmsg", msg);
        return this;
    }

    public ReturnJson setRtnData(JSONObject data) {
        // Replaces the data object, so values put earlier are dropped and later put calls go into
        // the given object.
        rtnData = data;
        return this;
    }

    public ReturnJson put(String key, Object value) {
        rtnData.put(key, value);
        return this;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getStatus(){
        return this.status;
    }

    public JSONObject getRtnJson() {
        // Rewritten on every call, so the result reflects the latest data and status.
        rtnJson.put("data", rtnData);
        rtnJson.put("status", status);
        return rtnJson;
    }
}
