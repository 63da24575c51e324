package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;

/**
 * A box: A-B is the front bottom edge (width), B-C the front vertical edge (height) and B-D the
 * depth edge (length); the other edges follow from these. Labels: volume (inside), width,
 * length, height. A meter volume reading (width; length; height; volume) fills all four.
 */
public class DrawVolumeObject extends DrawObject {
	public DrawVolumeObject() {
		super(4, "", "", "", "");
	}

	@Override
	public String getType() {
		return "volume";
	}

	@Override
	public String[] getPartNames() {
		return new String[] { "V", "W", "L", "H" };
	}

	@Override
	protected int[][] segments() {
		return new int[][] { { 0, 1, 1 }, { 1, 2, 3 }, { 1, 3, 2 } };
	}

	@Override
	protected int insidePart() {
		return 0;
	}

	@Override
	protected int[] readingOrder() {
		return new int[] { 1, 2, 3, 0 };
	}

	@Override
	void draw(Canvas canvas, Paint line, Paint text, Paint textBg) {
		Point a = points[0], b = points[1], c = points[2], d = points[3];
		int hx = c.x - b.x, hy = c.y - b.y, dx = d.x - b.x, dy = d.y - b.y;
		// The remaining edges: front top, left vertical, and the back face.
		float ex = a.x + hx, ey = a.y + hy;
		float[][] edges = { { ex, ey, c.x, c.y }, { a.x, a.y, ex, ey },
				{ a.x + dx, a.y + dy, d.x, d.y }, { d.x, d.y, d.x + hx, d.y + hy },
				{ ex + dx, ey + dy, d.x + hx, d.y + hy }, { a.x + dx, a.y + dy, ex + dx, ey + dy },
				{ a.x, a.y, a.x + dx, a.y + dy }, { ex, ey, ex + dx, ey + dy },
				{ c.x, c.y, d.x + hx, d.y + hy } };
		for (float[] l : edges) {
			canvas.drawLine(l[0], l[1], l[2], l[3], line);
		}
		super.draw(canvas, line, text, textBg);
	}

	public void setPointA(Point p) {
		points[0].set(p.x, p.y);
	}

	public void setPointB(Point p) {
		points[1].set(p.x, p.y);
	}

	public void setPointC(Point p) {
		points[2].set(p.x, p.y);
	}

	public void setPointD(Point p) {
		points[3].set(p.x, p.y);
	}

	public void setMarklableVolume(String s) {
		setLabel(0, s);
	}

	public void setVolumeWidth(String s) {
		setLabel(1, s);
	}

	public void setVolumeLength(String s) {
		setLabel(2, s);
	}

	public void setVolumeHight(String s) {
		setLabel(3, s);
	}
}
