/*
 * Record of one ban: the address, the nickname, who banned it, and the creation time in epoch
 * milliseconds.
 */
import java.util.Date;

class bannedIP {
   
   protected long timeOfBan = new Date().getTime();
   protected String IP;
   protected String nick;
   protected String bannedBy;

   public bannedIP(String ip,String n,String by) {
		IP = ip;
		nick = n;
		bannedBy = by;
   }
   
}
