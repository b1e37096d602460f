/*
 * Base for a Netty peer that both answers requests and sends its own over shared channels, pairing
 * each response with its request by message identity. Incoming messages enter through
 * processMessageReceived. Requests are looked up by code in processorTable and run on the
 * subclass's executor, and the reply is written back under the request's identity. Responses
 * complete the ResponseFuture that invokeSync registered in responseTable. invokeOneway sends
 * without expecting a reply and bounds unfinished one-way writes with a fair semaphore.
 */
package com.selnotix.kmss.sys.lbpm.engine.dispatcher.netty;

import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.RemotingSendRequestException;
import com.selnotix.kmss.sys.cluster.remoting.exception.RemotingTimeoutException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.exception.RemotingTooMuchRequestException;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.Message;
import com.selnotix.kmss.sys.lbpm.engine.dispatcher.protocol.MessageType;
import com.selnotix.kmss.sys.cluster.remoting.netty.SemaphoreReleaseOnlyOnce;
import com.selnotix.kmss.sys.cluster.remoting.util.RemotingHelper;

import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelFutureListener;
import io.netty.channel.ChannelHandlerContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

public abstract class AbstractRemotingCaller {
	/**
	 * 用于单向调用的信号量
	 */
	private final Semaphore semaphoreOneway;
	
	/**
	 * Pending synchronous calls keyed by request identity. An entry lives from just before the
	 * write until the reply arrives, the write fails or invokeSync exits. Reusing an identity
	 * while a call is still pending would overwrite the earlier future.
	 */
	protected final ConcurrentMap<Integer /* identity */, ResponseFuture> responseTable = new ConcurrentHashMap<Integer, ResponseFuture>(
			256);
	
	/**
	 * 默认请求代码处理器
	 */
	protected final Map<Integer /* code */, RequestProcessor> processorTable = new HashMap<Integer, RequestProcessor>();
	
	
	/**
	 * permitsOneway caps how many one-way writes may be unfinished at once. The fair flag hands
	 * permits to waiting callers in arrival order.
	 */
	public AbstractRemotingCaller(int permitsOneway) {
		this.semaphoreOneway = new Semaphore(permitsOneway, true);
	}
	
	/**
	 * Null messages and any type other than request or response are dropped without a reply or a
	 * log entry.
	 */
	protected void processMessageReceived(ChannelHandlerContext ctx, Message msg) throws Exception {
		final Message cmd = msg;
		if (cmd != null) {
			switch (cmd.getType()) {
				case REQUEST_COMMAND:
					
					processRequestCommand(ctx, cmd);
					break;
				case RESPONSE_COMMAND:
					
					processResponseCommand(ctx, cmd);
					break;
				default:
					break;
			}
		}
	}
	
	/**
	 * 处理服务端收到的request请求，并返回响应结果集
	 * 
	 * @param ctx
	 * @param msg
	 */
	protected void processRequestCommand(final ChannelHandlerContext ctx, final Message msg) {
		// The processor runs on getExecutor() rather than the calling thread, so a slow processor
		// does not hold up reading from the channel.
		final RequestProcessor processor = this.processorTable.get(msg.getCode());
		if (processor != null) {
			Runnable run = new Runnable() {
				
				@Override
				public void run() {
					try {
						Message response =
								processor.processRequest(ctx, msg);
						// One-way requests never get a reply, and a null result from the processor
						// means nothing is sent. The reply reuses the request identity so the
						// sender's processResponseCommand can find its ResponseFuture.
						if (!msg.isOnewayRPC() && response != null) {
							response.setIdentity(msg.getIdentity());
							response.markResponseType();
							try {
								// Write failures arrive later in this listener and are only
								// logged. The surrounding catch handles only exceptions thrown by
								// the write call itself.
								ctx.writeAndFlush(response).addListener(new ChannelFutureListener() {
									@Override
									public void operationComplete(ChannelFuture future) throws Exception {
										if (!future.isSuccess()) {
											AbstractRemotingCaller.this.getLog().error(
													"response to " + RemotingHelper.parseChannelRemoteAddr(future.channel()) + " failed", future.cause());
											AbstractRemotingCaller.this.getLog().error(msg.toString());
											AbstractRemotingCaller.this.getLog().error(response.toString());
										}
									}
								});
							} catch (Throwable e) {
								AbstractRemotingCaller.this.getLog().error("process request over, but response failed", e);
								AbstractRemotingCaller.this.getLog().error(msg.toString());
								AbstractRemotingCaller.this.getLog().error(response.toString());
							}
						}
					} catch (Throwable e) {
						AbstractRemotingCaller.this.getLog().error("process request exception", e);
						AbstractRemotingCaller.this.getLog().error(msg.toString());
						
						// A two-way caller receives a short description of the exception as its
						// response. Its invokeSync then returns this message instead of waiting
						// out the timeout.
						if (!msg.isOnewayRPC()) {
							Message response = Message.createResponseMessage(1,
									RemotingHelper.exceptionSimpleDesc(e));
							response.setIdentity(msg.getIdentity());
							ctx.writeAndFlush(response);
						}
					}
				}
			};
			try {
				this.getExecutor().submit(run);
			} catch (RejectedExecutionException e) {
				getLog().warn(RemotingHelper.parseChannelRemoteAddr(ctx.channel())
						+ ", too many requests and system thread pool busy, RejectedExecutionException "
						+ this.getExecutor().toString()
						+ " request code: " + msg.getCode());
				
				if (!msg.isOnewayRPC()) {
					final Message response = Message.createResponseMessage(2,
							"too many requests and system thread pool busy, please try another server");
					response.setIdentity(msg.getIdentity());
					ctx.writeAndFlush(response);
				}
			}
		} else {
			// An unknown code is answered on the calling thread without using the executor. The
			// reply is sent whether or not the request was one-way.
			String error = " request type " + msg.getCode() + " not supported";
			Message response = Message.createResponseMessage(3, error);
			response.setIdentity(msg.getIdentity());
			ctx.writeAndFlush(response);
			getLog().error(RemotingHelper.parseChannelRemoteAddr(ctx.channel()) + error);
		}
	}
	
	/**
	 * 处理服务端返回的response响应
	 */
	protected void processResponseCommand(ChannelHandlerContext ctx, Message msg) throws Exception {
		// A missing future means the identity is no longer registered. For example, invokeSync
		// timed out and removed it in its finally block, or a failed write removed it first.
		final ResponseFuture responseFuture = responseTable.get(msg.getIdentity());
		if (responseFuture != null) {
			responseFuture.putResponse(msg);
		} else {
			getLog().warn("receive response, but not matched any request, "
					+ RemotingHelper.parseChannelRemoteAddr(ctx.channel()));
			getLog().warn(msg.toString());
		}
		// The entry is removed as soon as a reply arrives, in addition to the removal in
		// invokeSync's finally block.
		responseTable.remove(msg.getIdentity());
		
		
	}
	
	/**
	 * Supplies the pool that runs request processors. Its capacity decides when senders receive
	 * the busy reply.
	 */
	protected abstract ExecutorService getExecutor();
	
	
	/**
	 * Returns the matched response message. Throws RemotingTimeoutException if the write succeeded
	 * but nothing came back in time, and RemotingSendRequestException if the write failed.
	 */
	protected final Message invokeSync(final Channel channel, final Message request,
			final long timeoutMillis) throws InterruptedException, RemotingSendRequestException,
			RemotingTimeoutException {
		try {
			final ResponseFuture responseFuture = new ResponseFuture(request.getIdentity(), timeoutMillis);
			// The future is registered before writing, so a fast reply always finds an entry to
			// match.
			responseTable.put(request.getIdentity(), responseFuture);
			channel.writeAndFlush(request).addListener(new ChannelFutureListener() {
				@Override
				public void operationComplete(ChannelFuture future) throws Exception {
					if (future.isSuccess()) {
						responseFuture.setSendRequestOK(true);
						return;
					} else {
						responseFuture.setSendRequestOK(false);
					}
					
					responseTable.remove(request.getIdentity());
					responseFuture.setCause(future.cause());
					// Putting a null response wakes the waiting thread at once with the recorded
					// cause, so a failed write does not cost the full timeoutMillis.
					responseFuture.putResponse(null);
					getLog().warn("send a request command to channel <"
							+ channel.remoteAddress() + "> failed.");
					getLog().warn(request.toString());
				}
			});
			
			Message response = responseFuture.waitResponse(timeoutMillis);
			if (null == response) {
				// isSendRequestOK tells the two null cases apart: true means the request was sent
				// but not answered, false means the write itself failed.
				if (responseFuture.isSendRequestOK()) {
					throw new RemotingTimeoutException(RemotingHelper.parseChannelRemoteAddr(channel),
							timeoutMillis, responseFuture.getCause());
				} else {
					throw new RemotingSendRequestException(RemotingHelper.parseChannelRemoteAddr(channel),
							responseFuture.getCause());
				}
			}
			
			return response;
		} finally {
			// The finally block removes the entry on every exit, including timeouts and
			// InterruptedException, so abandoned calls do not pile up in responseTable.
			responseTable.remove(request.getIdentity());
		}
	}
	
	/**
	 * timeoutMillis bounds only the wait for a permit. The method returns once the write is handed
	 * to the channel, without waiting for it to finish.
	 */
	protected final void invokeOneway(final Channel channel, final Message request,
			final long timeoutMillis) throws InterruptedException, RemotingSendRequestException,
			RemotingTooMuchRequestException, RemotingTimeoutException {
		// Marking the request one-way tells the receiving processRequestCommand not to send a
		// reply.
		request.markOnewayRPC();
		boolean acquired = semaphoreOneway.tryAcquire(timeoutMillis, TimeUnit.MILLISECONDS);
		if (acquired) {
			// The permit is given back by whichever path ends the write: the completion listener,
			// or the catch block if writeAndFlush throws. Both paths share this one wrapper.
			final SemaphoreReleaseOnlyOnce once = new SemaphoreReleaseOnlyOnce(semaphoreOneway);
			try {
				channel.writeAndFlush(request).addListener(new ChannelFutureListener() {
					@Override
					public void operationComplete(ChannelFuture future) throws Exception {
						once.release();
						if (!future.isSuccess()) {
							getLog().warn("send a request command to channel <"
									+ channel.remoteAddress() + "> failed.");
							getLog().warn(request.toString());
						}
					}
				});
			} catch (Exception e) {
				once.release();
				getLog().warn("send a request command to channel <" + channel.remoteAddress() + "> failed.");
				throw new RemotingSendRequestException(RemotingHelper.parseChannelRemoteAddr(channel), e);
			}
		} else {
			// When timeoutMillis is zero or less, tryAcquire does not wait. For example, with
			// permitsOneway 2 and two writes pending, a third call with timeout 0 ends here as too
			// many requests rather than a timeout.
			if (timeoutMillis <= 0) {
				throw new RemotingTooMuchRequestException("invokeOneway invoke too fast");
			} else {
				getLog().warn("invokeOneway tryAcquire semaphore timeout, " + timeoutMillis + " waiting thread nums: "
						+ semaphoreOneway.getQueueLength());
				getLog().warn(request.toString());
				throw new RemotingTimeoutException("tryAcquire timeout(ms) " + timeoutMillis);
			}
		}
	}
	
	/**
	 * Subclasses supply the logger used for every failure report in this class.
	 */
	protected abstract Log getLog();
}
