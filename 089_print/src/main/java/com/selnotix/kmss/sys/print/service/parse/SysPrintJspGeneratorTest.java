/*
 * Manual runner that loads table.txt from the classpath in this package, puts its text into a
 * fresh SysPrintGenerateContext as the HTML, and passes it to SysPrintJspGenerator.execute with no
 * model set.
 */
package com.selnotix.kmss.sys.print.service.parse;

import java.io.File;
import java.net.URL;

import org.apache.commons.io.FileUtils;

public class SysPrintJspGeneratorTest {

	public static void main(String[] args) throws Exception {
		String src = FileUtils.readFileToString(findFile("/com/selnotix/kmss/sys/print/service/parse/table.txt"), "UTF-8");
		SysPrintGenerateContext genContext = new SysPrintGenerateContext();
		genContext.setHtml(src);
		SysPrintJspGenerator.execute(genContext);
	}

	public static File findFile(String classpath) {
		URL url = SysPrintJspGeneratorTest.class.getResource(classpath);
		return new File(url.getFile());
	}

}
