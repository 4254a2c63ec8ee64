/*
 * Drives the applet inside AppletHost against one RealChatServer that runs in this JVM, with
 * ChatPeer sockets acting as the other users in the room. Most tests go through login, which adds
 * HOST, PORT and nick and waits for the status text to report the user list. Tests that need other
 * parameters, a port with nothing listening or a scripted server build their own host. State is
 * read from the canvas and dialogs through reflection and component search, and polled with
 * eventually because the applet's reader and event threads run on their own. The main window and
 * the language settings live in static fields, so closeHost ends each session.
 */
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.List;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.function.Consumer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The applet's jobs, in a host of the tests' own, against a real server. */
class RealChatClientTest {

   /**
    * Set once by startServer and shared by every test and peer.
    */
   static int port;
   AppletHost host;

   /**
    * The TempDir parameter gives the server a folder for its conf and emotions file that lasts for
    * the whole class.
    */
   @BeforeAll
   static void startServer(@TempDir Path dir) throws Exception {
      // No extra settings are passed, so the conf holds only the free port and the room Lobby.
      port = ChatPeer.server(dir).serverPort;
   }

   /**
    * The host's close waits up to 5 s for the reader thread and resets translator's statics, so
    * one test's session and language cannot carry into the next.
    */
   @AfterEach
   void closeHost() throws Exception {
      // A test fails before building a host leaves it null, and then there is nothing to close.
      if (host != null) host.close();
   }

   /** Another user, logged in from a socket of the test's own. */
   static ChatPeer peer(String nick) throws IOException {
      // login returns only after the user list arrives, so the peer is already in Lobby when the
      // applet joins.
      return new ChatPeer(port).login(nick);
   }

   /** The row of a user in the chat window's user list. */
   static int row(mainFrame main, String nick) {
      // The full java.util name is needed because java.awt.List is imported; the result is -1 when
      // the nick is not listed.
      return java.util.List.of(main.userList.getItems()).indexOf(nick);
   }

   /** Starts the applet with the given parameters and waits until it is in the room. */
   RealChatClient login(String nick, String... params) throws Exception {
      host = new AppletHost(params);
      // These puts run after the constructor has stored params, so a test cannot override HOST,
      // PORT or nick through the params array.
      host.params.put("HOST", "localhost");
      host.params.put("PORT", Integer.toString(port));
      host.params.put("nick", nick);
      RealChatClient applet = host.run();
      // The status field may still be null when polling begins; eventually gives up after 200
      // polls of 50 ms.
      AppletHost.eventually(() -> applet.status != null && applet.status.getText().contains("Getting user list... done."));
      return applet;
   }

   static BufferedImage painted(Component c, Consumer<Graphics> painter) {
      // Both images start from the same blank state and take the component's font, so any
      // difference in pixels comes from what was drawn.
      BufferedImage image = new BufferedImage(400, 60, BufferedImage.TYPE_INT_RGB);
      Graphics g = image.getGraphics();
      g.setFont(c.getFont());
      painter.accept(g);
      return image;
   }

   /** Whether the applet paints exactly this message with the Java version under it. */
   static void assertPaints(RealChatClient applet, String message) {
      BufferedImage drawn = painted(applet, applet::paint);
      BufferedImage expected = painted(applet, g -> {
         g.drawString(message, 20, 20);
         g.drawString("Java version: " + System.getProperty("java.version"), 20, 40);
      });
      // Compares all 400 × 60 = 24000 pixels, so the applet must draw both lines at the same
      // positions, font and colour as the expected image, and nothing else.
      assertArrayEquals(expected.getRGB(0, 0, 400, 60, null, 0, 400), drawn.getRGB(0, 0, 400, 60, null, 0, 400));
   }

   static <T extends Component> T find(Container in, Class<T> type, int index) {
      java.util.List<T> found = new ArrayList<>();
      collect(in, type, found);
      // Indexes in depth-first order and throws IndexOutOfBoundsException when fewer matches
      // exist.
      return found.get(index);
   }

   static <T extends Component> void collect(Container in, Class<T> type, java.util.List<T> found) {
      for (Component c : in.getComponents()) {
         // A matching container is added before its children, so it takes the lower index.
         if (type.isInstance(c)) found.add(type.cast(c));
         if (c instanceof Container) collect((Container) c, type, found);
      }
   }

   static Dialog shownDialog(String title) throws InterruptedException {
      // The array is a holder that the lambda can write to; a local variable would have to be
      // effectively final.
      Dialog[] found = new Dialog[1];
      AppletHost.eventually(() -> {
         // Any visible dialog with this title is accepted; when several match, the last one in
         // Window.getWindows order is kept.
         for (Window w : Window.getWindows())
            if (w instanceof Dialog && w.isVisible() && title.equals(((Dialog) w).getTitle())) found[0] = (Dialog) w;
         return found[0] != null;
      });
      return found[0];
   }

   @Test
   void loginFormOpensTheChatWindowWithTheUserListAndEvaluationMarks() throws Exception {
      // Bob1 is already in the room, so the applet's arrival can be seen from the server's side.
      try (ChatPeer bob = peer("Bob1")) {
         // No nick parameter is given, so the applet shows its login form instead of connecting.
         host = new AppletHost("HOST", "localhost", "PORT", Integer.toString(port));
         RealChatClient applet = host.run();
         assertEquals("Guest", applet.nick.getText());
         assertEquals("Login", applet.login.getLabel());
         applet.nick.setText("Ann  One");
         AppletHost.click(applet.login);
         // The two spaces typed into the field reach other users as two underscores.
         bob.await("_U_E:Ann__One");
         // A count of two means both Ann__One and Bob1 are listed.
         AppletHost.eventually(() -> RealChatClient.main != null && RealChatClient.main.userList.getItemCount() == 2);
         mainFrame main = RealChatClient.main;
         assertTrue(main.isVisible());
         assertEquals("Ann__One in Lobby - RealChat client v1.8.0 [ Evaluation version ]", main.getTitle());
         // Both the room buttons and the admin panels stay off in the evaluation build this title
         // names.
         assertFalse(main.bRooms.isEnabled() || main.bWhoWhere.isEnabled());
         assertFalse(main.admin.isVisible() || main.roPanel.isVisible());
      }
   }

   @Test
   void nickParameterLogsInAtOnce() throws Exception {
      login("Cleo");
      // The user's own nick is the first row of the list.
      assertEquals("Cleo", RealChatClient.main.userList.getItem(0));
      assertTrue(RealChatClient.main.getTitle().startsWith("Cleo in Lobby"));
   }

   @Test
   void refusedConnectionPaintsTheError() throws Exception {
      // freePort closes its socket before returning, so nothing listens on this port and the
      // connection is refused.
      host = new AppletHost("HOST", "localhost", "PORT", Integer.toString(ChatPeer.freePort()), "nick", "Dora");
      RealChatClient applet = host.run();
      assertNull(RealChatClient.main);
      assertPaints(applet, "Error connecting to host.");
   }

   @Test
   void chatGoesOutWithItsCodesAndComesInDrawnWithLinks() throws Exception {
      try (ChatPeer bob = peer("Bob2")) {
         login("Emma");
         mainFrame main = RealChatClient.main;
         main.styleChoice.select(1);
         main.colorChoice.select(2);
         main.myChat.setText("hello there");
         AppletHost.action(main.myChat);
         // Bob reads the line as the server relays it, so the assertion checks the applet's codes
         // and the server's prefix together.
         assertEquals(":`1`6Emma: `0`4`1`6hello there", bob.await(":"));
         bob.send("see www.example.org now :)");
         // Incoming text is kept with _NL_ and the sender's nick in front, while the link and the
         // smiley stay in the stored text.
         AppletHost.eventually(() -> AppletHost.chat().contains("`1`6_NL_Bob2: `0`4see www.example.org now :)"));
         assertTrue(AppletHost.chat().contains("`6`1Emma: `4`1`6hello there"));
         AppletHost.eventually(() -> ((java.util.Hashtable<?, ?>) AppletHost.field(main.chatArea.getComponent(0), "links"))
               .keySet().containsAll(java.util.List.of("Bob2", "http://www.example.org")));
      }
   }

   /**
    * Appends to the chat canvas and waits until it is drawn; returns the canvas field's value.
    * The append runs on the event thread, so no paint begun before it can be taken for its own.
    */
   static int appendAndRead(Component canvas, String text, String field) throws Exception {
      // invokeAndWait makes the append finish before initDone is read, so an earlier draw cannot
      // satisfy the wait. An empty text is used only to read the canvas state.
      EventQueue.invokeAndWait(() -> RealChatClient.main.chatArea.append(text));
      AppletHost.eventually(() -> (Boolean) AppletHost.field(canvas, "initDone"));
      return (Integer) AppletHost.field(canvas, field);
   }

   @Test
   void theChatRingWrapsWithWorkingLinksAndWholeWords() throws Exception {
      login("Uma");
      Component canvas = RealChatClient.main.chatArea.getComponent(0);
      // Reads ch and maxHeight, the ring's end, from the canvas as it is after login.
      int ch = appendAndRead(canvas, "", "ch"), end = (Integer) AppletHost.field(canvas, "maxHeight");
      int y = appendAndRead(canvas, "", "y");
      // A link two bands above the ring's end, then lines past it: the link shows above the wrap.
      appendAndRead(canvas, "\n".repeat((end - 2 * ch - y) / ch) + "www.ring.example\n\n\n\n", "y");
      // The click lands halfway into the band that starts 5 × ch above the end; with end 600 and
      // ch 15 that is y = 600 − 75 + 7 = 532.
      EventQueue.invokeAndWait(() -> canvas.dispatchEvent(new MouseEvent(canvas, MouseEvent.MOUSE_CLICKED,
            System.currentTimeMillis(), 0, 5, end - 5 * ch + ch / 2, 1, false)));
      // A link click is recorded by the host's showDocument with the target _blank.
      assertTrue(host.shown.contains("http://www.ring.example _blank"), host.shown.toString());
      // From the last band, a word that wraps is drawn in the first band; the link's band was reused.
      appendAndRead(canvas, "\n".repeat((end - 2 * ch) / ch) + "`4`0" + " wrapword".repeat(40), "y");
      BufferedImage drawn = (BufferedImage) AppletHost.field(canvas, "buffImage");
      // The expected image is one band high: the background colour with " wrapword" drawn in black
      // at x 3, ch − bh below its top.
      BufferedImage expected = new BufferedImage(drawn.getWidth(), ch, BufferedImage.TYPE_INT_RGB);
      Graphics g = expected.getGraphics();
      g.setColor((Color) AppletHost.field(canvas, "bgColor"));
      g.fillRect(0, 0, drawn.getWidth(), ch);
      g.setColor(Color.black);
      g.setFont(canvas.getFont());
      g.drawString(" wrapword", 3, ch - (Integer) AppletHost.field(canvas, "bh"));
      // Only the columns from x 0 to the end of the word are compared, so whatever is drawn to the
      // right of it in the band cannot affect the result.
      int width = 3 + canvas.getFontMetrics(canvas.getFont()).stringWidth(" wrapword");
      assertArrayEquals(expected.getRGB(0, 0, width, ch, null, 0, width), drawn.getRGB(0, 0, width, ch, null, 0, width));
      // Reusing the link's band must also drop the link's entry from the links table.
      assertFalse(((java.util.Hashtable<?, ?>) AppletHost.field(canvas, "links")).containsKey("http://www.ring.example"));
   }

   @Test
   void offensiveWordsAreMasked() throws Exception {
      try (ChatPeer bob = peer("Bob3")) {
         // The value is a comma-separated list with a space after the comma.
         login("Finn", "offensiveWords", "darn, heck");
         bob.send("darn it HECK");
         // Waiting for the line's prefix means the masked text has already been stored.
         AppletHost.eventually(() -> AppletHost.chat().contains("_NL_Bob3: `0`4"));
         String line = AppletHost.chat().substring(AppletHost.chat().indexOf("_NL_Bob3: `0`4"));
         assertFalse(line.contains("darn") || line.contains("HECK"), line);
         // The match ignores case, since HECK is masked as well. Each four-letter word becomes
         // four characters from the given set, and the line keeps its trailing newline.
         assertTrue(line.matches("_NL_Bob3: `0`4[@#$%&*!]{4} it [@#$%&*!]{4}\\n"), line);
      }
   }

   @Test
   void emotionsAreShownAndDone() throws Exception {
      try (ChatPeer bob = peer("Bob4")) {
         login("Gwen");
         mainFrame main = RealChatClient.main;
         AppletHost.click(main.bEmotions);
         // The server's emotions file lists four entries, and they arrive only after the button
         // asks for them.
         AppletHost.eventually(() -> main.emotionList.getItemCount() == 4 && main.emotionPanel.isVisible());
         assertEquals("wave", main.emotionList.getItem(1));
         main.emotionList.select(1);
         // An action event on the list is the double-click, and it sends the selected emotion at
         // once.
         AppletHost.action(main.emotionList);
         assertEquals(":`1`eGwen `0`ewaves to everyone.", bob.await(":"));
         main.emotionList.select(2);
         main.userList.select(row(main, "Bob4"));
         // Index 2 together with the selected user sends the emotion aimed at that user.
         AppletHost.click(main.bEmoteUser);
         assertEquals(":`1`eGwen `0`ehugs Bob4 warmly.", bob.await(":"));
      }
   }

   @Test
   void privateMessagesGoThroughTheUserInfoDialog() throws Exception {
      try (ChatPeer bob = peer("Bob5")) {
         login("Hana");
         mainFrame main = RealChatClient.main;
         main.userList.select(row(main, "Bob5"));
         AppletHost.click(main.bPrivate);
         // The info dialog is titled with the selected user's nick.
         Dialog info = shownDialog("Bob5");
         List details = find(info, List.class, 0);
         assertEquals("Idle time [minutes]: 0", details.getItem(1));
         TextField message = find(info, TextField.class, 0);
         message.setText("psst");
         AppletHost.action(message);
         // The server forwards the message to Bob5 alone, prefixed with the sender's nick.
         assertEquals("_P_F:Hana|psst", bob.await("_P_F:"));
         AppletHost.click(find(info, Button.class, 0));
         AppletHost.eventually(() -> !details.isVisible());
         bob.send("PRIVATE:Hana:hi back");
         AppletHost.eventually(() -> AppletHost.chat().contains("`fBob5`g tells you: `4hi back"));
         // The dialog is a window of its own, so the host's close would leave it open.
         info.dispose();
      }
   }

   @Test
   void ignoredUsersAreBracketedAndTheirLinesDropped() throws Exception {
      try (ChatPeer bob = peer("Bob6")) {
         login("Ines");
         mainFrame main = RealChatClient.main;
         // The row index is kept so that the same row can be checked after its label changes.
         int bob6 = row(main, "Bob6");
         main.userList.select(bob6);
         AppletHost.click(main.bIgnore);
         AppletHost.eventually(() -> "[Bob6]".equals(main.userList.getItem(bob6)));
         AppletHost.eventually(() -> AppletHost.chat().contains("`gIgnored `fBob6"));
         // The wait for the echo of Bob's room line shows that the server has already sent the
         // applet both the private message and the room line.
         bob.send("PRIVATE:Ines:secret too", "secret line").await(":`1`6Bob6: `0`4secret line");
         // This join is processed after Bob's two lines, so once its notice appears, the missing
         // "secret" proves that both lines were dropped.
         peer("Cy6").close();
         AppletHost.eventually(() -> AppletHost.chat().contains("`fCy6 `gentered the room."));
         assertFalse(AppletHost.chat().contains("secret"));
         // A second click on the same selected row lifts the ignore.
         AppletHost.click(main.bIgnore);
         AppletHost.eventually(() -> "Bob6".equals(main.userList.getItem(bob6)));
         AppletHost.eventually(() -> AppletHost.chat().contains("`fBob6`g is no longer ignored"));
      }
   }

   /** Whether the chat canvas draws this smiley as an icon, one line height wide, or as text. */
   static boolean drawnAsIcon(String smiley) throws Exception {
      Component canvas = RealChatClient.main.chatArea.getComponent(0);
      // Drawing begins at x 3, so x − 3 is the width of what was just drawn.
      int width = appendAndRead(canvas, "\n" + smiley, "x") - 3;
      // The check against the text's own width prevents a smiley whose text happens to be ch wide
      // from passing as an icon.
      return width == (Integer) AppletHost.field(canvas, "ch")
            && width != canvas.getFontMetrics(canvas.getFont()).stringWidth(smiley);
   }

   @Test
   void preferencesApplyAndReset() throws Exception {
      login("Jack");
      mainFrame main = RealChatClient.main;
      assertTrue(drawnAsIcon(":)") && drawnAsIcon(";)"));
      AppletHost.click(main.bPrefs);
      Dialog prefs = shownDialog("Preferences");
      find(prefs, Choice.class, 0).select("Courier");
      find(prefs, Choice.class, 1).select("20");
      // The second and third checkboxes turn off colours and smileys, as the check below shows.
      find(prefs, Checkbox.class, 1).setState(false);
      find(prefs, Checkbox.class, 2).setState(false);
      // The first button applies the settings and keeps the dialog open.
      AppletHost.click(find(prefs, Button.class, 0));
      AppletHost.eventually(() -> main.chatArea.getFont().getSize() == 20);
      assertEquals("Courier", main.chatArea.getFont().getName());
      assertFalse(main.chatArea.colorsShowing() || main.chatArea.smilesShowing());
      assertTrue(prefs.isVisible());
      assertFalse(drawnAsIcon(":)") || drawnAsIcon(";)"));
      // The third button resets the colours, smileys, sound and font size, then hides the dialog.
      AppletHost.click(find(prefs, Button.class, 2));
      AppletHost.eventually(() -> !prefs.isVisible());
      // The size returns to the applet's static chatFont rather than to the 20 chosen above.
      assertEquals(RealChatClient.chatFont.getSize(), main.chatArea.getFont().getSize());
      assertTrue(main.chatArea.colorsShowing() && main.chatArea.smilesShowing() && main.client.sound);
   }

   @Test
   void imagesDialogShowsTheBigIcons() throws Exception {
      RealChatClient applet = login("Kate");
      AppletHost.click(RealChatClient.main.bImg);
      Dialog images = shownDialog("Images");
      // Opening the dialog has loaded 16 big icons; index 15 is the last of them.
      assertEquals(16, applet.bigIconCount);
      assertTrue(applet.bigIcon[15] != null && applet.icon[7] != null);
      images.dispose();
   }

   @Test
   void aMissingSmileyImageFailsAndSmileysAreDrawnAsText(@TempDir Path codeBase) throws Exception {
      // Copies the shipped code base without the smiley image, so that one load fails.
      for (File f : new File("client/codebase").listFiles())
         if (!f.getName().equals(RealChatClient.fSmilesImg)) Files.copy(f.toPath(), codeBase.resolve(f.getName()));
      host = new AppletHost("HOST", "localhost", "PORT", Integer.toString(port), "nick", "Lena");
      // Set after the constructor and before run, because init reads the code base.
      host.codeBase = codeBase;
      // The status is read as soon as run returns, without polling, because init loads the images
      // on the calling thread.
      String status = host.run().status.getText();
      // The file name is followed by twenty dots, then two more and "failed.".
      assertTrue(status.contains(RealChatClient.fSmilesImg + ".".repeat(20) + ".. failed.\n"), status);
      // With the image missing, the smiley is drawn at its text width.
      assertFalse(drawnAsIcon(":)"));
   }

   @Test
   void usersButtonTogglesTheUserPanel() throws Exception {
      login("Liam");
      assertTrue(RealChatClient.main.bUsers.isShowing());
      AppletHost.click(RealChatClient.main.bUsers);
      AppletHost.eventually(() -> !RealChatClient.main.userPanel.isVisible());
      AppletHost.click(RealChatClient.main.bUsers);
      AppletHost.eventually(() -> RealChatClient.main.userPanel.isVisible());
   }

   @Test
   void helpAsksTheHostForTheHelpPage() throws Exception {
      login("Mia");
      AppletHost.click(RealChatClient.main.bHelp);
      // The help page opens in a new window, named relative to the code base.
      AppletHost.eventually(() -> host.shown.contains(host.getCodeBase() + "help.html _blank"));
      // Shows that the page the link points at is shipped.
      assertTrue(Path.of("client/codebase/help.html").toFile().isFile());
   }

   @Test
   void serverNoticesAreDrawnAndTickered() throws Exception {
      // A scripted server takes the real one's place, so lines the real server rarely sends can be
      // fed in any order.
      try (ServerSocket server = new ServerSocket(0)) {
         host = new AppletHost("HOST", "localhost", "PORT", Integer.toString(server.getLocalPort()), "nick", "Nia");
         host.run();
         try (Socket peer = server.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(peer.getInputStream()));
            // Skips the applet's handshake lines up to NICK, the last of them.
            while (!in.readLine().startsWith("NICK")) { }
            PrintStream out = new PrintStream(peer.getOutputStream(), true);
            // Each line is written in the server's CRLF form and flushed once at the end.
            for (String line : new String[] { "_NCK:Nia", "_U_L:Nia,Bob,", "_S_I:2|1", "_R_I:Lobby|2", "_U_E:Cy",
                  "_U_G:Cy", "_U_W:Bob|server", "_U_K:Bob|server", "_U_S:Bob|op", "_US_U:Bob", "_F_W",
                  "_BCAST:Server news", "_ADDMSG:Read this|http://www.example.org/", "_W_P" })
               out.print(line + "\r\n");
            out.flush();
            // The wrong-password notice comes from the last line sent; the reader handles lines in
            // order, so once it is shown all earlier lines have been handled too.
            AppletHost.eventually(() -> RealChatClient.main != null && AppletHost.chat().contains("Wrong room password."));
            for (String drawn : new String[] { "`f2`g people in `f1`g rooms.",
                  "`gYou are in `fLobby`g. There are `f2`g people in the room.", "`fCy `gentered the room.",
                  "`fCy `ghas left the room.", "`fBob`g:Y [ server ]", "`fBob`g:R [ server ]",
                  "`fBob`g is silenced for 1 minute. [ op ]", "`fBob`g will speak again.",
                  "`6Warning! You will be kicked for flooding!", "`6Wrong room password." })
               assertTrue(AppletHost.chat().contains(drawn), drawn);
            gScroller ticker = RealChatClient.main.scroller;
            // The broadcast text is a temporary message, while the added message keeps its text
            // and link at index 0.
            assertEquals("Server news", ticker.tempMessage);
            assertEquals("Read this", ticker.messages[0]);
            assertEquals("http://www.example.org/", ticker.links[0]);
            int x = ticker.x;
            // x falls over time on its own, which shows that the ticker keeps scrolling after the
            // notices.
            AppletHost.eventually(() -> ticker.x < x);
         }
      }
   }

   @Test
   void closingTheChatWindowDisconnects() throws Exception {
      try (ChatPeer bob = peer("Bob7")) {
         RealChatClient applet = login("Olga");
         mainFrame main = RealChatClient.main;
         // The close request goes through the event thread as a user's click on the window's close
         // box would.
         java.awt.EventQueue.invokeAndWait(() -> main.dispatchEvent(new WindowEvent(main, WindowEvent.WINDOW_CLOSING)));
         // Bob sees Olga leave, so closing the window ends the session with the server.
         assertEquals("_U_G:Olga", bob.await("_U_G:"));
         assertFalse(main.isVisible());
         // The applet paints the closed message once the connection has ended.
         assertPaints(applet, "Connection closed successfully.");
      }
   }

   @Test
   void languageAndLatinParameters() throws Exception {
      login("Pia", "language", "German");
      assertEquals("Einstellungen", RealChatClient.main.bPrefs.getLabel());
      // Closed by hand so that the translator's language is reset before the second login;
      // closeHost then closes the second host.
      host.close();
      login("Rita", "language", "Bulgarian", "latin", "yes");
      // With latin set, the Bulgarian label is written in Latin letters.
      assertEquals("Nastroika", RealChatClient.main.bPrefs.getLabel());
   }

   @Test
   void framedModeLeavesOnTheEnterpriseNotice() throws Exception {
      try (ChatPeer bob = peer("Bob8")) {
         host = new AppletHost("HOST", "localhost", "PORT", Integer.toString(port), "nick", "Sami", "framed", "Yes");
         RealChatClient applet = host.run();
         // In framed mode the applet logs in and then leaves the room at once.
         assertEquals("_U_G:Sami", bob.await("_U_G:"));
         // The applet clears its started flag and its socket once it has left.
         AppletHost.eventually(() -> !RealChatClient.started && applet.s == null);
         // The host records a request for this page with the target head.
         assertTrue(host.shown.contains(host.getCodeBase() + "null head"));
         assertPaints(applet, "Connection closed successfully.");
      }
   }

   @Test
   void aBadColourParameterLeavesTheRestUnread() throws Exception {
      // The bad colour comes first among the parameters the applet reads, so the read stops there.
      host = new AppletHost("appletBgColor", "nothex", "HOST", "localhost", "PORT", Integer.toString(port));
      RealChatClient applet = host.run();
      assertTrue(applet.failed);
      // Host stays null because HOST is never read after the failure.
      assertNull(applet.Host);
      // The background colour keeps its default value.
      assertEquals(new Color(0xAAAADD), RealChatClient.appletBgColor);
   }
}
