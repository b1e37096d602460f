package com.selnotix.kmss.kms.wiki.util.compare;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Comparing two versions marks a changed line as removed and added and keeps the common lines.
 */
public class TextCompareUtilTest {

	@Test
	public void changedLineIsMarkedRemovedAndAdded() throws Exception {
		assertEquals("<span><br/>a<br/>"
				+ "<font style='color:red'><strike>b<br/></strike></font><br/>"
				+ "<font style='color:green'>x<br/></font><br/>c<br/></span>",
				TextCompareUtil.getHTMLCompareResult("a\nb\nc\n", "a\nx\nc\n"));
	}

	/** main reads and writes files named by Windows paths, which on this machine are names in its working directory */
	@Test
	public void mainWritesTheComparisonOfItsTwoFiles() throws Exception {
		java.nio.file.Path dir = java.nio.file.Files.createTempDirectory("compare");
		String at = "D:\\java\\workspace\\ekpkm_mobile\\test\\com\\selnotix\\kmss\\util\\compare\\";
		java.nio.file.Files.write(dir.resolve(at + "修改前1.html"), "a\nb\n".getBytes("UTF-8"));
		java.nio.file.Files.write(dir.resolve(at + "修改后1.html"), "a\nx\n".getBytes("UTF-8"));
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
				TextCompareUtil.class.getName()).directory(dir.toFile()).inheritIO().start();
		assertEquals(0, p.waitFor());
		String out = new String(java.nio.file.Files.readAllBytes(dir.resolve(at + "比较结果1.html")), "UTF-8");
		assertEquals(TextCompareUtil.getHTMLCompareResult("a\r\nb\r\n", "a\r\nx\r\n"), out);
		org.junit.Assert.assertTrue(out, out.contains("<strike>b"));
	}
}
