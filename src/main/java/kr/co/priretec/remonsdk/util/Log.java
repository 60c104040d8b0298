/*
 * Process-wide logger that forwards to android.util.Log only while enabled and can also append
 * each message with a timestamp to a text file on external storage. getInstance creates the single
 * instance on first use; both flags start false, so nothing is written until setEnable(true).
 */
package kr.co.priretec.remonsdk.util;

import android.os.Environment;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

public class Log {
	private boolean enabled = false;
	private boolean fileLog = false;

	private static Log instance = null;

	private final String logPath = Environment.getExternalStorageDirectory()
			.getAbsolutePath()
			+ "/remon/log.txt";

	public static Log getInstance() {
		if(instance == null) {
			instance = new Log();
		}
		return instance;
	}

	public void d(String tag, String msg) {
		if (!enabled)
			return;

		// The file line carries the tag in its text, since the file has no separate tag column.
		String log = "tag : " + tag + " msg : " + msg;
		if (fileLog)
			writeToFile(log);

		android.util.Log.d(tag, msg);
	}

	public void e(String tag, String msg) {
		if (!enabled)
			return;

		String log = "tag : " + tag + " msg : " + msg;
		if (fileLog)
			writeToFile(log);

		android.util.Log.e(tag, msg);
	}

	public void i(String tag, String msg) {
		if (!enabled)
			return;

		String log = "tag : " + tag + " msg : " + msg;
		if (fileLog)
			writeToFile(log);

		android.util.Log.i(tag, msg);
	}

	public void v(String tag, String msg) {
		if (!enabled)
			return;

		String log = "tag : " + tag + " msg : " + msg;
		if (fileLog)
			writeToFile(log);

		android.util.Log.v(tag, msg);
	}

	public void w(String tag, String msg) {
		if (!enabled)
			return;

		String log = "tag : " + tag + " msg : " + msg;
		if (fileLog)
			writeToFile(log);

		android.util.Log.w(tag, msg);
	}

	private void writeToFile(String log) {
		String filePath = logPath;

		File templog = new File(filePath);
		try {
			// createNewFile does not create the parent remon folder; when it is missing the
			// exception is swallowed below and that line is lost.
			if (!templog.exists())
				templog.createNewFile();
			RandomAccessFile raf = new RandomAccessFile(filePath, "rw");
			// Seeking to the current length turns every write into an append; the file is opened
			// and closed for each message.
			raf.seek(raf.length());

			final SimpleDateFormat dateFormat = new SimpleDateFormat();
			// Each entry starts on a new CRLF line with the time in the default locale's
			// SimpleDateFormat pattern.
			log = "\r\n" + dateFormat.format(System.currentTimeMillis()) + " : " + log;
			raf.write(log.getBytes("UTF-8"));
			raf.close();
		} catch (Exception e) {
		}
	}

	public boolean isEnable() {
		return this.enabled;
	}

	public void setEnable(boolean isEnable) {
		this.enabled = isEnable;
	}
	
	public boolean isFileLog() {
		return this.fileLog;
	}
	
	public void setFileLog(boolean isFileLog) {
		this.fileLog = isFileLog;
	}
}
