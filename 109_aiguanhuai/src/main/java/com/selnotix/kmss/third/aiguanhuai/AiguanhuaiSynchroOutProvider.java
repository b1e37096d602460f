/*
 * Pushes organisation changes to a remote service as part of a scheduled job. synchro reads the
 * config and stops early unless the enable flag is the text "true". It then builds a poster and
 * turns each change list into a map keyed by fdId. For each map it sends departments and then
 * persons in batches of up to ten, and finally removes the local cache entry for every element in
 * the three maps. The job and org contexts live in fields only for one synchro call, and any
 * exception ends the run and is logged to the job rather than rethrown.
 */
package com.selnotix.kmss.third.aiguanhuai;

import com.selnotix.kmss.sys.oms.out.interfaces.IOMSSynchroOutContext;
import com.selnotix.kmss.sys.oms.out.interfaces.IOMSSynchroOutProvider;
import com.selnotix.kmss.sys.oms.out.interfaces.OrgElementContext;
import com.selnotix.kmss.sys.oms.out.interfaces.OrgPersonContext;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.third.aiguanhuai.config.AiguanhuaiConfig;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class AiguanhuaiSynchroOutProvider implements IOMSSynchroOutProvider{
	private final Log logger = LogFactory.getLog(AiguanhuaiSynchroOutProvider.class);
	private SysQuartzJobContext jobContext;
	private IOMSSynchroOutContext orgContext;
	private ISysOrgCoreService sysOrgCoreService = null;
	/**
	 * Created fresh on each synchro call from the configured flag and key. The private postData
	 * relies on it, so batches can only be sent after synchro has set it.
	 */
	private AiguanhuaiSynchroOutPoster poster = null;

	public void setSysOrgCoreService(ISysOrgCoreService sysOrgCoreService) {
		this.sysOrgCoreService = sysOrgCoreService;
	}
	
	public void synchro(IOMSSynchroOutContext orgContext,
			SysQuartzJobContext jobContext) throws Exception {
		this.orgContext = orgContext;
		this.jobContext = jobContext;
		try {
			//获取配置文件中的内容
			AiguanhuaiConfig config = new AiguanhuaiConfig();
			String uniqueFlag = config.getUniqueFlag();
			String hmacKey = config.getHmacKey();
			String aiguanhuaiEnable = config.getAiguanhuaiEnable();
			if (!"true".equals(aiguanhuaiEnable)) {
				this.jobContext.logMessage("没有启用爱关怀组织架构接出！");
				return;
			}			
			poster = new AiguanhuaiSynchroOutPoster(uniqueFlag,hmacKey);
			long startTime = System.currentTimeMillis();
			// All three maps are built before anything is sent, and they are sent in add, update,
			// delete order. Cache entries are removed only after every send succeeds, because an
			// exception jumps straight to the catch block.
			Map<String,OrgElementContext> mapAdds = 
					this.getMapElements(orgContext.getAddOrgElements());
			Map<String,OrgElementContext> mapUpdates = 
					this.getMapElements(orgContext.getUpdateOrgElements());
			Map<String,OrgElementContext> mapDeletes = 
					this.getMapElements(orgContext.getUpdateOrgElements());
			
			this.addOrgs(mapAdds);
			this.updateOrgs(mapUpdates);
			this.deleteOrgs(mapDeletes);
			
			deleteCache(mapAdds.values().toArray(new OrgElementContext[0]));
			deleteCache(mapUpdates.values().toArray(new OrgElementContext[0]));
			deleteCache(mapDeletes.values().toArray(new OrgElementContext[0]));
			
			// Elapsed time uses integer division, so 2500 ms is reported as "2 s".
			this.jobContext.logMessage(ResourceUtil.getString("aiguanhuai.hint.syn",
					"third-aiguanhuai") +
					(System.currentTimeMillis() - startTime) / 1000 + " s");
		} catch (Exception e) {
			this.jobContext.logError(e);
		} finally {
			// Because the contexts are cleared here, deleteCache would fail on a null orgContext
			// if called outside a running synchro.
			this.orgContext = null;
			this.jobContext = null;
		}
		
	}
	
	private void deleteCache(OrgElementContext[] elements) throws Exception{
		for(int i=0;i<elements.length;i++){
			this.orgContext.deleteLocalOMSCache(elements[i].getFdId());
		}
	}
	
	/**
	 * 将list转化为map
	 */
	private Map<String, OrgElementContext> getMapElements(List orgElements) {
		// Persons whose login name is admin, everyone or anonymous are left out. Every other
		// element is stored under its fdId, so a repeated id keeps the later entry. Each element
		// must be an OrgElementContext, or the cast throws.
		Map<String, OrgElementContext> result = new HashMap<String, OrgElementContext>();
		for (int i = 0; i < orgElements.size(); i++) {
			if (orgElements.get(i) instanceof OrgPersonContext) {
				OrgPersonContext personContext = (OrgPersonContext) orgElements
						.get(i);
				String personLoginNameString = personContext.getFdLoginName();
				if ("admin".equals(personLoginNameString)
						|| "everyone".equals(personLoginNameString)
						|| "anonymous".equals(personLoginNameString)) {
					continue;
				}
			}
			result.put(((OrgElementContext) orgElements.get(i)).getFdId(),
					(OrgElementContext) orgElements.get(i));
		}
		return result;
	}

	
	/**
	 * Keeps elements whose org type equals 1 or 2. Order follows the HashMap iteration, not the
	 * original list.
	 */
	private List<OrgElementContext> getDepts(Map<String, OrgElementContext> mapOrgs) {
		List<OrgElementContext> deptsList = new ArrayList<OrgElementContext>();

		Iterator iter = mapOrgs.keySet().iterator();
		String key = null;
		OrgElementContext orgCtx = null;
		while (iter.hasNext()) {
			key = (String) iter.next();
			orgCtx = mapOrgs.get(key);
			if ((orgCtx.getFdOrgType().equals(1))||(orgCtx.getFdOrgType().equals(2)))/*部门或机构*/
				deptsList.add(orgCtx);
		}
		return deptsList;
	}

	/**
	 * Type 8 elements are reloaded by fdId through sysOrgCoreService to get the full person
	 * fields. A lookup error is logged and does not stop the loop.
	 */
	private List<SysOrgPerson> getPersons(Map<String, OrgElementContext> mapOrgs) {
		List<SysOrgPerson> listPersons = new ArrayList<SysOrgPerson>();

		Iterator iter = mapOrgs.keySet().iterator();
		String key = null;
		OrgElementContext orgCtx = null;
		SysOrgPerson orgPerson = null;
		while (iter.hasNext()) {
			key = (String) iter.next();
			orgCtx = mapOrgs.get(key);
			if (orgCtx.getFdOrgType().equals(8))/*人员*/{
				try {
					orgPerson = (SysOrgPerson) sysOrgCoreService.findByPrimaryKey(
									key, SysOrgPerson.class, true);
				} catch (Exception e) {
					logger.error("error,fdId:" + key, e);
				}
				listPersons.add(orgPerson);
			}
		}
		return listPersons;
	}
	
	/**
	 * One JSON object is reused for every batch. A fresh ID is added as code before each post,
	 * then the data array is cleared and code discarded. A batch goes out at ten items or when the
	 * iterator runs out, so 23 departments are sent as 10, 10 and 3. An empty list sends nothing.
	 */
	private void omsDeptsToAiguanhuai(List<OrgElementContext> depts) throws Exception{
		JSONObject jsonPostData = new JSONObject();
		jsonPostData.accumulate("type", "department");
		jsonPostData.accumulate("data", new JSONArray());
		JSONObject jsonDept = null;
		int tempCount = 0;
		Iterator<OrgElementContext> tempIterator = depts.iterator();
		OrgElementContext dept = null;
		while (tempIterator.hasNext()) {
			tempCount++;
			dept = tempIterator.next();
			jsonDept = new JSONObject();
			jsonDept.accumulate("department_id", dept.getFdId());
			jsonDept.accumulate("department_name", dept.getFdName());
			jsonDept.accumulate("status", dept.getFdIsAvailable()==true?1:0);
			// Elements without a parent send "0" as parent_id. Status is 1 when available and 0
			// otherwise.
			jsonDept.accumulate("parent_id", dept.getFdParent()!=null?dept.getFdParent().getFdId():"0");
			jsonPostData.getJSONArray("data").add(jsonDept);
			if (tempCount == 10 || (tempCount < 10 && !tempIterator.hasNext())) {
				jsonPostData.accumulate("code", IDGenerator.generateID());
				this.postData(jsonPostData);
				jsonPostData.getJSONArray("data").clear();
				jsonPostData.discard("code");
				tempCount = 0;
			}
		}
	}
	
	private void omsPersonsToAiguanhuai(List<SysOrgPerson> persons) throws Exception{
		JSONObject jsonPostData = new JSONObject();
		jsonPostData.accumulate("type", "person");
		jsonPostData.accumulate("data", new JSONArray());
		JSONObject jsonPerson = null;
		int tempCount = 0;
		Iterator<SysOrgPerson> tempIterator = persons.iterator();
		SysOrgPerson person = null;
		while (tempIterator.hasNext()) {
			tempCount++;
			person = tempIterator.next();
			jsonPerson = new JSONObject();
			jsonPerson.accumulate("user_id", person.getFdId());
			jsonPerson.accumulate("account", person.getFdLoginName());
			jsonPerson.accumulate("real_name", person.getFdName());
			// "M" maps to 0; any other value, including null, maps to 1.
			jsonPerson.accumulate("sex", "M".equals(person.getFdSex())?0:1);
			jsonPerson.accumulate("email", person.getFdEmail());
			jsonPerson.accumulate("mobile", person.getFdMobileNo());
			jsonPerson.accumulate("status", person.getFdIsAvailable()==true?1:0);
			jsonPerson.accumulate("department_id", person.getFdParent()!=null?person.getFdParent().getFdId():"0");
			jsonPostData.getJSONArray("data").add(jsonPerson);
			if (tempCount == 10 || (tempCount < 10 && !tempIterator.hasNext())) {
				jsonPostData.accumulate("code", IDGenerator.generateID());
				this.postData(jsonPostData);
				jsonPostData.getJSONArray("data").clear();
				jsonPostData.discard("code");
				tempCount = 0;
			}
		}
	}
	
	/**
	 * A reply with status 0 becomes an exception carrying its error_code, which aborts the
	 * remaining batches and the rest of synchro. A reply with no status key makes getInt throw.
	 */
	private void postData(JSONObject jsonPostData) throws Exception{	
		JSONObject returnJson = poster.postData(jsonPostData);
		if(returnJson.getInt("status")==0){
			throw new Exception(ResourceUtil.getString("aiguanhuai.hint.omserrorcode",
					"third-aiguanhuai")+ returnJson.getInt("error_code"));
		}
	}
	
	/**
	 * Within each map, departments are sent before persons.
	 */
	private void addOrgs(Map<String, OrgElementContext> orgs)
			throws Exception {
		List<OrgElementContext> depts = getDepts(orgs);
		omsDeptsToAiguanhuai(depts);
		List<SysOrgPerson> persons = getPersons(orgs);
		omsPersonsToAiguanhuai(persons);
	}

	/**
	 * Uses the same department and person path as addOrgs. Each record's status field comes from
	 * fdIsAvailable.
	 */
	private void updateOrgs(Map<String, OrgElementContext> orgs)
			throws Exception {
		List<OrgElementContext> depts = getDepts(orgs);
		omsDeptsToAiguanhuai(depts);
		List<SysOrgPerson> persons = getPersons(orgs);
		omsPersonsToAiguanhuai(persons);
		
	}

	private void deleteOrgs(Map<String, OrgElementContext> orgs)
			throws Exception {
		List<OrgElementContext> depts = getDepts(orgs);
		omsDeptsToAiguanhuai(depts);
		List<SysOrgPerson> persons = getPersons(orgs);
		omsPersonsToAiguanhuai(persons);
		
	}
	
}
