/**
 * Starts itself; the first cleanUp() runs one minute after startup, and an interrupt ends the
 * thread.
 */
class cleaner extends Thread {

   // RealChat
   //
   // Simple thread that does garbage collection at intervals

   public int period = 60000; // check once a minute
   protected RealChatServer server;

   public cleaner(RealChatServer S) {
      server = S;
      start();
   }

   public void run() {
		while (true) {
		  try {
	      	Thread.sleep(period);
		     server.cleanUp();
		  } catch (InterruptedException e) {
		     // Stop everything if interrupted...
		     return;
		  }
		 }
   }
   
}
