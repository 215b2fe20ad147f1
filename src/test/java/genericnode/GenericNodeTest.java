/*
 * Runs GenericNode's main end to end against a real socket server: before each test the stub
 * key/value server starts as a separate JVM on a fixed port, and after each test it is killed.
 * Each test calls main with standard output captured and compares the printed text, so stored
 * pairs never carry over between tests.
 */
package genericnode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class GenericNodeTest {

	private final static String PORT = "40123";

	private Process node;

	@Before
	public void startNode() throws Exception {
		node = new ProcessBuilder("java", "stubs/KeyValueServer.java", PORT).start();
		// Blocking on the server's first printed line makes sure the port is bound before any test
		// connects.
		new BufferedReader(new InputStreamReader(node.getInputStream())).readLine();
	}

	@After
	public void stopNode() throws Exception {
		node.destroy();
		node.waitFor();
	}

	/**
	 * Builds arguments such as "x localhost 40123 put a 1" by splitting on spaces, and restores
	 * System.out even when main throws.
	 */
	private String run(String port, String command) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			GenericNode.main(("x localhost " + port + " " + command).split(" "));
		} finally {
			System.setOut(out);
		}
		return printed.toString();
	}

	@Test
	public void putGetDelAndUnknown() throws Exception {
		assertEquals("put a\n", run(PORT, "put a 1"));
		assertEquals("1\n", run(PORT, "get a"));
		assertEquals("deleted a\n", run(PORT, "del a"));
		assertEquals("none\n", run(PORT, "get a"));
		assertEquals("unknown command\n", run(PORT, "list"));
	}

	@Test
	public void storeListsOnePairALine() throws Exception {
		// With nothing stored, store prints only a newline.
		assertEquals("\n", run(PORT, "store"));
		run(PORT, "put a 1");
		run(PORT, "put b 2");
		assertEquals("a=1\nb=2\n", run(PORT, "store"));
	}

	@Test
	public void exitStopsNode() throws Exception {
		assertEquals("bye\n", run(PORT, "exit"));
		// The server returns from main after answering exit, so its process ends on its own.
		assertTrue(node.waitFor(10, TimeUnit.SECONDS));
	}

	@Test
	public void silentNodeTimesOut() throws Exception {
		// Port 0 binds a free port that nothing ever accepts or answers on, so the client gets no
		// reply.
		try (ServerSocket silent = new ServerSocket(0)) {
			assertEquals("Time out, No response\n", run("" + silent.getLocalPort(), "get a"));
		}
	}

}
