/*
 * Form part shared by the business views. It holds the view's name and description, the main and
 * target model ids and names, the auth flag, the search readers, and the creator and create time,
 * all as strings. reset clears all twelve fields and then runs the base reset. When converting to
 * the model, the main model id becomes a ModelingAppModel, the reader ids become a list of
 * SysOrgElement, and the target model id is converted only when the model class has a modelTarget
 * property. The map is kept per instance, not statically.
 */
package com.selnotix.kmss.sys.modeling.base.business.form;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.business.model.ModelingBusinessAbstract;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.web.action.ActionMapping;
import org.springframework.beans.BeanUtils;

import javax.servlet.http.HttpServletRequest;

/**
 * Common part of the business view forms (calendar, Gantt, mind map, resource panel, tree view): name, description, the form model it shows, its creator and the readers allowed to search it.
 */
public class ModelingBusinessAbstractForm extends ExtendForm {

	private static final long serialVersionUID = 1L;

	private String fdName;

	private String fdDesc;

	private String modelMainId;

	private String modelMainName;

	private String modelTargetId;

	private String modelTargetName;

	/**
	 * Kept as a string; the map below adds no converter for it.
	 */
	private String fdAuthEnabled;

	/**
	 * Holds all reader ids in one string; the IDs-to-list converter below turns them into the
	 * model's authSearchReaders list of SysOrgElement.
	 */
	private String authSearchReaderIds;

	private String authSearchReaderNames;

	private String docCreatorId;

	private String docCreatorName;

	private String docCreateTime;

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdDesc() {
		return fdDesc;
	}

	public void setFdDesc(String fdDesc) {
		this.fdDesc = fdDesc;
	}

	public String getModelMainId() {
		return modelMainId;
	}

	public void setModelMainId(String modelMainId) {
		this.modelMainId = modelMainId;
	}

	public String getModelMainName() {
		return modelMainName;
	}

	public void setModelMainName(String modelMainName) {
		this.modelMainName = modelMainName;
	}

	public String getModelTargetId() {
		return modelTargetId;
	}

	public void setModelTargetId(String modelTargetId) {
		this.modelTargetId = modelTargetId;
	}

	public String getModelTargetName() {
		return modelTargetName;
	}

	public void setModelTargetName(String modelTargetName) {
		this.modelTargetName = modelTargetName;
	}

	public String getFdAuthEnabled() {
		return fdAuthEnabled;
	}

	public void setFdAuthEnabled(String fdAuthEnabled) {
		this.fdAuthEnabled = fdAuthEnabled;
	}

	public String getAuthSearchReaderIds() {
		return authSearchReaderIds;
	}

	public void setAuthSearchReaderIds(String authSearchReaderIds) {
		this.authSearchReaderIds = authSearchReaderIds;
	}

	public String getAuthSearchReaderNames() {
		return authSearchReaderNames;
	}

	public void setAuthSearchReaderNames(String authSearchReaderNames) {
		this.authSearchReaderNames = authSearchReaderNames;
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
		fdName = null;
		fdDesc = null;
		modelMainId = null;
		modelMainName = null;
		modelTargetId = null;
		modelTargetName = null;
		fdAuthEnabled = null;
		authSearchReaderIds = null;
		authSearchReaderNames = null;
		docCreatorId = null;
		docCreatorName = null;
		docCreateTime = null;
		// The base reset runs only after all twelve fields are null.
		super.reset(mapping, request);
	}

	@Override
	public Class getModelClass() {
		return ModelingBusinessAbstract.class;
	}

	/**
	 * An instance field, unlike the static maps of the sibling forms. Each form object therefore
	 * builds its own map from its own getModelClass, so a subclass that overrides getModelClass is
	 * checked for modelTarget against its own class, not whichever class first built a shared map.
	 */
	private FormToModelPropertyMap toModelPropertyMap;

	/**
	 * The target model (modelTargetId) is taken over only by views that have one, such as the
	 * resource panel.
	 */
	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		if (toModelPropertyMap == null) {
			FormToModelPropertyMap map = new FormToModelPropertyMap();
			// Base entries first; the puts below add keys of their own.
			map.putAll(super.getToModelPropertyMap());
			// The main model id is resolved into the ModelingAppModel set on modelMain.
			map.put("modelMainId", new FormConvertor_IDToModel("modelMain", ModelingAppModel.class));
			map.put("authSearchReaderIds", new FormConvertor_IDsToModelList("authSearchReaders", SysOrgElement.class));
			// Spring's getPropertyDescriptor returns null when the class has no such property.
			// With getModelClass left as ModelingBusinessAbstract, whether modelTargetId is
			// converted depends on that class having modelTarget. When it does not, modelTargetId
			// gets no entry at all, rather than an entry that would try to set a property that
			// does not exist.
			if (BeanUtils.getPropertyDescriptor(getModelClass(), "modelTarget") != null) {
				map.put("modelTargetId", new FormConvertor_IDToModel("modelTarget", ModelingAppModel.class));
			}
			toModelPropertyMap = map;
		}
		return toModelPropertyMap;
	}
}
