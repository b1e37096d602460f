/*
 * Serves the mobile finance screens with JSON built from organization, attachment and bank-city
 * data. Each request-handling method reads its inputs from request parameters (or, for uploads,
 * the request body). It queries through platform services that are looked up on first use, mostly
 * by running HQL on their Hibernate session, and returns a JSONObject, usually with "result" set
 * to "success" or "failure". The organization methods walk the tree by parent ids, so a client can
 * list one level with getOrganizationList and move up with getParentId. Attachments are saved
 * without a document by saveAtt, tied to a document later by updateAtt using the returned fdId,
 * and removed by delAtt through model id and file name.
 */
package com.selnotix.kmss.fssc.mobile.service.spring;

import com.selnotix.kmss.eop.basedata.service.IEopBasedataSwitchService;
import com.selnotix.kmss.fssc.common.util.FsscCommonUtil;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.organization.service.ISysOrganizationStaffingLevelService;
import com.selnotix.kmss.sys.organization.service.ISysOrganizationVisibleService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.io.InputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.query.Query;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FsscMobilePublicService extends ExtendDataServiceImp{

	public Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Each service reference below starts null and is filled from the Spring context by its getter
	 * on first call, then reused; code in this class reaches them only through the getters, so
	 * using a field directly could see null.
	 */
	private ISysOrgElementService sysOrgElementService;
	private ISysOrgCoreService sysOrgCoreService;
	private ISysOrganizationVisibleService sysOrganizationVisibleService;
	protected ISysOrganizationStaffingLevelService sysOrganizationStaffingLevelService;
	private ISysOrgPersonService sysOrgPersonService;
	private ISysAttMainCoreInnerService sysAttMainService;
	private IEopBasedataSwitchService eopBasedataSwitchService;

	/**
	 *组织架构元素Service
	 */
	public ISysOrgElementService getSysOrgElementService() {
		if (sysOrgElementService == null) {
			sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
		}
		return sysOrgElementService;
	}
	/**
	 *组织架构核心Service
	 */
	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}
	/**
	 * sysOrganizationVisibleService
	 */
	public ISysOrganizationVisibleService getSysOrganizationVisibleService() {
		if (sysOrganizationVisibleService == null) {
			sysOrganizationVisibleService = (ISysOrganizationVisibleService) SpringBeanUtil.getBean("sysOrganizationVisibleService");
		}
		return sysOrganizationVisibleService;
	}
	/**
	 *查询人员配置级别信息
	 */
	public ISysOrganizationStaffingLevelService getSysOrganizationStaffingLevelService() {
		if (sysOrganizationStaffingLevelService == null) {
			sysOrganizationStaffingLevelService = (ISysOrganizationStaffingLevelService) SpringBeanUtil.getBean("sysOrganizationStaffingLevelService");
		}
		return sysOrganizationStaffingLevelService;
	}
	/**
	 *组织架构人员基础信息信息Service
	 */
	public ISysOrgPersonService getSysOrgPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}
	
	/**
	 * 附件管理service
	 * @return
	 */
	public ISysAttMainCoreInnerService getSysAttMainService() {
		if(sysAttMainService == null){
			sysAttMainService = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		}
		return sysAttMainService;
	}

	/**
	 * 外部数据插件开关接口
	 * 
	 * @return
	 */
	public IEopBasedataSwitchService getIEopBasedataSwitchService() {
		if (eopBasedataSwitchService == null) {
			eopBasedataSwitchService = (IEopBasedataSwitchService) SpringBeanUtil.getBean("eopBasedataSwitchService");
		}
		return eopBasedataSwitchService;
	}

	/**
	 * 获取组织架构层级关系上级
	 * 
	 * @param request
	 * @return
	 */
	public JSONObject getParentId(HttpServletRequest request) throws Exception{
		JSONObject rtn = new JSONObject();
		String current_id = request.getParameter("parentId");
		String orgType = request.getParameter("orgType");
		// With no parentId the start point comes from the logged-in user: their own id for orgType
		// "person", their parent's id for "dept", or "" when they have no parent.
		if(StringUtil.isNull(current_id)){
			SysOrgPerson user = UserUtil.getUser();
			if("person".equals(orgType)){
				current_id = user.getFdId();
			}else if("dept".equals(orgType)){
				current_id = user.getFdParent() != null ? user.getFdParent().getFdId() : "";
			}
		}
		try {
			// Only available elements match; if none does, rtn still reports success but carries
			// no id, name or parentId.
			String hql = "from com.selnotix.kmss.sys.organization.model.SysOrgElement sysOrgElement where sysOrgElement.fdId=:fdId and fdIsAvailable=:fdIsAvailable ";
			Query query = getSysOrgElementService().getBaseDao().getHibernateSession().createQuery(hql);
			query.setParameter("fdId", current_id);
			query.setParameter("fdIsAvailable", true);
			List list = query.list();
			if(!list.isEmpty()){
				SysOrgElement org = (SysOrgElement) list.get(0);
				if (org != null) {
					rtn.put("id", org.getFdId());
					rtn.put("name", org.getFdName());
					// parentId is "" for an element with no parent.
					rtn.put("parentId", org.getFdParent() != null ? org.getFdParent().getFdId() : "");
				}
			}
			rtn.put("result", "success");
		} catch (Exception e) {
			rtn.put("result", "failure");
			rtn.put("message", "获取组织架构上级发生错误.");
			logger.error("获取组织架构上级发生错误.", e);
		}
		return rtn;
	}
	
	/**
	 * 获取组织架构数据
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public JSONObject getOrganizationList(HttpServletRequest request) throws Exception{
		JSONObject rtn = new JSONObject();
		try{
			JSONArray data = new JSONArray();
			JSONArray listData = new JSONArray();
			JSONObject listObj = new JSONObject();
			
			String fdOrgId = request.getParameter("currentDeptId");
			String disType = request.getParameter("disType");
			String keyword = request.getParameter("keyword");
			String type = request.getParameter("type");
			// disType "0" with no currentDeptId starts from the current user: the user for type
			// "person", the user's parent department for type "dept".
			if("0".equals(disType) && StringUtil.isNull(fdOrgId)){
				SysOrgPerson user = UserUtil.getUser();
				if("person".equals(type)){
					fdOrgId = user.getFdId();
				} else if("dept".equals(type)){
					fdOrgId = user.getFdParent() != null ? user.getFdParent().getFdId() : "";
				}
			}
			// parentFlag stays "1" unless the parentless level is listed below; the keyword search
			// returns before parentFlag is set.
			String parentFlag = "1";
			if(StringUtil.isNotNull(keyword)){
				// The parameter is URL-decoded once more as UTF-8, after the container's own
				// parameter decoding, then wrapped as %keyword% so names containing it anywhere
				// match.
				keyword = URLDecoder.decode(keyword, "UTF-8");
				String hql = "select org from SysOrgElement org where org.fdName like :keyword and org.fdOrgType in(:types) and org.fdIsAvailable=1";
				Query query = getSysOrgElementService().getBaseDao().getHibernateSession().createQuery(hql);
				// Types 1 and 2 are always searched, and 8 is added only for type "person", so a
				// "dept" search never returns people.
				List<Integer> types = new ArrayList<>();
				types.add(Integer.valueOf(1));//机构
				types.add(Integer.valueOf(2));//部门
				if("person".equals(type)) {//人员显示
					types.add(Integer.valueOf(8));//人员
				}
				query.setParameter("keyword", new StringBuilder().append("%").append(keyword).append("%").toString());
				query.setParameterList("types", types);
				List<SysOrgElement> eleList = query.list();
				// Search results carry the fixed heading 搜索结果 in place of a real department name.
				rtn.put("currentDeptName", "搜索结果");
				for(SysOrgElement org : eleList){
					JSONObject eleObj = new JSONObject();
					eleObj.put("id", org.getFdId());
					eleObj.put("avatar", new StringBuilder().append(org.getFdId()).toString()); 
					eleObj.put("name", org.getFdName());
					eleObj.put("parentId", org.getFdParent() != null ? org.getFdParent().getFdId() : "");
					// Types 1 and 2 both map to "dept"; any other type, such as 8, maps to
					// "person".
					eleObj.put("type", org.getFdOrgType() == 1 || org.getFdOrgType() == 2 ? "dept" : "person");
					// childFlag is "1" when findAllChildren, given 2 and a condition excluding the
					// element's own id, returns any row, so the client can tell whether the node
					// has children.
					List childDeptList = getSysOrgCoreService().findAllChildren(org, 2, new StringBuilder().append("sysOrgDept.fdId!='").append(org.getFdId()).append("'").toString());
					eleObj.put("childFlag", ArrayUtil.isEmpty(childDeptList) ? "0" : "1");
					listData.add(eleObj);
				}
				listObj.put("list", listData);
				data.add(listObj);
				rtn.put("result", "success");
				rtn.put("data", data);
				// Returns early, so a search response has no parentFlag or currentDeptId.
				return rtn;
			}
			// With no starting id (disType not "0" and no currentDeptId, or a user without a
			// parent), the elements that have no parent are listed and parentFlag becomes "0".
			if(StringUtil.isNull(fdOrgId)){
				parentFlag = "0";
				// Without type "person" or "dept" no type filter is added, so every available
				// parentless element is returned.
				String hql = "select org from SysOrgElement org where org.hbmParent.fdId is null  and org.fdIsAvailable=1";
				if("person".equals(type)) {//人员显示
					hql += " and (org.fdOrgType=1 or org.fdOrgType=2 or org.fdOrgType=8)";
				}else if("dept".equals(type)){//部门显示
					hql += " and (org.fdOrgType=1 or org.fdOrgType=2)";
				}
				List<SysOrgElement> eleList = getSysOrgElementService().getBaseDao().getHibernateSession().createQuery(hql).list();
				if(!ArrayUtil.isEmpty(eleList)){
					for(SysOrgElement org : eleList){
						JSONObject eleObj = new JSONObject();
						eleObj.put("id", org.getFdId());
						eleObj.put("avatar", new StringBuilder().append(org.getFdId()).toString());
						eleObj.put("name", org.getFdName());
						eleObj.put("parentId", org.getFdParent() != null ? org.getFdParent().getFdParent().getFdId() : "");
						eleObj.put("type", org.getFdOrgType() == 1 || org.getFdOrgType() == 2 ? "dept" : "person");
						List childDeptList = getSysOrgCoreService().findAllChildren(org, 2);
						eleObj.put("childFlag", ArrayUtil.isEmpty(childDeptList) ? "0" : "1");
						listData.add(eleObj);
					}
				}
				listObj.put("list", listData);
				data.add(listObj);
			}else{
				SysOrgElement ele = (SysOrgElement)getSysOrgElementService().findByPrimaryKey(fdOrgId, SysOrgElement.class, true);
				// If no element has this id, nothing is listed but the call still succeeds with an
				// empty list.
				if(ele != null){
					// For disType "0" the view moves up one level, so the start element appears
					// among its siblings: a user in department D under organization O gets
					// currentDeptId O and the children of O, D included.
					if("0".equals(disType) && ele.getFdParent() != null){
						ele = ele.getFdParent();
					}
					rtn.put("currentDeptName", ele.getFdName());
					rtn.put("currentDeptId", ele.getFdId());
					String hql = "select org from SysOrgElement org where org.hbmParent.fdId =:fdParentId  and org.fdIsAvailable=1";
					if("person".equals(type)) {//人员显示
						hql += " and (org.fdOrgType=1 or org.fdOrgType=2 or org.fdOrgType=8)";
					}else if("dept".equals(type)){//部门显示
						hql += " and (org.fdOrgType=1 or org.fdOrgType=2)";
					}
					List<SysOrgElement> eleList = getSysOrgElementService().getBaseDao()
							.getHibernateSession().createQuery(hql).setParameter("fdParentId", ele.getFdId()).list();
					for(SysOrgElement org : eleList){
						JSONObject eleObj = new JSONObject();
						eleObj.put("id", org.getFdId());
						eleObj.put("avatar", new StringBuilder().append(org.getFdId()).toString());
						eleObj.put("name", org.getFdName());
						eleObj.put("parentId", org.getFdParent() != null ? org.getFdParent().getFdId() : "");
						eleObj.put("type", org.getFdOrgType() == 1 || org.getFdOrgType() == 2 ? "dept" : "person");
						List childDeptList = getSysOrgCoreService().findAllChildren(org, 2, new StringBuilder().append("sysOrgDept.fdId!='").append(org.getFdId()).append("'").toString());
						eleObj.put("childFlag", ArrayUtil.isEmpty(childDeptList) ? "0" : "1");
						listData.add(eleObj);
					}
				}
				listObj.put("list", listData);
				data.add(listObj);
			}
			rtn.put("result", "success");
			rtn.put("parentFlag", parentFlag);
			rtn.put("data", data);
		}catch(Exception e){
			rtn.put("result", "failure");
			// The exception message, which can be null, becomes the failure message; unlike
			// getParentId, nothing is logged here.
			rtn.put("message", e.getMessage());
		}
		return rtn;
	}
	
	/**
	 * 保存附件信息
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public JSONObject saveAtt(HttpServletRequest request) throws Exception{
		String key = request.getParameter("key");
		String filename = request.getParameter("filename");
		// The raw request body becomes the attachment content, while key, filename and size are
		// read as parameters.
		InputStream in = request.getInputStream();
		SysAttMain att = new SysAttMain();
		att.setInputStream(in);
		att.setFdFileName(filename);
		att.setFdKey(key);
		String size = request.getParameter("size");
		// A size parameter wins; otherwise the request content length is used, which the servlet
		// API reports as -1 when unknown. For example, size=2048 stores 2048.0.
		if(StringUtil.isNotNull(size)){
			att.setFdSize(Double.parseDouble(size));
		}else{
			att.setFdSize(new Integer(request.getContentLength()).doubleValue());
		}
		
		att.setDocCreateTime(new java.util.Date());
		if(StringUtil.isNotNull(filename)){
			//附件类型 图片或附件
			String suffix_name = filename.substring(filename.lastIndexOf(".") + 1).toLowerCase();
			// fdAttType depends only on isImageFile for the name, apart from the suffix chain
			// below.
			if(FsscCommonUtil.isImageFile(filename)){
				att.setFdAttType("pic");
			}else{
				att.setFdAttType("byte");
			}
			//附件文件格式
			if("xls".equals(suffix_name)){
				att.setFdContentType("application/vnd.ms-excel");
			}else if("xlsx".equals(suffix_name)){
				att.setFdContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
			}else if("docx".equals(suffix_name)){
				att.setFdContentType("application/vnd.openxmlformats-officedocument.wordprocessingml.document");
			}else if("pdf".equals(suffix_name)){
				att.setFdContentType("application/pdf");
			}else if("txt".equals(suffix_name)){
				att.setFdContentType("text/plain");
			}else if("png".equals(suffix_name)){
				att.setFdContentType("image/png");
			}else if("gif".equals(suffix_name)){
				att.setFdContentType("image/gif");
			}else if(FsscCommonUtil.isImageFile(filename)){
				att.setFdContentType("image/jpeg");
			}else{
				att.setFdContentType("application/octet-stream");
			}
		}
		// When no filename is sent, fdAttType and fdContentType stay unset.
		getSysAttMainService().add(att);
		
		JSONObject rtn = new JSONObject();
		// This fdId is what a later updateAtt call uses to attach the saved file to a document.
		rtn.put("fdId", att.getFdId());
		rtn.put("fdName", filename);
		return rtn;
	}
	
	/**
	 * 删除附件
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public JSONObject delAtt(HttpServletRequest request) throws Exception{
		JSONObject rtn = new JSONObject();
		try{
			String fdModelId = request.getParameter("fdModelId");
			String filename = request.getParameter("filename");
			// Every attachment with this model id and exact file name is deleted, so duplicates
			// saved under one name all go; no match still reports success.
			String hql = "select t from SysAttMain t where t.fdModelId=:fdModelId and t.fdFileName=:fdFileName";
			List<SysAttMain> attList = getSysAttMainService().getBaseDao().getHibernateSession().createQuery(hql)
			.setParameter("fdModelId", fdModelId).setParameter("fdFileName", filename).list();
			if(!ArrayUtil.isEmpty(attList)){
				for(SysAttMain att : attList){
					getSysAttMainService().delete(att);
				}
			}
			rtn.put("result", "success");
		}catch(Exception e){
			rtn.put("result", "failure");
			rtn.put("message", e);
		}
		return rtn;
	}
	
	/**
	 * 更新附件信息
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public JSONObject updateAtt(HttpServletRequest request) throws Exception{
		// params is a JSON array such as [{"fdAttId":"a1","fdModelId":"m1","fdModelName":"X"}],
		// and each entry rebinds one saved attachment to that model.
		String params = request.getParameter("params");
		JSONObject rtn = new JSONObject();
		if(StringUtil.isNotNull(params)){
			JSONArray data = JSONArray.fromObject(params);
			int size = data.size();
			for(int i=0; i<size; i++){
				JSONObject dataObj = data.getJSONObject(i);
				// Entries without fdAttId are skipped; a missing fdModelId or fdModelName is
				// written as "".
				String fdAttId = dataObj.containsKey("fdAttId") ? dataObj.getString("fdAttId") : "";
				if(StringUtil.isNotNull(fdAttId)){
					String fdModelId = dataObj.containsKey("fdModelId") ? dataObj.getString("fdModelId") : "";
					String fdModelName = dataObj.containsKey("fdModelName") ? dataObj.getString("fdModelName") : "";
					SysAttMain att = (SysAttMain)getSysAttMainService().findByPrimaryKey(fdAttId, SysAttMain.class, true);
					att.setFdModelId(fdModelId);
					att.setFdModelName(fdModelName);
					getSysAttMainService().update(att);
				}
			}
		}
		// Success is reported even when params is empty or absent.
		rtn.put("result", "success");
		return rtn;
	}

	/**
	 * 获取账户归属地区信息
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public JSONObject getAccountAreaInfo(HttpServletRequest request)throws Exception{
		JSONObject rtn = new JSONObject();
		try{
			//获取已启用的银行
			JSONObject bankObj = getIEopBasedataSwitchService().bankOpenOrClose();
			JSONArray data = new JSONArray();
			String keyword = request.getParameter("keyword");
			StringBuilder hql = new StringBuilder();
			// The "result" string from bankOpenOrClose is searched for markers; CMB is tested
			// before CBS and CMInt, so when several are present the CMB city table is used.
			if(bankObj.optString("result").indexOf("CMB") > -1){ //招商银行
				// This query names its flag parameter fdIsAvaliable, and the binding below uses
				// that exact spelling; the two must stay in step.
				hql.append("select fsscCmbCityCode.fdCity,fsscCmbCityCode.fdId from FsscCmbCityCode fsscCmbCityCode "
						+ "where fsscCmbCityCode.fdIsAvailable=:fdIsAvaliable");
				if(StringUtil.isNotNull(keyword)){
					hql.append(" and (fsscCmbCityCode.fdCity like :keyword or fsscCmbCityCode.fdProvincial like :keyword)");
				}
			}else if(bankObj.optString("result").indexOf("CBS") > -1){
				// This query has no availability flag, so only the keyword is bound for it.
				hql.append("select fsscCbsCity.fdCity,fsscCbsCity.fdId from FsscCbsCity fsscCbsCity where 1=1 ");
				if(StringUtil.isNotNull(keyword)){
					hql.append(" and (fsscCbsCity.fdCity like :keyword or fsscCbsCity.fdProvince like :keyword)");
				}
			}else if(bankObj.optString("result").indexOf("CMInt") > -1){ //招商常规直联
				hql.append("select fsscCmbIntCityCode.fdCity,fsscCmbIntCityCode.fdId from FsscCmbIntCityCode fsscCmbIntCityCode "
						+ "where fsscCmbIntCityCode.fdIsAvailable=:fdIsAvailable ");
				if(StringUtil.isNotNull(keyword)){
					hql.append(" and (fsscCmbIntCityCode.fdCity like :keyword or fsscCmbIntCityCode.fdProvincial like :keyword)");
				}
			}
			// The session is taken from the attachment service's DAO to run this HQL; the entities
			// queried are the bank city tables.
			Query query = getSysAttMainService().getBaseDao().getHibernateSession().createQuery(hql.toString());
			if(StringUtil.isNotNull(keyword)){
				query.setParameter("keyword", new StringBuilder().append("%").append(keyword).append("%").toString());
			}
			// The flag bindings repeat the branch order above, so each query gets exactly the
			// named parameters it declares.
			if(bankObj.optString("result").indexOf("CMB") > -1){ //招商银行
				query.setParameter("fdIsAvaliable", true);
			}else if(bankObj.optString("result").indexOf("CMInt") > -1){ //招商常规直联
				query.setParameter("fdIsAvailable", true);
			}
			List<Object[]> cityCodeList = query.list();
			// Each row is [city, id]; the city is sent as both name and text, and the id as value.
			for(Object[] cityCode : cityCodeList){
				JSONObject obj = new JSONObject();
				obj.put("name", cityCode[0]);
				obj.put("value", cityCode[1]);
				obj.put("text", cityCode[0]);
				data.add(obj);
			}
			rtn.put("result", "success");
			rtn.put("data", data);
		}catch(Exception e){
			rtn.put("result", "failure");
			rtn.put("message", new StringBuilder().append("获取账户归属地区出错：").append(e).toString());
		}
		return rtn;
	}
	
	
}
