/*
 * Checks the framing of home-automation commands in both directions. frame builds a command
 * through IOTCHomeAutomationCtrl.makeCmdData, and parse feeds raw bytes to parseRDTRecvData; each
 * is given the version the device has reported. OLD is a device that has not reported a version
 * yet, and NEW is one at 1.1.0, where the length field grows from one byte to two. The tests pin
 * the byte layout, the typed reply each parse yields and which malformed frames are refused.
 */
package com.tutk.smarthome;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_2_DevClassCode;
import com.tutk.smarthome.cmdtype.SHACMDRESULT_4_Cmd_3_ProdName;
import com.tutk.smarthome.dev.CMDType;
import com.tutk.smarthome.dev.ClassCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The frame rules: 'IOTC' | LEN | STAGE | OP | BODY | 'GC'. */
@RunWith(RobolectricTestRunner.class)
public class IOTCHomeAutomationCtrlTest {

	/**
	 * A null version means none has been reported yet; {1,1,0} is the first version that gets a
	 * two-byte length.
	 */
	private static final char[] OLD = null, NEW = { 1, 1, 0 };

	private static byte[] frame(char[] devVer, int op, int stage, byte... body) {
		// The body length is passed separately from the body, and op and stage are narrowed to the
		// short and byte that makeCmdData takes.
		return IOTCHomeAutomationCtrl.makeCmdData(devVer, (short) op, (byte) stage, body.length, body).clone();
	}

	private static IOTCHomeAutomationCtrl.SHACMDRESULTALL parse(char[] devVer, byte[] frame, boolean ok) {
		// SHACMDRESULTALL is an inner class, so creating it needs an outer controller instance;
		// the parser fills its data field and returns whether the frame was accepted.
		IOTCHomeAutomationCtrl.SHACMDRESULTALL out = new IOTCHomeAutomationCtrl().new SHACMDRESULTALL();
		assertEquals(ok, IOTCHomeAutomationCtrl.parseRDTRecvData(devVer, frame.length, frame, out));
		return out;
	}

	@Test
	public void lengthIsOneByteUntilTheDeviceReportsVersionOneOneThenTwoBytesButNotForCommand29() {
		// With no version, LEN is one byte: 5 = stage (1) + op (2, written little-endian as 2,0) +
		// body (2). Only the first 12 bytes are compared.
		assertArrayEquals(new byte[] { 'I', 'O', 'T', 'C', 5, 3, 2, 0, (byte) 0xFF, 0, 'G', 'C' },
				java.util.Arrays.copyOf(frame(OLD, 2, 3, (byte) 0xFF, (byte) 0), 12));
		// At 1.1.0 the same command takes 13 bytes: LEN becomes 5,0, the stage moves to index 6
		// and 'G' moves to index 11.
		byte[] wide = frame(NEW, 2, 3, (byte) 0xFF, (byte) 0);
		assertEquals(5, wide[4]);
		assertEquals(0, wide[5]);
		assertEquals(3, wide[6]);
		assertEquals('G', wide[11]);
		// Command 29 has an empty body and keeps the one-byte length 3 (stage + op) even at 1.1.0,
		// so its stage sits at index 5.
		assertEquals(3, frame(NEW, 29, 5)[4]);
		assertEquals(5, frame(NEW, 29, 5)[5]);
	}

	@Test
	public void aReplyIsReadWithTheLengthWidthOfTheVersion() {
		// The body bytes 0xF4,0 are read as a little-endian class code, and the test expects it to
		// map to TUTKGateway.
		SHACMDRESULT_4_Cmd_2_DevClassCode code = (SHACMDRESULT_4_Cmd_2_DevClassCode) parse(OLD,
				new byte[] { 'I', 'O', 'T', 'C', 5, 3, 2, 0, (byte) 0xF4, 0, 'G', 'C' }, true).data;
		assertEquals(ClassCode.TUTKGateway, code._2_usDevClassCode);
		assertEquals(CMDType.TYPE_2_REPORT_DEVICE_CLASS, code.operation);

		// Parsed as 1.1.0, the length 5,0 takes two bytes. Stage 5 and op 3 follow, and 'G','W'
		// form the product name.
		SHACMDRESULT_4_Cmd_3_ProdName name = (SHACMDRESULT_4_Cmd_3_ProdName) parse(NEW,
				new byte[] { 'I', 'O', 'T', 'C', 5, 0, 5, 3, 0, 'G', 'W', 'G', 'C' }, true).data;
		assertEquals("GW", new String(name._3_prod_name.pName));
	}

	@Test
	public void aFrameWithABadMarkerAWrongLengthOrAnUnknownOperationIsRejected() {
		parse(OLD, new byte[] { 'I', 'O', 'X', 'C', 5, 3, 2, 0, (byte) 0xF4, 0, 'G', 'C' }, false);
		// LEN 6 does not match the 5 bytes that follow it.
		parse(OLD, new byte[] { 'I', 'O', 'T', 'C', 6, 3, 2, 0, (byte) 0xF4, 0, 'G', 'C' }, false);
		parse(OLD, new byte[] { 'I', 'O', 'T', 'C', 5, 5, 99, 0, 1, 0, 'G', 'C' }, false);
		// Op 99 is refused because no CMDType maps to it. An unknown class code still maps to a
		// ClassCode, so a body value alone does not cause a rejection.
		assertTrue(CMDType.map(99) == null);
		assertFalse(ClassCode.map(0x1234) == null);
	}
}
