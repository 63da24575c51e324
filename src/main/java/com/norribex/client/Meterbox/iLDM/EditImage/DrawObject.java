package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;

/**
 * A measuring shape on a page: its corner points (view pixels), its value labels (one per
 * part, e.g. width, length, area) and a lock that keeps it from being moved or edited.
 */
public abstract class DrawObject {
	protected final Point[] points;
	protected final String[] labels;
	private boolean lock;

	protected DrawObject(int pointCount, String... labels) {
		points = new Point[pointCount];
		for (int i = 0; i < pointCount; i++) {
			points[i] = new Point();
		}
		this.labels = labels;
	}

	/** Short type name used by the saved text form. */
	public abstract String getType();

	/** Name of each label part (for the edit dialog and the CSV). */
	public abstract String[] getPartNames();

	/** Line segments as pairs of point indexes, with the label part each one shows. */
	protected abstract int[][] segments();

	/** Label part for a touch inside the shape, or -1. */
	protected int insidePart() {
		return -1;
	}

	/** Order in which the lines of a multi-line meter value fill the labels, or null. */
	protected int[] readingOrder() {
		return null;
	}

	public boolean getLock() {
		return lock;
	}

	public void setLock(boolean lock) {
		this.lock = lock;
	}

	public Point[] getPoints() {
		return points;
	}

	public String[] getLabels() {
		return labels;
	}

	public void setLabel(int part, String text) {
		labels[part] = text == null ? "" : text;
	}

	/** Sets a dropped meter value: a reading with one line per label fills all of them. */
	public void setValue(int part, String text) {
		String[] lines = text.split("\n");
		int[] order = readingOrder();
		if (order != null && lines.length == order.length) {
			for (int i = 0; i < lines.length; i++) {
				labels[order[i]] = lines[i];
			}
		} else {
			setLabel(part, text.replace("\n", " "));
		}
	}

	/** Text drawn for a label part. */
	protected String labelText(int part) {
		return labels[part];
	}

	public int pointAt(float x, float y, float tol) {
		for (int i = 0; i < points.length; i++) {
			if (Math.hypot(points[i].x - x, points[i].y - y) <= tol) {
				return i;
			}
		}
		return -1;
	}

	/** Distance from (x, y) to the nearest segment. */
	public double edgeDistance(float x, float y) {
		double d = Double.MAX_VALUE;
		for (int[] s : segments()) {
			d = Math.min(d, distToSegment(x, y, points[s[0]], points[s[1]]));
		}
		return d;
	}

	/** Label part of the segment nearest to (x, y). */
	public int edgeAt(float x, float y) {
		for (int[] s : segments()) {
			if (distToSegment(x, y, points[s[0]], points[s[1]]) <= edgeDistance(x, y)) {
				return s[2];
			}
		}
		return -1;
	}

	/** Label part for (x, y) inside the shape's bounds, or -1. */
	public int insideAt(float x, float y) {
		if (insidePart() >= 0) {
			int minX = Integer.MAX_VALUE, minY = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxY = Integer.MIN_VALUE;
			for (Point p : points) {
				minX = Math.min(minX, p.x);
				minY = Math.min(minY, p.y);
				maxX = Math.max(maxX, p.x);
				maxY = Math.max(maxY, p.y);
			}
			if (x > minX && x < maxX && y > minY && y < maxY) {
				return insidePart();
			}
		}
		return -1;
	}

	public void offset(int dx, int dy) {
		for (Point p : points) {
			p.offset(dx, dy);
		}
	}

	void draw(Canvas canvas, Paint line, Paint text, Paint textBg) {
		for (int[] s : segments()) {
			Point a = points[s[0]], b = points[s[1]];
			canvas.drawLine(a.x, a.y, b.x, b.y, line);
		}
		for (Point p : points) {
			canvas.drawCircle(p.x, p.y, line.getStrokeWidth() * 2, line);
		}
		boolean[] done = new boolean[labels.length];
		for (int[] s : segments()) {
			if (!done[s[2]]) {
				done[s[2]] = true;
				Point a = points[s[0]], b = points[s[1]];
				drawLabel(canvas, labelText(s[2]), (a.x + b.x) / 2f, (a.y + b.y) / 2f, text, textBg);
			}
		}
		if (insidePart() >= 0) {
			PointF c = centre();
			drawLabel(canvas, labelText(insidePart()), c.x, c.y, text, textBg);
		}
	}

	protected PointF centre() {
		float x = 0, y = 0;
		for (Point p : points) {
			x += p.x;
			y += p.y;
		}
		return new PointF(x / points.length, y / points.length);
	}

	static void drawLabel(Canvas canvas, String s, float x, float y, Paint text, Paint bg) {
		if (s == null || s.trim().length() == 0) {
			return;
		}
		String[] lines = s.split("\n");
		float h = text.getTextSize() * 1.2f, w = 0;
		for (String l : lines) {
			w = Math.max(w, text.measureText(l));
		}
		float top = y - h * lines.length / 2;
		canvas.drawRect(x - w / 2 - 4, top - 2, x + w / 2 + 4, top + h * lines.length + 2, bg);
		for (int i = 0; i < lines.length; i++) {
			canvas.drawText(lines[i], x - text.measureText(lines[i]) / 2, top + h * (i + 1) - h * 0.25f, text);
		}
	}

	static double distToSegment(float x, float y, Point a, Point b) {
		double dx = b.x - a.x, dy = b.y - a.y;
		double len = dx * dx + dy * dy;
		double t = len == 0 ? 0 : ((x - a.x) * dx + (y - a.y) * dy) / len;
		t = Math.max(0, Math.min(1, t));
		return Math.hypot(x - (a.x + t * dx), y - (a.y + t * dy));
	}
}
