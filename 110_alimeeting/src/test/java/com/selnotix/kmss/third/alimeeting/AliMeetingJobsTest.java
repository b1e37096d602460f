/*
 * Stands up a local HTTP server in place of the Ali meeting service and saves meeting settings
 * that point at it. The test then stores two meetings and joins each through the program's join
 * action. The fake server records each request's query and body, and answers success with the
 * MeetingCode it was sent, so each join's answer shows which code went out. After the server
 * stops, a join with a code that no meeting was stored with is answered with a 404 error and
 * success false.
 */
package com.selnotix.kmss.third.alimeeting;

import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.third.alimeeting.model.AliMeeting;
import com.selnotix.kmss.third.alimeeting.model.AliMeetingConfig;
import com.selnotix.kmss.third.alimeeting.service.IAliMeetingService;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * Joining a meeting held on the Ali meeting service, whose address the settings point at a server
 * on this machine: two stored meetings are joined there; an unknown code gets the 404 answer.
 */
public class AliMeetingJobsTest {

	@Test
	public void joinsStoredMeetings() throws Exception {
		KmssServer.start();
		List<String> asked = new ArrayList<>();
		// With port 0 the system picks a free port, which is read back below for the settings.
		HttpServer ali = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		ali.createContext("/", x -> {
			// Query and body are joined, so the checks see the parameters wherever the client put
			// them.
			String sent = x.getRequestURI().getQuery() + "&" + new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			asked.add(sent);
			// The regex pulls out the value of MeetingCode: a request containing
			// MeetingCode=cam1231& gives cam1231, which is echoed back as the meeting's code.
			byte[] body = ("{\"RequestId\":\"r\",\"Success\":true,\"MeetingInfo\":{\"MeetingCode\":\""
					+ sent.replaceAll(".*MeetingCode=([^&]*).*", "$1") + "\"}}")
					.getBytes(StandardCharsets.UTF_8);
			x.getResponseHeaders().add("Content-Type", "application/json");
			// The length is the byte count of the already encoded body, as the declared length
			// requires.
			x.sendResponseHeaders(200, body.length);
			x.getResponseBody().write(body);
			x.close();
		});
		ali.start();
		AliMeetingConfig config = new AliMeetingConfig();
		// The address is only host and port, the port being the one the local server got.
		config.getDataMap().put("kmss.alimeeting.address", "127.0.0.1:" + ali.getAddress().getPort());
		config.getDataMap().put("kmss.alimeeting.regionID", "cn-hangzhou");
		config.getDataMap().put("kmss.alimeeting.accessKeyId", "test");
		config.getDataMap().put("kmss.alimeeting.accessKeySecret", "test");
		// The settings are saved before any join so the join action reaches the local server.
		config.save();
		String run = "am" + System.nanoTime();
		for (String n : new String[] { "1", "2" }) {
			AliMeeting meeting = new AliMeeting();
			meeting.setFdMeetingId(run + n);
			meeting.setFdMeetingName("meeting " + run);
			// Stored codes carry a c prefix; the failing join below uses an x prefix that no
			// meeting has.
			meeting.setFdMeetingCode("c" + run + n);
			((IAliMeetingService) SpringBeanUtil.getBean("aliMeetingService")).add(meeting);
		}
		// Both joins are made while the server is still running.
		String a = join(run + "1", "c" + run + "1"), b = join(run + "2", "c" + run + "2");
		ali.stop(0);
		assertTrue(a, a.contains("\"meetingCode\":\"c" + run + "1\"") && b.contains("\"meetingCode\":\"c" + run + "2\""));
		// Exactly one request per join reached the server, and the first was a JoinMeeting action.
		assertTrue(asked.size() == 2 && asked.get(0).contains("Action=JoinMeeting"));
		// This join uses the first meeting's id with a code it was not stored with, after the
		// server has stopped.
		String none = join(run + "1", "x" + run);
		assertTrue(none, none.contains("\"errorCode\":\"404\"") && none.contains("\"success\":false"));
	}

	/**
	 * Calls the join action as admin and answers the body.
	 */
	static String join(String meetingId, String code) throws Exception {
		return KmssServer.page("admin", "/third/alimeeting/aliMeeting.do", "method", "joinAliyunMeeting", "fdMeetingId",
				meetingId, "fdMeetingCode", code).body;
	}
}
