package com.selnotix.kmss.sys.modeling.base.util.jmodel.config;

import com.selnotix.kmss.sys.modeling.base.util.jmodel.abst.ActionJson;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.MetaData;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.TextValue;
import com.selnotix.kmss.sys.modeling.base.util.jmodel.basic.WhereTarget;

/**
 * A value of a business trigger that an operation asks for (an input or the current user): which
 * trigger and item kind (type: target, where, ...) it belongs to, how it is entered (inputType,
 * widgetType) and, once entered, its value (widgetValue). Its id is the same key the trigger's
 * item gets when it runs.
 */
public class OperateTriggerEle extends ActionJson {
	private String triggerId;
	private String triggerName;
	private String type;
	private String triggerInputType;
	private String inputType;
	private String detailId;
	private String detailName;
	private MetaData name;
	private TextValue expression;
	private String widgetType;
	private Object widgetValue;

	public OperateTriggerEle() {
	}

	public OperateTriggerEle(WhereTarget whereTarget) {
		this.name = whereTarget.getName();
		this.expression = whereTarget.getExpression();
		if (this.name != null) {
			this.widgetType = this.name.getType();
		}
		setIdx(whereTarget.getIdx());
	}

	/**
	 * The id read from the config, else the trigger item's key built from the trigger, the item
	 * kind and the field.
	 */
	@Override
	public String getId() {
		String id = super.getId();
		if (id == null && triggerId != null && name != null) {
			id = getKey(triggerId, type, name.getValue());
		}
		return id;
	}

	public String getTriggerId() {
		return triggerId;
	}

	public void setTriggerId(String triggerId) {
		this.triggerId = triggerId;
	}

	public String getTriggerName() {
		return triggerName;
	}

	public void setTriggerName(String triggerName) {
		this.triggerName = triggerName;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTriggerInputType() {
		return triggerInputType;
	}

	public void setTriggerInputType(String triggerInputType) {
		this.triggerInputType = triggerInputType;
	}

	public String getInputType() {
		return inputType;
	}

	public void setInputType(String inputType) {
		this.inputType = inputType;
	}

	public String getDetailId() {
		return detailId;
	}

	public void setDetailId(String detailId) {
		this.detailId = detailId;
	}

	public String getDetailName() {
		return detailName;
	}

	public void setDetailName(String detailName) {
		this.detailName = detailName;
	}

	public MetaData getName() {
		return name;
	}

	public void setName(MetaData name) {
		this.name = name;
	}

	public TextValue getExpression() {
		return expression;
	}

	public void setExpression(TextValue expression) {
		this.expression = expression;
	}

	public String getWidgetType() {
		return widgetType;
	}

	public void setWidgetType(String widgetType) {
		this.widgetType = widgetType;
	}

	public Object getWidgetValue() {
		return widgetValue;
	}

	public void setWidgetValue(Object widgetValue) {
		this.widgetValue = widgetValue;
	}
}
