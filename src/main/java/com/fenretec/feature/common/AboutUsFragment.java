/*
 * Inflates the about-us layout. On the location button it asks for fine and coarse location
 * through PermissionsDispatcher, then opens the office location as a VIEW intent. A denial shows
 * an error snackbar, and a permanent denial shows one whose action opens the app's settings page.
 * The permission result has to be passed on in onRequestPermissionsResult, or the generated
 * dispatcher never calls the matching annotated method.
 */
package com.fenretec.feature.common;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenretec.R;
import com.fenretec.utils.SnackBarUtils;
import com.fenretec.utils.Utils;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

/**
 * A few words about the team and a button that, with the location permissions, shows the office's
 * location.
 */
@RuntimePermissions
public class AboutUsFragment extends Fragment {

    @BindView(R.id.rootLayout)
    LinearLayout rootLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_about_us, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @OnClick(R.id.btnLocation)
    public void showOfficeLocation() {
        // The generated dispatcher calls locationPermissionCheck at once when both permissions are
        // held. Otherwise it asks for them and picks a method from the answer.
        AboutUsFragmentPermissionsDispatcher.locationPermissionCheckWithCheck(this);
    }

    @NeedsPermission({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void locationPermissionCheck() {
        // The location is a URI kept as a string resource, and whichever app handles ACTION_VIEW
        // for it is started.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.office_location))));
    }

    @OnPermissionDenied({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void handleLocationPermissionDenial() {
        SnackBarUtils.showError(rootLayout, getString(R.string.msg_permission_denial_location));
    }

    @OnNeverAskAgain({Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION})
    void handleLocationPermissionPermanentDenial() {
        // Unlike the plain denial, this snackbar carries an action, because the system will no
        // longer show the request and only the settings page can grant it.
        SnackBarUtils.showNeverAskError(rootLayout, getString(R.string.msg_permission_permanent_denial_location),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openAppSettings(getActivity());
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the grant results to the dispatcher, which then calls locationPermissionCheck, the
        // denial handler or the never-ask handler.
        AboutUsFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
