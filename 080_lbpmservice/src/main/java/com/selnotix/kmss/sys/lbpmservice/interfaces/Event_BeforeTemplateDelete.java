/*
 * Spring application event whose source is the LbpmTemplate passed to its constructor.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmTemplate;

import org.springframework.context.ApplicationEvent;

/**
 * 删除流程模板事件 接口描述：
 * 注意：使用此事件时需要手动调用
 * 
 *
 */
public class Event_BeforeTemplateDelete extends ApplicationEvent {

	private static final long serialVersionUID = -8082675644043515946L;

	public Event_BeforeTemplateDelete(LbpmTemplate lbpmTemplate) {
		super(lbpmTemplate);
	}

	public LbpmTemplate getTemplate(){
		// Casts back the source the constructor stored.
		return (LbpmTemplate)getSource();
	}
}
