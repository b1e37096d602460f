/*
 * Modal dialog that asks for an output folder and hands the export to the shared
 * ExportModuleVersionService instance. The constructor pre-fills the field from the service's
 * outPath, which the last export left there. onOK writes the project and the folder into that same
 * instance and then calls doOutPut. setProject must be called before the export button is pressed,
 * because onOK passes the project on as it is.
 */
package com.selnotix.kmss.plugin.dialog;

import com.intellij.openapi.fileChooser.FileChooserDescriptorFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.ui.TextBrowseFolderListener;
import com.intellij.openapi.ui.TextFieldWithBrowseButton;
import com.selnotix.kmss.plugin.service.ExportModuleVersionService;
import com.selnotix.kmss.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Asks for the output folder and exports the project's module versions into it (svn.version).
 * The folder is remembered in ExportModuleVersionService.
 */
public class ExportModuleVersionDialog extends JDialog {
    private static final Logger LOGGER = LogManager.getLogger(ExportModuleVersionDialog.class);

    private Project project;

    private final TextFieldWithBrowseButton outPath = new TextFieldWithBrowseButton();

    public ExportModuleVersionDialog() {
        setModal(true);
        JPanel contentPane = new JPanel(new BorderLayout(5, 5));
        contentPane.add(new JLabel("导出目录："), BorderLayout.WEST);
        outPath.addBrowseFolderListener(new TextBrowseFolderListener(
                FileChooserDescriptorFactory.createSingleFolderDescriptor()));
        // The prefill is skipped when getInstance returns null or no earlier path is stored.
        ExportModuleVersionService service = ExportModuleVersionService.getInstance();
        if (service != null && service.outPath != null) {
            outPath.setText(service.outPath);
        }
        contentPane.add(outPath, BorderLayout.CENTER);
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton ok = new JButton("导出");
        ok.addActionListener(e -> onOK());
        JButton cancel = new JButton("取消");
        cancel.addActionListener(e -> dispose());
        buttons.add(ok);
        buttons.add(cancel);
        contentPane.add(buttons, BorderLayout.SOUTH);
        setContentPane(contentPane);
        getRootPane().setDefaultButton(ok);
    }

    private void onOK() {
        // Only emptiness is checked here; whether the path is an existing folder is not checked.
        if (StringUtil.isNull(outPath.getText())) {
            Messages.showErrorDialog(this, "请选择导出目录！", "提示");
            return;
        }
        ExportModuleVersionService service = ExportModuleVersionService.getInstance();
        service.setProject(project);
        // The path is stored before the export, so the next dialog shows it even if this export
        // fails.
        service.outPath = outPath.getText();
        try {
            // The dialog closes only when doOutPut returns true. When it returns false, the dialog
            // stays open and this method shows no message.
            if (service.doOutPut()) {
                dispose();
            }
        } catch (Exception e) {
            // The exception is logged with its stack trace and its message is shown, and the
            // dialog stays open.
            LOGGER.error("导出模块版本出错", e);
            Messages.showErrorDialog(this, "导出模块版本出错：" + e.getMessage(), "提示");
        }
    }

    public void setProject(Project project) {
        this.project = project;
    }
}
