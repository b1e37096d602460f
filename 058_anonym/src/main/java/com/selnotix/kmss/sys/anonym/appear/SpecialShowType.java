/*
 * Describes a special-source show type that carries a format key, render path, mapped appearance
 * value and target class, plus a data bean that supplies its data. Values are set by chained
 * setters after build(), and the SPECIAL source type comes from the parent class.
 */
package com.selnotix.kmss.sys.anonym.appear;

import com.selnotix.kmss.sys.anonym.base.appear.IBaseShowType;
import com.selnotix.kmss.sys.anonym.base.appear.ISpecialShowType;
import com.selnotix.kmss.sys.anonym.base.data.IBaseDataBean;

public class SpecialShowType extends ISpecialShowType implements IBaseShowType {

    private String formatKey = null;
    private String renderPath = null;
    /**
     * Null until set; the parent class requires a getter for it, and the bean's methods return
     * JSON or fill an AnonymContext from a request.
     */
    private IBaseDataBean anonymDataBean = null;
    private String mapToAppear;
    private Class<?> target;

    @Override
    public String getFormatKey() {
        return formatKey;
    }

    public SpecialShowType setFormatKey(String formatKey) {
        this.formatKey = formatKey;
        return this;
    }

    @Override
    public IBaseDataBean getAnonymDataBean() {
        return anonymDataBean;
    }

    public SpecialShowType setAnonymDataBean(IBaseDataBean anonymDataBean) {
        this.anonymDataBean = anonymDataBean;
        return this;
    }


    /**
     * Returns an empty instance with all fields null.
     */
    public static SpecialShowType build() {
        return new SpecialShowType();
    }

    @Override
    public String getRenderPath() {
        return renderPath;
    }

    public SpecialShowType setRenderPath(String renderPath) {
        this.renderPath = renderPath;
        return this;
    }

    @Override
    public String getMapToAppear() {
        return mapToAppear;
    }

    public SpecialShowType setMapToAppear(String mapToAppear) {
        this.mapToAppear = mapToAppear;
        return this;
    }

    @Override
    public Class<?> getTarget() {
        return target;
    }

    public SpecialShowType setTarget(Class<?> target) {
        this.target = target;
        return this;
    }
}
