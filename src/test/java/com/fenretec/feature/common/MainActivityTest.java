/*
 * Signs in, starts MainActivity and checks that the dashboard is shown first with its title in the
 * toolbar. Then it picks each drawer item in menu order, idles the main looper so the fragment
 * transaction commits, and compares the class of the fragment in R.id.content.
 */
package com.fenretec.feature.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;

import com.fenretec.R;
import com.fenretec.TestSupport;
import com.fenretec.feature.dashboard.DashboardFragment;
import com.fenretec.feature.profile.ProfileFragment;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The screen after sign-in: the dashboard first, then each fragment chosen in the drawer. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.startServer();
    }

    @Test
    public void opensDashboardFirstAndEachFragmentFromTheDrawer() throws Exception {
        TestSupport.signIn(RuntimeEnvironment.getApplication());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(DashboardFragment.class, shownFragment(activity));
        assertEquals("Dashboard", String.valueOf(((Toolbar) activity.findViewById(R.id.appToolbar)).getTitle()));
        Menu drawer = ((NavigationView) activity.findViewById(R.id.navigationView)).getMenu();
        // Drawer items are taken by index, so this array must follow the menu order.
        Class<?>[] fragments = {DashboardFragment.class, ProfileFragment.class, ChangePasswordFragment.class,
                HelpAndFeedbackFragment.class, AboutUsFragment.class};
        for (int i = 0; i < fragments.length; i++) { // ends where nothing loads
            drawer.performIdentifierAction(drawer.getItem(i).getItemId(), 0);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(fragments[i], shownFragment(activity));
        }
    }

    private static Class<?> shownFragment(MainActivity activity) {
        // Throws NullPointerException if no fragment sits in R.id.content.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass();
    }
}
