/*
 * Stores a list of strings under one instance parameter key by packing them into values joined
 * with the SPLIT marker, and reads them back by splitting each stored value on that marker. One
 * addInstanceParamValue call may store several values for the same key, so getInstanceParamValues
 * flattens every stored value, in order, into one list.
 */
package com.selnotix.kmss.sys.lbpmservice.util;

import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessParameters;

import java.util.ArrayList;
import java.util.List;

import org.springframework.util.Assert;
import org.springframework.util.CollectionUtils;
import org.springframework.util.StringUtils;

public class ProcessParametersWrapper {

    private final String SPLIT = "_;_;_;_";

    private final ProcessParameters processParameters;

    public ProcessParametersWrapper(ProcessParameters processParameters) {
        this.processParameters = processParameters;
    }

    /**
     * 设置字符串值（兼容大长度）
     *
     * @param element
     * @param key
     * @param strs
     * @return
     */
    public ProcessParametersWrapper addInstanceParamValue(
            Instance element, String key, List<String> strs) {
        StringBuilder strsb = new StringBuilder();
        for (String str : strs) {
            if (!StringUtils.hasLength(str)) {
                continue;
            }
            // Empty or null strings are skipped before this check, so only non-empty strings count
            // toward the limit.
            Assert.isTrue(str.length() <= 4000, "字符串超过4000长度:" + str);
            // The check runs before appending, so the buffer is flushed once it already holds at
            // least 4000 characters plus one separator. Each flushed value drops its leading
            // separator through substring.
            if (strsb.length() >= 4000 + SPLIT.length()) {
                processParameters.addInstanceParamValue(element, key, strsb.substring(SPLIT.length()));
                strsb = new StringBuilder();
            }
            strsb.append(SPLIT).append(str);
        }

        if (strsb.length() > 0) {
            // Whatever remains is stored the same way; for example, "a" and "b" build
            // _;_;_;_a_;_;_;_b, which is stored as a_;_;_;_b.
            processParameters.addInstanceParamValue(element, key, strsb.substring(SPLIT.length()));
        }
        return this;
    }

    /**
     * 获取字符串值（兼容大长度）
     *
     * @param element
     * @param key
     * @return
     */
    public List<String> getInstanceParamValues(Instance element, String key) {
        List<String> rtnList = new ArrayList<>();
        List<String> strList = processParameters.getInstanceParamValues(element, key);
        if (CollectionUtils.isEmpty(strList)) {
            return rtnList;
        }
        for (String strs : strList) {
            if (!StringUtils.hasLength(strs)) {
                continue;
            }
            // A value without the marker is one unsplit string and is added whole.
            if (strs.indexOf(SPLIT) > -1) {
                for (String str : strs.split(SPLIT)) {
                    rtnList.add(str);
                }
            } else {
                rtnList.add(strs);
            }
        }

        return rtnList;
    }

}
