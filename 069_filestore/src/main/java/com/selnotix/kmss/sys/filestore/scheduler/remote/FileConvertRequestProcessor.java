/*
 * Handles requests sent by remote converters and picks the action from the "command" field. The
 * load commands update the sender's FileConvertChannel, which is found through the id the connect
 * listener put on the channel, and send no reply. The task status commands and setViewerParam
 * forward to the task status service and answer with a response carrying the request's identity.
 * When the service throws, the error message goes into an ext field of that response instead of
 * being thrown.
 */
package com.selnotix.kmss.sys.filestore.scheduler.remote;

import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingException;
import com.selnotix.kmss.sys.cluster.remoting.netty.RequestProcessor;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;

import io.netty.channel.ChannelHandlerContext;

import java.util.Map;

public class FileConvertRequestProcessor implements RequestProcessor {

	private RemoteDistribution remoteDistribution;

	public FileConvertRequestProcessor(RemoteDistribution remoteDistribution) {
		this.remoteDistribution = remoteDistribution;
	}

	@Override
	public Command processRequest(ChannelHandlerContext chc, Command command)
			throws RemotingException {
		return processRequestCommand(chc, command);
	}

	protected Command processRequestCommand(ChannelHandlerContext ctx,
			Command request) throws RemotingException {
		Map<String, String> params = request.getExtFields();
		// Sets which converter key this channel serves. Until it is set, getFileConvertChannel
		// skips the channel when choosing where to deliver.
		if (params.get("command").equals("convertor")) {
			String uuid = ctx.channel().attr(FileChannelEventListener.FILECHANNELKEY).get();
			FileConvertChannel fcc = remoteDistribution.getChannel(uuid);
			fcc.setConverter(params.get("key"));
			// The counts arrive as strings, so a missing or non-numeric value throws
			// NumberFormatException.
			fcc.setCurrentActive(Integer.parseInt(params.get("currentActive")));
			fcc.setCurrentFree(Integer.parseInt(params.get("currentFree")));

		} else if (params.get("command").equals("taskNumber")) {
			String uuid = ctx.channel().attr(FileChannelEventListener.FILECHANNELKEY).get();
			FileConvertChannel fcc = remoteDistribution.getChannel(uuid);
			// This branch refreshes only the load figures and keeps the converter key already set.
			fcc.setCurrentActive(Integer.parseInt(params.get("currentActive")));
			fcc.setCurrentFree(Integer.parseInt(params.get("currentFree")));

		} else if (params.get("command").equals("fileInfo")) {
		}

		else if (params.get("command").equals("taskAssigned")) {
			String queueId = params.get("queueId");
			// The response reuses the request identity, also as the remark, so it pairs with the
			// request that asked.
			Command respCommand = Command.createResponseCommand(
					request.getIdentity(), request.getIdentity() + "");
			try {
				remoteDistribution.getTaskStatusService().setTaskAssigned(
						queueId);
			} catch (Exception e) {
				// The error goes back in the reply under setTaskAssignedError rather than being
				// thrown, so the sender still gets an answer. The other status branches do the
				// same with their own keys.
				respCommand.getExtFields().put("setTaskAssignedError",
						e.getMessage());
			}
			return respCommand;
		} else if (params.get("command").equals("taskBegin")) {
			String queueId = params.get("queueId");
			Command respCommand = Command.createResponseCommand(
					request.getIdentity(), request.getIdentity() + "");
			try {
				remoteDistribution.getTaskStatusService().setTaskBegin(queueId);
			} catch (Exception e) {
				respCommand.getExtFields().put("setTaskBeginError",
						e.getMessage());
			}
			return respCommand;
		} else if (params.get("command").equals("taskSuccess")) {
			String queueId = params.get("queueId");
			Command respCommand = Command.createResponseCommand(
					request.getIdentity(), request.getIdentity() + "");
			try {
				remoteDistribution.getTaskStatusService().setTaskSuccess(
						queueId);
			} catch (Exception e) {
				respCommand.getExtFields().put("setTaskSuccessError",
						e.getMessage());
			}
			return respCommand;
		} else if (params.get("command").equals("taskFailure")) {
			String queueId = params.get("queueId");
			// The failure message comes from the remote and is passed to the service as sent.
			String message = params.get("message");
			Command respCommand = Command.createResponseCommand(
					request.getIdentity(), request.getIdentity() + "");
			try {
				remoteDistribution.getTaskStatusService().setTaskFailure(
						queueId, message);
			} catch (Exception e) {
				respCommand.getExtFields().put("setTaskFailureError",
						e.getMessage());
			}
			return respCommand;
		}
		
		else if (params.get("command").equals("setViewerParam")) {
			String fileId = params.get("fileId");
			// The converter id comes from the request. This differs from
			// AbstractLocalFileConverter.setViewerParam, which always uses its own key.
			String converterId = params.get("converterId");
			String viewerId = params.get("viewerId");
			String viewerParam = params.get("viewerParam");
			Command respCommand = Command.createResponseCommand(
					request.getIdentity(), request.getIdentity() + "");
			try {
				remoteDistribution.getTaskStatusService().setViewerParam(
						fileId,converterId,viewerId, viewerParam);
			} catch (Exception e) {
				respCommand.getExtFields().put("setTaskViewerParamError",
						e.getMessage());
			}
			return respCommand;
		}
		// The load updates and any command without a branch reach this point and return null, so
		// no reply is built.
		return null;
	}
}
