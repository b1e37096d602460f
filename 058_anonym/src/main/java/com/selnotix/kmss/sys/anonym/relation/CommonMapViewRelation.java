/*
 * Holds a lazily created property mapper and show-type list like the business relation. The
 * difference is that the mapper is fixed to the common anonym model as its target when first
 * created, so callers only set the source class and property pairs.
 */
package com.selnotix.kmss.sys.anonym.relation;

import com.selnotix.kmss.sys.anonym.appear.ShowTypeList;
import com.selnotix.kmss.sys.anonym.base.appear.IBaseShowType;
import com.selnotix.kmss.sys.anonym.base.relation.IBaseMapViewRelation;
import com.selnotix.kmss.sys.anonym.mapper.BaseMapper;
import com.selnotix.kmss.sys.anonym.model.SysAnonymCommon;

public class CommonMapViewRelation implements IBaseMapViewRelation {

    private BaseMapper commonMapper = null;

    private ShowTypeList showTypeList = null;

    @Override
    public BaseMapper getMapper() {
        if (commonMapper == null) {
            commonMapper = new BaseMapper();
            // The target is set only here, on first creation; later calls return the same mapper
            // unchanged.
            commonMapper.setTargetClass(SysAnonymCommon.class);
        }
        return commonMapper;
    }

    @Override
    public ShowTypeList getShowTypeList() {
        if (showTypeList == null) {
            showTypeList = new ShowTypeList();
        }
        return showTypeList;
    }

    public CommonMapViewRelation addShowType(IBaseShowType showType) {
        getShowTypeList().add(showType);
        return this;
    }

    public CommonMapViewRelation putPropertyMap(String sProp, String tProp) {
        getMapper().put(sProp, tProp);
        return this;
    }
}
