/*
 * Holds the signing dialog's settings, persisted as application-level state, and runs the sign
 * workflow for an IntelliJ project. A caller first sets the project, project path, status label
 * and selected files. It then calls checkSvnFile, which hands off to checkGitFile when svnAddr is
 * not recognised as an SVN address. Either check maps the selection into toSignFiles (paths
 * relative to WebContent), works out the affected modules, and confirms that the selected code is
 * committed. sign() then packs the credentials and options into JSON and runs a SignJob on the
 * selected paths. downloadLicense and register send the credentials to a SignTool. Every outcome
 * and failure is reported through dialogMessage and the status label, both of which are shared by
 * all these methods.
 */
package com.selnotix.kmss.plugin.service;

import com.intellij.ide.util.PropertiesComponent;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.components.PersistentStateComponent;
import com.intellij.openapi.components.ServiceManager;
import com.intellij.openapi.components.State;
import com.intellij.openapi.components.Storage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.util.xmlb.XmlSerializerUtil;
import com.intellij.util.xmlb.annotations.Transient;
import com.selnotix.kmss.plugin.sign.SignJob;
import com.selnotix.kmss.plugin.sign.SignTool;
import com.selnotix.kmss.plugin.sign.SignToolFactory;
import com.selnotix.kmss.plugin.util.GitUtil;
import com.selnotix.kmss.plugin.util.ProdQualitySignParameter;
import com.selnotix.kmss.plugin.util.SignRestServiceUtil;
import com.selnotix.kmss.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipOutputStream;

import javax.swing.Icon;
import javax.swing.JLabel;

import net.sf.json.JSONObject;

import org.apache.commons.net.util.Base64;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.sanselan.util.IOUtils;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.internal.io.svn.SVNRepositoryFactoryImpl;
import org.tmatesoft.svn.core.internal.wc.DefaultSVNOptions;
import org.tmatesoft.svn.core.wc.SVNClientManager;
import org.tmatesoft.svn.core.wc.SVNWCUtil;

@State(name = "svnConfig", storages = { @Storage(file = "$APP_CONFIG$/kmss_svn_config.xml") })
public class SignService implements PersistentStateComponent<SignService> {
    @Transient
	private static final Logger LOGGER = LogManager.getLogger(SignService.class);
    
    private int statusCode;
    
    // Text of the last outcome of sign, checkSvnFile or checkGitFile. Every failure path sets it
    // before returning, and for sign it is the only result, since that method returns nothing.
    public String dialogMessage;

    public String username;

    // Sent as-is in the license and register requests, but trimmed in sign. getPassword returns ""
    // instead of null.
    public String password;

    public String license;//License类型
    
    public String description;

    public boolean rememberPass;

    public String needSign;//是否签名

    // Repository address. isSvnAddress uses it to choose between the SVN and Git checks,
    // checkGitFile compares it with the Git remote URL, and sign passes it on for the special sign
    // type. The "svnAddr" sent in sign's JSON instead comes from the project's
    // PropertiesComponent.
    public String svnAddr;//签名的SVN路径

    // Sent unchanged as the "zip" entry of the sign request.
    public String packType;//文件打包的压缩类型

    // sign maps it by substring to all, selected or module. buildToSignFiles and checkGitFile
    // compare it with equals, so values should be exactly project, module or files.
    public String scope;//签名范围  project------项目级别  module------模块级别  files------文件级别

    // Receives progress text; each setText replaces the previous text. It is used without null
    // checks in checkSvnFile, checkGitFile and the build helpers, so it must be set before they
    // run.
    private JLabel statusJLabel;//状态展示的控件
    
    // Only the value "special" matters: it makes sign report the sign count afterwards.
    @Transient
    private String signType;
    
    @Transient
    private Project project;
    
    // Base for the license target file, and the directory passed to GitUtil.hasNewCommit.
    @Transient
    private String projectPath;
    
    // Sent as "output" in the sign request. buildOutput creates this directory when it is missing.
    public String signFileOutputDir;

    
    // Files and directories chosen in the IDE. resolveToFileNames and buildToSignFiles read it, so
    // it must be set before sign or the checks run.
    @Transient
    private VirtualFile[] selectFiles ;//图形选择的项目目录

    
    // Returns "" for null, so callers can compare the address without null checks.
    public String getSvnAddr() {
    	return svnAddr==null?"":svnAddr;
    }
    
    public void setSvnAddr(String svnAddr) {
		this.svnAddr = svnAddr;
	}
	
    
    public JLabel getStatusJLabel() {
		return statusJLabel;
	}

	public void setStatusJLabel(JLabel statusJLabel) {
		this.statusJLabel = statusJLabel;
	}
	
	// Under WEB-INF/KmssConfig, a directory counts as a module when at least one of these files
	// exists in it (see findModules).
	@Transient
    private static final String[] CFGFILES = new String[]{ "design.xml","plugin.xml","spring.xml","struts.xml","hibernate.xml" };
    // Together with signFileDirs, used by needSign: a file qualifies when its extension is in this
    // list, matched case-insensitively.
    @Transient
    private String[] signFileExtNames = new String[]{ ".xml", ".class", ".jar" };
    // Directories relative to the WebContent folder. needSign only accepts files below one of
    // these.
    @Transient
    private String[] signFileDirs = new String[]{ "/WEB-INF/classes/",
                                               "/WEB-INF/KmssConfig/",
                                               "/WEB-INF/lib/",
                                               "/WEB-INF/patch/" };
    // Paths relative to WebContent, each starting with "/". Directories end with "/", and a lone
    // "/" means the whole WebContent. Each check rebuilds it, checkSign trims it, and isInputPath
    // reads it while modules are being found.
    @Transient
    private List<String> toSignFiles;
    // Module paths joined by ";" without a leading separator, e.g. "km/doc;sys/a". Reset to "" by
    // each check and filled by writeModulesData.
    @Transient
    private String modules; // 受影响的模块

    @Transient
    private Signature signature;

    // 签名计数
    @Transient
    private int signCount = 0;

    @Transient
    private byte[] customInfo;

    @Transient
    private byte[] signInfo;
    
    // Copied into the SignJob by sign.
    private long startTime;

    @Transient
    private static final String url = "https://product.example/prod/quality/doc_online/svn/plugin_error/index.html";

    // Static and replaced on every SVN check with a manager built from the current username and
    // password.
    @Transient
    private static SVNClientManager ourClientManager;

    @Transient
    private ZipOutputStream zipOutput;


    public String isNeedSign() {
        return needSign;
    }

    public void setSelectFiles(VirtualFile[] selectFiles) {
        this.selectFiles = selectFiles;
    }

    public void setSignFileOutputDir(String signFileOutputDir) {
        this.signFileOutputDir = signFileOutputDir;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setProject(Project project) {
        this.project = project;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    public String getUsername() {
        return username==null?"":username;
    }

    public void setUsername(String username) {
        this.username = username;
    }
    
    
    public String getSignType() {
        return signType==null?"":signType;
    }

    public void setSignType(String signType) {
        this.signType = signType;
    }

    public String getPackType() {
        return packType==null?"":packType;
    }

    public void setPackType(String packType) {
        this.packType = packType;
    }

    public String getScope() {
        return scope==null?"":scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public String getPassword() {
        return password==null?"":password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public void setNeedSign(String needSign) {
        this.needSign = needSign;
    }

    public boolean isRememberPass() {
        return rememberPass;
    }

    public void setRememberPass(boolean rememberPass) {
        this.rememberPass = rememberPass;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    // Returns the application-level service instance, whose stored state the platform loads
    // through loadState.
    public static SignService getInstance() {
        return ServiceManager.getService(SignService.class);

    }

    // The service is its own state object, so its non-transient fields are what get serialized.
    @Nullable
    @Override
    public SignService getState() {
        // 返回可持久化的状态对象。
        return this;
    }

    @Override
    public void loadState(SignService svnConfig) {
        // 利用反序列化的状态对象，设置当前的对象的状态
        XmlSerializerUtil.copyBean(svnConfig, this);
    }


    // Requests the license file "<license>.license" (e.g. license "abc" gives "abc.license") with
    // the stored credentials. It then writes the Base64-decoded reply to
    // WebContent/WEB-INF/KmssConfig under projectPath and finally shows a success dialog. An error
    // reply only shows a dialog and writes nothing.
    public void downloadLicense() throws UnsupportedEncodingException {
    	LOGGER.info("downloadLicense server");
    	JSONObject json = new JSONObject();
    	json.put("username", this.username);
    	json.put("password", this.password);
    	json.put("licenseFile", this.license + ".license");
    	json.put("method", "license");
    	SignTool tool = SignToolFactory.build();
    	JSONObject result;
    	byte[] bs;
    	try {
	    	result = tool.license(json);
	    	// An error reply is recognised by a success value equal to the string "false"; the
	    	// dialog then shows the server's errorMessage.
	    	if ("false".equals(result.get("success"))) {
				Messages.showErrorDialog(project,result.getString("errorMessage"), "错误");
				return;
			}
			// The license arrives as Base64 text; its UTF-8 bytes are decoded into the raw file
			// content.
			bs = Base64.decodeBase64(result.getString("license").getBytes("UTF-8"));
			
    	} finally {
    		// Closing in finally releases the tool on every path: the early return, an exception
    		// from license(), or a failing decode.
    		tool.close();
    	} 

    	// The file is written inside a write command action on the project; bs is effectively
    	// final, which lets the anonymous class capture it.
    	WriteCommandAction.runWriteCommandAction(project, new Runnable() {
            @Override
            public void run() {
                try {
                    // writeToLicenseFile has already shown an error dialog and logged the failure;
                    // here the exception is logged again and not passed on.
                    writeToLicenseFile(bs, SignService.this.license);
                } catch (IOException e) {
                    LOGGER.error("run 写入license失败:", e);
                }
            }
            
            // Example: projectPath "/p" and license "abc" give
            // "/p/WebContent/WEB-INF/KmssConfig/abc.license". The exception is rethrown after the
            // dialog so that run() also sees it.
            private void writeToLicenseFile(byte[] bs, String license) throws IOException {
                try {
					IOUtils.writeToFile(bs, new File(SignService.this.projectPath + "/WebContent/WEB-INF/KmssConfig/" + license + ".license"));
				} catch (IOException e) {
					Messages.showErrorDialog(project,"写入license失败", "提示");
					LOGGER.error("writeToLicenseFile 写入license失败：", e);
					throw e;
				}
            }
        });
    	
        // Runs after runWriteCommandAction has returned, that is, after the write attempt.
        Messages.showMessageDialog(project, "临时License文件已经成功下载到选定的项目", "提示", Messages.getInformationIcon());
	}

	public void setProjectPath(String projectPath) {
		this.projectPath = projectPath;
	}

	// Sends a registMachine request with the credentials and the description. A non-null reply
	// from excute is an error text and is shown as it is. On success, the user may open the
	// address in the confirmation dialog with explorer.exe.
	public void register() throws IOException {
		JSONObject json = new JSONObject();
		json.put("username", this.username);
		json.put("password", this.password);
		json.put("description", this.description);
		json.put("method", "registMachine");
		String message = excute(json);
		if (message != null) {
			Messages.showErrorDialog(project,message, "错误");
			return;
		}
		int isOk = Messages.showOkCancelDialog(project,
		           "注册成功，您现在可以进入SCM系统，激活当前帐号使用的机器\n点击确定，进入SCM系统（仅限于Windows操作系统）", "注册成功", "确定", "取消", Messages.getInformationIcon());
		// 0 is the index of the first button, "确定".
		if (isOk == 0) {
			String cmd = "explorer.exe \"https://product.example/prod/scm.index\"";
			Runtime.getRuntime().exec(cmd);
		}
	}
	// Builds a fresh SignTool per call and closes it in finally. A null return means the
	// registration succeeded; any other value is the error message.
	private String excute(Map<String, String> params) {
		SignTool tool = SignToolFactory.build();
		try {
			return tool.registMachine(params);
		} finally {
			tool.close();
		}
	}

    // Maps scope to the request value, builds the sign request and runs a SignJob on the selected
    // paths relative to the project. The job's result goes into dialogMessage. Every exception
    // inside is caught and turned into a generic dialogMessage, so in practice nothing propagates
    // despite the throws clause.
    public void sign() throws Exception {
        try {
            String scope = null;
            // Substring checks in this order: e.g. "project" gives "all", "files" gives
            // "selected", and anything else, including "module", gives "module".
            if(this.scope.contains("project")){
                 scope = "all";
            }else if(this.scope.contains("files")){
                 scope = "selected";
            }else  {
                 scope = "module";
            }

        	JSONObject json = new JSONObject();
        	json.put("username", this.username.trim());
        	json.put("password", this.password.trim());
        	json.put("output", this.signFileOutputDir);
        	json.put("zip", this.packType);
        	json.put("scope", scope);
        	// Reads the project-level stored "svnAddr" value, not the svnAddr field.
        	json.put("svnAddr", PropertiesComponent.getInstance(this.project).getValue("svnAddr").trim());
        	json.put("method", "sign");

            List<String> paths = resolveToFileNames(selectFiles);
            // In module scope the first selected path must be a directory; a plain file stops here
            // with a message. An empty selection makes paths.get(0) throw, which the outer catch
            // reports.
            if (scope.contains("module")) {
                File file = new File(project.getBasePath() + File.separator + paths.get(0));
                if (file.exists() && file.isFile()) {
                    this.dialogMessage = "签名范围为选定的模块时，请选择模块所在目录。";
                    return;
                }
            }
            String webContentPath = project.getBasePath() + "/WebContent";
        	SignJob signJob = new SignJob(this.project,json,paths,webContentPath);
        	signJob.setStartTime(this.startTime);
        	signJob.setStatusJLabel(this.statusJLabel);
        	// The job returns [Boolean error, String info]. With fewer than two entries, error
        	// stays false and info stays "", so dialogMessage becomes empty.
        	List rtn = signJob.run();
        	String info="";
			boolean error = false;
			if (rtn != null && rtn.size() > 1) {
				error = (boolean)rtn.get(0);
				info = (String)rtn.get(1);
			}
        	if (error) {
        		this.dialogMessage = "Error："+info;
        		return;
			} else {
				this.dialogMessage = info;
			}
        	if ("special".equals(this.getSignType())) {
        		try {
					// The username and password are encrypted by desEncrptyStr, and the current
					// time in milliseconds is added. A failure here is only logged and does not
					// change dialogMessage.
					ProdQualitySignParameter prodQualitySignParameter = new ProdQualitySignParameter(svnAddr, SignRestServiceUtil.desEncrptyStr(this.username), new Date().getTime(), "", "0", SignRestServiceUtil.desEncrptyStr(this.password));
					SignRestServiceUtil.updateSignNumber(prodQualitySignParameter);
				} catch (Exception e) {
					LOGGER.error("sign 特殊签名回写签名次数到SCM 出错：",e);
				}
				
			}
        } catch (Exception e) {
            dialogMessage = "Error：sign 出错，详细信息请查看日志。";
            e.printStackTrace();
            LOGGER.error("Error：sign 出错：",e);
        }
    }

    public String getSignFileOutputDir() {
        return signFileOutputDir;
    }



    // Verifies that every selected item is committed to SVN. It first builds toSignFiles, then
    // asks SignRestServiceUtil.showStatus for each selected path, or for the project root when the
    // whole project is chosen. Directories are checked as a whole and then file by file. The first
    // uncommitted item, an empty directory or any exception sets dialogMessage and returns false.
    // Non-SVN addresses go to checkGitFile instead.
    public boolean checkSvnFile() throws Exception {
        try{
        	//先判断是否是git地址
            if (!this.isSvnAddress(this.svnAddr)) {
                return checkGitFile();
            }
            this.signCount = 0;
            this.modules = "";

            long time = System.currentTimeMillis();
            // 需要签名的文件
            this.toSignFiles = new ArrayList<String>();
            // 检查签名文件，并过滤出所有需要签名的文件(按选中的签名范围过滤)
            this.initProjectParam();

            buildToSignFiles(this.selectFiles, this.toSignFiles);
            // 判断签名范围是否正确
            if (this.toSignFiles.isEmpty()) {
            	this.dialogMessage = "您选择的范围不正确，请重新选择";
                return false;
            }

            // 检查是否提交到SVN
            SVNRepositoryFactoryImpl.setup();
            DefaultSVNOptions options = SVNWCUtil.createDefaultOptions(true);
            ourClientManager = SVNClientManager.newInstance(options,this.getUsername(),this.getPassword());
            int workCount = 0;
            Boolean isSubmit = true;
            
            List selectedPaths= new ArrayList();
            //判断是否是选中项目或者选中WebContent
            if ( !scope.contains("project") && !"/".equals(toSignFiles.get(0))) {
            	for (VirtualFile selectFile : this.selectFiles) {
            		selectedPaths.add(selectFile.getPath());
				}
			} else {
				selectedPaths.add(project.getBasePath());
			}
            
            for (Object object : selectedPaths) {
            	String localPath=object.toString();
            	// Every "!/" is removed before the path becomes a File, e.g. "/p/lib/a.jar!/"
            	// becomes "/p/lib/a.jar".
            	localPath=localPath.replace("!/", "");
            	System.out.println("localPath="+localPath);
            	String fullPath = SignRestServiceUtil.getSvnPath(localPath);
            	try {
            		
            		ArrayList<String> files=new ArrayList<>();
            		File file = new File(localPath);
            		this.statusJLabel.setText("正在分析文件："+file.getName());
            		
    				// Files that SignRestServiceUtil.filterPath accepts are skipped without any
    				// status check.
    				if(file.isFile()) { //是文件
    					boolean result = SignRestServiceUtil.filterPath(file.getPath());
    					if(!result) {
    						isSubmit=SignRestServiceUtil.showStatus(ourClientManager, file, false,fullPath,null);
                    		if (!isSubmit) {
                                this.dialogMessage = "1当前代码版本和SVN代码不一致，请提交后重试(1)！\n 文件路径为："+SignRestServiceUtil.getSvnPath(file.getPath());
                                LOGGER.error("1当前代码版本和SVN代码不一致，请提交后重试!文件路径为："+SignRestServiceUtil.getSvnPath(file.getPath()));
                                return false;
                            }
    					}
    				}else if(!SignRestServiceUtil.filterDictoryPath(file.toString())) {
    					isSubmit =SignRestServiceUtil.showStatus(ourClientManager,file, false,fullPath);
    					if (!isSubmit) {
                             this.dialogMessage = "当前代码版本和SVN代码不一致，请提交后重试(2)！\n 文件路径为："+SignRestServiceUtil.getSvnPath(file.getPath());
                             LOGGER.error("2当前代码版本和SVN代码不一致，请提交后重试!文件路径为："+SignRestServiceUtil.getSvnPath(file.getPath()));
                             return false;
                         }
    					// Collects the files under the directory. Each is checked individually
    					// unless one of the two filters accepts it.
    					files = SignRestServiceUtil.getFiles(localPath,files);
						if(files.size()>0) {
							for (String filePath : files) {
								if(SignRestServiceUtil.filterDictoryPath(filePath)||SignRestServiceUtil.filterPath(filePath)) {
									continue;
								}
								File compFile=new File(filePath);
								this.statusJLabel.setText("正在分析文件："+compFile.getName());
								filePath=SignRestServiceUtil.getSvnPath(filePath);
								isSubmit =SignRestServiceUtil.showStatus(ourClientManager,compFile, false,filePath);
								if (!isSubmit) {
									this.dialogMessage = "当前代码版本和SVN代码不一致，请提交后重试(3)！\n 文件路径为："+SignRestServiceUtil.getSvnPath(filePath);
									LOGGER.error("3当前代码版本和SVN代码不一致，请提交后重试!文件路径为："+SignRestServiceUtil.getSvnPath(filePath));
		                            return false;
		                        }
							}
						}else {
							  this.dialogMessage = "您的文件夹无子目录，无法签名。请添加子项或删除该文件后重试！";
							  LOGGER.error("您的文件夹无子目录，无法签名。请添加子项或删除该文件后重试！文件路径为："+SignRestServiceUtil.getSvnPath(file.getPath()));
	                          return false;
						}
    				}
                } catch (Exception e) {
                	this.dialogMessage = "Error：checkSvnFile 出错，详细信息请查看日志。";
                    e.printStackTrace();
                    LOGGER.error("Error：checkSvnFile 出错："+e);
                    return false;
                }
			}
            
       	}catch (Exception e) {
       		this.dialogMessage = "Error：checkSvnFile 出错，详细信息请查看日志。";
            e.printStackTrace();
            LOGGER.error("Error：checkSvnFile 出错："+e);
            return false;
       	}
    	return true;
    }
    
    // Runs a chain of Git checks, and the first failure sets dialogMessage and returns false. The
    // project must have a remote and branch, the server must be accepted by isSelnotixGitAddr, and
    // the branch must be develop, master or UAT. The remote must match svnAddr, git must be
    // runnable, and no new remote commits may exist. After that it builds toSignFiles as the SVN
    // check does and looks for staged, then unstaged, changes in the chosen scope.
    public boolean checkGitFile() throws Exception {
    	try{
    		LOGGER.info("checkGitFile start");
    		String gitUrl = GitUtil.getGitUrl(project.getBasePath());
            String gitBranch = GitUtil.getGitBranch(project.getBasePath());
            
            //判断是否是git工程
            if (StringUtil.isNull(gitUrl) || StringUtil.isNull(gitBranch)) {
            	this.dialogMessage = "Error：当前项目没有与Git仓库建立关联，或者打开的项目目录不正确，请检查。";
            	LOGGER.error("当前项目没有与Git仓库建立关联，或者打开的项目目录不正确，请检查。");
                return false;
            }
            //判断是否是支持的Git服务器地址
            if (!GitUtil.isSelnotixGitAddr(gitUrl)) {
            	this.dialogMessage = "Error：不支持当前项目指向的Git服务器："+gitUrl;
            	LOGGER.error("不支持当前项目指向的Git服务器："+gitUrl);
                return false;
            }
            
            //判断是否是master/develop/UAT分支
            String branch = GitUtil.getGitBranch(project.getBasePath());
            if (!("develop".equals(branch)||"master".equals(branch)||"UAT".equals(branch))) {
            	this.dialogMessage = "Error：不被支持的git分支：仅支持master、develop或UAT分支："+branch;
            	LOGGER.error(dialogMessage);
                return false;
            }
            if (!gitUrl.replaceAll(".git", "").equalsIgnoreCase(this.svnAddr.replaceAll(".git", ""))){
            	this.dialogMessage = "Error：当前Git地址与项目中记录的地址不一致：\n当前："+gitUrl+"\n项目："+this.svnAddr;
            	LOGGER.error(this.dialogMessage);
    			return false;
            }
            
            //是否安装了git
            if (!GitUtil.checkGitSetup()) {
            	this.dialogMessage = "运行git程序出错，可能原因：\n1、权限不足，请使用管理员身份运行idea；\n2、系统中没有安装git，请先安装。";
            	LOGGER.error(this.dialogMessage);
        		return false;
    		}

			//判断是否同步
			LOGGER.info("检查远程仓库是否有更新...");
			// Uses projectPath, while the other Git calls use the project's base path.
			if (GitUtil.hasNewCommit(this.projectPath)) {
				this.dialogMessage = "本地仓库与远程仓库不同步，请先同步。";
				LOGGER.error(this.dialogMessage);
    			return false;
			}
        	
			LOGGER.info("buildToSignFiles...");
			this.signCount = 0;
            this.modules = "";

            long time = System.currentTimeMillis();
            // 需要签名的文件
            this.toSignFiles = new ArrayList<String>();
            // 检查签名文件，并过滤出所有需要签名的文件(按选中的签名范围过滤)
            this.initProjectParam();

            buildToSignFiles(this.selectFiles, this.toSignFiles);
            // 判断签名范围是否正确
            if (this.toSignFiles.isEmpty()) {
            	this.dialogMessage = "您选择的范围不正确，请重新选择";
                return false;
            }
            // Module scope also fails when writeModulesData found no module overlapping the
            // selection.
            if (this.scope.contains("module") && StringUtil.isNull(this.modules)) {
            this.dialogMessage = "您选择的范围不正确，请重新选择";
            return false;
            }
			
			LOGGER.info("showGitStatus...");
            // 检查是否提交到GIT
            String isSubmit="";
            String staged="";
            List selectedPaths= new ArrayList();
            //判断是否是选中项目或者选中WebContent
            if ( "project".equals(this.scope)|| "/".equals(toSignFiles.get(0))) {
            	// Unstaged differences are only queried when nothing is staged; a non-empty string
            	// from either call lists the offending files.
            	staged=SignRestServiceUtil.showGitStagedStatus(this.scope,this.project.getBasePath(),"", this.statusJLabel);
            	if (StringUtil.isNull(staged)) {
            		isSubmit=SignRestServiceUtil.showGitStatus(this.scope, this.project.getBasePath(), "",this.statusJLabel);
				}
			} else {
				// Files scope checks each selected path; scopes other than project and files use
				// the joined modules string as the path.
				if ("files".equals(this.scope)) {
					for (VirtualFile selectFile : this.selectFiles) {
	            		selectedPaths.add(selectFile.getPath());
					}

	                for (Object object : selectedPaths) {
	                	String localPath=object.toString();
	                	localPath=localPath.replace("!/", "");
	                	String fullPath = SignRestServiceUtil.getSvnPath(localPath);
	                	this.statusJLabel.setText("正在分析文件："+fullPath);
	                	try {
	                		File file = new File(localPath);
	        				if(file.isFile()) {
	        					boolean result = SignRestServiceUtil.filterPath(file.getPath());
	        					if(!result) {
	        						staged=SignRestServiceUtil.showGitStagedStatus(this.scope,this.project.getBasePath(),file.getPath(), this.statusJLabel);
	        						if (StringUtil.isNull(staged)) {
	        							isSubmit=SignRestServiceUtil.showGitStatus(this.scope,this.project.getBasePath(),file.getPath(), this.statusJLabel);
									}
	        					}
	        				}else if(!SignRestServiceUtil.filterDictoryPath(file.toString())) {
	        					staged=SignRestServiceUtil.showGitStagedStatus(this.scope,this.project.getBasePath(),file.getPath(), this.statusJLabel);
	        					if (StringUtil.isNull(staged)) {
									isSubmit=SignRestServiceUtil.showGitStatus(this.scope, this.project.getBasePath(),file.getPath(), this.statusJLabel);
								}
	        				}
	        			} catch (Exception e) {
	        				e.printStackTrace();
	        			}
					}
				}else {
					staged=SignRestServiceUtil.showGitStagedStatus(this.scope,this.project.getBasePath(),this.modules, this.statusJLabel);
					if (StringUtil.isNull(staged)) {
						isSubmit=SignRestServiceUtil.showGitStatus(this.scope,this.project.getBasePath(), this.modules,this.statusJLabel);
					}
				}
			  }
            LOGGER.info("showGitStatus,staged="+staged);
            // When both strings are non-empty, the second message replaces the first; either one
            // makes the check fail.
            if(StringUtil.isNotNull(staged) ){
            	this.dialogMessage = "Error：本地仓有未提交的代码，请提交后重试！文件路径为："+staged;
            	LOGGER.error("本地仓有未提交的代码，请提交后重试！文件路径为："+staged);
            }
            LOGGER.info("showGitStatus,isSubmit="+isSubmit);
            if(StringUtil.isNotNull(isSubmit) ){
            	this.dialogMessage = "Error：当前代码版本和Git服务器代码不一致，请提交后重试！文件路径为："+isSubmit;
            	LOGGER.error("当前代码版本和Git服务器代码不一致，请提交后重试！文件路径为："+isSubmit);
            }
            if ((StringUtil.isNotNull(staged)) || (StringUtil.isNotNull(isSubmit))) {
                return false;
            }
		} catch (Exception e) {
			e.printStackTrace();
			this.dialogMessage = "Error：checkGitFile 出错："+e;
			LOGGER.error("checkGitFile 出错："+e);
       		return false;
       	}
		LOGGER.info("checkGitFile end");
    	return true;
    }

    // The dialog is shown for this.project. Any Throwable from it yields -1, which matches neither
    // button index.
    private int showOkCancelDialog(Project project, String message, Icon icon) {
        try {
            return Messages.showOkCancelDialog(this.project, message, "签名成功", "确定", "取消", icon);
        } catch (Throwable e) {
            return -1;
        }
    }


    /**
     * 初始化当前项目的参数
     */
    private void initProjectParam() {

    }

    // Creates the missing parent directories and an empty file; an existing file is returned
    // untouched.
    private File createNewFile(String path) throws IOException {
        File file = new File(path);
        if (!file.exists()) {
            file.getParentFile().mkdirs();
            file.createNewFile();
        }
        return file;
    }

    // Slashes are normalised, then the first signFileDirs prefix under "<base>/WebContent" that
    // matches decides the result. Example with base "/p": "/p/WebContent/WEB-INF/lib/a.JAR" gives
    // true, "/p/WebContent/WEB-INF/lib/readme.txt" gives false, and a path under no listed
    // directory gives false.
    private boolean needSign(File file) {
        String path = file.getAbsolutePath().replace('\\', '/');
        for (String dir : this.signFileDirs) {
            if (!path.startsWith(this.project.getBasePath() + "/WebContent" + dir)) {
                continue;
            }
            for (String extName : this.signFileExtNames) {
                if (path.toLowerCase().endsWith(extName)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    // Creates the output directory tree when missing; any failure is logged and rethrown as
    // IllegalStateException.
    private void buildOutput() {
        try {
            File outputDir = new File(this.signFileOutputDir);
            if (!outputDir.exists()) {
                outputDir.mkdirs();
            }
        } catch (Exception e) {
            LOGGER.error("buildOutput 创建输出目录失败", e);
            throw new IllegalStateException("创建输出目录失败");
        }
    }

    // Fills toSignFiles from the selection according to scope, then validates and deduplicates it
    // through checkSign and fills modules. Returns checkSign's message on failure, otherwise null.
    private String buildToSignFiles(VirtualFile[] selectFiles, List<String> toSignFiles) throws Exception {
        if ("project".equals(this.scope)) {   //项目级别的
            toSignFiles.add("/");
        } else if("module".endsWith(this.scope)) {   //模块签名
            buildModuleSignFile(this.statusJLabel,selectFiles, toSignFiles);
        } else {   //选择签名
            buildSignFiles(this.statusJLabel,selectFiles, toSignFiles);
        }
        this.statusJLabel.setText("开始进行文件筛选：\n");

        // 检查签名文件是否存在，并去除重复
        String rtn = checkSign(this.statusJLabel,toSignFiles);
        if ( rtn != null) {
        	this.statusJLabel.setText(rtn);
            return rtn;
        }
        // 输出模块
        writeModulesData();
        this.statusJLabel.setText("筛选完毕，待签名的文件或文件夹\n");

        if (!toSignFiles.isEmpty()) {
            for (String toSignFile : toSignFiles) {
                // Each entry replaces the previous label text, so the label ends up showing the
                // last entry.
                this.statusJLabel.setText("/"+this.project.getName()+toSignFile + "\n");
            }
        }
        return null;
    }

    // Scans WEB-INF/KmssConfig for modules that overlap the files to sign. substring(1) drops the
    // leading ";", e.g. ";km/doc;sys/a" becomes "km/doc;sys/a". When nothing is found, modules
    // keeps its earlier value.
    private void writeModulesData() {
        File dir = new File(this.project.getBasePath() + "/WebContent/WEB-INF/KmssConfig");
        StringBuffer modules = new StringBuffer();
        findModules(modules, dir, "");
        if (modules.length() > 0) {
            this.modules = modules.substring(1);
        }
    }

    // Depth-first search in which path is the directory relative to KmssConfig, starting with "/".
    // A directory holding any of CFGFILES is a module, and the search never descends below a
    // module, whether it matched or not. The root itself is never a module, and directories whose
    // names start with "." are skipped.
    private void findModules(StringBuffer modules, File dir, String path) {
        if (path.length() > 0) { // 根路径不写
            String absPath = dir.getAbsolutePath();
            for (String cfgFile: CFGFILES) {
                File file = new File(absPath + "/" + cfgFile);
                if (!file.exists()) { // 不存在配置文件时不为模块
                    continue;
                }
                // A module is in scope when any of its four locations overlaps the files to sign.
                // Example: path "/km/doc" checks "/km/doc/", "/WEB-INF/KmssConfig/km/doc/",
                // "/WEB-INF/classes/com/selnotix/kmss/km/doc/" and "/WEB-INF/lib/kmss_km_doc.jar".
                if (isInputPath(path + "/")
                        || isInputPath("/WEB-INF/KmssConfig" + path + "/")
                        || isInputPath("/WEB-INF/classes/com/selnotix/kmss" + path + "/")
                        || isInputPath("/WEB-INF/lib/kmss" + path.replace('/', '_') + ".jar")) { // 文件属于指定的模块
                    modules.append(";").append(path.substring(1));
                    return; // 找到跟目录配置文件
                }
                return; // 是模块但不属于签名范围，不再查找子目录
            }
        }
        // listFiles returns null when dir is not a directory or cannot be read; that branch then
        // simply ends.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String fileName = file.getName();
            if (fileName.startsWith(".")) { // 去掉点开头的目录
                continue;
            }
            if (file.isDirectory()) {
                findModules(modules, file, path + "/" + fileName);
            }
        }
    }

    // Checks whether a path overlaps any entry of toSignFiles: it is equal, lies under an entry
    // ending in "/", or is a directory containing an entry. Examples: entry "/km/" with path
    // "/km/doc/" matches by the second rule; entry "/km/doc/x.jsp" with path "/km/doc/" matches by
    // the third.
    private boolean isInputPath(String path) {
        for (String input : this.toSignFiles) {
            if (path.equals(input)) {
                return true;
            }
            if (input.endsWith("/") && path.startsWith(input)) {
                return true;
            }
            if (path.endsWith("/") && input.startsWith(path)) {
                return true;
            }
        }
        return false;
    }

    // Callers pass the field itself, so the emptiness check and the edits below act on the same
    // list. Any entry missing under WebContent stops with a message.
    private String checkSign(JLabel statusJLabel,List<String> toSignFiles) {
        if (this.toSignFiles.isEmpty()) {
            this.dialogMessage =  "您选择的范围不正确，请重新选择";
            return this.dialogMessage;
        }
        for (String signFile : toSignFiles) {
            File file = new File(this.project.getBasePath() + "/WebContent" + signFile);
            if (!file.exists()) {
            	statusJLabel.setText("签名文件不存在："+this.project.getBasePath() + "/WebContent" + signFile) ;
               this.dialogMessage =  "签名文件不存在："+this.project.getBasePath() + "/WebContent" + signFile;
               return this.dialogMessage;
            }
        }


        // Removes duplicates and entries covered by a directory entry. Example: ["/km/",
        // "/km/a.jsp", "/km/"] first drops "/km/a.jsp" as lying under "/km/", then the duplicate
        // "/km/", leaving ["/km/"].
        for (int i = 0; i < toSignFiles.size(); i++) {
            String path1 = toSignFiles.get(i);
            for (int j = i + 1; j < toSignFiles.size(); j++) {
                String path2 = toSignFiles.get(j);
                if (path1.equals(path2)) {
                    toSignFiles.remove(j--);
                } else if (path2.endsWith("/") && path1.startsWith(path2)) {
                    // The outer entry lies inside path2, so it is removed; i-- plus the loop's i++
                    // revisits the element that moved into its index.
                    toSignFiles.remove(i--);
                    break;
                } else if (path1.endsWith("/") && path2.startsWith(path1)) {
                    toSignFiles.remove(j--);
                }
            }
        }
        return null;
    }

    // Turns each absolute selection into an entry relative to WebContent. Selecting the project
    // root or WebContent itself replaces everything with "/". Sources under src map to
    // WEB-INF/classes, WebContent paths lose that prefix, and directories get a trailing "/".
    // Paths containing neither "/src" nor "/WebContent", or lying in the compiled classes tree,
    // are skipped.
    private void buildSignFiles(JLabel statusJLabel,VirtualFile[] selectFiles, List<String> toSignFiles) {
        String basePath = project.getBasePath().replace("\\", "/");
        for (VirtualFile selectFile : selectFiles) {
            String path = selectFile.getPath();//绝对路径
            path = path.replace("\\", "/");
            if (path.indexOf(basePath) != -1) {
                path = path.substring(basePath.length());
            }
            if ("/WebContent".equals(path) || "".equals(path) || "/".equals(path)) {
                toSignFiles.clear();
                toSignFiles.add("/");
                return;
            }
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            if (!path.contains("/src")&&!path.contains("/WebContent")) {
                continue;
            }
            if (path.contains("/WebContent/WEB-INF/classes/com/selnotix/kmss/")) {
                continue;
            }
            // The whole source root maps to the whole compiled classes directory.
            if ("/src".equals(path)) {
                toSignFiles.add("/WEB-INF/classes/");
            } else if (path.startsWith("/src/")) {
                // 如果有src文件夹，需要转换成字节码文件
                if(!selectFile.isDirectory()&&selectFile.getName().endsWith(".java")) {
                    // Drops "/src/" and ".java" (5 characters). Example: "/src/com/a/B.java"
                    // becomes "/WEB-INF/classes/com/a/B.class", and a missing class file throws.
                    String input = "/WEB-INF/classes/" + path.substring("/src/".length(), path.length() - 5) + ".class";
                    File file = new File(basePath + "/WebContent" + input);
                    if (!file.exists()) {
                        throw new IllegalStateException("签名文件不存在：" + file.getAbsolutePath());
                    }
                    toSignFiles.add(input);

                    String filePrefix = file.getName();
                    // Drops ".class" (6 characters) and adds "$": "B.class" gives "B$", so inner
                    // classes such as "B$1.class" are signed along with B.
                    filePrefix = filePrefix.substring(0, filePrefix.length() - 6) + "$";
                    File folder = file.getParentFile();
                    String folderPath = input.substring(0, input.lastIndexOf('/'));
                    File[] members = folder.listFiles();
                    for (File member : members) {
                        if (member.getName().startsWith(filePrefix) && member.getName().endsWith(".class")) { // 输出内部类
                            toSignFiles.add(folderPath + "/" + member.getName());
                        }
                    }
                }else if(!selectFile.isDirectory()) {
                    toSignFiles.add("/WEB-INF/classes/" + path.substring("/src/".length()));
                }else {
                    toSignFiles.add("/WEB-INF/classes/" + path.substring("/src/".length())+"/");
                }
            } else {
                // Anything left that is not under WebContent, e.g. a path that only contains
                // "/src" further down, aborts the build with an exception.
                if (!path.startsWith("/WebContent/")) {
                    throw new IllegalStateException("签名操作只能处理WebContent或src目录下的文件：" + selectFile.getPath());
                }
                if(!selectFile.isDirectory()) {
                    toSignFiles.add(path.substring("/WebContent".length()));
                }else {
                    toSignFiles.add(path.substring("/WebContent".length())+"/");
                }

            }
        }
    }

    // For each selected directory, derives a module path and adds every place where that module
    // exists: compiled classes, WebContent, KmssConfig and matching jars. Non-directories are
    // skipped. Selecting the project root empties the list, which makes the later checks fail as
    // an invalid scope.
    private void buildModuleSignFile(JLabel statusJLabel,VirtualFile[] selectFiles, List<String> toSignFiles) throws Exception {
        String basePath = project.getBasePath().replace("\\", "/");
        for (VirtualFile selectFile : selectFiles) {
            if (!selectFile.isDirectory()) {
                continue;
            }
            String path = selectFile.getPath();
            path = path.replace("\\", "/");
            if (path.indexOf(basePath) != -1) {
                path = path.substring(basePath.length());
            }
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            if ("".equals(path)) {
                toSignFiles.clear();
                return;
            }
            // 判断如果不存在或是文件，则返回
            File file = new File(this.project.getBasePath() + File.separator +
                    path.replace("/", File.separator));
            // A missing path or a file ends the whole method, so later selections are not
            // processed.
            if (!file.exists() || file.isFile()) {
                return;
            }
            // Example: "src/com/selnotix/kmss/km/doc" and "WebContent/WEB-INF/KmssConfig/km/doc"
            // both give "km/doc". Paths under the compiled classes folder give no module.
            String module = null;
            if (path.startsWith("src/com/selnotix/kmss/")) {
                module = path.substring("src/com/selnotix/kmss/".length());
            } else if (!path.startsWith("WebContent/WEB-INF/classes/com/selnotix/kmss/")) {
                if (path.startsWith("WebContent/WEB-INF/KmssConfig/")) {
                    module = path.substring("WebContent/WEB-INF/KmssConfig/".length());
                } else if (path.startsWith("WebContent/")) {
                    module = path.substring("WebContent/".length());
                }
            }
            if (module == null || module.length() == 0) {
                continue;
            }
            // The trailing "/" marks directory entries and is stripped again for the jar prefix.
            if (!module.endsWith("/")) {
                module += "/";
            }
            boolean isRealModule = false;
            if (new File(basePath + "/WebContent/WEB-INF/classes/com/selnotix/kmss/" + module).exists()) {
                toSignFiles.add("/WEB-INF/classes/com/selnotix/kmss/" + module);
                isRealModule = true;
            }
            if (new File(basePath + "/WebContent/" + module).exists()) {
                toSignFiles.add("/" + module);
                isRealModule = true;
            }
            if (new File(basePath + "/WebContent/WEB-INF/KmssConfig/" + module).exists()) {
                toSignFiles.add("/WEB-INF/KmssConfig/" + module);
                isRealModule = true;
            }
            File[] jarFiles = new File(basePath + "/WebContent/WEB-INF/lib").listFiles();
            // kmss_aaa_bbb.jar 或 kmss_aaa_bbb_*.jar
            String jarPrefix = "kmss_" + module.substring(0, module.length() - 1).replace('/', '_');
            for (File jarFile : jarFiles) {
                if (!jarFile.isFile()) {
                    continue;
                }
                String fileName = jarFile.getName();
                if (fileName.equals(jarPrefix + ".jar")
                        || (fileName.endsWith(".jar") && fileName.startsWith(jarPrefix + "_"))) {
                    toSignFiles.add("/WEB-INF/lib/" + fileName);
                    isRealModule = true;
                }
            }
            // Only modules found in at least one location are shown; each one replaces the label
            // text.
            if (isRealModule) {
            	statusJLabel.setText(module + "; ");
            }
        }
    }
    
    // Matches the address against two host name parts (case-insensitive) and one fixed address. A
    // null or empty address counts as not SVN, which sends checkSvnFile to the Git checks.
    private boolean isSvnAddress(String addr) {
        if (StringUtil.isNotNull(addr)) {
            if (addr.toLowerCase().contains("svn.example")) {
                return true;
            }
            if (addr.toLowerCase().contains("svnproject.example")) {
                return true;
            }
            if (addr.contains("192.168.50.166")) {
                return true;
            }
        }
        return false;
    }
    
    // Makes selected paths relative to the project base by removing the base and the separator
    // that follows it, e.g. base "/p" turns "/p/src/A.java" into "src/A.java". Paths outside the
    // base, or equal to it, stay unchanged. A null or empty selection gives an empty list.
    private List<String> resolveToFileNames(VirtualFile[] selectFiles) {
        List<String> paths = new ArrayList<String>();
        String basePath = project.getBasePath();
        if (selectFiles != null && selectFiles.length > 0) {
            for (VirtualFile selectFile : selectFiles) {
                String path = selectFile.getPath();
                if (StringUtil.isNull(path)) {
                    continue;
                }
                if (path.indexOf(basePath) != -1 && path.length() > basePath.length()) {
                    path = path.substring(basePath.length() + 1);
                }
                paths.add(path);
            }
        }
        return paths;
    }




}
