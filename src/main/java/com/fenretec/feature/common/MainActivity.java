/*
 * Sets the toolbar as the action bar, ties it to the drawer with a toggle and listens to the
 * navigation menu. Each menu choice replaces the fragment in R.id.content with a new one, puts the
 * item's title on the toolbar and closes the drawer. Any id without its own case falls through to
 * the dashboard. On a fresh start the dashboard item is checked and selected by hand; after
 * recreation the fragment manager brings back the last fragment instead.
 */
package com.fenretec.feature.common;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenretec.R;
import com.fenretec.feature.dashboard.DashboardFragment;
import com.fenretec.feature.profile.ProfileFragment;

/**
 * The screen after sign-in: a toolbar and a navigation drawer that shows one fragment at a time,
 * the dashboard first.
 */
public class MainActivity extends BaseAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    @BindView(R.id.drawerLayout)
    DrawerLayout drawerLayout;
    @BindView(R.id.appToolbar)
    Toolbar appToolbar;
    @BindView(R.id.navigationView)
    NavigationView navigationView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        setSupportActionBar(appToolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawerLayout, appToolbar,
                R.string.drawer_open, R.string.drawer_close);
        drawerLayout.addDrawerListener(toggle);
        // Makes the toolbar's drawer icon match the drawer's current open or closed state.
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        // Skipped when state is restored, so the fragment the system brings back isn't swapped for
        // a new dashboard.
        if (savedInstanceState == null) {
            MenuItem dashboard = navigationView.getMenu().findItem(R.id.navDashboard);
            dashboard.setChecked(true);
            // Called directly because setChecked alone doesn't notify the listener. This call puts
            // the first fragment and title on screen.
            onNavigationItemSelected(dashboard);
        }
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment;
        switch (item.getItemId()) {
            case R.id.navProfile:
                fragment = new ProfileFragment();
                break;
            case R.id.navChangePassword:
                fragment = new ChangePasswordFragment();
                break;
            case R.id.navHelpAndFeedback:
                fragment = new HelpAndFeedbackFragment();
                break;
            case R.id.navAboutUs:
                fragment = new AboutUsFragment();
                break;
            default:
                fragment = new DashboardFragment();
                break;
        }
        // replace removes whatever fragment was there, so only one fragment lives in the container
        // at a time.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        getSupportActionBar().setTitle(item.getTitle());
        drawerLayout.closeDrawer(GravityCompat.START);
        // Returning true makes the navigation view show this item as the selected one.
        return true;
    }
}
