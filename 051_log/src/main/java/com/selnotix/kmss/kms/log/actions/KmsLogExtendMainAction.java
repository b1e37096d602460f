/*
 * Loads the log-generation extension rules into a form for editing and saves the edited list back.
 * updateExtend asks the rule service to build the list, sets the form to edit mode and forwards to
 * the editor. The editor posts to updateExtendInfo, which hands the list to the service or, if the
 * list is empty, deletes the rules whose data source is "0". Both methods turn any exception into
 * page messages and a failure or edit forward.
 */
package com.selnotix.kmss.kms.log.actions;

import com.selnotix.kmss.common.actions.BaseAction;
import com.selnotix.kmss.kms.log.forms.KmsLogExtendForm;
import com.selnotix.kmss.kms.log.forms.KmsLogExtendMainForm;
import com.selnotix.kmss.kms.log.service.IKmsLogGenerateRuleService;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.util.KmssMessages;
import com.selnotix.kmss.util.KmssReturnPage;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.web.action.ActionForm;
import com.selnotix.kmss.web.action.ActionForward;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KmsLogExtendMainAction extends BaseAction {
	/**
	 * Starts null and is filled from the bean container by getKmsLogGenerateRuleService on first
	 * use, so the methods below always read it through that getter.
	 */
	IKmsLogGenerateRuleService kmsLogGenerateRuleService = null;
	
	public IKmsLogGenerateRuleService getKmsLogGenerateRuleService(){
		if(kmsLogGenerateRuleService==null){
			kmsLogGenerateRuleService = (IKmsLogGenerateRuleService)getBean("kmsLogGenerateRuleService");
		}
		return kmsLogGenerateRuleService;
	}
	
	public ActionForward updateExtend(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		KmssMessages messages = new KmssMessages();
		try{
			KmsLogExtendMainForm configForm = (KmsLogExtendMainForm) form;
			List<KmsLogExtendForm> list=getKmsLogGenerateRuleService().buildExtendInfo();
			configForm.setExtendList(list);
			//只有编辑状态
			configForm.setMethod("edit");
			configForm.setMethod_GET("edit");
		} catch (Exception e) {
			messages.addError(e);
		}
		if (messages.hasError()) {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("failure");
		} else {
			return mapping.findForward("updateExtend");
		}
	}

	public ActionForward updateExtendInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response)throws Exception {
		KmssMessages messages = new KmssMessages();
		try{
			KmsLogExtendMainForm configForm = (KmsLogExtendMainForm) form;
			List<KmsLogExtendForm> list = configForm.getExtendList();
			// An empty list means every extension entry was removed in the editor, so the stored
			// rules are deleted instead of updated.
			if(list.size()>0){
				getKmsLogGenerateRuleService().updateExtendRule(list);
			}else{
				//直接删除数据源为0的规则数据
				String sql = "delete from kms_log_generate_rule where fd_data_source=:fdSource";
				getKmsLogGenerateRuleService().getBaseDao().getHibernateSession().createSQLQuery(sql)
						.setParameter("fdSource", "0").executeUpdate();
				
				// Records the operation-log event as a deletion, labelled with the resource text
				// for the delete button.
				UserOperHelper.setEventType(ResourceUtil
						.getString("button.delete"));
			}
		} catch (Exception e) {
			messages.addError(e);
		}
		
		// On error the user goes back to the edit forward with the messages. On success, button 0
		// is added and the success forward is used.
		if (messages.hasError()){
			KmssReturnPage.getInstance(request).addMessages(messages).save(request);
			return mapping.findForward("edit");
		} else {
			KmssReturnPage.getInstance(request).addMessages(messages)
					.addButton(0).save(request);
			return mapping.findForward("success");
		}
	}
}
