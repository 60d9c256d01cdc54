/*
 * Provides a callback object whose only method has an empty body, so being invoked triggers
 * nothing.
 */
package com.telveren.vpn.server.tool.start;

import y4.b_2;

public final class InitCallback implements b_2 {
    @Override
    public void a() {
    }
}
