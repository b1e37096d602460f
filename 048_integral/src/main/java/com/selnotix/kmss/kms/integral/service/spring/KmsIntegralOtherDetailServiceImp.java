/*
 * Writes "other" integral detail rows. addScore records one row for a person as an imported entry.
 * updateIntegralAlter takes each alter that is not yet in effect and expands its departments to
 * their persons, counting each person only once. It writes one alter-type row per person, with the
 * value placed in score or riches according to the alter's type, and then calls the alter service
 * to update the alter's status.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.kms.integral.model.KmsIntegralAlter;
import com.selnotix.kmss.kms.integral.model.KmsIntegralOtherDetail;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralAlterService;
import com.selnotix.kmss.kms.integral.service.IKmsIntegralOtherDetailService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class KmsIntegralOtherDetailServiceImp extends BaseServiceImp implements IKmsIntegralOtherDetailService {
	
	/**
	 * The two INTEGRAL_TYPE codes are stored in a detail's fdType; SCORE and RICHES are compared
	 * against an alter's fdType.
	 */
	private static final String INTEGRAL_TYPE_ALTER = "1";
	
	private static final String INTEGRAL_TYPE_EXPORT = "2";
	
	private static final String SCORE = "1";
	
	private static final String RICHES = "2";
	
	
	private IKmsIntegralAlterService kmsIntegralAlterService = null;
	
	public void setKmsIntegralAlterService(
			IKmsIntegralAlterService kmsIntegralAlterService) {
		this.kmsIntegralAlterService = kmsIntegralAlterService;
	}
	
	private ISysOrgCoreService sysOrgCoreService = null;
	
	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
   // 后台导入积分时添加
	public boolean addScore(SysOrgElement org, int scoreValue, int richesValue) throws Exception {

		// The result is true only when add returns a non-null value; riches and score are widened
		// from int to long.
		KmsIntegralOtherDetail detail = new KmsIntegralOtherDetail();
		detail.setDocCreateTime(new Date());
		detail.setFdPersonId(org.getFdId());
		detail.setFdPersonName(org.getFdName());
		// The department id is left unset for an element without a parent.
		if(org.getFdParent() != null) {
			detail.setFdPersonDepartId(org.getFdParent().getFdId());
		}
		detail.setFdScore((long)scoreValue);
		detail.setFdRiches((long)richesValue);
		detail.setFdType(INTEGRAL_TYPE_EXPORT);
		detail.setFdStatus(true);
		if(this.add(detail) !=null){
			return true;
		}
		return false;
	}
/**
 * 将未生效的积分调整分发给所属部门下的人员
 */
	public void updateIntegralAlert() throws Exception {
		List<KmsIntegralAlter> alters = kmsIntegralAlterService.findUneffectAlter();
		Boolean flag = true;
		for (KmsIntegralAlter alert : alters) {
			//部门
			List<SysOrgElement> allDepts = alert.getAllDepts();
			//部门下的人员
			List<Object[]> newPersons = new ArrayList<Object[]>();
			for (SysOrgElement s : allDepts) {
				//部门下的人员
				List<Object[]> perarray = sysOrgCoreService.findAllChildrenItem(s,8,
						"sysOrgElement.fdId,sysOrgElement.fdName,sysOrgElement.hbmParent.fdId");
				// Each row holds id, name and parent id, in the order of the property string. A
				// person found under several departments is kept once, compared by id against
				// every row collected so far.
				for (Object[] obj : perarray) {
				flag = true;
				for(Object[] per:newPersons) {//去重
					if (per[0].equals(obj[0])) {
						flag = false;
					}
				}
				if (flag) {
					newPersons.add(obj);
				}
			  }
			}
			for (Object[] obj : newPersons) {
				KmsIntegralOtherDetail detail = new KmsIntegralOtherDetail();
				detail.setDocCreateTime(alert.getFdCreateTime());
				detail.setFdPersonId(obj[0].toString());
				detail.setFdPersonName(obj[1].toString());
				if(obj[2] !=null){
					detail.setFdPersonDepartId(obj[2].toString());
				}
				detail.setFdReason(alert.getFdDescription());
				detail.setFdType(INTEGRAL_TYPE_ALTER);
				// If the alter type matches neither code, the detail is saved with neither score
				// nor riches set.
				if(SCORE.equals(alert.getFdType())) {
					detail.setFdScore(Long.valueOf(alert.getFdValue()));
				} else if(RICHES.equals(alert.getFdType())) {
					detail.setFdRiches(Long.valueOf(alert.getFdValue()));
				}
				detail.setFdStatus(true);
				this.add(detail);
				// Runs once per person, so an alter whose departments contain no persons never
				// reaches updateStatus.
				this.updateStatus(alert);
			}
		}
	}

	private void updateStatus(KmsIntegralAlter alert) throws Exception {
		kmsIntegralAlterService.updateStatus(alert);
	}
}
