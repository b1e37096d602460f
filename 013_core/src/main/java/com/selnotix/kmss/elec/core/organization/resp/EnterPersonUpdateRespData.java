/*
 * Result of updating a person, with an identifying key, a third-party ID, an error message and an
 * untyped extra payload. Every field starts null and is set only through plain setters.
 */
package com.selnotix.kmss.elec.core.organization.resp;

/**
 * @Description 更新个人返回数据
 */
public class EnterPersonUpdateRespData {
    // 标识ID
    private String uniqueKey;
    private String thirdId;
    //接口返回异常信息
    private String msg;
    // 返回附加数据展示
    private Object addtionInfo;

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getAddtionInfo() {
        return addtionInfo;
    }

    public void setAddtionInfo(Object addtionInfo) {
        this.addtionInfo = addtionInfo;
    }
}
