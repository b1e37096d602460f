/*
 * Answers the wiki editor's subject checks as JSON. getDataJSON switches on "type". "add" runs
 * checkAddSubject, which reports whether the subject exists with status "30" or is pending with
 * status "20" or "11"; when it is free, the check also takes the subject's KmsWikiLock for the
 * current user. "addVersion" runs checkAddVersionSubject, which reports whether an entry with
 * status "20" or "30" and that subject already exists under the given fdParentId. Each check
 * returns a one-element array holding a single object of flags.
 */
package com.selnotix.kmss.kms.wiki.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.kms.common.interfaces.IKmsDataBean;
import com.selnotix.kmss.kms.wiki.model.KmsWikiLock;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiLockService;
import com.selnotix.kmss.kms.wiki.service.IKmsWikiMainService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.net.URLDecoder;
import java.util.Date;
import java.util.List;

import net.sf.json.JSON;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class KmsWikiMainCheck implements IKmsDataBean {
	
	public void setKmsWikiMainService(IKmsWikiMainService kmsWikiMainService) {
		this.kmsWikiMainService = kmsWikiMainService;
	}

	public void setKmsWikiLockService(IKmsWikiLockService kmsWikiLockService) {
		this.kmsWikiLockService = kmsWikiLockService;
	}

	/**
	 * Public fields, also filled through the setters above.
	 */
	public IKmsWikiMainService kmsWikiMainService;
	public IKmsWikiLockService kmsWikiLockService;
	
	//新建时校验
	public JSONArray checkAddSubject(RequestContext request) throws Exception {
		JSONArray jsonArray = new JSONArray();
		String fdCurUserId = UserUtil.getUser().getFdId();

		// Starts true, so a blank decoded subject reports fdIsExist true and fdIsInFlow false
		// without any query.
		boolean fdIsExist = true;
		boolean fdIsInFlow = false;
		
		String docSubject = request.getParameter("docSubject");
		// The subject arrives URL-encoded in UTF-8 and must be decoded before it can match stored
		// subjects.
		docSubject = URLDecoder.decode(docSubject, "UTF-8");
		if(StringUtil.isNotNull(docSubject)){
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmsWikiMain.docSubject = :docSubject and kmsWikiMain.docStatus in ( :docStatus)");
			hqlInfo.setParameter("docSubject", docSubject);
			hqlInfo.setParameter("docStatus", Arrays.asList(new String[]{"30"}));
			List li = kmsWikiMainService.findList(hqlInfo);
			if(li.size()==0){//判断是否存在于主文档中
				fdIsExist = false;
				// Reuses the same query object, swapping only the status list for the second
				// lookup.
				hqlInfo.setParameter("docStatus", Arrays.asList(new String[]{"20", "11"}));
				li =  kmsWikiMainService.findList(hqlInfo);
				if(li.size()==0){//判断是否存在于流程中或者待发布中
					HQLInfo hql = new HQLInfo();
					hql.setWhereBlock("kmsWikiLock.docSubject = :docSubject");
					hql.setParameter("docSubject", docSubject);
					
					List lockList = kmsWikiLockService.findList(hql);
					// When neither lookup matches, the lock is claimed at once, replacing any
					// other holder and time; no age test applies here, unlike addLock in the lock
					// service.
					if(lockList.size()>0){//判断是否已存在锁定记录
						KmsWikiLock kmsWikiLock =(KmsWikiLock) lockList.get(0);
						kmsWikiLock.setFdLockTime(new Date());
						kmsWikiLock.setFdUserId(fdCurUserId);
						kmsWikiLockService.update(kmsWikiLock);
					}else{
						KmsWikiLock kmsWikiLock = new KmsWikiLock();
						kmsWikiLock.setFdLockTime(new Date());
						kmsWikiLock.setDocSubject(docSubject);
						kmsWikiLock.setFdUserId(fdCurUserId);
						kmsWikiLockService.add(kmsWikiLock);
					}
				}else{
					fdIsInFlow = true;
				}
			}else{
				fdIsExist = true;
			}
		}
		JSONObject node = new JSONObject();
		node.put("fdIsExist", fdIsExist);
		node.put("fdIsInFlow", fdIsInFlow);
		jsonArray.add(node);
		return jsonArray;
	}
	
	//新建版本时词条名称校验
	public JSONArray checkAddVersionSubject(RequestContext request) throws Exception {
		JSONArray jsonArray = new JSONArray();
		
		boolean fdHasNewVersion = false;
		
		String docSubject = request.getParameter("docSubject");
		docSubject = URLDecoder.decode(docSubject, "UTF-8");
		String fdParentId = request.getParameter("fdParentId");
		// fdParentId is bound as received, without URL decoding.
		if(StringUtil.isNotNull(docSubject)){
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("kmsWikiMain.docSubject = :docSubject and kmsWikiMain.docStatus in(:docStatus) and kmsWikiMain.fdParentId = :fdParentId");
			hqlInfo.setParameter("docSubject", docSubject);
			hqlInfo.setParameter("docStatus", Arrays.asList(new String[]{"20","30"}));
			hqlInfo.setParameter("fdParentId", fdParentId);
			List li = kmsWikiMainService.findList(hqlInfo);
			if(li.size()>0){//判断是否存在于主文档中
				fdHasNewVersion = true;
			}
		}
		JSONObject node = new JSONObject();
		node.put("fdHasNewVersion", fdHasNewVersion);
		jsonArray.add(node);
		return jsonArray;
	}
	
	
	public JSON getDataJSON(RequestContext requestInfo) throws Exception {
		JSONArray jsonArray = new JSONArray();
		String type = requestInfo.getParameter("type");
		// Only "add" and "addVersion" are handled; any other value returns the empty array.
		if(type.equals("add")){
			jsonArray = this.checkAddSubject(requestInfo);
		}else if(type.equals("addVersion")){
			jsonArray = this.checkAddVersionSubject(requestInfo);
		}
		return jsonArray;
	}

}
