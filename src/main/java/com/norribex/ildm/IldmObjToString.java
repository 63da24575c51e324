package com.norribex.ildm;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.norribex.client.Meterbox.iLDM.EditImage.DrawAngleObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawAreaObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawLineObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawObject;
import com.norribex.client.Meterbox.iLDM.EditImage.DrawVolumeObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * The saved text form of a page.
 * Shapes: one per entry, entries joined by '#':
 * {@code type|lock|x,y;x,y;...|label,label,...} with type line, angle, area or volume, lock 0 or 1
 * and each label URL-encoded (UTF-8), e.g. {@code line|0|10,20;30,40|1.234m}.
 * Meter buttons: the button texts URL-encoded and joined by ','.
 */
public class IldmObjToString {

	public static String ObjectToStr(List<DrawObject> objects) {
		StringBuilder sb = new StringBuilder();
		if (objects == null) {
			return "";
		}
		for (DrawObject obj : objects) {
			if (sb.length() > 0) {
				sb.append('#');
			}
			sb.append(obj.getType()).append('|').append(obj.getLock() ? 1 : 0).append('|');
			for (int i = 0; i < obj.getPoints().length; i++) {
				sb.append(i > 0 ? ";" : "").append(obj.getPoints()[i].x).append(',').append(obj.getPoints()[i].y);
			}
			sb.append('|').append(join(obj.getLabels()));
		}
		return sb.toString();
	}

	public static List<DrawObject> StrToObject(String str) {
		List<DrawObject> list = new ArrayList<>();
		if (str == null || str.length() == 0) {
			return list;
		}
		for (String entry : str.split("#")) {
			String[] f = entry.split("\\|", -1);
			DrawObject obj;
			if (f[0].equals("line")) {
				obj = new DrawLineObject();
			} else if (f[0].equals("angle")) {
				obj = new DrawAngleObject();
			} else if (f[0].equals("area")) {
				obj = new DrawAreaObject();
			} else if (f[0].equals("volume")) {
				obj = new DrawVolumeObject();
			} else {
				continue;
			}
			obj.setLock(f[1].equals("1"));
			String[] pts = f[2].split(";");
			for (int i = 0; i < pts.length && i < obj.getPoints().length; i++) {
				String[] xy = pts[i].split(",");
				obj.getPoints()[i].set(Integer.parseInt(xy[0]), Integer.parseInt(xy[1]));
			}
			String[] labels = split(f[3]);
			for (int i = 0; i < labels.length && i < obj.getLabels().length; i++) {
				obj.setLabel(i, labels[i]);
			}
			list.add(obj);
		}
		return list;
	}

	/** Texts of the meter buttons in the strip, or null when it holds none. */
	public static String MeterLayoutToString(LinearLayout layout) {
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			View v = layout.getChildAt(i);
			if (v instanceof Button) {
				texts.add(((Button) v).getText().toString());
			}
		}
		return texts.isEmpty() ? null : join(texts.toArray(new String[0]));
	}

	public static String[] StingToButton(String str) {
		if (str == null || str.length() == 0) {
			return new String[0];
		}
		return split(str);
	}

	private static String join(String[] parts) {
		StringBuilder sb = new StringBuilder();
		try {
			for (int i = 0; i < parts.length; i++) {
				sb.append(i > 0 ? "," : "").append(URLEncoder.encode(parts[i], "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return sb.toString();
	}

	private static String[] split(String str) {
		String[] parts = str.split(",", -1);
		try {
			for (int i = 0; i < parts.length; i++) {
				parts[i] = URLDecoder.decode(parts[i], "UTF-8");
			}
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
		return parts;
	}
}
