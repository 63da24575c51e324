package com.norribex.multimeter;

import com.norribex.protocol.FunMark;
import com.norribex.protocol.MeterAllDataShow;
import com.norribex.protocol.MeterProtocol1;
import com.norribex.protocol.UnitMark;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Parser of the multimeter's own frames.
 *
 * <pre>
 *   AB LEN PAYLOAD CHK
 *
 *   AB   start byte
 *   LEN  length of the whole frame, AB to CHK
 *   CHK  sum of all bytes before it, low 8 bits
 * </pre>
 *
 * The payload is read as what the screen last asked for (setMeterLogType); while a download runs
 * the meter is locked (B0 9A 00 B1) and sends only replies.
 * <pre>
 *   None (live reading), Measure (each stored measurement, one frame each after B0 9C 00 B1):
 *       FLAGS MODE1 V1[4] DP1 MODE2 V2[4] DP2      (LEN 16)
 *       FLAGS bit0 HOLD, bit1 display 1 OL, bit2 display 2 OL; MODE see MODES (0 = display off);
 *       V signed 32-bit count, big-endian; value = V / 10^DP
 *   Measure_Length (reply to B0 9D 00 B1): N[2]  number of stored measurements (LEN 5)
 *   Log_Info (reply to B0 95 00 B1): COUNT, then COUNT x (INDEX LEN[2])  records and their number
 *       of values (LEN 4 + 3*COUNT)
 *   Log_Start (reply to B0 96 nn B1): INDEX TOTAL[2] MODE YY MO DD hh mm ss  record nn: number of
 *       values, mode, start time (year - 2000) (LEN 13); a record past the last has TOTAL 0
 *   Log_Value (reply to F3 00 nn F4): PAGE K, then K x (V[4] DP)  values of page nn in the
 *       record's mode (LEN 5 + 5*K); a page past the end has K 0
 * </pre>
 * Example: AB 10 00 01 00 00 04 D2 02 00 00 00 00 00 00 94 is DC 12.34 V. Frames may be split
 * over notifications or several may come in one. Remote keys are B0 cc 00 B1 (see getCmdList).
 */
public class MultimeterUserClass {
	public static final int START = 0xAB;
	public static final int VALUE_BYTES = 5;

	/** Function and unit of each MODE code. */
	public static final Object[][] MODES = { { FunMark.NONE, UnitMark.NONE }, { FunMark.DC, UnitMark.V },
			{ FunMark.DC, UnitMark.mV }, { FunMark.AC, UnitMark.V }, { FunMark.AC, UnitMark.mV },
			{ FunMark.DC, UnitMark.uA }, { FunMark.DC, UnitMark.mA }, { FunMark.DC, UnitMark.A },
			{ FunMark.AC, UnitMark.uA }, { FunMark.AC, UnitMark.mA }, { FunMark.AC, UnitMark.A },
			{ FunMark.RES, UnitMark.OHM }, { FunMark.RES, UnitMark.KOHM }, { FunMark.RES, UnitMark.MOHM },
			{ FunMark.CAP, UnitMark.nF }, { FunMark.CAP, UnitMark.uF }, { FunMark.TEMP, UnitMark.DEG_C },
			{ FunMark.TEMP, UnitMark.DEG_F }, { FunMark.FREQ, UnitMark.Hz }, { FunMark.DIODE, UnitMark.V },
			{ FunMark.CONT, UnitMark.OHM }, { FunMark.DUTY, UnitMark.PERCENT } };

	private static final String[] KEYS = { "SELECT", "RANGE", "HOLD", "REL", "MAX/MIN", "LIGHT" };

	private final MultimeterType meterType;
	private MultimeterDataCallback callback;
	private volatile MultimeterLogType logType = MultimeterLogType.None;
	private String dateTime = "";
	private int functionType;
	private final List<MultimeterCMDObj> cmdList = new ArrayList<MultimeterCMDObj>();
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public MultimeterUserClass(MultimeterType type) {
		meterType = type;
		if (type.hasKeys()) {
			for (int i = 0; i < KEYS.length; i++) {
				cmdList.add(new MultimeterCMDObj(KEYS[i], new byte[] { (byte) 0xb0, (byte) (0x81 + i), 0, (byte) 0xb1 }));
			}
		}
	}

	public void setMultimeterDataCallback(MultimeterDataCallback callback) {
		this.callback = callback;
	}

	public MultimeterType getMeterType() {
		return meterType;
	}

	public List<MultimeterCMDObj> getCmdList() {
		return cmdList;
	}

	public void setMeterLogType(MultimeterLogType type) {
		logType = type;
	}

	/** Start time of the record whose pages follow. */
	public void setDateTime(String dateTime) {
		this.dateTime = dateTime;
	}

	/** Mode code of the record whose pages follow. */
	public void setFunctionType(int functionType) {
		this.functionType = functionType;
	}

	public void AddMeterBuffer(byte[] bytes) {
		if (bytes == null) {
			return;
		}
		buffer.write(bytes, 0, bytes.length);
		byte[] b = buffer.toByteArray();
		int pos = 0;
		while (pos < b.length) {
			if ((b[pos] & 0xff) != START) {
				pos++;
				continue;
			}
			if (b.length - pos < 2) {
				break;
			}
			int len = b[pos + 1] & 0xff;
			if (len < 3) {
				pos++;
				continue;
			}
			if (b.length - pos < len) {
				break;
			}
			int sum = 0;
			for (int i = pos; i < pos + len - 1; i++) {
				sum += b[i] & 0xff;
			}
			if ((sum & 0xff) == (b[pos + len - 1] & 0xff)) {
				decode(b, pos + 2, len - 3);
				pos += len;
			} else {
				pos++;
			}
		}
		buffer.reset();
		buffer.write(b, pos, b.length - pos);
	}

	private void decode(byte[] b, int p, int n) {
		List<MultimeterBaseObj> out = new ArrayList<MultimeterBaseObj>();
		switch (logType) {
		case None:
		case Measure:
			if (n < 13) {
				return;
			}
			int flags = b[p];
			MeterAllDataShow d1 = reading(b[p + 1], (flags & 2) != 0, b, p + 2);
			MeterAllDataShow d2 = reading(b[p + 7], (flags & 4) != 0, b, p + 8);
			if (logType == MultimeterLogType.Measure) {
				out.add(new Meter9989MeasureObj(d1, d2));
			} else {
				out.add(new MultimeterBaseObj((flags & 1) != 0, d1, d2));
			}
			break;
		case Measure_Length:
			out.add(new Meter9989MeasureLenghObj(u16(b, p)));
			break;
		case Log_Info:
			int count = b[p] & 0xff;
			for (int i = 0; i < count && 3 * i + 3 < n; i++) {
				int e = p + 1 + 3 * i;
				out.add(new Meter9989LogInfoObj(b[e] & 0xff, u16(b, e + 1), count));
			}
			break;
		case Log_Start:
			String time = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", 2000 + (b[p + 4] & 0xff),
					b[p + 5], b[p + 6], b[p + 7], b[p + 8], b[p + 9]);
			out.add(new Meter9989LogStartObj(u16(b, p + 1), b[p + 3] & 0xff, time));
			break;
		case Log_Value:
			Meter9989LogValueObj page = new Meter9989LogValueObj();
			int k = b[p + 1] & 0xff;
			for (int i = 0; i < k; i++) {
				MeterAllDataShow v = reading((byte) functionType, false, b, p + 2 + VALUE_BYTES * i);
				page.getValueObjs().add(new Meter9989LogSingleValueObj(v));
			}
			out.add(page);
			break;
		}
		if (callback != null) {
			for (MultimeterBaseObj obj : out) {
				callback.onChangeMeterData(obj);
			}
		}
	}

	/** Value V[4] DP at p in the given mode; null for mode 0 (display off). */
	private static MeterAllDataShow reading(byte mode, boolean ol, byte[] b, int p) {
		if (mode == 0) {
			return null;
		}
		Object[] m = MeterProtocol1.mark(MODES, mode);
		int counts = ((b[p] & 0xff) << 24) | ((b[p + 1] & 0xff) << 16) | ((b[p + 2] & 0xff) << 8) | (b[p + 3] & 0xff);
		return new MeterAllDataShow((FunMark) m[0], (UnitMark) m[1], ol, counts, b[p + 4]);
	}

	private static int u16(byte[] b, int p) {
		return ((b[p] & 0xff) << 8) | (b[p + 1] & 0xff);
	}
}
