package de.norneria;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.norneria.EcomProtocol.Data;
import de.norneria.EcomProtocol.DeviceSetup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Analyser;

@RunWith(RobolectricTestRunner.class)
public class EcomProtocolTest {
	private final Analyser analyser = new Analyser();
	private EcomProtocol ep;

	@Before
	public void connect() throws Exception {
		analyser.start();
		ep = new EcomProtocol("127.0.0.1", App.context());
		assertTrue(ep.isConnected());
	}

	@After
	public void stop() throws Exception {
		ep.Disconnect();
		analyser.stop();
	}

	@Test
	public void requestFramesCarryLengthCommandParameterAndChecksum() {
		analyser.set("0B=0640");
		ep.SendcommandGetAnswer("00", "");
		assertEquals("$1005;0B0640;9C", ep.SendcommandGetAnswer("05", "0B"));
		// A frame reads as $, length, command, parameter and checksum. $0A050B6C is length 0A,
		// command 05, parameter 0B and checksum 6C.
		assertEquals("[$0800EC, $0A050B6C]", analyser.requests.toString());
	}

	@Test
	public void commaValueScalesByDecimalsAndMarksUnavailable() {
		// The raw 215 is divided by ten once per decimal: deci 2 gives 2.15 and deci 4 gives
		// 0.0215.
		String[] expected = { "215", "21.5", "2.15", "0.215", "0.0215" };
		for (int deci = 0; deci <= 4; deci++)
			assertEquals(expected[deci], EcomProtocol.GetCommaValue(new Data(3, 215, true, (byte) deci, "", "", 0)));
		assertEquals("-0.5", EcomProtocol.GetCommaValue(new Data(9, -5, true, (byte) 1, "", "", 0)));
		// 32768 and -32768 mean no value and show as ---.
		assertEquals("---", EcomProtocol.GetCommaValue(new Data(3, 32768, true, (byte) 1, "", "", 0)));
		assertEquals("---", EcomProtocol.GetCommaValue(new Data(9, -32768, true, (byte) 1, "", "", 0)));
	}

	@Test
	public void valueIsSignedOnlyInItsIndexRanges() {
		// Each signed index sits at an edge of a signed range, and each unsigned one just outside
		// it. FFFE reads as -2 inside a range and as 65534 outside.
		String[] signed = { "00", "02", "09", "0C", "33", "38", "C8", "D8" };
		String[] unsigned = { "03", "08", "0D", "32", "39", "C7", "D9" };
		for (String index : signed) {
			analyser.set(index + "=FFFE");
			assertEquals(index, -2, ep.GetValue(index).Value.intValue());
		}
		for (String index : unsigned) {
			analyser.set(index + "=FFFE");
			assertEquals(index, 65534, ep.GetValue(index).Value.intValue());
		}
		// 0A is signed, so 8000 reads as -32768, the no-value mark. 04 was never set and also
		// shows ---.
		analyser.set("0A=8000");
		assertEquals("---", EcomProtocol.GetCommaValue(ep.GetValue("0A")));
		assertEquals("---", EcomProtocol.GetCommaValue(ep.GetValue("04")));
	}

	@Test
	public void deltaTIsGasMinusAirTemperature() {
		analyser.set("0B=0640");
		analyser.set("0A=FFF6");
		// 0640 is 1600 and FFF6 is -10, so Delta T is 1610, shown as 161.0 °C.
		Data deltaT = ep.GetValue("FF");
		assertEquals("Delta T 161.0 °C", deltaT.Name + " " + EcomProtocol.GetCommaValue(deltaT) + " " + deltaT.Unit);
		analyser.values.remove(0x0A);
		assertEquals("---", EcomProtocol.GetCommaValue(ep.GetValue("FF")));
	}

	@Test
	public void setupReadsFieldsAndBits() {
		for (String arg : new String[] { "serial=ABCD", "rf=0C", "setup=48", "baud=07", "C4=0300" })
			analyser.set(arg);
		DeviceSetup setup = ep.GetSetup();
		assertEquals(0xABCD, setup.Serialnumber());
		assertEquals(12, setup.RFChannel());
		assertEquals(0x48, setup.Setup());
		assertEquals(7, setup.Baudrate());
		assertEquals(3, setup.Unit());
		assertEquals("11", "" + setup.Fahrenheit() + setup.LowNoxVersion());
		// setup=40 sets only Fahrenheit and setup=08 only low NOx, so 48 sets both.
		analyser.set("setup=40");
		setup = ep.GetSetup();
		assertEquals("10", "" + setup.Fahrenheit() + setup.LowNoxVersion());
		analyser.set("setup=08");
		setup = ep.GetSetup();
		assertEquals("01", "" + setup.Fahrenheit() + setup.LowNoxVersion());
		analyser.set("rf=85");
		analyser.set("baud=C0");
		setup = ep.GetSetup();
		// 85 and C0 have the top bit set, so the results are masked with 0xff before comparing.
		assertEquals(0x85, setup.RFChannel() & 0xff);
		assertEquals(0xC0, setup.Baudrate() & 0xff);
	}

	@Test
	public void lineReadsKeepWhatArrivedBehindTheFirstLine() throws Exception {
		analyser.set("0B=0640");
		EcomConnection ec = new EcomConnection("127.0.0.1");
		ec.Send("$0800EC\r$0A050B6C\r");
		// Both requests go out at once, and the pause lets both answers arrive. The second
		// ReceiveToEndline must return what was buffered behind the first line.
		Thread.sleep(300);
		assertEquals("$120004D2050006EC", ec.ReceiveToEndline());
		assertEquals("$1005;0B0640;9C", ec.ReceiveToEndline());
		ec.Disconnect();
	}

	@Test
	public void deviceIdNamesEachDeviceCode() {
		String[][] devices = { { "10", "J2K USB Interface" }, { "11", "ecom-J2KNpro" }, { "19", "ecom-J2KNpro" },
				{ "20", "ecom EN2" }, { "21", "ecom D" }, { "30", "ecom B" }, { "31", "ecom CL" }, { "40", "ecom" } };
		// Version 2A shows as V2.10, its high and low nibble. GetSetup runs before each
		// GetDeviceId.
		analyser.set("version=2A");
		for (String[] device : devices) {
			analyser.set("device=" + device[0]);
			ep.GetSetup();
			EcomProtocol.DeviceID id = ep.GetDeviceId();
			assertEquals(device[1] + " V2.10", id.DeviceId + " V" + id.HighVersion + "." + id.LowVersion);
		}
	}
}
