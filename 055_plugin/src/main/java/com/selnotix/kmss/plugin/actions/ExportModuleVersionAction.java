/*
 * Opens the module-version export dialog for a web project. It requires
 * WebContent/WEB-INF/KmssConfig under the project base path and checks for a newer plugin version;
 * a pending update shows the download dialog and returns early. Otherwise the export dialog is
 * sized to 27% by 25% of the screen and centred.
 */
package com.selnotix.kmss.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.selnotix.kmss.plugin.dialog.DownloadPluginDialog;
import com.selnotix.kmss.plugin.dialog.ExportModuleVersionDialog;
import com.selnotix.kmss.plugin.util.PluginCheckVersion;

import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;

public class ExportModuleVersionAction extends AnAction {
  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);
    VirtualFile selectedFile = CommonDataKeys.VIRTUAL_FILE.getData(e.getDataContext());
    String path = project.getBasePath();
    ArrayList licenseFiles = new ArrayList();
    try {
      File webcontentDir = new File(path + "/WebContent/WEB-INF/KmssConfig/");
      // The throw happens inside the try, so the outer catch replaces it with its own
      // RuntimeException and the user never sees this message or cause.
      if (!webcontentDir.exists()) {
        throw new RuntimeException("不是一个Web工程");
      } else {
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
          dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
          try {
            dialog.setVisible(true);
          } catch (Exception localException) {
          }
          // Returning from inside the try skips the export dialog below.
          return;
        }

      }
    } catch (Exception e1) {
      // Any failure in the directory or version check ends the action by propagating this
      // exception to the caller, before the dialog is built.
      throw new RuntimeException("打开窗口异常");
    }

    ExportModuleVersionDialog dialog = new ExportModuleVersionDialog();
    dialog.pack();
    dialog.setProject(project);
    dialog.setTitle("导出模块版本");
    Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包
    int screenWidth = kit.getScreenSize().width; // 获取屏幕的宽
    int screenHeight = kit.getScreenSize().height; // 获取屏幕的高
    // Size is a screen fraction truncated to int: 1920x1080 gives (int) 518.4 = 518 by (int) 270.0
    // = 270.
    dialog.setSize((int) (kit.getScreenSize().width * 0.27), (int) (kit.getScreenSize().height * 0.25));

    int windowWidth = dialog.getWidth();
    int windowHeight = dialog.getHeight();
    // Centres with the size just set: (960 - 518/2, 540 - 270/2) = (701, 405) for that same
    // screen.
    dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
    try {
      dialog.setVisible(true);
    } catch (Exception localException) {
    }
  }
}
