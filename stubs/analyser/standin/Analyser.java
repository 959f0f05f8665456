/*
 * Stand-in for the flue-gas analyser, a device that is not rebuilt here: a TCP server on
 * 127.0.0.1 port 4000 that answers each '\r'-ended request frame the way EcomProtocol reads the
 * answers, framed and check-summed as EcomProtocol frames its requests. It prints every request.
 *
 * Run alone:  java stubs/analyser/standin/Analyser.java [name=value ...]
 * with hex numbers: serial=04D2 rf=05 setup=48 baud=06 device=20 version=31, a two-digit index for
 * its 16-bit value (03=00D2; 17 is the status word; -1 answers the index with no value), and
 * line=text for each text line.
 */
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class Analyser implements Runnable {
	public static final int PORT = 4000;
	public static final int STATUS = 0x17;
	public static final int CO_PURGE = 0x4000;

	public int serial = 0x04D2;
	public int rfChannel = 0x05;
	/** Bit 0x40: Fahrenheit, bit 0x08: low-NOx version. */
	public int setup = 0x00;
	public int baud = 0x06;
	/** Device code (10, 11, 19, 20, 21, 30, 31 are known to the app) and version, one hex digit each. */
	public int device = 0x20;
	public int version = 0x31;
	/** One 16-bit value per index; an index without one answers 8000, one set to -1 no value. */
	public final Map<Integer, Integer> values = new ConcurrentHashMap<>();
	public final List<String> lines = new CopyOnWriteArrayList<>();
	/** Every request frame received, without its '\r'. */
	public final List<String> requests = new CopyOnWriteArrayList<>();

	private ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<>();

	public static void main(String[] args) throws IOException {
		Analyser analyser = new Analyser();
		for (String arg : args)
			analyser.set(arg);
		analyser.listen();
		System.out.println("Analyser stand-in on 127.0.0.1:" + PORT);
		analyser.run();
	}

	/** Sets one piece of state from a name=value argument, numbers in hex. */
	public void set(String arg) {
		String name = arg.substring(0, arg.indexOf('='));
		String value = arg.substring(arg.indexOf('=') + 1);
		switch (name) {
			case "line": lines.add(value); return;
			case "serial": serial = Integer.parseInt(value, 16); return;
			case "rf": rfChannel = Integer.parseInt(value, 16); return;
			case "setup": setup = Integer.parseInt(value, 16); return;
			case "baud": baud = Integer.parseInt(value, 16); return;
			case "device": device = Integer.parseInt(value, 16); return;
			case "version": version = Integer.parseInt(value, 16); return;
			default: values.put(Integer.parseInt(name, 16), Integer.parseInt(value, 16));
		}
	}

	public void start() throws IOException {
		listen();
		Thread thread = new Thread(this, "analyser");
		thread.setDaemon(true);
		thread.start();
	}

	private void listen() throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", PORT));
	}

	public void stop() throws IOException {
		if (server == null)
			return;
		server.close();
		for (Socket client : clients)
			client.close();
	}

	@Override
	public void run() {
		// One connection after another, each served on its own thread: the search connects,
		// closes and connects again, and a probe may overlap the live connection.
		while (!server.isClosed()) {
			try {
				Socket client = server.accept();
				clients.add(client);
				Thread thread = new Thread(() -> serve(client), "analyser client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try (InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream()) {
			StringBuilder frame = new StringBuilder();
			int b;
			while ((b = in.read()) != -1) {
				if (b != '\r') {
					frame.append((char) b);
					continue;
				}
				String request = frame.toString();
				frame.setLength(0);
				requests.add(request);
				System.out.println("request: " + request);
				if (request.length() >= 7 && request.charAt(0) == '$')
					out.write(answer(request).getBytes(StandardCharsets.ISO_8859_1));
			}
		} catch (IOException e) {
			// the app closed the connection
		} finally {
			clients.remove(client);
		}
	}

	/** The answer to one request frame "$LLCC<parameter>SS". */
	String answer(String request) {
		String command = request.substring(3, 5);
		String parameter = request.substring(5, request.length() - 2);
		String body;
		if (command.equals("00")) {
			body = hex(serial, 4) + hex(rfChannel, 2) + hex(setup, 2) + hex(baud, 2);
		} else if (command.equals("05")) {
			int index = Integer.parseInt(parameter, 16);
			int value = index == 0x15 ? device << 8 | version : values.getOrDefault(index, 0x8000);
			body = ";" + parameter + (value < 0 ? "" : hex(value, 4)) + ";";
		} else if (command.equals("04") && parameter.equals("05")) {
			StringBuilder text = new StringBuilder(";");
			for (int i = 0; i < lines.size(); i++)
				text.append(hex(i + 1, 2)).append(lines.get(i)).append(';');
			body = text.toString();
		} else if (command.equals("10")) {
			if (parameter.equals("62"))
				System.out.println("print");
			if (parameter.equals("4000000"))
				values.put(STATUS, values.getOrDefault(STATUS, 0) | CO_PURGE);
			if (parameter.equals("4000001"))
				values.put(STATUS, values.getOrDefault(STATUS, 0) & ~CO_PURGE);
			body = ";" + parameter + ";";
		} else {
			body = ";";
		}
		String frame = "$" + hex((8 + body.length()) & 0xff, 2) + command + body;
		int checksum = 0;
		for (int i = 0; i < frame.length(); i++)
			checksum += frame.charAt(i);
		return frame + hex(checksum & 0xff, 2) + "\r";
	}

	private static String hex(int value, int digits) {
		return String.format(Locale.ROOT, "%0" + digits + "X", value & 0xffff);
	}
}
