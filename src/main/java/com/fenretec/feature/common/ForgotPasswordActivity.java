/*
 * Asks the server to start a password reset for one email address. The send button checks that the
 * field is filled and well formed and that the device is online, then posts the trimmed email.
 * Success shows the server's message with an action that returns to LoginActivity. Every way back
 * to login starts a fresh LoginActivity and finishes this one.
 */
package com.fenretec.feature.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenretec.R;
import com.fenretec.retrofit.ApiResponse;
import com.fenretec.retrofit.RestClient;
import com.fenretec.retrofit.RetrofitHelper;
import com.fenretec.utils.SnackBarUtils;
import com.fenretec.utils.Utils;

import java.util.HashMap;

import retrofit2.Call;

public class ForgotPasswordActivity extends BaseAppCompatActivity {

  @BindView(R.id.edtEmail) EditText edtEmail;
  @BindView(R.id.btnSend) Button btnSend;
  @BindView(R.id.txtSignIn) TextView txtSignIn;
  @BindView(R.id.rootLayout) LinearLayout rootLayout;
  @BindView(R.id.imgLogo) ImageView imgLogo;
  @BindView(R.id.imgEmail) ImageView imgEmail;

  Context mContext;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_forgot_password);
    mContext = this;
    ButterKnife.bind(this);
  }

  @OnClick(R.id.btnSend) public void validateEmail() {
    // Emptiness is tested on the raw text but the format on trimmed text, so input of only spaces
    // passes the first test and is left to Utils.isValidEmail.
    if (edtEmail.getText().toString().isEmpty()) {
      SnackBarUtils.showConfirmationMessageOnly(rootLayout, "Please enter email");
    } else if (!edtEmail.getText().toString().isEmpty() && !Utils.isValidEmail(
        edtEmail.getText().toString().trim())) {
      SnackBarUtils.showConfirmationMessageOnly(rootLayout, "Please enter valid email");
    } else if (Utils.isInternetAvailable(mContext)) {
      callForgotPassword(edtEmail.getText().toString().trim());
    } else {
      Utils.displayNoInternetDialog(mContext);
    }
  }

  @OnClick(R.id.txtSignIn) public void backSignIn() {
    Intent redirectLogin = new Intent(mContext, LoginActivity.class);
    startActivity(redirectLogin);
    finish();
  }

  /**
   * The request body holds only the email key, and the call is a local, so this class keeps no
   * handle to it after dispatch.
   */
  private void callForgotPassword(String email) {

    HashMap<String, String> requestObject = new HashMap<>();
    requestObject.put("email", email);
    Call<ApiResponse> forgotPassword =
        RestClient.getInstance(mContext).getApi().forgotPassword(requestObject);
    new RetrofitHelper<>(mContext, forgotPassword, new RetrofitHelper.BaseApiCallback() {

      @Override public void onSuccess(String successMessage) {
        // LoginActivity opens only from the snackbar action, so the user sees the server's message
        // first.
        SnackBarUtils.showConfirmation(rootLayout, successMessage,
            new View.OnClickListener() {
              @Override public void onClick(View v) {
                Intent redirectLogin = new Intent(mContext, LoginActivity.class);
                startActivity(redirectLogin);
                finish();
              }
            });
      }

      @Override public void onFailure(String failureMessage) {
        SnackBarUtils.showConfirmationMessageOnly(rootLayout, failureMessage);
      }

      // No retry listener is passed here, so the user must tap send again.
      @Override public void onFailure() {
        SnackBarUtils.showServerError(rootLayout);
      }
    });
  }

  @Override public void onBackPressed() {
    super.onBackPressed();
    // A new LoginActivity is started because the one that opened this screen finished itself on
    // the way here.
    Intent redirectBackLogin = new Intent(mContext, LoginActivity.class);
    startActivity(redirectBackLogin);
    finish();
  }
}
