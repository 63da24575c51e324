/*
 * Fragment that lists the saved projects and opens each one. onActivityCreated looks up the views
 * and wires the add button, the swipe-to-delete menu and row taps, then starts ReadDBAsync.
 * ReadDBAsync reads every project off the main thread, sorts them newest first and hands the list
 * to the adapter. projectDataBeans is shared by the adapter and both click handlers, so each
 * reload swaps the reference they all index into. updateProjectData reruns the load, and the
 * optional UpdateFileListener hears about each delete.
 */
package com.pelvivo.supermeterbox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.adapter.ProjectApater;
import com.norribex.database.DataBaseManger;
import com.norribex.database.ProjectDataBean;
import com.norribex.ildm.ui.menulistview.SwipeMenu;
import com.norribex.ildm.ui.menulistview.SwipeMenuCreator;
import com.norribex.ildm.ui.menulistview.SwipeMenuItem;
import com.norribex.ildm.ui.menulistview.SwipeMenuListView;
import com.norribex.meter.tools.SortListUtil;

import java.util.ArrayList;
import java.util.List;

public class ProjectActivity extends Fragment {

	private ImageView addbtn;
	private TextView titletv;
	private SwipeMenuListView mListView;
	private ProjectApater adapter;
	private Handler mHandler;
	private DataBaseManger dbManager;
	private ArrayList<ProjectDataBean> projectDataBeans = new ArrayList<ProjectDataBean>();
	private String tag = getClass().getSimpleName();

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_project, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The manager is fetched once and reused across later calls.
		if (dbManager == null) {
			dbManager = DataBaseManger.getInstance();
		}
		titletv = (TextView) getView().findViewById(R.id.top_title);
		titletv.setText(R.string.projects);
		addbtn = (ImageView) getView().findViewById(R.id.top_rightbtn);
		addbtn.setVisibility(View.VISIBLE);
		addbtn.setBackground(getResources().getDrawable(R.drawable.project_add));
		addbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				// setType carries a mode string here, not a MIME type. ProjectCellActivity reads
				// the same field back through getType.
				intent.setType("NewProject");
				intent.setClass(getActivity(), EditInfoActivity.class);
				startActivity(intent);
			}
		});
		mListView = (SwipeMenuListView) getView().findViewById(
				R.id.projcetListView);
		adapter = new ProjectApater(getActivity(), projectDataBeans);
		mListView.setAdapter(adapter);
		mHandler = new Handler(); // 创建handler

		// The menu has exactly one item, so index 0 in the click listener always means delete.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity()
						.getApplicationContext());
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
						// The row is fetched before it is removed, because remove shifts the later
						// rows down.
						final ProjectDataBean bean = projectDataBeans
								.get(position);
						switch (index) {
						case 0:
							// delete
							projectDataBeans.remove(position);
							adapter.notifyDataSetChanged();
							dbManager.deleteProject(bean);
							// The listener is optional and is set through setOnUpdateFileListener.
							if(updateFileListener!=null){
								updateFileListener.update();
							}
							mListView.closeMenu();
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
				// Taps are ignored while the list is empty.
				if (position != -1 && projectDataBeans != null
						&& projectDataBeans.size() > 0) {
					Intent intent = new Intent();
					// ProjectCellActivity loads the project's id and name only when the type is
					// exactly "ProjectHistory".
					intent.setType("ProjectHistory");
					intent.putExtra("projectId",
							projectDataBeans.get(position).getId());
					intent.putExtra("projectName",
							projectDataBeans.get(position).getProjectName());
					intent.setClass(getActivity(), ProjectCellActivity.class);
					startActivity(intent);
				}
			}
		});

		// First load of the list. updateProjectData repeats it later.
		new ReadDBAsync().execute();
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}

	class ReadDBAsync extends AsyncTask<Void, Void, List<ProjectDataBean>> {

		@Override
		protected List<ProjectDataBean> doInBackground(Void... arg0) {
			if (dbManager == null) {
				dbManager = DataBaseManger.getInstance();
			}
			// Runs on a background thread, so the query does not block the UI.
			return dbManager.getAllProjectDataBeans();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(List<ProjectDataBean> result) {

			// A null result keeps the current list; an empty one empties it. Rows are ordered
			// newest first by createTime.
			if (result != null) {
				// The cast assumes the database returns an ArrayList. The field is replaced rather
				// than refilled, so the click handlers index the new list.
				projectDataBeans = (ArrayList<ProjectDataBean>) result;
				// Sorts by the field named "createTime", descending.
				SortListUtil.sort(projectDataBeans, "createTime", "desc");
				adapter.updateData(projectDataBeans);
			}

			super.onPostExecute(result);
		}

	}

	public void updateProjectData() {
		// Each reload needs a new task, because an AsyncTask instance can execute only once.
		new ReadDBAsync().execute();
	}

	private int dp2px(int dp) {
		// Converts density-independent pixels to pixels and truncates. For example, 90dp at
		// density 2.0 gives 180px.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	
	/**
	 * 删除项目后的更新监听回调
	 *
	 */
	private UpdateFileListener updateFileListener;
	
	/**
	 * Called after a project is deleted from the list.
	 */
	public interface UpdateFileListener{
		void update();
	}
	
	public void setOnUpdateFileListener(UpdateFileListener updateFileListener){
		this.updateFileListener = updateFileListener;
	}

}
