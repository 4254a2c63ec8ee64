/*
 * Runs a chat client as a browser applet: start reads the page parameters, then either shows a
 * name field with a Login button or, when a nick was given, goes straight to doLogin. doLogin
 * replaces the form with a status log and opens a socket to HOST:PORT. It hands the socket to a
 * clientWriter and a clientReader, sends the login lines, and shows either a mainFrame window or,
 * in framed mode, an in-page panel. cleanUp tears down the writer, reader, socket and window and
 * clears the shared started flag, which also ends the swapper thread that alternates the header
 * and ads pages. Colours, fonts, style codes and per-language label arrays indexed by lang are
 * held as fields that the rest of the client reads.
 */
import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.util.Hashtable;

public class RealChatClient extends Applet
{
  public static String clientVersion="v1.8.0";
  public static String mClientHello="RealChat client "+clientVersion;
  public static String homeURL="http://www.chatclient.example/";
  public static String mClientVisit="Visit "+homeURL+" for details.\n";
  public static String fSmilesImg="smiles2.gif",
                       fBigIconsImg="iconset5.gif",
                       logoImage="rc_header.jpg";
  /**
   * The order here fixes the language index: getParams maps each of these names to its position,
   * and every label array below uses the same order.
   */
  public static String[] languages={"Bulgarian","English","Swedish","Norwegian","Danish","Croatian","German","Spanish","Russian"};
    public boolean altLook=false;
    /**
     * started, theSwapper, main, reader and writer are static, so all applet instances in one VM
     * share one session; init and start check started so that a second session is not opened on
     * top of a running one.
     */
    protected static volatile boolean started=false;
    protected static swapper theSwapper;
    protected static mainFrame main=null;
    protected Panel thePanel=null;
    protected static clientReader reader=null;
    protected static clientWriter writer=null;
    TextArea status;
    protected String myName,myInfo="",channel=null,password=null,Host;
    protected int maxChars,Port;
    protected Socket s;
    /**
     * Index into languages and into every label array; 1 selects English and is kept when the
     * language parameter is missing or unknown.
     */
    protected int lang=1;
    public static AudioClip sEnter,sGone,sPrivate,sMessage;
    protected Hashtable ignored;
    public boolean emotionsLoaded=false;
    public boolean roomsLoaded=false;
    public boolean doneLogin=false;
    public boolean servMsg=true;
    public boolean sound=false;
    public boolean failed=false,framed=false,single=false;
    public boolean exitOK=true; //to report cause or flag error on exit
    boolean iconsDone=false;
    boolean bigIconsDone=false;
    public String baseURL=null;
    /**
     * Filled by getParams from the offensiveWords parameter; only the first owCount entries are
     * valid, and filter reads just those.
     */
    public String[] offWords=new String[100];
    public URL onCloseURL=null;
    public URL headerURL=null;
    public URL adsURL=null;
    public URL helpURL=null;
    /**
     * Minutes between header and ads swaps, turned into milliseconds when the swapper is built in
     * start.
     */
    public int adsRefresh=1;
    /**
     * Starting number of big icons; loadBigIcons replaces it with the strip width divided by 20
     * once the strip loads.
     */
    public int bigIconCount=16;
    public int owCount=0;
    public MListener aMListener;
    public AListener aAListener;

    /**
     * Logs the Java version on every init; a session still flagged from an earlier run is torn
     * down before a fresh start.
     */
    public void init(){
        String version=System.getProperty("java.version");
        System.err.println("Java version: "+version+"\n");
        if(started){// restart a session that is still marked as running
            cleanUp();
            start();
        }
    }
    
    /**
     * Called by the browser, and also by init after a cleanUp; it does nothing while a session is
     * flagged as started.
     */
    public void start(){
        //already started, nothing to do
        if(started) return;
        emotionsLoaded=false;
        roomsLoaded=false;
        // Reset on every start, so only a latin parameter read in getParams turns it back on.
        translator.KIRILICA=false;
        // The context is recognised only by the text of its toString; the NETSCAPE flag is never
        // cleared here, so once set it stays set for later starts in the same VM.
        if(getAppletContext().toString().startsWith("netscape.applet.")){
            translator.NETSCAPE=true;
        }
        // A new empty table on every start, so the ignore list does not carry over into a
        // restarted session.
        ignored=new Hashtable();
        System.out.println(mClientHello);
        System.out.println(mClientVisit);
        baseURL=getDocumentBase().toString();
        // When a parameter fails to parse, getParams sets failed and has already run cleanUp, so
        // start must stop before building any UI.
        this.getParams();
        if(failed) return;
        // adsRefresh is in minutes, so a value of 1 gives an interval of 60000 ms; a missing
        // parameter leaves it at 0, and the swapper then shows the header once and stops.
        theSwapper=new swapper(this,adsRefresh*60000);
        this.setLayout(new BorderLayout());
        Panel top=new Panel();
        top.setLayout(new BorderLayout());
        Panel center=new Panel();
        center.setLayout(new FlowLayout(FlowLayout.CENTER,3,3));
        this.setForeground(appletFgColor);
        this.setBackground(appletBgColor);
		
        this.setFont(defFont);
        // Set before the swapper thread starts, because the thread loops only while started is
        // true.
        started=true;
        // The swapper is built in every mode but runs only in framed mode, where a page frame
        // named head exists to receive its documents.
        if(framed) theSwapper.start();
        // myName comes from the nick parameter; without one the user types a name into this form,
        // and either the Login button or Enter in the field leads to doLogin.
        if(this.myName==null){
          this.add("Center", top);
          top.add("North", new Label());
          top.add("Center", center);
          nick=new TextField(20);
          center.add(new Label(translator.toUNI(this.lNameLabel[lang]),Label.RIGHT));
          nick.setText(translator.toUNI(this.lGuest[lang]));
          nick.setForeground(controlFgColor);
          nick.setBackground(controlBgColor);
          aAListener=new AListener();
          nick.addActionListener(aAListener);
          center.add(nick);
          login=new Button();
          login.setLabel("Login");
          login.setForeground(buttonFgColor);
          login.setBackground(buttonBgColor);
          aMListener=new MListener(this);
          login.addMouseListener(aMListener);
          center.add(login);
          logoLink=new Label(mClientHello+" "+homeURL);
	     logoLink.setAlignment(Label.CENTER);
          logoLink.setForeground(java.awt.Color.blue);
          logoLink.addMouseListener(aMListener);
          logoLink.setFont(smallFont);
          top.add("South", logoLink);
        }else{
            this.doLogin();
	   }
    }
	
    /**
     * Replaces the applet contents, creates status (which loadImage writes to) and a new
     * mainFrame, loads the sounds, then connects. On a connect failure exitOK is cleared and
     * cleanUp runs, so paint shows the error text and doneLogin stays false. On success the login
     * lines are sent in a fixed order: URL, four ENV lines, INFO, CHANNEL, PASSWORD and finally
     * NICK, each ending in a newline.
     */
    public void doLogin(){
	     this.removeAll();
	     this.setFont(smallFont);
          // status must exist before any loadImage call, because loadImage appends its progress to
          // it without checking for null.
          status=new TextArea(null,20,10,TextArea.SCROLLBARS_VERTICAL_ONLY);
          status.setEditable(false);
          this.add("Center",status);
          thePanel=new Panel();
          doLayout();
          // The window is built before the socket opens, so cleanUp finds main set and disposes of
          // it even when the connect fails.
          main=new mainFrame(this);
          status.append("Getting sounds... ");
          sEnter=getAudioClip(getCodeBase(),"enter.au");
          sGone=getAudioClip(getCodeBase(),"gone.au");
          sPrivate=getAudioClip(getCodeBase(),"private.au");
          sMessage=getAudioClip(getCodeBase(),"message.au");
          status.append("done.\n");
          main.chatArea.clear();
          main.chatArea.repaint();
          status.append("Connecting to "+Host+":"+Port+"... ");
          System.err.print("\nconnecting to " +Host+":"+Port+"... ");
          try{
              // Any exception here, such as an unknown host or a refused connection, goes to the
              // catch below.
              s =new Socket(Host,Port) ;
          }
          catch(Exception e){
              System.err.println("error connecting to host: "+e);
              // With exitOK false, paint shows the connection error text once cleanUp has nulled
              // the writer, reader and socket.
              exitOK=false;
              cleanUp();
              return;
          }
          status.append("done.\n");
          // The writer and the reader share the one socket; the writer must exist before the
          // sendLine calls below, and cleanUp later shuts down the writer first.
          writer=new clientWriter(s,this);
          reader=new clientReader(s,this);
          System.err.print("ok.\nopened socket to " +Host+":"+Port+", sending login information ... ");
          status.append("Sending login information... ");
          // The URL, INFO, CHANNEL, PASSWORD and NICK keywords are joined to their values with no
          // space, while each ENV line has one; a null channel, password or info is sent as the
          // text null.
          writer.sendLine("URL"+baseURL+"\n");
          writer.sendLine("ENV "+System.getProperty("java.version")+"\n");
          writer.sendLine("ENV "+System.getProperty("java.vendor")+"\n");
          writer.sendLine("ENV "+System.getProperty("os.name")+"\n");
          writer.sendLine("ENV "+System.getProperty("os.arch")+"\n");
          writer.sendLine("INFO"+myInfo+"\n");
          writer.sendLine("CHANNEL"+channel+"\n");
          writer.sendLine("PASSWORD"+password+"\n");
          // The nick passes through filter, so any configured offensive word in it is masked
          // before it is sent; with owCount 0 the name goes out unchanged.
          writer.sendLine("NICK"+filter(myName)+"\n");
          // Without framed mode the chat runs in the separate mainFrame window; in framed mode the
          // applet shows thePanel and loads headerURL into the page frame named head.
          if(!framed){
            main.setVisible(true);
            main.requestFocus();
            main.setTitle(translator.toUNI(myName+" - "+mClientHello));
	       }else{
	         this.removeAll();
	         this.add("Center",thePanel);
	         this.repaint();
	         this.validate();
            getAppletContext().showDocument(headerURL,"head");
	       }
	     // Reached only after a successful connect; the early return above leaves this false.
	     doneLogin=true;
    }

    public void stop(){
    }

    /**
     * cleanUp skips resources that are already released, so destroy after a failed connect or an
     * earlier cleanUp repeats no teardown.
     */
    public void destroy(){
        cleanUp();
        super.destroy();
    }

    /**
     * Each resource is released only if present, and its field is then nulled, so a second call
     * skips what is already gone. This covers a failed connect followed by destroy. Writer and
     * reader are shut down before the socket is closed. The onCloseURL page is shown once, by the
     * call that closes the chat window.
     */
    public void cleanUp(){
        // Clearing started first ends the swapper loop at its next tick and lets a later start run
        // again.
        started=false;
        if(status!=null) status.append("\n\nConnection to host lost.\n\n");
        if(writer!=null){
            writer.cleanUp();
            writer=null;
        }
        if(reader!=null){
            reader.cleanUp();
            reader=null;
        }
        // s is nulled only when close returns or s was already null; if close throws, the field
        // stays set and paint then draws nothing.
        try{ if(s!=null) s.close(); s=null; }
        catch(IOException e){
            System.err.println("failed closing socket.");
            e.printStackTrace();
        }
        if(main!=null){
            main.chatArea.cleanUp();
            main.removeAll();
            main.setVisible(false);
            main.dispose();
            main=null;
            this.removeAll();
            thePanel=null;
            if(onCloseURL!=null) getAppletContext().showDocument(onCloseURL,"_top");
        }
        this.repaint();
        // stop has an empty body, so this call changes nothing by itself.
        this.stop();
    }

    public void paint(Graphics g){
        String version=System.getProperty("java.version");
        // This text appears only after cleanUp has nulled writer, reader and socket; cleanUp
        // clears started, so a later start runs again.
        if(writer==null && reader==null && s==null){
            if(exitOK) g.drawString("Connection closed successfully.",20,20);
            else g.drawString("Error connecting to host.",20,20);
            g.drawString("Java version: "+version,20,40);
        }
    }

    /**
     * Cuts the smiley strip into 8 tiles of 12 by 12 pixels. Tile i is the strip drawn shifted
     * left by i*12, so tile 3 shows strip columns 36 to 47. Each tile is first filled with
     * chatAreaBgColor, which shows through any transparent pixels. If the strip fails to load, all
     * 8 entries become null, yet iconsDone is still set. This must run after doLogin, since
     * loadImage logs to status.
     */
    public void loadIcons(){
        Image bImage;
        iimage=loadImage(getCodeBase().toString()+fSmilesImg);
        for(int i=0;i<8;i++){
                bImage=createImage(12,12);
                Graphics g=bImage.getGraphics();
                g.clipRect(0,0,12,12);
                g.setColor(chatAreaBgColor);
                g.fillRect(0,0,20,20);
                if(iimage!=null){
                    g.drawImage(iimage,-i*12,0,this);
                    icon[i]=bImage;
                } else {
                    icon[i]=null;
                }
        }
        iconsDone=true;
    }
    
    /**
     * Works like loadIcons with 20 by 20 tiles, but the tile count comes from the strip width: a
     * strip 320 pixels wide gives 320/20 = 16 icons. If the strip fails to load, bigIconCount
     * keeps its previous value (16 at first), and that many entries are set to null. The iconset
     * parameter can name a different strip file.
     */
    public void loadBigIcons(){
        Image bImage;
        biimage=loadImage(getCodeBase().toString()+fBigIconsImg);
        if(biimage!=null) bigIconCount=biimage.getWidth(this)/20;
        for(int i=0;i<bigIconCount;i++){
                bImage=createImage(20,20);
                Graphics g=bImage.getGraphics();
                g.clipRect(0,0,20,20);
                g.setColor(chatAreaBgColor);
                g.fillRect(0,0,20,20);
                if(biimage!=null){
                    g.drawImage(biimage,-i*20,0,this);
                    bigIcon[i]=bImage;
                }else{
                    bigIcon[i]=null;
                }
        }
        bigIconsDone=true;
    }

    /**
     * Walks up the parent chain from c and returns the first Frame it meets; returns null for a
     * null c or when no ancestor is a Frame.
     */
    public Frame getBrowserFrame(Component c){
        while(c!=null){
            if(c instanceof Frame){
                return (Frame)c;
            }
            c=c.getParent();
        }
        return null;
    }


    /**
     * Reads every applet parameter inside one try block; a parse error aborts the rest, sets
     * failed, clears exitOK and runs cleanUp. Colours and image names replace the static defaults
     * only when given. HOST, INFO, CHANNEL, PASSWORD and nick stay null when absent, and PORT
     * falls back to 8080.
     */
    public void getParams(){
        String appletBgColorStr=getParameter("appletBgColor");
        String appletFgColorStr=getParameter("appletFgColor");
        String topPanelBgColorStr=getParameter("topPanelBgColor");
        String topPanelFgColorStr=getParameter("topPanelFgColor");
        String bottomPanelBgColorStr=getParameter("bottomPanelBgColor");
        String bottomPanelFgColorStr=getParameter("bottomPanelFgColor");
        String controlBgColorStr=getParameter("controlBgColor");
        String controlFgColorStr=getParameter("controlFgColor");
        String buttonBgColorStr=getParameter("buttonBgColor");
        String buttonFgColorStr=getParameter("buttonFgColor");
        String chatAreaBgColorStr=getParameter("chatAreaBgColor");
        String chatAreaFgColorStr=getParameter("chatAreaFgColor");
        String textFieldBgColorStr=getParameter("textFieldBgColor");
        String textFieldFgColorStr=getParameter("textFieldFgColor");
        String dialogBgColorStr=getParameter("dialogBgColor");
        String dialogFgColorStr=getParameter("dialogFgColor");
        String logoImageStr=getParameter("logoimage");
            String iconsetStr=getParameter("iconset");
            String languageStr=getParameter("language");
        String onCloseURLStr=getParameter("onCloseURL");
        String headerURLStr=getParameter("headerURL");
        String adsURLStr=getParameter("adsURL");
        String helpURLStr=getParameter("helpURL");
        String adsRefreshStr=getParameter("adsRefresh");
        String framedStr=getParameter("framed");
        String singleStr=getParameter("singleRoomMode");
        String offensiveWords=getParameter("offensiveWords");
        try{
            // Colours are hex RGB without a prefix, e.g. "AAAADD" becomes 0xAAAADD. A bad number
            // throws out of the whole try, so every parameter after it, including HOST and PORT,
            // is left unread. In that case failed is set, cleanUp runs and start stops.
            if(appletBgColorStr!=null)
                appletBgColor=new Color(Integer.valueOf(appletBgColorStr,16).intValue());
            if(appletFgColorStr!=null)
                appletFgColor=new Color(Integer.valueOf(appletFgColorStr,16).intValue());
            if(topPanelBgColorStr!=null)
                topPanelBgColor=new Color(Integer.valueOf(topPanelBgColorStr,16).intValue());
            if(topPanelFgColorStr!=null)
                topPanelFgColor=new Color(Integer.valueOf(topPanelFgColorStr,16).intValue());
            if(bottomPanelBgColorStr!=null)
                bottomPanelBgColor=new Color(Integer.valueOf(bottomPanelBgColorStr,16).intValue());
            if(bottomPanelFgColorStr!=null)
                bottomPanelFgColor=new Color(Integer.valueOf(bottomPanelFgColorStr,16).intValue());
            if(controlBgColorStr!=null)
                controlBgColor=new Color(Integer.valueOf(controlBgColorStr,16).intValue());
            if(controlFgColorStr!=null)
                controlFgColor=new Color(Integer.valueOf(controlFgColorStr,16).intValue());
            if(buttonBgColorStr!=null)
                buttonBgColor=new Color(Integer.valueOf(buttonBgColorStr,16).intValue());
            if(buttonFgColorStr!=null)
                buttonFgColor=new Color(Integer.valueOf(buttonFgColorStr,16).intValue());
            if(textFieldBgColorStr!=null)
                textFieldBgColor=new Color(Integer.valueOf(textFieldBgColorStr,16).intValue());
            if(textFieldFgColorStr!=null)
                textFieldFgColor=new Color(Integer.valueOf(textFieldFgColorStr,16).intValue());
            if(chatAreaBgColorStr!=null)
                chatAreaBgColor=new Color(Integer.valueOf(chatAreaBgColorStr,16).intValue());
            if(chatAreaFgColorStr!=null)
                chatAreaFgColor=new Color(Integer.valueOf(chatAreaFgColorStr,16).intValue());
            if(dialogBgColorStr!=null)
                dialogBgColor=new Color(Integer.valueOf(dialogBgColorStr,16).intValue());
            if(dialogFgColorStr!=null)
                dialogFgColor=new Color(Integer.valueOf(dialogFgColorStr,16).intValue());
            if(logoImageStr!=null) logoImage=logoImageStr;
            if(iconsetStr!=null) fBigIconsImg=iconsetStr;
            // Names must match exactly, case included; an unknown name leaves lang at its current
            // value.
            if(languageStr!=null){
                if(languageStr.equals("Bulgarian")) lang=0;
                if(languageStr.equals("English")) lang=1;
                if(languageStr.equals("Swedish")) lang=2;
                if(languageStr.equals("Norwegian")) lang=3;
                if(languageStr.equals("Danish")) lang=4;
                if(languageStr.equals("Croatian")) lang=5;
                if(languageStr.equals("German")) lang=6;
                if(languageStr.equals("Spanish")) lang=7;
                if(languageStr.equals("Russian")) lang=8;
            }
            // Only the exact text Yes turns framed or single mode on; any other value leaves the
            // flag as it was.
            if(framedStr!=null) if(framedStr.equals("Yes")) framed=true;
            if(singleStr!=null) if(singleStr.equals("Yes")) single=true;
            // onCloseURL must be an absolute URL; a missing or malformed value is caught here and
            // leaves it null, so cleanUp then opens no page.
            try{
                onCloseURL=new URL(onCloseURLStr);
            }catch(Exception e){
                onCloseURL=null;
            }
            try{
                // headerURL, adsURL and helpURL are built by appending the parameter text to the
                // code base text, e.g. a code base ending in /chat/ plus header.html gives
                // /chat/header.html. Each failure becomes null without aborting the other
                // parameters.
                headerURL=new URL(getCodeBase().toString()+headerURLStr);
                    }catch(Exception e){
                        headerURL=null;
            }
            try{
                adsURL=new URL(getCodeBase().toString()+adsURLStr);
            }catch(Exception e){
                adsURL=null;
            }
                // help.html is the default page name when no helpURL parameter is given.
                if(helpURLStr==null) helpURLStr="help.html";
                try{
                    helpURL=new URL(getCodeBase().toString()+helpURLStr);
            }catch(Exception e){
                helpURL=null;
            }
            // A missing value gives 0, which keeps the swapper from cycling pages; a non-numeric
            // value throws to the outer catch.
            adsRefresh=(adsRefreshStr!=null)?Integer.parseInt(adsRefreshStr):0;
            translator.LANG=lang;
            // translator.LANG holds the same index as lang, so this prints the chosen language
            // name from the languages list.
            System.out.println("Language set to: "+languages[translator.LANG]);
            // Only the presence of the latin parameter is tested; its value is ignored.
            if(getParameter("latin")!=null) translator.KIRILICA=true;
            Host=getParameter("HOST");
            myInfo=translator.toUNI(getParameter("INFO"));
            channel=translator.toUNI(getParameter("CHANNEL"));
            password=translator.toUNI(getParameter("PASSWORD"));
            String ip=translator.toUNI(getParameter("INFOLABELS"));
            // Every label in INFOLABELS must end with ';'. Labels are stored from infoLabel[2] on,
            // because slots 0 and 1 hold fixed labels; e.g. Age;City; fills slots 2 and 3, and the
            // loop stops once one character or fewer is left. A last label with no ';', or more
            // than the 13 labels that fit, throws and is handled by the outer catch.
            if(ip!=null){
            	int i=2;
            	while(ip.length()>1) {
            		this.infoLabel[i++]=ip.substring(0,ip.indexOf(';'));
            		ip=ip.substring(ip.indexOf(';')+1);
            	}
            }
            String portstr=getParameter("PORT");
            // A non-numeric PORT value throws to the outer catch; a missing one gives 8080.
            Port=(portstr!=null)?Integer.parseInt(portstr):8080;
            // A missing nick leaves myName null, which makes start show the login form instead of
            // logging in at once.
            this.myName=translator.toUNI(getParameter("nick"));
            // A comma is appended so the last word also ends in one: foo, bar becomes foo, bar,
            // and yields the trimmed words foo and bar. At most 99 words are stored, one fewer
            // than the array holds.
            if(offensiveWords!=null){
                String s=offensiveWords+',';
                while(s.length()>0 && owCount<99){
                    offWords[owCount]=s.substring(0,s.indexOf(',')).trim();
                    s=s.substring(s.indexOf(',')+1);
                    owCount++;
                }
            }
        } // try
        catch (Exception e) {
            System.err.println("Error reading applet parameters\n\n");
            failed=true;
            exitOK=false;
            cleanUp();
        }
  }
    
  /**
   * Handles clicks on both the Login button and the logo label. A login click takes the typed
   * name, runs it through translator.filter and toUNI, and cuts it to 16 characters (a
   * 20-character name keeps its first 16) before calling doLogin. A logo click opens homeURL in a
   * new window, with the applet host as the query text; any failure there is ignored.
   */
  static class MListener extends MouseAdapter{
    private final RealChatClient client;
    
    MListener(RealChatClient client) {
        this.client=client;
    }
    
    public void mouseClicked(MouseEvent e){
        Object src=e.getSource();
        if(src==client.login){
            client.myName=translator.toUNI(translator.filter(client.nick.getText()));
            if(client.myName.length()>16) client.myName=client.myName.substring(0,16);
            client.doLogin();
        }else{
            if(src==client.logoLink){
                try{
                    client.getAppletContext().showDocument(new URL(homeURL+"?"+client.getCodeBase().getHost()),"_blank");
                }catch(Exception ex){
                }
            }
        }
    }
  }

  /**
   * Enter in the nick field does the same as clicking Login: filter, convert, cut to 16 characters
   * and call doLogin. As an inner class it reaches nick, myName and doLogin of the enclosing
   * applet directly.
   */
  class AListener implements ActionListener{
    public void actionPerformed(ActionEvent e){
            Object src=e.getSource();
            if(src==nick){
                myName=translator.toUNI(translator.filter(nick.getText()));
                if(myName.length()>16) myName=myName.substring(0,16);
                doLogin();
            }
    }
  }

  // alternates the header and ads documents in the "head" frame
  private static class swapper extends Thread{
    /**
     * c counts sleep ticks toward the next swap, cnt counts how many times the ads page has been
     * shown, and ad says which page comes next.
     */
    int interval,c,cnt;
    boolean ad;
    private final RealChatClient client;

    public swapper(RealChatClient client, int interval){
        super();
        this.client=client;
        c=0;
        cnt=0;
        ad=true;
        this.interval=interval;
    }
    
    /**
     * Shows the header page once, then sleeps interval/100 per tick and swaps pages when c passes
     * 99, about once per interval. With adsRefresh 1 each tick is 600 ms and a swap comes every
     * 100 ticks, about 60 seconds; the first swap takes 101 ticks, since c starts at 0. The first
     * swap shows the ads page, and header and ads alternate after that. The loop ends when started
     * is cleared, when interval is 0, or when a sleep is interrupted.
     */
    public void run(){
        client.getAppletContext().showDocument(client.headerURL,"head");
        cnt=0;
        while(started && interval!=0){
            try{
                Thread.sleep(interval/100);
            }catch(Exception e){
                return;
            }
            if(c>99){
                    if(ad){
                        client.getAppletContext().showDocument(client.adsURL,"head");
                        cnt++;
                    }else{
                        client.getAppletContext().showDocument(client.headerURL,"head");
                    }
                    ad=!ad;
                c=0;
            }
            c++;
        }
    }
  }

  /**
   * Progress goes to status, so this may be called only after doLogin has created it. prepareImage
   * is polled every 500 ms, at most 20 times (about 10 seconds). A malformed URL, an interrupted
   * sleep or an image still not ready after the 20 polls returns null.
   */
  public java.awt.Image loadImage (String url) {
    Toolkit tk=getToolkit ();
    int iter=0;
    java.awt.Image img;
    try{
        status.append("Loading image "+url);
      img=tk.getImage (new URL (url));
    } catch (MalformedURLException e) {
      e.printStackTrace();
      status.append(".. failed.\n");
      return null;
    }
    while(!tk.prepareImage(img,-1,-1,this) && iter<20){
        try {
          Thread.sleep(500);status.append(".");iter++;
        } catch(Exception e){
            status.append(".. failed.\n");
            return null;
        }
    }
    if(iter==20){status.append(".. failed.\n");return null;}
    else status.append(".. done.\n");
    return img;
  }

  // masks every occurrence of an offensive word with symbol characters
  public String filter(String s){
    // Matches are looked for in the original s while replacements go into sb, so repeated and
    // overlapping matches are all masked; the comparison ignores case.
    StringBuffer sb=new StringBuffer(s);
    String c="@#$%&*!";
    int n;
    for(int j=0;j<owCount;j++){
        for(int i=0;i<s.length() && (i+offWords[j].length())<=s.length();i++){
            if(s.substring(i,i+offWords[j].length()).equalsIgnoreCase(offWords[j])){
                // The mask symbol depends on the absolute position n, not on the word: in "a bad
                // day" the word bad at position 2 becomes $%&, from symbols 2, 3 and 4 of the set.
                for(n=i;n<i+offWords[j].length();n++) sb.setCharAt(n,c.charAt(n%7));
            }
       }
    }
    return sb.toString();
  }
  
  /**
   * Login controls built by start; MListener and AListener compare event sources against login,
   * logoLink and nick to choose their action.
   */
  Button login;
  Label logoLink;
  Image iimage,biimage;
  /**
   * Holds the 8 smiley tiles of 12 by 12 cut by loadIcons.
   */
  Image[] icon=new Image[8];
  /**
   * Holds up to 128 tiles cut by loadBigIcons; bigIconCount says how many slots are filled.
   */
  Image[] bigIcon=new Image[128];
  TextField nick;
  TextField pass;

  /**
   * In-text formatting codes: a backtick followed by one character, where 0 to 3 pick a font style
   * and 4 to e pick a colour.
   */
  public static final String PLAIN="`0",BOLD="`1",ITALIC="`2",BOLDITALIC="`3";
  public static final String BLACK="`4",GRAY="`5",RED="`6",GREEN="`7",BLUE="`8",CYAN="`9";
  public static final String MAGENTA="`a",PURPLE="`b",ORANGE="`c",BROWN="`d";
  public static final String LBLUE="`e",SC2="`f",SC1="`g";

  /**
   * Default colours, written as hex RGB like the parameters; getParams replaces each one the page
   * sets, and being static they are shared by every instance in the VM.
   */
  public static Color appletBgColor=new Color(0xAAAADD),
                      appletFgColor=new Color(0xFFFFFF),
                      topPanelBgColor=new Color(0x9999CC),
                      topPanelFgColor=new Color(0xFFFFFF),
                      bottomPanelBgColor=new Color(0x666699),
                      bottomPanelFgColor=new Color(0xFFFFFF),
                      controlBgColor=new Color(0xDDDDFF),
                      controlFgColor=new Color(0x606060),
                      buttonBgColor=new Color(0xAAAADD),
                      buttonFgColor=new Color(0xFFFFFF),
          dialogBgColor=new Color(0x9999CC),
                            dialogFgColor=new Color(0xFFFFFF),
                            chatAreaBgColor=new Color(0xFFFFFF),
                            chatAreaFgColor=new Color(0x0),
                            textFieldBgColor=new Color(0xFFFFFF),
                            textFieldFgColor=new Color(0x0);
  /**
   * defFont is set on the applet in start, and smallFont is used for the logo link and the status
   * view in doLogin.
   */
  public final static Font defFont=new Font("Helvetica",Font.BOLD,12);
  public final static Font smallFont=new Font("Helvetica",Font.PLAIN,9);
  public final static Font chatFont=new Font("Helvetica",Font.PLAIN,14);

  /**
   * Every label array has 9 entries in the order of languages, indexed by lang or by
   * translator.LANG, which getParams sets to the same value.
   */
  public static String[] lGuest={"Гост","Guest","Anonym","Gjest","Anonym","Gost","Gast","Invitado","Гость"};
  public static String[] lColor={"Цвят","Color","F\u0434rg","Farge","Farve","Boja","Farbe","Color","Цвет"};
  public static String[] lStyle={"Шрифт","Style","Stil","Stil","Stil","Stil","Schriftbild","Estilo","Стиль"};
  public static String[] lFont={"Шрифт","Font","Teckensnitt","Skrift","Skrifttype","Font","Schriftart","Fuente","Шрифт"};
  public static String[] lSize={"Размер","Size","Storlek","Skriftst\u0448rrelse","St\u0448rrelse","Velicina","Gr\u0446\u042fe","Tama\u0441o","Размер"};
  public static String[] lSmsg={"Съобщения от съървъра","Server messages","Servermeddelanden","Servermeldinger","Servermeddelelser","Poruke posluzitelja","Server-Nachrichten","Mensajes del servidor","Послание от Сервера"};
  public static String[] lSound={"Звук","Sound","Ljud","Lyd","Lyd","Zvuk","Klang","Sonido","Звук"};
  public static String[] bHelp={"Помощ","Help","Hj\u0434lp","Hjelpe","Hj\u0436lp","Pomoc","Help","Im\u0431genes","Помощь"};
  public static String[] bImages={"Картинки","Images","Bilder","Bilder","Billeder","Slike","Images","Imбgenes","Картинки"};
  public static String[] bRooms={"Стаи","Rooms","Rum","Rom","Rum","Sobe","Rдume","Salas","Комнаты"};
  public static String[] bEmotions={"Емоции","Emotions","Handling","F\u0448lelser","Handling","Emocije","Gef\u044chls\u0434u\u042ferungen","Emociones","Эмоции"};
  public static String[] bPrefs={"Настройка","Preferences","Instдllningar","Innstillinger","Indstillinger","Postavke","Einstellungen","Preferencias","Preferences"};
  public static String[] bUsers={"Участници","Users","Anv\u0434ndare","Brukere","Chatter","Korisnici","Benutzer","Usuarios","Посетители"};
  public static String[] bWhoWhere={"Кой, къде","Who, where","Anv\u0434ndare","Brukere","Chatter","Tko, gdje","Wer, wo","Quien, donde","Кто, Где"};
  public static String[] bInfo={"Информация","Info","Info","Info","Info","Info","Info","Info","Информация"};
  public static String[] bIgnore={"Игнориране","Ignore","Ignorera","Ignorer","Ignorer","Ignoriraj","Ignoriere","Ignorar","Пропустить"};
  public static String[] bPM={"Лично","PM","Viska","Privat","Privat","Privatno","PM","Mensaje Privado","PM"};
  public static String[] bApply={"Apply","Apply","Anv\u0434nd","Bruk","Anvend","Postavi","\u042cbernehmen","Aplicar","Apply"};
  public static String[] bCancel={"Close","Close","St\u0434ng","Lukk","Luk","Zatvori","Schlie\u042fen","Cerrar","Закрыть"};
  public static String[] bReset={"Reset","Reset","\u0415terst\u0434ll","Tilbakestill","Nulstil","Ponisti","Zur\u044ccksetzen","Reiniciar","Reset"};
  public static String[] bWarn={"Warn","Warn","Varna","Gi advarsel","Advar","Upozori","Warnen","Arvertencia","Предупредить"};
  public static String[] bKick={"Kick","Kick","Slдng ut","Spark ut","Spark ud","Izbaci","Hinauswerfen","Expulsar","Выкинуть"};
  public static String[] bChangeRoom={"Смяна","Change room","Byt rum","Bytt rom","Skift rum","Udji u sobu","Raum wechseln","Cambiar sala","Сменить Комнату"};
  public static String[] bCreateRoom={"Нова стая","New room","Skapa rum","Nytt rom","Skab rum","Nova soba","Neuer Raum","Nueva sala","Новая Комната"};
  public static String[] lEmoteUser={"Emote user","Emote user ","Skicka","Send","Send","Prema osobi","Gef\u044chls\u0434u\u042ferung an Benutzer","Emocionate!","Emote user"};
  public static String[] lPrivate={"Лично съобщение за ","Private message for ","Viskar till ","Privat melding til ","Privat besked til ","Privatna poruka za korisnika ","Private Nachricht an ","Mensaje privado para ","Персональное послание для "};
  public static String[] lRoomList={"Стая | Тема | [ Участници ]","Room | Topic [ Users ]","Rum | \u0414mne [ Anv\u0434ndare ]","Rom | Emne [ Brukere ]","Rum | Emne [ Chatter ]","Soba | Tema [ Broj korisnika u sobi ]","Raum | Thema [ Benutzer ]","Sala | T\u0443pico [ Usuarios ]","Комната | Тема [Людей]"};
  public static String[] lNameLabel={"Име:","Name:","Namn:","Navn:","Navn:","Naziv:","Name:","Nombre:","Имя:"};
  public static String[] lTopicLabel={"Тема: ","Topic: ","\u0414mne: ","Emne: ","Emne: ","Tema: ","Thema: ","T\u0443pico: ","Тема: "};
  public static String[] lPassLabel={"Парола: ","Password: ","Password: ","Password: ","Password: ","Lozinka: ","Kennwort: ","Contrase\u0441a: ","Пароль: "};
  public static String[] mYouTell={"Вие към ","You tell ","Du viskar till ","Fortell ","Fortжl ","Za ","Du sagst zu ","Dices en privado a ","Вы говорите "};
  public static String[] mTellsYou={" ви казва: "," tells you: "," viskar till dig: "," tells you: "," tells you: "," ti govori: "," sagt zu Dir: "," te dice en privado: "," говорит вам: "};
  public static String[] mIgnoredOff={"Отново ще получавате съобщения от "," is no longer ignored"," ej l\u0434ngre ignorerad"," ikke lenger ignorert "," ikke l\u0436ngere ignoreret","Vise ne ignoriras "," wird nicht mehr ignoriert"," ya no ser\u0431 ignorado"," больше не игнорируется"};
  public static String[] mIgnoredOn={"Няма да получавате повече съобщения от ","Ignored ","Ignorerar ","Ignorerte ","Ignorerer ","Ignoriras ","wird ignoriert ","Ignorado ","игнорируемый "};
  public static String[] mIn={" в "," in "," i "," i "," i "," u "," in "," en "," в "};
  public static String[] liBlack={"Черен","Black","Svart","Sort","Sort","Crna","Schwarz","Negro","Чёрный"};
  public static String[] liGray={"Сив","Gray","Gr\u0435","Gr\u0435","Gr\u0435","Siva","Grau","Gris","Серый"};
  public static String[] liRed={"Червен","Red","R\u0446d","R\u0448d","R\u0448d","Crvena","Rot","Rojo","Красный"};
  public static String[] liGreen={"Зелен","Green","Gr\u0446n","Gr\u0448nn","Gr\u0448n","Zelena","Gr\u044cn","Verde","Зелёный"};
  public static String[] liBlue={"Син","Blue","Bl\u0435","Bl\u0435","Bl\u0435","Plava","Blau","Azul","Голубой"};
  public static String[] liCyan={"Св. син","Cyan","Cyan","Cyan","Cyan","Tirkizna","Cyan","Cian","Сиреневый"};
  public static String[] liMagenta={"Розов","Pink","Rosa","Rosa","Rosa","Ruzicasta","Rosa","Rosa","Розовый"};
  public static String[] liPurple={"Лилав","Purple","Lila","Lilla","Lilla","Ljubicasta","Lila","Purpura","Фиолетовый"};
  public static String[] liOrange={"Оранжев","Orange","Orange","Oransje","Orange","Narancasta","Orange","Naranja","Оранжевый"};
  public static String[] liBrown={"Кафяв","Brown","Brun","Brun","Brun","Smedja","Braun","Cafй","Коричневый"};
  public static String[] liNormal={"Normal","Normal","Normal","Normal","Normal","Normalno","Normal","Normal","Нормальный"};
  public static String[] liBold={"Bold","Bold","Fet","Fet","Fed","Podebljano","Fett","Negrilla","Bold"};
  public static String[] liItalic={"Italic","Italic","Kursiv","Kursiv","Kursiv","Kurziv","Kursiv","Italica","Italic"};
  public static String[] liBoldItalic={"BoldItalic","BoldItalic","Fet kursiv","Fet kursiv","Fed kursiv","Kurziv Podebljno","FettKursiv","NegrItalica","BoldItalic"};
  public static String[] lColorOn={"Цветове","Colors","F\u0434rger","Farger","Farver","Boje","Farben","Colores","Цвета"};
  public static String[] lSmilesOn={"Усмивки","Smiles","Smileys","Smiler","Smileys","Smajlici","Lдcheln","Expresiones","Улыбки"};
  public static String[] lStyleOn={"Bold, Italic ...","Font styles","Stilar","Skrifttyper","Typografier","Stilovi fonta","Schriftarten","Estilos de fuente","Шрифтовые стили"};
  public static String[] mConnectedAs={"Вие се свързахте като ","You are connected as ","Du chattar som ","Du er koplet til som ","Du chatter som ","Spojen si kao ","Du bist als ","Estas conectado como ","\u0412\u044b \u043f\u043e\u0434\u0441\u043e\u0435\u0434\u0438\u043d\u044b \u043a\u0430\u043a "};
  public static String[] mEnter={"влезе в стаята.","entered the room.","kommer in i rummet.","kom inn i rommet","kommer ind i rummet.","ulazi u sobu."," hat den Raum betreten."," ha entrado en la sala."," вошёл в комнату."};
  public static String[] mGone={"напусна стаята.","has left the room.","har l\u0434mnat rummet.","har forlatt rommet","har forladt rummet.","napusta sobu."," hat den Raum verlassen."," ha salido de la sala."," покинул комнату."};
  public static String[] mUsers={" \u0447\u043e\u0432\u0435\u043a\u0430, \u0432 "," people in "," chattare i "," personer i "," chattere i "," osoba u "," Leute in "," personas en "," людей в "};
  public static String[] mRooms={" стаи."," rooms."," rum."," rom"," rum."," soba."," Rдumen."," salas."," комнатах."};
  public static String[] mInRoom={"Вие сте в ","You are in ","Du befinner dig i ","Du er i ","Du befinder dig i ","Nalazis se u ","Du bist in ","Ahora estas en ","Вы в "};
  public static String[] mPeople1={"В стаята има ","There are ","Det \u0434r ","Det er ","Der er ","U sobi je ","","Existen ","Всего в комнате "};
  public static String[] mPeople2={" човека."," people in the room."," anv\u0434ndare i rummet."," personer i rommet"," chattere i rummet."," osoba."," Leute sind im Raum anwesend."," personas en la sala."," человек."};
  public static String[] mRoomCreator={"Домакин на стаята: ","Room owner: ","Rummets \u0434gare: ","Rommets eier: ","Rummets ejer: ","Vlasnik sobe: ","Besitzer des Raumes: ","Apoderado de la sala: ","Комната принадлежит: "};
  public static String[] mGoIn={" отива в "," is going to "," byter till "," g\u0435r til "," skifter til "," odlazi u "," geht in den Raum "," se ha cambiado a "," входит в "};
  public static String[] mWarning={"\u041f\u0440\u0435\u0434\u0443\u043f\u0440\u0435\u0436\u0434\u0435\u043d\u0438\u0435! \u0429\u0435 \u0431\u044a\u0434\u0435\u0442\u0435 \u0438\u0437\u043a\u043b\u044e\u0447\u0435\u043d \u043f\u0440\u0438 \u043f\u043e\u0432\u0442\u043e\u0440\u043d\u043e \u0437\u0430\u043b\u0438\u0432\u0430\u043d\u0435!","Warning! You will be kicked for flooding!","VARNING! Om du fors\u0434tter s\u0435 sparkas du ut!","Advarsel! Hvis du fortsetter blir du kastet ut!","ADVARSEL! Hvis du forts\u0436tter, bliver du sparket ud!","Upozorenje! Ne pretjeruj bit ces izbacen-a!","Warnung! Du wirst wegen Missbrauch herausgeworfen!","Advertencia! ser\u0431s expulsado por ensuciar el chat!","Внимание! Вы будете выкинуты!"};
  /**
   * Unlike the arrays around it, this one holds the same code for every language.
   */
  public static String[] mWasWarned={":Y",":Y",":Y",":Y",":Y",":Y",":Y",":Y",":Y"};
  public static String[] mWasKicked={":R",":R",":R",":R",":R",":R",":R",":R",":R"};
  public static String[] mWasSilenced={" \u0449\u0435 \u043c\u044a\u043b\u0447\u0438 1 \u043c\u0438\u043d\u0443\u0442\u0430."," is silenced for 1 minute."," f\u0435r munkavle i 1 minut."," f\u0435r 1 minutts munnkurv."," f\u0435r mundkurv p\u0435 i 1 minut."," ne moze govoriti 1 minutu."," muss f\u044cr eine Minute schweigen."," se mantiene en silencio por 1 minuto."," замолчал на 1 минуту."};
  public static String[] mWasUnSilenced={" отново ще говори."," will speak again."," f\u0435r prata igen."," kan snakke igjen"," m\u0435 tale igen."," moze ponovo govoriti."," darf wieder sprechen."," puede hablar otra vez."," говорит снова."};
  public static String[] mNoRoom={"Няма такава стая","No such room.","Rummet finns inte.","Rommet finnes ikke","Rummet findes ikke.","Nepostojeca soba.","Es gibt keinen solchen Raum.","No existe esa sala.","Такой комнаты нет."};
  public static String[] mPrivateRoom={"Невалидна парола","Wrong room password.","Wrong room password.","Wrong room password.","Wrong room password.","Wrong room password.","Wrong room password.","Wrong room password.","Wrong room password."};  

  /**
   * Slots 0 and 1 are fixed; slots 2 to 14 are filled in order from the INFOLABELS parameter, and
   * unfilled slots stay empty strings.
   */
  String[] infoLabel={"Login time","Idle time [minutes]","","","","","","","","","","","","",
  ""};
}
