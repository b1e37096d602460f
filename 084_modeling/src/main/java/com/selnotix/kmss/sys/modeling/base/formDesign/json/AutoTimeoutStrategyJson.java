/*
 * Carries one timeout strategy as read from a JSON string with json-lib: its id, name, timeout
 * stamp, action type, action settings and a delete flag. Its name, stamp, action type and action
 * JSON line up with the fields stored on ModelingAutoTimeoutStrategy.
 */
package com.selnotix.kmss.sys.modeling.base.formDesign.json;

import net.sf.json.JSONObject;

public class AutoTimeoutStrategyJson {
    public AutoTimeoutStrategyJson() {
    }

    /**
     * Keys are copied only when present, so an absent key leaves its field null. The delete flag
     * is the exception and falls back to false.
     */
    public AutoTimeoutStrategyJson(String autoTimeoutStrategyJsonStr) throws Exception {
        JSONObject autoTimeoutStrategyJson = JSONObject.fromObject(autoTimeoutStrategyJsonStr);
        if (autoTimeoutStrategyJson.containsKey("fdId")) {
            this.fdId = autoTimeoutStrategyJson.getString("fdId");
        }
        if (autoTimeoutStrategyJson.containsKey("timeoutStrategyName")) {
            this.timeoutStrategyName = autoTimeoutStrategyJson.getString("timeoutStrategyName");
        }
        if (autoTimeoutStrategyJson.containsKey("timeoutStamp")) {
            // getLong and getInt throw when the value cannot be read as a number, which fails the
            // whole constructor.
            this.timeoutStamp = autoTimeoutStrategyJson.getLong("timeoutStamp");
        }
        if (autoTimeoutStrategyJson.containsKey("actionType")) {
            this.actionType = autoTimeoutStrategyJson.getInt("actionType");
        }
        if (autoTimeoutStrategyJson.containsKey("actionJson")) {
            // getString returns the stored value's text, so a nested object arrives as its JSON
            // text and is not parsed here.
            this.actionJson = autoTimeoutStrategyJson.getString("actionJson");
        }
        if (autoTimeoutStrategyJson.containsKey("isDelete")) {
            this.isDelete = autoTimeoutStrategyJson.getBoolean("isDelete");
        } else {
            isDelete = false;
        }
    }
    /*`
     *   @fdId  超期处理策略ID
     * */
    private String fdId;

    /*`
    *   @timeoutStrategyName 策略名称
    * */
    private String timeoutStrategyName;
    /*`
     *   @timeoutStamp 超期时长
     * */
    private Long timeoutStamp;
    /*`
     *   @actionType 超期行为类型
     * */
    private Integer actionType;
    /*`
     *   @actionJson 超期行为配置json
     * */
    private String actionJson;
    /*`
    *   @isDelete 是否删除超期处理策略
    * */
    private Boolean isDelete;

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    public String getTimeoutStrategyName() {
        return timeoutStrategyName;
    }

    public void setTimeoutStrategyName(String timeoutStrategyName) {
        this.timeoutStrategyName = timeoutStrategyName;
    }

    public Long getTimeoutStamp() {
        return timeoutStamp;
    }

    public void setTimeoutStamp(Long timeoutStamp) {
        this.timeoutStamp = timeoutStamp;
    }

    public Integer getActionType() {
        return actionType;
    }

    public void setActionType(Integer actionType) {
        this.actionType = actionType;
    }

    public String getActionJson() {
        return actionJson;
    }

    public void setActionJson(String actionJson) {
        this.actionJson = actionJson;
    }

    /**
     * Under JavaBeans naming, this getter and setDelete expose the flag as the property delete,
     * not isDelete.
     */
    public Boolean getDelete() {
        return isDelete;
    }

    public void setDelete(Boolean delete) {
        isDelete = delete;
    }
}
