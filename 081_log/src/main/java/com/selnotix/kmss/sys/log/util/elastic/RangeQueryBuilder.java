/*
 * Builds a range clause on one field with inclusive bounds. The lower bound is stored as the
 * parent's value, and the upper bound in rightValue.
 */
package com.selnotix.kmss.sys.log.util.elastic;

import com.alibaba.fastjson.JSONObject;

public class RangeQueryBuilder extends QueryBuilder {

    private Object rightValue;

    @Override
    public String getQueryName() {
        return "range";
    }

    public RangeQueryBuilder(String name, Object gte, Object lte) {
        super(name, gte);
        this.rightValue = lte;
    }

    /**
     * Emits {"range":{name:{"gte":g,"lte":l}}} and drops a null bound; e.g. ("age", 18, null)
     * yields only "gte":18.
     */
    @Override
    public JSONObject getJson() {
        JSONObject vJson = new JSONObject();
        if (getValue() != null) {
            vJson.put("gte", getValue());
        }
        if (rightValue != null) {
            vJson.put("lte", rightValue);
        }

        JSONObject fieldJson = new JSONObject();
        fieldJson.put(getName(), vJson);

        JSONObject r = new JSONObject();
        r.put(getQueryName(), fieldJson);

        return r;
    }
}
