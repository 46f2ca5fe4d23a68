/*
 * Lets the user edit one task taken from the launching intent (title, status, clean yes/no,
 * comment and an optional photo) and then save it to the server, email a summary or write a PDF to
 * external storage. onCreate fills the form from the Task. The fields selectedTaskClean,
 * selectStatus and file carry the user's choices to the save, email and PDF paths. Photo picking
 * and PDF export first pass through EditTaskActivityPermissionsDispatcher, which calls back into
 * the annotated methods once the permissions are held. The picked photo returns in
 * onActivityResult and its compressed copy is kept for upload, while saving validates, checks
 * connectivity, sends a multipart request and finishes with RESULT_OK on success.
 */
package com.fenretec.feature.task;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;
import com.itextpdf.text.Paragraph;
import com.itextpdf.text.pdf.PdfWriter;
import com.fenretec.R;
import com.fenretec.retrofit.ApiResponse;
import com.fenretec.retrofit.RestClient;
import com.fenretec.retrofit.RetrofitHelper;
import com.fenretec.utils.Compressor;
import com.fenretec.utils.PreferenceHelper;
import com.fenretec.utils.ProgressLoader;
import com.fenretec.utils.SnackBarUtils;
import com.fenretec.utils.Utils;

import droidninja.filepicker.FilePickerBuilder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

import static com.fenretec.utils.Constants.INTENT_EXTRA_TASK;
import static com.fenretec.utils.Constants.TYPE_MULTIPART_FORM_DATA;
import static com.fenretec.utils.Constants.TYPE_PLAIN_TEXT;

@RuntimePermissions
public class EditTaskActivity extends AppCompatActivity {
    /**
     * These fields are filled by ButterKnife.bind in onCreate through
     * EditTaskActivity_ViewBinding, so any use before that call finds null.
     */
    @BindView(R.id.appToolbar) Toolbar appToolbar;
    @BindView(R.id.edtTitle) EditText edtTitle;
    @BindView(R.id.textInputLayoutTitle) TextInputLayout textInputLayoutTitle;
    @BindView(R.id.spinnerSatus) Spinner spinnerSatus;
    @BindView(R.id.radioYes) RadioButton radioYes;
    @BindView(R.id.radioNo) RadioButton radioNo;
    @BindView(R.id.edtComment) EditText edtComment;
    @BindView(R.id.textInputLayoutComment) TextInputLayout textInputLayoutComment;
    @BindView(R.id.btnUploadImage) Button btnUploadImage;
    @BindView(R.id.imgPreview) ImageView imgPreview;
    @BindView(R.id.btnEmailFeedback) Button btnEmailFeedback;
    @BindView(R.id.btnExportToPDF) Button btnExportToPDF;
    @BindView(R.id.rootLayout) LinearLayout rootLayout;
    @BindView(R.id.radioGroup) RadioGroup radioGroup;
    @BindView(R.id.txtPreview) TextView txtPreview;

    Context mContext;
    int selectedTaskId = 0, selectedAreaId = 0, selectedPlaceId = 0;
    Task modelTask;
    /**
     * Spinner entries in display order; position 0 is a placeholder that both the save path and
     * the PDF path reject, so its index matters.
     */
    List<String> statusList = new ArrayList<>();
    /**
     * Mirrors the radio group as "Yes" or "No"; only the radio listener writes it, and it is sent
     * as is_clean and printed in the email and the PDF.
     */
    String selectedTaskClean = "No";
    /**
     * Status text for the save and PDF paths; each path overwrites it from the spinner right
     * before use, after ruling out the placeholder.
     */
    String selectStatus = "Select status";
    /**
     * Photo to upload: set when a photo is picked, then replaced by its compressed copy; while
     * null, updateTask sends no image part.
     */
    File file;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task);
        ButterKnife.bind(this);
        mContext = this;
        appToolbar.setTitle("Update task");
        setSupportActionBar(appToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The task must arrive under the INTENT_EXTRA_TASK extra, because every later step reads
        // modelTask without a null check.
        modelTask = getIntent().getParcelableExtra(INTENT_EXTRA_TASK);
        Timber.e("location id: " + modelTask.getLocationId());
        Timber.e("area id: " + modelTask.getAreaId());
        Timber.e("task id: " + modelTask.getId());

        statusList.add("Select status");
        statusList.add("Complete");
        statusList.add("In completed");
        statusList.add("In progress");
        ArrayAdapter<String> statusDropdownAdapter = new ArrayAdapter<>(mContext, R.layout.cell_spinner, statusList);
        statusDropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSatus.setAdapter(statusDropdownAdapter);

        // getPosition returns the index of the entry equal to the task's stored status, so a
        // stored "In progress" selects index 3; a value not in the list gives -1.
        int spinnerPosition = statusDropdownAdapter.getPosition(modelTask.getIsCompleted());
        spinnerSatus.setSelection(spinnerPosition);

        // Registered before setTaskDetails checks a radio button, so that initial check fires this
        // listener and sets selectedTaskClean from the task instead of leaving the "No" default.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @SuppressLint("NonConstantResourceId")
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.radioYes:
                        selectedTaskClean = "Yes";
                        break;
                    case R.id.radioNo:
                        selectedTaskClean = "No";
                        break;
                }
            }


        });
        setTaskDetails();
        Utils.hideKeyboard(this);
        // The preview and its caption are shown only when the task has a non-blank image string;
        // setTaskDetails has already started loading the image itself.
        if (!modelTask.getTaskImage().trim().isEmpty()) {
            imgPreview.setVisibility(View.VISIBLE);
            txtPreview.setVisibility(View.VISIBLE);
        } else {
            imgPreview.setVisibility(View.GONE);
            txtPreview.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.btnExportToPDF)
    public void exportToPdf() {
        // Runs storagePermissionCheckWithCheck at once when write permission is already held,
        // otherwise only after the grant comes back through onRequestPermissionsResult.
        EditTaskActivityPermissionsDispatcher.storagePermissionCheckWithCheckWithCheck(EditTaskActivity.this);
    }

    private void openInternalStorage() {
        // Opens a viewer on the storage root with a "resource/folder" type; its only caller is the
        // action on the snackbar shown after a PDF export.
        Uri selectedUri = Uri.parse(Environment.getExternalStorageDirectory() + "");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "resource/folder");

        // Only open the folder when some app can handle it
        if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
            startActivity(intent);
        }
    }

    @OnClick(R.id.btnEmailFeedback)
    public void emailFeedback() {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        // The recipient is the email stored in preferences, and the body uses the form's current
        // values, which may differ from what was last saved.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{PreferenceHelper.getInstance(mContext).getPrefEmail()});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Brightmoor services: Updated task");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "Hello, " + "\n\n" + "\n" + "\n" + "Title: " + edtTitle.getText().toString() + "\n\n" + "Task Status: " + spinnerSatus.getSelectedItem().toString().trim() + "\n\n" +
                "Task clean: " + selectedTaskClean + "\n\n" + "Comment: " + edtComment.getText().toString().trim());
        // The message/rfc822 type narrows the chooser to apps that handle email.
        emailIntent.setType("message/rfc822");
        startActivity(Intent.createChooser(emailIntent, "Choose an Email client :"));
    }

    private void setTaskDetails() {
        edtTitle.setText(modelTask.getName());
        edtComment.setText(modelTask.getComment());
        // Any stored value other than exactly "Yes" checks the No button; equals is called on the
        // stored value, so it must not be null.
        if (modelTask.getIsClean().equals("Yes")) {
            radioYes.setChecked(true);
        }
        else
            radioNo.setChecked(true);

        Glide.with(this).load(modelTask.getTaskImage()).into(imgPreview);
    }

    @OnClick(R.id.btnUploadImage)
    public void uploadImage() {
        // Same dispatch pattern as exportToPdf, but the picker needs both storage and camera
        // permission.
        EditTaskActivityPermissionsDispatcher.galleryPermissionCheckWithCheckWithCheck(EditTaskActivity.this);
    }

    @OnClick(R.id.imgPreview)
    public void previewImage() {
        Intent redirectPreview = new Intent(this, PreviewActivity.class);
        // Passes the task's stored image string under the "image" key, so a photo picked in this
        // session is not the one that opens here.
        redirectPreview.putExtra("image", modelTask.getTaskImage());
        startActivity(redirectPreview);
    }

    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE})
    void storagePermissionCheckWithCheck() {
        // Export refuses the placeholder status, so every written PDF carries a real status.
        if (spinnerSatus.getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "Please select status", Toast.LENGTH_SHORT).show();
        } else {
        selectStatus = spinnerSatus.getSelectedItem().toString();
        Document doc = new Document();
        // The file name is Brightmoor_ followed by two-digit day, month, year, 12-hour hour,
        // minute and second; two exports in the same second reuse the name and the later file
        // replaces the earlier.
        SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yy_hh_mm_ss");
        String systemDateTime = sdf.format(new Date());
        String outpath = Environment.getExternalStorageDirectory() + "/" + "Brightmoor" + "_" + systemDateTime + ".pdf";
        try {
            // PdfWriter writes through this stream, and doc.close() finishes the file. On an
            // exception the error is printed and shown in a snackbar.
            PdfWriter.getInstance(doc, new FileOutputStream(outpath));
            doc.open();
            // The document gets one paragraph: a banner, then the title, status, clean flag and
            // comment, each after a label taken from a string resource.
            doc.add(new Paragraph("****************************************************************************************************************\n" +
                    "                                                                       BRIGHTMOOR SERVICES " + "\n" +
                    "****************************************************************************************************************" + "\n\n\n\n" +
                    getString(R.string.stringTitle) + edtTitle.getText().toString().trim() + "\n\n" +
                    getString(R.string.strStatus) + selectStatus + "\n\n" +
                    getString(R.string.strTaskClean) + selectedTaskClean + "\n\n" +
                    getString(R.string.strDescription) + edtComment.getText().toString().trim()
            ));
            doc.close();
            // The snackbar's action opens the storage root the PDF was written to.
            SnackBarUtils.showConfirmation(rootLayout, "PDF exported succesfully", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openInternalStorage();
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            SnackBarUtils.showError(rootLayout, getString(R.string.strAlertSomethingError));
        } catch (DocumentException e) {
            e.printStackTrace();
            SnackBarUtils.showError(rootLayout, getString(R.string.strAlertSomethingError));
        }
    }
    }


    @NeedsPermission({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void galleryPermissionCheckWithCheck() {
        // Opens the picker limited to one photo with nothing preselected; the chosen path comes
        // back in onActivityResult.
        FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setSelectedFiles(new ArrayList<String>())
                .setActivityTheme(R.style.FilePicker)
                .pickPhoto(EditTaskActivity.this);
    }

    /**
     * Called by the dispatcher when the gallery permissions are denied but can still be asked for
     * again.
     */
    @OnPermissionDenied({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void handleStoragePermissionDenial() {
        SnackBarUtils.showError(rootLayout, getString(R.string.msg_permission_denial_storage_camera));
    }

    /**
     * Called when a gallery denial leaves no rationale to show, which the dispatcher treats as
     * permanent; the snackbar action opens the app's settings page.
     */
    @OnNeverAskAgain({Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void handleStoragePermissionPermanentDenial() {
        SnackBarUtils.showNeverAskError(rootLayout, getString(R.string.msg_permission_permanent_denial_storage_camera), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.openAppSettings(EditTaskActivity.this);
            }
        });
    }

    @SuppressLint("NeedOnRequestPermissionsResult")
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // This forwarding is required, because without it a granted request never reaches the
        // annotated methods.
        EditTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Photo picked through the file picker
            case 233:
                // Only the first path is used; setMaxCount(1) in the picker keeps the list to one
                // entry.
                if (resultCode == RESULT_OK && data != null) {
                    ArrayList<String> photoPaths = new ArrayList<>();
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    if (photoPaths.size() != 0) {
                        file = new File(photoPaths.get(0));
                        compressSelectedImage(file);
                        imgPreview.setVisibility(View.VISIBLE);
                        // By now file points at the compressed copy, so the preview shows what
                        // will be uploaded; txtPreview keeps whatever visibility onCreate gave it.
                        Glide.with(this).load(file).into(imgPreview);
                    }
                }
                break;
        }
    }

    /**
     * Replaces the file field with the copy returned by Compressor; the null branch only shows a
     * toast and leaves file unchanged.
     */
    private void compressSelectedImage(File actualFile) {
        if (actualFile == null) {
            Utils.displayToastMessage(mContext, getResources().getString(R.string.alertChooseImage));
        } else {
            file = Compressor.getDefault(this).compressToFile(actualFile);
            Timber.e("file size: " + file.length());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen without setting a result, and the save item runs validation; true
        // is returned for every item, so each event counts as handled.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.actionSaveTask:
                validateUpdateTask();
                break;
        }
        return true;
    }

    /**
     * Checks run in order: a non-empty title, a real status, then connectivity. updateTask is
     * called only when all pass; otherwise a field error, toast or dialog is shown.
     */
    private void validateUpdateTask() {
        if (validateTaskName()) {
            if (spinnerSatus.getSelectedItemPosition() == 0) {
                Toast.makeText(mContext, "Please select status", Toast.LENGTH_SHORT).show();
            } else {
                selectStatus = spinnerSatus.getSelectedItem().toString();
                if (Utils.isInternetAvailable(mContext)) {
                    updateTask();
                } else {
                    Utils.displayNoInternetDialog(mContext);
                }
            }
        }
    }

    private void updateTask() {
        // The dialog stays up until one of the three callbacks below dismisses it.
        ProgressLoader.getInstance().showProgressDialog(mContext, "Please wait");

        // Each text value goes as a plain-text part keyed by the server's field name; the ids come
        // from the task in the intent and user_id comes from preferences.
        HashMap<String, RequestBody> requestObject = new HashMap<>();
        List<MultipartBody.Part> files = new ArrayList<>();

        requestObject.put("user_id", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), PreferenceHelper.getInstance(mContext).getPrefUserId()));
        requestObject.put("location_id",  RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), String.valueOf(modelTask.getLocationId())));
        requestObject.put("area_id",  RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), String.valueOf(modelTask.getAreaId())));
        requestObject.put("task_id", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), String.valueOf(modelTask.getId())));
        requestObject.put("name", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), edtTitle.getText().toString().trim()));
        requestObject.put("is_clean", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), selectedTaskClean));
        requestObject.put("is_completed", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), selectStatus));
        requestObject.put("comment", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), edtComment.getText().toString().trim()));

        // The image is attached as task_image only when a photo was picked on this screen;
        // otherwise the request carries an empty file list.
        if (file != null) {
            MultipartBody.Part attachmentMultipartBody = MultipartBody.Part.createFormData("task_image", file.getName(), RequestBody.create(MediaType.parse(TYPE_MULTIPART_FORM_DATA), file));
            files.add(attachmentMultipartBody);
        }


        Call<ApiResponse> updateNewTask = RestClient.getInstance(mContext).getApi().updateNewTask(requestObject, files);
        new RetrofitHelper<>(mContext, updateNewTask, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                ProgressLoader.getInstance().dismissProgressDialog();
                // Success hands RESULT_OK with an empty intent back to the starting activity and
                // closes this screen.
                Intent redirectBack = new Intent();
                setResult(RESULT_OK, redirectBack);
                finish();
            }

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
                SnackBarUtils.showServerError(rootLayout);
            }
        });
    }

    private boolean validateTaskName() {
        boolean valid = false;
        // The check uses the untrimmed text, so only a fully empty field fails; on failure the
        // error goes on the layout and focus moves to the field.
        if (edtTitle.getText().toString().isEmpty()) {
            textInputLayoutTitle.setError(getString(R.string.errorTitle));
            requestFocus(edtTitle);
        } else {
            textInputLayoutTitle.setErrorEnabled(false);
            valid = true;
        }
        return valid;
    }

    private void requestFocus(View view) {
        // The keyboard is forced visible only when focus actually moved to the view.
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
