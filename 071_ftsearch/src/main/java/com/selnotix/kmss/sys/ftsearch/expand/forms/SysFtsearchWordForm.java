/*
 * Holds one search-word record as strings: the word, the user name and id, the search time, and
 * three markers for whether it contains a space, whether it came from a button, and the search
 * page. It names SysFtsearchWord as its model class. Data passes only through the paired getters
 * and setters. reset clears all seven fields before the superclass reset. getToModelPropertyMap
 * lazily creates one static mapping copied from the superclass mapping.
 */
package com.selnotix.kmss.sys.ftsearch.expand.forms;

import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.ftsearch.expand.model.SysFtsearchWord;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysFtsearchWordForm extends ExtendForm {
    protected String fdSearchWord = null;

    public String getFdSearchWord() {
        return this.fdSearchWord;
    }

    public void setFdSearchWord(String fdSearchWord) {
        this.fdSearchWord = fdSearchWord;
    }

    protected String fdUserName = null;

    public String getFdUserName() {
        return this.fdUserName;
    }

    public void setFdUserName(String fdUserName) {
        this.fdUserName = fdUserName;
    }

    protected String fdUserId = null;

    public String getFdUserId() {
        return this.fdUserId;
    }

    public void setFdUserId(String fdUserId) {
        this.fdUserId = fdUserId;
    }

    protected String fdSearchTime = null;

    public String getFdSearchTime() {
        return this.fdSearchTime;
    }

    public void setFdSearchTime(String fdSearchTime) {
        this.fdSearchTime = fdSearchTime;
    }

    /**
     * Held as a string, not a boolean, so it can be null, and this class enforces no fixed set of
     * values.
     */
    protected String fdContainSpace = null;

    public String getFdContainSpace() {
        return this.fdContainSpace;
    }

    public void setFdContainSpace(String fdContainSpace) {
        this.fdContainSpace = fdContainSpace;
    }

    /**
     * Also a string; this class never interprets it, so any value set here is passed on as it is.
     */
    protected String fdSearchByButton = null;

    public String getFdSearchByButton() {
        return this.fdSearchByButton;
    }

    public void setFdSearchByButton(String fdSearchByButton) {
        this.fdSearchByButton = fdSearchByButton;
    }

    protected String fdSearchPage = null;

    public String getFdSearchPage() {
        return this.fdSearchPage;
    }

    public void setFdSearchPage(String fdSearchPage) {
        this.fdSearchPage = fdSearchPage;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdSearchWord = null;
        this.fdUserName = null;
        this.fdUserId = null;
        this.fdSearchTime = null;
        this.fdContainSpace = null;
        this.fdSearchByButton = null;
        this.fdSearchPage = null;

        super.reset(mapping, request);
    }

    @Override
    public Class getModelClass() {
        return SysFtsearchWord.class;
    }

    /**
     * One mapping for the whole form class, null until its first request.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Only the first caller builds the map; it holds just the superclass entries as they were
        // when copied.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
        }
        return toModelPropertyMap;
    }
}
