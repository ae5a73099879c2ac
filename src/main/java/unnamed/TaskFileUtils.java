package unnamed;

import android.os.Looper;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.crashlytics.internal.common.ExecutorUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Helpers for awaiting tasks and trimming files.
 */
public final class TaskFileUtils {

    /**
     * A filter that matches all files.
     */
    public static final FilenameFilter ACCEPT_ALL = new FilenameFilter() {
        @Override
        public boolean accept(final File dir, final String name) {
            return true;
        }
    };

    /**
     * Executor for the continuation that releases a waiting {@link #awaitTask(Task)}.
     */
    public static final ExecutorService BLOCKING_EXECUTOR = ExecutorUtils.buildSingleThreadExecutorService("awaitEvenIfOnMainThread task continuation executor");

    /**
     * Blocks the current thread to receive the result of a Task. On the main thread it waits at most 4 seconds.
     *
     * @return the result of the Task
     * @throws IllegalStateException if the task failed
     * @throws TimeoutException if the task did not complete in time
     */
    public static <T> T awaitTask(final Task<T> task) throws InterruptedException, TimeoutException {
        final CountDownLatch latch = new CountDownLatch(1);
        task.continueWith(BLOCKING_EXECUTOR, completedTask -> countDownOnComplete(latch, completedTask));

        if (Looper.getMainLooper() == Looper.myLooper()) {
            // If we happen to call this on the main thread, we need to time out with fallback behavior. Otherwise, this will block the thread until completion and can cause an ANR.
            latch.await(4L, TimeUnit.SECONDS);
        } else {
            latch.await();
        }

        if (task.isSuccessful()) {
            return task.getResult();
        }
        if (task.isCanceled()) {
            throw new CancellationException("Task is already canceled");
        }
        if (task.isComplete()) {
            throw new IllegalStateException(task.getException());
        }

        throw new TimeoutException();
    }

    /**
     * Executes a task on executor and returns a task for tracking its completion. The returned task is completed when the originating task has completed.
     */
    public static <T> Task<T> callAsTask(final Executor executor, final Callable<Task<T>> callable) {
        final TaskCompletionSource<T> completionSource = new TaskCompletionSource<>();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    callable.call().continueWith(new Continuation<T, Void>() {
                        @Override
                        public Void then(Task<T> task) {
                            if (task.isSuccessful()) {
                                completionSource.setResult(task.getResult());
                            } else {
                                completionSource.setException(task.getException());
                            }
                            return null;
                        }
                    });
                } catch (final Exception e) {
                    completionSource.setException(e);
                }
            }
        });
        return completionSource.getTask();
    }

    public static int trimFiles(final File directory, final int desiredCount, final Comparator<File> orderBy) {
        return trimFilesWithFilter(directory, ACCEPT_ALL, desiredCount, orderBy);
    }

    /**
     * Deletes the files from the directory, keeping only desiredCount of them. The files deleted are the first ones ordered by orderBy.
     *
     * @param directory    the directory to look for files
     * @param fileFilter   filter to use when looking up files
     * @param desiredCount desired number of files to keep
     * @param orderBy      ordering object for what file to keep or discard.
     * @return number of files left
     */
    public static int trimFilesWithFilter(final File directory, final FilenameFilter fileFilter, final int desiredCount, final Comparator<File> orderBy) {
        final File[] files = directory.listFiles(fileFilter);
        if (files == null) {
            return 0;
        }

        return trimFileList(Arrays.asList(files), desiredCount, orderBy);
    }

    public static int trimFileList(final List<File> filesToTrim, final int desiredCount, final Comparator<File> orderBy) {
        int filesLeft = filesToTrim.size();
        Collections.sort(filesToTrim, orderBy);

        // Delete files until only desiredCount are left
        for (File file : filesToTrim) {
            if (filesLeft <= desiredCount) {
                return filesLeft;
            }

            deleteRecursively(file);
            filesLeft--;
        }

        return filesLeft;
    }

    /**
     * Deletes the files from two directories, keeping only desiredCount of them across both, ordered by orderBy.
     *
     * @param primaryDirectory   a directory to look for files
     * @param secondaryDirectory another directory to look for files
     * @param desiredCount       desired number of files to keep
     * @param orderBy            ordering object for what file to keep or discard.
     * @return number of files left
     */
    public static int trimFilesInDirs(final File primaryDirectory, final File secondaryDirectory, final int desiredCount, final Comparator<File> orderBy) {
        final List<File> filesToTrim  = new ArrayList<>();

        File[] files = primaryDirectory.listFiles();
        final File[] allFiles = files != null ? files : new File[0];

        files = secondaryDirectory.listFiles(ACCEPT_ALL);
        final File[] oldFiles = files != null ? files : new File[0];

        filesToTrim.addAll(Arrays.asList(allFiles));
        filesToTrim.addAll(Arrays.asList(oldFiles));

        return trimFileList(filesToTrim, desiredCount, orderBy);
    }

    public static Object countDownOnComplete(final CountDownLatch latch, final Task<?> task) {
        latch.countDown();
        return null;
    }

    public static <T> Task<T> race(Task<T> tTask, Task<T> tTask2) {
        final TaskCompletionSource<T> completionSource = new TaskCompletionSource<>();

        final Continuation<T, Void> continuation = new Continuation<T, Void>() {
            @Override
            public Void then(Task<T> task) {
                if (task.isSuccessful()) {
                    completionSource.trySetResult(task.getResult());
                } else {
                    completionSource.trySetException(task.getException());
                }
                return null;
            }
        };

        tTask.continueWith(continuation);
        tTask2.continueWith(continuation);
        return completionSource.getTask();
    }

    public static void deleteRecursively(final File rootDir) {
        if (rootDir.isDirectory()) {
            for (File file : rootDir.listFiles()) {
                deleteRecursively(file);
            }
        }
        rootDir.delete();
    }
}
