/*
 * Builds the HTML that an approval-note display tag shows for one process. It loads the notes for
 * the tag's process id, drops notes by action key and by the tag's comma-separated filter codes,
 * sorts them, and renders each one through an AuditNoteStyle template whose ${...} placeholders
 * builderStyle2Out fills in. The ShowAuditNoteTag passed to setShowAuditNoteTag supplies the
 * process id, the filter, sort and group settings, the request, the form and the output, so it
 * must be set before any show call. Communication replies are taken out of the main list and
 * printed after the note that started them, and a group setting splits the notes by department or
 * organisation. Services come from the Spring context on demand, and subclasses can reshape the
 * list through the protected hooks and filters.
 */
package com.selnotix.kmss.sys.lbpmservice.taglib.auditnote;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.sys.attachment.forms.AttachmentDetailsForm;
import com.selnotix.kmss.sys.attachment.forms.IAttachmentForm;
import com.selnotix.kmss.sys.attachment.jg.JGWebRevision;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.lbpm.engine.builder.NodeDefinition;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessDefinition;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmHistoryWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.handsignture.model.SysLattice;
import com.selnotix.kmss.sys.lbpmservice.handsignture.service.ISysLatticeService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNoteAdapter;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSetting;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmAuditNoteTypeService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmHistoryWorkItemService;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmPostscriptService;
import com.selnotix.kmss.sys.lbpmservice.taglib.ShowAuditNoteTag;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.person.interfaces.PersonInfoServiceGetter;
import com.selnotix.kmss.sys.ui.taglib.template.TargetUrlContentAcquirerExtend;
import com.selnotix.kmss.sys.xform.util.SysFormDingUtil;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import edu.emory.mathcs.backport.java.util.Collections;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.jsp.JspException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.map.ListOrderedMap;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.CollectionUtils;

/**
 * Keeps per-render state in fields: the tag set before rendering, and the AuditNoteConstant that
 * each builderStyle2Out call rebuilds. Service references are filled from the Spring context when
 * a getter needs them.
 */
@SuppressWarnings("unchecked")
public abstract class AbstractAuditNoteData implements
		AuditNoteDataShow {
	private static Logger logger = LoggerFactory
			.getLogger(AbstractAuditNoteData.class);

	public ShowAuditNoteTag getShowAuditNoteTag() {
		return showAuditNoteTag;
	}

	/**
	 * Can be set through setSysWfAuditNodeService, but getSysWfAuditNodeService overwrites it with
	 * the Spring bean on every call. appendOperation and isEmbeddedsubflow read this field
	 * directly instead of going through the getter.
	 */
	private ILbpmAuditNoteService lbpmAuditNoteService = null;

	/**
	 * Source of every render setting used below: process id, filter, sort and group codes, width,
	 * mobile and archive flags, request, response, form and print output.
	 */
	private ShowAuditNoteTag showAuditNoteTag;

	/**
	 * Package-private; getSysOrgCoreService fills it on first use.
	 */
	ISysOrgCoreService sysOrgCoreService;

	private AccessManager accessManager;
	
	/**
	 * Replaced by a new instance at the start of each builderStyle2Out call. It is marked empty
	 * when a ${picPath} template is kept for a note with no text, images or attachment, so
	 * getAuditNoteConstant reports on the most recently built note.
	 */
	private AuditNoteConstant auditNoteConstant;	//增加常量的存放处
	
	private ILbpmHistoryWorkItemService lbpmHistoryWorkItemService;
	
	private ILbpmPostscriptService lbpmPostscriptService;
	
	private ILbpmAuditNoteTypeService lbpmAuditNoteTypeService;

	/**
	 * The setter name does not match the field it sets, and the injected value lasts only until
	 * getSysWfAuditNodeService next runs.
	 */
	public void setSysWfAuditNodeService(
			ILbpmAuditNoteService lbpmAuditNoteService) {
		this.lbpmAuditNoteService = lbpmAuditNoteService;
	}

	@Override
	public void setShowAuditNoteTag(ShowAuditNoteTag showAuditNoteTag) {
		this.showAuditNoteTag = showAuditNoteTag;
	}
	

	/**
	 * Looks the bean up once and caches it; later calls reuse the cached reference.
	 */
	public ISysOrgCoreService getSysOrgCoreService() {
		if (sysOrgCoreService == null) {
			sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil
					.getBean("sysOrgCoreService");
		}
		return sysOrgCoreService;
	}

	public AccessManager getAccessManager() {
		if (accessManager == null) {
			accessManager = (AccessManager) SpringBeanUtil
					.getBean("accessManager");
		}
		return accessManager;
	}

	/**
	 * Unlike the caching getters around it, this looks up "lbpmAuditNoteService" on every call and
	 * stores the result in the field.
	 */
	public ILbpmAuditNoteService getSysWfAuditNodeService() {
		lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
				.getBean("lbpmAuditNoteService");
		return lbpmAuditNoteService;
	}

	public AuditNoteConstant getAuditNoteConstant() {
		return auditNoteConstant;
	}

	/**
	 * Also looks the bean up on every call instead of caching it.
	 */
	public ILbpmHistoryWorkItemService getLbpmHistoryWorkItemService() {
		lbpmHistoryWorkItemService = (ILbpmHistoryWorkItemService) SpringBeanUtil
				.getBean("lbpmHistoryWorkItemService");
		return lbpmHistoryWorkItemService;
	}
	
	public ILbpmPostscriptService getLbpmPostscriptService() {
		if (lbpmPostscriptService == null) {
			lbpmPostscriptService = (ILbpmPostscriptService) SpringBeanUtil
					.getBean("lbpmPostscriptService");
		}
		return lbpmPostscriptService;
	}
	
	public ILbpmAuditNoteTypeService getLbpmAuditNoteTypeService() {
		if (lbpmAuditNoteTypeService == null) {
			lbpmAuditNoteTypeService = (ILbpmAuditNoteTypeService) SpringBeanUtil
					.getBean("lbpmAuditNoteTypeService");
		}
		return lbpmAuditNoteTypeService;
	}

	/**
	 * Returns a fresh empty list when the tag has no filter configuration or there are no notes.
	 * Otherwise the postscript service builds the adapters from the notes and the raw filter
	 * string.
	 */
	public List<LbpmAuditNoteAdapter> getLbpmPostscript(List<LbpmAuditNote> listAuditNotes) {
		String filterNoteStr = getShowAuditNoteTag().getFilterNote();
		List<LbpmAuditNoteAdapter> lbpmAuditNoteAdapter = new ArrayList<LbpmAuditNoteAdapter>();
		if (StringUtil.isNull(filterNoteStr)) {
			return lbpmAuditNoteAdapter;
		}
		if (ArrayUtil.isEmpty(listAuditNotes)) {
			return lbpmAuditNoteAdapter;
		}
		lbpmAuditNoteAdapter = getLbpmPostscriptService().getLbpmAuditNoteAdapter(listAuditNotes,filterNoteStr);
		return lbpmAuditNoteAdapter;
	}

	/**
	 * 按配置的意见类型过滤审批意见
	 * 
	 * @param sysWfAuditNotes
	 * @return
	 */
	protected List<LbpmAuditNote> filterSysWfAuditNote(
			List<LbpmAuditNote> sysWfAuditNotes) throws Exception {
		// Null or empty input is returned as it is. The loop below keeps only notes whose extended
		// info marks them as script notifications with a matching opinion type.
		if (CollectionUtils.isEmpty(sysWfAuditNotes)) {
			return sysWfAuditNotes;
		}
		List<LbpmAuditNote> sysWfAuditNoteTemp = new ArrayList<LbpmAuditNote>();
		// Translates some filter codes from the tag configuration into the approveOpinionType
		// values stored in the notes' extended info; codes not in this table are handled below.
		Map<String, String> auditMap = new HashMap<String, String>();
		auditMap.put("8", "2");
		auditMap.put("9", "1");
		auditMap.put("10", "3");
		auditMap.put("11", "4");
		auditMap.put("12", "5");
		auditMap.put("13", "6");
		auditMap.put("14", "7");
		auditMap.put("15", "8");
		
		// 过滤的意见存放Map
		Map<String, String> filterAuditMap = new HashMap<String, String>();
		boolean selectOpetionFlag = false;
		String filterNoteConfig = getShowAuditNoteTag().getFilterNote();
		if (!StringUtil.isNull(filterNoteConfig)) {
			String[] filterNotes = filterNoteConfig.split(",");
			// A code found in auditMap is replaced by its mapped value. A code not in the table is
			// kept as it stands only when it is longer than two characters. For example, "9,abc,7"
			// yields the values "1" and "abc", and "7" is ignored.
			for (String str : filterNotes) {
				String noteValue = auditMap.get(str);
				if (noteValue != null) {
					filterAuditMap.put(noteValue, noteValue);
				} else if (str.length() > 2) {
					filterAuditMap.put(str, str);
				}
			}
		}
		// With no usable filter value, nothing is filtered and the original list is returned.
		if (filterAuditMap.isEmpty()) {
			return sysWfAuditNotes;
		}
		LbpmAuditNote sysWfAuditNote;
		String fdExtInfo;
		JSONObject fdExtInfoJson;
		for (int i = 0; i < sysWfAuditNotes.size(); i++) {
			sysWfAuditNote = sysWfAuditNotes.get(i);
			fdExtInfo = sysWfAuditNote.getFdExtInfo();
			// A note without extended info is dropped. A note whose info is not JSON-like (it
			// lacks "{" or "}") is kept without further checks.
			if (fdExtInfo == null
					|| fdExtInfo.indexOf("{") == -1 || fdExtInfo
							.indexOf("}") == -1) {
				if (fdExtInfo != null) {
					sysWfAuditNoteTemp.add(sysWfAuditNote);
				}
				continue;
			}
			fdExtInfoJson = JSONObject.fromObject(fdExtInfo);
			// Parsed notes that lack notifyIsScript, or have it set to false, are not added, so
			// only script notifications of a selected opinion type survive.
			if (fdExtInfoJson != null
					&& fdExtInfoJson.containsKey("notifyIsScript")) {
				boolean notifyIsScript = fdExtInfoJson
						.getBoolean("notifyIsScript");
				if (notifyIsScript) {
					String approveOpinionType = fdExtInfoJson
							.getString("approveOpinionType");
					boolean showAuditNote = false;
					// The opinion type is compared against the map values, which hold the
					// translated codes.
					for (String value : filterAuditMap.values()) {
						if (value.equals(approveOpinionType)) {
							showAuditNote = true;
							break;
						}
					}

					if (showAuditNote) {
						sysWfAuditNoteTemp.add(sysWfAuditNote);
					}
				}
			}
		}
		return sysWfAuditNoteTemp;
	}
	
	/**
	 * Splits notes into the main list and communication replies. A note tied to a communicate
	 * workitem whose extended info names a non-empty communicateParentId goes into ctNotes under
	 * that parent id. Every other note stays in the returned list. ctNotes is filled in place for
	 * show to use later.
	 */
	private List<LbpmAuditNote> filterAuditCommunicate(List<LbpmHistoryWorkitem> hws, List<LbpmAuditNote> notes, Map<String, List<LbpmAuditNote>> ctNotes) {
		List<String> wkIds = new ArrayList<String>();
		for (LbpmHistoryWorkitem hw : hws) {
			wkIds.add(hw.getFdId());
		}
		List<LbpmAuditNote> temp = new ArrayList<LbpmAuditNote>();
		for (LbpmAuditNote note : notes) {
			// Notes that do not belong to a communicate workitem are kept unchanged.
			if(!wkIds.contains(note.getFdWorkitemId())) {
				temp.add(note);
				continue;
			}
			if (StringUtil.isNotNull(note.getFdExtInfo())) {
				JSONObject extInfo = JSONObject.fromObject(note.getFdExtInfo());
				if (extInfo.has("communicateParentId")) {
					String fdParentId = extInfo.getString("communicateParentId");
					if (StringUtil.isNotNull(fdParentId)) {
						// Several replies to the same parent share one list, in the order they
						// appear in the input.
						if (ctNotes.containsKey(fdParentId)) {
							ctNotes.get(fdParentId).add(note);
						} else {
							List<LbpmAuditNote> l = new ArrayList<LbpmAuditNote>();
							l.add(note);
							ctNotes.put(fdParentId, l);
						}
					} else {
						temp.add(note);
					}
				} else {
					temp.add(note);
				}
			} else {
				temp.add(note);
			}
		}

		return temp;
	}
	
	/**
	 * Appends one note's rendered HTML to the buffer. When the form holds a non-empty attachment
	 * list keyed by the note id, the attachment view page is rendered first and passed on as the
	 * ${attachment} text.
	 */
	private void showOne(LbpmAuditNote auditNote, AuditNoteStyle auditNoteStyle, StringBuffer buffer) {
		if (logger.isDebugEnabled()) {
			logger.debug("showOne start");
		}
		// Recover and distribute notes are never rendered.
		if ("recoverNote".equals(auditNote.getFdActionKey())
				|| "distributeNote".equals(auditNote.getFdActionKey())) {
			return;
		}
		String attach = "";
		IAttachmentForm attachmentForm = (IAttachmentForm) getShowAuditNoteTag()
				.findForm();
		// Casts the tag's form to IAttachmentForm, which show only does after its instanceof
		// check. The entry is looked up by the note id, the same key the attachment forms use for
		// note attachments.
		if (attachmentForm.getAttachmentForms().containsKey(auditNote.getFdId())
				&& !((AttachmentDetailsForm) attachmentForm
						.getAttachmentForms()
						.get(auditNote.getFdId()))
						.getAttachments().isEmpty()) {
			String targetUrl = "";
			if (logger.isDebugEnabled()) {
				logger.debug("showOne fdId===" + auditNote.getFdId());
			}
			// The view page depends on the tag mode: the mobile view, the archive view, or the
			// default view with editing disabled. The archive and default pages get a fresh
			// generated id in fdUID on each render.
			if (getShowAuditNoteTag().getMobile()) {
				targetUrl = "/sys/attachment/mobile/import/view.jsp?"
						+ "formName="
						+ getShowAuditNoteTag().getFormBeanName() + "&"
						+ "fdKey=" + auditNote.getFdId() + "&" + "fdModelId="
						+ getShowAuditNoteTag().getProcessId() + "&"
						+ "fdModelName="
						+ getShowAuditNoteTag().findForm().getModelClass().getName()
						+ "&fdViewType=simple";
			} else if (getShowAuditNoteTag().getArchive()) {
				// 此处增加归档文档和版式 的区别
				targetUrl = "/km/archives/import/archive_sysAttMain_view.jsp?"
						+ "formBeanName="
						+ getShowAuditNoteTag().getFormBeanName() + "&"
						+ "fdKey=" + auditNote.getFdId() + "&" + "fdModelId="
						+ getShowAuditNoteTag().getProcessId() + "&"
						+ "fdModelName="
						+ getShowAuditNoteTag().findForm().getModelClass().getName()
						+ "&fdViewType=byte" + "&fdUID="
						+ IDGenerator.generateID();
			} else {
				targetUrl = ("/sys/attachment/sys_att_main/sysAttMain_view.jsp?"
						+ "formBeanName="
						+ getShowAuditNoteTag().getFormBeanName() + "&"
						+ "fdKey=" + auditNote.getFdId() + "&" + "fdModelId="
						+ getShowAuditNoteTag().getProcessId() + "&"
						+ "fdModelName="
						+ getShowAuditNoteTag().findForm().getModelClass().getName()
						+ "&fdViewType=byte"
						+ "&fdForceDisabledOpt=edit" + "&fdUID="
						+ IDGenerator.generateID());
			}
			// The page is fetched inside the current request and response, and its UTF-8 output
			// becomes the attachment HTML. If the include fails, the error is logged and the note
			// renders without attachments.
			targetUrl = TargetUrlContentAcquirerExtend.coverUrl(targetUrl,
					getShowAuditNoteTag().getRequest());
			try {
				attach = new TargetUrlContentAcquirerExtend(targetUrl,
						getShowAuditNoteTag().getRequest(),
						getShowAuditNoteTag().getResponse(), "UTF-8")
						.acquireString();
			} catch (JspException e) {
				logger.error("审批意见展示空间解析附件信息时异常", e);
			}
		}
		// 是否是手写签名
		if (auditNoteStyle.getStyleHTML().indexOf("${picPath}") >= 0
				&& auditNoteStyle instanceof AuditNoteStyleCustom) {
			if (logger.isDebugEnabled()) {
				logger.debug("showOne StyleHTML===" + auditNoteStyle.getStyleHTML());
			}
			// A custom style whose HTML contains ${picPath} is rendered by the
			// "auditNoteDataByHandlerSignature" bean when that bean exists; without the bean
			// nothing is appended for this note.
			validatePicPath("auditNoteDataByHandlerSignature", 
					"builderStyle2Out", buffer, auditNote,
					 auditNoteStyle, attach);
			
		} else {
			// Every other style is rendered by this instance's own builderStyle2Out.
			buffer.append(builderStyle2Out(auditNote, auditNoteStyle,
					attach));
		}
	}
	
	/**
	 * Renders the communication replies under a note. If the note has replies in pCtNotes, each
	 * reply is rendered once, and the method recurses into replies that have replies of their own.
	 * If it has none, the note itself is rendered unless it already appears in tmpList. tmpList
	 * holds the ids already printed, so no note is printed twice across the whole tree.
	 */
	private void showCtw(Map<String, List<LbpmAuditNote>> pCtNotes,
			AuditNoteStyle auditNoteStyle, StringBuffer buffer,
			LbpmAuditNote note, List<String> tmpList) {
		if (pCtNotes.containsKey(note.getFdId())) {
			List<LbpmAuditNote> children = pCtNotes.get(note.getFdId());
			for (LbpmAuditNote child : children) {
				if (pCtNotes.containsKey(child.getFdId())) {
					if (!tmpList.contains(child.getFdId())) {
						tmpList.add(child.getFdId());
						showOne(child, auditNoteStyle, buffer);
					}
					showCtw(pCtNotes, auditNoteStyle, buffer, child, tmpList);
				} else {
					if (!tmpList.contains(child.getFdId())) {
						tmpList.add(child.getFdId());
						showOne(child, auditNoteStyle, buffer);
					}
				}
			}
		} else {
			if (!tmpList.contains(note.getFdId())) {
				tmpList.add(note.getFdId());
				showOne(note, auditNoteStyle, buffer);
			}
		}
	}
	
	/**
	 * Loads the filtered notes, renders them, and prints the HTML through the tag's print output.
	 * Nothing is printed when the result is empty, and print errors are logged.
	 */
	@Override
	public void show(AuditNoteStyle auditNoteStyle) {
		StringBuffer content = new StringBuffer();
		List<LbpmAuditNote> sysWfAuditNotes = this.getAuditNoteData();
		StringBuffer buffer = show(auditNoteStyle, sysWfAuditNotes);
		if(buffer != null) {
			content.append(buffer);
		}
		if (content.length() > 0) {
			try {
				getShowAuditNoteTag().getPrint().print(content.toString());
			} catch (Exception e) {
				logger.error("审批意见展示标签输出HTML时异常", e);
			}
		}
	}
	
	/**
	 * Same rendering as show, but the HTML is returned instead of printed; an empty result comes
	 * back as "".
	 */
	@Override
	public String showHtml(AuditNoteStyle auditNoteStyle) {
		StringBuffer content = new StringBuffer();
		List<LbpmAuditNote> sysWfAuditNotes = this.getAuditNoteData();
		StringBuffer buffer = show(auditNoteStyle, sysWfAuditNotes);
		if(buffer != null) {
			content.append(buffer);
		}
		if (content.length() > 0) {
			try {
				if (logger.isDebugEnabled()) {
					logger.debug("show print:" + content.toString());
				}
				return content.toString();
			} catch (Exception e) {
				logger.error("审批意见展示标签输出HTML时异常", e);
			}
		}
		return "";
	}

	/**
	 * Central rendering step. It separates communication replies (only when no group setting is
	 * configured), sorts the list in place, and renders the notes into a new buffer. It returns
	 * null for a missing or empty list. It returns an empty buffer when the tag's form is not an
	 * IAttachmentForm.
	 */
	@Override
	public StringBuffer show(AuditNoteStyle auditNoteStyle, List<LbpmAuditNote> sysWfAuditNotes) {
		if (logger.isDebugEnabled()) {
			logger.debug("show:"
					+ (sysWfAuditNotes == null ? "listAuditNotes is null"
							: (sysWfAuditNotes.size())));
		}
		// History workitems of type "communicateWorkitem" for this process identify which notes
		// are communication replies.
		List<LbpmHistoryWorkitem> hws = getLbpmHistoryWorkItemService().findByProcessIdAndActivityType(
				getShowAuditNoteTag().getProcessId(), "communicateWorkitem");
		Map<String, List<LbpmAuditNote>> ctNotes = new HashMap<String, List<LbpmAuditNote>>();
		// In group mode the replies stay in the main list and ctNotes stays empty, so the replies
		// are grouped like any other note.
		if (StringUtil.isNull(showAuditNoteTag.getGroupNote())) {
			sysWfAuditNotes = filterAuditCommunicate(hws, sysWfAuditNotes, ctNotes);
		}
		List<String> tmpList = new ArrayList<String>();
		
		// Sorting happens before the empty check, so the list passed in is reordered in place.
		sortAuditNodes(sysWfAuditNotes);
		
		if (sysWfAuditNotes == null || sysWfAuditNotes.isEmpty()) {
			if (logger.isDebugEnabled()) {
				logger.debug("show method listAuditNotes is null");
			}
			return null;

		} else {
			LbpmAuditNote auditNote;	//审批意见节点
			StringBuffer buffer = new StringBuffer();
			// Rendering needs attachment forms, so for any other form type the buffer stays empty.
			if (getShowAuditNoteTag().findForm() instanceof IAttachmentForm) {
				if (logger.isDebugEnabled()) {
					logger.debug("show IAttachmentForm start:"
							+ (sysWfAuditNotes == null ? "listAuditNotes is null"
									: (sysWfAuditNotes.size())));
				}
				// Each group is wrapped in a deptContent div headed by the group's name; the
				// "empty" group from groupByDept is headed "--".
				if (StringUtil.isNotNull(showAuditNoteTag.getGroupNote())) {
					Map<String, List<LbpmAuditNote>> groupByDept = groupByDept(sysWfAuditNotes);
					Set<Map.Entry<String, List<LbpmAuditNote>>> entrySet = groupByDept.entrySet();
					for (Map.Entry<String, List<LbpmAuditNote>> entry : entrySet) {
						String deptId = entry.getKey();
						List<LbpmAuditNote> deptAuditNotes = entry.getValue();
						
						try {
							String deptName = "";
							if ("empty".equals(deptId)) {
								deptName = "--";
							} else {
								// Looks the group id up as an organisation element to get its
								// display name. Any exception skips the group and logs its id.
								SysOrgElement dept = getSysOrgCoreService()
										.findByPrimaryKey(deptId, SysOrgElement.class, true);
								deptName = dept.getFdName();
							}
							// The buffer lengths before the header and before the notes let the
							// code remove the header again when none of the group's notes produced
							// output.
							int beforeGroupLength = buffer.length();
							buffer.append("<div class='deptContent'><span class='deptName'>");
							buffer.append(deptName);
							buffer.append("</span>");
							int beforeAddLength = buffer.length();
							for(LbpmAuditNote auditNote1 : deptAuditNotes) {
								auditNote = auditNote1;
								showOne(auditNote, auditNoteStyle, buffer);
							}
							if (beforeAddLength == buffer.length()) {
								buffer = buffer.replace(beforeGroupLength, beforeAddLength, "");
							} else {
								buffer.append("</div>");
							}
						} catch (Exception e) {
							logger.error(new StringBuilder("审批意见按部门分组获取部门名称异常, deptId: ").append(deptId).toString(), e);
						}
					}
				} else {
					for (int i = 0; i < sysWfAuditNotes.size(); i++) {
						auditNote = sysWfAuditNotes.get(i);
						// A note already printed as a reply under an earlier communication note is
						// not printed again. Its id is then recorded in every case.
						if (!tmpList.contains(auditNote.getFdId())) {
							showOne(auditNote, auditNoteStyle, buffer);
						}
						tmpList.add(auditNote.getFdId());
						// After a note that starts a communication, its replies from ctNotes are
						// printed directly below it.
						if ("handler_communicate".equals(auditNote.getFdActionKey())) {
							showCtw(ctNotes, auditNoteStyle, buffer, auditNote,
									tmpList);
						}
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug("show IAttachmentForm end:"
							+ (sysWfAuditNotes == null ? "listAuditNotes is null"
									: (sysWfAuditNotes.size())));
				}
			}
			return buffer;
		}
	}
	
	/**
	 * Collects the distinct parent elements of the notes' handlers that match the group setting.
	 * With "1", parents of org type 2 are collected. With "2", parents of org type 1 are
	 * collected, along with the org-type-1 ancestor of each type-2 parent. Two or more ids are
	 * returned sorted by fdOrder; fewer are returned in the order found.
	 */
	public List<String> getSortedDeptIds(List<LbpmAuditNote> lbpmAuditNotes) {
		List<String> handlerIds = new ArrayList<String>();
		List<SysOrgElement> depts = new ArrayList<SysOrgElement>(); // 分组的组织
		List<String> deptIds = new ArrayList<String>(); // 分组的组织id
		String groupNote = showAuditNoteTag.getGroupNote();
		if (!ArrayUtil.isEmpty(lbpmAuditNotes)) {
			for (LbpmAuditNote lbpmAuditNote : lbpmAuditNotes) {
				SysOrgElement fdHandler = lbpmAuditNote.getFdHandler();
				if (fdHandler != null) {
					SysOrgElement fdParent = fdHandler.getFdParent();
					if (fdParent != null) {
						Integer fdOrgType = fdParent.getFdOrgType();
						//按部门分组
						if ("1".equals(groupNote)) {
							// The deptIds check keeps each parent once even when many notes share
							// it.
							if (2 == fdOrgType && !deptIds.contains(fdParent.getFdId())) {
								depts.add(fdParent);
								deptIds.add(fdParent.getFdId());
							}
						}
						//按机构分组
						if ("2".equals(groupNote)) {
							if (1 == fdOrgType && !deptIds.contains(fdParent.getFdId())) {
								depts.add(fdParent);
								deptIds.add(fdParent.getFdId());
							}
							if (2 == fdOrgType) {
								// The department's ancestor organisation, if any, stands in for
								// the department when grouping by organisation.
								SysOrgElement org = getOrg(fdParent);
								if (org != null && !deptIds.contains(org.getFdId())) {
									depts.add(org);
									deptIds.add(org.getFdId());
								}
							}
						}
					}
				}
			}
		}
		//如果可分组个数小于2，则直接返回
		if (deptIds.size() < 2) {
			// With zero or one group, sorting would change nothing.
			return deptIds;
		}
		
		// An element without fdOrder sorts before one that has it, and elements with no order
		// compare as equal.
		Comparator comp = new Comparator<SysOrgElement>() {
			@Override
			public int compare(SysOrgElement o1, SysOrgElement o2) {
				if (o1.getFdOrder() == null && o2.getFdOrder() != null) {
					return -1;
				} else if (o1.getFdOrder() != null && o2.getFdOrder() == null) {
					return 1;
				} else if (o1.getFdOrder() == null && o2.getFdOrder() == null) {
					return 0;
				}
				Integer fdOrder1 = o1.getFdOrder();
				Integer fdOrder2 = o2.getFdOrder();
				return fdOrder1.compareTo(fdOrder2);
			}
		};
		Collections.sort(depts, comp);
		deptIds.clear();
		for (SysOrgElement orgElement : depts) {
			deptIds.add(orgElement.getFdId());
		}
		return deptIds;
	}
	
	/**
	 * Walks up the parent chain to the first element of org type 1. For example, a department
	 * under a department under an organisation returns that organisation. It returns null when the
	 * chain ends without one.
	 */
	public SysOrgElement getOrg(SysOrgElement orgElement) {
		if (orgElement == null) {
			return orgElement;
		}
		if (1 == orgElement.getFdOrgType()) {
			return orgElement;
		}
		SysOrgElement fdParent = orgElement.getFdParent();
		return getOrg(fdParent);
		
	}
	
	/**
	 * Builds an insertion-ordered map from group id to notes, in the order returned by
	 * getSortedDeptIds. Notes with no handler or parent, notes whose parent is an organisation
	 * when grouping by department, and notes with no ancestor organisation when grouping by
	 * organisation all go under the key "empty", which is added last.
	 */
	public Map<String, List<LbpmAuditNote>> groupByDept(List<LbpmAuditNote> lbpmAuditNotes) {
		Map<String, List<LbpmAuditNote>> deptToNotesMap = new LinkedHashMap<String, List<LbpmAuditNote>>();
		if (!ArrayUtil.isEmpty(lbpmAuditNotes)) {
			List<LbpmAuditNote> emptyAuditNotes = new ArrayList<LbpmAuditNote>();
			List<String> sortedDeptIds = getSortedDeptIds(lbpmAuditNotes);
			if (!ArrayUtil.isEmpty(sortedDeptIds)) {
				String deptId;
				LbpmAuditNote lbpmAuditNote;
				List<String> emptyOrgAuditNoteIds = new ArrayList<String>();
				List<LbpmAuditNote> emptyOrgAuditNotes = new ArrayList<LbpmAuditNote>();
				List<String> fdParentOrgAuditNoteIds = new ArrayList<String>();
				List<LbpmAuditNote> fdParentOrgAuditNotes = new ArrayList<LbpmAuditNote>();
				// The outer loop over group ids makes each group's notes appear in their original
				// list order, and fixes the group order to the sorted id order.
				for (int i = 0; i < sortedDeptIds.size(); i++) {
					deptId = sortedDeptIds.get(i);
					for (int j = 0; j < lbpmAuditNotes.size(); j++) {
						lbpmAuditNote = lbpmAuditNotes.get(j);
						if (lbpmAuditNote.getFdHandler() != null
								&& lbpmAuditNote.getFdHandler().getFdParent() != null) {
							SysOrgElement fdParent = lbpmAuditNote.getFdHandler().getFdParent();
							String fdParentId = fdParent.getFdId();
							//按部门分组时，上级为机构的意见单独存放
							if ("1".equals(showAuditNoteTag.getGroupNote()) && 1 == fdParent.getFdOrgType()) {
								// The outer loop revisits every note for each group id, so id
								// lists keep each side-list entry from being added more than once.
								if (!fdParentOrgAuditNoteIds.contains(lbpmAuditNote.getFdId())) {
									fdParentOrgAuditNotes.add(lbpmAuditNote);
									fdParentOrgAuditNoteIds.add(lbpmAuditNote.getFdId());
								}
							} else {
								if ("2".equals(showAuditNoteTag.getGroupNote())) {
									//获取所属机构
									SysOrgElement org = getOrg(fdParent);
									//无所属机构的意见单独存放
									if (org == null) {
										// A note whose parent chain has no organisation cannot
										// join any group.
										if (!emptyOrgAuditNoteIds.contains(lbpmAuditNote.getFdId())) {
											emptyOrgAuditNotes.add(lbpmAuditNote);
											emptyOrgAuditNoteIds.add(lbpmAuditNote.getFdId());
										}
										continue;
									}
									fdParentId = org.getFdId();
								}
								// The comparison key is the parent id when grouping by department,
								// or the ancestor organisation id when grouping by organisation. A
								// parent of any other org type matches no key and is left out of
								// every group.
								if (deptId.equals(fdParentId)) {
									if(deptToNotesMap.containsKey(deptId)) {
										deptToNotesMap.get(deptId).add(lbpmAuditNote);
									} else {
										List<LbpmAuditNote> deptAuditNotes = new ArrayList<LbpmAuditNote>();
										deptAuditNotes.add(lbpmAuditNote);
										deptToNotesMap.put(deptId, deptAuditNotes);
									}
								}
							}
						}
					}
				}
				// Notes without a handler or parent are collected once here, outside the group
				// loop.
				for (int i = 0; i < lbpmAuditNotes.size(); i++) {
					lbpmAuditNote = lbpmAuditNotes.get(i);
					if (lbpmAuditNote.getFdHandler() == null
							||  lbpmAuditNote.getFdHandler().getFdParent() == null) {
						emptyAuditNotes.add(lbpmAuditNote);
					}
				}
				// Their order inside "empty" is: notes without a parent, then notes without an
				// organisation, then notes whose parent is an organisation.
				if (!ArrayUtil.isEmpty(emptyOrgAuditNotes)) {
					emptyAuditNotes.addAll(emptyOrgAuditNotes);
				}
				if (!ArrayUtil.isEmpty(fdParentOrgAuditNotes)) {
					emptyAuditNotes.addAll(fdParentOrgAuditNotes);
				}
			} else {
				// When no group id was found, every note goes under "empty".
				emptyAuditNotes.addAll(lbpmAuditNotes);
			}
			
			if (!ArrayUtil.isEmpty(emptyAuditNotes)) {
				deptToNotesMap.put("empty", emptyAuditNotes);
			}
		}
		return deptToNotesMap;
	}

	
	/**
	 * True only when the Ding setting is the exact string "true".
	 */
	public boolean useDingUI() {
		return "true".equals(SysFormDingUtil.getEnableDing());
	}
	
	/**
	 * Returns the script include for the audit display only when the Ding UI is on; otherwise it
	 * returns "".
	 */
	private String getScriptFileStr() {
		String condition = "";
		if(useDingUI()) {
			condition = "<script>Com_IncludeFile('auditshow_script.js','../sys/xform/designer/auditshow/');</script>";
		}
		return condition;
	}

	/**
	 * Gets the named bean and asks it to build the note's HTML with this instance's tag. If the
	 * bean does not exist nothing is appended, and any failure is logged without output.
	 */
	private void validatePicPath(String serviceBean, String method,
			StringBuffer buffer, LbpmAuditNote lbpmAuditNote,
			AuditNoteStyle auditNoteStyle, String attachment) {
		if (SpringBeanUtil.getApplicationContext().containsBean(serviceBean)) {
			try {
				AbstractAuditNoteData kmSignatureMainService = (AbstractAuditNoteData) SpringBeanUtil
						.getApplicationContext().getBean(serviceBean);
				kmSignatureMainService
						.setShowAuditNoteTag(getShowAuditNoteTag());
				buffer.append(kmSignatureMainService
						.builderStyle2Out(lbpmAuditNote, auditNoteStyle,
								attachment));
			} catch (Exception e) {
				logger.error("审批意见展示标签输出HTML时异常！", e);
			}
		}
	}

	/**
	 * Filtering pipeline, in this order: load the notes by model id, run the before-hook, drop
	 * other-operation notes, apply the pass-only filter, drop recover and distribute notes, then
	 * run the after-hook.
	 */
	@Override
	public List<LbpmAuditNote> getAuditNoteData() {
		String processId = getShowAuditNoteTag().getProcessId();
		List<LbpmAuditNote> list = getSysWfAuditNodeService().findByModelId(processId, new RequestContext(getShowAuditNoteTag().getRequest()));
		list = postProcessBeforeFilterAuditNoteData(list);
		list = filterAuditOtherOpData(list);
		list = filterAuditRefuseData(list);
		list = filterParentAndSubProcessAuditNote(list);
		list = postProcessAfterFilterAuditNoteData(list);
		return list;
	}

	/**
	 * Subclass hook run on the raw loaded list; by default it returns the list unchanged.
	 */
	protected List<LbpmAuditNote> postProcessBeforeFilterAuditNoteData(List<LbpmAuditNote> list) {
		return list;
	}

	/**
	 * Subclass hook run on the fully filtered list; by default it returns the list unchanged.
	 */
	protected List<LbpmAuditNote> postProcessAfterFilterAuditNoteData(List<LbpmAuditNote> list) {
		return list;
	}

	/**
	 * Returns a new ArrayList holding the same notes; null or empty input gives an empty list.
	 */
	protected List<LbpmAuditNote> convertToArrayList(List<LbpmAuditNote> auditNotes) {
		List<LbpmAuditNote> result = new ArrayList<LbpmAuditNote>();
		if (!ArrayUtil.isEmpty(auditNotes)) {
			result.addAll(auditNotes);
		}
		return result;
	}

	/**
	 * Keeps every note that is neither a recover note nor a distribute note, in the original
	 * order.
	 */
	protected List<LbpmAuditNote> filterParentAndSubProcessAuditNote(List<LbpmAuditNote> list) {
		List<LbpmAuditNote> result = new ArrayList<LbpmAuditNote>(list.size());
		for (LbpmAuditNote lbpmAuditNote : list) {
			if (!(lbpmAuditNote.isRecoverNote() || lbpmAuditNote.isDistributeNote())) {
				result.add(lbpmAuditNote);
			}
		}
		return result;
	}

	/**
	 * Tests the raw filter string for the substring "20" rather than testing the split codes.
	 */
	private boolean isShowReturnNote() {
		String filterNoteConfig = getShowAuditNoteTag().getFilterNote();
		boolean isDisplay = false;
		if (StringUtil.isNotNull(filterNoteConfig)) {
				isDisplay = filterNoteConfig.contains("20");
		}
		return isDisplay;
	}

	// 过滤其它操作产生的审批意见
	public List<LbpmAuditNote> filterAuditOtherOpData(List<LbpmAuditNote> list) {
		// Drops abandon and return notes by the drafter, admin_ actions and the concurrent-branch
		// key (matched without case), and drops assign-refuse notes unless isShowReturnNote allows
		// them.
		List<LbpmAuditNote> temp = new ArrayList<LbpmAuditNote>();
		boolean isDisplay = isShowReturnNote();
		for (int i = 0; i < list.size(); i++) {
			LbpmAuditNote auditNote = list
					.get(i);
			String fdActionKey = auditNote.getFdActionKey();

			if ("drafter_abandon".equals(fdActionKey)
					|| "drafter_return".equals(fdActionKey)
					|| (!isDisplay && ("handler_assignRefuse"
							.equals(fdActionKey)))
					|| (StringUtil.isNotNull(fdActionKey) && (fdActionKey
							.startsWith("admin_") || fdActionKey
							.equalsIgnoreCase("_concurrent_branch")))) {
				continue;
			}
			temp.add(auditNote);
		}
		return temp;
	}

	// 按审批意见类型过滤
	public List<LbpmAuditNote> filterAuditRefuseData(
			List<LbpmAuditNote> list) {
		// Without a filter configuration the same list object is returned.
		List<LbpmAuditNote> temp = new ArrayList<LbpmAuditNote>();
		String filterNoteConfig = getShowAuditNoteTag().getFilterNote();
		
		if (StringUtil.isNull(filterNoteConfig)) {
			return list;
		}
		
		String[] filterNotes = filterNoteConfig.split(",");
		
		boolean isFilter = false;
		for (String str : filterNotes) {
			// Only an exact code "5" among the comma-separated codes turns this filter on.
			if ("5".equals(str)) {
				isFilter = true;
				break;
			}
		}
		if (isFilter) {
			// With the filter on, only pass, sign and assign-pass notes remain. For example, a
			// list of pass, refuse and sign notes becomes pass and sign.
			for (int i = 0; i < list.size(); i++) {
				LbpmAuditNote auditNote = list
						.get(i);
				String fdActionKey = auditNote.getFdActionKey();
				if ("handler_pass".equals(fdActionKey)
						|| "handler_sign".equals(fdActionKey)
						|| "handler_assignPass".equals(fdActionKey)) {
					temp.add(auditNote);
				}
			}
			return temp;
		} 
		return list;
	}
	
	// 过滤空 数据
	public List<LbpmAuditNote> filterAuditNullData(
			List<LbpmAuditNote> list) {
		// Keeps only notes whose text is not null or empty, in the original order.
		List<LbpmAuditNote> temp = new ArrayList<LbpmAuditNote>();
		for (int i = 0; i < list.size(); i++) {
			LbpmAuditNote auditNote = list
					.get(i);
			// 流程审批意见不为空才显示
			if (StringUtil.isNotNull(auditNote.getFdAuditNote())) {
				temp.add(auditNote);
			}
		}
		return temp;
	}

	/**
	 * Renders a note with no attachment HTML.
	 */
	public String builderStyle2Out(LbpmAuditNote lbpmAuditNote,
			AuditNoteStyle auditNoteStyle) {
		return builderStyle2Out(lbpmAuditNote, auditNoteStyle, "");
	}

	/**
	 * Wraps any failure while building the settings object in a WorkflowRuntimeException.
	 */
	private LbpmSetting getLbpmSetting() {
		try {
			return new LbpmSetting();
		} catch (Exception ex) {
			throw new WorkflowRuntimeException("获取流程功能配置参数出现异常", ex);
		}
	}

	/**
	 * Fills the style template for one note and returns the HTML, or "" when the note should not
	 * be shown. It first decides whether the note is shown at all, using the stored action name
	 * and key. It then fills ${msg} and ${handwrite}, applies the empty-content rule, and replaces
	 * the remaining placeholders.
	 */
	public String builderStyle2Out(LbpmAuditNote lbpmAuditNote,
			AuditNoteStyle auditNoteStyle, String attachment) {
		if (logger.isDebugEnabled()) {
			logger.debug("builderStyle2Out start" + lbpmAuditNote.getFdId());
		}
		// Starts a fresh constant object for this note, discarding the state left by the previous
		// note.
		auditNoteConstant = new AuditNoteConstant();
		ProcessServiceManager processServiceManager = (ProcessServiceManager) SpringBeanUtil
				.getBean("lbpmProcessServiceManager");
		ProcessDefinition processDefinition = processServiceManager
				.getProcessInfoLoader().loadProcessDefinition(
						lbpmAuditNote.getFdProcess_2());
		
		//对于不显示跳转时间的判定，首先看配置中是否支持配置，如支持，则采用流程定义中的设置
		boolean isHiddenDayOfPassInfo = false;
		// The day-of-pass info is hidden only when the global setting allows configuration and the
		// process definition asks for it.
		if ("true".equals(getLbpmSetting().getIsHiddenDayOfPassInfoConfigurable())
				&& processDefinition != null && processDefinition.isHiddenDayOfPassInfo()) {
			isHiddenDayOfPassInfo = processDefinition.isHiddenDayOfPassInfo();
		}
		if (logger.isDebugEnabled()) {
			logger.debug("builderStyle2Out" + lbpmAuditNote.getFdId());
		}
		// 重新获取审批意见
		ILbpmAuditNoteService lbpmAuditNoteService = (ILbpmAuditNoteService) SpringBeanUtil
				.getBean("lbpmAuditNoteService");
		LbpmAuditNote lbpmAuditNoteTemp = new LbpmAuditNote();
		try {
			String auditNoteId = lbpmAuditNote.getFdId();
			// Postscript adapters carry the id of the underlying note, which is the one looked up
			// here.
			if(lbpmAuditNote instanceof LbpmAuditNoteAdapter) {
				auditNoteId = ((LbpmAuditNoteAdapter)lbpmAuditNote).getLbpmAuditNoteId();
			}
			// The note is reloaded by id to read its stored action name and key. If the lookup
			// throws, a blank note with an empty action name is used, so the expired-jump checks
			// below still work.
			lbpmAuditNoteTemp = (LbpmAuditNote) lbpmAuditNoteService
					.findByPrimaryKey(auditNoteId);
		} catch (Exception e1) {
			// 出现异常时采用临时对象
			lbpmAuditNoteTemp.setFdActionName("");
			if (logger.isDebugEnabled()) {
				logger.debug("获取临时对象异常", e1);
			}
		}
		if (logger.isDebugEnabled()) {
			logger.debug("builderStyle2Out===");
		}

		// 如果是到期跳转，以扩展意见替换审批意见
		if (!isHiddenDayOfPassInfo
				&& (lbpmAuditNoteTemp.getFdActionName().endsWith("expiredjump")
						|| lbpmAuditNoteTemp.getFdActionName().endsWith(
								"expiredjumpTransaction"))) {
			// For expired jumps the extended note replaces the text on the passed-in object
			// itself, so later use of that object sees the replaced text.
			if (StringUtil.isNotNull(lbpmAuditNote.getFdExtNote())) {
				lbpmAuditNote.setFdAuditNote(lbpmAuditNote.getFdExtNote());
			}
		} else if ("repeat_jump".equals(lbpmAuditNoteTemp.getFdActionKey())
					|| lbpmAuditNoteTemp.getFdActionName().contains("repeat.jump") || (lbpmAuditNote.getFdHandler() != null
						&& lbpmAuditNote.getFdExpecter() != null
						&& !"_pocess_end".equals(lbpmAuditNote.getFdActionKey())
						&& !"1".equals(lbpmAuditNote.getFdIsHide())) || getShowAuditNoteTag().getArchive()) {

		} else {
			// Notes that are not repeat jumps, not expired jumps and not ordinary handled notes
			// render nothing, unless the tag is in archive mode.
			return "";
		}
		
		String picPathsHW = "";
		
		// The Ding template replaces the normal one when the Ding UI is on.
		String buildString = auditNoteStyle.getStyleHTML();
		if (useDingUI()) {
			buildString = auditNoteStyle.getDingStyleHTML();
		}
		
		String msg = lbpmAuditNote.getFdAuditNote() != null ? lbpmAuditNote
				.getFdAuditNote() : "";
		
		// 隐藏的不显示，除非是归档
		if ("1".equals(lbpmAuditNote.getFdIsHide()) && !getShowAuditNoteTag().getArchive()) {
			// A hidden note shows a localized italic placeholder instead of its text, except in
			// archive mode.
			buildString = buildString.replace("${msg}","<FONT style='FONT-STYLE: italic'>" + ResourceUtil.getString("lbpmAuditNote.fdIsHide_1", "sys-lbpmservice-support") + "</FONT>");
		}else {
			// An empty text can be replaced by a handwritten signature when hand signatures are
			// enabled and the matching feature switch is "true".
			if (StringUtil.isNull(msg)) {
				try {
					LbpmSetting lbpmSetting = new LbpmSetting();
					// 判断是否开启手写签章
					if (!lbpmSetting.getIsHandSignatureEnabled().equalsIgnoreCase(
							"true")) {
						msg = "";
					} else {
						String isJGHandSignatureEnabled = ResourceUtil
								.getKmssConfigString("sys.att.isJGHandSignatureEnabled");
						String isTstudyEnabled = ResourceUtil
								.getKmssConfigString("sys.tstudy.enable");

						if (lbpmSetting.getHandSignatureType().equalsIgnoreCase("jg")
								&& "true".equalsIgnoreCase(isJGHandSignatureEnabled)) {
							msg = getHandSignture(lbpmAuditNote);
						} else if (lbpmSetting.getHandSignatureType()
								.equalsIgnoreCase("tsd")
								&& "true".equalsIgnoreCase(isTstudyEnabled)) {
							// The tsd signature returns its lattice HTML directly and skips the
							// template and all placeholder handling.
							return getLattice(lbpmAuditNote);
						}
					}
				} catch (Exception e) {
					logger.error("获取手写签批过程中出错！", e);
				}
			} else {
				// The text is XML-escaped before spaces and line breaks become &nbsp; and <br>.
				// Escaping afterwards would turn the added <br> tags into literal text.
				msg = StringUtil.XMLEscape(msg);
				msg = msg.replaceAll(" ", "&nbsp;").replaceAll("\r\n", "<br>")
						.replaceAll("\n", "<br>");
			}
			// 图片展示
			String imgHW = "";
			// Handwriting images are attachments whose key is the note id plus "_hw".
			String fdNodeId = lbpmAuditNote.getFdId();
			if (StringUtil.isNotNull(fdNodeId)) {
				try {
					String fdNodeId_hw = fdNodeId + "_hw";
					// 手写签称
					IAttachmentForm attachmentForm = (IAttachmentForm) getShowAuditNoteTag().findForm();
					if (attachmentForm != null) {
						// Paths are joined with ";" and split again below to build one img tag per
						// image.
						AttachmentDetailsForm attform = (AttachmentDetailsForm) attachmentForm.getAttachmentForms().get(fdNodeId_hw);
						List<SysAttMain> listHW = attform.getAttachments();
						if (!listHW.isEmpty()) {
							for (int i = 0; i < listHW.size(); i++) {
								SysAttMain sysAttMain = listHW.get(i);
								if (sysAttMain != null) {
									if ("".equals(picPathsHW)) {
										picPathsHW = "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="+ sysAttMain.getFdId();
									} else {
										picPathsHW += ";/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="+sysAttMain.getFdId();
									}
								}
							}
						}
					}

					// 手写签称
					String printRequest = (String) getShowAuditNoteTag().getRequest()
							.getAttribute("printRequest");
					// 如果是打印页面
					if ("true".equals(printRequest) && attachmentForm == null) {
						// On a print page without a form, the handwriting attachments are read
						// from the database with the same "_hw" key.
						String hqlHW = "from com.selnotix.kmss.sys.attachment.model.SysAttMain sysAttMain where sysAttMain.fdKey =:fdNodeId_hw";
						ISysAttMainCoreInnerService sysAttMainCoreInnerService = (ISysAttMainCoreInnerService) SpringBeanUtil
								.getBean("sysAttMainService");
						Query queryHW = sysAttMainCoreInnerService.getBaseDao().getHibernateSession()
								.createQuery(hqlHW);
						queryHW.setParameter("fdNodeId_hw", fdNodeId_hw);
						
						// 手写签称
						List<SysAttMain> listHW = queryHW.list();
						if (!listHW.isEmpty()) {
							for (int i = 0; i < listHW.size(); i++) {
								SysAttMain sysAttMain = listHW.get(i);
								if (sysAttMain != null) {
									if ("".equals(picPathsHW)) {
										picPathsHW = "/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="+ sysAttMain.getFdId();
									} else {
										picPathsHW += ";/sys/attachment/sys_att_main/sysAttMain.do?method=download&fdId="+sysAttMain.getFdId();
									}
								}
							}
						}
					}
					
					// 手写签称
					if (StringUtil.isNotNull(picPathsHW)) {
						// Each path gets the request context path prepended and the handler's name
						// as title and alt text; on mobile the images are wrapped in a preview
						// box.
						String[] picPathSplitHW = picPathsHW.split(";");
						if (getShowAuditNoteTag().getMobile()) {
							imgHW += "<div class='auditHandlerImgBox' " 
									+ "data-dojo-type='sys/lbpmservice/mobile/audit_note_ext/log/AuditHandlerImgPreview' data-dojo-mixins='mui/rtf/_ImageResizeMixin'>";
						}
						for (int i = 0; i < picPathSplitHW.length; i++) {
							String picPath = picPathSplitHW[i];
							String fullPicPath = getShowAuditNoteTag().getRequest()
									.getContextPath()
									+ picPath;
							imgHW += ("&nbsp;&nbsp;<img width='60%' src='" + fullPicPath + "'"
									+ " title='" + lbpmAuditNote.getFdHandler().getFdName() + "'"
									+ " alt='" + lbpmAuditNote.getFdHandler().getFdName() + "'/>"
									+ "<br/>");
						}
						if (getShowAuditNoteTag().getMobile()) {
							imgHW += "</div>";
						}
					}

				} catch (HibernateException e) {
					if (logger.isErrorEnabled()) {
						logger.error("builderStyle2Out HibernateException", e);
					}
				} catch (Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("builderStyle2Out Exception", e);
					}
				}
			}
			
			buildString = buildString.replace("${msg}", msg);
			buildString = buildString.replace("${handwrite}", imgHW);
		}

		if (logger.isDebugEnabled()) {
			logger.debug("builderStyle2Out buildString===" + buildString);
		}
		// 如输出空信息，则返回空
		String filterNote = getShowAuditNoteTag().getFilterNote();
		List<String> filterNotesList = new ArrayList<String>();
		if(StringUtil.isNotNull(filterNote)){
			filterNotesList = Arrays.asList(StringUtils.split(filterNote, ","));
		}
		// A note with no text, images or attachment is dropped unless code "0" is among the filter
		// codes. For example, a filter of "1,2" with an empty note returns "". A template
		// containing ${picPath} is still rendered, with the constant marked empty.
		if ((StringUtil.isNull(filterNote) || !filterNotesList.contains("0"))
				&& StringUtil.isNull(picPathsHW) && StringUtil.isNull(attachment)
				&& StringUtil.isNull(msg)) {
			if (!buildString.contains("${picPath}")) {
				return "";
			}
			auditNoteConstant.setEmpty(true);
		}
		// 替换标签
		buildString = buildString.replace("${time}", DateUtil
				.convertDateToString(lbpmAuditNote.getFdCreateTime(), "datetime",
						UserUtil.getKMSSUser().getLocale()));
		// ${time} and ${date} are both formatted from the creation time in the current user's
		// locale.
		buildString = buildString.replace("${date}", DateUtil
				.convertDateToString(lbpmAuditNote.getFdCreateTime(), "date",
						UserUtil.getKMSSUser().getLocale()));
		// ${attachment} takes whatever attachment HTML the caller passed, "" by default.
		buildString = buildString.replace("${person}", setHanderName(lbpmAuditNote));
		buildString = buildString.replace("${attachment}", attachment);

		// The avatar is the person's Ding head image, or an initials badge when there is none.
		String handlerIcon = buildHandlerIcon(lbpmAuditNote.getFdHandler());
		buildString = buildString.replace("${handlerIcon}", handlerIcon);
		// 判断样式类型，赋上相应的类
		String defaultClass = "lui-ding-audit-note";
		// Postscript adapters get a different wrapper class from ordinary notes.
		if(lbpmAuditNote instanceof LbpmAuditNoteAdapter) {
			defaultClass = "lui-ding-audit-postscript";
		}
		buildString = buildString.replace("${wrapClass}", defaultClass);


		// Post names are computed only when the template uses ${post}.
		if (buildString.indexOf("${post}") >= 0) {
			String emptyPost = ResourceUtil.getString("LbpmAuditNote.org.empty.post", "sys-lbpmservice");
			String postNames = "";
			try {
				//是否开启历史部门和岗位的保存机制 && fdCurrPost不为空
				if (new LbpmSetting().getIsShowHistoryDeptAndPost().equalsIgnoreCase("true")
						&& StringUtil.isNotNull(lbpmAuditNote.getFdCurrPost())) {
					// The stored value is a JSON array of {lang, value} entries.
					JSONArray array = JSONArray.fromObject(lbpmAuditNote.getFdCurrPost());
					if (array.size() > 0) {
						boolean exists = false;
						String defaultName = "";
						for (int i = 0; i < array.size(); i++) {
							JSONObject json = array.getJSONObject(i);
							// The user's locale is compared after "-" becomes "_". For example, a
							// lang of "en-US" matches locale en_US. The "default" entry is used
							// when nothing matches.
							if(UserUtil.getKMSSUser().getLocale().toString().equals(json.get("lang").toString().replace("-", "_"))) {
								postNames = json.getString("value");
								exists = true;
								break;
							}
							
							if (json.get("lang").equals("default")) {
								defaultName = json.getString("value");
							}
						}
						if (!exists) {
							postNames = defaultName;
						}
					} else {
						postNames = emptyPost;
					}
					
					// Each comma-separated path keeps only its last '/' segment, then "&frasl;"
					// becomes "/". For example, "A/B/Manager,C/Lead" gives "Manager,Lead".
					String[] postName = postNames.split(",");
					postNames = "";
					for (String name : postName) {
						String[] post = name.split("/");
						postNames += (post[post.length - 1] + ",");
					}
					if(StringUtil.isNotNull(postNames)) {
						postNames = postNames.substring(0, postNames.length() - 1).replaceAll("&frasl;", "/");
					}
				} else {
					// When an expecter of org type 4 acted with no delegation, its name is used as
					// the post. Otherwise the handler's current posts are joined with commas, or
					// the empty-post text is used when there are none.
					if (lbpmAuditNote.getFdExpecter() != null
							&& lbpmAuditNote.getFdExpecter().getFdOrgType() == 4
							&& lbpmAuditNote.getFdAccr() == null) {
						postNames = lbpmAuditNote.getFdExpecter()
									.getFdName();
					} else {
						
						List<SysOrgElement> posts = lbpmAuditNote.getFdHandler() != null ? lbpmAuditNote.getFdHandler().getFdPosts() : null;
						if (posts != null && !posts.isEmpty()) {
							for (SysOrgElement post : posts) {
								postNames += (post.getFdName() + ",");
							}
							if(StringUtil.isNotNull(postNames)) {
								postNames = postNames.substring(0, postNames.length() - 1);
							}
						} else {
							postNames = emptyPost;
						}
						
					}
				}
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error("buildString.indexOf(${post})", e);
				}
			} 
			
			// If an exception occurs, whatever postNames held at that point is used.
			buildString = buildString.replace("${post}", postNames);
		}
		
		if (buildString.indexOf("${dept}") >= 0) {
			String emptyDept = ResourceUtil.getString("LbpmAuditNote.org.empty.dept", "sys-lbpmservice");
			String deptNames = "";
			try {
				//是否开启历史部门和岗位的保存机制 && fdCurrDept不为空
				if (new LbpmSetting().getIsShowHistoryDeptAndPost().equalsIgnoreCase("true")
						&& StringUtil.isNotNull(lbpmAuditNote.getFdCurrDept())) {
					// Uses the same locale matching as the post names.
					JSONArray array = JSONArray.fromObject(lbpmAuditNote.getFdCurrDept());
					if (array.size() > 0) {
						boolean exists = false;
						String defaultName = "";
						for (int i = 0; i < array.size(); i++) {
							JSONObject json = array.getJSONObject(i);
							if(UserUtil.getKMSSUser().getLocale().toString().equals(json.get("lang").toString().replace("-", "_"))) {
								deptNames = json.getString("value");
								exists = true;
								break;
							}
							
							if (json.get("lang").equals("default")) {
								defaultName = json.getString("value");
							}
						}
						if (!exists) {
							deptNames = defaultName;
						}
					} else {
						deptNames = emptyDept;
					}
					// Only the first comma-separated entry is kept, reduced to its last "/"
					// segment. For example, "HQ/Sales,HQ/IT" gives "Sales".
					String[] deptName = deptNames.split(",")[0].split("/");
					deptNames = deptName[deptName.length - 1].replaceAll("&frasl;", "/");
				} else {
					 // Without stored history, the department is the parent of the expecter or the
					 // handler, chosen as for posts, and falls back to the empty-department text.
					 if (lbpmAuditNote.getFdExpecter() != null
							&& lbpmAuditNote.getFdExpecter().getFdOrgType() == 4
							&& lbpmAuditNote.getFdAccr() == null) {
						if (lbpmAuditNote.getFdExpecter().getFdParent() != null) {
							deptNames = lbpmAuditNote.getFdExpecter().getFdParent()
									.getFdName();
						}
					} else {
						if (lbpmAuditNote.getFdHandler() != null && lbpmAuditNote.getFdHandler().getFdParent() != null) {
							deptNames = lbpmAuditNote.getFdHandler().getFdParent().getFdName();
						}
					}
					deptNames = StringUtil.isNotNull(deptNames) ? deptNames : emptyDept;
				}
			} catch (Exception e) {
				if (logger.isErrorEnabled()) {
					logger.error("buildString.indexOf(${dept})", e);
				}
			} 
			
			buildString = buildString.replace("${dept}", deptNames);
		}
		
		// ${width} and ${operation} are filled only when the template contains them.
		if (buildString.indexOf("${width}") >= 0) {
			buildString = buildString.replace("${width}", getShowAuditNoteTag().getWidth());
		}
		
		if (buildString.indexOf("${operation}") >= 0) {
			buildString = buildString.replace("${operation}", appendOperation(lbpmAuditNote));
		}

		return buildString;
	}
	
	/**
	 * A delegated note with a delegation type shows the note's combined handler name. Otherwise
	 * the handler's name is shown, or a localized text when there is no handler.
	 */
	private String setHanderName(LbpmAuditNote lbpmAuditNote) {
		String handlerName = "";
		if (lbpmAuditNote.getFdAccr() != null 
				&& StringUtil.isNotNull(lbpmAuditNote.getFdAccrType())) {
			handlerName = lbpmAuditNote.getHandlerName();
		} else {
			handlerName = lbpmAuditNote.getFdHandler() == null ? ResourceUtil.getString("lbpmAuditNote.list.fdActionInfo", "sys-lbpmservice-support") : lbpmAuditNote.getFdHandler().getFdName();
		}
		return handlerName;
	}
	
	/**
	 * Wraps the service's action description in 【】, followed by spaces.
	 */
	private String appendOperation(LbpmAuditNote lbpmAuditNote) {
		StringBuilder builder = new StringBuilder();
		builder.append("【");
		builder.append(lbpmAuditNoteService.getActionInfoByNote(lbpmAuditNote));
		builder.append("】       ");
		return builder.toString();
	}
	
	/**
	 * Returns "" unless a revision record exists for this note and its handler. In that case the
	 * result is a script include followed by the rendered revision view page; errors are logged
	 * and give "".
	 */
	private String getHandSignture(LbpmAuditNote lbpmAuditNote) {
		String handSignture = "";
		String recordId = lbpmAuditNote.getFdId();
		String userId = lbpmAuditNote.getFdHandler().getFdId();
		try {
			JGWebRevision webRevision = new JGWebRevision();
			if (webRevision.webRevisionIsExits(recordId, userId)) {
				handSignture += "<script type='text/javascript'>Com_IncludeFile('xform_handSignture_showAudit_script.js',Com_Parameter.ContextPath + 'sys/lbpmservice/signature/handSignture/','js',true)</script>";
				String targetUrl = "/sys/lbpmservice/signature/handSignture/iWebRevision_view.jsp?";
				targetUrl += "recordID=" + recordId;
				// The field name ties the revision to this note through the "LBPMProcess_" prefix.
				targetUrl += "&fieldName=" + "LBPMProcess_" + recordId;
				targetUrl += "&userName=" + userId;
				targetUrl = TargetUrlContentAcquirerExtend.coverUrl(targetUrl,
						getShowAuditNoteTag().getRequest());
				handSignture += new TargetUrlContentAcquirerExtend(targetUrl,
						getShowAuditNoteTag().getRequest(),
						(getShowAuditNoteTag().getResponse()), "UTF-8")
						.acquireString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("审批意见展示控件解析手写签章异常", e);
		}
		
		return handSignture;
	}
	
	/**
	 * Renders the lattice view page only when a SysLattice record with the note's id exists;
	 * otherwise, or on error, it returns "".
	 */
	private String getLattice(LbpmAuditNote lbpmAuditNote) {
		String lattice = "";
		String fdId = lbpmAuditNote.getFdId();
		String userId = lbpmAuditNote.getFdHandler().getFdId();
		ISysLatticeService sysLatticeService = (ISysLatticeService) SpringBeanUtil
				.getBean("sysLatticeService");
		try {
			if (sysLatticeService.getBaseDao().isExist(
					SysLattice.class.getName(), fdId)) {
				String targetUrl = "/sys/lbpmservice/signature/handSignture/lattice_write_view.jsp?";
				targetUrl += "auditNoteFdId=" + fdId;
				targetUrl = TargetUrlContentAcquirerExtend.coverUrl(targetUrl,
						getShowAuditNoteTag().getRequest());
				lattice += new TargetUrlContentAcquirerExtend(targetUrl,
						getShowAuditNoteTag().getRequest(),
						(getShowAuditNoteTag().getResponse()), "UTF-8")
						.acquireString();
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("审批意见展示控件解析手写签章异常", e);
		}

		return lattice;
	}

	/**
	 * 对意见列表的部门去重，只保留其中最新的一个
	 * @param sysWfAuditNotes
	 * @return
	 */
	protected List<LbpmAuditNote> filterByCommonDept(List<LbpmAuditNote> sysWfAuditNotes) {
		// Keeps the newest note for each handler's parent. A later note replaces an earlier one
		// only when its creation time is strictly greater, and a replaced key keeps its first
		// position in the ordered map.
		ListOrderedMap map = new ListOrderedMap();
		List<LbpmAuditNote> sysWfAuditNotesTemp = null;
		LbpmAuditNote lbpmAuditNote = null;
		String deptId = null;
		LbpmAuditNote note = null;
		for (int i = 0; i < sysWfAuditNotes.size(); i++) {
			lbpmAuditNote = sysWfAuditNotes.get(i);
			// A note whose handler has no parent gets a fresh generated key, so each such note is
			// always kept.
			if (lbpmAuditNote.getFdHandler().getFdParent() == null) {
				map.put(IDGenerator.generateID(), lbpmAuditNote);
			} else {
				deptId = lbpmAuditNote.getFdHandler().getFdParent().getFdId();
				if (map.containsKey(deptId)) {
					note = (LbpmAuditNote) map.get(deptId);
					if (note.getFdCreateTime().getTime() < lbpmAuditNote
							.getFdCreateTime().getTime()) {
						map.put(deptId, lbpmAuditNote);
					}
				} else {
					map.put(deptId, lbpmAuditNote);
				}
			}
		}
		sysWfAuditNotesTemp = (List<LbpmAuditNote>) map.values();

		return sysWfAuditNotesTemp;
	}
	
	/**
	 * 对意见列表的处理人去重，只保留其中最新的一个
	 * @param sysWfAuditNotes
	 * @return
	 */
	protected List<LbpmAuditNote> filterByCommonHandler(List<LbpmAuditNote> sysWfAuditNotes) {
		// Keeps the newest note for each handler id, in first-seen order; notes without a handler
		// are dropped.
		ListOrderedMap map = new ListOrderedMap();
		List<LbpmAuditNote> sysWfAuditNotesTemp = null;
		LbpmAuditNote lbpmAuditNote = null;
		String handlerId = null;
		LbpmAuditNote note = null;
		for (int i = 0; i < sysWfAuditNotes.size(); i++) {
			lbpmAuditNote = sysWfAuditNotes.get(i);
			if (lbpmAuditNote.getFdHandler() != null) {
				handlerId = lbpmAuditNote.getFdHandler().getFdId();
				if (map.containsKey(handlerId)) {
					note = (LbpmAuditNote) map.get(handlerId);
					if (note.getFdCreateTime().getTime() < lbpmAuditNote
							.getFdCreateTime().getTime()) {
						// A newer repeat-jump note never replaces the earlier note kept for the
						// same handler.
						if (!"repeat_jump".equals(lbpmAuditNote.getFdActionKey())) {
							map.put(handlerId, lbpmAuditNote);
						}
					}
				} else {
					map.put(handlerId, lbpmAuditNote);
				}
			}
		}
		sysWfAuditNotesTemp = (List<LbpmAuditNote>) map.values();

		return sysWfAuditNotesTemp;
	}

	
	
	/**
	 * 按配置的意见过滤类型依次过滤审批意见
	 */
	protected List<LbpmAuditNote> filterByCommonHandlerAndDept(List<LbpmAuditNote> listAuditNotes) {
		// Applies the filters in the order the codes are listed, so "3,1" removes non-assignment
		// notes before keeping one per handler, while "1,3" does the reverse. Unknown codes are
		// ignored.
		String getFilterNote = getShowAuditNoteTag().getFilterNote();
		if (StringUtil.isNull(getFilterNote)) {
			return listAuditNotes;
		}
		String[] filterNotes = getFilterNote.split(",");
		for (int i = 0; i < filterNotes.length; i++) {
			//意见类别3，按指派过滤
			if ("3".equals(filterNotes[i])) {
				listAuditNotes = filterByAssignee(listAuditNotes);
			}
			
			//意见类别4，按处理人身份过滤
			if ("4".equals(filterNotes[i])) {
				listAuditNotes = filterByHandler(listAuditNotes);
			}
			//意见类别1，处理人去重
			if ("1".equals(filterNotes[i])) {
				listAuditNotes = filterByCommonHandler(listAuditNotes);
			}
			//意见类别2，部门去重
			if ("2".equals(filterNotes[i])) {
				listAuditNotes = filterByCommonDept(listAuditNotes);
			}
		}
		return listAuditNotes;
	}
	
	/**
	 * Returns a new list without the drafter's submit notes.
	 */
	protected List<LbpmAuditNote> filterByDraft(List<LbpmAuditNote> listAuditNotes) {
		List<LbpmAuditNote> temp = new ArrayList<LbpmAuditNote>();
		for (int i = 0; i < listAuditNotes.size(); i++) {
			LbpmAuditNote auditNote = listAuditNotes.get(i);
			String fdActionKey = auditNote.getFdActionKey();
			//过滤提交节点
			if ("drafter_submit".equals(fdActionKey)) {
				continue;
			}
			temp.add(auditNote);
		}
		return temp;
	}
	
	/**
	 * Sorts the list in place by the tag's sort setting. A value starting "handler_" sorts by the
	 * handler's fdOrder, ascending when it contains "asc". Otherwise notes sort by creation time,
	 * ascending only for exactly "asc" and descending for any other value.
	 */
	public void sortAuditNodes(List<LbpmAuditNote> listAuditNotes) {
		String sortNote = getShowAuditNoteTag().getSortNote();
		final boolean isHander = sortNote.startsWith("handler_");
		final boolean isHanderAsc = isHander ? sortNote.contains("asc")
				: false;
		final boolean isDateAsc = isHander ? false : "asc".equals(sortNote);
		Comparator comp = new Comparator<LbpmAuditNote>() {
			@Override
			public int compare(LbpmAuditNote o1, LbpmAuditNote o2) {
				if (isHander) {
					SysOrgElement fdHandler1 = o1.getFdHandler();
					SysOrgElement fdHandler2 = o2.getFdHandler();
					// When either note lacks a handler, the notes are compared by id in the chosen
					// direction.
					if (fdHandler1 == null || fdHandler2 == null) {
						String id1 = o1.getFdId();
						String id2 = o2.getFdId();
						return isHanderAsc ? id1.compareTo(id2) : -id1.compareTo(id2);
					}
					// A handler without fdOrder sorts after one that has it, whichever direction
					// is chosen.
					if (fdHandler1.getFdOrder() == null && fdHandler2.getFdOrder() != null) {
						return 1;
					} else if (fdHandler1.getFdOrder() != null && fdHandler2.getFdOrder() == null) {
						return -1;
					} else if (fdHandler1.getFdOrder() == null && fdHandler2.getFdOrder() == null) {
						return 0;
					}
					Integer fdOrder1 = fdHandler1.getFdOrder();
					Integer fdOrder2 = fdHandler2.getFdOrder();
					return isHanderAsc ? fdOrder1.compareTo(fdOrder2) : -fdOrder1.compareTo(fdOrder2);
				} else {
					Date d1 = o1.getFdCreateTime();
					Date d2 = o2.getFdCreateTime();
					// When either creation time is missing, the notes are compared by id in the
					// chosen direction.
					if (d1 == null || d2 == null) {
						String id1 = o1.getFdId();
						String id2 = o2.getFdId();
						return isDateAsc ? id1.compareTo(id2) : -id1.compareTo(id2);
					}
					return isDateAsc ? d1.compareTo(d2) : -d1.compareTo(d2);
				}
			}
		};
		Collections.sort(listAuditNotes, comp);
	}

	/**
	 * Keeps assignment notes only: assign-pass notes, assign-refuse notes when return notes are
	 * shown, and assign or assign-cancel notes whose history workitem is an "assignWorkitem". All
	 * other notes are dropped.
	 */
	protected List<LbpmAuditNote> filterByAssignee(List<LbpmAuditNote> listAuditNotes) {
		List<LbpmAuditNote> sysWfAuditNotesTemp = new ArrayList<LbpmAuditNote>();
		LbpmAuditNote lbpmAuditNote = null;
		for (int i = 0; i < listAuditNotes.size(); i++) {
			lbpmAuditNote = listAuditNotes.get(i);
			String fdActionKey = lbpmAuditNote.getFdActionKey();
			if ("handler_assignPass".equals(fdActionKey) || (isShowReturnNote() && "handler_assignRefuse".equals(fdActionKey))) {
				sysWfAuditNotesTemp.add(lbpmAuditNote);
			} else if ("handler_assign".equals(fdActionKey)
					|| "handler_assignCancel".equals(fdActionKey)) {
				String parentId = lbpmAuditNote.getFdWorkitemId();
				//获取历史工作项，判断是否为指派工作项
				LbpmHistoryWorkitem hisWorkitem = getAccessManager()
						.get(LbpmHistoryWorkitem.class, parentId,
								true);
				// The note's workitem id is looked up in history; a missing workitem drops the
				// note.
				if (hisWorkitem != null
						&& "assignWorkitem".equals(hisWorkitem.getFdActivityType())) {
					sysWfAuditNotesTemp.add(lbpmAuditNote);
				} 
			}
		}
		
		return sysWfAuditNotesTemp;
	}
	
	/**
	 * 将所有以处理身份为主的审批意见都列入其中
	 * @param listAuditNotes
	 * @return
	 */
	protected List<LbpmAuditNote> filterByHandler(List<LbpmAuditNote> listAuditNotes) {
		// Keeps the notes made in the handler's own role. Return-communicate, assign-pass and
		// assign-refuse notes are dropped. Communicate and assign notes are kept only when their
		// history workitem exists and is not of the matching communicate or assign type. Every
		// other note is kept.
		List<LbpmAuditNote> sysWfAuditNotesTemp = new ArrayList<LbpmAuditNote>();
		LbpmAuditNote lbpmAuditNote = null;
		for (int i = 0; i < listAuditNotes.size(); i++) {
			lbpmAuditNote = listAuditNotes.get(i);
			String fdActionKey = lbpmAuditNote.getFdActionKey();
			// The empty branch drops these three action keys.
			if ("handler_returnCommunicate".equals(fdActionKey) || "handler_assignPass".equals(fdActionKey) || "handler_assignRefuse".equals(fdActionKey)) {
				
			} else if ("handler_communicate".equals(fdActionKey)
					|| "handler_cancelCommunicate".equals(fdActionKey)) {
				String parentId = lbpmAuditNote.getFdWorkitemId();
				//获取历史工作项，排除沟通工作项
				LbpmHistoryWorkitem hisWorkitem = getAccessManager()
						.get(LbpmHistoryWorkitem.class, parentId, true);
				if (hisWorkitem != null
						&& !"communicateWorkitem".equals(hisWorkitem.getFdActivityType())) {
					sysWfAuditNotesTemp.add(lbpmAuditNote);
				}
			} else if ("handler_assign".equals(fdActionKey)
					|| "handler_assignCancel".equals(fdActionKey)) {
				String parentId = lbpmAuditNote.getFdWorkitemId();
				//获取历史工作项，排除指派工作项
				LbpmHistoryWorkitem hisWorkitem = getAccessManager()
						.get(LbpmHistoryWorkitem.class, parentId, true);
				if (hisWorkitem != null
						&& !"assignWorkitem".equals(hisWorkitem.getFdActivityType())) {
					sysWfAuditNotesTemp.add(lbpmAuditNote);
				}
			} else {
				sysWfAuditNotesTemp.add(lbpmAuditNote);
			}
		}
		
		return sysWfAuditNotesTemp;
	}

	/**
	 * Uses the person's Ding head image URL when one exists; otherwise it returns the initials
	 * badge, or "" for a null person.
	 */
	public String buildHandlerIcon(SysOrgElement person) {
		if (person != null) {
			String fdId = person.getFdId();
			String img = PersonInfoServiceGetter.getPersonDingHeadimage(fdId, null);
			if (StringUtil.isNotNull(img)) {
				return "<img src='" + img + "' />";
			}
		}
		return getDefaultAvatar(person);
	}
	
	/**
	 * Wraps the two-letter avatar name in the Ding address badge spans.
	 */
	private String getDefaultAvatar(SysOrgElement person) {
		if (person != null) {
			String fdName = person.getFdName();
			return "<span class='lui-ding-address-imgcontainer-sm'>"
					+ "<span class='lui-ding-address-name'>" + getAvatarName(fdName)
					+ "</span></span>";
		}
		return "";
	}
	
	// 取头像名称
	private String getAvatarName(String fdName) {
		// Names of two characters or fewer are returned as they are; a null name becomes "".
		if (StringUtil.isNull(fdName)) {
			fdName = "";
		}
		if (fdName.length() <= 2) {
			return fdName;
		}
		Pattern p = Pattern.compile("^([a-zA-Z]|\\s|,|\\.)+$");
		Matcher m = p.matcher(fdName);
		// 是否是英文
		if (m.find()) {
			// Latin names use the first letters of the first two words after separators are
			// normalised. For example, "John Smith" gives "JS", and a single word such as
			// "Madonna" gives "Ma".
			fdName = fdName.replaceAll("(,|\\.|\\s)+", " ").trim();
			String[] fdNameArr = fdName.split(" ");
			if (fdNameArr.length == 1) {
				return fdName.substring(0, Math.min(2, fdName.length()));
			}
			return fdNameArr[0].substring(0, 1) + fdNameArr[1].substring(0, 1);
		} else {
			// Other names drop commas, dots and spaces and keep their last two characters.
			fdName = fdName.replaceAll(",|\\.|\\s+", "");
			return fdName.substring(fdName.length() - 2);
		}
	}
	
	/**
	 * Returns true when at least one embedded-subflow relation row references the process id. A
	 * query error returns false.
	 */
	private boolean isEmbeddedsubflow(String processId) {
		String sql = "select fd_id from lbpm_embeddedsubflow_rel_ins t where t.fd_process__id=?";
		Session session = null;
		boolean subflow = false;
		try {
			// Opens a separate session so that it can be closed in the finally block whatever the
			// query outcome.
			session = lbpmAuditNoteService.getBaseDao().openSession();
			SQLQuery query = session.createSQLQuery(sql);
			query.setParameter(0, processId);
			List list = query.list();
			if (list != null && list.size() > 0) {
				subflow = true;
			}
		} catch (Exception ex) {
			logger.error("session close exception", ex);
		} finally {
			if (session != null) {
				try {
					session.close();
				} catch (Exception e) {
					logger.error("session close exception", e);
				}
			}
		}

		return subflow;
	}
	
	/**
	 * Builds the node key for a note. Group info from the extended info or the node definition
	 * gives "groupNodeId-sourceSubId", or "groupNodeId-nodeGroupId-sourceSubId" when a node group
	 * id exists. For example, "N5" and "S1" give "N5-S1". Otherwise the note's fact node id is
	 * returned.
	 */
	protected String getFactNodeId(LbpmAuditNote sysWfAuditNote) {
		String fdExtInfo = sysWfAuditNote.getFdExtInfo();
		// The marker is found by a substring test. If the marker is present but the group keys are
		// missing, the method falls through to the fact node id.
		if (StringUtil.isNotNull(fdExtInfo) && fdExtInfo.contains("hasSetGroupInfo")) {
			JSONObject extInfo = JSONObject.fromObject(fdExtInfo);
			if (extInfo.containsKey("groupNodeId")&& extInfo.containsKey("sourceSubId")) {
				if (extInfo.containsKey("nodeGroupId")) {//一人多岗
					return extInfo.getString("groupNodeId") + "-"
							+ extInfo.getString("nodeGroupId") + "-"
							+ extInfo.getString("sourceSubId");
				}
				return extInfo.getString("groupNodeId") + "-"
						+ extInfo.getString("sourceSubId");
			}
		} else {
			// Without the marker, the key comes from the node definition in the process instance's
			// loaded definition.
			ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil
					.getBean("lbpmProcessExecuteService");
			ProcessInstanceInfo load = processExecuteService.load(sysWfAuditNote.getFdProcess_2());
			NodeDefinition definition = load.getProcessDefinitionInfo()
					.getNodeInfo(sysWfAuditNote.getFdFactNodeId()).getDefinition();
			if (definition != null && StringUtil.isNotNull(definition.getGroupNodeId())
					&& StringUtil.isNotNull(definition.getSourceSubId())) {
				if (StringUtil.isNotNull(definition.getNodeGroupId())) { //一人多岗
					return definition.getGroupNodeId() + "-"
							+ definition.getNodeGroupId() + "-"
							+ definition.getSourceSubId();
				}
				return definition.getGroupNodeId() + "-"
						+ definition.getSourceSubId();
			}
		}

		return sysWfAuditNote.getFdFactNodeId();
	}

}
