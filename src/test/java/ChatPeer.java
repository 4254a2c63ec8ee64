import java.io.BufferedReader;
import java.io.Closeable;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The tests' own chat user: speaks the server's line protocol over a socket, as the applet does,
 * from a chosen loopback address (bans are kept per address).
 */
class ChatPeer implements Closeable {

   static final String[] ROOM = { "RoomName Lobby", "RoomTopic General chat", "" };

   final Socket socket;
   final BufferedReader in;
   final PrintStream out;

   ChatPeer(int port) throws IOException {
      this(port, "127.0.0.1");
   }

   ChatPeer(int port, String from) throws IOException {
      socket = new Socket(InetAddress.getByName("127.0.0.1"), port, InetAddress.getByName(from), 0);
      socket.setSoTimeout(5000);
      in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
      out = new PrintStream(socket.getOutputStream(), true);
   }

   ChatPeer send(String... lines) {
      for (String line : lines) out.print(line + "\r\n");
      out.flush();
      return this;
   }

   /** The applet's handshake, in its order; returns once the user list has come. */
   ChatPeer login(String nick) throws IOException {
      send("URLfile:/chat/", "ENV 17", "INFOtester", "CHANNELnull", "PASSWORDnull", "NICK" + nick);
      await("_U_L:");
      return this;
   }

   /** Lines up to and including the first that starts with prefix. */
   List<String> until(String prefix) throws IOException {
      List<String> seen = new ArrayList<>();
      for (String line; (line = in.readLine()) != null; ) {
         seen.add(line);
         if (line.startsWith(prefix)) return seen;
      }
      throw new EOFException("closed before " + prefix + ", after " + seen);
   }

   String await(String prefix) throws IOException {
      List<String> seen = until(prefix);
      return seen.get(seen.size() - 1);
   }

   /** Every line until the server closes the connection. */
   List<String> rest() throws IOException {
      List<String> seen = new ArrayList<>();
      for (String line; (line = in.readLine()) != null; ) seen.add(line);
      return seen;
   }

   /** Whether the server has closed this connection (read to its end within the timeout). */
   boolean closed() throws IOException {
      try {
         rest();
         return true;
      } catch (SocketTimeoutException e) {
         return false;
      } catch (IOException e) {
         return true;
      }
   }

   public void close() throws IOException {
      socket.close();
   }

   static int freePort() throws IOException {
      try (ServerSocket s = new ServerSocket(0)) {
         return s.getLocalPort();
      }
   }

   /**
    * Starts a server in this JVM on a free port, from the given settings followed by the room
    * Lobby, with the shipped emotions.
    */
   static RealChatServer server(Path dir, String... settings) throws IOException {
      List<String> conf = new ArrayList<>(List.of("ServerPort " + freePort()));
      conf.addAll(List.of(settings));
      conf.addAll(List.of(ROOM));
      Files.write(dir.resolve("RealChatServer.conf"), conf);
      Files.copy(Path.of("server/RealChatEmotions.txt"), dir.resolve("RealChatEmotions.txt"));
      RealChatServer.appDir = dir + "/";
      return new RealChatServer();
   }
}
