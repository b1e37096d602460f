/*
 * Looks up show types of one source type, keyed by format key; ShowTypeList answers null for an
 * unknown type.
 */
package com.selnotix.kmss.sys.anonym.base.appear;

import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant.SourceType;

import java.util.Map;

public interface IBaseShowTypeList {

    Map<String, IBaseShowType> getShowTypes(SourceType sourceType);

}
