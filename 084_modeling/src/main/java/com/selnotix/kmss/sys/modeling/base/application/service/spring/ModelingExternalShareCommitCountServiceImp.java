/*
 * Stores per-template share commit-count records and increments them. The delete hooks find
 * records through a left join on their template: deleteByAppModel matches one template, and
 * deleteByApplication matches every template of an application. Each match is deleted one at a
 * time. addCommitCount adds one to a record's count through a single HQL update on the DAO's
 * current session and returns how many rows changed.
 */
package com.selnotix.kmss.sys.modeling.base.application.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.authentication.token.server.service.ISysTokenAnonymousService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalShare;
import com.selnotix.kmss.sys.modeling.base.application.model.ModelingExternalShareCommitCount;
import com.selnotix.kmss.sys.modeling.base.application.service.IModelingExternalShareCommitCountService;
import com.selnotix.kmss.sys.modeling.base.formDesign.model.ModelingAutomaticFill;
import com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel;
import com.selnotix.kmss.sys.modeling.base.util.SysModelingUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;

/**
 * 表单分享提交次数
 */
public class ModelingExternalShareCommitCountServiceImp extends ExtendDataServiceImp
        implements IModelingExternalShareCommitCountService {
	private ISysTokenAnonymousService sysTokenAnonymousService;
	  /**
	   * Fetched by name from the Spring context on first use and cached in the field afterwards.
	   */
	  public ISysTokenAnonymousService getSysTokenAnonymousService() {
	        if (sysTokenAnonymousService == null) {
	            sysTokenAnonymousService = (ISysTokenAnonymousService) SpringBeanUtil.getBean("sysTokenAnonymousService");
	        }
	        return sysTokenAnonymousService;
	    }

		/**
		 * Builds a new ModelingExternalShare stamped with the current time and user, then passes
		 * it with the request context to SysModelingUtil.initModelFromRequest.
		 */
		public IBaseModel initBizModelSetting(RequestContext requestContext)
				throws Exception {
	    	ModelingExternalShare modelingExternalShare = new ModelingExternalShare();
			modelingExternalShare.setDocCreateTime(new Date());
			modelingExternalShare.setDocCreator(UserUtil.getUser());
			SysModelingUtil.initModelFromRequest(modelingExternalShare, requestContext);
			return modelingExternalShare;
		}

	    /**
	     * Loads every record whose template id matches and deletes each through this service's
	     * delete. A template with no records leaves the list empty and deletes nothing.
	     */
	    @Override
	    public void deleteByAppModel(ModelingAppModel model) throws Exception {
	        HQLInfo hqlInfo = new HQLInfo();
	        hqlInfo.setJoinBlock("left join modelingExternalShareCommitCount.fdModel fdModel ");
	        hqlInfo.setWhereBlock("fdModel.fdId = :modelId");
	        hqlInfo.setParameter("modelId", model.getFdId());
	        List<IBaseModel> records = findList(hqlInfo);
	        for (int i = 0; i < records.size(); i++) {
	        	delete(records.get(i));
	        }
	    }

	    /**
	     * Returns an empty array whatever ids are given.
	     */
	    @Override
	    public JSONArray checkDelete(String[] ids) throws Exception {
	        return new JSONArray();
	    }

	    @Override
	    public JSONObject checkDelete(IBaseModel modelObj) throws Exception {
	        return new JSONObject();
	    }

	    /**
	     * Matches records through the template's application id, so records of every template in
	     * that application are removed.
	     */
	    @Override
	    public void deleteByApplication(String fdId) throws Exception {
	        HQLInfo hqlInfo = new HQLInfo();
	        hqlInfo.setJoinBlock("left join modelingExternalShareCommitCount.fdModel fdModel ");
	        hqlInfo.setWhereBlock("fdModel.fdApplication.fdId = :fdAppId");
	        hqlInfo.setParameter("fdAppId", fdId);
	        List<ModelingAutomaticFill> modelList = this.findList(hqlInfo);
	        for (int i = 0; i < modelList.size(); i++) {
	            this.delete(modelList.get(i));
	        }
	    }

	    @Override
		public Integer addCommitCount(String fdId) {
	    	String hql = "update " + ModelingExternalShareCommitCount.class.getName()
                    + " modelingExternalShareCommitCount set modelingExternalShareCommitCount.fdCommitCount = modelingExternalShareCommitCount.fdCommitCount + 1"
                            + " where modelingExternalShareCommitCount.fdId = :fdId";
	    	
	    	// Hibernate's executeUpdate requires an active transaction. The bulk update also
	    	// bypasses the session cache, so an entity already loaded keeps its old count.
	    	Query query = this.getBaseDao().getSession().createQuery(hql);
	    	query.setParameter("fdId", fdId);
	    	return query.executeUpdate();
		}
}
