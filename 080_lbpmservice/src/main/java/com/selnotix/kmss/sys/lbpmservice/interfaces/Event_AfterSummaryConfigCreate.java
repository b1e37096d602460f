/*
 * Spring application event whose source is the LbpmSummaryApprovalConfig passed to its
 * constructor.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSummaryApprovalConfig;

import org.springframework.context.ApplicationEvent;

/**
 * 保存汇总表单审批配置事件 接口描述：
 * 注意：使用此事件时需要手动调用
 *
 */
public class Event_AfterSummaryConfigCreate extends ApplicationEvent {

	public Event_AfterSummaryConfigCreate(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig) {
		super(lbpmSummaryApprovalConfig);
	}

	public LbpmSummaryApprovalConfig getLbpmSummaryApprovalConfig() {
		// Casts the source back; the constructor accepts only this type.
		return (LbpmSummaryApprovalConfig) getSource();
	}

}
