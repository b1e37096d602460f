package com.selnotix.kmss.sys.lbpm.engine.integrate.auditnote;

/**
 * Writes one operation record built from the given context.
 */
public interface ILbpmAuditNoteAccessService {
	/**
	 * 添加操作记录
	 * 
	 * @param context 审批记录上下文
	 */
	public Object add(AuditNoteContext context);
}
