/*
 * Stores one row of statistics input: an action id, reply id, question id, option and answer value
 * as plain strings. It also carries an authorization area through ISysAuthAreaModel. Its fields
 * are the same as KmPindagateStatisticHistory plus authArea. getToFormPropertyMap builds a static
 * map once, adding only the area's id and name to the base mappings. getFormClass returns this
 * model class rather than a separate form class.
 */
package com.selnotix.kmss.km.pindagate.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;

public class KmPindagateStatisticSources extends BaseModel implements ISysAuthAreaModel {

    private static final long serialVersionUID = 4522103340461130464L;

    public KmPindagateStatisticSources() {

    }

    /**
     * Returns the model's own class, so callers asking for the form class get
     * KmPindagateStatisticSources.
     */
    public Class getFormClass() {
        return KmPindagateStatisticSources.class;
    }

    /**
     * Id strings only; no entity is loaded from them inside this class.
     */
    protected String fdActionId;
    /**
     * 统计记录ID
     */
    public String getFdActionId () {
        return this.fdActionId;
    }

    public void setFdActionId (String fdActionId) {
        this.fdActionId = fdActionId;
    }

    protected String fdResponseId;
    /**
     * 回复记录
     */
    public String getFdResponseId () {
        return this.fdResponseId;
    }

    public void setFdResponseId (String fdResponseId) {
        this.fdResponseId = fdResponseId;
    }

    protected String fdQuestionId;
    /**
     * 问卷题目
     */
    public String getFdQuestionId () {
        return this.fdQuestionId;
    }

    public void setFdQuestionId (String fdQuestionId) {
        this.fdQuestionId = fdQuestionId;
    }

    protected String fdOption;
    /**
     * 选项
     */
    public String getFdOption () {
        return this.fdOption;
    }

    public void setFdOption (String fdOption) {
        this.fdOption = fdOption;
    }

    /**
     * Holds the reply text for the question and option above as a plain string.
     */
    protected String fdValue;
    /**
     * 对应题目的回复
     */

    public String getFdValue () {
        return this.fdValue;
    }

    public void setFdValue (String fdValue) {
        this.fdValue = fdValue;
    }

    /**
     * Required by ISysAuthAreaModel; it is the only object reference in this model.
     */
    protected SysAuthArea authArea;

    @Override
    public SysAuthArea getAuthArea() {
        return this.authArea;
    }

    @Override
    public void setAuthArea(SysAuthArea authArea) {
        this.authArea = authArea;
    }

    private static ModelToFormPropertyMap toFormPropertyMap;

    @Override
    public ModelToFormPropertyMap getToFormPropertyMap() {
        // Built on the first call and shared by all instances afterwards.
        if (toFormPropertyMap == null) {
            toFormPropertyMap = new ModelToFormPropertyMap();
            toFormPropertyMap.putAll(super.getToFormPropertyMap());
            // The area's id and name are flattened into the form properties authAreaId and
            // authAreaName.
            toFormPropertyMap.put("authArea.fdId", "authAreaId");
            toFormPropertyMap.put("authArea.fdName", "authAreaName");
        }

        return toFormPropertyMap;
    }
}
