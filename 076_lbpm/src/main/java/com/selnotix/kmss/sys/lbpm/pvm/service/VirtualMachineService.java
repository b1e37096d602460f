package com.selnotix.kmss.sys.lbpm.pvm.service;

import com.selnotix.kmss.sys.lbpm.pvm.builder.OpenProcessDefinition;
import com.selnotix.kmss.sys.lbpm.pvm.context.BehaviourParameters;
import com.selnotix.kmss.sys.lbpm.pvm.context.Parameters;

/**
 * 引擎接口：
 * 实现引擎的启动，事件的驱动。 
 */
public interface VirtualMachineService {
	/***************流程引擎调用********************************/
	/**
	 * 创建时调用,负责创建流程实例的引擎,并开始执行流程。
	 */
	public void start(OpenProcessDefinition processDefinition,
			Parameters parameters);

	/**
	 * 执行某一流程运行模型块中指定路径
	 */
	public void execute(BehaviourParameters behaviour,Parameters parameters);

	/**
	 * 执行某一流程模型流程块指定路径
	 */
	public void execute(BehaviourParameters behaviour,
			OpenProcessDefinition processDefinition,Parameters parameters);

	/**
	 * 配合试算所调用的方法
	 */
	public void prepareStatement(BehaviourParameters behaviour,Parameters parameters);

	/**
	 * 配合试算所调用的重载方法
	 */
	public void prepareStatement(BehaviourParameters behaviour,
			OpenProcessDefinition processDefinition,Parameters parameters);
	
	/**
	 * 该方法用于将引擎持久化方法设置到本地线程中， 以备后用
	 */
	public void setEngineWire(EngineWire engineWire);
}
