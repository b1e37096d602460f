/*
 * Carries what is needed to resolve parameters for one detail row: the current, previous and
 * target models, the where-condition parameters, the row index and the row maps of the current,
 * previous-model and target rows, plus a sub-table id. The three constructors set progressively
 * more of these, while currentRow, preModelRow and subId are filled only through setters.
 * isCurrentRow tells whether a current detail row has been set.
 */
package com.selnotix.kmss.sys.modeling.main.service.context;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.Parameter;
import com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMainBase;

import java.util.List;
import java.util.Map;

public class DetailParameterContext {
	
	private ModelingAppModelMainBase currentModel;
	private ModelingAppModelMainBase preModel;
	private ModelingAppModelMainBase targetModel;
	/**
	 * Stored as the given list object, so changes the caller makes to it later are visible here.
	 */
	private List<Parameter> whereTargets;
	private Map<String, Object> currentRow;   //当前的明细行数据
	private Map<String, Object> preModelRow;
	private Map<String, Object> targetRow;
	/**
	 * An Integer rather than int, so it may be null; no range is checked.
	 */
	private Integer rowIndex;
	
	private String subId;
	
	/**
	 * targetModel and targetRow stay null with this constructor.
	 */
	public DetailParameterContext(ModelingAppModelMainBase currentModel, ModelingAppModelMainBase preModel,
			List<Parameter> whereTargets, Integer rowIndex) {
		super();
		this.currentModel = currentModel;
		this.preModel = preModel;
		this.whereTargets = whereTargets;
		this.rowIndex = rowIndex;
	}
	
	/**
	 * targetRow stays null; the next constructor also takes it.
	 */
	public DetailParameterContext(ModelingAppModelMainBase currentModel, ModelingAppModelMainBase preModel,
			List<Parameter> whereTargets, Integer rowIndex,ModelingAppModelMainBase targetModel) {
		super();
		this.currentModel = currentModel;
		this.preModel = preModel;
		this.targetModel = targetModel;
		this.whereTargets = whereTargets;
		this.rowIndex = rowIndex;
	}
	
	public DetailParameterContext(ModelingAppModelMainBase currentModel, ModelingAppModelMainBase preModel,
			List<Parameter> whereTargets, Integer rowIndex,ModelingAppModelMainBase targetModel,Map<String, Object> targetRow) {
		super();
		this.currentModel = currentModel;
		this.preModel = preModel;
		this.targetModel = targetModel;
		this.whereTargets = whereTargets;
		this.rowIndex = rowIndex;
		this.targetRow = targetRow;
	}

	public ModelingAppModelMainBase getCurrentModel() {
		return currentModel;
	}

	public void setCurrentModel(ModelingAppModelMainBase currentModel) {
		this.currentModel = currentModel;
	}

	public ModelingAppModelMainBase getPreModel() {
		return preModel;
	}

	public void setPreModel(ModelingAppModelMainBase preModel) {
		this.preModel = preModel;
	}

	public List<Parameter> getWhereTargets() {
		return whereTargets;
	}

	public void setWhereTargets(List<Parameter> whereTargets) {
		this.whereTargets = whereTargets;
	}

	public Map<String, Object> getCurrentRow() {
		return currentRow;
	}

	/**
	 * Until this is called currentRow is null and isCurrentRow returns false.
	 */
	public void setCurrentRow(Map<String, Object> currentRow) {
		this.currentRow = currentRow;
	}

	public Map<String, Object> getPreModelRow() {
		return preModelRow;
	}

	public void setPreModelRow(Map<String, Object> preModelRow) {
		this.preModelRow = preModelRow;
	}

	public Integer getRowIndex() {
		return rowIndex;
	}

	public void setRowIndex(Integer rowIndex) {
		this.rowIndex = rowIndex;
	}
	
	public boolean isCurrentRow() {
		// True whenever a map has been set, even an empty one; only null gives false.
		if(currentRow!=null) {
			return true;
		}else {
			return false;
		}
	}

	public String getSubId() {
		return subId;
	}

	public void setSubId(String subId) {
		this.subId = subId;
	}

	public ModelingAppModelMainBase getTargetModel() {
		return targetModel;
	}

	public void setTargetModel(ModelingAppModelMainBase targetModel) {
		this.targetModel = targetModel;
	}

	public Map<String, Object> getTargetRow() {
		return targetRow;
	}

	public void setTargetRow(Map<String, Object> targetRow) {
		this.targetRow = targetRow;
	}
}
