/*
 * Carries the reference list between the action and the page, with quoteSize kept as the count of
 * that list.
 */
package com.selnotix.kmss.component.bklink.forms;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.component.bklink.context.CompBklinkContext;
import com.selnotix.kmss.component.bklink.model.CompBklink;
import com.selnotix.kmss.util.AutoArrayList;

import java.util.List;

public class CompBklinkForm extends ExtendForm {
    private static final long serialVersionUID = 1L;

    private int quoteSize = 0;

    /**
     * Starts as an AutoArrayList built with the CompBklinkContext element class rather than as
     * null.
     */
    private List<CompBklinkContext> modelquoteList = new AutoArrayList(
            CompBklinkContext.class);

    public List<CompBklinkContext> getModelquoteList() {
        return modelquoteList;
    }

    /**
     * The list must not be null because its size is read; for example, a list of three sets
     * quoteSize to 3.
     */
    public void setModelquoteList(List<CompBklinkContext> modelquoteList) {
        this.modelquoteList = modelquoteList;
        this.quoteSize = modelquoteList.size();
    }

    public int getQuoteSize() {
        return quoteSize;
    }

    public void setQuoteSize(int quoteSize) {
        this.quoteSize = quoteSize;
    }

    @SuppressWarnings("rawtypes")
    public Class getModelClass() {
        return CompBklink.class;
    }
}
