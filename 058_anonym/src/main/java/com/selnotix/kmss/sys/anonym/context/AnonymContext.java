/*
 * Carries the settings and data for one anonymous rendering as a mutable bean with no validation:
 * a source type, a format key, list and view URLs, and either a page, a single form or a list of
 * forms. Each setter overwrites its field directly, so callers read back exactly what they last
 * set.
 */
package com.selnotix.kmss.sys.anonym.context;

import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.sys.anonym.constants.SysAnonymConstant;
import com.sunbor.web.tag.Page;

import java.util.List;

public class AnonymContext {
    /**
     * getSourceType returns LIST until setSourceType is called.
     */
    SysAnonymConstant.SourceType sourceType = SysAnonymConstant.SourceType.LIST;

    String formatKey = "";

    String listUrl = "";

    String viewUrl = "";

    /**
     * The page, view and list stay null until set, so readers must check for null rather than for
     * an empty value.
     */
    Page page=null;

    IExtendForm view=null;

    List<IExtendForm> list=null;

    public SysAnonymConstant.SourceType getSourceType() {
        return sourceType;
    }

    public Page getPage() {
        return page;
    }

    public void setPage(Page page) {
        this.page = page;
    }

    public void setSourceType(SysAnonymConstant.SourceType sourceType) {
        this.sourceType = sourceType;
    }

    public IExtendForm getView() {
        return view;
    }

    public void setView(IExtendForm view) {
        this.view = view;
    }

    public List<IExtendForm> getList() {
        return list;
    }

    public void setList(List<IExtendForm> list) {
        this.list = list;
    }

    public String getFormatKey() {
        return formatKey;
    }

    public void setFormatKey(String formatKey) {
        this.formatKey = formatKey;
    }

    public String getListUrl() {
        return listUrl;
    }

    public void setListUrl(String listUrl) {
        this.listUrl = listUrl;
    }

    public String getViewUrl() {
        return viewUrl;
    }

    public void setViewUrl(String viewUrl) {
        this.viewUrl = viewUrl;
    }
}
