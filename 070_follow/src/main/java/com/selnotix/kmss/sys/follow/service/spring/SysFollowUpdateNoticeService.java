/*
 * A scheduled job that notices changes to followed business documents and notifies their
 * followers. notifyFollower pages through follow docs ten at a time and loads each one's business
 * model through the service bean named in the data dictionary. It compares the model's alter time
 * with the time stored on the follow doc. When a stored time exists and differs, doDistribute
 * collects follower configs from every rule bean, and notifyFollowr passes their org elements to
 * the notify service. The stored time is then overwritten. Rule beans are resolved once from
 * PluginUtil and cached in ruleList.
 */
package com.selnotix.kmss.sys.follow.service.spring;

import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.follow.execute.notify.ISysFollowNotifyService;
import com.selnotix.kmss.sys.follow.execute.rule.IRuleDistribute;
import com.selnotix.kmss.sys.follow.model.SysFollowDoc;
import com.selnotix.kmss.sys.follow.model.SysFollowPersonConfig;
import com.selnotix.kmss.sys.follow.service.ISysFollowDocService;
import com.selnotix.kmss.sys.follow.util.PluginUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sunbor.web.tag.Page;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 定时任务，通知已订阅用户文档更新
 */
public class SysFollowUpdateNoticeService {
	 
    private Logger logger = LoggerFactory.getLogger(getClass());
 
    private static final int PER_SIZE = 10;//每次分页取10条数据
 
    private IBaseDao baseDao = null;
    private ISysFollowDocService sysFollowDocService = null;
    private ISysFollowNotifyService sysFollowNotifyService = null;
    private List<IRuleDistribute> ruleList = null;
    public IBaseDao getBaseDao() {
        return baseDao;
    }
 
    public void setBaseDao(IBaseDao baseDao) {
        this.baseDao = baseDao;
    }
    public void setSysFollowDocService(ISysFollowDocService sysFollowDocService) {
        this.sysFollowDocService = sysFollowDocService;
    }
    
    public void setSysFollowNotifyService(
			ISysFollowNotifyService sysFollowNotifyService) {
		this.sysFollowNotifyService = sysFollowNotifyService;
	}

	/**
     * 定时通知订阅者订阅的文档是否有更新<br>
     * 原理：SysFollowDoc表中docAlterTime字段记录文档更新时间。<br>
     * 1、定时分页取出SysFollowDoc表中数据<br>
     * 2、通过fdModelName和fdModelId取相关业务主文档，比较更新时间<br>
     * 3、时间不同时按规则取订阅者，通过通知服务发送消息提醒<br>
     * 4、更新SysFollowDoc表：将新文档更新时间赋值给docAlterTime字段<br>
     *
     */
    public void notifyFollower() {
        logger.warn("定时通知订阅更新给文档分类订阅者");
        
        try {
            Integer totalSize = getTotalSize();
            logger.debug("total=>" + totalSize);
            // The page count rounds up: 25 docs give ceil(2.5) = 3 pages holding 10, 10 and 5
            // rows.
            int pg = (int) Math.ceil(totalSize / (double) PER_SIZE);
            logger.debug("pg=>" + pg);
            for (int k = 0; k < pg; k++) {
                logger.debug("k=>" + k);
                
                // Pages are 1-based, hence k+1, and ordered by fdId. The total was read once
                // beforehand, so the page count does not follow rows added during the run.
                Page page = sysFollowDocService.findPage("","fdId" , k+1, PER_SIZE);
                List<SysFollowDoc> docList = page.getList();
                logger.warn("docList.size()=>"+docList.size());
                for (int i = 0; i < docList.size(); i++) {//分页取10条数据进行比较
					SysFollowDoc doc = docList.get(i);
					try {

						SysDictModel sysDictModel = SysDataDict.getInstance()
								.getModel(doc.getFdModelName());
						// The service bean comes from the dictionary entry for the stored model name.
						// Any exception here skips only this doc; the remaining docs are still checked.
						IBaseService baseService = (IBaseService) SpringBeanUtil
								.getBean(sysDictModel.getServiceBean());
						BaseModel baseModel = (BaseModel) baseService.findByPrimaryKey(doc
								.getFdModelId());
						Object docAlterTime = getPropertyValue("docAlterTime", baseModel);
						// When docAlterTime is null, fdLastModifiedTime is tried instead. If both
						// are null, the doc is neither compared nor updated.
						if (docAlterTime == null) {//少数状况
							docAlterTime = getPropertyValue("fdLastModifiedTime", baseModel);
						}
					
						if (docAlterTime != null) {
							/*
							 * 主文档的时间记录
							 */
							long newTime = ((Timestamp) docAlterTime).getTime();
							// A null stored time means this doc was never compared before. No
							// notice is sent, but the time is still recorded below so the next run
							// has a baseline.
							if (doc.getDocAlterTime() != null) {//首次运行不计入
								/*
								 * 原订阅文档的时间记录
								 */
								long oldTime = doc.getDocAlterTime().getTime();
								// Any difference triggers a notice, including a time earlier than
								// the stored one.
								if (oldTime!=newTime) {
									logger.warn(new StringBuilder("newTime=>").append(newTime).append(",oldTime=>").append(oldTime).toString());
									logger.warn(new StringBuilder("订阅有更新，发送通知=>").append(doc.getFdModelId()).append(",")
											.append(doc.getFdModelName()).toString());
									List<SysFollowPersonConfig> list = doDistribute(baseModel);
									notifyFollowr(doc,list);
								} else {
									logger.debug(new StringBuilder("订阅无更新=>").append(doc.getFdModelId()).append(",")
											.append(doc.getFdModelName()).toString());
								}
							}
							// The time is written even when unchanged, so every doc with a
							// readable time is updated on each run.
							doc.setDocAlterTime(new Date(newTime));
							sysFollowDocService.update(doc);
						}
					} catch (Exception e) {
						logger.error(new StringBuilder("订阅更新通知失败=>").append(doc.getFdModelId()).append(",")
								.append(doc.getFdModelName()).toString(), e);
					}
				}
                logger.debug("第" + k + "次比对操作");
            }
        } catch (Exception e) {
            logger.error("订阅更新通知失败",e);
            e.printStackTrace();
        }
    }

	/**
	 * Counts SysFollowDoc rows with HQL. The flush then writes pending changes, and the clear
	 * detaches every entity loaded in that session.
	 */
	private Integer getTotalSize() {
    	Session session = getBaseDao().getHibernateSession();
    	String sql = "select count(*) from SysFollowDoc";
    	Query query = session.createQuery(sql);
    	int toDelSize = ((Long) query.uniqueResult()).intValue();
    	session.flush();
    	session.clear();
    	return toDelSize;
    }
 
    private Object getPropertyValue(String displayPropery, BaseModel model) {
        Object result = null;
        try {
            result = PropertyUtils.getProperty(model, displayPropery);
        } catch (Exception e) {
        }
        return result;
    }
    
    /**
     * The list is built lazily on the first call from each plugin entry's "bean" name. Later calls
     * reuse it, so rules registered afterwards are not picked up.
     */
    public List<IRuleDistribute> getRuleList(){
    	
		
		if (ruleList==null) {
			ruleList=new ArrayList<IRuleDistribute>();
			List<Map<String,Object>> list=PluginUtil.getAllRules();
			
			for (Map<String, Object> rule:list) {
				ruleList.add((IRuleDistribute)SpringBeanUtil.getBean((String)rule.get("bean")));
			}
		}
		return ruleList;
    }
    
    /**
     * Concatenates each rule's result in rule order, so a person matched by two rules appears
     * twice and may be notified twice.
     */
    public List<SysFollowPersonConfig> doDistribute(BaseModel model) {
    	List<SysFollowPersonConfig> list=new ArrayList<SysFollowPersonConfig>();
		for (IRuleDistribute rule:getRuleList()) {
			list.addAll(rule.handle(model));
		}
		return list;
		
	}
    /**
     * Collects each config's follower in list order. The document passed on is the SysFollowDoc,
     * not the business model.
     */
    public void notifyFollowr(BaseModel followDoc, List<SysFollowPersonConfig> list) {
    	List<SysOrgElement> orgList = new ArrayList<SysOrgElement>();
		for (SysFollowPersonConfig config : list) {
			orgList.add(config.getFollower());
		}
		sysFollowNotifyService.notifyFollower(followDoc, orgList);
	}
}
