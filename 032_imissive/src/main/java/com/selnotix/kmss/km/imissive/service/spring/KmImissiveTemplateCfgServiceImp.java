/*
 * Builds the option list of templates offered when a follow-on document is created from a send or
 * receive document. For a send id or a receive id, it loads that document and queries template
 * configs. A config matches when its first template list holds the document's template, its type
 * equals the given code, and it is either open to all readers or lists one of the current user's
 * auth orgs. It then flattens each matching config's second template list into text/value maps.
 * The send branch acts only on SS and SR, the receive branch only on RS and RR, and both can add
 * to one list.
 */
package com.selnotix.kmss.km.imissive.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.NoRecordException;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveReceiveTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendMain;
import com.selnotix.kmss.km.imissive.model.KmImissiveSendTemplate;
import com.selnotix.kmss.km.imissive.model.KmImissiveTemplateCfg;
import com.selnotix.kmss.km.imissive.service.IKmImissiveReceiveMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveSendMainService;
import com.selnotix.kmss.km.imissive.service.IKmImissiveTemplateCfgService;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * 模板配置表 服务层实现类
 */
public class KmImissiveTemplateCfgServiceImp extends BaseServiceImp implements
		IKmImissiveTemplateCfgService {
	private IKmImissiveSendMainService kmImissiveSendMainService;

	public void setKmImissiveSendMainService(IKmImissiveSendMainService kmImissiveSendMainService) {
		this.kmImissiveSendMainService = kmImissiveSendMainService;
	}
	public void setKmImissiveReceiveMainService(
			IKmImissiveReceiveMainService kmImissiveReceiveMainService) {
		this.kmImissiveReceiveMainService = kmImissiveReceiveMainService;
	}

	private IKmImissiveReceiveMainService kmImissiveReceiveMainService;


	/**
	 * 第一个参数可能：SS：上发文时获取下行文模板；SR：上发文时获取收文模板；
	 * RS:收文获取发起文模板；RR:收文获取下级收文模板
	 * 第二个参数：当上级类型为SS、SR时
	 * 第三个参数：当上级类型为RS、RR时
	 */
	@Override
	public List findCfgByType(String type, String fdSendId , String fdReceiveId)
			throws Exception {
		// Both branches append to this one list; if both ids are empty it comes back empty.
		List rtnList = new ArrayList();
		if(StringUtil.isNotNull(fdSendId)){
			KmImissiveSendMain kmImissiveSendMain = (KmImissiveSendMain) kmImissiveSendMainService.findByPrimaryKey(fdSendId);
			// A missing send document raises NoRecordException instead of yielding an empty list.
			if (kmImissiveSendMain == null) {
				throw new NoRecordException();
			}
			List cfgList = new ArrayList();
			HQLInfo hqlInfo = new HQLInfo();
			// Left-joining authReaders can return the same config more than once, once per
			// matching reader row. The addedIds check below keeps each template only once.
			hqlInfo.setJoinBlock(" left join kmImissiveTemplateCfg.authReaders readers left join kmImissiveTemplateCfg.fdSendTempListOne sendTempListOne");
			hqlInfo
		 		.setWhereBlock("sendTempListOne.fdId =:fdId and kmImissiveTemplateCfg.fdType =:type and ((readers.fdId in (:orgIds)) or kmImissiveTemplateCfg.authReaderFlag=:flag)");
		 		hqlInfo.setParameter("fdId",kmImissiveSendMain.getFdTemplate().getFdId() );
		 		hqlInfo.setParameter("type",type );
		 	// Passing true for flag admits configs whose authReaderFlag is set, whatever their
		 	// reader list holds.
		 	hqlInfo.setParameter("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		 	hqlInfo.setParameter("flag",true);
			cfgList = findList(hqlInfo);

			// This JSONObject serves only as a set of template ids already added. It is scoped to
			// this branch, so a template reached by both branches can appear twice.
			JSONObject addedIds = new JSONObject();
			for (int i = 0; i < cfgList.size(); i++){
				KmImissiveTemplateCfg kmImissiveTemplateCfg = (KmImissiveTemplateCfg) cfgList.get(i);
				//上发文时，获取收文模板
				if("SR".equals(type)){
					for(KmImissiveReceiveTemplate kmImissiveReceiveTemplate:kmImissiveTemplateCfg.getFdReceiveTempListTwo() ){
						if(!addedIds.containsKey(kmImissiveReceiveTemplate.getFdId())){
							Map node = new HashMap();
							addedIds.put(kmImissiveReceiveTemplate.getFdId(), kmImissiveReceiveTemplate.getFdName());
							// Example: config "CfgA" with id c1 holding receive template "T1" with
							// id r1 gives text "CfgA[T1]" and value "r1;c1".
							node.put("text", kmImissiveTemplateCfg.getFdName()+"["+kmImissiveReceiveTemplate.getFdName()+"]");
							node.put("value", kmImissiveReceiveTemplate.getFdId()+";"+kmImissiveTemplateCfg.getFdId());
							// Every node built here gets isAutoFetch "0".
							node.put("isAutoFetch", "0");
							rtnList.add(node);
						}
					}
				}
				//上发文时，获取下行文模板
				if("SS".equals(type)){
					for(KmImissiveSendTemplate kmImissiveSendTemplate:kmImissiveTemplateCfg.getFdSendTempListTwo() ){
						if(!addedIds.containsKey(kmImissiveSendTemplate.getFdId())){
							Map node = new HashMap();
							addedIds.put(kmImissiveSendTemplate.getFdId(), kmImissiveSendTemplate.getFdName());
							node.put("text", kmImissiveTemplateCfg.getFdName()+"["+kmImissiveSendTemplate.getFdName()+"]");
							node.put("value", kmImissiveSendTemplate.getFdId()+";"+kmImissiveTemplateCfg.getFdId());
							node.put("isAutoFetch", "0");
							rtnList.add(node);
						}
					}
				}
			}
		}
		// The receive branch runs even when the send branch has already run.
		if(StringUtil.isNotNull(fdReceiveId)){
			KmImissiveReceiveMain kmImissiveReceiveMain = (KmImissiveReceiveMain) kmImissiveReceiveMainService.findByPrimaryKey(fdReceiveId);
			// A missing receive document raises NoRecordException, just as in the send branch.
			if (kmImissiveReceiveMain == null) {
				throw new NoRecordException();
			}
			List cfgList = new ArrayList();
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setJoinBlock(" left join kmImissiveTemplateCfg.authReaders readers left join kmImissiveTemplateCfg.fdReceiveTempListOne receiveTempListOne");
			hqlInfo
		 		.setWhereBlock("receiveTempListOne.fdId =:fdId and kmImissiveTemplateCfg.fdType =:type and ((readers.fdId in (:orgIds)) or kmImissiveTemplateCfg.authReaderFlag=:flag)");
		 		hqlInfo.setParameter("fdId",kmImissiveReceiveMain.getFdTemplate().getFdId() );
		 		hqlInfo.setParameter("type",type );
		 	hqlInfo.setParameter("orgIds", UserUtil.getKMSSUser().getUserAuthInfo().getAuthOrgIds());
		 	hqlInfo.setParameter("flag",true);
			cfgList = findList(hqlInfo);

			// This branch has its own set of added template ids, separate from the send branch's
			// set.
			JSONObject addedIds = new JSONObject();
			for (int i = 0; i < cfgList.size(); i++){
				KmImissiveTemplateCfg kmImissiveTemplateCfg = (KmImissiveTemplateCfg) cfgList.get(i);
				//收文迁移下级部门收文时，读取下行文模板
				if("RS".equals(type)){
					for(KmImissiveSendTemplate kmImissiveSendTemplate:kmImissiveTemplateCfg.getFdSendTempListTwo() ){
						if(!addedIds.containsKey(kmImissiveSendTemplate.getFdId())){
							Map node = new HashMap();
							addedIds.put(kmImissiveSendTemplate.getFdId(), kmImissiveSendTemplate.getFdName());
							node.put("text", kmImissiveTemplateCfg.getFdName()+"["+kmImissiveSendTemplate.getFdName()+"]");
							node.put("value", kmImissiveSendTemplate.getFdId()+";"+kmImissiveTemplateCfg.getFdId());
							node.put("isAutoFetch", "0");
							rtnList.add(node);
						}
					}
				}
				//收文迁移下级部门时，读取收文模板
				if("RR".equals(type)){
					for(KmImissiveReceiveTemplate kmImissiveReceiveTemplate:kmImissiveTemplateCfg.getFdReceiveTempListTwo() ){
						if(!addedIds.containsKey(kmImissiveReceiveTemplate.getFdId())){
							Map node = new HashMap();
							addedIds.put(kmImissiveReceiveTemplate.getFdId(), kmImissiveReceiveTemplate.getFdName());
							node.put("text", kmImissiveTemplateCfg.getFdName()+"["+kmImissiveReceiveTemplate.getFdName()+"]");
							node.put("value", kmImissiveReceiveTemplate.getFdId()+";"+kmImissiveTemplateCfg.getFdId());
							node.put("isAutoFetch", "0");
							rtnList.add(node);
						}
					}
				}

			}
			// The returned list holds nodes from both branches when both ids were given.
			return rtnList;
		}
		return rtnList;
	}
}
