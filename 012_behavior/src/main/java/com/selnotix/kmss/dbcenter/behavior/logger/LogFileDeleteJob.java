/*
 * Scheduled job that deletes rolled behaviour log files older than a configured number of days. It
 * reads the folder from FileLogger, so both agree on where the files live, and it does nothing
 * while behaviour logging is disabled.
 */
package com.selnotix.kmss.dbcenter.behavior.logger;

import com.selnotix.kmss.dbcenter.behavior.config.BehaviorConfig;
import com.selnotix.kmss.sys.quartz.interfaces.SysQuartzJobContext;
import com.selnotix.kmss.util.ResourceUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LogFileDeleteJob {

	public void execute(SysQuartzJobContext context) {
		if (! BehaviorConfig.ENABLED) {
			return;
		}

		// Defaults to 30 days when the setting is missing or not a number; 0 turns the clean-up
		// off.
		int dayToDel = toInteger(ResourceUtil.getKmssConfigString("kmss.behavior.dayToDel"), 30);
		if (dayToDel == 0) {
			return;
		}
		Calendar date = Calendar.getInstance();
		date.add(Calendar.DATE, - dayToDel);
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		// yyyy-MM-dd strings sort the same way as the dates they show, so a plain string compare
		// below acts as a date compare.
		String s_date = df.format(date.getTime());

		Pattern p = Pattern.compile("\\.log\\.(\\d{4}\\-\\d{2}\\-\\d{2})$");

		File dir = new File(FileLogger.getInstance().getLogFilePath());
		if (dir.exists() && dir.isDirectory()) {
			// Only rolled files match the pattern; the current file ending in ".log" has no date
			// suffix and is never deleted.
			for (File file : dir.listFiles()) {
				if (file.isFile()) {
					Matcher m = p.matcher(file.getName().toLowerCase());
					// A file is deleted only when its date is strictly before the cutoff; a file
					// dated exactly on the cutoff day gives 0 and is kept.
					if (m.find() && s_date.compareTo(m.group(1)) > 0) {
						context.logMessage("删除文件：" + file.getName() + "\r\n");
						file.delete();
					}
				}
			}
		}
	}

	private int toInteger(String value, int defaultVal) {
		if (value == null) {
			return defaultVal;
		}
		try {
			return Integer.valueOf(value);
		} catch (NumberFormatException e) {
			return defaultVal;
		}
	}
}
