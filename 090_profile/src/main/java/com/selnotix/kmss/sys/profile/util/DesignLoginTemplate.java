/*
 * Manages the files behind one login page template: a config JSP in the web root, a folder of
 * images, and a backup copy under the configured resource path. The constructor derives all three
 * paths from the template's JSP entry. The other methods add, rename, delete or clean images,
 * rewrite or read the JSP, and copy the JSP and images into the backup (uploadFiles) or back out
 * of it (replaceFiles). replaceFiles reads from the backup folder, so it depends on uploadFiles
 * having filled it.
 */
package com.selnotix.kmss.sys.profile.util;

import com.selnotix.kmss.sys.config.loader.ConfigLocationsUtil;
import com.selnotix.kmss.util.FileUtil;
import com.selnotix.kmss.util.IDGenerator;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DesignLoginTemplate {
	
	private String templateName;
	
	private String IMG_PATH;
	
	private String LOGIN_CONFIG_FILE;
	
	private String CUSTOMIZATION_PATH;
	
	private static final Log logger = LogFactory.getLog(DesignLoginTemplate.class);
	
	/**
	 * The key must exist in LoginTemplateUtil's URL map. The template name is the JSP path without
	 * its first character and extension, so "/login_tpl.jsp" gives "login_tpl", images under
	 * /resource/customization/images/login_tpl and the file login_tpl_config.jsp.
	 */
	public DesignLoginTemplate(String key) {
		String jsp = LoginTemplateUtil.getUrlMap().get(key);
		templateName = jsp.substring(1, jsp.lastIndexOf("."));
		IMG_PATH = ConfigLocationsUtil.getWebContentPath()
						+ "/resource/customization/images/" + templateName;
		LOGIN_CONFIG_FILE = ConfigLocationsUtil.getWebContentPath() + "/"
							+ templateName + "_config.jsp";
		CUSTOMIZATION_PATH = ResourceUtil.getKmssConfigString("kmss.resource.path") + File.separator
								+"customization" +File.separator + templateName;
	}
	
	public String getTemplateName() {
		return templateName;
	}
	
	public String getCustomizationPath() {
		return CUSTOMIZATION_PATH;
	}
	
	/**
	 * Keeps only names starting with single_random_login_bg that end in jpg, jpeg, gif or png,
	 * compared in lower case; the result is null if the image folder is missing.
	 */
	public File[] getRandomImages() {
		File imgDir = new File(IMG_PATH);
		File[] fs = imgDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File file, String fileName) {
				String name = fileName.toLowerCase();
				if (!name.startsWith("single_random_login_bg"))
					return false; 
				else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".gif") || name.endsWith(".png")) {
					return true;
				}
				return false;
				
			}
		});
		return fs;
		
	}
	
	/**
	 * The stored name is a generated ID plus the caller's suffix, such as ID + ".png". A suffix
	 * that would place the file outside the image folder is rejected before anything is written.
	 */
	public String addImage(InputStream inputStream, String suffix) throws Exception {
		String fileId = IDGenerator.generateID();
		String fileName = fileId + suffix;
		if (!isInImageDir(fileName)) {
			throw new IllegalArgumentException("Invalid image name: " + fileName);
		}
		FileUtil.createFile(inputStream, IMG_PATH + "/" + fileName);
		return fileName;
	}
	
	/**
	 * Both paths are made canonical, so "..", separators and links in the name are resolved. The
	 * name passes only if it resolves to a direct child of the image folder, so "a/b.png" and
	 * "../x.png" fail, and an IOException also counts as a failure.
	 */
	private boolean isInImageDir(String name) {
		if (name == null) {
			return false;
		}
		try {
			File dir = new File(IMG_PATH).getCanonicalFile();
			File file = new File(IMG_PATH, name).getCanonicalFile();
			return dir.equals(file.getParentFile());
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Does nothing for equal names, when either name lies outside the image folder, or when the
	 * source file is missing.
	 */
	public void renameTo(String name, String newName) {
		if(name.equals(newName))
			return;
		if (!isInImageDir(name) || !isInImageDir(newName))
			return;
		File file = new File(IMG_PATH + "/" + name);
		if (file.exists()) {
			file.renameTo(new File(IMG_PATH + "/" + newName));
		}
	}
	
	/**
	 * Deletes a file directly inside the image folder; other names and missing files are ignored.
	 */
	public void deleteImage(String imageName) {
		if (!isInImageDir(imageName)) {
			return;
		}
		File image = new File(IMG_PATH + "/" + imageName);
		if (image.exists()) {
			image.delete();
		}
	}
	
	/**
	 * Returns paths only, without checking that they exist: the config JSP, the whole image folder
	 * as a single entry, and the shared readMe.txt.
	 */
	public List<File> getDownloadFileList() throws Exception {
		List<File> files = new ArrayList<File>();
		File loginConfig = new File(LOGIN_CONFIG_FILE);
		files.add(loginConfig);
		
		File images = new File(IMG_PATH);
		files.add(images);
		
		File readMe = new File(ConfigLocationsUtil.getWebContentPath() + "/resource/customization/readMe.txt");
		files.add(readMe);
		
		return files;
	}
	
	/**
	 * 递归删除目录里的文件
	 * 
	 * @param dir
	 */
	private void removeDir(File dir, boolean deleteDir) {
		// A plain file is deleted outright. A folder loses its files, and its subfolders are
		// removed recursively; the folder itself goes only when deleteDir is true, which lets
		// replaceFiles empty the image folder but keep it.
		if (dir.isFile()) {
			dir.delete();
		} else {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				if (file.isDirectory()) {
					removeDir(file, true);
				} else {
					file.delete();
				}
			}
			if (deleteDir) {
				dir.delete();
			}
		}
	}
	
	/**
	 * The old backup is removed first so that images deleted since the last upload do not linger,
	 * then the JSP and each entry of the image folder are copied in.
	 */
	public void uploadFiles() throws Exception {
		try {
			File root = new File(CUSTOMIZATION_PATH);
			if (root.exists()) {
				removeDir(root, true);
			}
			root.mkdirs();
			
			File jsp = new File(LOGIN_CONFIG_FILE);
			FileUtil.createFile(new FileInputStream(jsp), CUSTOMIZATION_PATH + File.separator + jsp.getName());
			String imageDirPath = CUSTOMIZATION_PATH + File.separator + "images";
			File imageDir = new File(imageDirPath);
			imageDir.mkdirs();
			
			File imageFiles = new File(IMG_PATH);
			
			File[] images = imageFiles.listFiles();
			for (int i = 0; images != null && i < images.length; i++) {
				FileUtil.createFile(new FileInputStream(images[i]), imageDirPath + File.separator + images[i].getName());
			}
			
		} catch (Exception e) {
			// Logged and rethrown so that the caller still sees the failure.
			logger.error("登陆定制配置上传到附件目录失败!");
			throw e;
		}
	}
	
	/**
	 * The JSP is overwritten first, then the image folder is emptied but kept, and then it is
	 * refilled from the backup's images folder, which must exist.
	 */
	public void replaceFiles() throws Exception{
		try {
			File jsp = new File(LOGIN_CONFIG_FILE);
			File jspFile = new File(CUSTOMIZATION_PATH + File.separator + jsp.getName());
			FileUtil.createFile(new FileInputStream(jspFile), LOGIN_CONFIG_FILE);
			
			File imageFiles = new File(IMG_PATH);
			removeDir(imageFiles, false);
			String imageDirPath = CUSTOMIZATION_PATH + File.separator + "images";
			File imageDir = new File(imageDirPath);
			for (File image : imageDir.listFiles()) {
				FileUtil.createFile(new FileInputStream(image), IMG_PATH + File.separator + image.getName());
			}
		} catch (Exception e) {
			logger.error("登陆定制替换文件失败!");
			throw e;
		}
	}
	
	/**
	 * Overwrites the config JSP with content encoded as UTF-8, creating the file if needed; any
	 * failure is logged and rethrown as an unchecked exception.
	 */
	public void saveConfigJsp(String content) {
		BufferedWriter bw = null;
		FileOutputStream out = null;
		OutputStreamWriter osw = null;
        try {
            File file = new File(LOGIN_CONFIG_FILE);
            if (!file.exists()) {
                file.createNewFile();
            }
            out = new FileOutputStream(file); //文件输出流用于将数据写入文件
            osw = new OutputStreamWriter(out,"utf-8");
            bw = new BufferedWriter(osw);
            bw.write(content);
            bw.flush();
		} catch (Exception e) {
			logger.error("保存登陆配置JSP失败！", e);
			throw new RuntimeException(e);
        } finally {
        	if(out != null){
                try {
                	out.close();
				} catch (IOException e) {
					logger.error("关闭保存登陆配置JSP输出流失败！", e);
				}
            }
            if(osw != null){
                try {
                	osw.close();
				} catch (IOException e) {
					logger.error("关闭保存登陆配置JSP输出流失败！", e);
				}
            }
            if(bw != null){
                try {
                	bw.close();
				} catch (IOException e) {
					logger.error("关闭保存登陆配置JSP输出流失败！", e);
				}
            }
        }
		
	}
	
	/**
	 * Deletes the image-folder files that the filter accepts, such as a LoginTemplateCleanFilter;
	 * nothing happens if the folder is missing.
	 */
	public void cleanImage(final FilenameFilter filter){
		File root = new File(IMG_PATH);
		File[] fs = root.listFiles(filter);
		if(fs!=null){
			for (File file : fs) {
				file.delete();
			}
		}
	}
	
	/**
	 * Returns the text inside the first <%-- --%> comment of the config file, or null if there is
	 * none or reading fails. The dot does not match line breaks, so the comment must sit on one
	 * line. The match is greedy, so a line holding two comments yields everything from the first
	 * opening marker to the last closing one.
	 */
	public String getOriginalConfig() {
		String config = null;
		try {
			String fileString = FileUtil.getFileString(LOGIN_CONFIG_FILE, "utf-8");
			Pattern p = Pattern.compile("<%--(.*)--%>");
			Matcher m = p.matcher(fileString);
			if(m.find()) {
				config = m.group(1);
			}
		} catch (Exception e) {
			logger.error(e);
		}
		return config;
	}
}
