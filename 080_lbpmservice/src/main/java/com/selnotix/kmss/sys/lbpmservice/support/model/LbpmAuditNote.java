/*
 * Holds one handling record of a process: the handler and the other people tied to the step, the
 * node, the action and opinion, timing, display flags and two reader lists. Most members are plain
 * bean properties that map onto LbpmAuditNoteForm through a property map shared by every instance.
 * The private, distribution and recovery checks, the group-info writer and the keyed lookup all
 * read the fdExtInfo JSON string, which setGroupInfo rewrites. The add-reader methods build reader
 * rows that copy this note's process, fact node and private group when they are called, so those
 * values must be set first.
 */
package com.selnotix.kmss.sys.lbpmservice.support.model;

import com.selnotix.kmss.common.convertor.ModelToFormPropertyMap;
import com.selnotix.kmss.common.model.BaseModel;
import com.selnotix.kmss.sys.hibernate.spi.InterceptFieldEnabled;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.task.NodeInstanceUtils;
import com.selnotix.kmss.sys.lbpmservice.support.forms.LbpmAuditNoteForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.spring.LbpmAuditNoteExtsManager;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * 处理记录文档对象
 * 
 */
public class LbpmAuditNote extends BaseModel implements InterceptFieldEnabled {

	/**
	 * Besides being a plain property, this id is copied into each real-time reader row that
	 * addRtReader creates.
	 */
	private String fdFactNodeId;

	/**
	 * 实际节点ID
	 */
	public String getFdFactNodeId() {
		return fdFactNodeId;
	}

	public void setFdFactNodeId(String fdFactNodeId) {
		this.fdFactNodeId = fdFactNodeId;
	}

	private Integer fdHandlerOrder;

	public Integer getFdHandlerOrder() {
		return fdHandlerOrder;
	}

	public void setFdHandlerOrder(Integer fdHandlerOrder) {
		this.fdHandlerOrder = fdHandlerOrder;
	}

	private String fdFactNodeName;

	/**
	 * 实际节点名称(有语言支持)
	 */
	public String getFdFactNodeName() {
		// When language support is on, the stored name and the fdLangs translation data both go to
		// NodeInstanceUtils, which picks the text for the user's language. When it is off, the raw
		// stored name is returned.
		if (NodeInstanceUtils.isLangSuportEnabled()) {
			return NodeInstanceUtils.getValueByUserLang(getFdLangs(),
					fdFactNodeName);
		}
		return fdFactNodeName;
	}

	public void setFdFactNodeName(String fdFactNodeName) {
		this.fdFactNodeName = fdFactNodeName;
	}

	private String fdActionKey;

	/**
	 * 动作key
	 */
	public String getFdActionKey() {
		return fdActionKey;
	}

	public void setFdActionKey(String fdActionKey) {
		this.fdActionKey = fdActionKey;
	}

	private String fdActionName;

	/**
	 * 动作名称
	 */
	public String getFdActionName() {
		return fdActionName;
	}

	public void setFdActionName(String fdActionName) {
		this.fdActionName = fdActionName;
	}

	private String fdActionInfo;

	/**
	 * 动作信息
	 */
	public String getFdActionInfo() {
		return fdActionInfo;
	}

	public void setFdActionInfo(String fdActionInfo) {
		this.fdActionInfo = fdActionInfo;
	}

	private String fdAuditNote;

	/**
	 * 处理意见
	 */
	public String getFdAuditNote() {
		return fdAuditNote;
	}

	public void setFdAuditNote(String fdAuditNote) {
		this.fdAuditNote = fdAuditNote;
	}

	/**
	 * PDA来源
	 */
	private String fdAuditNoteFrom;

	public String getFdAuditNoteFrom() {
		return fdAuditNoteFrom;
	}

	public void setFdAuditNoteFrom(String fdAuditNoteFrom) {
		this.fdAuditNoteFrom = fdAuditNoteFrom;
	}

	/**
	 * Builds a display label for where the opinion came from, using resource lookups only. If
	 * fdAuditNoteFrom is null or empty, the result is "".
	 */
	public String getAuditNoteFrom() {
		String auditNoteFrom = "";
		if (StringUtil.isNotNull(getFdAuditNoteFrom())) {
			// First lookup: the mobile module's label keyed by the raw source value, with that
			// value appended to the key.
			auditNoteFrom = ResourceUtil
					.getString("sys-mobile:sysMobile.pda.comefrom."
							+ getFdAuditNoteFrom());
			if (StringUtil.isNotNull(auditNoteFrom)) {
				// A label found in the mobile module is not returned as is. It is passed as the
				// argument to the lbpmservice replace template, which wraps it.
				auditNoteFrom = ResourceUtil.getString(
						"lbpm.process.pda.log.from.replace",
						"sys-lbpmservice", null, auditNoteFrom);

			}
			// Runs when the mobile lookup gave nothing, or when the template itself resolved
			// empty. It falls back to this module's own per-source key.
			if (StringUtil.isNull(auditNoteFrom)) {
				auditNoteFrom = ResourceUtil.getString(
						"sys-lbpmservice:lbpm.process.pda.log.from."
								+ getFdAuditNoteFrom());
			}
		}

		return auditNoteFrom;
	}

	private Date fdCreateTime;

	/**
	 * 处理时间
	 */
	public Date getFdCreateTime() {
		return fdCreateTime;
	}

	public void setFdCreateTime(Date fdCreateTime) {
		this.fdCreateTime = fdCreateTime;
	}

	private Date fdUpdateTime;

	/**
	 * 修改时间
	 */
	public Date getFdUpdateTime() {
		return fdUpdateTime;
	}

	public void setFdUpdateTime(Date fdUpdateTime) {
		this.fdUpdateTime = fdUpdateTime;
	}

	private String fdNodeId;

	public String getFdNodeId() {
		return fdNodeId;
	}

	public void setFdNodeId(String fdNodeId) {
		this.fdNodeId = fdNodeId;
	}

	/**
	 * 工作项ID
	 */
	private String fdWorkitemId;

	public String getFdWorkitemId() {
		return fdWorkitemId;
	}

	public void setFdWorkitemId(String fdWorkitemId) {
		this.fdWorkitemId = fdWorkitemId;
	}

	private LbpmProcess fdProcess;

	/**
	 * 流程实例
	 */
	public LbpmProcess getFdProcess() {
		return fdProcess;
	}

	public void setFdProcess(LbpmProcess fdProcess) {
		this.fdProcess = fdProcess;
	}

	/**
	 * Alias that returns the same process object as getFdProcess.
	 */
	public LbpmProcess getFdProcess_2() {
		return getFdProcess();
	}

	private SysOrgElement fdHandler;

	/**
	 * 处理人
	 */
	public SysOrgElement getFdHandler() {
		return fdHandler;
	}

	public void setFdHandler(SysOrgElement fdHandler) {
		this.fdHandler = fdHandler;
	}

	private SysOrgElement fdUpdater;

	/**
	 * 修改人
	 */
	public SysOrgElement getFdUpdater() {
		return fdUpdater;
	}

	public void setFdUpdater(SysOrgElement fdUpdater) {
		this.fdUpdater = fdUpdater;
	}

	private SysOrgElement fdByaccr;

	/**
	 * 被代理人
	 */
	public SysOrgElement getFdByaccr() {
		return fdByaccr;
	}

	public void setFdByaccr(SysOrgElement fdByaccr) {
		this.fdByaccr = fdByaccr;
	}

	/**
	 * 处理人
	 */
	private SysOrgElement fdExpecter;

	public SysOrgElement getFdExpecter() {
		return fdExpecter;
	}

	public void setFdExpecter(SysOrgElement fdExpecter) {
		this.fdExpecter = fdExpecter;
	}

	/**
	 * 代理人
	 */
	private SysOrgElement fdAccr;

	public SysOrgElement getFdAccr() {

		return fdAccr;
	}

	public void setFdAccr(SysOrgElement fdAccr) {
		this.fdAccr = fdAccr;
	}

	private String fdAccrType;

	public String getFdAccrType() {
		return fdAccrType;
	}

	public void setFdAccrType(String fdAccrType) {
		this.fdAccrType = fdAccrType;
	}

	private SysOrgElement fdCommissioner;

	/**
	 * 委托人
	 */
	public SysOrgElement getFdCommissioner() {
		return fdCommissioner;
	}

	public void setFdCommissioner(SysOrgElement fdCommissioner) {
		this.fdCommissioner = fdCommissioner;
	}

	/**
	 * 加签人
	 */
	private SysOrgElement fdAdditionSigner;

	public SysOrgElement getFdAdditionSigner() {
		return fdAdditionSigner;
	}

	public void setFdAdditionSigner(SysOrgElement fdAdditionSigner) {
		this.fdAdditionSigner = fdAdditionSigner;
	}

	/**
	 * 花费时间[毫秒]
	 */
	private Long fdCostTime;

	public Long getFdCostTime() {
		return fdCostTime;
	}

	public void setFdCostTime(Long fdCostTime) {
		this.fdCostTime = fdCostTime;
	}

	/**
	 * 花费时间
	 */
	private String fdCostTimeDisplayString;

	public String getFdCostTimeDisplayString() {
		return fdCostTimeDisplayString;
	}

	public void setFdCostTimeDisplayString(String fdCostTimeDisplayString) {
		this.fdCostTimeDisplayString = fdCostTimeDisplayString;
	}

	/**
	 * 批注
	 */
	private String fdRemarks;

	public String getFdRemarks() {
		return fdRemarks;
	}

	public void setFdRemarks(String fdRemarks) {
		this.fdRemarks = fdRemarks;
	}

	/**
	 * 是否隐藏
	 */
	private String fdIsHide = "1";

	/**
	 * A new note starts with "1" here. The three icon flags below start with "0".
	 */
	public String getFdIsHide() {
		return fdIsHide;
	}

	public void setFdIsHide(String fdIsHide) {
		this.fdIsHide = fdIsHide;
	}

	/**
	 * 是否显示修改图标
	 */
	private String fdIsShowModifyIcon = "0";

	public String getFdIsShowModifyIcon() {
		return fdIsShowModifyIcon;
	}

	public void setFdIsShowModifyIcon(String fdIsShowModifyIcon) {
		this.fdIsShowModifyIcon = fdIsShowModifyIcon;
	}

	/**
	 * 是否显示历史意见
	 */
	private String fdIsShowViewHistoryIcon = "0";

	public String getFdIsShowViewHistoryIcon() {
		return fdIsShowViewHistoryIcon;
	}

	public void setFdIsShowViewHistoryIcon(String fdIsShowViewHistoryIcon) {
		this.fdIsShowViewHistoryIcon = fdIsShowViewHistoryIcon;
	}

	/**
	 * 是否显示历史批注
	 */
	private String fdIsShowLbpmPostscriptIcon = "0";

	public String getFdIsShowLbpmPostscriptIcon() {
		return fdIsShowLbpmPostscriptIcon;
	}

	public void setFdIsShowLbpmPostscriptIcon(String fdIsShowLbpmPostscriptIcon) {
		this.fdIsShowLbpmPostscriptIcon = fdIsShowLbpmPostscriptIcon;
	}

	private String handlerName;

	/**
	 * 用于当处理人被删除后，前台显示的名字(前台存储用)
	 */
	public String getHandlerName() {
		return handlerName;
	}

	public void setHandlerName(String handlerName) {
		this.handlerName = handlerName;
	}

	/**
	 * 用于记录处理人，代理人，被代理人的详细信息(前台存储用)
	 */
	private String detailHandlerName;

	public String getDetailHandlerName() {
		return detailHandlerName;
	}

	public void setDetailHandlerName(String detailHandlerName) {
		this.detailHandlerName = detailHandlerName;
	}

	/**
	 * 表识
	 */
	private SysOrgElement fdIdentity = null;

	public SysOrgElement getFdIdentity() {
		return fdIdentity;
	}

	public void setFdIdentity(SysOrgElement fdIdentity) {
		this.fdIdentity = fdIdentity;
	}

	/**
	 * 通知方式，多个，隔开
	 */
	private String fdNotifyType;

	public String getFdNotifyType() {
		return fdNotifyType;
	}

	public void setFdNotifyType(String fdNotifyType) {
		this.fdNotifyType = fdNotifyType;
	}

	/**
	 * 对应的LbpmNodeInstance的executionId
	 */
	private String fdExecutionId;
	/**
	 * 对应的LbpmNodeInstance的parentExecutionId
	 */
    private String fdParentExecutionId;

	public String getFdExecutionId() {
		return fdExecutionId;
	}

	public void setFdExecutionId(String fdExecutionId) {
		this.fdExecutionId = fdExecutionId;
	}

	public String getFdParentExecutionId() {
		return fdParentExecutionId;
	}

	public void setFdParentExecutionId(String fdParentExecutionId) {
		this.fdParentExecutionId = fdParentExecutionId;
	}

	/**
	 * 多轮操作的私有组
	 */
	private String fdPrivateGroup = "DEFAULT";

	/**
	 * Starts as "DEFAULT". addRtReader copies the value at the time of the call, so change it
	 * before adding readers.
	 */
	public String getFdPrivateGroup() {
		return fdPrivateGroup;
	}

	public void setFdPrivateGroup(String fdPrivateGroup) {
		this.fdPrivateGroup = fdPrivateGroup;
	}

	/**
	 * Both reader lists are created lazily by their getters. Setting one to null makes the next
	 * get start a fresh empty list, so callers never see null.
	 */
	private List<LbpmAuditNoteRtReader> rtReaderList;

	/**
	 * 实时可读人员
	 */
	public List<LbpmAuditNoteRtReader> getRtReaderList() {
		if (rtReaderList == null) {
			rtReaderList = new ArrayList<LbpmAuditNoteRtReader>();
		}
		return rtReaderList;
	}

	/**
	 * 添加可读组织
	 * 
	 * @param orgId
	 *            最外层可读人员时，orgId="1183b0b84ee4f581bba001c47a78b39d"
	 *            当需要对大量人可读时，不建议使用该方法，请使用setRtReaderList并直接设置最外层可读人
	 */
	public boolean addRtReader(String orgId) {
		// With a null id, no reader is added and the method reports false.
		if (orgId == null) {
			return false;
		}
		List<LbpmAuditNoteRtReader> readers = getRtReaderList();
		// The loop rejects the new id in two cases. One is a duplicate id. The other is any
		// existing reader that already holds the fixed org id from the Javadoc. Once that reader
		// is present, every later add returns false, whatever id is passed.
		for (LbpmAuditNoteRtReader reader : readers) {
			if ("1183b0b84ee4f581bba001c47a78b39d".equals(reader.getFdOrgId())
					|| orgId.equals(reader.getFdOrgId())) {
				return false;
			}
		}
		// The reader keeps a back-reference to this note. It also copies the current process, fact
		// node id and private group. Later changes to those fields do not reach readers that were
		// added earlier.
		LbpmAuditNoteRtReader reader = new LbpmAuditNoteRtReader();
		reader.setFdNote(this);
		reader.setFdProcess(getFdProcess());
		reader.setFdFactId(getFdFactNodeId());
		reader.setFdPrivateGroup(getFdPrivateGroup());
		reader.setFdOrgId(orgId);
		getRtReaderList().add(reader);
		return true;
	}

	public void setRtReaderList(List<LbpmAuditNoteRtReader> rtReaderList) {
		this.rtReaderList = rtReaderList;
	}

	private List<LbpmAuditNoteReader> readerList;

	/**
	 * 可读人员
	 */
	public List<LbpmAuditNoteReader> getReaderList() {
		if (readerList == null) {
			readerList = new ArrayList<LbpmAuditNoteReader>();
		}
		return readerList;
	}

	/**
	 * 添加可读组织
	 * 
	 * @param orgId
	 *            最外层可读人员时，orgId="1183b0b84ee4f581bba001c47a78b39d"
	 *            当需要对大量人可读时，不建议使用该方法，请使用setReaderList并直接设置最外层可读人
	 */
	public boolean addReader(String orgId) {
		// Same duplicate and fixed-id rules as addRtReader. This reader row carries only the note,
		// the process and the org id, with no fact node or private group.
		if (orgId == null) {
			return false;
		}
		List<LbpmAuditNoteReader> readers = getReaderList();
		for (LbpmAuditNoteReader reader : readers) {
			if ("1183b0b84ee4f581bba001c47a78b39d".equals(reader.getFdOrgId())
					|| orgId.equals(reader.getFdOrgId())) {
				return false;
			}
		}
		LbpmAuditNoteReader reader = new LbpmAuditNoteReader();
		reader.setFdNote(this);
		reader.setFdProcess(getFdProcess());
		reader.setFdOrgId(orgId);
		getReaderList().add(reader);
		return true;
	}

	public void setReaderList(List<LbpmAuditNoteReader> readerList) {
		this.readerList = readerList;
	}

	/**
	 * pc端审批记录扩展
	 */
	public Collection<String> getAuditNoteListsJsps4Pc()
	{
		// The three client-specific methods differ only in the channel string passed to the
		// extension manager. Each one needs fdProcess to be set: a null process throws
		// NullPointerException when getFdModelName is called.
		return LbpmAuditNoteExtsManager.getInstance().getAuditNoteListsJsps("pc", getFdProcess().getFdModelName());
	}

	/**
	 * pda端审批记录扩展
	 */
	public Collection<String> getAuditNoteListsJsps4Pda()
	{
		return LbpmAuditNoteExtsManager.getInstance().getAuditNoteListsJsps("pda", getFdProcess().getFdModelName());
	}

	/**
	 * 移动端审批记录扩展
	 */
	public Collection<String> getAuditNoteListsJsps4Mobile()
	{
		return LbpmAuditNoteExtsManager.getInstance().getAuditNoteListsJsps("mobile", getFdProcess().getFdModelName());
	}

	@Override
	public Class<?> getFormClass() {
		return LbpmAuditNoteForm.class;
	}

	/**
	 * Static, so a single map serves every LbpmAuditNote. It is built on first use.
	 */
	private static ModelToFormPropertyMap toFormPropertyMap = null;

	@Override
	public ModelToFormPropertyMap getToFormPropertyMap() {
		// Every call takes the class lock, including calls after the map is built. This keeps two
		// threads from filling the shared map at the same time.
		synchronized (LbpmAuditNote.class) {
		if (toFormPropertyMap == null) {
			toFormPropertyMap = new ModelToFormPropertyMap();
			// The parent's mappings are copied first. The entries after them then flatten nested
			// properties, such as fdHandler.fdName, into the flat form property names.
			toFormPropertyMap.putAll(super.getToFormPropertyMap());
			toFormPropertyMap.put("fdHandler.fdId", "fdHandlerId");
			toFormPropertyMap.put("fdHandler.fdName", "fdHandlerName");
			toFormPropertyMap.put("fdByaccr.fdId", "fdByaccrId");
			toFormPropertyMap.put("fdByaccr.fdName", "fdByaccrName");
			toFormPropertyMap.put("fdExpecter.fdId", "fdExpecterId");
			toFormPropertyMap.put("fdExpecter.fdName", "fdExpecterName");
			toFormPropertyMap.put("fdAccr.fdId", "fdAccrId");
			toFormPropertyMap.put("fdAccr.fdName", "fdAccrName");
			toFormPropertyMap.put("fdProcess.fdId", "fdProcessId");
			toFormPropertyMap.put("fdProcess.fdName", "fdProcessName");
		}
		}
		return toFormPropertyMap;
	}

	/***************************************************************************
	 * LANG
	 **************************************************************************/
	// 语言（国际化翻译对象）
	private String fdLangs;

	public String getFdLangs() {
		return fdLangs;
	}

	public void setFdLangs(String fdLangs) {
		this.fdLangs = fdLangs;
	}

	//节点名称的多语言
	private String fdAllLangs;

	public String getFdAllLangs() {
		// This and the other lazy-field accessors go through readLazyField/writeLazyField, passing
		// the field name as a string. A rename must keep that string in step with the field.
		return (String) this.readLazyField("fdAllLangs", fdAllLangs);
	}

	public void setFdAllLangs(String fdAllLangs) {
		this.fdAllLangs = (String) this.writeLazyField("fdAllLangs",
				this.fdAllLangs, fdAllLangs);
	}

	/**
	 * 扩展处理意见
	 */
	private String fdExtNote;

	public String getFdExtNote() {
		return fdExtNote;
	}

	public void setFdExtNote(String fdExtNote) {
		this.fdExtNote = fdExtNote;
	}

	private String fdCurrDept;

	public String getFdCurrDept() {
		return (String) readLazyField("fdCurrDept", fdCurrDept);
	}

	public void setFdCurrDept(String fdCurrDept) {
		this.fdCurrDept = (String) writeLazyField("fdCurrDept", this.fdCurrDept, fdCurrDept);
	}

	private String fdCurrPost;

	public String getFdCurrPost() {
		return (String) readLazyField("fdCurrPost", fdCurrPost);
	}

	public void setFdCurrPost(String fdCurrPost) {
		this.fdCurrPost = (String) writeLazyField("fdCurrPost", this.fdCurrPost, fdCurrPost);
	}

	/**
	 * 额外信息扩展
	 */
	private String fdExtInfo;

	public String getFdExtInfo() {
		return (String) readLazyField("fdExtInfo", fdExtInfo);
	}

	public void setFdExtInfo(String fdExtInfo) {
		// A null value is stored as "". Every reader of fdExtInfo in this class checks
		// StringUtil.isNotNull, so null and "" both count as no extension info.
		if(fdExtInfo == null){
			fdExtInfo = "";
		}
		this.fdExtInfo = (String) writeLazyField("fdExtInfo", this.fdExtInfo,
				fdExtInfo);
	}

	/**
	 * Starts at -1, not null, so a note whose work time was never set reads as -1.
	 */
	private Long fdWorkTime = -1l;

	/**
	 * 处理意见的处理耗时
	 */
	public Long getFdWorkTime() {
		return fdWorkTime;
	}

	public void setFdWorkTime(Long fdWorkTime) {
		this.fdWorkTime = fdWorkTime;
	}

	/**
	 * Execution status starts at 0 for a new note.
	 */
	private Integer fdExecStatus = 0;

	public Integer getFdExecStatus() {
		return fdExecStatus;
	}

	public void setFdExecStatus(Integer fdExecStatus) {
		this.fdExecStatus = fdExecStatus;
	}

	/**
	 * 是否是私有意见
	 */
	private String privateOpinion;

	/**
	 * The answer is cached in privateOpinion as "true" or "false" on the first call. After that,
	 * fdExtInfo is not parsed again, even if it changes.
	 */
	public boolean isPrivateOpinion() {

		if (StringUtil.isNull(privateOpinion)) {
			if (StringUtil.isNotNull(getFdExtInfo())) {
				// JSONObject.fromObject throws on text that is not a JSON object, so malformed ext
				// info fails the call rather than yielding false.
				JSONObject extInfo = JSONObject.fromObject(getFdExtInfo());
				if (extInfo.has("isPrivateOpinion")) {
					String oprInfoStr = extInfo.getString("isPrivateOpinion");
					// Only a value whose string form is exactly "true" counts. Both the JSON
					// boolean true and the string "true" pass. A value like
					// {"isPrivateOpinion":"yes"} caches "false".
					if ("true".equals(oprInfoStr)) {
						privateOpinion = "true";
					} else {
						privateOpinion = "false";
					}
				} else {
					privateOpinion = "false";
				}

			} else {
				privateOpinion = "false";
			}
		}

		return Boolean.valueOf(privateOpinion);
	}

	private String distributeNote;

	public boolean isDistributeNote() {
		// The action key is checked before the cache. A distributeNote action returns true every
		// time and never touches the cached field or fdExtInfo.
		if ("distributeNote".equals(getFdActionKey())) {
			return true;
		}
		// When the action key does not match, this follows the same parse-and-cache steps as
		// isPrivateOpinion, but with the isDistributeNote key.
		if (StringUtil.isNull(distributeNote)) {
			if (StringUtil.isNotNull(getFdExtInfo())) {
				JSONObject extInfo = JSONObject.fromObject(getFdExtInfo());
				if (extInfo.has("isDistributeNote")) {
					String oprInfoStr = extInfo.getString("isDistributeNote");
					if ("true".equals(oprInfoStr)) {
						distributeNote = "true";
					} else {
						distributeNote = "false";
					}
				} else {
					distributeNote = "false";
				}

			} else {
				distributeNote = "false";
			}
		}
		return Boolean.valueOf(distributeNote);
	}

	private String recoverNote;

	public boolean isRecoverNote() {
		// Same pattern as isDistributeNote, using the recoverNote action key and the isRecoverNote
		// JSON key.
		if ("recoverNote".equals(getFdActionKey())) {
			return true;
		}
		if (StringUtil.isNull(recoverNote)) {
			if (StringUtil.isNotNull(getFdExtInfo())) {
				JSONObject extInfo = JSONObject.fromObject(getFdExtInfo());
				if (extInfo.has("isRecoverNote")) {
					String oprInfoStr = extInfo.getString("isRecoverNote");
					if ("true".equals(oprInfoStr)) {
						recoverNote = "true";
					} else {
						recoverNote = "false";
					}
				} else {
					recoverNote = "false";
				}

			} else {
				recoverNote = "false";
			}
		}
		return Boolean.valueOf(recoverNote);
	}

	/**
	 * 是否有过私有意见
	 */
	public boolean hasPrivateOpinion() {
		// This is not cached. It only checks that the key is present, so
		// {"isPrivateOpinion":"false"} returns true here while isPrivateOpinion returns false.
		if (StringUtil.isNotNull(getFdExtInfo())) {
			JSONObject extInfo = JSONObject.fromObject(getFdExtInfo());
			if (extInfo.has("isPrivateOpinion")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 间隔天数 (-1代表今天，其余值表示当前时间和节点处理人查看状态的间隔天数)
	 */
	private Integer fdWorkDay = -1;

	/**
	 * The default of -1 marks "today", per the field comment. Other values are set by callers.
	 */
	public Integer getFdWorkDay() {
		return fdWorkDay;
	}

	public void setFdWorkDay(Integer fdWorkDay) {
		this.fdWorkDay = fdWorkDay;
	}

	/**
	 * 设置分组信息
	 */
	public void setGroupInfo(NodeDefinition definition) {
		// Starts from the existing ext info when there is any, so unrelated keys are kept.
		// Otherwise it starts from an empty object.
		JSONObject extInfo = null;
		if (StringUtil.isNotNull(getFdExtInfo())) {
			extInfo = JSONObject.fromObject(getFdExtInfo());
		} else {
			extInfo = new JSONObject();
		}
		if(definition != null){
			if(StringUtil.isNotNull(definition.getGroupNodeId())){
				// Group keys are written only when the definition is present and has a group node
				// id. sourceSubId is written whenever groupNodeId is, even if it is empty.
				extInfo.accumulate("groupNodeId", definition.getGroupNodeId());
				extInfo.accumulate("sourceSubId", definition.getSourceSubId());
				if(StringUtil.isNotNull(definition.getNodeGroupId())){
					extInfo.accumulate("nodeGroupId", definition.getNodeGroupId());
				}
			}
		}
		// The marker is added even when the definition is null or not grouped. Note that
		// json-lib's accumulate adds to a key instead of replacing it, so a second call on the
		// same note turns these values into JSON arrays.
		extInfo.accumulate("hasSetGroupInfo", "true");
		setFdExtInfo(extInfo.toString());
	}

	/**
	 * Returns the string form of one key from the ext info. A missing key, or empty ext info,
	 * gives "" rather than null. Each call parses the JSON again.
	 */
	public String getFdExtInfo(String key) {
		if (StringUtil.isNotNull(getFdExtInfo())) {
			JSONObject extInfo = JSONObject.fromObject(getFdExtInfo());
			if (extInfo.has(key)) {
				return extInfo.getString(key);
			}
		}
		return "";
	}
}
