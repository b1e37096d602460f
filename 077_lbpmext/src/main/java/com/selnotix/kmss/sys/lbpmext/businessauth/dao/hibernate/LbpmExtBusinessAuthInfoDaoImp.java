/*
 * Stores LbpmExtBusinessAuthInfo records through BaseDaoImp after filling in audit fields on the
 * info and on its detail entries. Add sets the info's creation time and creator, and update sets
 * its alteror and alter time. Both then walk fdAuthDetails and stamp a creator and creation time
 * on each detail whose creator is still null, so details added during an edit get stamped while
 * existing ones keep theirs.
 */
package com.selnotix.kmss.sys.lbpmext.businessauth.dao.hibernate;

import com.selnotix.kmss.common.dao.BaseDaoImp;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.lbpmext.businessauth.dao.ILbpmExtBusinessAuthInfoDao;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthDetail;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfo;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.Iterator;

public class LbpmExtBusinessAuthInfoDaoImp extends BaseDaoImp implements
		ILbpmExtBusinessAuthInfoDao {

	@Override
	public String add(IBaseModel modelObj) throws Exception {
		LbpmExtBusinessAuthInfo authInfo = (LbpmExtBusinessAuthInfo) modelObj;
		authInfo.setFdCreateTime(new Date());
		authInfo.setFdCreator(UserUtil.getUser());
		// An empty detail collection skips the loop, and only the info itself is stamped.
		if(!ArrayUtil.isEmpty(authInfo.getFdAuthDetails())) {
			Iterator detailIterator = authInfo.getFdAuthDetails().iterator();
			while(detailIterator.hasNext()) {
				LbpmExtBusinessAuthDetail detail = (LbpmExtBusinessAuthDetail) detailIterator.next();
				// A null creator marks a detail as not yet stamped; with two details where one
				// already has a creator, only the other gets a new time and creator.
				if(detail.getFdCreator()==null) {
					detail.setFdCreateTime(new Date());
					detail.setFdCreator(UserUtil.getUser());
				}
			}
		}
		return super.add(modelObj);
	}

	@Override
	public void update(IBaseModel modelObj) throws Exception {
		LbpmExtBusinessAuthInfo authInfo = (LbpmExtBusinessAuthInfo) modelObj;
		authInfo.setFdAlteror(UserUtil.getUser());
		authInfo.setFdAlterTime(new Date());
		if(!ArrayUtil.isEmpty(authInfo.getFdAuthDetails())) {
			Iterator detailIterator = authInfo.getFdAuthDetails().iterator();
			while(detailIterator.hasNext()) {
				LbpmExtBusinessAuthDetail detail = (LbpmExtBusinessAuthDetail) detailIterator.next();
				if(detail.getFdCreator()==null) {
					detail.setFdCreateTime(new Date());
					detail.setFdCreator(UserUtil.getUser());
				}
			}
		}
		super.update(modelObj);
	}

}
