/*
 * Shows the signed-in user's profile from values stored in PreferenceHelper, lets the user edit
 * the name, email and phone fields and pick a new photo, and sends the edits as a multipart
 * request. onCreateView binds the views and fills them through setProfileData. The update button
 * and the retry listener both run checkValidationToUpdateProfile, which posts only after all four
 * field checks pass and a connection is found. A photo chosen through the permission dispatcher
 * and the picker returns in onActivityResult, is compressed, and is kept in the file field for the
 * next update. The options menu offers account deletion, which asks for confirmation, calls the
 * server and returns to login on success.
 */
package com.fenretec.feature.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.fenretec.R;
import com.fenretec.feature.common.LoginActivity;
import com.fenretec.feature.common.MainActivity;
import com.fenretec.retrofit.ApiResponse;
import com.fenretec.retrofit.RestClient;
import com.fenretec.retrofit.RetrofitHelper;
import com.fenretec.utils.Compressor;
import com.fenretec.utils.PreferenceHelper;
import com.fenretec.utils.ProgressLoader;
import com.fenretec.utils.SnackBarUtils;
import com.fenretec.utils.Utils;

import de.hdodenhof.circleimageview.CircleImageView;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

import retrofit2.Call;

import timber.log.Timber;

import static com.fenretec.utils.Constants.TYPE_MULTIPART_FORM_DATA;
import static com.fenretec.utils.Constants.TYPE_PLAIN_TEXT;

@RuntimePermissions
public class ProfileFragment extends Fragment {

    @BindView(R.id.fabUpdateProfile)
    FloatingActionButton fabUpdateProfile;
    @BindView(R.id.edtFirstName)
    EditText edtFirstName;
    @BindView(R.id.textInputLayoutFirstName)
    TextInputLayout textInputLayoutFirstName;
    @BindView(R.id.edtLastName)
    EditText edtLastName;
    @BindView(R.id.textInputLayoutLastName)
    TextInputLayout textInputLayoutLastName;
    @BindView(R.id.edtEmail)
    EditText edtEmail;
    @BindView(R.id.textInputLayoutEmail)
    TextInputLayout textInputLayoutEmail;
    @BindView(R.id.edtMobileNo)
    EditText edtMobileNo;
    @BindView(R.id.textInputLayoutMobileNo)
    TextInputLayout textInputLayoutMobileNo;
    @BindView(R.id.textInputLayoutName)
    LinearLayout textInputLayoutName;
    @BindView(R.id.profileImageView)
    CircleImageView profileImageView;
    @BindView(R.id.changePhotoButton)
    FloatingActionButton changePhotoButton;
    @BindView(R.id.profileLayout)
    RelativeLayout profileLayout;
    @BindView(R.id.nestedScrollView)
    NestedScrollView nestedScrollView;
    @BindView(R.id.appBar)
    AppBarLayout appBar;
    @BindView(R.id.rootLayout)
    LinearLayout rootLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    /**
     * Set to the hosting activity in onCreateView; every preference, network and dialog call below
     * uses it, so those calls assume the view has already been created.
     */
    Context mContext;
    @BindView(R.id.progress)
    ProgressBar progress;
    /**
     * Re-runs the whole validation and upload when retry is tapped on the no-internet or
     * server-error snack bars; it is assigned in onCreateView and is null before that.
     */
    private View.OnClickListener tryAgainListener;
    /**
     * Photo to send as profile_image on the next update; null means the request carries no image
     * part. After compressSelectedImage runs, it holds the compressed copy rather than the picked
     * original.
     */
    File file;
    public ProfileFragment() {
        // Required empty public constructor
    }

    /**
     * Both arguments are ignored and no arguments bundle is set.
     */
    public static ProfileFragment newInstance(String param1, String param2) {
        return new ProfileFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked and the delete-account item does
        // not appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.fragment_profile2, container, false);
        // The activity is read here because the fragment is attached by the time its view is
        // created.
        mContext = getActivity();
        // Binding must come before setProfileData, which writes straight into the bound fields.
        ButterKnife.bind(this, view);
        setHasOptionsMenu(true);
        setProfileData();
        tryAgainListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkValidationToUpdateProfile();
            }
        };

        return view;
    }

    /**
     * Fills the four fields from stored preferences and loads the stored photo URL with Glide,
     * keeping the progress bar visible until the load either succeeds or fails.
     */
    private void setProfileData() {
        edtFirstName.setText(PreferenceHelper.getInstance(mContext).getPrefFirstName());
        edtLastName.setText(PreferenceHelper.getInstance(mContext).getPrefLastName());
        edtEmail.setText(PreferenceHelper.getInstance(mContext).getPrefEmail());
        edtMobileNo.setText(PreferenceHelper.getInstance(mContext).getPrefMobile());
        Timber.e("Profile pic: "+PreferenceHelper.getInstance(mContext).getPrefProfilePic());
        progress.setVisibility(View.VISIBLE);
        // Spaces in the stored URL become %20 before loading, so "a b.jpg" is requested as
        // "a%20b.jpg". Both listener callbacks return false, which lets Glide continue with its
        // normal delivery to the BitmapImageViewTarget.
        Glide.with(mContext)
                .load(PreferenceHelper.getInstance(mContext).getPrefProfilePic().replace(" ","%20"))
                .asBitmap()
                .centerCrop()
                .placeholder(R.drawable.ic_account_circle)
                .listener(new RequestListener<String, Bitmap>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        progress.setVisibility(View.GONE);
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        profileImageView.setImageDrawable(circularBitmapDrawable);
                        return false;
                    }
                })
                .into(new BitmapImageViewTarget(profileImageView));

    }

    @OnClick(R.id.changePhotoButton)
    public void changeProfilePicture() {
        // The dispatcher opens the picker at once if storage and camera are already granted, and
        // otherwise asks the user for them.
        ProfileFragmentPermissionsDispatcher.galleryPermissionCheckWithCheckWithCheck(this);
    }

    @OnClick(R.id.fabUpdateProfile)
    public void updateProfile() {
        Utils.hideKeyboard(getActivity());
        checkValidationToUpdateProfile();
    }

    private void checkValidationToUpdateProfile() {
        // The && operator stops at the first check that fails, so only that field gets an error
        // and focus, and later fields keep whatever error state they had. For example, with an
        // empty first name and a bad email, only the first-name error is shown.
        if (validateFirstName() && validateLastName() && validateEmail() && validateMobile()) {
            if (Utils.isInternetAvailable(mContext)) {
                requestCallUpdateProfile();
            } else {
                SnackBarUtils.showNoInternet(rootLayout, tryAgainListener);
            }
        }
    }

    /**
     * Each field check returns true only for non-empty text and then clears the layout's error;
     * otherwise it sets the error text and moves focus. The name and mobile checks test the
     * untrimmed text, so a value of only spaces passes here, while the request sends the trimmed
     * value.
     */
    private boolean validateFirstName() {
        boolean valid = false;
        if (edtFirstName.getText().toString().isEmpty()) {
            textInputLayoutFirstName.setError(getString(R.string.errorEmptyFirstName));
            requestFocus(edtFirstName);
        } else {
            textInputLayoutFirstName.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    private boolean validateLastName() {
        boolean valid = false;
        if (edtLastName.getText().toString().isEmpty()) {
            textInputLayoutLastName.setError(getString(R.string.errorEmptyLastname));
            requestFocus(edtLastName);
        } else {
            textInputLayoutLastName.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * The email is trimmed before testing. In the middle branch the isEmpty test is always true,
     * so any non-empty string goes to Utils.isValidEmail and either passes or gets the format
     * error.
     */
    private boolean validateEmail() {
        boolean valid = false;
        String email = edtEmail.getText().toString().trim();
        if (email.isEmpty()) {
            textInputLayoutEmail.setError(getResources().getString(R.string.error_empty_email));
            requestFocus(edtEmail);
        } else if (!email.isEmpty() && Utils.isValidEmail(email)) {
            textInputLayoutEmail.setErrorEnabled(false);
            valid = true;
        } else {
            textInputLayoutEmail.setError(getResources().getString(R.string.error_msg_email));
            requestFocus(edtEmail);
        }
        return valid;
    }

    private boolean validateMobile() {
        boolean valid = false;
        if (edtMobileNo.getText().toString().isEmpty()) {
            textInputLayoutMobileNo.setError(getString(R.string.msgMobileNo));
            requestFocus(edtMobileNo);
        } else {
            textInputLayoutMobileNo.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    /**
     * The window is told to keep the soft keyboard visible only if the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Sends the user id from preferences plus the trimmed form fields as plain-text parts. It adds
     * a single profile_image file part only when a photo was picked; otherwise the file list goes
     * out empty. The progress dialog shown first is dismissed in each of the three callbacks.
     */
    private void requestCallUpdateProfile() {
        ProgressLoader.getInstance().showProgressDialog(mContext, "Please wait");
        HashMap<String, RequestBody> requestObject = new HashMap<>();
        List<MultipartBody.Part> files = new ArrayList<>();
        requestObject.put("user_id", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), PreferenceHelper.getInstance(mContext).getPrefUserId()));
        requestObject.put("email", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), edtEmail.getText().toString().trim()));
        requestObject.put("first_name", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), edtFirstName.getText().toString().trim()));
        requestObject.put("last_name", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), edtLastName.getText().toString().trim()));
        requestObject.put("phone", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), edtMobileNo.getText().toString().trim()));
        if (file != null){
            MultipartBody.Part attachmentMultipartBody = MultipartBody.Part.createFormData("profile_image",
                    file.getName(),
                    RequestBody.create(MediaType.parse(TYPE_MULTIPART_FORM_DATA), file));
            files.add(attachmentMultipartBody);
        }
        Call<ApiResponse<Profile>> profileUpdateRequest = RestClient.getInstance(mContext).getApi().updateProfile(requestObject,files);
        new RetrofitHelper<Profile>(mContext, profileUpdateRequest, new RetrofitHelper.ApiCallbackWithMessage<Profile>() {
            @Override
            public void onSuccess(Profile response, String successMessage) {
                ProgressLoader.getInstance().dismissProgressDialog();
                PreferenceHelper.getInstance(mContext).setUserFirstName(response.getFirstName());
                PreferenceHelper.getInstance(mContext).setUserLastName(response.getLastName());
                PreferenceHelper.getInstance(mContext).setEmail(response.getEmail());
                PreferenceHelper.getInstance(mContext).setMobile(response.getPhone());
                PreferenceHelper.getInstance(mContext).setProfilePic(response.getProfileImage());
                PreferenceHelper.getInstance(mContext).setUserName(response.getFirstName() + " " + response.getLastName());
                SnackBarUtils.showConfirmationMessageOnly(rootLayout, "Profile updated succesfully");
                Intent redirectMainActivity = new Intent(mContext, MainActivity.class);
                startActivity(redirectMainActivity);
            }

            // A failure that carries a server message shows that message. The other onFailure has
            // no message and offers retry through tryAgainListener, which validates the fields and
            // sends the request again.
            @Override
            public void onFailure(String failureMessage) {
                ProgressLoader.getInstance().dismissProgressDialog();
                Timber.e("onFailure: " + failureMessage);
                SnackBarUtils.showError(rootLayout, failureMessage);
            }

            @Override
            public void onFailure() {
                ProgressLoader.getInstance().dismissProgressDialog();
                Timber.e("On failure cal......");
                SnackBarUtils.showServerError(rootLayout, tryAgainListener);
            }
        });

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_delete_account, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The method returns true for every item, handled or not, so menu selections stop here.
        switch (item.getItemId()) {
            case R.id.action_delete_account:
                deleteAccount();
                break;
        }
        return true;
    }

    /**
     * function to delete account
     */
    private void deleteAccount() {
        // Connectivity is checked only after Yes is tapped; with no connection the no-internet
        // dialog appears and no request is made.
        new AlertDialog.Builder(mContext)
                .setMessage("Are you sure to delete account?")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (Utils.isInternetAvailable(mContext)) {
                            dialog.dismiss();
                            requestCallDeleteAccount();
                        } else {
                            Utils.displayNoInternetDialog(mContext);
                        }
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * call request to delete account
     */
    private void requestCallDeleteAccount() {
        // The account is identified only by the email stored in preferences, not by the possibly
        // edited email field.
        ProgressLoader.getInstance().showProgressDialog(mContext, "Please wait");
        HashMap<String, String> requestObject = new HashMap<>();
        requestObject.put("email", PreferenceHelper.getInstance(mContext).getPrefEmail());
        Call<ApiResponse> deleteAccount = RestClient.getInstance(mContext).getApi().deleteAccount(requestObject);
        new RetrofitHelper<>(mContext, deleteAccount, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                // On success the login flag is cleared, the login screen is started and the
                // hosting activity is finished, so Back does not lead back to this profile.
                ProgressLoader.getInstance().dismissProgressDialog();
                Utils.displayToastMessage(mContext, successMessage);
                PreferenceHelper.getInstance(mContext).setLoginSuccess(false);
                Intent redirectLogin = new Intent(getActivity(), LoginActivity.class);
                startActivity(redirectLogin);
                getActivity().finish();
            }

            @Override
            public void onFailure(String failureMessage) {
                ProgressLoader.getInstance().dismissProgressDialog();
                SnackBarUtils.showConfirmationMessageOnly(rootLayout, failureMessage);
            }

            @Override
            public void onFailure() {
                ProgressLoader.getInstance().dismissProgressDialog();
                SnackBarUtils.showServerError(rootLayout);
            }
        });
    }
    /**
     * Runs only once both storage and camera are granted. It opens the picker for a single photo
     * with nothing preselected, and the result arrives in onActivityResult.
     */
    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void galleryPermissionCheckWithCheck() {
        FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setSelectedFiles(new ArrayList<String>())
                .setActivityTheme(R.style.FilePicker)
                .pickPhoto(this);
    }

    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void handleStoragePermissionDenial() {
        SnackBarUtils.showError(rootLayout, getString(R.string.msg_permission_denial_storage_camera));
    }

    /**
     * After a permanent denial the snack bar action opens the app's settings screen, where the
     * user can still grant the permissions.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void handleStoragePermissionPermanentDenial() {
        SnackBarUtils.showNeverAskError(rootLayout,
                getString(R.string.msg_permission_permanent_denial_storage_camera), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.openAppSettings(getActivity());
                    }
                });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Without this forwarding the picker would never open after the user grants the
        // permissions in the system dialog.
        ProfileFragmentPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // photo picker result
            case 233:
                // A cancelled pick or a null intent leaves `file` as it was, so an earlier
                // selection is still uploaded on the next update.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> photoPaths = new ArrayList<>();
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    if (photoPaths.size() != 0) {
                        // Only the first returned path is used, which matches the picker's limit
                        // of one photo.
                        file = new File(photoPaths.get(0));
                        compressSelectedImage(file);
                        // compressSelectedImage has already replaced file with the compressed
                        // copy, so the preview shows the compressed image.
                        Glide.with(this)
                                .load(file)
                                .into(profileImageView);
                    }
                }
                break;
        }
    }

    /**
     * A null argument shows a choose-image toast and leaves file unchanged; otherwise file is
     * replaced by the compressor's output. The only caller here passes a non-null file.
     */
    private void compressSelectedImage(File actualFile) {
        if (actualFile == null) {
            Utils.displayToastMessage(mContext, getResources().getString(R.string.alertChooseImage));
        } else {
            file = Compressor.getDefault(getActivity()).compressToFile(actualFile);
            Timber.e("file size: " + file.length());
        }
    }
}
