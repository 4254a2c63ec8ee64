/*
 * Serves one chat client over its socket on its own thread. The constructor opens the reader and
 * writer, counts the user, places the connection in the given room and starts the thread. The run
 * loop then reads one line at a time until end of stream, an empty line, a read error or a break.
 * Keepalive lines only refresh the ping time. Other lines pass a silence check, then a pre-login
 * phase that ends with NICK, then a command phase of chat, emotes, room moves and permission-gated
 * moderation. The room, name, permission and timing fields are shared by run, changeRoom,
 * kickedForIdiotity and login, and close tears everything down at the end of run.
 */
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Date;

/**
 * This is the class which represents one user's connection. It handles data
 * input/output, as well as user authentication, permissions. Also it is
 * where silences, warns, emotions and "flooder controls" are checked.  
 */
class Connection extends Thread
{
    /**
     * Owning server, used here for the user count, the room table, the passwords, banning and
     * logging.
     */
    protected RealChatServer Server;
    /**
     * Current room; replaced when NICK picks a room and on each changeRoom, and set to null by
     * close.
     */
    protected RealChatRoom Room;
    /**
     * doneLogin splits run into its pre-login and command phases; urlPassed must be true when NICK
     * arrives or the client is banned.
     */
    boolean doneLogin, urlPassed;
    /**
     * In the code shown, permission is 0 for ordinary users, 3 when the operator password matches
     * and 4 when the admin password matches. A value above 0 unlocks the moderation commands,
     * above 2 unlocks status, MOTD and broadcast, and above 3 unlocks opping.
     */
    int permission,temppermission;
    /**
     * Set first thing in close so that a repeated call returns early; run also checks it before
     * each read.
     */
    boolean closed;
    protected Socket client;
    protected BufferedReader in;
    protected PrintStream out;
    protected InetAddress clientAddress; 
    protected int clientPort;
    
    /**
     * Starts as the address and port text built in the constructor and is replaced by the login
     * name or by the fallback name on NICK.
     */
    protected String clientName;
    protected String userData;
    protected String channel;
    protected String password;
    /**
     * All times are milliseconds from Date.getTime. A nonzero silenced is read as the start of a
     * 60 second silence, and 0 means not silenced. emoteCount counts consecutive emote lines and
     * is reset by any other command-phase line.
     */
    protected long timeOfLastActivity, timeOfPreviousActivity, timeOfLastPing, now, silenced, emoteCount; // last command time1 // last command time2
    protected Date loginTime;
    protected boolean warned;

    /**
     * If opening either stream fails, close runs and the constructor returns before the user is
     * counted, added to a room or started, so no thread runs for it.
     */
    public Connection(Socket client, RealChatRoom room, RealChatServer s)
    {
        this.warned = false;
        this.Server = s;
        this.Room = room;
        this.client = client;
        this.silenced = 0L;
        this.emoteCount = 0L;
        // Both activity times start at construction, so the first flood check measures against the
        // moment the client connected.
        this.timeOfLastActivity = new Date().getTime();
        this.timeOfPreviousActivity = new Date().getTime();
        this.loginTime = new Date();

        try
        {
            this.in = new BufferedReader(new InputStreamReader(this.client.getInputStream()));
            this.out = new PrintStream(this.client.getOutputStream());
        }
        catch (Exception e)
        {
            this.close();
            return;
        }

        this.clientAddress = this.client.getInetAddress();
        this.clientPort = this.client.getPort();
        // Placeholder name until NICK; it uses the InetAddress string form followed by ':' and the
        // port.
        this.clientName = this.clientAddress + ":" + this.clientPort;
        this.closed = false;
        this.userData = "";
        // Counted and placed in the room passed in; NICK later removes it from there and adds it
        // to the room it chooses.
        Server.userCount++;
        Room.add(this);
        this.doneLogin = false;
        this.urlPassed = false;
        this.permission = 0;
        this.temppermission = 0;
        this.channel = null;
        this.password = null;
        // Started last, after every field is set, because run reads them from the new thread.
        this.start();
    }

    public void run()
    {
        String line = "";
        // Ping time starts at thread start and is then refreshed only by '|' keepalive lines.
        this.timeOfLastPing = (new Date()).getTime();
        
        try
        {
            while (true)
            {
                // Lets a close made elsewhere stop the loop at its next pass; kill instead wakes
                // the blocked read by closing the input stream.
                if (this.closed)
                {
                    return;
                }
                try
                {
                    line = this.in.readLine();
                }
                catch (Exception e)
                {
                    Server.DB.debug(e + ": IO talking to " + this.clientName + "(" + this.clientAddress + ")");
                    break;
                }
                // An empty line ends the session just as end of stream does, so the loop breaks
                // and close runs below.
                if (line == null || line.length() == 0)
                {
                    break;
                }

                // Stored in a field rather than a local because kickedForIdiotity reads it.
                this.now = (new Date()).getTime();
                // Keepalive lines are not logged, not checked for silence and not flood-checked.
                if (line.charAt(0) == '|')
                {
                    this.timeOfLastPing = this.now;
                }
                else
                {
                    try
                    {
                        // Activity is logged only when the room flag is set; the catch covers a
                        // null room and logs the line with a room=null note.
                        if (Room.system)
                        {   
                            Room.logActivity(this.clientName + ": " + line);
                        }
                    }
                    catch (Exception e)
                    {
                        Server.logException(e, this.clientName + ": " + line + " [room=null]");
                    }

                    // Silence expiry: with silenced at 1000000 and a line at 1061000, the gap of
                    // 61000 exceeds 60000, so the room is told and silenced is cleared. A line at
                    // 1030000 instead gets 60 - 30000/1000 = 30, prints "--- 30 sec." and is
                    // dropped, whatever command it holds.
                    if (this.silenced > 0L && this.now - this.silenced > 60000L)
                    {
                        Room.broadcast("_US_U:" + this.clientName);
                        this.silenced = 0L;
                    }

                    if (this.silenced > 0L)
                    {
                        long remaining = 60L - (this.now - this.silenced) / 1000L;
                        this.out.println("--- " + remaining + " sec.");
                        continue;
                    }

                    // Status dumps are answered only before login and match an HTTP request line
                    // prefix. The reply is written as a bare HTML page and the loop breaks, so the
                    // connection closes afterwards.
                    if (line.startsWith("GET /?__DUMP_STATUS_AND_DIE") && !this.doneLogin)
                    {
                        this.out.println("<html><head><title>" + RealChatServer.mServerHello + " - Status</title></head><body><pre>");
                        Server.dumpStatus(this, false);
                        this.out.println("</body></html>");
                        break;
                    }

                    // The full-status and environment variants need the admin password directly
                    // after '&' and followed by a space, as in "GET /?__DUMP_FULL_STATUS_AND_DIE&"
                    // + adminPass + " HTTP/1.0"; they are never matched while adminPass is null.
                    if (Server.adminPass != null && line.startsWith("GET /?__DUMP_FULL_STATUS_AND_DIE&" + Server.adminPass + " ") && !this.doneLogin)
                    {
                        this.out.println("<html><head><title>" + RealChatServer.mServerHello + " - Full Status</title></head><body><pre>");
                        Server.dumpStatus(this, true);
                        Server.bannedStatus(this);
                        this.out.println("</body></html>");
                        break;
                    }

                    if (Server.adminPass != null && line.startsWith("GET /?__DUMP_ENV_AND_DIE&" + Server.adminPass + " ") && !this.doneLogin)
                    {
                        this.out.println("<html><head><title>" + RealChatServer.mServerHello + " - Environment</title></head><body><pre>");
                        this.out.println(Server.serverEnvironment());
                        this.out.println("</body></html>");
                        break;
                    }

                    // After login, __PASS is ignored unless the rt flag is set. The text after the
                    // 7-character prefix is compared with the operator password first, so a value
                    // equal to both grants 3. A mismatch continues silently without sending "_OP",
                    // and this branch never lowers permission.
                    if (line.startsWith("__PASS:") && this.doneLogin)
                    {
                        if (!RealChatServer.rt)
                        {
                            continue;
                        }
     
                        if (Server.opPass != null && line.substring(7).equals(Server.opPass))
                        	this.permission = 3;
                        else {
                        	if (Server.adminPass != null && line.substring(7).equals(Server.adminPass))
                        		this.permission = 4;
                        	else
                        	continue;
                        }
                        this.out.println("_OP");
                    }
                    else if (line.startsWith("URL") && !this.doneLogin)
                    {
                        // The flag is set even when the URL is rejected. With baseURL configured,
                        // the text after "URL" must start with it, or the client is logged, banned
                        // and disconnected.
                        this.urlPassed = true;
                        if (Server.baseURL != null && !line.substring(3).startsWith(Server.baseURL))
                        {
                            Server.logAbuse(this.clientAddress.toString() + " [ baseURL mismatch: " + line.substring(3) + " ]");
                            Server.ban(this);
                            break;
                        }
                    }
                    else if (line.startsWith("ENV ") && !this.doneLogin)
                    {
                        // client environment info is ignored
                    }
                    else if (line.startsWith("INFO") && !this.doneLogin)
                    {
                        // The text after "INFO" is kept verbatim without trimming; a later INFO
                        // before NICK replaces it.
                        this.userData = line.substring(4);
                    }
                    else if (line.startsWith("CHANNEL") && !this.doneLogin)
                    {
                        // The literal text "null" means no channel; with the rt flag set the
                        // channel is always discarded, so NICK always uses the main room.
                        this.channel = line.substring(7);
                        if (this.channel.equals("null"))
                            this.channel = null;
                        if (RealChatServer.rt)
                            this.channel = null;
                    }
                    else if (line.startsWith("PASSWORD") && !this.doneLogin)
                    {
                        // Read later both by NICK, for a private channel, and by login, for the
                        // administrators file.
                        this.password = line.substring(8);
                    }
                    else if (line.startsWith("NICK") && !this.doneLogin)
                    {
                        // NICK completes login, and it is accepted only after a URL line has been
                        // sent.
                        if (!this.urlPassed)
                        {
                            Server.logAbuse(this.clientAddress.toString() + " [ baseURL missing ]");
                            Server.ban(this);
                            break;
                        }
                        // Leaves the room given to the constructor; the connection is added to the
                        // chosen room only after the greeting has been written.
                        Room.remove(this);
                        if (this.channel != null)
                        {
                            // The room is chosen in order: the named channel, or with dchan set a
                            // newly created public room of that name. The main room is used if the
                            // channel is still missing, or if it is private and PASSWORD differs
                            // from its password. For example, a private channel entered without a
                            // PASSWORD line lands in the main room.
                            Room = (RealChatRoom)Server.rooms.get(this.channel);
                            if (RealChatServer.dchan && Room == null)
                            {
                                Server.createRoom(this.channel, "", "", false, null);
                                Room = (RealChatRoom)Server.rooms.get(this.channel);
                            }
                            if (Room == null)
                                Room = (RealChatRoom)Server.rooms.get(Server.mainRoom);
                            if (Room.privateRoom && (this.password == null || !this.password.equals(Room.password)))
                                Room = (RealChatRoom)Server.rooms.get(Server.mainRoom);
                        }
                        else
                        {
                            Room = (RealChatRoom)Server.rooms.get(Server.mainRoom);
                        }
                        // The name after "NICK" is cut to 16 characters, so a 20-character name
                        // keeps its first 16.
                        String username = line.substring(4);
                        if (username.length() > 16)
                        {
                            username = username.substring(0, 16);
                        }
                        // Names under 2 characters skip login entirely. They, and names login
                        // rejects as already logged in, become the unfiltered name plus the port,
                        // so "bob" on port 40000 becomes "bob40000", and their INFO text is
                        // cleared.
                        if (username.length() < 2 || !login(translator.filter(username)))
                        {
                            this.clientName = username + this.clientPort;
                            this.userData = "";
                        }
                        // The greeting is followed by protocol lines with prefixes such as
                        // "_P_I:", "_BCAST:", "_OP" and "_NCK:". "_NCK:" comes last and carries
                        // the name actually in use, and the flush sends it all before the
                        // connection joins the room.
                        this.out.print("\r\n\r\n");
                        this.out.print(RealChatServer.BLACK + RealChatServer.mServerHello + "\r\n");

                        if (!RealChatServer.rt)
                        {
                            this.out.print(RealChatServer.BOLD + RealChatServer.RED + RealChatServer.mRegister + "\r\n");
                            this.out.print("\r\n");
                        }

                        this.out.print(RealChatServer.BLACK + Server.helloMessage + "\r\n");
                        this.out.print("\r\n");
                        this.out.print(Server.serverInfo() + "\r\n");
                        this.out.print("\r\n");
                        this.out.print("_P_I:" + Server.regMessage);
                        this.out.print("\r\n");
                        if (Server.motd != null)
                            this.out.println("_BCAST:" + Server.motd);
                        // Sent when login granted level 3 or 4 from the administrators file.
                        if (this.permission > 2)
                            this.out.println("_OP");
                        this.out.println("_NCK:" + this.clientName);
                        this.out.flush();
                        Room.add(this);
                        // From here on the pre-login keywords no longer match, so lines like
                        // "NICK" or "INFO" fall through to later branches and usually end up
                        // broadcast as chat.
                        this.doneLogin = true;
                    }
                    else if (!this.doneLogin)
                    {
                        // Any other line before login, including plain chat or an unknown command,
                        // is logged twice as abuse, banned and disconnected.
                        Server.logAbuse(this.clientAddress.toString() + " [ abuse : " + line + " ]");
                        Server.logAbuse("Dropping: " + this.clientAddress.toString());
                        Server.ban(this);
                        break;
                    }
                    else if (line.startsWith("_CR_GETEMOTIONS"))
                    {
                        // The list requests for emotions and rooms are answered without a flood
                        // check; the other command-phase requests run one.
                        this.out.println("_E_L:" + Server.emotionList);
                    }
                    else if (line.startsWith("_CR_GETROOMS"))
                    {
                        this.out.println("_R_L:" + Server.roomList());
                    }
                    else if (line.startsWith("_CR_WHOWHERE"))
                    {
                        this.out.print(Server.whoWhere());
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith("PRIVATE:"))
                    {
                        // The whole line, prefix included, is handed to the room along with the
                        // sender's name.
                        Room.privateMsg(line, this.clientName);
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith("GOTO:"))
                    {
                        try
                        {
                            // Format is GOTO:name|pass, with the name before the first '|' and the
                            // password after the last one. With no '|', indexOf returns -1 and
                            // substring throws, so the catch retries with the whole rest as the
                            // name and a null password, and that path skips the flood check.
                            changeRoom(line.substring(5, line.indexOf('|')), line.substring(line.lastIndexOf('|') + 1));
                            if (kickedForIdiotity()) break;
                        }
                        catch (Exception e)
                        {
                            changeRoom(line.substring(5), null);
                        }
                    }
                    else if (line.startsWith("NEWROOM:") && RealChatServer.rt)
                    {
                        try
                        {
                            // Format is NEWROOM:name|desc|pass. For example
                            // "NEWROOM:Games|Fun|pw123" gives name "Games", desc "Fun" and pass
                            // "pw123". With a single '|', as in "NEWROOM:Games|pw", desc is "" and
                            // pass is "pw". With no '|' substring throws and the error is logged.
                            String roomName = line.substring(8, line.indexOf('|'));
                            String desc = line.substring(line.indexOf('|') + 1, line.lastIndexOf('|'));
                            String tmp = line.substring(line.lastIndexOf('|') + 1);
                            String roomPass;
                            if (tmp == null)
                                roomPass = " ";
                            else
                                roomPass = tmp;
                            // The name and description are cut to 30 characters and the password
                            // to 10. A name under 2 characters, or one that already exists, is
                            // dropped silently, and continue skips the flood check.
                            if (roomName.length() > 30)
                                roomName = roomName.substring(0, 30);
                            if (roomPass.length() > 10)
                                roomPass = roomPass.substring(0, 10);
                            if (roomName.length() < 2)
                                continue;
                            if (desc.length() > 30)
                                desc = desc.substring(0, 30);
                            RealChatRoom existingroom = (RealChatRoom)Server.rooms.get(roomName);
                            if (existingroom != null)
                                continue;
                            // A password longer than 1 character makes a private room under the
                            // name createRoom returns; otherwise the room is public. The creator
                            // then moves in with the same 10-character password that was stored.
                            if (roomPass != null && roomPass.length() > 1)
                                roomName = Server.createRoom(roomName, desc, this.clientName, true, roomPass);
                            else
                                Server.createRoom(roomName, desc, this.clientName, false, null);
                            changeRoom(roomName, roomPass);
                        }
                        catch (Exception e)
                        {
                            Server.logException(e, "newroom"); e.printStackTrace();
                        }
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith("WHOIS"))
                    {
                        // The target name is trimmed after the 5-character prefix and the caller's
                        // permission is passed along.
                        this.out.println(Room.whoIs(line.substring(5).trim(), permission));
                        this.out.flush();
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith(":"))
                    {
                        // A ':' line is an action shown after the bold name. Each emote kind
                        // raises emoteCount, and more than 3 in a row trips the flood check.
                        Room.broadcast(":" + RealChatServer.BOLD + RealChatServer.LBLUE + this.clientName + " " + RealChatServer.PLAIN + RealChatServer.LBLUE + line.substring(1));
                        this.emoteCount++;
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith("EMOTION:"))
                    {
                        try
                        {
                            // The number after "EMOTION:" is an index passed to doEmote; a parse
                            // failure is only logged, but the line still counts toward the emote
                            // streak.
                            Room.broadcast(":" + RealChatServer.BOLD + RealChatServer.LBLUE + this.clientName + " " + RealChatServer.PLAIN + RealChatServer.LBLUE + Room.doEmote(Integer.parseInt(line.substring(8)), null));
                        }
                        catch (Exception e)
                        {
                            Server.logException(e, "emotion");
                        }
                        this.emoteCount++;
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith("EMOTEUSER:"))
                    {
                        try
                        {
                            // Format is EMOTEUSER:index|target, for example "EMOTEUSER:4|someone"
                            // calls doEmote(4, "someone"); a missing '|' makes substring throw,
                            // which is logged.
                            int sep = line.indexOf('|');
                            Room.broadcast(":" + RealChatServer.BOLD + RealChatServer.LBLUE + this.clientName + " " + RealChatServer.PLAIN + RealChatServer.LBLUE + Room.doEmote(Integer.parseInt(line.substring(10, sep)), line.substring(sep + 1)));
                        }
                        catch (Exception e)
                        {
                            Server.logException(e, "emoteuser");
                        }
                        this.emoteCount++;
                        if (kickedForIdiotity()) break;
                    }
                    else
                    {
                        // Any non-emote line in this branch ends the emote streak, even when it is
                        // a moderation command.
                        this.emoteCount = 0L;
                        // Moderation needs permission above 0. Each call passes the caller's level
                        // and name, and continue skips the flood check. The flood control itself
                        // calls the same room methods with level 5 and the name "server".
                        if (this.permission > 0)
                        {
                            if (line.startsWith("__WARN_USER:"))
                            {
                                Room.warnUser(line.substring(12), this.permission, this.clientName);
                                continue;
                            }
                            if (line.startsWith("__SILENCE_USER:"))
                            {
                                Room.silenceUser(line.substring(15), this.permission, this.clientName);
                                continue;
                            }
                            if (line.startsWith("__KICK_USER:"))
                            {
                                Room.kickUser(line.substring(12), this.permission, this.clientName);
                                continue;
                            }
                            if (line.startsWith("__EXPEL_USER:"))
                            {
                                Room.expelUser(line.substring(13), this.permission, this.clientName);
                                continue;
                            }
                            if (line.startsWith("__BAN_USER:"))
                            {
                                Room.banUser(line.substring(11), this.permission, this.clientName);
                                continue;
                            }
                            if (line.startsWith("__OP_USER:") && this.permission > 3)
                            {
                                Room.opUser(line.substring(10), this.permission, this.clientName);
                                continue;
                            }
                            if (line.startsWith("__SET_MOTD:") && this.permission > 2)
                            {
                                Server.setMotd(line.substring(11), this.clientName);
                                continue;
                            }
                            if (line.startsWith("__BRIEF_STATUS") && this.permission > 2)
                            {
                                Server.dumpStatus(this, false);
                                Server.bannedStatus(this);
                                continue;
                            }
                            if (line.startsWith("__BROADCAST:") && this.permission > 2)
                            {
                                // Only texts longer than 2 characters are broadcast; they go to
                                // every room through the server, tagged with the sender's name.
                                String msg = line.substring(12);
                                if (msg.length() > 2)
                                {
                                    Server.broadcast("_BCAST:" + msg + "\t[ " + this.clientName + " ] ");
                                }
                                continue;
                            }
                        }
                        // Lines starting with "__" are never chat; a moderation line from a user
                        // lacking its level is dropped here without a flood check. One-character
                        // lines are not broadcast but are still flood-checked.
                        if (!line.startsWith("__"))
                        {
                            if (line.length() > 1)
                                Room.broadcast(":" + RealChatServer.BOLD + RealChatServer.RED + this.clientName + ": " + RealChatServer.PLAIN + RealChatServer.BLACK + line);
                            if (kickedForIdiotity()) break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            // The outer catch covers unexpected runtime errors; the loop's end always leads to
            // close below.
            Server.DB.debug(e + ": Final Exception in main loop talking to " + this.clientName + "(" + this.clientAddress + ")");
        }
        Server.DB.debug("Connection main loop ended.");
        close();
    }

    /**
     * An outside source wants us to drop dead
     */
    public boolean kill()
    {
        // Closing the input stream makes the blocked readLine in run fail or return null, so run
        // leaves its loop and calls close itself. Returns true only when that stream close
        // succeeded.
        Server.DB.debug("a call to Connection.kill()...");
        // With no socket there is nothing for run to wait on, so close runs directly.
        if (this.client == null)
        {
            Server.DB.debug("client is null ... removing");
            close();
            return false;
        }

        try
        {
            this.client.getInputStream().close();
            return true;
        }
        catch (Exception e)
        {
            Server.logException(e, "failed to kill: " + this.clientAddress + ":" + this.clientPort);
        }
        return false;
    }

    /**
     * Connection teardown; removes the client from the room's broadcast list
     * and closes its sockets and streams.
     */
    public void close()
    {
        // Room removal comes first so that no further broadcasts reach this connection. Each of
        // the three resources is closed in its own try, so one failure does not skip the rest; a
        // failure clears closed, which lets a later call run again. userCount drops only when all
        // three closes succeeded.
        Server.DB.debug("a call to Connection.close()...");
        if (this.closed)
        {
            Server.DB.debug("second call to close()...");
            return;
        }
        this.closed = true;

        if (Room != null)
        {
            Room.remove(this);
            Room = null;
        }

        try
        {
            if (this.in != null)
            {
                this.in.close();
            }
            this.in = null;
            Server.DB.debug("input stream closed for: " + this.client.toString());
        }
        catch (Exception e)
        {
            Server.logException(e, "Failed closing input stream for " + this.clientAddress + ":" + this.clientPort);
            this.closed = false;
        }

        try
        {
            if (this.out != null)
            {
                this.out.close();
            }
            this.out = null;
            Server.DB.debug("output stream closed for: " + this.client.toString());
        }
        catch (Exception e)
        {
            Server.logException(e, "Failed closing output stream for " + this.clientAddress + ":" + this.clientPort);
            this.closed = false;
        }

        try
        {
            if (this.client != null)
            {
                this.client.close();
            }
            this.client = null;
            Server.DB.debug("socket closed for: " + this.clientAddress + ":" + this.clientPort);
        }
        catch (Exception e)
        {
            Server.logException(e, "Failed closing socket for " + this.clientAddress + ":" + this.clientPort);
            this.closed = false;
        }

        if (this.closed)
            Server.userCount--;
    }

    /**
     *  Changes a room for this connection
     */
    public void changeRoom(String name, String pass)
    {
        try
        {
            // An unknown room name does nothing and sends no reply.
            RealChatRoom newroom = (RealChatRoom)Server.rooms.get(name);
            if (newroom == null)
                return;
            // Private rooms need their password unless permission is 4. The password is cut to 10
            // characters as NEWROOM does when storing it, so typing the same 11-character password
            // again still matches.
            if (newroom.privateRoom && this.permission < 4)
            {
                if (pass.length() > 10)
                    pass = pass.substring(0, 10);
                if (!pass.equals(newroom.password))
                {
                    // A wrong password only tells the client "_W_P"; the connection stays where it
                    // is.
                    this.out.println("_W_P");
                    return;
                }
            }
            // Checked after the password, so moving to the current room is a silent no-op with no
            // broadcast.
            if (Room.name.equals(name))
                return;
            this.out.flush();
            // The move is announced to the old room, as "_G_R:" plus name, '|' and target, while
            // this connection is still in it.
            Room.broadcast("_G_R:" + this.clientName + '|' + name);
            Room.remove(this);
            Room = newroom;
            Room.add(this);
        }
        catch (Exception e)
        {
            Server.logException(e, "changeroom/newroom");
        }
    }

    /**
     * Implements flooder controls
     */
    public boolean kickedForIdiotity()
    {
        // Trips when more than 3 emotes come in a row, or when now is under 700 ms after
        // timeOfPreviousActivity, the line two checks back. For example, checked lines at 10000,
        // 10300 and 10600 trip on the third, because 10600 - 10000 = 600. The first trip warns the
        // user; since warned is never cleared here, any later trip kicks.
        if (!Server.floodControl) return false;

        if (this.emoteCount > 3L || this.now - this.timeOfPreviousActivity < 700L)
        {
            if (this.warned)
            {
                Room.kickUser(this.clientName, 5, "server");
                return true;
            }  
            this.emoteCount = 0L;
            this.out.println("_F_W");
            Room.warnUser(this.clientName, 5, "server");
            // Zeroing the last time means the next check compares against 0, so it takes two more
            // fast lines to trip again after a warning.
            this.timeOfLastActivity = 0L;
            warned = true;
        }
        // The times shift only on checked lines, so unchecked commands such as the list requests
        // do not count toward the rate.
        this.timeOfPreviousActivity = this.timeOfLastActivity;
        this.timeOfLastActivity = now;
        return false;
    }

    /**
     * Check if a user has supplied a good login
     * (a name listed in the administrators file gets its level only with the matching
     * operator or administrator password as its PASSWORD line)
     */
    public boolean login(String user)
    {
        // A name already logged in returns false and the caller falls back to name plus port.
        // Without the rt flag any other name is accepted and permission is left unchanged.
        user = user.trim();
        if (Server.isLogged(user))
            return false;

        if (!RealChatServer.rt)
        {
            this.clientName = user;
            return true;
        }

        try
        {
            // The name is set before reading the file, so it stays in use even if the file cannot
            // be read.
            this.clientName = user;
            BufferedReader br = new BufferedReader(new FileReader(RealChatServer.fAdmins));

            while (br.ready())
            {
                String admline = br.readLine();
                // A file line matches when it starts with the name followed by whitespace: for
                // user "mod1", "mod1 op" matches and "mod10 op" does not, because '0' is not
                // whitespace. Exactly one separator character is skipped, so "mod1  op" with two
                // spaces grants nothing. Later matching lines can overwrite earlier grants.
                if (admline != null && admline.length() > user.length() && admline.startsWith(user)
                        && Character.isWhitespace(admline.charAt(user.length())))
                {
                    if (admline.substring(user.length() + 1).startsWith("op") && Server.opPass != null && Server.opPass.equals(this.password))
                        permission = 3;
                    if (admline.substring(user.length() + 1).startsWith("admin") && Server.adminPass != null && Server.adminPass.equals(this.password))
                        permission = 4;
                }
            }
            br.close();
        }
        catch (Exception e)
        {    
        }
      // File errors are ignored, so the name is accepted with whatever permission had been granted
      // before the error.
      return true;
    }
}
