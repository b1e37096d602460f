/*
 * Modal dialog that reports a newer plug-in version and downloads it into a folder the user picks.
 * The constructor builds the message label, a single-folder chooser and the download and cancel
 * buttons. onOK checks the folder, calls PluginCheckVersion.downloadPlugin with the target path
 * and reports the result. setProject supplies the project the success message is shown for; until
 * it is called, that project is null.
 */
package com.selnotix.kmss.plugin.dialog;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.selnotix.kmss.plugin.util.PluginCheckVersion;
import com.selnotix.kmss.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tells that a newer plug-in version exists and downloads it into a chosen folder.
 */
public class DownloadPluginDialog extends JDialog {

    private Project project;

    /**
     * Used both in the label and as the file name of the download.
     */
    private final String newVersionName;

    private final TextFieldWithBrowseButton storeFolder = new TextFieldWithBrowseButton();

    public DownloadPluginDialog(String newVersionName) {
        this.newVersionName = newVersionName;
        setModal(true);
        JPanel contentPane = new JPanel(new BorderLayout(5, 5));
        contentPane.add(new JLabel("插件有新版本：" + newVersionName + "，请选择保存目录下载更新"), BorderLayout.NORTH);
        storeFolder.addBrowseFolderListener(new TextBrowseFolderListener(
                FileChooserDescriptorFactory.createSingleFolderDescriptor()));
        contentPane.add(storeFolder, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("下载");
        ok.addActionListener(e -> onOK());
        JButton cancel = new JButton("取消");
        cancel.addActionListener(e -> dispose());
        buttons.add(ok);
        buttons.add(cancel);
        contentPane.add(buttons, BorderLayout.SOUTH);
        setContentPane(contentPane);
        // Makes Enter start the download.
        getRootPane().setDefaultButton(ok);
    }

    private void onOK() {
        String folder = storeFolder.getText();
        // Stops here when the text is null or empty, or when the path is not an existing
        // directory; no folder is created.
        if (StringUtil.isNull(folder) || !new File(folder).isDirectory()) {
            Messages.showErrorDialog(this, "请选择保存目录！", "提示");
            return;
        }
        try {
            // The file is named after the version inside the chosen folder. For example, folder
            // /tmp and version 1.2 give /tmp/1.2.zip.
            String storePath = new File(folder, newVersionName + ".zip").getAbsolutePath();
            if (PluginCheckVersion.downloadPlugin(storePath)) {
                // Only a successful download closes the dialog. When the download returns false or
                // throws, the dialog stays open so the user can retry or choose another folder.
                Messages.showMessageDialog(project, "下载完成：" + storePath + "，请在插件管理中安装。", "提示", Messages.getInformationIcon());
                dispose();
            } else {
                Messages.showErrorDialog(this, "下载失败！", "提示");
            }
        } catch (Exception e) {
            Messages.showErrorDialog(this, "下载失败：" + e.getMessage(), "提示");
        }
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
