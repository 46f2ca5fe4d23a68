/*
 * Screen for changing the signed-in user's password. Tapping save checks the three fields and, if
 * online, sends the stored user id and email with the trimmed old and new passwords. A progress
 * dialog covers the request and is dismissed in each callback. Success offers an action back to
 * MainActivity, while a failure without a message offers a retry that reruns the whole validation.
 * The pending call is kept in a field so onDestroy can cancel it.
 */
package com.fenretec.feature.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenretec.R;
import com.fenretec.retrofit.ApiResponse;
import com.fenretec.retrofit.RestClient;
import com.fenretec.retrofit.RetrofitHelper;
import com.fenretec.utils.PreferenceHelper;
import com.fenretec.utils.ProgressLoader;
import com.fenretec.utils.SnackBarUtils;
import com.fenretec.utils.Utils;

import java.util.HashMap;

import retrofit2.Call;

public class ChangePasswordFragment extends Fragment {

  Context mContext;
  /**
   * Kept so onDestroy can cancel a request still in flight; it stays null until a save first
   * reaches the network.
   */
  private Call<ApiResponse> changePasswordRequest;
  private View.OnClickListener tryAgainListener;

  @BindView(R.id.fabSave) FloatingActionButton fabSave;
  @BindView(R.id.edtPassword) EditText edtPassword;
  @BindView(R.id.edtNewPassword) EditText edtNewPassword;
  @BindView(R.id.edtConfirmPassword) EditText edtConfirmPassword;
  @BindView(R.id.rootLayout) RelativeLayout rootLayout;

  @BindView(R.id.textInputLayoutPassword) TextInputLayout textInputLayoutPassword;
  @BindView(R.id.textInputLayoutNewPassword) TextInputLayout textInputLayoutNewPassword;
  @BindView(R.id.textInputLayoutConfirmPassword) TextInputLayout textInputLayoutConfirmPassword;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_change_password, container, false);
    mContext = getActivity();
    ButterKnife.bind(this, view);
    setHasOptionsMenu(true);

    // Retry goes through validateChangePasswordRequest, so the fields are re-read and the internet
    // check is repeated instead of the old request being resent.
    tryAgainListener = new View.OnClickListener() {
      @Override public void onClick(View v) {
        validateChangePasswordRequest();
      }
    };

    return view;
  }

  @OnClick(R.id.fabSave) public void validateChangePasswordRequest() {
    // The && chain stops at the first failing check, so only that field shows an error and takes
    // focus; blank old and new passwords mark only the old one. The mismatch test runs last, after
    // all three fields are known to be non-blank.
    if (validateOldPassword() && validateNewPassword() && validateConfirmPassword()
        && comparePasswordAndConfirmPassword()) {
      if (Utils.isInternetAvailable(mContext)) {
        requestChangePassword();
      } else {
        Utils.displayNoInternetDialog(mContext);
      }
    }
  }

  private boolean validateOldPassword() {
    boolean valid = false;
    if (edtPassword.getText().toString().trim().isEmpty()) {
      textInputLayoutPassword.setError(getString(R.string.blankCurrentPassword));
      requestFocus(edtPassword);
    } else {
      textInputLayoutPassword.setErrorEnabled(false);
      valid = true;
    }
    return valid;
  }

  private boolean validateNewPassword() {
    boolean valid = false;
    if (edtNewPassword.getText().toString().trim().isEmpty()) {
      textInputLayoutNewPassword.setError(getString(R.string.blankNewPassword));
      requestFocus(edtNewPassword);
    } else {
      textInputLayoutNewPassword.setErrorEnabled(false);
      valid = true;
    }
    return valid;
  }

  private boolean validateConfirmPassword() {
    boolean valid = false;
    if (edtConfirmPassword.getText().toString().trim().isEmpty()) {
      textInputLayoutConfirmPassword.setError(getString(R.string.blankConfirmPassword));
      requestFocus(edtConfirmPassword);
    } else {
      textInputLayoutConfirmPassword.setErrorEnabled(false);
      valid = true;
    }
    return valid;
  }

  /**
   * Compares trimmed values, so "abc " and "abc" count as a match, in line with what
   * requestChangePassword sends.
   */
  private boolean comparePasswordAndConfirmPassword() {
    boolean valid = false;
    if (!edtNewPassword.getText()
        .toString()
        .trim()
        .equals(edtConfirmPassword.getText().toString().trim())) {
      // Overwrites the error that validateConfirmPassword has just cleared, so a mismatch is
      // reported on the confirm field.
      textInputLayoutConfirmPassword.setError(getString(R.string.mismatchPasswords));
      requestFocus(edtConfirmPassword);
    } else {
      textInputLayoutConfirmPassword.setErrorEnabled(false);
      valid = true;
    }
    return valid;
  }

  /**
   * The keyboard is forced visible only if the view actually took focus.
   */
  private void requestFocus(View view) {
    if (view.requestFocus()) {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }

  private void requestChangePassword() {
    // Every callback below dismisses this dialog, so each outcome must pass through one of them to
    // clear it.
    ProgressLoader.getInstance().showProgressDialog(mContext, "Please wait");

    // The blank checks use trimmed text, as the values sent here are trimmed.
    HashMap<String, String> requestObject = new HashMap<>();
    requestObject.put("user_id", PreferenceHelper.getInstance(mContext).getPrefUserId());
    requestObject.put("email", PreferenceHelper.getInstance(mContext).getPrefEmail());
    requestObject.put("old_password", edtPassword.getText().toString().trim());
    requestObject.put("new_password", edtNewPassword.getText().toString().trim());

    // Stored in the field rather than a local so onDestroy can reach it.
    changePasswordRequest = RestClient.getInstance(mContext).getApi().changePassword(requestObject);
    new RetrofitHelper<>(mContext, changePasswordRequest, new RetrofitHelper.BaseApiCallback() {

      @Override public void onSuccess(String successMessage) {
        ProgressLoader.getInstance().dismissProgressDialog();
        // MainActivity opens only from the snackbar action, so the user stays on this screen until
        // tapping it.
        SnackBarUtils.showConfirmation(rootLayout, successMessage,
            new View.OnClickListener() {
              @Override public void onClick(View v) {
                Intent redirectToMain = new Intent(mContext, MainActivity.class);
                startActivity(redirectToMain);
              }
            });
      }

      @Override public void onFailure(String failureMessage) {
        ProgressLoader.getInstance().dismissProgressDialog();
        SnackBarUtils.showError(rootLayout, failureMessage);
      }

      // Only this failure, which carries no message, gets the retry action; failures with a server
      // message just show that text.
      @Override public void onFailure() {
        ProgressLoader.getInstance().dismissProgressDialog();
        SnackBarUtils.showServerError(rootLayout, tryAgainListener);
      }

    });
  }

  @Override public void onDestroy() {
    super.onDestroy();
    // The null check covers a fragment destroyed before any save reached the network.
    if (changePasswordRequest != null) changePasswordRequest.cancel();
  }
}
