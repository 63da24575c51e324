/*
 * Activity that shows the files of one project and opens the viewer for each file. onCreate reads
 * the project id and name from a "ProjectHistory" intent, wires swipe-to-delete and row taps, and
 * then loads the files with ReadDBAsync. A tap picks the viewer activity from the file's dataType
 * and, for some types, its fileType. The top buttons open AddFileDialog or the project editor, and
 * the dialog's two choices start new screens. EventBus events tie it to other screens: every
 * AddFileEvent reloads the file list, and an "updateProjects" AddProjectEvent refreshes the title.
 * Deleting a file posts an AddFileEvent of its own.
 */
package com.pelvivo.supermeterbox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.adapter.ProjectCellApater;
import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.database.ProjectDataBean;
import com.norribex.environment.IemHistoryFile;
import com.norribex.environment.IemHistoryImage;
import com.norribex.ildm.ui.menulistview.SwipeMenu;
import com.norribex.ildm.ui.menulistview.SwipeMenuCreator;
import com.norribex.ildm.ui.menulistview.SwipeMenuItem;
import com.norribex.ildm.ui.menulistview.SwipeMenuListView;
import com.norribex.imit.ImitDetailActivity;
import com.norribex.imm.ImmHistoryFile;
import com.norribex.imm.ImmHistoryImage;
import com.norribex.imm.ImmMeasureFile;
import com.norribex.meter.activity.MeterILDMActivity;
import com.pelvivo.supermeterbox.obj.AddFileEvent;
import com.pelvivo.supermeterbox.obj.AddProjectEvent;
import com.pelvivo.supermeterbox.ui.AddFileDialog;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class ProjectCellActivity extends MainBase implements View.OnClickListener {

	private ImageView backbtn, measurebtn, editinfobtn;
	private TextView titleView;
	private SwipeMenuListView mListView;
	private ProjectCellApater adapter;
	private Handler mHandler;
	private DataBaseManger dbManager;
	private ArrayList<FileDataBean> fileDataBeans = new ArrayList<FileDataBean>();
	/**
	 * Keeps 0 unless the intent supplies a projectId extra.
	 */
	private long projectId;
	private String projectName;
	private String tag = getClass().getSimpleName();
	private AddFileDialog addFileDialog;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.projectcell);
		addFileDialog = new AddFileDialog(this, R.style.blue_Dialog_styless);
		dbManager = DataBaseManger.getInstance();
		backbtn = (ImageView) findViewById(R.id.top_leftbtn);
		measurebtn = (ImageView) findViewById(R.id.top_twoleftbtn);
		editinfobtn = (ImageView) findViewById(R.id.top_tworightbtn);
		titleView = (TextView) findViewById(R.id.top_title);
		mListView = (SwipeMenuListView) findViewById(R.id.projectcellListView);
		adapter = new ProjectCellApater(ProjectCellActivity.this, fileDataBeans);
		mListView.setAdapter(adapter);
		mHandler = new Handler(); // 创建handler

		// The id and name are read only for the "ProjectHistory" type, which ProjectActivity sets.
		// Otherwise the title text stays null.
		if (getIntent() != null && getIntent().getType() != null
				&& getIntent().getType().equals("ProjectHistory")) {
			// A missing extra comes back as the default -1, which is never stored, so the field
			// keeps its previous value.
			if (getIntent().getLongExtra("projectId", -1) != -1) {
				projectId = getIntent().getLongExtra("projectId", -1);
			}
			projectName = getIntent().getStringExtra("projectName");
		}

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						ProjectCellActivity.this);
				deleteItem
						.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
								0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set a icon
				deleteItem.setIcon(R.drawable.ic_delete);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};

		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// Returning early guards the get below when no files are loaded.
						if (fileDataBeans == null || fileDataBeans.size() <= 0)
							return false;
						// The file is captured before removal, because remove shifts the later
						// rows down.
						final FileDataBean bean = fileDataBeans.get(position);
						switch (index) {
						case 0:
							// delete
							fileDataBeans.remove(position);
							adapter.notifyDataSetChanged();
							dbManager.deleteFile(bean);
							mListView.closeMenu();
							//删除文件,通知更新文件列表事件
							EventBus.getDefault().post(new AddFileEvent("updateFiles"));
							break;
						}
						return false;
					}
				});

		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {

			}

			@Override
			public void onSwipeEnd(int position) {

			}
		});
		// item click
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position != -1 && fileDataBeans != null
						&& fileDataBeans.size() > 0) {

					Intent intent = new Intent();
					intent.setType("FileHistory");
					intent.putExtra("fileId",
							fileDataBeans.get(position).getId());
					intent.putExtra("datatype", fileDataBeans.get(position)
							.getDataType());
					// dataType 1 opens MeterILDMActivity, 2 chooses by fileType (1 file, 2 image,
					// 3 measure), 3 opens ImitDetailActivity, and 4 or 41 choose by fileType (1
					// file, 2 image). The extras fileId and datatype go to every one of them.
					switch (fileDataBeans.get(position).getDataType()) {
					case 1:
						intent.setClass(ProjectCellActivity.this,
								MeterILDMActivity.class);
						break;
					case 2:
						int type = fileDataBeans.get(position).getFileType();
						if (type == 2) {
							intent.setClass(ProjectCellActivity.this,
									ImmHistoryImage.class);
						} else if (type == 1) {
							intent.setClass(ProjectCellActivity.this,
									ImmHistoryFile.class);
						} else if (type == 3) {
							intent.setClass(ProjectCellActivity.this,
									ImmMeasureFile.class);
						}
						break;
					case 3:
						intent.setClass(ProjectCellActivity.this,
								ImitDetailActivity.class);
						break;
					case 4:
					// 4 and 41 share this branch, then fall into default, which only breaks.
					case 41:
						int iemtype = fileDataBeans.get(position).getFileType();
						if (iemtype == 1) {
							intent.setClass(ProjectCellActivity.this,
									IemHistoryFile.class);
						} else if (iemtype == 2) {
							intent.setClass(ProjectCellActivity.this,
									IemHistoryImage.class);
						}
					default:
						break;
					}
					startActivity(intent);
				}
			}
		});
		titleView.setText(projectName);
		backbtn.setVisibility(View.VISIBLE);
		backbtn.setBackground(getResources().getDrawable(
				R.drawable.button_back));
		backbtn.setOnClickListener(this);
		measurebtn.setOnClickListener(this);
		editinfobtn.setOnClickListener(this);
		setTopTootl();
		new ReadDBAsync().execute();
	}
	
	protected void setTranslucentStatus(boolean on) {
	   // setTranslucentStatus sets or clears only the translucent-status bit. OR sets the bit, AND
	   // with its complement clears it, and every other window flag is kept.
	   Window win = getWindow();
	  WindowManager.LayoutParams winParams = win.getAttributes();
	     final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	  if (on) {
	        winParams.flags |= bits;
	   } else {
	        winParams.flags &= ~bits;
	   }
	     win.setAttributes(winParams);
	    }
	
	protected void setTopTootl() {
		// FLAG_TRANSLUCENT_STATUS exists only from API 19, so older devices skip it and get only
		// the tint.
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(true);
		}
		// The tint manager colours the area behind the status bar with R.color.project_top.
		SystemBarTintManager tintManagers = new SystemBarTintManager(this);
		tintManagers.setStatusBarTintEnabled(true);
		tintManagers.setStatusBarTintResource(R.color.project_top);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every case, and only the cases that start an activity fill it in.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.top_twoleftbtn:
			showAddFileDialog();
			break;
		case R.id.top_tworightbtn:
			intent.setClass(this, EditInfoActivity.class);
			intent.setType("EditProject");
			intent.putExtra("projectName", projectName);
			intent.putExtra("projectId", projectId);
			startActivity(intent);
			break;
		// No view looked up here has this id or new_measurement. Those clicks come through the
		// dialog, which showAddFileDialog hands this activity as its listener.
		case R.id.choose_existed:
			intent.setClass(this, AddFileActivity.class);
			intent.setType("ProjectAddFile");
			intent.putExtra("projectId", projectId);
			startActivity(intent);
			// The dialog is dismissed after the new screen starts, so it is gone when the user
			// comes back.
			if(addFileDialog != null && addFileDialog.isShowing()){
				addFileDialog.dismiss();
			}
			break;
		case R.id.new_measurement:
			intent.setClass(this, ProjectConnectActiity.class);
			intent.setType("ProjectNewFile");
			intent.putExtra("projectId", projectId);
			intent.putExtra("projectName", projectName);
			startActivity(intent);
			if(addFileDialog != null && addFileDialog.isShowing()){
				addFileDialog.dismiss();
			}
			break;
		case R.id.top_leftbtn:
			onBackPressed();
			break;
		default:
			break;
		}
	}

	private void showAddFileDialog(){
		if(addFileDialog != null){
			addFileDialog.show();
			// The listeners are set again on every show, after show is called.
			addFileDialog.setOnNewMeasureListener(this);
			addFileDialog.setOnChooseListener(this);
		}
	}
	
	/**
	 * Only events typed "updateProjects" refresh the title. Other AddProjectEvents are ignored.
	 */
	public void onEventMainThread(AddProjectEvent event) {
		if(event != null && event.getType().equals("updateProjects")){
			updateProjectInfo();
		}
	}

	private void updateProjectInfo(){
		if(projectId != -1){
			// The project is re-read so the title shows a name edited in EditInfoActivity.
			ProjectDataBean data = dbManager.findProject(projectId);
			titleView.setText(data.getProjectName());
		}
	}
	
	class ReadDBAsync extends AsyncTask<Void, Void, List<FileDataBean>> {

		@Override
		protected List<FileDataBean> doInBackground(Void... arg0) {
			// The id is passed as text. For example, 12 becomes "12".
			return dbManager.getAllFileDataBeans(projectId + "");
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<FileDataBean> result) {

			if (result != null && result.size() >= 0) {
				// The field is replaced so the delete and tap handlers index the same list the
				// adapter now shows.
				fileDataBeans = (ArrayList<FileDataBean>) result;
				adapter.updateData(fileDataBeans);
			}

			super.onPostExecute(result);
		}

	}

	private int dp2px(int dp) {
		// Same conversion as in ProjectActivity: 90dp at density 2.0 gives 180px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	/**
	 * Every non-null AddFileEvent reloads the list from the database, whatever its type.
	 */
	public void onEventMainThread(AddFileEvent event) {
		if(event != null){
			new ReadDBAsync().execute();
		}
	}

}
