/*
 * Sign-in screen. The login button checks that email and password are not blank and that the
 * device is online, then posts the trimmed pair to the server. On success the returned Login's id,
 * names, phone, picture and email are written to preferences and the login flag is set, then
 * MainActivity opens. Either kind of failure dismisses the progress dialog and shows the server's
 * message or a generic server error.
 */
package com.fenretec.feature.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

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

public class LoginActivity extends BaseAppCompatActivity {

  @BindView(R.id.imgLogo) ImageView imgLogo;
  @BindView(R.id.imgEmail) ImageView imgEmail;
  @BindView(R.id.edtEmail) EditText edtEmail;
  @BindView(R.id.imgPassword) ImageView imgPassword;
  @BindView(R.id.edtPassword) EditText edtPassword;
  @BindView(R.id.btnLogin) Button btnLogin;
  @BindView(R.id.txtForgotPassword) TextView txtForgotPassword;
  @BindView(R.id.txtRegister) TextView txtRegister;
  @BindView(R.id.rootLayout) LinearLayout rootLayout;

  Context mContext;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login);
    ButterKnife.bind(this);
    mContext = this;

    // The keyboard stays hidden on entry until a field is tapped.
    getWindow().setSoftInputMode(
        WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    // This activity is finished here, since ForgotPasswordActivity starts its own new
    // LoginActivity on the way back.
    txtForgotPassword.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent redirectForgotPassword = new Intent(mContext, ForgotPasswordActivity.class);
        startActivity(redirectForgotPassword);
        finish();
      }
    });

    btnLogin.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Checks run in order and a toast reports only the first problem, so a blank email hides a
        // blank password.
        if (edtEmail.getText().toString().trim().isEmpty()) {
          Toast.makeText(mContext, "Please enter email", Toast.LENGTH_LONG).show();
        } else if (edtPassword.getText().toString().trim().isEmpty()) {
          Toast.makeText(mContext, "Please enter password", Toast.LENGTH_LONG).show();
        } else if (Utils.isInternetAvailable(mContext)) {
          requestCallForSignIn();
        } else {
          Utils.displayNoInternetDialog(mContext);
        }
      }
    });

    // Unlike the forgot-password link, this one leaves LoginActivity on the back stack, so
    // pressing back returns here.
    txtRegister.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        Intent redirectRegister = new Intent(mContext, RegistrationActivity.class);
        startActivity(redirectRegister);
      }
    });
  }

  private void requestCallForSignIn() {
    // Every callback below dismisses this dialog.
    ProgressLoader.getInstance().showProgressDialog(mContext, "Please wait");

    HashMap<String, String> requestObject = new HashMap<>();
    requestObject.put("email", edtEmail.getText().toString().trim());
    // The password is trimmed, so spaces typed at either end are not sent.
    requestObject.put("password", edtPassword.getText().toString().trim());
    Call<ApiResponse<Login>> loginCallRequest =
        RestClient.getInstance(mContext).getApi().login(requestObject);
    // Uses the typed ApiCallback<Login>, so success receives the parsed Login body rather than a
    // message string.
    new RetrofitHelper<>(mContext, loginCallRequest,
        new RetrofitHelper.ApiCallback<Login>() {

          @Override public void onSuccess(Login response) {
            ProgressLoader.getInstance().dismissProgressDialog();
            PreferenceHelper.getInstance(mContext).setLoginSuccess(true);
            // String.valueOf stores the id as text whatever type getId returns; an id of 42 is
            // saved as "42".
            PreferenceHelper.getInstance(mContext).setPrefUserId(String.valueOf(response.getId()));
            PreferenceHelper.getInstance(mContext).setUserFirstName(response.getFirstName());
            PreferenceHelper.getInstance(mContext).setUserLastName(response.getLastName());

            PreferenceHelper.getInstance(mContext).setMobile(response.getPhone());
            PreferenceHelper.getInstance(mContext).setProfilePic(response.getProfileImage());
            // The full name joins the two parts with one space, and Java concatenation writes a
            // null part as the text "null".
            PreferenceHelper.getInstance(mContext)
                .setUserName(response.getFirstName() + " " + response.getLastName());
            PreferenceHelper.getInstance(mContext).setEmail(response.getEmail());
            Intent redirectMain = new Intent(mContext, MainActivity.class);
            startActivity(redirectMain);
          }

          @Override public void onFailure(String failureMessage) {
            ProgressLoader.getInstance().dismissProgressDialog();
            // The server's failure text is shown with no retry action.
            SnackBarUtils.showConfirmation(rootLayout, failureMessage);
          }

          @Override public void onFailure() {
            ProgressLoader.getInstance().dismissProgressDialog();
            SnackBarUtils.showServerError(rootLayout);
          }
        });
  }
}
