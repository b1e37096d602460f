/*
 * Stores error-correction records against documents of other modules and notifies people when a
 * correction's workflow finishes. Spring passes every application event to onApplicationEvent,
 * which acts only on flow-finish events whose source is a correction record. It stamps the publish
 * time, loads the corrected document through the service the data dictionary names for its model,
 * and sends a to-do to that document's creators and editors. add fills the creator and alteror
 * from the target document in the same way, getErrorCorrectionCount narrows results by the
 * caller's roles, and update moves records to a document's new id.
 */
package com.selnotix.kmss.kms.common.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.common.model.IKmsCommonErrorCorrectionModel;
import com.selnotix.kmss.kms.common.model.KmsCommonDocErrorCorrection;
import com.selnotix.kmss.kms.common.service.IKmsCommonDocErrorCorrectionService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class KmsCommonDocErrorCorrectionServiceImp extends BaseServiceImp implements IKmsCommonDocErrorCorrectionService, ApplicationListener {

	private static final Logger logger = LoggerFactory.getLogger(KmsCommonDocErrorCorrectionServiceImp.class);

	/**
	 * Set through the setter; onApplicationEvent needs it to build and send notifications.
	 */
	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	public void setSysNotifyMainCoreService(ISysNotifyMainCoreService sysNotifyMainCoreService) {
		this.sysNotifyMainCoreService = sysNotifyMainCoreService;
	}

	
	@Override
	public void onApplicationEvent(ApplicationEvent event) {
		if (event == null) {
			return;
		}
		Object obj = event.getSource();
		// Events from any other source are dropped here, before the event type is checked.
		if(!(obj instanceof KmsCommonDocErrorCorrection)){
			return;
		}
		if(event instanceof Event_SysFlowFinish){
			try {
				KmsCommonDocErrorCorrection kmsCommonDocErrorCorrection = (KmsCommonDocErrorCorrection)obj;
				// A publish time is filled and written back only when it is missing, so an
				// existing one is kept.
				if(kmsCommonDocErrorCorrection.getDocPublishTime() == null) {
					kmsCommonDocErrorCorrection.setDocPublishTime(new Date());
					this.getBaseDao().update(kmsCommonDocErrorCorrection);
				}
				List<Object> dbList = new ArrayList<>();
				SysDictModel model = SysDataDict.getInstance().getModel(kmsCommonDocErrorCorrection.getFdModelName());
				// The corrected document's service is resolved through the data dictionary by the
				// record's model name and kept in a local variable.
				IBaseService baseService = (IBaseService) SpringBeanUtil.getBean(model.getServiceBean());
				String fdModelId = kmsCommonDocErrorCorrection.getFdModelId();
				IKmsCommonErrorCorrectionModel kmsCommonErrorCorrectionModel = (IKmsCommonErrorCorrectionModel) baseService.findByPrimaryKey(fdModelId);
				// The recipient list starts with the corrected document's creator, added without a
				// duplicate check; later additions use contains, that is equals, to skip anyone
				// already listed.
				dbList.add(kmsCommonErrorCorrectionModel.getDocCreator());
				// When fdFirstId is non-empty, every record that shares it is loaded from the same
				// service, and the creators of records in status '30' are added once each.
				if(kmsCommonErrorCorrectionModel.getFdFirstId() !=null&&!"".equals(kmsCommonErrorCorrectionModel.getFdFirstId())) {
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setWhereBlock("fdFirstId = :fdFirstId");
					hqlInfo.setParameter("fdFirstId", kmsCommonErrorCorrectionModel.getFdFirstId());
					List allVersionList = baseService.findList(hqlInfo);
					for(int i=0;i<allVersionList.size();i++) {
						IKmsCommonErrorCorrectionModel m =(IKmsCommonErrorCorrectionModel)allVersionList.get(i);
						if("30".equals(m.getDocStatus())){
							if(!dbList.contains(m.getDocCreator())) {
								dbList.add(m.getDocCreator());
							}
						}
					}
				}
				// All editors of the corrected document are added, again skipping anyone already
				// present.
				List orgList2 = kmsCommonErrorCorrectionModel.getAuthAllEditors();
				for(int j =0;j<orgList2.size();j++){
					SysOrgElement per2 = (SysOrgElement)orgList2.get(j);
					if(!dbList.contains(per2)) {
						dbList.add(per2);
					}
				}
				NotifyContext notifyContext = this.sysNotifyMainCoreService.getContext("kms-common:kmsCommon.notifyToEditor");
				notifyContext.setLink("/kms/common/kms_common_doc_error_correction/kmsCommonDocErrorCorrection.do?method=view&fdId=" + kmsCommonDocErrorCorrection.getFdId());
				notifyContext.setNotifyTarget(dbList);
				notifyContext.setNotifyType("todo");
				notifyContext.setKey("notifyInner");
				notifyContext.setFlag(2);
				HashMap<String, String> replaceMap = new HashMap<>();
				replaceMap.put("subject",kmsCommonErrorCorrectionModel.getDocSubject());
				// The corrected document's subject is passed under the key subject along with the
				// notification.
				this.sysNotifyMainCoreService.send(kmsCommonErrorCorrectionModel, notifyContext, replaceMap);
			} catch (Exception e) {
				logger.error(e.toString());
				throw new KmssRuntimeException(e);
			}
		}
	}

	/**
	 * Counts correction records for one document id, with the filter chosen by the caller's role;
	 * the checks run in order and the first match wins. For example, a non-admin holding both
	 * ROLE_KMSCOMMON_DEFAULT and ROLE_KMSCOMMON_CORRECTION_ADMIN sees records in statuses 10, 20,
	 * 11 and 30. Someone holding the default role and ROLE_KMSKNOWLEDGE_READER, or neither pair,
	 * sees records in status 30 plus the ones they created.
	 */
	@Override
	public Long getErrorCorrectionCount(String fdModelId) throws Exception {
		HQLInfo hql = new HQLInfo();
		StringBuffer whereBuff = new StringBuffer();
		List<String> statusList = new ArrayList<>();
		statusList.add("10");
		statusList.add("20");
		statusList.add("11");
		statusList.add("30");
		if(UserUtil.getKMSSUser().isAdmin()){
			// 管理员角色拥有本页所有查看权限
			whereBuff.append(" kmsCommonDocErrorCorrection.fdModelId=:fdModelId");
			hql.setParameter("fdModelId", fdModelId);
		} else if(UserUtil.checkRole("ROLE_KMSCOMMON_DEFAULT") && UserUtil.checkRole("ROLE_KMSCOMMON_CORRECTION_ADMIN")){
			// 具备 纠错管理维护者 角色可查看所有状态纠错信息
			whereBuff.append("  kmsCommonDocErrorCorrection.fdModelId=:fdModelId");
			whereBuff.append(" and kmsCommonDocErrorCorrection.docStatus in(:docStatus)");
			hql.setParameter("fdModelId", fdModelId);
			hql.setParameter("docStatus", statusList);
		} else if (UserUtil.checkRole("ROLE_KMSCOMMON_DEFAULT") && UserUtil.checkRole("ROLE_KMSKNOWLEDGE_READER")) {
			//具备纠错编辑使用角色可查看所有“已发布”的和本人新建的错误纠正信息
			whereBuff.append("  kmsCommonDocErrorCorrection.fdModelId=:fdModelId");
			whereBuff.append(" and (kmsCommonDocErrorCorrection.docStatus=:docStatus");
			whereBuff.append(" or kmsCommonDocErrorCorrection.docCreator.fdId=:docCreatorId)");
			hql.setParameter("fdModelId", fdModelId);
			hql.setParameter("docStatus", "30");
			hql.setParameter("docCreatorId", UserUtil.getUser().getFdId());
		} else {
			// 只能查看 相关 已发布的 和本人新建的错误纠正信息
			whereBuff.append(" kmsCommonDocErrorCorrection.fdModelId=:fdModelId and (kmsCommonDocErrorCorrection.docStatus=:docStatus" +
					" or kmsCommonDocErrorCorrection.docCreator.fdId=:docCreatorId)");
			hql.setParameter("fdModelId", fdModelId);
			hql.setParameter("docStatus", "30");
			hql.setParameter("docCreatorId", UserUtil.getUser().getFdId());
		}
		hql.setWhereBlock(whereBuff.toString());
		hql.setSelectBlock(" count(*) ");
		// The query selects count(*), so the list holds a single Long, which is returned.
		List list = findValue(hql);
		return (Long) list.get(0);
	}

    @Override
    public void update(String newFdModelId, String oldFdModelId, String fdModelName) throws Exception {
        // Finds records by the old id and the model name and saves each one with the new id, one
        // update per record; when nothing matches, nothing changes.
        HQLInfo hql = new HQLInfo();
        hql.setWhereBlock("fdModelId=:fdModelId and fdModelName=:fdModelName");
        hql.setParameter("fdModelId", oldFdModelId);
        hql.setParameter("fdModelName", fdModelName);
        List<KmsCommonDocErrorCorrection> list = this.findList(hql);
        for(KmsCommonDocErrorCorrection k : list){
            k.setFdModelId(newFdModelId);
            this.update(k);
        }
    }

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmsCommonDocErrorCorrection model=(KmsCommonDocErrorCorrection)modelObj;
		String fdId = "";
		// The target document's service is looked up in the data dictionary by model name, and the
		// loaded object must be a SysDocBaseInfo for the cast to succeed.
		IBaseService Service =
				(IBaseService) SpringBeanUtil.getBean(SysDataDict.getInstance().getModel(model.getFdModelName()).getServiceBean());
		SysDocBaseInfo sysDocBaseInfo = (SysDocBaseInfo) Service.findByPrimaryKey(model.getFdModelId());
		model.setFdModelCreator(sysDocBaseInfo.getDocCreator());
		// When the document has no alteror, the alteror falls back to the document's creator.
		if(sysDocBaseInfo.getDocAlteror()==null){
			model.setDocAlteror(sysDocBaseInfo.getDocCreator());
		}else{
			model.setDocAlteror(sysDocBaseInfo.getDocAlteror());
		}
		fdId = super.add(model);
		return fdId;
	}
}
