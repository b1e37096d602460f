/*
 * Carries one back-link request: the record's id, name and model class, the id of the record its
 * references move to, and the list of quoting entries. It holds only plain getters and setters,
 * with no checks.
 */
package com.selnotix.kmss.component.bklink.context;

import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

public class CompBklinkContext {

    private String fdId = null;

    private String fdName = null;

    private String fdModelName = null;

    /**
     * Id of the record that takes over the references; null until it is set.
     */
    private String fdRemoveToModelId = null;

    /**
     * Starts as an AutoArrayList of CompBklinkQuoteContext instead of null, so the getter returns
     * a list before any setter runs. setQuoteObjList can replace it, and can also set it to null.
     */
    private List<CompBklinkQuoteContext> quoteObjList = new AutoArrayList(
            CompBklinkQuoteContext.class);

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdRemoveToModelId() {
        return fdRemoveToModelId;
    }

    public void setFdRemoveToModelId(String fdRemoveToModelId) {
        this.fdRemoveToModelId = fdRemoveToModelId;
    }

    public List<CompBklinkQuoteContext> getQuoteObjList() {
        return quoteObjList;
    }

    public void setQuoteObjList(List<CompBklinkQuoteContext> quoteObjList) {
        this.quoteObjList = quoteObjList;
    }

}
