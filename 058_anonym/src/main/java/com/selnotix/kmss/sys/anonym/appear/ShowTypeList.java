/*
 * Groups show types first by source type and then by format key. getShowTypes returns the inner
 * map for one source type, or null if nothing was added for it.
 */
package com.selnotix.kmss.sys.anonym.appear;

import com.selnotix.kmss.sys.anonym.base.appear.IBaseShowType;
import com.selnotix.kmss.sys.anonym.base.appear.IBaseShowTypeList;
import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant.SourceType;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShowTypeList implements IBaseShowTypeList {
    /**
     * The outer map is concurrent; each inner map is a plain HashMap created on the first add for
     * that source type.
     */
    private Map<SourceType, Map<String, IBaseShowType>> showMap = new ConcurrentHashMap<>();

    public boolean isEmpty() {
        return showMap.isEmpty();
    }

    public void clear () {
        showMap.clear();
    }

    @Override
    public Map<String, IBaseShowType> getShowTypes(SourceType sourceType) {
        return showMap.get(sourceType);
    }

    public ShowTypeList add(IBaseShowType showType) {
        Map<String, IBaseShowType> showTypes = getShowTypes(showType.getSourceType());
        // show types without a format key are ignored
        if (showType != null && showType.getFormatKey() == null) {
            return this;
        }
        // A repeated format key replaces the earlier entry: adding two PAGE types keyed classic
        // keeps only the second.
        if (showTypes == null) {
            showTypes = new HashMap<>();
            showTypes.put(showType.getFormatKey(), showType);
        } else {
            showTypes.put(showType.getFormatKey(), showType);
        }
        showMap.put(showType.getSourceType(), showTypes);
        return this;
    }

}
