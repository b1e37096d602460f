/*
 * Tracks one current file at a time, along with run-wide counters and grouped error messages. A
 * caller moves to a path with next, which clears any cached text. It then reads the text lazily
 * with getContent, replaces it with setContent and persists it with saveFile, which writes only
 * when the text actually changed. The deleteFile, addFile and copyFile helpers act on other paths
 * and only bump the counters. The report method logs a summary and writes the sorted error groups
 * to the report file.
 */
package com.selnotix.kmss.code.springmvc.trans;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TransContext {
	
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	private File file;

	private String path;

	private String content;

	// 0: content not loaded, 1: content loaded, 2: content modified
	private int status = 0;

	private boolean delay;

	public boolean isDelay() {
		return delay;
	}

	/**
	 * Must be called before getContent, setContent or saveFile, because file stays null until
	 * then.
	 */
	public void next(String path,  boolean delay) {
		this.file = new File(path);
		this.path = path;
		this.content = null;
		this.status = 0;
		this.delay = delay;
	}

	public String getPath() {
		return path;
	}

	/**
	 * Reads the disk at most once per next call. A missing file leaves content null but still sets
	 * status 1, so later calls do not check the disk again.
	 */
	public String getContent() throws IOException {
		if (this.status == 0) {
			if (this.file.exists()) {
				this.content = FileUtils.readFileToString(this.file,
						"UTF-8");
			}
			this.status = 1;
		}
		return this.content;
	}

	public void setContent(String content) throws IOException {
		// Loading first means the comparison is made against the file's current text. Setting
		// identical text then leaves status at 1, and saveFile writes nothing.
		this.getContent();
		if (this.content == content) {
			return;
		}
		if (this.content != null && this.content.equals(content)) {
			return;
		}

		this.content = content;
		this.status = 2;
	}

	public void saveFile() throws IOException {
		// If setContent(null) was called, status is 2 but content is null, so nothing is written.
		if (status == 2 && content != null) {
			FileUtils.writeStringToFile(file, content, "UTF-8");
			saveCount++;
			// Dropping back to 1 stops a second saveFile from rewriting the same text.
			status = 1;
		}
	}

	public void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			if (file.delete()) {
				deleteCount++;
			} else {
				// A failed delete is recorded as an error under this group instead of throwing.
				this.addError("以下文件由于被占用无法删除，请手工删除", path);
			}
		}
	}

	public void addFile(String path, String content) throws IOException {
		File file = new File(path);
		if (file.exists()) {
			String _content = FileUtils.readFileToString(file,
					"UTF-8");
			// An existing file is rewritten only when its text differs, and that counts as a save,
			// not an add.
			if (!content.equals(_content)) {
				FileUtils.writeStringToFile(file, content,
						"UTF-8");
				saveCount++;
			}
		} else {
			FileUtils.writeStringToFile(file, content,
					"UTF-8");
			addCount++;
		}
	}

	public void copyFile(File source, File target) throws IOException {
		FileUtils.copyFile(source, target);
		saveCount++;
	}

	/**
	 * These counters accumulate across every next call for the whole run and are read only by
	 * report.
	 */
	private int saveCount = 0;
	private int deleteCount = 0;
	private int addCount = 0;

	/**
	 * Maps each group to its messages, and addError drops duplicate messages within a group.
	 */
	private Map<String, List<String>> errors = new HashMap<String, List<String>>();

	public void addError(String group, String message) {
		List<String> messages = errors.get(group);
		if (messages == null) {
			messages = new ArrayList<String>();
			errors.put(group, messages);
		}
		if (!messages.contains(message)) {
			messages.add(message);
		}
	}

	public boolean hasError() {
		return !errors.isEmpty();
	}

	public void report() throws IOException {
		// The report file is opened and truncated even when there are no errors.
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
				List<Map.Entry<String, List<String>>> entries = new ArrayList<Map.Entry<String, List<String>>>(
						errors.entrySet());
				// Sorting by group name gives a stable order, since HashMap iteration order is
				// arbitrary.
				Collections.sort(entries, new Comparator<Map.Entry<String, List<String>>>() {
					@Override
					public int compare(Map.Entry<String, List<String>> o1, Map.Entry<String, List<String>> o2) {
						return o1.getKey().compareTo(o2.getKey());
					}
				});
				for (Map.Entry<String, List<String>> entry : entries) {
					IOUtils.write(entry.getKey(), output, "UTF-8");
					for (String value : entry.getValue()) {
						// For example, group "A" with messages x and y is written as
						// "A\r\n\tx\r\n\ty\r\n\r\n".
						IOUtils.write("\r\n\t" + value, output, "UTF-8");
					}
					IOUtils.write("\r\n\r\n", output, "UTF-8");
				}
			}

			// The summary counts are only logged and never written to the report file.
			logger.info(message.toString());
		} finally {
			IOUtils.closeQuietly(output);
		}
	}

}
