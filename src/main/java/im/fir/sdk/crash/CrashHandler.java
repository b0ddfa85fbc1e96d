/*
 * Saves each uncaught exception as a JSON report file under the app's files directory in crashLog,
 * and uploads saved reports when a handler is built. The constructor installs the handler as the
 * process default, keeping the previous handler, then uploads if any network is connected. Each
 * file is posted through DataClient with an UploadResponseHandler that calls deleteCrashLog for
 * that file once the server accepts it. The report's request_id is a random UUID that is also the
 * file name, which lets a reply be tied to its file. buildReport fills the static fields of
 * AppInfo and CrashInfo before turning them into JSON, so those fields always hold the latest
 * report's values.
 */
package im.fir.sdk.crash;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import im.fir.sdk.FirSdk;
import im.fir.sdk.data.DataClient;
import im.fir.sdk.module.AppInfo;
import im.fir.sdk.module.CrashInfo;
import im.fir.sdk.utils.DeviceInfoUtil;
import im.fir.sdk.utils.HashUtil;
import im.fir.sdk.utils.Logger;
import im.fir.sdk.utils.SignUtil;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;
import java.util.UUID;

import org.apache.http.entity.StringEntity;
import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 崩溃处理
 * 
 */
public final class CrashHandler implements Thread.UncaughtExceptionHandler {

  // 错误日志打印的标签
  public static final String TAG = "CrashHandler";

  // 上下文
  Context mContext;

  private Thread thread;

  // 默认的异常处理
  private Thread.UncaughtExceptionHandler defaultHandler;

  private Throwable lastError;

  /**
   * 注册为默认异常处理，并上传已保存的崩溃日志
   * 
   * @param ctx
   *          上下文
   */
  public CrashHandler(Context ctx) {
    mContext = ctx;
    // The previous default handler is captured before replacement so each crash is still passed on
    // after it is saved; it is null if none was set.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
    // Upload runs inside the constructor, so reports saved before this handler existed are sent as
    // soon as it is created.
    uploadSavedCrashes();
  }

  /**
   * 构造崩溃信息
   * 
   * @param t
   * @param requestId
   * @return
   */
  private String buildReport( Throwable t, String requestId) {
    // Stays null when the package lookup or any JSON put throws, since both exceptions are caught
    // and only printed.
    String reportStr = null;
    try {
      JSONObject deviceJSON = DeviceInfoUtil.getDeviceInfo(mContext);
      AppInfo.packageName = mContext.getPackageName();
      // versionCode is an int, so it is turned into a string before being stored.
      AppInfo.versionCode = (new StringBuilder()).append(mContext.getPackageManager().getPackageInfo(mContext.getPackageName(),
          0).versionCode).toString();
      AppInfo.version = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
      JSONObject appJSON = AppInfo.toJson();
      String stackTrace = stackTraceToString(t);
      CrashInfo.exception = t.toString();
      CrashInfo.stackTrace = stackTrace;
      // The hash covers the stack trace plus versionCode plus versionName, so the same trace in
      // builds with different versions gives different fingerprints.
      CrashInfo.fingerprint = HashUtil
          .hash((new StringBuilder()).append(stackTrace).append(AppInfo.versionCode).append(AppInfo.version).toString());
      JSONObject crashJSON = CrashInfo.toJson();
      // Seconds, not milliseconds: 12345678 ms gives ts 12345.
      long ts = System.currentTimeMillis() / 1000;
      JSONObject json = new JSONObject();
      json.put("app", appJSON);
      json.put("crash", crashJSON);
      json.put("device", deviceJSON);
      json.put("ts", (new StringBuilder()).append(ts).toString());
      json.put("key", FirSdk.GENERAL_KEY);
      json.put("request_id", requestId);
      // The signature is computed from the same ts string put in the payload, together with
      // GENERAL_KEY.
      String sign = SignUtil.sign((new StringBuilder()).append(ts).toString(), FirSdk.GENERAL_KEY);
      json.put("sign", sign);
      reportStr = json.toString();
    } catch (JSONException e) {
      e.printStackTrace();
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    return reportStr;
  }

  private HashMap<String, String> loadCrashLogs() {
    HashMap<String, String> crashLogs = new HashMap<String, String>();
    try {
      String crashLogPath = mContext.getFilesDir() + "/crashLog";
      File crashLogFiles = new File(crashLogPath);
      if (crashLogFiles.exists()) {
        // Every entry in the directory is read, with its name used as the map key so the upload
        // can later delete that same file.
        File files[] = crashLogFiles.listFiles();
        if (files.length > 0) {
          for (int i = 0; i < files.length; i++) {
            String fileName = files[i].getName();
            FileInputStream fis = new FileInputStream(crashLogPath + "/" + fileName);
            DataInputStream dis = new DataInputStream(fis);
            // The buffer is sized by available() and filled by a single read, taking the file
            // content as one UTF-8 string.
            byte[] buffer = new byte[dis.available()];
            dis.read(buffer);
            String log = EncodingUtils.getString(buffer, "UTF-8");
            fis.close();
            crashLogs.put(fileName, log);
          }
        }
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return crashLogs;
  }

  /**
   * Removal is handed to an UploadedLogTask on a new thread, so the network callback that calls
   * this does not do the file work itself.
   */
  void deleteCrashLog(String fileName) {
    Thread thread = new Thread(new UploadedLogTask(this, fileName));
    thread.start();
  }

  /**
   * Opens the file in append mode, so writing to an existing name adds to its content rather than
   * replacing it.
   */
  private void writeLogFile(String fileName, String log) {
    try {
      String crashLogPath = mContext.getFilesDir() + "/crashLog/";
      File crashLogDir = new File(crashLogPath);
      if (!crashLogDir.exists()) {
        crashLogDir.mkdirs();
      }
      crashLogPath += fileName;
      try {
        BufferedOutputStream bStream = new BufferedOutputStream(new FileOutputStream(
            crashLogPath, true));
        bStream.write(log.getBytes());
        bStream.flush();
        bStream.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      Logger.e("an error occured while writing file... " + e);
    }
  }

  private void saveCrash(Throwable t) {
    // A null throwable produces no report and no file.
    if (t == null) {
      return;
    }
    // The UUID is both the request_id inside the report and the file name, so a "request_id
    // repeated" reply matches exactly one file.
    String requestId = UUID.randomUUID().toString();
    String report = buildReport(t, requestId);
    Logger.d("crash---> " + report);
    try {
      String crashLogPath = mContext.getFilesDir() + "/crashLog/";
      File crashLogDir = new File(crashLogPath);
      if (!crashLogDir.exists()) {
        crashLogDir.mkdirs();
      }
      // Although the stream appends, each crash gets a fresh UUID name, so every report lands in
      // its own file.
      crashLogPath += requestId;
      try {
        BufferedOutputStream bStream = new BufferedOutputStream(new FileOutputStream(
            crashLogPath, true));
        bStream.write(report.getBytes());
        bStream.flush();
        bStream.close();
      } catch (FileNotFoundException e) {
        e.printStackTrace();
      } catch (IOException e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      Logger.e("an error occured while writing file... " + e);
    }
  }

  @Override
  public final void uncaughtException(Thread thread, Throwable t) {
    try {
      // The report is written before control passes to the previous handler.
      saveCrash(t);
      if (defaultHandler != null) {
        defaultHandler.uncaughtException(thread, t);
      } else {
        // With no previous handler, the crash is saved and logged and the method simply returns.
        Logger.e("FirCrashHandler is disable,please check.");
      }
    } catch (Throwable e) {
      // If saving throws, the original throwable t, not e, is still passed to the previous
      // handler.
      if (defaultHandler != null) {
        defaultHandler.uncaughtException(thread, t);
      }
    }
  }

  private static String stackTraceToString(Throwable th) {
    StringWriter writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer);
    // Each link of the cause chain is printed starting from itself; since printStackTrace also
    // prints causes, a cause appears again under its wrapper.
    do {
      th.printStackTrace(printWriter);
      th = th.getCause();
    } while (th != null);
    printWriter.close();
    return writer.toString();
  }

  private void uploadSavedCrashes() {
    // One network in CONNECTED state is enough to attempt the upload.
    boolean networkOk = false;
    // 获得网络状况管理器
    ConnectivityManager connectivityManager = (ConnectivityManager) mContext
        .getSystemService(Context.CONNECTIVITY_SERVICE);

    // 建立网络数组
    NetworkInfo[] net_info = connectivityManager.getAllNetworkInfo();

    if (net_info != null) {
      for (int i = 0; i < net_info.length; i++) {
        // 判断获得的网络状态是否是处于连接状态
        if (net_info[i].getState() == NetworkInfo.State.CONNECTED) {
          networkOk = true;
          break;
        }
      }
    }
    // Without a connection no file is read or removed, so saved reports wait for the next
    // construction.
    if (!networkOk) {
      Logger.log(TAG, "please check your network");
      return;
    }

    HashMap<String, String> crashLogs = loadCrashLogs();
    Set<String> crashLogKeys = crashLogs.keySet();
    Iterator<String> iterator = crashLogKeys.iterator();
    DataClient dataClient = DataClient.getInstance();
    while (iterator.hasNext()) {
      String fileName = iterator.next();
      String body = crashLogs.get(fileName);
      Logger.d(body);
      try {
        // Each file is posted on its own with its name attached, so one reply only ever deletes
        // the file it belongs to.
        dataClient.postCrash(mContext, new StringEntity(body), new UploadResponseHandler(this,
            fileName));
      } catch (UnsupportedEncodingException e) {
        // An encoding failure skips only this file; the loop goes on with the rest.
        e.printStackTrace();
      }
    }
  }
}
