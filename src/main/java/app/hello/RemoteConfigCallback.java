package app.hello;

import com.telveren.vpn.server.tool.app.HelloApplication;

import l6.Task;
import l6.d_2;

/**
 * Marks the remote config as loaded once its fetch-and-activate task succeeds.
 */
public class RemoteConfigCallback implements d_2<Boolean> {

    public final HelloApplication app;

    public final c9.d_2 config;

    public RemoteConfigCallback(HelloApplication app, c9.d_2 config) {
        this.app = app;
        this.config = config;
    }

    @Override
    public void a(Task<Boolean> task) {
        if (task.isSuccessful()) {
            app.remoteLoaded = true;
        }
    }
}
