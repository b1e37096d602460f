/*
 * Enables or disables audit-show records and checks whether a name is already taken. The array
 * form of updatedisable calls the single-record form for each id. That form loads the record,
 * picks the new fd_isEnabled value (1 or 0), fills an operation-log entry when logging is allowed,
 * and then writes the flag with a native SQL update. valiName runs an HQL query on fdName.
 */
package com.selnotix.kmss.sys.xform.base.service.controls.auditshow.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.xform.base.model.controls.auditshow.SysXformAuditshow;
import com.selnotix.kmss.sys.xform.base.service.controls.auditshow.ISysXformAuditshowService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.List;

import org.hibernate.SQLQuery;

public class SysXformAuditshowServiceImp extends ExtendDataServiceImp implements ISysXformAuditshowService {

	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.base.service.controls.auditshow.ISysXformAuditshowService#updatedisable(java.lang.String[], java.lang.String)
	 */
	@Override
	public void updatedisable(String[] ids, String type) throws Exception {
		 // Each id is handled on its own with the same type, so a record already in the requested
		 // state is skipped without stopping the rest.
		 for (String id : ids) {
	            updatedisable(id, type);
	     }
	}
	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.base.service.controls.auditshow.ISysXformAuditshowService#updatedisable(java.lang.String, java.lang.String)
	 */
	@Override
	public void updatedisable(String id, String type) throws Exception {
		 SysXformAuditshow auditshow = (SysXformAuditshow) this.findByPrimaryKey(id);
	     // With a type given, nothing is done when the stored flag already matches: flag 1 with
	     // "enabled" or flag 0 with "disable" returns early, so no update or log entry is made.
	     if (StringUtil.isNotNull(type)
	                && (auditshow.getFdIsenabled() == 1 && type
	                        .equals("enabled") || auditshow.getFdIsenabled() == 0
	                        && type.equals("disable"))) {
	            return;
	     }
	     String sql = "update sys_xform_auditshow set fd_isEnabled = ? where fd_id = ?";
	     SQLQuery q = getBaseDao().getHibernateSession().createSQLQuery(sql);
	     // A non-empty type picks the value directly: only "enabled" gives 1 and any other text
	     // gives 0. An empty type flips the stored flag, so a record at 1 becomes 0 and one at 0
	     // becomes 1.
	     int opType = 0;
	     if (StringUtil.isNotNull(type)) {
	            if (type.equals("enabled")) {
	                opType = 1;
	            } else {
	                opType = 0;
	            }
	     } else {
	            if (auditshow.getFdIsenabled() == 1) {
	                opType = 0;
	            } else {
	                opType = 1;
	            }
	     }
	     q.setParameter(0, opType);
	     q.setParameter(1, id);
	     
	     // The log entry is filled before executeUpdate runs. The single-record action name is
	     // checked first, and the batch name only when that is not allowed. Only the single form
	     // sets an enabled or disabled event type.
	     if(UserOperHelper.allowLogOper("updatedisable", SysXformAuditshow.class.getName())){
	    	 if(opType==1){
	    		 UserOperHelper.setEventType(ResourceUtil.getString("sysXformAuditshow.enabled","sys-xform-base"));
	    	 } else{
	    		 UserOperHelper.setEventType(ResourceUtil.getString("sysXformAuditshow.disable","sys-xform-base"));
	    	 }
			 UserOperContentHelper.putUpdate(auditshow);
			 UserOperHelper.setModelNameAndModelDesc(com.selnotix.kmss.sys.xform.base.model.controls.auditshow.SysXformAuditshow.class.getName());
		 }else if(UserOperHelper.allowLogOper("multiupdatedisable", SysXformAuditshow.class
	                .getName())){
	    		UserOperContentHelper.putUpdate(auditshow);
	    		UserOperHelper.setModelNameAndModelDesc(com.selnotix.kmss.sys.xform.base.model.controls.auditshow.SysXformAuditshow.class.getName());
		 }
	     q.executeUpdate();
	}
	/* (non-Javadoc)
	 * @see com.selnotix.kmss.sys.xform.base.service.controls.auditshow.ISysXformAuditshowService#valiName(java.lang.String)
	 */
	@Override
	public boolean valiName(String fdName) throws Exception {
		 HQLInfo info = new HQLInfo();
	     info.setSelectBlock("fdId");
	     info.setWhereBlock("fdName=:fdName");
	     info.setParameter("fdName", fdName);
	     // An empty result means the name is unused, so an empty list gives true and any match
	     // gives false.
	     List<String> fdId = this.findList(info);
	     if (ArrayUtil.isEmpty(fdId)) {
	            return true;
	     }
	     return false;
	}
	
	

}
