/*
 * Creates or edits a stored project. onCreate treats the screen as an edit only when the intent
 * type is "EditProject" and the database lookup returns a project; otherwise it shows a
 * new-project form dated now. The picture comes from a three-item sheet. The camera route checks
 * the permission, asks BitmapUtil for a target path, keeps it in cameraPath and shows it when the
 * camera returns OK. The gallery route turns the returned URI into a path. showImage sets
 * imagePath only when the file decodes, and that field is what Save stores before posting the
 * update event and closing.
 */
package com.pelvivo.supermeterbox;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.database.DataBaseManger;
import com.norribex.database.ProjectDataBean;
import com.norribex.ildm.ui.ActionSheetDialog;
import com.norribex.ildm.ui.LoadLocalImageUtil;
import com.norribex.meter.tools.BitmapUtil;
import com.norribex.permission.PermissionUtil;
import com.pelvivo.supermeterbox.obj.AddProjectEvent;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Creates (intent type "NewProject") or edits (type "EditProject", long extra "projectId") a
 * project: its name, note and an optional picture from the camera or the gallery. Save stores
 * it and posts AddProjectEvent("updateProjects").
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Shared format for the date shown in the form and the creation time saved with a new project.
     */
    private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private DataBaseManger dbManager;
    private EditText nameEt, noteEt;
    private ImageView photoImageView;
    private ProjectDataBean project;
    /**
     * Path of the picture currently shown, and the value Save stores. It stays null until a
     * picture decodes, and it keeps its old value when a new path fails to decode.
     */
    private String imagePath;
    // file the camera was asked to write; it becomes the picture only when the camera returns OK
    private String cameraPath;
    /**
     * Passed to BitmapUtil as the width when decoding pictures.
     */
    private int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.project_editinfo);
        dbManager = DataBaseManger.getInstance();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        TextView titleView = (TextView) findViewById(R.id.top_title);
        TextView datetv = (TextView) findViewById(R.id.datetv);
        Button savebtn = (Button) findViewById(R.id.measurebtn);
        ImageView backbtn = (ImageView) findViewById(R.id.top_leftbtn);
        nameEt = (EditText) findViewById(R.id.projectnametv);
        noteEt = (EditText) findViewById(R.id.noteets);
        photoImageView = (ImageView) findViewById(R.id.photoImageView);
        backbtn.setImageResource(R.drawable.button_back);
        backbtn.setVisibility(View.VISIBLE);
        backbtn.setOnClickListener(this);
        savebtn.setText(R.string.save);
        savebtn.setOnClickListener(this);
        photoImageView.setOnClickListener(this);

        // A missing projectId gives -1. If the lookup returns null, the screen falls through to
        // the new-project branch.
        if ("EditProject".equals(getIntent().getType())) {
            project = dbManager.findProject(getIntent().getLongExtra("projectId", -1));
        }
        if (project != null) {
            titleView.setText(R.string.edit_project);
            nameEt.setText(project.getProjectName());
            noteEt.setText(project.getNote());
            datetv.setText(project.getCreateTime());
            // This also seeds imagePath, so saving an edit without touching the picture keeps it.
            showImage(project.getImagePath());
        } else {
            titleView.setText(R.string.new_project);
            datetv.setText(sdfTime.format(new Date()));
        }
    }

    private void showImage(String path) {
        // A null or empty path shows nothing and leaves imagePath as it was.
        if (path == null || path.equals("")) {
            return;
        }
        Bitmap bmp = BitmapUtil.getBitpMap(this, path, screenWidth);
        // Only a decoded bitmap changes imagePath; a file that cannot be read leaves the earlier
        // picture and path in place.
        if (bmp != null) {
            imagePath = path;
            photoImageView.setImageBitmap(bmp);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_leftbtn:
                onBackPressed();
                break;
            case R.id.photoImageView:
                showPhotoChooseDialog();
                break;
            case R.id.measurebtn:
                saveProject();
                // finish() runs after saveProject, so the database write and the event happen
                // before the screen closes.
                finish();
                break;
        }
    }

    private void saveProject() {
        // A new project gets its creation time here, at save time, in the same format as the date
        // shown.
        if (project == null) {
            project = new ProjectDataBean();
            project.setCreateTime(sdfTime.format(new Date()));
        }
        project.setProjectName(nameEt.getText().toString());
        project.setNote(noteEt.getText().toString());
        // Null when no picture was ever shown, in which case the project is stored without one.
        project.setImagePath(imagePath);
        dbManager.saveOrUpdateProject(project);
        // Posted after the database write, so listeners that reload see the saved project.
        EventBus.getDefault().post(new AddProjectEvent("updateProjects"));
    }

    private void showPhotoChooseDialog() {
        new ActionSheetDialog(this).builder().setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .addSheetItem(getString(R.string.photo_dia_bigimg), R.color.sheetdialog_text_color,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // The large-picture item does nothing until a picture has been
                                // shown.
                                if (imagePath != null) {
                                    BitmapUtil.showBigImg(EditInfoActivity.this,
                                            LoadLocalImageUtil.TYPE_FILE, imagePath);
                                }
                            }
                        })
                .addSheetItem(getString(R.string.photo_dia_camera), R.color.sheetdialog_text_color,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                // With the camera permission granted, the camera opens at once.
                                // Otherwise request code 2 makes onRequestPermissionsResult open
                                // it if the user grants access.
                                if (PermissionUtil.selfPermissionGranted(EditInfoActivity.this,
                                        Manifest.permission.CAMERA)) {
                                    // Remembers where the camera will write. onActivityResult
                                    // shows this file only on RESULT_OK.
                                    cameraPath = BitmapUtil.takePhotos(EditInfoActivity.this, photoDir());
                                } else {
                                    PermissionUtil.requestActivityPermission(EditInfoActivity.this,
                                            new String[]{Manifest.permission.CAMERA}, 2);
                                }
                            }
                        })
                .addSheetItem(getString(R.string.photo_dia_file), R.color.sheetdialog_text_color,
                        new ActionSheetDialog.OnSheetItemClickListener() {
                            @Override
                            public void onClick(int which) {
                                BitmapUtil.openPhotos(EditInfoActivity.this);
                            }
                        })
                .show();
    }

    private String photoDir() {
        // Folder under the app's name, used by both camera routes.
        return getString(R.string.app_name) + "/project";
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Opens the camera only for request code 2 with the first result granted; a denial leaves
        // the picture unchanged.
        if (requestCode == 2 && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            cameraPath = BitmapUtil.takePhotos(this, photoDir());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery pick changes nothing; cameraPath is simply left unused.
        if (resultCode != RESULT_OK) {
            return;
        }
        // The camera result reuses the path saved before launch. The gallery result is converted
        // from the returned URI, and only when data is present.
        if (requestCode == BitmapUtil.CAMERA_TYPE) {
            showImage(cameraPath);
        } else if (requestCode == BitmapUtil.ALBUM_TYPE && data != null) {
            showImage(BitmapUtil.getRealPathFromURI(this, data.getData()));
        }
    }
}
