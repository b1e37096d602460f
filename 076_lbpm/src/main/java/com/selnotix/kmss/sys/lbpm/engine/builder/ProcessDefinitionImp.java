/*
 * Holds one process definition as a mutable bean: its nodes, transition lines, events, related
 * people, notification timing and a set of behaviour flags. The start node, end node and any node
 * by id are found by scanning the nodes list, and the start and end results are cached in fields
 * after the first hit. List getters create an empty list on first access, so callers can add to it
 * in place, while setters replace the list reference. The lookup methods read the nodes field
 * directly, so nodes must be set, or getNodes called once, before they run.
 */
package com.selnotix.kmss.sys.lbpm.engine.builder;

import com.selnotix.kmss.sys.lbpm.engine.node.endnode.EndNode;
import com.selnotix.kmss.sys.lbpm.engine.node.startnode.StartNode;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are filled only through setters or the lazy list getters; there is no constructor logic,
 * so every unset primitive keeps its Java default.
 */
public class ProcessDefinitionImp implements ProcessDefinition {

	private String id;

	private String fdId;

	private String name;

	private String description;
	/**
	 * 多语言内容
	 */
	private String descriptionLangJson;

	private int version;

	private List<NodeDefinition> nodes;

	private List<LineTransition> lines;

	private StartNode initial;

	private EndNode finished;

	private List<EventDefinition> events;

	/**
	 * 流程相关人员
	 */
	private List<SysOrgElement> admins;

	private String notifyType;

	/**
	 * Boxed Booleans stay null until set, unlike the primitive flags further down, which start as
	 * false or true.
	 */
	private Boolean notifyOnFinish;

	private Boolean notifyDraftOnFinish;

	/**
	 * The day, hour and minute counts for privileger and drafter notification are plain ints and
	 * default to 0 when never set.
	 */
	private int dayOfNotifyPrivileger;

	private int hourOfNotifyPrivileger;

	private int minuteOfNotifyPrivileger;

	private int dayOfNotifyDrafter;

	private int hourOfNotifyDrafter;

	private int minuteOfNotifyDrafter;

	@Override
	public StartNode getInitial() {
		// The start node is computed once: after a hit it is never recomputed, so replacing nodes
		// later with setNodes still returns the old cached node. For nodes [Manual, Start, End]
		// the first call returns the Start element and stores it.
		if (initial == null) {
			// Reads the nodes field, not getNodes(), so a null list throws NullPointerException.
			// If no StartNode exists, null is returned and the scan repeats on every call, because
			// initial stays null.
			for (NodeDefinition nodeDefinition : nodes) {
				if (nodeDefinition instanceof StartNode) {
					initial = (StartNode) nodeDefinition;
					break;
				}
			}
		}
		return initial;
	}

	@Override
	public NodeDefinition findActivity(String activityId) {
		// Ids rejected by StringUtil.isNull return null before nodes is read, so such a call does
		// not need the list.
		if (StringUtil.isNull(activityId)) {
			return null;
		}
		for (NodeDefinition nodeDefinition : nodes) {
			// Calling equals on the argument tolerates nodes whose id is null. With duplicate ids
			// the earliest node in the list wins.
			if (activityId.equals(nodeDefinition.getId())) {
				return nodeDefinition;
			}
		}
		return null;
	}

	@Override
	public NodeDefinition getFinished() {
		// Same one-time caching and null handling as getInitial; the declared return type is
		// NodeDefinition although the cached field is an EndNode.
		if (finished == null) {
			for (NodeDefinition nodeDefinition : nodes) {
				if (nodeDefinition instanceof EndNode) {
					finished = (EndNode) nodeDefinition;
					break;
				}
			}
		}
		return finished;
	}

	@Override
	public String getId() {
		return this.id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public String getFdId() {
		return fdId;
	}

	public void setFdId(String fdId) {
		this.fdId = fdId;
	}

	@Override
	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDescriptionLangJson() {
		return descriptionLangJson;
	}

	public void setDescriptionLangJson(String descriptionLangJson) {
		this.descriptionLangJson = descriptionLangJson;
	}

	@Override
	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	@Override
	public List<NodeDefinition> getNodes() {
		// Creating the list here lets builders call getNodes().add(...) without a setter, and it
		// makes the lookup methods usable afterwards.
		if (nodes == null) {
			nodes = new ArrayList<>();
		}
		return nodes;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list are seen here; the cached
	 * start and end nodes are not cleared.
	 */
	public void setNodes(List<NodeDefinition> nodes) {
		this.nodes = nodes;
	}

	@Override
	public List<LineTransition> getLines() {
		if (lines == null) {
			lines = new ArrayList<>();
		}
		return lines;
	}

	public void setLines(List<LineTransition> lines) {
		this.lines = lines;
	}

	/**
	 * There is no setter for events in this class, so getEvents().add(...) is the only way shown
	 * to fill it.
	 */
	@Override
	public List<EventDefinition> getEvents() {
		if (events == null) {
			events = new ArrayList<EventDefinition>();
		}
		return events;
	}

	/**
	 * 获取流程相关人员
	 */
	@Override
    public List<SysOrgElement> getAdmins() {
		// Lazily created like the other lists, so it never returns null even when setAdmins was
		// never called.
		if (admins == null) {
			admins = new ArrayList<SysOrgElement>();
		}
        return admins;
    }

	/**
	 * 流程相关人员
	 */
    public void setAdmins(List<SysOrgElement> admins) {
        this.admins = admins;
    }

	@Override
	public String getNotifyType() {
		return notifyType;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	@Override
	public Boolean getNotifyOnFinish() {
		return notifyOnFinish;
	}

	public void setNotifyOnFinish(Boolean notifyOnFinish) {
		this.notifyOnFinish = notifyOnFinish;
	}

	@Override
	public Boolean getNotifyDraftOnFinish() {
		return notifyDraftOnFinish;
	}

	public void setNotifyDraftOnFinish(Boolean notifyDraftOnFinish) {
		this.notifyDraftOnFinish = notifyDraftOnFinish;
	}

	@Override
	public int getDayOfNotifyPrivileger() {
		return dayOfNotifyPrivileger;
	}

	public void setDayOfNotifyPrivileger(int dayOfNotifyPrivileger) {
		this.dayOfNotifyPrivileger = dayOfNotifyPrivileger;
	}

	@Override
	public int getHourOfNotifyPrivileger() {
		return hourOfNotifyPrivileger;
	}

	public void setHourOfNotifyPrivileger(int hourOfNotifyPrivileger) {
		this.hourOfNotifyPrivileger = hourOfNotifyPrivileger;
	}

	@Override
	public int getMinuteOfNotifyPrivileger() {
		return minuteOfNotifyPrivileger;
	}

	public void setMinuteOfNotifyPrivileger(int minuteOfNotifyPrivileger) {
		this.minuteOfNotifyPrivileger = minuteOfNotifyPrivileger;
	}

	@Override
	public int getDayOfNotifyDrafter() {
		return dayOfNotifyDrafter;
	}

	public void setDayOfNotifyDrafter(int dayOfNotifyDrafter) {
		this.dayOfNotifyDrafter = dayOfNotifyDrafter;
	}

	@Override
	public int getHourOfNotifyDrafter() {
		return hourOfNotifyDrafter;
	}

	public void setHourOfNotifyDrafter(int hourOfNotifyDrafter) {
		this.hourOfNotifyDrafter = hourOfNotifyDrafter;
	}

	@Override
	public int getMinuteOfNotifyDrafter() {
		return minuteOfNotifyDrafter;
	}

	public void setMinuteOfNotifyDrafter(int minuteOfNotifyDrafter) {
		this.minuteOfNotifyDrafter = minuteOfNotifyDrafter;
	}

	/**
	 * 流程是否重新计算处理人
	 */
	private boolean recalculateHandler = true;

	/**
	 * This flag is the only one here that defaults to true; every other boolean flag starts false
	 * unless set.
	 */
	@Override
	public boolean isRecalculateHandler() {
		return recalculateHandler;
	}

	public void setRecalculateHandler(boolean recalculateHandler) {
		this.recalculateHandler = recalculateHandler;
	}

	/**
	 * 是否允许驳回后直接返回
	 */
	private boolean rejectReturn = false;

	@Override
	public boolean isRejectReturn() {
		return this.rejectReturn;
	}

	public void setRejectReturn(boolean rejectReturn) {
		this.rejectReturn = rejectReturn;
	}

	/**
	 * 是否隐藏签批内容中的岗位信息
	 */
	private boolean hiddenPostInNote = false;

	@Override
	public boolean isHiddenPostInNote() {
		return hiddenPostInNote;
	}

	public void setHiddenPostInNote(boolean hiddenPostInNote) {
		this.hiddenPostInNote = hiddenPostInNote;
	}

	private boolean hiddenDayOfPassInfo = false;

	@Override
	public boolean isHiddenDayOfPassInfo() {
		return hiddenDayOfPassInfo;
	}
	public void setHiddenDayOfPassInfo(boolean hiddenDayOfPassInfo) {
		this.hiddenDayOfPassInfo = hiddenDayOfPassInfo;
	}

	/**
	 * 审批时是否隐藏内容中的相同人信息
	 */
	private boolean hiddenIdentityRepeatOfPassInfo = false;

	private boolean mutiCommnunicateEnabled;

	private boolean hiddenCommunicateNoteEnabled;

	private String fdTemplateModelId;

	private String templateType;

	@Override
	public boolean isHiddenIdentityRepeatOfPassInfo() {
		return hiddenIdentityRepeatOfPassInfo;
	}

	public void setHiddenIdentityRepeatOfPassInfo(
			boolean hiddenIdentityRepeatOfPassInfo) {
		this.hiddenIdentityRepeatOfPassInfo = hiddenIdentityRepeatOfPassInfo;
	}

	@Override
	public boolean isMutiCommunicateEnalbed() {
		return mutiCommnunicateEnabled;
	}

	public void setMutiCommunicateEnalbed(boolean mutiCommnunicateEnabled) {
		this.mutiCommnunicateEnabled = mutiCommnunicateEnabled;
	}

	@Override
	public boolean isHiddenCommunicateNoteEnabled() {
		return hiddenCommunicateNoteEnabled;
	}

	public void setHiddenCommunicateNoteEnabled(
			boolean hiddenCommunicateNoteEnabled) {
		this.hiddenCommunicateNoteEnabled = hiddenCommunicateNoteEnabled;
	}

	@Override
	public String getFdTemplateModelId() {
		return fdTemplateModelId;
	}

	@Override
	public void setFdTemplateModelId(String fdTemplateModelId) {
		this.fdTemplateModelId = fdTemplateModelId;
	}

	@Override
	public String getTemplateType() {
		return templateType;
	}

	public void setTemplateType(String templateType) {
		this.templateType = templateType;
	}
	
	private boolean ignoreOnFutureHandlerSame = false;

	@Override
	public boolean isIgnoreOnFutureHandlerSame() {
		return ignoreOnFutureHandlerSame;
	}

	public void setIgnoreOnFutureHandlerSame(boolean ignoreOnFutureHandlerSame) {
		this.ignoreOnFutureHandlerSame = ignoreOnFutureHandlerSame;
	}

	private boolean ignoreOnFutureHandlerSamePlus = false;

	@Override
	public boolean isIgnoreOnFutureHandlerSamePlus() {
		return ignoreOnFutureHandlerSamePlus;
	}

	public void setIgnoreOnFutureHandlerSamePlus(
			boolean ignoreOnFutureHandlerSamePlus) {
		this.ignoreOnFutureHandlerSamePlus = ignoreOnFutureHandlerSamePlus;
	}

	private boolean subFormMode = false;

	public void setSubFormMode(boolean subFormMode) {
		this.subFormMode = subFormMode;
	}

	@Override
	public boolean isSubFormMode() {
		return subFormMode;
	}

	private boolean anonymousVote = false;

	@Override
	public boolean isAnonymousVote() {
		return anonymousVote;
	}

	public void setAnonymousVote(boolean anonymousVote) {
		this.anonymousVote = anonymousVote;
	}

	private boolean refuseSelectPeople = false;

	@Override
	public boolean isRefuseSelectPeople() {
		return refuseSelectPeople;
	}

	public void setRefuseSelectPeople(boolean refuseSelectPeople) {
		this.refuseSelectPeople = refuseSelectPeople;
	}

	/*分类id 可多个逗号分隔*/
	public String opinionSortIds;

	/**
	 * The backing field is public, so code can change it without this setter; any parsing of the
	 * comma-separated list is left to callers.
	 */
	@Override
	public String getOpinionSortIds() {
		return opinionSortIds;
	}

	public void setOpinionSortIds(String opinionSortIds) {
		this.opinionSortIds = opinionSortIds;
	}

	private boolean sendHistoryHandlerNotify = false;

	/**
	 * 是否通知历史经办人
	 */
	@Override
	public boolean isSendHistoryHandlerNotify() {
		return sendHistoryHandlerNotify;
	}

	public void setSendHistoryHandlerNotify(boolean sendHistoryHandlerNotify) {
		this.sendHistoryHandlerNotify = sendHistoryHandlerNotify;
	}
}
