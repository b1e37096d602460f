/*
 * Pairs a property mapper with a list of show types for one source-to-target model relation. Both
 * are created lazily on first use. The add and put methods return this, so mappings and show types
 * can be chained, and they go through the getters so the backing objects always exist.
 */
package com.selnotix.kmss.sys.anonym.relation;

import com.selnotix.kmss.sys.anonym.appear.ShowTypeList;
import com.selnotix.kmss.sys.anonym.base.appear.IBaseShowType;
import com.selnotix.kmss.sys.anonym.base.relation.IBaseMapViewRelation;
import com.selnotix.kmss.sys.anonym.mapper.BaseMapper;

public class BusinessMapViewRelation implements IBaseMapViewRelation {

    /**
     * Stays null until getMapper first runs; unlike the common relation, the target class is left
     * for the caller to set.
     */
    private BaseMapper      businessMapper = null;

    private ShowTypeList showTypeList = null;

    @Override
    public BaseMapper getMapper() {
        if (businessMapper == null) {
            businessMapper = new BaseMapper();
        }
        return businessMapper;
    }

    @Override
    public ShowTypeList getShowTypeList() {
        if (showTypeList == null) {
            showTypeList = new ShowTypeList();
        }
        return showTypeList;
    }

    public BusinessMapViewRelation addShowType(IBaseShowType showType){
        getShowTypeList().add(showType);
        return this;
    }

    public BusinessMapViewRelation putPropertyMap(String sProp, String tProp){
        getMapper().put(sProp,tProp);
        return this;
    }

}
