package com.norribex.client.Meterbox.iLDM.EditImage;

import android.graphics.Point;

/**
 * An area: corners A (top left), B (bottom left), C (bottom right), D (top right). Labels:
 * width on A-D and B-C, length on A-B and D-C, area inside. A meter area reading
 * (width; length; area) fills all three.
 */
public class DrawAreaObject extends DrawObject {
	public DrawAreaObject() {
		super(4, "", "", "");
	}

	@Override
	public String getType() {
		return "area";
	}

	@Override
	public String[] getPartNames() {
		return new String[] { "W", "L", "S" };
	}

	@Override
	protected int[][] segments() {
		return new int[][] { { 0, 3, 0 }, { 1, 2, 0 }, { 0, 1, 1 }, { 3, 2, 1 } };
	}

	@Override
	protected int insidePart() {
		return 2;
	}

	@Override
	protected int[] readingOrder() {
		return new int[] { 0, 1, 2 };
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

	public void setAreaWidth(String s) {
		setLabel(0, s);
	}

	public void setAreaHight(String s) {
		setLabel(1, s);
	}

	public void setMarklableArea(String s) {
		setLabel(2, s);
	}
}
