/*
 * Collects a name, email, mobile number and comment and hands them to an email app as a feedback
 * message; the app itself sends nothing. Only name and email are validated, in that order. The
 * recipient is the email stored in preferences, not the address typed into the form.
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
import com.fenretec.utils.PreferenceHelper;
import com.fenretec.utils.Utils;

public class HelpAndFeedbackFragment extends Fragment {

  Context mContext;

  @BindView(R.id.fabSave) FloatingActionButton fabSave;
  @BindView(R.id.edtName) EditText edtName;
  @BindView(R.id.edtEmail) EditText edtEmail;
  @BindView(R.id.edtMobile) EditText edtMobile;
  @BindView(R.id.edtComment) EditText edtComment;
  @BindView(R.id.rootLayout) RelativeLayout rootLayout;

  @BindView(R.id.textInputLayoutName) TextInputLayout textInputLayoutName;
  @BindView(R.id.textInputLayoutEmail) TextInputLayout textInputLayoutEmail;
  @BindView(R.id.textInputLayoutMobileNo) TextInputLayout textInputLayoutMobileNo;
  @BindView(R.id.textInputLayoutComment) TextInputLayout textInputLayoutComment;

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_help_and_feedback, container, false);
    mContext = getActivity();
    ButterKnife.bind(this, view);
    setHasOptionsMenu(true);

    return view;
  }

  @OnClick(R.id.fabSave) public void saveFeedback() {

    // The && stops at an empty name before the email is checked, so only one field shows an error
    // at a time.
    if (validateName() && validateEmail()) {
      Intent email = new Intent(Intent.ACTION_SEND);
      // EXTRA_EMAIL takes a String array even for a single recipient.
      email.putExtra(Intent.EXTRA_EMAIL,
          new String[] { PreferenceHelper.getInstance(mContext).getPrefEmail() });
      email.putExtra(Intent.EXTRA_SUBJECT, "Yes cleaning: Feedback");
      // All four values go in untrimmed, and mobile and comment are unchecked, so an empty one
      // still appears as its label with nothing after it.
      email.putExtra(Intent.EXTRA_TEXT, "Hello, \n\n\n\n" + "Name: " + edtName.getText().toString()
          + "\n\nEmail: " + edtEmail.getText().toString()
          + "\n\nComment: " + edtComment.getText().toString()
          + "\n\nMobile no: " + edtMobile.getText().toString());

      //need this to prompts email client only
      email.setType("message/rfc822");

      // The chooser makes the user pick an app each time instead of using a saved default.
      startActivity(Intent.createChooser(email, "Choose an Email client :"));
    }
  }

  private boolean validateName() {
    boolean valid = false;
    if (edtName.getText().toString().isEmpty()) {
      textInputLayoutName.setError("Please enter name");
      requestFocus(edtName);
    } else {
      textInputLayoutName.setErrorEnabled(false);
      valid = true;
    }
    return valid;
  }

  /**
   * Two failure texts: empty input gets error_empty_email, and non-empty input rejected by
   * Utils.isValidEmail gets error_msg_email; both move focus to the field.
   */
  private boolean validateEmail() {
    boolean valid = false;
    String email = edtEmail.getText().toString().trim();
    if (email.isEmpty()) {
      textInputLayoutEmail.setError(getResources().getString(R.string.error_empty_email));
      requestFocus(edtEmail);
    } else {
      if (!email.isEmpty() && Utils.isValidEmail(email)) {
        textInputLayoutEmail.setErrorEnabled(false);
        valid = true;
      } else {
        textInputLayoutEmail.setError(getResources().getString(R.string.error_msg_email));
        requestFocus(edtEmail);
      }
    }
    return valid;
  }

  /**
   * The keyboard is forced visible only if the field actually took focus.
   */
  private void requestFocus(View view) {
    if (view.requestFocus()) {
      getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }
  }
}
