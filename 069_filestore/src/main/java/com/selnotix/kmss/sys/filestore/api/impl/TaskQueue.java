/*
 * Connects the conversion client to the server and turns server requests into tasks. Construction
 * creates the Netty client, registers this object as command handler and connection listener, and
 * builds the TaskProcessing. Once started, the inherited loop runs about once a minute: it starts
 * the client when it is not running, and exits the process when a conversion has set the
 * memory-error flag. On each connection it announces the converter key and current load. Each
 * request becomes a KmssFile passed to addTask, and the reply carries the updated counts.
 */
package com.selnotix.kmss.sys.filestore.api.impl;

import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.filestore.api.interfaces.ITaskProcessing;
import com.selnotix.kmss.sys.filestore.api.interfaces.ITaskQueue;
import com.selnotix.kmss.sys.filestore.api.net.ICommandHandler;
import com.selnotix.kmss.sys.filestore.api.net.ICommandListener;
import com.selnotix.kmss.sys.filestore.api.net.NettyFileClient;
import com.selnotix.kmss.sys.filestore.api.util.CommandUtil;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;

import java.util.Date;
import java.util.Map;

/**
 * 任务队列
 */
public class TaskQueue extends AbstractThread implements ITaskQueue,
		ICommandHandler, ICommandListener {
	private ITaskProcessing taskProcessing;
	private NettyFileClient client;

	@Override
	public void start() {
		super.start();
		logger.info("转换客户端启动成功");
	}

	@Override
	public NettyFileClient getClient() {
		return this.client;
	}

	public TaskQueue(String host, Integer port, Integer concurrent,
			String className) {
		this.client = new NettyFileClient(host, port);
		this.client.registerHandler(5, this);
		this.client.registerListener(this);
		this.taskProcessing = new TaskProcessing(className, concurrent);
		// Back-reference that lets each manager reach the client through
		// getTaskQueue().getClient().
		this.taskProcessing.setTaskQueue(this);
	}

	@Override
	public void onConnection(Channel channel) {
		logger.info(new Date() + "TaskQueue-转换客户端连接服务器成功");
		Command req = Command.createRequestCommand(CommandUtil.getProcessPort(),
				null);
		req.getExtFields().put("command", "convertor");
		req.getExtFields().put("key", taskProcessing.getFileConverter().getKey());
		req.getExtFields()
				.put("currentActive", taskProcessing.getCurrentActive() + "");
		req.getExtFields()
				.put("currentFree", taskProcessing.getCurrentFree() + "");
		try {
			logger.info(new Date() + "TaskQueue-客户端向服务器发送本客户端的相关信息-1");
			// sync waits for the write to finish. A failure is only logged, so the server may not
			// receive this client's key and counts.
			channel.writeAndFlush(req).sync();
			logger.info(new Date() + "TaskQueue-客户端向服务器发送本客户端的相关信息-2");
		} catch (Exception ex) {
			logger.error("error", ex);
		}
	}

	@Override
	public void onDisconnect(Channel channel) {
		logger.info(new Date() + "TaskQueue-转换客户端失去连接");
	}

	@Override
	public Command process(ChannelHandlerContext ctx, Command request) {
		logger.info(new Date() + "TaskQueue-处理服务端发送过来的转换请求-并返回相关信息-当前转换量和空余");
		// Requests without ext fields get a null response and create no task.
		if (null != request.getExtFields()) {
			Map<String, String> params = request.getExtFields();
			String converterKey = taskProcessing.getFileConverter().getKey();
			
			// Missing parameters become null fields; a missing path makes the KmssFile constructor
			// throw on new File.
			KmssFile kf = new KmssFile(converterKey,
					params.get("fileId"), params.get("extName"),
					params.get("path"), params.get("queueId"),
					params.get("converterParam"), params.get("attMainId"), params.get("cryptionMode"));
			logger.info(new Date() + "TaskQueue-添加转换任务-1");
			taskProcessing.addTask(kf);
			logger.info(new Date() + "TaskQueue-添加转换任务-2");
			// The reply reuses the request's identity and remark so the server can match it to its
			// request.
			Command cmd = Command.createResponseCommand(request.getIdentity(),request.getRemark());
			cmd.getExtFields().put("currentActive", taskProcessing.getCurrentActive() + "");
			cmd.getExtFields().put("currentFree", taskProcessing.getCurrentFree() + "");
			logger.info(new Date() + "TaskQueue-返回响应");
			return cmd;
		}
		return null;
	}

	@Override
	public void loopExecution() throws Exception {
		logger.info(new Date() + "TaskQueue-loopExecution-1");
		// While the client is not started, each cycle retries the start, so a failed connect is
		// tried again about a minute later.
		if (this.client.isStart()) {
			// 内存溢出后退出进程
			if(FileConverterManager.getMemoryError() == 1){
				// The flag is checked only here, while the client is started, so the exit can come
				// up to a minute after the failure.
				Runtime.getRuntime().exit(1);
			}
			logger.info(new Date() + "TaskQueue-转换客户端正在运行......");
		} else {
			try {
				logger.info(new Date() + "TaskQueue-client start-1");
				this.client.start();
				logger.info(new Date() + "TaskQueue-client start-2");
			} catch (Exception e) {
				logger.warn("连接服务器失败,服务器可能没有启动", e);
			}
		}
		logger.info(new Date() + "TaskQueue-loopExecution-2");
	}
}
