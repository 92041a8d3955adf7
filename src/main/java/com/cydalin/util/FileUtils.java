/*
 * Static helpers for file-system work on path strings or File objects: creating, clearing and
 * deleting directories, checking existence and size, renaming, copying, and reading or writing
 * whole files as bytes or UTF-8 text. Most path-based methods return quietly or give false on a
 * null path. writeBytes and copyFile print I/O failures and report them as false, while
 * readFileToString and writeString pass IOException to the caller.
 */
package com.cydalin.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;

/**
 * 文件操作类
 */
public class FileUtils {

	public FileUtils() {
	}

	/** 删除目录下的所有文件 */
	public static final void clearDirectory(String dirPath) {
		if (dirPath == null) {
			return;
		}

		File dir = new File(dirPath);
		if (!dir.exists() || !dir.isDirectory()) {
			return;
		}

		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}

		// Only direct children are deleted, and File.delete does not remove a non-empty
		// subdirectory, so nested folders with content remain; deleteFolder recurses instead.
		for (int i = 0; i < children.length; i++) {
			children[i].delete();
		}
	}

	/** 创建目录 */
	public static final void createDirectory(String dirPath) {
		if (dirPath == null) {
			return;
		}

		File file = new File(dirPath);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/** 删除目录及目录下的所有文件 */
	public static final boolean deleteFolder(String filePath) {
		if (filePath == null) {
			return false;
		}

		File file = new File(filePath);
		if (file.exists()) {
			if (file.isDirectory()) {
				File[] files = file.listFiles();
				if (files == null) {
					return false;
				}
				for (int i = 0; i < files.length; i++) {
					deleteRecursive(files[i]);
				}
			}
			// The folder itself is deleted last, after its contents, and the result is that of
			// this final delete, so a child that could not be removed makes the method return
			// false.
			return file.delete();
		}
		return false;
	}

	/** 递归删除目录下的所有文件 */
	public static final void deleteRecursive(File file) {
		if (file == null || !file.exists()) {
			return;
		}

		// Depth-first: children go before the directory that holds them, since a directory must be
		// empty to be deleted; a null listing returns without deleting this directory.
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if (files == null) {
				return;
			}

			for (int i = 0; i < files.length; i++) {
				deleteRecursive(files[i]);
			}
		}

		file.delete();
	}

	/** 检测文件是否存在 */
	public static final boolean fileExists(String filePath) {
		return filePath != null ? new File(filePath).exists() : false;
	}

	/** 写入数据到文件 */
	public static boolean writeBytes(byte[] data, String filePath) {
		boolean ret = true;
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			fos.write(data);
			fos.close();
		} catch (Exception ex) {
			ret = false;
			ex.printStackTrace();
		}
		return ret;
	}

	/** 复制文件 */
	public static boolean copyFile(String inputPath, String outputPath) {
		boolean ret = true;
		try {
			// Only the output path is URL-decoded, so "a%20b.txt" becomes "a b.txt"; the input
			// path is used as given.
			outputPath = URLDecoder.decode(outputPath, "UTF-8");
			File inputFile = new File(inputPath);
			File outputFile = new File(outputPath);
			ret = copyFile(inputFile, outputFile);
		} catch (Exception ex) {
			ret = false;
			ex.printStackTrace();
		}

		return ret;
	}

	/** 复制文件 */
	public static boolean copyFile(File inputFile, File outputFile) {
		if (inputFile.isDirectory() || outputFile.isDirectory()) {
			return false;
		}

		try {
			InputStream in = new FileInputStream(inputFile);
			OutputStream out = new FileOutputStream(outputFile);

			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
			out.flush();
			out.close();
			in.close();
			return true;
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		return false;
	}

	/** 取得文件的大小 */
	public static long fileSize(String path) {
		if (path != null) {
			File file = new File(path);
			if (file != null) {
				// File.length returns 0 for a missing file, so a null path and an absent file both
				// give 0.
				return file.length();
			}
		}

		return 0;
	}

	/** 重命令文件名 */
	public static boolean renameFile(String oldPath, String newPath) {
		return oldPath != null && newPath != null ? new File(oldPath)
				.renameTo(new File(newPath)) : false;
	}

	public static String getFileName(String filePath) {
		// When no separator is present, lastIndexOf gives -1 and the start becomes 0, so the whole
		// path is returned; "/a/b.txt" gives "b.txt".
		return filePath.substring(filePath.lastIndexOf(File.separator) + 1,
				filePath.length());
	}
	
	public static String readFileToString(File file) throws IOException {
		String s = null;
		if (file != null && file.exists()) {
			FileInputStream fis = null;
			ByteArrayOutputStream bos = null;
			try {
				fis = new FileInputStream(file);
				byte[] buffer = new byte[8192];
				bos = new ByteArrayOutputStream();
				int r;
				// Bytes are collected first and decoded as UTF-8 once at the end, so a multi-byte
				// character split across two 8 KB reads stays whole; a null or missing file
				// returns null.
				while ((r = fis.read(buffer)) > 0) {
					bos.write(buffer, 0, r);
				}
				s = bos.toString("UTF-8");
			} finally {
				try {
					if (fis != null) {
						fis.close();
					}
					if (bos != null) {
						bos.flush();
						bos.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return s;
	}
	
	public static void writeString(File file,String str)throws IOException {
		// Missing parent directories are created before the file is opened for writing.
		File parent = file.getParentFile();
		if (!parent.exists()) {
			parent.mkdirs();
		}
		
		FileOutputStream fout = null;
		try {
			fout = new FileOutputStream(file);
			fout.write(str.getBytes("UTF-8"));
			fout.flush();
		} finally {
			if (fout != null) {
				try {
					fout.flush();
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
