/*
 * Persistent model of a vote. It holds the subject, content, status, time window, options, voters,
 * viewers, category and authorization area. Two values are computed on every read rather than
 * stored, and their setters discard what they are given. The vote status comes from docStatus and
 * the effect and expire times. The voted flag checks whether the current user's id appears in the
 * semicolon-separated voted-id string. getToFormPropertyMap lists how nested properties and lists
 * map onto KmVoteMainForm fields during model-to-form conversion.
 */
package com.selnotix.kmss.km.vote.model;

import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToFormList;
import com.selnotix.kmss.common.convertor.ModelConvertor_ModelListToString;
import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.LastModifiedTimeModel;
import com.selnotix.kmss.km.vote.constant.VoteConstant;
import com.selnotix.kmss.km.vote.forms.KmVoteMainForm;
import com.selnotix.kmss.sys.authorization.interfaces.ISysAuthAreaModel;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.cglib.transform.impl.InterceptFieldEnabled;

public class KmVoteMain extends LastModifiedTimeModel
		implements
			InterceptFieldEnabled,
			ISysNotifyModel,
			VoteConstant,
			ISysAuthAreaModel {

	private static final long serialVersionUID = 1L;

	protected String docContent;

	protected String docSubject;

	protected String docStatus;

	public String getDocContent() {
		return docContent;
	}

	public void setDocContent(String docContent) {
		this.docContent = docContent;
	}

	public String getDocStatus() {
		return docStatus;
	}

	public void setDocStatus(String docStatus) {
		this.docStatus = docStatus;
	}

	protected String fdVoteStatus;

	protected String fdDescription;

	protected Boolean fdIsRadio;

	private String fdDisplay = null;

	private String fdCount = null;

	protected Long fdMaxSelectNum;

	protected Boolean fdIsEffectImmediately;

	protected Date docCreateTime;

	protected Date fdEffectTime;

	protected Date fdExpireTime;

	protected Boolean fdIsRequired;

	protected String fdNotifyType;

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

	/**
	 * The vote count starts at zero rather than null.
	 */
	protected Long fdVoteNum = new Long(0);

	protected Boolean fdVoterViewFlag;

	protected Boolean fdOtherViewFlag;

	protected Boolean fdAuthVoteFlag;

	protected String fdVotedIds;

	protected String fdVotedNames;

	/**
	 * The initial value is not what callers see, because getFdIsVoted recalculates and overwrites
	 * this field on every call.
	 */
	protected Boolean fdIsVoted = false;

	public Boolean getFdIsStart() {
		return fdIsStart;
	}

	public void setFdIsStart(Boolean fdIsStart) {
		this.fdIsStart = fdIsStart;
	}

	/**
	 * Declared after its accessors, and defaults to false.
	 */
	protected Boolean fdIsStart = false;

	protected Boolean fdIsAllowSay;

	public Boolean getFdIsAllowSay() {
		return fdIsAllowSay;
	}

	public void setFdIsAllowSay(Boolean fdIsAllowSay) {
		this.fdIsAllowSay = fdIsAllowSay;
	}

	protected SysOrgElement docCreator = null;

	protected KmVoteCategory fdVoteCategory = null;

	/**
	 * Starts as an empty list, so the getter returns a non-null list until a setter replaces it;
	 * the same holds for fdVoters and fdViewer.
	 */
	protected List<KmVoteMainItem> fdVoteItems = new ArrayList<KmVoteMainItem>();

	protected Integer fdStyle = null;  //投票选项展示样式

	protected Integer fdMinOption = null; //投票选项最少投数
	protected Integer fdMaxOption = null; //投票选项最多投数

	protected List<SysOrgElement> fdVoters = new ArrayList<SysOrgElement>();

	protected List<SysOrgElement> fdViewer = new ArrayList<SysOrgElement>();

	public String getDocSubject() {
		return docSubject;
	}

	public void setDocSubject(String docSubject) {
		this.docSubject = docSubject;
	}

	/**
	 * When docStatus is "10", that value is returned unchanged. Otherwise the status is derived
	 * from the clock and cached in the field.
	 */
	public String getFdVoteStatus() {

		if ("10".equals(docStatus)) {
			return docStatus;
		}
		// This line reads getFdEffectTime() without a null check, so it must not be null here. A
		// future effect time gives "1". An expire time that is set and already past gives "2".
		// Anything else gives "0". For example, an effect time of yesterday with an expire time of
		// tomorrow yields "0".
		if (getFdEffectTime().after(new Date()))
			fdVoteStatus = "1";
		else if (getFdExpireTime() != null && getFdExpireTime().before(new Date()))
			fdVoteStatus = "2";
		else
			fdVoteStatus = "0";
		return fdVoteStatus;
	}

	/**
	 * The argument is ignored, since getFdVoteStatus recalculates the status on every read.
	 */
	public void setFdVoteStatus(String fdVoteStatus) {
	}

	public String getFdDescription() {
		return fdDescription;
	}

	public void setFdDescription(String fdDescription) {
		this.fdDescription = fdDescription;
	}

	public Boolean getFdIsRadio() {
		return fdIsRadio;
	}

	public void setFdIsRadio(Boolean fdIsRadio) {
		this.fdIsRadio = fdIsRadio;
	}

	public Long getFdMaxSelectNum() {
		return fdMaxSelectNum;
	}

	public void setFdMaxSelectNum(Long fdMaxSelectNum) {
		this.fdMaxSelectNum = fdMaxSelectNum;
	}

	public Boolean getFdIsEffectImmediately() {
		return fdIsEffectImmediately;
	}

	public void setFdIsEffectImmediately(Boolean fdIsEffectImmediately) {
		this.fdIsEffectImmediately = fdIsEffectImmediately;
	}

	public Date getDocCreateTime() {
		return docCreateTime;
	}

	public void setDocCreateTime(Date docCreateTime) {
		this.docCreateTime = docCreateTime;
	}

	public Date getFdEffectTime() {
		return fdEffectTime;
	}

	public void setFdEffectTime(Date fdEffectTime) {
		this.fdEffectTime = fdEffectTime;
	}

	public Date getFdExpireTime() {
		return fdExpireTime;
	}

	public void setFdExpireTime(Date fdExpireTime) {
		this.fdExpireTime = fdExpireTime;
	}

	public Boolean getFdIsRequired() {
		return fdIsRequired;
	}

	public void setFdIsRequired(Boolean fdIsRequired) {
		this.fdIsRequired = fdIsRequired;
	}

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	public Long getFdVoteNum() {
		return fdVoteNum;
	}

	public void setFdVoteNum(Long fdVoteNum) {
		this.fdVoteNum = fdVoteNum;
	}

	public Boolean getFdVoterViewFlag() {
		return fdVoterViewFlag;
	}

	public void setFdVoterViewFlag(Boolean fdVoterViewFlag) {
		this.fdVoterViewFlag = fdVoterViewFlag;
	}

	public Boolean getFdOtherViewFlag() {
		return fdOtherViewFlag;
	}

	public void setFdOtherViewFlag(Boolean fdOtherViewFlag) {
		this.fdOtherViewFlag = fdOtherViewFlag;
	}

	public Boolean getFdAuthVoteFlag() {
		return fdAuthVoteFlag;
	}

	public void setFdAuthVoteFlag(Boolean fdAuthVoteFlag) {
		this.fdAuthVoteFlag = fdAuthVoteFlag;
	}

	public String getFdVotedIds() {
		// The value is read through readLazyField, and null is turned into an empty string so that
		// callers can split it without a null check. getFdVotedNames does not apply this
		// substitution.
		String rtn = (String) readLazyField("fdVotedIds", fdVotedIds);
		return rtn == null ? "" : rtn;
	}

	public void setFdVotedIds(String fdVotedIds) {
		this.fdVotedIds = (String) writeLazyField("fdVotedIds",
				this.fdVotedIds, fdVotedIds);
	}

	public String getFdVotedNames() {
		return (String) readLazyField("fdVotedNames", fdVotedNames);
	}

	public void setFdVotedNames(String fdVotedNames) {
		this.fdVotedNames = (String) writeLazyField("fdVotedNames",
				this.fdVotedNames, fdVotedNames);
	}

	public Boolean getFdIsVoted() {
			// The voted-id string is split on ";" and each entry is compared with the current
			// user's id. For example, "a;b;c" with the user id "b" gives true. An empty string
			// gives false, and the scan goes on to the end even after a match.
			String fdVoteIdsTmp = getFdVotedIds();	
			fdIsVoted = new Boolean(false);
			if(StringUtil.isNotNull(fdVoteIdsTmp)){
				String [] fdVoteIds = fdVoteIdsTmp.split(";");
			   for(int i = 0;i<fdVoteIds.length;i++){
				   if(fdVoteIds[i].equals(UserUtil.getUser().getFdId())){
					   fdIsVoted = new Boolean(true);
				   }
			   }
			}
			return fdIsVoted;
	}

	/**
	 * The argument is ignored, since getFdIsVoted derives the flag from fdVotedIds.
	 */
	public void setFdIsVoted(Boolean fdIsVoted) {
	}

	public SysOrgElement getDocCreator() {
		return docCreator;
	}

	public void setDocCreator(SysOrgElement docCreator) {
		this.docCreator = docCreator;
	}

	public KmVoteCategory getFdVoteCategory() {
		return fdVoteCategory;
	}

	public void setFdVoteCategory(KmVoteCategory fdVoteCategory) {
		this.fdVoteCategory = fdVoteCategory;
	}

	public List<KmVoteMainItem> getFdVoteItems() {
		return fdVoteItems;
	}

	public void setFdVoteItems(List<KmVoteMainItem> fdVoteItems) {
		this.fdVoteItems = fdVoteItems;
	}

	public List<SysOrgElement> getFdVoters() {
		return fdVoters;
	}

	public void setFdVoters(List<SysOrgElement> fdVoters) {
		this.fdVoters = fdVoters;
	}

	public List<SysOrgElement> getFdViewer() {
		return fdViewer;
	}

	public void setFdViewer(List<SysOrgElement> fdViewer) {
		this.fdViewer = fdViewer;
	}

	public KmVoteMain() {
		super();
	}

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

	@Override
	public Class<KmVoteMainForm> getFormClass() {
		return KmVoteMainForm.class;
	}

	/**
	 * Static, so the map is built on the first call and then shared by all instances.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			// Each dotted path on the left is read from the model and copied into the named form
			// field. For example, docCreator.fdName goes to docCreatorName.
			toFormPropertyMap.put("docCreator.fdName", "docCreatorName");
			toFormPropertyMap.put("docCreator.fdId", "docCreatorId");
			toFormPropertyMap.put("fdVoteCategory.fdId", "fdCategoryId");
			toFormPropertyMap.put("fdVoteCategory.fdName", "fdCategoryName");
			// Each voter list is flattened into two form strings. The element fdId values go to
			// the ids field, and the element deptLevelNames values go to the names field; fdViewer
			// is handled the same way.
			toFormPropertyMap.put("fdVoters",
					new ModelConvertor_ModelListToString("fdVoterIds:fdVoterNames",
							"fdId:deptLevelNames"));
			toFormPropertyMap.put("fdViewer",
					new ModelConvertor_ModelListToString("fdViewerIds:fdViewerNames",
							"fdId:deptLevelNames"));

			// The option list is converted to a list of forms under the same name, rather than
			// being flattened to strings.
			toFormPropertyMap.put("fdVoteItems",
					new ModelConvertor_ModelListToFormList(
							"fdVoteItems"));
			toFormPropertyMap.put("authArea.fdId", "authAreaId");
			toFormPropertyMap.put("authArea.fdName", "authAreaName");
		}
		return toFormPropertyMap;
	}

	public Integer getFdStyle() {
		return fdStyle;
	}

	public void setFdStyle(Integer fdStyle) {
		this.fdStyle = fdStyle;
	}

	public Integer getFdMinOption() {
		return fdMinOption;
	}

	public void setFdMinOption(Integer fdMinOption) {
		this.fdMinOption = fdMinOption;
	}

	public Integer getFdMaxOption() {
		return fdMaxOption;
	}

	public void setFdMaxOption(Integer fdMaxOption) {
		this.fdMaxOption = fdMaxOption;
	}

	/**
	 * The authorization area is exposed through getAuthArea, which overrides the ISysAuthAreaModel
	 * method, and is also mapped to the form as authAreaId and authAreaName.
	 */
	protected SysAuthArea authArea;

	@Override
	public SysAuthArea getAuthArea() {
		return this.authArea;
	}

	public void setAuthArea(SysAuthArea authArea) {
		this.authArea = authArea;
	}

}
