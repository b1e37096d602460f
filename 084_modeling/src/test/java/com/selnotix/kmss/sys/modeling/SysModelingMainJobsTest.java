package com.selnotix.kmss.sys.modeling;

import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.A;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.M;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.get;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.go;
import static com.selnotix.kmss.sys.modeling.SysModelingJobsTest.id;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.util.IDGenerator;

import org.junit.Test;

/** The records (main data) of an application's forms, behind the program's licence check. */
public class SysModelingMainJobsTest {

	static final String SM = "/sys/modeling/main/modelingAppSimpleMain.do", MM = "/sys/modeling/main/modelingAppModelMain.do";

	static void p(String s) throws Exception {
		java.nio.file.Files.write(java.nio.file.Paths.get("/tmp/hmm-out.txt"), (s + "\n").getBytes("UTF-8"),
				java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
	}

	@Test
	public void keepsRecordsOfAForm() throws Exception {
		String app = IDGenerator.generateID(), run = "d" + System.nanoTime();
		go(A, "method", "save", "fdId", app, "fdAppName", run);
		String model = id(go(M, "method", "saveBaseInfoByAjax", "fdAppId", app, "modelName", run));
		p("ADD>>" + go(SM, "method", "add", "fdAppModelId", model));
		String one = IDGenerator.generateID();
		p("SAVE>>" + go(SM, "method", "save", "fdId", one, "fdAppModelId", model, "fdModelId", model, "docSubject", run + "a"));
		p("VIEW>>" + go(SM, "method", "view", "fdId", one));
	}
}
