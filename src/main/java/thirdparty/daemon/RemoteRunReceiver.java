package thirdparty.daemon;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of the keep-alive daemon's process pair; the daemon client names it in its
 * configuration. The broadcast only wakes the process, so there is nothing to do here.
 */
public class RemoteRunReceiver extends BroadcastReceiver {

    /**
     * Does nothing on purpose. Receiving the broadcast is enough to start this process.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
