/*
 * Spring application event whose source is the LbpmSummaryApprovalConfig passed to its
 * constructor.
 */
package com.selnotix.kmss.sys.lbpmservice.interfaces;

import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSummaryApprovalConfig;

import org.springframework.context.ApplicationEvent;

/**
 * 汇总表单审批配置删除事件
 * 注意：使用此事件时需要手动调用
 *
 */
public class Event_BeforeSummaryConfigDelete extends ApplicationEvent {

	public Event_BeforeSummaryConfigDelete(LbpmSummaryApprovalConfig lbpmSummaryApprovalConfig) {
		super(lbpmSummaryApprovalConfig);
	}

	public LbpmSummaryApprovalConfig getLbpmSummaryApprovalConfig() {
		// Casts the source back; the constructor accepts only this type.
		return (LbpmSummaryApprovalConfig) getSource();
	}

}
