/*
 * Opens the machine-registration dialog. The description comes from SignService when set,
 * otherwise from the local host name, otherwise empty. A pending plugin update shows the download
 * dialog instead; else the stored username, password and remember flag, with the description,
 * pre-fill a 500x300 RegisterMachineDialog centred on the screen.
 */
package com.selnotix.kmss.plugin.actions;

import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.selnotix.kmss.plugin.dialog.DownloadPluginDialog;
import com.selnotix.kmss.plugin.dialog.RegisterMachineDialog;
import com.selnotix.kmss.plugin.service.SignService;
import com.selnotix.kmss.plugin.util.PluginCheckVersion;

import java.awt.Toolkit;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.apache.commons.lang.StringUtils;

public class RegisterMachineAction extends AnAction {

  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);
    SignService sign = SignService.getInstance();
    // A null service gives an empty description, which then falls through to the host-name lookup.
    String description = sign == null ? "" : sign.getDescription();
    if (StringUtils.isEmpty(description)) {
      try {
        // getLocalHost fails when the host name cannot be resolved; the description then stays
        // empty instead of aborting the action.
        description = InetAddress.getLocalHost().getHostName();
      } catch (UnknownHostException e1) {
        description = "";
      }
    }
    PluginCheckVersion checkVer = new PluginCheckVersion();
    // The version check runs after the description lookup, so the host-name call happens even when
    // the update dialog ends the action.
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
      return;
    }
		/* 获取用户基本信息 */
    String username = sign == null ? "" : sign.getUsername();
    // Each credential falls back to an empty string, and the flag to false, when SignService is
    // unavailable.
    String password = sign == null ? "" : sign.getPassword();
    boolean rememberPass = sign == null ? false : sign.isRememberPass();

    RegisterMachineDialog dialog = new RegisterMachineDialog(username, password, rememberPass, description);
    dialog.pack();
    dialog.setTitle("本机信息注册");
    dialog.setProject(project);
    dialog.setSize(500, 300);
    // 获取Window窗体的高和宽
    int windowWidth = dialog.getWidth();
    int windowHeight = dialog.getHeight();
    Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包
    int screenWidth = kit.getScreenSize().width; // 获取屏幕的宽
    int screenHeight = kit.getScreenSize().height; // 获取屏幕的高

    // Centres the 500x300 dialog: on a 1280x800 screen it lands at (390, 250).
    dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);
    dialog.setVisible(true);
  }
}
