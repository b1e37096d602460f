/*
 * Holds the settings for showing a view, with the same fields and chained setters as the page
 * variant. It reports VIEW as its source type through its parent class.
 */
package com.selnotix.kmss.sys.anonym.appear;

import com.selnotix.kmss.sys.anonym.base.appear.IBaseShowType;
import com.selnotix.kmss.sys.anonym.base.appear.IViewShowType;

public class ViewShowType extends IViewShowType implements IBaseShowType {

    private String formatKey = null;
    private String renderPath = null;
    private String mapToAppear;
    private Class<?> target;

    /**
     * Setters return this, so a whole configuration reads as one expression after build().
     */
    public ViewShowType setFormatKey(String formatKey) {
        this.formatKey = formatKey;
        return this;
    }

    public ViewShowType setRenderPath(String renderPath) {
        this.renderPath = renderPath;
        return this;
    }

    @Override
    public String getFormatKey() {
        return formatKey;
    }

    @Override
    public String getRenderPath() {
        return renderPath;
    }

    /**
     * A new instance has a null format key, so ShowTypeList.add skips it until one is set.
     */
    public static ViewShowType build() {
        return new ViewShowType();
    }

    @Override
    public String getMapToAppear() {
        return mapToAppear;
    }

    public ViewShowType setMapToAppear(String mapToAppear) {
        this.mapToAppear = mapToAppear;
        return this;
    }

    @Override
    public Class<?> getTarget() {
        return target;
    }

    public ViewShowType setTarget(Class<?> target) {
        this.target = target;
        return this;
    }

}
