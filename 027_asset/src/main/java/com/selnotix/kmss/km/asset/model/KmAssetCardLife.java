/*
 * Holds one operation entry for an asset card: the operation type and content, the apply date, the
 * number, id and name of the applying record, the applying person, and the KmAssetCard it belongs
 * to. As a BaseModel it is paired with KmAssetCardLifeForm through getFormClass.
 * getToFormPropertyMap tells the converter how nested references and the date map onto flat form
 * fields. Only fdOperContent passes through readLazyField and writeLazyField, the hooks that go
 * with the cglib InterceptFieldEnabled interface.
 */
package com.selnotix.kmss.km.asset.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_Common;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.km.asset.forms.KmAssetCardLifeForm;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.Date;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

/**
 * 资产卡片生命流程
 *
 */
@SuppressWarnings("serial")
public class KmAssetCardLife extends BaseModel implements InterceptFieldEnabled {
    protected String fdOperType;

    protected String fdOperContent;

    protected Date fdApplyDate;

    protected String fdApplyModelNo;

    protected String fdApplyModelid;

    protected String fdApplyModelname;

    protected SysOrgElement fdApplyPerson;

    protected KmAssetCard fdAssetCardFdid;

    public String getFdOperType() {
        return fdOperType;
    }

    public void setFdOperType(String fdOperType) {
        this.fdOperType = fdOperType;
    }

    public String getFdOperContent() {
        // Goes through readLazyField with the property name and current value instead of returning
        // the field, so the name string must stay equal to the field name.
        return (String) readLazyField("fdOperContent", fdOperContent);
    }

    public void setFdOperContent(String fdOperContent) {
        // Stores whatever writeLazyField returns and passes it both the old and new values, so
        // writes through this setter reach the lazy-field hook.
        this.fdOperContent = (String) writeLazyField("fdOperContent", this.fdOperContent,
                fdOperContent);
    }

    public Date getFdApplyDate() {
        return fdApplyDate;
    }

    public void setFdApplyDate(Date fdApplyDate) {
        this.fdApplyDate = fdApplyDate;
    }

    public String getFdApplyModelNo() {
        return fdApplyModelNo;
    }

    public void setFdApplyModelNo(String fdApplyModelNo) {
        this.fdApplyModelNo = fdApplyModelNo;
    }

    public String getFdApplyModelid() {
        return fdApplyModelid;
    }

    public void setFdApplyModelid(String fdApplyModelid) {
        this.fdApplyModelid = fdApplyModelid;
    }



    public String getFdApplyModelname() {
        return fdApplyModelname;
    }

    public void setFdApplyModelname(String fdApplyModelname) {
        this.fdApplyModelname = fdApplyModelname;
    }

    public SysOrgElement getFdApplyPerson() {
        return fdApplyPerson;
    }

    public void setFdApplyPerson(SysOrgElement fdApplyPerson) {
        this.fdApplyPerson = fdApplyPerson;
    }

    public KmAssetCard getFdAssetCardFdid() {
        return fdAssetCardFdid;
    }

    public void setFdAssetCardFdid(KmAssetCard fdAssetCardFdid) {
        this.fdAssetCardFdid = fdAssetCardFdid;
    }

    @Override
    public Class getFormClass() {
        return KmAssetCardLifeForm.class;
    }

    /**
     * Static, so one map is built on the first request and then shared by every instance.
     */
    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            // Copies the parent's mappings first so the entries below add to them rather than
            // replace them.
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // Maps the nested path fdApplyPerson.fdId to the flat form field fdApplyPersonId; the
            // next three lines do the same for the person's name and for the card's id and name.
            toFormPropertyMap.put("fdApplyPerson.fdId", "fdApplyPersonId");
            toFormPropertyMap.put("fdApplyPerson.fdName", "fdApplyPersonName");
            toFormPropertyMap.put("fdAssetCardFdid.fdId", "fdAssetCardFdidId");
            toFormPropertyMap.put("fdAssetCardFdid.fdName", "fdAssetCardFdidName");
            toFormPropertyMap.put("fdApplyDate",
                    new ModelConvertor_Common("fdApplyDate").setDateTimeType("date"));
        }
        return toFormPropertyMap;
    }
}
