/*
 * Persists project records through the inherited tree DAO, filling in a missing creator and create
 * time before the insert.
 */
package com.selnotix.kmss.fssc.base.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseTreeDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.fssc.base.dao.IFsscBaseProjectDao;
import com.selnotix.kmss.fssc.base.model.FsscBaseProject;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;

public class FsscBaseProjectDaoImp extends BaseTreeDaoImp implements IFsscBaseProjectDao {

    @Override
    public String add(IBaseModel modelObj) throws Exception {
        FsscBaseProject fsscBaseProject = (FsscBaseProject) modelObj;
        // Defaults apply only to null fields, so a creator or time set by the caller is kept as
        // given.
        if (fsscBaseProject.getDocCreator() == null) {
            fsscBaseProject.setDocCreator(UserUtil.getUser());
        }
        if (fsscBaseProject.getDocCreateTime() == null) {
            fsscBaseProject.setDocCreateTime(new Date());
        }
        return super.add(fsscBaseProject);
    }
}
