/*
 * Form bean that carries one relation record between a web request and the SysModelingRelation
 * model, with each value held as a String or Boolean. reset clears the instance fields before
 * ExtendForm's own reset runs. getToModelPropertyMap builds a single static map on its first call.
 * That map takes the parent's entries and adds converters that turn the main and passive model ids
 * and four view ids into entity references. Two extra getters, which have no backing field, report
 * "1" or "2" depending on whether a through-view id is present.
 */
package com.selnotix.kmss.sys.modeling.base.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppView;
import com.selnotix.kmss.sys.modeling.base.model.SysModelingRelation;
import com.selnotix.kmss.sys.modeling.base.pcmobile.model.ModelingPcAndMobileView;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.web.action.ActionMapping;

import javax.servlet.http.HttpServletRequest;

public class SysModelingRelationForm extends ExtendForm {
    /**
     * Static, so one map is shared by every form instance. It stays null until the first call to
     * getToModelPropertyMap fills it, and later calls return that same object.
     */
    private static FormToModelPropertyMap toModelPropertyMap;
    private String fdInWhereType;
    private String fdSort;
    private String fdName;
	private String fdWidgetId;
	private String fdWidgetName;
	private String fdType;
	private String fdShowType;
	private String fdReturn;
	private String fdInWhere;
	private String fdOutSort;
	private String fdOutSelect;
	private String fdOutSearch;
	private String fdOutSearchNumber;
	private String fdOutExtend;
	private String fdOutParam;
	private String fdSourceType;
	private String fdTargetDetail;
	private String fdDetailWhere;
	/**
	 * Boxed Boolean rather than boolean, so the field can hold null, which reset assigns.
	 */
	private Boolean fdListThroughViewDef;
	private Boolean fdIsListThrough;
	/**
	 * The fdListThrough* fields form a group that mirrors the fdThrough* group below. Of each
	 * group, only the ViewId and PamViewId fields get converters in getToModelPropertyMap; the
	 * Name fields have no entry there.
	 */
	private String fdListThroughInc;
	private String fdListThroughViewName;
	private String fdListThroughViewId;
	private String fdListThroughPamViewName;
	private String fdListThroughPamViewId;
	private Boolean fdThroughViewDef;
	private Boolean fdIsThrough;
	private String fdThroughInc;
	private String fdThroughViewName;
	private String fdThroughViewId;
	private String fdThroughPamViewName;
	private String fdThroughPamViewId;

	/**
	 * modelMainId and modelPassiveId are converted into ModelingAppModel references on the model
	 * properties modelMain and modelPassive. The *Name fields sit beside them without converters.
	 */
	private String modelMainId;
	private String modelMainName;
	private String modelPassiveId;
	private String modelPassiveName;


	private String docCreateTime;
	private String docCreatorId;
	private String docCreatorName;

	/**
	 * Assigns null to every instance field this class declares, including the Boolean flags, and
	 * only then calls super.reset. The static property map is not touched, so it survives across
	 * requests.
	 */
	@Override
    public void reset(ActionMapping mapping,
			HttpServletRequest request) {
		fdType = null;
		fdName = null;
		fdSort = null;
		fdWidgetId = null;
		fdWidgetName = null;
		fdShowType = null;
		fdReturn = null;
		fdInWhere = null;
		fdOutSort = null;
		fdOutSelect = null;
		fdOutSearch = null;
		fdOutSearchNumber = null;
		fdOutParam = null;
		fdOutExtend = null;
		fdListThroughViewDef = null;
		fdIsListThrough = null;
		fdListThroughInc=null;
		fdListThroughViewName = null;
		fdListThroughViewId = null;
		fdListThroughPamViewName = null;
		fdListThroughPamViewId = null;
		fdInWhereType = null;
		fdThroughViewDef = null;
		fdIsThrough = null;
		fdThroughInc=null;
		fdThroughViewName = null;
		fdThroughViewId = null;
		fdThroughPamViewName = null;
		fdThroughPamViewId = null;
		modelMainId = null;
		modelMainName = null;
		modelPassiveId = null;
		modelPassiveName = null;
		docCreateTime = null;
		docCreatorId = null;
		docCreatorName = null;
        fdDetailWhere = null;
        fdSourceType = null;
        fdTargetDetail = null;
		super.reset(mapping, request);
	}

	/**
	 * Tells the parent form which model class this form maps to.
	 */
	@Override
    public Class<SysModelingRelation> getModelClass() {
		return SysModelingRelation.class;
	}

	/**
	 * On the first call this builds the map: it copies the parent's entries, then adds six
	 * entries. Each entry turns a form id string into an entity of the given class, stored under
	 * the named model property. Every later call skips the block and returns the cached map.
	 */
	@Override
    public FormToModelPropertyMap getToModelPropertyMap() {
		if(toModelPropertyMap==null){
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent entries are copied first, so any of the puts below that uses a key
			// already present replaces the parent's converter for that key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			toModelPropertyMap.put("modelMainId", new FormConvertor_IDToModel(
					"modelMain", ModelingAppModel.class));
			toModelPropertyMap.put("modelPassiveId", new FormConvertor_IDToModel(
					"modelPassive", ModelingAppModel.class));
			// Both ordinary through-view ids resolve to ModelingAppView, one onto
			// fdListThroughView and one onto fdThroughView.
			toModelPropertyMap.put("fdListThroughViewId", new FormConvertor_IDToModel(
                    "fdListThroughView", ModelingAppView.class));
			toModelPropertyMap.put("fdThroughViewId", new FormConvertor_IDToModel(
                    "fdThroughView", ModelingAppView.class));
			// The Pam variants resolve to ModelingPcAndMobileView instead of ModelingAppView, onto
			// fdListThroughPamView and fdThroughPamView.
			toModelPropertyMap.put("fdListThroughPamViewId", new FormConvertor_IDToModel(
                    "fdListThroughPamView", ModelingPcAndMobileView.class));
			toModelPropertyMap.put("fdThroughPamViewId", new FormConvertor_IDToModel(
                    "fdThroughPamView", ModelingPcAndMobileView.class));
		}
		return toModelPropertyMap;
	}

	public String getFdName() {
		return fdName;
	}

	public void setFdName(String fdName) {
		this.fdName = fdName;
	}

	public String getFdWidgetId() {
		return fdWidgetId;
	}

	public void setFdWidgetId(String fdWidgetId) {
		this.fdWidgetId = fdWidgetId;
	}

	public String getFdWidgetName() {
		return fdWidgetName;
	}

	public void setFdWidgetName(String fdWidgetName) {
		this.fdWidgetName = fdWidgetName;
	}

	public String getFdShowType() {
		return fdShowType;
	}

	public void setFdShowType(String fdShowType) {
		this.fdShowType = fdShowType;
	}

	public String getFdReturn() {
		return fdReturn;
	}

	public void setFdReturn(String fdReturn) {
		this.fdReturn = fdReturn;
	}

	public String getFdInWhere() {
		return fdInWhere;
	}

	public void setFdInWhere(String fdInWhere) {
		this.fdInWhere = fdInWhere;
	}

	public String getFdOutSort() {
		return fdOutSort;
	}

	public void setFdOutSort(String fdOutSort) {
		this.fdOutSort = fdOutSort;
	}

	public String getFdOutSelect() {
		return fdOutSelect;
	}

	public void setFdOutSelect(String fdOutSelect) {
		this.fdOutSelect = fdOutSelect;
	}

	public String getFdOutSearch() {
		return fdOutSearch;
	}

	public void setFdOutSearch(String fdOutSearch) {
		this.fdOutSearch = fdOutSearch;
	}

	public String getFdOutSearchNumber() {
		return fdOutSearchNumber;
	}

	public void setFdOutSearchNumber(String fdOutSearchNumber) {
		this.fdOutSearchNumber = fdOutSearchNumber;
	}

	public String getFdOutParam() {
		return fdOutParam;
	}

	public void setFdOutParam(String fdOutParam) {
		this.fdOutParam = fdOutParam;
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

	public String getModelPassiveId() {
		return modelPassiveId;
	}

	public void setModelPassiveId(String modelPassiveId) {
		this.modelPassiveId = modelPassiveId;
	}

	public String getModelPassiveName() {
		return modelPassiveName;
	}

	public void setModelPassiveName(String modelPassiveName) {
		this.modelPassiveName = modelPassiveName;
	}

	public String getFdType() {
		return fdType;
	}

	public void setFdType(String fdType) {
		this.fdType = fdType;
	}


	public Boolean getFdListThroughViewDef() {
		return fdListThroughViewDef;
	}

	public void setFdListThroughViewDef(Boolean fdListThroughViewDef) {
		this.fdListThroughViewDef = fdListThroughViewDef;
	}

	public Boolean getFdIsListThrough() {
		return fdIsListThrough;
	}

	public void setFdIsListThrough(Boolean fdIsListThrough) {
		this.fdIsListThrough = fdIsListThrough;
	}

	public String getFdListThroughInc() {
		return fdListThroughInc;
	}

	public void setFdListThroughInc(String fdListThroughInc) {
		this.fdListThroughInc = fdListThroughInc;
	}

	public String getFdListThroughViewName() {
		return fdListThroughViewName;
	}

	public void setFdListThroughViewName(String fdListThroughViewName) {
		this.fdListThroughViewName = fdListThroughViewName;
	}

	public String getFdListThroughViewId() {
		return fdListThroughViewId;
	}

	public void setFdListThroughViewId(String fdListThroughViewId) {
		this.fdListThroughViewId = fdListThroughViewId;
	}

	public Boolean getFdThroughViewDef() {
		return fdThroughViewDef;
	}

	public void setFdThroughViewDef(Boolean fdThroughViewDef) {
		this.fdThroughViewDef = fdThroughViewDef;
	}

	public Boolean getFdIsThrough() {
		return fdIsThrough;
	}

	public void setFdIsThrough(Boolean fdIsThrough) {
		this.fdIsThrough = fdIsThrough;
	}

	public String getFdThroughInc() {
		return fdThroughInc;
	}

	public void setFdThroughInc(String fdThroughInc) {
		this.fdThroughInc = fdThroughInc;
	}

	public String getFdThroughViewName() {
		return fdThroughViewName;
	}

	public void setFdThroughViewName(String fdThroughViewName) {
		this.fdThroughViewName = fdThroughViewName;
	}

	public String getFdThroughViewId() {
		return fdThroughViewId;
	}

	public void setFdThroughViewId(String fdThroughViewId) {
		this.fdThroughViewId = fdThroughViewId;
	}

	public String getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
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

	public String getFdOutExtend() {
		return fdOutExtend;
	}

	public void setFdOutExtend(String fdOutExtend) {
		this.fdOutExtend = fdOutExtend;
	}

	public String getFdListThroughPamViewName() {
		return fdListThroughPamViewName;
	}

	public void setFdListThroughPamViewName(String fdListThroughPamViewName) {
		this.fdListThroughPamViewName = fdListThroughPamViewName;
	}

	public String getFdListThroughPamViewId() {
		return fdListThroughPamViewId;
	}

	public void setFdListThroughPamViewId(String fdListThroughPamViewId) {
		this.fdListThroughPamViewId = fdListThroughPamViewId;
	}

	public String getFdThroughPamViewName() {
		return fdThroughPamViewName;
	}

	public void setFdThroughPamViewName(String fdThroughPamViewName) {
		this.fdThroughPamViewName = fdThroughPamViewName;
	}

	public String getFdThroughPamViewId() {
		return fdThroughPamViewId;
	}

	public void setFdThroughPamViewId(String fdThroughPamViewId) {
		this.fdThroughPamViewId = fdThroughPamViewId;
	}

	/**
	 * 为了页面选项而发明的属性
	 *
	 * @return
	 */
	public String getThroughViewType() {
		if (StringUtil.isNull(fdThroughViewId)) {
			return "2";
		}
		return "1";
	}

	/**
	 * 为了页面选项而发明的属性
	 *
	 * @return
	 */
	public String getListThroughType() {
		if (StringUtil.isNull(fdListThroughViewId)) {
			return "2";
		}
		return "1";
	}

	public String getFdInWhereType() {
		return fdInWhereType;
	}

	public void setFdInWhereType(String fdInWhereType) {
		this.fdInWhereType = fdInWhereType;
	}

    public String getFdSourceType() {
        return fdSourceType;
    }

    public void setFdSourceType(String fdSourceType) {
        this.fdSourceType = fdSourceType;
    }

    public String getFdTargetDetail() {
        return fdTargetDetail;
    }

    public void setFdTargetDetail(String fdTargetDetail) {
        this.fdTargetDetail = fdTargetDetail;
    }

    public String getFdDetailWhere() {
        return fdDetailWhere;
    }

    public void setFdDetailWhere(String fdDetailWhere) {
        this.fdDetailWhere = fdDetailWhere;
    }

    public String getFdSort() {
        return fdSort;
    }

    public void setFdSort(String fdSort) {
        this.fdSort = fdSort;
    }
}
