/*
 * Stands in for the presenter's socket.io server, which can't be had here. It prints each
 * "question" and quiz "result" that the app sends, and each time a line is entered it reads the
 * section file again and pushes it to every connected listener as the "section" event.
 *
 * Usage: PresenterServer <section.json> [port, 3000 by default]
 */

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.Transport;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.List;
import java.util.Map;

public class PresenterServer {
    public static void main(String[] args) throws Exception {
        File sectionFile = new File(args[0]);
        Configuration config = new Configuration();
        config.setHostname("localhost");
        // No upgrade to websocket: the app's client and this server now and then lose a packet or
        // the connection while upgrading.
        config.setTransports(Transport.POLLING);
        config.setPort(args.length > 1 ? Integer.parseInt(args[1]) : 3000);
        SocketIOServer server = new SocketIOServer(config);
        server.addEventListener("question", Map.class, (client, data, ack) ->
                System.out.println(data.get("name") + " asks: " + data.get("question")));
        server.addEventListener("result", Map.class, (client, data, ack) -> {
            System.out.println(data.get("name") + " answered section " + data.get("section") + ":");
            for (Object answer : (List<?>) data.get("answers")) {
                Map<?, ?> entry = (Map<?, ?>) answer;
                System.out.println("  " + entry.get("question") + ": " + entry.get("answer"));
            }
        });
        server.start();
        System.out.println("Listening on port " + config.getPort() + "; press Enter to push " + sectionFile);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        while (in.readLine() != null) {
            List<?> section = new ObjectMapper().readValue(sectionFile, List.class);
            server.getBroadcastOperations().sendEvent("section", section);
            System.out.println("Pushed " + section.size() + " questions");
        }
        server.stop();
    }
}
