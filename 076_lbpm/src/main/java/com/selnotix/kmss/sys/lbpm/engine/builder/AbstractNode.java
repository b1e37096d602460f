/*
 * Holds one node of a process chart: bean fields set through setters, plus lookups that scan the
 * owning ProcessDefinition's lines on every call. A line counts as outgoing when its start node id
 * equals this node's id, and as incoming when its end node id does. Until both setId and
 * setProcessDefinition have been called, every line lookup returns an empty list or null. The
 * default and named outgoing lookups both build on getOutgoingTransitions. Events and extension
 * attributes are lists created on first read, which callers fill in place.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the node definitions. The XML attributes of a node are set through the bean setters
 * (ParserUtils.fillNodeAttrToBean); the lines in and out are found in the owning process
 * definition by their start and end node ids.
 */
public abstract class AbstractNode implements NodeDefinition {

	private String id;

	private String name;

	private String description;

	private int x;

	private int y;

	private String orgAttributes;

	private String langs;

	private String groupNodeId;

	private String groupNodeType;

	/**
	 * Back reference to the owning definition. Without it, the transition lookups below return
	 * empty lists and the default and named lookups return null.
	 */
	private ProcessDefinition processDefinition;

	private List<EventDefinition> events;

	private List<ExtAttribute> extAttributes;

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
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	@Override
	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	@Override
	public String getOrgAttributes() {
		return orgAttributes;
	}

	public void setOrgAttributes(String orgAttributes) {
		this.orgAttributes = orgAttributes;
	}

	@Override
	public String getLangs() {
		return langs;
	}

	public void setLangs(String langs) {
		this.langs = langs;
	}

	@Override
	public String getGroupNodeId() {
		return groupNodeId;
	}

	public void setGroupNodeId(String groupNodeId) {
		this.groupNodeId = groupNodeId;
	}

	@Override
	public String getGroupNodeType() {
		return groupNodeType;
	}

	public void setGroupNodeType(String groupNodeType) {
		this.groupNodeType = groupNodeType;
	}

	@Override
	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	public void setProcessDefinition(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
	}

	/** 节点定义是平铺的，没有父节点 */
	@Override
	public NodeDefinition getParentActivity() {
		return null;
	}

	/** 节点没有子活动，只能找到自身 */
	@Override
	public NodeDefinition findActivity(String activityId) {
		// A null activityId gives null, so a node whose own id is null is never found this way.
		return activityId != null && activityId.equals(getId()) ? this : null;
	}

	@Override
	public List<LineTransition> getOutgoingTransitions() {
		// A new list is built on each call, so a caller may change it without touching the
		// definition. The cost grows with the number of lines.
		List<LineTransition> rtn = new ArrayList<LineTransition>();
		if (processDefinition != null && id != null) {
			for (LineTransition line : processDefinition.getLines()) {
				// The comparison runs from id, which is already checked for null, so a line with a
				// null start node id is simply skipped.
				if (id.equals(line.getStartNodeId())) {
					rtn.add(line);
				}
			}
		}
		return rtn;
	}

	@Override
	public List<LineTransition> getIncomingTransitions() {
		List<LineTransition> rtn = new ArrayList<LineTransition>();
		if (processDefinition != null && id != null) {
			for (LineTransition line : processDefinition.getLines()) {
				if (id.equals(line.getEndNodeId())) {
					rtn.add(line);
				}
			}
		}
		return rtn;
	}

	/** 缺省流出线：第一条没有条件的流出线，没有则为null */
	@Override
	public LineTransition getDefaultOutgoingTransition() {
		// Lines are tried in the order getLines gives them. For example, L1 with condition "a>1"
		// followed by L2 with none returns L2. An empty list returns null.
		List<LineTransition> lines = getOutgoingTransitions();
		if (lines != null) {
			for (LineTransition line : lines) {
				if (StringUtil.isNull(line.getCondition())) {
					return line;
				}
			}
		}
		return null;
	}

	@Override
	public LineTransition getOutgoingTransition(String transitionName) {
		List<LineTransition> lines = getOutgoingTransitions();
		if (lines != null && transitionName != null) {
			for (LineTransition line : lines) {
				// Matched against the line id, not its name. A null transitionName returns null
				// without scanning.
				if (transitionName.equals(line.getId())) {
					return line;
				}
			}
		}
		return null;
	}

	@Override
	public List<EventDefinition> getEvents() {
		// Created on first read and kept, so later calls return the same list the caller added to.
		if (events == null) {
			events = new ArrayList<EventDefinition>();
		}
		return events;
	}

	@Override
	public List<ExtAttribute> getExtAttributes() {
		if (extAttributes == null) {
			extAttributes = new ArrayList<ExtAttribute>();
		}
		return extAttributes;
	}
}
