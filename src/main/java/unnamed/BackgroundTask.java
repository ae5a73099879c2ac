/*
 * Runs a subclass's runInBackground on an executor and delivers the outcome through one static
 * Handler. executeOnExecutor moves the task from PENDING to RUNNING, calls onStart, stores the
 * params in the worker and submits the FutureTask. The worker's call records that it ran, lowers
 * its thread priority and posts its result as message 1. If the FutureTask completes without the
 * worker having run, as when it is cancelled first, done() posts instead, so at most one result
 * message is sent. The handler then calls finish, which picks onResult or the cancelled callbacks
 * and marks the task FINISHED.
 */
package unnamed;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayDeque;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class BackgroundTask<Params, Progress, Result> {
    public static final String TAG = StringDecoder.decode(new byte[]{});

    /**
     * Pairs the task with the values to deliver, so the shared static handler knows which task's
     * callback to call.
     */
    public static class TaskMessage<Data> {
        public final BackgroundTask task;

        public final Data[] data;

        public TaskMessage(BackgroundTask task, Data... data) {
            this.task = task;
            this.data = data;
        }
    }

    public static final ThreadFactory threadFactory = new ThreadFactory() {
        private final AtomicInteger counter = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            return new Thread(r, StringDecoder.decode(new byte[]{}) + this.counter.getAndIncrement());
        }
    };

    /**
     * Holds at most 10 waiting tasks. The pool below queues work here once its 5 core threads are
     * busy, and it adds threads, up to 128, only after this queue is full.
     */
    public static final BlockingQueue<Runnable> workQueue = new LinkedBlockingQueue(10);

    /**
     * When all 128 threads are busy and the queue is full, DiscardOldestPolicy drops the
     * longest-waiting queued task to make room, so that task never runs. Idle threads above the
     * core 5 end after 1 second.
     */
    public static final Executor threadPoolExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS, workQueue, threadFactory, new ThreadPoolExecutor.DiscardOldestPolicy());
    /**
     * Tasks submitted here run one at a time. When Clipboard.isHoneycombOrLater() is true they go
     * through a SerialExecutor feeding the shared pool; otherwise they run on a single dedicated
     * thread.
     */
    public static final Executor defaultExecutor = Clipboard.isHoneycombOrLater() ? new SerialExecutor() : Executors.newSingleThreadExecutor(threadFactory);
    public static final Executor dualExecutor = Executors.newFixedThreadPool(2, threadFactory);
    public static final Executor quadExecutor = Executors.newFixedThreadPool(4, threadFactory);

    /**
     * Handler() binds to the Looper of the thread that initializes this class, so result, cancel
     * and progress callbacks all run on that thread. Initializing the class on a thread without a
     * Looper throws.
     */
    public static final ResultHandler handler = new ResultHandler();

    /**
     * Written in executeOnExecutor and in finish on the handler thread; volatile makes each write
     * visible to the other threads.
     */
    public volatile Status status = Status.PENDING;
    /**
     * Set by cancel before the future is cancelled, so finish sees the flag even when the worker's
     * result is already queued.
     */
    public final AtomicBoolean cancelled = new AtomicBoolean();
    /**
     * Set at the very start of the worker's call; done() uses it to tell whether the worker has
     * already posted a result.
     */
    public final AtomicBoolean taskInvoked = new AtomicBoolean();

    public final TaskWorker<Params, Result> worker = new TaskWorker<Params, Result>() {
        @Override
        public Result call() {
            BackgroundTask.this.taskInvoked.set(true);
            // 10 is Android's background thread priority, which puts this pool thread below the UI
            // thread.
            android.os.Process.setThreadPriority(10);
            return BackgroundTask.this.postResult(BackgroundTask.this.runInBackground(this.params));
        }
    };

    public final FutureTask<Result> future = new FutureTask<Result>(this.worker) {
        @Override
        public void done() {
            try {
                // get() does not block because done() runs after completion. The result is posted
                // here only when the worker never ran.
                BackgroundTask.this.postResultIfNotCancelled(get());
            } catch (InterruptedException e) {
                Log.w(BackgroundTask.TAG, e);
            } catch (ExecutionException e2) {
                // A failure thrown by runInBackground is rethrown on the executor thread, so no
                // result message reaches the handler.
                throw new RuntimeException(StringDecoder.decode(new byte[]{}), e2.getCause());
            } catch (CancellationException e3) {
                // The task was cancelled before the worker started. Posting null still drives
                // finish, which then calls onCancelledWithResult(null).
                BackgroundTask.this.postResultIfNotCancelled(null);
            }
        }
    };

    public enum Status {
        PENDING,
        RUNNING,
        FINISHED
    }

    public static abstract class TaskWorker<Params, Result> implements Callable<Result> {
        public Params[] params;

        public TaskWorker() {
        }
    }

    @TargetApi(11)
    public static class SerialExecutor implements Executor {
        public Runnable active;
        public final ArrayDeque<Runnable> tasks;

        public SerialExecutor() {
            this.tasks = new ArrayDeque<>();
        }

        /**
         * Called after each task finishes and on the first submission. An empty queue leaves
         * active null, so the next execute restarts the chain.
         */
        public synchronized void scheduleNext() {
            Runnable poll = this.tasks.poll();
            this.active = poll;
            if (poll != null) {
                BackgroundTask.threadPoolExecutor.execute(this.active);
            }
        }

        @Override
        public synchronized void execute(final Runnable r) {
            // The finally block schedules the next task even if r throws.
            this.tasks.offer(new Runnable() {
                @Override
                public void run() {
                    try {
                        r.run();
                    } finally {
                        SerialExecutor.this.scheduleNext();
                    }
                }
            });
            if (this.active == null) {
                scheduleNext();
            }
        }
    }

    public static class ResultHandler extends Handler {
        public ResultHandler() {
        }

        // what 1 delivers the result, what 2 delivers progress values
        @Override
        public void handleMessage(Message msg) {
            TaskMessage result = (TaskMessage) msg.obj;
            switch (msg.what) {
                case 1:
                    // data[0] is the single result packed by postResult.
                    result.task.finish(result.data[0]);
                    return;
                case 2:
                    result.task.onProgress(result.data);
                    return;
                default:
                    return;
            }
        }
    }

    public abstract Result runInBackground(Params... params);

    /**
     * Returns false when the future has already completed or been cancelled. The flag is set
     * anyway, so a result still waiting in the handler goes to onCancelledWithResult.
     */
    public final boolean cancel(boolean mayInterruptIfRunning) {
        this.cancelled.set(true);
        return this.future.cancel(mayInterruptIfRunning);
    }

    /**
     * A task can be started only once: a RUNNING or FINISHED status throws IllegalStateException.
     * onStart runs on the calling thread before submission, and params are stored before execute
     * so the worker can read them.
     */
    public final BackgroundTask<Params, Progress, Result> executeOnExecutor(Executor executor, Params... params) {
        if (this.status != Status.PENDING) {
            switch (this.status) {
                case RUNNING:
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}) + StringDecoder.decode(new byte[]{}));
                case FINISHED:
                    throw new IllegalStateException(StringDecoder.decode(new byte[]{}) + StringDecoder.decode(new byte[]{}) + StringDecoder.decode(new byte[]{}));
                default:
                    this.status = Status.RUNNING;
                    onStart();
                    this.worker.params = params;
                    executor.execute(this.future);
                    return this;
            }
        }
        this.status = Status.RUNNING;
        onStart();
        this.worker.params = params;
        executor.execute(this.future);
        return this;
    }

    /**
     * Runs on the handler's thread. The status becomes FINISHED only after the callback returns.
     */
    public final void finish(Result result) {
        if (isCancelled()) {
            onCancelledWithResult(result);
        } else {
            onResult(result);
        }
        this.status = Status.FINISHED;
    }

    public final Status getStatus() {
        return this.status;
    }

    public final boolean isCancelled() {
        return this.cancelled.get();
    }

    public void onCancelled() {
    }

    public void onCancelledWithResult(Result result) {
        onCancelled();
    }

    public void onProgress(Progress... values) {
    }

    public abstract void onResult(Result result);

    public void onStart() {
    }

    /**
     * Returns the same result so the worker's call can also hand it to the FutureTask.
     */
    public final Result postResult(Result result) {
        handler.obtainMessage(1, new TaskMessage(this, result)).sendToTarget();
        return result;
    }

    // Posts the result only when the worker itself never ran
    public final void postResultIfNotCancelled(Result result) {
        if (!this.taskInvoked.get()) {
            postResult(result);
        }
    }
}
