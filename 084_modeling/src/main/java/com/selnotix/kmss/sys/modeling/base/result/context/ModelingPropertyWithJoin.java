/*
 * Holds a map from names to HQL text fragments for one property, with getters for the
 * property-name, join, where and other-join blocks whose keys come from ModelingHQLBaseUtil.
 * Callers seed keys, extend their text with append, and test it with eq and containsKey. A
 * ModelingWhereEntry can carry one instance.
 */
package com.selnotix.kmss.sys.modeling.base.result.context;

import com.selnotix.kmss.sys.modeling.base.result.util.ModelingHQLBaseUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ModelingPropertyWithJoin {

    private static String BLOCK_NAME_PNAME = ModelingHQLBaseUtil
            .BLOCK_NAME_PNAME;
    private static String BLOCK_NAME_JOIN = ModelingHQLBaseUtil
            .BLOCK_NAME_JOIN;
    private static String BLOCK_NAME_WHERE = ModelingHQLBaseUtil
            .BLOCK_NAME_WHERE;
    private static String BLOCK_NAME_OTHER_JOIN = ModelingHQLBaseUtil
            .BLOCK_NAME_OTHER_JOIN;

    private Map<String, String> map = new HashMap<>();

    private List<Integer> keyEnty;

    public ModelingPropertyWithJoin() {
    }

    /**
     * Seeds each key with an empty string so that later append calls have text to extend. A
     * repeated key is simply reset to empty.
     */
    public ModelingPropertyWithJoin(String... keys) {
        for (String key : keys) {
            put(key, "");
        }
    }

    public String get(String key) {
        return map.get(key);
    }

    public void put(String key, String value) {
        map.put(key, value);
    }

    /**
     * Counts every stored key, including keys whose value is an empty string.
     */
    public Integer length() {
        return map.entrySet().size();
    }

    /**
     * Concatenates the values in order onto the current text, stores the result and returns this
     * for chaining. The key must already hold a non-null value, because the StringBuilder is
     * seeded from get(key). Example: "a" appended with "b" and "c" becomes "abc".
     */
    public ModelingPropertyWithJoin append(String key, String... values) {
        StringBuilder builder = new StringBuilder(get(key));
        for (String value : values) {
            builder.append(value);
        }
        put(key, builder.toString());
        return this;
    }

    /**
     * A non-empty value must equal the stored string exactly, so an absent key never matches. An
     * empty value answers true for any key present in the map whose value is empty.
     */
    public boolean eq(String key, String value) {
        if (StringUtil.isNull(value)) {
            if (!map.containsKey(key) || !StringUtil.isNull(get(key))) {
                return false;
            } else {
                return true;
            }
        } else {
            return value.equals(get(key));
        }
    }

    public boolean containsKey(String key) {
        return map.containsKey(key);
    }

    public String getProperName() {
        return get(BLOCK_NAME_PNAME);
    }

    public String getBlockJoin() {
        return get(BLOCK_NAME_JOIN);
    }

    public String getBlockWhere() {
        return get(BLOCK_NAME_WHERE);
    }

    public String getBlockOtherJoin() {
        return get(BLOCK_NAME_OTHER_JOIN);
    }

}
