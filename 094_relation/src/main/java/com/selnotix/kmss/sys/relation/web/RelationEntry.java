/*
 * Wraps a SysCfgRelation as an ISearchEntry. The constructor resolves the relation's message key
 * into a title for the given locale and copies all its conditions into this entry's own list. The
 * setters can then replace the title or the list independently of the wrapped config.
 */
package com.selnotix.kmss.sys.relation.web;

import com.selnotix.kmss.plugins.interfaces.ISearchEntry;
import com.selnotix.kmss.sys.config.design.SysCfgRelation;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class RelationEntry implements ISearchEntry {
    private SysCfgRelation cfgRelation;

    public SysCfgRelation getSysCfgRelation() {
        return cfgRelation;
    }

    public RelationEntry(SysCfgRelation cfgRelation, Locale locale) {
        this.cfgRelation = cfgRelation;
        this.title = ResourceUtil.getString(cfgRelation.getMessageKey(),
                locale);
        // The field initializer has already created the list, and addAll copies the elements into
        // it, so adding or removing here leaves the config's own collection as it was.
        this.conditions.addAll(cfgRelation.getAllConditions());
    }

    private String title;

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private List conditions = new ArrayList();

    public List getConditions() {
        return conditions;
    }

    public void setConditions(List conditions) {
        this.conditions = conditions;
    }

}
