/*
 * Presents a running process instance as an LbpmProcessForm that is only read from, backed by the
 * ProcessInstanceInfo given to the constructor or setter. Flow XML, template type and sub-form
 * mode come straight from the instance's process definition. Task flags, current-node XML and the
 * review script sets are passed on to a lazily built InternalLbpmProcessTaskInfo. Node additional
 * and extended attribute data are passed on to helper objects that receive this form. The handler
 * role list is built from the current user and their posts, which depend on the area settings,
 * then cached so ids and names match. Most getters dereference processInstanceInfo without a
 * check, so it must be set first.
 */
package com.selnotix.kmss.sys.lbpmservice.support.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.authorization.constant.ISysAuthConstant;
import com.selnotix.kmss.sys.authorization.model.SysAuthArea;
import com.selnotix.kmss.sys.authorization.service.ISysAuthAreaService;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysCfgFlowVariant;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.service.NodeInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.engine.service.WorkitemInstanceInfo;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmservice.interfaces.LbpmProcessForm;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmProcessCurrentInfoService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgConfig;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgAreaVisibleService;
import com.selnotix.kmss.sys.organization.service.ISysOrgElementService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.Query;
import org.hibernate.Session;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InternalLbpmProcessForm extends LbpmProcessForm {

    private static final Logger logger = LoggerFactory.getLogger(InternalLbpmProcessForm.class);

    /**
     * Backing instance read by almost every getter; a form built with the no-argument constructor
     * needs setProcessInstanceInfo before use.
     */
    private ProcessInstanceInfo processInstanceInfo;

	public ProcessInstanceInfo getProcessInstanceInfo() {
		return processInstanceInfo;
	}

	public void setProcessInstanceInfo(ProcessInstanceInfo processInstanceInfo) {
		this.processInstanceInfo = processInstanceInfo;
	}

	public InternalLbpmProcessForm() {
	}
	
	public InternalLbpmProcessForm(ProcessInstanceInfo processInstanceInfo) {
		this.processInstanceInfo = processInstanceInfo;
	}

	/**
	 * Every call throws, so this form can never wrap another one.
	 */
	@Override
	public void setInternalForm(LbpmProcessForm processForm) {
		// 不需要这个方法
		throw new UnsupportedOperationException();
	}

	@Override
	public String getFdFlowContent() {
		return getProcessInstanceInfo()
				.getProcessDefinitionInfo()
				.getSimpleDefinitionXml();
	}

	@Override
	public String getFdTranProcessXML() {
		return getProcessInstanceInfo()
				.getTranProcessXML();
	}

	@Override
	public String getFdTemplateType() {
		return getProcessInstanceInfo()
				.getProcessDefinitionInfo()
				.getDefinition()
				.getTemplateType();
	}

	@Override
	public boolean isSubFormMode() {
		return getProcessInstanceInfo()
				.getProcessDefinitionInfo()
				.getDefinition()
				.isSubFormMode();
	}

	@Override
	public String getFdSubFormXML() {
		return getProcessTaskInfo().getFdSubFormXML();
	}


	@Override
	public String getFdSubFormId() {
		return getProcessTaskInfo().getFdSubFormId();
	}

	@Override
	public boolean isShowSubBut() {
		return getProcessTaskInfo().isShowSubBut();
	}

	@Override
	public boolean isHaveTask() {
		return getProcessTaskInfo().isHaveTask();
	}
	

	/**
	 * Created on first use by getProcessTaskInfo and shared by all task-related getters; reset
	 * sets it back to null so the next access rebuilds it from the current instance.
	 */
	private InternalLbpmProcessTaskInfo processTaskInfo = null;
	/**
	 * Filled on the first call of getFdHandlerRoleInfoIds or getFdHandlerRoleInfoNames and reused
	 * after that, so both strings come from one computation; reset does not clear it.
	 */
	private List<Map<String, String>> fdHandlerRoleInfoList;
	private InternalLbpmProcessTaskInfo getProcessTaskInfo() {
		if (processTaskInfo == null) {
			processTaskInfo = new InternalLbpmProcessTaskInfo(this);
		}
		return processTaskInfo;
	}

	@Override
	public String getFdCurNodeXML() {
		return getProcessTaskInfo().getFdCurNodeXML();
	}

	@Override
	public String getFdCurNodeSavedXML() {
		return getProcessTaskInfo().getFdCurNodeSavedXML();
	}

	/**
	 * The flags are turned into the strings "true" or "false".
	 */
	@Override
	public String getFdIsDrafter() {
		return String.valueOf(getProcessTaskInfo().isDrafter());
	}

	@Override
	public String getFdIsAdmin() {
		return String.valueOf(getProcessTaskInfo().isAdmin());
	}

	@Override
	public String getFdIsHander() {
		return String.valueOf(getProcessTaskInfo().isHandler());
	}


	@Override
	public String getFdIsHistoryHandler() {
		return String.valueOf(getProcessTaskInfo().isHistoryHandler());
	}

	@Override
	public String getFdIsBranchAdmin() {
		return String.valueOf(getProcessTaskInfo().isBranchAdmin());
	}
	
	public String getFdIsError() {
		return String.valueOf(getProcessTaskInfo().isError());
	}

	@Override
	public String getFdProcessStatus() {
		return getProcessTaskInfo().getFdProcessStatus();
	}

	@Override
	public String getFdCurHanderNames() {
		ILbpmProcessCurrentInfoService lbpmProcessCurrentInfoService = (ILbpmProcessCurrentInfoService) SpringBeanUtil
				.getBean("lbpmProcessCurrentInfoService");
		return lbpmProcessCurrentInfoService.getCurHanderNamesDetail(
				getProcessInstanceInfo().getProcessInstance(), false, false);
	}

	/**
	 * Each history entry carries the display name at index 1. Example: entries {"a","Ann"} and
	 * {"b","Bob"} build ";Ann;Bob", and substring(1) gives "Ann;Bob". An empty list returns ""
	 * before the builder is used.
	 */
	@Override
	public String getFdFinishedNames() {
		List<String[]> historys = getProcessInstanceInfo().getHistoryHandlers();
		if (historys.isEmpty()) {
			return "";
		}
		StringBuilder fdFinishedNames = new StringBuilder();
		for (String[] person : historys) {
			fdFinishedNames.append(";").append(person[1]);
		}
		return fdFinishedNames.substring(1);
	}

    /**
     * Any failure while resolving the logged-in user is rethrown as WorkflowRuntimeException, so
     * role lookup stops instead of returning an empty list.
     */
    private SysOrgPerson getCurrentUser() {
        ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
        try {
            return (SysOrgPerson) sysOrgCoreService.format(UserUtil.getUser());
        } catch (Exception e) {
            throw new WorkflowRuntimeException(e);
        }
    }

	/**
	 * Ids are joined in list order, the same order getFdHandlerRoleInfoNames uses, so the nth id
	 * matches the nth name; an empty list gives "".
	 */
	@Override
	public String getFdHandlerRoleInfoIds() {
		List<Map<String, String>> fdHandlerRoleInfoList = getFdHandlerRoleInfoList();
		StringBuilder fdHandlerRoleInfoIds = new StringBuilder();
		for (Map<String, String> elem : fdHandlerRoleInfoList) {
			fdHandlerRoleInfoIds.append(";").append(elem.get("id"));
		}
		String fdHandler = "";
		if (fdHandlerRoleInfoIds.length()>0) {
			fdHandler = fdHandlerRoleInfoIds.substring(1);
		}else {
			fdHandler = fdHandlerRoleInfoIds.toString();
		}
		return fdHandler;
	}

	private List<Map<String, String>> getFdHandlerRoleInfoList() {
		if (fdHandlerRoleInfoList == null) {
			fdHandlerRoleInfoList = getFdHandlerRoleInfo();
		}
		return fdHandlerRoleInfoList;
	}

	@Override
	public String getFdHandlerRoleInfoNames() {
		List<Map<String, String>> fdHandlerRoleInfoList = getFdHandlerRoleInfoList();
		StringBuilder fdHandlerRoleInfoNames = new StringBuilder();
		for (Map<String, String> elem : fdHandlerRoleInfoList) {
			fdHandlerRoleInfoNames.append(";").append(elem.get("name"));
		}
		String fdHandler = "";
		if (fdHandlerRoleInfoNames.length()>0) {
			fdHandler = fdHandlerRoleInfoNames.substring(1);
		}else {
			fdHandler = fdHandlerRoleInfoNames.toString();
		}
		return fdHandler;
	}
	
	/**
	 * Picks one of three paths. With areas enabled and area isolation "true", the list comes
	 * wholly from the area visibility service. With areas enabled but no isolation, the list is
	 * the user plus their posts, filtered by authorization area. With areas disabled, the posts
	 * are read by SQL.
	 */
	private List<Map<String, String>> getFdHandlerRoleInfo(){

		List<Map<String, String>> roleList = new ArrayList<Map<String, String>>();
		List<SysOrgElement> roleInfo = new ArrayList<>();
		List<SysOrgElement> currentUserPost = new ArrayList<>();
		List<Map<String, String>> otherAuthAreaElems = new ArrayList<>();
		SysOrgPerson orgPerson = getCurrentUser();
		if(ISysAuthConstant.IS_AREA_ENABLED){
			try{
				String isAddressIsolation=new SysOrgConfig().getOrgAeraEnable();
				if(StringUtil.isNotNull(isAddressIsolation) && "true".equals(isAddressIsolation)) {
					ISysOrgAreaVisibleService s = (ISysOrgAreaVisibleService) SpringBeanUtil.getBean("sysOrgAreaVisibleService");
					RequestContext c = new RequestContext();
					// roleInfo and currentUserPost stay empty on this path, so the shared loop
					// below adds nothing to this result.
					roleList = s.getOrgProcessByArea(c);
				}else {
					roleInfo.add(orgPerson);
					// Copied into a new list, so the clear() below does not touch the person's own
					// post collection.
					currentUserPost = new ArrayList<>(orgPerson.getFdPosts());
					List<SysOrgElement> currentAreaPosts = new ArrayList<>();
					if (currentUserPost.size() > 0) {
						// If no available area is found, no post reaches currentAreaPosts, and
						// every post is dropped from the result.
						List<SysAuthArea> authAreas = findAllAuthArea();
						for (SysOrgElement post:currentUserPost) {
							// Collects the post's whole ancestor chain so it can be checked
							// against each area's organisations.
							SysOrgElement parent = post.getFdParent();
							List<SysOrgElement> parents = new ArrayList<>();
							while (parent != null){
								parents.add(parent);
								parent = parent.getFdParent();
							}
							for (SysAuthArea authArea:authAreas) {
								List<SysOrgElement> authAreaOrg = authArea.getAuthAreaOrg();
								// The first area that shares no ancestor with the post keeps the
								// post and ends the area loop. Example: post P under department D,
								// area A1 covers D but is not the user's current area, and A2 does
								// not cover D. A1 records "P(D)(A1)" as an other-area entry, then
								// A2 keeps P. filterPosts later removes "P(D)(A1)".
								if(Collections.disjoint(parents, authAreaOrg)) {
									currentAreaPosts.add(post);
									break;
								}else {
									// A post inside the user's current authorization area is kept.
									if(UserUtil.getKMSSUser().getAuthAreaId().equals(authArea.getFdId())) {
										currentAreaPosts.add(post);
										break;
									}else{
										Map m = new HashMap();
										m.put("id", post.getFdId());
										// The label is the post name, then the parent's name in
										// brackets when there is a parent, then the area name in
										// brackets.
										m.put("name", post.getFdName()+(post.getFdParent()!=null?"("+post.getFdParent().getFdName()+")":"")+"("+authArea.getFdName()+")");
										otherAuthAreaElems.add(m);
									}
								}
							}
						}
						// From here on the user's posts are only the kept ones.
						currentUserPost.clear();
						currentUserPost.addAll(currentAreaPosts);
						// Removes other-area entries whose id matches a kept post, so a kept post
						// is not listed a second time with an area suffix.
						filterPosts(currentAreaPosts, otherAuthAreaElems);
					}
				}
			}catch (Exception e) {
				// Errors are printed and the method goes on with whatever was collected, so the
				// result may be partial.
				e.printStackTrace();
			}
		}else{
			roleInfo.add(orgPerson);
			ISysOrgElementService sysOrgElementService = (ISysOrgElementService) SpringBeanUtil.getBean("sysOrgElementService");
			// Joins the person-post link to the post element and to the post's parent element;
			// each row holds the post's and the parent's id, name and org type for one post of the
			// person.
			String sql = "  SELECT t2.fd_id,t2.fd_name,t2.fd_org_type, t3.fd_id fd_idParent,t3.fd_name fd_nameParent,t3.fd_org_type fd_org_typeParent"
					+" FROM sys_org_post_person t1,sys_org_element t2,sys_org_element t3"
					+" WHERE t1.fd_postid=t2.fd_id AND t3.fd_id=t2.fd_parentid AND t1.fd_personid=:personid";
			Session session = null;
			try{
				// A session is opened here and closed in the finally block, even when the query
				// fails.
				session	 = sysOrgElementService.getBaseDao().openSession();
				Query sqlquery = session.createSQLQuery(sql);
				sqlquery.setString("personid", orgPerson.getFdId());
				List<Object[]> itmes = sqlquery.list();
				for(Object[] item : itmes){
					String fd_id = item[0] == null ? "" : item[0].toString();
                    String fd_name = item[1] == null ? "" : item[1].toString();
                    String fd_org_type = item[2] == null ? null : item[2].toString();
                    SysOrgElement sysOrgElement = new SysOrgElement();
                    // A null org type makes Integer.valueOf throw, which jumps to the catch below
                    // and keeps only the rows read before it.
                    sysOrgElement.setFdOrgType(Integer.valueOf(fd_org_type));
                    sysOrgElement.setFdId(fd_id);
                    sysOrgElement.setFdName(fd_name);

                    String fd_idParent = item[3] == null ? "" : item[3].toString();
                    String fd_nameParent = item[4] == null ? "" : item[4].toString();
                    String fd_org_typeParent = item[5] == null ? null : item[5].toString();
                    // The parent is a new, detached element that exists only to supply the name in
                    // the label.
                    SysOrgElement sysOrgElementParent = new SysOrgElement();
                    sysOrgElementParent.setFdOrgType(Integer.valueOf(fd_org_typeParent));
                    sysOrgElementParent.setFdId(fd_idParent);
                    sysOrgElementParent.setFdName(fd_nameParent);

                    sysOrgElement.setFdParent(sysOrgElementParent);
					currentUserPost.add(sysOrgElement);
                }
			} catch (Exception ex) {
				logger.error("InternalLbpmProcessForm getFdHandlerRoleInfo error", ex);
			}finally {
				if (session != null) {
					session.close();
				}
			}
		}
		// The person comes first, then the posts, so the user's own entry heads the list.
		roleInfo.addAll(currentUserPost);
		for (SysOrgElement elem : roleInfo) {
			Map<String, String> m = new HashMap<String, String>();
			m.put("id", elem.getFdId());
			// Elements of org type 4 that have a parent get the parent's name in brackets, e.g.
			// post "Manager" under "Sales" becomes "Manager(Sales)"; all others use the plain
			// name.
			if (elem.getFdOrgType().intValue() == 4 && elem.getFdParent() != null) {
				m.put("name", elem.getFdName()+"("+elem.getFdParent().getFdName()+")");
			}else {
				m.put("name", elem.getFdName());
			}
			roleList.add(m);
		}
		if(!otherAuthAreaElems.isEmpty()) {
			// Entries for posts in other areas go after the person and the kept posts.
			roleList.addAll(otherAuthAreaElems);
		}
		return roleList;
	}

	/**
	 * Removes entries through the iterator so the list can shrink while it is walked; each entry
	 * is compared by id against every kept post.
	 */
	private void filterPosts(List<SysOrgElement> currentAreaPosts, List<Map<String, String>> otherAuthAreaElems) {
		Iterator<Map<String, String>> it = otherAuthAreaElems.iterator();
		while (it.hasNext() ) {
			Map post = it.next();
			for(int j =0; j < currentAreaPosts.size(); j ++) {
				if(currentAreaPosts.get(j).getFdId().equals(post.get("id"))) {
					it.remove();
					break;
				}
			}
		}
	}

	/**
	 * Returns only areas whose fdIsAvailable is true; on any error the trace is printed and an
	 * empty list is returned.
	 */
	private List<SysAuthArea> findAllAuthArea() {
		List<SysAuthArea> authAreas = new ArrayList<>();
		try{
			ISysAuthAreaService sysAuthAreaService = (ISysAuthAreaService) SpringBeanUtil.getBean("sysAuthAreaService");
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setModelName(sysAuthAreaService.getModelName());
			String tableName = hqlInfo.getModelTable();
			hqlInfo.setWhereBlock(tableName + ".fdIsAvailable = :available");
			hqlInfo.setParameter("available", true);
			authAreas = (List<SysAuthArea>) sysAuthAreaService.findList(hqlInfo);

		}catch (Exception e){
			e.printStackTrace();
		}
		return authAreas;
	}


	public Set<String> getCurNodesReviewJs() {
		return getProcessTaskInfo().getCurNodesReviewJs();
	}

	public Set<String> getCurTasksReviewJs() {
		return getProcessTaskInfo().getCurTasksReviewJs();
	}

	public Set<String> getCurHandlerOperationsReviewJs() {
		return getProcessTaskInfo().getCurHandlerOperationsReviewJs();
	}

	public Set<String> getCurDrafterOperationsReviewJs() {
		return getProcessTaskInfo().getCurDrafterOperationsReviewJs();
	}

	public Set<String> getCurAdminOperationsReviewJs() {
		return getProcessTaskInfo().getCurAdminOperationsReviewJs();
	}

	public Set<String> getCurHistoryhandlerOperationsReviewJs(){
		return getProcessTaskInfo().getCurHistoryhandlerOperationsReviewJs();
	}

	public Set<String> getCurBranchAdminOperationsReviewJs(){
		return getProcessTaskInfo().getCurBranchAdminOperationsReviewJs();
	}


	public Set<String> getMobileAllReviewJs(){
		return getProcessTaskInfo().getMobileAllReviewJs();
	}
	public Set<String> getMobileDraferReviewJs() {
		return getProcessTaskInfo().getMobileDrafterReviewJs();
	}
	public Set<String> getMobileHistoryReviewJs() {
		return  getProcessTaskInfo().getMobileHistoryReviewJs();
	}

	public Set<String> getMobileBranchAdminReviewJs() {
		return  getProcessTaskInfo().getMobileBranchAdminReviewJs();
	}

	public boolean getHasParentProcess() {
		return getProcessTaskInfo().isHasParentProcess();
	}

	public boolean getHasSubProcesses() {
		return getProcessTaskInfo().isHasSubProcesses();
	}



	/**
	 * Field initializers run before the constructor body, so this helper gets the form while
	 * processInstanceInfo is still unset.
	 */
	private final InternalLbpmAdditionalInfo additionalInfo = new InternalLbpmAdditionalInfo(this);

	@Override
	@Deprecated
	public Map<String, String> getFdNodeAdditionalInfo() {
		return additionalInfo.getFdNodeAdditionalInfo();
	}



	@Override
	public Map<String, Map<String, String>> getAllNodeAdditionalInfo() {
		return additionalInfo.getAllNodeAdditionalInfo();
	}


	@Override
	public Map<String, String> getNodeAdditionalInfo(String nodeId) {
		return additionalInfo.getNodeAdditionalInfo(nodeId);
	}



	/**
	 * Cached variants of the flow definition for the main model name; reset clears them.
	 */
	private List<SysCfgFlowVariant> variants = null;
	List<SysCfgFlowVariant> getVariants() {
		if (variants == null) {
			SysCfgFlowDef flowDef = SysConfigs.getInstance().getFlowDefByMain(getProcessInstanceInfo().getProcessInstance().getFdModelName());
			List<SysCfgFlowVariant> vars = flowDef.getVariants();
			// A null or empty list becomes Collections.emptyList(), which is immutable, so callers
			// must not add to it.
			if (vars == null || vars.isEmpty()) {
				variants = Collections.emptyList();
			} else {
				variants = vars;
			}
		}
		return variants;
	}

	/**
	 * Built the same way as additionalInfo, before processInstanceInfo is assigned.
	 */
	private final InternalLbpmExtAttributeInfo extAttributeInfo = new InternalLbpmExtAttributeInfo(this);

	@Override
	public Map<String, Map<String, String>> getAllNodeExtAttributeInfo() {
		return extAttributeInfo.getAllNodeExtAttributeInfo();
	}

	@Override
	public Map<String, String> getNodeExtAttributeInfo(String nodeId) {
		return extAttributeInfo.getNodeExtAttributeInfo(nodeId);
	}

	/**
	 * Builds one key per handler workitem on each current node, as workitem id plus "_" plus the
	 * current user's id, e.g. "w1_u9".
	 */
	@Override
	public List<String> getFdAttachmentsKeyList() {
		List<NodeInstanceInfo> nodes = processInstanceInfo.getCurrentNodeInfos();
		List<String> attKeys = new ArrayList<>();
		for (NodeInstanceInfo nodeInfo : nodes) {
			for (WorkitemInstanceInfo workitemInfo : nodeInfo.getHandlerWrokitemInfos()) {
				attKeys.add(workitemInfo.getWorkitem().getFdId() + "_" + UserUtil.getUser().getFdId());
			}
		}
		return attKeys;
	}

	@Override
	public void reset() {
		super.reset();
		processTaskInfo = null;
		variants = null;
	}
}
