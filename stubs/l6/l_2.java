// Stand-in for the Play services Tasks helper: runs a callable on an executor as a task.
package l6;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

public final class l_2 {
    public static <T> Task<T> c(Callable<T> callable, Executor executor) {
        Task<T> task = new Task<>();
        executor.execute(() -> {
            // A null callable fails the task here, unlike Play services, which throws at once.
            try { task.set(callable.call(), null); } catch (Exception e) { task.set(null, e); }
        });
        return task;
    }
}
