/*
 * A chat room keeps its members in a Hashtable keyed by client name and sends protocol lines to
 * them through each Connection's output stream. add and remove keep that table and each member's
 * permission in step: joining announces the user and sends room info, creator status and the user
 * list to the newcomer, while leaving restores the creator's permission and may delete an empty
 * user room through the server. The moderation methods look up the target by name and act only
 * when its permission is below the caller's level. broadcast and privateMsg flatten messages to
 * one line before writing, and broadcast and cleanUp drop connections that fail or stop pinging.
 * System rooms skip the announcements, broadcasts, private messages and ping cleanup.
 */
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

class RealChatRoom {

    /**
     * Members keyed by clientName; a second join under the same name replaces the earlier
     * Connection in the table.
     */
    protected Hashtable jClients;
    protected String name;
    /**
     * realname and realtopic keep the values passed in, while name and topic may be replaced for
     * private rooms; add sends realname to clients.
     */
    protected String realname;
    protected String topic;
    protected String realtopic;
    protected String creator;
    protected String password;

    protected RealChatServer Server;

    protected boolean userRoom = false;
    protected boolean system = false;
    protected boolean privateRoom = false;
    protected boolean fullBuffer = false;

    protected int bufferSize = 30;
    protected int offset = 0;

    public RealChatRoom(
            String name,
            String topic,
            boolean userRoom,
            RealChatServer Server,
            boolean system,
            String creator,
            boolean privateroom,
            String password) {

        this.system = system;
        privateRoom = privateroom;
        this.password = password;

        this.name = name;
        realname = name;
        this.topic = topic;
        realtopic = topic;
        this.Server = Server;

        // A private room takes a public name from the server-wide counter, e.g. with privateIndex
        // at 4 it becomes "## 5 ##" with topic "N/A"; remove matches this exact format.
        if (privateRoom) {
            Server.privateIndex++;
            this.name = "## " + Server.privateIndex + " ##";
            this.topic = "N/A";
        }

        this.userRoom = userRoom;
        // creator stays null when none is given, which turns off the creator handling in add and
        // remove.
        if (creator != null) {
            this.creator = creator;
        }

        jClients = new Hashtable();
    }

    /**
     * Writes a header line for the room; full lists each member with level-3 details (host and
     * status), otherwise only the comma list, and an empty room is skipped unless full is set.
     */
    public void dumpStatus(Connection Client, boolean full) {
        if (!full && getSize() == 0) {
            return;
        }

        Client.out.print("--- "
                + "Room Name: " + name + " Topic: " + topic + " Users: "
                + getSize() + "\r\n");

        if (full) {
            for (Enumeration e = jClients.keys(); e.hasMoreElements();) {
                String whoclient = (String) e.nextElement();
                Connection thisClient = (Connection) jClients.get(whoclient);
                Client.out.print("--- --- " + userInfo(thisClient, 3) + "\r\n");
            }
        } else {
            Client.out.print(userList() + "\r\n");
        }
        Client.out.println();
        Client.out.flush();
    }

    public void add(Connection clientConnection) {
        Server.DB.debug("a call to Room.add()...");
        // The name is the table key and the stream is needed for every reply, so connections
        // lacking either are ignored without notice.
        if (clientConnection == null
                || clientConnection.out == null
                || clientConnection.clientName == null) {
            return;
        }

        // Unless RealChatServer.rt is set, a room already holding 30 members refuses the join by
        // killing the connection.
        if (jClients.size() >= 30 && !RealChatServer.rt) {
            clientConnection.kill();
            Server.logActivity("Evaliation version user limit reached. Refused connection.");
            return;
        }

        // The newcomer is put in the table before the broadcast, so it also receives its own _U_E
        // line.
        clientConnection.Room = this;
        jClients.put(clientConnection.clientName, clientConnection);

        if (!system) {
            broadcast("_U_E:" + clientConnection.clientName);
            if (!system) {
                clientConnection.out.println("_R_I:" + realname + "|"
                        + getSize());
                if (creator != null) {
                    clientConnection.out.println("_R_C:" + creator);
                    // The creator is raised to permission 2 on entry, with the former value kept
                    // in temppermission so remove can restore it.
                    if (clientConnection.clientName.equals(creator)) {
                        clientConnection.temppermission = clientConnection.permission;
                        clientConnection.permission = 2;
                        clientConnection.out.println("_RO:");
                    }
                }

                if (!RealChatServer.rt) {
                    clientConnection.out.println("_EV");
                }
                if (!RealChatServer.ent) {
                    clientConnection.out.println("_!ENT");
                }

                clientConnection.out.flush();

                // The list already includes the newcomer because it was added above.
                clientConnection.out.println("_U_L:"
                        + userList());
            }
        }

        Server.DB.debug("added to room: "
                + clientConnection.client.toString());
    }

    /**
     * The entry is removed first, so the _U_G broadcast reaches only the members who remain.
     */
    public void remove(Connection clientConnection) {
        clientConnection.Room = null;
        jClients.remove(clientConnection.clientName);

        if (!system) {
            if (creator != null) {
                // Reverses the creator promotion made in add.
                if (clientConnection.clientName.equals(creator)) {
                    clientConnection.permission = clientConnection.temppermission;
                    clientConnection.temppermission = 0;
                    clientConnection.out.println("_!RO:");
                }
            }
            broadcast("_U_G:"
                    + clientConnection.clientName);

            // A user-created room left empty is deleted from the server under its public name.
            if (getSize() == 0 && userRoom) {
                if (privateRoom && name.equals("## " + Server.privateIndex + " ##")) {
                    // Undoes the increment made in the constructor when this private room was
                    // the last one created, so no live room's number is given out again.
                    Server.privateIndex--;
                }
                Server.deleteRoom(name);
            }
        }

        Server.DB.debug("removed from room: "
                + clientConnection.clientName);
    }

    public int getSize() {
        return jClients.size();
    }

    public boolean isEmpty() {
        return jClients.isEmpty();
    }

    public void logActivity(String m) {
        Server.logActivity("[" + name + "] " + m);
    }

    public void logException(Exception e, String m) {
        Server.logException(e, "[" + name + "] " + m);
    }

    public boolean isLogged(String clientName) {
        Connection Client = (Connection) jClients.get(clientName);
        if (Client != null) {
            return true;
        }
        return false;
    }

    /**
     * Toggles operator status: a target at permission 0 becomes 1 and gets _TOP, while one at any
     * other level below userLevel is reset to 0 and gets _!OP, e.g. caller level 2 and target 1
     * gives 0; the room then hears the new lAdmins label.
     */
    public void opUser(String userName, int userLevel, String userData) {
        Connection thisClient = (Connection) jClients.get(userName);
        if (thisClient == null) {
            return;
        }

        // Shared guard of the moderation methods: a target at or above the caller's level is left
        // alone, so equal ranks cannot act on each other.
        if (thisClient.permission >= userLevel) {
            return;
        }

        if (thisClient.permission == 0) {
            thisClient.permission = 1;
            thisClient.out.println("_TOP");
            broadcast("`f"
                    + userName + "`g [ " + RealChatServer.lAdmins[thisClient.permission]
                    + " ]");
        } else {
            thisClient.permission = 0;
            thisClient.out.println("_!OP");
            broadcast("`f"
                    + userName + "`g [ " + RealChatServer.lAdmins[thisClient.permission]
                    + " ]");
        }
    }

    public void warnUser(String userName, int userLevel, String userData) {
        Connection thisClient = (Connection) jClients.get(userName);
        if (thisClient == null) {
            return;
        }

        if (thisClient.permission >= userLevel) {
            return;
        }

        broadcast("_U_W:"
                + userName + "|" + userData);
    }

    public void expelUser(String userName, int userLevel, String userData) {
        Connection thisClient = (Connection) jClients.get(userName);
        if (thisClient == null) {
            return;
        }

        if (thisClient.permission >= userLevel) {
            return;
        }

        // The broadcast goes out before changeRoom, so the expelled user still receives it here
        // before being moved to the server's badRoom.
        broadcast("_U_K:"
                + userName + "|" + userData);
        thisClient.changeRoom(Server.badRoom, null);
    }

    public void silenceUser(String userName, int userLevel, String userData) {
        Connection thisClient = (Connection) jClients.get(userName);
        if (thisClient == null) {
            return;
        }

        if (thisClient.permission >= userLevel) {
            return;
        }

        Date rightNow = new Date();
        // Stores the moment of silencing in milliseconds; how long it lasts depends on the code
        // that reads this field.
        thisClient.silenced = rightNow.getTime();

        broadcast("_U_S:"
                + userName + "|" + userData);
    }

    public void kickUser(String userName, int userLevel, String userData) {
        Connection thisClient = (Connection) jClients.get(userName);
        if (thisClient == null) {
            return;
        }

        if (thisClient.permission >= userLevel) {
            return;
        }

        // If kill() throws, the _U_K broadcast is skipped and the error is logged.
        try {
            thisClient.kill();
            broadcast("_U_K:"
                    + userName + "|" + userData);
        } catch (Exception e) {
            logException(e, "kick " + userName);
        }
    }

    public void banUser(String userName, int userLevel, String userData) {
        Connection thisClient = (Connection) jClients.get(userName);
        if (thisClient == null) {
            return;
        }

        if (thisClient.permission >= userLevel) {
            return;
        }

        try {
            // The ban is keyed by the client's IP text, so a later ban from the same address
            // replaces the entry; if building it fails, the kill and broadcast are skipped and the
            // error is logged.
            bannedIP b = new bannedIP(
                    thisClient.clientAddress.getHostAddress(),
                    thisClient.clientName, userData);
            Server.bannedIPs.put(b.IP, b);

            thisClient.kill();
            broadcast("_U_K:"
                    + userName + "|" + userData);
        } catch (Exception e) {
            logException(e, "ban " + userName);
        }
    }

    /**
     * Gives an empty string when the name is not in this room.
     */
    public String whoIs(String userName, int userLevel) {
        Connection thisClient = (Connection) jClients.get(userName);
        String user = "";
        if (thisClient != null) {
            user = "_U_I:" + userInfo(thisClient, userLevel);
        }
        return user;
    }

    /**
     * Fields are separated by ';': name, login time, minutes online and userData; minutes use
     * integer division of milliseconds by 60000, so 119 seconds shows 1. Level 3 or more adds the
     * host name and the lAdmins label indexed by permission.
     */
    public String userInfo(Connection thisClient, int userLevel) {
        String user = thisClient.clientName
                + ";" + thisClient.loginTime.toString()
                + ";" + (((new Date()).getTime() - thisClient.loginTime.getTime()) / 60000)
                + ";" + thisClient.userData
                + ";";

        if (userLevel >= 3) {
            user = user
                    + "(host: " + thisClient.clientAddress.getHostName() + ")"
                    + ";(status: " + RealChatServer.lAdmins[thisClient.permission] + ")"
                    + ";";
        }
        return user;
    }

    /**
     * Every name is followed by a comma, including the last, e.g. "ann,bob,", and an empty room
     * gives ""; order follows the Hashtable enumeration.
     */
    public String userList() {
        String uList = "";
        for (Enumeration e = jClients.keys(); e.hasMoreElements();) {
            String whoClient = (String) e.nextElement();
            Connection uClient = (Connection) jClients.get(whoClient);
            if (uClient.clientName != null) {
                uList += uClient.clientName + ",";
            }
        }
        return uList;
    }

    /**
     * Without a target the aEmotions entry is used; with one, the name is wrapped between the
     * uEmotions1 and uEmotions2 entries of the same index.
     */
    public String doEmote(int eType, String to) {
        if (to == null) {
            return Server.aEmotions[eType];
        } else {
            return Server.uEmotions1[eType] + to
                    + Server.uEmotions2[eType];
        }
    }

    public void privateMsg(String pmsg, String fromClient) {
        if (system) {
            return;
        }

        String toClient, thisMsg;
        try {
            // Expects "prefix:recipient:text"; e.g. "x:bob:hi: there" gives toClient "bob" and
            // thisMsg "hi: there", since only the first two colons split. With no second colon,
            // substring(0, -1) throws and the message is dropped with a log entry.
            toClient = pmsg.substring(pmsg.indexOf(':') + 1);
            thisMsg = toClient.substring(toClient.indexOf(':') + 1);
            toClient = toClient.substring(0, toClient.indexOf(':'));
        } catch (Exception e) {
            logActivity(e.toString());
            return;
        }

        for (Enumeration e = jClients.keys(); e.hasMoreElements();) {
            String whoClient = (String) e.nextElement();
            Connection thisClient = (Connection) jClients.get(whoClient);
            if (thisClient != null) {
                try {
                    if (thisClient.clientName.equals(toClient)) {
                        // Flattened so line breaks in the text cannot start extra protocol lines
                        // at the recipient.
                        thisClient.out.println(singleLine("_P_F:"
                                + fromClient + "|" + thisMsg));
                        logActivity("[" + fromClient + " to " + toClient + "] " + thisMsg);
                        thisClient.out.flush();
                    }
                } catch (Exception e1) {
                    // A failed write kills the recipient's connection.
                    thisClient.kill();
                }
            }
        }
    }

    /**
     * Replaces CR and LF with spaces; null passes through unchanged.
     */
    private static String singleLine(String s) {
        if (s == null) {
            return s;
        }
        return s.replace('\r', ' ').replace('\n', ' ');
    }

    public void broadcast(String message) {
        if(system) return;
        message = singleLine(message);
        
        for (Enumeration e = jClients.keys(); e.hasMoreElements();) {
            String whoClient = (String) e.nextElement();
            Connection thisClient = (Connection) jClients.get(whoClient);
            if(thisClient == null) Server.DB.debug("thisClient: NULL");
            if (thisClient != null) {
                try {
                    thisClient.out.print(message + "\r\n");
                    thisClient.out.flush();
                } catch (Exception e1) {
                    Server.DB.debug(e1 + ": something got wrong");
                        // When kill() reports false the member is taken out through remove, which
                        // itself broadcasts a _U_G line to the rest.
                        if (!thisClient.kill()) {
                            remove(thisClient);
                        }
                        logActivity("Cleanup at broadcast: " + thisClient.clientAddress);
                }
            }
        }
        
        // The message is logged once after the loop, carrying the room-name prefix added by
        // logActivity.
        logActivity(message);
    }

    /**
     * Drops members whose last ping is older than Server.dropTimeout seconds; with a timeout of
     * 60, a gap of 61 seconds drops the member, while 60.9 seconds truncates to 60 and does not.
     */
    public void cleanUp() {
        Server.DB.debug("[ " + name + " ] a call to Room.cleanUp()...");

        if (system) {
            return;
        }

        // One timestamp serves the whole pass, so every member is measured against the same
        // moment.
        Date now = new Date();
        long current = now.getTime();

        for (Enumeration e = jClients.keys(); e.hasMoreElements();) {
            String whoClient = (String) e.nextElement();
            Connection thisClient = (Connection) jClients.get(whoClient);

            // if client is null
            if (thisClient == null
                    || thisClient.clientName == null) {
                remove(thisClient);
            }

            //if client did not ping
            if (((current - thisClient.timeOfLastPing) / 1000) > Server.dropTimeout) {
                if (!thisClient.kill()) {
                    remove(thisClient);
                }
                logActivity("Cleanup: " + thisClient.clientAddress);
            }
        }

    }

}
