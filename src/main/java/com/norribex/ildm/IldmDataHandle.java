package com.norribex.ildm;

import java.io.ByteArrayOutputStream;

/**
 * Joins Bluetooth notification fragments into whole meter frames (see IldmMeterData): a frame
 * starts with 0xD5, its second byte tells the length (LEN + 4 bytes in all) and it ends with
 * 0x0D. Bytes before a start byte, or a start byte whose frame does not end with 0x0D, are
 * skipped.
 */
public class IldmDataHandle {
	private static IldmDataHandle instance;
	private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private IldmDataCallback callback;

	public interface IldmDataCallback {
		void onCompleteBytes(byte[] bytes);
	}

	public static synchronized IldmDataHandle getInstance() {
		if (instance == null) {
			instance = new IldmDataHandle();
		}
		return instance;
	}

	public void setOnIldmDataCallback(IldmDataCallback callback) {
		this.callback = callback;
	}

	public synchronized void AddBytes(byte[] bytes) {
		if (bytes == null) {
			return;
		}
		buffer.write(bytes, 0, bytes.length);
		byte[] data = buffer.toByteArray();
		int pos = 0;
		while (pos < data.length) {
			if ((data[pos] & 0xff) != 0xD5) {
				pos++;
				continue;
			}
			if (pos + 1 >= data.length) {
				break;
			}
			int total = (data[pos + 1] & 0xff) + 4;
			if (pos + total > data.length) {
				break;
			}
			if (data[pos + total - 1] != 0x0D) {
				pos++;
				continue;
			}
			byte[] frame = new byte[total];
			System.arraycopy(data, pos, frame, 0, total);
			pos += total;
			if (callback != null) {
				callback.onCompleteBytes(frame);
			}
		}
		buffer.reset();
		buffer.write(data, pos, data.length - pos);
	}
}
