/*
 * Grants or refuses the edit lock on a wiki subject for the current user. addLock looks up the
 * KmsWikiLock row for docSubject and then creates it, refreshes it, takes it over, or refuses.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.wiki.model.KmsWikiLock;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiLockService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

/**
 * 锁定功能  服务实现类
 * 
 */
@SuppressWarnings("unused")
public class KmsWikiLockServiceImp extends BaseServiceImp implements IKmsWikiLockService {
	
	@Override
	public boolean addLock(String docSubject,Date fdCurTime) throws Exception {
		String fdCurUserId = UserUtil.getUser().getFdId();//得到现在的用户的id
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("kmsWikiLock.docSubject = :docSubject");
		hqlInfo.setParameter("docSubject", docSubject);
		List list = this.findList(hqlInfo);
		if(list.size()>0){//判断是否已存在锁定记录
			// Only the first matching row is considered if several share the subject.
			KmsWikiLock kmsWikiLock =(KmsWikiLock) list.get(0);
			
			if (kmsWikiLock.getFdUserId().equals(fdCurUserId)){
				kmsWikiLock.setFdLockTime(fdCurTime);
				this.update(kmsWikiLock);
			}else if (DateUtil.getDateNumber(fdCurTime)-DateUtil.getDateNumber(kmsWikiLock.getFdLockTime())>0){
				// fdLockTime不为当天
				kmsWikiLock.setFdLockTime(fdCurTime);
				kmsWikiLock.setFdUserId(fdCurUserId);
				this.update(kmsWikiLock);	
			}else if((DateUtil.getTimeNubmer(fdCurTime)-DateUtil.getTimeNubmer(kmsWikiLock.getFdLockTime()))>3600){
				kmsWikiLock.setFdLockTime(fdCurTime);
				kmsWikiLock.setFdUserId(fdCurUserId);
				this.update(kmsWikiLock);
			}else{
				return false;
			}
		}else{
			KmsWikiLock kmsWikiLock = new KmsWikiLock();
			kmsWikiLock.setFdLockTime(fdCurTime);
			kmsWikiLock.setDocSubject(docSubject);
			kmsWikiLock.setFdUserId(fdCurUserId);
			this.add(kmsWikiLock);
		}
		return true;
	}
}
