package im.fir.sdk.crash;

import java.io.File;

/**
 * Deletes one saved crash log once the server has accepted it.
 */
final class UploadedLogTask implements Runnable {

  private final CrashHandler crashHandler;

  private final String fileName;

  UploadedLogTask(CrashHandler handler, String name) {
    crashHandler = handler;
    fileName = name;
  }

  @Override
  public final void run() {
    File log = new File(crashHandler.mContext.getFilesDir() + "/crashLog", fileName);
    if (log.exists()) {
      log.delete();
    }
  }
}
