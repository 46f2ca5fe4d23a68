/*
 * Collects a new task's title, comment, status, yes/no clean flag and an optional photo for the
 * area and location ids passed in as intent extras. The save menu action validates the title and
 * status, then sends every field as a multipart request and returns RESULT_OK to the caller on
 * success. The export button writes the same fields into a PDF in external storage. Both export
 * and photo picking go through AddTaskActivityPermissionsDispatcher, which calls storagePermission
 * or galleryPermissionCheckWithCheck only once the needed permissions are held. The picked photo
 * is compressed and kept in the file field, which the upload reads later.
 */
package com.fenretec.feature.task;

import android.Manifest;
import android.app.Activity;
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

import static com.fenretec.utils.Constants.TYPE_MULTIPART_FORM_DATA;
import static com.fenretec.utils.Constants.TYPE_PLAIN_TEXT;

@RuntimePermissions
public class AddTaskActivity extends AppCompatActivity {
    @BindView(R.id.appToolbar)
    Toolbar appToolbar;
    @BindView(R.id.spinnerSatus)
    Spinner spinnerSatus;
    @BindView(R.id.rootLayout)
    LinearLayout rootLayout;
    @BindView(R.id.btnUploadImage)
    Button btnUploadImage;
    @BindView(R.id.btnExportToPDF)
    Button btnExportToPDF;
    @BindView(R.id.btnEmailFeedback)
    Button btnEmailFeedback;
    @BindView(R.id.imgPreview)
    ImageView imgPreview;
    @BindView(R.id.edtTitle)
    EditText edtTitle;
    @BindView(R.id.edtComment)
    EditText edtComment;
    @BindView(R.id.radioYes)
    RadioButton radioYes;
    @BindView(R.id.radioNo)
    RadioButton radioNo;
    @BindView(R.id.radioGroup)
    RadioGroup radioGroup;
    @BindView(R.id.textInputLayoutTitle)
    TextInputLayout textInputLayoutTitle;
    @BindView(R.id.textInputLayoutComment)
    TextInputLayout textInputLayoutComment;
    /**
     * Index 0 holds a placeholder, and both export and save reject spinner position 0, so the
     * order of entries matters.
     */
    List<String> statusList = new ArrayList<>();
    /**
     * Overwritten with the spinner's text just before export or upload, and sent as is_completed.
     */
    String selectStatus = "Select status";
    Context mContext;
    /**
     * Stay 0 when the activity is started without extras, because Bundle.getInt returns 0 for a
     * missing key.
     */
    int selectedAreaId = 0, selectedPlaceId = 0;
    /**
     * Null until a photo is picked, then replaced by its compressed copy; AddNewTask attaches an
     * image only when this is non-null.
     */
    File file;
    /**
     * Changed only by the radio group listener, so it stays "No" if the user never touches the
     * group; sent as is_clean and printed in the PDF.
     */
    String selectedTaskClean = "No";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_edit_area);
        ButterKnife.bind(this);
        mContext = this;

        appToolbar.setTitle("Add new task");
        setSupportActionBar(appToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Extras may be absent, in which case both ids keep their default of 0.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            selectedAreaId = bundle.getInt("area_id");
            selectedPlaceId = bundle.getInt("location_id");
        }

        // The placeholder must stay first, because validation treats position 0 as "nothing
        // chosen".
        statusList.add("Select status");
        statusList.add("Complete");
        statusList.add("In completed");
        statusList.add("In progress");

        ArrayAdapter<String> statusDropdownAdapter = new ArrayAdapter<String>(mContext, R.layout.cell_spinner, statusList);
        statusDropdownAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerSatus.setAdapter(statusDropdownAdapter);

        // Any checked id other than radioYes maps to "No".
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (checkedId == R.id.radioYes) {
                    selectedTaskClean = "Yes";
                } else {
                    selectedTaskClean = "No";
                }
            }
        });
    }

    /**
     * Runs storagePermission at once if storage access is already granted; otherwise it runs after
     * the user grants it in the system dialog.
     */
    @OnClick(R.id.btnExportToPDF)
    public void exportToPdf() {
        AddTaskActivityPermissionsDispatcher.storagePermissionWithCheck(AddTaskActivity.this);
    }

    /**
     * Views the external storage root with the "resource/folder" type, and only if some installed
     * activity resolves the intent; otherwise the tap does nothing.
     */
    private void openInternalStorage() {
        Uri selectedUri = Uri.parse("" + Environment.getExternalStorageDirectory());
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(selectedUri, "resource/folder");
        if (intent.resolveActivityInfo(getPackageManager(), 0) != null) {
            startActivity(intent);
        }
    }

    /**
     * Asks for storage and camera together before opening the picker.
     */
    @OnClick(R.id.btnUploadImage)
    public void uploadImage() {
        AddTaskActivityPermissionsDispatcher.galleryPermissionCheckWithCheckWithCheck(AddTaskActivity.this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding is required, so the dispatcher can resume the export or the picker after the
        // permission dialog closes.
        AddTaskActivityPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    @NeedsPermission(value = Manifest.permission.WRITE_EXTERNAL_STORAGE)
    void storagePermission() {
        // Position 0 is the placeholder, so no PDF is written until a real status is chosen.
        if (spinnerSatus.getSelectedItemPosition() == 0) {
            Toast.makeText(mContext, "Please select status", Toast.LENGTH_SHORT).show();
        } else {
            selectStatus = spinnerSatus.getSelectedItem().toString();
            Document doc = new Document();
            // hh is the 12-hour clock, so 14:07:09 is written as 02_07_09 in the file name.
            SimpleDateFormat sdf = new SimpleDateFormat("dd_MM_yy_hh_mm_ss");
            String systemDateTime = sdf.format(new Date());
            final String outpath = Environment.getExternalStorageDirectory() +
                    "/FenreTec_" + systemDateTime + ".pdf";

            try {
                // Binding the writer to the stream must happen before open(), or the document has
                // nowhere to write.
                PdfWriter.getInstance(doc, new FileOutputStream(outpath));
                doc.open();
                doc.add(new Paragraph("****************************************************************************************************************\n" +
                        "                                                                       YES CLEANING \n" +
                        "****************************************************************************************************************\n\n\n\n" +
                        getString(R.string.stringTitle) + edtTitle.getText().toString().trim() + "\n\n" +

                        getString(R.string.strStatus) + selectStatus + "\n\n" +
                        getString(R.string.strTaskClean) + selectedTaskClean + "\n\n" +
                        getString(R.string.strDescription) + edtComment.getText().toString().trim()));
                // Closing flushes the PDF to the file; the snackbar action then offers to open the
                // storage folder.
                doc.close();
                SnackBarUtils.showConfirmation(rootLayout, "PDF exported succesfully", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openInternalStorage();
                    }
                });
            } catch (FileNotFoundException e) {
                // Raised when the output path cannot be opened for writing.
                e.printStackTrace();
                SnackBarUtils.showError(rootLayout, getString(R.string.strAlertSomethingError));
            } catch (DocumentException e) {
                e.printStackTrace();
                SnackBarUtils.showError(rootLayout, getString(R.string.strAlertSomethingError));
            }
        }
    }

    /*for taking image from gallery*/
    @NeedsPermission(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void galleryPermissionCheckWithCheck() {
        // Limits the picker to one photo with nothing preselected; the chosen path comes back
        // through onActivityResult.
        FilePickerBuilder.getInstance()
                .setMaxCount(1)
                .setSelectedFiles(new ArrayList<>())
                .setActivityTheme(R.style.FilePicker)
                .pickPhoto(this);
    }

    /**
     * Called by the dispatcher only for the gallery request, when the user declines without
     * choosing never-ask-again.
     */
    @OnPermissionDenied(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void handleStoragePermissionDenial() {
        SnackBarUtils.showError(rootLayout, getString(R.string.msg_permission_denial_storage_camera));
    }

    @OnNeverAskAgain(value = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
    void handleStoragePermissionPermanentDenial() {
        // Once requests are permanently refused, the snackbar action sends the user to the app's
        // settings screen to grant them manually.
        SnackBarUtils.showNeverAskError(rootLayout, getString(R.string.msg_permission_permanent_denial_storage_camera), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.openAppSettings(AddTaskActivity.this);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {

            // photo picker request
            case 233:
                // A cancelled pick or a missing intent leaves the current file and preview
                // unchanged.
                if (resultCode == Activity.RESULT_OK && data != null) {
                    ArrayList<String> photoPaths = new ArrayList<>();
                    photoPaths.addAll(data.getStringArrayListExtra("SELECTED_PHOTOS"));
                    // Only the first path is used, in line with the picker's limit of one.
                    if (photoPaths.size() != 0) {
                        file = new File(photoPaths.get(0));
                        // compressSelectedImage reassigns the file field, so the preview below
                        // shows the compressed copy, not the original.
                        compressSelectedImage(file);
                        imgPreview.setVisibility(View.VISIBLE);
                        Glide.with(this).load(file).into(imgPreview);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replaces the file field with a compressed copy and logs its size; a null argument only shows
     * a toast.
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

    /**
     * Returns true for every item, including ones it does not handle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaves without setting a result, so the caller sees no RESULT_OK.
                finish();
                break;

            case R.id.actionSaveTask:
                validateAddNewTask();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The checks run in order: title, then status, then connectivity; the request is sent only if
     * all three pass.
     */
    private void validateAddNewTask() {
        if (validateTaskName()) {
            if (spinnerSatus.getSelectedItemPosition() == 0) {
                Toast.makeText(mContext, "Please select status", Toast.LENGTH_SHORT).show();
            } else {
                selectStatus = spinnerSatus.getSelectedItem().toString();
                if (Utils.isInternetAvailable(mContext)) {
                    AddNewTask();
                } else {
                    Utils.displayNoInternetDialog(mContext);
                }
            }
        }
    }


    private void AddNewTask() {
        // The loader is dismissed in every callback below, so each outcome must keep that call.
        ProgressLoader.getInstance().showProgressDialog(mContext, "Please wait");
        // The map keys become the names of the text parts in the multipart request.
        HashMap<String, RequestBody> requestObject = new HashMap<>();
        List<MultipartBody.Part> files = new ArrayList<>();

        requestObject.put("user_id", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), PreferenceHelper.getInstance(mContext).getPrefUserId()));
        requestObject.put("location_id", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), String.valueOf(selectedPlaceId)));
        requestObject.put("area_id", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), String.valueOf(selectedAreaId)));
        requestObject.put("name", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), edtTitle.getText().toString().trim()));
        requestObject.put("is_clean", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), selectedTaskClean));
        requestObject.put("is_completed", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), selectStatus));
        requestObject.put("comment", RequestBody.create(MediaType.parse(TYPE_PLAIN_TEXT), edtComment.getText().toString().trim()));

        // The image part is named task_image and is sent only when a photo was picked.
        if (file != null) {
            MultipartBody.Part attachmentMultipartBody = MultipartBody.Part.createFormData("task_image", file.getName(),
                    RequestBody.create(MediaType.parse(TYPE_MULTIPART_FORM_DATA), file));
            files.add(attachmentMultipartBody);
        }

        Call<ApiResponse> addTaskRequest = RestClient.getInstance(mContext).getApi().addNewTask(requestObject, files);
        // onSuccess returns RESULT_OK with an empty intent and closes the screen; the failure with
        // a message shows that message, and the one without shows a generic server error.
        new RetrofitHelper<>(mContext, addTaskRequest, new RetrofitHelper.BaseApiCallback() {
            @Override
            public void onSuccess(String successMessage) {
                ProgressLoader.getInstance().dismissProgressDialog();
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

    /**
     * Checks the untrimmed text, so only a completely empty field fails; the value is trimmed
     * later, when it is sent.
     */
    private boolean validateTaskName() {
        boolean isValid = false;
        if (edtTitle.getText().toString().isEmpty()) {
            textInputLayoutTitle.setError(getString(R.string.errorTitle));
            requestFocus(edtTitle);
        } else {
            textInputLayoutTitle.setErrorEnabled(false);
            isValid = true;
        }
        return isValid;
    }

    /**
     * The keyboard is forced visible only if the view actually takes focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }
}
