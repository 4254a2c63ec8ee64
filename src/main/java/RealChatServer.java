/*
 * Runs a multi-room chat server whose constructor does all the startup work. It reads a settings
 * file into the fields declared at the end of the class and builds rooms from it. It then opens
 * optional time-stamped log files, loads an emotions file into parallel arrays, and starts a
 * ticker, a socket listener and a cleanup thread that call back into this object. configure must
 * run first, because the later steps read the log switches, emotions file name and port it sets.
 * New connections wait in a purgatory room, where tick bans and kills those still there after 7.5
 * seconds and expires old bans.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Implements Trigger so the Ticker thread can call tick on this server at a fixed interval.
 */
public class RealChatServer implements Trigger {

   /**
    * The debugger starts with debugging off, so DB.debug calls print nothing unless on() is
    * called.
    */
   public debugger DB;

   // Ticker values
   public static final int period = 10000;   

   // Containers
   protected translator trans;
   protected Ticker ticker;
   /**
    * Holding room for connections that have not finished logging in; it is never put in rooms, so
    * room-wide operations skip it.
    */
   protected RealChatRoom purgatory;
   /**
    * Maps room name to room object; configure and createRoom put entries, deleteRoom removes them,
    * and a second room with the same name replaces the first.
    */
   protected Hashtable rooms;
   /**
    * Maps host address string to bannedIP; javaListener refuses any address that is a key, and
    * tick drops entries older than banTimeout minutes.
    */
   protected Hashtable bannedIPs;
   /**
    * Name of the first room built by configure, and the fallback for badRoom.
    */
   protected String mainRoom;
   /**
    * Set by the BadRoom key, or copied from mainRoom when the key is absent.
    */
   protected String badRoom;
   
   // Room
   protected int privateIndex = 100;

   // House keeping					
   protected Date startupTime;
	
	// Emotions
   protected String [] Emotions;
   /**
    * Parallel to Emotions by index: aEmotions holds the generic action line, and uEmotions1 and
    * uEmotions2 hold the text before and after NICK in the specific action line.
    */
   protected String [] aEmotions;
   protected String [] uEmotions1;
   protected String [] uEmotions2;
   /**
    * Comma-separated emoticons, each followed by a comma including the last, e.g. two entries a
    * and b give "a,b,".
    */
   protected String emotionList = "";

   // Logging
   protected FileWriter logFile;
   /**
    * Opened only when AbuseLog is on, at the start of the constructor.
    */
   protected FileWriter abuseLogFile;

   // User limits
   protected int userCount;

   // Settings
   protected boolean floodControl = false;   // Use built-in flood control?
   protected boolean he = false;   // HTML support enabled?

   // Static configuration
   protected static String appDir = ""; // Use this to add a static application directory
                                               
   // Text formatting codes
   public static final String PLAIN = "`0";
   /**
    * Each code is a backquote plus one character, prepended to text; whoWhere combines them, e.g.
    * BLACK + BOLD gives `4`1.
    */
   public static final String BOLD = "`1";
   public static final String ITALIC = "`2";
   public static final String BOLDITALIC = "`3";
   public static final String BLACK = "`4";
   public static final String RED = "`6";   
   public static final String LBLUE = "`e";
   public static final String SC2 = "`f";
   public static final String SC1 = "`g";


   // Main
   public static void main(String [] arguments) {
		try {
			// appDir is used as a plain string prefix, so a directory argument needs its trailing
			// separator; with no argument the array access throws and files resolve against the
			// working directory.
			appDir = arguments[0];
      } catch (Exception e) {
         appDir = "";
      }
      // The constructor returns once its threads are started; they are non-daemon, so the JVM
      // keeps running after main ends.
      new RealChatServer();
	}

   // Constructor
   public RealChatServer() {

      // Housekeeping
      DB = new debugger("DB");
      userCount = 0;
      startupTime = new Date();

      System.out.println(mServerHello);

      // Housekeeping 2
      rooms = new Hashtable();
      bannedIPs = new Hashtable();
      // Left null so that configure makes the first room it builds the main room.
      mainRoom = null;
      
		// Create special purgatory room for login process...
      purgatory = new RealChatRoom("purgatory",
                                   "system",
                                   false,
                                   this,
                                   true,
											  null,
											  false,
											  null);

	   // First, configure the server...
      configure(appDir + "RealChatServer.conf");

      // Start abuselog if configured
      if (abuseLog.equals("on")) {
         // The file name embeds the current epoch milliseconds, so each start writes a new file;
         // if it cannot be opened, the process exits with status 1.
         try {
            abuseLogFile = new FileWriter(appDir + "RealChatAbuse" + new Date().getTime() + ".log");
            System.out.println("Abuse log enabled."); 
            // The first abuse-log entry records the JVM system properties and the version banner.
            logAbuse(serverEnvironment() + "\n" + mServerHello + "\n");
         } catch (IOException e) {
               System.out.println("Could not open logfile.");
               System.exit(1);
         }
      }

      // If we aren't registered, reset the parameters
      if (!rt) {
         System.out.println(evalMsg);
			// Clearing ent here also suppresses the entMsg line printed just below.
			ent = false;
      }

      // Enterprise and etc checks
      if (ent) System.out.println(entMsg);
      // configure stores regMessage with line breaks turned into '|', so this restores them for
      // printing.
      System.out.println(regMessage.replace('|','\n'));

      // Do we want flood control enabled?
      if (floodCheck.equals("on")) {
         // Only the exact string "on" enables it, so "On" or "yes" leaves flood control off.
         floodControl = true;
         System.out.println("FloodCheck enabled.");
      }
      
 		// Printed in the units the code applies them in: the drop timeout becomes a socket read
 		// timeout in seconds times 1000, the linger timeout is passed to setSoLinger in seconds,
 		// and the ban timeout is compared in minutes times 60000 in tick.
 		System.out.println("DropTimeout set to " + (dropTimeout) + " seconds.");
 		System.out.println("LingerTimeout set to " + (lingerTimeout) + " seconds.");
 		System.out.println("BanTimeout set to " + (banTimeout) + " minutes.");
 		System.out.println("BaseURL set to " + (baseURL));

      // Disable file logging if not registered
      if (!rt) fileLog = "off";

      // Disable abuse logging if not registered
      if (!rt) abuseLog = "off";

      // Start logging if configured
      if (fileLog.equals("on")) {
			try {
				// Named the same way as the abuse log, so each run gets its own activity log file.
				logFile = new FileWriter(appDir + "RealChat" + new Date().getTime() + ".log");
				System.out.println("File logging enabled."); 
			} catch (IOException e) {
				System.out.println("Could not open logfile.");
				System.exit(1);
			}
      }


      // Load emotions and expanded emotions
      loadEmotions();

		// Start ticker
      ticker = new Ticker(period, this);

      // Start java socket listener
      new javaListener(this);

      // Garbage collection	
      new cleaner(this);

      // Sign on
      System.out.println("\nServer [ " + serverName + " ] running and listening at port " + serverPort);
		System.out.println("\nUse ctrl-c to interrupt. ");

   }

   // Ban the address of the given connection
   public void ban(Connection kicked) {

      try {

         DB.debug("about to ban: " + kicked.clientName);

 			// Bans are keyed by host address only, so banning the same address again replaces the
 			// record and restarts its expiry clock; bannedBy is always "server" on this path.
 			bannedIP banned = new bannedIP(kicked.clientAddress.getHostAddress(),
                                          kicked.clientName,
                                          "server");

			// From here on, javaListener refuses new sockets from this address until tick expires
			// the entry.
			bannedIPs.put(banned.IP, banned);

			logAbuse("Zombie user " + kicked.clientName + " killed.");
         
		} catch (Exception e) {
			// Any failure here, such as a null clientAddress, goes to the abuse log instead of
			// propagating into tick.
			logException(e, "Could not kill zombie user " + kicked.clientName);
		}

	}

  	/**
  	 * Prints to stderr and exits with status 1; javaListener uses it when the listening socket
  	 * cannot be bound.
  	 */
  	public static void fail(Exception e, String msg) {
      System.err.println(msg + ": " + e);
      System.exit(1);
   }

   /**
    * Makes two passes: first it expires logins stuck in purgatory, then it expires old bans.
    */
   public void tick() {
   
      // Called whenever the ticker ticks - every ten seconds
   
      long current = new Date().getTime();
Connection C;

      // Clear out the purgatory
      for (Enumeration f = purgatory.jClients.keys(); f.hasMoreElements(); ) {
         String activeName = (String) f.nextElement();
         C = (Connection) purgatory.jClients.get(activeName);
         // A connection is removed at the first tick where its age exceeds 7500 ms; with ticks 10
         // s apart, a login made 3 s before a tick is not caught until the next tick, about 13 s
         // after logging in.
         if ((current - C.loginTime.getTime()) > 7500) { // 7.5 second login timeout
            // out can be null if the connection's stream was never set up, so the notice is only
            // sent when it exists.
            if (C.out != null) {
               C.out.println("abuse log: " + C.clientAddress.toString());
            }            
            logAbuse(C.clientAddress.toString() + " [ handshake timeout ]");
            // ban runs before kill, so the address is recorded and refused for banTimeout minutes.
            ban(C);
            C.kill();
         }
      } 

      // Garbage collect banned ipaddrs
      for (Enumeration ec = bannedIPs.keys(); ec.hasMoreElements(); ) {
         String IP = (String) ec.nextElement();
         bannedIP banned = (bannedIP) bannedIPs.get(IP);
         // banTimeout is in minutes, e.g. the default 15 gives 900000 ms.
         if ((current - banned.timeOfBan) > (banTimeout * 60000)) {
            // banned.IP is the same string ban() used as the key, so this removes exactly this
            // entry.
            bannedIPs.remove(banned.IP);      
         }      
      } 

   }

   /**
    * Writes a CRLF-terminated report to the connection: the start time, whole hours of uptime, the
    * purgatory room, then every room, then totals.
    */
   public void dumpStatus(Connection s, boolean verbose) {

		// Dump the status to a network connection
      s.out.print("\r\n--- SERVER STATUS: \r\n");
      s.out.print("--- Server started: " + startupTime.toString() + "\r\n");
      // Integer division truncates, e.g. 5399999 ms of uptime shows as 1 hour.
      s.out.print("--- Server uptime: " + (((new Date().getTime() - startupTime.getTime()) / 3600000)) + " hours.\r\n");		
      s.out.print("--------------------------------------------------------------------------\r\n");

		purgatory.dumpStatus(s, verbose);
		// Counts users in rooms only; connections still in purgatory are not included.
		int usercount=0;

		for (Enumeration f = rooms.keys(); f.hasMoreElements(); ) {
			String activeName = (String) f.nextElement();
			RealChatRoom activeRoom = (RealChatRoom) rooms.get(activeName);
			usercount+=activeRoom.getSize();

			activeRoom.dumpStatus(s, verbose);
		}

      // Roomcount is rooms.size(), which excludes purgatory.
      s.out.print("--- Usercount: " + Integer.toString(usercount) +" Roomcount: " + rooms.size() + "\r\n");		   
		s.out.flush();

   } 		

   /**
    * Lists each ban's address, nickname and banner; when there are no bans it writes nothing at
    * all, not even the header.
    */
   public void bannedStatus(Connection s) {
	
      // Are there ay banned addresses?
      if (bannedIPs.isEmpty()) return;
	
      s.out.print("\r\n--- Banned Addresses\r\n");
      s.out.print("--------------------------------------------------------------------------\r\n");

      for (Enumeration ec = bannedIPs.keys(); ec.hasMoreElements(); ) {
         String ip = (String) ec.nextElement();
         bannedIP banned = (bannedIP) bannedIPs.get(ip);
	 
         s.out.print("IP: " + banned.IP + ", nick: " + banned.nick + ", " + "kicked by: " + banned.bannedBy + "\r\n");
      } 

      s.out.flush();

   } 		

   /**
    * Lists only rooms with at least one user, in Hashtable enumeration order rather than
    * configuration order, each followed by a blank line.
    */
   public String whoWhere() {

		String string = "\r\n";

		for (Enumeration f = rooms.keys(); f.hasMoreElements(); ) {
			String activeName = (String) f.nextElement();
			RealChatRoom activeRoom = (RealChatRoom) rooms.get(activeName);

			if(activeRoom.getSize() > 0) {
				string += BLACK + BOLD + activeRoom.name + " [" + activeRoom.getSize() + "] ";
				// The user list is preceded by the raw code `9 and the italic code.
				string += "`9" + ITALIC + activeRoom.userList() + "\r\n\r\n";
			}
		}

		return(string);

   }

   /**
    * Expects entries of three lines each: emoticon, generic action, then a specific action
    * containing NICK. Blank lines and lines starting with # are skipped before each entry and
    * after the last.
    */
   public void loadEmotions() {

      // pos counts complete entries loaded; curline counts lines read, for the error message.
      int pos = 0, curline = 0;
      String s = "";
		
      // Capacity is fixed at 50 entries; a 51st throws ArrayIndexOutOfBoundsException, which the
      // catch turns into an error and exit.
      Emotions = new String[50];
      aEmotions = new String[50];
      uEmotions1 = new String[50];
      uEmotions2 = new String[50];

      try {

         BufferedReader inFile = new BufferedReader(new FileReader( appDir + fEmotions ));

         while (inFile.ready()) {
				
            // s is empty at the start and after each entry, so this loop reads forward to the next
            // line that is neither blank nor starting with #; the # test uses untrimmed text, so
            // an indented # line counts as content.
            while ((s.trim().equals("") || s.startsWith("#")) && inFile.ready()) {
					// skip blank/commented lines...
					s = inFile.readLine();
					curline++;
				}
				// Reached when the file ends in blank or comment lines; loading stops without
				// adding an entry.
				if (s.trim().equals("") || s.startsWith("#")) break;
				
            // emoticon
            Emotions[pos] = s;
				
            // generic action
            aEmotions[pos] = new String(inFile.readLine());
				curline++;
				
            // specific action
            String s1 = new String(inFile.readLine());
				curline++;
				
            // indexOf returns -1 without NICK and substring(0,-1) throws, so every specific line
            // must contain NICK; e.g. "waves at NICK!" gives "waves at " and "!".
            int offset = s1.indexOf("NICK");
            uEmotions1[pos] = s1.substring(0, offset);
            uEmotions2[pos] = s1.substring(offset + 4);

				// create list of emotions to use by front ends
				emotionList+=Emotions[pos] + ",";

            // pos advances only after all three lines of an entry are stored.
            pos++;
            
            // Resetting s makes the skip loop read a fresh line for the next entry.
            s = "";

         }

         inFile.close();

      } catch (Exception e) {
			e.printStackTrace();
         // curline is the number of lines read before the failure.
         System.err.println("Error reading emotions file [ " + appDir + fEmotions + " ] at line: " + curline);
         System.exit(1);
      }


   }

   /**
    * Serialises every room, including empty ones, as "name | topic | [ count ];", e.g. "lobby |
    * chat | [ 3 ];games | play | [ 0 ];".
    */
   public String roomList() {

			String string = "";
	
	      for (Enumeration f = rooms.keys(); f.hasMoreElements(); ) {
	         String activeName = (String) f.nextElement();
	
	         RealChatRoom activeRoom = (RealChatRoom) rooms.get(activeName);

				int roomCount = activeRoom.getSize();
	
	         string += activeRoom.name + " | " + activeRoom.topic + " | [ " + Integer.toString(roomCount) + " ];";
	      }	

	      return(string);

   }

   /**
    * Purgatory users are not reached, since only rooms in the table are walked; the message is
    * logged once, not once per room.
    */
   public void broadcast(String msg) {
	
	   // Send message to all users

      for (Enumeration f = rooms.keys(); f.hasMoreElements(); ) {
			String activeName = (String) f.nextElement();
         RealChatRoom activeRoom = (RealChatRoom) rooms.get(activeName);
        	activeRoom.broadcast(msg);
      }	

      logActivity("Broadcasting: " + msg);

   }

   /**
    * Checks rooms in the table only, returning true at the first room that reports the name.
    */
   public boolean isLogged(String name) {
   
      // Is user already in a room? Used to check if name is already taken...
      for (Enumeration f = rooms.keys(); f.hasMoreElements(); ) {
         String activeName = (String) f.nextElement();
         RealChatRoom activeRoom = (RealChatRoom) rooms.get(activeName);
         if (activeRoom.isLogged(name)) return true;
      }

		return false;
   
   }

   /**
    * Called once a minute by the cleaner thread; it delegates to each room's own cleanUp.
    */
   public void cleanUp() {

	   for (Enumeration f = rooms.keys(); f.hasMoreElements(); ) {
			String activeName = (String) f.nextElement();
			RealChatRoom activeRoom = (RealChatRoom) rooms.get(activeName);
	      	activeRoom.cleanUp();
	   }	

   }

   /**
    * Returns "_S_I:" then users|rooms, with the user count starting at 1; e.g. rooms of 3 and 4
    * users give "_S_I:8|2".
    */
   String serverInfo() {
   
      int usercount = 0, roomcount = 0;
      
      usercount++;//Account for this guy...
      
      for(Enumeration f = rooms.keys(); f.hasMoreElements(); ) {
         String activeName = (String) f.nextElement();
         RealChatRoom activeRoom = (RealChatRoom) rooms.get(activeName);
         usercount += activeRoom.getSize();
         roomcount++;
      }

      return "_S_I:" + Integer.toString(usercount) + "|" + Integer.toString(roomcount);
   
   }

   String serverEnvironment() {
		try {
			// Properties.toString gives {k=v, k=v}; turning commas into newlines puts each entry
			// on its own line, and commas inside values split too.
			return(System.getProperties().toString().replace(',','\n'));
		} catch (Exception e) {
			// A null result becomes the text "null" when concatenated into the abuse log.
			return(null);
		}
   }

   /**
    * Registers the room under its own name, replacing any room with that name, and returns the
    * name; unlike configured rooms, it carries a password, a free-format flag and an owner.
    */
   String createRoom(String rmname, String rmtopic, String rmpassword, boolean freeformattopic, String owner) {

		// create new room
		RealChatRoom nRoom = new RealChatRoom(rmname,
														  rmtopic,
														  true,
														  this,
														  false,
														  rmpassword,
														  freeformattopic,owner);

		// register with listener
		rooms.put(nRoom.name, nRoom);
		return(nRoom.name);

   }

   /**
    * Removes only the table entry; an unknown name is a no-op.
    */
   void deleteRoom(String name) {
      rooms.remove(name);
   }

   /**
    * A message of 0 or 1 characters clears motd; a longer one is stored with a stamp and broadcast
    * to all rooms with a _BCAST: prefix.
    */
   void setMotd(String msg, String username) {
    
      if(msg.length() > 1) {

         motd = msg;
         
         // Characters 4 to 15 of Date.toString are the month, day and hours:minutes.
         motd += "\t\t " + new Date().toString().substring(4, 16)
               + "   [ " + username + " ] ";
               	
         broadcast("_BCAST:" + motd);

      } else {

         motd = null;

      }
                 
   }
   
	/**
	 * When line starts with token, returns the trimmed text after the first space, e.g.
	 * "ServerName Main Hall" gives "Main Hall"; otherwise returns variable unchanged. The token is
	 * a prefix test, so "RoomNameX foo" also matches RoomName, and a matching line with no space
	 * makes substring(-1) throw.
	 */
	public String parseStr(String line,String token,String variable) {

		if(line.startsWith(token)) {
			String value = line.substring(line.indexOf(' ')).trim();
			if(value != null) {
				variable = value;
			}
		}

		return(variable);

	}
	
	/**
	 * Same matching as parseStr; a non-numeric value makes parseInt throw NumberFormatException.
	 */
	public int parseNum(String line,String token,int variable) {

		if(line.startsWith(token)) {
			String value = line.substring(line.indexOf(' ')).trim();
			if(value != null) {
				// The exception propagates to configure, which reports the line and exits.
				variable = Integer.parseInt(value);
			}
		}

		return(variable);

	}

   /**
    * Reads key-value settings and room definitions, then the registration text; any settings-file
    * error prints the line count and exits with status 1.
    */
   public void configure(String filename) {

      String roomName = null;
      String roomTopic = null;
      String roomPassword = null;

      int curline = 0;

      try {
      
         BufferedReader inFile = new BufferedReader(new FileReader(filename));

         String s = "";
			
         // One more pass after the last line builds a room whose RoomTopic ends the file.
         while (inFile.ready() || roomTopic != null) {
            s = inFile.ready() ? new String(inFile.readLine()) : "";

				curline++;
				
            // Every line is offered to every key, so a key given twice keeps its later value and
            // absent keys keep the defaults declared at the end of the class.
            serverName = parseStr(s,"ServerName",serverName);
            // A missing file also lands in the catch below, with curline 0.
            serverPort = parseNum(s,"ServerPort",serverPort);
            baseURL = parseStr(s,"BaseURL",baseURL);
            banTimeout = parseNum(s,"BanTimeout",banTimeout);
            dropTimeout = parseNum(s,"DropTimeout",dropTimeout);
            lingerTimeout = parseNum(s,"LingerTimeout",lingerTimeout);
            floodCheck = parseStr(s,"FloodCheck",floodCheck);
            helloMessage = parseStr(s,"HelloMessage",helloMessage);
            consoleLog = parseStr(s,"ConsoleLog",consoleLog);
            fEmotions = parseStr(s,"EmotionsFile",fEmotions);
            adminPass = parseStr(s,"AdministratorPassword",adminPass);
            opPass = parseStr(s,"OperatorPassword",opPass);
            fileLog = parseStr(s,"FileLog",fileLog);
            abuseLog = parseStr(s,"AbuseLog",abuseLog);

				// Room parsing - Yuck.
				roomName = parseStr(s,"RoomName",roomName);

	         // A room is built on the line after its RoomTopic line; a RoomName on that line has
	         // already been read, so each RoomTopic needs another line before the next RoomName.
	         if(roomTopic != null) {
					// The password comes only from the same line that triggers the build, e.g.
					// RoomName lobby, RoomTopic chat, RoomPassword pw builds a private room lobby.
					roomPassword = parseStr(s,"RoomPassword",roomPassword);
   		      if(roomTopic != null)  {
						// When rt is false, only the first room is built; at the next build step
						// mainRoom is set and the loop breaks, so no later line of the file is
						// read.
						if((mainRoom==null) || rt) {
	   	            RealChatRoom newRoom = new RealChatRoom(roomName, roomTopic, false, this, false,null,false,null);

							if(roomPassword != null) {
								newRoom.privateRoom = true;
								newRoom.password = roomPassword;
							}

		   	         // Keyed by name, so a repeated RoomName replaces the earlier room.
		   	         rooms.put(newRoom.name, newRoom);
		                                
	   		         // Set default room to first in list
							if(mainRoom == null) {
								// Only the first room built becomes the main room.
								mainRoom = roomName;
							}

							// Clear settings
	   	            roomName = null;
	   	            // Clearing roomTopic also ends the extra pass in the loop condition once the
	   	            // file is exhausted.
	   	            roomTopic = null;
	   		      	roomPassword = null;
						} else {
							break;
						}
		     		}
         	}
				
				if(roomName!=null) {
					// A RoomTopic is only taken after a RoomName, so a topic with no preceding
					// name is ignored.
					roomTopic = parseStr(s,"RoomTopic",roomTopic);
				}

				// Checked on every line, including the extra pass, where s is empty.
				badRoom = parseStr(s,"BadRoom",badRoom);

         }
			
         if(badRoom == null) {
				// With no rooms configured, both stay null.
				badRoom = mainRoom;
         }

         inFile.close();

      } catch (Exception e) {

         // The process exits with status 1 here, so a bad settings file stops startup.
         System.err.println("Error reading configuration file [ " + filename + " ] at line: " + curline);
         System.exit(1);

      }

      // Try to get local regmessage

      try {
      
         // Reads the whole file one character at a time into crs.
         StringBuffer crs = new StringBuffer();
		 	BufferedReader inFile = new BufferedReader(new FileReader(appDir + fReg));

         while (inFile.ready()) {
            crs.append((char) inFile.read());
         }

         inFile.close();

         String c1 = "realchat";
         // The second key is c1 XORed with the file length in hex, so it depends on the file's
         // size.
         String c0 = cryptStr(new StringBuffer(c1),Integer.toHexString(crs.length()));

         // Contents are XORed with c1 and then with c0, and the result is framed with a header
         // line.
         regMessage = "\r\nThis product is registered to:\r\n" + cryptStr(new StringBuffer(cryptStr(crs,c1)),c0) + "\n";
         // Line breaks are stored as '|' and carriage returns as spaces; the constructor turns '|'
         // back into newlines.
         regMessage = regMessage.replace('\n','|').replace('\r',' ');

      } catch (Exception e) {

         // Any failure, including a missing file, sets the plain message and clears both rt and
         // ent.
         regMessage = mRegister;
         RealChatServer.rt = false;
			RealChatServer.ent = false;

      }

   }


   /**
    * XORs each character of s1 with s2 cycled by index, e.g. index 9 with an 8-character key uses
    * key character 1; applying it twice with the same key restores the input.
    */
   public String cryptStr(StringBuffer s1,String s2) {
   
      StringBuffer results = new StringBuffer();
      
      for(int i=0; i<s1.length();i++)  {
         // An empty s2 with a non-empty s1 makes the modulo throw ArithmeticException.
         results.append((char) (s1.charAt(i)^s2.charAt(i % s2.length())));
      }
      
      return(results.toString());
   
   }

   public void logException(Exception e, String what) {
      // The exception's toString comes first, e.g. "java.io.IOException: msg: what".
      logAbuse(e + ": " + what);
   }

   /**
    * Returns early only when both ConsoleLog and FileLog are "off".
    */
   public void logActivity(String msg) {

      if ((consoleLog.equals("off")) && (fileLog.equals("off"))) return;

      // Each entry ends with a newline followed by a carriage return.
      String output = translator.toPH(msg) + "\n" + "\r";

      // Console output happens whenever the early return is not taken, so ConsoleLog off with
      // FileLog on still prints here.
      System.out.print(output);

      if ((fileLog.equals("on"))) {
			
			try {
			   logFile.write(output);
			   // Flushing after each write puts entries on disk at once; any write failure exits
			   // the process.
			   logFile.flush();
			} catch (Exception e) {
				System.err.println("Error writing to logfile.");
				System.exit(1);
			}

      }

   }

   /**
    * Follows the same pattern as logActivity, but uses the AbuseLog switch and a separate file.
    */
   public void logAbuse(String msg) {

      if ((consoleLog.equals("off")) && (abuseLog.equals("off"))) return;

      // As in logActivity, this prints whenever either switch is not "off".
      System.out.println(msg);
      
      if (abuseLog.equals("on")) {		
			try {
			   // File entries are prefixed with Date.toString and " -- " and end in CRLF.
			   abuseLogFile.write(new Date().toString() + " -- " + msg + "\r\n");
			   abuseLogFile.flush();
			} catch (Exception e) {
				System.err.println("Error writing to logfile.");
				System.exit(1);
			}
      }
   }
	

   // -----------------
   // Declarations
   // -----------------

	public static boolean rt = false;
	public static boolean ent = false;
	public static boolean dchan = false;

   /**
    * Defaults used when the settings file omits a key; configure overwrites them line by line.
    */
   protected int serverPort = 8080;
   protected int banTimeout = 15;
   protected int dropTimeout = 100;
   protected int lingerTimeout = 10;
   protected String consoleLog = "on";
   protected String fileLog = "off";
   protected String abuseLog = "off";
   protected String floodCheck = "off";
   protected String htmlEnabled = "off";
   protected String serverName = "RealChat Server";
   protected String helloMessage = "Welcome to RealChat!";
   protected String adminPass = null;
   protected String opPass = null;
   protected String baseURL = null;
   protected String regMessage = null;

   /**
    * Null means no message of the day; setMotd sets or clears it.
    */
   protected String motd = null;
   public static String evalMsg = "Server limited to 1 channel and 30 users.";
   public static String mRegister = "Evaluation version. Please register! ";
   public static String entMsg = "Enterprise Edition.";
   public static String serverVersion = "v1.8.0";
   public static String mServerHello = "RealChat server " + serverVersion;
   public static String mJavaClient = "Please use the java client to log in.";
   
   /**
    * These file names are resolved by prefixing appDir.
    */
   public static String fEmotions = "RealChatEmotions.txt";
   public static String fAdmins = "administrators.txt";
   public static String fReg = "reginfo";

   /**
    * Six role labels, from index 0 "user" to index 5 "server".
    */
   public static final String [] lAdmins = {
         "user",
         "temp operator",
			"room owner",
         "operator",
         "administrator",
         "server",
         };
         
}
