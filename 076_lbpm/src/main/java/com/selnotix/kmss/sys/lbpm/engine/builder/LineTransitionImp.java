/*
 * Holds one line of a process chart as a bean. Ids, positions, drawing points, condition text and
 * priority are stored as given. The source and destination nodes are not held but looked up in the
 * owning ProcessDefinition on each call, so they resolve to null until setProcessDefinition has
 * been called. The condition text is turned into a condition object only when asked for.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.sys.lbpm.pvm.builder.TransitionCondition;
import com.selnotix.kmss.util.StringUtil;

/**
 * A line of the process chart. Its XML attributes are set through the bean setters; the source
 * and destination nodes are looked up in the process definition by id.
 */
public class LineTransitionImp implements LineTransition {

	private String id;

	private String name;

	private String startNodeId;

	private int startPosition;

	private String endNodeId;

	private int endPosition;

	private String points;

	private String disCondition;

	private String condition;

	/**
	 * Stored only; nothing in this class orders lines by it, and an unset priority reads 0.
	 */
	private int priority;

	private String langs;

	private ProcessDefinition processDefinition;

	@Override
	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public NodeDefinition getSource() {
		// Looks up the start node id on every call, so changing startNodeId or the definition's
		// nodes shows up at once, with no stale reference kept here.
		return processDefinition == null ? null
				: processDefinition.findActivity(startNodeId);
	}

	@Override
	public NodeDefinition getDestination() {
		// Same lookup as getSource, but by endNodeId.
		return processDefinition == null ? null
				: processDefinition.findActivity(endNodeId);
	}

	/** 没有条件时为null（总是可走），否则按公式求值 */
	@Override
	public TransitionCondition getTransitionCondition() {
		// A new FormulaCondition is built on each call and nothing is cached. A condition changed
		// through setCondition therefore takes effect on the next call.
		return StringUtil.isNull(condition) ? null : new FormulaCondition(condition);
	}

	@Override
	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	public void setProcessDefinition(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
	}

	@Override
	public String getStartNodeId() {
		return startNodeId;
	}

	public void setStartNodeId(String startNodeId) {
		this.startNodeId = startNodeId;
	}

	@Override
	public int getStartPosition() {
		return startPosition;
	}

	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}

	@Override
	public String getEndNodeId() {
		return endNodeId;
	}

	public void setEndNodeId(String endNodeId) {
		this.endNodeId = endNodeId;
	}

	@Override
	public int getEndPosition() {
		return endPosition;
	}

	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}

	@Override
	public String getPoints() {
		return points;
	}

	public void setPoints(String points) {
		this.points = points;
	}

	@Override
	public String getDisCondition() {
		return disCondition;
	}

	public void setDisCondition(String disCondition) {
		this.disCondition = disCondition;
	}

	@Override
	public String getCondition() {
		return condition;
	}

	public void setCondition(String condition) {
		this.condition = condition;
	}

	@Override
	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	@Override
	public String getLangs() {
		return langs;
	}

	public void setLangs(String langs) {
		this.langs = langs;
	}
}
