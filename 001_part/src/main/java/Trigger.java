/**
 * What a Ticker calls at every period.
 */
interface Trigger {

   // RealChat
   //
   // Called once per tick by the Ticker thread

   public void tick();

}
