// Stand-in for the MarsDaemon keep-alive SDK (com.third.marsdaemon), which is not served:
// the client keeps its configuration and does nothing on attach (no native process watching).
package com.third.marsdaemon;

import android.content.Context;

public class DaemonClient {

    private final DaemonConfigurations configurations;

    public DaemonClient(DaemonConfigurations configurations) {
        this.configurations = configurations;
    }

    public void onAttachBaseContext(Context base) {
    }
}
