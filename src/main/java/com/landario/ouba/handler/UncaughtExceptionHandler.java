/*
 * Crash handler for threads: logs the uncaught throwable, writes its message (or its toString when
 * the message is null) to ouba.log under Constants.SDCARD_PATH, then kills the current process.
 */
package com.landario.ouba.handler;

import com.landario.ouba.cons.Constants;
import com.landario.ouba.util.MyLog;

import java.io.FileOutputStream;
import java.io.OutputStream;

public class UncaughtExceptionHandler implements Thread.UncaughtExceptionHandler {
    private static final String TAG = "UncaughtExceptionHandler";

    public UncaughtExceptionHandler() {
    }

    /*
     * caught crash: log it, write the message to a file and kill the process
     */
    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        MyLog.e(TAG, ex.getMessage(), ex);
        try {
            // The file is opened without append, so each crash overwrites the previous record; a
            // failed write is only logged and the kill still runs.
            OutputStream outputStream = new FileOutputStream((new StringBuilder())
                    .append(Constants.SDCARD_PATH).append("ouba.log").toString());
            outputStream.write((ex.getMessage() == null ? ex.toString() : ex.getMessage()).getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            MyLog.e(TAG, e.getMessage(), e);
        }
        android.os.Process.killProcess(android.os.Process.myPid());
    }

}
