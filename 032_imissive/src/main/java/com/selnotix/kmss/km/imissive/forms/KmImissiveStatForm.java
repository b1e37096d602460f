/*
 * Holds the criteria of a document statistics query as strings bound from the request, and maps
 * them onto a KmImissiveStat model. reset puts "1" back into each type code and clears the date
 * fields before each binding, so a code the request omits falls back to "1". When the form becomes
 * a model, getToModelPropertyMap converts the creator id, the bound id list and the two dates
 * through converters. The prod date getters echo the start and end dates, or give an empty string
 * when fdDateType is "7".
 */
package com.selnotix.kmss.km.imissive.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.imissive.converter.FormConverter_Long2Date;
import com.selnotix.kmss.km.imissive.model.KmImissiveStat;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.right.interfaces.BaseAuthForm;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmImissiveStatForm extends BaseAuthForm {

    private static final long serialVersionUID = 1L;

    private String docSubject;

    private String fdMainType; // 主数据来源1收文，2发文，3签报

    private String fdDeliverType; // 传递方式1直办公文，3领导交办

    private String fdDateQueryType; // 拟稿时间查询方式1按年2按月3按日期

    private String fdDateQueryTypeReceive; // 收文时间查询方式1按年2按月3按日期

    /**
     * These ids go through FormConvertor_IDsToModelList into fdAnalyzeObjBoundList, so each must
     * be the id of a KmImissiveUnit; fdBoundNames has no converter entry in this class.
     */
    private String fdBoundIds; // 统计对象范围id

    private String fdBoundNames; // 统计对象范围名称

    private String fdAnalyzeType; // 设置要统计的元素：1印刷数2审结数3收文数

    /**
     * Null after reset; only the value "7" changes what the two prod date getters return.
     */
    protected String fdDateType = null;

    private String fdStartDate;

    private String fdEndDate;

    private String fdProdStartDate;

    private String fdProdEndDate;

    private String docCreatorId;

    private String docCreatorName;

    private String docCreateTime;

    public String getFdDateType() {
        return this.fdDateType;
    }

    public void setFdDateType(String fdDateType) {
        this.fdDateType = fdDateType;
    }

    /**
     * Returns fdStartDate, not the fdProdStartDate field, unless fdDateType is "7", which gives
     * "". Example: fdDateType "7" with a start date set gives ""; fdDateType null gives
     * fdStartDate, which is itself null right after reset.
     */
    public String getFdProdStartDate() {
        if ("7".equals(fdDateType)) {
            return "";
        }
        return fdStartDate;
    }

    public void setFdProdStartDate(String fdProdStartDate) {
        this.fdProdStartDate = fdProdStartDate;
    }

    /**
     * Same rule for the end date: "7" gives "", and any other fdDateType, null included, gives
     * fdEndDate.
     */
    public String getFdProdEndDate() {
        if ("7".equals(fdDateType)) {
            return "";
        }
        return fdEndDate;
    }

    public void setFdProdEndDate(String fdProdEndDate) {
        this.fdProdEndDate = fdProdEndDate;
    }

    public String getDocSubject() {
        return docSubject;
    }

    public void setDocSubject(String docSubject) {
        this.docSubject = docSubject;
    }

    public String getFdBoundIds() {
        return fdBoundIds;
    }

    public void setFdBoundIds(String fdBoundIds) {
        this.fdBoundIds = fdBoundIds;
    }

    public String getFdBoundNames() {
        return fdBoundNames;
    }

    public void setFdBoundNames(String fdBoundNames) {
        this.fdBoundNames = fdBoundNames;
    }

    public String getFdMainType() {
        return fdMainType;
    }

    public void setFdMainType(String fdMainType) {
        this.fdMainType = fdMainType;
    }

    public String getFdDeliverType() {
        return fdDeliverType;
    }

    public void setFdDeliverType(String fdDeliverType) {
        this.fdDeliverType = fdDeliverType;
    }

    public String getFdDateQueryType() {
        return fdDateQueryType;
    }

    public void setFdDateQueryType(String fdDateQueryType) {
        this.fdDateQueryType = fdDateQueryType;
    }

    public String getFdDateQueryTypeReceive() {
        return fdDateQueryTypeReceive;
    }

    public void setFdDateQueryTypeReceive(String fdDateQueryTypeReceive) {
        this.fdDateQueryTypeReceive = fdDateQueryTypeReceive;
    }

    public String getFdAnalyzeType() {
        return fdAnalyzeType;
    }

    public void setFdAnalyzeType(String fdAnalyzeType) {
        this.fdAnalyzeType = fdAnalyzeType;
    }

    public String getFdStartDate() {
        return fdStartDate;
    }

    public void setFdStartDate(String fdStartDate) {
        this.fdStartDate = fdStartDate;
    }

    public String getFdEndDate() {
        return fdEndDate;
    }

    public void setFdEndDate(String fdEndDate) {
        this.fdEndDate = fdEndDate;
    }

    public String getDocCreatorId() {
        return docCreatorId;
    }

    public void setDocCreatorId(String docCreatorId) {
        this.docCreatorId = docCreatorId;
    }

    public String getDocCreatorName() {
        return docCreatorName;
    }

    public void setDocCreatorName(String docCreatorName) {
        this.docCreatorName = docCreatorName;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // The parent reset runs first, so the defaults set below are the values left in place
        // afterwards.
        super.reset(mapping, request);

        // fdDateType goes back to null, so the prod date getters return the plain start and end
        // dates until a request sets "7".
        fdMainType = "1";
        fdDeliverType = "1";
        fdAnalyzeType = "1";
        fdDateQueryType = "1";
        fdDateQueryTypeReceive = "1";
        fdDateType = null;
        fdStartDate = null;
        fdEndDate = null;
        fdProdStartDate = null;
        fdProdEndDate = null;

    }

    public Class getModelClass() {
        return KmImissiveStat.class;
    }

    /**
     * Static, so every instance of this form shares one map; it is null until the first
     * getToModelPropertyMap call.
     */
    private static FormToModelPropertyMap toModelPropertyMap = null;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built once: the parent's entries are copied first, then the puts below add to them or
        // replace any entry with the same key.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // docCreatorId becomes the docCreator property, a single SysOrgElement looked up by
            // that id.
            toModelPropertyMap.put("docCreatorId",
                    new FormConvertor_IDToModel("docCreator", SysOrgElement.class));
            toModelPropertyMap.put("fdBoundIds", new FormConvertor_IDsToModelList(
                    "fdAnalyzeObjBoundList", KmImissiveUnit.class));
            // Both dates go through FormConverter_Long2Date under the same property names;
            // fdProdStartDate and fdProdEndDate have no entry.
            toModelPropertyMap.put("fdStartDate", new FormConverter_Long2Date("fdStartDate"));
            toModelPropertyMap.put("fdEndDate", new FormConverter_Long2Date("fdEndDate"));
        }
        return toModelPropertyMap;
    }

}
