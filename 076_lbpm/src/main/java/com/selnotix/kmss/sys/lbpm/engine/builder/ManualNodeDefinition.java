package com.selnotix.kmss.sys.lbpm.engine.builder;

/**
 * Each period is split across separate day, hour and minute getters. For example, 1 day 2 hours 30
 * minutes is 1, 2 and 30 from the three getters. Read all three together, not the day value alone.
 */
public interface ManualNodeDefinition extends NodeDefinition, OperationContainer, ReadNoteRightDefinition {

	/**
	 * <p>加签类型</p>
	 * 0:顺序加签<br>
	 * 1:并行加签
	 * 
	 * @return
	 */
	public int getProcessType();

	/**
	 * <p>处理人类型</p>
	 * Custom:(角色线下配置)<br>
	 * Post:（岗位）<br>
	 * ROLE:常规角色<br>
	 * FormFunc:表单函数<br>
	 * FormField:表单字段<br>
	 * CreatorSelect:流程拟稿人选择(只是撰写流程时指定)<br>
	 * AppointPost:指定岗位<br>
	 * Org:指定机构和组织<br>
	 * Function:扩展函数<br>
	 * FormulaCalScript:公式运行脚本
	 * 
	 * @return
	 */
	public String getHandlerSelectType();

	/**
	 * Read together with getHandlerSelectType, which determines what these ids refer to.
	 */
	public String getHandlerIds();

	/**
	 * Display names for the ids from getHandlerIds.
	 */
	public String getHandlerNames();

	/**
	 * 通知周期（天）
	 * 
	 * @return
	 */
	public int getDayOfNotify();

	/**
	 * 通知周期（小时）。
	 *
	 * @return
	 */
	public int getHourOfNotify();

	/**
	 * 通知周期（分钟）。
	 *
	 * @return
	 */
	public int getMinuteOfNotify();

	/**
	 * <p>超时提醒是否重复提醒</p>
	 * 
	 * @return true/false
	 */
	public boolean isRepeatDayOfNotify();

	/**
	 * <p>超时提醒重复提醒次数</p>
	 * 
	 * @return
	 */
	public int getRepeatTimesDayOfNotify();
	
	/**
	 * <p>重复提醒间隔周期(天)</p>
	 * 
	 * @return
	 */
	public int getIntervalDayOfNotify();

	/**
	 * <p>重复提醒间隔周期(时)</p>
	 * 
	 * @return
	 */
	public int getIntervalHourOfNotify();
	
	/**
	 * <p>重复提醒间隔周期(分)</p>
	 * 
	 * @return
	 */
	public int getIntervalMinuteOfNotify();

	/**
	 * 超时自动跳过周期（天）
	 * 
	 * @return
	 */
	public int getDayOfPass();

	/**
	 * 超时自动跳过周期（小时）
	 * 
	 * @return
	 */
	public int getHourOfPass();

	/**
	 * 超时自动跳过周期（分钟）
	 * 
	 * @return
	 */
	public int getMinuteOfPass();

	/**
	 * 自动处理规则
	 * 
	 * @return
	 */
	public int getDayOfPassRule();

	/**
	 * 超时草稿通知周期（天）
	 * 
	 * @return
	 */
	public int getTranNotifyDraft();

	/**
	 * 超时草稿通知周期（小时）
	 * 
	 * @return
	 */
	public int getHourOfTranNotifyDraft();

	/**
	 * 超时草稿通知周期（分钟）
	 * 
	 * @return
	 */
	public int getMinuteOfTranNotifyDraft();

	/**
	 * 超时私人通知周期（天）
	 * 
	 * @return
	 */
	public int getTranNotifyPrivate();

	/**
	 * 超时私人通知周期（小时）
	 * 
	 * @return
	 */
	public int getHourOfTranNotifyPrivate();

	/**
	 * 超时私人通知周期（分钟）
	 * 
	 * @return
	 */
	public int getMinuteOfTranNotifyPrivate();

	/**
	 * 超时转交周期（天）
	 * 
	 * @return
	 */
	public int getDayOfCommission();

	/**
	 * 超时转交周期（小时）
	 * 
	 * @return
	 */
	public int getHourOfCommission();

	/**
	 * 超时转交周期（分钟）
	 * 
	 * @return
	 */
	public int getMinuteOfCommission();

	/**
	 * 超时转交人ID
	 * 
	 * @return
	 */
	public String getCommissionHandlerId();

	/**
	 * 超时转交人名称
	 * 
	 * @return
	 */
	public String getCommissionHandlerName();

	/**
	 * 超时转交处理规则
	 * 
	 * @return
	 */
	public int getCommissionRule();


	/**
	 * <p>自动处理类型</p>
	 * 0:超时周期（默认）<br>
	 * 1:超时时间点<br>
	 * 2:公式设置<br>
	 *
	 * @return
	 */
	public int getDayOfPassType();

	/**
	 * <p>超时时间点（天）</p>
	 *
	 * @return
	 */
	public int getDayOfLimit();

	/**
	 * <p>超时时间点（小时）</p>
	 *
	 * @return
	 */
	public int getHourOfLimit();

	/**
	 * <p>超时时间点（分钟）</p>
	 *
	 * @return
	 */
	public int getMinuteOfLimit();

	/**
	 * <p>处理人超时规则（超时时间点）</p>
	 * 1:工作时间超时 <br>
	 * 0/null:非工作时间超时<br>
	 *
	 * @return
	 */
	public int getRuleTimeType();

	/**
	 * <p>超时处理人公式引擎ID</p>
	 *
	 * @return
	 */
	public String getLimitFormulaDefinition();

	/**
	 * <p>超时自动跳过规则公式</p>
	 * @return
	 */
	public String getPassFormulaDefinition();

}
