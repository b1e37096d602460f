/*
 * Writes one generated file per form template, named from the form file name, an underscore and
 * the fdAlterTime stamp, and removes that form's files carrying other stamps. Subclasses supply
 * only the extension and the content. The content is built and written only when the stamped file
 * is absent, and overWrite takes the same path.
 */
package com.selnotix.kmss.sys.xform.service;

import com.selnotix.kmss.sys.xform.base.model.AbstractFormTemplate;
import com.selnotix.kmss.util.DateUtil;

import java.io.File;
import java.io.FileFilter;
import java.util.Date;

import org.apache.commons.beanutils.PropertyUtils;

public abstract class AbstractFileService implements FileService {

	protected abstract String getExtendFileName();
	
	protected abstract String prepareContent(AbstractFormTemplate template);
	
	public void write(AbstractFormTemplate template) throws Exception {
		if (template == null) {
			return;
		}
		// Locking on the template stops two writers of the same template object from interleaving
		// the existence check, the deletion and the write.
		synchronized (template) {
			String timeStamp = DateUtil.convertDateToString((Date) PropertyUtils
					.getProperty(template, "fdAlterTime"), "yyyyMMddHHmmss");

			SysFormFileMannager fileManager = SysFormFileMannager.getInstance();
			String fileName = template.getFdFormFileName();
			final String fullPath = fileManager.getRootPath(fileName) + fileName
					+ "_" + timeStamp;

			File desFile = new File(fullPath + getExtendFileName());
			fileManager.guaranteeFoldExist(fullPath);
			if (!desFile.exists()) {
				String fullDict = fileManager.getRootPath(fileName) + fileName;
				// The root path plus file name must contain a forward slash; the part before the
				// last one is the folder that gets scanned.
				String folderPath = fullDict.substring(0, fullDict.lastIndexOf("/"));
				final String fileEnd = fullDict.substring(fullDict.lastIndexOf("/") + 1,
						fullDict.length());
				File folder = new File(folderPath);
				File[] files = folder.listFiles(new FileFilter() {
					public boolean accept(File pathname) {
						if (pathname.getName().indexOf("__") >= 0)
							return false;
						// With fileEnd "form" and stamp S: "form_old.css" and "form.css" are
						// deleted, "form_S.jsp" stays, and "form__1.jsp" stays because names with
						// "__" are the fragments JspFileService writes.
						if ((pathname.getName().indexOf(fileEnd + "_") < 0
								&& pathname.getName().indexOf(fileEnd + ".") < 0)
								|| pathname.getName().indexOf(fileEnd + "_" + timeStamp) >= 0)
							return false;
						return true;
					}
				});
				for (File file : files) {
					file.delete();
				}
				fileManager.writeFile(desFile, prepareContent(template));
			}
		}
	}

	public void overWrite(AbstractFormTemplate template) throws Exception {
		write(template);
	}
	
	
}
