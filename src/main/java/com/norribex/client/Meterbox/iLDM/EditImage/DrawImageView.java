package com.norribex.client.Meterbox.iLDM.EditImage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.norribex.ildm.IldmObjToString;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One page: the picture with its measuring shapes on top. A drag moves a shape's point (or the
 * whole shape when it starts on an edge); in line mode 0 a drag on free space draws a new line.
 * A tap on a shape reports it to OnClickOBJCallback, a double tap locks or unlocks it. Every
 * change can be undone; the page also holds its note and a saved flag.
 */
public class DrawImageView extends ImageView {

	public interface OnClickOBJCallback {
		void ClickObj(DrawObject drawobj);
	}

	public interface OnDoubleClickOBJCallback {
		void OnDoubleClickObj(DrawObject obj);
	}

	private final List<DrawObject> objects = new ArrayList<>();
	private final LinkedList<String> undoList = new LinkedList<>(), redoList = new LinkedList<>();
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG), textPaint = new Paint(Paint.ANTI_ALIAS_FLAG),
			textBg = new Paint();
	private final float density, touchTol;
	private final GestureDetector detector;
	private Bitmap image;
	private boolean saveFlag = true, doubleLock = true, moved, magnify;
	private String remarks;
	private DrawObject selected, dragObj;
	private int dragPoint = -1, drawLineMode = 1, magX = 10, magY = 10;
	private float downX, downY, lastX, lastY;
	private OnClickOBJCallback clickCallback;
	private OnDoubleClickOBJCallback doubleClickCallback;

	public DrawImageView(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
		touchTol = 20 * density;
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextSize(14 * density);
		textBg.setColor(0xAA000000);
		detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				DrawObject obj = findObject(e.getX(), e.getY());
				selected = obj;
				invalidate();
				if (obj != null && clickCallback != null) {
					clickCallback.ClickObj(obj);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				DrawObject obj = findObject(e.getX(), e.getY());
				if (obj != null && doubleLock) {
					pushUndo();
					obj.setLock(!obj.getLock());
					changed();
					if (doubleClickCallback != null) {
						doubleClickCallback.OnDoubleClickObj(obj);
					}
				}
				return true;
			}
		});
	}

	public void setOnChickOBJCallback(OnClickOBJCallback callback) {
		clickCallback = callback;
	}

	public void setOnDoubleChickOBJCallback(OnDoubleClickOBJCallback callback) {
		doubleClickCallback = callback;
	}

	public boolean getdoubleLock() {
		return doubleLock;
	}

	/** 0: a drag on free space draws a new line; 1: drags only edit the shapes. */
	public void setdrawlinemode(int mode) {
		drawLineMode = mode;
	}

	/** Scale of the page against a 480 x 480 reference, so new shapes fit the picture. */
	public float getZoomX() {
		return getWidth() > 0 ? getWidth() / 480f : density / 2;
	}

	public float getZoomY() {
		return getHeight() > 0 ? getHeight() / 480f : density / 2;
	}

	public void setMagnifierPoint(int x, int y) {
		magX = x;
		magY = y;
	}

	public void setImage(Bitmap bitmap) {
		image = bitmap;
		setImageBitmap(bitmap);
		saveFlag = false;
	}

	public void RecycleBitmap() {
		setImageDrawable(null);
		if (image != null && !image.isRecycled()) {
			image.recycle();
		}
		image = null;
	}

	public void RecycleAllData() {
		RecycleBitmap();
		objects.clear();
		ClearUndoRedo();
		selected = null;
	}

	public void AddDrawObj(DrawObject obj) {
		pushUndo();
		objects.add(obj);
		selected = obj;
		changed();
	}

	public List<DrawObject> getAllData() {
		return objects;
	}

	public int getDrawObjectLength() {
		return objects.size();
	}

	/** The selected (last added, touched or tapped) shape, or null. */
	public DrawObject getLastObject() {
		return selected;
	}

	public void RemoveLastObj() {
		if (selected != null) {
			pushUndo();
			objects.remove(selected);
			selected = null;
			changed();
		}
	}

	public void RemoveAllObj() {
		pushUndo();
		objects.clear();
		selected = null;
		changed();
	}

	/** Replaces the labels of a shape (edit dialog). */
	public void setObjLabels(DrawObject obj, String[] labels) {
		pushUndo();
		for (int i = 0; i < labels.length; i++) {
			obj.setLabel(i, labels[i]);
		}
		changed();
	}

	public void Undo() {
		if (!undoList.isEmpty()) {
			redoList.push(IldmObjToString.ObjectToStr(objects));
			restore(undoList.pop());
		}
	}

	public void Redo() {
		if (!redoList.isEmpty()) {
			undoList.push(IldmObjToString.ObjectToStr(objects));
			restore(redoList.pop());
		}
	}

	public void ClearUndoRedo() {
		undoList.clear();
		redoList.clear();
	}

	private void restore(String state) {
		objects.clear();
		objects.addAll(IldmObjToString.StrToObject(state));
		selected = null;
		changed();
	}

	private void pushUndo() {
		undoList.push(IldmObjToString.ObjectToStr(objects));
		redoList.clear();
	}

	private void changed() {
		saveFlag = false;
		invalidate();
	}

	public boolean IsSave() {
		return saveFlag;
	}

	public void setSaveFlag(boolean save) {
		saveFlag = save;
	}

	public String getViewRemarks() {
		return remarks;
	}

	public void setViewRemarks(String text) {
		if (text != null && !text.equals(remarks)) {
			saveFlag = false;
		}
		remarks = text;
	}

	/**
	 * Drops a meter value button at (x, y): the shape part there takes its text, the button stays
	 * hidden as used. With no unlocked shape there the button shows again.
	 */
	public void setDrawObjView(int x, int y, Button button) {
		int[] part = new int[1];
		DrawObject obj = find(x, y, touchTol * 1.5f, part);
		if (obj != null && !obj.getLock()) {
			pushUndo();
			obj.setValue(part[0], button.getText().toString());
			selected = obj;
			changed();
		} else {
			button.setVisibility(View.VISIBLE);
		}
	}

	/** Rows of the page's values for the CSV: shape, part, value. */
	public List<String[]> getDataListAll() {
		List<String[]> rows = new ArrayList<>();
		for (int i = 0; i < objects.size(); i++) {
			DrawObject obj = objects.get(i);
			String[] names = obj.getPartNames();
			for (int p = 0; p < names.length; p++) {
				rows.add(new String[] { obj.getType() + " " + (i + 1), names[p],
						obj.getLabels()[p].trim().replace("\n", " ") });
			}
		}
		return rows;
	}

	/** The picture with the shapes drawn on it, or null before the page is laid out. */
	public Bitmap toBitmap() {
		if (getWidth() <= 0 || getHeight() <= 0) {
			return null;
		}
		Bitmap bmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
		DrawObject sel = selected;
		selected = null;
		draw(new Canvas(bmp));
		selected = sel;
		return bmp;
	}

	private DrawObject findObject(float x, float y) {
		return find(x, y, touchTol, new int[1]);
	}

	/**
	 * The shape at (x, y): the one with the nearest edge within tol (topmost on a tie), else the
	 * topmost one whose inside holds the point. part[0] gets the label part there.
	 */
	private DrawObject find(float x, float y, float tol, int[] part) {
		DrawObject best = null;
		double bestDist = tol;
		for (int i = objects.size() - 1; i >= 0; i--) {
			double d = objects.get(i).edgeDistance(x, y);
			if (d < bestDist || (best == null && d <= tol)) {
				best = objects.get(i);
				bestDist = d;
			}
		}
		if (best != null) {
			part[0] = best.edgeAt(x, y);
			return best;
		}
		for (int i = objects.size() - 1; i >= 0; i--) {
			part[0] = objects.get(i).insideAt(x, y);
			if (part[0] >= 0) {
				return objects.get(i);
			}
		}
		return null;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		detector.onTouchEvent(e);
		float x = e.getX(), y = e.getY();
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = lastY = y;
			moved = false;
			dragObj = findObject(x, y);
			if (dragObj != null && dragObj.getLock()) {
				dragObj = null;
			}
			dragPoint = dragObj == null ? -1 : dragObj.pointAt(x, y, touchTol);
			break;
		case MotionEvent.ACTION_MOVE:
			if (!moved) {
				if (Math.hypot(x - downX, y - downY) < touchTol / 2) {
					break;
				}
				moved = true;
				if (dragObj == null && drawLineMode == 0 && image != null) {
					DrawLineObject line = new DrawLineObject();
					line.getPoints()[0].set((int) downX, (int) downY);
					AddDrawObj(line);
					dragObj = line;
					dragPoint = 1;
				} else if (dragObj != null) {
					pushUndo();
				}
			}
			if (dragObj != null) {
				if (dragPoint >= 0) {
					dragObj.getPoints()[dragPoint].set((int) x, (int) y);
				} else {
					dragObj.offset(Math.round(x) - Math.round(lastX), Math.round(y) - Math.round(lastY));
				}
				selected = dragObj;
				magnify = true;
				changed();
			}
			lastX = x;
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			dragObj = null;
			magnify = false;
			invalidate();
			break;
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawShapes(canvas);
		if (magnify && image != null) {
			// Magnifier: the area under the finger at twice the size, in a circle at magX, magY.
			float r = 50 * density;
			canvas.save();
			Path clip = new Path();
			clip.addCircle(magX + r, magY + r, r, Path.Direction.CW);
			canvas.clipPath(clip);
			canvas.drawColor(Color.BLACK);
			canvas.translate(magX + r - lastX * 2, magY + r - lastY * 2);
			canvas.scale(2, 2);
			super.onDraw(canvas);
			drawShapes(canvas);
			canvas.restore();
		}
	}

	private void drawShapes(Canvas canvas) {
		for (DrawObject obj : objects) {
			linePaint.setColor(obj.getLock() ? Color.GRAY : obj == selected ? Color.YELLOW : Color.RED);
			obj.draw(canvas, linePaint, textPaint, textBg);
		}
	}
}
