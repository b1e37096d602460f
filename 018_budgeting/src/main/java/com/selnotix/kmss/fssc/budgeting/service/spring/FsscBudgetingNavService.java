/*
 * Builds the data for a budgeting navigation page, keyed on the request parameter queryFlag, as a
 * list whose first entry always holds the budgeting type switch. For "scheme" it appends one entry
 * per available budget scheme. For "org" it loads the scheme named by fdSchemeId and appends one
 * "orglist" tree of JSON nodes with tid, name, url and childlist. Depending on the scheme's
 * dimension, the tree is either cost centers under companies under company groups, or organisation
 * elements of type 1 or 2. Trees are built bottom-up from queries ordered deepest level first, so
 * each node is finished before its parent is seen.
 */
package com.selnotix.kmss.fssc.budgeting.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.fssc.base.model.FsscBaseBudgetScheme;
import com.selnotix.kmss.fssc.base.service.IFsscBaseBudgetSchemeService;
import com.selnotix.kmss.fssc.base.util.FsscBaseUtil;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Query;

/**
 * Serves XML/JSON data requests through getDataList; every scheme and tree query goes through the
 * injected scheme service and its Hibernate session.
 */
public class FsscBudgetingNavService extends ExtendDataServiceImp implements IXMLDataBean{

	/**
	 * Used both for scheme lookups and, through getBaseDao(), as the source of the raw Hibernate
	 * session for the cost center, company, group and org element queries.
	 */
	protected IFsscBaseBudgetSchemeService fsscBaseBudgetSchemeService;

	/**
	 * Injection point for the scheme service; a null argument is replaced by a bean lookup by
	 * name, so the field is set either way.
	 */
	public void setFsscBaseBudgetSchemeService(
			IFsscBaseBudgetSchemeService fsscBaseBudgetSchemeService) {
		if(fsscBaseBudgetSchemeService == null){
			fsscBaseBudgetSchemeService = (IFsscBaseBudgetSchemeService) SpringBeanUtil.getBean(
							"fsscBaseBudgetSchemeService");
		}
		this.fsscBaseBudgetSchemeService = fsscBaseBudgetSchemeService;
	}

	/**
	 * Returns a raw list whose element 0 is {type}; element 1 onward is either one {name,id} map
	 * per scheme or a single {orglist} map. Any other queryFlag returns just the type entry.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		List rtnList = new ArrayList();
		String queryFlag = requestInfo.getParameter("queryFlag");
		String fdBudgetingType = FsscBaseUtil.getSwitchValue("fdBudgetingType");
		HashMap mp = new HashMap();
		// An unset or empty switch reports "0" here, but the URL branches below test the raw
		// switch value, so they add no url key in that case.
		mp.put("type", fdBudgetingType != null && !fdBudgetingType.equals("") ? fdBudgetingType : "0");
		rtnList.add(mp);
		HQLInfo hqlInfo = new HQLInfo();
		// Only schemes with fdIsAvailable true are listed, in whatever order findList returns
		// them.
		if("scheme".equals(queryFlag)){
			StringBuilder where = new StringBuilder();
			where.append(" fsscBaseBudgetScheme.fdIsAvailable=:fdIsAvailable");
			hqlInfo.setWhereBlock(where.toString());
			hqlInfo.setParameter("fdIsAvailable", true);
			List<FsscBaseBudgetScheme> schemeList = fsscBaseBudgetSchemeService.findList(hqlInfo);
			for (FsscBaseBudgetScheme scheme : schemeList) {
				HashMap map = new HashMap();
				map.put("name", scheme.getFdName());
				String value = scheme.getFdId();
				// The scheme id gets a "|11" suffix when isContain matches "11;" in the dimension
				// string, else "|4" when it matches "4;", else no suffix. The ";" appended to the
				// dimension lets the last entry end in a separator too; "11" wins when both match.
				if(FsscCommonUtil.isContain(scheme.getFdDimension() + ";","11;" , ";")){
					value += "|11" ;
				}else if(FsscCommonUtil.isContain(scheme.getFdDimension() + ";","4;" , ";")){
					value += "|4" ;
				}
				map.put("id", value);
				rtnList.add(map);
			}
		}else{
			// The {orglist} entry is still added when fdSchemeId is missing or the dimension
			// matches neither branch; the array is then empty.
			if("org".equals(queryFlag)){
				JSONArray orgData = new JSONArray();
				JSONObject currTemp = new JSONObject();
				JSONObject nextTemp = new JSONObject();
				// lenTemp, currTemp and nextTemp carry the level-by-level state shared by the cost
				// center loop and the org element loop; only one of the two loops runs per
				// request.
				int lenTemp = 0;
				String fdSchemeId = requestInfo.getParameter("fdSchemeId");
				if(StringUtil.isNotNull(fdSchemeId)){					
					FsscBaseBudgetScheme scheme = (FsscBaseBudgetScheme) fsscBaseBudgetSchemeService.findByPrimaryKey(fdSchemeId,null,true);
					String fdDimension = scheme.getFdDimension() + ";";
					// Dimension "4" adds cost centers under companies; dimension "2" alone builds
					// only companies under groups. In both cases comTemp collects buckets keyed by
					// company or group id.
					if(FsscCommonUtil.isContain(fdDimension, "4;" , ";") || FsscCommonUtil.isContain(fdDimension, "2;" , ";")){
						JSONObject comTemp = new JSONObject();
						StringBuilder hql = new StringBuilder();
						if(FsscCommonUtil.isContain(fdDimension, "4;" , ";")){
							hql.append("select t.fdId,t.fdName,t.hbmParent.fdId,length(t.fdHierarchyId),t.fdCompany.fdId from FsscBaseCostCenter t ");
							hql.append(" where t.fdIsAvailable=:fdIsAvailable  ");
							// The restriction to the scheme's own companies is added only when the
							// scheme lists companies. The parameter is set below under the same
							// test because the named parameter exists in the query text only then.
							if(!ArrayUtil.isEmpty(scheme.getFdCompanys())){
								hql.append("and t.fdCompany.fdId in (select s.fdCompanys.fdId from FsscBaseBudgetScheme s where s.fdIsAvailable=:fdIsAvailable and s.fdId=:fdBudgetSchemeId)");
							}
							// Rows come deepest first, by hierarchy id length, so every child row
							// precedes its parent row.
							hql.append("order by length(t.fdHierarchyId) desc");
							Query query = fsscBaseBudgetSchemeService.getBaseDao()
									.getHibernateSession().createQuery(hql.toString())
									.setParameter("fdIsAvailable", true);
							if(!ArrayUtil.isEmpty(scheme.getFdCompanys())){
								query.setParameter("fdBudgetSchemeId", scheme.getFdId());
							}
							List<Object[]> costCenterList = query.list();								
							for (Object[] obj : costCenterList) {
								if (obj.length > 0) {
									// A null hierarchy length counts as 34. Each change of length
									// starts a new level: the previous level's buckets, keyed by
									// parent id, move to nextTemp, and currTemp starts empty.
									// Example: C (len 102, parent B), then B (len 68, parent A),
									// then A (len 34, no parent, company X). C is put in
									// currTemp[B]. At B the level changes, so B's childlist is [C]
									// and currTemp becomes {A:[B]}. At A, A's childlist is [B] and
									// A is filed under X.
									int length = Integer.parseInt(obj[3] != null ? obj[3].toString() : "34");
									if (Math.abs(lenTemp - length) > 0.001) {
										lenTemp = length;
										nextTemp = currTemp;
										currTemp = new JSONObject();
									}
									// Rows without a parent use the key "", which is never stored
									// in currTemp, so their arr holds only this node.
									String fdParentId = obj[2] != null ? String.valueOf(obj[2]) : "";
									JSONArray arr = new JSONArray();
									if (currTemp.containsKey(fdParentId)) {
										arr = currTemp.getJSONArray(fdParentId);
									}
									JSONObject json = new JSONObject();
									json.put("tid", String.valueOf(obj[0]));
									json.put("name", String.valueOf(obj[1]));
									// Cost center URLs carry orgType=2. Switch "2" uses method
									// budgeting, "1" uses budgetingChild and "3" uses
									// budgetingIndependent.
									if(StringUtil.isNotNull(fdBudgetingType)){										
										if("2".equals(fdBudgetingType)){
											json.put("url", requestInfo.getContextPath()
													+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgeting&orgType=2&fdOrgId="
											+ String.valueOf(obj[0]) + "&fdSchemeId=" + fdSchemeId);
										}else if("1".equals(fdBudgetingType)){
											json.put("url", requestInfo.getContextPath()
													+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingChild&orgType=2&fdOrgId="
											+ String.valueOf(obj[0]) + "&fdSchemeId=" + fdSchemeId);
										}else if("3".equals(fdBudgetingType)){
											json.put("url", requestInfo.getContextPath()
													+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingIndependent&orgType=2&fdOrgId="
											+ String.valueOf(obj[0]) + "&fdSchemeId=" + fdSchemeId);
										}									
									}
									// Children are looked up only in the level just above in
									// length, i.e. the nextTemp buckets.
									if(!nextTemp.isEmpty() && nextTemp.containsKey(String.valueOf(obj[0]))){
										json.put("childlist",nextTemp.get(String.valueOf(obj[0])));
									}else{
										json.put("childlist", new JSONArray());
									}
									arr.add(json);
									// A top-level cost center is appended to the bucket of its
									// company id (column 4) in comTemp, where the company loop
									// picks it up.
									if (StringUtil.isNotNull(fdParentId)) {
										currTemp.put(fdParentId, arr);
									} else {	
										JSONArray array = new JSONArray();
										if (comTemp.containsKey(String.valueOf(obj[4]))) {
											array = comTemp.getJSONArray(String.valueOf(obj[4]));
										}
										array.addAll(arr);										
										comTemp.put(String.valueOf(obj[4]), array);
									}
								}
							}
						}	
						// Companies are processed next: each takes its cost center bucket as
						// childlist. Companies with a group are moved into that group's bucket,
						// and companies without a group are stored as finished JSONObject nodes.
						hql = new StringBuilder();
						hql.append("select t.fdId,t.fdName,t.fdGroup.fdId from FsscBaseCompany t ");
						hql.append(" where t.fdIsAvailable=:fdIsAvailable ");
						if(!ArrayUtil.isEmpty(scheme.getFdCompanys())){
							hql.append("and t.fdId in (select s.fdCompanys.fdId from FsscBaseBudgetScheme s where s.fdIsAvailable=:fdIsAvailable and s.fdId=:fdBudgetSchemeId)");
						}						
						Query query = fsscBaseBudgetSchemeService.getBaseDao()
								.getHibernateSession().createQuery(hql.toString())
								.setParameter("fdIsAvailable", true);
						if(!ArrayUtil.isEmpty(scheme.getFdCompanys())){
							query.setParameter("fdBudgetSchemeId", scheme.getFdId());
						}
						List<Object[]> companyList = query.list();
						for (Object[] obj : companyList) {
							String fdId = String.valueOf(obj[0]);
							JSONArray array = new JSONArray();
							JSONObject json = new JSONObject();
							json.put("tid", String.valueOf(obj[0]));
							json.put("name", String.valueOf(obj[1]));
							if(StringUtil.isNotNull(fdBudgetingType)){
								if("2".equals(fdBudgetingType)){
									// Company URLs carry orgType=3. Switch "2" uses budgetingUp,
									// "1" uses budgetingInit and "3" uses budgetingIndependent.
									json.put("url", requestInfo.getContextPath()+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingUp&orgType=3&fdOrgId="+ String.valueOf(obj[0])+ "&fdSchemeId=" + fdSchemeId);
								}else if("1".equals(fdBudgetingType)){
									json.put("url", requestInfo.getContextPath()+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingInit&orgType=3&fdOrgId="+ String.valueOf(obj[0])+ "&fdSchemeId=" + fdSchemeId);
								}else if("3".equals(fdBudgetingType)){
									json.put("url", requestInfo.getContextPath()+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingIndependent&orgType=3&fdOrgId="+ String.valueOf(obj[0])+ "&fdSchemeId=" + fdSchemeId);
								}
							}
							json.put("childlist",comTemp.containsKey(fdId) ? comTemp.getJSONArray(fdId) : new JSONArray());
							array.add(json);
							// The new company goes first in the array, ahead of what the group's
							// bucket already held. Removing the company's own key afterwards drops
							// its consumed cost center bucket. Example: comTemp {X:[A]} with X in
							// group G becomes {G:[X]}.
							if (obj[2] != null) {
								if (comTemp.containsKey(String.valueOf(obj[2]))) {	
									JSONArray tempArr = (JSONArray) comTemp.get(String.valueOf(obj[2]));									
									array.addAll(tempArr);
									comTemp.put(String.valueOf(obj[2]),array);
								} else {
									comTemp.put(String.valueOf(obj[2]), array);
								}
								comTemp.remove(fdId);
							} else {								
								// Storing a JSONObject rather than a JSONArray marks a finished
								// root; the final key scan below relies on this type difference.
								comTemp.put(fdId, json);
							}
						}
						hql = new StringBuilder();
						// Groups also come deepest first, so sub-groups land in their parent's
						// bucket before the parent row is read.
						hql.append("select t.fdId,t.fdName,t.hbmParent.fdId,length(t.fdHierarchyId) from FsscBaseCompanyGroup t");
						hql.append(" where t.fdIsAvailable=:fdIsAvailable order by length(t.fdHierarchyId) desc");
						List<Object[]> groupList = fsscBaseBudgetSchemeService.getBaseDao()
								.getHibernateSession().createQuery(hql.toString())
								.setParameter("fdIsAvailable", true).list();						
						for (Object[] obj : groupList) {
							String fdId = String.valueOf(obj[0]);							
							JSONObject json = new JSONObject();
							json.put("tid", String.valueOf(obj[0]));
							json.put("name", String.valueOf(obj[1]));
							if(StringUtil.isNotNull(fdBudgetingType)){
								if("2".equals(fdBudgetingType)){
									// Group URLs carry orgType=4 and use the same methods as
									// companies.
									json.put("url", requestInfo.getContextPath()+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingUp&orgType=4&fdOrgId="+ String.valueOf(obj[0])+ "&fdSchemeId=" + fdSchemeId);
								}else if("1".equals(fdBudgetingType)){
									json.put("url", requestInfo.getContextPath()+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingInit&orgType=4&fdOrgId="+ String.valueOf(obj[0])+ "&fdSchemeId=" + fdSchemeId);
								}else if("3".equals(fdBudgetingType)){
									json.put("url", requestInfo.getContextPath()+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingIndependent&orgType=4&fdOrgId="+ String.valueOf(obj[0])+ "&fdSchemeId=" + fdSchemeId);
								}
							}
							// A group with companies or sub-groups copies its bucket into its
							// childlist. A group with a parent is appended to the parent's
							// bucket; otherwise it becomes a finished top-level node.
							if (comTemp.containsKey(fdId)) {	
								// The bucket is copied into a new array before the key is removed;
								// a parentless group is then put back under its own id as a
								// finished JSONObject.
								JSONArray arrTemp = new JSONArray();
								arrTemp.addAll(comTemp.getJSONArray(fdId));
								json.put("childlist",arrTemp);
								comTemp.remove(fdId);
								if (obj[2] == null) {
									comTemp.put(fdId, json);
								}
							}else{
								json.put("childlist", new JSONArray());
								// A parentless group with nothing beneath it goes straight into
								// orgData instead of through comTemp.
								if (obj[2] == null) {
									orgData.add(json);
								}
							}
							if (obj[2] != null) {
								String parentId = String.valueOf(obj[2]);
								JSONArray parentArr = comTemp.containsKey(parentId) ? comTemp.getJSONArray(parentId) : new JSONArray();
								parentArr.add(json);
								comTemp.put(parentId, parentArr);
							}
						}						
						// The scan collects only values whose exact class is JSONObject, i.e. the
						// finished roots. Leftover JSONArray buckets, such as cost centers of
						// companies not returned above, are skipped. Order follows comTemp's key
						// iteration.
						Iterator iterator = comTemp.keys();
						String key = "";
						Object temp = null;
						String type = "";
						while (iterator.hasNext()) {
							key = (String) iterator.next();
							temp = comTemp.get(key);
							type = temp.getClass().toString();
							if ("class net.sf.json.JSONObject".equals(type)) {
								orgData.add(comTemp.getJSONObject(key));
							}
						}
					}else if(FsscCommonUtil.isContain(fdDimension, "11;" , ";")
							|| FsscCommonUtil.isContain(fdDimension, "10;" , ";")){
						// Dimensions "11" or "10" (checked only when neither "4" nor "2" matched)
						// build the tree from organisation elements with fdOrgType 1 or 2, using
						// the same deepest-first level technique as the cost centers.
						StringBuilder hql = new StringBuilder();
						hql.append("select t.fdId,t.fdName,t.hbmParent.fdId,length(t.fdHierarchyId),t.fdOrgType from SysOrgElement t where (t.fdOrgType=:org1 or t.fdOrgType=:org2)");
						hql.append(" and t.fdIsAvailable=:fdIsAvailable order by length(t.fdHierarchyId) desc");
						List<Object[]> orgList = fsscBaseBudgetSchemeService.getBaseDao()
								.getHibernateSession().createQuery(hql.toString())
								.setParameter("org1", 1)
								.setParameter("org2", 2)
								.setParameter("fdIsAvailable", true).list();
						
						for (Object[] obj : orgList) {
							if (obj.length > 0) {
								int length = Integer.parseInt(obj[3] != null ? obj[3].toString() : "34");
								if (Math.abs(lenTemp - length) > 0.001) {
									lenTemp = length;
									nextTemp = currTemp;
									currTemp = new JSONObject();
								}
								String fdParentId = obj[2] != null ? String.valueOf(obj[2]) : "";
								JSONArray arr = new JSONArray();
								if (currTemp.containsKey(fdParentId)) {
									arr = currTemp.getJSONArray(fdParentId);
								}
								JSONObject json = new JSONObject();
								json.put("tid", String.valueOf(obj[0]));
								json.put("name", String.valueOf(obj[1]));
								if(StringUtil.isNotNull(fdBudgetingType)){									
									if("2".equals(fdBudgetingType)){
										// Under switch "2", elements of org type 1 get budgetingUp
										// and others get budgeting; under "1", type 1 gets
										// budgetingInit and others get budgetingChild. All of them
										// carry orgType=1.
										if(obj[4] != null && Integer.parseInt(String.valueOf(obj[4])) == 1){
											json.put("url", requestInfo.getContextPath()
													+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingUp&orgType=1&fdOrgId="
											+ String.valueOf(obj[0]) + "&fdSchemeId=" + fdSchemeId);
										}else{
											json.put("url", requestInfo.getContextPath()
													+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgeting&orgType=1&fdOrgId="
											+ String.valueOf(obj[0]) + "&fdSchemeId=" + fdSchemeId);
										}										
									}else if("1".equals(fdBudgetingType)){
										if(obj[4] != null && Integer.parseInt(String.valueOf(obj[4])) == 1){
											json.put("url", requestInfo.getContextPath()
													+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingInit&orgType=1&fdOrgId="
											+ String.valueOf(obj[0]) + "&fdSchemeId=" + fdSchemeId);
										}else{
											json.put("url", requestInfo.getContextPath()
													+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingChild&orgType=1&fdOrgId="
											+ String.valueOf(obj[0]) + "&fdSchemeId=" + fdSchemeId);
										}
									}else if("3".equals(fdBudgetingType)){
										json.put("url", requestInfo.getContextPath()
												+ "/fssc/budgeting/fssc_budgeting_main/fsscBudgetingMain.do?method=budgetingIndependent&orgType=1&fdOrgId="
										+ String.valueOf(obj[0]) + "&fdSchemeId=" + fdSchemeId);
									}									
								}
								if(!nextTemp.isEmpty() && nextTemp.containsKey(String.valueOf(obj[0]))){
									json.put("childlist",nextTemp.get(String.valueOf(obj[0])));
								}else{
									json.put("childlist", new JSONArray());
								}
								arr.add(json);
								// Here parentless elements go straight into orgData, since no
								// company or group level wraps them.
								if (StringUtil.isNotNull(fdParentId)) {
									currTemp.put(fdParentId, arr);
								} else {	
									orgData.add(json);
								}
							}
						}
					}
					
				}
				// orgData is added even when empty.
				HashMap map = new HashMap();
				map.put("orglist", orgData);
				rtnList.add(map);							
			}
		}			
		return rtnList;
	}
}
