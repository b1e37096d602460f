/*
 * Holds the criteria for a full-text search over relation entries that are not documents: a
 * keyword, a creating person and a creation-date range, on top of what SysRelationEntry already
 * carries. getToFormPropertyMap extends the parent's model-to-form mapping. It sends the creator's
 * id and name to the form as docCreatorId and docCreatorName, and it converts both dates as date
 * values. The form class is SysRelationEntryForm, the same one the parent uses.
 */
package com.selnotix.kmss.sys.relation.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.relation.forms.SysRelationEntryForm;

import java.util.Date;

/**
 * 通用关联-非文档关联全文检索的model
 */
public class SysRelationFtsearch extends SysRelationEntry
{

    private static final long serialVersionUID = 3350701053574596623L;

    protected String fdKeyWord;

    protected SysOrgPerson docCreator;

    /**
     * Start and end of the creation-time range; this class does no ordering or null check on them.
     */
    protected Date fdFromCreateTime;

    protected Date fdToCreateTime;

    public String getFdKeyWord()
    {
        return fdKeyWord;
    }

    public void setFdKeyWord(String fdKeyWord)
    {
        this.fdKeyWord = fdKeyWord;
    }

    public SysOrgPerson getDocCreator()
    {
        return docCreator;
    }

    public void setDocCreator(SysOrgPerson docCreator)
    {
        this.docCreator = docCreator;
    }

    public Date getFdFromCreateTime()
    {
        return fdFromCreateTime;
    }

    public void setFdFromCreateTime(Date fdFromCreateTime)
    {
        this.fdFromCreateTime = fdFromCreateTime;
    }

    public Date getFdToCreateTime()
    {
        return fdToCreateTime;
    }

    public void setFdToCreateTime(Date fdToCreateTime)
    {
        this.fdToCreateTime = fdToCreateTime;
    }
    
    /**
     * Built on the first getToFormPropertyMap call and then shared by every instance of this
     * class.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // The map starts from whatever the parent returns, so the four entries below sit beside
        // the parent's mappings; later calls skip this block and return the cached map.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = super.getToFormPropertyMap();
            toFormPropertyMap
                    .put("docCreator.fdId", "docCreatorId");
            toFormPropertyMap
                    .put("docCreator.fdName", "docCreatorName");
            toFormPropertyMap.put("fdFromCreateTime",
                    new ModelConvertor_Common("fdFromCreateTime")
                            .setDateTimeType("date"));
            toFormPropertyMap.put("fdToCreateTime",
                    new ModelConvertor_Common("fdToCreateTime")
                            .setDateTimeType("date"));
        }
        return toFormPropertyMap;
    }

    @Override
    public Class<?> getFormClass()
    {
        return SysRelationEntryForm.class;
    }
}
