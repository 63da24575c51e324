/*
 * Edits one stored file record chosen by the "fileId" intent extra: it shows the record's name,
 * note, creation time and picture, and writes the name and note back to the database on save. A
 * new picture comes from the camera or the album through an action sheet. The result arrives in
 * onActivityResult, which puts the new path on the record and redraws it through resultImage. The
 * back button compares the fields with the loaded values and asks before leaving if anything
 * differs. A save updates the row and posts an AddFileEvent on the EventBus.
 */
package com.norribex.imm;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.ildm.ui.ActionSheetDialog;
import com.norribex.meter.tools.AppConfig;
import com.norribex.meter.tools.BitmapUtil;
import com.norribex.permission.PermissionUtil;
import com.pelvivo.supermeterbox.R;
import com.pelvivo.supermeterbox.obj.AddFileEvent;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.greenrobot.event.EventBus;

import java.text.SimpleDateFormat;

public class ImmFileEdit extends FragmentActivity implements View.OnClickListener
{
	/**
	 * Rebuilt in onCreate from the app name and a string resource. Because it is static, every
	 * instance shares it. It is the folder passed to takePhotos.
	 */
	protected static String SAVE_IMM_PATH = "";
	private SimpleDateFormat sdfTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private DataBaseManger dbBaseManger;
	protected ImageView backbtn;
	protected Button measurebtn;
	protected TextView titleView;
	private TextView datetv;
	private EditText projectnametv;
	protected int pageMode = 0;
	// set to the request code of the last successful image result
	protected int photoType = 0;
	/**
	 * Non-null only after a RESULT_OK image result produced a path; the back button counts it as
	 * an unsaved change.
	 */
	protected String newpicture = null;
	// default camera type
	protected static final int CAMERA_TYPE = 100;
	// default photo album
	protected static final int ALBUM_TYPE = 200;
	private EditText noteet;

	/**
	 * Holds the note as loaded, the baseline the back button compares the note field against.
	 */
	protected String note;

	/**
	 * Holds the name as loaded, compared with the name field on back.
	 */
	protected String fileName;

	protected ImageView photoImageView;

	/**
	 * Path of the current picture: the stored one, the one from takePhotos, or the one resolved
	 * from an album Uri.
	 */
	protected String BmpSourcePath;
	private String createTime;
	private FileDataBean fileDataBean;
	/**
	 * Screen width in pixels, passed to getBitpMap as the target decode width.
	 */
	protected int widowsscreenWidth;
	/**
	 * Bitmap now displayed; resultImage recycles it once a newer one is shown.
	 */
	protected Bitmap showimage;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.project_editinfo);
			SAVE_IMM_PATH = AppConfig.getAppName(this) + "/"
					+ this.getString(R.string.multimeterpath) + "/image";
		dbBaseManger = DataBaseManger.getInstance();
		titleView = (TextView) this.findViewById(R.id.top_title);
		measurebtn = (Button) this.findViewById(R.id.measurebtn);
		backbtn = (ImageView) this.findViewById(R.id.top_leftbtn);
		photoImageView = (ImageView) this.findViewById(R.id.photoImageView);
		projectnametv = (EditText) this.findViewById(R.id.projectnametv);
		noteet = (EditText) this.findViewById(R.id.noteets);
		datetv = (TextView) this.findViewById(R.id.datetv);
		backbtn.setImageResource(R.drawable.button_back);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setOnClickListener(this);
		measurebtn.setOnClickListener(this);

		photoImageView.setOnClickListener(this);

		measurebtn.setText(R.string.updateproject);
		measurebtn.setTextSize(22);
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		widowsscreenWidth = dm.widthPixels;

		// UNSPECIFIED specs let the view report its natural size before layout; initIntent and
		// resultImage copy getMeasuredHeight into the layout params.
		int w = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		int h = View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED);
		photoImageView.measure(w, h);

		// initIntent runs last because it needs the views found and widowsscreenWidth set, which
		// resultImage reads.
		initCamera();
		setTopTootl();
		initIntent();

	}

	private void initIntent()
	{
		// A missing extra yields 0, so no record is loaded, the fields stay empty and fileDataBean
		// stays null.
		long fileId = getIntent().getLongExtra("fileId", 0);
		if (fileId > 0)
		{
			fileDataBean = dbBaseManger.getFileDataBean(fileId);
			note = fileDataBean.getNote();
			fileName = fileDataBean.getFileName();
			BmpSourcePath = fileDataBean.getImagePath();
			String dateTime = fileDataBean.getCreateTime();
			datetv.setText(dateTime);
			titleView.setText(R.string.edit_file);
			noteet.setText(note);
			projectnametv.setText(fileName);
			// Only a non-empty stored path is decoded and shown.
			if (fileDataBean.getImagePath() != null
					&& !fileDataBean.getImagePath().equals(""))
			{

				photoImageView.setImageBitmap(showimage);

				int height = photoImageView.getMeasuredHeight();

				photoImageView.getLayoutParams().height = height;
				resultImage(fileDataBean.getImagePath());
			}
		}

	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.top_leftbtn:
				// All three checks lead to the same dialog, and the order only decides which
				// difference is tested first. For example, with the name unchanged and the note
				// edited, the second branch fires. The screen closes directly only when nothing
				// differs.
				if (projectnametv != null
						&& !projectnametv.getText().toString().equals(fileName))
				{
					askSaveFile();
				}
				else if (noteet != null
						&& !noteet.getText().toString().equals(note))
				{
					askSaveFile();
				}
				else if (newpicture != null)
				{
					askSaveFile();
				}
				else
				{
					onBackPressed();
				}
				break;
			case R.id.photoImageView:
				showPhotoChooseDialog(ImmFileEdit.this, 2);
				break;

			case R.id.measurebtn:

				saveFile();
				onBackPressed();
				break;

			default:
				break;
		}
	}

	private void saveFile()
	{
		// Only name and note are copied here; a new image path was already set on the record in
		// onActivityResult.
		fileDataBean.setFileName(projectnametv.getText().toString());
		fileDataBean.setNote(noteet.getText().toString());
		fileDataBean.update(fileDataBean.getId());
		// Other screens listening on the default EventBus receive the "updateFiles" event and can
		// reload their lists.
		EventBus.getDefault().post(new AddFileEvent("updateFiles"));
	}

	/**
	 * Sets or clears only FLAG_TRANSLUCENT_STATUS, keeping the other window flags. For example,
	 * flags 0x1 with on=true becomes 0x1 OR the flag. setAttributes is what applies the change.
	 */
	protected void setTranslucentStatus(boolean on)
	{
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on)
		{
			winParams.flags |= bits;

		}
		else
		{
			winParams.flags &= ~bits;

		}

		win.setAttributes(winParams);
	}

	/**
	 * 沉浸式
	 */
	protected void setTopTootl()
	{
		// The translucent flag exists from KitKat on; the tint manager then colours the area
		// behind the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{ // 透明状态栏
			setTranslucentStatus(true);

		}

		SystemBarTintManager tintManagers = new SystemBarTintManager(ImmFileEdit.this);
		// 激活状态栏设置
		tintManagers.setStatusBarTintEnabled(true);
		// 设置一个颜色给系统栏
		tintManagers.setStatusBarTintResource(R.color.project_top);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		
		switch (requestCode)
		{
			// Request code 2 matches the one used by the camera sheet item. A denial re-requests
			// the permission immediately, unless it was refused for good (no rationale due).
			case 2:
				//相机权限
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
					//申请成功可以访问摄像头了
					BmpSourcePath = BitmapUtil.takePhotos(this, SAVE_IMM_PATH);
				}else if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
					//申请失败，再次申请
					PermissionUtil.requestActivityPermission(this, new String[] { Manifest.permission.CAMERA }, 2);
				}
				break;
				
		}
	}

	/**
	 * 选择图片 前往照相机拍照 从本地相册中选择
	 * 
	 * @param context
	 * @param type
	 */
	public void showPhotoChooseDialog(final Context context, final int type)
	{

		// Three items in order: show the current picture large (only when a path exists), take a
		// photo, pick from the album.
		ActionSheetDialog actionSheetDialog = new ActionSheetDialog(context).builder().setCancelable(true)
				.setCanceledOnTouchOutside(true)
				.addSheetItem(getString(R.string.photo_dia_bigimg), R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener()
				{
					@Override
					public void onClick(int which)
					{
						if (BmpSourcePath != null && !BmpSourcePath.equals(""))
						{
							BitmapUtil.showBigImg(context, type, BmpSourcePath);
						}
					}
				}).addSheetItem(getString(R.string.photo_dia_camera), R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener()
				{
					@Override
					public void onClick(int which)
					{
						//拍照权限
						if (!PermissionUtil.selfPermissionGranted(ImmFileEdit.this, Manifest.permission.CAMERA)) {
							// A permission request is sent only when no rationale is due.
							// Otherwise the tap does nothing.
							if (!ActivityCompat.shouldShowRequestPermissionRationale(ImmFileEdit.this, Manifest.permission.CAMERA)) {
								PermissionUtil.requestActivityPermission(ImmFileEdit.this, new String[] { Manifest.permission.CAMERA }, 2);
							}
						} else {
							// The path is chosen before the camera runs, and the CAMERA_TYPE
							// result keeps it as is.
							BmpSourcePath =BitmapUtil.takePhotos(context, SAVE_IMM_PATH);
						}
					}
				}).addSheetItem(getString(R.string.photo_dia_file), R.color.sheetdialog_text_color, new ActionSheetDialog.OnSheetItemClickListener()
				{
					@Override
					public void onClick(int which)
					{
						BitmapUtil.openPhotos(context);
					}
				});

		actionSheetDialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK results are handled. A cancelled camera or album result leaves the
		// path, photoType and the shown bitmap unchanged.
		if (resultCode == RESULT_OK)
		{
			photoType = requestCode;
			// The previous bitmap is recycled by resultImage once a new one is shown, so a pick
			// without a readable picture leaves the view on the one it shows.
			switch (requestCode)
			{
				// The camera wrote to the path chosen before launch, so nothing is read from data.
				case CAMERA_TYPE:

					break;

				case ALBUM_TYPE:
					// The album returns a content Uri, which is resolved to a file path for
					// decoding and for the record.
					Uri originalUri = data.getData(); // 获得图片的uri
					BmpSourcePath = BitmapUtil.getRealPathFromURI(ImmFileEdit.this, originalUri);
					break;

				default:
					break;
			}

			// A null path leaves the record, newpicture and the view as they were.
			if (BmpSourcePath != null)
			{
				fileDataBean.setImagePath(BmpSourcePath);
				newpicture = BmpSourcePath;
				resultImage(BmpSourcePath);
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	// 判断是否有相机和SD卡
	protected void initCamera()
	{
		// Each check can open its own dialog. Pressing its button finishes the activity, either
		// when there is no camera or when external storage is not mounted.
		if (!checkCameraHardware(this))
		{
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.caution)).setMessage(getResources().getString(R.string.notcamera))
					.setPositiveButton(getResources().getString(R.string.certain), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					}).show();
		}

		if (!checkSDCard(this))
		{
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.caution)).setMessage(getResources().getString(R.string.SDnotFound))
					.setPositiveButton(getResources().getString(R.string.certain), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							finish();
						}
					}).show();
		}
	}

	/**
	 * True only when the device reports FEATURE_CAMERA.
	 */
	protected boolean checkCameraHardware(Context context)
	{
		if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA))
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	protected boolean checkSDCard(Context context)
	{
			// Only MEDIA_MOUNTED passes; any other state, read-only included, counts as no card.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
			{
				return true;
			}
			else
			{
				return false;
			}
	}

	protected void resultImage(String sourcePath)
	{
		// Decodes the file scaled to the screen width; a null result keeps the current bitmap on
		// screen.
		Bitmap image = BitmapUtil.getBitpMap(ImmFileEdit.this, sourcePath, widowsscreenWidth);
		if (image != null)
		{
			photoImageView.setImageBitmap(image);
			// The old bitmap is recycled only after the view holds the new one, so the view is
			// never left drawing a recycled bitmap.
			if (showimage != null && !showimage.isRecycled())
			{
				showimage.recycle();
			}
			showimage = image;

			// Reapplies the natural height measured in onCreate so the view keeps that height
			// after the image changes.
			int height = photoImageView.getMeasuredHeight();

			photoImageView.getLayoutParams().height = height;

		}
	}

	/**
	 * 提示是否保存文件
	 */
	private void askSaveFile()
	{

		// The positive button leaves without saving and the neutral one saves then leaves. With no
		// negative button, dismissing the dialog keeps the screen open with the edits.
		String titleName = getResources().getString(R.string.EditBitmap_saveimage);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titleName);
		builder.setPositiveButton(getResources().getString(R.string.Camera_retake), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				onBackPressed();
			}
		});

		builder.setNeutralButton(getResources().getString(R.string.updateproject), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				saveFile();

				onBackPressed();
			}
		});

		builder.show();

	}

}
