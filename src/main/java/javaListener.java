/*
 * Accepts TCP connections on the server's port in its own thread and hands each one to a new
 * Connection placed in the purgatory room. The socket is bound in the constructor, which exits the
 * process on failure, and the thread starts right after. Sockets from banned addresses are closed
 * before any Connection is created.
 */
import java.net.ServerSocket;
import java.net.Socket;

class javaListener extends Thread {

   // RealChat
   //
   // Starts listener for base java chat server

   protected RealChatServer Server;
   protected ServerSocket listen_socket;

   public javaListener(RealChatServer S) {
   
      Server = S;

      try {
         listen_socket = new ServerSocket(Server.serverPort);
      } catch (Exception e) {
         RealChatServer.fail(e, "Exception creating java server socket");
      }
      start();
   }

   public void run() {
      while (true) {
         try {
            Socket s = listen_socket.accept();
            // dropTimeout is in seconds, e.g. 100 gives a 100000 ms read timeout.
            s.setSoTimeout(Server.dropTimeout * 1000); // read timeout
				s.setSoLinger(true,Server.lingerTimeout); // linger timeout
				
            Server.DB.debug("accepted incoming connection: " + s.toString());
            
            // The lookup uses the host address string, the same key form ban() stores.
            if (Server.bannedIPs.get(s.getInetAddress().getHostAddress()) != null) {
               Server.logActivity("Refusing connection for Banned IP: " + s.getInetAddress().getHostName());
         	   try {
				      s.close();
	            } catch (Exception e) {
	               Server.logException(e, "Exception while closing banned connection");
	            }
	            s = null;
               continue;               
            }
            
            // Create the connection now
            new Connection(s,Server.purgatory,Server);

         } catch (Exception e) {
            // An error on one accept is logged and the loop keeps listening.
            Server.logException(e,"Exception while listening for java connections");
            e.printStackTrace();
         }
      }
   }
}
