/*
 * Dispatches conversion tasks to remote converter processes over a Netty server. Remotes connect
 * and report the converter key they serve and their free slots. FileChannelEventListener and
 * FileConvertRequestProcessor keep one FileConvertChannel per connection in a map guarded by a
 * read-write lock. delivery() picks a channel that serves the task's converter and has a free
 * slot, sends the task with write2, and updates that channel's counts from the reply. The
 * overridden response handler routes each reply to the write2 call waiting for it.
 */
package com.selnotix.kmss.sys.filestore.scheduler.remote;

import com.selnotix.kmss.framework.remoting.RemotingServer;
import com.selnotix.kmss.framework.remoting.netty.NettyRemotingServer;
import com.selnotix.kmss.sys.cluster.remoting.netty.NettyServerConfig;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.filestore.api.net.SyncCommand;
import com.selnotix.kmss.sys.filestore.scheduler.ITask;
import com.selnotix.kmss.sys.filestore.scheduler.ITaskDistribution;
import com.selnotix.kmss.sys.filestore.scheduler.ITaskStatusService;
import com.selnotix.kmss.util.ResourceUtil;
import com.selnotix.kmss.util.StringUtil;

import io.netty.channel.ChannelHandlerContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class RemoteDistribution implements ITaskDistribution {

	private ITaskStatusService taskStatusService;
	private RemotingServer server;
	private NettyServerConfig config;

	public int getListenPort() {
		String listenPortStr = ResourceUtil
				.getKmssConfigString("sys.att.convert.listenport");
		// A configured value overrides the 5665 default and is kept in the field. A non-numeric
		// value throws NumberFormatException, which here aborts construction.
		if (StringUtil.isNotNull(listenPortStr))
			listenPort = Integer.parseInt(listenPortStr);
		return listenPort;
	}

	private int listenPort = 5665;

	public int getProcessPort() {
		String processPortStr = ResourceUtil
				.getKmssConfigString("sys.att.convert.processport");
		// Same rule as the listen port, with a default of 5656. The result is the first argument
		// when the request processor is registered.
		if (StringUtil.isNotNull(processPortStr))
			processPort = Integer.parseInt(processPortStr);
		return processPort;
	}

	private int processPort = 5656;
	private Map<String, FileConvertChannel> channels = new HashMap<String, FileConvertChannel>();
	private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

	public RemoteDistribution() {
		final RemoteDistribution disp = this;
		config = new NettyServerConfig();
		config.setListenPort(getListenPort());
		config.setServerChannelMaxIdleTimeSeconds(Integer.MAX_VALUE);
		server = new NettyRemotingServer(config, new FileChannelEventListener(
				this)) {
			@Override
			protected void processResponseCommand(ChannelHandlerContext ctx,
					Command msg) throws Exception {
				// Replies are matched to their pending write2 by the remark, which write2 set to
				// the request identity. A reply with no pending entry, such as one arriving after
				// write2 has given up, is dropped.
				String uuid = ctx.channel().attr(FileChannelEventListener.FILECHANNELKEY).get();
				FileConvertChannel fcc = disp.getChannel(uuid);
				SyncCommand sync = fcc.responseTable.get(Integer.parseInt(msg
						.getRemark()));
				if (sync != null) {
					sync.setResponse(msg);
				}
			}
		};
		server.registerProcessor(getProcessPort(),
				new FileConvertRequestProcessor(this));
	}

	public ITaskStatusService getTaskStatusService() {
		return taskStatusService;
	}

	@Override
	public void setTaskStatusService(ITaskStatusService taskStatusService) {
		this.taskStatusService = taskStatusService;
	}

	public FileConvertChannel getChannel(String uuid) {
		lock.readLock().lock();
		try {
			return channels.get(uuid);
		} finally {
			lock.readLock().unlock();
		}
	}

	public void addChannel(String uuid, FileConvertChannel channel) {
		lock.writeLock().lock();
		try {
			channels.put(uuid, channel);
		} finally {
			lock.writeLock().unlock();
		}
	}

	public void delChannel(String uuid) {
		lock.writeLock().lock();
		try {
			channels.remove(uuid);
		} finally {
			lock.writeLock().unlock();
		}
	}

	@Override
	public void start() {
		try {
			server.start();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag so the caller can still see that start was interrupted.
			Thread.currentThread().interrupt();
		}
	}

	@Override
	public void stop() {
		server.shutdown();
	}

	private FileConvertChannel getFileConvertChannel(String converter) {
		List<FileConvertChannel> list = null;
		lock.readLock().lock();
		try {
			// Copies the values under the read lock, so the scan runs without holding the lock
			// while channels connect or close.
			list = new ArrayList<FileConvertChannel>(channels.values());
		} finally {
			lock.readLock().unlock();
		}
		Iterator<FileConvertChannel> iterator = list.iterator();
		FileConvertChannel ret = null;
		while (iterator.hasNext()) {
			FileConvertChannel fcc = iterator.next();
			// A channel whose converter has not been reported yet is skipped by the null check
			// before its counts are read.
			if (fcc.getConverter() != null
					&& fcc.getConverter().equals(converter)
					&& fcc.getCurrentFree() > 0) {
				// There is no break, so when several channels qualify, the last one in the map's
				// iteration order wins.
				ret = fcc;
			}
		}
		return ret;
	}

	@Override
	public boolean delivery(ITask queue) throws Exception {
		boolean result = false;
		// The task fields travel as ext fields of a request command. The remote's reply must carry
		// currentActive and currentFree.
		Command command = Command.createRequestCommand(5, null);
		command.getExtFields().put("fileId", queue.getFdFileId());
		command.getExtFields().put("queueId", queue.getFdId());
		command.getExtFields().put("attMainId", queue.getFdAttMainId());
		command.getExtFields().put("extName", queue.getFdFileExtName());
		command.getExtFields().put("path", queue.getFilePath());
		command.getExtFields().put("cryptionMode", queue.getCryptionMode());
		
		FileConvertChannel fcc = getFileConvertChannel(queue
				.getFdConverterKey());
		// If no channel has free capacity, the method returns false and the task stays
		// undelivered.
		if (fcc != null) {
			Command cmd = null;
			try {
				cmd = fcc.write2(command);
				// Taking the counts from the reply lowers the free figure at once, so the next
				// delivery sees this slot as used without waiting for a taskNumber report.
				fcc.setCurrentActive(Integer.parseInt(cmd
						.getExtFields().get("currentActive")));
				fcc.setCurrentFree(Integer.parseInt(cmd
						.getExtFields().get("currentFree")));
				result = true;
			} catch (Exception e) {
				// A send failure, a missing reply or a malformed count is rethrown wrapped, rather
				// than returned as false.
				throw new Exception("任务分发失败", e);
			}
		}
		return result;
	}
}
