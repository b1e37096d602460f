/*
 * Holds one air-ticket passenger row as request-bound strings and defines how those strings map
 * onto the FsscCtripOrderFlightPassenger model. reset blanks the passenger fields before a request
 * fills them again. getToModelPropertyMap supplies the conversion rules; it is built once and
 * shared by every instance. Only the birthday gets a date conversion, and docMainId becomes a
 * docMain reference to an FsscCtripOrderFlightInfo, so each passenger sits under one flight order
 * record. Every other field relies on the parent's default mapping.
 */
package com.selnotix.kmss.fssc.ctrip.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightInfo;
import com.selnotix.kmss.fssc.ctrip.model.FsscCtripOrderFlightPassenger;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 机票订单航班人员信息
 */
public class FsscCtripOrderFlightPassengerForm extends ExtendForm {

    /**
     * Static, so the first getToModelPropertyMap call builds this map and every form of this class
     * then gets the same instance.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    
    /**
     * 企业id
     */
    private String fdCorpEid;
    /**
     * 姓名
     */
    private String fdPassengerName;
    /**
     * 中文姓名的拼音(姓|名)
     */
    private String fdPassengerNamePy;
    /**
     * 国籍简码
     */
    private String fdNationalityCode;
    /**
     * 国籍中文名
     */
    private String fdNationalityName;
    /**
     * 证件类型
     */
    private String fdCardTypeName;
    /**
     * 证件号码
     */
    private String fdCardTypeNumber;
    /**
     * 性别
     */
    private String fdGender;
    /**
     * 生日
     */
    private String fdBirthday;
    /**
     * The cost-center and department values are kept as plain text and have no entry of their own
     * in the conversion map, so they pass through whatever default mapping the parent provides.
     */
    private String fdCostCenter;
    private String fdCostCenter2;
    private String fdCostCenter3;
    private String fdCostCenter4;
    private String fdCostCenter5;
    private String fdCostCenter6;
    private String fdDept1;
    private String fdDept2;
    private String fdDept3;
    private String fdDept4;
    private String fdDept5;
    private String fdDept6;
    private String fdDept7;
    private String fdDept8;
    private String fdDept9;
    private String fdDept10;
    
    /**
     * Carries the id of the owning flight order. Only this id, not docMainName, has a converter
     * that resolves it into the model's docMain reference.
     */
    private String docMainId;
    private String docMainName;
    /**
     * Cleared in reset along with the passenger fields, unlike docMainId and docMainName just
     * above it.
     */
    private String docIndex;
    
    /**
     * file and fdImportType serve the import path. Neither appears in the conversion map or is
     * cleared by reset, so a reused form keeps their earlier values.
     */
    private FormFile file;
    /**
     * 导入类型
     */
    private String fdImportType;
    
    /**
     * Nulls every passenger field and docIndex, then lets the parent reset its own state.
     * docMainId, docMainName, file and fdImportType keep their values.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        this.fdCorpEid = null;
        this.fdPassengerName = null;
        this.fdPassengerNamePy = null;
        this.fdNationalityCode = null;
        this.fdNationalityName = null;
        this.fdCardTypeName = null;
        this.fdCardTypeNumber = null;
        this.fdGender = null;
        this.fdBirthday = null;
        this.fdCostCenter = null;
        this.fdCostCenter2 = null;
        this.fdCostCenter3 = null;
        this.fdCostCenter4 = null;
        this.fdCostCenter5 = null;
        this.fdCostCenter6 = null;
        this.fdDept1 = null;
        this.fdDept2 = null;
        this.fdDept3 = null;
        this.fdDept4 = null;
        this.fdDept5 = null;
        this.fdDept6 = null;
        this.fdDept7 = null;
        this.fdDept8 = null;
        this.fdDept9 = null;
        this.fdDept10 = null;
        this.docIndex = null;
        // The parent reset runs last, after this class's own fields are cleared.
        super.reset(mapping, request);
    }
    
    /**
     * Names the model type that this form's values are copied into.
     */
    public Class<FsscCtripOrderFlightPassenger> getModelClass() {
        return FsscCtripOrderFlightPassenger.class;
    }

    /**
     * Builds the conversion map lazily. The first call copies the parent's entries and then adds
     * the two entries of this class. Later calls return the cached map without asking the parent
     * again.
     */
    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The parent's entries go in first, so the two puts below come after them and are the
            // later entries for their keys if the parent uses the same keys.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // fdBirthday stays a string on the form. This entry marks it with the "date" date-time
            // type, so it is converted as a date rather than copied as text.
            toModelPropertyMap.put("fdBirthday",
                    new FormConvertor_Common("fdBirthday").setDateTimeType("date"));
            // Maps the form's docMainId string to the model property docMain, resolved as an
            // FsscCtripOrderFlightInfo. This links the passenger to its flight order.
            toModelPropertyMap.put("docMainId",
                    new FormConvertor_IDToModel("docMain", FsscCtripOrderFlightInfo.class));
        }
        return toModelPropertyMap;
    }

    public String getFdCorpEid() {
        return fdCorpEid;
    }

    public void setFdCorpEid(String fdCorpEid) {
        this.fdCorpEid = fdCorpEid;
    }

    public String getFdPassengerName() {
        return fdPassengerName;
    }

    public void setFdPassengerName(String fdPassengerName) {
        this.fdPassengerName = fdPassengerName;
    }

    public String getFdPassengerNamePy() {
        return fdPassengerNamePy;
    }

    public void setFdPassengerNamePy(String fdPassengerNamePy) {
        this.fdPassengerNamePy = fdPassengerNamePy;
    }

    public String getFdNationalityCode() {
        return fdNationalityCode;
    }

    public void setFdNationalityCode(String fdNationalityCode) {
        this.fdNationalityCode = fdNationalityCode;
    }

    public String getFdNationalityName() {
        return fdNationalityName;
    }

    public void setFdNationalityName(String fdNationalityName) {
        this.fdNationalityName = fdNationalityName;
    }

    public String getFdCardTypeName() {
        return fdCardTypeName;
    }

    public void setFdCardTypeName(String fdCardTypeName) {
        this.fdCardTypeName = fdCardTypeName;
    }

    public String getFdCardTypeNumber() {
        return fdCardTypeNumber;
    }

    public void setFdCardTypeNumber(String fdCardTypeNumber) {
        this.fdCardTypeNumber = fdCardTypeNumber;
    }

    public String getFdGender() {
        return fdGender;
    }

    public void setFdGender(String fdGender) {
        this.fdGender = fdGender;
    }

    /**
     * Returns the raw birthday text; a date-typed value exists only on the model, after conversion
     * through the entry in getToModelPropertyMap.
     */
    public String getFdBirthday() {
        return fdBirthday;
    }

    public void setFdBirthday(String fdBirthday) {
        this.fdBirthday = fdBirthday;
    }

    public String getFdCostCenter() {
        return fdCostCenter;
    }

    public void setFdCostCenter(String fdCostCenter) {
        this.fdCostCenter = fdCostCenter;
    }

    public String getFdCostCenter2() {
        return fdCostCenter2;
    }

    public void setFdCostCenter2(String fdCostCenter2) {
        this.fdCostCenter2 = fdCostCenter2;
    }

    public String getFdCostCenter3() {
        return fdCostCenter3;
    }

    public void setFdCostCenter3(String fdCostCenter3) {
        this.fdCostCenter3 = fdCostCenter3;
    }

    public String getFdCostCenter4() {
        return fdCostCenter4;
    }

    public void setFdCostCenter4(String fdCostCenter4) {
        this.fdCostCenter4 = fdCostCenter4;
    }

    public String getFdCostCenter5() {
        return fdCostCenter5;
    }

    public void setFdCostCenter5(String fdCostCenter5) {
        this.fdCostCenter5 = fdCostCenter5;
    }

    public String getFdCostCenter6() {
        return fdCostCenter6;
    }

    public void setFdCostCenter6(String fdCostCenter6) {
        this.fdCostCenter6 = fdCostCenter6;
    }

    public String getFdDept1() {
        return fdDept1;
    }

    public void setFdDept1(String fdDept1) {
        this.fdDept1 = fdDept1;
    }

    public String getFdDept2() {
        return fdDept2;
    }

    public void setFdDept2(String fdDept2) {
        this.fdDept2 = fdDept2;
    }

    public String getFdDept3() {
        return fdDept3;
    }

    public void setFdDept3(String fdDept3) {
        this.fdDept3 = fdDept3;
    }

    public String getFdDept4() {
        return fdDept4;
    }

    public void setFdDept4(String fdDept4) {
        this.fdDept4 = fdDept4;
    }

    public String getFdDept5() {
        return fdDept5;
    }

    public void setFdDept5(String fdDept5) {
        this.fdDept5 = fdDept5;
    }

    public String getFdDept6() {
        return fdDept6;
    }

    public void setFdDept6(String fdDept6) {
        this.fdDept6 = fdDept6;
    }

    public String getFdDept7() {
        return fdDept7;
    }

    public void setFdDept7(String fdDept7) {
        this.fdDept7 = fdDept7;
    }

    public String getFdDept8() {
        return fdDept8;
    }

    public void setFdDept8(String fdDept8) {
        this.fdDept8 = fdDept8;
    }

    public String getFdDept9() {
        return fdDept9;
    }

    public void setFdDept9(String fdDept9) {
        this.fdDept9 = fdDept9;
    }

    public String getFdDept10() {
        return fdDept10;
    }

    public void setFdDept10(String fdDept10) {
        this.fdDept10 = fdDept10;
    }

    /**
     * Returns the id string that the conversion map resolves into the docMain flight order
     * reference.
     */
    public String getDocMainId() {
        return docMainId;
    }

    public void setDocMainId(String docMainId) {
        this.docMainId = docMainId;
    }

    public String getDocMainName() {
        return docMainName;
    }

    public void setDocMainName(String docMainName) {
        this.docMainName = docMainName;
    }

    public String getDocIndex() {
        return docIndex;
    }

    public void setDocIndex(String docIndex) {
        this.docIndex = docIndex;
    }

    public FormFile getFile() {
        return file;
    }

    /**
     * Holds the uploaded file for an import; nothing in this form reads it.
     */
    public void setFile(FormFile file) {
        this.file = file;
    }

    public String getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(String fdImportType) {
        this.fdImportType = fdImportType;
    }
}
