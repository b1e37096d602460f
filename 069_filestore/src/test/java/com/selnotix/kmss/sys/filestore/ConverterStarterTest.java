/*
 * Starts the server, queues three conversion tasks for the "example" converter (two with stored
 * attachment files, one whose file id the store lacks), and launches the converter client in its
 * own JVM, pointed at the remote distribution's listening port. The first test hands each task to
 * the client through delivery and waits until all three reach a final status. It then checks the
 * stored statuses and the viewer parameter row written for a converted file. The second test
 * checks that a SyncCommand response set before waitResponse is returned without blocking.
 */
package com.selnotix.kmss.sys.filestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.common.dao.HQLInfo;
import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.cluster.remoting.protocol.Command;
import com.selnotix.kmss.sys.filestore.api.net.SyncCommand;
import com.selnotix.kmss.sys.filestore.model.SysFileConvertQueue;
import com.selnotix.kmss.sys.filestore.scheduler.ITask;
import com.selnotix.kmss.sys.filestore.scheduler.ITaskStatusService;
import com.selnotix.kmss.sys.filestore.scheduler.remote.RemoteDistribution;
import com.selnotix.kmss.sys.filestore.service.ISysFileConvertQueueService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Test;

/**
 * The converter client (Starter, a separate program with its own config/config.properties) joins
 * the program's remote distribution and converts the tasks handed to it with the example
 * converter; its reports set the state of the tasks in the database.
 */
public class ConverterStarterTest {

	@Test
	public void converterClientConvertsTasks() throws Exception {
		KmssServer.start();
		// The nanosecond suffix keeps this run's attachments and queue rows apart from those of
		// earlier runs in the same database. The same string also serves as the file id of the
		// third task, which has no stored file.
		String run = "conv" + System.nanoTime();
		ISysAttMainCoreInnerService atts = (ISysAttMainCoreInnerService) SpringBeanUtil.getBean("sysAttMainService");
		ISysFileConvertQueueService queues = (ISysFileConvertQueueService) SpringBeanUtil
				.getBean("sysFileConvertQueueService");
		List<String> ids = new ArrayList<>();
		for (String name : new String[] { "a.txt", "b.txt" }) {
			SysAttMain att = atts.addAttachment(run, "com.example.Doc", "file", run.getBytes(), name, "byte");
			// Each queue row points at its attachment's stored file id, so the client has a real
			// file to convert.
			ids.add(queues.addQueue(att.getFdFileId(), name, "com.example.Doc", run, null, att.getFdId(), "example",
					"example", "remote", null, false).getFdId());
		}
		// a task whose file the store does not have
		ids.add(queues.addQueue(run, "c.txt", "com.example.Doc", run, null, run, "example", "example", "remote",
				null, false).getFdId());

		RemoteDistribution server = (RemoteDistribution) SpringBeanUtil.getBean("sysFileRemoteDistribution");
		server.start();
		// The client reads config/config.properties under its user.dir, so the test builds that
		// layout in a temporary home. The port is taken from the running server, and concurrent=2
		// lets the client convert two tasks at once.
		File home = Files.createTempDirectory("converter").toFile();
		new File(home, "config").mkdirs();
		Files.write(new File(home, "config/config.properties").toPath(), Arrays.asList("kmss.converter.host=127.0.0.1",
				"kmss.converter.port=" + server.getListenPort(), "kmss.converter.concurrent=2",
				"kmss.converter.class=com.selnotix.kmss.sys.filestore.api.demo.ExampleConverter"));
		Files.write(new File(home, "config/log4j.properties").toPath(),
				Arrays.asList("log4j.rootLogger=INFO, out", "log4j.appender.out=org.apache.log4j.ConsoleAppender",
						"log4j.appender.out.layout=org.apache.log4j.SimpleLayout"));
		// The client runs with the test's class path. Its console output goes to out.log in the
		// temporary home, which the finally block deletes.
		Process client = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Duser.dir=" + home.getPath(), "-cp", System.getProperty("java.class.path"),
				"com.selnotix.kmss.sys.filestore.api.Starter").redirectErrorStream(true)
						.redirectOutput(new File(home, "out.log")).start();
		try {
			ITaskStatusService status = (ITaskStatusService) SpringBeanUtil.getBean("sysFileTaskStatusService");
			List<String> delivered = new ArrayList<>();
			// Polls up to 300 rounds, 100 ms apart (about 30 s). Only this run's tasks that have
			// not yet been handed over are delivered, and a task counts only once delivery returns
			// true, so a failed hand-over is tried again in the next round.
			for (int i = 0; i < 300 && delivered.size() < ids.size(); i++) {
				for (Object o : (List<?>) status.getUnassignedTask(0).get("listTask")) {
					ITask task = (ITask) o;
					if (ids.contains(task.getFdId()) && !delivered.contains(task.getFdId()) && server.delivery(task)) {
						delivered.add(task.getFdId());
					}
				}
				Thread.sleep(100);
			}
			assertEquals(ids.size(), delivered.size());
			// each task ends (3, 4 or 5) in its own time: the client converts two at once
			for (int i = 0; i < 300 && (convertStatus(queues, ids.get(0)) < 3 || convertStatus(queues, ids.get(1)) < 3
					|| convertStatus(queues, ids.get(2)) < 3); i++) {
				Thread.sleep(100);
			}
			// The tasks with stored files must end in status 4. The task with no file may end in 3
			// or 5, so either is accepted.
			assertEquals(4, convertStatus(queues, ids.get(0)));
			assertEquals(4, convertStatus(queues, ids.get(1)));
			assertTrue(convertStatus(queues, ids.get(2)) == 3 || convertStatus(queues, ids.get(2)) == 5);
			// A successful conversion must leave exactly one viewer parameter row for the example
			// converter and the first task's file id.
			HQLInfo params = new HQLInfo();
			params.setWhereBlock("sysFileViewerParam.fdConverterKey = 'example' and sysFileViewerParam.fdFileId = :f");
			params.setParameter("f", ((SysFileConvertQueue) queues.findByPrimaryKey(ids.get(0))).getFdFileId());
			assertEquals(1, ((List<?>) ((com.selnotix.kmss.common.service.IBaseService) SpringBeanUtil
					.getBean("sysFileViewerParamService")).findList(params)).size());
		} finally {
			// Runs even when an assertion fails, so the client process, the listener and the
			// temporary home do not outlive the test.
			client.destroy();
			server.stop();
			FileUtils.deleteQuietly(home);
		}
	}

	/** A response that comes back before its sender waits for it (both ends' write2) is not missed. */
	@Test
	public void responseBeforeTheWait() throws Exception {
		SyncCommand sync = new SyncCommand();
		Command response = Command.createResponseCommand(1, "1");
		sync.setResponse(response);
		// The elapsed time must stay under 5 s, which shows the call returned the response set
		// beforehand instead of waiting out its limit.
		long start = System.nanoTime();
		assertSame(response, sync.waitResponse(10));
		assertTrue(System.nanoTime() - start < 5_000_000_000L);
	}

	/**
	 * Current convert status of one queue row, read anew on each call by the waiting loop and the
	 * asserts.
	 */
	static int convertStatus(ISysFileConvertQueueService queues, String id) throws Exception {
		SysFileConvertQueue queue = (SysFileConvertQueue) queues.findByPrimaryKey(id, null, true);
		return queue.getFdConvertStatus();
	}
}
