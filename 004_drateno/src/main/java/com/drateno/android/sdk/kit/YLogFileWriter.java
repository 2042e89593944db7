/*
 * Writes SDK log lines to a timestamped text file on TV devices only, and records uncaught
 * exceptions there before passing them to the previously installed default handler. enable must
 * run first: it picks the directory, names the first file, prunes old ones, starts a looper thread
 * and chains the crash handler. log posts each line to that thread, so lines reach the file in
 * posting order. write, shared by both paths, appends one entry per call under the class lock and
 * rolls to a new file past 2 MB.
 */
package com.drateno.android.sdk.kit;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Logs for TV: writes SDK log lines and uncaught exceptions to a file.
 */
class YLogFileWriter {
	private static volatile boolean enabled = false;
	private static File logDir;
	private static File logFile;
	private static Handler logHandler;
	private static Thread.UncaughtExceptionHandler previousExceptionHandler;

	private static final SimpleDateFormat TIMESTAMP_FORMAT =
		new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	private static final SimpleDateFormat FILE_NAME_FORMAT =
		new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

	/**
	 * Returns quietly on a null context, a repeat call, a non-TV device or an uncreatable
	 * directory; setup exceptions are logged as warnings.
	 */
	static void enable(Context context) {
		// A second call would install its handler over the first and chain the two in a loop.
		if (context == null || enabled) {
			return;
		}
		try {
			if (!YDeviceUtils.isTvDevice(context)) {
				return;
			}
			File baseDir = context.getExternalFilesDir(null);
			if (baseDir == null) {
				baseDir = context.getFilesDir();
			}
			logDir = new File(baseDir, "drateno_logs");
			if (!logDir.exists() && !logDir.mkdirs()) {
				Log.w("drateno-games-sdk", "YLogFileWriter: failed to create log directory");
				return;
			}
			String timestamp = FILE_NAME_FORMAT.format(new Date());
			String fileName = "drateno_sdk_" + timestamp + ".txt";
			logFile = new File(logDir, fileName);

			pruneOldLogs();

			HandlerThread handlerThread = new HandlerThread("YLog-FileWriter");
			handlerThread.start();
			// logHandler is assigned before enabled is set, so a caller that sees enabled true has
			// a handler to post to.
			logHandler = new Handler(handlerThread.getLooper());
			enabled = true;

			installUncaughtExceptionHandler();

			Log.i("drateno-games-sdk", "YLogFileWriter: TV file logging enabled -> "
					+ logFile.getAbsolutePath());
		} catch (Exception e) {
			Log.w("drateno-games-sdk", "YLogFileWriter: init failed", e);
		}
	}

	/**
	 * The posted task captures level, message and throwable; the file is written later on the
	 * writer thread, and calls before enable are dropped.
	 */
	static void log(final int level, final String msg, final Throwable tr) {
		if (!enabled || logHandler == null) {
			return;
		}
		logHandler.post(new Runnable() {
			@Override
			public void run() {
				write(levelName(level), msg, tr);
			}
		});
	}

	private static void installUncaughtExceptionHandler() {
		previousExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(
			new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread t, Throwable e) {
					logUncaughtException(t, e);
					if (previousExceptionHandler != null) {
						previousExceptionHandler.uncaughtException(t, e);
					}
				}
			});
	}

	/**
	 * Runs on the dying thread instead of posting, so the entry is on disk before the previous
	 * handler is called.
	 */
	private static void logUncaughtException(Thread t, Throwable e) {
		String header = "FATAL EXCEPTION on thread \"" + t.getName()
				+ "\" (id=" + t.getId() + ")";
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		write("FATAL", header + "\n" + sw.toString(), null);
	}

	/**
	 * Synchronized because the writer thread and a crashing thread can both call it, and it may
	 * replace logFile; each call opens the file in append mode as UTF-8 and closes it.
	 */
	private static synchronized void write(String levelName, String msg, Throwable tr) {
		try {
			// Start a new file once the current one exceeds 2 MB
			if (logFile.length() > 2 * 1024 * 1024) {
				String newFileName = "drateno_sdk_" + FILE_NAME_FORMAT.format(new Date()) + ".txt";
				logFile = new File(logDir, newFileName);
				pruneOldLogs();
			}
			OutputStreamWriter writer = new OutputStreamWriter(
					new FileOutputStream(logFile, true), "UTF-8");
			try {
				writer.append(TIMESTAMP_FORMAT.format(new Date())).append(" ")
						.append(levelName).append(" ")
						.append(msg)
						.append("\n");
				if (tr != null) {
					StringWriter sw = new StringWriter();
					PrintWriter pw = new PrintWriter(sw);
					tr.printStackTrace(pw);
					writer.append(sw.toString()).append("\n");
				}
				writer.flush();
			} finally {
				writer.close();
			}
		} catch (IOException e) {
		}
	}

	// Keeps only the three newest log files
	private static void pruneOldLogs() {
		File[] files = logDir.listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.startsWith("drateno_sdk_") && name.endsWith(".txt");
			}
		});
		if (files != null && files.length > 3) {
			// Files compare by path; with a fixed prefix and the yyyyMMdd_HHmmss stamp, name order
			// is age order. Example: five files give toDelete = 2, removing the two oldest.
			Arrays.sort(files);
			int toDelete = files.length - 3;
			for (int i = 0; i < toDelete; i++) {
				files[i].delete();
			}
		}
	}

	/**
	 * Maps android.util.Log priority constants to one-letter tags; any other value becomes "?".
	 */
	private static String levelName(int level) {
		switch (level) {
			case Log.VERBOSE: return "V";
			case Log.DEBUG:   return "D";
			case Log.INFO:    return "I";
			case Log.WARN:    return "W";
			case Log.ERROR:   return "E";
			default:          return "?";
		}
	}
}
