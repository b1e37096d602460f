/*
 * Holds one file's pairing between an upgrade package and a target project, and decides from four
 * stored MD5 hashes whether the file is identical, changed on one side, in conflict or already
 * merged. refresh() sets the result code, a default action and the show and update flags.
 * doAction() then carries the action out and copies the current hashes into the old ones, so the
 * next refresh compares against this merge. Both methods hand the object to an attached CdpPatch
 * if there is one. Certain config files, license files and version-directory files skip the normal
 * comparison.
 */
package com.selnotix.kmss.plugin.model;

import com.selnotix.kmss.plugin.util.FileUtil;
import com.selnotix.kmss.util.MD5Util;
import com.selnotix.kmss.plugin.util.ResourceContant;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 待比较文件
 * 
 */
public class CompareFile implements ResourceContant {
	
	public static boolean activeFileAdaptable = false;
	
	/**
	 * Target paths that are never processed; filled by the static block at the end of the class
	 * and checked by checkExceptFiles.
	 */
	private static final List<String> exceptFiles = new ArrayList<String>();
	
	private static final int RESULT_SAME = 0;

	private static final int RESULT_TARGET_UPGRADE = 1;

	private static final int RESULT_SOURCE_UPGRADE = 2;

	private static final int RESULT_CONFLICT = 3;
	
	private static final int RESULT_MERGE = 4;
	
	/**
	 * Indexed by the RESULT_ codes 0 to 4, so each code maps to its label; a new code needs a
	 * matching entry here.
	 */
	public static final String[] RESULT_MESSAGE =
			{"相同", "已被项目修改", "已被产品修改", "冲突", "上次已合并" };

	private static final int ACTION_NONE = 0;

	private static final int ACTION_RETAIN = 1;

	private static final int ACTION_COVER = 2;
	
	public static String[] getResultMessage() {
		return RESULT_MESSAGE;
	}
	
	private File file = null;

	/**
	 * Indexed the same way by the ACTION_ codes 0 to 2.
	 */
	public static final String[] ACTION_MESSAGE = { "　", "保留", "覆盖" };
	
	public static String[] getActionMessage() {
		return ACTION_MESSAGE;
	}

	private CompareModule module;

	private String sourceFullPath;

	private String targetPath;

	protected CompareFile(CompareModule module) {
		this.module = module;
	}

	public CompareModule getModule() {
		return module;
	}

	public String getSourceFullPath() {
		return sourceFullPath;
	}

	protected void setSourceFullPath(String sourceFullPath) {
		this.sourceFullPath = sourceFullPath;
	}

	public String getTargetPath() {
		return targetPath;
	}

	protected void setTargetPath(String targetPath) {
		this.targetPath = targetPath;
	}

	private String oldSourceMd5 = "";

	public String getOldSourceMd5() {
		return oldSourceMd5;
	}

	protected void setOldSourceMd5(String oldSourceMd5) {
		// Null becomes an empty string and the value is trimmed, so the equals checks in refresh
		// never meet null or stray whitespace.
		if (oldSourceMd5 == null) {
			this.oldSourceMd5 = "";
		} else {
			this.oldSourceMd5 = oldSourceMd5.trim();
		}
	}

	private String newSourceMd5 = "";

	public String getNewSourceMd5() {
		return newSourceMd5;
	}

	protected void setNewSourceMd5(String newSourceMd5) {
		if (newSourceMd5 == null) {
			this.newSourceMd5 = "";
		} else {
			this.newSourceMd5 = newSourceMd5.trim();
		}
	}

	private String oldTargetMd5 = "";

	public String getOldTargetMd5() {
		return oldTargetMd5;
	}

	protected void setOldTargetMd5(String oldTargetMd5) {
		if (oldTargetMd5 == null) {
			this.oldTargetMd5 = "";
		} else {
			this.oldTargetMd5 = oldTargetMd5.trim();
		}
	}

	private String newTargetMd5 = "";

	private int result;

	private int action;
	
	private boolean show;

	private boolean needUpdateVersion;
	
	private boolean needUpdateFile;

	public String getNewTargetMd5() {
		return newTargetMd5;
	}

	protected void setNewTargetMd5(String newTargetMd5) {
		if (newTargetMd5 == null) {
			this.newTargetMd5 = "";
		} else {
			this.newTargetMd5 = newTargetMd5.trim();
		}
	}

	public int getResult() {
		return result;
	}

	public int getAction() {
		return action;
	}

	public void setAction(int action) {
		this.action = action;
	}

	protected boolean isShow() {
		return show;
	}

	protected boolean isNeedUpdateVersion() {
		return needUpdateVersion;
	}

	protected boolean isNeedUpdateFile() {
		return needUpdateFile;
	}
	
	private boolean isDelete; // 无原文件

	private CdpPatchContext.CdpPatch cdpPatch;

	protected void refresh() {
		if(cdpPatch != null) {
			cdpPatch.refresh(this);
		}
		// Excluded files are forced into a hidden, same, no-action state after the patch hook has
		// already run.
		if(this.checkExceptFiles()) {
			show = false;
			needUpdateFile = false;
			needUpdateVersion = false;
			action = ACTION_NONE;
			result = RESULT_SAME;
			return;
		}
		
		// Version files are never shown and never get a file update; only their version record may
		// change.
		if (isVersionFile()) {
			show = false;
			needUpdateFile = false;
			
			if(module.isTempVersion() && !targetPath.endsWith("/temp.txt")) {
				// 临时版本的产品升级包，只更新temp.txt文件
				needUpdateVersion = false;
				action = ACTION_NONE;
			} else if(targetPath.endsWith("/cdpversion.txt")) {
				// 无需更新cdpversion.txt
				needUpdateVersion = false;
				action = ACTION_NONE;
			} else if (newTargetMd5.equals(newSourceMd5)) {
				needUpdateVersion = !newTargetMd5.equals(oldTargetMd5)
						|| !newSourceMd5.equals(oldSourceMd5);
				if (needUpdateVersion) {
					action = ACTION_RETAIN;
				} else {
					action = ACTION_NONE;
				}
			} else {
				needUpdateVersion = true;
				action = ACTION_COVER;
			}
			
			return;
		}
		// True when either side changed since the hashes were last recorded, for example an old
		// target of A and a new target of B.
		needUpdateVersion = !newTargetMd5.equals(oldTargetMd5)
				|| !newSourceMd5.equals(oldSourceMd5);
		if (newTargetMd5.equals(newSourceMd5)) {
			show = false;
			needUpdateFile = false;
			result = RESULT_SAME;
			if (needUpdateVersion) {
				action = ACTION_RETAIN;
			} else {
				action = ACTION_NONE;
			}
			return;
		}

		show = true;
		// Example: old and new source A, old target A, new target B gives RESULT_TARGET_UPGRADE.
		// Old and new source A with old and new target C gives RESULT_MERGE, a difference left in
		// place last time.
		if (oldSourceMd5.equals(newSourceMd5)) {
			// 目标项目已被修改
			needUpdateFile = false;
			
			if(oldTargetMd5.equals(newTargetMd5)) {
				result = RESULT_MERGE;
			} else {
				result = RESULT_TARGET_UPGRADE;
			}
			action = ACTION_RETAIN;
		} else if (oldTargetMd5.equals(newTargetMd5)
				&& oldSourceMd5.equals(oldTargetMd5)) {
			// 源代码已被修改
			needUpdateFile = true;
			// Example: old source A, new source B, old and new target A; only the package changed,
			// so its file is copied over the target.
			result = RESULT_SOURCE_UPGRADE;
			action = ACTION_COVER;
		} else {
			// 用户需要二选一
			needUpdateFile = true;
			// Any other mix, such as both sides changed, is left for the user with no default
			// action.
			result = RESULT_CONFLICT;
			action = ACTION_NONE;
		}
	}

	protected boolean isVersionFile() {
		// Example: WebContent/WEB-INF/KmssConfig/sys/version/x.txt has the parent directory
		// version, so it counts as a version file.
		if (targetPath.startsWith("WebContent/WEB-INF/KmssConfig")) {
			String[] paths = targetPath.split("/");
			return "version".equals(paths[paths.length - 2]);
		}
		return false;
	}

	public boolean isDelete() {
		return isDelete;
	}

	protected boolean doAction() throws Exception {
		if (action == ACTION_NONE) {
			return false;
		}
		
		boolean modify = false;
		isDelete = false;
		// ACTION_COVER has no break and falls into ACTION_RETAIN, so after the copy the target's
		// hash is recomputed from disk.
		switch (action) {
		case ACTION_COVER:
			setWritable(sourceFullPath);
			setWritable(module.getTargetPath() + "/" + targetPath);
			FileUtil.copyFile(sourceFullPath, module.getTargetPath() + "/" + targetPath);
			isDelete = (sourceFullPath == null);
			modify = true;
		case ACTION_RETAIN:
			File targetFile = new File(module.getTargetPath() + "/"
					+ targetPath);
			String targetMd5 = MD5Util.getMD5String(targetFile);
			if (!newTargetMd5.equals(targetMd5)) {
				newTargetMd5 = targetMd5;
				modify = true;
			}
			break;
		}
		// Copying the current hashes into the old ones makes the next refresh treat this state as
		// the merged baseline.
		if (!oldSourceMd5.equals(newSourceMd5)) {
			oldSourceMd5 = newSourceMd5;
			modify = true;
		}
		if (!oldTargetMd5.equals(newTargetMd5)) {
			oldTargetMd5 = newTargetMd5;
			modify = true;
		}
		if(cdpPatch != null) {
			cdpPatch.refresh(this);
		}
		// True when a copy happened or any stored hash changed.
		return modify;
	}
	
	public File getTargetFile() {
		// Built once from the target project's base path and then cached, so later changes to
		// targetPath do not affect it.
		if (file == null) {
			file = new File(module.getTargetProject().getBasePath()
					+ File.separator
					+ targetPath);
		}
		return file;
	}
	
	@Override
	public String toString() {
	    // Reports a missing package file when sourceFullPath is null.
	    String message = (sourceFullPath == null) ? "升级包文件不存在" : "升级包文件路径：\r\n" + sourceFullPath;
	    message += "\r\n\r\n目标文件路径：\r\n" + module.getTargetPath() + "/" + targetPath;
	    return message;
	}
	
	protected CdpPatchContext.CdpPatch getCdpPatch() {
        return cdpPatch;
    }

    protected void setCdpPatch(CdpPatchContext.CdpPatch cdpPatch) {
        this.cdpPatch = cdpPatch;
    }
    
    // 自带文件或和几个特殊文件不更新
    private boolean checkExceptFiles() {
        // A file that has a package hash but no package path is excluded.
        if (sourceFullPath == null && !"".equals(newSourceMd5)) {
            return true;
        }
        if(exceptFiles.contains(targetPath)) {
            return true;
        }
        if(targetPath.endsWith(".license")) {
            return true;
        }
        return false;
    }
    
    private boolean setWritable(String filePath) {
        // Returns false for a null, empty or nonexistent path, so the copy is attempted even when
        // nothing could be made writable.
        if(filePath == null || filePath.length() == 0) {
            return false;
        }
        File file = new File(filePath);
        if(file.exists()) {
            return file.setWritable(true);
        }
        return false;
    }
    
    static {
        // 不处理以下几个配置文件
        exceptFiles.add("WebContent/WEB-INF/KmssConfig/kmssconfig.properties");
        exceptFiles.add("WebContent/WEB-INF/KmssConfig/ldapconfig.properties");
        exceptFiles.add("WebContent/WEB-INF/KmssConfig/ssoconfig.properties");
        exceptFiles.add("WebContent/WEB-INF/KmssConfig/LRToken");
    }

}
