/*
 * Runs posted tasks on one of three HandlerThreads started in the constructor, chosen by the
 * current priority value of 0, -1 or -2. Each thread handles its tasks one at a time, in the order
 * they were posted.
 */
package leap.network.http;

import android.os.Handler;
import android.os.HandlerThread;

public class PriorityDispatcher {
    private final HandlerThread defaultThread = new HandlerThread("SdkPriorityHandlerThread", 0);
    private final HandlerThread lowThread = new HandlerThread("SdkPriorityHandlerThread-1", -1);
    private final HandlerThread lowestThread = new HandlerThread("SdkPriorityHandlerThread-2", -2);

    private int priority = 0;

    public PriorityDispatcher() {
        defaultThread.start();
        lowThread.start();
        lowestThread.start();
    }

    private HandlerThread selectThread() {
        HandlerThread handler;

        switch (priority) {
            case 0:
                handler = defaultThread;
                break;
            case -1:
                handler = lowThread;
                break;
            case -2:
                handler = lowestThread;
                break;
            // Any other priority maps to no thread, and post then drops the runnable without
            // running it or reporting it.
            default:
                handler = null;
                break;
        }

        return handler;
    }

    public void post(Runnable runnable){
        HandlerThread selectedThread = selectThread();

        if(selectedThread == null)
            return;

        Handler handler = new Handler(selectedThread.getLooper());
        handler.post(runnable);
    }

    /**
     * Changes which thread later posts use; tasks already posted stay on their thread.
     */
    public PriorityDispatcher setPriority(final int priority) {
        this.priority = priority;
        return this;
    }
}
