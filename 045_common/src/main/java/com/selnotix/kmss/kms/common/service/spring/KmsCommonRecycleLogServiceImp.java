/*
 * Writes recycle-log entries that record who performed an operation and when, either for a
 * specific document or for a model name alone. Both document overloads use initModel, which copies
 * the document's id, model class, subject and current status. They skip saving when the model is
 * not a SysDocBaseInfo.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.common.model.KmsCommonRecycleLog;
import com.selnotix.kmss.kms.common.service.IKmsCommonRecycleLogService;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class KmsCommonRecycleLogServiceImp extends BaseServiceImp implements IKmsCommonRecycleLogService {


	@Override
	public void addLog(IBaseModel model, String operateName) throws Exception {
		KmsCommonRecycleLog kmsCommonRecycleLog = initModel(model, operateName);
		if(kmsCommonRecycleLog != null){
			add(kmsCommonRecycleLog);
		}
	}

	@Override
	public void addLog(IBaseModel model, String operateName, String description)
			throws Exception {
		KmsCommonRecycleLog kmsCommonRecycleLog = initModel(model, operateName);
		if(kmsCommonRecycleLog != null){
			kmsCommonRecycleLog.setFdOperateDescription(description);
			add(kmsCommonRecycleLog);
		}
	}

	/**
	 * Returns null for any model that is not a SysDocBaseInfo, and the callers treat that as
	 * nothing to log.
	 */
	private KmsCommonRecycleLog initModel(IBaseModel model, String operateName){
		if(!(model instanceof SysDocBaseInfo)){
			return null;
		}
		SysDocBaseInfo docModel = (SysDocBaseInfo)model;
		KmsCommonRecycleLog kmsCommonRecycleLog = new KmsCommonRecycleLog();
		kmsCommonRecycleLog.setFdModelId(docModel.getFdId());
		kmsCommonRecycleLog.setFdModelName(ModelUtil.getModelClassName(docModel));
		kmsCommonRecycleLog.setFdOperateName(operateName);
		kmsCommonRecycleLog.setFdOperator(UserUtil.getUser());
		kmsCommonRecycleLog.setFdOperateTime(new Date());
		// The status is read when the log is built, so a caller must log before changing the
		// status for this field to hold the earlier value.
		kmsCommonRecycleLog.setFdStatusBefore(docModel.getDocStatus());
		kmsCommonRecycleLog.setOperateDocSubject(docModel.getDocSubject());
		return kmsCommonRecycleLog;
	}

	@Override
	public void addLog(String operateName, String modelName) throws Exception {
		// With no document, the entry has no model id, status or subject.
		KmsCommonRecycleLog kmsCommonRecycleLog = new KmsCommonRecycleLog();
		kmsCommonRecycleLog.setFdOperateName(operateName);
		kmsCommonRecycleLog.setFdOperator(UserUtil.getUser());
		kmsCommonRecycleLog.setFdModelName(modelName);
		kmsCommonRecycleLog.setFdOperateTime(new Date());
		add(kmsCommonRecycleLog);
	}
}
