import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The server's jobs, spoken to over sockets as the applet does. */
class RealChatServerTest {

   /**
    * Port of the shared server; tests with their own settings use ports of their own.
    */
   static int port;

   @BeforeAll
   static void startServer(@TempDir Path dir) throws IOException {
      // The URL line of each handshake begins with this BaseURL; a URL elsewhere is refused, as
      // handshakeAbuseBansTheAddress shows.
      port = ChatPeer.server(dir, "BaseURL file:/chat/", "AdministratorPassword secret").serverPort;
   }

   /** The README's start, in a JVM of its own, since the server ends itself with System.exit. */
   static Process launch(Path dir, String conf) throws IOException {
      Files.writeString(dir.resolve("RealChatServer.conf"), conf);
      // Runs java from the running JRE with the test classpath, and passes the folder with a
      // trailing slash as the server's only argument.
      return new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
            "-cp", System.getProperty("java.class.path"), "RealChatServer", dir + "/")
            .redirectErrorStream(true).start();
   }

   @Test
   void startsFromTheShippedFilesAndListens(@TempDir Path dir) throws Exception {
      int free = ChatPeer.freePort();
      // A comment line appended to the shipped emotions must not stop the server from starting.
      Files.writeString(dir.resolve("RealChatEmotions.txt"),
            Files.readString(Path.of("server/RealChatEmotions.txt")) + "\n# more to come\n");
      // The shipped conf is used as it stands, except that its port 8080 becomes a free one.
      Process server = launch(dir, Files.readString(Path.of("server/RealChatServer.conf"))
            .replace("ServerPort 8080", "ServerPort " + free));
      try {
         BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
         List<String> printed = new ArrayList<>();
         // Output is collected up to the line starting "Server [", which is printed once the
         // settings are read.
         for (String line; (line = out.readLine()) != null && !line.startsWith("Server ["); ) printed.add(line);
         assertTrue(printed.contains("RealChat server v1.8.0"), printed.toString());
         assertTrue(printed.contains("DropTimeout set to 100 seconds."), printed.toString());
         try (ChatPeer ann = new ChatPeer(free)) {
            // The URL and NICK lines are enough for this server to place the user in Lobby, where
            // the user is the only one.
            ann.send("URLfile:/chat/", "NICKAnn");
            assertEquals("_R_I:Lobby|1", ann.await("_R_I:"));
         }
      } finally {
         // Runs even after a failed assertion, so the separate server never outlives the test.
         server.destroy();
      }
   }

   @Test
   void badSettingsOrMissingEmotionsEndTheServer(@TempDir Path dir) throws Exception {
      Process server = launch(dir, "ServerName Chat\nServerPort eighty\n");
      assertTrue(new String(server.getInputStream().readAllBytes())
            .contains("Error reading configuration file [ " + dir + "/RealChatServer.conf ] at line: 2"));
      assertEquals(1, server.waitFor());

      // Nothing has written an emotions file into this fresh folder, so the server stops after a
      // conf that reads cleanly.
      server = launch(dir, "ServerPort " + ChatPeer.freePort() + "\nRoomName Lobby\nRoomTopic Chat\n\n");
      assertTrue(new String(server.getInputStream().readAllBytes())
            .contains("Error reading emotions file [ " + dir + "/RealChatEmotions.txt ]"));
      assertEquals(1, server.waitFor());
   }

   @Test
   void loginGreetsJoinsTheFirstRoomAndRenamesATakenNick() throws IOException {
      try (ChatPeer bea = new ChatPeer(port); ChatPeer twin = new ChatPeer(port)) {
         bea.send("URLfile:/chat/index.html", "ENV 17", "INFOtester", "CHANNELnull", "PASSWORDnull", "NICKBea");
         List<String> greeting = bea.until("_U_L:");
         for (String line : new String[] { "`4RealChat server v1.8.0", "`1`6Evaluation version. Please register! ",
               "`4Welcome to RealChat!", "_P_I:Evaluation version. Please register! ", "_NCK:Bea", "_U_E:Bea",
               "_EV", "_!ENT" })
            assertTrue(greeting.contains(line), line + " in " + greeting);
         // The counts depend on users from other tests, so these lines are matched by pattern.
         assertTrue(greeting.stream().anyMatch(l -> l.matches("_S_I:\\d+\\|1")), greeting.toString());
         assertTrue(greeting.stream().anyMatch(l -> l.matches("_R_I:Lobby\\|\\d+")), greeting.toString());
         // The last line is the user list, and it includes the new user.
         assertTrue(greeting.get(greeting.size() - 1).contains("Bea,"));

         twin.send("URLfile:/chat/", "NICKBea");
         // A nick already in use gets the client's local port appended; a socket on port 50123
         // would become Bea50123.
         String renamed = "Bea" + twin.socket.getLocalPort();
         assertEquals("_NCK:" + renamed, twin.await("_NCK:"));
         assertEquals("_U_E:" + renamed, bea.await("_U_E:"));
      }
   }

   @Test
   void handshakeAbuseBansTheAddress() throws IOException {
      try (ChatPeer noUrl = new ChatPeer(port, "127.0.0.2")) {
         // NICK before any URL line makes the server close the connection.
         assertTrue(noUrl.send("NICKNoUrl").closed());
      }
      try (ChatPeer again = new ChatPeer(port, "127.0.0.2")) {
         // The address is now banned, so a new connection closes without a single line being sent.
         assertTrue(again.closed());
      }
      try (ChatPeer stranger = new ChatPeer(port, "127.0.0.3")) {
         // A line outside the protocol closes the connection as well.
         assertTrue(stranger.send("hello").closed());
      }
      try (ChatPeer elsewhere = new ChatPeer(port, "127.0.0.4")) {
         // A URL outside the configured BaseURL bans the address, as the refused connection that
         // follows shows.
         assertTrue(elsewhere.send("URLhttp://elsewhere.example/chat/").closed());
      }
      try (ChatPeer again = new ChatPeer(port, "127.0.0.4")) {
         assertTrue(again.closed());
      }
   }

   @Test
   void roomChatAndActionsReachEveryoneAndLeavingIsAnnounced() throws IOException {
      try (ChatPeer cal = new ChatPeer(port).login("Cal")) {
         // Dan is closed by hand below, since his leaving is what the test checks.
         ChatPeer dan = new ChatPeer(port).login("Dan");
         cal.await("_U_E:Dan");
         dan.send("hello all");
         assertEquals(":`1`6Dan: `0`4hello all", cal.await(":"));
         // A room line is echoed to its sender as well.
         assertEquals(":`1`6Dan: `0`4hello all", dan.await(":"));
         // A line starting with a colon is sent as an action.
         dan.send(":waves");
         assertEquals(":`1`eDan `0`ewaves", cal.await(":"));
         dan.close();
         assertEquals("_U_G:Dan", cal.await("_U_G:"));
      }
   }

   @Test
   void emotionsAreListedAndDone() throws IOException {
      try (ChatPeer eli = new ChatPeer(port).login("Eli"); ChatPeer fay = new ChatPeer(port).login("Fay")) {
         eli.send("_CR_GETEMOTIONS");
         // The list follows the shipped emotions file; EMOTION and EMOTEUSER pick entries by their
         // index in it.
         assertEquals("_E_L:smile,wave,hug,laugh,", eli.await("_E_L:"));
         eli.send("EMOTION:1");
         assertEquals(":`1`eEli `0`ewaves to everyone.", fay.await(":"));
         eli.send("EMOTEUSER:2|Fay");
         assertEquals(":`1`eEli `0`ehugs Fay warmly.", fay.await(":"));
      }
   }

   @Test
   void roomAndWhoWhereLists() throws IOException {
      try (ChatPeer gil = new ChatPeer(port).login("Gil")) {
         gil.send("_CR_GETROOMS");
         assertTrue(gil.await("_R_L:").matches("_R_L:Lobby \\| General chat \\| \\[ \\d+ \\];"));
         gil.send("_CR_WHOWHERE");
         String room = gil.await("`4`1Lobby [");
         assertTrue(room.contains("`9`2") && room.contains("Gil,"), room);
      }
   }

   @Test
   void privateMessagesReachOnlyTheirUser() throws IOException {
      try (ChatPeer hal = new ChatPeer(port).login("Hal"); ChatPeer ida = new ChatPeer(port).login("Ida")) {
         // The first line has no message; the colon inside the second one's text is kept.
         hal.send("PRIVATE:Ida", "PRIVATE:Ida:psst: hi", "done");
         // The first _P_F line Ida receives is the psst one, so the line without a message sent
         // her nothing.
         assertEquals("_P_F:Hal|psst: hi", ida.await("_P_F:"));
         // Reading up to Hal's own echo of "done" shows that nothing private came back to the
         // sender.
         assertFalse(hal.until(":`1`6Hal: `0`4done").stream().anyMatch(l -> l.startsWith("_P_F:")));
      }
   }

   @Test
   void whoisAnswersUserInfo() throws IOException {
      try (ChatPeer jay = new ChatPeer(port).login("Jay")) {
         jay.send("WHOISJay");
         // The fourth field is the text from the INFO line of the handshake.
         assertTrue(jay.await("_U_I:").matches("_U_I:Jay;.+;0;tester;"));
      }
   }

   @Test
   void statusPagesAnswerBeforeLoginAndClose() throws IOException {
      try (ChatPeer kim = new ChatPeer(port).login("Kim")) {
         try (ChatPeer web = new ChatPeer(port)) {
            // An HTTP GET sent instead of a handshake is answered with a page, after which the
            // connection closes; rest reads up to that close.
            String page = String.join("\n", web.send("GET /?__DUMP_STATUS_AND_DIE HTTP/1.0").rest());
            assertTrue(page.startsWith("<html><head><title>RealChat server v1.8.0 - Status</title>"), page);
            assertTrue(page.contains("--- Room Name: Lobby Topic: General chat") && page.contains("Kim,"), page);
         }
         try (ChatPeer web = new ChatPeer(port)) {
            // The full status and environment pages want the administrator password after the
            // ampersand.
            String page = String.join("\n", web.send("GET /?__DUMP_FULL_STATUS_AND_DIE&secret HTTP/1.0").rest());
            assertTrue(page.contains("- Full Status</title>") && page.contains("--- --- Kim;"), page);
         }
         try (ChatPeer web = new ChatPeer(port)) {
            String page = String.join("\n", web.send("GET /?__DUMP_ENV_AND_DIE&secret HTTP/1.0").rest());
            assertTrue(page.contains("- Environment</title>") && page.contains("java.version="), page);
         }
         try (ChatPeer stranger = new ChatPeer(port, "127.0.0.6"); ChatPeer other = new ChatPeer(port, "127.0.0.7")) {
            // Without the password, or with a wrong one, the server sends nothing and closes.
            assertEquals(List.of(), stranger.send("GET /?__DUMP_FULL_STATUS_AND_DIE HTTP/1.0").rest());
            assertEquals(List.of(), other.send("GET /?__DUMP_ENV_AND_DIE&guess HTTP/1.0").rest());
         }
      }
   }

   @Test
   void floodControlWarnsThenKicks(@TempDir Path dir) throws IOException {
      int flood = ChatPeer.server(dir, "FloodCheck on").serverPort;
      try (ChatPeer lee = new ChatPeer(flood).login("Lee"); ChatPeer max = new ChatPeer(flood).login("Max")) {
         // Four lines in a row are enough to make the server warn Lee.
         lee.send("one", "two", "three", "four");
         lee.await("_F_W");
         // The other users see the warning and then the kick, both credited to the server.
         assertEquals("_U_W:Lee|server", max.await("_U_W:"));
         assertEquals("_U_K:Lee|server", max.await("_U_K:"));
         assertTrue(lee.closed());
      }
   }

   @Test
   void idleUsersAreDroppedWhilePingingOnesStay(@TempDir Path dir) throws IOException {
      // A two-second drop timeout lets the silent Ned be dropped while the test is still running.
      int idle = ChatPeer.server(dir, "DropTimeout 2").serverPort;
      try (ChatPeer ned = new ChatPeer(idle).login("Ned"); ChatPeer oli = new ChatPeer(idle).login("Oli")) {
         // A short read timeout lets Oli keep pinging while waiting; 20 tries of at most about 300
         // ms each cover roughly 6 s.
         oli.socket.setSoTimeout(300);
         String line = null;
         for (int i = 0; i < 20 && !"_U_G:Ned".equals(line); i++) {
            // A lone "|" is the ping that keeps Oli's connection alive.
            oli.send("|");
            try {
               line = oli.in.readLine();
            } catch (SocketTimeoutException e) {
               line = null;
            }
         }
         assertEquals("_U_G:Ned", line);
         oli.socket.setSoTimeout(5000);
         // Oli stays in the room and can still chat once Ned is gone.
         assertEquals(":`1`6Oli: `0`4still here", oli.send("still here").await(":"));
      }
   }

   @Test
   void loginTimeoutBansUntilBanTimeout(@TempDir Path dir) throws Exception {
      // A BanTimeout of 0 makes the ban expire on the first tick after it is set.
      RealChatServer server = ChatPeer.server(dir, "BanTimeout 0");
      try (ChatPeer silent = new ChatPeer(server.serverPort, "127.0.0.5")) {
         Thread.sleep(7600);
         // tick is called directly, so the check runs at a known moment after the 7.6 s without a
         // handshake.
         server.tick();
         // The server writes this abuse line to the connection before it closes.
         assertEquals("abuse log: /127.0.0.5", silent.await("abuse log:"));
         assertTrue(silent.closed());
      }
      try (ChatPeer refused = new ChatPeer(server.serverPort, "127.0.0.5")) {
         assertTrue(refused.closed());
      }
      // The short sleep puts the next tick past the moment the ban was set.
      Thread.sleep(5);
      server.tick();
      try (ChatPeer back = new ChatPeer(server.serverPort, "127.0.0.5")) {
         assertEquals("_NCK:Pat", back.send("URLfile:/chat/", "NICKPat").await("_NCK:"));
      }
   }

   @Test
   void evaluationModeLimits(@TempDir Path dir) throws IOException {
      // First is set before the Lobby room that ChatPeer.server adds, so it is the first room and
      // the one users join.
      int eval = ChatPeer.server(dir, "FileLog on", "AdministratorPassword secret",
            "RoomName First", "RoomTopic one", "").serverPort;
      List<ChatPeer> users = new ArrayList<>();
      try {
         ChatPeer quinn = new ChatPeer(eval).login("Quinn");
         ChatPeer ray = new ChatPeer(eval).login("Ray");
         users.add(quinn);
         users.add(ray);
         // Quinn gives the password, tries to move, open a room and kick Ray, then asks for the
         // room list.
         quinn.send("__PASS:secret", "GOTO:Lobby|", "NEWROOM:Mine|topic|", "__KICK_USER:Ray", "_CR_GETROOMS");
         // NEWROOM reaches Ray as ordinary chat, not as a command.
         assertEquals(":`1`6Quinn: `0`4NEWROOM:Mine|topic|", ray.await(":"));
         List<String> seen = quinn.until("_R_L:");
         assertEquals("_R_L:First | one | [ 2 ];", seen.get(seen.size() - 1));
         // Only First is listed, and no operator or room-change line came back, so neither the
         // password nor GOTO had any effect.
         assertFalse(seen.contains("_OP") || seen.stream().anyMatch(l -> l.startsWith("_G_R:")), seen.toString());
         assertEquals(":`1`6Quinn: `0`4after", quinn.send("after").await(":"));
         // Ray still gets Quinn's line, so the kick did not happen.
         assertEquals(":`1`6Quinn: `0`4after", ray.await(":"));

         // Quinn, Ray and User3 to User30 make 30 users logged in.
         for (int i = 3; i <= 30; i++) users.add(new ChatPeer(eval).login("User" + i));
         ChatPeer late = new ChatPeer(eval);
         users.add(late);
         // The 31st user gets its nick and is then closed.
         late.send("URLfile:/chat/", "NICKLate").await("_NCK:Late");
         assertTrue(late.closed());
         try (var files = Files.list(dir)) {
            // FileLog is on, yet no log file appears in the folder.
            assertFalse(files.anyMatch(f -> f.getFileName().toString().matches("RealChat\\d+\\.log")));
         }
      } finally {
         // The users were not opened as resources, so the finally block closes them even when an
         // assertion fails.
         for (ChatPeer user : users) user.close();
      }
   }
}
