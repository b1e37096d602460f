/*
 * Spring application event whose source is the LbpmTemplate passed to its constructor.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;

import org.springframework.context.ApplicationEvent;

/**
 * 保存流程模板事件 接口描述：
 * 注意：使用此事件时需要手动调用
 * 
 *
 */
public class Event_AfterTemplateUpdate extends ApplicationEvent {
	
	private static final long serialVersionUID = 1L;

	public Event_AfterTemplateUpdate(LbpmTemplate lbpmTemplate) {
		super(lbpmTemplate);
	}

	public LbpmTemplate getTemplate(){
		// Casts back the source the constructor stored.
		return (LbpmTemplate)getSource();
	}

}
