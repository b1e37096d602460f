package com.selnotix.kmss.third.ekp.java.notify.service.spring;

import com.selnotix.kmss.common.actions.RequestContext;
import com.selnotix.kmss.common.convertor.ConvertorContext;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.metadata.interfaces.ExtendDataServiceImp;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyMainCoreService;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.third.ekp.java.EkpJavaConfig;
import com.selnotix.kmss.third.ekp.java.notify.EkpNotifyJavaTodoProviderEkpj;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoClearContext;
import com.selnotix.kmss.third.ekp.java.notify.client.v2.NotifyTodoSendContext;
import com.selnotix.kmss.sys.notify.webservice.ekpj.NotifyTodoUpdateContext;
import com.selnotix.kmss.third.ekp.java.notify.dao.IThirdEkpJavaNotifyQueErrDao;
import com.selnotix.kmss.third.ekp.java.notify.model.ThirdEkpJavaNotifyQueErr;
import com.selnotix.kmss.third.ekp.java.notify.service.IThirdEkpJavaNotifyLogService;
import com.selnotix.kmss.third.ekp.java.notify.service.IThirdEkpJavaNotifyQueErrService;
import com.selnotix.kmss.third.ekp.java.notify.util.ThirdEkpJavaNotifyUtil;
import com.selnotix.kmss.util.HQLUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.TransactionUtils;
import com.sunbor.web.tag.Page;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.transaction.TransactionStatus;

public class ThirdEkpJavaNotifyQueErrServiceImp extends ExtendDataServiceImp implements IThirdEkpJavaNotifyQueErrService {

	private static final Logger logger = LoggerFactory.getLogger(ThirdEkpJavaNotifyQueErrServiceImp.class);

	private ISysNotifyMainCoreService sysNotifyMainCoreService;

	private EkpNotifyJavaTodoProviderEkpj ekpNotifyJavaTodoProviderEkpj;

	private ISysOrgPersonService sysOrgPersonService;

	@Override
	public IBaseModel convertBizFormToModel(IExtendForm form, IBaseModel model, ConvertorContext context) throws Exception {
		// The base conversion runs first, and then every save through a form refreshes the alter
		// time.
		model = super.convertBizFormToModel(form, model, context);
		if (model instanceof ThirdEkpJavaNotifyQueErr) {
			ThirdEkpJavaNotifyQueErr thirdEkpJavaNotifyQueErr = (ThirdEkpJavaNotifyQueErr) model;
			thirdEkpJavaNotifyQueErr.setDocAlterTime(new Date());
		}
		return model;
	}

	/**
	 * New records start with equal create and alter times before request values are copied in by
	 * the utility.
	 */
	public IBaseModel initBizModelSetting(RequestContext requestContext) throws Exception {
		ThirdEkpJavaNotifyQueErr thirdEkpJavaNotifyQueErr = new ThirdEkpJavaNotifyQueErr();
		thirdEkpJavaNotifyQueErr.setDocCreateTime(new Date());
		thirdEkpJavaNotifyQueErr.setDocAlterTime(new Date());
		ThirdEkpJavaNotifyUtil.initModelFromRequest(thirdEkpJavaNotifyQueErr, requestContext);
		return thirdEkpJavaNotifyQueErr;
	}

	public void initCoreServiceFormSetting(IExtendForm form, IBaseModel model, RequestContext requestContext)
			throws Exception {
		ThirdEkpJavaNotifyQueErr thirdEkpJavaNotifyQueErr = (ThirdEkpJavaNotifyQueErr) model;
	}

	/**
	 * This is a lazy lookup, so the bean is fetched from Spring only on the first call and then
	 * reused.
	 */
	public ISysNotifyMainCoreService getSysNotifyMainCoreService() {
		if (sysNotifyMainCoreService == null)
			sysNotifyMainCoreService = (ISysNotifyMainCoreService) SpringBeanUtil
					.getBean("sysNotifyMainCoreService");
		return sysNotifyMainCoreService;
	}

	/**
	 * This is a plain instance field. It is set at the start of a run and reset in finally, and a
	 * caller that finds it true returns or waits instead of starting a second run.
	 */
	private boolean runErrorQueueLocked = false;

	@Override
	public void updateRunErrorQueue(SysQuartzJobContext jobContext) {
		if (this.runErrorQueueLocked) {
			return;
		}
		this.runErrorQueueLocked = true;
		try {
			// 清理已记录的通知ID
			getEkpNotifyJavaTodoProviderEkpj().clearNotifyIds();
			// The count uses the same filter as the page query and only sets how many passes the
			// loop below makes.
			HQLInfo countHql = new HQLInfo();
			countHql.setWhereBlock("thirdEkpJavaNotifyQueErr.fdFlag=1 and thirdEkpJavaNotifyQueErr.fdRepeatHandle<5");
			countHql.setGettingCount(true);
			List<Object> resultList = findValue(countHql);
			Object result = resultList.get(0);
			// A null count result is read as zero, so an empty queue ends the run before any page
			// is fetched.
			long count = Long.parseLong(result != null ? result.toString() : "0");
			logger.warn(new StringBuilder("【third-ekp-java】消息发送出错重复执行开始,出错队列消息条数为:")
					.append(count).toString());
			if (count == 0) {
				return;
			}
			int groupCount = 100;
			// For example, a count of 250 gives len 2, so pageIndex runs from 0 to 2, which is
			// three passes of up to 100 records each.
			int len = (int) count / groupCount;
			for (int pageIndex = 0; pageIndex <= len; pageIndex++) {
				// 每次都从头开始，不再获取批次
				Page page = findPage(
						"thirdEkpJavaNotifyQueErr.fdFlag=1 and thirdEkpJavaNotifyQueErr.fdRepeatHandle<5",
						"thirdEkpJavaNotifyQueErr.docCreateTime",
						0, groupCount);
				List errorList = page.getList();
				// Records leave the filter once they succeed or reach five attempts, so page 0 can
				// become empty before the planned passes end. A record that keeps failing can be
				// tried again in a later pass of the same run until its counter reaches five.
				if (errorList.isEmpty()) {
					logger.debug("【third-ekp-java】消息发送出错重复执行完成:出错队列消息为空");
					return;
				}
				for (int i = 0; i < errorList.size(); i++) {
					ThirdEkpJavaNotifyQueErr queueError = (ThirdEkpJavaNotifyQueErr) errorList.get(i);
					int fdRepeatHandle = queueError.getFdRepeatHandle();
					// The counter is checked again against the queried limit before it is raised.
					if (fdRepeatHandle < 5) {
						Integer handle = queueError.getFdRepeatHandle();
						handle = handle + 1;
						queueError.setFdRepeatHandle(handle);
						queueError.setDocAlterTime(new Date());
						try {
							// The flag is cleared only when resend returns normally. The raised
							// counter and the new alter time are saved in finally either way, so a
							// failed attempt still counts.
							resend(queueError);
							queueError.setFdFlag(0);
						} catch (Exception e) {
							logger.error(e.getMessage(), e);
						}finally {
							update(queueError);
						}
					}
				}
			}
			logger.debug("【third-ekp-java】消息发送出错重复执行成功！");
		} catch (Exception e) {
			logger.error("【third-ekp-java】消息发送出错重复执行失败！", e);
		} finally {
			this.runErrorQueueLocked = false;
		}
	}

	/**
	 * 重新发送消息
	 * 
	 * @param queueError
	 * @throws Exception
	 */
	private void resend(ThirdEkpJavaNotifyQueErr queueError)
			throws Exception {
		// The method code chooses the bean class for the stored JSON: 1 maps to a send context, 2
		// to 6 map to a clear context and 7 maps to an update context. Any other code leaves the
		// context null, and the provider is still called with that code. fdData must parse as a
		// JSON object.
		int method = queueError.getFdMethod();
		JSONObject json = JSONObject.fromObject(queueError.getFdData());
		Object context = null;
		switch (method) {
			case 1:
				context = JSONObject.toBean(json, NotifyTodoSendContext.class);
				break;
			case 2:
				context = JSONObject.toBean(json, NotifyTodoClearContext.class);
				break;
			case 3:
				context = JSONObject.toBean(json, NotifyTodoClearContext.class);
				break;
			case 4:
				context = JSONObject.toBean(json, NotifyTodoClearContext.class);
				break;
			case 5:
				context = JSONObject.toBean(json, NotifyTodoClearContext.class);
				break;
			case 6:
				context = JSONObject.toBean(json, NotifyTodoClearContext.class);
				break;
			case 7:
				context = JSONObject.toBean(json, NotifyTodoUpdateContext.class);
				break;
			default:
				break;
		}
		getEkpNotifyJavaTodoProviderEkpj().invoke(method, context, queueError.getDocSubject());
	}

	@Override
	public void clearNotifyQueueError(SysQuartzJobContext jobContext) {
		try {
			((IThirdEkpJavaNotifyQueErrDao) getBaseDao()).clear(60);
			IThirdEkpJavaNotifyLogService thirdEkpJavaNotifyLogService = (IThirdEkpJavaNotifyLogService) SpringBeanUtil.getBean("thirdEkpJavaNotifyLogService");
			thirdEkpJavaNotifyLogService.clear(60);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error(new StringBuilder("【third-ekp-java】错误队列清理失败:")
					.append(e.getMessage()).toString(),e);
		}
	}

	public EkpNotifyJavaTodoProviderEkpj getEkpNotifyJavaTodoProviderEkpj() {
		if (ekpNotifyJavaTodoProviderEkpj == null) {
			ekpNotifyJavaTodoProviderEkpj = (EkpNotifyJavaTodoProviderEkpj) SpringBeanUtil.getBean("ekpNotifyJavaTodoProviderEkpj");
		}
		return ekpNotifyJavaTodoProviderEkpj;
	}

	/**
	 * This builds the body of an SQL IN list. For example, {"a", "b'c"} becomes 'a','b''c', with
	 * the trailing comma removed. An empty array makes substring(0, -1) throw
	 * StringIndexOutOfBoundsException.
	 */
	public static String buildInBlock(String[] ids) {
		String idStr = "";
		for (String fdId : ids) {
			// 转义单引号，防止注入
			idStr = idStr + "'" + String.valueOf(fdId).replace("'", "''") + "',";
		}
		return idStr.substring(0, idStr.length() - 1);
	}

	@Override
	public void updateResend(String[] ids) throws Exception {
		// 等待当前任务结束
		int loop = 0;
		// The method polls every 500 ms for up to six rounds, about three seconds, waiting for a
		// running retry to release the flag.
		while (this.runErrorQueueLocked && loop < 6) {
			loop++;
			Thread.sleep(500);
		}
		if (loop >= 6) {
			throw new Exception("已经有重发任务在执行");
		}
		this.runErrorQueueLocked = true;
		try {
			// Only records still flagged as failed are loaded, oldest first. Unlike the scheduled
			// run there is no attempt limit, so records past five attempts can still be resent
			// here.
			List errorList = findList(
					"thirdEkpJavaNotifyQueErr.fdFlag=1 and thirdEkpJavaNotifyQueErr.fdId in ("
							+ buildInBlock(ids) + ")",
					"thirdEkpJavaNotifyQueErr.docCreateTime asc");
			if (errorList.isEmpty()) {
				logger.debug("【third-ekp-java】消息发送出错重复执行完成:出错队列消息为空");
				return;
			}
			for (int i = 0; i < errorList.size(); i++) {
				ThirdEkpJavaNotifyQueErr queueError = (ThirdEkpJavaNotifyQueErr) errorList.get(i);
				// Each record is handled as in the scheduled run: its counter rises, its flag
				// clears on success, and it is saved in finally.
				Integer handle = queueError.getFdRepeatHandle();
				handle = handle + 1;
				queueError.setFdRepeatHandle(handle);
				queueError.setDocAlterTime(new Date());
				try {
					resend(queueError);
					queueError.setFdFlag(0);
				} catch (Exception e) {
					logger.error(e.getMessage(), e);
				} finally {
					update(queueError);
				}
			}
			logger.debug("【third-ekp-java】消息发送出错重复执行成功！");
		} catch (Exception e) {
			// The error is rethrown to the caller, while finally still releases the flag.
			throw e;
		} finally {
			this.runErrorQueueLocked = false;
		}
	}

	long count = 0;

	public boolean isSynchroNotifyEnable()
			throws Exception {

		EkpJavaConfig config = new EkpJavaConfig();
		// Only the exact string "true" enables the feature. A missing or different value returns
		// false.
		String synchroNotify = config.getValue("kmss.notify.todoExtend.java.enabled");
		if ("true".equals(synchroNotify)) {
			return true;
		}
		return false;
	}

	private ISysNotifyTodoService sysNotifyTodoService = null;

	public ISysNotifyTodoService getSysNotifyTodoService() {
		if (sysNotifyTodoService == null)
			sysNotifyTodoService = (ISysNotifyTodoService) SpringBeanUtil.getBean("sysNotifyTodoService");
		return sysNotifyTodoService;
	}

	@Override
	public void synchroError(SysQuartzJobContext context) {
		// The retry pass runs first and frees the flag in its own finally. The flag is then taken
		// here, so the updateRunErrorQueue call inside clear(null) finds it set and returns at
		// once.
		updateRunErrorQueue(context);
		String temp = "";
		if (runErrorQueueLocked) {
			temp = "异常任务同步已经在运行，当前任务中断...";
			logger.warn(temp);
			return;
		}
		runErrorQueueLocked = true;
		try {
			clear(null);
		} catch (Exception ex) {
			// The error is logged and swallowed. finally resets count and the flag on both the
			// success and failure paths.
			logger.error(ex.toString());
			return;
		} finally {
			this.count = 0;
			this.runErrorQueueLocked = false;
		}
	}

	@Override
	public void clear(String personIds) throws Exception {
		List<SysOrgPerson> list = null;
		//personIds为空，走重发死信方法
		if (StringUtil.isNull(personIds)) {
			TransactionStatus status = null;
			try {
				status = TransactionUtils.beginNewTransaction();
				updateRunErrorQueue(null);
				TransactionUtils.getTransactionManager().commit(status);
			} catch (Exception e) {
				if (status != null) {
					TransactionUtils.getTransactionManager().rollback(status);
				}
			}
		} else {
			String[] ids = personIds.split(";");
			list = getSysOrgPersonService().findByPrimaryKeys(ids);
		}
		long start = System.currentTimeMillis();
		int loop = 0;
		// 分批处理待办数据(第一页需要处理)
		int pageno = 1;
		int pageCount = 1;
		while (loop < 1000) {
			loop++;
			if (pageno> pageCount) {
				break;
			}
			JSONObject todosObj = getEkpNotifyJavaTodoProviderEkpj().getAllTodo(13, pageno, 1000, list);

			String temp = "处理第" + pageno + "批待办数据";
			logger.warn(temp);
			JSONArray docs = todosObj.getJSONArray("docs");
			if (docs.size() == 0) {
				break;
			}
			updateNotifys(docs);
			pageno = todosObj.getInt("pageno");
			pageCount = todosObj.getInt("pageCount");
			pageno++;
		}
		String temp = "整个任务总耗时(秒)：" + (System.currentTimeMillis() - start) / 1000;
		logger.warn(temp);
	}

	private void updateNotifys(JSONArray docs) {
		for (int i = 0; i < docs.size(); i++) {
			JSONObject o = docs.getJSONObject(i);
			String id = o.getString("id");
			String subject = o.getString("subject");
			String targets = o.getString("targets");
			String link = o.getString("link");
			if (StringUtil.isNull(targets)) {

				logger.warn("待办成员为空，不处理。id:" + id + ",subject:" + subject);
				continue;
			}
			if (StringUtil.isNull(link)) {

				logger.warn("链接为空，不处理。id:" + id + ",subject:" + subject);
				continue;
			}
			if (!link.contains("/sys/notify/sys_notify_todo/sysNotifyTodo.do?method=view")) {

				logger.warn("链接格式不对，不处理。id:" + id + ",subject:" + subject + ",link:" + link);
				continue;
			}
			String urlPrefix = ResourceUtil.getKmssConfigString("kmss.urlPrefix");
			if (!link.startsWith(urlPrefix)) {

				logger.warn("非本系统的待办，不处理。id:" + id + ",subject:" + subject + ",link:" + link);
				continue;
			}
			String todoId = StringUtil.getParameter(link, "fdId");
			SysNotifyTodo todo = null;
			try {
				todo = (SysNotifyTodo) getSysNotifyTodoService().findByPrimaryKey(todoId, null, true);
			} catch (Exception e) {
				logger.error(e.toString());
			}
			if (todo == null || "1".equals(todo.getFdDeleteFlag())) {

				logger.warn("EKP中待办找不到待办" + todoId + "," + subject + ",执行删除操作");
				TransactionStatus status = null;
				try {
					status = TransactionUtils.beginNewTransaction();
					getEkpNotifyJavaTodoProviderEkpj().remove(id, subject);
					TransactionUtils.getTransactionManager().commit(status);
					logger.info("删除成功");
				} catch (Exception e) {
					if (status != null) {
						TransactionUtils.getTransactionManager().rollback(status);
					}
					logger.error("删除失败", e);
				}

				continue;
			}
			if (todo.getHbmTodoTargets() == null || todo.getHbmTodoTargets().size() == 0) {

				logger.warn("EKP中待办成员为空" + "(" + todoId + "," + subject + ")，直接置为已办");
				TransactionStatus status = null;
				try {
					status = TransactionUtils.beginNewTransaction();
					getEkpNotifyJavaTodoProviderEkpj().setTodoDone(id, subject);
					TransactionUtils.getTransactionManager().commit(status);
					logger.info("置为已办成功");
				} catch (Exception e) {
					if (status != null) {
						TransactionUtils.getTransactionManager().rollback(status);
					}
					logger.error("置为已办失败", e);
				}

				continue;
			}
			// Remote targets are login names separated by semicolons. For example, remote "a;b;c"
			// against local persons a and c leaves only b, which is sent as [{"LoginName":"b"}] to
			// be marked done.
			String[] targetArray = targets.split(";");
			Set<String> loginNames_remote = new HashSet<String>();
			for (String loginName : targetArray) {
				loginNames_remote.add(loginName);
			}
			// 获取EKP待办成员
			Set<String> loginNames_this = new HashSet<String>();
			List<SysOrgElement> todoTargets = todo.getHbmTodoTargets();
			for (SysOrgElement ele : todoTargets) {
				if (ele instanceof SysOrgPerson) {
					SysOrgPerson person = (SysOrgPerson) ele;
					String loginName = person.getFdLoginName();
					loginNames_this.add(loginName);
				} else {
					// Non-person members add no login names, so a remote name that matches only
					// such a member still counts as extra.
					logger.error("待办成员不是用户，待办ID：" + todo.getFdId() + ",成员：" + ele.getFdId());
				}
			}
			loginNames_remote.removeAll(loginNames_this);
			if (loginNames_remote.size() > 0) {
				TransactionStatus status = null;
				try {
					status = TransactionUtils.beginNewTransaction();
					JSONArray array = new JSONArray();
					for (String loginName : loginNames_remote) {
						JSONObject jsonObj = new JSONObject();
						jsonObj.accumulate("LoginName", loginName);
						array.element(jsonObj);
					}
					logger.warn("部分成员置为已办(" + todoId + "," + subject + ")，" + array.toString());
					getEkpNotifyJavaTodoProviderEkpj().setPersonsDone(id, subject, array.toString());
					TransactionUtils.getTransactionManager().commit(status);
					logger.info("置为已办成功");
				} catch (Exception e) {
					if (status != null) {
						TransactionUtils.getTransactionManager().rollback(status);
					}
					logger.error("置为已办失败", e);
				}
			}
		}
	}

	public ISysOrgPersonService getSysOrgPersonService() {
		if (sysOrgPersonService == null) {
			sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil.getBean("sysOrgPersonService");
		}
		return sysOrgPersonService;
	}

	@Override
	public void resend(String personIds) throws Exception {

		List<SysOrgPerson> list = null;
		//personIds为空，走重发死信方法
		if (StringUtil.isNull(personIds)) {
			TransactionStatus status = null;
			try {
				status = TransactionUtils.beginNewTransaction();
				updateRunErrorQueue(null);
				TransactionUtils.getTransactionManager().commit(status);
			} catch (Exception e) {
				if (status != null) {
					TransactionUtils.getTransactionManager().rollback(status);
				}
			}
		} else {
			String[] ids = personIds.split(";");
			list = getSysOrgPersonService().findByPrimaryKeys(ids);
		}
		long start = System.currentTimeMillis();
		// 获取远端待办ID
		String todoIds = getEkpNotifyJavaTodoProviderEkpj().getAllTodoId(13, list);
		Set<String> todoIdsSet_remote = new HashSet<String>();
		if (StringUtil.isNotNull(todoIds)) {
			String[] todoIdArray = todoIds.split(";");
			for (String todoId : todoIdArray) {
				todoIdsSet_remote.add(todoId);
			}
		}

		// Local ids are filtered by the same personIds as the remote query.
		List<String> todoIds_this = getTodoIds(personIds);
		System.out.println("todoIds_this:" + todoIds_this);
		System.out.println("todoIdsSet_remote:" + todoIdsSet_remote);
		todoIds_this.removeAll(todoIdsSet_remote);

		System.out.println("todoIds_this:" + todoIds_this);


		for (String todoId : todoIds_this) {
			TransactionStatus status = null;
			try {
				status = TransactionUtils.beginNewTransaction();
				getEkpNotifyJavaTodoProviderEkpj().addTodo(todoId);
				TransactionUtils.getTransactionManager().commit(status);
			} catch (Exception e) {
				if (status != null) {
					TransactionUtils.getTransactionManager().rollback(status);
				}
			}

		}
		String temp = "整个任务总耗时(秒)：" + (System.currentTimeMillis() - start) / 1000;
		logger.warn(temp);
	}

	private List<String> getTodoIds(String personIds) throws Exception {

		String whereBlock = "sysNotifyTodo.fdDeleteFlag is null";
		// 待办类型
		HQLInfo info = new HQLInfo();
		List<Integer> typeList = new ArrayList<Integer>();
		typeList.add(1);
		typeList.add(3);
		whereBlock += " and " + HQLUtil.buildLogicIN("sysNotifyTodo.fdType ", typeList);
		// 按人员ID过滤
		List targetsList = new ArrayList();
		if (StringUtil.isNotNull(personIds)) {
			String[] personIdArray = personIds.split(";");
			targetsList = Arrays.asList(personIdArray);
		}
		if (targetsList != null && !targetsList.isEmpty()) {
			whereBlock += " and " + HQLUtil.buildLogicIN("sysNotifyTodo.hbmTodoTargets.fdId ", targetsList);
		} else {
			info.setJoinBlock("inner join sysNotifyTodo.hbmTodoTargets targets");
		}
		info.setSelectBlock("distinct sysNotifyTodo.fdId");
		info.setWhereBlock(whereBlock);

		List list = getSysNotifyTodoService().findValue(info);
		return list;
	}
}
