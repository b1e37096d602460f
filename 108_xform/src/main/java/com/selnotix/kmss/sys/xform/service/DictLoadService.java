/*
 * Builds the metadata dictionary for a business model by taking the system dictionary from
 * SysDataDict and, for extendable models, merging it with an extended dictionary parsed from an
 * XML form file. The XML file comes from the model's extend file path, matched to a define or
 * common template history record through the two history DAOs; the history is written out through
 * fileService before the file is parsed. Parsed dictionaries are cached by file path in
 * cacheManager, then given an entity name found through SysFormDbTable and column lengths, scales
 * and collection flags from the Hibernate mapping. When the thread-local behavior sign is set,
 * "sys.modeling" models take a parallel path that memoizes history lookups in a static map. Other
 * public methods build versioned file names by appending the template's alteration time stamp.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.hibernate.spi.HibernateWrapper;
import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.common.dao.IBaseDao;
import com.selnotix.kmss.common.forms.IExtendForm;
import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.framework.service.plugin.Plugin;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictIdProperty;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.config.loader.KmssHibernateLocalSessionFactoryBean;
import com.selnotix.kmss.sys.lbpm.engine.service.ProcessExecuteService;
import com.selnotix.kmss.sys.lbpmservice.interfaces.ISysLbpmMainFormAdapter;
import com.selnotix.kmss.sys.lbpmservice.support.service.ILbpmTemplateService;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSimpleProperty;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendSubTableProperty;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.mobile.util.MobileUtil;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormCommonTempHistoryDao;
import com.selnotix.kmss.sys.xform.base.dao.ISysFormTemplateHistoryDao;
import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplate;
import com.selnotix.kmss.sys.xform.base.model.BaseFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormCommonTempHistory;
import com.selnotix.kmss.sys.xform.base.model.SysFormDbTable;
import com.selnotix.kmss.sys.xform.base.model.SysFormTemplateHistory;
import com.selnotix.kmss.sys.xform.base.service.ISysFormTemplateService;
import com.selnotix.kmss.util.ArrayUtil;
import com.selnotix.kmss.util.DateUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.mapping.Collection;
import org.hibernate.mapping.Column;
import org.hibernate.mapping.PersistentClass;
import org.hibernate.mapping.Property;

/**
 * 加载元数据字典的工具类
 * 
 */

public class DictLoadService implements ISysDictLoader, ICacheMannager {

	private static final Log logger = LogFactory.getLog(DictLoadService.class);

	private ISysFormTemplateHistoryDao templateHistoryDao;

	/**
	 * Group 1 keeps everything up to the version number and drops the trailing numeric suffix,
	 * e.g. "f_v3_17" gives "f_v3"; the greedy ".+" means "a_v1_v2_5" gives "a_v1_v2". matches()
	 * needs the whole name to fit, while find() also accepts a matching substring.
	 */
	private static final String EXTEND_FILE_PATH_REGEX = "(.+_v\\d+)_\\d+";

	public void setTemplateHistoryDao(
			ISysFormTemplateHistoryDao templateHistoryDao) {
		this.templateHistoryDao = templateHistoryDao;
	}

	/**
	 * Static, so shared by every instance and thread, and keyed by file name;
	 * findFormTemplateHistoryByModeling stores null results too, so a name with no record is
	 * remembered and the DAO is not asked again. Nothing in this class removes entries.
	 */
	public static Map modelingHistory = Collections.synchronizedMap(new HashMap());

	/**
	 * Read by loadDict but never set in this class; a non-empty value on the current thread sends
	 * "sys.modeling" models down the modeling path.
	 */
	public static ThreadLocal<String> threadLocal = new ThreadLocal();

	public void setCommonTempHistoryDao(
			ISysFormCommonTempHistoryDao commonTempHistoryDao) {
		this.commonTempHistoryDao = commonTempHistoryDao;
	}

	private ISysFormCommonTempHistoryDao commonTempHistoryDao;

	private XFormCacheManager cacheManager;

	private FileService fileService;

	/**
	 * This and the next two services are fetched from Spring by bean name on the first call of
	 * their getters, then kept in static fields shared by all instances.
	 */
	private static ISysFormTemplateService sysFormTemplateService;

	private static ProcessExecuteService processExecuteService;

	private static ILbpmTemplateService templateService;

	public void setCacheManager(XFormCacheManager cacheManager) {
		this.cacheManager = cacheManager;
	}

	public void setFileService(FileService fileService) {
		this.fileService = fileService;
	}

	public static ISysFormTemplateService getSysFormTemplateService() {
		if (sysFormTemplateService == null) {
			sysFormTemplateService = (ISysFormTemplateService) SpringBeanUtil
					.getBean("sysFormTemplateService");
		}
		return sysFormTemplateService;
	}

	public static ProcessExecuteService getProcessExecuteService() {
		if (processExecuteService == null) {
			processExecuteService = (ProcessExecuteService) SpringBeanUtil
					.getBean("lbpmProcessExecuteServiceTarget");
		}
		return processExecuteService;
	}

	public static ILbpmTemplateService getLbpmTemplateService() {
		if (templateService == null) {
			templateService = (ILbpmTemplateService) SpringBeanUtil
					.getBean("lbpmTemplateTarget");
		}
		return templateService;
	}

	/**
	 * 根据业务模型加载数据字典
	 */
	@Override
	public SysDictModel loadDict(IBaseModel model) throws Exception {
		String modelName = ModelUtil.getModelClassName(model);
		// The modeling path is taken only when both conditions hold: the class name contains
		// "sys.modeling" and this thread carries a non-empty behavior sign. In every other case
		// control falls through to the same extendable or system-only choice below.
		if (modelName.contains("sys.modeling")) {
			String behaviorSign = threadLocal.get();
			if (StringUtil.isNotNull(behaviorSign)) {
				if (model instanceof IExtendDataModel) {
					return loadSysAndExtDictByModeling((IExtendDataModel) model);
				} else {
					return loadSysDict(model);
				}
			}
		}

		if (model instanceof IExtendDataModel) {
			return loadSysAndExtDict((IExtendDataModel) model);
		} else {
			return loadSysDict(model);
		}
	}

	@Override
	public void clear() {
		// Delegates to the same cache manager that loadExtDictByFile fills with parsed
		// dictionaries keyed by file path.
		cacheManager.clearDict();
	}

	private SysDictModel loadSysDict(IBaseModel model) {
		return loadSysDictByName(ModelUtil.getModelClassName(model));
	}

	private SysDictModel loadSysDictByName(String modelName) {
		return SysDataDict.getInstance().getModel(modelName);
	}

	/**
	 * 加载扩展数据字典和系统数据字典,并做合并
	 * 
	 * @param model
	 * @return
	 */
	private SysDictModel loadSysAndExtDict(IExtendDataModel model)
			throws Exception {
		SysDictModel modelDict = loadSysDict(model);
		SysDictExtendModel extDict = null;

		String fileName = model.getExtendFilePath();
		SysFormFileMannager fileMannager = null;
		// An empty path yields a fresh empty extended model, which unite then fills from the
		// system dictionary, so the result holds only system properties.
		if (StringUtil.isNull(fileName)) {
			extDict = new SysDictExtendModel();
		} else {
			// Accepts only paths under "/xform/define/" or "/xform/common/" that end in "_v" plus
			// digits, with an optional "_" plus digits after that; for example
			// "/x/xform/define/f_v2" passes and "/x/other/f_v2" throws.
			String regex = ".+\\/xform/(define|common)\\/.+_v\\d+(_\\d+)?";

			if (fileName.matches(regex)) {
				fileMannager = SysFormFileMannager.getInstance();
				extDict = loadExtDictByFileName(fileName, fileMannager);
			} else {
				throw new Exception("ExtendFilePath路径" + fileName
						+ "是非法路径，请使用合法的扩展文件路径！");
			}
		}
		// A null result means no history record or no XML file was found, so the caller gets the
		// plain system dictionary.
		if (extDict == null) {
			return modelDict;
		}

		// The return value is ignored because unite changes extDict in place.
		unite(extDict, modelDict);

		return extDict;
	}

	private SysDictExtendModel loadExtDictByFileName(String fileName,
			SysFormFileMannager fileMannager) throws Exception {

		if (StringUtil.isNull(fileName)) {
			return new SysDictExtendModel();
		}
		// 去掉开头的斜杠
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}
		String root = fileMannager.getRootPath(fileName);

		String path = root + fileName;

		File dictFile = new File(path + ".xml");

		SysDictExtendModel extDict = null;

		BaseFormTemplateHistory history = null;
		// In separate-folder mode a history record is required; its template id becomes the form
		// id used to find the entity name.
		if (fileMannager.isUserSeparateFolder()) {
			history = findFormTemplateHistory(fileName, fileMannager);
			if (history == null) {
				return null;
			}
			fileService.write(history);
			extDict = loadExtDictByFile(dictFile,
					(String) PropertyUtils.getNestedProperty(history,
							"fdTemplate.fdId"));
		} else {

			// The name already carries a numeric suffix, so the history is looked up by its
			// unsuffixed form; without a record, an XML file already on disk is still loaded, but
			// with no form id.
			Pattern p = Pattern.compile(EXTEND_FILE_PATH_REGEX);
			Matcher m = p.matcher(fileName);
			if (m.find()) {
				String temp = m.group(1);
				history = findFormTemplateHistory(temp, fileMannager);
				if (history == null) {
					if (dictFile.exists()) {
						return loadExtDictByFile(dictFile, null);
					}
				}

			} else {
				// An unsuffixed name gets the history's alteration stamp appended to build the
				// file path, e.g. path "r/f_v2" becomes "r/f_v2_" plus a 14-digit stamp; with no
				// history the path stays as it was.
				history = findFormTemplateHistory(fileName, fileMannager);
				dictFile = new File(findExtendFileFullPath(path, history)
						+ ".xml");
				if (history == null) {
					if (dictFile.exists()) {
						return loadExtDictByFile(dictFile, null);
					}
				}
			}
			// The template is taken according to the history subtype, and its id lets
			// loadExtDictByFile resolve the entity name.
			fileService.write(history);
			BaseFormTemplate<?> template = null;
			if (history instanceof SysFormTemplateHistory) {
				template = ((SysFormTemplateHistory) history).getFdTemplate();
			} else if (history instanceof SysFormCommonTempHistory) {
				template = ((SysFormCommonTempHistory) history)
						.getFdTemplate();
			}
			extDict = loadExtDictByFile(dictFile,
					template == null ? null : template.getFdId());
		}
		return extDict;

	}

	public String findExtendFileFullPath(String fileName,
			AbstractFormTemplate template) throws Exception {
		return findExtendFileFullPath(fileName, template, false);
	}

	public String findExtendFileFullPath(String fileName,
			AbstractFormTemplate template, boolean isForce) throws Exception {

		// Without a template no stamp can be made, so the name is returned as given.
		if (template == null) {
			return fileName;
		}
		// An already-suffixed name is kept as is, unless isForce is set; then the old suffix is
		// stripped so the new stamp replaces it, e.g. "f_v2_17" forced becomes "f_v2_" plus a new
		// stamp.
		if (fileName != null && fileName.matches(EXTEND_FILE_PATH_REGEX)) {
			if (!isForce) {
				return fileName;
			} else {
				Pattern p = Pattern.compile(EXTEND_FILE_PATH_REGEX);
				Matcher m = p.matcher(fileName);
				if (m.find()) {
					fileName = m.group(1);
				}
			}
		}
		// fdAlterTime is read by reflection, so the template must expose a Date property by that
		// name; it is formatted to fourteen digits.
		String s = DateUtil.convertDateToString(
				(Date) PropertyUtils.getProperty(template, "fdAlterTime"),
				"yyyyMMddHHmmss");
		return fileName + "_" + s;
	}

	public String findExtendFileFullPath(String fileName) {
		return findExtendFileFullPath(fileName, false);
	}

	/**
	 * Picks the form file for a form instance, switching to a sub-form's file where the history's
	 * mode asks for it, then appends the time stamp through the (String, boolean) overload.
	 */
	public String findExtendFileFullPath(IExtendForm form) {

		String path = "";

		try {

			// Only workflow forms carry a sub-form id; for other forms it stays empty and counts
			// as no choice.
			String subFormId = "";
			if (form instanceof ISysLbpmMainFormAdapter) {
				ISysLbpmMainFormAdapter wform = (ISysLbpmMainFormAdapter) form;
				subFormId = wform.getSysWfBusinessForm().getFdSubFormId();
			}

			BaseFormTemplateHistory history;
			SysFormTemplateHistory subHistory = null;
			SysFormFileMannager fileMannager = SysFormFileMannager.getInstance();

			path = (String) PropertyUtils.getProperty(form,
					"extendDataFormInfo.extendFilePath");
			// An empty path is returned at once, with no stamp added.
			if (StringUtil.isNull(path)) {
				return path;
			}
			history = findFormTemplateHistory(path, fileMannager);

			// 如果当前的历史模板配置了子表单
			if (history != null && history.getFdMode() != null
					&& history.getFdMode().equals(4)) {
				// In mode 4 a sub-form chosen by its template id wins; an empty id or "default"
				// marks the default case.
				boolean isDefault = false;
				List<SysFormTemplateHistory> subforms = templateHistoryDao
						.findSubforms(history);
				// 如果指定了加载表单
				if ((!StringUtil.isNull(subFormId)
						&& !subFormId.equals("default"))) {
					// 查找子表单模板
					if (!ArrayUtil.isEmpty(subforms)) {
						for (SysFormTemplateHistory subform : subforms) {
							if (subFormId
									.equals(subform.getFdTemplate().getFdId())) {
								subHistory = subform;
								break;
							}
						}
					}

				} else {
					isDefault = true;
				}

				// 未指定或未找到子表单时，移动端访问取 fdIsDefWebForm 为真的子表单
				if (isDefault || subHistory == null) {
					HttpServletRequest currentRequest = Plugin
							.currentRequest();
					if (currentRequest != null
							&& MobileUtil.isMobile(currentRequest)
							&& !ArrayUtil.isEmpty(subforms)) {

						for (SysFormTemplateHistory subform : subforms) {
							if (subform.getFdIsDefWebForm()) {
								subHistory = subform;
								break;
							}
						}

					}

				}

				if (subHistory != null) {
					// The path changes only when the chosen sub-form is a different record from
					// the main history, and that sub-form's file is written first.
					if (!subHistory.getFdId().equals(history.getFdId())) {
						fileService.write(subHistory);
						path = subHistory.getFdFormFileName();
					}
				}

			} else if (history != null && history.getFdMode() != null
					&& history.getFdMode().equals(3)) {// 如果当前的历史模板配置了移动端子表单
				// In mode 3 sub-forms are considered only for mobile requests, and the first one
				// flagged fdIsDefWebForm is used.
				HttpServletRequest currentRequest = Plugin
						.currentRequest();
				if (currentRequest != null
						&& MobileUtil.isMobile(currentRequest)) {
					List<SysFormTemplateHistory> subforms = templateHistoryDao
							.findSubforms(history);
					// 查找子表单模板
					if (!ArrayUtil.isEmpty(subforms)) {
						for (SysFormTemplateHistory subform : subforms) {
							if (subform.getFdIsDefWebForm()) {
								subHistory = subform;
								break;
							}
						}
					}
					if (subHistory != null) {
						fileService.write(subHistory);
						path = subHistory.getFdFormFileName();
					}
				}
			}
		} catch (Exception e) {
			// Any failure is logged, and the path as computed so far is still passed on for
			// stamping below.
			logger.warn("文件未找到 ，无法加载数据。");
			e.printStackTrace();
		}
		return findExtendFileFullPath(path, false);
	}

	public String findExtendFileFullPath(String fileName, boolean isForce) {
		// Suffix handling matches the template overload; the null check comes after it because
		// matches() is already guarded against null.
		if (fileName != null && fileName.matches(EXTEND_FILE_PATH_REGEX)) {
			if (!isForce) {
				return fileName;
			} else {
				Pattern p = Pattern.compile(EXTEND_FILE_PATH_REGEX);
				Matcher m = p.matcher(fileName);
				if (m.find()) {
					fileName = m.group(1);
				}
			}
		}

		if (fileName == null) {
			return fileName;
		}

		try {
			SysFormFileMannager fileMannager = SysFormFileMannager.getInstance();
			Date rtn = null;
			// Only fdAlterTime is selected, from whichever history table fits the name, and the
			// first row is used; for example "f_v2" with a matching define record becomes "f_v2_"
			// plus its 14-digit stamp.
			if (fileMannager.isDefineTemp(fileName)) {
				HQLInfo info = new HQLInfo();
				info.setSelectBlock("fdAlterTime");
				info.setWhereBlock("sysFormTemplateHistory.fdFormFileName = :fileName");
				info.setParameter("fileName", fileName);
				List<?> list = templateHistoryDao.findValue(info);
				if (list != null && !list.isEmpty()) {
					rtn = (Date) list.get(0);
				}
			} else if (fileMannager.isCommonTemp(fileName)) {
				HQLInfo info = new HQLInfo();
				info.setSelectBlock("fdAlterTime");
				info.setWhereBlock("sysFormCommonTempHistory.fdFormFileName = :fileName");
				info.setParameter("fileName", fileName);
				List<?> list = commonTempHistoryDao.findValue(info);
				if (list != null && !list.isEmpty()) {
					rtn = (Date) list.get(0);
				}
			}

			// With no record the name is returned unsuffixed, and exceptions below are logged
			// rather than thrown, so callers always get a usable name back.
			if (rtn == null) {
				logger.warn("未找到指定文件 '" + fileName + "' 记录，无法加载数据。");
				return fileName;
			} else {
				return fileName
						+ "_"
						+ DateUtil.convertDateToString(rtn,
								"yyyyMMddHHmmss");
			}
		} catch (Exception e) {
			logger.error(
					"根据指定文件 '" + fileName + "' 记录，无法获取历史模板过程中出现异常。", e);
		}
		return fileName;
	}

	private BaseFormTemplateHistory findFormTemplateHistory(String fileName,
			SysFormFileMannager fileMannager) throws Exception {
		BaseFormTemplateHistory history = null;
		// The file manager decides whether a name is a define or common template; a name that is
		// neither yields null with a warning.
		if (fileMannager.isDefineTemp(fileName)) {
			history = templateHistoryDao.findByFileName(fileName);
		} else if (fileMannager.isCommonTemp(fileName)) {
			history = commonTempHistoryDao.findByFileName(fileName);
		}
		if (history == null) {
			logger.warn("未找到指定文件 '" + fileName + "' 记录，无法加载数据。");
			return null;
		}

		return history;
	}

	public SysDictExtendModel loadCommonTempExtDict(String fileName)
			throws Exception {
		// This and loadTemplateExtDict make the same call; the template kind is decided later by
		// findFormTemplateHistory.
		return loadExtDictByFileName(fileName, SysFormFileMannager.getInstance());
	}

	public SysDictExtendModel loadTemplateExtDict(String fileName)
			throws Exception {
		return loadExtDictByFileName(fileName, SysFormFileMannager.getInstance());
	}

	public SysDictExtendModel loadExistFileDict(String fileName) {

		// Skips history lookup and passes no form id, so a newly parsed dictionary gets no entity
		// name; a missing file gives null.
		return loadExtDictByFile(
				new File(SysFormFileMannager.getInstance().getRootPath(fileName)
						+ fileName + ".xml"), null);
	}

	public SysDictExtendModel loadExistFileDictByXML(String xml)
			throws UnsupportedEncodingException {
		SysDictExtendModel dict = null;
		// Parsed from memory as UTF-8 and never cached, unlike file loads; parsing is serialized
		// on the shared reader, and any failure is rethrown unchecked.
		InputStream in = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		try {
			synchronized (xmlReader) {
				dict = xmlReader.parse(in);
			}
			SysDictIdProperty idp = new SysDictIdProperty();
			dict.setIdProperty(idp);
		} catch (Exception e) {
			logger.error("加载元数据时发生错误", e);
			throw new RuntimeException("加载元数据时发生错误", e);
		}
		return dict;
	}

	public SysDictExtendModel loadDictByFileName(String fileName)
			throws Exception {
		if (StringUtil.isNull(fileName)) {
			return new SysDictExtendModel();
		}
		SysFormFileMannager fileMannager = SysFormFileMannager.getInstance();
		// Define and common names go through history lookup; any other name is read straight from
		// its root path.
		if (fileMannager.isDefineTemp(fileName)) {
			return loadTemplateExtDict(fileName);
		} else if (fileMannager.isCommonTemp(fileName)) {
			return loadCommonTempExtDict(fileName);
		} else {
			return loadExistFileDict(fileName);
		}
	}

	/**
	 * 合并元数据
	 * 
	 * @param extDict
	 * @param model
	 * @return
	 */
	private SysDictExtendModel unite(SysDictExtendModel extDict,
			SysDictModel model) {

		try {
			// Locked because extDict may be a cached instance shared across threads. An empty
			// model name marks a dictionary not yet merged, so each cached object is merged only
			// once; copyProperties then copies the system dictionary's bean properties into
			// extDict before its property list and map are appended.
			synchronized (extDict) {
			if (StringUtil.isNull(extDict.getModelName())) {
				BeanUtils.copyProperties(extDict, model);
				extDict.getPropertyList().addAll(model.getPropertyList());
				extDict.getPropertyMap().putAll(model.getPropertyMap());
			}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException("合并元数据失败", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("合并元数据失败", e);
		}
		return extDict;
	}

	/**
	 * One parser shared by all instances; every parse call locks on it.
	 */
	private static DictBeanReader xmlReader = new DictBeanReader();

	// 设置字典的EntryName
	private void setDictEntryName(String formId, SysDictExtendModel dict) {
		// With no form id the entity name stays unset, which makes addHbmInfo return early.
		if (StringUtil.isNull(formId)) {
			logger.info("获取DictLoadService.setDictEntryNameByFormId formId 为空");
			return;
		}
		// The form-id-to-entity cache avoids a query on later loads.
		if (cacheManager.hasEntity(formId)) {
			String entityName = cacheManager.getEntity(formId);
			dict.setEntityName(entityName);
		} else {
			// The SysFormDbTable id for this form builds the entity name, e.g. id "abc" gives
			// "ekp_model_abc"; when no row exists nothing is cached, so the next load queries
			// again.
			HQLInfo hql = new HQLInfo();
			hql.setModelName(SysFormDbTable.class.getName());
			hql.setWhereBlock("sysFormDbTable.fdFormId=:formid");
			hql.setParameter("formid", formId);
			hql.setSelectBlock("sysFormDbTable.fdId");
			try {
				IBaseDao dao = (IBaseDao) SpringBeanUtil
						.getBean("KmssBaseDao");
				List values = dao.findValue(hql);
				if (values != null && values.size() > 0) {
					String id = (String) values.get(0);
					String entityName = "ekp_model_" + id;
					cacheManager.putEntity(formId, entityName);
					dict.setEntityName(entityName);
				} else {
					logger.info(
							"获取DictLoadService.setDictEntryName 获取 entityName 异常，找不到"
									+ "sysFormDbTable表fdFormId为\"" + formId
									+ "\"的对应记录！");
				}
			} catch (Exception e) {
				// Lookup errors are logged and swallowed, leaving the dictionary without an entity
				// name.
				logger.error("获取DictLoadService.setDictEntryName 获取 entityName 异常", e);
			}
		}
	}

	private SysDictExtendModel loadExtDictByFile(File file, String formId) {
		SysDictExtendModel dict = null;

		// Cache hits are keyed by the file path string, so the same file reached by two different
		// path spellings is parsed twice.
		if (cacheManager.hasDict(file.getPath())) {

			if (logger.isDebugEnabled()) {
				logger.debug("使用缓存中元数据：" + file);
			}
			// A cached dictionary without an entity name, for example one first loaded with no
			// form id, gets another try, which changes the shared cached object.
			if (StringUtil.isNull((cacheManager.getDict(file.getPath())).getEntityName())) {
				setDictEntryName(formId, cacheManager.getDict(file.getPath()));
				addHbmInfo(cacheManager.getDict(file.getPath()));
			}
			return cacheManager.getDict(file.getPath());
		}
		try {
			if (logger.isDebugEnabled()) {
				logger.debug("加载元数据：" + file);
			}
			// A missing file returns null and is not cached, so later calls check the disk again.
			if (!file.exists()) {
				if (logger.isDebugEnabled()) {
					logger.warn("找不元数据文件：" + file);
				}
				return null;
			}
			synchronized (xmlReader) {
				dict = xmlReader.parse(file);
			}
			SysDictIdProperty idp = new SysDictIdProperty();
			dict.setIdProperty(idp);
			if (dict == null) {
				throw new RuntimeException("加载元数据" + file + "失败，为空！");
			}
			// 设置字典的EntryName
			setDictEntryName(formId, dict);
			addHbmInfo(dict);

		} catch (Exception e) {
			logger.error("加载元数据" + file + "时发生错误", e);
			throw new RuntimeException("加载元数据" + file + "时发生错误", e);
		}
		if (logger.isDebugEnabled()) {
			logger.debug("添加到数据字典缓存");
		}
		// Only dictionaries that loaded fully are cached; failures are rethrown above.
		cacheManager.putDict(file.getPath(), dict);
		return dict;
	}

	/**
	 * 根据hbm文件的配置设置字段长度和小数长度，是否写入数据库等信息
	 * 
	 * @param dict
	 */
	@SuppressWarnings("unchecked")
	private final void addHbmInfo(SysDictExtendModel dict) {
		// Without an entity name or a Hibernate mapping for it, the dictionary is left as parsed.
		if (dict == null || StringUtil.isNull((dict.getEntityName()))) {
			return;
		}
		Map map = dict.getPropertyMap();
		KmssHibernateLocalSessionFactoryBean sessionFactory = (KmssHibernateLocalSessionFactoryBean) SpringBeanUtil
				.getBean("&sessionFactory");
		PersistentClass persistent = HibernateWrapper
				.getClassMapping(dict.getEntityName());
		if (persistent == null) {
			if (logger.isWarnEnabled()) {
				logger.warn("设置EntityName 在 hibernate中找不到: "
						+ dict.getEntityName());
			}
			return;
		}
		// Only dictionary properties whose names match mapped Hibernate properties are marked as
		// stored; collection-typed ones are also marked multi-valued.
		Iterator<?> properties = persistent.getPropertyIterator();
		while (properties.hasNext()) {
			Property property = (Property) properties.next();
			SysDictExtendProperty p = (SysDictExtendProperty) map
					.get(property.getName());
			if (p == null) {
				continue;
			}

			p.setWriteToDb(true);// 属性在数据库表中存在

			if (property.getType().isCollectionType()) {// 属性是否一对多
				p.setMutiValueToDb(true);
			}
			// The dictionary's own length is kept in dictLength, and a positive column length
			// replaces it and turns on validation; e.g. dict length 200 with column length 100
			// gives dictLength 200, length 100, validate true.
			if (p instanceof SysDictExtendSimpleProperty
					&& property.getColumnIterator().hasNext()) {

				SysDictExtendSimpleProperty sp = (SysDictExtendSimpleProperty) p;

				/*
				 * 保留字典中的长度，实际数据库中的字段长度取hbm中的数值
				 */
				sp.setDictLength(sp.getLength());

				Column col = (Column) property.getColumnIterator().next();
				int len = col.getLength();
				if (len > 0) {
					sp.setLength(len);
					sp.setValidate(true);
				}

				// Column scale is copied only for properties typed "String"; any positive scale,
				// whether copied or already in the dictionary, turns on validation.
				if ("String".equals(p.getType())) {

					int scale = col.getScale();
					if (scale > 0) {
						sp.setScale(scale);
					}
				}
				if (sp.getScale() > 0) {
					sp.setValidate(true);
				}
			}

			/**
			 * 针对子表单，设置子表单的entityName
			 */

			if (p instanceof SysDictExtendSubTableProperty) {

				// The collection's element type name becomes the sub-table model's entity name,
				// and the method recurses so the sub-table's properties get the same column info.
				SysDictExtendSubTableProperty extModel = (SysDictExtendSubTableProperty) p;

				if (property.getValue() instanceof org.hibernate.mapping.Collection) {
					Collection collectionValue = (Collection) property.getValue();
					String subEntityName = collectionValue.getElement().getType().getName();

					if (StringUtil.isNotNull(subEntityName)) {
						if (logger.isDebugEnabled()) {
							logger.debug(String.format("设置子表 '%s' EntityName = %s", p.getName(), subEntityName));
						}
						extModel.getElementDictExtendModel().setEntityName(subEntityName);
						addHbmInfo(extModel.getElementDictExtendModel());
					}
				}
			}

		}
	}

	/**
	 * Same flow as loadSysAndExtDict, but history lookups go through the memoizing modeling
	 * variant.
	 */
	private SysDictModel loadSysAndExtDictByModeling(IExtendDataModel model)
			throws Exception {
		SysDictModel modelDict = loadSysDict(model);
		SysDictExtendModel extDict = null;

		String fileName = model.getExtendFilePath();
		SysFormFileMannager fileMannager = null;
		if (StringUtil.isNull(fileName)) {
			extDict = new SysDictExtendModel();
		} else {
			String regex = ".+\\/xform/(define|common)\\/.+_v\\d+(_\\d+)?";

			if (fileName.matches(regex)) {
				fileMannager = SysFormFileMannager.getInstance();
				extDict = loadExtDictByFileNameByModeling(fileName,
						fileMannager);
			} else {
				throw new Exception("ExtendFilePath路径" + fileName
						+ "是非法路径，请使用合法的扩展文件路径！");
			}
		}
		if (extDict == null) {
			return modelDict;
		}

		unite(extDict, modelDict);

		return extDict;
	}

	/**
	 * Mirrors loadExtDictByFileName step for step, only swapping in
	 * findFormTemplateHistoryByModeling.
	 */
	private SysDictExtendModel loadExtDictByFileNameByModeling(String fileName,
			SysFormFileMannager fileMannager) throws Exception {

		if (StringUtil.isNull(fileName)) {
			return new SysDictExtendModel();
		}
		// 去掉开头的斜杠
		if (fileName.startsWith("/")) {
			fileName = fileName.substring(1);
		}
		String root = fileMannager.getRootPath(fileName);

		String path = root + fileName;

		File dictFile = new File(path + ".xml");

		SysDictExtendModel extDict = null;

		BaseFormTemplateHistory history = null;
		if (fileMannager.isUserSeparateFolder()) {
			history = findFormTemplateHistoryByModeling(fileName, fileMannager);
			if (history == null) {
				return null;
			}
			fileService.write(history);
			extDict = loadExtDictByFile(dictFile,
					(String) PropertyUtils.getNestedProperty(history,
							"fdTemplate.fdId"));
		} else {

			Pattern p = Pattern.compile(EXTEND_FILE_PATH_REGEX);
			Matcher m = p.matcher(fileName);
			if (m.find()) {
				String temp = m.group(1);
				history = findFormTemplateHistoryByModeling(temp, fileMannager);
				if (history == null) {
					if (dictFile.exists()) {
						return loadExtDictByFile(dictFile, null);
					}
				}

			} else {
				history = findFormTemplateHistoryByModeling(fileName,
						fileMannager);
				dictFile = new File(findExtendFileFullPath(path, history)
						+ ".xml");
				if (history == null) {
					if (dictFile.exists()) {
						return loadExtDictByFile(dictFile, null);
					}
				}
			}
			fileService.write(history);
			BaseFormTemplate<?> template = null;
			if (history instanceof SysFormTemplateHistory) {
				template = ((SysFormTemplateHistory) history).getFdTemplate();
			} else if (history instanceof SysFormCommonTempHistory) {
				template = ((SysFormCommonTempHistory) history)
						.getFdTemplate();
			}
			extDict = loadExtDictByFile(dictFile,
					template == null ? null : template.getFdId());
		}
		return extDict;

	}

	private BaseFormTemplateHistory findFormTemplateHistoryByModeling(
			String fileName, SysFormFileMannager fileMannager) throws Exception {
		BaseFormTemplateHistory history = null;
		// A remembered entry, even a null one, is used without a query; names that are neither
		// define nor common are not remembered.
		if (modelingHistory.containsKey(fileName)) {
			history = (BaseFormTemplateHistory) modelingHistory.get(fileName);
		} else if (fileMannager.isDefineTemp(fileName)) {
			history = templateHistoryDao.findByFileName(fileName);
			modelingHistory.put(fileName, history);
		} else if (fileMannager.isCommonTemp(fileName)) {
			history = commonTempHistoryDao.findByFileName(fileName);
			modelingHistory.put(fileName, history);
		}
		if (history == null) {
			logger.warn("未找到指定文件 '" + fileName + "' 记录，无法加载数据。");
			return null;
		}

		return history;
	}

}
