/*
 * Installs itself as the default uncaught-exception handler when constructed and chains to the
 * handler that was installed before. Each crash is handled on the main thread: if any stack frame
 * of the throwable or its direct cause belongs to a class whose name starts with a fixed package
 * prefix, a text report goes to the sink; in both cases the previous handler, if any, is then
 * called.
 */
package app.crashreport;

import android.os.Handler;
import android.os.Looper;

/**
 * Captures uncaught exceptions, filters for SDK-originated crashes,
 * and reports them to the destination via a {@link ReportSink}.
 */
public class CrashReporter {

    private final ReportSink sink;
    private final Thread.UncaughtExceptionHandler previousHandler;

    /**
     * The previous handler is captured before the new one is registered; reversing the order would
     * make the reporter chain to itself.
     */
    public CrashReporter(ReportSink sink) {
        this.sink = sink;
        this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
        registerHandler();
    }

    /**
     * Report layout: an Exception line, the throwable's toString, a StackTrace line and one "at"
     * line per frame, then, if there is a cause, a Cause line and the cause's frames; the cause's
     * own message and deeper causes are left out.
     */
    private static String buildReport(Throwable throwable) {
        StringBuilder sb = new StringBuilder();
        sb.append("Exception: ").append("\n");
        sb.append(throwable.toString()).append("\n");
        sb.append("StackTrace: ").append("\n");
        appendStackTrace(throwable, sb);

        Throwable cause = throwable.getCause();
        if (cause == null) return sb.toString();

        sb.append("Cause: ").append("\n");
        appendStackTrace(cause, sb);
        return sb.toString();
    }

    private void registerHandler() {
        // A crash off the main thread is posted to the main looper and the dying thread's handler
        // returns at once, so reporting runs later on the main thread.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(final Thread thread, final Throwable throwable) {
                Looper mainLooper = Looper.getMainLooper();
                Thread mainThread = mainLooper.getThread();
                boolean isMainThread = mainThread == Thread.currentThread();

                if (isMainThread) {
                    reportCrash(thread, throwable);
                } else {
                    Handler handler = new Handler(mainLooper);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            reportCrash(thread, throwable);
                        }
                    });
                }
            }
        });
    }

    private void reportCrash(Thread thread, Throwable throwable) {
        boolean checkState = isSdkCrash(throwable);
        if (!checkState) {
            if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
            return;
        }

        if (sink != null) {
            String errorMsg = buildReport(throwable);
            sink.send(errorMsg);
        }

        if (previousHandler != null) previousHandler.uncaughtException(thread, throwable);
    }

    private static void appendStackTrace(Throwable throwable, StringBuilder sb) {
        StackTraceElement[] elements = throwable.getStackTrace();
        if (elements.length == 0) return;

        for (StackTraceElement element : elements) {
            sb.append("at ").append(element.toString()).append("\n");
        }
    }

    /**
     * A throwable with an empty stack trace counts as not SDK-originated even when its cause would
     * match; otherwise a match in either the cause or the throwable itself is enough.
     */
    private static boolean isSdkCrash(Throwable throwable) {
        if (throwable == null) return false;
        StackTraceElement[] elements = throwable.getStackTrace();
        if (elements.length == 0) return false;

        boolean sdkCrash = false;

        Throwable cause = throwable.getCause();
        if (cause != null) {
            StackTraceElement[] causeElements = cause.getStackTrace();
            for (StackTraceElement element : causeElements) {
                if (element.getClassName().startsWith("is.leap.android")) {
                    sdkCrash = true;
                    break;
                }
            }
        }

        elements = throwable.getStackTrace();
        for (StackTraceElement element : elements) {
            if (element.getClassName().startsWith("is.leap.android")) {
                sdkCrash = true;
                break;
            }
        }
        return sdkCrash;
    }

    public interface ReportSink {
        void send(String crashReport);
    }
}
