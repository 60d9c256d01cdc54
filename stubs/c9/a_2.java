// Stand-in for the Firebase remote config settings task: applies the settings to the config.
package c9;

public final class a_2 implements java.util.concurrent.Callable<Void> {
    private final d_2 config;
    private final i_2 settings;

    public a_2(d_2 config, i_2 settings) { this.config = config; this.settings = settings; }

    @Override
    public Void call() { config.minInterval = settings.a; return null; }
}
