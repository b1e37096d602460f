/*
 * Checks the export of module versions against a temporary project folder. First it runs
 * ExportModuleVersionAction on a project that has no WebContent and expects the window error. Then
 * it drives ExportModuleVersionService directly. With no modules the export succeeds but writes no
 * svn.version. Once description.xml files exist, it writes one line per module. After a third
 * module is added, doOutPut returns false and the file keeps its earlier content.
 */
package com.selnotix.kmss.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.project.Project;
import com.selnotix.kmss.plugin.actions.ExportModuleVersionAction;
import com.selnotix.kmss.plugin.service.ExportModuleVersionService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * The IDE's part, as the stand-in host plays it: a project is open, the plug-in's action is
 * invoked on it, and the export the action's dialog confirms runs.
 */
public class PluginJobsTest {

	@Test
	public void exportsModuleVersions() throws Exception {
		File base = Files.createTempDirectory("ideProject").toFile();
		Project project = project(base);
		try {
			// The event resolves only the "project" data key, to the test project; any other key
			// yields null.
			new ExportModuleVersionAction().actionPerformed(new AnActionEvent(id -> "project".equals(id) ? project : null));
			fail("a folder without WebContent is no web project");
		} catch (RuntimeException e) {
			assertEquals("打开窗口异常", e.getMessage());
		}
		ExportModuleVersionService export = ExportModuleVersionService.getInstance();
		export.setProject(project);
		export.outPath = new File(base, "out").getPath();
		assertTrue(export.doOutPut());
		File out = new File(export.outPath, "svn.version");
		// An export with no module descriptions succeeds but creates no svn.version file.
		assertFalse(out.exists());
		module(base, "km/doc", "<module-path>km/doc</module-path><baseline>V15</baseline><serial-num>7</serial-num>"
				+ "<parallel-version>v2</parallel-version><is-custom>true</is-custom>");
		module(base, "sys/rss", "<module-path>sys/rss</module-path>");
		assertTrue(export.doOutPut());
		String lines = new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
		// Each line has the module path, with _ and parallel-version appended when that is set,
		// then baseline, serial number and is-custom, joined by |. sys/rss has only a path, so it
		// yields an empty baseline, 0 and an empty flag. Lines end with \r\n.
		assertTrue(lines, lines.contains("km/doc_v2|V15|7|true") && lines.contains("sys/rss||0|")
				&& lines.contains("\r\n"));
		module(base, "sys/tag", "<module-path>sys/tag</module-path>");
		// Once a third module exists, doOutPut returns false and the file must be byte-for-byte
		// unchanged.
		assertFalse(export.doOutPut());
		assertEquals(lines, new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8));
	}

	/**
	 * Writes description.xml under WebContent/WEB-INF/KmssConfig/<path>, wrapping the given
	 * elements in description and module elements.
	 */
	static void module(File base, String path, String module) throws Exception {
		File dir = new File(base, "WebContent/WEB-INF/KmssConfig/" + path);
		dir.mkdirs();
		Files.write(new File(dir, "description.xml").toPath(),
				("<description><module>" + module + "</module></description>").getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Only the name and the base path are provided; the name is the folder's own name.
	 */
	static Project project(File base) {
		return new Project() {
			public String getName() {
				return base.getName();
			}

			public String getBasePath() {
				return base.getPath();
			}
		};
	}
}
