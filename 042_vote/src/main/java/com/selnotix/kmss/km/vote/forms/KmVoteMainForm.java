/*
 * Carries a vote's data as strings between the web layer and the KmVoteMain model, with flags such
 * as fdDisplay or fdIsAllowSay held as "true" or "false" text. reset sets most fields back to
 * defaults and clears the vote item list in place, keeping the same list object.
 * getToModelPropertyMap lists the form properties that need conversion into model references: the
 * category id, the voter and viewer id lists, the nested item forms and the auth area. The auth
 * area id and name setters implement ISysAuthAreaForm.
 */
package com.selnotix.kmss.km.vote.forms;

import com.selnotix.kmss.common.convertor.FormConvertor_FormListToModelList;
import com.selnotix.kmss.common.convertor.FormConvertor_IDToModel;
import com.selnotix.kmss.common.convertor.FormConvertor_IDsToModelList;
import com.selnotix.kmss.common.convertor.FormToModelPropertyMap;
import com.selnotix.kmss.common.forms.ExtendForm;
import com.selnotix.kmss.km.vote.model.KmVoteCategory;
import com.selnotix.kmss.km.vote.model.KmVoteMain;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaForm;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.AutoArrayList;
import com.selnotix.kmss.web.action.ActionMapping;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class KmVoteMainForm extends ExtendForm implements ISysAuthAreaForm {

	private static final long serialVersionUID = 1L;
	
	/**
	 * reset does not touch docContent, so it keeps its value across reset calls.
	 */
	private String docContent;
	
	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	private String docSubject = null;

	/**
	 * Protected rather than private, so subclasses can read and set it directly; reset sets it
	 * back to null.
	 */
	protected String docStatus = null;

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}
	// 分类ID
	private String fdCategoryId = null;

	/**
	 * Only a display name. reset leaves it alone and the property map has no entry for it; only
	 * fdCategoryId is turned into the category.
	 */
	private String fdCategoryName = null;
	public String getFdCategoryName() {
		return fdCategoryName;
	}

	public void setFdCategoryName(String fdCategoryName) {
		this.fdCategoryName = fdCategoryName;
	}
	// 描述
	private String fdDescription = null;

	// 单选标识
	private String fdIsRadio = null;
	
	/**
	 * Starts as null, but reset sets it to "false", so its value depends on whether reset has run.
	 */
	private String fdDisplay = null;
	
	/**
	 * reset returns this to null, the same as its initializer.
	 */
	private String fdCount =null;

	public String getFdDisplay() {
		return fdDisplay;
	}

	public void setFdDisplay(String fdDisplay) {
		this.fdDisplay = fdDisplay;
	}

	
	public String getFdCount() {
		return fdCount;
	}

	public void setFdCount(String fdCount) {
		this.fdCount = fdCount;
	}

	// 最多选择项数
	private String fdMaxSelectNum = null;

	// 是否发布立即生效
	private String fdIsEffectImmediately = null;

	// 作者
	private String docCreatorName = null;

	// 创建时间
	private String docCreateTime = null;

	// 投票状态		
	private String fdVoteStatus = null;

	// 投票生效时间
	private String fdEffectTime = null;

	// 投票过期时间
	private String fdExpireTime = null;

	// 是否必填
	private String fdIsRequired = null;

	/**
	 * Cleared to null by reset; it has no conversion entry, so it is not turned into any
	 * reference.
	 */
	private String fdNotifyType = null;

	// 已投票人数
	private String fdVoteNum = null;	
	//应该投票人数
	private String fdShouldVoteNum = null;
	//投票率
	private String fdVoteRate = null;
	//投票可见性
	private String fdVoterViewFlag = null;
	//其他人可见性
	private String fdOtherViewFlag = null;

	/**
	 * Cleared to null by reset, like most other flags without a default.
	 */
	private String fdAuthVoteFlag = null;	
	// 已经投票人ID
	private String fdVotedIds = null;

	// 已投票人
	private String fdVotedNames = null;

	// 投票人ID
	private String fdVoterIds = null;

	// 投票人
	private String fdVoterNames = null;

	// 查看人ID
	private String fdViewerIds = null;

	// 查看人
	private String fdViewerNames = null;

	// 是否已投标识
	private String fdIsVoted = null;
	
	// 投票明细
	private List<?> fdVoteItems = new AutoArrayList(KmVoteMainItemForm.class);
	
	/*投票样式*/
	private String fdStyle = null;
	
	/*最低选项个数*/
	private String fdMinOption =null;
	/*最高选项个数*/
	private String fdMaxOption =null;
	
	// 是否允许发言
	private String fdIsAllowSay = null;
	

	public String getFdIsAllowSay() {
		return fdIsAllowSay;
	}

	public void setFdIsAllowSay(String fdIsAllowSay) {
		this.fdIsAllowSay = fdIsAllowSay;
	}

	/**
	 * @return 标题
	 */
	public String getDocSubject() {
		return docSubject;
	}

	/**
	 * @param docSubject
	 *            标题
	 */
	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * @return 分类ID
	 */
	public String getFdCategoryId() {
		return fdCategoryId;
	}

	/**
	 * @param fdCategoryId
	 *            分类ID
	 */
	public void setFdCategoryId(String fdCategoryId) {
		this.fdCategoryId = fdCategoryId;
	}

	/**
	 * @return 描述
	 */
	public String getFdDescription() {
		return fdDescription;
	}

	/**
	 * @param fdDescription
	 *            描述
	 */
	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	/**
	 * @return 单选标识
	 */
	public String getFdIsRadio() {
		return fdIsRadio;
	}

	/**
	 * @param fdIsRadio
	 *            单选标识
	 */
	public void setFdIsRadio(String fdIsRadio) {
		this.fdIsRadio = fdIsRadio;
	}

	/**
	 * @return 最多选择项数
	 */
	public String getFdMaxSelectNum() {
		return fdMaxSelectNum;
	}

	/**
	 * @param fdMaxSelectNum
	 *            最多选择项数
	 */
	public void setFdMaxSelectNum(String fdMaxSelectNum) {
		this.fdMaxSelectNum = fdMaxSelectNum;
	}

	/**
	 * @return 是否发布立即生效
	 */
	public String getFdIsEffectImmediately() {
		return fdIsEffectImmediately;
	}

	/**
	 * @param fdIsEffectImmediately
	 *            是否发布立即生效
	 */
	public void setFdIsEffectImmediately(String fdIsEffectImmediately) {
		this.fdIsEffectImmediately = fdIsEffectImmediately;
	}

	/**
	 * @return 作者
	 */
	public String getDocCreatorName() {
		return docCreatorName;
	}

	/**
	 * @param docCreatorName
	 *            作者
	 */
	public void setDocCreatorName(String docCreatorName) {
		this.docCreatorName = docCreatorName;
	}

	/**
	 * @return 创建时间
	 */
	public String getDocCreateTime() {
		return docCreateTime;
	}

	/**
	 * @param docCreateTime
	 *            创建时间
	 */
	public void setDocCreateTime(String docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	/**
	 * @return 投票状态
	 */
	public String getFdVoteStatus() {
		return fdVoteStatus;
	}

	/**
	 * @param fdVoteStatus
	 *            投票状态
	 */
	public void setFdVoteStatus(String fdVoteStatus) {
		this.fdVoteStatus = fdVoteStatus;
	}

	/**
	 * @return 投票生效时间
	 */
	public String getFdEffectTime() {
		return fdEffectTime;
	}

	/**
	 * @param fdEffectTime
	 *            投票生效时间
	 */
	public void setFdEffectTime(String fdEffectTime) {
		this.fdEffectTime = fdEffectTime;
	}

	/**
	 * @return 投票过期时间
	 */
	public String getFdExpireTime() {
		return fdExpireTime;
	}

	/**
	 * @param fdExpireTime
	 *            投票过期时间
	 */
	public void setFdExpireTime(String fdExpireTime) {
		this.fdExpireTime = fdExpireTime;
	}

	/**
	 * @return 是否必填
	 */
	public String getFdIsRequired() {
		return fdIsRequired;
	}

	/**
	 * @param fdIsRequired
	 *            是否必填
	 */
	public void setFdIsRequired(String fdIsRequired) {
		this.fdIsRequired = fdIsRequired;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public String getFdVoteNum() {
		return fdVoteNum;
	}

	public void setFdVoteNum(String fdVoteNum) {
		this.fdVoteNum = fdVoteNum;
	}

	public String getFdShouldVoteNum() {
		return fdShouldVoteNum;
	}

	public void setFdShouldVoteNum(String fdShouldVoteNum) {
		this.fdShouldVoteNum = fdShouldVoteNum;
	}

	public String getFdVoteRate() {
		return fdVoteRate;
	}

	public void setFdVoteRate(String fdVoteRate) {
		this.fdVoteRate = fdVoteRate;
	}

	public String getFdVoterViewFlag() {
		return fdVoterViewFlag;
	}

	public void setFdVoterViewFlag(String fdVoterViewFlag) {
		this.fdVoterViewFlag = fdVoterViewFlag;
	}

	public String getFdOtherViewFlag() {
		return fdOtherViewFlag;
	}

	public void setFdOtherViewFlag(String fdOtherViewFlag) {
		this.fdOtherViewFlag = fdOtherViewFlag;
	}
	
	public String getFdAuthVoteFlag() {
		return fdAuthVoteFlag;
	}

	public void setFdAuthVoteFlag(String fdAuthVoteFlag) {
		this.fdAuthVoteFlag = fdAuthVoteFlag;
	}

	/**
	 * @return 已经投票人ID
	 */
	public String getFdVotedIds() {
		return fdVotedIds;
	}

	/**
	 * @param fdVotedIds
	 *            已经投票人ID
	 */
	public void setFdVotedIds(String fdVotedIds) {
		this.fdVotedIds = fdVotedIds;
	}

	/**
	 * @return 已投票人
	 */
	public String getFdVotedNames() {
		return fdVotedNames;
	}

	/**
	 * @param fdVotedNames
	 *            已投票人
	 */
	public void setFdVotedNames(String fdVotedNames) {
		this.fdVotedNames = fdVotedNames;
	}

	/**
	 * @return 投票人ID
	 */
	public String getFdVoterIds() {
		return fdVoterIds;
	}

	/**
	 * @param fdVoterIds
	 *            投票人ID
	 */
	public void setFdVoterIds(String fdVoterIds) {
		this.fdVoterIds = fdVoterIds;
	}

	/**
	 * @return 投票人
	 */
	public String getFdVoterNames() {
		return fdVoterNames;
	}

	/**
	 * @param fdVoterNames
	 *            投票人
	 */
	public void setFdVoterNames(String fdVoterNames) {
		this.fdVoterNames = fdVoterNames;
	}

	public String getFdViewerIds() {
		return fdViewerIds;
	}

	public void setFdViewerIds(String fdViewerIds) {
		this.fdViewerIds = fdViewerIds;
	}

	/**
	 * @return 查看人
	 */
	public String getFdViewerNames() {
		return fdViewerNames;
	}

	/**
	 * @param fdViewerNames
	 *            查看人
	 */
	public void setFdViewerNames(String fdViewerNames) {
		this.fdViewerNames = fdViewerNames;
	}

	/**
	 * @return 是否已投标识
	 */
	public String getFdIsVoted() {
		return fdIsVoted;
	}

	/**
	 * @param fdIsVoted
	 *            是否已投标识
	 */
	public void setFdIsVoted(String fdIsVoted) {
		this.fdIsVoted = fdIsVoted;
	}

	/**
	 * Returns the held list itself, not a copy, so adding to it changes the form's items directly.
	 */
	public List<?> getFdVoteItems() {
		return fdVoteItems;
	}

	/**
	 * Replaces the list outright. reset later calls clear on whatever list is held here, so
	 * passing null makes reset throw NullPointerException.
	 */
	public void setFdVoteItems(List<?> fdVoteItems) {
		this.fdVoteItems = fdVoteItems;
	}

	/**
	 * Fields not listed here keep their previous values after reset: docContent, fdCategoryName,
	 * fdShouldVoteNum, fdVoteRate, docCreatorId, the three expireTime parts, fdModelId,
	 * fdModelName, fdSourceSubject and fdSourceUrl.
	 */
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		docSubject = null;
		docStatus = null;
		fdCategoryId = null;
		fdDescription = null;
		fdIsRadio = null;
		// These defaults differ from the field initializers. fdDisplay becomes "false",
		// fdMaxSelectNum "0", and fdIsEffectImmediately, fdIsAllowSay and fdVoterViewFlag "true",
		// whereas a newly built form holds null for all of them until reset runs.
		fdDisplay = "false";
		fdCount =null;
		fdMaxSelectNum = "0";
		fdIsEffectImmediately = "true";
		fdIsAllowSay = "true";
		docCreatorName = null;
		docCreateTime = null;
		fdVoteStatus = null;
		fdEffectTime = null;
		fdExpireTime = null;
		fdIsRequired = null;
		fdNotifyType = null;
		fdVoteNum = null;		
		fdVoterViewFlag = "true";
		fdOtherViewFlag = null;
		fdAuthVoteFlag = null;		
		fdVotedIds = null;
		fdVotedNames = null;
		fdIsVoted = null;
		fdVoterIds = null;
		fdVoterNames = null;
		fdViewerIds = null;
		fdViewerNames = null;
		fdStyle = null;
		fdMinOption =null;   
        fdMaxOption = null;
        // The auth area fields are declared near the end of the class but are cleared here along
        // with the rest.
        authAreaId = null;
        authAreaName = null;
		// Clears the list in place rather than assigning a new one, so the AutoArrayList built at
		// construction, with KmVoteMainItemForm as its element class, is kept.
		fdVoteItems.clear();
		super.reset(mapping, request);
	}

	/**
	 * Names KmVoteMain as the model class this form is paired with.
	 */
	public Class<KmVoteMain> getModelClass() {
		return KmVoteMain.class;
	}

	/**
	 * Static, so it is shared by every instance of the form. It is built once on the first call,
	 * and every caller then gets the same map object.
	 */
	private static FormToModelPropertyMap toModelPropertyMap = null;

	@Override
	public FormToModelPropertyMap getToModelPropertyMap() {
		// The whole check-and-build runs under the class lock, so two threads cannot both see null
		// and build the map twice. The return is inside the lock as well, so every call
		// synchronizes, not only the first.
		synchronized (KmVoteMainForm.class) {
		if (toModelPropertyMap == null) {
			toModelPropertyMap = new FormToModelPropertyMap();
			// The parent's mappings are copied first, so the puts below replace any parent entry
			// that has the same key.
			toModelPropertyMap.putAll(super.getToModelPropertyMap());
			// Converts the posted category id into a KmVoteCategory set on the model's
			// fdVoteCategory property.
			toModelPropertyMap.put("fdCategoryId",
					new FormConvertor_IDToModel("fdVoteCategory",
							KmVoteCategory.class));
			// The voter id string becomes a list of SysOrgElement on the model's fdVoters
			// property. The viewer ids below go to fdViewer, in the singular.
			toModelPropertyMap.put("fdVoterIds",
					new FormConvertor_IDsToModelList("fdVoters",
							SysOrgElement.class));
			toModelPropertyMap.put("fdViewerIds",
					new FormConvertor_IDsToModelList("fdViewer",
							SysOrgElement.class));
			// Converts the nested item form list into the model's fdVoteItems, with fdVote passed
			// as the convertor's second argument.
			toModelPropertyMap.put("fdVoteItems",
					new FormConvertor_FormListToModelList("fdVoteItems",
							"fdVote"));
			// Converts authAreaId into a SysAuthArea on the model's authArea property.
			// authAreaName has no entry of its own.
			toModelPropertyMap.put("authAreaId",
					new FormConvertor_IDToModel("authArea",
					SysAuthArea.class));
		}
		return toModelPropertyMap;
		}
	}

	/**
	 * Protected, not cleared by reset, and without a conversion entry.
	 */
	protected String docCreatorId = null;

	public String getDocCreatorId() {
		return docCreatorId;
	}

	public void setDocCreatorId(String docCreatorId) {
		this.docCreatorId = docCreatorId;
	}
	/**
	 * The expiry is held as three separate strings for days, hours and minutes. None of them is
	 * reset or has a conversion entry.
	 */
	protected String expireTimeDays = null;

	protected String expireTimeHours = null;

	protected String expireTimeMinutes = null;

	public String getExpireTimeDays() {
		return expireTimeDays;
	}

	public void setExpireTimeDays(String expireTimeDays) {
		this.expireTimeDays = expireTimeDays;
	}

	public String getExpireTimeHours() {
		return expireTimeHours;
	}

	public void setExpireTimeHours(String expireTimeHours) {
		this.expireTimeHours = expireTimeHours;
	}

	public String getExpireTimeMinutes() {
		return expireTimeMinutes;
	}

	public void setExpireTimeMinutes(String expireTimeMinutes) {
		this.expireTimeMinutes = expireTimeMinutes;
	}
	
	public void setFdStyle(String fdStyle) {
		this.fdStyle = fdStyle;
	}

	public String getFdStyle() {
		return fdStyle;
	}

	public void setFdMinOption(String fdMinOption) {
		this.fdMinOption = fdMinOption;
	}

	public String getFdMinOption() {
		return fdMinOption;
	}
	public void setFdMaxOption(String fdMaxOption) {
		this.fdMaxOption = fdMaxOption;
	}

	public String getFdMaxOption() {
		return fdMaxOption;
	}
	
	/**
	 * Protected and not cleared by reset, so a value set once survives later reset calls.
	 */
	protected String fdModelId = null;
	
	protected String fdModelName = null;

	public String getFdModelId() {
		return fdModelId;
	}

	public void setFdModelId(String fdModelId) {
		this.fdModelId = fdModelId;
	}

	public String getFdModelName() {
		return fdModelName;
	}

	public void setFdModelName(String fdModelName) {
		this.fdModelName = fdModelName;
	}
	
	
	
	//来源
	private String fdSourceSubject = null ;
	/**
	 * Goes with fdSourceSubject. Neither is cleared by reset nor listed in the property map.
	 */
	private String fdSourceUrl = null;
	public String getFdSourceSubject() {
		return fdSourceSubject;
	}

	public void setFdSourceSubject(String fdSourceSubject) {
		this.fdSourceSubject = fdSourceSubject;
	}

	public String getFdSourceUrl() {
		return fdSourceUrl;
	}

	public void setFdSourceUrl(String fdSourceUrl) {
		this.fdSourceUrl = fdSourceUrl;
	}
	
	/**
	 * Cleared by reset, and converted to the model's authArea through the property map.
	 */
	protected String authAreaId = null;

	public String getAuthAreaId() {
		return authAreaId;
	}

	@Override
	public void setAuthAreaId(String authAreaId) {
		this.authAreaId = authAreaId;
	}
	
	/**
	 * Cleared by reset together with authAreaId, but it has no conversion entry.
	 */
	protected String authAreaName = null;

	public String getAuthAreaName() {
		return authAreaName;
	}

	/**
	 * Implements the ISysAuthAreaForm setter for the area's display name.
	 */
	@Override
	public void setAuthAreaName(String authAreaName) {
		this.authAreaName = authAreaName;
	}
}
