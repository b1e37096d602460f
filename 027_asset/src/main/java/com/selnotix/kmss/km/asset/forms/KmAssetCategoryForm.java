/*
 * Holds the web form state for an asset category and converts it to the KmAssetCategory model. On
 * top of the inherited simple-category and authorization fields, it carries a measure, a code
 * rule, an extension file path, a use-form flag, document content, form-template sub-forms and a
 * number-mapping sub-form. getCodeRule falls back to the configured rule when none is bound. reset
 * restores the defaults and then runs the inherited reset. getToModelPropertyMap extends the
 * inherited mapping with the parent-category conversion.
 */
package com.selnotix.kmss.km.asset.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.km.asset.model.KmAssetCategory;
import com.selnotix.kmss.km.asset.model.KmAssetConfig;
import com.selnotix.kmss.sys.number.forms.SysNumberMainMappForm;
import com.selnotix.kmss.sys.number.interfaces.ISysNumberForm;
import com.selnotix.kmss.sys.simplecategory.forms.SysSimpleCategoryAuthTmpForm;
import com.selnotix.kmss.sys.xform.base.forms.SysFormTemplateForm;
import com.selnotix.kmss.sys.xform.interfaces.ISysFormTemplateForm;
import com.selnotix.kmss.util.AutoHashMap;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class KmAssetCategoryForm extends SysSimpleCategoryAuthTmpForm
		implements ISysFormTemplateForm, ISysNumberForm {

	private static final long serialVersionUID = 8014366463043814293L;

	protected String fdMeasure = null;

	/**
	 * @return 返回 fdMeasure
	 */
	public String getFdMeasure() {
		return fdMeasure;
	}

	/**
	 * @param fdMeasure
	 *            要设置的 fdMeasure
	 */
	public void setFdMeasure(String fdMeasure) {
		this.fdMeasure = fdMeasure;
	}

	private String codeRule;

	public String getCodeRule() {
		// When no rule has been bound, it is read from a new KmAssetConfig and cached in the
		// field, so later calls skip the lookup. If that read throws, the stack trace is printed
		// and the unchanged value is returned.
		if (StringUtil.isNull(codeRule)) {
			try {
				codeRule = new KmAssetConfig().getCodeRule();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return codeRule;
	}

	public void setCodeRule(String codeRule) {
		this.codeRule = codeRule;
	}

	/**
	 * This one map instance lives as long as the form and has SysFormTemplateForm as its value
	 * type. reset only clears it, so a reference obtained through getSysFormTemplateForms still
	 * points at the live map.
	 */
	private AutoHashMap sysFormTemplateForms = new AutoHashMap(SysFormTemplateForm.class);

	@Override
	public AutoHashMap getSysFormTemplateForms() {
		return sysFormTemplateForms;
	}

	private String fdExtFilePath;

	public String getFdExtFilePath() {
		return fdExtFilePath;
	}

	public void setFdExtFilePath(String filePath) {
		this.fdExtFilePath = filePath;
	}

	private String fdUseForm = "false";

	public String getFdUseForm() {
		return fdUseForm;
	}

	public void setFdUseForm(String fdUseForm) {
		this.fdUseForm = fdUseForm;
	}

	private String docContent = null;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		// Clearing codeRule makes the next getCodeRule read the configuration again. The
		// number-mapping sub-form is replaced by a new instance rather than emptied, and the
		// superclass reset runs last.
		fdMeasure = null;
		fdExtFilePath = null;
		sysFormTemplateForms.clear();
		fdUseForm = "false";
		codeRule = null;
		sysNumberMainMappForm = new SysNumberMainMappForm();
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return KmAssetCategory.class;
	}

	private static FormToModelPropertyMap toModelPropertyMap;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The map is built once and shared by every instance. The superclass entries are copied
		// first, so the fdParentId entry added after them wins and turns the posted parent id into
		// a KmAssetCategory set on fdParent.
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("fdParentId",
					new FormConvertor_IDToModel("fdParent", KmAssetCategory.class));
		}
		return toModelPropertyMap;
	}

	/**
	 * 启用流水号的表单
	 */
	private SysNumberMainMappForm sysNumberMainMappForm = new SysNumberMainMappForm();

	/**
	 * @return 返回 启用流水号的表单
	 */
	public SysNumberMainMappForm getSysNumberMainMappForm() {
		return sysNumberMainMappForm;
	}

	/**
	 * @param frm
	 *            要设置的 启用流水号的表单
	 */
	public void setSysNumberMainMappForm(SysNumberMainMappForm frm) {
		this.sysNumberMainMappForm = frm;
	}

}
