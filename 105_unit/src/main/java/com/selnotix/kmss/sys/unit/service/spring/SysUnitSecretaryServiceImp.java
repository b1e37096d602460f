/*
 * Service for unit secretary records that keeps the units' branch leader lists consistent.
 * Deleting a secretary first removes its person from the fdBrunchLeader list of every unit it
 * covers and saves each changed unit, then deletes the record. Add and update just pass through to
 * the base service.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.SysUnitSecretary;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.sys.unit.service.ISysUnitSecretaryService;

import java.util.List;

public class SysUnitSecretaryServiceImp extends BaseServiceImp implements
		ISysUnitSecretaryService {
	private IKmImissiveUnitService kmImissiveUnitService;

	public void setKmImissiveUnitService(
			IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	/**
	 * 删除时，同时把分管机构中的此单位领导删除
	 * 1、遍历分管机构，
	 * 2、判断他们领导人员中是否包含此单位领导人员
	 *      2.1包含则把它删去更新它
	 *      2.2 不包含继续遍历
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		SysUnitSecretary sysUnitSecretary = (SysUnitSecretary)modelObj;
		List<KmImissiveUnit> fdUnits = sysUnitSecretary.getFdUnits();
		for (KmImissiveUnit unit : fdUnits) {
			List fdBrunchLeader = unit.getFdBrunchLeader();
			// Only units whose leader list actually holds this person are changed and updated. The
			// others are left untouched.
			if(fdBrunchLeader.contains(sysUnitSecretary.getFdPerson())){
				fdBrunchLeader.remove(sysUnitSecretary.getFdPerson());
				unit.setFdBrunchLeader(fdBrunchLeader);
				kmImissiveUnitService.update(unit);
			}
		}
		// The units are updated before the secretary itself is deleted, which keeps the person out
		// of their leader lists once the record is gone.
		super.delete(modelObj);
	}

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		return super.add(modelObj);
	}
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		super.update(modelObj);
	}

}
