/*
 * Carries a budget header between a web request and the FsscBudgetMain model. It holds a year,
 * description, enable date, creator and creation time, and the company, company group, budget
 * scheme and currency as id and name pairs. It also holds a list of detail forms, a flag for that
 * list and an uploaded file. reset clears the header strings and replaces the detail list, then
 * calls ExtendForm.reset. The static conversion map is built once on first request and starts from
 * the inherited entries. It then adds a date convertor, id-to-model convertors for the four
 * referenced entities and a list convertor for the details.
 */
package com.selnotix.kmss.fssc.budget.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_Common;
import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompany;
import com.selnotix.kmss.fssc.base.model.FsscBaseCompanyGroup;
import com.selnotix.kmss.fssc.base.model.FsscBaseCurrency;
import com.selnotix.kmss.fssc.budget.model.FsscBudgetMain;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

/**
 * 描述 预算主表单Bean
 */
public class FsscBudgetMainForm extends ExtendForm {

    private static final long serialVersionUID = -5332261784787153848L;

    private String fdYear;

    private String docCreateTime;

    private String fdDesc;

    private String fdEnableDate;

    private String fdCompanyId;

    /**
     * Name fields like this one get no entry in the conversion map below; only the matching id
     * field is given a convertor there.
     */
    private String fdCompanyName;

    private String fdBudgetSchemeId;

    private String fdBudgetSchemeName;

    private String docCreatorId;

    private String docCreatorName;

    private String fdCompanyGroupId;

    private String fdCompanyGroupName;

    private String fdCurrencyId;

    private String fdCurrencyName;

    /**
     * Holds the detail rows, each an FsscBudgetDetailForm; the element class is given here and
     * again when reset rebuilds the list.
     */
    private AutoArrayList fdDetailList_Form = new AutoArrayList(
            FsscBudgetDetailForm.class);

    /**
     * Flag whose field name is passed to the detail list convertor in getToModelPropertyMap.
     */
    private String fdDetailList_Flag;

    /**
     * The uploaded file held on the form; it has no entry in the conversion map.
     */
    private FormFile fdFile;

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdYear = null;
        docCreateTime = null;
        fdDesc = null;
        fdEnableDate = null;
        fdCompanyId = null;
        fdCompanyName = null;
        fdBudgetSchemeId = null;
        fdBudgetSchemeName = null;
        docCreatorId = null;
        docCreatorName = null;
        fdCompanyGroupId = null;
        fdCompanyGroupName = null;
        fdCurrencyId = null;
        fdCurrencyName = null;
        // A new list is created instead of clearing the old one, so a list obtained earlier from
        // getFdDetailList_Form keeps its rows.
        this.fdDetailList_Form = new AutoArrayList(FsscBudgetDetailForm.class);
        this.fdDetailList_Flag = null;
        super.reset(mapping, request);
    }

    public Class<FsscBudgetMain> getModelClass() {
        return FsscBudgetMain.class;
    }

    /**
     * One map serves the whole class; it is shared by all instances and built on the first call to
     * the method below.
     */
    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            // The inherited entries are copied first, before this form's own entries are put.
            toModelPropertyMap.putAll(super.getToModelPropertyMap());

            // docCreateTime is registered through addNoConvertProperty rather than being given a
            // convertor like the fields that follow.
            toModelPropertyMap.addNoConvertProperty("docCreateTime");
            // The enable date gets a common convertor set to the date type through
            // setDateTimeType.
            toModelPropertyMap.put("fdEnableDate", new FormConvertor_Common(
                    "fdEnableDate").setDateTimeType("date"));
            // Each id field maps to a model property and an entity class; for example, fdCompanyId
            // maps to the fdCompany property of type FsscBaseCompany. The same pattern follows for
            // the scheme, company group and currency.
            toModelPropertyMap.put("fdCompanyId",
                    new FormConvertor_IDToModel("fdCompany",
                            FsscBaseCompany.class));
            toModelPropertyMap.put("fdBudgetSchemeId",
                    new FormConvertor_IDToModel("fdBudgetScheme",
                            FsscBaseBudgetScheme.class));
            toModelPropertyMap.put("fdCompanyGroupId",
                    new FormConvertor_IDToModel("fdCompanyGroup",
                            FsscBaseCompanyGroup.class));
            toModelPropertyMap.put("fdCurrencyId",
                    new FormConvertor_IDToModel("fdCurrency",
                            FsscBaseCurrency.class));
            // The detail forms map to the model list fdDetailList. The other two arguments name
            // docMain and this form's own flag field, fdDetailList_Flag.
            toModelPropertyMap.put("fdDetailList_Form",
                    new FormConvertor_FormListToModelList("fdDetailList",
                            "docMain", "fdDetailList_Flag"));
        }
        return toModelPropertyMap;
    }

    public String getFdYear() {
        return fdYear;
    }

    public void setFdYear(String fdYear) {
        this.fdYear = fdYear;
    }

    public String getDocCreateTime() {
        return docCreateTime;
    }

    public void setDocCreateTime(String docCreateTime) {
        this.docCreateTime = docCreateTime;
    }

    public String getFdDesc() {
        return fdDesc;
    }

    public void setFdDesc(String fdDesc) {
        this.fdDesc = fdDesc;
    }

    public String getFdEnableDate() {
        return fdEnableDate;
    }

    public void setFdEnableDate(String fdEnableDate) {
        this.fdEnableDate = fdEnableDate;
    }

    public String getFdCompanyId() {
        return fdCompanyId;
    }

    public void setFdCompanyId(String fdCompanyId) {
        this.fdCompanyId = fdCompanyId;
    }

    public String getFdCompanyName() {
        return fdCompanyName;
    }

    public void setFdCompanyName(String fdCompanyName) {
        this.fdCompanyName = fdCompanyName;
    }

    public String getFdBudgetSchemeId() {
        return fdBudgetSchemeId;
    }

    public void setFdBudgetSchemeId(String fdBudgetSchemeId) {
        this.fdBudgetSchemeId = fdBudgetSchemeId;
    }

    public String getFdBudgetSchemeName() {
        return fdBudgetSchemeName;
    }

    public void setFdBudgetSchemeName(String fdBudgetSchemeName) {
        this.fdBudgetSchemeName = fdBudgetSchemeName;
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

    public String getFdCompanyGroupId() {
        return fdCompanyGroupId;
    }

    public void setFdCompanyGroupId(String fdCompanyGroupId) {
        this.fdCompanyGroupId = fdCompanyGroupId;
    }

    public String getFdCompanyGroupName() {
        return fdCompanyGroupName;
    }

    public void setFdCompanyGroupName(String fdCompanyGroupName) {
        this.fdCompanyGroupName = fdCompanyGroupName;
    }

    public String getFdCurrencyId() {
        return fdCurrencyId;
    }

    public void setFdCurrencyId(String fdCurrencyId) {
        this.fdCurrencyId = fdCurrencyId;
    }

    public String getFdCurrencyName() {
        return fdCurrencyName;
    }

    public void setFdCurrencyName(String fdCurrencyName) {
        this.fdCurrencyName = fdCurrencyName;
    }

    /**
     * Returns the live list itself, so rows added through it go straight into the form.
     */
    public AutoArrayList getFdDetailList_Form() {
        return fdDetailList_Form;
    }

    /**
     * Replacing the list here drops the instance created at construction or by reset.
     */
    public void setFdDetailList_Form(AutoArrayList fdDetailList_Form) {
        this.fdDetailList_Form = fdDetailList_Form;
    }

    public String getFdDetailList_Flag() {
        return this.fdDetailList_Flag;
    }

    public void setFdDetailList_Flag(String fdDetailList_Flag) {
        this.fdDetailList_Flag = fdDetailList_Flag;
    }

    /**
     * Plain accessors for the uploaded file.
     */
    public FormFile getFdFile() {
        return fdFile;
    }

    public void setFdFile(FormFile fdFile) {
        this.fdFile = fdFile;
    }

}
