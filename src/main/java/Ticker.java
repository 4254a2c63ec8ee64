/**
 * Background thread, started by its own constructor, that loops forever: it requests garbage
 * collection, calls the trigger's tick, then sleeps period milliseconds, continuing even after an
 * interrupt.
 */
class Ticker extends Thread {

   // RealChat
   //
   // Ticker

   public int period;
   protected Trigger trigger;

   public Ticker(int millisec, Trigger t) {
      period = millisec;
      trigger = t;
      start();
   }

   public void run() {
      while (true) {
         System.gc();			
         if (trigger != null) trigger.tick();
         try {
            Thread.sleep(period);
         } catch (InterruptedException e) {
            System.err.println("Ticker thread interrupted: " + e);
         }
      }
   }
}
