package com.zaltafen.pmx_client;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zaltafen.pmx_client.activities.MainActivity;
import com.zaltafen.pmx_client.models.TreeNode;
import com.zaltafen.pmx_client.models.profile.Category;
import com.zaltafen.pmx_client.utils.Branding;
import com.zaltafen.pmx_client.views.IconButton;
import com.zaltafen.pmx_client.views.MultipleParentChildListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;

import pmxserver.PmxStubServer;

/**
 * Starts the app in its host: the PMX stub server on the port of the branding setting server_base_url,
 * then MainActivity under Robolectric; lets the profile load and prints what the screen shows.
 * Run: mvn -o -q test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        String serverUrl = Branding.getServerBaseUrl();
        PmxStubServer server = PmxStubServer.start(URI.create(serverUrl).getPort());
        try {
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MultipleParentChildListView<?> categories = activity.findViewById(R.id.left_menu_category_menu_list_view);
            for (long end = System.currentTimeMillis() + 10000; categories.isEmpty() && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            print(serverUrl, (ViewGroup) activity.findViewById(R.id.left_menu_fragment_layout), categories);
        } finally {
            server.stop();
        }
    }

    private static void print(String serverUrl, ViewGroup menu, MultipleParentChildListView<?> categories) {
        StringBuilder out = new StringBuilder("\n=== PMX client (server " + serverUrl + ") — left menu ===\n");
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof IconButton) {
                IconButton button = (IconButton) menu.getChildAt(i);
                out.append(button.getVisibility() == View.VISIBLE ? "  [shown]  " : "  [hidden] ")
                        .append(button.getText()).append(" ").append(button.getRightIcon()).append("\n");
            }
        }
        out.append("Categories").append(categories.isEmpty() ? ": none" : "").append("\n");
        for (int i = 0; i < categories.getChildCount(); i++) {
            ListView list = (ListView) categories.getChildAt(i);
            out.append(list.getVisibility() == View.VISIBLE ? "  " : "  (closed) ");
            for (int row = 0; row < list.getAdapter().getCount(); row++) {
                Category category = ((TreeNode<Category>) list.getAdapter().getItem(row)).getData();
                out.append(row == 0 ? "" : row == 1 ? " > " : ", ").append(category.mName);
            }
            out.append("\n");
        }
        System.out.println(out);
    }
}
