/*
 * Keeps branch-leader records and the units' own fdBrunchLeader lists in step. Each record links
 * one leader to several units, and adding, deleting or updating a record also adds the leader to,
 * or removes it from, the leader lists of the affected units. Unit updates go through the injected
 * kmImissiveUnitService, which must be set through its setter before these methods run, while the
 * record itself is saved through BaseServiceImp.
 */
package com.selnotix.kmss.sys.unit.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.unit.forms.KmImissiveUnitBrunchLeaderForm;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnit;
import com.selnotix.kmss.sys.unit.model.KmImissiveUnitBrunchLeader;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitBrunchLeaderService;
import com.selnotix.kmss.sys.unit.service.IKmImissiveUnitService;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class KmImissiveUnitBrunchLeaderServiceImp extends BaseServiceImp implements IKmImissiveUnitBrunchLeaderService {

	private IKmImissiveUnitService kmImissiveUnitService;

	public void setKmImissiveUnitService(IKmImissiveUnitService kmImissiveUnitService) {
		this.kmImissiveUnitService = kmImissiveUnitService;
	}

	/**
	 * Strips this record's leader from the leader list of each linked unit that contains it and
	 * updates that unit, then deletes the record itself. Units that do not list the leader are
	 * left untouched.
	 */
	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		KmImissiveUnitBrunchLeader kmImissiveUnitBrunchLeader = (KmImissiveUnitBrunchLeader) modelObj;
		List<KmImissiveUnit> fdUnits = kmImissiveUnitBrunchLeader.getFdUnits();
		for(KmImissiveUnit unit:fdUnits) {
			List fdBrunchLeader = unit.getFdBrunchLeader();
			if(fdBrunchLeader.contains(kmImissiveUnitBrunchLeader.getFdLeader())){
				fdBrunchLeader.remove(kmImissiveUnitBrunchLeader.getFdLeader());
				unit.setFdBrunchLeader(fdBrunchLeader);
				kmImissiveUnitService.update(unit);
			}
		}
		super.delete(modelObj);
	}

	/**
	 * Adds the leader to each linked unit's leader list unless it is already present, so repeated
	 * adds leave a single entry, then saves the record through super.add. The units are not passed
	 * to kmImissiveUnitService here.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		KmImissiveUnitBrunchLeader kmImissiveUnitBrunchLeader = (KmImissiveUnitBrunchLeader) modelObj;
		List<KmImissiveUnit> fdUnits = kmImissiveUnitBrunchLeader.getFdUnits();
		for(KmImissiveUnit unit:fdUnits) {
			List fdBrunchLeader = unit.getFdBrunchLeader();
			if(!fdBrunchLeader.contains(kmImissiveUnitBrunchLeader.getFdLeader())){
				fdBrunchLeader.add(kmImissiveUnitBrunchLeader.getFdLeader());
			}
		}
		return super.add(modelObj);
	}

	/**
	 * Works in three steps. First it clears the old leader from the old units when the leader
	 * changes. Next it converts the form and attaches the new leader to every new unit. Finally,
	 * after saving the record, it drops the new leader from units that were removed from the
	 * record.
	 */
	public void update(IExtendForm form, RequestContext requestContext) throws Exception {
		KmImissiveUnitBrunchLeaderForm kmImissiveUnitBrunchLeaderForm = (KmImissiveUnitBrunchLeaderForm) form;

		// The stored record is loaded first so its old leader and old unit list can be compared
		// with the submitted form.
		KmImissiveUnitBrunchLeader oldBrunchLeader = (KmImissiveUnitBrunchLeader) findByPrimaryKey(kmImissiveUnitBrunchLeaderForm.getFdId(),KmImissiveUnitBrunchLeader.class.getName(), true);
		//获取旧的单位列表
		List<KmImissiveUnit> fdOldUnits = oldBrunchLeader.getFdUnits();
		//新旧单位ID，用于比对
		List<String> oldIds = new ArrayList<>();
		List<String> newIds = new ArrayList<>();
		//旧的领导
		SysOrgElement oldLeader = oldBrunchLeader.getFdLeader();

		for(KmImissiveUnit unit:fdOldUnits) {
			oldIds.add(unit.getFdId());
			List<SysOrgElement> oldUnitBrunchLeader = unit.getFdBrunchLeader();
			// Old units are changed only when the submitted leader id differs from the stored one;
			// if the leader stays the same, nothing is done to them in this loop.
			if(!oldLeader.getFdId().equals(kmImissiveUnitBrunchLeaderForm.getFdLeaderId())){
				if(oldUnitBrunchLeader.contains(oldLeader)){
					oldUnitBrunchLeader.remove(oldLeader);
				}
				unit.setFdBrunchLeader(oldUnitBrunchLeader);
				kmImissiveUnitService.update(unit);
			}
		}

		String modelName = form.getModelClass().getName();
		// Falls back to the service's model name when the form's model class has an empty name;
		// the chosen name goes to the operation log.
		modelName = StringUtil.isNotNull(modelName) ? modelName : getModelName();
		UserOperHelper.logUpdate(modelName);
		KmImissiveUnitBrunchLeader kmImissiveUnitBrunchLeader = (KmImissiveUnitBrunchLeader) convertFormToModel(form, null,
				requestContext);
		List<KmImissiveUnit> fdUnits = kmImissiveUnitBrunchLeader.getFdUnits();
		for(KmImissiveUnit unit:fdUnits) {
			newIds.add(unit.getFdId());
			List fdBrunchLeader = unit.getFdBrunchLeader();
			// The contains check stops a unit that already lists this leader from getting a second
			// entry.
			if(!fdBrunchLeader.contains(kmImissiveUnitBrunchLeader.getFdLeader())){
				fdBrunchLeader.add(kmImissiveUnitBrunchLeader.getFdLeader());
			}
			unit.setFdBrunchLeader(fdBrunchLeader);
		}
		//比对出需要删除的单位ID
		List<String> removeList = new ArrayList<>();
		// Set difference of unit ids: old [A, B, C] and new [B, D] give [A, C], the units that
		// have left this record.
		removeList.addAll(oldIds);
		removeList.removeAll(newIds);


		super.update(kmImissiveUnitBrunchLeader);

		if(removeList.size()>0){
			for(int i=0;i<removeList.size();i++){
				// Each removed unit is reloaded by id, and if it still lists the record's current
				// leader, that entry is removed and the unit is updated.
				KmImissiveUnit removeUnit = (KmImissiveUnit) kmImissiveUnitService.findByPrimaryKey(removeList.get(i));
				List<SysOrgElement> fdRBrunchLeader = removeUnit.getFdBrunchLeader();
				if(fdRBrunchLeader.contains(kmImissiveUnitBrunchLeader.getFdLeader())){
					fdRBrunchLeader.remove(kmImissiveUnitBrunchLeader.getFdLeader());
					removeUnit.setFdBrunchLeader(fdRBrunchLeader);
					kmImissiveUnitService.update(removeUnit);
				}
			}
		}

	}
}
