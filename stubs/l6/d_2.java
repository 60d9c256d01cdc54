// Stand-in for the Play services task library's complete listener: called once the task is done.
package l6;

public interface d_2<T> {
    void a(Task<T> task);
}
