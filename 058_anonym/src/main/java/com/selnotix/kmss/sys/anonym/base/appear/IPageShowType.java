/*
 * Base for page show types that fixes the source type to PAGE and leaves the render path to
 * subclasses.
 */
package com.selnotix.kmss.sys.anonym.base.appear;

import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant.SourceType;

public abstract class IPageShowType implements IBaseShowType {

    private SourceType sourceType = SourceType.PAGE;

    @Override
    public SourceType getSourceType() {
        return this.sourceType;
    }

    @Override
    public abstract String getRenderPath();

}
