/*
 * Base for special show types: the source type is fixed to SPECIAL, and subclasses must supply the
 * data bean that yields their data.
 */
package com.selnotix.kmss.sys.anonym.base.appear;

import com.selnotix.kmss.sys.anonym.base.data.IBaseDataBean;
import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant.SourceType;

public abstract class ISpecialShowType implements IBaseShowType{

    private SourceType sourceType = SourceType.SPECIAL;

    @Override
    public SourceType getSourceType() {
        return this.sourceType;
    }

    public abstract IBaseDataBean getAnonymDataBean();

}
