/*
 * Fragment that shows all stored files in two ways built from one shared list: a swipe list by
 * date and an expandable list grouped by meter family label. ReadDBAsync reads every file off the
 * UI thread, copies and sorts the result newest first, and showFiles rebuilds the group labels and
 * hands the list to both adapters. Deleting from either view removes the file from the list and
 * the database, then redraws both. A reload happens on resume or when the tab is shown, but only
 * after setUpdate(true).
 */
package com.pelvivo.supermeterbox;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norribex.adapter.FileApater;
import com.norribex.database.DataBaseManger;
import com.norribex.database.FileDataBean;
import com.norribex.ildm.ui.menulistview.SwipeMenu;
import com.norribex.ildm.ui.menulistview.SwipeMenuCreator;
import com.norribex.ildm.ui.menulistview.SwipeMenuItem;
import com.norribex.ildm.ui.menulistview.SwipeMenuListView;
import com.norribex.meter.tools.SortListUtil;
import com.pelvivo.supermeterbox.ui.swipeitemlayout.MyAdapter;
import com.pelvivo.supermeterbox.ui.swipeitemlayout.SwipeExpandableListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Files tab: every stored file, newest first, as one list (by date) or grouped under the meter
 * family labels (by type). A swipe deletes a file, a tap opens its viewer. After setUpdate(true)
 * the files are read again the next time the tab is shown.
 */
public class FilesActivity extends Fragment implements View.OnClickListener {

	private SwipeMenuListView mListView;
	private SwipeExpandableListView mExpandableListView;
	private FileApater adapter;
	private MyAdapter myAdapter;
	/**
	 * Shared by both adapters and all click handlers. Each read replaces it with a new sorted
	 * list, and showFiles passes that new list to both adapters.
	 */
	private ArrayList<FileDataBean> fileDataBeans = new ArrayList<FileDataBean>();
	/**
	 * Group labels in first-seen order of the sorted list, so groups follow the date of each
	 * family's newest file.
	 */
	private List<String> meterTypes = new ArrayList<String>();
	private ImageView leftImageView, rightImageView;
	private DataBaseManger dbManager;
	/**
	 * Set by setUpdate and cleared by reloadIfNeeded, so each request causes one read.
	 */
	private boolean update = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.main_files, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		dbManager = DataBaseManger.getInstance();
		View view = getView();
		((TextView) view.findViewById(R.id.top_title)).setText(R.string.files);
		leftImageView = (ImageView) view.findViewById(R.id.top_twoleft_bootm);
		rightImageView = (ImageView) view.findViewById(R.id.top_tworight_bootm);
		view.findViewById(R.id.top_twoleftbtn).setOnClickListener(this);
		view.findViewById(R.id.top_tworightbtn).setOnClickListener(this);

		mListView = (SwipeMenuListView) view.findViewById(R.id.flieListView);
		adapter = new FileApater(getActivity(), fileDataBeans, getResources().getDisplayMetrics().widthPixels);
		mListView.setAdapter(adapter);
		mListView.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
				// Red delete button, with a width of 90 dp converted to pixels for the screen.
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
				deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90,
						getResources().getDisplayMetrics()));
				deleteItem.setIcon(R.drawable.ic_delete);
				menu.addMenuItem(deleteItem);
			}
		});
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Only one menu item exists, at index 0. The size check skips a position that no
				// longer maps to a file.
				if (index == 0 && position < fileDataBeans.size()) {
					deleteFile(fileDataBeans.get(position));
					mListView.closeMenu();
				}
				return false;
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				if (position >= 0 && position < fileDataBeans.size()) {
					openFile(fileDataBeans.get(position));
				}
			}
		});

		mExpandableListView = (SwipeExpandableListView) view.findViewById(R.id.expandable_listview);
		myAdapter = new MyAdapter(getActivity(), meterTypes, fileDataBeans);
		mExpandableListView.setAdapter(myAdapter);
		myAdapter.setOnDeleteListener(new MyAdapter.OnDeleteListener() {
			@Override
			public void delete(FileDataBean bean) {
				deleteFile(bean);
			}
		});
		mExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int group, int child, long id) {
				// Returning true marks the child click as handled.
				openFile((FileDataBean) myAdapter.getChild(group, child));
				return true;
			}
		});
		// Cleared because this read loads everything anyway, so an earlier setUpdate(true) would
		// otherwise cause a second read.
		update = false;
		new ReadDBAsync().execute();
	}

	public void setUpdate(boolean up) {
		update = up;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Checked both here and when the fragment is unhidden, since a tab switched by show or
		// hide gets onHiddenChanged rather than onResume.
		reloadIfNeeded();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			reloadIfNeeded();
		}
	}

	/** One setUpdate(true) gives one reload, once the views exist. */
	private void reloadIfNeeded() {
		// A null dbManager means onActivityCreated has not run yet. The flag then stays set and
		// its own read covers the request.
		if (update && dbManager != null) {
			update = false;
			new ReadDBAsync().execute();
		}
	}

	private void deleteFile(FileDataBean bean) {
		// The file is removed from the list before showFiles runs, so a family's label disappears
		// once its last file is gone.
		fileDataBeans.remove(bean);
		dbManager.deleteFile(bean);
		showFiles();
	}

	/** Opens the viewer of the file's data type and file type, as ProjectCellActivity does. */
	private void openFile(FileDataBean bean) {
		Intent intent = HistoryActivity.viewerIntent(getActivity(), bean);
		// A file with no viewer (another data or file type) stays closed.
		if (intent != null) {
			startActivity(intent);
		}
	}

	/** Gives both views the current list; the groups are the labels of the files there are. */
	private void showFiles() {
		meterTypes.clear();
		// Files of families A, B, A in that order give the groups [A, B].
		for (FileDataBean bean : fileDataBeans) {
			String type = FileApater.typeName(getActivity(), bean.getDataType());
			if (!meterTypes.contains(type)) {
				meterTypes.add(type);
			}
		}
		adapter.updateData(fileDataBeans);
		myAdapter.updateDatas(meterTypes, fileDataBeans);
	}

	@Override
	public void onClick(View v) {
		// Either top button lands here: the left button shows the date list, and the right one
		// shows the grouped list.
		boolean byDate = v.getId() == R.id.top_twoleftbtn;
		mListView.setVisibility(byDate ? View.VISIBLE : View.INVISIBLE);
		mExpandableListView.setVisibility(byDate ? View.INVISIBLE : View.VISIBLE);
		// The chosen side's indicator is coloured blue_ziti and the other taoming.
		leftImageView.setBackgroundColor(getResources().getColor(byDate ? R.color.blue_ziti : R.color.taoming));
		rightImageView.setBackgroundColor(getResources().getColor(byDate ? R.color.taoming : R.color.blue_ziti));
	}

	class ReadDBAsync extends AsyncTask<Void, Void, List<FileDataBean>> {

		@Override
		protected List<FileDataBean> doInBackground(Void... params) {
			// Runs off the UI thread. dbManager is set in onActivityCreated before any read
			// starts.
			return dbManager.getAllFileDataBeans();
		}

		@Override
		protected void onPostExecute(List<FileDataBean> result) {
			// A result that arrives after the fragment is detached, or a null result, is dropped
			// and the current list kept.
			if (result != null && isAdded()) {
				fileDataBeans = new ArrayList<FileDataBean>(result);
				// Newest first, by each bean's createTime.
				SortListUtil.sort(fileDataBeans, "createTime", "desc");
				showFiles();
			}
		}
	}
}
