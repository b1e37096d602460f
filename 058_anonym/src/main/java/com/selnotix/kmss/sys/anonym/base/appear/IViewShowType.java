/*
 * Base for view show types that fixes the source type to VIEW and leaves the render path to
 * subclasses.
 */
package com.selnotix.kmss.sys.anonym.base.appear;

import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant.SourceType;

public abstract class IViewShowType implements IBaseShowType {

    private SourceType sourceType = SourceType.VIEW;

    @Override
    public SourceType getSourceType() {
        return this.sourceType;
    }

    @Override
    public abstract String getRenderPath();

}
