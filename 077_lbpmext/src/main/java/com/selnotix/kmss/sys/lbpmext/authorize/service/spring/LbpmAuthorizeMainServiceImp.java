/*
 * Creates, updates, stops and deletes authorization records (LbpmAuthorize), and for proxy records
 * hands pending workflow tasks to another person and later hands them back. A record of category 1
 * is expanded into child records that point back to it through fdRelationId, built from the JSON
 * in fdAuthContents. Every change writes an operation log and notifies the authorized person, and
 * some changes schedule one-off Quartz jobs. executeProxyQuartz moves matching expecter logs to
 * the authorized person, recording audit notes, history rows and working-proxy rows.
 * recoverExpireProxyQuartz and updateRecoverOne read those rows to undo the hand-over.
 * getAuthorizeScope and the drafter-constraint helpers decide whether a process falls inside a
 * record, and the query methods return records that are active at the current time for a list of
 * handlers.
 */
package com.selnotix.kmss.sys.lbpmext.authorize.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.common.model.IBaseTemplateModel;
import com.selnotix.kmss.common.service.BaseServiceImp;
import com.selnotix.kmss.common.service.IXMLDataBean;
import com.selnotix.kmss.sys.category.model.ISysCategoryBaseModel;
import com.selnotix.kmss.sys.config.design.SysCfgFlowDef;
import com.selnotix.kmss.sys.config.design.SysConfigs;
import com.selnotix.kmss.sys.lbpm.engine.builder.Instance;
import com.selnotix.kmss.sys.lbpm.engine.builder.ProcessInstance;
import com.selnotix.kmss.sys.lbpm.engine.builder.TaskInstance;
import com.selnotix.kmss.sys.lbpm.engine.integrate.expecterlog.ExpecterLogContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.ILbpmNotifyService;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyContext;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyMessageKey;
import com.selnotix.kmss.sys.lbpm.engine.integrate.notify.NotifyTextHolder;
import com.selnotix.kmss.sys.lbpm.engine.manager.ProcessServiceManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.AccessManager;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmBaseInfo;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmExpecterLog;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmProcess;
import com.selnotix.kmss.sys.lbpm.engine.persistence.model.LbpmWorkitem;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessInstanceInfo;
import com.selnotix.kmss.sys.lbpm.pvm.WorkflowRuntimeException;
import com.selnotix.kmss.sys.lbpmext.authorize.forms.LbpmAuthorizeForm;
import com.selnotix.kmss.sys.lbpmext.authorize.interfaces.AuthorizeCandidate;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorize;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeHistory;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeLog;
import com.selnotix.kmss.sys.lbpmext.authorize.model.LbpmAuthorizeScope;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeLogService;
import com.selnotix.kmss.sys.lbpmext.authorize.service.ILbpmAuthorizeMainService;
import com.selnotix.kmss.sys.lbpmext.authorize.util.LbpmAuthorizeUtil;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthDetail;
import com.selnotix.kmss.sys.lbpmext.businessauth.model.LbpmExtBusinessAuthInfo;
import com.selnotix.kmss.sys.lbpmext.businessauth.service.ILbpmExtBusinessAuthInfoService;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmAuditNote;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmSettingDefault;
import com.selnotix.kmss.sys.lbpmservice.support.model.LbpmWorkingproxy;
import com.selnotix.kmss.sys.lbpmservice.support.util.LbpmLangUtil;
import com.selnotix.kmss.sys.log.util.UserOperHelper;
import com.selnotix.kmss.sys.log.util.oper.UserOperContentHelper;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPost;
import com.selnotix.kmss.sys.quartz.interfaces.ISysQuartzCoreService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzModelContext;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.selnotix.kmss.util.UserUtil;
import com.sunbor.web.tag.Page;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.type.StandardBasicTypes;
import org.springframework.transaction.TransactionStatus;

/**
 * 代理/授权服务类
 */
public class LbpmAuthorizeMainServiceImp extends BaseServiceImp implements ILbpmAuthorizeMainService, IXMLDataBean {

	/**
	 * How closely a process's document matches an authorization's scope list, from TEMPLATE
	 * (priority 0) up to ALL (3), which is used only when the list is empty; NULL (-1) means no
	 * scope matched. checkScope passes the priority into the AuthorizeCandidate it builds.
	 */
	private enum AuthorizeScope {
		
		NULL(-1),
		
		TEMPLATE(0),
		
		CATEGORY(1),
		
		MODULE(2),
		
		ALL(3);
		
		private final int priority;
		
		AuthorizeScope(int priority) {
			this.priority = priority;
		}
		
		public int getPriority() {
			return this.priority;
		}
		
	}

	/**
	 * Used only for the debug messages written while a scope is being matched.
	 */
	private static final Log logger = LogFactory.getLog(LbpmAuthorizeMainServiceImp.class);

	public void setLbpmAuthorizeLogService(ILbpmAuthorizeLogService lbpmAuthorizeLogService) {
		this.lbpmAuthorizeLogService = lbpmAuthorizeLogService;
	}

	/**
	 * Set through its setter by the container; addOrgModifyLog writes every change log through it,
	 * so it must be present before any conversion, stop or manual recovery runs.
	 */
	private ILbpmAuthorizeLogService lbpmAuthorizeLogService;

	/**
	 * These collaborators are fetched from SpringBeanUtil when the instance is constructed, so the
	 * named beans must already exist in the context at that moment.
	 */
	private AccessManager accessManager = (AccessManager) SpringBeanUtil.getBean("accessManager");

	private ProcessServiceManager serviceManager = (ProcessServiceManager) SpringBeanUtil.getBean("lbpmProcessServiceManager");
	
	private ISysQuartzCoreService sysQuartzCoreService = (ISysQuartzCoreService) SpringBeanUtil.getBean("sysQuartzCoreService");

	/**
	 * This bean-lookup notifier is used only by updateRecoverOne; recordAuditNote and
	 * sendNotifyTodo use the separately injected lbpmNotifyService instead.
	 */
	private ILbpmNotifyService notifyService = (ILbpmNotifyService) SpringBeanUtil.getBean("lbpmNotifyService");

	private ProcessExecuteService processExecuteService = (ProcessExecuteService) SpringBeanUtil.getBean("lbpmProcessExecuteService");

	private ISysNotifyTodoService sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil.getBean("sysNotifyTodoService");
	
	/**
	 * Loads the stored record before the base conversion runs, so the log can compare the stored
	 * values and a form built from them with the submitted form. A request parameter noneStop of
	 * "true" clears the stopped flag on the converted model. Each conversion writes exactly one
	 * log entry through addOrgModifyLog.
	 */
	@Override
	public IBaseModel convertFormToModel(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		LbpmAuthorize auth = (LbpmAuthorize) this.findByPrimaryKey(form.getFdId(),
				LbpmAuthorize.class, true);
		LbpmAuthorize authOld = null;
		LbpmAuthorizeForm authForm = null;
		LbpmAuthorizeForm formOld = null;
		if (auth != null) {
			// The snapshot is taken before the base conversion, so it holds the values as stored
			// rather than the submitted ones.
			authOld = this.cloneLbpmAuthorize(auth);
			formOld = (LbpmAuthorizeForm) super.convertModelToForm(authForm, auth, requestContext);
		}
		// From here on auth refers to the converted model, and the earlier loaded instance is used
		// only through authOld and formOld.
		auth = (LbpmAuthorize) super.convertFormToModel(form, model, requestContext);
		LbpmAuthorizeForm formNew = (LbpmAuthorizeForm) form;

		if ("true".equals(requestContext.getParameter("noneStop"))) {
			auth.setFdStoppedFlag(null);
		}
		// authOld and formOld stay null for a record that does not exist yet, so getDetails
		// receives nulls for the old side on creation.
		this.addOrgModifyLog(auth, authOld, requestContext, formOld, formNew);
		return auth;
	}

	/**
	 * Shallow copy: the item and scope lists are the same list objects as the source's, and the
	 * id, relation id, drafter department constraints and fdAuthContents are not copied.
	 * parseAuthContents gives the copy its own id and lists afterwards.
	 */
	private LbpmAuthorize cloneLbpmAuthorize(LbpmAuthorize auth) {
		LbpmAuthorize authOld = null;
		authOld = new LbpmAuthorize();
		authOld.setFdAuthorizedPerson(auth.getFdAuthorizedPerson());
		authOld.setFdAuthorizer(auth.getFdAuthorizer());
		authOld.setFdAuthorizeType(auth.getFdAuthorizeType());
		authOld.setFdCreateTime(auth.getFdCreateTime());
		authOld.setFdCreator(auth.getFdCreator());
		authOld.setFdEndTime(auth.getFdEndTime());
		authOld.setFdExpireDeleted(auth.getFdExpireDeleted());
		authOld.setFdExpireRecover(auth.getFdExpireRecover());
		authOld.setFdStartTime(auth.getFdStartTime());
		authOld.setInterceptFieldCallback(auth.getInterceptFieldCallback());
		authOld.setLbpmAuthorizeItemList(auth.getLbpmAuthorizeItemList());
		authOld.setLbpmAuthorizeScopeList(auth.getLbpmAuthorizeScopeList());
		authOld.setSysDictModel(auth.getSysDictModel());
		authOld.setFdAuthorizeCategory(auth.getFdAuthorizeCategory());
		return authOld;
	}

	/**
	 * Copies the same scalar fields as cloneLbpmAuthorize onto an existing child. It leaves the
	 * child's id, relation, item list and scope list alone, because parseAuthContents rebuilds
	 * those itself.
	 */
	private void updateLbpmAuthorize(LbpmAuthorize source, LbpmAuthorize target) {
		target.setFdAuthorizedPerson(source.getFdAuthorizedPerson());
		target.setFdAuthorizer(source.getFdAuthorizer());
		target.setFdAuthorizeType(source.getFdAuthorizeType());
		target.setFdCreateTime(source.getFdCreateTime());
		target.setFdCreator(source.getFdCreator());
		target.setFdEndTime(source.getFdEndTime());
		target.setFdExpireDeleted(source.getFdExpireDeleted());
		target.setFdExpireRecover(source.getFdExpireRecover());
		target.setFdStartTime(source.getFdStartTime());
		target.setInterceptFieldCallback(source.getInterceptFieldCallback());
		target.setSysDictModel(source.getSysDictModel());
		target.setFdAuthorizeCategory(source.getFdAuthorizeCategory());
	}

	/**
	 * Re-fetches each constraint by id through accessManager, so a child receives its own list of
	 * entities instead of sharing the parent's list. An empty list gives an empty list, and the
	 * input list must not be null.
	 */
	private List<SysOrgElement> cloneLbpmAuthorzieDrafterDeptConstraints(List<SysOrgElement> oldDrafterDeptConstraints) {
		List<SysOrgElement> newDrafterDeptConstraints = new ArrayList<>();

		for (SysOrgElement elem : oldDrafterDeptConstraints) {
			SysOrgElement newElem = this.accessManager.get(SysOrgElement.class, elem.getFdId());
			newDrafterDeptConstraints.add(newElem);
		}

		return newDrafterDeptConstraints;
	}

	/**
	 * Copies every scope field, including the owning authorization, but not the id; the caller
	 * assigns a fresh id and the new owner.
	 */
	private LbpmAuthorizeScope cloneLbpmAuthorizeScope(LbpmAuthorizeScope scope) {
		LbpmAuthorizeScope scopeOld = null;
		scopeOld = new LbpmAuthorizeScope();
		scopeOld.setFdAuthorizeCateId(scope.getFdAuthorizeCateId());
		scopeOld.setFdAuthorizeCateName(scope.getFdAuthorizeCateName());
		scopeOld.setFdAuthorizeCateShowtext(scope.getFdAuthorizeCateShowtext());
		scopeOld.setFdModelName(scope.getFdModelName());
		scopeOld.setFdModuleName(scope.getFdModuleName());
		scopeOld.setFdTemplateId(scope.getFdTemplateId());
		scopeOld.setFdTemplateName(scope.getFdTemplateName());
		scopeOld.setSysDictModel(scope.getSysDictModel());
		scopeOld.setLbpmAuthorize(scope.getLbpmAuthorize());
		return scopeOld;
	}

	/**
	 * 生成对应的组织架构日志
	 * 
	 * @param authorize
	 * @param authOld
	 */
	public void addOrgModifyLog(LbpmAuthorize authorize, LbpmAuthorize authOld, RequestContext requestContext,
			LbpmAuthorizeForm formOld, LbpmAuthorizeForm formNew) throws Exception {
		// The operation comes from fdParaMethod of a log built from the request. "stop" and
		// "recoverProxy" get fixed resource texts, and any other method gets a field-by-field
		// description from LbpmAuthorizeUtil.getDetails over the old and new model and forms. The
		// text always starts with the operator.
		LbpmAuthorizeLog log = LbpmAuthorizeUtil.buildLog(requestContext);
		String method = log.getFdParaMethod();
		String details = "";
		if ("stop".equals(method)) {
			details = log.getFdOperator()
					+ ResourceUtil.getString("lbpmAuthorizeLog.operate.stop", "sys-lbpmext-authorize");
			// When a proxy record with expiry recovery is stopped, the text also states that
			// unhandled proxy tasks will be recovered automatically, with {date} replaced by the
			// end time formatted with PATTERN_DATETIME.
			if (authorize.getFdExpireRecover() == Boolean.TRUE && "proxy".equals(authorize.getAuthorizeType())) {
				String endDate = DateUtil.convertDateToString(authorize.getFdEndTime(), DateUtil.PATTERN_DATETIME);
				details += ("," + ResourceUtil
						.getString("lbpmAuthorize.recoverProxy.autoRecoverUnHandlerProxy", "sys-lbpmext-authorize")
						.replace("{date}", endDate));
			}
		} else if ("recoverProxy".equals(method)) {
			details = log.getFdOperator()
					+ ResourceUtil.getString("lbpmAuthorize.recoverProxy.recoverUnHandlerProxy", "sys-lbpmext-authorize");

		} else {
			details = log.getFdOperator() + LbpmAuthorizeUtil.getDetails(authOld, authorize, formOld, formNew);
		}
		log.setFdDetails(details);
		// Links the log entry to the record, so entries can later be listed per authorization.
		log.setFdTargetId(authorize.getFdId());
		lbpmAuthorizeLogService.add(log);
	}

	private ILbpmNotifyService lbpmNotifyService;

	public void setLbpmNotifyService(ILbpmNotifyService lbpmNotifyService) {
		this.lbpmNotifyService = lbpmNotifyService;
	}

	/**
	 * Fills in a missing window, expands category-1 contents into child rows, links business
	 * details, saves the record, notifies the authorized person, and schedules the proxy job when
	 * the start time has already passed.
	 */
	@Override
	public String add(IBaseModel modelObj) throws Exception {
		LbpmAuthorize authorize = (LbpmAuthorize) modelObj;

		// 其他地方有添加数据的时候，如果startTime和endTime为空，则setNow和setMaxValue
		Calendar cal = Calendar.getInstance();
		// Only seconds and milliseconds are zeroed, so a call at 10:15:42.123 yields a default
		// start of 10:15:00.000.
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if (authorize.getFdStartTime() == null) { // 开始时间为空
			authorize.setFdStartTime(cal.getTime());
		}
		if (authorize.getFdEndTime() == null) { // 结束时间为空
			// cal still holds the current time, so a missing end becomes 100 years after now even
			// when a start time was supplied.
			cal.add(Calendar.YEAR, 100);
			authorize.setFdEndTime(cal.getTime());
		}
		// Category-1 records carry a JSON list of sub-authorizations; each becomes its own
		// LbpmAuthorize row, created before the parent itself is saved.
		if (authorize.getFdAuthorizeCategory() == 1) {
			parseAuthContents(authorize, "add");
		}
		
		// Must run before the base add, so each business detail is already linked to its info
		// object and stamped when the record is stored.
		this.saveBusinessAuthInfo(authorize);
		String fdId = super.add(modelObj);
		// Every added record notifies its authorized person, whatever the type.
		sendNotifyTodo(authorize);
		// True only for a category-0 proxy record whose start is already in the past; in that case
		// a one-off job runs executeProxyQuartz about a second later.
		if(this.checkIsCanSchedulerProxyQuartz(authorize)) {
			this.schedulerProxyQuartz(authorize);
		}
		return fdId;
	}
	
	@SuppressWarnings("unchecked")
	private void parseAuthContents(LbpmAuthorize authorize, String method) throws Exception {
		String fdAuthContents = authorize.getFdAuthContents();
		// With no contents nothing is touched, and on update the existing children also remain in
		// place.
		if(StringUtil.isNull(fdAuthContents)) {
			return;
		}
		JSONArray fdAuthContentArr = JSONArray.fromObject(fdAuthContents);
		if("update".equals(method)) {
			this.deleteLbpmAuthorizeBeforeUpdate(authorize, fdAuthContentArr);
		}
		for(int i=0; i<fdAuthContentArr.size(); i++) {
			JSONObject fdAuthContent = fdAuthContentArr.optJSONObject(i);
			LbpmAuthorize newAuthorize = null;
			String fdId = fdAuthContent.optString("fdId");
			boolean isNew = false;
			if("update".equals(method)) {
				// Only on update is an existing child looked up; on add every element becomes a
				// new row.
				newAuthorize = (LbpmAuthorize)this.findByPrimaryKey(fdId, LbpmAuthorize.class, true);
				if(newAuthorize != null) {
					this.updateLbpmAuthorize(authorize, newAuthorize);
				}
			}
			if(newAuthorize == null) {
				isNew = true;
				newAuthorize = this.cloneLbpmAuthorize(authorize);
				newAuthorize.setFdId(fdId);
			}

			List<LbpmAuthorizeScope> lbpmAuthorizeScopes = authorize.getLbpmAuthorizeScopeList();
			List<LbpmAuthorizeScope> newLbpmAuthorizeScopes = new ArrayList<LbpmAuthorizeScope>();
			boolean resetScope = false;
			// An existing child keeps its scopes unless the first scope's show text differs
			// between parent and child; in that case the whole list is replaced with fresh copies.
			// An existing child is assumed to hold at least one scope whenever the parent has any.
			// New children always receive copies when the parent has scopes.
			if("update".equals(method) && !isNew) {
				if(lbpmAuthorizeScopes != null && !lbpmAuthorizeScopes.isEmpty()) {
					if(!lbpmAuthorizeScopes.get(0).getFdAuthorizeCateShowtext()
							.equals(newAuthorize.getLbpmAuthorizeScopeList().get(0)
									.getFdAuthorizeCateShowtext())) {
						resetScope = true;
					}
				}
			}else {
				if(lbpmAuthorizeScopes != null && !lbpmAuthorizeScopes.isEmpty()) {
					resetScope = true;
				}
			}
			if(resetScope) {
				for (LbpmAuthorizeScope lbpmAuthorizeScope : lbpmAuthorizeScopes) {
					LbpmAuthorizeScope scope = this.cloneLbpmAuthorizeScope(lbpmAuthorizeScope);
					// New ids make the copies separate rows, so the parent's own scope rows are
					// never moved to a child.
					scope.setFdId(IDGenerator.generateID());
					scope.setLbpmAuthorize(newAuthorize);
					newLbpmAuthorizeScopes.add(scope);
				}
			}
			// Without a reset, the child's list stays as it was; for a new child this is the list
			// shared from the clone.
			if(!newLbpmAuthorizeScopes.isEmpty()) {
				newAuthorize.setLbpmAuthorizeScopeList(newLbpmAuthorizeScopes);
			}

			// A fresh list, so the child never shares the parent's item collection instance.
			List<SysOrgElement> newLbpmAuthorizeItemList = new ArrayList<SysOrgElement>();
			newLbpmAuthorizeItemList.addAll(authorize.getLbpmAuthorizeItemList());
			newAuthorize.setLbpmAuthorizeItemList(newLbpmAuthorizeItemList);

			// 拷贝发起部门
			newAuthorize.setFdDrafterDeptConstraints(
					this.cloneLbpmAuthorzieDrafterDeptConstraints(authorize.getFdDrafterDeptConstraints()));
			newAuthorize.setFdRelationId(authorize.getFdId());
			newAuthorize.setFdAuthFormula(fdAuthContent.optString("fdFormula"));
			String fdAuthorizedPersonId = fdAuthContent.optString("fdAuthorizedPersonId");
			// A blank fdAuthorizedPersonId keeps the authorized person copied from the parent.
			if(StringUtil.isNotNull(fdAuthorizedPersonId)) {
				newAuthorize.setFdAuthorizedPerson(this.accessManager.get(SysOrgElement.class,
						fdAuthorizedPersonId));
			}
			// The base methods are used so the child skips this class's add and update overrides:
			// no notification, no scheduling and no further expansion.
			if("update".equals(method) && !isNew) {
				super.update(newAuthorize);
			}else {
				super.add(newAuthorize);
			}
		}
	}
	
	/**
	 * Compares every existing child with every JSON element's fdId, and collects the children
	 * whose id appears in none. Those children are removed through the base delete, which bypasses
	 * this class's delete override.
	 */
	private void deleteLbpmAuthorizeBeforeUpdate(LbpmAuthorize authorize, JSONArray fdAuthContentArr) throws Exception {
		List<LbpmAuthorize> lbpmAuthorizes = this.getLbpmAuthorizeByRelationId(authorize.getFdId());
		List<String> ids = new ArrayList<String>();
		for (LbpmAuthorize lbpmAuthorize : lbpmAuthorizes) {
			boolean isExit = false;
			for(int i=0; i<fdAuthContentArr.size(); i++) {
				String fdId = fdAuthContentArr.getJSONObject(i).optString("fdId");
				if(lbpmAuthorize.getFdId().equals(fdId)) {
					isExit = true;
					break;
				}
			}
			if(!isExit) {
				ids.add(lbpmAuthorize.getFdId());
			}
		}
		super.delete(ArrayUtil.toStringArray(ids.toArray()));
	}

	/**
	 * Acts only for business-type records that have details. Each detail is linked to the info
	 * object the business-auth service returns for this record. Details without a creator are
	 * stamped with the current user and time, while details that already have a creator keep their
	 * original stamp.
	 */
	private void saveBusinessAuthInfo(LbpmAuthorize authorize) throws Exception {
		if (authorize.getFdAuthorizeType() == LbpmAuthorize.AUTHORIZE_BUSINESS) {
			List<LbpmExtBusinessAuthDetail> fdAuthDetails = authorize.getFdAuthDetails();
			if (!ArrayUtil.isEmpty(fdAuthDetails)) {
				ILbpmExtBusinessAuthInfoService lbpmExtBusinessAuthInfoService = (ILbpmExtBusinessAuthInfoService) SpringBeanUtil
						.getBean("lbpmExtBusinessAuthInfoService");
				LbpmExtBusinessAuthInfo authInfo = lbpmExtBusinessAuthInfoService.getExtBusinessAuthInfo(authorize);
				for (LbpmExtBusinessAuthDetail fdAuthDetail : fdAuthDetails) {
					fdAuthDetail.setFdAuthInfo(authInfo);
					if (fdAuthDetail.getFdCreator() == null) {
						fdAuthDetail.setFdCreateTime(new Date());
						fdAuthDetail.setFdCreator(UserUtil.getUser());
					}
				}
			}
		}
	}
	
	/**
	 * Builds a one-shot Quartz context whose cron fields are second, minute, hour, day, month, "?"
	 * and year. For example, hour 14, minute 30, second 5, day 7 and Calendar month index 2 give
	 * "5 30 14 7 3 ? " followed by the year, because Calendar months start at zero. The job method
	 * defaults to recoverExpireProxyQuartz on the lbpmAuthorizeMainService bean.
	 */
	private SysQuartzModelContext setSysQuarzModelContext(String fdId,Date date, String quartzKey, String subject) throws Exception {
		String params = fdId;
		LbpmAuthorize model = (LbpmAuthorize)this.findByPrimaryKey(fdId, LbpmAuthorize.class, true); 
		// Only the expiry job of a category-1 record lists its children. The parameter becomes the
		// parent id followed by ";" and each child id, for example "P;C1;C2", which
		// recoverExpireProxyQuartz splits again.
		if("lbpmAuthorizeProxyExpireQuartz".equals(quartzKey)) {
			if(model!=null && model.getFdAuthorizeCategory()==1) {
				List<LbpmAuthorize> authorizes = this.getLbpmAuthorizeByRelationId(fdId);
				if(!ArrayUtil.isEmpty(authorizes)) {
					for (LbpmAuthorize lbpmAuthorize : authorizes) {
						params += (";" + lbpmAuthorize.getFdId());
					}
				}
			}
		}
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		StringBuffer cronExpression = new StringBuffer();
		cronExpression.append(cal.get(Calendar.SECOND) + " ");
		cronExpression.append(cal.get(Calendar.MINUTE) + " ");
		cronExpression.append(cal.get(Calendar.HOUR_OF_DAY) + " ");
		cronExpression.append(cal.get(Calendar.DATE) + " ");
		cronExpression.append((cal.get(Calendar.MONTH) + 1) + " ");
		cronExpression.append("? ");
		cronExpression.append(cal.get(Calendar.YEAR));
		SysQuartzModelContext quartzContext = new SysQuartzModelContext();
		quartzContext.setQuartzCronExpression(cronExpression.toString());
		quartzContext.setQuartzJobMethod("recoverExpireProxyQuartz");
		quartzContext.setQuartzJobService("lbpmAuthorizeMainService");
		quartzContext.setQuartzKey(quartzKey);
		quartzContext.setQuartzParameter(params);
		quartzContext.setQuartzSubject(ResourceUtil.getString(subject));
		quartzContext.setQuartzRequired(true);
		return quartzContext;
	}

	@Override
	public void updateRecoverOne(LbpmAuthorizeHistory authorizeHistory, HttpServletRequest request) throws Exception {

		SysOrgElement handler = null;
		ISysOrgCoreService sysOrgCoreService = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
		// Only a request-driven call writes a log and records the current user as the note's
		// handler. The quartz path passes null, so the handler stays null there.
		if(request!=null) {
			LbpmAuthorize authorize = accessManager.get(LbpmAuthorize.class,
					authorizeHistory.getFdAuthorizeId());
			handler = UserUtil.getUser(request);
			// The same record is passed as old and new, so the log text depends on the request's
			// method, for example the fixed recoverProxy text.
			this.addOrgModifyLog(authorize, authorize, new RequestContext(request), null, null);
		}
		// 删除代理记录
		HQLInfo hql = new HQLInfo();
		hql.setModelName(LbpmWorkingproxy.class.getName());
		hql.setWhereBlock("lbpmWorkingproxy.fdTaskId = :taskId");
		hql.setParameter("taskId", authorizeHistory.getFdTaskId());
		List<LbpmWorkingproxy> list = findList(hql);
		List<String> sysOrgElementList = new ArrayList<String>();
		if (list != null && !list.isEmpty()) {
			for (LbpmWorkingproxy proxy : list) {
				// Expecter ids are kept before their rows are deleted; they decide below whether
				// the former proxy handler gets an extra notice.
				sysOrgElementList.add(proxy.getFdExpecter().getFdId());
				getBaseDao().delete(proxy);
			}
		}

		// 将处理人还原为授权人
		hql = new HQLInfo();
		hql.setModelName(LbpmExpecterLog.class.getName());
		hql.setWhereBlock(
				"lbpmExpecterLog.fdHandlerType= '3' and lbpmExpecterLog.fdProcessId = :processId and lbpmExpecterLog."
						+ "fdFactId = :factId and lbpmExpecterLog.fdAuthId=:authId");
		hql.setParameter("processId", authorizeHistory.getFdProcessId());
		hql.setParameter("factId", authorizeHistory.getFdFactNodeId());
		hql.setParameter("authId", authorizeHistory.getFdAuthorizer().getFdId());

		List<LbpmExpecterLog> listExpecterLog = findList(hql);

		LbpmProcess process = (LbpmProcess) this.findByPrimaryKey(authorizeHistory.getFdProcessId(), LbpmProcess.class,
				true);
		// The main document is looked up with the process id under the process's model name, so
		// this step relies on the process and its document sharing an id.
		IBaseModel model = findByPrimaryKey(authorizeHistory.getFdProcessId(), process.getFdModelName(), true);
		
		String notifyType = new LbpmBaseInfo().getSystemNotifyType();
		
		if (listExpecterLog != null && !listExpecterLog.isEmpty()) {
			for (LbpmExpecterLog expecterLog : listExpecterLog) {
				SysOrgElement auth = (SysOrgElement) this.findByPrimaryKey(expecterLog.getFdAuthId(),
						SysOrgElement.class, true);
				LbpmWorkitem wi = (LbpmWorkitem) this.findByPrimaryKey(expecterLog.getFdTaskId(), LbpmWorkitem.class, true);
				// Logs whose workitem no longer exists are left exactly as they are.
				if (wi == null) {
					continue;
				}

				List<SysOrgElement> delList = new ArrayList<SysOrgElement>();
				delList.add(expecterLog.getFdHandler());
				this.notifyService.setPersonsDone(model, delList, wi);
				// 向授权人发送待办
				String msgKey = "sys-lbpmext-authorize:lbpmAuthorize.recoverProxy.notify.author";

				List<SysOrgElement> sendList = new ArrayList<SysOrgElement>();
				sendList.add(auth);
				NotifyContext notifyContext = new NotifyContext(model, sendList, msgKey, notifyType, 1, wi, "3");
				this.notifyService.send(notifyContext);

				// The extra notice goes to the former proxy handler only when one of the deleted
				// working-proxy expecters appears among that handler's auth org ids from
				// getOrgsUserAuthInfo.
				if (ArrayUtil.isListIntersect(sysOrgElementList,
						sysOrgCoreService.getOrgsUserAuthInfo(expecterLog.getFdHandler()).getAuthOrgIds())) {
					String msgKeyProxy = "sys-lbpmservice:lbpmProcess.handler.pass.notify.handler";
					List<SysOrgElement> sendProxyList = new ArrayList<SysOrgElement>();
					sendProxyList.add(expecterLog.getFdHandler());

					// Builds the drafter label from the creator's name, prefixed with the
					// identity's parent name or, failing that, the creator's parent name. For
					// example, creator X in department D gives "[D]X".
					SysOrgElement identity = process.getFdIdentity();
					SysOrgElement creator = process.getFdCreator();
					String drafter = creator.getFdName();
					if (identity.getFdParent() != null) {
						drafter = "[" + identity.getFdParent().getFdName() + "]" + drafter;
					} else if (creator.getFdParent() != null) {
						drafter = "[" + creator.getFdParent().getFdName() + "]" + drafter;
					}

					NotifyMessageKey messageKey = new NotifyMessageKey();
					messageKey.setMsgKey(msgKeyProxy);
					messageKey.addReplaceParameter("drafter",
							new NotifyTextHolder(drafter, LbpmLangUtil.getOrgNameLangJsonArray4Notify(creator, identity),
									"[$org.fdParent.fdName$]org.fdName", new Object[] { creator, identity }));

					NotifyContext notifyProxyContext = new NotifyContext(model, sendProxyList, notifyType, 1, wi, "3");
					notifyProxyContext.setNotifyMessageKey(messageKey);

					this.notifyService.send(notifyProxyContext);
				}

				// 添加审批记录 LbpmAuditNote
				LbpmAuditNote note = new LbpmAuditNote();
				note.setFdFactNodeId(authorizeHistory.getFdFactNodeId());
				note.setFdFactNodeName(wi.getFdNode().getFdFactNodeName());
				note.setFdCreateTime(new Date());
				note.setFdProcess(process);
				StringBuffer actionName = new StringBuffer("{0}-{1}%%");
				actionName.append("sys-lbpmservice:lbpmProcess.processor.identity.system;");
				actionName.append("sys-lbpmservice:lbpmNode.opInfo.proxy");
				note.setFdActionName(actionName.toString());
				note.setFdHandler(handler);

				String authDesc = "";
				// For a post expecter (org type 4) the text reads "PostName[AuthorizerName]";
				// otherwise it is just the authorizer's name.
				if (wi.getFdExpecter().getFdOrgType() == 4) {
					authDesc = wi.getFdExpecter().getFdName() + "[" + auth.getFdName() + "]";
				} else {
					authDesc = auth.getFdName();
				}
				StringBuffer actionInfo = new StringBuffer();
				actionInfo.append("sys-lbpmext-authorize:lbpmAuthorize.lbpmNode.opInfo.authorize.recoverProxy");
				actionInfo.append("%%").append(authDesc);
				actionInfo.append("##").append(expecterLog.getFdHandler().getFdName());
				note.setFdActionInfo(actionInfo.toString());
				this.accessManager.save(note);

				// The handler is reset only after the note has read the old handler's name. The
				// cleared auth id and type "5" keep this log out of the type '3' query if the
				// recovery runs again.
				expecterLog.setFdHandler(auth);
				expecterLog.setFdAuthId(null);
				expecterLog.setFdHandlerType("5");
				this.accessManager.update(expecterLog);
			}
		}
	}

	/**
	 * 定时任务
	 */
	@Override
	public void recoverExpireProxyQuartz(SysQuartzJobContext context) {
		// The parameter is a single id or ids joined with ";" by setSysQuarzModelContext. More
		// than one id builds an IN clause; one id, or none, binds a single named parameter. The
		// join with LbpmWorkingproxy keeps only histories whose task still has a working-proxy
		// row.
		String authorizeId = context.getParameter();
		String[] authorizeIds = null;
		if(StringUtil.isNotNull(authorizeId)) {
			authorizeIds = authorizeId.split(";");
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(LbpmAuthorizeHistory.class.getName());
		hqlInfo.setJoinBlock(", LbpmWorkingproxy wp");
		StringBuffer whereBlock = new StringBuffer();
		whereBlock.append("wp.fdTaskId=lbpmAuthorizeHistory.fdTaskId and lbpmAuthorizeHistory.fdAuthorizeType='proxy'");
		if(authorizeIds != null && authorizeIds.length > 1) {
			// For example, "P;C1" splits into two ids and uses IN, while "P" uses the equality
			// branch.
			whereBlock.append("and "+ HQLUtil.buildLogicIN("lbpmAuthorizeHistory.fdAuthorizeId", ArrayUtil.asList(authorizeIds)));
		}else {
			whereBlock.append("and lbpmAuthorizeHistory.fdAuthorizeId=:authorizeId");
			hqlInfo.setParameter("authorizeId", authorizeId );
		}
		hqlInfo.setWhereBlock(whereBlock.toString());
		// Page 1 is read on every pass, because updateRecoverOne deletes the working-proxy rows
		// for each history's task. Once a batch commits, those histories drop out of the join and
		// the next page 1 holds the ones that remain.
		hqlInfo.setPageNo(1);
		hqlInfo.setRowSize(20);
		TransactionStatus status = null;
		// Each batch of 20 commits in its own transaction. The loop ends once the total left
		// before the batch is 20 or fewer, or when a batch fails. For example, 45 matches take
		// three passes: 45, then 25, then 5.
		while (true) {
			if (status == null) {
				status = TransactionUtils.beginNewTransaction();
			}
			try {
				Page page = getBaseDao().findPage(hqlInfo);
	
				for (Object authorizeHistoryObj : page.getList()) {
					LbpmAuthorizeHistory authorizeHistory = (LbpmAuthorizeHistory) authorizeHistoryObj;
					this.updateRecoverOne(authorizeHistory, null);
				}
	
				TransactionUtils.commit(status);
				status = null;
	
				if (page.getTotalrows() <= hqlInfo.getRowSize()) {
					break;
				}
	
			} catch (Exception e) {
				// A failed batch is rolled back and the job stops. Its histories keep their
				// working-proxy rows, so they still match for a later run.
				if (status != null) {
					TransactionUtils.rollback(status);
				}
				e.printStackTrace();
				status = null;
				break;
			} finally {
				status = null;
			}
		}
	}

	@Override
	public String add(IExtendForm form, RequestContext requestContext) throws Exception {
		LbpmAuthorizeForm f = (LbpmAuthorizeForm) form;
		String fdId = super.add(form, requestContext);
		LbpmAuthorize model = (LbpmAuthorize) this.findByPrimaryKey(fdId, LbpmAuthorize.class, true);
		if ("2".equals(f.getFdAuthorizeType()) && "true".equals(f.getFdExpireRecover())) {
			SysQuartzModelContext quartzContext =this.setSysQuarzModelContext(fdId, model.getFdEndTime(), "lbpmAuthorizeProxyExpireQuartz", "sys-lbpmext-authorize:lbpmAuthorize.recoverProxy.quartz.effective");
			sysQuartzCoreService.saveScheduler(quartzContext, model);
		}
		return fdId;
	}
	
	@Override
	public void update(IBaseModel modelObj) throws Exception {
		LbpmAuthorize authorize = (LbpmAuthorize) modelObj;

		// 其他地方有添加数据的时候，如果startTime和endTime为空，则setNow和setMaxValue
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		if (authorize.getFdStartTime() == null) { // 开始时间为空
			authorize.setFdStartTime(cal.getTime());
		}
		if (authorize.getFdEndTime() == null) { // 结束时间为空
			cal.add(Calendar.YEAR, 100);
			authorize.setFdEndTime(cal.getTime());
		}
		sendNotifyTodo((LbpmAuthorize) modelObj);
		if (2L == authorize.getFdAuthorizeType().longValue() && authorize.getFdExpireRecover()) {
			Date fdStartDate = authorize.getFdEndTime();
			// An end time already in the past is moved to three seconds from now, so a record
			// stopped with its end set to now has its recovery job run about three seconds later.
			if(fdStartDate.getTime() < System.currentTimeMillis()) {
				fdStartDate = new Date(System.currentTimeMillis() + 3000);
			}
			SysQuartzModelContext quartzContext = this.setSysQuarzModelContext(modelObj.getFdId(), fdStartDate, "lbpmAuthorizeProxyExpireQuartz", "sys-lbpmext-authorize:lbpmAuthorize.recoverProxy.quartz.effective");
			sysQuartzCoreService.saveScheduler(quartzContext, authorize);
		}
		if(authorize.getFdAuthorizeCategory()==1) {
			this.parseAuthContents(authorize, "update");
		}else {
			// Switching a record away from category 1 removes the child rows it previously
			// produced.
			List<LbpmAuthorize> authorizes = this.getLbpmAuthorizeByRelationId(authorize.getFdId());
			if(authorizes != null && !authorizes.isEmpty()) {
				List<String> authorizeIds = new ArrayList<String>();
				for (LbpmAuthorize lbpmAuthorize : authorizes) {
					authorizeIds.add(lbpmAuthorize.getFdId());
				}
				if(!authorizeIds.isEmpty()) {
					this.delete(ArrayUtil.toStringArray(authorizeIds.toArray()));
				}
			}
		}
		this.saveBusinessAuthInfo(authorize);
		super.update(modelObj);
		if(this.checkIsCanSchedulerProxyQuartz(authorize)) {
			this.schedulerProxyQuartz(authorize);
		}
	}
	
	/**
	 * 校验是否需要调度
	 * @param authorize
	 * @return
	 */
	private boolean checkIsCanSchedulerProxyQuartz(LbpmAuthorize authorize) {
		// Records whose start lies in the future, and category-1 parents, are never scheduled
		// here.
		if(LbpmAuthorize.AUTHORIZE_PROXY == authorize.getFdAuthorizeType() && authorize.getFdAuthorizeCategory()==0 && authorize.getFdStartTime().getTime()<System.currentTimeMillis()) {
			return true;
		}
		return false;
	}
	
	private void schedulerProxyQuartz(LbpmAuthorize authorize) throws Exception {
		// Runs about one second from now under the executeProxyQuartz key. The job method is
		// overridden because the context builder defaults to the recovery method, and the
		// parameter is just this record's id, since the key is not the expiry key.
		Date fdStartTime = new Date(System.currentTimeMillis()+1000);
		SysQuartzModelContext quartzContext = this.setSysQuarzModelContext(authorize.getFdId(), fdStartTime, "executeProxyQuartz", "sys-lbpmext-authorize:lbpmAuthorize.proxyHistory.quartz.effective");
		quartzContext.setQuartzJobMethod("executeProxyQuartz");
		sysQuartzCoreService.saveScheduler(quartzContext, authorize);
	}
	
	@Override
	public void executeProxyQuartz(SysQuartzJobContext context) throws Exception {
		// Finds type '1' expecter logs whose handler is one of the record's items and whose
		// workitem started between the record's start time and now. For each log whose document
		// still exists and lies in scope, both persons get read rights and the task moves to the
		// authorized person. A post handler's log is replaced by entries for the other post
		// members plus a byproxy entry; a person's log is rewritten in place as type "3".
		String fdAuthorizeId = context.getParameter();
		
		LbpmAuthorize lbpmAuthorize = (LbpmAuthorize) this.findByPrimaryKey(fdAuthorizeId, LbpmAuthorize.class.getName(), true);
		
		List<SysOrgElement> lbpmAuthorizeItemList = lbpmAuthorize.getLbpmAuthorizeItemList();
		
		List<String> lbpmAuthorizeIds = new ArrayList<String>();
		for (SysOrgElement element : lbpmAuthorizeItemList) {
			lbpmAuthorizeIds.add(element.getFdId());
		}
		
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(LbpmExpecterLog.class.getName());
		StringBuffer buff = new StringBuffer();
		// hqlInfo is new, so the join block is empty and only the workitem join is added.
		if (StringUtil.isNotNull(hqlInfo.getJoinBlock())) {
			buff.append(hqlInfo.getJoinBlock());
		}
		buff.append(",LbpmWorkitem lbpmWorkitem");
		hqlInfo.setJoinBlock(buff.toString());
		hqlInfo.setWhereBlock("lbpmExpecterLog.fdTaskId = lbpmWorkitem.fdId and lbpmExpecterLog.fdHandlerType='1' and lbpmExpecterLog.fdHandler.fdId in(:fdHandlerIds) and lbpmWorkitem.fdStartDate between :fdStartDate and :fdEndDate");
		hqlInfo.setParameter("fdHandlerIds", lbpmAuthorizeIds);
		hqlInfo.setParameter("fdStartDate", lbpmAuthorize.getFdStartTime());
		hqlInfo.setParameter("fdEndDate", new Date());
		List<LbpmExpecterLog> logs = findList(hqlInfo);
		
		for (LbpmExpecterLog log : logs) {
			
			ProcessInstanceInfo load = processExecuteService.load(log.getFdProcessId());

			ProcessInstance processInstance = load.getProcessInstance();
			
			// The existence test comes first, so checkScope, which loads the document, runs only
			// for documents that still exist.
			if(!this.getBaseDao().isExist(processInstance.getFdModelName(), processInstance.getFdModelId()) || !this.checkScope(log, lbpmAuthorize)) {
				continue;
			}				
			this.addToReaderRight(log, lbpmAuthorize);
			
			SysOrgElement expecter = log.getFdHandler();
			if (expecter.getFdOrgType() == 4) {
				this.accessManager.delete(log);
				LbpmWorkitem lbpmWorkitem = this.accessManager.get(LbpmWorkitem.class,
						log.getFdTaskId());
				// The post is formatted into a SysOrgPost, so its members can be listed
				// individually.
				SysOrgPost post = (SysOrgPost) (Object) this.serviceManager.getOrgParseService().format(expecter);
				List<SysOrgElement> persons = new ArrayList<SysOrgElement>(post.getFdPersons());
				// The authorizer is removed from the members, so only the other post members are
				// recorded again as plain expecters with the old index and active flag.
				persons.remove(lbpmAuthorize.getFdAuthorizer());
				for (SysOrgElement t : persons) {
					ExpecterLogContext logContext = new ExpecterLogContext(lbpmWorkitem, t,
							ExpecterLogContext.HandlerType.expecter, log.getFdIndex(), log.getFdIsActive());
					this.serviceManager.getLbpmExpecterLogAccessService().recordExpecter(logContext);
				}
				ExpecterLogContext logContext = new ExpecterLogContext(lbpmWorkitem,
						lbpmAuthorize.getFdAuthorizedPerson(), ExpecterLogContext.HandlerType.byproxy);
				List<LbpmExpecterLog> expecterLogs = this.serviceManager.getLbpmExpecterLogAccessService()
						.recordExpecter(logContext);
				// Every byproxy log created here gets the authorizer's id and its own audit note,
				// history row and working-proxy row.
				for (LbpmExpecterLog expecterLog : expecterLogs) {
					expecterLog.setFdAuthId(lbpmAuthorize.getFdAuthorizer().getFdId());
					this.accessManager.update(expecterLog);
					recordAuditNote(lbpmAuthorize, log, expecter);
				}
			} else {
				// For a person handler the same row is reused: the handler changes to the
				// authorized person, the type to "3", and the authorizer id is kept for later
				// recovery.
				log.setFdHandler(lbpmAuthorize.getFdAuthorizedPerson());
				log.setFdHandlerType("3");
				log.setFdAuthId(lbpmAuthorize.getFdAuthorizer().getFdId());
				this.accessManager.update(log);
				recordAuditNote(lbpmAuthorize, log, expecter);
			}
		}
	}
	
	/**
	 * 校验流程授权范围
	 * 
	 * @param log
	 * @param lbpmAuthorize
	 * @return
	 * @throws Exception
	 */
	private boolean checkScope(LbpmExpecterLog log, LbpmAuthorize lbpmAuthorize) throws Exception {
		// Returns false when no scope matches, and true when the record has no drafter department
		// constraints. Otherwise the record is wrapped as the only candidate and must match the
		// process identity or creator through getAuthorizeIdByDrafterProxies.
		ProcessInstanceInfo load = processExecuteService.load(log.getFdProcessId());
		ProcessInstance processInstance = load.getProcessInstance();
		IBaseModel mainModel = this.findByPrimaryKey(processInstance.getFdModelId(),
				processInstance.getFdModelName(), true);
		AuthorizeScope scope = getAuthorizeScope(mainModel, lbpmAuthorize);
		if (AuthorizeScope.NULL.equals(scope)) {
			return false;
		}
		if (ArrayUtil.isEmpty(lbpmAuthorize.getFdDrafterDeptConstraints())) {
			return true;
		} else {
			List<AuthorizeCandidate> drafterProxies = new ArrayList<>();
			drafterProxies.add(new AuthorizeCandidate(lbpmAuthorize, scope.getPriority(),"sys-lbpmext-authorize:lbpmAuthorize.opInfo.proxy"));
			String id = getAuthorizeIdByDrafterProxies(drafterProxies, processInstance.getFdIdentity(),
					processInstance.getFdCreator());
			if (StringUtil.isNotNull(id)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * For a post drafter, a constraint naming that post wins first. Otherwise the creator goes
	 * through the person, post and department checks.
	 */
	private String getAuthorizeIdByDrafterProxies(List<AuthorizeCandidate> drafterProxies, SysOrgElement drafter,
			SysOrgElement creator) throws Exception {
		// Returns the matching candidate's authorize id, or null when neither the post check nor
		// the person checks find one.
		AuthorizeCandidate authorizeCandidate = null;
		if (drafter.getFdOrgType() == 4) {
			authorizeCandidate = handleDrafterProxies4Post(drafterProxies, drafter);
			if (authorizeCandidate != null) {
				return authorizeCandidate.getAuthorizeId();
			}
		}
		authorizeCandidate = handleDrafterProxies4Person(drafterProxies, creator);
		if (authorizeCandidate == null) {
			return null;
		}
		return authorizeCandidate.getAuthorizeId();
	}
	
	/**
	 * Returns the first candidate whose constraints contain the drafter post, compared with
	 * equals; candidates later in the list are not examined.
	 */
	private AuthorizeCandidate handleDrafterProxies4Post(List<AuthorizeCandidate> drafterProxies,
			SysOrgElement drafter) {
		AuthorizeCandidate authorizeCandidate = null;
		for (AuthorizeCandidate candidate : drafterProxies) {
			List<SysOrgElement> fdDrafterDeptConstraints = candidate.getAuthorize().getFdDrafterDeptConstraints();
			if (fdDrafterDeptConstraints.contains(drafter)) {
				authorizeCandidate = candidate;
				break;
			}
		}
		return authorizeCandidate;
	}

	/**
	 * Sorts candidates into three buckets: the creator named directly, the creator being a member
	 * of a constrained post, and a constrained ancestor department. Only the first non-empty
	 * bucket, in that order, is used, and its first entry in list order is returned. Department
	 * entries carry their level distance as priority, which is not compared here.
	 */
	private AuthorizeCandidate handleDrafterProxies4Person(List<AuthorizeCandidate> drafterProxies,
			SysOrgElement creator) throws Exception {
		AuthorizeCandidate authorizeCandidate = null;
		List<AuthorizeCandidate> temps = new ArrayList<>();
		List<AuthorizeCandidate> personTemps = new ArrayList<>();
		List<AuthorizeCandidate> postTemps = new ArrayList<>();
		List<AuthorizeCandidate> deptTemps = new ArrayList<>();
		for (AuthorizeCandidate candidate : drafterProxies) {
			List<SysOrgElement> fdDrafterDeptConstraints = candidate.getAuthorize().getFdDrafterDeptConstraints();
			if (fdDrafterDeptConstraints.contains(creator)) {
				personTemps.add(candidate);
			}
			if (handle4Post(fdDrafterDeptConstraints, creator)) {
				postTemps.add(candidate);
			}
			int count = handle4Dept(fdDrafterDeptConstraints, creator);
			if (count >= 0) {
				deptTemps.add(new AuthorizeCandidate(candidate.getAuthorize(), count,""));
			}
		}
		if (!personTemps.isEmpty()) {
			temps.addAll(personTemps);
		} else if (!postTemps.isEmpty()) {
			temps.addAll(postTemps);
		} else if (!deptTemps.isEmpty()) {
			temps.addAll(deptTemps);
		}
		if (temps.isEmpty()) {
			return null;
		}
		authorizeCandidate = temps.get(0);
		return authorizeCandidate;
	}

	/**
	 * Only constraints of org type 4 are formatted as posts; the result is true when any such post
	 * lists the person among its members.
	 */
	private boolean handle4Post(List<SysOrgElement> fdDrafterDeptConstraints, SysOrgElement drafter) throws Exception {
		boolean isPostFirst = false;
		for (SysOrgElement fdDrafterDeptConstraint : fdDrafterDeptConstraints) {
			if (fdDrafterDeptConstraint.getFdOrgType() != 4) {
				continue;
			}
			SysOrgPost post = (SysOrgPost) (Object) this.serviceManager.getOrgParseService().format(fdDrafterDeptConstraint);
			if (post.getFdPersons().contains(drafter)) {
				isPostFirst = true;
				break;
			}
		}
		return isPostFirst;
	}

	/**
	 * Walks up from the creator's parent and counts the levels passed before a constraint id
	 * matches. For example, a creator in team T under department D gives 0 for a constraint on T
	 * and 1 for a constraint on D. No match gives -1. Ids are compared, so differently loaded
	 * instances still match. An exception during the walk ends it, and the result is -1 unless a
	 * match was already found.
	 */
	private int handle4Dept(List<SysOrgElement> fdDrafterDeptConstraints, SysOrgElement creator) {
		int count = 0;
		boolean has = false;
		try {
			SysOrgElement parent = creator.getFdParent();
			while (parent != null) {
				for (SysOrgElement el : fdDrafterDeptConstraints) {
					if (el.getFdId().equals(parent.getFdId())) {
						has = true;
						break;
					}
				}
				if (has) {
					break;
				}
				count++;
				parent = parent.getFdParent();
			}
		} catch (Exception e) {
		}
		if (!has) {
			count = -1;
		}
		return count;
	}
	
	/**
	 * An empty scope list means ALL. Otherwise the checks run in this order: template id
	 * (TEMPLATE), any category on the template's category hierarchy (CATEGORY), a module scope
	 * with the same model class (MODULE), and then the modeling-app cases. The first hit wins, and
	 * NULL is returned when nothing matches.
	 */
	private AuthorizeScope getAuthorizeScope(IBaseModel mainModel, LbpmAuthorize authorize) throws Exception {
		List<LbpmAuthorizeScope> scopes = authorize.getLbpmAuthorizeScopeList();
		if (ArrayUtil.isEmpty(scopes)) {
			return AuthorizeScope.ALL;
		} else {
			Object templateModel = this.getTemplateModel(mainModel);
			if (templateModel instanceof IBaseTemplateModel) {
				IBaseTemplateModel template = ((IBaseTemplateModel) templateModel);
				// The template is reloaded by id and concrete class name before its category is
				// read.
				template = (IBaseTemplateModel) this.getBaseDao().findByPrimaryKey(template.getFdId(),
						ModelUtil.getModelClassName(template), false);
				for (LbpmAuthorizeScope scope : scopes) {
					if (template.getFdId().equals(scope.getFdTemplateId())) {
						if (logger.isDebugEnabled()) {
							logger.debug(template.getFdName() + "流程模版在流程授权范围中.");
						}
						return AuthorizeScope.TEMPLATE;
					}
				}
				// Without a template match, the checks continue with the template's category.
				templateModel = template.getDocCategory();
			}
			if (templateModel instanceof ISysCategoryBaseModel) {
				ISysCategoryBaseModel category = (ISysCategoryBaseModel) templateModel;
				category = (ISysCategoryBaseModel) this.getBaseDao().findByPrimaryKey(category.getFdId(),
						ModelUtil.getModelClassName(category), false);
				String hierarchyId = category.getFdHierarchyId();
				// The hierarchy id is treated as ids joined by "x" with one delimiter at each end,
				// so "xAxBxCx" becomes "AxBxC" and then A, B and C. Only scopes without a template
				// id count as category scopes.
				hierarchyId = hierarchyId.substring(1, hierarchyId.length() - 1);
				String[] categoryIds = hierarchyId.split("x");
				for (int i = categoryIds.length - 1; i >= 0; i--) {
					for (int j = 0; j < scopes.size(); j++) {
						LbpmAuthorizeScope authScope = scopes.get(j);
						if (categoryIds[i].equals(authScope.getFdAuthorizeCateId())
								&& StringUtil.isNull(authScope.getFdTemplateId())) {
							return AuthorizeScope.CATEGORY;
						}
					}
				}
			}
			String modelName = ModelUtil.getModelClassName(mainModel);
			for (LbpmAuthorizeScope scope : scopes) {
				// A module scope has neither category id nor template id, and its model name
				// equals the document's class name.
				if (StringUtil.isNull(scope.getFdAuthorizeCateId())
						&& StringUtil.isNull(scope.getFdTemplateId()) && scope.getFdModelName().equals(modelName)) {
					if (logger.isDebugEnabled()) {
						logger.debug("流程授权范围是模块" + scope.getFdModelName());
					}
					return AuthorizeScope.MODULE;
				}
			}
			
			// For documents of the modeling app main model, each scope is checked against the
			// document's fdFlow.fdId. Category, model and application scopes query the
			// ModelingAppFlow ids beneath them and report CATEGORY on a hit, while a flow scope
			// compares its template id directly and reports TEMPLATE.
			if("com.selnotix.kmss.sys.modeling.main.model.ModelingAppModelMain".equals(mainModel.getClass().getName())) {
				HQLInfo hqlInfo = null;
				List valueList = null;
				for (LbpmAuthorizeScope scope : scopes) {
					hqlInfo = new HQLInfo();
					hqlInfo.setModelName("com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow");
					hqlInfo.setSelectBlock("modelingAppFlow.fdId");
					switch (scope.getFdModelName()) {

					case "com.selnotix.kmss.sys.modeling.base.model.ModelingAppCategory":

						if (logger.isDebugEnabled()) {
							logger.debug("【业务建模】流程授权范围是应用分类" + scope.getFdModelName());
						}
						
						// A category id of "-1" selects flows whose application has no category at
						// all.
						if("-1".equals(scope.getFdAuthorizeCateId())) {
							hqlInfo.setWhereBlock("modelingAppFlow.fdModel.fdApplication.fdCategory is null");
						}else {
							hqlInfo.setWhereBlock("modelingAppFlow.fdModel.fdApplication.fdCategory.fdId =:appId");
							hqlInfo.setParameter("appId", scope.getFdAuthorizeCateId());
						}
						

						valueList = this.getBaseDao().findValue(hqlInfo);
						if (valueList.contains(BeanUtils.getProperty(mainModel, "fdFlow.fdId"))) {
							return AuthorizeScope.CATEGORY;
						}
						break;
					case "com.selnotix.kmss.sys.modeling.base.model.ModelingAppModel":

						if (logger.isDebugEnabled()) {
							logger.debug("【业务建模】流程授权范围是应用表单" + scope.getFdModelName());

						}
						hqlInfo.setWhereBlock("modelingAppFlow.fdModel.fdId =:modelId");
						hqlInfo.setParameter("modelId", scope.getFdAuthorizeCateId());

						valueList = this.getBaseDao().findValue(hqlInfo);

						if (valueList.contains(BeanUtils.getProperty(mainModel, "fdFlow.fdId"))) {
							return AuthorizeScope.CATEGORY;
						}
						break;
					case "com.selnotix.kmss.sys.modeling.base.model.ModelingApplication":
						if (logger.isDebugEnabled()) {
							logger.debug("【业务建模】流程授权范围是应用" + scope.getFdModelName());

						}
						hqlInfo.setWhereBlock("modelingAppFlow.fdModel.fdApplication.fdId =:appId");
						hqlInfo.setParameter("appId", scope.getFdAuthorizeCateId());

						valueList = this.getBaseDao().findValue(hqlInfo);
						if (valueList.contains(BeanUtils.getProperty(mainModel, "fdFlow.fdId"))) {
							return AuthorizeScope.CATEGORY;
						}
						break;

					case "com.selnotix.kmss.sys.modeling.base.model.ModelingAppFlow":

						if (logger.isDebugEnabled()) {
							logger.debug("【业务建模】流程授权范围是应用表单流程" + scope.getFdModelName());

						}

						if (BeanUtils.getProperty(mainModel, "fdFlow.fdId").equals(scope.getFdTemplateId())) {
							if (logger.isDebugEnabled()) {
								logger.debug(BeanUtils.getProperty(mainModel, "fdName") + "流程模版在流程授权范围中.");
							}
							return AuthorizeScope.TEMPLATE;
						}

						break;
					default:
						break;
					}
				}

			}
			return AuthorizeScope.NULL;
		}
	}
	
	/**
	 * 子类可以覆盖此方法，该方法用于返回模板 模型。
	 * 
	 * @param mainModel
	 *            主模型。
	 * @return
	 * @throws Exception
	 */
	protected IBaseModel getTemplateModel(IBaseModel mainModel) throws Exception {

		// Reads the module's flow configuration for the document's class, and throws
		// WorkflowRuntimeException when none is configured. It returns null when the configuration
		// names no template property; otherwise it reads that property from the document
		// reflectively. getDataList and getAuthorizeScope both depend on this lookup.
		String modelName = ModelUtil.getModelClassName(mainModel);

		SysCfgFlowDef def = SysConfigs.getInstance().getFlowDefByMain(modelName);

		if (def == null) {
			String message = "主Model（" + modelName + "）所在模块基础配置中未配置流程。";
			throw new WorkflowRuntimeException(message);
		}
		// 主模型没有模板
		if (StringUtil.isNull(def.getTemplatePropertyName())) {
			return null;
		}

		return (IBaseModel) PropertyUtils.getProperty(mainModel, def.getTemplatePropertyName());
	}
	
	/**
	 * Both the authorizer and the authorized person are added as readers of the document, so each
	 * can still open it after the hand-over.
	 */
	private void addToReaderRight(LbpmExpecterLog log, LbpmAuthorize lbpmAuthorize) throws Exception {
		ProcessInstanceInfo load = processExecuteService.load(log.getFdProcessId());
		ProcessInstance processInstance = load.getProcessInstance();
		IBaseModel mainModel = this.findByPrimaryKey(processInstance.getFdModelId(),
				processInstance.getFdModelName(), true);
		List<SysOrgElement> readers = new ArrayList<SysOrgElement>();
		readers.add(lbpmAuthorize.getFdAuthorizer());
		readers.add(lbpmAuthorize.getFdAuthorizedPerson());
		this.serviceManager.getMainModelPerstenceService().addMainModelReadRight(mainModel, readers);
	}
	
	private void recordAuditNote(LbpmAuthorize lbpmAuthorize, LbpmExpecterLog log, SysOrgElement expecter) {
		ProcessInstanceInfo load = processExecuteService.load(log.getFdProcessId());
		ProcessInstance processInstance = load.getProcessInstance();
		
		LbpmWorkitem lbpmWorkitem = this.accessManager.get(LbpmWorkitem.class, log.getFdTaskId());
		String authorizeDesc = getAuthorizeDescription(expecter, lbpmAuthorize);
		String authorizedDesc = lbpmAuthorize.getFdAuthorizedPerson().getFdName();
		LbpmAuditNote note = new LbpmAuditNote();
		note.setFdFactNodeId(lbpmWorkitem.getFdNode().getFdActivityId());
		note.setFdFactNodeName(lbpmWorkitem.getFdNode().getFdFactNodeName());
		note.setFdCreateTime(new Date());
		// The loaded process instance is cast to LbpmProcess, so the note is attached to the
		// persisted process row.
		note.setFdProcess((LbpmProcess) processInstance);
		note.setFdActionName(this.getActionName());
		note.setFdActionInfo(this.getActionDescription(authorizeDesc, authorizedDesc));
		this.accessManager.save(note);
		
		recordAuthorizeHistory(lbpmWorkitem, lbpmAuthorize, expecter);
		
		// 授权人的待办置为已办，并向被授权人发送待办
		try {
			IBaseModel mainModel = this.findByPrimaryKey(processInstance.getFdModelId(),
					processInstance.getFdModelName(), true);
			String[] params = getNotifyParamtersByTask(lbpmWorkitem);
			List<SysNotifyTodo> todos = sysNotifyTodoService
					.getCoreModels(mainModel, params[0], params[1], params[2]);
			for(SysNotifyTodo notifyTodo:todos) {
				if(!"1".equals(notifyTodo.getFdDeleteFlag())
						&& notifyTodo.getFdType()==1) {
					List<SysOrgElement> hbmTodoTargets = notifyTodo.getHbmTodoTargets();
					if(hbmTodoTargets.contains(lbpmAuthorize.getFdAuthorizer())) {
						List<SysOrgElement> list=new ArrayList<SysOrgElement>();
						list.add(lbpmAuthorize.getFdAuthorizer());
						this.lbpmNotifyService.setPersonsDone(mainModel, list, lbpmWorkitem);
						LbpmSettingDefault defaultInfo=new LbpmSettingDefault();
						List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
						targets.add(lbpmAuthorize.getFdAuthorizedPerson());
						NotifyContext notifyContext = new NotifyContext(
								mainModel,
								targets,
								"sys-lbpmext-authorize:lbpmAuthorize.authorize.proxy.notify",
								defaultInfo.getDefaultNotifyType(),
								1,
								lbpmWorkitem,notifyTodo.getFdLevel()+"");
						notifyContext
								.putReplaceText("authorizer",
										new NotifyTextHolder(
												lbpmAuthorize.getFdAuthorizer()
														.getFdName(),
												"$org.fdName$", new Object[] { lbpmAuthorize
														.getFdAuthorizer() }));
						this.lbpmNotifyService.send(notifyContext);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The history row of type "proxy" is what recoverExpireProxyQuartz and updateRecoverOne read
	 * later. The working-proxy row is skipped only when getIsAuthorizeProxyExpired returns "true";
	 * a failure while reading that setting counts as not "true". Without that row the recovery
	 * job's join cannot find the history.
	 */
	private void recordAuthorizeHistory(LbpmWorkitem lbpmWorkitem, LbpmAuthorize lbpmAuthorize, SysOrgElement expecter) {
		LbpmAuthorizeHistory history =  new LbpmAuthorizeHistory();
		history.setFdCreateTime(new Date());
		history.setFdAuthorizeId(lbpmAuthorize.getFdId());
		history.setFdAuthorizeType("proxy");
		history.setFdProcessId(lbpmWorkitem.getFdProcessInstanceId());
		history.setFdFactNodeId(lbpmWorkitem.getFdNode().getFdActivityId());
		history.setFdAuthorizedPerson(lbpmAuthorize.getFdAuthorizedPerson());
		history.setFdAuthorizer(lbpmAuthorize.getFdAuthorizer());
		history.setFdExpecter(expecter);
		history.setFdTaskId(lbpmWorkitem.getFdId());
		this.accessManager.save(history);
		String proxyOf = null;
		try {
			LbpmBaseInfo lbpmBaseInfo = new LbpmBaseInfo();
			proxyOf = lbpmBaseInfo.getIsAuthorizeProxyExpired();
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		
		if(!"true".equals(proxyOf)) {
			this.addToProxy(lbpmWorkitem, lbpmAuthorize, expecter);
		}
		
	}
	
	/**
	 * fdProxy holds the authorizer and fdByproxy the authorized person. The task id is the key
	 * that updateRecoverOne uses to delete this row.
	 */
	private void addToProxy(LbpmWorkitem lbpmWorkitem, LbpmAuthorize lbpmAuthorize, SysOrgElement expecter) {
		LbpmWorkingproxy proxy = new LbpmWorkingproxy();
		proxy.setFdProcess(lbpmWorkitem.getFdProcess());
		proxy.setFdFactNodeId(lbpmWorkitem.getFdNode().getFdFactNodeId());
		proxy.setFdByproxy(lbpmAuthorize.getFdAuthorizedPerson());
		proxy.setFdProxy(lbpmAuthorize.getFdAuthorizer());
		proxy.setFdExpecter(expecter);
		proxy.setFdTaskId(lbpmWorkitem.getFdId());
		this.accessManager.save(proxy);
	}
	
	/**
	 * A process instance yields only its own id. A task yields its process id, its node id and its
	 * own id, where the own id is included only when it differs from the node id. Any other
	 * instance leaves all three values null.
	 */
	private String[] getNotifyParamtersByTask(Instance task) {
		String[] values = new String[3];
		if (task instanceof ProcessInstance) {
			values[0] = task.getFdId();
			values[1] = null;
			values[2] = null;
		} else if (task instanceof TaskInstance) {
			TaskInstance taskInstance = (TaskInstance) task;
			values[0] = taskInstance.getFdProcessInstanceId();
			values[1] = taskInstance.getFdNode().getFdId();
			if (!taskInstance.getFdNode().getFdId().equals(task.getFdId())) {
				values[2] = task.getFdId();
			}
		}
		return values;
	}
	
	/**
	 * For a post expecter the text reads "PostName[AuthorizerName]"; otherwise it is the
	 * authorizer's name alone.
	 */
	private String getAuthorizeDescription(SysOrgElement expecter, LbpmAuthorize lbpmAuthorize) {
		String description;
		if (expecter.getFdOrgType() == 4) {
			description = expecter.getFdName() + "[" + lbpmAuthorize.getFdAuthorizer().getFdName() + "]";
		} else {
			description = lbpmAuthorize.getFdAuthorizer().getFdName();
		}
		return description;
	}
	
	/**
	 * A message template followed by two resource keys joined with ";"; updateRecoverOne builds
	 * the same string inline.
	 */
	private String getActionName() {
		StringBuffer result = new StringBuffer("{0}-{1}%%");
		result.append("sys-lbpmservice:lbpmProcess.processor.identity.system;");
		result.append("sys-lbpmservice:lbpmNode.opInfo.proxy");
		return result.toString();
	}

	/**
	 * Produces "key%%authorizer##authorized person", the layout that the audit note's action info
	 * expects.
	 */
	private String getActionDescription(String authorizeDesc, String authorizedDesc) {
		StringBuffer result = new StringBuffer();
		result.append("sys-lbpmservice:lbpmNode.opInfo.authorize.proxy");
		result.append("%%").append(authorizeDesc);
		result.append("##").append(authorizedDesc);
		return result.toString();
	}

	/**
	 * Notifies the authorized person about the record itself, with no workitem attached. The
	 * authorizer's name and a localized type text are filled into the message, the type text
	 * coming from a key built with getAuthorizeType. It runs on every add and every update.
	 */
	private void sendNotifyTodo(LbpmAuthorize lbpmAuthorize) throws Exception {
		LbpmSettingDefault defaultInfo=new LbpmSettingDefault();
		List<SysOrgElement> targets = new ArrayList<SysOrgElement>();
		targets.add(lbpmAuthorize.getFdAuthorizedPerson());
		NotifyContext notifyContext = new NotifyContext(
				lbpmAuthorize,
				targets,
				"sys-lbpmext-authorize:lbpmAuthorize.authorize.notify",
				defaultInfo.getDefaultNotifyType(),
				2,
				null,"3");
		notifyContext.putReplaceText("authorizer",
				new NotifyTextHolder(lbpmAuthorize.getFdAuthorizer().getFdName(), "$org.fdName$", new Object[] { lbpmAuthorize.getFdAuthorizer() }));
		notifyContext.putReplaceText("authorizeType", ResourceUtil.getString("sys-lbpmext-authorize:lbpmAuthorize.fdAuthorizeType."+ lbpmAuthorize.getAuthorizeType()));
		this.lbpmNotifyService.send(notifyContext);
	}

	@Override
	public List<LbpmAuthorize> getAuthorizes(List<SysOrgElement> handlers) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("lbpmAuthorize");
		hqlInfo.setJoinBlock("inner join lbpmAuthorize.lbpmAuthorizeItemList authItem ");
		// in 条件按每 1000 个参数分组
		int count = 1000;
		if (handlers.size() >= count) {
			int n = (handlers.size() - 1) / count;
			String whereBlock = "(";
			for (int i = 0; i <= n; i++) {
				if (i > 0) {
					whereBlock += " or ";
				}
				whereBlock += "authItem in (:handlers" + (i + 1) + ")";
			}
			whereBlock += ")";
			hqlInfo.setWhereBlock(" " + whereBlock
					+ " and lbpmAuthorize.fdStartTime<=:fdTimeDate and lbpmAuthorize.fdEndTime>=:fdTimeDate");
			for (int i = 0; i <= n; i++) {
				int size = i == n ? handlers.size() : (i + 1) * count;
				hqlInfo.setParameter("handlers" + (i + 1), handlers.subList(i * count, size));
			}
		} else {
			hqlInfo.setWhereBlock(
					" authItem in(:handlers) and lbpmAuthorize.fdStartTime<=:fdTimeDate and lbpmAuthorize.fdEndTime>=:fdTimeDate");
			hqlInfo.setParameter("handlers", handlers);
		}
		// Bound as a timestamp, so the time of day takes part in the comparison, not just the
		// date.
		hqlInfo.setParameter("fdTimeDate", new Date(), StandardBasicTypes.TIMESTAMP);
		return this.findList(hqlInfo);
	}
	
	@Override
	public List<LbpmAuthorize> getAuthorizeByHandle(List<SysOrgElement> handlers) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo.setSelectBlock("lbpmAuthorize");

		hqlInfo.setJoinBlock("inner join lbpmAuthorize.lbpmAuthorizeItemList authItem ");

		hqlInfo.setWhereBlock(" lbpmAuthorize.fdAuthorizeType=" + LbpmAuthorize.AUTHORIZE_PROCESS
				+ " and authItem in(:handlers) and lbpmAuthorize.fdStartTime<=:fdTimeDate and lbpmAuthorize.fdEndTime>=:fdTimeDate");

		hqlInfo.setParameter("handlers", handlers);
		hqlInfo.setParameter("fdTimeDate", new Date(), StandardBasicTypes.TIMESTAMP);
		return this.findList(hqlInfo);
	}

	@Override
	public List<LbpmAuthorize> getAuthorizeByRead(List<SysOrgElement> handlers) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo.setSelectBlock("lbpmAuthorize");

		hqlInfo.setJoinBlock("inner join lbpmAuthorize.lbpmAuthorizeItemList authItem");

		hqlInfo.setWhereBlock("lbpmAuthorize.fdAuthorizeType=" + LbpmAuthorize.AUTHORIZE_READING
				+ " and authItem in(:handlers) and lbpmAuthorize.fdStartTime<=:fdTimeDate and lbpmAuthorize.fdEndTime>=:fdTimeDate");

		hqlInfo.setParameter("handlers", handlers);
		hqlInfo.setParameter("fdTimeDate", new Date(), StandardBasicTypes.TIMESTAMP);
		return this.findList(hqlInfo);
	}

	@Override
	public List<LbpmAuthorize> getAuthorizeByProxy(List<SysOrgElement> handlers) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo.setSelectBlock("lbpmAuthorize");

		hqlInfo.setJoinBlock("inner join lbpmAuthorize.lbpmAuthorizeItemList authItem ");

		hqlInfo.setWhereBlock(" lbpmAuthorize.fdAuthorizeType=" + LbpmAuthorize.AUTHORIZE_PROXY
				+ " and authItem in(:handlers) and lbpmAuthorize.fdStartTime<=:fdTimeDate and lbpmAuthorize.fdEndTime>=:fdTimeDate");

		hqlInfo.setParameter("handlers", handlers);
		hqlInfo.setParameter("fdTimeDate", new Date(), StandardBasicTypes.TIMESTAMP);
		return this.findList(hqlInfo);
	}

	@Override
	public List<LbpmAuthorize> getAuthorizeByAdvance(List<SysOrgElement> handlers) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();

		hqlInfo.setSelectBlock("lbpmAuthorize");

		hqlInfo.setJoinBlock("inner join lbpmAuthorize.lbpmAuthorizeItemList authItem ");

		hqlInfo.setWhereBlock(" lbpmAuthorize.fdAuthorizeType=" + LbpmAuthorize.AUTHORIZE_ADVANCE
				+ " and authItem in(:handlers) and lbpmAuthorize.fdStartTime<=:fdTimeDate and lbpmAuthorize.fdEndTime>=:fdTimeDate");

		hqlInfo.setParameter("handlers", handlers);
		hqlInfo.setParameter("fdTimeDate", new Date(), StandardBasicTypes.TIMESTAMP);

		return this.findList(hqlInfo);
	}

	@Override
	public List<String> getExpireAuthorizeIds() throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setSelectBlock("lbpmAuthorize.fdId");
		hqlInfo.setWhereBlock("lbpmAuthorize.fdExpireDeleted = true and lbpmAuthorize.fdEndTime < :endTime");
		hqlInfo.setParameter("endTime", new Date(), StandardBasicTypes.TIMESTAMP);
		return this.findValue(hqlInfo);
	}

	@Override
	public void updateStop(String fdId, RequestContext requestContext) throws Exception {
		LbpmAuthorize lbpmAuthorize = (LbpmAuthorize) this.findByPrimaryKey(fdId);
		if (UserOperHelper.allowLogOper("Service_Update", LbpmAuthorize.class.getName())) {
			UserOperContentHelper.putUpdate(lbpmAuthorize);
		}
		if (lbpmAuthorize.getFdAuthorizeCategory() != null && lbpmAuthorize.getFdAuthorizeCategory() == 1) {
			List<LbpmAuthorize> lbpmAuthorizes = this.getLbpmAuthorizeByRelationId(lbpmAuthorize.getFdId());
			if (lbpmAuthorizes != null) {
				lbpmAuthorizes.add(lbpmAuthorize);
			}
			for (LbpmAuthorize authorize : lbpmAuthorizes) {
				this.stopLbpmAuthorize(authorize, requestContext);
			}
		} else {
			this.stopLbpmAuthorize(lbpmAuthorize, requestContext);
		}
	}

	/**
	 * The end time comes from fdCurrentDate, parsed with the user's locale datetime format, or is
	 * now. The record is flagged "1" with the stop date and person, and a type-2 record takes its
	 * expiry recovery flag from the request. The update in finally persists the stop even if
	 * logging throws. It goes through this class's update, so it also notifies, reschedules expiry
	 * and reconciles children.
	 */
	private void stopLbpmAuthorize(LbpmAuthorize lbpmAuthorize, RequestContext requestContext) throws Exception {
		if (lbpmAuthorize != null) {
			LbpmAuthorize authOld = null;
			LbpmAuthorizeForm authForm = null;
			LbpmAuthorizeForm formNew = null;
			LbpmAuthorizeForm formOld = null;
			authOld = this.cloneLbpmAuthorize(lbpmAuthorize);
			// Forms are built before and after the changes, so the log can describe exactly what
			// the stop altered.
			formOld = (LbpmAuthorizeForm) super.convertModelToForm(authForm, lbpmAuthorize, requestContext);
			String stopDate = requestContext.getParameter("fdCurrentDate");
			if (StringUtil.isNotNull(stopDate)) {
				String localKey = ResourceUtil.getLocaleStringByUser(requestContext.getRequest());
				Locale local = ResourceUtil.getLocale(localKey);
				String format = ResourceUtil.getString("date.format.datetime", local);
				lbpmAuthorize.setFdEndTime(DateUtil.convertStringToDate(stopDate, format));
			} else {
				lbpmAuthorize.setFdEndTime(new Date());
			}
			lbpmAuthorize.setFdStoppedFlag("1");
			lbpmAuthorize.setFdStoppedDate(new Date());
			lbpmAuthorize.setFdStoppedPerson(UserUtil.getUser());
			if (lbpmAuthorize.getFdAuthorizeType() == 2) {
				String fdExpireRecover = requestContext.getParameter("fdExpireRecover");
				lbpmAuthorize.setFdExpireRecover("true".equals(fdExpireRecover));
			}

			formNew = (LbpmAuthorizeForm) super.convertModelToForm(authForm, lbpmAuthorize, requestContext);
			try {
				this.addOrgModifyLog(lbpmAuthorize, authOld, requestContext, formOld, formNew);
			} finally {
				this.update(lbpmAuthorize);
			}
		}
	}
	
	@Override
	public List<LbpmAuthorize> getLbpmAuthorizeByRelationId(String fdId) throws Exception {
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setWhereBlock("lbpmAuthorize.fdRelationId = :fdRelationId");
		hqlInfo.setParameter("fdRelationId", fdId);
		return this.findList(hqlInfo);
	}

	@Override
	public void delete(IBaseModel modelObj) throws Exception {
		LbpmAuthorize authorize = (LbpmAuthorize) modelObj;
		if(authorize.getFdAuthorizeCategory()==1) {
			String fdId = authorize.getFdId();
			List<LbpmAuthorize> models =  this.getLbpmAuthorizeByRelationId(fdId);
			for (LbpmAuthorize model : models) {
				super.delete(model);
			}
		}
		super.delete(modelObj);
	}

	@Override
	public List getDataList(RequestContext requestInfo) throws Exception {
		String modelId = requestInfo.getParameter("modelId");
		String modelName = requestInfo.getParameter("modelName");
		IBaseModel mainModel = null;
		if (StringUtil.isNotNull(modelName) && !"null".equals(modelName)) {
			mainModel = getMainModel(modelName, modelId);
			if (mainModel != null) {
				IBaseModel template = getTemplateModel(mainModel);
				if (template != null) {
					modelId = template.getFdId();
				}
			}
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName("com.selnotix.kmss.sys.xform.base.model.SysFormTemplate");
		hqlInfo.setWhereBlock("sysFormTemplate.fdModelId = :modelId and sysFormTemplate.fdParentForm is null");
		hqlInfo.setParameter("modelId", modelId);
		List<IBaseModel> templates = this.findList(hqlInfo);
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Map<String, Object> elem = new HashMap<String, Object>();
		if (templates != null && !templates.isEmpty()) {
			elem.put("tempId", templates.get(0).getFdId());
			result.add(elem);
		}
		return result;
	}

	private IBaseModel getMainModel(String mainModelName, String fdId) throws Exception {
		// Returns null when the class has no flow configuration or no row has that id; otherwise
		// it returns the first row found.
		if (SysConfigs.getInstance().getFlowDefByMain(mainModelName) == null) {
			return null;
		}
		HQLInfo hqlInfo = new HQLInfo();
		hqlInfo.setModelName(mainModelName);
		hqlInfo.setWhereBlock("fdId = :fdId");
		hqlInfo.setParameter("fdId", fdId);
		List models = this.findList(hqlInfo);
		if (models != null && !models.isEmpty()) {
			return (IBaseModel) models.get(0);
		}
		return null;
	}
}
