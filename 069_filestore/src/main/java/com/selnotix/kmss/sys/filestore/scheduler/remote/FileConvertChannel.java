/*
 * Wraps one remote converter connection together with the load figures the remote last reported
 * and a table of requests awaiting replies. write sends without waiting. write2 sends and then
 * blocks until the response handler in RemoteDistribution fills in the matching SyncCommand.
 */
package com.selnotix.kmss.sys.filestore.scheduler.remote;

import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.filestore.api.net.SyncCommand;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class FileConvertChannel {

	public FileConvertChannel(Channel channel) {
		this.channel = channel;
	}

	private String uuid;
	/**
	 * Volatile because these counts are written by request processing and by delivery, and read
	 * when a channel is chosen for a task.
	 */
	private volatile Integer currentActive;
	private volatile Integer currentFree;
	private String converter;
	private Channel channel;

	/**
	 * Keyed by request identity; an entry lives only for the duration of one write2 call.
	 */
	public final ConcurrentMap<Integer, SyncCommand> responseTable = new ConcurrentHashMap<Integer, SyncCommand>(256);

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getCurrentActive() {
		return currentActive;
	}

	public void setCurrentActive(Integer currentActive) {
		this.currentActive = currentActive;
	}

	public Integer getCurrentFree() {
		return currentFree;
	}

	public void setCurrentFree(Integer currentFree) {
		this.currentFree = currentFree;
	}

	public String getConverter() {
		return converter;
	}

	public void setConverter(String convertor) {
		this.converter = convertor;
	}

	public void write(Command command) {
		channel.writeAndFlush(command);
	}

	public Command write2(final Command request) throws Exception {
		final SyncCommand sync = new SyncCommand();
		try {
			// The remark carries the identity so the reply can be matched, since
			// RemoteDistribution parses the response remark as the key into responseTable.
			request.setRemark(request.getIdentity() + "");
			this.responseTable.put(request.getIdentity(), sync);
			ChannelFuture cf = channel.writeAndFlush(request);
			// sync() blocks until the write completes, and the listener records whether it
			// succeeded.
			cf.addListener(new ChannelFutureListener() {

				public void operationComplete(ChannelFuture future)
						throws Exception {
					sync.setSendOk(future.isSuccess());
				}
			}).sync();
			// A null from waitResponse is turned into an exception, so callers never receive a
			// null command.
			Command response = sync.waitResponse(10);
			if (response == null) {
				throw new Exception("返回数据错误。");
			}
			return response;
		} finally {
			// Removing the entry in finally means failed or timed-out requests leave nothing
			// behind in the table.
			this.responseTable.remove(request.getIdentity());
		}
	}
}
