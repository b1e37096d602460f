/*
 * A bean that describes one identity validation method: its key, sort order, display name, setting
 * title, provider bean and the page and edit paths it uses. compareTo orders instances by
 * ascending order so a sorted list puts the lowest order first. The name and setting title are
 * stored as resource keys and resolved through ResourceUtil when read.
 */
package com.selnotix.kmss.sys.authentication.identity.plugin;

import com.selnotix.kmss.sys.authentication.identity.provider.ISysInentityProvider;
import com.selnotix.kmss.util.ResourceUtil;

/**
 * Raw Comparable, so compareTo casts its argument, and comparing with any other type throws
 * ClassCastException.
 */
public class IdentityValidatePluginData implements Comparable {

    private String key;

    private int order;

    private String name;

    private String settingTitle;

    private ISysInentityProvider validateBean;

    private String validatePage;

    private String validatePageMobile;

    private String validateEditPath;

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public ISysInentityProvider getValidateBean() {
        return validateBean;
    }

    public void setValidateBean(ISysInentityProvider validateBean) {
        this.validateBean = validateBean;
    }

    public String getValidatePage() {
        return validatePage;
    }

    public void setValidatePage(String validatePage) {
        this.validatePage = validatePage;
    }

    @Override
    public int compareTo(Object o) {
        // For example, orders 1 and 3 give -1, and equal orders give 0, so a stable sort keeps
        // their existing relative order.
        IdentityValidatePluginData data = (IdentityValidatePluginData) o;
        if (this.order > data.order) {
            return 1;
        } else if (this.order == data.order) {
            return 0;
        } else {
            return -1;
        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        // The stored name is used as a resource key, so the caller receives the resolved text
        // rather than the raw value.
        return ResourceUtil.getString(this.name);
    }

    public String getSettingTitle() {
        // Resolved the same way as getName.
        return ResourceUtil.getString(this.settingTitle);
    }

    public void setSettingTitle(String settingTitle) {
        this.settingTitle = settingTitle;
    }

    public String getValidateEditPath() {
        return validateEditPath;
    }

    public void setValidateEditPath(String validateEditPath) {
        this.validateEditPath = validateEditPath;
    }

    public String getValidatePageMobile() {
        return validatePageMobile;
    }

    public void setValidatePageMobile(String validatePageMobile) {
        this.validatePageMobile = validatePageMobile;
    }
}
