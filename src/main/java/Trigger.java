/**
 * What a Ticker calls at every period.
 */
interface Trigger {

   // Called once per tick, on the Ticker thread

   public void tick();

}
