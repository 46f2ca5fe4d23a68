/*
 * Connects EditTaskActivity's annotated fields to the views in its layout and wires four clickable
 * views to the activity's handler methods. The constructor looks up each view by id under the
 * given root, assigns it to the matching field and also keeps the clickable views in fields of its
 * own. unbind undoes this exactly once: it clears the activity's fields and removes the click
 * listeners, and a second call throws.
 */
package com.fenretec.feature.task;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.fenretec.R;

public class EditTaskActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a repeated unbind is detected.
   */
  private EditTaskActivity target;

  /**
   * The clickable views are kept here only so that unbind can remove their listeners.
   */
  private View view2131755215;

  private View view2131755216;

  private View view2131755217;

  private View view2131755218;

  @UiThread
  public EditTaskActivity_ViewBinding(EditTaskActivity target) {
    // Binding an activity searches its whole window, starting from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public EditTaskActivity_ViewBinding(final EditTaskActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type, so a layout change fails at bind time rather than leaving a null field.
    target.appToolbar = Utils.findRequiredViewAsType(source, R.id.appToolbar, "field 'appToolbar'", Toolbar.class);
    target.edtTitle = Utils.findRequiredViewAsType(source, R.id.edtTitle, "field 'edtTitle'", EditText.class);
    target.textInputLayoutTitle = Utils.findRequiredViewAsType(source, R.id.textInputLayoutTitle, "field 'textInputLayoutTitle'", TextInputLayout.class);
    target.spinnerSatus = Utils.findRequiredViewAsType(source, R.id.spinnerSatus, "field 'spinnerSatus'", Spinner.class);
    target.radioYes = Utils.findRequiredViewAsType(source, R.id.radioYes, "field 'radioYes'", RadioButton.class);
    target.radioNo = Utils.findRequiredViewAsType(source, R.id.radioNo, "field 'radioNo'", RadioButton.class);
    target.edtComment = Utils.findRequiredViewAsType(source, R.id.edtComment, "field 'edtComment'", EditText.class);
    target.textInputLayoutComment = Utils.findRequiredViewAsType(source, R.id.textInputLayoutComment, "field 'textInputLayoutComment'", TextInputLayout.class);
    view = Utils.findRequiredView(source, R.id.btnUploadImage, "field 'btnUploadImage' and method 'uploadImage'");
    target.btnUploadImage = Utils.castView(view, R.id.btnUploadImage, "field 'btnUploadImage'", Button.class);
    view2131755215 = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap calls the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.imgPreview, "field 'imgPreview' and method 'previewImage'");
    target.imgPreview = Utils.castView(view, R.id.imgPreview, "field 'imgPreview'", ImageView.class);
    view2131755216 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.previewImage();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnEmailFeedback, "field 'btnEmailFeedback' and method 'emailFeedback'");
    target.btnEmailFeedback = Utils.castView(view, R.id.btnEmailFeedback, "field 'btnEmailFeedback'", Button.class);
    view2131755217 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emailFeedback();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnExportToPDF, "field 'btnExportToPDF' and method 'exportToPdf'");
    target.btnExportToPDF = Utils.castView(view, R.id.btnExportToPDF, "field 'btnExportToPDF'", Button.class);
    view2131755218 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exportToPdf();
      }
    });
    target.rootLayout = Utils.findRequiredViewAsType(source, R.id.rootLayout, "field 'rootLayout'", LinearLayout.class);
    target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radioGroup, "field 'radioGroup'", RadioGroup.class);
    target.txtPreview = Utils.findRequiredViewAsType(source, R.id.txtPreview, "field 'txtPreview'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    EditTaskActivity target = this.target;
    // The target reference is cleared before anything else, which makes unbind a one-time call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.appToolbar = null;
    target.edtTitle = null;
    target.textInputLayoutTitle = null;
    target.spinnerSatus = null;
    target.radioYes = null;
    target.radioNo = null;
    target.edtComment = null;
    target.textInputLayoutComment = null;
    target.btnUploadImage = null;
    target.imgPreview = null;
    target.btnEmailFeedback = null;
    target.btnExportToPDF = null;
    target.rootLayout = null;
    target.radioGroup = null;
    target.txtPreview = null;

    // Each listener holds the activity, so removing the listeners stops these views from keeping
    // it reachable.
    view2131755215.setOnClickListener(null);
    view2131755215 = null;
    view2131755216.setOnClickListener(null);
    view2131755216 = null;
    view2131755217.setOnClickListener(null);
    view2131755217 = null;
    view2131755218.setOnClickListener(null);
    view2131755218 = null;
  }
}
