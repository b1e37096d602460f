/*
 * Boots the conversion client. It loads log4j settings from the config folder under the working
 * directory and reads the server host, port, concurrency limit and converter class name from
 * configuration. It then starts a task queue built from those values, whose own thread keeps
 * trying to connect.
 */
package com.selnotix.kmss.sys.filestore.api;

import com.selnotix.kmss.sys.filestore.api.impl.TaskQueue;
import com.selnotix.kmss.sys.filestore.api.interfaces.ITaskQueue;
import com.selnotix.kmss.sys.filestore.api.util.ConfigUtil;

import org.apache.log4j.PropertyConfigurator;

/**
 * 启动类
 */
public class Starter {

	public static void main(String[] args) {

		start();

	}

	public static void start() {

		PropertyConfigurator
				.configure(System.getProperty("user.dir")
						+ "/config/log4j.properties");

		// 启动TaskQueue自动提取任务
		String host = ConfigUtil.getValueByKey("kmss.converter.host");
		// Integer.parseInt throws NumberFormatException if a configured value is null or not a
		// number, so startup stops before any queue is built.
		Integer port = Integer.parseInt(ConfigUtil
				.getValueByKey("kmss.converter.port"));
		Integer concurrent = Integer.parseInt(ConfigUtil
				.getValueByKey("kmss.converter.concurrent"));
		String className = ConfigUtil.getValueByKey("kmss.converter.class");

		ITaskQueue queue = new TaskQueue(host, port, concurrent, className);
		queue.start();

	}

}
