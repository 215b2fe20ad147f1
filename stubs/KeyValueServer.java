// Stand-in for the key/value node that GenericNode talks to: java stubs/KeyValueServer.java PORT

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.TreeMap;

/**
 * Serves one text command per connection (put, get, del, store or exit) against an in-memory
 * sorted map, answers with one line, and stops on exit.
 */
public class KeyValueServer {

	public static void main(String[] args) throws Exception {
		Map<String, String> pairs = new TreeMap<>();
		ServerSocket server = new ServerSocket(Integer.valueOf(args[0]));
		System.out.println("listening on " + args[0]);
		while (true) {
			try (Socket connection = server.accept()) {
				BufferedReader channelIn = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				PrintStream channelOut = new PrintStream(connection.getOutputStream());
				String[] words = String.valueOf(channelIn.readLine()).split(" ", 3);
				String answer = "";
				switch (words[0]) {
					case "put":
						pairs.put(words[1], words[2]);
						answer = "put " + words[1];
						break;
					case "get":
						answer = pairs.getOrDefault(words[1], "none");
						break;
					case "del":
						pairs.remove(words[1]);
						answer = "deleted " + words[1];
						break;
					case "store":
						for (Map.Entry<String, String> pair : pairs.entrySet()) {
							answer += pair.getKey() + "=" + pair.getValue() + ",";
						}
						break;
					case "exit":
						channelOut.println("bye");
						return;
					default:
						answer = "unknown command";
				}
				channelOut.println(answer);
			}
		}
	}

}
