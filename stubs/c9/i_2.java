// Stand-in for the Firebase remote config settings and their builder.
package c9;

public final class i_2 {
    public final long a; // minimum fetch interval, seconds

    public i_2(a_2 builder) { a = builder.a; }

    public static final class a_2 { public long a = 43200L; }
}
