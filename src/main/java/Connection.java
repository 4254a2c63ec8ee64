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
    protected RealChatServer Server;
    protected RealChatRoom Room;
    boolean doneLogin, urlPassed;
    int permission,temppermission;
    boolean closed;
    protected Socket client;
    protected BufferedReader in;
    protected PrintStream out;
    protected InetAddress clientAddress; 
    protected int clientPort;
    
    protected String clientName;
    protected String userData;
    protected String channel;
    protected String password;
    protected long timeOfLastActivity, timeOfPreviousActivity, timeOfLastPing, now, silenced, ec; // last command time1 // last command time2
    protected Date loginTime;
    protected boolean warned;

    public Connection(Socket client, RealChatRoom room, RealChatServer s)
    {
        this.warned = false;
        this.Server = s;
        this.Room = room;
        this.client = client;
        this.silenced = 0L;
        this.ec = 0L;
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
        this.clientName = ((new StringBuffer()).append(this.clientAddress).append(":").append(this.clientPort)).toString();
        this.closed = false;
        this.userData = "";
        Server.userCount++;
        Room.add(this);
        this.doneLogin = false;
        this.urlPassed = false;
        this.permission = 0;
        this.temppermission = 0;
        this.silenced = 0L;
        this.channel = null;
        this.password = null;
        this.start();
    }

    public void run()
    {
        int count = 0;
        String line = "";
        this.timeOfLastPing = (new Date()).getTime();
        
        try
        {
            while (true)
            {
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
                    Server.DB.debug((new StringBuffer()).append(e).append(": IO talking to ").append(this.clientName).append("(").append(this.clientAddress).append(")").toString());
                    break;
                }
                if (line == null || line.length() == 0)
                {
                    break;
                }

                this.now = (new Date()).getTime();
                if (line.charAt(0) == '|')
                {
                    this.timeOfLastPing = this.now;
                }
                else
                {
                    try
                    {
                        if (Room.system)
                        {   
                            Room.logActivity((new StringBuffer()).append(this.clientName).append(": ").append(line).toString());
                        }
                    }
                    catch (Exception e)
                    {
                        Server.logException(e, (new StringBuffer()).append(this.clientName).append(": ").append(line).append(" [room=").append("null").append("]").toString());
                    }

                    if (this.silenced > 0L && this.now - this.silenced > 60000L)
                    {
                        Room.broadcast((new StringBuffer()).append("_US_U:").append(this.clientName).toString());
                        this.silenced = 0L;
                    }

                    if (this.silenced > 0L)
                    {
                        long remaining = 60L - (this.now - this.silenced) / 1000L;
                        this.out.println((new StringBuffer()).append("--- ").append(remaining).append(" sec.").toString());
                        continue;
                    }

                    if (line.startsWith("GET /?__DUMP_STATUS_AND_DIE") && !this.doneLogin)
                    {
                        this.out.println((new StringBuffer()).append("<html><head><title>").append(RealChatServer.mServerHello).append(" - Status</title></head><body><pre>").toString());
                        Server.dumpStatus(this, false);
                        this.out.println("</body></html>");
                        break;
                    }

                    if (Server.adminPass != null && line.startsWith("GET /?__DUMP_FULL_STATUS_AND_DIE&" + Server.adminPass + " ") && !this.doneLogin)
                    {
                        this.out.println((new StringBuffer()).append("<html><head><title>").append(RealChatServer.mServerHello).append(" - Full Status</title></head><body><pre>").toString());
                        Server.dumpStatus(this, true);
                        Server.bannedStatus(this);
                        this.out.println("</body></html>");
                        break;
                    }

                    if (Server.adminPass != null && line.startsWith("GET /?__DUMP_ENV_AND_DIE&" + Server.adminPass + " ") && !this.doneLogin)
                    {
                        this.out.println((new StringBuffer()).append("<html><head><title>").append(RealChatServer.mServerHello).append(" - Environment</title></head><body><pre>").toString());
                        this.out.println(Server.serverEnvironment());
                        this.out.println("</body></html>");
                        break;
                    }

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
                        this.urlPassed = true;
                        if (Server.baseURL != null && !line.substring(3).startsWith(Server.baseURL))
                        {
                            Server.logAbuse((new StringBuffer()).append(this.clientAddress.toString()).append(" [ baseURL mismatch: ").append(line.substring(3)).append(" ]").toString());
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
                        this.userData = line.substring(4);
                    }
                    else if (line.startsWith("CHANNEL") && !this.doneLogin)
                    {
                        this.channel = line.substring(7);
                        if (this.channel.equals("null"))
                            this.channel = null;
                        if (RealChatServer.rt)
                            this.channel = null;
                    }
                    else if (line.startsWith("PASSWORD") && !this.doneLogin)
                    {
                        this.password = line.substring(8);
                    }
                    else if (line.startsWith("NICK") && !this.doneLogin)
                    {
                        if (!this.urlPassed)
                        {
                            Server.logAbuse((new StringBuffer()).append(this.clientAddress.toString()).append(" [ baseURL missing ]").toString());
                            Server.ban(this);
                            break;
                        }
                        Room.remove(this);
                        if (this.channel != null)
                        {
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
                        String username = line.substring(4);
                        if (username.length() > 16)
                        {
                            username = username.substring(0, 16);
                        }
                        if (username.length() < 2 || !login(translator.filter(username)))
                        {
                            this.clientName = (new StringBuffer()).append(username).append(this.clientPort).toString();
                            this.userData = "";
                        }
                        this.out.print("\r\n\r\n");
                        this.out.print((new StringBuffer()).append("`4").append(RealChatServer.mServerHello).append("\r\n").toString());

                        if (!RealChatServer.rt)
                        {
                            this.out.print((new StringBuffer()).append("`1").append("`6").append(RealChatServer.mRegister).append("\r\n").toString());
                            this.out.print("\r\n");
                        }

                        this.out.print((new StringBuffer()).append("`4").append(Server.helloMessage).append("\r\n").toString());
                        this.out.print("\r\n");
                        this.out.print((new StringBuffer()).append(Server.serverInfo()).append("\r\n").toString());
                        this.out.print("\r\n");
                        this.out.print((new StringBuffer()).append("_P_I:").append(Server.regMessage).toString());
                        this.out.print("\r\n");
                        if (Server.motd != null)
                            this.out.println((new StringBuffer()).append("_BCAST:").append(Server.motd).toString());
                        if (this.permission > 2)
                            this.out.println("_OP");
                        this.out.println((new StringBuffer()).append("_NCK:").append(this.clientName).toString());
                        this.out.flush();
                        Room.add(this);
                        this.doneLogin = true;
                    }
                    else if (!this.doneLogin)
                    {
                        Server.logAbuse((new StringBuffer()).append(this.clientAddress.toString()).append(" [ abuse : ").append(line).append(" ]").toString());
                        Server.logAbuse((new StringBuffer()).append("Dropping: ").append(this.clientAddress.toString()).toString());
                        Server.ban(this);
                        break;
                    }
                    else if (line.startsWith("_CR_GETEMOTIONS"))
                    {
                        this.out.println((new StringBuffer()).append("_E_L:").append(Server.emotionList).toString());
                    }
                    else if (line.startsWith("_CR_GETROOMS"))
                    {
                        this.out.println((new StringBuffer()).append("_R_L:").append(Server.roomList()).toString());
                    }
                    else if (line.startsWith("_CR_WHOWHERE"))
                    {
                        this.out.print(Server.whoWhere());
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith("PRIVATE:"))
                    {
                        Room.privateMsg(line, this.clientName);
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith("GOTO:"))
                    {
                        try
                        {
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
                            String roomName = line.substring(8, line.indexOf('|'));
                            String desc = line.substring(line.indexOf('|') + 1, line.lastIndexOf('|'));
                            String tmp = line.substring(line.lastIndexOf('|') + 1);
                            String roomPass;
                            if (tmp == null)
                                roomPass = " ";
                            else
                                roomPass = tmp;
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
                        this.out.println(Room.whoIs(line.substring(5).trim(), permission));
                        this.out.flush();
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith(":"))
                    {
                        Room.broadcast((new StringBuffer()).append(":").append("`1").append("`e").append(this.clientName).append(" ").append("`0").append("`e").append(line.substring(1)).toString());
                        this.ec++;
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith("EMOTION:"))
                    {
                        try
                        {
                            Room.broadcast((new StringBuffer()).append(":").append("`1").append("`e").append(this.clientName).append(" ").append("`0").append("`e").append(Room.doEmote(Integer.parseInt(line.substring(8)), null)).toString());
                        }
                        catch (Exception e)
                        {
                            Server.logException(e, "emotion");
                        }
                        this.ec++;
                        if (kickedForIdiotity()) break;
                    }
                    else if (line.startsWith("EMOTEUSER:"))
                    {
                        try
                        {
                            int sep = line.indexOf('|');
                            Room.broadcast((new StringBuffer()).append(":").append("`1").append("`e").append(this.clientName).append(" ").append("`0").append("`e").append(Room.doEmote(Integer.parseInt(line.substring(10, sep)), line.substring(sep + 1))).toString());
                        }
                        catch (Exception e)
                        {
                            Server.logException(e, "emoteuser");
                        }
                        this.ec++;
                        if (kickedForIdiotity()) break;
                    }
                    else
                    {
                        this.ec = 0L;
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
                                String msg = line.substring(12);
                                if (msg.length() > 2)
                                {
                                    Server.broadcast((new StringBuffer()).append("_BCAST:").append(msg).append("\t[ ").append(this.clientName).append(" ] ").toString());
                                }
                                continue;
                            }
                        }
                        if (!line.startsWith("__"))
                        {
                            if (line.length() > 1)
                                Room.broadcast((new StringBuffer()).append(":").append("`1").append("`6").append(this.clientName).append(": ").append("`0").append("`4").append(line).toString());
                            if (kickedForIdiotity()) break;
                        }
                    }
                }
            }
        }
        catch (Exception e)
        {
            Server.DB.debug((new StringBuffer()).append(e).append(": Final Exception in main loop talking to ").append(this.clientName).append("(").append(this.clientAddress).append(")").toString());
        }
        Server.DB.debug("Connection main loop ended.");
        close();
    }

    /**
     * An outside source wants us to drop dead
     */
    public boolean kill()
    {
        Server.DB.debug("a call to Connection.kill()...");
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
            Server.logException(e, (new StringBuffer()).append("failed to kill: ").append(this.clientAddress).append(":").append(this.clientPort).toString());
        }
        return false;
    }

    /**
     * Connection teardown; removes the client from the room's broadcast list
     * and closes its sockets and streams.
     */
    public void close()
    {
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
            Server.DB.debug((new StringBuffer()).append("input stream closed for: ").append(this.client.toString()).toString());
        }
        catch (Exception e)
        {
            Server.logException(e, (new StringBuffer()).append("Failed closing input stream for ").append(this.clientAddress).append(":").append(this.clientPort).toString());
            this.closed = false;
        }

        try
        {
            if (this.out != null)
            {
                this.out.close();
            }
            this.out = null;
            Server.DB.debug((new StringBuffer()).append("output stream closed for: ").append(this.client.toString()).toString());
        }
        catch (Exception e)
        {
            Server.logException(e, (new StringBuffer()).append("Failed closing output stream for ").append(this.clientAddress).append(":").append(this.clientPort).toString());
            this.closed = false;
        }

        try
        {
            if (this.client != null)
            {
                this.client.close();
            }
            this.client = null;
            Server.DB.debug((new StringBuffer()).append("socket closed for: ").append(this.clientAddress).append(":").append(this.clientPort).toString());
        }
        catch (Exception e)
        {
            Server.logException(e, (new StringBuffer()).append("Failed closing socket for ").append(this.clientAddress).append(":").append(this.clientPort).toString());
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
            RealChatRoom newroom = (RealChatRoom)Server.rooms.get(name);
            if (newroom == null)
                return;
            if (newroom.privateRoom && this.permission < 4)
            {
                if (pass.length() > 10)
                    pass = pass.substring(0, 10);
                if (!pass.equals(newroom.password))
                {
                    this.out.println("_W_P");
                    return;
                }
            }
            if (Room.name.equals(name))
                return;
            this.out.flush();
            Room.broadcast((new StringBuffer()).append("_G_R:").append(this.clientName).append('|').append(name).toString());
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
        if (!Server.fc) return false;

        if (this.ec > 3L || this.now - this.timeOfPreviousActivity < 700L)
        {
            if (this.warned)
            {
                Room.kickUser(this.clientName, 5, "server");
                return true;
            }  
            this.ec = 0L;
            this.out.println("_F_W");
            Room.warnUser(this.clientName, 5, "server");
            this.timeOfLastActivity = 0L;
            warned = true;
        }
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
            this.clientName = user;
            BufferedReader br = new BufferedReader(new FileReader(RealChatServer.fAdmins));

            while (br.ready())
            {
                String admline = br.readLine();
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
      return true;
    }
}
