/*
 * Stores memo records through the base DAO, defaulting creator and creation time on insert.
 */
package com.selnotix.kmss.fssc.mobile.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.mobile.dao.IFsscMobileNoteDao;
import com.selnotix.kmss.fssc.mobile.model.FsscMobileNote;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscMobileNoteDaoImp extends BaseDaoImp implements IFsscMobileNoteDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		FsscMobileNote fsscMobileNote = (FsscMobileNote) modelObj;
		// Only null values are replaced, with the current user and time, so values already on the
		// model survive the insert.
		if (fsscMobileNote.getDocCreator() == null) {
			fsscMobileNote.setDocCreator(UserUtil.getUser());
		}
		if (fsscMobileNote.getDocCreateTime() == null) {
			fsscMobileNote.setDocCreateTime(new Date());
		}
		return super.add(fsscMobileNote);
	}
	
}
