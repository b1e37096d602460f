/*
 * Keeps RemoteDistribution's channel map in step with remote converter connections. Each new
 * connection gets a random id stored on the channel, and a FileConvertChannel is registered under
 * that id; closing the connection removes the entry. Exception and idle events change nothing.
 */
package com.selnotix.kmss.sys.filestore.scheduler.remote;

import com.selnotix.kmss.framework.remoting.ChannelEventListener;

import io.netty.channel.Channel;
import io.netty.util.AttributeKey;

import java.util.UUID;

public class FileChannelEventListener implements ChannelEventListener {

	public final static AttributeKey<String> FILECHANNELKEY = AttributeKey
			.valueOf("file.chanel.key");
	private RemoteDistribution remoteDistribution;

	public FileChannelEventListener(RemoteDistribution remoteDistribution) {
		this.remoteDistribution = remoteDistribution;
	}

	@Override
	public void onChannelConnect(String remoteAddress, Channel channel) {
		String uuid = UUID.randomUUID().toString();
		channel.attr(FILECHANNELKEY).set(uuid);
		FileConvertChannel fcc = new FileConvertChannel(channel);
		remoteDistribution.addChannel(uuid, fcc);
	}

	@Override
	public void onChannelClose(String remoteAddress, Channel channel) {
		// Reads back the id set on connect. This is the same attribute the request processor and
		// the response handler use to find the FileConvertChannel.
		String uuid = channel.attr(FILECHANNELKEY).get();
		remoteDistribution.delChannel(uuid);
	}

	@Override
	public void onChannelException(String remoteAddress, Channel channel) {
	}

	@Override
	public void onChannelIdle(String remoteAddress, Channel channel) {
	}

}
