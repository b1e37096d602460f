/*
 * Lets a user fetch a temporary license for the current web project. It verifies that
 * WebContent/WEB-INF/KmssConfig exists, offers a plugin update if one is pending, then collects
 * the base names of the .license files in that directory. The saved username, password and
 * remember-password flag from SignService seed a LicenseConfigDialog together with those names and
 * the project path.
 */
package com.selnotix.kmss.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.selnotix.kmss.plugin.dialog.DownloadPluginDialog;
import com.selnotix.kmss.plugin.dialog.LicenseConfigDialog;
import com.selnotix.kmss.plugin.service.SignService;
import com.selnotix.kmss.plugin.util.PluginCheckVersion;

import java.awt.Toolkit;
import java.io.File;
import java.util.ArrayList;

public class LicenseDownloadAction extends AnAction {

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);
    VirtualFile selectedFile = CommonDataKeys.VIRTUAL_FILE.getData(e.getDataContext());
    String path = project.getBasePath();
    ArrayList licenseFiles = new ArrayList();
    try {
      File webcontentDir = new File(project.getBasePath() + "/WebContent/WEB-INF/KmssConfig/");
      if (!webcontentDir.exists()) {
        // This case shows its own message and returns directly, so it never reaches the generic
        // message in the catch below.
        Messages.showMessageDialog(project, "不是有效的Web工程：当前项目根目录下没有找到WebContent目录，请检查。", "提示", Messages.getInformationIcon());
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
        dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
        try {
          dialog.setVisible(true);
        } catch (Exception localException) {
        }
        // Returning inside the try skips the license scan and the license dialog.
        return;
      }
      // listFiles yields null for a directory it cannot read; iterating that throws, and the catch
      // below reports it as no license files found.
      File[] files = webcontentDir.listFiles();
      for (File f : files) {
        if (f.isFile()) {
          String fileName = f.getName();
          // Names starting with a dot are skipped even when they end in .license.
          if ((!fileName.startsWith(".")) && (fileName.endsWith(".license"))) {
            // Keeps the name up to its first dot, so "demo.v2.license" is listed as "demo".
            licenseFiles.add(fileName.substring(0, fileName.indexOf(".")));
          }
        }
      }
      if (licenseFiles.isEmpty()) {
        // An empty list is turned into an exception so it shares the catch path and message with
        // every other scan failure.
        throw new RuntimeException("没找到license文件");
      }
    } catch (Exception e1) {
      // Every failure in the block, the empty list included, shows the same prompt and aborts the
      // action.
      showPleaseChooseFile(project);
      return;
    }
    // The stored credentials and remember flag pre-fill the dialog.
    String username = SignService.getInstance().getUsername();
    String password = SignService.getInstance().getPassword();
    boolean rememberPass = SignService.getInstance().isRememberPass();
    LicenseConfigDialog dialog = new LicenseConfigDialog(licenseFiles, username, password, rememberPass);
    dialog.pack();
    dialog.setProject(project);
    dialog.setTitle("临时License下载");
    // Passes the base path read before the checks, not the selected file.
    dialog.setProjectPath(path);
    Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包
    int screenWidth = kit.getScreenSize().width; // 获取屏幕的宽
    int screenHeight = kit.getScreenSize().height; // 获取屏幕的高
    // Same screen-fraction sizing as the export dialog: 1920x1080 gives 518x270.
    dialog.setSize((int) (kit.getScreenSize().width * 0.27), (int) (kit.getScreenSize().height * 0.25));

    int windowWidth = dialog.getWidth();
    int windowHeight = dialog.getHeight();
    dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
    dialog.setVisible(true);
  }

  public void showPleaseChooseFile(Project project) {
    Messages.showMessageDialog(project, "在选定的工程目录下找不到license文件，请重新选择!", "提示", Messages.getInformationIcon());
  }
}
