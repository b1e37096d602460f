/*
 * Holds the file currently being migrated and tallies changes across all files for a final report.
 * Callers point it at a file with next, read the text lazily through getContent, change it with
 * setContent and write it with saveFile. The status field tracks the file as unread (0), read and
 * unchanged (1), or modified (2). Adds, copies, deletes and overwrites raise counters, and
 * failures go into a map of messages under keys. report logs the counts and writes the grouped
 * errors to Runner.REPORTFILE.
 */
package com.selnotix.kmss.code.upgrade.v15.springmvc.trans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransContext {

	private Logger logger = LoggerFactory.getLogger(this.getClass());

	private File file;

	private String path;

	private String content;
	private int status = 0;
	private boolean delay;

	public boolean isDelay() {
		return delay;
	}

	/**
	 * Resets all per-file state, so unsaved edits to the previous file are dropped; call saveFile
	 * before moving on.
	 */
	public void next(String filename, boolean delay) {
		this.file = new File(filename);
		this.path = filename;
		this.content = null;
		this.status = 0;
		this.delay = delay;
	}

	public String getPath() {
		return path;
	}

	public String getContent() throws IOException {
		if (status == 0) {
			if (file.exists()) {
				this.content = FileUtils.readFileToString(file, "UTF-8");
			}
			// Status becomes 1 even when the file is missing, so content stays null and the disk
			// is not checked again.
			status = 1;

		}
		return this.content;
	}

	public void setContent(String content) throws IOException {
		// 只有内容真正修改时才会标记为已修改
		getContent();
		// The reference check covers the case where both values are null, and equals then catches
		// identical text, so an unchanged edit never sets status 2.
		if (this.content == content) {
			return;
		}
		if (this.content != null && this.content.equals(content)) {
			return;
		}
		this.content = content;
		status = 2;
	}

	public void saveFile() throws IOException {
		// Null content is never written, and status returns to 1 so that a repeated call does not
		// write the file again.
		if (status == 2 && this.content != null) {
			FileUtils.writeStringToFile(file, this.content, "UTF-8");
			saveCount++;
			status = 1;
		}
	}

	public void deleteFile(String filename) {
		File file = new File(filename);
		if (file.exists()) {
			if (file.delete()) {
				deleteCount++;
			} else {
				// Here the errors are grouped under the message text, and each file that could not
				// be deleted is listed beneath it.
				addError("以下文件由于被占用无法删除，请手工删除", filename);
			}
		}
	}

	public void addFile(String filename, String content) throws IOException {
		File file = new File(filename);
		if (file.exists()) {
			String _content = FileUtils.readFileToString(file, "UTF-8");
			// Identical existing content changes no counter; a changed file counts as saved, and a
			// new file counts as added.
			if (!content.equals(_content)) {
				FileUtils.writeStringToFile(file, content, "UTF-8");
				saveCount++;
			}
		} else {
			FileUtils.writeStringToFile(file, content, "UTF-8");
			addCount++;
		}
	}

	public void copyFile(File source, File target) throws IOException {
		FileUtils.copyFile(source, target);
		saveCount++;
	}

	private int saveCount = 0;
	private int deleteCount = 0;
	private int addCount = 0;
	private Map<String, List<String>> errors = new HashMap<String, List<String>>();

	public void addError(String path, String message) {
		List<String> messages = errors.get(path);
		if (messages == null) {
			messages = new ArrayList<String>();
			errors.put(path, messages);
		}
		// A message that repeats under the same key is kept only once.
		if (!messages.contains(message)) {
			messages.add(message);
		}
	}

	public boolean hasError() {
		return !this.errors.isEmpty();
	}

	public void report() throws IOException {
		// The report file is opened, and so created or truncated, even when there are no errors.
		FileOutputStream output = FileUtils.openOutputStream(new File(Runner.REPORTFILE));
		try {
			StringBuffer message = new StringBuffer();
			message.append("成功修订了").append(saveCount).append("个文件");
			if (addCount > 0) {
				message.append("，追加了").append(addCount).append("个文件");
			}
			if (deleteCount > 0) {
				message.append("，删除了").append(deleteCount).append("个文件");
			}
			if (!errors.isEmpty()) {
				message.append("，迁移过程中发现了错误需要手工修订，详情请查阅：").append(Runner.REPORTFILE);
				List<Entry<String, List<String>>> entries = new ArrayList<Entry<String, List<String>>>(errors.entrySet());
				// The keys are sorted because the HashMap gives them no stable order.
				Collections.sort(entries, new Comparator<Entry<String, List<String>>>() {
					@Override
					public int compare(Entry<String, List<String>> o1, Entry<String, List<String>> o2) {
						return o1.getKey().compareTo(o2.getKey());
					}
				});
				for (Entry<String, List<String>> entry : entries) {
					IOUtils.write(entry.getKey(), output, "UTF-8");
					for (String value : entry.getValue()) {
						IOUtils.write("\r\n\t" + value, output, "UTF-8");
					}
					IOUtils.write("\r\n\r\n", output, "UTF-8");
				}
			}
			logger.info(message.toString());

		} finally {
			IOUtils.closeQuietly(output);
		}
	}
}
