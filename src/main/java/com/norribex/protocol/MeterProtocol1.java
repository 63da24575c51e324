package com.norribex.protocol;

import com.norribex.multimeter.MultimeterType;

import java.io.ByteArrayOutputStream;

/**
 * Parser of the newer meters' frames (protocol version 1).
 *
 * <pre>
 *   AA 01 N [FUN UNIT FLAG V3 V2 V1 V0 DP] x N CHK      length 4 + 8*N bytes
 *
 *   AA      start byte
 *   01      protocol version
 *   N       number of readings (1 = main display, 2 = main and sub display)
 *   FUN     function, ordinal of FunMark (1 DC, 2 AC, 3 RES, 4 CAP, 5 TEMP, ...)
 *   UNIT    unit, ordinal of UnitMark (1 V, 2 mV, 3 uA, 4 mA, 5 A, 6 Ω, 7 KΩ, 8 MΩ, 9 nF, 10 uF,
 *           11 °C, 12 °F, 13 Hz, 14 %)
 *   FLAG    bit 0 set: overload, the meter shows OL
 *   V3..V0  signed 32-bit count, big-endian; value = count / 10^DP
 *   CHK     sum of all bytes before it, low 8 bits
 * </pre>
 *
 * Example: AA 01 01 01 01 00 00 00 04 D2 02 86 is DC 12.34 V. A notification may hold part of a
 * frame or several frames. Bytes that do not begin with AA 01 (the multimeter's own frames, or
 * another version) are handed on unchanged through onChangeOtherVersionData.
 */
public class MeterProtocol1 {
	public static final int START = 0xAA;
	public static final int VERSION = 1;

	private final MultimeterType meterType;
	private MeterDataCallback dataCallback;
	private MeterErrInfo errCallback;
	private final MeterLogType logType = MeterLogType.None;
	private int functionType = -1;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	public MeterProtocol1(MultimeterType type) {
		meterType = type;
	}

	public void setMultimeterDataCallback(MeterDataCallback callback) {
		dataCallback = callback;
	}

	public void setMultimeterErrCallback(MeterErrInfo callback) {
		errCallback = callback;
	}

	public MultimeterType getMeterType() {
		return meterType;
	}

	/** This parser handles no downloads: always None. */
	public MeterLogType getMeterLogType() {
		return logType;
	}

	/** FunMark ordinal of the first reading of the last frame, -1 before any. */
	public int getFunctionType() {
		return functionType;
	}

	public void AddMeterBuffer(byte[] bytes) {
		if (bytes == null || bytes.length == 0) {
			return;
		}
		if (buffer.size() == 0 && (bytes[0] & 0xff) != START) {
			handOn(0, bytes);
			return;
		}
		buffer.write(bytes, 0, bytes.length);
		byte[] b = buffer.toByteArray();
		int pos = 0;
		while (b.length - pos >= 3) {
			if ((b[pos] & 0xff) != START || b[pos + 1] != VERSION) {
				int ver = (b[pos] & 0xff) == START ? b[pos + 1] & 0xff : 0;
				handOn(ver, copy(b, pos, b.length - pos));
				pos = b.length;
				break;
			}
			int len = 4 + 8 * (b[pos + 2] & 0xff);
			if (b.length - pos < len) {
				break;
			}
			parse(b, pos, len);
			pos += len;
		}
		buffer.reset();
		buffer.write(b, pos, b.length - pos);
	}

	private void parse(byte[] b, int start, int len) {
		int sum = 0;
		for (int i = start; i < start + len - 1; i++) {
			sum += b[i] & 0xff;
		}
		if ((sum & 0xff) != (b[start + len - 1] & 0xff)) {
			if (errCallback != null) {
				errCallback.onMeterErrInfo(MeterErrEnum.CheckSum, "checksum");
			}
			return;
		}
		MeterBaseObj obj = new MeterBaseObj();
		for (int p = start + 3; p < start + len - 1; p += 8) {
			int counts = ((b[p + 3] & 0xff) << 24) | ((b[p + 4] & 0xff) << 16) | ((b[p + 5] & 0xff) << 8)
					| (b[p + 6] & 0xff);
			obj.getMeterDatalist().add(new MeterAllDataShow(mark(FunMark.values(), b[p]), mark(UnitMark.values(), b[p + 1]),
					(b[p + 2] & 1) != 0, counts, b[p + 7]));
		}
		if (obj.getDataCount() > 0) {
			functionType = obj.getMeterDatalist().get(0).getFunMark().ordinal();
		}
		if (dataCallback != null) {
			dataCallback.onChangeMeterData(obj);
		}
	}

	/** The mark with this ordinal; an unknown code gives the first (empty) mark. */
	public static <T> T mark(T[] values, byte code) {
		int i = code & 0xff;
		return i < values.length ? values[i] : values[0];
	}

	private void handOn(int ver, byte[] bytes) {
		if (dataCallback != null) {
			dataCallback.onChangeOtherVersionData(ver, VERSION, bytes);
		}
	}

	private static byte[] copy(byte[] b, int from, int n) {
		byte[] out = new byte[n];
		System.arraycopy(b, from, out, 0, n);
		return out;
	}
}
