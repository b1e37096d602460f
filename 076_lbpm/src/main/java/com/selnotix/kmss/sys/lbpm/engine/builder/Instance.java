package com.selnotix.kmss.sys.lbpm.engine.builder;

import java.util.Map;

public interface Instance {

	/**
	 * Status values are strings, not numbers: compare them with equals, and "00" keeps its leading
	 * zero.
	 */
	public static final String ACTIVATED = "20";
	
	public static final String COMPLETED = "30";
	
	public static final String SUSPENDED = "40";
	
	public static final String ABANDONED = "00";
	
	public String getFdId();
	
	
	/**
	 * <p>活动类型<p>
	 * #process <br>
     * #node <br>
     * #workitem <br>
	 * @return
	 */
	public String getFdActivityType();
	
	
	/**
	 * <p>活动状态：</p>
	 * 00	废弃(abandoned)<br>
	 * 20	进行中(activated)<br>
	 * 30	完成(completed)<br>
	 * 40	挂起(suspended)<br>
	 * 
	 * @return
	 */
	public String getFdStatus();
	
	public void setFdStatus(String status);
	
	public Map<String,Object> getTempData();
}
