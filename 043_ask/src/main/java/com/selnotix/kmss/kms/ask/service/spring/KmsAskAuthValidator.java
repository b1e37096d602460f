/*
 * Decides, as an authentication validator, whether the current user may act on a question, its
 * answers or its expert introduction. Anonymous users get false and administrators get true before
 * any parameter is read. Otherwise validate reads the validator parameters and runs one check,
 * chosen in the order topic, post, intro. The expert info and expert area services are fetched by
 * bean name on first use and kept in fields. The post and intro checks first ask PluginUtil
 * whether the expert plugin is present, and each check ends in a UserUtil test of the current user
 * against a list of people or ids.
 */
package com.selnotix.kmss.kms.ask.service.spring;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.service.IBaseService;
import com.selnotix.kmss.kms.ask.model.KmsAskCategory;
import com.selnotix.kmss.kms.ask.model.KmsAskTopic;
import com.selnotix.kmss.kms.ask.service.IKmsAskPostService;
import com.selnotix.kmss.kms.ask.service.IKmsAskTopicService;
import com.selnotix.kmss.kms.common.util.PluginUtil;
import com.selnotix.kmss.sys.authentication.intercept.IAuthenticationValidator;
import com.selnotix.kmss.sys.authentication.intercept.ValidatorRequestContext;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.beanutils.PropertyUtils;

public class KmsAskAuthValidator implements IAuthenticationValidator {

	protected IKmsAskTopicService kmsAskTopicService;

	public void setKmsAskTopicService(IKmsAskTopicService kmsAskTopicService) {
		this.kmsAskTopicService = kmsAskTopicService;
	}

	protected IBaseService kmsExpertInfoService;
	
	/**
	 * Looks up the kmsExpertInfoService bean on the first call and caches it in the field, so
	 * later calls reuse the same instance.
	 */
	public IBaseService getExpertInfoServiceImp() {
		if (kmsExpertInfoService == null){
			kmsExpertInfoService = (IBaseService) SpringBeanUtil.getBean("kmsExpertInfoService");
		}
		return kmsExpertInfoService;
	}
	protected IBaseService kmsExpertAreaService;
	
	/**
	 * Looks up the kmsExpertAreaService bean on the first call and caches it in the field, so
	 * later calls reuse the same instance.
	 */
	public IBaseService getExpertAreaServiceImp() {
		if (kmsExpertAreaService == null){
			kmsExpertAreaService = (IBaseService) SpringBeanUtil.getBean("kmsExpertAreaService");
		}
		return kmsExpertAreaService;
	}
	protected IKmsAskPostService kmsAskPostService;

	public void setKmsAskPostService(IKmsAskPostService kmsAskPostService) {
		this.kmsAskPostService = kmsAskPostService;
	}

	@Override
	public boolean validate(ValidatorRequestContext request) throws Exception {
		boolean flag = false;
		//如果是匿名登录
		if(UserUtil.getUser().isAnonymous()){
			return flag;
		}
		//判断管理员
		if(UserUtil.getKMSSUser().isAdmin()){//如果是管理员，直接返回true
			return true;
		}
		// The parameters are tested in a fixed order: a topic id wins over a post id, which wins
		// over an intro id. A request carrying only type, or none of these parameters, returns
		// with flag still false.
		String fdType = request.getValidatorParaValue("type");
		String fdTopicId = request.getValidatorParaValue("recidTopic");
		String fdPostId = request.getValidatorParaValue("recidPost");
		String fdIntroduce = request.getValidatorParaValue("recidIntro");
		if (StringUtil.isNotNull(fdTopicId)){
			flag = validateTopic(fdTopicId);
		}else if(StringUtil.isNotNull(fdPostId)){
			flag = validatePost(fdPostId);
		}else if(StringUtil.isNotNull(fdIntroduce)){
			flag = validateIntro(fdIntroduce);
		}else if(StringUtil.isNotNull(fdType)){//查询  
			
		}
		return flag;
	}
	/**
	 * 提问
	 * @param fdTopicId
	 * @throws Exception
	 */
	private boolean validateTopic(String fdTopicId) throws Exception {
		// Allows the user only when they appear among all editors of the topic's category. A topic
		// or category that is not found yields false.
		boolean flag = false;
		if (StringUtil.isNotNull(fdTopicId)){
			KmsAskTopic kmsAskTopic = (KmsAskTopic) kmsAskTopicService.findByPrimaryKey(fdTopicId, null, true);
			if(kmsAskTopic != null) {
				KmsAskCategory kmsAskCategory = kmsAskTopic.getFdKmsAskCategory();
				if(kmsAskCategory != null) {
					List list = kmsAskCategory.getAuthAllEditors();
					flag = UserUtil.checkUserModels(list);
				}
			}
		}
		return flag;
	}
	/**
	 * The argument is looked up as a topic id. Without the expert plugin every user passes, and
	 * with it an unrestricted topic (fdIsLimit null or false) passes. A restricted topic is
	 * checked by fdPosterType: 1 means expert info ids, 2 means expert area category ids and 3
	 * means person ids. Any other type, or a topic that is not found, gives false.
	 */
	private boolean validatePost(String fdTopicId) throws Exception {
		boolean flag = false;
		//判断专家插件是否存在
		if (PluginUtil.isExist("/kms/expert")){
			if (StringUtil.isNotNull(fdTopicId)){
				KmsAskTopic kmsAskTopic = (KmsAskTopic) kmsAskTopicService.findByPrimaryKey(fdTopicId, null, true);
				if(kmsAskTopic != null) {
					Boolean isLimit = kmsAskTopic.getFdIsLimit();
					if(isLimit!=null&&isLimit){//是否限制
						if (kmsAskTopic.getFdPosterType().equals(1)){
							flag = validateExpertInfo(kmsAskTopic);
						}else if (kmsAskTopic.getFdPosterType().equals(2)){
							flag = validateExpertArea(kmsAskTopic);
						}else if(kmsAskTopic.getFdPosterType().equals(3)) {
							flag = validatePerson(kmsAskTopic);
						}
					}else {
						flag = true;
					}
				}
			}
		}else{
			flag = true;
		}
		return flag;
	}
	/**
	 * 专家信息
	 * @param kmsAskTopic
	 * @throws Exception
	 */
	private boolean validateExpertInfo(KmsAskTopic kmsAskTopic) throws Exception {
		// fdPosterTypeListIds holds semicolon-separated ids, and each id is queried on its own for
		// the person behind that expert record. The method returns true as soon as one id's people
		// include the current user. For example, "a;b" queries a first and queries b only if a did
		// not match.
		boolean flag = false;
		String listIds = kmsAskTopic.getFdPosterTypeListIds();
		String[] id = listIds.split(";");
		if(id.length > 0){
			for(int i= 0;i < id.length;i++){
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("kmsExpertInfo.fdId=:fdId");
				hqlInfo.setSelectBlock("kmsExpertInfo.fdPerson");
				hqlInfo.setParameter("fdId", id[i]);
				// The select block makes each result row the fdPerson value, which is why the rows
				// are cast straight to SysOrgPerson.
				List<IBaseModel> expertList = getExpertInfoServiceImp().findList(hqlInfo);
				if(expertList.size() > 0) {
					List<SysOrgPerson> list = new ArrayList<SysOrgPerson>();
					for(int j = 0; j < expertList.size();j++) {
						list.add((SysOrgPerson) expertList.get(j) );
					}
					flag = UserUtil.checkUserModels(list);
					if(flag) {
						return flag;
					}
				}
			}
			return flag;
		}
		return flag;
	}
	/**
	 * 专家领域
	 * @param kmsAskTopic
	 * @throws Exception
	 */
	private boolean validateExpertArea(KmsAskTopic kmsAskTopic) throws Exception {
		// Each semicolon-separated id is treated as a category id, and the expert area rows give
		// the expert ids for that category. Each expert is loaded from the expert info service and
		// its fdPerson is read by reflection, skipping experts that are not found. The method
		// returns true on the first category whose experts include the current user.
		boolean flag = false;
		String listIds = kmsAskTopic.getFdPosterTypeListIds();
		String[] id = listIds.split(";");
		if(id.length > 0){
			for(int i= 0;i < id.length;i++){
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setSelectBlock("kmsExpertArea.fdExpertId");
				hqlInfo.setWhereBlock("kmsExpertArea.fdCategoryId = :fdCategoryId");
				hqlInfo.setParameter("fdCategoryId", id[i]);
				List<String> expertList = getExpertAreaServiceImp().findList(hqlInfo);
					if(expertList.size() > 0) {
						List<SysOrgPerson> list = new ArrayList<SysOrgPerson>();
						for (String fdExpertId : expertList) {
							// Only the expert id column is selected, so each id needs a second
							// lookup to reach the person.
							IBaseModel kmsExpetInfo = getExpertInfoServiceImp().findByPrimaryKey(fdExpertId, null, true);
							if(kmsExpetInfo != null) {
								list.add((SysOrgPerson)PropertyUtils.getProperty(kmsExpetInfo, "fdPerson"));
							}
						}
						flag = UserUtil.checkUserModels(list);
						if(flag) {
							return flag;
						}
				}
			}
			return flag;
		}
		return flag;
	}
	/**
	 * 专家简介权限 
	 * 
	 */
	private boolean validateIntro(String fdTopicId) throws Exception {
		// Collects the people behind every expert assigned to the topic's own category and lets
		// the user through only if they are one of them. Without the plugin, an id or a found
		// topic, the result is false.
		boolean flag = false;
		//判断专家插件是否存在
		if (PluginUtil.isExist("/kms/expert") && StringUtil.isNotNull(fdTopicId)){
			List<SysOrgPerson> list = new ArrayList<SysOrgPerson>();
			//通过问题获取问题分类
			KmsAskTopic kmsAskTopic = (KmsAskTopic) kmsAskTopicService.findByPrimaryKey(fdTopicId, null, true);
			if(kmsAskTopic != null) {
				//获取分类id
				String fdKmsAskCategoryId = kmsAskTopic.getFdKmsAskCategory().getFdId();
				if (StringUtil.isNotNull(fdKmsAskCategoryId)){
					//查询该分类下的专家
					HQLInfo hqlInfo = new HQLInfo();
					hqlInfo.setSelectBlock("kmsExpertArea.fdExpertId");
					hqlInfo.setWhereBlock("kmsExpertArea.fdCategoryId = :fdCategoryId");
					hqlInfo.setParameter("fdCategoryId", fdKmsAskCategoryId);
					List<String> expertList = getExpertAreaServiceImp().findList(hqlInfo);
						if(expertList.size() > 0) {
							for (String fdExpertId : expertList) {
								IBaseModel kmsExpetInfo = getExpertInfoServiceImp().findByPrimaryKey(fdExpertId, null, true);
								if(kmsExpetInfo != null) {
									list.add((SysOrgPerson)PropertyUtils.getProperty(kmsExpetInfo, "fdPerson"));
								}
							}
					}
					// This check also runs when no experts were found, in which case it tests the
					// user against an empty list.
					flag = UserUtil.checkUserModels(list);
				}
			}
		}
		return flag;
	}
	/**
	 * 指定人
	 * @param kmsAskTopic
	 * @throws Exception
	 */
	private boolean validatePerson(KmsAskTopic kmsAskTopic) throws Exception {
		// Treats fdPosterTypeListIds as semicolon-separated ids and passes them all in one list to
		// UserUtil.checkUserIds, whose answer becomes the result.
		boolean flag = false;
		String listIds = kmsAskTopic.getFdPosterTypeListIds();
		String[] id = listIds.split(";");
		if(id.length > 0){
			List list = ArrayUtil.convertArrayToList(id);
			if(UserUtil.checkUserIds((ArrayList) list)){
				flag = true;
			}
		}
		return flag;
	}
}
