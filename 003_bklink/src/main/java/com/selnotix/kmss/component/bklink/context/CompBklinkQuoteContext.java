/*
 * Holds one reference shown in the back-link list: its id, model name, introduction, property,
 * link, creator and creation time, all as strings. Equality and hashing use only fdId, so two
 * instances with the same id count as one entry in sets and maps.
 */
package com.selnotix.kmss.component.bklink.context;

public class CompBklinkQuoteContext {

    private String fdId = null;

    private String fdModelName = null;

    private String fdIntroduction = null;

    private String fdProperty = null;

    private String fdLinkHref = null;

    private String docCreator = null;

    private String docCreateTime = null;

    public String getFdId() {
        return fdId;
    }

    public void setFdId(String fdId) {
        this.fdId = fdId;
    }

    public String getFdIntroduction() {
        return fdIntroduction;
    }

    public void setFdIntroduction(String fdIntroduction) {
        this.fdIntroduction = fdIntroduction;
    }

    public String getFdLinkHref() {
        return fdLinkHref;
    }

    public void setFdLinkHref(String fdLinkHref) {
        this.fdLinkHref = fdLinkHref;
    }

    public String getFdModelName() {
        return fdModelName;
    }

    public void setFdModelName(String fdModelName) {
        this.fdModelName = fdModelName;
    }

    public String getFdProperty() {
        return fdProperty;
    }

    public void setFdProperty(String fdProperty) {
        this.fdProperty = fdProperty;
    }

    public String getDocCreator() {
        return docCreator;
    }

    public void setDocCreator(String docCreator) {
        this.docCreator = docCreator;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    /**
     * The hash depends on fdId alone to match equals; a null id gives 31*1+0 = 31.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((fdId == null) ? 0 : fdId.hashCode());
        return result;
    }

    /**
     * Compares the exact class and fdId only, so two instances with null ids are equal and fields
     * such as fdLinkHref are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        CompBklinkQuoteContext other = (CompBklinkQuoteContext) obj;
        if (fdId == null) {
            if (other.fdId != null)
                return false;
        } else if (!fdId.equals(other.fdId))
            return false;
        return true;
    }

}
