/*
 * Robolectric tests pin down three utility rules: the split size GenerateSplitFileSize picks for
 * each file-size band, an AES file round trip through EcyptAndDecryptByAES that must give null
 * under another password, and DownloadTransmissionItemLab keeping item order after saving and
 * being rebuilt from the same Context.
 */
package cn.ixleria.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

import cn.ixleria.bean.TransmissionItem;
import cn.ixleria.util.jsonlab.DownloadTransmissionItemLab;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void splitSizeFollowsTheFileSizeBands() {
		// Expected bands: an empty file gets 1 MiB; below 1 MiB the piece is a third of the size
		// (900000 gives 300000), though 2 bytes expect 1, not 0; from 1 MiB to just under 128 MiB
		// it is 1 MiB; 128 MiB gives 4 MiB.
		assertEquals(1024 * 1024, GenerateSplitFileSize.getSplitFileSize(0));
		assertEquals(1, GenerateSplitFileSize.getSplitFileSize(2));
		assertEquals(300000, GenerateSplitFileSize.getSplitFileSize(900000));
		// The int expression is 1048576 / 3 = 349525, equal to 1048575 / 3, so this checks the top
		// of the lowest band.
		assertEquals(1024 * 1024 / 3, GenerateSplitFileSize.getSplitFileSize(1024 * 1024 - 1));
		assertEquals(1024 * 1024, GenerateSplitFileSize.getSplitFileSize(1024 * 1024));
		assertEquals(1024 * 1024, GenerateSplitFileSize.getSplitFileSize(128L * 1024 * 1024 - 1));
		assertEquals(4 * 1024 * 1024, GenerateSplitFileSize.getSplitFileSize(128L * 1024 * 1024));
	}

	@Test
	public void aesDecryptsWhatItEncryptedAndRefusesAnotherPassword() throws Exception {
		File dir = Files.createTempDirectory("aes").toFile();
		File db = new File(dir, "13800000000");
		byte[] data = new byte[5000];
		// Seed 7 gives the same 5000 bytes on every run; 5000 is not a multiple of AES's 16-byte
		// block, so the byte-for-byte check also covers the final partial block.
		new java.util.Random(7).nextBytes(data);
		Files.write(db.toPath(), data);

		EcyptAndDecryptByAES.encryptFile(db, dir + "/md/", "YOUR_AES_PASSWORD");
		File copy = new File(dir, "md/13800000000");
		File back = EcyptAndDecryptByAES.decryptionFile(copy, dir + "/restored/", "13800000000", "YOUR_AES_PASSWORD");
		assertArrayEquals(data, Files.readAllBytes(back.toPath()));
		// Decrypting with another password must return null rather than throw.
		assertNull(EcyptAndDecryptByAES.decryptionFile(copy, dir + "/wrong/", "x", "another"));
	}

	@Test
	public void historyKeepsItsOrderThroughTheJsonFile() {
		Context c = RuntimeEnvironment.getApplication();
		DownloadTransmissionItemLab lab = new DownloadTransmissionItemLab(c);
		for (String name : new String[] { "a.jpg", "b.pdf", "c.mp3" }) {
			TransmissionItem t = new TransmissionItem();
			t.setFileName(name);
			t.setFileType(name.substring(2));
			t.setFileThumbnailUrl("");
			t.setUploadedTime("2026-12-17");
			lab.addTransmissionItem(t);
		}
		// The fresh lab in the loop below reads back what this saved, so order is checked after
		// persisting, not in the in-memory list.
		lab.saveTransmissionItems();

		StringBuilder names = new StringBuilder();
		for (TransmissionItem t : new DownloadTransmissionItemLab(c).getTransmissionItems())
			names.append(t.getFileName()).append(' ');
		assertEquals("a.jpg b.pdf c.mp3 ", names.toString());
	}
}
