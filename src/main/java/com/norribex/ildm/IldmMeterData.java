package com.norribex.ildm;

import java.util.Locale;

/**
 * Decodes one complete frame of the laser distance meter into an IldmDataObj.
 *
 * Meter frame (meter to app, one per reading, 23 bytes):
 * <pre>
 * 0      0xD5        start
 * 1      LEN         number of bytes from SEQ to line 4 = 19 (0x13)
 * 2      SEQ         reading counter, +1 for every new measurement (wraps at 255)
 * 3      MODE        1 distance, 2 area, 3 volume
 * 4      UNIT        0 m, 1 ft, 2 in
 * 5-8    line 1      signed 32-bit big-endian, value x 1000 in the unit
 * 9-12   line 2      (lines 1-3: lengths, e.g. width, length, height)
 * 13-16  line 3
 * 17-20  line 4      main result: distance, area (unit squared) or volume (unit cubed)
 * 21     CS          XOR of bytes 1..20
 * 22     0x0D        end
 * </pre>
 * A line of 0xFFFFFFFF carries no value and is shown as "----".
 * Example: D5 13 07 01 00 FFFFFFFF FFFFFFFF FFFFFFFF 000004D2 C3 0D is a distance of 1.234 m.
 * App to meter: D5 F0 E1 0D asks the meter to measure.
 */
public class IldmMeterData {
	public static final int FRAME_LEN = 23;
	private static final String[] UNITS = { "m", "ft", "in" };
	private static IldmMeterData instance;
	private IldmMeterDataCallback callback;

	public interface IldmMeterDataCallback {
		void onMeterData(IldmDataObj dataObj);
	}

	public static synchronized IldmMeterData getInstance() {
		if (instance == null) {
			instance = new IldmMeterData();
		}
		return instance;
	}

	public void setOnDataCallback(IldmMeterDataCallback callback) {
		this.callback = callback;
	}

	/** Parses a frame; a frame with a wrong length, end or checksum is dropped. */
	public void loadData(byte[] b) {
		IldmDataObj obj = decode(b);
		if (obj != null && callback != null) {
			callback.onMeterData(obj);
		}
	}

	public static IldmDataObj decode(byte[] b) {
		if (b == null || b.length != FRAME_LEN || (b[0] & 0xff) != 0xD5
				|| b[1] != FRAME_LEN - 4 || b[FRAME_LEN - 1] != 0x0D) {
			return null;
		}
		int cs = 0;
		for (int i = 1; i < FRAME_LEN - 2; i++) {
			cs ^= b[i];
		}
		if ((cs & 0xff) != (b[FRAME_LEN - 2] & 0xff)) {
			return null;
		}
		int mode = b[3] & 0xff, unitIdx = b[4] & 0xff;
		String unit = unitIdx < UNITS.length ? UNITS[unitIdx] : "";
		Double[] values = new Double[4];
		String[] lines = new String[4];
		for (int i = 0; i < 4; i++) {
			int p = 5 + i * 4;
			int raw = ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16)
					| ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
			if (raw == 0xFFFFFFFF) {
				lines[i] = "----";
				continue;
			}
			values[i] = raw / 1000.0;
			String u = unit;
			if (i == 3 && mode == 2) {
				u += "\u00B2";
			} else if (i == 3 && mode == 3) {
				u += "\u00B3";
			}
			lines[i] = String.format(Locale.US, "%.3f%s", values[i], u);
		}
		return new IldmDataObj(b[2] & 0xff, mode, unitIdx, values, lines);
	}
}
