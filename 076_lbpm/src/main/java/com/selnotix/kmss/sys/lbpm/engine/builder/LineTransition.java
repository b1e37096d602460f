/*
 * A drawn line between two nodes: source and destination as node definitions, connector sides,
 * route points, conditions, priority and display name.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.sys.lbpm.pvm.builder.Transition;

public interface LineTransition extends Transition {
	
	/**
	 * Side codes run 1 to 4 clockwise from the top.
	 */
	public static final int POSITION_TOP = 1;
	
	public static final int POSITION_RIGHT = 2;
	
	public static final int POSITION_BOTTOM = 3;
	
	public static final int POSITION_LEFT = 4;

	/**
	 * Narrows the inherited return type to NodeDefinition.
	 */
	@Override
	public NodeDefinition getDestination();

	@Override
	public NodeDefinition getSource();
	
	public ProcessDefinition getProcessDefinition();
 
	public String getName();
	
	public String getStartNodeId();
	
	public int getStartPosition();
	
	public String getEndNodeId();
	
	public int getEndPosition();
	
	public String getPoints();
	
	public String getDisCondition();
	
	public String getCondition();
	
	/**
	 * 流转线优先级。
	 * @return
	 */
	public int getPriority();
	
	/**
	 * 多语言
	 * @return
	 */
	public String getLangs();
}
