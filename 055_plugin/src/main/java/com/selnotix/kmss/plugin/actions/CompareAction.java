/*
 * Opens the code-merge dialog for the current project. It first requires a non-empty file
 * selection, then asks PluginCheckVersion whether a newer plugin exists. If one does, it shows the
 * download dialog and stops; otherwise it fetches the ComparatorService instance and shows a
 * CompareDialog built with the IDE path, centred on the screen.
 */
package com.selnotix.kmss.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.selnotix.kmss.plugin.dialog.CompareDialog;
import com.selnotix.kmss.plugin.dialog.DownloadPluginDialog;
import com.selnotix.kmss.plugin.service.ComparatorService;
import com.selnotix.kmss.plugin.util.FileUtil;
import com.selnotix.kmss.plugin.util.PluginCheckVersion;

import java.awt.Toolkit;

public class CompareAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);
    VirtualFile[] selectFiles = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
    // Null and empty selections are treated alike; the selected files are not used after this
    // check.
    if (selectFiles == null || selectFiles.length == 0) {
      Messages.showMessageDialog(project, "请选择项目目录！", "提示", Messages.getInformationIcon());
      return;
    }
    PluginCheckVersion checkVer = new PluginCheckVersion();
    if (checkVer.checkVersion()) {
      DownloadPluginDialog dialog = new DownloadPluginDialog(checkVer.getNewVersionName());
      dialog.pack();
      dialog.setProject(project);
      dialog.setTitle("插件有新版本，请下载更新");

      Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包
      int screenWidth = kit.getScreenSize().width; // 获取屏幕的宽
      int screenHeight = kit.getScreenSize().height; // 获取屏幕的高

      dialog.setSize(500, 200);
      // 获取Window窗体的高和宽
      int windowWidth = dialog.getWidth();
      int windowHeight = dialog.getHeight();
      // Centres using the size set just above: on a 1920x1080 screen the 500x200 dialog lands at
      // (710, 440).
      dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
      try {
        // Any exception from showing the dialog is swallowed, and the return below always follows,
        // so the compare dialog never opens in this branch.
        dialog.setVisible(true);
      } catch (Exception localException) {
      }
      return;
    }

    // The returned instance is not kept; only the call itself happens here.
    ComparatorService.getInstance();

    String ideaPath = FileUtil.getIdeaPath();
    CompareDialog dialog = new CompareDialog(ideaPath);
    dialog.pack();
    dialog.setTitle("代码合并工具");
    dialog.setProject(project);
    dialog.setSize(900, 250);
    // 获取Window窗体的高和宽
    int windowWidth = dialog.getWidth();
    int windowHeight = dialog.getHeight();
    Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包
    int screenWidth = kit.getScreenSize().width; // 获取屏幕的宽
    int screenHeight = kit.getScreenSize().height; // 获取屏幕的高
    dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
    dialog.setVisible(true);

  }
}
