/*
 * Resolves the data dictionary for a business model. For models that carry an extension file path,
 * it can first rewrite that template's XML and JSP files, then parse the XML into an extended
 * dictionary. Both loadDict overloads fetch the base dictionary from SysDataDict and pass it to
 * loadSysDictExtendModel. That method calls loadSysDictExendModelByFile, which caches each parsed
 * result in dictCacheManager. When no path is given or no XML exists, the caller gets the base
 * dictionary unchanged. dictCacheManager is used on every extension load, so it must be injected
 * first.
 */
package com.selnotix.kmss.sys.property.service.spring;

import com.selnotix.kmss.common.model.IBaseModel;
import com.selnotix.kmss.sys.config.dict.SysDataDict;
import com.selnotix.kmss.sys.config.dict.SysDictModel;
import com.selnotix.kmss.sys.metadata.dict.SysDictExtendModel;
import com.selnotix.kmss.sys.metadata.interfaces.IExtendDataModel;
import com.selnotix.kmss.sys.metadata.interfaces.ISysDictLoader;
import com.selnotix.kmss.sys.property.service.IDictCacheManager;
import com.selnotix.kmss.sys.property.service.ISysPropertyDictLoader;
import com.selnotix.kmss.sys.property.service.ISysPropertyTemplateService;
import com.selnotix.kmss.sys.property.util.DictBeanReader;
import com.selnotix.kmss.sys.property.util.FileWriterUtil;
import com.selnotix.kmss.sys.property.util.SysPropertyCache;
import com.selnotix.kmss.sys.property.util.SysPropertyCacheUtil;
import com.selnotix.kmss.util.ModelUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.apache.commons.beanutils.BeanUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SysPropertyDictLoader implements ISysDictLoader,
		ISysPropertyDictLoader {
	private static final Logger logger = LoggerFactory
			.getLogger(SysPropertyDictLoader.class);

	protected ISysPropertyTemplateService sysPropertyTemplateService;

	public void setSysPropertyTemplateService(
			ISysPropertyTemplateService sysPropertyTemplateService) {
		this.sysPropertyTemplateService = sysPropertyTemplateService;
	}

	protected IDictCacheManager dictCacheManager;

	public void setDictCacheManager(IDictCacheManager dictCacheManager) {
		this.dictCacheManager = dictCacheManager;
	}

	/**
	 * Only IExtendDataModel instances can get an extended dictionary. Any other model gets the
	 * base dictionary as it is.
	 */
	public SysDictModel loadDict(final IBaseModel model) throws Exception {
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
				ModelUtil.getModelClassName(model));
		if (model instanceof IExtendDataModel) {
			return loadSysDictExtendModel(
					((IExtendDataModel) model).getExtendFilePath(),
					sysDictModel);
		} else {
			return sysDictModel;
		}
	}

	/**
	 * 读取扩展元数据
	 */
	private SysDictModel loadSysDictExtendModel(String extendFilePath,
			SysDictModel sysDictModel) throws Exception {
		SysDictExtendModel dict = null;
		// 未指定元数据路径则直接返回默认元数据
		if (StringUtil.isNull(extendFilePath)) {
			if (logger.isDebugEnabled()) {
				logger.debug("参数extendFilePath（元数据路径）为空！");
			}
			return sysDictModel;
		}
		// 拼接jsp与xml文件路径
		String filePath = FileWriterUtil.getWebContentPath()
				+ extendFilePath;
		// Both files share one base path. For example, extendFilePath "/a/b" gives the web content
		// path plus "/a/b.jsp" and "/a/b.xml".
		File jspFile = new File(filePath + ".jsp");
		File dictFile = new File(filePath + ".xml");

		// If no template is cached for this path, nothing is regenerated and whatever XML is on
		// disk is parsed.
		SysPropertyCache.TemplateCache sysPropertyTemplate = SysPropertyCacheUtil
				.getTemplateByExtendFilePath(extendFilePath);
		long lastModified;
		if (sysPropertyTemplate != null) {
			// The template's modify time in milliseconds is the freshness bar. For example, a
			// template at 2000 and an XML file at 1500 trigger a rewrite.
			lastModified = sysPropertyTemplate.getLastModify().getTime();

			// 当jsp 文件或者xml 文件不存在，或者modify date不对，重新生成
			if (!jspFile.exists() || !dictFile.exists()
					|| jspFile.lastModified() < lastModified
					|| dictFile.lastModified() < lastModified) {
				if (logger.isDebugEnabled()) {
					logger.debug("更新jsp文件" + jspFile);
					logger.debug("更新元数据文件" + dictFile);
				}
				// All four outputs (dict, main JSP, extension JSP and PDA JSP) are rewritten even
				// when only one file is missing or stale.
				FileWriterUtil.writeDict(
						sysPropertyTemplate.getModelName(),
						sysPropertyTemplate.getTemplateId(),
						sysPropertyTemplate.getMetadata());
				FileWriterUtil.writeJsp(sysPropertyTemplate.getModelName(),
						sysPropertyTemplate.getTemplateId(),
						sysPropertyTemplate.getJspContent());
				FileWriterUtil.writeJspExt(sysPropertyTemplate.getModelName(),
						sysPropertyTemplate.getTemplateId(),
						sysPropertyTemplate.getJspContentExt());
				FileWriterUtil.writeJspPda(
						sysPropertyTemplate.getModelName(),
						sysPropertyTemplate.getTemplateId(),
						sysPropertyTemplate.getJspContentPda());
			}
		}
		// Parsing runs after any regeneration, so an uncached XML is read in its newly written
		// form.
		dict = loadSysDictExendModelByFile(dictFile, sysDictModel);
		// A null means the XML file was not found, and the caller falls back to the base
		// dictionary.
		if (dict == null) {
			return sysDictModel;
		}
		// Only the extended dictionary gets this storage bean name; the base dictionary returned
		// above is left untouched.
		dict.setExtendDaoEventBean("sysPropertyExtendStorage");
		return dict;

	}

	/**
	 * One reader is shared by every instance and thread, so each parse call locks on it.
	 */
	private static DictBeanReader xmlReader = new DictBeanReader();

	/**
	 * 读取xml并放入元数据缓存
	 */
	private SysDictExtendModel loadSysDictExendModelByFile(File file,
			SysDictModel sysDictModel) {
		// The key joins model name and file path, e.g. "com.x.Doc_/web/a/b.xml", so one file
		// reused by two models is cached twice.
		String key = sysDictModel.getModelName() + "_" + file.getPath();

		if (dictCacheManager.contains(key)) {
			if (logger.isDebugEnabled()) {
				logger.debug("使用缓存加载元数据：" + file);
			}
			return dictCacheManager.get(key);
		}
		if (!file.exists()) {
			if (logger.isDebugEnabled()) {
				logger.warn("找不到元数据文件：" + file);
			}
			return null;
		}

		SysDictExtendModel dict = null;
		try {
			// 同步调用以保证DictBeanReader解析xml时线程安全
			synchronized (xmlReader) {
				dict = xmlReader.parse(file);
			}
			// If parsing or merging fails, a RuntimeException is thrown before put, so nothing is
			// cached and the next call parses again.
			unite(dict, sysDictModel);
		} catch (Exception e) {
			logger.error("加载元数据" + file + "时发生错误", e);
			throw new RuntimeException("加载元数据" + file + "时发生错误", e);
		}
		dictCacheManager.put(key, dict);
		if (logger.isDebugEnabled()) {
			logger.debug("成功添加到元数据缓存");
		}
		return dict;
	}

	/**
	 * 将扩展元数据合并
	 */
	private SysDictExtendModel unite(SysDictExtendModel extDict,
			SysDictModel modelDict) {
		try {
			// The merge happens only when the XML declares no model name. Bean properties of the
			// base dictionary are copied onto the extension, then the base property map entries
			// and list items are added to it.
			if (StringUtil.isNull(extDict.getModelName())) {
				extDict.getPropertyMap();
				modelDict.getPropertyMap();
				BeanUtils.copyProperties(extDict, modelDict);
				extDict.getPropertyMap().putAll(modelDict.getPropertyMap());
				extDict.getPropertyList().addAll(modelDict.getPropertyList());
			}
			return extDict;
		} catch (IllegalAccessException e) {
			throw new RuntimeException("合并元数据失败", e);
		} catch (InvocationTargetException e) {
			throw new RuntimeException("合并元数据失败", e);
		}
	}

	/**
	 * This is the same flow as loadDict(model), but the base dictionary comes from an explicit
	 * model name and the extension path is always applied.
	 */
	@Override
	public SysDictModel loadDict(String extendFilePath, String fdModelName)
			throws Exception {
		SysDictModel sysDictModel = SysDataDict.getInstance().getModel(
				fdModelName);
		return loadSysDictExtendModel(extendFilePath, sysDictModel);
	}

}
