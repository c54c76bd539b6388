/*
 * Base of the image-preparation tasks: a subclass supplies doInBackground, and execute runs it on
 * one shared worker thread, then posts the result to the main looper for whatever callback is set
 * when that post runs.
 */
package app.print.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Prepares a bitmap for printing off the main thread. The result reaches the callback on the
 * main thread, so a callback set right after execute() still gets it.
 */
public abstract class PrintTask {

    public interface ResultCallback {
        void onResult(Object result);
    }

    /**
     * Shared by every task, so tasks run one at a time, in the order execute was called.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    protected final Context context;
    protected final Bitmap bitmap;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Volatile because it may be set on one thread and read in the posted runnable; when it is
     * null, the result is dropped.
     */
    private volatile ResultCallback resultCallback;

    protected PrintTask(Context context, Bitmap bitmap) {
        this.context = context;
        this.bitmap = bitmap;
    }

    public void setResultCallback(ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Object result = doInBackground();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (resultCallback != null) {
                            resultCallback.onResult(result);
                        }
                    }
                });
            }
        });
    }

    protected abstract Object doInBackground();
}
