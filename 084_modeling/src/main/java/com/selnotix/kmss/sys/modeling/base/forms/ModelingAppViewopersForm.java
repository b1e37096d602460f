/*
 * Holds the request fields for one view operation entry and maps them onto the
 * ModelingAppViewopers model through the ExtendForm conversion map. In that map, fdOperationId and
 * docMainId are converted into linked SysModelingOperation and ModelingAppView objects. The
 * fdFormula value is a JSON string, and setting it parses it at once to fill the derived text and
 * express fields. The getters for those two fields parse it again while they are still empty. The
 * getters for fdJudgeType and fdJudgeConfig return adjusted values and leave the stored fields
 * unchanged.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppViewopers;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingOperation;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;
import com.selnotix.kmss.web.upload.FormFile;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelingAppViewopersForm extends ExtendForm {

	/**
	 * Used only when formula parsing fails, and only at debug level.
	 */
	private static final Logger logger = LoggerFactory.getLogger(ModelingAppViewopersForm.class);

	private String fdOperationId;
    public String getFdIsNewPc() {
		return fdIsNewPc;
	}

	public void setFdIsNewPc(String fdIsNewPc) {
		this.fdIsNewPc = fdIsNewPc;
	}

	private String fdOperationName;
    private String fdJudgeType;
    private String fdFormula;
    /**
     * Filled from the "text" key of the fdFormula JSON; converFormulaToTextAndExpress is the only
     * code that writes it.
     */
    private String fdFormula_text;
    /**
     * Filled from the "express" key of the fdFormula JSON; converFormulaToTextAndExpress is the
     * only code that writes it.
     */
    private String fdFormula_express;
    private String fdField;
    private String fdOperator;
    private String fdValue;
    private String fdInputValue;
    private String docMainId;
    private String docMainName;
    private String docIndex;
    private FormFile file;
    private String fdImportType;
    private String fdIsNewPc;
    private String fdJudgeConfig;

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        fdJudgeType = null;
        fdFormula = null;
        fdOperationId = null;
        fdOperationName = null;
        fdField = null;
        fdOperator = null;
        fdValue = null;
        fdInputValue = null;
        docIndex = null;
        fdIsNewPc = null;
        fdJudgeConfig = null;
        super.reset(mapping, request);
    }

    @Override
    public Class<ModelingAppViewopers> getModelClass() {
        return ModelingAppViewopers.class;
    }

    private static FormToModelPropertyMap toModelPropertyMap;

    @Override
    public FormToModelPropertyMap getToModelPropertyMap() {
        // Built on the first call and then shared by every instance through the static field. The
        // parent's entries are copied in first, so the two ID entries are added on top of the
        // inherited conversions.
        if (toModelPropertyMap == null) {
            toModelPropertyMap = new FormToModelPropertyMap();
            toModelPropertyMap.putAll(super.getToModelPropertyMap());
            // Each entry turns a posted ID string into the named model property of the given
            // class, for example fdOperationId into fdOperation as a SysModelingOperation.
            toModelPropertyMap.put("fdOperationId", new FormConvertor_IDToModel("fdOperation", SysModelingOperation.class));
            toModelPropertyMap.put("docMainId", new FormConvertor_IDToModel("docMain", ModelingAppView.class));
        }
        return toModelPropertyMap;
    }

    public String getFdOperationId() {
        return fdOperationId;
    }

    public void setFdOperationId(String fdOperationId) {
        this.fdOperationId = fdOperationId;
    }

    public String getFdOperationName() {
        return fdOperationName;
    }

    public void setFdOperationName(String fdOperationName) {
        this.fdOperationName = fdOperationName;
    }

    public String getFdField() {
        return fdField;
    }

    public void setFdField(String fdField) {
        this.fdField = fdField;
    }

    public String getFdOperator() {
        return fdOperator;
    }

    public void setFdOperator(String fdOperator) {
        this.fdOperator = fdOperator;
    }

    public String getFdValue() {
        return fdValue;
    }

    public void setFdValue(String fdValue) {
        this.fdValue = fdValue;
    }

    public String getFdInputValue() {
        return fdInputValue;
    }


    public void setFdInputValue(String fdInputValue) {
        this.fdInputValue = fdInputValue;
    }

    public String getFdJudgeType() {
        // A null or empty judge type reads as "0"; the field itself stays unset, so reset and
        // later setters still see the raw value.
        if (StringUtil.isNull(fdJudgeType)) {
            return "0";
        }
        return fdJudgeType;
    }

    public void setFdJudgeType(String fdJudgeType) {
        this.fdJudgeType = fdJudgeType;
    }

    public String getFdFormula() {
        return fdFormula;
    }

    public void setFdFormula(String fdFormula) {
        this.fdFormula = fdFormula;
        // Parses straight away so the text and express fields follow each new formula. If a key is
        // missing from the new JSON, the matching field keeps its earlier value.
        converFormulaToTextAndExpress();
    }

    public String getFdJudgeConfig() {
        String fdConfig = null;
        if (StringUtil.isNotNull(fdJudgeConfig)) {
            // The regex matches a backslash followed by a quote, and the replacement doubles the
            // backslash. For example, a\"b becomes a\\"b. Nothing is returned when the field is
            // null or empty.
            fdConfig = fdJudgeConfig.replaceAll("\\\\\"", "\\\\\\\\\"");
        }
        return fdConfig;
    }

    public void setFdJudgeConfig(String fdJudgeConfig) {
        this.fdJudgeConfig = fdJudgeConfig;
    }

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

    public void setFile(FormFile file) {
        this.file = file;
    }

    public String getFdImportType() {
        return fdImportType;
    }

    public void setFdImportType(String fdImportType) {
        this.fdImportType = fdImportType;
    }

    public String getFdFormula_text() {
        // Parses lazily when the text is still empty. If the formula has no "text" key, this stays
        // null and each call parses again.
        if (StringUtil.isNull(fdFormula_text)) {
            converFormulaToTextAndExpress();
        }
        return fdFormula_text;
    }

    /**
     * Discards the posted value, so the text can only come from fdFormula.
     */
    public void setFdFormula_text(String fdFormula_text) {
    }

    public String getFdFormula_express() {
        if (StringUtil.isNull(fdFormula_express)) {
            converFormulaToTextAndExpress();
        }
        return fdFormula_express;
    }

    public void setFdFormula_express(String fdFormula_express) {
    }

    public void converFormulaToTextAndExpress(){
        // A null, empty or whitespace-only formula returns without touching the derived fields.
        if(this.fdFormula==null||StringUtil.isNull(this.fdFormula.trim())){
            return;
        }else{
            try {
                // For {"text":"A>1","express":"$a$>1"}, fdFormula_text becomes A>1 and
                // fdFormula_express becomes $a$>1.
                JSONObject jsonObject = JSONObject.fromObject(fdFormula);
                if(jsonObject.containsKey("text")){
                    fdFormula_text = jsonObject.getString("text");
                }
                if(jsonObject.containsKey("express")) {
                    fdFormula_express = jsonObject.getString("express");
                }
            } catch (Exception e) {
                if (logger.isDebugEnabled()) {
                    logger.debug(new StringBuilder("converFormulaToTextAndExpress error ").append(e.getMessage()).append(" [fdFormula] =").append(fdFormula).append("[id]=").append(fdId).toString());
                }
            }
        }
    }

}
