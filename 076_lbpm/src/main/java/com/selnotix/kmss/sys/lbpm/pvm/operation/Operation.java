/*
 * Shared registry of atomic operations, filled when Spring calls afterPropertiesSet and read by
 * name from anywhere through the static lookup.
 */
package com.selnotix.kmss.sys.lbpm.pvm.operation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.InitializingBean;

/**
 * 流转的原子操作(不含事件)
 * 
 */
public final class Operation implements InitializingBean{
	
	/**
	 * Static, so every Operation instance and caller shares one list; it stays empty until
	 * afterPropertiesSet runs.
	 */
	private static final List<AtomicOperation> atomicOperations = new ArrayList<AtomicOperation>();
	
	public static AtomicOperation getAtomicOperation(String name){
		for(AtomicOperation op:atomicOperations){
			// Matching uses toString, so an operation is found only when its toString returns the
			// name, as MoveToParentTask and TransitionEndTask do.
			if(op.toString().equals(name)){
				return op;
			}
		}
		return null;
	}
	/**
	 * @see com.selnotix.kmss.sys.lbpm.pvm.operation.TransitionStartTask ; 流转到任务的原子操作
	 * @see com.selnotix.kmss.sys.lbpm.pvm.operation.ExecuteTask ; 执行任务的原子操作
	 * @see com.selnotix.kmss.sys.lbpm.pvm.operation.TransitionEndTask ; 流转离开任务的原子操作
	 * @see com.selnotix.kmss.sys.lbpm.pvm.operation.MoveToParentTask ; 移动闭包至父节点的原子操作
	 * @see com.selnotix.kmss.sys.lbpm.pvm.operation.ExecuteEventListener ; 执行监听器的原子操作
	 */
	@Override
	public void afterPropertiesSet() throws Exception {
		atomicOperations.add(new TransitionStartTask());
		atomicOperations.add(new ExecuteTask());
		atomicOperations.add(new TransitionEndTask());
		atomicOperations.add(new MoveToParentTask());
		atomicOperations.add(new ExecuteEventListener());
	}

}
