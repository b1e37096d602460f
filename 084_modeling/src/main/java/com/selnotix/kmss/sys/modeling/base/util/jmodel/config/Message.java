/*
 * Carries a to-do message configuration: the target control, an expression for the intermediate
 * page, a type string, and raw JSONObjects for the notification and link settings. It stores
 * values only, and clone is made public so callers outside the package can copy it.
 */
package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;

import net.sf.json.JSONObject;

/**
 * 待办配置
 */
public class Message extends ActionJson {
    /**
     *  目标字段
     */
    private MetaData targetElement;

    /**
     * 中间页面配置
     */
    private TextValue expression;

    private String type;

    /**
     * Kept as raw JSON; its keys are not interpreted here, and the same holds for link.
     */
    private JSONObject notify;

    private JSONObject link;

    public MetaData getTargetElement() {
        return targetElement;
    }

    public void setTargetElement(MetaData targetElement) {
        this.targetElement = targetElement;
    }

    public TextValue getExpression() {
        return expression;
    }

    public void setExpression(TextValue expression) {
        this.expression = expression;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public JSONObject getNotify() {
        return notify;
    }

    public void setNotify(JSONObject notify) {
        this.notify = notify;
    }

    public JSONObject getLink() {
        return link;
    }

    public void setLink(JSONObject link) {
        this.link = link;
    }

    /**
     * Public override that casts super.clone to Message.
     */
    @Override
    public Message clone() throws CloneNotSupportedException {
        return (Message) super.clone();
    }
}
