/*
 * Holds the settings for showing a page: a format key, a render path, a mapped appearance value
 * and a target class. They are filled in by chained setters after build(), and the source type
 * PAGE comes from the parent class.
 */
package com.selnotix.kmss.sys.anonym.appear;

import com.selnotix.kmss.sys.anonym.base.appear.IBaseShowType;
import com.selnotix.kmss.sys.anonym.base.appear.IPageShowType;

public class PageShowType extends IPageShowType implements IBaseShowType {

    private String formatKey = null;
    private String renderPath = null;
    private String mapToAppear;
    private Class<?> target;

    /**
     * Each setter returns this so calls chain, e.g. build().setFormatKey(k).setRenderPath(p).
     */
    public PageShowType setFormatKey(String formatKey) {
        this.formatKey = formatKey;
        return this;
    }

    public PageShowType setRenderPath(String renderPath) {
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
     * Fields start null, and ShowTypeList.add keeps the instance only once a format key is set.
     */
    public static PageShowType build() {
        return new PageShowType();
    }

    @Override
    public String getMapToAppear() {
        return mapToAppear;
    }

    public PageShowType setMapToAppear(String mapToAppear) {
        this.mapToAppear = mapToAppear;
        return this;
    }

    @Override
    public Class<?> getTarget() {
        return target;
    }

    public PageShowType setTarget(Class<?> target) {
        this.target = target;
        return this;
    }

}
