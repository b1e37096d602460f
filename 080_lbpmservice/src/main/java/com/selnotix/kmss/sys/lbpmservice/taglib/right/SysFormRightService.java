/*
 * Gives the tag one calculate entry point. On first use it picks an implementation by trying an
 * engine-based class name and then a workflow-based one. Calls are delegated to whichever loaded
 * first.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.right;

import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.util.ClassUtils;

import java.util.Map;

public class SysFormRightService {
    /**
     * volatile makes the double-checked locking below publish a fully constructed instance to
     * other threads.
     */
    private volatile AbstractFormRightService rightService;
    
    
    private AbstractFormRightService getRightService() {
    	if (rightService == null) {
			// The lock is the class object, so it is shared by all instances, although each
			// instance keeps its own field.
			synchronized (SysFormRightService.class) {
				if (rightService == null) {
					rightService = instanceByName(
							"com.selnotix.kmss.sys.lbpmservice.taglib.right.SysFormRightDependLbpmService",
							"com.selnotix.kmss.sys.workflow.tablib.right.SysFormRightDependWorkflowService");
				}
			}
		}
    	
    	return rightService;
    }
    
    /**
     * Tries each name in order and stops at the first class that instantiates. It throws
     * only when none succeeds, and then prefers an Exception cause over an Error.
     */
    private AbstractFormRightService instanceByName(String... clazzes) {
		AbstractFormRightService service = null;
    	
		Exception ex = null;
		Error er = null;
		
    	for (String clazz: clazzes) {
			try {
				// newInstance needs an accessible no-argument constructor.
				service = (AbstractFormRightService) ClassUtils.forName(clazz).newInstance();
				break;
			} catch (ClassNotFoundException e) {
				ex = e;
			} catch (InstantiationException e) {
				ex = e;
			} catch (IllegalAccessException e) {
				ex = e;
			} catch (Error e) {
				er = e;
			}
		}

		if (service == null && ex != null) {
			throw new RuntimeException("未找到合适可用服务", ex);
		}
		
		if (service == null && er != null) {
			throw new RuntimeException("未找到合适可用服务", er);
		}
		
		return service;
	}

    
	public String calculate(ExtendForm form,
			Map<String, Object> configs,
			Map<String, Object> context) {
    	return getRightService().calculate(form, configs, context);
	}
	
}
