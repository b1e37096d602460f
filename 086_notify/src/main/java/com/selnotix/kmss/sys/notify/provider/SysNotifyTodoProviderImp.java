package com.selnotix.kmss.sys.notify.provider;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.exception.KmssRuntimeException;
import com.selnotix.kmss.common.model.IDocSubjectModel;
import com.selnotix.kmss.sys.language.utils.SysLangUtil;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyModel;
import com.selnotix.kmss.sys.notify.interfaces.ISysNotifyTodoProvider;
import com.selnotix.kmss.sys.notify.interfaces.NotifyContext;
import com.selnotix.kmss.sys.notify.interfaces.NotifyExtendContent;
import com.selnotix.kmss.sys.notify.interfaces.NotifyReplace;
import com.selnotix.kmss.sys.notify.model.SysNotifySelfTitleSetting;
import com.selnotix.kmss.sys.notify.model.SysNotifySystemTodo;
import com.selnotix.kmss.sys.notify.model.SysNotifyTodo;
import com.selnotix.kmss.sys.notify.queue.model.SysNotifyQueue;
import com.selnotix.kmss.sys.notify.service.ISysNotifySelfTitleSettingService;
import com.selnotix.kmss.sys.notify.service.ISysNotifySystemTodoService;
import com.selnotix.kmss.sys.notify.service.ISysNotifyTodoService;
import com.selnotix.kmss.sys.notify.service.spring.NotifyContextImp;
import com.selnotix.kmss.sys.notify.util.SysNotifyLangUtil;
import com.selnotix.kmss.sys.organization.interfaces.ISysOrgCoreService;
import com.selnotix.kmss.sys.organization.model.SysOrgElement;
import com.selnotix.kmss.sys.organization.model.SysOrgPerson;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.KmssMessage;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;
import com.selnotix.kmss.util.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Query;
import org.hibernate.Session;
import org.springframework.util.Assert;

/**
 * Queue-related members used here (orgService, notifyQueueExecuteService, the single-argument
 * addQueue) come from BaseSysNotifyProvider; the three services below are injected through their
 * setters.
 */
public class SysNotifyTodoProviderImp extends BaseSysNotifyProvider implements ISysNotifyTodoProvider {

	private static final Log logger = LogFactory.getLog(SysNotifyTodoProviderImp.class);
	
	private ISysNotifyTodoService notifyTodoService;

	/**
	 * Used only on the flag 4 path of send, where system records are persisted.
	 */
	private ISysNotifySystemTodoService notifySystemTodoService;

	/**
	 * Read during subject resolution to find per-language title overrides stored for a bundle.
	 */
	private ISysNotifySelfTitleSettingService sysNotifySelfTitleSettingService;

	/**
	 * send compares the raw target count with >=, so 99 targets are handled synchronously and 100
	 * are queued.
	 */
	private static final int TODO_PERSON_NUM = 100;

	@Override
	public void remove(ISysNotifyModel mainModel, String key) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("删除相关待办");
		}
		List todos = this.notifyTodoService.getCoreModels(mainModel, key);
		for (int i = 0; i < todos.size(); i++) {
			SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
			this.notifyTodoService.remove(todo);
		}
	}

	@Override
    public void remove(ISysNotifyModel mainModel, String key, String parameter1,
			String parameter2) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("删除相关待办:[" + mainModel.getFdId() + ","
					+ mainModel.getClass().getName() + "]");
		}
		List todos = this.notifyTodoService.getCoreModels(mainModel, key,
				parameter1, parameter2);
		for (int i = 0; i < todos.size(); i++) {
			SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
			this.notifyTodoService.remove(todo);
		}
	}

	/**
	 * Convenience overload that queues without specific record ids.
	 */
	private void addQueue(ISysNotifyModel mainModel, String key,
			String parameter1, String parameter2, String type, List persons)
			throws Exception {
		addQueue(mainModel, key, parameter1, parameter2, type, persons, null);
	}

	private void addQueue(ISysNotifyModel mainModel, String key,
			String parameter1, String parameter2, String type, List persons, List<String> todoFdIdList)
			throws Exception {
		JSONObject json = new JSONObject();
		// A model without a document subject still gets a subject key, set to an empty string.
		if (mainModel instanceof IDocSubjectModel) {
			json.accumulate("subject", ((IDocSubjectModel) mainModel).getDocSubject());
		} else {
			json.accumulate("subject", "");
		}
		json.accumulate("key", (StringUtil.isNull(key) ? "" : key));
		json.accumulate("parameter1", parameter1);
		json.accumulate("parameter2", parameter2);
		json.accumulate("modelName", ModelUtil.getModelClassName(mainModel));
		json.accumulate("modelId", mainModel.getFdId());
		json.accumulate("expireDateNum", "");
		json.accumulate("notifyType", "");

		json.accumulate("linkSubject", "");
		json.accumulate("content", "");
		json.accumulate("link", "");
		json.accumulate("flag", 0);
		json.accumulate("fdBundle", "");
		json.accumulate("fdReplaceText", "");
		json.accumulate("fdLevel", 3);
		json.accumulate("docCreator", "");
		json.accumulate("fdExtendContent", "");
		// notifyTarget is the fdId of every person joined with ";", so persons with ids a and b
		// become "a;b". A null list gives an empty string.
		if (persons != null) {
			json.accumulate("notifyTarget", ArrayUtil.joinProperty(persons,
					"fdId", ";")[0]);
		} else {
			json.accumulate("notifyTarget", "");
		}

		// send only moves work to the queue while the extend context reports asynch as false, so a
		// payload carrying this flag is processed directly in send.
		TodoContext todoContext = new TodoContext();
		todoContext.setAsynch(true);
		if(!CollectionUtils.isEmpty(todoFdIdList)){
			json.accumulate("todoFdIds", ArrayUtil.concat(todoFdIdList.toArray(new String[todoFdIdList.size()]), ';'));
		}

		json.accumulate("extendContext",
				todoContext.toJson());
		SysNotifyQueue notifyQueue = new SysNotifyQueue();
		notifyQueue.setFdJson(json.toString());
		notifyQueue.setFdModelId(mainModel.getFdId());
		notifyQueue.setFdModelName(ModelUtil.getModelClassName(mainModel));
		notifyQueue.setFdKey(key);
		notifyQueue.setFdType("todo");
		notifyQueue.setFdMethodType(type);
		notifyQueue.setFdExecutor(getExecutorName());
		notifyQueue.setFdTime(System.currentTimeMillis());
		// fdTime records wall-clock milliseconds, while fdOrder takes its value from
		// DateUtil.getDateQueue and supplies the ordering position.
		notifyQueue.setFdOrder(DateUtil.getDateQueue().getTime());
		notifyQueueExecuteService.add(notifyQueue);
	}

	@Override
    public void removePersons(ISysNotifyModel mainModel, String key,
			String parameter1, String parameter2, List persons)
			throws Exception {
		if ((persons != null) && (!persons.isEmpty())) {
			if (logger.isDebugEnabled()) {
				logger.debug("删除待办中的指定个人信息");
			}
			List todos = this.notifyTodoService.getCoreModels(mainModel, key,
					parameter1, parameter2);
			for (int i = 0; i < todos.size(); i++) {
				SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
				this.notifyTodoService.setPersonsDone(todo, persons);
			}
		} else if (logger.isDebugEnabled()) {
			logger.debug("参数为空，忽略删除待办中指定个人信息操作");
		}
	}

	@Override
    public void clearTodoPersons(ISysNotifyModel mainModel, String key,
			String parameter1, String parameter2) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("删除待办中的所有个人信息");
		}
		List todos = this.notifyTodoService.getCoreModels(mainModel, key,
				parameter1, parameter2);
		for (int i = 0; i < todos.size(); i++) {
			SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
			this.notifyTodoService.clearTodoPersons(todo);
		}
	}

	@Override
	public void clearTodoPersons(ISysNotifyModel mainModel, List key,
			String parameter1, String parameter2) throws Exception {
		if (logger.isDebugEnabled()) {
			logger.debug("删除待办中的所有个人信息");
		}
		HQLInfo hqlInfo = new HQLInfo();
		String whereBlock = "sysNotifyTodo.fdModelName=:fdModelName";
		hqlInfo.setParameter("fdModelName", ModelUtil.getModelClassName(mainModel));
		whereBlock += " and sysNotifyTodo.fdModelId=:fdModelId";
		hqlInfo.setParameter("fdModelId", mainModel.getFdId());

		// A null or empty key list adds no key filter, so every record of the model (subject to
		// the parameters) is cleared.
		if (key != null && !key.isEmpty()) {
			whereBlock += " and sysNotifyTodo.fdKey in (:fdKey)";
			hqlInfo.setParameter("fdKey", key);
		}
		// Blank parameters are left out of the filter rather than matched as empty values.
		if (StringUtil.isNotNull(parameter1)) {
			whereBlock += " and sysNotifyTodo.fdParameter1=:fdParameter1";
			hqlInfo.setParameter("fdParameter1", parameter1);
		}

		if (StringUtil.isNotNull(parameter2)) {
			whereBlock += " and sysNotifyTodo.fdParameter2=:fdParameter2";
			hqlInfo.setParameter("fdParameter2", parameter2);
		}
		hqlInfo.setWhereBlock(whereBlock);
		List todos = this.notifyTodoService.findList(hqlInfo);
		for (int i = 0; i < todos.size(); i++) {
			SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
			this.notifyTodoService.clearTodoPersons(todo);
		}
	}

	@Override
    public void removeDonePerson(SysNotifyTodo todo, SysOrgPerson person)
			throws Exception {
		if (person == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("参数为空，忽略删除已办用户操作");
			}
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("删除已办用户");
		}
		this.notifyTodoService.removeDonePerson(todo, person);
	}

	private void removePerson(List todos, List persons) throws Exception {
		for (int i = 0; i < todos.size(); i++) {
			SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
			this.notifyTodoService.setPersonsDone(todo, persons);
		}
	}

	@Override
    public void removePerson(ISysNotifyModel mainModel, String key,
			SysOrgPerson person) throws Exception {
		if (person == null) {
			if (logger.isDebugEnabled()) {
				logger.debug("参数为空，忽略删除指定人待办操作");
			}
			return;
		}
		if (logger.isDebugEnabled()) {
			logger.debug("删除指定人待办操作");
		}
		List persons = new ArrayList();
		persons.add(person);
		// The person filter runs in SQL, so records that do not target this person are never
		// loaded. An empty result gives an empty id array for findByPrimaryKeys.
		List<String> ids = notifyTodoService.getBaseDao().getHibernateSession()
				.createSQLQuery(
						"select fd_todoid from sys_notify_todotarget t left join sys_notify_todo d on t.fd_todoid = d.fd_id where t.fd_orgid = :fdPersonId and d.fd_model_id = :fdModelId and d.fd_model_name = :fdModelName and d.fd_key = :fdKey")
				.setParameter("fdPersonId", person.getFdId())
				.setParameter("fdModelId", mainModel.getFdId())
				.setParameter("fdModelName", ModelUtil.getModelClassName(mainModel))
				.setParameter("fdKey", key).list();
		this.removePerson(notifyTodoService.findByPrimaryKeys(
				ids.toArray(new String[ids.size()])), persons);
	}

	@Override
    public void removePersons(ISysNotifyModel mainModel, String key,
			List persons) throws Exception {
		if ((persons != null) && (!persons.isEmpty())) {
			if (logger.isDebugEnabled()) {
				logger.debug("删除待办中的指定个人信息");
			}
			List todos = this.notifyTodoService.getCoreModels(mainModel, key);
			for (int i = 0; i < todos.size(); i++) {
				SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
				this.notifyTodoService.setPersonsDone(todo, persons);
			}
		} else if (logger.isDebugEnabled()) {
			logger.debug("参数为空，忽略删除待办中指定个人信息操作");
		}
	}

	@Override
    public void removeTodo(ISysNotifyModel mainModel, String key)
			throws Exception {
		List todos = this.notifyTodoService.getCoreModels(mainModel, key);
		for (int i = 0; i < todos.size(); i++) {
			SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
			this.notifyTodoService.setTodoDone(todo);
		}
		if (logger.isDebugEnabled()) {
			logger
					.debug("将待办中的所有人设置为已办 removeTodo任务条数："
							+ todos.size());
		}
	}

	@Override
    public void moveTodoToDone(ISysNotifyModel mainModel, String key,
			String parameter1, String parameter2) throws Exception {
		List<?> todos = this.notifyTodoService.getCoreModels(mainModel, key,
				parameter1, parameter2);
		for (int i = 0; i < todos.size(); i++) {
			SysNotifyTodo todo = (SysNotifyTodo) todos.get(i);
			this.notifyTodoService.setTodoDone(todo);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("将待办中的所有人设置为已办 moveTodoToDone任务条数："
					+ todos.size());
		}
	}

	/**
	 * Returns true on the first element whose fdOrgType is 1, 2 or 16, and skips null elements.
	 * send uses this to route such targets to the queue.
	 */
	private boolean hasDeptOrOrg(List elements) {
		for (int i = 0; i < elements.size(); i++) {
			SysOrgElement el = (SysOrgElement) elements.get(i);
			if ((el != null)
					&& ((el.getFdOrgType().intValue() == 1)
							|| (el.getFdOrgType().intValue() == 2) || (el
							.getFdOrgType().intValue() == 16))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 复制{@link NotifyExtendContent}对象
	 *
	 * @param extendContent
	 * @return
	 */
	private JSONArray copyExtendContent(JSONArray extendContent) {
		if (extendContent == null) {
			return null;
		}
		JSONArray result = new JSONArray();
		for (int i = 0; i < extendContent.size(); i++) {
			JSONObject from = extendContent.getJSONObject(i);
			JSONObject to = new JSONObject();
			for (String key : (java.util.Set<String>) from.keySet()) {
				to.put(key, from.get(key));
			}
			result.add(to);
		}
		return result;
	}

	/**
	 * 替换多语言属性
	 *
	 * @param langProp
	 *            载体
	 * @param context
	 *            数据
	 * @param lang
	 *            语言
	 */
	private void replaceContent(SysNotifyTodoLangProp langProp,
			NotifyContextImp context, String lang) {

		// Works on the per-language property holder. The subject is read from and written to
		// langProp, while the context subject stays untouched.
		NotifyReplace notifyReplace = context.getNotifyReplace();
		JSONArray array = copyExtendContent(context.getFdExtendContent());
		Locale locale = ResourceUtil.getLocale(lang);
		if (array != null) {
			// Each entry gets its title from the message key in the target locale and its value
			// for this language. "langValues" is then dropped, so the stored JSON keeps only
			// resolved text.
			for (int i = 0; i < array.size(); i++) {
				JSONObject o = array.getJSONObject(i);
				NotifyExtendContent notifyExtendContent = new NotifyExtendContent()
						.fromJson(o);
				if (StringUtil.isNotNull(notifyExtendContent.getTitleMsgKey())) {
					String title = ResourceUtil.getStringValue(
							notifyExtendContent.getTitleMsgKey(), null, locale);
					o.put("title", title);
				}

				o.put("value", notifyExtendContent.getValue(lang));
				o.remove("langValues");
			}
		}

		// NotifyReplace placeholders are applied first, then every key/value pair from
		// fdReplaceText in array order, each pair applied to the subject produced by the previous
		// step.
		langProp.setFdSubject(
				SysNotifyLangUtil.replaceLangValue(notifyReplace, lang, langProp.getFdSubject()));

		String replaceText = context.getFdReplaceText();
		if (StringUtil.isNotNull(replaceText)) {
			JSONArray replaceText_array = JSONArray.fromObject(replaceText);
			for (int i = 0; i < replaceText_array.size(); i++) {
				JSONObject o = replaceText_array.getJSONObject(i);
				String key = o.getString("key");
				String value = o.getString("value");
				langProp.setFdSubject(
						StringUtil.replace(langProp.getFdSubject(), key, value));
			}
		}

		// When the context has no extend content, langProp keeps the "[]" or other value it was
		// given earlier.
		if (array != null) {
			langProp.setFdExtendContent(array.toString());
		}
	}

	/**
	 * 替换多语言属性
	 *
	 * @param todo
	 *            载体
	 * @param context
	 *            数据
	 * @param lang
	 *            语言
	 */
	private void replaceContent(SysNotifyTodo todo, NotifyContextImp context,
			String lang) {
		// Unlike the langProp variant, this writes the replaced subject into the context.
		// buildNotifyTodo saves the subject beforehand and restores it after copying, so later
		// languages start from the unreplaced text.
		NotifyReplace notifyReplace = context.getNotifyReplace();
		JSONArray array = copyExtendContent(context.getFdExtendContent());
		Locale locale = ResourceUtil.getLocale(lang);
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject o = array.getJSONObject(i);
				NotifyExtendContent notifyExtendContent = new NotifyExtendContent()
						.fromJson(o);
				if (StringUtil.isNotNull(notifyExtendContent.getTitleMsgKey())) {
					String title = ResourceUtil.getStringValue(
							notifyExtendContent.getTitleMsgKey(), null, locale);
					o.put("title", title);
				}

				o.put("value", notifyExtendContent.getValue(lang));
				o.remove("langValues");
			}
		}

		// fdReplaceText must be a JSON array of objects that each carry "key" and "value", or
		// getString throws and send reports a send failure.
		context.setSubject(SysNotifyLangUtil.replaceLangValue(notifyReplace, lang, context.getSubject()));

		String replaceText = context.getFdReplaceText();
		if (StringUtil.isNotNull(replaceText)) {
			JSONArray replaceText_array = JSONArray.fromObject(replaceText);
			for (int i = 0; i < replaceText_array.size(); i++) {
				JSONObject o = replaceText_array.getJSONObject(i);
				String key = o.getString("key");
				String value = o.getString("value");
				context.setSubject(
						StringUtil.replace(context.getSubject(), key, value));
			}
		}

		// Only the extend content is stored on the record here. The subject reaches the record
		// later through context.getSubject().
		if (array != null) {
			todo.setFdExtendContent(array.toString());
		}
	}

	/**
	 * 替换多语言属性
	 *
	 * @param todo
	 *            载体
	 * @param context
	 *            数据
	 * @param lang
	 *            语言
	 */
	private void replaceContent(SysNotifySystemTodo todo,
			NotifyContextImp context, String lang) {
		// Same steps as the SysNotifyTodo variant, writing the extend content onto the system
		// record.
		NotifyReplace notifyReplace = context.getNotifyReplace();
		JSONArray array = copyExtendContent(context.getFdExtendContent());
		Locale locale = ResourceUtil.getLocale(lang);
		if (array != null) {
			for (int i = 0; i < array.size(); i++) {
				JSONObject o = array.getJSONObject(i);
				NotifyExtendContent notifyExtendContent = new NotifyExtendContent()
						.fromJson(o);
				if (StringUtil.isNotNull(notifyExtendContent.getTitleMsgKey())) {
					String title = ResourceUtil.getStringValue(
							notifyExtendContent.getTitleMsgKey(), null, locale);
					o.put("title", title);
				}

				o.put("value", notifyExtendContent.getValue(lang));
				o.remove("langValues");
			}
		}

		// As in the other variants, the subject replacement happens inside the context, and the
		// caller must restore it.
		context.setSubject(SysNotifyLangUtil.replaceLangValue(notifyReplace, lang, context.getSubject()));

		String replaceText = context.getFdReplaceText();
		if (StringUtil.isNotNull(replaceText)) {
			JSONArray replaceText_array = JSONArray.fromObject(replaceText);
			for (int i = 0; i < replaceText_array.size(); i++) {
				JSONObject o = replaceText_array.getJSONObject(i);
				String key = o.getString("key");
				String value = o.getString("value");
				context.setSubject(
						StringUtil.replace(context.getSubject(), key, value));
			}
		}

		if (array != null) {
			todo.setFdExtendContent(array.toString());
		}
	}

	/**
	 * 生成各语言的待办多语言属性{@link SysNotifyTodoLangProp}
	 *
	 * @param context
	 * @return
	 */
	private Map<String, SysNotifyTodoLangProp> buildNotifyTodoLangProps(NotifyContextImp context) throws Exception {
		Map<String,SysNotifyTodoLangProp> langProps = new HashMap<>();
		// The subject carries over from one language to the next and changes only when a bundle
		// subject or a stored title is found.
		String subject = context.getSubject();
		// A missing extend content is stored as the literal "[]", so every holder has parseable
		// JSON.
		String extendContent = context.getFdExtendContent() == null ? "[]" : context.getFdExtendContent().toString();
		List<Map<String, String>> langs = SysNotifyLangUtil.getSupportLangs();
		for (Map<String, String> lang_map : langs) {
			String lang = lang_map.get("value");
			SysNotifyTodoLangProp prop = new SysNotifyTodoLangProp();
			prop.setFdLang(lang);
			// Bundle-based subjects apply only when a bundle is set and no custom subject was
			// given, whether the custom subject is null or a JSON null object.
			if (StringUtil.isNotNull(context.getFdBundle()) && (context.getSelfSubject() == null
					|| (context.getSelfSubject() != null && context.getSelfSubject().isNullObject()))) {
				// Default subject comes from the bundle's ".subject" message in this language. A
				// stored title setting for the bundle can override it below.
				subject = ResourceUtil.getStringValue(context.getFdBundle() + ".subject", null,
						ResourceUtil.getLocale(lang));
				HQLInfo hqlInfo = new HQLInfo();
				hqlInfo.setWhereBlock("sysNotifySelfTitleSetting.fdBundle=:fdBundle");
				hqlInfo.setParameter("fdBundle", context.getFdBundle());
				List<SysNotifySelfTitleSetting> sysNotifySelfTitles = sysNotifySelfTitleSettingService.findList(hqlInfo);
				JSONObject langTitles = new JSONObject();
				String langTitlesStr = null;
				// Only the first setting returned for the bundle is consulted.
				if (sysNotifySelfTitles.size() > 0) {
					langTitlesStr = sysNotifySelfTitles.get(0).getFdLangTitles();
				}
				if (StringUtil.isNotNull(langTitlesStr)) {
					langTitles = JSONObject.fromObject(langTitlesStr);
					if (langTitles.containsKey(lang)) {
						String newSubject = langTitles.getString(lang);
						if(StringUtil.isNotNull(newSubject)){
							subject = newSubject;
						}
					}else if(StringUtil.isNotNull(lang) && lang.contains("|")) {
						// 如果找不到就试试|后面部分
						lang = lang.substring(lang.indexOf("|")+1,lang.length());
						if (langTitles.containsKey(lang)) {
							String newSubject = langTitles.getString(lang);
							if(StringUtil.isNotNull(newSubject)){
								subject = newSubject;
							}
						}
					}
				}
			}
			prop.setFdSubject(subject);
			prop.setFdExtendContent(extendContent);
			replaceContent(prop, context, lang);
			langProps.put(lang, prop);
		}

		return langProps;
	}

	/**
	 * 生成待办{@link SysNotifyTodo}内容
	 * 
	 * @param context
	 * @return
	 */
	private SysNotifyTodo buildNotifyTodo(NotifyContextImp context, List<SysOrgPerson> todoTargets, String lang) throws Exception {
		SysNotifyTodo todo = new SysNotifyTodo();
		if (StringUtil.isNotNull(context.getFdBundle()) && (context.getSelfSubject() == null
				|| (context.getSelfSubject() != null && context.getSelfSubject().isNullObject()))) {
			String subject = ResourceUtil.getStringValue(context.getFdBundle() + ".subject", null,
					ResourceUtil.getLocale(lang));
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysNotifySelfTitleSetting.fdBundle=:fdBundle");
			hqlInfo.setParameter("fdBundle", context.getFdBundle());
			List<SysNotifySelfTitleSetting> sysNotifySelfTitles = sysNotifySelfTitleSettingService.findList(hqlInfo);
			JSONObject langTitles = new JSONObject();
			String langTitlesStr = null;
			if (sysNotifySelfTitles.size() > 0) {
				langTitlesStr = sysNotifySelfTitles.get(0).getFdLangTitles();
			}
			if (StringUtil.isNotNull(langTitlesStr)) {
				langTitles = JSONObject.fromObject(langTitlesStr);
				if (langTitles.containsKey(lang)) {
					String newSubject = langTitles.getString(lang);
					if(StringUtil.isNotNull(newSubject)){
						subject = newSubject;
					}
				}else if(StringUtil.isNotNull(lang) && lang.contains("|")) {
					// 如果找不到就试试|后面部分
					lang = lang.substring(lang.indexOf("|")+1,lang.length());
					if (langTitles.containsKey(lang)) {
						String newSubject = langTitles.getString(lang);
						if(StringUtil.isNotNull(newSubject)){
							subject = newSubject;
						}
					}
				}
			}
			// The resolved bundle subject is written back to the context before rawSubject is
			// captured, so it remains there after this call. Only the placeholder replacements are
			// undone.
			if (subject != null) {
				context.setSubject(subject);
			}
		}
		String rawSubject = context.getSubject();
		replaceContent(todo, context, lang);
		todo.setFdLang(lang);
		
		todo.setFdKey(context.getKey());
		todo.setFdParameter1(context.getParameter1());
		todo.setFdParameter2(context.getParameter2());
		todo.setFdLink(context.getLink());
		todo.setFdMobileLink(context.getMobileLink());
		todo.setFdPadLink(context.getPadLink());
		todo.setFdModelId(context.getModelId());
		todo.setFdModelName(context.getModelName());
		todo.setFdSubject(context.getSubject());
		context.setSubject(rawSubject);
		// Keeps only the low four bits of the flag, so flag 4 gives type 4 and flag 0x14 (20) also
		// gives type 4.
		todo.setFdType(new Integer(context.getFlag() & 0x0F));
		if (todoTargets != null) {
			// The targets are copied into a new list, so removeRepeatPerson, which clears the
			// record's list, cannot empty the caller's per-language list.
			todo.setHbmTodoTargets(new ArrayList<>(todoTargets));
		}
		todo.setFdBundle(context.getFdBundle());
		todo.setFdReplaceText(context.getFdReplaceText());
		// Priority level defaults to 3 when the context gives none.
		todo.setFdLevel(context.getFdLevel() == null ? 3 : context.getFdLevel().intValue());
		// The explicit creator takes precedence. Otherwise, unless the context is flagged
		// anonymous, the current user becomes creator, or the configured admin when the current
		// user is anonymous. An anonymous context leaves the creator unset.
		if (context.getDocCreator() != null) {
			todo.setDocCreator(context.getDocCreator());
		} else if (!Boolean.TRUE.equals(context.getFdAnonymous())) {
			if (UserUtil.getUser().isAnonymous()) {
				todo.setDocCreator(this.getAdminPerson());
			} else {
				todo.setDocCreator(UserUtil.getUser());
			}
		}

		String fdParameter1 = todo.getFdParameter1();
		// This parameter1 value skips deduplication, so the same record can be sent again to
		// people who already have it.
		if (!"support_moretimes_send_todo".equals(fdParameter1)) {
			removeRepeatPerson(todo);
		}
		// Example: targets A and B, both already holding a record with the same MD5 for this
		// model, leave an empty list and produce null, so send stores nothing for this language.
		if (todo.getHbmTodoTargets().isEmpty()) {
			logger.debug("待办目标人为空，忽略待办发送操作...");
			return null;
		} else {
			return todo;
		}
	}
	
	/**
	 * 生成系统待办{@link SysNotifySystemTodo}内容
	 * 
	 * @param context
	 * @return
	 */
	private SysNotifySystemTodo buildNotifySystemTodo(NotifyContextImp context, List<SysOrgPerson> todoTargets, String lang) throws Exception {
		SysNotifySystemTodo todo = new SysNotifySystemTodo();
		if (StringUtil.isNotNull(context.getFdBundle()) && (context.getSelfSubject() == null
				|| (context.getSelfSubject() != null && context.getSelfSubject().isNullObject()))) {
			String subject = ResourceUtil.getStringValue(context.getFdBundle() + ".subject", null,
					ResourceUtil.getLocale(lang));
			HQLInfo hqlInfo = new HQLInfo();
			hqlInfo.setWhereBlock("sysNotifySelfTitleSetting.fdBundle=:fdBundle");
			hqlInfo.setParameter("fdBundle", context.getFdBundle());
			List<SysNotifySelfTitleSetting> sysNotifySelfTitles = sysNotifySelfTitleSettingService.findList(hqlInfo);
			JSONObject langTitles = new JSONObject();
			String langTitlesStr = null;
			if (sysNotifySelfTitles.size() > 0) {
				langTitlesStr = sysNotifySelfTitles.get(0).getFdLangTitles();
			}
			if (StringUtil.isNotNull(langTitlesStr)) {
				langTitles = JSONObject.fromObject(langTitlesStr);
				if (langTitles.containsKey(lang)) {
					String newSubject = langTitles.getString(lang);
					if(StringUtil.isNotNull(newSubject)){
						subject = newSubject;
					}
				}else if(StringUtil.isNotNull(lang) && lang.contains("|")) {
					// 如果找不到就试试|后面部分
					lang = lang.substring(lang.indexOf("|")+1,lang.length());
					if (langTitles.containsKey(lang)) {
						String newSubject = langTitles.getString(lang);
						if(StringUtil.isNotNull(newSubject)){
							subject = newSubject;
						}
					}
				}
			}
			if (subject != null) {
				context.setSubject(subject);
			}
		}
		String rawSubject = context.getSubject();
		replaceContent(todo, context, lang);
		todo.setFdLang(lang);

		todo.setFdKey(context.getKey());
		todo.setFdParameter1(context.getParameter1());
		todo.setFdParameter2(context.getParameter2());
		todo.setFdLink(context.getLink());
		todo.setFdMobileLink(context.getMobileLink());
		todo.setFdPadLink(context.getPadLink());
		todo.setFdModelId(context.getModelId());
		todo.setFdModelName(context.getModelName());
		todo.setFdSubject(context.getSubject());
		context.setSubject(rawSubject);
		// Same low-four-bit masking as the personal record. On the flag 4 path this always yields
		// type 4.
		todo.setFdType(new Integer(context.getFlag() & 0x0F));
		if (todoTargets != null) {
			todo.setHbmTodoTargets(new ArrayList<>(todoTargets));
		}
		todo.setFdBundle(context.getFdBundle());
		todo.setFdReplaceText(context.getFdReplaceText());
		todo.setFdLevel(context.getFdLevel() == null ? 3 : context.getFdLevel().intValue());
		if (context.getDocCreator() != null) {
			todo.setDocCreator(context.getDocCreator());
		} else if (!Boolean.TRUE.equals(context.getFdAnonymous())) {
			if (UserUtil.getUser().isAnonymous()) {
				todo.setDocCreator(this.getAdminPerson());
			} else {
				todo.setDocCreator(UserUtil.getUser());
			}
		}

		String fdParameter1 = todo.getFdParameter1();
		if (!"support_moretimes_send_todo".equals(fdParameter1)) {
			removeRepeatPerson(todo);
		}
		if (todo.getHbmTodoTargets().isEmpty()) {
			logger.debug("待办目标人为空，忽略待办发送操作...");
			return null;
		} else {
			return todo;
		}
	}

	/**
	 * Expands the targets to persons only once, caching them on the context so later calls reuse
	 * the expansion, then groups them by language through SysNotifyLangUtil.
	 */
	protected Map<String,List<SysOrgPerson>> getNotifyPersonsLang(NotifyContext ctx) throws Exception {
		NotifyContextImp context = (NotifyContextImp) ctx;
		if (context.getNotifyPersons() == null) {
			context.setNotifyPersons(
					orgService.expandToPerson(context.getNotifyTarget()));
		}
		List<SysOrgPerson> persons = context.getNotifyPersons();
		return SysNotifyLangUtil.getLangPersons(persons);
	}

	@Override
    public void send(NotifyContext ctx) {
		try {
			NotifyContextImp context = (NotifyContextImp) ctx;
			// A null or empty target list returns quietly with a warning.
			if ((context.getNotifyTarget() == null)
					|| (context.getNotifyTarget().isEmpty())) {
				logger.warn("待办目标人为空，忽略待办发送操作");
				return;
			}
			TodoContext todoContext = getExtendContext(context);

			// 超过TODO_PERSON_NUM人使用队列，或者有部门或群组，转成后台处理
			if ((!todoContext.isAsynch())
					&& ((hasDeptOrOrg(context.getNotifyTarget())) || (context
							.getNotifyTarget().size() >= TODO_PERSON_NUM))) {
				todoContext.setAsynch(true);
				addQueue(context);
				return;
			}
			// Expansion is cached on the context, so a context that already carries persons is not
			// expanded again.
			if (context.getNotifyPersons() == null) {
				context.setNotifyPersons(
						orgService.expandToPerson(context.getNotifyTarget()));
			}
			List<SysOrgPerson> notifyPersons = context.getNotifyPersons();
			Map<String,List<SysOrgPerson>> todoTargetLangs = SysNotifyLangUtil.getLangPersons(notifyPersons);
			// 个人待办多语言待办ids数组
			JSONArray subjects = new JSONArray();

			// Flag 4 produces SysNotifySystemTodo records. Any other flag produces SysNotifyTodo
			// records plus an extended record.
			if (4 == context.getFlag()) {
				Map<String,SysNotifyTodoLangProp> langProps = null;
				// Per-language properties are built only when language support and language
				// storage are both enabled. Otherwise only the record's own subject goes into the
				// dynamic map.
				if (SysNotifyLangUtil.isLangSuportEnabled()
						&& SysNotifyLangUtil.isLangStoreEnabled()) {
					langProps = buildNotifyTodoLangProps(context);
				}
				for (String lang: todoTargetLangs.keySet()) {
					List<SysOrgPerson> persons = todoTargetLangs.get(lang);
					// An empty person list for any language ends the whole send, so languages not
					// yet visited get no records. Records already saved for earlier languages
					// stay.
					if (persons == null || persons.isEmpty()) {
						logger.warn("待办接收人为空，忽略待办发送操作");
						return;
					}

					if (logger.isDebugEnabled()) {
						logger.debug("开始发送待办");
					}
					SysNotifySystemTodo todo = null;
					// A custom subject picks the entry for this language, then "default". With
					// neither entry the previous subject is kept.
					if (context.getSelfSubject() != null && !context.getSelfSubject().isNullObject()) {
						if (context.getSelfSubject().containsKey(lang)) {
							context.setSubject(context.getSelfSubject().getString(lang));
						} else if (context.getSelfSubject().containsKey("default")) {
							context.setSubject(context.getSelfSubject().getString("default"));
						}
						// Subjects of 800 or more characters are cut to their first 799
						// characters.
						if (context.getSubject().length()>=800) {
							context.setSubject(context.getSubject().substring(0, 799));
						}
					}
					todo = buildNotifySystemTodo(context, persons,lang);
					if (todo != null) {
						todo.getDynamicMap().put("fdSubject",todo.getFdSubject());
						todo.getDynamicMap().put("fdExtendContent",todo.getFdExtendContent());
					}

					if (todo != null) {
						// System records are persisted only when isFdNotifyEKP is true. Otherwise
						// the built record is discarded.
						if(context.isFdNotifyEKP()) {
							if(langProps != null && !langProps.isEmpty()) {
								// Adds a subject and extend content for every supported language,
								// keyed by the country part of that language, next to the record's
								// own values.
								List<String> langs = SysLangUtil.getSupportedLangList();
								for (String language : langs) {
									String country = SysNotifyLangUtil.getCountry(language);
									todo.getDynamicMap().put("fdSubject"+country,langProps.get(language).getFdSubject());
									todo.getDynamicMap().put("fdExtendContent"+country,langProps.get(language).getFdExtendContent());
								}
							}
							notifySystemTodoService.add(todo);
						}
					}
				}
			} else {
				SysNotifyTodo todo_extend = null;
				Map<String,SysNotifyTodoLangProp> langProps = null;
				if (SysNotifyLangUtil.isLangSuportEnabled()) {
					if (SysNotifyLangUtil.isLangStoreEnabled()) {
						langProps = buildNotifyTodoLangProps(context);
					}
				}
				for (String lang : todoTargetLangs.keySet()) {
					List<SysOrgPerson> persons = todoTargetLangs.get(lang);
					if (persons == null || persons.isEmpty()) {
						logger.warn("待办接收人为空，忽略待办发送操作");
						return;
					}

					if (logger.isDebugEnabled()) {
						logger.debug("开始发送待办");
					}
					SysNotifyTodo todo = null;
					if (context.getSelfSubject() != null && !context.getSelfSubject().isNullObject()) {
						if (context.getSelfSubject().containsKey(lang)) {
							context.setSubject(context.getSelfSubject().getString(lang));
						} else if (context.getSelfSubject().containsKey("default")) {
							context.setSubject(context.getSelfSubject().getString("default"));
						}
						if (context.getSubject().length()>=800) {
							context.setSubject(context.getSubject().substring(0, 799));
						}
					}
					todo = buildNotifyTodo(context, persons,lang);
					if (todo_extend == null) {
						todo_extend = buildNotifyTodo(context, notifyPersons,lang);
					}
					if (todo != null) {
						// The dynamic map holds the "Ori" subject and extend content of the
						// personal record, in contrast to the plain getters used on the system
						// path.
						todo.getDynamicMap().put("fdSubject",todo.getFdSubjectOri());
						todo.getDynamicMap().put("fdExtendContent",todo.getFdExtendContentOri());
					}

					if (todo != null) {
						if (context.isFdNotifyEKP()) {
							if(langProps != null && !langProps.isEmpty()) {
								List<String> langs = SysLangUtil.getSupportedLangList();
								for (String language : langs) {
									String country = SysNotifyLangUtil.getCountry(language);
									todo.getDynamicMap().put("fdSubject"+country,langProps.get(language).getFdSubject());
									todo.getDynamicMap().put("fdExtendContent"+country,langProps.get(language).getFdExtendContent());
								}
							}
							// The id returned by the service is recorded with the language and
							// subject. The collected array is what addTodoExtend receives.
							String id = notifyTodoService.add(todo);
							JSONObject object = new JSONObject();
							object.put("id", id);
							object.put("lang", lang);
							object.put("subject", todo.getFdSubjectOri());
							subjects.add(object);
						} else {
							// When the record is not persisted, an entry with an empty id is still
							// recorded, so the extended record is still sent.
							JSONObject object = new JSONObject();
							object.put("id", "");
							object.put("lang", lang);
							object.put("subject", todo.getFdSubjectOri());
							subjects.add(object);
						}
					}
				}
				// No extended record is sent when every language produced null, for example when
				// every recipient was filtered out as a duplicate.
				if (todo_extend != null && !subjects.isEmpty()) {
					// 发送个人待办ids数组
					notifyTodoService.addTodoExtend(todo_extend, context,subjects);
				}
			}
		} catch (Exception e) {
			logger.error("发送待办出错：", e);
			throw new KmssRuntimeException(new KmssMessage(
					"sys-notify:sysNotify.error.sendFailure",
					new KmssMessage("sys-notify:sysNotify.type.todo")), e);
		}
	}

	/**
	 * Looks up the person whose login name is configured under kmss.admin.loginName. Any failure
	 * returns null, which leaves the record without a creator.
	 */
	private SysOrgPerson getAdminPerson() {
		String adminName = ResourceUtil.getKmssConfigString("kmss.admin.loginName");
		try {
			ISysOrgCoreService soc = (ISysOrgCoreService) SpringBeanUtil.getBean("sysOrgCoreService");
			return soc.findByLoginName(adminName);
		} catch (Exception ex) {
			return null;
		}
	}


	/**
	 * Drops recipients who are targets of an existing record with the same MD5, model name and
	 * model id. Example: targets A, B and C with B already holding such a record leave A and C.
	 */
	private void removeRepeatPerson(SysNotifyTodo todo) throws Exception {
		if (todo.getHbmTodoTargets().isEmpty()) {
			return;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("select fd_orgid from sys_notify_todotarget ");
		sb.append("where fd_todoid in (select todo.fd_id from sys_notify_todo todo ");
		sb.append("  where fd_todoid = todo.fd_id and todo.fd_md5 = :fdMd5 and todo.fd_model_name =:fdModelName and todo.fd_model_id=:fdModelId)");

		Session session = this.notifyTodoService.getBaseDao().getHibernateSession();
		Query query = session.createSQLQuery(sb.toString());
		query.setString("fdMd5", todo.generateMD5());
		query.setString("fdModelName", todo.getFdModelName());
		query.setString("fdModelId", todo.getFdModelId());
		List orgIds = query.list();
		// With no prior targets the list is left as it is, so no replacement list is created.
		if (orgIds.isEmpty()) {
			return;
		}
		List targetList = new ArrayList();
		for (Iterator iterator = todo.getHbmTodoTargets().iterator(); iterator.hasNext();) {
			SysOrgElement org = (SysOrgElement) iterator.next();
			if (!orgIds.contains(org.getFdId())) {
				targetList.add(org);
			}
		}
		// The record's current list is cleared before a new list is set, so only recipients not
		// yet holding the record remain.
		todo.getHbmTodoTargets().clear();
		todo.setHbmTodoTargets(targetList);
	}
	
	/**
	 * Same filtering against the system-record tables, using an exists subquery correlated on
	 * fd_todoid.
	 */
	private void removeRepeatPerson(SysNotifySystemTodo todo) throws Exception {
		if (todo.getHbmTodoTargets().isEmpty()) {
			return;
		}

		StringBuffer sb = new StringBuffer();
		sb.append("select fd_orgid from sys_notify_systodotarget ");
		sb.append("where exists(select todo.fd_id from sys_notify_system_todo todo ");
		sb.append("  where fd_todoid = todo.fd_id and todo.fd_md5 = :fdMd5 and todo.fd_model_name =:fdModelName and todo.fd_model_id=:fdModelId)");

		Session session = this.notifyTodoService.getBaseDao().getHibernateSession();
		Query query = session.createSQLQuery(sb.toString());
		query.setString("fdMd5", todo.generateMD5());
		query.setString("fdModelName", todo.getFdModelName());
		query.setString("fdModelId", todo.getFdModelId());
		List orgIds = query.list();
		if (orgIds.isEmpty()) {
			return;
		}
		List targetList = new ArrayList();
		for (Iterator iterator = todo.getHbmTodoTargets().iterator(); iterator.hasNext();) {
			SysOrgElement org = (SysOrgElement) iterator.next();
			if (!orgIds.contains(org.getFdId())) {
				targetList.add(org);
			}
		}
		todo.getHbmTodoTargets().clear();
		todo.setHbmTodoTargets(targetList);
	}

	public void setNotifyTodoService(ISysNotifyTodoService notifyTodoService) {
		this.notifyTodoService = notifyTodoService;
	}

	public void setNotifySystemTodoService(ISysNotifySystemTodoService notifySystemTodoService) {
		this.notifySystemTodoService = notifySystemTodoService;
	}

	/**
	 * Setter for the title-setting service described on the field.
	 */
	public void setSysNotifySelfTitleSettingService(ISysNotifySelfTitleSettingService sysNotifySelfTitleSettingService) {
		this.sysNotifySelfTitleSettingService = sysNotifySelfTitleSettingService;
	}

	@Override
	public List<String> updateTodoType(ISysNotifyModel mainModel, String key, String parameter1, String parameter2, Integer oldType, Integer newType) throws Exception {
		Assert.notNull(mainModel);
		List<String> fdIds = new ArrayList<String>();
		List<?> results = notifyTodoService.getCoreModels(mainModel, key,
				parameter1, parameter2, oldType);
		int n = results.size();
		for (int i = 0; i < n; i++) {
			SysNotifyTodo sysNotifyTodo = (SysNotifyTodo) results.get(i);
			sysNotifyTodo.setFdType(newType);
			notifyTodoService.updateTodo(sysNotifyTodo);
			fdIds.add(sysNotifyTodo.getFdId());
		}
		return fdIds;
	}

	@Override
	public void updateTodo(SysNotifyTodo todo) throws Exception {
		notifyTodoService.updateTodo(todo);
	}

	@Override
	protected TodoContext getExtendContext(NotifyContext context) {
		return context.getExtendContext(TodoContext.class);
	}

	@Override
	protected String getExecutorName() {
		return "todoExecutor";
	}
}
