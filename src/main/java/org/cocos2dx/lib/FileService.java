/*
 * Writes strings to, and reads them back from, files in the app's private storage; both methods
 * append .txt to the name, so a caller can pass the same bare name to each.
 */
package org.cocos2dx.lib;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 本应用文件操作类
 */
public class FileService {
	private Context context;
	public static final String TAG = "FileService";
	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public FileService(Context context) {
		this.context = context;
	}

	/**
	 * 文件保存方法
	 * 
	 * @param filename  文件名
	 * @param filecontent  文件内容
	 * @throws Exception 错误异常
	 */
	public void save(String filename, String filecontent) throws Exception {
		// A name such as OfflineNodify becomes OfflineNodify.txt, while one already ending in .txt
		// is kept as it is.
		if (!filename.endsWith(".txt")) {
			filename += ".txt";
		}
		FileOutputStream outStream = context.openFileOutput(filename,
				Context.MODE_PRIVATE);
		outStream.write(filecontent.getBytes());
		outStream.close();
	}

	/**
	 * 文件读取方法
	 * 
	 * @param filename  文件名
	 * @return  文件内容
	 * @throws Exception 错误异常
	 */
	public String read(String filename) throws Exception {
		if (!filename.endsWith(".txt")) {
			filename += ".txt";
		}
		FileInputStream inStream = context.openFileInput(filename);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length = -1;
		// Copies the file into memory in chunks of up to 1024 bytes until read returns -1 at end
		// of file.
		while ((length = inStream.read(buffer)) != -1) {
			stream.write(buffer, 0, length);
		}
		inStream.close();
		stream.close();
		return stream.toString();
	}
	
}
