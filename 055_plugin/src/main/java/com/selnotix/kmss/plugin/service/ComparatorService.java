/*
 * Applies the user's per-file merge choices from table rows to a comparator's modules, then runs
 * the comparator's action and reports progress on a Swing status label. The service is persisted
 * to kmss_dev_config.xml: getState hands the instance itself to the platform, loadState copies
 * saved values back in, and fields marked transient are left out of the file. Callers set the
 * status label first and then call doChangedFilesInfo, which walks each module and updates the
 * files of selected modules from matching rows.
 */
package com.selnotix.kmss.plugin.service;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Transient;
import com.selnotix.kmss.plugin.model.ComparatorEkp;
import com.selnotix.kmss.plugin.model.CompareFile;
import com.selnotix.kmss.plugin.model.CompareModule;
import com.selnotix.kmss.util.StringUtil;

import java.awt.Color;
import java.util.Map;

import javax.swing.JLabel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * 差量文件服务处理类
 * 
 * @Package com.selnotix.kmss.plugin.service
 */
@State(name = "devConfig", storages = { @Storage(file = "$APP_CONFIG$/kmss_dev_config.xml") })
public class ComparatorService
		implements PersistentStateComponent<ComparatorService> {

	private static final Logger LOGGER = LogManager
			.getLogger(ComparatorService.class);

	@Transient
	public String ideaPath;

	@Transient
	public String idPath;

	// Set through setStatusJLabel before merging, because every status message is written to this
	// label.
	private JLabel statusJLabel;

	@Transient
	private Project project;

	@Transient
	private String projectPath;

	public String getIdeaPath() {
		return ideaPath;
	}

	public void setIdeaPath(String ideaPath) {
		this.ideaPath = ideaPath;
	}

	public void setIdPath(String idPath) {
		this.idPath = idPath;
	}

	public void setStatusJLabel(JLabel statusJLabel) {
		this.statusJLabel = statusJLabel;
	}

	// Returns the platform-managed instance, so the state loaded from the config file is the same
	// one every caller sees.
	public static ComparatorService getInstance() {
		return ServiceManager.getService(ComparatorService.class);
	}

	@Override
	@Nullable
	public ComparatorService getState() {
		return this;
	}

	@Override
	public void loadState(ComparatorService config) {
		XmlSerializerUtil.copyBean(config, this);
	}

	/**
	 * 执行文件差量操作
	 * 
	 * @param data
	 *            界面数据
	 * @param comparatorEkp
	 *            比较器Service
	 * @return 提示标识
	 * @throws Exception 执行异常
	 */
	public boolean doChangedFilesInfo(Object[][] data,
			ComparatorEkp comparatorEkp) throws Exception {
		Map<String, CompareModule> modules = comparatorEkp.getModuleMap();
		boolean hasAddModule = false;
		for (String key : modules.keySet()) {
			CompareModule moduleInfo = modules.get(key);
			// 3 表示新增模块
			if (moduleInfo.getResult() == 3) {
				hasAddModule = true;
			}
			if (!moduleInfo.isSelected()) {
				continue;
			}
			updateStatusJLabel("正在合并处理: " + moduleInfo.getTitle() + "("
					+ moduleInfo.getKey() + ")...");
			if (data == null || data.length == 0) {
				continue;
			}
			Map<String, CompareFile> fileMap = moduleInfo.getFileMap();
			// Each row is read by column: column 1 is the module key, column 2 the file key and
			// column 4 the chosen action label. Rows for other modules, and files this module does
			// not know, are skipped. Example: a row whose module key equals key, with a file in
			// fileMap and the label 覆盖, sets that file's action to 2. Any other label leaves the
			// action unchanged.
			for (Object[] rowObj : data) {
				String moduleKey = (String) rowObj[1];
				String fileKey = (String) rowObj[2];
				String doKey = (String) rowObj[4];
				if (!key.equals(moduleKey)) {
					continue;
				}
				updateStatusJLabel("正在合并处理：" + fileKey + "...");
				if (!fileMap.containsKey(fileKey)) {
					continue;
				}
				CompareFile compareFile = fileMap.get(fileKey);
				if (doKey.equals("　")) {
					compareFile.setAction(0);
				}
				if (doKey.equals("保留")) {
					compareFile.setAction(1);
				}
				if (doKey.equals("覆盖")) {
					compareFile.setAction(2);
				}
			}
		}
		// With empty data and no new module, nothing is applied and false is returned; otherwise
		// doAction runs even if no row matched.
		if ((data != null && data.length != 0) || hasAddModule) {
			comparatorEkp.doAction();
			return true;
		}
		return false;
	}

	/**
	 * 状态显示
	 * 
	 * @param msg
	 *            状态信息
	 * @param color
	 *            状态色彩
	 */
	void updateStatusJLabel(String msg, Color color) {
		// A null or empty message clears the label, and a null color falls back to cyan. Any
		// exception, such as one from an unset label, is dropped so a failed status update never
		// stops the merge.
		try {
			if (StringUtil.isNotNull(msg)) {
				statusJLabel.setText(msg);
			} else {
				statusJLabel.setText("");
			}
			if (color == null) {
				statusJLabel.setForeground(Color.CYAN);
			} else {
				statusJLabel.setForeground(color);
			}
		} catch (Exception e) {
			// 忽略状态栏更新异常
		}
	}

	void updateStatusJLabel(String msg) {
		updateStatusJLabel(msg, null);
	}

}
