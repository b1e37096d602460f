/*
 * Loads the form configuration once and keeps it as a tree of models. The root is read with
 * Betwixt from the default XML under the config path, or is left empty if that file is absent.
 * Each xform.xml found under the web content path becomes a child model, keyed in the root by its
 * model name. Per-model lookups return the root's entries first, followed by those of the named
 * child.
 */
package com.selnotix.kmss.sys.xform.base.config;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.betwixt.io.BeanReader;

public class ConfigModel {
	private static final String defaultFilePath = "/sys/xform/xform.xml";
	private static ConfigModel config = null;

	/**
	 * Synchronized lazy load: if any parse fails, the exception is wrapped in a RuntimeException
	 * and config stays null, so the next call tries the whole load again.
	 */
	public final static synchronized ConfigModel getInstance() {
		if (config == null) {
			try {
				BeanReader xmlReader = new BeanReader();
				xmlReader.registerBeanClass(ConfigModel.class);
				String basePath = ConfigLocationsUtil.getKmssConfigPath();
				String contentPath = ConfigLocationsUtil.getWebContentPath();
				File defaultFile = new File(basePath + defaultFilePath);
				ConfigModel root;
				if (defaultFile.exists()) {
					root = (ConfigModel) xmlReader.parse(defaultFile);
				} else {
					root = new ConfigModel();
				}
				String[] configFiles;
				configFiles = ConfigLocationsUtil.getConfigLocationArray(
						contentPath, "xform.xml");
				for (int i = 0; i < configFiles.length; i++) {
					String filePath = contentPath + configFiles[i];
					// indexOf returns -1 for a path without the default path, so that path is
					// parsed; a path that contains it after the first character is skipped.
					if (filePath.indexOf(defaultFilePath) <= 0) {
						ConfigModel cm = (ConfigModel) xmlReader
								.parse(filePath);
						cm.setFilePath(filePath);
						root.addModel(cm);
					}
				}
				config = root;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
		return config;
	}

	/**
	 * Set only on child models; the root keeps null.
	 */
	private String filePath = null;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	private final Map<String, ConfigModel> models = new HashMap<String, ConfigModel>();

	/**
	 * Key under which the parent's addModel stores this model.
	 */
	private String modelName;

	public Map<String, ConfigModel> getModels() {
		return models;
	}

	public ConfigModel getModel(String modelName) {
		return models.get(modelName);
	}

	/**
	 * Keyed by model name, so a later file with the same name replaces the earlier one in the map.
	 */
	public void addModel(ConfigModel model) {
		models.put(model.getModelName(), model);
	}

	public String getModelName() {
		return modelName;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	private final List<DataEvent> dataEvents = new ArrayList<DataEvent>();

	public List<DataEvent> getDataEvents() {
		return dataEvents;
	}

	/**
	 * Builds a new list on each call: the root's events, then the named child's. A null or blank
	 * name, or an unknown one, yields only the root's events.
	 */
	public List<DataEvent> getDataEvents(String modelName) {
		List<DataEvent> rtn = new ArrayList<DataEvent>();
		rtn.addAll(getDataEvents());
		if (StringUtil.isNotNull(modelName)) {
			ConfigModel cm = getModel(modelName);
			if (cm != null) {
				rtn.addAll(cm.getDataEvents());
			}
		}
		return rtn;
	}

	public void addDataEvent(DataEvent dataEvent) {
		dataEvents.add(dataEvent);
	}

	private final List<FormPage> formPages = new ArrayList<FormPage>();

	public List<FormPage> getFormPages() {
		return formPages;
	}

	/**
	 * Works the same way as getDataEvents(String), merging root pages with the child model's
	 * pages.
	 */
	public List<FormPage> getFormPages(String modelName) {
		List<FormPage> rtn = new ArrayList<FormPage>();
		rtn.addAll(getFormPages());
		if (StringUtil.isNotNull(modelName)) {
			ConfigModel cm = getModel(modelName);
			if (cm != null) {
				rtn.addAll(cm.getFormPages());
			}
		}
		return rtn;
	}

	public void addFormPage(FormPage page) {
		formPages.add(page);
	}

	public static void main(String args[]) throws Exception {
	}
}
