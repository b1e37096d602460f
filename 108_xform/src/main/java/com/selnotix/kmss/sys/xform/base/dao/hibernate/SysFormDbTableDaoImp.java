/*
 * Saves a table definition together with the child tables returned by getFdTables. It copies the
 * parent's creation time and creator onto each child so the children match the parent, then
 * delegates the save or update to BaseDaoImp.
 */
package com.selnotix.kmss.sys.xform.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormDbTableDao;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class SysFormDbTableDaoImp extends BaseDaoImp implements ISysFormDbTableDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		SysFormDbTable main = (SysFormDbTable)modelObj;
		// Children are stamped only when the parent's time was null. If the caller had already set
		// it, each child keeps whatever time it already holds.
		if(main.getDocCreateTime() == null) {
			main.setDocCreateTime(new Date());
			for(SysFormDbTable sub: main.getFdTables()) {
				sub.setDocCreateTime(main.getDocCreateTime());
			}
		}
		// The creator follows the same rule: the current user is set on the parent and copied to
		// each child only inside this branch.
		if(main.getDocCreator() == null) {
			main.setDocCreator(UserUtil.getUser());
			for(SysFormDbTable sub: main.getFdTables()) {
				sub.setDocCreator(main.getDocCreator());
			}
		}
		return super.add(modelObj);
	}
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		SysFormDbTable main = (SysFormDbTable)modelObj;
		// On update, the parent's time and creator always overwrite each child's values, so any
		// child present at this point takes them on. getFdTables must not be null here.
		for(SysFormDbTable sub: main.getFdTables()) {
			sub.setDocCreateTime(main.getDocCreateTime());
		}
		for(SysFormDbTable sub: main.getFdTables()) {
			sub.setDocCreator(main.getDocCreator());
		}
		super.update(modelObj);
	}

}
