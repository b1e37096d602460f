/*
 * Contract shared by show types; ShowTypeList files each one by getSourceType and then by
 * getFormatKey.
 */
package com.selnotix.kmss.sys.anonym.base.appear;

import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant.SourceType;

public interface IBaseShowType {

    String getFormatKey();

    SourceType getSourceType();

    String getRenderPath();

    Class<?> getTarget();

    String getMapToAppear();

}
