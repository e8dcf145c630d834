/*
 * Checks that the application singleton is the Robolectric application and reads its string
 * resources, and that a connectivity broadcast reaches Otto subscribers as exactly one
 * NetworkChangedEvent. The test registers itself on the shared event bus, sends the broadcast,
 * then runs the main looper so the event is delivered before the count is read.
 */
package com.zaltafen.pmx_client;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.squareup.otto.Subscribe;
import com.zaltafen.pmx_client.utils.EventBusProvider;
import com.zaltafen.pmx_client.utils.ottoevents.NetworkChangedEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PMXApplicationTest {

    /**
     * Incremented by each NetworkChangedEvent the bus delivers to this test instance after it
     * registers.
     */
    private int mNetworkChanges;

    @Subscribe
    public void onNetworkChanged(NetworkChangedEvent event) {
        mNetworkChanges++;
    }

    @Test
    public void applicationStartsReadsItsResourcesAndPostsNetworkChanges() {
        PMXApplication application = PMXApplication.getInstance();
        assertSame(RuntimeEnvironment.getApplication(), application);
        assertEquals("PMX", application.getString(R.string.app_name));

        EventBusProvider.getInstance().register(this);
        application.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Broadcast receivers run on the main looper, so without this idle the count would still
        // be zero when asserted.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mNetworkChanges);
    }
}
