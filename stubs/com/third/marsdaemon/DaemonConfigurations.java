// Stand-in for the MarsDaemon keep-alive SDK (com.third.marsdaemon), which is not served:
// holds the two process configurations ApplicationEx builds; no native daemon is started.
package com.third.marsdaemon;

public class DaemonConfigurations {

    public final DaemonConfiguration persistentConfig;
    public final DaemonConfiguration daemonAssistantConfig;
    public final DaemonListener listener;

    public DaemonConfigurations(DaemonConfiguration persistentConfig, DaemonConfiguration daemonAssistantConfig,
            DaemonListener listener) {
        this.persistentConfig = persistentConfig;
        this.daemonAssistantConfig = daemonAssistantConfig;
        this.listener = listener;
    }

    public static class DaemonConfiguration {
        public final String processName;
        public final String serviceName;
        public final String receiverName;

        public DaemonConfiguration(String processName, String serviceName, String receiverName) {
            this.processName = processName;
            this.serviceName = serviceName;
            this.receiverName = receiverName;
        }
    }

    public interface DaemonListener {
    }
}
