package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Point;

/** A distance line from the start to the end point, with one value label. */
public class DrawLineObject extends DrawObject {
	public DrawLineObject() {
		super(2, "");
	}

	@Override
	public String getType() {
		return "line";
	}

	@Override
	public String[] getPartNames() {
		return new String[] { "L" };
	}

	@Override
	protected int[][] segments() {
		return new int[][] { { 0, 1, 0 } };
	}

	public void setStartPoint(Point p) {
		points[0].set(p.x, p.y);
	}

	public void setEndPoint(Point p) {
		points[1].set(p.x, p.y);
	}
}
