package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.sys.notify.interfaces.INotifyExecutor;
import com.selnotix.kmss.sys.notify.interfaces.NotifyException;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.notify.util.SysNotifyPluginUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.sys.organization.service.ISysOrgPersonService;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.net.ConnectException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class TodoExtendExecutor implements INotifyExecutor {

	private static final Log logger = LogFactory
			.getLog(TodoExtendExecutor.class);

	/**
	 * Substring looked for in the message of a generic exception. When it is found, the failure is
	 * handled like a connection failure: it is recorded by addExtend and rethrown by the other
	 * operations. Any other generic exception is only logged.
	 */
	private static String WS_ERROR_MSG = "Could not send Message";

	private ISysOrgPersonService sysOrgPersonService = null;

	public void setSysOrgPersonService(
			ISysOrgPersonService sysOrgPersonService) {
		this.sysOrgPersonService = sysOrgPersonService;
	}

	/**
	 * Used only by "add", to expand the notify target into persons when the context JSON carried
	 * no person list.
	 */
	private ISysOrgCoreService orgService = null;

	public void setOrgService(ISysOrgCoreService orgService) {
		this.orgService = orgService;
	}

	/**
	 * 添加扩展
	 * 
	 */
	private void addExtend(SysNotifyTodo todo, NotifyContextImp ctx,
			String todoInfo, SysNotifyQueue notifyQueue)
			throws NotifyException {
		// Each failed extension becomes one {type, errmsg} entry here; an empty array at the end
		// means every extension that ran succeeded.
		JSONArray array = new JSONArray();

		for (ISysNotifyTodoProviderExtend provider : SysNotifyPluginUtil
				.getProviderExtendList()) {

			// The simple class name is the key both for the filter below and for the failure list
			// written back to the queue, so the two formats must match.
			String pn = provider.getClass().getSimpleName();

			if (logger.isDebugEnabled()) {
				logger.debug("@@provider::"
						+ provider.getClass().getName());
			}

			// An empty filter lets every extension run. Otherwise the match is a plain substring
			// test: with "AProvider;BProvider" a provider named "AProvider" runs and one named
			// "CProvider" is skipped.
			if (StringUtil.isNotNull(
					notifyQueue.getFdTodoExtendType())) {
				if (notifyQueue.getFdTodoExtendType().indexOf(pn) == -1) {
					continue;
				}
			}

			// A failure never ends the loop, so every selected extension is tried before anything
			// is thrown.
			try {
				provider.add(todo, ctx);
			} catch (NotifyException nex) {
				logger.error("@@provider::"
						+ provider.getClass().getName()
						+ " add todo" + todoInfo, nex);
				JSONObject json = new JSONObject();
				json.accumulate("type", pn);
				json.accumulate("errmsg", nex.getMessage());
				array.add(json);
			} catch (ConnectException ex) {
				logger.error("@@provider::"
						+ provider.getClass().getName()
						+ " add todo" + todoInfo, ex);
				JSONObject json = new JSONObject();
				json.accumulate("type", pn);
				json.accumulate("errmsg", ex.getMessage());
				array.add(json);
			} catch (Exception ex) {
				logger.error("@@provider::"
						+ provider.getClass().getName()
						+ " add todo" + todoInfo, ex);
				if (ex.getMessage() != null
						&& ex.getMessage().indexOf(WS_ERROR_MSG) != -1) {
					JSONObject json = new JSONObject();
					json.accumulate("type", pn);
					json.accumulate("errmsg", ex.getMessage());
					array.add(json);
				}
			} catch (Throwable tex) {
				logger.error("@@provider::"
						+ provider.getClass().getName()
						+ " add todo" + todoInfo, tex);
				tex.printStackTrace();
			}

		}

		// 将运行失败的扩展，记录到队列的字段fdTodoExtendType中
		if (!array.isEmpty()) {
			// Joins the failed names with ";", e.g. failures of AProvider and BProvider give
			// "AProvider;BProvider", the same form the filter above reads.
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < array.size(); i++) {
				JSONObject json = array.getJSONObject(i);
				if (i > 0) {
					sb.append(";");
				}
				sb.append(json.getString("type"));
			}
			notifyQueue.setFdTodoExtendType(sb.toString());

			// The exception carries the whole failure array as JSON text, e.g.
			// [{"type":"AProvider","errmsg":"..."}].
			throw new NotifyException(new Exception(array.toString()),null);
		}

	}

	@Override
	public void execute(SysNotifyQueue notifyQueue) throws Exception {

		if (logger.isDebugEnabled()) {
			logger.debug("@@enter TodoExtendExecutor "
					+ notifyQueue.getFdMethodType() + " executing.....................");
		}

		JSONObject json = JSONObject
				.fromObject(notifyQueue.getFdJson());

		if (logger.isDebugEnabled()) {
			logger.debug("@@JSON TodoExtendExecutor "
					+ notifyQueue.getFdJson());
		}

		String todoInfo = null;

		if ("add".equals(notifyQueue.getFdMethodType())) {

			if (json.getJSONObject("todo") == null
					|| json.getJSONObject("todo").isNullObject()) {
				logger.warn("待办扩展"
						+ "在执行" + notifyQueue.getFdMethodType()
						+ "时notifyQueue.getFdJson()中todo属性为空对象！");
				return;
			}

			NotifyContextImp ctx = NotifyContextImp
					.getInstance();

			ctx.fromJson(json);

			// Recipients come from the payload when present, otherwise from expanding the notify
			// target; an empty result returns quietly and nothing is sent.
			if(ctx.getNotifyPersons() == null){
				ctx.setNotifyPersons(orgService.expandToPerson(ctx.getNotifyTarget()));
			}
			List<SysOrgPerson> persons = ctx.getNotifyPersons();
			if(persons.isEmpty()) {
				if (logger.isDebugEnabled()) {
					logger.debug("待办接收人为空，不进行推送："
							+ ctx.getSubject());
				}
				return;
			}
			
			TodoContext todoContxt = ctx
					.getExtendContext(TodoContext.class);
			todoContxt.fromJson(json.getJSONObject("extendContext"));
			SysNotifyTodo todo = todoFromJson(
					json.getJSONObject("todo"));
			todoInfo = " fdId::" + todo.getFdId()
					+ " , docSubject::" + todo.getFdSubject();

			if (logger.isDebugEnabled()) {
				logger.debug("@@todo" + todoInfo);
			}
			Map<String, List<SysOrgPerson>> persons_lang = SysNotifyLangUtil
					.getLangPersons(persons);
			if (json.containsKey("subjects_lang")) {
				JSONArray subjects = json.getJSONArray("subjects_lang");
				Map<String, String[]> subjectsMap = buildSubjectMap(subjects);
				// The incoming filter is saved because addExtend overwrites the queue field on
				// failure; restoring it before each language keeps one language's failure from
				// narrowing the extensions tried for the next.
				String extendType = notifyQueue.getFdTodoExtendType();
				StringBuffer failedTypes = new StringBuffer();
				// Only the last exception is kept, and it is thrown after every language has been
				// tried.
				NotifyException failure = null;
				// 按人的语言新建待办，进行推送
				for (String lang : persons_lang.keySet()) {
					// 复制一份
					SysNotifyTodo todo_temp = new SysNotifyTodo();
					// commons-beanutils takes the destination first: the copy is filled from the
					// original, then its id, subject, language and recipients are replaced per
					// language.
					BeanUtils.copyProperties(todo_temp, todo);
					// 设置原始待办的ID
					todo_temp.setFdId(todo.getFdId());
					// A language with no subject entry falls back to the default language's entry.
					// For example, with "fr" recipients and only a default-language entry, the
					// French copy uses the default id and subject; if neither exists the group is
					// skipped.
					String[] array = subjectsMap.get(lang);
					if (array == null)
						array = subjectsMap.get(SysNotifyLangUtil
								.getDefaultLang());
					// 默认语言也没找到，则忽略
					if (array == null) {
						logger.warn(
								"队列信息中找不到对应的语言：" + lang + ",标题：" + todo
										.getFdSubjectOri() + ", 跳过,"
										+ subjects.toString());
						continue;
					}
					// 多语言标题数组，0为待办ID，1为待办标题
					todo_temp.setFdId(array[0]);
					// 消息标题
					todo_temp.setFdSubject(array[1]);
					// 设置待办的语言
					todo_temp.setFdLang(lang);
					// 设置该语言的待办接收人
					todo_temp.setHbmTodoTargets(persons_lang.get(lang));
					// 待办日志信息
					todoInfo = " fdId::" + todo_temp.getFdId()
							+ " , docSubject::" + todo_temp.getFdSubjectOri();
					// Each language gets its own context copied from the shared one, so setting
					// its subject and recipients leaves ctx unchanged for the other languages.
					NotifyContextImp ctx_temp = NotifyContextImp
							.getInstance();
					// 复制ctx多语言共享数据
					BeanUtils.copyProperties(ctx_temp, ctx);
					// 设置消息标题
					ctx_temp.setSubject(array[1]);
					// 设置消息接收人信息
					ctx_temp.setNotifyPersons(persons_lang.get(lang));
					// 开始为多语言待办扩展
					notifyQueue.setFdTodoExtendType(extendType);
					try {
						// On failure the queue field holds that language's failed names, which are
						// appended; if AProvider fails in two languages the result is
						// "AProvider;AProvider".
						addExtend(todo_temp, ctx_temp, todoInfo, notifyQueue);
					} catch (NotifyException nex) {
						failure = nex;
						if (failedTypes.length() > 0) {
							failedTypes.append(";");
						}
						failedTypes.append(notifyQueue.getFdTodoExtendType());
					}
				}
				// The queue field is set to the joined names of all languages, and then the last
				// failure is thrown.
				if (failure != null) {
					notifyQueue.setFdTodoExtendType(failedTypes.toString());
					throw failure;
				}
				return;
			} else {
				// 正常待办逻辑,只有一个语言
				addExtend(todo, ctx, todoInfo, notifyQueue);
			}
		} else if ("remove".equals(notifyQueue.getFdMethodType())) {

			SysNotifyTodo todo = todoFromJson(json);
			todoInfo = " fdId::" + todo.getFdId()
					+ " , docSubject::" + todo.getFdSubject();

			if (logger.isDebugEnabled()) {
				logger.debug("@@todo" + todoInfo);
			}

			// No extension-type filter applies here, and the first NotifyException or
			// connection-type failure ends the loop, so later providers are not called.
			for (ISysNotifyTodoProviderExtend provider : SysNotifyPluginUtil
					.getProviderExtendList()) {

				try {
					provider.remove(todo);
				} catch (NotifyException nex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " remove todo" + todoInfo, nex);
					throw nex;
				} catch (ConnectException ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " remove todo" + todoInfo, ex);
					// Only the message is kept; it is wrapped in a new ConnectException inside a
					// NotifyException.
					throw new NotifyException(new ConnectException(ex.getMessage()),null);
				} catch (Exception ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " remove todo" + todoInfo, ex);
					// A generic exception without WS_ERROR_MSG in its message is logged and the
					// loop goes on to the next provider.
					if (ex.getMessage() != null
							&& ex.getMessage().indexOf(WS_ERROR_MSG) != -1) {
						throw new NotifyException(new ConnectException(ex.getMessage()),null);
					}
				} catch (Throwable tex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " remove todo" + todoInfo, tex);
				}
			}
		} else if ("removeDonePerson"
				.equals(notifyQueue.getFdMethodType())) {

			SysNotifyTodo todo = todoFromJson(json);
			todoInfo = " fdId::" + todo.getFdId()
					+ " , docSubject::" + todo.getFdSubject();

			if (logger.isDebugEnabled()) {
				logger.debug("@@todo" + todoInfo);
			}

			for (ISysNotifyTodoProviderExtend provider : SysNotifyPluginUtil
					.getProviderExtendList()) {

				// The person is loaded inside the loop, so once for each provider.
				String personId = json.getString("personId");
				SysOrgPerson person = (SysOrgPerson) sysOrgPersonService
						.findByPrimaryKey(personId);

				if (logger.isDebugEnabled()) {
					logger.debug("@@person::" + person.getFdId()
							+ ",name::" + person.getFdName());
				}

				try {
					provider.removeDonePerson(todo, person);
				} catch (NotifyException nex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " removeDonePerson" + todoInfo, nex);
					throw nex;
				} catch (ConnectException ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " removeDonePerson" + todoInfo, ex);
					throw new NotifyException(
							new ConnectException(ex.getMessage()), null);
				} catch (Exception ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " removeDonePerson" + todoInfo, ex);
					if (ex.getMessage() != null
							&& ex.getMessage().indexOf(WS_ERROR_MSG) != -1) {
						throw new NotifyException(
								new ConnectException(ex.getMessage()), null);
					}
				} catch (Throwable tex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " removeDonePerson" + todoInfo, tex);
				}
			}
		} else if ("clearTodoPersons"
				.equals(notifyQueue.getFdMethodType())) {

			SysNotifyTodo todo = todoFromJson(json);
			todoInfo = " fdId::" + todo.getFdId()
					+ " , docSubject::" + todo.getFdSubject();

			if (logger.isDebugEnabled()) {
				logger.debug("@@todo" + todoInfo);
			}

			for (ISysNotifyTodoProviderExtend provider : SysNotifyPluginUtil
					.getProviderExtendList()) {

				try {
					// Same failure handling as remove: recognised failures stop the loop, other
					// exceptions are logged and skipped.
					provider.clearTodoPersons(todo);
				} catch (NotifyException nex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " clearTodoPersons" + todoInfo, nex);
					throw nex;
				} catch (ConnectException ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " clearTodoPersons" + todoInfo, ex);
					throw new NotifyException(new ConnectException(ex.getMessage()),null);
				} catch (Exception ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " clearTodoPersons" + todoInfo, ex);
					if (ex.getMessage() != null
							&& ex.getMessage().indexOf(WS_ERROR_MSG) != -1) {
						throw new NotifyException(new ConnectException(ex.getMessage()),null);
					}
				} catch (Throwable tex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " clearTodoPersons" + todoInfo, tex);
				}
			}
		} else if ("setPersonsDone"
				.equals(notifyQueue.getFdMethodType())) {

			SysNotifyTodo todo = todoFromJson(json);
			todoInfo = " fdId::" + todo.getFdId()
					+ " , docSubject::" + todo.getFdSubject();

			if (logger.isDebugEnabled()) {
				logger.debug("@@todo" + todoInfo);
			}

			for (ISysNotifyTodoProviderExtend provider : SysNotifyPluginUtil
					.getProviderExtendList()) {

				// The IDs are ";"-separated, e.g. "id1;id2" is looked up as two keys; the lookup
				// repeats for each provider.
				String personIds = json.getString("personIds");
				List<SysOrgPerson> persons = sysOrgPersonService
						.findByPrimaryKeys(personIds.split(";"));

				if (logger.isDebugEnabled()) {
					logger.debug("@@personIds::" + personIds);
				}

				try {
					provider.setPersonsDone(todo, persons);
				} catch (NotifyException nex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " setPersonsDone" + todoInfo, nex);
					throw nex;
				} catch (ConnectException ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " setPersonsDone" + todoInfo, ex);
					throw new NotifyException(
							new ConnectException(ex.getMessage()), null);
				} catch (Exception ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " setPersonsDone" + todoInfo, ex);
					if (ex.getMessage() != null
							&& ex.getMessage().indexOf(WS_ERROR_MSG) != -1) {
						throw new NotifyException(
								new ConnectException(ex.getMessage()), null);
					}
				} catch (Throwable tex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " setPersonsDone" + todoInfo, tex);
				}
			}
		} else if ("setTodoDone".equals(notifyQueue.getFdMethodType())) {
			SysNotifyTodo todo = todoFromJson(json);
			todoInfo = " fdId::" + todo.getFdId()
					+ " , docSubject::" + todo.getFdSubject();

			if (logger.isDebugEnabled()) {
				logger.debug("@@todo" + todoInfo);
			}
			// 类型为0的待办不推送完成状态
			if(todo.getFdType().intValue() == 0) {
				return;
			}
			for (ISysNotifyTodoProviderExtend provider : SysNotifyPluginUtil
					.getProviderExtendList()) {
				try {
					provider.setTodoDone(todo);
				} catch (NotifyException nex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " setTodoDone" + todoInfo, nex);
					throw nex;
				} catch (ConnectException ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " setTodoDone" + todoInfo, ex);
					throw new NotifyException(new ConnectException(ex.getMessage()),null);
				} catch (Exception ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " setTodoDone" + todoInfo, ex);
					if (ex.getMessage() != null
							&& ex.getMessage().indexOf(WS_ERROR_MSG) != -1) {
						throw new NotifyException(new ConnectException(ex.getMessage()),null);
					}
				} catch (Throwable tex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " setTodoDone" + todoInfo, tex);
				}
			}
		} else if ("updateTodo".equals(notifyQueue.getFdMethodType())) {
			SysNotifyTodo todo = todoFromJson(json);
			todoInfo = " fdId::" + todo.getFdId()
					+ " , docSubject::" + todo.getFdSubject();

			if (logger.isDebugEnabled()) {
				logger.debug("@@todo" + todoInfo);
			}
			for (ISysNotifyTodoProviderExtend provider : SysNotifyPluginUtil
					.getProviderExtendList()) {
				try {
					// Same failure handling as the other non-add operations.
					provider.updateTodo(todo);
				} catch (NotifyException nex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " updateTodo" + todoInfo, nex);
					throw nex;
				} catch (ConnectException ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " updateTodo" + todoInfo, ex);
					throw new NotifyException(new ConnectException(ex.getMessage()),null);
				} catch (Exception ex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " updateTodo" + todoInfo, ex);
					if (ex.getMessage() != null
							&& ex.getMessage().indexOf(WS_ERROR_MSG) != -1) {
						throw new NotifyException(new ConnectException(ex.getMessage()),null);
					}
				} catch (Throwable tex) {
					logger.error("@@provider::"
							+ provider.getClass().getName()
							+ " updateTodo" + todoInfo, tex);
				}
			}
		}
	}

	/**
	 * 生成 map
	 */
	private Map<String, String[]> buildSubjectMap(
			JSONArray subjects) {
		// Maps each {lang, id, subject} element to lang -> [id, subject]; a repeated lang keeps
		// the last element. A null array gives an empty map, so in execute every language group is
		// skipped.
		Map<String, String[]> map = new HashMap<String, String[]>();
		if (subjects == null) {
			return map;
		}
		for (int i = 0; i < subjects.size(); i++) {
			JSONObject o = subjects.getJSONObject(i);
			String lang = o.getString("lang");
			String id = o.getString("id");
			String subject = o.getString("subject");
			String[] array = { id, subject };
			map.put(lang, array);
		}
		return map;
	}

	private SysNotifyTodo todoFromJson(JSONObject json) {

		// Keys read with getString or getInt and no containsKey check are required in the payload;
		// mobileLink, padLink, fdLang, docCreator's value and notifyTarget are handled as
		// optional.
		SysNotifyTodo todo = new SysNotifyTodo();
		todo.setFdId(StringUtil.getString(json.getString("fdId")));
		todo.setFdKey(StringUtil.getString(json.getString("fdKey")));
		todo.setFdSubject(
				StringUtil.getString(json.getString("fdSubject")));
		todo.setFdType(json.getInt("fdType"));
		todo.setFdModelId(
				StringUtil.getString(json.getString("fdModelId")));
		todo.setFdModelName(StringUtil
				.getString(json.getString("fdModelName")));
		todo.setFdAppName(
				StringUtil.getString(json.getString("fdAppName")));
		todo.setFdBundle(StringUtil.getString(json.getString("fdBundle")));
		// fdCreateTime must use the "yyyy-MM-dd HH:mm:ss" pattern, e.g. "2020-01-31 08:05:00".
		todo.setFdCreateTime(DateUtil.convertStringToDate(
				json.getString("fdCreateTime"), "yyyy-MM-dd HH:mm:ss"));
		todo.setFdLink(json
				.getString("fdLink"));

		if(json.containsKey("mobileLink")) {
			todo.setFdMobileLink(json.getString("mobileLink"));
		}
		if(json.containsKey("padLink")) {
			todo.setFdPadLink(json.getString("padLink"));
		}
		
		todo.setFdMD5(json.getString("fdMD5"));
		todo.setFdParameter1(StringUtil.getString(json.getString("fdParameter1")));
		todo.setFdParameter2(StringUtil.getString(json.getString("fdParameter2")));
		todo.setFdReplaceText(StringUtil.getString(json.getString("fdReplaceText")));
		todo.setFdLevel(json.getInt("fdLevel"));
		todo.setFdExtendContent(StringUtil.getString(json.getString("fdExtendContent")));

		if(json.containsKey("fdLang")) {
			todo.setFdLang(json.getString("fdLang"));
		}

		String docCreatorId = json.getString("docCreator");
		if (StringUtil.isNotNull(docCreatorId)) {
			ISysOrgPersonService sysOrgPersonService = (ISysOrgPersonService) SpringBeanUtil
					.getBean("sysOrgPersonService");
			try {
				todo.setDocCreator((SysOrgPerson) sysOrgPersonService
						.findByPrimaryKey(docCreatorId));
			} catch (Exception ex) {
				logger.error("todoFromJson Exception", ex);
			}
		}

		if(json.containsKey("notifyTarget")) {
			String notifyTargetIds = json.getString("notifyTarget");
			if (StringUtil.isNotNull(notifyTargetIds)) {
				try {
					List<SysOrgPerson> persons = sysOrgPersonService.findByPrimaryKeys(notifyTargetIds.split(";"));
					todo.setHbmTodoTargets(persons);
				} catch (Exception ex) {
					logger.error("todoFromJson Exception", ex);
				}
			}
		}


		return todo;
	}
}
