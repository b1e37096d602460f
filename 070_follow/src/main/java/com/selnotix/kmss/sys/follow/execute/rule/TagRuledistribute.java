/*
 * Matches documents to tag follow rules and removes tag rules when a tag is deleted. handle works
 * only for tag-bearing models. For each cached tag config, it loads the document's tag records and
 * adds the config once for each relation whose tag name equals the config's trimmed follow name.
 * update never acts on any model, and delete clears related rows and then the configs for a
 * deleted tag.
 */
package com.selnotix.kmss.sys.follow.execute.rule;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.tag.interfaces.ISysTagMainModel;
import com.selnotix.kmss.sys.tag.model.SysTagMain;
import com.selnotix.kmss.sys.tag.model.SysTagMainRelation;
import com.selnotix.kmss.sys.tag.model.SysTagTags;
import com.selnotix.kmss.sys.tag.service.ISysTagMainService;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;

public class TagRuledistribute  extends  AbstractRuleDistribute {
	
	Log logger = LogFactory.getLog(TagRuledistribute.class);
	
	ISysTagMainService sysTagMainService = null;
	public void setSysTagMainService(ISysTagMainService sysTagMainService) {
		this.sysTagMainService = sysTagMainService;
	}
	
	private IBaseDao baseDao = null;

	public void setBaseDao(IBaseDao baseDao) {
		this.baseDao = baseDao;
	}

	@Override
	protected String filterRuleType() {
		return "tag";
	}

	@Override
	public List<SysFollowPersonConfig> handle(BaseModel model) {
		List<SysFollowPersonConfig> configs = new ArrayList<SysFollowPersonConfig>(); 
		List<SysFollowPersonConfig> configRules = this
				.getFollowConfig();
		if (configRules == null) {
			return configs;
		}
		// A document that carries no tags falls through and gets an empty list.
		if (model instanceof ISysTagMainModel) {
			for(SysFollowPersonConfig config : configRules){
				try {
					List<SysTagMain> coreModels = sysTagMainService.getCoreModels(model,
					null);
					
					if(coreModels != null &&coreModels.size()>0){
						// Only the first tag record is examined.
						SysTagMain tagMain = coreModels.get(0);
						List<SysTagMainRelation> list = tagMain.getSysTagMainRelationList();
						
						for(SysTagMainRelation tagRelation : list){
							// The comparison trims only the config side and is case-sensitive.
							if(config.getFdFollowName().trim().equals(tagRelation.getFdTagName())){
								configs.add(config);
							}
						}
					}
				} catch (Exception e) {
					logger.error("订阅标签出现错误");
					e.printStackTrace();
				}
			}
			return configs;
		}
		
		return configs;
	}

	@Override
	public boolean update(IBaseModel model) throws Exception {
		// Returns false for every model, so nothing is synced when a tag is updated.
		return false;
	}

	@Override
	public boolean delete(IBaseModel model) throws Exception {
		// Only SysTagTags instances trigger the cleanup, which finds rows by the tag's id stored
		// in fd_follow_id.
		if (!SysTagTags.class.isAssignableFrom(model.getClass()) ) {
			return false;
		}
		String sql =  "delete from sys_follow_person_doc_related where exists "
				+"(select * from  sys_follow_person_config where sys_follow_person_config.fd_id = sys_follow_person_doc_related.follow_config_id "
				+" and sys_follow_person_config.fd_follow_id =:fdFollowId)";
		Query query = baseDao.getHibernateSession().createSQLQuery(sql).setParameter("fdFollowId", model.getFdId());
		query.executeUpdate();
		query = baseDao.getHibernateSession().createSQLQuery(sql).setParameter("fdFollowId", model.getFdId());
		sql = "delete from sys_follow_person_config where fd_follow_id =:fdFollowId";
		query = baseDao.getHibernateSession().createSQLQuery(sql).setParameter("fdFollowId", model.getFdId());
		query.executeUpdate();
		return true;
	}
}
