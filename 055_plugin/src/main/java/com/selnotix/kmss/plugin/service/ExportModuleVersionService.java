/*
 * Exports the version entries of every module description found under the project's KmssConfig
 * folder into one text file, svn.version, in a user-chosen directory. The service is persisted to
 * kmss_svn_config.xml, so outPath, the export directory, survives restarts, while the transient
 * project does not. Callers must set the project through setProject and have outPath set before
 * calling doOutPut. doOutPut scans the folder, builds the text, asks before replacing an existing
 * file, writes the file and shows a completion dialog.
 */
package com.selnotix.kmss.plugin.service;

import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Transient;
import com.selnotix.kmss.util.version.Description;
import com.selnotix.kmss.util.version.Module;
import com.selnotix.kmss.util.version.VersionXMLUtil;
import com.selnotix.kmss.plugin.util.FileUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

@State(name = "svnConfig", storages = { @Storage(file = "$APP_CONFIG$/kmss_svn_config.xml") })
public class ExportModuleVersionService
        implements PersistentStateComponent<ExportModuleVersionService> {

    private static final Logger LOGGER = LogManager
            .getLogger(ExportModuleVersionService.class);

    /**
     * 导出模块版本文件路径
     */
    public String outPath;

    // Used both for the base path that doOutPut scans and as the parent of every dialog it shows.
    @Transient
    private Project project;

    public Project getProject() {
        return project;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public static ExportModuleVersionService getInstance() {
        return ServiceManager.getService(ExportModuleVersionService.class);
    }

    @Override
    @Nullable
    public ExportModuleVersionService getState() {
        return this;
    }

    @Override
    public void loadState(ExportModuleVersionService config) {
        XmlSerializerUtil.copyBean(config, this);
    }

    public boolean doOutPut() throws Exception {
        String path = project.getBasePath() + "/WebContent/WEB-INF/KmssConfig/";
        File files[] = FileUtil.searchFiles(path, "description.xml");
        Description des;
        Module module;
        StringBuffer sb = new StringBuffer();
        // When no description file exists, the method logs an error and returns true without
        // writing anything or prompting.
        if (files == null || files.length <= 0) {
            LOGGER.error("没有找到版本信息！");
            return true;
        } else {
            for (File file : files) {
                String desFilePath = file.getPath();
                des = VersionXMLUtil.getInstance(desFilePath).getDescriprion();
                // Files whose description or module section cannot be read are skipped, so the
                // output holds one line per readable module.
                if (des == null) {
                    LOGGER.debug("获取description.xml文件：" + desFilePath + "版本信息为空");
                    continue;
                }
                module = des.getModule();
                if (module == null) {
                    LOGGER.warn("description.xml文件" + desFilePath
                            + "没有找到版本模块信息!");
                    continue;
                }
                // Lines are joined with CRLF, and no separator follows the last line.
                if (sb.length() != 0) {
                    sb.append("\r\n");
                }
                // Each line is the module path, plus _parallelVersion when one is present, then
                // the baseline, serial number and custom flag, separated by pipes. Missing values
                // become empty, except the serial number, which becomes 0. Example: path km/doc,
                // parallel version 2, no baseline or serial number, and custom flag true gives
                // km/doc_2||0|true.
                sb.append(module.getModulePath())
                        .append(StringUtil
                                .isNotNull(module.getParallelVersion())
                                        ? "_" + module.getParallelVersion()
                                        : "")
                        .append("|")
                        .append(module.getBaseline() != null
                                ? module.getBaseline()
                                : "")
                        .append("|")
                        .append(module.getSerialNum() != null
                                ? module.getSerialNum()
                                : "0")
                        .append("|")
                        .append(module.getIsCustom() != null
                                ? module.getIsCustom()
                                : "");
            }
        }

        // A separator is added only when outPath lacks a trailing one, so both dir and dir/ give
        // dir/svn.version.
        String filePath = outPath.endsWith(File.separator)
                ? outPath + "svn.version"
                : outPath + File.separator + "svn.version";
        File file = new File(filePath);
        if (file.exists()) {
            int ok = Messages.showOkCancelDialog(this.project,
                    file.getName() + "已经存在，你确认要替换这个文件吗？", "关闭",
                    "是", "否",
                    null);
            // 0 is the first button, 是. Cancelling or choosing 否 leaves the existing file
            // untouched and returns false.
            if (ok != 0) {
                return false;
            }
        } else {
            // A path with no parent directory is rejected with an error dialog; otherwise any
            // missing directories are created before writing.
            File parent = file.getParentFile();
            if (parent == null) {
                Messages.showErrorDialog(this.project, "文件路径不正确！", "警告");
                return false;
            }
            if (!parent.exists()) {
                parent.mkdirs();
            }
        }

        FileUtil.writeFile(file, sb.toString());
        Messages.showMessageDialog(this.project, "导出模块版本完成。", "提示。", Messages.getInformationIcon());

        // A backslash separator indicates Windows, where the export folder is then opened in
        // Explorer; on other systems this step is skipped.
        if (File.separator.contains("\\")) {
            String cmd = "explorer.exe \"" + outPath + "\"";
            Runtime.getRuntime().exec(cmd);
        }
        return true;
    }
}
