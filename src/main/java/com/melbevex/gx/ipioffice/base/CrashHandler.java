/*
 * Catches any uncaught exception in the app, shows its message in a toast, appends the stack trace
 * to a dated log file on external storage, uploads every log file there to the message server as
 * JSON, then kills the process. init must run first: it installs the handler and sets appContext
 * and versionName, which handleException and buildErrorReport read. getInstance creates the single
 * instance on first use, and that instance holds this state.
 */
package com.melbevex.gx.ipioffice.base;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.melbevex.gx.ipioffice.util.AppUtils;
import com.melbevex.gx.ipioffice.util.HttpUtil;
import com.melbevex.gx.ipioffice.util.OfficeTextUtil;
import com.melbevex.txl.protocol.message.http.ClientExceptionInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.apache.http.util.EncodingUtils;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * 获取CrashHandler实例 ,单例模式
	 */
	private static CrashHandler instance;
	/**
	 * Saved by init; uncaughtException hands the crash to it only when handleException returns
	 * false.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类
	private Properties crashInfo = new Properties();
	/**
	 * Log文件存到内存卡的目录名
	 */
	public String logDirectory = "log_dir";
	private Context appContext;
	private String versionName;
	
	private SharedPreferences prefs;

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Becomes the default handler of uncaught exceptions, keeping the one it replaces, with the
	 * app's context and version for the reports and the log folder that listLogFiles reads.
	 */
	public void init(MainApplication app) {
		appContext = app;
		versionName = AppUtils.loadVersionName(app, app);
		logDirectory = Environment.getExternalStorageDirectory() + "/ipi/logs";
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	/**
	 * 发送错误报告
	 * 
	 * @param context
	 */
	private void sendCrashReports(final Context context) {
		String[] crFiles = listLogFiles();
		if (crFiles != null && crFiles.length > 0) {
			for (int i = 0; i < crFiles.length; i++) {
				File cr = new File(crFiles[i]);
				try {
					sendReport(context, cr);
				} catch (IOException e) {
					Log.e("CrashHandler", "发送错误报告失败:" + e);
				}
			}
		}
	}
	
	/**
	 * 发送错误报告
	 * 
	 * @param context
	 * @param cr
	 * @throws IOException 
	 */
	private void sendReport(Context context, File cr) throws IOException {
		// Kept in a field because the posting thread reads the server address from it after this
		// method has returned.
		prefs = context.getSharedPreferences("dataversin", Context.MODE_PRIVATE);
		FileInputStream fis = new FileInputStream(cr);
		// The buffer is sized from available() and filled by one read; the text is decoded as
		// UTF-8 and wrapped as JSON before the stream closes.
		byte[] buf = new byte[fis.available()];
		fis.read(buf);
		final String report = buildErrorReport(EncodingUtils.getString(buf,
				"UTF-8"));	
		fis.close();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				// Host and port come from the dataversin preferences, with fixed defaults for
				// missing keys; the report goes out as the form field message.
				String ip = prefs.getString("msg_ip", "203.0.113.10");
				String port = prefs.getString("msg_port", "8080");
				HttpUtil.getInstance().postForm(
						"http://" + ip + ":"
								+ port + "/IMServer/clientException",
						"message", report);
			}
		}).start();

	}



	/**
	 * 异常时间log写入文件
	 * @param fileName
	 * @param buffer
	 */
	public static void appendToFile(String fileName, String buffer) {  
		try {
			File file = new File(fileName);
			// The FileWriter opens in append mode, so each call adds to the end; failures are
			// logged and swallowed, so callers see no error.
			if(!file.exists()) {
				file.createNewFile();
			}
			FileWriter out = new FileWriter(fileName, true);
			out.write(buffer);
			out.close();
		} catch (IOException e) {
			Log.e("CrashHandler", "IOException:" + e);
		}
	}

	/**
	 * 
	 * 显示提示并捕获异常
	 * 
	 * @param ex
	 * @return
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			return true;
		}
		//使用Toast来显示异常信息
		final String message = ex.getLocalizedMessage();
		// Runs on a new thread with its own Looper, since the crashing thread may not be able to
		// show the toast; Looper.loop keeps that thread alive during the pause in
		// uncaughtException.
		new Thread() {
			public void run() {
				Looper.prepare();
				Toast.makeText(appContext, "程序出错啦:" + message, Toast.LENGTH_LONG)
						.show();
				Looper.loop();
			}
		}.start();
		// 保存日志文件
		saveCrashLog(ex);
		//发送错误日志
		sendCrashReports(appContext);
		return true;

	}

	/**
	 * 未捕获异常的时候调用函数
	 */
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// 如果自定义的ExceptionHandler没有处理则让系统默认的handler处理
		if (!handleException(ex) && defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);

		} else {
			// 睡眠3秒
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e("CrashHandler", "Error : ", e);
			}
			//杀掉当前进程
			android.os.Process.killProcess(android.os.Process.myPid());
			// 退出程序
			System.exit(10);

		}

	}

	/**
	 * 保存异常日志
	 * 
	 * @param ex
	 * @return
	 */
	private String saveCrashLog(Throwable ex) {
		final StringWriter writer = new StringWriter();
		final PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		Throwable cause = ex.getCause();
		//循环着把所有的异常信息写入writer中
		while (cause != null) {
			cause.printStackTrace(printWriter);
			cause = cause.getCause();
		}
		//记录日志
		String report = writer.toString();
		printWriter.close();
		//保存文件，设置文件名
		crashInfo.put("STACK_TRACE", report);
		String filePath = null;
		try {
			new File(logDirectory).mkdirs();
			// The file name is the current date as yyyy-MM-dd plus .log, so all crashes of one day
			// go into the same file; null is returned when writing throws.
			String fileName = logDirectory + File.separator
					+ OfficeTextUtil.formatCurrentTime("yyyy-MM-dd") + ".log";
			filePath = fileName;
			appendToFile(fileName, report);	
		} catch (Exception e) {
			Log.e("CrashHandler", "an error occured while writing report file...", e);
			filePath = null;
		}
		return filePath;

	}
	
	/**
	 * 遍历文件夹获取日志文件
	 * @return
	 */
	private String[] listLogFiles() {
		
		// Same folder that init stores in logDirectory, built with a trailing slash so names can
		// be appended; each listed entry comes back as a full path.
		String dirPath = Environment.getExternalStorageDirectory() + "/ipi/logs/";
		
		File dir = new File(dirPath);
		// mkdirs creates any missing directory levels and does nothing if it already exists.
		dir.mkdirs();
		File[] files = dir.listFiles();
		// 目录不存在或不可读时没有日志文件
		if (files == null) {
			return new String[0];
		}
		
		String[] logFiles = new String[files.length];
		for(int i = 0;i < logFiles.length;i++) {
			logFiles[i] = dirPath + files[i].getName();
		}
		return logFiles;
	}
	
	/**
	 * 获取的错误日志实体对象
	 * @param formatReport
	 * @return
	 */
	public String buildErrorReport(String formatReport) {
		SharedPreferences config = appContext
				.getSharedPreferences("config", Context.MODE_PRIVATE);
		ClientExceptionInfo ei = new ClientExceptionInfo();
		ei.setClientModel(Build.MANUFACTURER + " " + Build.MODEL + " " + Build.VERSION.RELEASE);
		ei.setClientType(0);
		ei.setClientVersion(versionName);
		// A deptId stored as another type makes getLong throw ClassCastException, and the
		// enterprise id falls back to 0.
		try {
			ei.setEntId(config.getLong("deptId", 0L));
		} catch (ClassCastException e) {
			ei.setEntId(0L);
		}
		ei.setMobile(OfficeTextUtil.pickPhoneNumber("KEY_PLACEHOLDER", config.getString("mobile", "")));
		ei.setErrorInfo(formatReport);
		ei.setPassword("SERVICE_PASSWORD_PLACEHOLDER");
		String data = new Gson().toJson(ei);
		return data;
	}

}
