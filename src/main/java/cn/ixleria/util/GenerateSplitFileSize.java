/*
 * Chooses a block size in bytes for splitting a file, based on the file's length.
 */
package cn.ixleria.util;

public class GenerateSplitFileSize {

	/**
	 * 依据文件大小返回分块大小：小于1M为文件的三分之一，1M到128M为1M，128M及以上为4M，0为默认1M；至少为1
	 */
	public static int getSplitFileSize(long fileSize) {
		int SPLIT_SIZE = 1024 * 1024;
		if (0 < fileSize && fileSize < 1024 * 1024) {
			SPLIT_SIZE = (int) (fileSize / 3D);
		} else if (1024 * 1024 <= fileSize && fileSize < 128 * 1024 * 1024) {
			SPLIT_SIZE = 1024 * 1024;
		} else if (fileSize >= 128 * 1024 * 1024) {
			SPLIT_SIZE = 4 * 1024 * 1024;
		}
		// A 2-byte file gives 2/3, which truncates to 0, so the floor of 1 applies.
		return Math.max(SPLIT_SIZE, 1);
	}
}
