/*
 * Listens for application events, and when a workflow-finish event arrives for a document base
 * info, it marks that document's integral detail rows as effective. It runs two native SQL updates
 * on the current Hibernate session, one on the target detail table and one on the person detail
 * table. Both updates set the status to 1 and the creation time to now, keyed by fd_target equal
 * to the document id.
 */
package com.selnotix.kmss.kms.integral.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.service.BaseCoreOuterServiceImp;
import com.selnotix.kmss.sys.doc.model.SysDocBaseInfo;
import com.selnotix.kmss.sys.workflow.interfaces.Event_SysFlowFinish;

import java.util.Date;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

public class KmsIntegralDocPublishCoreServiceImp extends BaseCoreOuterServiceImp implements ApplicationListener{
    /**
     * log
     */
    Log logger = LogFactory.getLog(KmsIntegralDocPublishCoreServiceImp.class);

    private IBaseDao baseDao;
    
    public void setBaseDao(IBaseDao baseDao) {
        this.baseDao = baseDao;
    }

    public void onApplicationEvent(ApplicationEvent event) { 
        if (event == null)
            return;
        Object obj = event.getSource();
        // event.source与具体的事件相关
        if (!(obj instanceof com.selnotix.kmss.sys.doc.model.SysDocBaseInfo))
            return;
        if(event instanceof Event_SysFlowFinish){
            SysDocBaseInfo docBaseInfo = (SysDocBaseInfo) obj;
            updateStatus(docBaseInfo.getFdId());
        }
    }
    
    private void updateStatus(String id){
 	    Session session = this.baseDao.getHibernateSession();
	    String target_sql = "update kms_integral_target_detail set fd_status=1,doc_create_time=:docCreateTime where fd_target=:docId";
	    // Each statement takes its own new Date(), so the two tables can get slightly different
	    // timestamps; rows whose fd_target does not match are left untouched.
	    session.createSQLQuery(target_sql).setString("docId", id).setTimestamp("docCreateTime", new Date()).executeUpdate(); 
	    String person_sql = "update kms_integral_person_detail set fd_status=1,doc_create_time=:docCreateTime  where fd_target=:docId";
	    session.createSQLQuery(person_sql).setString("docId", id).setTimestamp("docCreateTime", new Date()).executeUpdate();
   }
}
