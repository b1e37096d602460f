/*
 * Holds one row of an asset apply task, linking an asset card to its owning KmAssetApplyTask. The
 * row also keeps its own string copies of card values such as code, standard, status, category and
 * responsible person. It converts to a KmAssetApplyTaskDetailForm through a property map that is
 * rebuilt on every call. Two entries in that map are added only when the current card has a
 * category or a responsible person. The other card entries are always mapped onto the form's own
 * field names.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetApplyTaskDetailForm;
import com.selnotix.kmss.util.StringUtil;

public class KmAssetApplyTaskDetail extends BaseModel{

    private static final long serialVersionUID = 1011771360079436786L;
    private String fdName;
    private String fdStatus;
    /**
     * The asset this row refers to. Its id and name fill fdAssetCardId and fdAssetCardName, and
     * further card values are mapped below.
     */
    private KmAssetCard fdAssetCard;
    /**
     * Back reference to the owning task. It fills fdTaskId and, through the task's docSubject,
     * fdTaskName.
     */
    private KmAssetApplyTask fdTask;

    /**
     * These protected strings hold the row's own stored values. Several of them share names with
     * the form fields that the card values are mapped onto below.
     */
    protected String fdAssetStatus;
    protected String fdCode;
    protected String fdStandard;
    protected String fdResponsiblePerson;
    protected String fdAssetCategory;
    protected String fdOprUrlRecord;

    public String getFdName() {
        return fdName;
    }

    public void setFdName(String fdName) {
        this.fdName = fdName;
    }

    public String getFdStatus() {
        return fdStatus;
    }

    public void setFdStatus(String fdStatus) {
        this.fdStatus = fdStatus;
    }

    public KmAssetCard getFdAssetCard() {
        return fdAssetCard;
    }

    public void setFdAssetCard(KmAssetCard fdAssetCard) {
        this.fdAssetCard = fdAssetCard;
    }

    public KmAssetApplyTask getFdTask() {
        return fdTask;
    }

    public void setFdTask(KmAssetApplyTask fdTask) {
        this.fdTask = fdTask;
    }

    public String getFdAssetStatus() {
        return fdAssetStatus;
    }

    public void setFdAssetStatus(String fdAssetStatus) {
        this.fdAssetStatus = fdAssetStatus;
    }

    public String getFdCode() {
        return fdCode;
    }

    public void setFdCode(String fdCode) {
        this.fdCode = fdCode;
    }

    public String getFdStandard() {
        // A value that StringUtil.isNull accepts is returned as an empty string, so callers of
        // this getter get "" instead.
        if (StringUtil.isNull(fdStandard)) {
            return "";
        }
        return fdStandard;
    }

    public void setFdStandard(String fdStandard) {
        this.fdStandard = fdStandard;
    }

    public String getFdResponsiblePerson() {
        return fdResponsiblePerson;
    }

    public void setFdResponsiblePerson(String fdResponsiblePerson) {
        this.fdResponsiblePerson = fdResponsiblePerson;
    }

    public String getFdAssetCategory() {
        return fdAssetCategory;
    }

    public void setFdAssetCategory(String fdAssetCategory) {
        this.fdAssetCategory = fdAssetCategory;
    }

    public String getFdOprUrlRecord() {
        return fdOprUrlRecord;
    }

    public void setFdOprUrlRecord(String fdOprUrlRecord) {
        this.fdOprUrlRecord = fdOprUrlRecord;
    }

    public Class<KmAssetApplyTaskDetailForm> getFormClass() {
        return KmAssetApplyTaskDetailForm.class;
    }


    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Unlike the task and card maps, this map is not cached in a static field. Its entries
        // depend on this row's fdAssetCard, so a shared map would carry one row's choices over to
        // every row.
        ModelToFormPropertyMap toFormPropertyMap = new ModelToFormPropertyMap();
        toFormPropertyMap.putAll(super.getToFormPropertyMap());
        toFormPropertyMap.put("fdAssetCard.fdId", "fdAssetCardId");
        toFormPropertyMap.put("fdAssetCard.fdName", "fdAssetCardName");
        toFormPropertyMap.put("fdTask.fdId", "fdTaskId");
        toFormPropertyMap.put("fdTask.docSubject", "fdTaskName");
        // The category name is mapped only when a card is set and that card has a category. For
        // example, a row whose card has no category gets no fdAssetCategory entry from the card.
        if (fdAssetCard != null && fdAssetCard.getFdAssetCategory() != null) {
            toFormPropertyMap.put("fdAssetCard.fdAssetCategory.fdName", "fdAssetCategory");
        }
        // The responsible person follows the same rule: the entry is added only when a card is set
        // and its responsible person is not null.
        if (fdAssetCard != null && fdAssetCard.getFdResponsiblePerson() != null) {
            toFormPropertyMap.put("fdAssetCard.fdResponsiblePerson.fdName", "fdResponsiblePerson");
        }
        // These card values are mapped to the form's own field names. The form shows the card's
        // current standard, name, status and code, not the row's stored copies. The name is read
        // through the card's docSubject, as fdAssetCard.fdName already fills fdAssetCardName.
        toFormPropertyMap.put("fdAssetCard.fdStandard", "fdStandard");
        toFormPropertyMap.put("fdAssetCard.docSubject", "fdName");
        toFormPropertyMap.put("fdAssetCard.fdAssetStatus", "fdAssetStatus");
        toFormPropertyMap.put("fdAssetCard.fdCode", "fdCode");

        return toFormPropertyMap;
    }
}
