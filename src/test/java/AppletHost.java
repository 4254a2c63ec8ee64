import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The applet host's part, as the tests play it: a window for the applet, its parameters, the
 * code base folder (client/codebase/ unless a test sets another), and a record of the
 * documents it asks to show.
 */
class AppletHost implements AppletStub, AppletContext {

   final Map<String, String> params = new HashMap<>();
   final List<String> shown = Collections.synchronizedList(new ArrayList<>());
   final RealChatClient applet = new RealChatClient();
   final Frame window = new Frame("host");
   Path codeBase = Path.of("client/codebase");

   AppletHost(String... namesAndValues) {
      for (int i = 0; i < namesAndValues.length; i += 2) params.put(namesAndValues[i], namesAndValues[i + 1]);
   }

   /** Lays the applet out in its window, then init and start, on the host's own thread. */
   RealChatClient run() {
      applet.setStub(this);
      window.add(applet);
      window.setSize(500, 200);
      window.setVisible(true);
      applet.init();
      applet.start();
      window.validate();
      return applet;
   }

   /**
    * Ends the session if it is still open, as a dropped connection does (the reader alone cleans
    * up), and closes the window.
    */
   void close() throws Exception {
      clientReader reader = RealChatClient.reader;
      if (applet.s != null) applet.s.close();
      if (reader != null) reader.join(5000);
      window.dispose();
      translator.LANG = 0;
      translator.KIRILICA = false;
   }

   static void click(Component c) {
      EventQueue.invokeLater(() -> c.dispatchEvent(
            new MouseEvent(c, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0, 1, 1, 1, false)));
   }

   /** Enter in a text field, or a double-click in a list. */
   static void action(Component c) throws Exception {
      EventQueue.invokeAndWait(() -> c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, "")));
   }

   static void eventually(BooleanSupplier condition) throws InterruptedException {
      for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) Thread.sleep(50);
      if (!condition.getAsBoolean()) throw new AssertionError("not reached within 10 s");
   }

   /** A field of an object whose class the tests cannot name. */
   static Object field(Object o, String name) {
      try {
         Field f = o.getClass().getDeclaredField(name);
         f.setAccessible(true);
         return f.get(o);
      } catch (ReflectiveOperationException e) {
         throw new AssertionError(e);
      }
   }

   /** The text the chat canvas keeps for drawing. */
   static String chat() {
      return (String) field(RealChatClient.main.chatArea.getComponent(0), "lines");
   }

   public boolean isActive() {
      return true;
   }

   public URL getDocumentBase() {
      return getCodeBase();
   }

   public URL getCodeBase() {
      try {
         return codeBase.toAbsolutePath().toUri().toURL();
      } catch (MalformedURLException e) {
         throw new AssertionError(e);
      }
   }

   public String getParameter(String name) {
      return params.get(name);
   }

   public AppletContext getAppletContext() {
      return this;
   }

   public void appletResize(int width, int height) {
   }

   public AudioClip getAudioClip(URL url) {
      return new AudioClip() {
         public void play() {
         }

         public void loop() {
         }

         public void stop() {
         }
      };
   }

   public Image getImage(URL url) {
      return Toolkit.getDefaultToolkit().getImage(url);
   }

   public Applet getApplet(String name) {
      return applet;
   }

   public Enumeration<Applet> getApplets() {
      return Collections.enumeration(List.of(applet));
   }

   public void showDocument(URL url) {
      showDocument(url, "_self");
   }

   public void showDocument(URL url, String target) {
      shown.add(url + " " + target);
   }

   public void showStatus(String status) {
   }

   public void setStream(String key, InputStream stream) {
   }

   public InputStream getStream(String key) {
      return null;
   }

   public Iterator<String> getStreamKeys() {
      return Collections.emptyIterator();
   }
}
