/*
 * Starts the program, stores one attachment through the attachment service and reads it back, then
 * removes it. The document id comes from System.nanoTime in hex, so attachments from earlier runs
 * never share it, and the lookup by model name, document id and key can expect exactly one match.
 * The checks run inside a new read transaction: the found record's id and size, the stored file on
 * disk (its path resolved by the upload service), and the bytes read back. The finally block rolls
 * that transaction back and then deletes the attachment.
 */
package com.selnotix.kmss.sys.attachment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnotix.kmss.sys.attachment.model.SysAttMain;
import com.selnotix.kmss.sys.attachment.service.ISysAttMainCoreInnerService;
import com.selnotix.kmss.sys.filestore.model.SysAttFile;
import com.selnotix.kmss.sys.filestore.service.ISysAttUploadService;
import com.selnotix.kmss.test.KmssServer;
import com.selnotix.kmss.util.SpringBeanUtil;
import com.selnotix.kmss.util.TransactionUtils;

import org.apache.commons.io.IOUtils;
import org.junit.Test;
import org.springframework.transaction.TransactionStatus;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Stores an attachment of a document through sysAttMainService of the started program (its file
 * going through sysAttUploadService into the program's file store), then finds it by document
 * and key and reads it back.
 */
public class SysAttMainServiceTest {

	@Test
	public void storesAttachmentAndReadsItBack() throws Exception {
		KmssServer.start();
		ISysAttMainCoreInnerService attService = (ISysAttMainCoreInnerService) SpringBeanUtil
				.getBean("sysAttMainService");
		ISysAttUploadService uploadService = (ISysAttUploadService) SpringBeanUtil
				.getBean("sysAttUploadService");
		// The text is 17 characters but 18 bytes: 16 ASCII bytes for "attachment body " plus two
		// UTF-8 bytes for é. Comparing fdSize with content.length therefore fails if the size were
		// counted in characters.
		byte[] content = "attachment body \u00e9".getBytes(StandardCharsets.UTF_8);
		String docId = Long.toHexString(System.nanoTime());
		SysAttMain att = new SysAttMain();
		att.setFdModelName("com.example.Doc");
		att.setFdModelId(docId);
		att.setFdKey("attachment");
		att.setFdFileName("notes.txt");
		att.setInputStream(new ByteArrayInputStream(content));
		String attId = attService.add(att);

		// The lookup, the file check and the stream read all run in this one read transaction.
		TransactionStatus status = TransactionUtils.beginNewReadTransaction();
		try {
			List<?> atts = attService.findByModelKey("com.example.Doc", docId, "attachment");
			assertEquals(1, atts.size());
			SysAttMain found = (SysAttMain) atts.get(0);
			assertEquals(attId, found.getFdId());
			assertEquals(content.length, found.getFdSize().intValue());
			SysAttFile file = attService.getFile(attId);
			assertTrue(new File(uploadService.getAbsouluteFilePath(file)).isFile());
			// try-with-resources closes the stored file's stream before the finally block deletes
			// the attachment.
			try (InputStream in = attService.getInputStream(found)) {
				assertArrayEquals(content, IOUtils.toByteArray(in));
			}
		} finally {
			// The read transaction is rolled back first, so the delete runs outside it.
			TransactionUtils.rollback(status);
			attService.delete(attId);
		}
	}
}
