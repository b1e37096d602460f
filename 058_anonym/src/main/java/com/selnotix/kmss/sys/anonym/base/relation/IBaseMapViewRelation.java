/*
 * Pairs a ShowTypeList with a BaseMapper, giving the show types and the mapper for one relation.
 */
package com.selnotix.kmss.sys.anonym.base.relation;

import com.selnotix.kmss.sys.anonym.appear.ShowTypeList;
import com.selnotix.kmss.sys.anonym.mapper.BaseMapper;

public interface IBaseMapViewRelation {

    ShowTypeList getShowTypeList();

    BaseMapper getMapper();

}
