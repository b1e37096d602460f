/*
 * Sends a business document to an external share API and records the outcome, and exports synergy,
 * read and share records in a time window as JSON. share decides between creating a remote doc
 * through createYueInfo and re-sharing a stored one through shareYwork. Both build a string map of
 * parameters from a fresh access token and the current user, send it with
 * yworkTokenService.getOauthRequest to the SSO API domain plus a configured path, and on success
 * add a YworkDocShareDetail and update the YworkDoc with the returned id and url. The
 * collaborating services come through setters and stay null until injected.
 */
package com.selnotix.kmss.third.ywork.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.sys.config.util.LicenseUtil;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.third.ywork.model.YworkDoc;
import com.selnotix.kmss.third.ywork.model.YworkDocRead;
import com.selnotix.kmss.third.ywork.model.YworkDocShare;
import com.selnotix.kmss.third.ywork.model.YworkDocShareDetail;
import com.selnotix.kmss.third.ywork.model.YworkDocSynergy;
import com.selnotix.kmss.third.ywork.model.YworkShare;
import com.selnotix.kmss.third.ywork.model.YworkToken;
import com.selnotix.kmss.third.ywork.service.IYworkDocReadService;
import com.selnotix.kmss.third.ywork.service.IYworkDocService;
import com.selnotix.kmss.third.ywork.service.IYworkDocShareDetailService;
import com.selnotix.kmss.third.ywork.service.IYworkDocShareService;
import com.selnotix.kmss.third.ywork.service.IYworkDocSynergyService;
import com.selnotix.kmss.third.ywork.service.IYworkShareService;
import com.selnotix.kmss.third.ywork.service.IYworkSsoService;
import com.selnotix.kmss.third.ywork.service.IYworkTokenService;
import com.selnotix.kmss.third.ywork.util.YWorkConfigUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class YworkShareServiceImp extends BaseServiceImp implements
		IYworkShareService {
	
	private static Logger logger=Logger.getLogger(YworkShareServiceImp.class);	
	/**
	 * Each service starts null and is set by its setter, so all of them must be injected before
	 * share, createYueInfo, shareYwork or getData run.
	 */
	private IYworkDocService yworkDocService=null;
	private ISysOrgElementService sysOrgElementService=null;
	private IYworkDocShareDetailService yworkDocShareDetailService = null;
	private IYworkDocShareService yworkDocShareService=null;
	private IYworkDocReadService yworkDocReadService=null; 
	private IYworkDocSynergyService yworkDocSynergyService=null;
	private IYworkTokenService yworkTokenService=null;
	private IYworkSsoService yworkSsoService=null;
	
    public void setYworkDocShareService(IYworkDocShareService yworkDocShareService) {
		this.yworkDocShareService = yworkDocShareService;
	}

	public void setYworkDocReadService(IYworkDocReadService yworkDocReadService) {
		this.yworkDocReadService = yworkDocReadService;
	}

	public void setYworkDocSynergyService(
			IYworkDocSynergyService yworkDocSynergyService) {
		this.yworkDocSynergyService = yworkDocSynergyService;
	}
    
	public void setYworkTokenService(IYworkTokenService yworkTokenService) {
		this.yworkTokenService = yworkTokenService;
	}

	public void setYworkDocService(IYworkDocService yworkDocService) {
		this.yworkDocService = yworkDocService;
	}
	public void setSysOrgElementService(
			ISysOrgElementService sysOrgElementService) {
		this.sysOrgElementService = sysOrgElementService;
	}

	public void setYworkDocShareDetailService(IYworkDocShareDetailService yworkDocShareDetailService) {
		this.yworkDocShareDetailService = yworkDocShareDetailService;
	}
	

	/**
	 * Returns the doc and also stores it as request attribute ydoc, with attribute error set to
	 * "0" when no exception escapes and "1" when one is caught.
	 */
	@Override
	public YworkDoc share(HttpServletRequest request,YworkShare share) {
	 	YworkDoc doc = new YworkDoc();	
	 	try{
	 		String fdModelId = share.getFdModelId();
	 		String fdModelName = share.getFdModelName();
	 		String title=share.getFdTitle();
	 		String shareContent= share.getFdShareContent();
	 		// An empty model id, model name, share content or title returns a fresh empty YworkDoc
	 		// at once, before error or ydoc is set on the request.
	 		if(share ==null || StringUtil.isNull(fdModelId) || StringUtil.isNull(fdModelName) || StringUtil.isNull(shareContent) || StringUtil.isNull(title)){
	 			logger.info("必填的数据未传递，导致无法分享");
	 			return doc;
	 		}
	 		
			// With no token, or a token of platform type 1, only a log line is written, so the
			// caller gets an empty doc with error "0".
			YworkToken token = yworkSsoService.getToken4CurrentOperationSystem();
			if (token == null) {
				logger.info("请先开通悦工作");
			} else if (token.getFdPlatformType() == 1) {
				logger.info("请切换到正式环境才能进行分享");
			} else {
				HQLInfo docInfo = new HQLInfo();
				docInfo.setWhereBlock("fdModelId=:fdModelId and fdModelName=:fdModelName");
				docInfo.setParameter("fdModelId", fdModelId);
				docInfo.setParameter("fdModelName", fdModelName);
				// Only the first match is used; a match without a code URL counts as never
				// created, and createYueInfo then fills the fresh doc rather than that match.
				List<YworkDoc> list = yworkDocService.findList(docInfo);
				if (list == null || list.isEmpty() || StringUtil.isNull(list.get(0).getFdCodeUrl())) {// 如果没创建过
					doc = createYueInfo(doc, share, token,request);
				} else {
					doc = list.get(0);
					Date updateTime=share.getFdUpdateTime();
			        // A source updated later than the stored doc is created again. An equal or
			        // older update time, or no update time, re-shares the stored doc. The stored
			        // doc without an update time is created again.
			        if( updateTime !=null){
			        	// For example, a share updated at 2000 ms over a stored doc at 1500 ms is
			        	// created again, while 1500 over 1500 is re-shared.
			        	if(doc.getFdUpdateTime() == null || updateTime.getTime() > doc.getFdUpdateTime().getTime()){
			        		//创建悦信息
			        	  doc=createYueInfo(doc, share, token, request);
			        	}else{
			        		shareYwork(fdModelId, doc, token);
			        	}
			        	
			        }else{
			        	shareYwork(fdModelId, doc, token);
			        }
				}
			}
			
			request.setAttribute("error","0");		
	 	}catch(Exception ex){
	 		// doc keeps the value it held before the failing call, so ydoc may still be the fresh
	 		// empty doc.
	 		request.setAttribute("error","1");
	 		ex.printStackTrace();
	 	}
	 	request.setAttribute("ydoc", doc);
	    return doc;
	}
	

	/**
	 * Sends the full share payload to the ywork_url path; only a reply with errcode 0 and a data
	 * object gets doc saved with update and one share detail added. With errcode 0 and no data
	 * key, doc's fields are set in memory but nothing is saved, and on any other reply doc is
	 * returned as passed.
	 */
	public YworkDoc createYueInfo(YworkDoc doc,YworkShare share,YworkToken token,HttpServletRequest request) throws Exception{
		String fdModelId = share.getFdModelId();
 		String fdModelName = share.getFdModelName();
 		String title=share.getFdTitle();
 		String shareContent= share.getFdShareContent();
 		String formContent=share.getFdFormContent();
 		String fdAllPath=share.getFdAllPath();
 		String docStatus=share.getDocStatus();
 		
 		Map<String, String> map = new HashMap<String, String>();
		// Each request gets its access token from updateToken using the token's corp id and
		// platform type.
		map.put("accesstoken",  yworkTokenService.updateToken(token.getFdCorpid(),token.getFdPlatformType(),false));
        String yworkVersion = YWorkConfigUtil.getPropertiesValue("ywork_version");
		map.put("v", yworkVersion);
		map.put("clazz", fdAllPath);
		// The same license customer id is later copied onto the doc as its company id.
		map.put("companyid", LicenseUtil.get("license-customer-id"));  //授权id
		map.put("fdid", fdModelId);//业务id 
		map.put("userid", UserUtil.getUser().getFdId()); //当前人员id
		map.put("username", UserUtil.getUser().getFdName());//当前人员的名称
		map.put("loginname", UserUtil.getUser().getFdLoginName());//登录账号
		// userdept is only sent when the current user has a parent; otherwise the key is absent.
		if (UserUtil.getUser().getFdParent() != null) {
			map.put("userdept", UserUtil.getUser().getFdParent().getFdName());	//当前人员所属部门
		}
		
		// When reached through share this always holds, because share already returned on an empty
		// id or name; for other callers it sends nothing and returns doc unchanged.
		if(StringUtil.isNotNull(fdModelName) && StringUtil.isNotNull(fdModelId)){
			map.put("type", "6");  		//悦信息
			map.put("title", title);	//悦信息对应的标题
			map.put("content", shareContent);  //悦信息内容
			// For docStatus "30" or "40" the remote side receives an empty formcentent, but the
			// doc still stores formContent below.
			if ("30".equals(docStatus) || "40".equals(docStatus)) {
				map.put("formcentent", "");
				logger.info("协作类的流程如果已经发布，此时分享那么回写的字段会强制设为空");
			} else {
				map.put("formcentent", formContent);		//表单内容
			}
			map.put("expireTime", "");		//有效期
			
			map.put("remark", share.getFdRemark()); //备注
			SysOrgElement person = null;
			// person stays null without a creator id, and the doc's creator is then set to null.
			if(StringUtil.isNotNull(share.getFdCreatorId())){
				person=(SysOrgElement) sysOrgElementService.findByPrimaryKey(share.getFdCreatorId());
			}
			
			map.put("createnm", share.getFdCreatorName());    //创建人名称
			map.put("createid", share.getFdCreatorId());  //创建人id
			map.put("createdept", share.getFdCreatorDept());  //创建人所属的部门
			Date createTime = share.getFdCreateTime();
			// createtm is the epoch milliseconds as a decimal string, so a Date at 1000 ms is sent
			// as "1000"; it is omitted when the create time is null.
			if(createTime !=null){
				map.put("createtm", share.getFdCreateTime().getTime()+"");     //创建人创建时间
			}
			
			// 日志中不输出访问令牌
			Map<String, String> logMap = new HashMap<String, String>(map);
			logMap.remove("accesstoken");
			logger.info("请求的参数====="+logMap.toString());
			String platFormDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");	
			logger.info("请求地址："+platFormDomain+YWorkConfigUtil.getPropertiesValue("ywork_url"));
			String jsonStr = yworkTokenService.getOauthRequest(map, platFormDomain+ YWorkConfigUtil.getPropertiesValue("ywork_url"), "UTF-8");
			logger.info("返回的数据====="+jsonStr);
			// An empty reply becomes "{}" so that parsing gives an empty object and the success
			// check fails instead of parse throwing.
			if (StringUtil.isNull(jsonStr)) {
				jsonStr = "{}";
			}
			JSONObject json = JSONObject.fromObject(jsonStr);
			// containsKey guards getInt; here success is errcode 0, whereas shareYwork checks ret.
			if (json.containsKey("errcode") && (json.getInt("errcode")==0)) {
				// =================添加悦信息===========================
				doc.setFdCreate(person);
				doc.setFdShare(UserUtil.getUser());
				doc.setFdModelId(fdModelId);
				doc.setFdModelName(fdModelName);
				doc.setFdAllPath(fdAllPath);
				doc.setFdCompanyId(map.get("companyid"));
				doc.setFdRemark(share.getFdRemark());
				doc.setFdContent(shareContent);
				doc.setFdName(title);
				doc.setFdType("6");
				doc.setFdCreateTime(createTime);
				// This stored update time is what share compares against on the next call for the
				// same model.
				doc.setFdUpdateTime(share.getFdUpdateTime()); //新的doc的修改时间放到当前悦信息表的修改时间
				doc.setDocCreateTime(new Date());// 分享时间
				doc.setFdFromContent(formContent); //悦信息表单内容
				if (json.containsKey("data")) {
					YworkDocShareDetail detail = new  YworkDocShareDetail();
					// json-lib's getJSONObject and getString throw when data, id or url is
					// missing, which share turns into error "1".
					detail.setFdBusinessId(json.getJSONObject("data").getString("id"));//悦信息创建完成之后的id
					detail.setFdCodeUrl(json.getJSONObject("data").getString("url"));// 悦信息地址
					detail.setFdDoc(doc);
					detail.setFdName(doc.getFdShare().getFdName());
					detail.setFdShare(doc.getFdShare());
					detail.setFdShareTime(new Date());  //分享时间
					detail.setDocCreateTime(new Date());
					//==========悦工作更新doc中的数据
					doc.setFdBusinessId(json.getJSONObject("data").getString("id"));
					doc.setFdCodeUrl(json.getJSONObject("data").getString("url"));
					// The doc is updated before the detail that references it is added.
					yworkDocService.update(doc);  
					yworkDocShareDetailService.add(detail);
				}
			}else {
				logger.info("=======创建约失败======");
			}

		}
	   return doc;
	}

	/**
	 * Re-shares a stored doc through the ywork_share_url path with only the model id and
	 * current-user fields. On ret 0 it adds a share detail and then overwrites the doc's business
	 * id and code URL with the new reply values; any other reply changes nothing.
	 */
	private void shareYwork(String fdModelId,YworkDoc doc, YworkToken token) throws Exception	{
		
		Map<String , String> map = new HashMap<String , String>() ;
		map.put("accesstoken", yworkTokenService.updateToken(token.getFdCorpid(),token.getFdPlatformType(), false));
		String yworkVersion = YWorkConfigUtil.getPropertiesValue("ywork_version");
		map.put("v", yworkVersion);
		map.put("fdid", fdModelId);
		map.put("userid", UserUtil.getUser().getFdId());
		map.put("username", UserUtil.getUser().getFdName());
		map.put("loginname", UserUtil.getUser().getFdLoginName());
		if(UserUtil.getUser().getFdParent()!=null){
			map.put("userdept", UserUtil.getUser().getFdParent().getFdName());
		}
		
		
		// 日志中不输出访问令牌
		Map<String, String> logMap = new HashMap<String, String>(map);
		logMap.remove("accesstoken");
		logger.info("请求的参数====="+logMap.toString());
		String platFormDomain = yworkSsoService.getDomain4CurrentOperationSystem("ApiDomain");	
		logger.info("请求地址："+platFormDomain+YWorkConfigUtil.getPropertiesValue("ywork_share_url"));
		String jsonStr = yworkTokenService.getOauthRequest(map, platFormDomain+YWorkConfigUtil.getPropertiesValue("ywork_share_url"),"UTF-8");
		logger.info("返回的数据====="+jsonStr);
		if (StringUtil.isNull(jsonStr)) {
			jsonStr = "{}";
		}
		JSONObject json = JSONObject.fromObject(jsonStr);
		// Unlike createYueInfo, a reply with ret 0 but no data key throws on the next line instead
		// of being skipped.
		if (json.containsKey("ret") && json.getInt("ret") == 0) {
			YworkDocShareDetail detail = new YworkDocShareDetail();
			detail.setFdBusinessId(json.getJSONObject("data").getString("id")); 
			detail.setFdCodeUrl(json.getJSONObject("data").getString("url"));				
			detail.setFdDoc(doc);
			detail.setFdName(UserUtil.getUser().getFdName());
			detail.setFdShare(UserUtil.getUser());
			detail.setFdShareTime(new Date());
			detail.setDocCreateTime(new Date());
			yworkDocShareDetailService.add(detail);
			
			doc.setFdBusinessId(detail.getFdBusinessId());
			doc.setFdCodeUrl(detail.getFdCodeUrl());
			yworkDocService.update(doc);
		}
	
	}

	/**
	 * Builds one JSON object from records whose fdDate lies in the window, newest first: type "0"
	 * fills form, read and share; "1" fills only form, "2" only read and "3" only share. Any other
	 * type, including null, returns "{}".
	 */
	@Override
	public String getData(Date startTime, Date endTime, String type)
			throws Exception {
		// Throws when either bound is null.
		if(startTime==null || endTime==null){
			logger.info("请求的开始时间和结束时间不能为空");
			KmssMessage message = new KmssMessage("请求的开始时间和结束时间不能为空");
			throw new KmssRuntimeException(message);
		}
		List list=null;
		JSONArray jarr=null;
		JSONObject jsonDetail=null;
		JSONObject json=new JSONObject();
		HQLInfo info=null;
		if("0".equals(type) || "1".equals(type)){ //悦协作
			YworkDocSynergy synergy=null;
			info=new HQLInfo();
		 	// Both bounds are inclusive, so a record dated exactly at startTime or endTime is
		 	// included.
		 	info.setWhereBlock("fdDate>=:startTime and fdDate<=:endTime");
			info.setParameter("startTime", startTime);
		    info.setParameter("endTime", endTime);
			info.setOrderBy("fdDate desc");
			list=yworkDocSynergyService.findList(info);
			jarr=new JSONArray();
			for(int i=0;i<list.size();i++){
				jsonDetail=new JSONObject();
				synergy=(YworkDocSynergy)list.get(i);
				// Null values become "" and a null date becomes 0, so every entry carries the same
				// keys; only synergy entries also carry data.
				jsonDetail.put("id",synergy.getFdBusinessId()==null?"":synergy.getFdBusinessId()); //悦协作首页创建的id
				jsonDetail.put("su",synergy.getFdSourceShareId()==null?"":synergy.getFdSourceShareId());//源分享id
				jsonDetail.put("un",synergy.getFdName()==null? "":synergy.getFdName());				
				jsonDetail.put("data",synergy.getFdData()==null ?"":synergy.getFdData()); //协作和模块信息 
				if(synergy.getFdUser()!=null){
					jsonDetail.put("uid", synergy.getFdUser().getFdId()==null?"": synergy.getFdUser().getFdId());		//发起人id	
				}else{
					jsonDetail.put("uid", "");		//发起人id	
				}
				jsonDetail.put("cid",synergy.getFdCompanyId()==null?"":synergy.getFdCompanyId());  //企业id 
				jsonDetail.put("cn",synergy.getFdCompanyName()==null?"":synergy.getFdCompanyName());//企业名字
				jsonDetail.put("h",synergy.getFdHead()==null?"":synergy.getFdHead());  //头像
				jsonDetail.put("ct", synergy.getFdDate()==null?0 :synergy.getFdDate().getTime());//悦协作发送时间			
				jarr.add(jsonDetail);
			}
			// Synergy records are exported under the key form.
			json.put("form", jarr);
		}
		
		if("0".equals(type) || "2".equals(type)){ //悦读
			YworkDocRead read=null;
			info=new HQLInfo();
		 	info.setWhereBlock("fdDate>=:startTime and fdDate<=:endTime");
			info.setParameter("startTime", startTime);
		    info.setParameter("endTime", endTime);
			info.setOrderBy("fdDate desc");
			list=yworkDocReadService.findList(info);
			jarr=new JSONArray();
			for(int i=0;i<list.size();i++){
				jsonDetail=new JSONObject();
				read=(YworkDocRead)list.get(i);
				jsonDetail.put("id",read.getFdBusinessId()==null?"":read.getFdBusinessId()); //悦读的业务id
				jsonDetail.put("su",read.getFdSourceShareId()==null?"":read.getFdSourceShareId());//源分享id
				jsonDetail.put("un",read.getFdName()==null? "":read.getFdName());				
				if(read.getFdUser()!=null){
				   jsonDetail.put("uid", read.getFdUser().getFdId()==null?"": read.getFdUser().getFdId());		//阅读人的id	
				}else{
				   jsonDetail.put("uid", "");		//阅读人的id	
				}
			    jsonDetail.put("cid",read.getFdCompanyId()==null?"":read.getFdCompanyId());  //企业id 
				jsonDetail.put("cn",read.getFdCompanyName()==null?"":read.getFdCompanyName());//企业名字
				jsonDetail.put("h",read.getFdHead()==null?"":read.getFdHead());  //头像
				jsonDetail.put("ct", read.getFdDate()==null?0 :read.getFdDate().getTime());//用户阅读时间			
				jarr.add(jsonDetail);
			}
			// Read records go under read, with the same entry layout as form minus data.
			json.put("read", jarr);
		}
		
		if("0".equals(type) || "3".equals(type)){ //悦分享
			YworkDocShare share=null;
			info=new HQLInfo();
		 	info.setWhereBlock("fdDate>=:startTime and fdDate<=:endTime");
			info.setParameter("startTime", startTime);
		    info.setParameter("endTime", endTime);
			info.setOrderBy("fdDate desc");
			list=yworkDocShareService.findList(info);	
			jarr=new JSONArray();
			for(int i=0;i<list.size();i++){
				jsonDetail=new JSONObject();
				share=(YworkDocShare)list.get(i);
				jsonDetail.put("id",share.getFdBusinessId()==null?"":share.getFdBusinessId()); //悦分享的业务id
				jsonDetail.put("su",share.getFdSourceShareId()==null?"":share.getFdSourceShareId());//源分享id
				jsonDetail.put("un",share.getFdName()==null? "":share.getFdName());				
				if(share.getFdUser()!=null){
				   jsonDetail.put("uid", share.getFdUser().getFdId()==null?"": share.getFdUser().getFdId());		//分享人的id	
				}else{
				   jsonDetail.put("uid", "");		//分享人的id	
				}
			    jsonDetail.put("cid",share.getFdCompanyId()==null?"":share.getFdCompanyId());  //企业id 
				jsonDetail.put("cn",share.getFdCompanyName()==null?"":share.getFdCompanyName());//企业名字
				jsonDetail.put("h",share.getFdHead()==null?"":share.getFdHead());  //头像
				jsonDetail.put("ct", share.getFdDate()==null?0 :share.getFdDate().getTime());//用户分享时间			
				jarr.add(jsonDetail);
			}
			// Share records go under share; type "0" yields all three keys, even when a list is
			// empty.
			json.put("share", jarr);
		}
		
		return json.toString();
	
	}
	
	public void setYworkSsoService(IYworkSsoService yworkSsoService) {
		this.yworkSsoService = yworkSsoService;
	}
}
