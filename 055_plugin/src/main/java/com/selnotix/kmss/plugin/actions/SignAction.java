/*
 * Opens the release-signing parameter dialog for the selected files. It requires a non-empty
 * selection and the WebContent/WEB-INF/KmssConfig directory, shows the download dialog instead
 * when a plugin update is pending, and otherwise fills a SignDialog with defaults. Defaults come
 * from the SignService singleton, with fixed fallbacks when it is null, plus a repository address
 * found by trying several project sources in turn and the selection rendered as project-relative
 * paths.
 */
package com.selnotix.kmss.plugin.actions;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.PlatformDataKeys;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.selnotix.kmss.plugin.dialog.DownloadPluginDialog;
import com.selnotix.kmss.plugin.dialog.SignDialog;
import com.selnotix.kmss.plugin.service.SignService;
import com.selnotix.kmss.plugin.util.GitUtil;
import com.selnotix.kmss.plugin.util.PluginCheckVersion;
import com.selnotix.kmss.util.StringUtil;

import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.sanselan.util.IOUtils;

public class SignAction extends AnAction {
  @SuppressWarnings("deprecation")
  @Override
  public void actionPerformed(AnActionEvent e) {
    Project project = e.getData(PlatformDataKeys.PROJECT);

    VirtualFile[] selectFiles = PlatformDataKeys.VIRTUAL_FILE_ARRAY.getData(e.getDataContext());
    // The selection is checked before the project directory, so an empty selection gets its own
    // message.
    if (selectFiles == null || selectFiles.length == 0) {
      Messages.showMessageDialog(project, "请选择需要签名的文件或文件夹！", "提示", Messages.getInformationIcon());
      return;
    }

    // Only existence is tested, so any entry at that path passes.
    File webcontentDir = new File(project.getBasePath() + "/WebContent/WEB-INF/KmssConfig/");
    if (!webcontentDir.exists()) {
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
      // Returning here keeps the signing dialog closed while an update is pending.
      return;
    }

    SignDialog dialog = new SignDialog();
    dialog.pack();
    dialog.setTitle("发版签名参数设置");
    // initField gets a new map built from the current selection each time the action runs.
    dialog.initField(loadDefaultParams(project, selectFiles));
    dialog.setProject(project);
    dialog.setSize(700, 550);
    // 获取Window窗体的高和宽
    int windowWidth = dialog.getWidth();
    int windowHeight = dialog.getHeight();
    Toolkit kit = Toolkit.getDefaultToolkit(); // 定义工具包
    int screenWidth = kit.getScreenSize().width; // 获取屏幕的宽
    int screenHeight = kit.getScreenSize().height; // 获取屏幕的高

    // Centred with the 700x550 size: on 1920x1080 it lands at (610, 265).
    dialog.setLocation(screenWidth / 2 - windowWidth / 2, screenHeight / 2 - windowHeight / 2);

    dialog.setVisible(true);
  }

  /**
   * Builds the map passed to SignDialog.initField. Each stored setting falls back to a literal
   * when SignService is null: empty strings for credentials and output directory, "true" for
   * isSign, false for rememberPass, and "none", "files" and "normal" for packType, scope and
   * signType. The raw VirtualFile array is stored next to its display string, so the values are of
   * mixed types.
   */
  @SuppressWarnings({ "rawtypes", "deprecation" })
  private Map<String, Object> loadDefaultParams(Project project, VirtualFile[] selectFiles) {
    Map<String, Object> defaultParamStorer = new HashMap<String, Object>();
    SignService sign = SignService.getInstance();
    defaultParamStorer.put("username", sign == null ? "" : sign.getUsername());
    defaultParamStorer.put("password", sign == null ? "" : sign.getPassword());
    defaultParamStorer.put("svnAddr", findSvnAddr(project));
    defaultParamStorer.put("outputDir", sign == null ? "" : sign.getSignFileOutputDir());
    defaultParamStorer.put("isSign", sign == null ? "true" : sign.isNeedSign());
    defaultParamStorer.put("selectFiles", selectFiles);
    defaultParamStorer.put("selectFileShowName", resolveToFileNames(project, selectFiles));
    defaultParamStorer.put("rememberPass", sign == null ? false : sign.isRememberPass());
    defaultParamStorer.put("packType", sign == null ? "none" : sign.getPackType());
    defaultParamStorer.put("scope", sign == null ? "files" : sign.getScope());
    defaultParamStorer.put("signType", sign == null ? "normal" : sign.getSignType());
    return defaultParamStorer;
  }

  /**
   * Builds one line per selected file: "/" plus the project name plus the path with the base path
   * cut off, ending in CRLF. With base /home/u/ekp, project ekp and file /home/u/ekp/src/A.java,
   * the line is "/ekp/src/A.java\r\n". A path that does not contain the base path is appended
   * whole after the project name, and an empty selection yields an empty string.
   */
  private String resolveToFileNames(Project project, VirtualFile[] selectFiles) {
    StringBuilder showName = new StringBuilder();
    List<String> paths = new ArrayList<String>();
    String basePath = project.getBasePath();
    if (selectFiles != null && selectFiles.length > 0) {
      for (VirtualFile selectFile : selectFiles) {
        String path = selectFile.getPath();
        if (path.indexOf(basePath) != -1) {
          path = path.substring(basePath.length());
        }
        paths.add("/" + project.getName() + path + "\r\n");
      }
    }
    if (!paths.isEmpty()) {
      for (Iterator localIterator = paths.iterator(); localIterator.hasNext();) {
        String path = (String) localIterator.next();
        showName.append(path);
      }
    }
    return showName.toString();
  }

  /**
   * Tries sources in order until one gives a non-empty address: the svnAddr key of the JSON file
   * .kmss_plugin in the base path, the first matching URL line of .svn/entries, GitUtil's URL for
   * the base path, and finally the project's stored svnAddr property. Returns whatever the last
   * step tried yields, which can be null when that property is unset.
   */
  private Object findSvnAddr(Project project) {
    String svnAddr = "";
    try {
      if (StringUtils.isEmpty(svnAddr)) {
        File file = new File(project.getBasePath(), ".kmss_plugin");
        if (file.exists()) {
          try {
            byte[] fileBytes = IOUtils.getFileBytes(file);
            JSONObject svnPluginJsonInfo = JSONObject.fromObject(new String(fileBytes, "UTF-8"));
            // A parse failure or a non-string value is caught and resets the address to empty, so
            // the next source is tried.
            svnAddr = (String) svnPluginJsonInfo.get("svnAddr");
          } catch (Exception jsonException) {
            svnAddr = "";
          }
        }
      }

      if (StringUtils.isEmpty(svnAddr)) {
        File file = new File(project.getBasePath(), ".svn/entries");
        if (file.exists()) {
          if (file.isFile()) {
            BufferedReader reader = null;
            JSONObject svnPluginJsonInfo = null;
            try {
              reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)));
              String linecontent = null;
              // Reads lines until the first one that, after trimming, starts with the fixed
              // repository prefix.
              while ((linecontent = reader.readLine()) != null) {
                linecontent = linecontent.trim();
                if (linecontent.startsWith("http://svn.vendor.example/")) {
                  // Keeps the prefix, then appends the next two path segments, so prefix + "a/b/c"
                  // yields prefix + "a/b". A line with no slash after its first segment is
                  // skipped, and a line with only two segments keeps both.
                  String tmp = linecontent.substring(0, "http://svn.vendor.example/".length());
                  linecontent = linecontent.substring("http://svn.vendor.example/".length());
                  int index = linecontent.indexOf("/");
                  if (index == -1) {
                    continue;
                  }
                  tmp += linecontent.substring(0, index + 1);
                  linecontent = linecontent.substring(index + 1);
                  index = linecontent.indexOf("/");
                  if (index == -1) {
                    tmp += linecontent;
                  } else {
                    tmp += linecontent.substring(0, index);
                  }
                  svnAddr = tmp;
                  // Stops at the first match, so later lines are not read.
                  break;
                }
              }
            } finally {
              // Closing in finally releases the file even when reading throws; that exception is
              // then swallowed by the outer catch.
              if (reader != null) {
                reader.close();
              }
            }
          }
        }
      }

      if (StringUtils.isEmpty(svnAddr)) {
        // Reached only when neither SVN source gave an address.
        svnAddr = GitUtil.getGitUrl(project.getBasePath());
      }
    } catch (Exception localException) {
    }
    // This check sits outside the try, so this last fallback still runs after an exception in any
    // earlier step, reading the value stored under svnAddr in the project's PropertiesComponent.
    if (StringUtil.isNull(svnAddr)) {
      PropertiesComponent of = PropertiesComponent.getInstance(project);
      svnAddr = of.getValue("svnAddr");
    }
    return svnAddr;
  }
}
