package com.norribex.multimeter;

/**
 * One remote key of the meter: its label and the bytes that press it.
 */
public class MultimeterCMDObj {
	private final String cmdName;
	private final byte[] cmd;

	public MultimeterCMDObj(String cmdName, byte[] cmd) {
		this.cmdName = cmdName;
		this.cmd = cmd;
	}

	public String getCmdName() {
		return cmdName;
	}

	public byte[] getCmd() {
		return cmd;
	}
}
