package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Point;

import java.util.Locale;

/**
 * An angle between the legs B-A and B-C (B is the vertex). Without a value label it shows the
 * angle drawn on the picture.
 */
public class DrawAngleObject extends DrawObject {
	public DrawAngleObject() {
		super(3, "");
	}

	@Override
	public String getType() {
		return "angle";
	}

	@Override
	public String[] getPartNames() {
		return new String[] { "\u2220" };
	}

	@Override
	protected int[][] segments() {
		return new int[][] { { 1, 0, 0 }, { 1, 2, 0 } };
	}

	@Override
	protected String labelText(int part) {
		if (labels[0].length() > 0) {
			return labels[0];
		}
		Point a = points[0], b = points[1], c = points[2];
		double deg = Math.toDegrees(Math.abs(Math.atan2(a.y - b.y, a.x - b.x)
				- Math.atan2(c.y - b.y, c.x - b.x)));
		if (deg > 180) {
			deg = 360 - deg;
		}
		return String.format(Locale.US, "%.1f\u00B0", deg);
	}

	public void setTriangleA(Point p) {
		points[0].set(p.x, p.y);
	}

	public void setTriangleB(Point p) {
		points[1].set(p.x, p.y);
	}

	public void setTriangleC(Point p) {
		points[2].set(p.x, p.y);
	}
}
