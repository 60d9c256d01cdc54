/*
 * Gets the result task of the remote config's fetch-and-activate. A failed task's exception goes
 * to Logger as a warning, and a successful task does nothing here.
 */
package app.hello;

import com.telveren.vpn.server.tool.app.HelloApplication;

import l6.Task;
import l6.d_2;
import logging.Logger;

/**
 * Logs the remote config's fetch-and-activate when it fails; the values it activated are read where used.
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
        if (!task.isSuccessful()) {
            Logger.instance.warn(task.getException());
        }
    }
}
