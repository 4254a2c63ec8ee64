/*
 * Builds the chat client's AWT user interface and turns clicks and typed lines into text commands
 * sent through RealChatClient.writer. The constructor fills client.thePanel with a top strip
 * (optional logo plus scroller), the chat area, a bottom bar (input field, style and color
 * choices, command buttons) and a right panel with emotion and user lists. It then creates the
 * room list, preferences and image dialogs and a hidden admin dialog. Last, it wires one shared
 * mouse listener and one action listener, which pick a handler by comparing the event source with
 * the frame's fields. The nested dialogs keep a reference back to the frame and read or change its
 * chatArea and client settings.
 */
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Extends Frame so that, when the client is not framed, it can be the visible window holding
 * client.thePanel. In both cases it owns every control and dialog built here and the handler
 * methods their listeners call.
 */
public class mainFrame extends Frame {

/**
 * String form of the applet code base; the constructor puts it in front of
 * RealChatClient.logoImage to load the logo.
 */
public String codeBase;
public RealChatClient client;
/**
 * Copied from client.lang once at construction and used as the index into the RealChatClient label
 * and message arrays.
 */
public int lang;

/**
 * Shared output area: local echo, ignore notices and private-message echoes from the dialogs are
 * all appended here.
 */
gRichText chatArea;
gScroller scroller;

TextField myChat; // the input field
/**
 * These buttons have no ActionListener; MListener.mouseClicked compares the event source with each
 * of them.
 */
Button bUsers,bImg,bRooms,bWhoWhere,bHelp,bEmotions;
Button bPrefs,bIgnore,bEmoteUser,bPrivate;

// admin buttons
Button bStatus,bBroadcast,bMotd,bOp,bWarn,bKick,bBan,bSilence;
/**
 * Warn and kick buttons in the hidden roPanel above the user list; they send the same warn command
 * as bWarn and an expel command.
 */
Button brWarn,brKick;

/**
 * Admin dialog holding two labels and eight command buttons, filling its ten-row grid exactly.
 */
Dialog admin;

Panel fontPanel,topPanel,menuPanel;
Panel infoAdPanel,scrollerPanel,rightPanel,userPanel;
Panel bottomPanel,emotionPanel,usermenuPanel,roPanel;

Choice colorChoice,styleChoice;
Label colorLabel,styleLabel;

// dialogs
setPrefsDialog thePrefsDialog;
roomListDialog theRoomList;
imageHelperDialog theImgsDialog;

List userList;

List emotionList;

imageViever topImage;

WAdapter aWAdapter;
AListener aAListener;
MListener aMListener;

/**
 * Parent for every dialog: this frame when the client is not framed, otherwise the frame returned
 * by client.getBrowserFrame, falling back to this frame if that returns null.
 */
Frame browserFrame;

/**
 * The panels are added to client.thePanel rather than directly to the frame. thePanel joins this
 * frame only in the unframed case near the end. Dialogs are built after browserFrame is settled,
 * because each one takes it as its parent.
 */
public mainFrame(RealChatClient client) {

     this.client = client;
     codeBase = client.getCodeBase().toString();
     lang = client.lang;

     this.setVisible(false);

     // set layout manager
     client.thePanel.setLayout(new BorderLayout(0,0));
     this.setLayout(new BorderLayout(0,0));

     this.setVisible(false); // Hide this while we lay it out

     // Initial size only; the setBounds call at the end of the constructor replaces it with a size
     // derived from the screen.
     this.setSize(729,495);

     client.thePanel.setFont(RealChatClient.defFont); // set default font
     client.thePanel.setBackground(RealChatClient.appletBgColor);
     client.thePanel.setForeground(RealChatClient.appletFgColor);



     // Top Panel

     topPanel = new Panel();
     topPanel.setLayout(new BorderLayout(0,0));
     topPanel.setBackground(RealChatClient.topPanelBgColor);
     // Under BorderLayout the layout manager recomputes child bounds when it lays out, so explicit
     // bounds like these are overridden once the container is validated.
     topPanel.setBounds(0 + insets().left, 0 + insets().top, 729, 0);

     client.thePanel.add("North",topPanel);

     // The logo is shown only when not framed, and only if loadImage returns an image; otherwise
     // the West slot of topPanel stays empty.
     if (!client.framed) {
        Image i = client.loadImage(codeBase+RealChatClient.logoImage);
			  if (i != null) {
   						 imageViever viever = new imageViever(this,i);
	   						  topPanel.add("West",viever);
						}
     }

     infoAdPanel = new Panel();
     infoAdPanel.setLayout(new BorderLayout(1,1));
     infoAdPanel.setBackground(RealChatClient.topPanelBgColor);
     topPanel.add("Center",infoAdPanel);

     scrollerPanel = new Panel();
     scrollerPanel.setLayout(new BorderLayout(1,1));
     // Scrolling strip created with an empty initial text and a fixed 10-point bold Helvetica
     // font.
     scroller = new gScroller(client,"",new Font("Helvetica", Font.BOLD, 10));
     scrollerPanel.add("Center",scroller);
     topPanel.add("South",scrollerPanel);

     // An AWT component has a single parent, so this second add moves scrollerPanel out of
     // topPanel's South slot and into infoAdPanel's center.
     infoAdPanel.add("Center",scrollerPanel);


     // Middle stuff

     chatArea = new gRichText(client);
     chatArea.setBounds(0 + this.insets().left, 40+ this.insets().top, 474, 393);
     chatArea.setBackground(RealChatClient.chatAreaBgColor);
     chatArea.repaint();

     client.thePanel.add("Center",chatArea);


    // Bottom stuff

     bottomPanel = new Panel();
     bottomPanel.setLayout(new BorderLayout(3,3));
     bottomPanel.setBounds(0 + this.insets().left, 436 + this.insets().top, 729, 59);
     bottomPanel.setBackground(RealChatClient.bottomPanelBgColor);
     bottomPanel.setForeground(RealChatClient.bottomPanelFgColor);

     client.thePanel.add("South",bottomPanel);

     // 44 is the column hint for the preferred width; BorderLayout North stretches the field
     // across bottomPanel anyway.
     myChat = new TextField(44);
     myChat.setBounds(0, 0, 729, 23);
     myChat.setBackground(RealChatClient.textFieldBgColor);
     myChat.setForeground(RealChatClient.textFieldFgColor);
     bottomPanel.add("North",myChat);


     fontPanel = new Panel();
     fontPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
     bottomPanel.add("West",fontPanel);

     // Each label comes from a per-language array indexed by lang and passes through
     // translator.toUNI before display.
     styleLabel = new Label(translator.toUNI(RealChatClient.lStyle[lang]));
     styleLabel.setAlignment(Label.RIGHT);
     fontPanel.add(styleLabel);
     // Four style entries; their indexes 0 to 3 are mapped to style prefixes in doChat.
     styleChoice = new Choice();
     styleChoice.add(translator.toUNI(RealChatClient.liNormal[lang]));
     styleChoice.add(translator.toUNI(RealChatClient.liBold[lang]));
     styleChoice.add(translator.toUNI(RealChatClient.liItalic[lang]));
     styleChoice.add(translator.toUNI(RealChatClient.liBoldItalic[lang]));
     styleChoice.setForeground(RealChatClient.controlFgColor);
     styleChoice.setBackground(RealChatClient.controlBgColor);
     fontPanel.add(styleChoice);

     colorLabel = new Label(translator.toUNI(RealChatClient.lColor[lang]));
     colorLabel.setAlignment(Label.RIGHT);
     fontPanel.add(colorLabel);
     // Ten color entries in a fixed order; doChat maps selected indexes 0 to 9 to color prefixes,
     // so inserting or reordering entries here shifts every color.
     colorChoice = new Choice();
     colorChoice.add(translator.toUNI(RealChatClient.liBlack[lang]));
     colorChoice.add(translator.toUNI(RealChatClient.liGray[lang]));
     colorChoice.add(translator.toUNI(RealChatClient.liRed[lang]));
     colorChoice.add(translator.toUNI(RealChatClient.liGreen[lang]));
     colorChoice.add(translator.toUNI(RealChatClient.liBlue[lang]));
     colorChoice.add(translator.toUNI(RealChatClient.liCyan[lang]));
     colorChoice.add(translator.toUNI(RealChatClient.liMagenta[lang]));
     colorChoice.add(translator.toUNI(RealChatClient.liPurple[lang]));
		 colorChoice.add(translator.toUNI(RealChatClient.liOrange[lang]));
     colorChoice.add(translator.toUNI(RealChatClient.liBrown[lang]));

		 colorChoice.setForeground(RealChatClient.controlFgColor);
     colorChoice.setBackground(RealChatClient.controlBgColor);
     fontPanel.add(colorChoice);

     menuPanel = new Panel();
     // With altLook the buttons sit in a 2x3 grid; otherwise they flow left to right with 5-pixel
     // gaps.
     if (client.altLook) menuPanel.setLayout(new GridLayout(2,3));
     else menuPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));

     bottomPanel.add("East",menuPanel);

     bImg = new Button();
     bImg.setLabel(translator.toUNI(RealChatClient.bImages[client.lang]));
     bImg.setForeground(RealChatClient.buttonFgColor);
     bImg.setBackground(RealChatClient.buttonBgColor);
     menuPanel.add(bImg);

     bPrefs = new Button();
     bPrefs.setLabel(translator.toUNI(RealChatClient.bPrefs[lang]));
     bPrefs.setForeground(RealChatClient.buttonFgColor);
     bPrefs.setBackground(RealChatClient.buttonBgColor);
     menuPanel.add(bPrefs);

     bRooms = new Button();
     bRooms.setLabel(translator.toUNI(RealChatClient.bRooms[lang]));
     bRooms.setForeground(RealChatClient.buttonFgColor);
     bRooms.setBackground(RealChatClient.buttonBgColor);
     // bRooms and bWhoWhere are always created and given listeners, but in single mode they are
     // not added to the panel, so they cannot be clicked.
     if (!client.single) menuPanel.add(bRooms);

     bEmotions = new Button();
     bEmotions.setLabel(translator.toUNI(RealChatClient.bEmotions[lang]));
     bEmotions.setForeground(RealChatClient.buttonFgColor);
     bEmotions.setBackground(RealChatClient.buttonBgColor);
     menuPanel.add(bEmotions);

     bUsers = new Button();

     bUsers.setLabel(translator.toUNI(RealChatClient.bUsers[lang]));
     bUsers.setForeground(RealChatClient.buttonFgColor);
     bUsers.setBackground(RealChatClient.buttonBgColor);
     menuPanel.add(bUsers);


     bWhoWhere = new Button();
     bWhoWhere.setLabel(translator.toUNI(RealChatClient.bWhoWhere[lang]));
     bWhoWhere.setForeground(RealChatClient.buttonFgColor);
     bWhoWhere.setBackground(RealChatClient.buttonBgColor);
     if (!client.single) menuPanel.add(bWhoWhere);


     bHelp = new Button();
     bHelp.setLabel(translator.toUNI(RealChatClient.bHelp[lang]));
     bHelp.setForeground(RealChatClient.buttonFgColor);
     bHelp.setBackground(RealChatClient.buttonBgColor);
     menuPanel.add(bHelp);


     // Emo-Users

     rightPanel = new Panel();
     rightPanel.setLayout(new BorderLayout(1,0));
     rightPanel.setBounds(477 + this.insets().left, 40+ this.insets().top, 252, 393);
     rightPanel.setForeground(RealChatClient.dialogFgColor);
     rightPanel.setBackground(RealChatClient.dialogBgColor);

     client.thePanel.add("East",rightPanel);

     // Emotion Stuff

     emotionPanel = new Panel();
     emotionPanel.setLayout(new BorderLayout(1,1));
     rightPanel.add("West",emotionPanel);
     // Hidden at start; bEmotionsClk toggles it and asks the server for emotions until
     // client.emotionsLoaded is set.
     emotionPanel.setVisible(false);

     emotionList = new List(0,false);
     emotionList.setBounds(0, 0, 125, 393);
     emotionList.setForeground(RealChatClient.controlFgColor);
     emotionList.setBackground(RealChatClient.controlBgColor);

     emotionPanel.add("Center",emotionList);
     bEmoteUser = new Button();
     bEmoteUser.setLabel(RealChatClient.lEmoteUser[client.lang]);
     bEmoteUser.setForeground(RealChatClient.buttonFgColor);
     bEmoteUser.setBackground(RealChatClient.buttonBgColor);
     // altLook uses the default font for this button and the small font otherwise; the user-menu
     // buttons below follow the same rule.
     bEmoteUser.setFont(client.altLook ? RealChatClient.defFont : RealChatClient.smallFont);

     emotionPanel.add("South",bEmoteUser);

     // Users Stuff

     userPanel = new Panel();
     userPanel.setLayout(new BorderLayout(1,1));
     rightPanel.add("East",userPanel);

     // Rows are nicknames. Ignored users show as "[nick]", and whoIs, emoteUser and doIgnore strip
     // those brackets before sending.
     userList = new List(0,false);
     userList.setBounds(127, 0, 125, 393);
     userList.setForeground(RealChatClient.controlFgColor);
     userList.setBackground(RealChatClient.controlBgColor);
     userPanel.add("Center",userList);

     usermenuPanel = new Panel();
     usermenuPanel.setLayout(new GridLayout(1,3,0,0));
     userPanel.add("South",usermenuPanel);

     usermenuPanel.setFont(client.altLook ? RealChatClient.defFont : RealChatClient.smallFont);

     bPrivate = new Button();
     bPrivate.setLabel(translator.toUNI(RealChatClient.bPM[client.lang]));
     bPrivate.setForeground(RealChatClient.buttonFgColor);
     bPrivate.setBackground(RealChatClient.buttonBgColor);
     usermenuPanel.add(bPrivate);


     bIgnore = new Button();
     bIgnore.setLabel(translator.toUNI(RealChatClient.bIgnore[client.lang]));
     bIgnore.setForeground(RealChatClient.buttonFgColor);
     bIgnore.setBackground(RealChatClient.buttonBgColor);
     usermenuPanel.add(bIgnore);


     roPanel = new Panel();
     roPanel.setLayout(new GridLayout(1,3,0,0));
     roPanel.setFont(RealChatClient.smallFont);
     userPanel.add("North",roPanel);

     brWarn = new Button(translator.toUNI(RealChatClient.bWarn[client.lang]));
     brWarn.setBackground(Color.yellow);
     brKick = new Button(RealChatClient.bKick[client.lang]);
     brKick.setBackground(Color.red);
     roPanel.add(brWarn);
     roPanel.add(brKick);
     // Hidden at construction; this constructor never makes the warn/kick row visible.
     roPanel.setVisible(false);

     // Unframed: thePanel becomes the content of this frame and the frame is the dialog parent.
     // Framed: dialogs attach to the browser frame when one is found.
     if (!client.framed) { this.add("Center",client.thePanel);browserFrame = this; }
     else {
        browserFrame = client.getBrowserFrame(client);
        if (browserFrame == null) browserFrame = this;
     }

     // The room list and preferences dialogs are modal; the image helper is not, so it can stay
     // open while typing.
     theRoomList = new roomListDialog(this,browserFrame,true);
     theRoomList.setTitle(translator.toUNI(RealChatClient.lRoomList[client.lang]));
     theRoomList.setVisible(false);

     thePrefsDialog = new setPrefsDialog(this,browserFrame,true);
     thePrefsDialog.setVisible(false);

     theImgsDialog = new imageHelperDialog(this,browserFrame,false);
     theImgsDialog.setTitle(translator.toUNI(RealChatClient.bImages[client.lang]));
     theImgsDialog.setVisible(false);



     // Admin button labels are fixed English text and do not use the language tables.
     bStatus = new Button("status");
     bBroadcast = new Button("broadcast");
     bMotd = new Button("set motd");
     bWarn =  new Button("warn");
     bWarn.setBackground(Color.yellow);
     bSilence =  new Button("silence");
     bSilence.setBackground(Color.orange);
     bKick =  new Button("kick");
     bKick.setBackground(Color.red);
     bBan =  new Button("ban IP");
     bBan.setBackground(Color.black);
     bBan.setForeground(Color.white);
     bOp =  new Button("op");

     // Placed at a fixed screen position (500,0) with a fixed 100x250 size, not centred on its
     // parent.
     admin = new Dialog(browserFrame, "-= admin =-");
     admin.setLayout(new GridLayout(10,1,0,5));
     admin.setForeground(RealChatClient.buttonFgColor);
     admin.setBackground(RealChatClient.buttonBgColor);
     admin.setFont(RealChatClient.smallFont);
     admin.setLocation(500,0);
     admin.setSize(100,250);
     admin.add(new Label("server"));
     admin.add(bStatus);
     admin.add(bBroadcast);
     admin.add(bMotd);
     admin.add(new Label("user"));
     admin.add(bOp);
     admin.add(bWarn);
     admin.add(bSilence);
     admin.add(bKick);
     admin.add(bBan);
     admin.setVisible(false);



     // One instance of each listener serves every control below. The action listener is an inner
     // class, so it needs no frame argument.
     WAdapter wAdapter = new WAdapter(this);
     AListener actionL = new AListener();
     MListener mouseL = new MListener(this);

     // Event wiring

      bStatus.addMouseListener(mouseL);
      bMotd.addMouseListener(mouseL);
      bWarn.addMouseListener(mouseL);
      bSilence.addMouseListener(mouseL);
      bKick.addMouseListener(mouseL);
      bOp.addMouseListener(mouseL);
      bBan.addMouseListener(mouseL);
      bBroadcast.addMouseListener(mouseL);
      brWarn.addMouseListener(mouseL);
      brKick.addMouseListener(mouseL);

     addWindowListener(wAdapter);
     // Sharing the adapter means closing the admin dialog only hides and disposes it; WAdapter
     // calls client.cleanUp only when the closing window is the main frame.
     admin.addWindowListener(wAdapter);

     myChat.addActionListener(actionL);
     userList.addActionListener(actionL);
     emotionList.addActionListener(actionL);

     bUsers.addMouseListener(mouseL);
     bHelp.addMouseListener(mouseL);
     bEmotions.addMouseListener(mouseL);
     bRooms.addMouseListener(mouseL);
     bPrivate.addMouseListener(mouseL);
     bEmoteUser.addMouseListener(mouseL);
     bIgnore.addMouseListener(mouseL);
     bPrefs.addMouseListener(mouseL);
     bImg.addMouseListener(mouseL);
     bWhoWhere.addMouseListener(mouseL);
		 
     // The style label has no command of its own; MListener reacts to it only for one exact
     // modifier combination.
     styleLabel.addMouseListener(mouseL);

     // The frame keeps a 60-pixel margin on every side of the screen; on a 1024x768 screen it gets
     // bounds (60, 60, 904, 648).
     Dimension defSize = getToolkit().getScreenSize();

         this.setBounds(60, 60, defSize.width -120, defSize.height -120);

}

/**
 * The dialog lays itself out, fills its rows from uic and shows itself in its constructors, so no
 * reference is kept.
 */
public void userInfo(String uic) {

     new userInfoDialog(this,browserFrame,uic,false);

}

void mainFrame_ComponentAdded(ContainerEvent e) {

      // Moves keyboard focus to the chat input field.
      myChat.requestFocus();

}

/**
 * Builds the outgoing line, echoes it locally and sends it. Lines starting with ':' or '_' go out
 * as typed; other lines get a color prefix and then a style prefix, so the style code ends up
 * first. Example: Red, Bold and "hi" give BOLD + RED + "hi".
 */
void doChat() {

String s = myChat.getText();

// Text of fewer than two characters after trimming, such as "a" or " b ", is dropped and left in
// the field.
if (s.trim().length() < 2) return;

try {
    if ((s.charAt(0) != ':') && (s.charAt(0) != '_')) {
         // The order of colorChoice items must match this ladder.
         int ii = colorChoice.getSelectedIndex();
         if (ii == 0) s = RealChatClient.BLACK + s;
         if (ii ==  1) s = RealChatClient.GRAY + s;
         if (ii ==  2) s = RealChatClient.RED + s;
         if (ii ==  3) s = RealChatClient.GREEN + s;
         if (ii ==  4) s = RealChatClient.BLUE + s;
         if (ii ==  5) s = RealChatClient.CYAN + s;
         if (ii ==  6) s = RealChatClient.MAGENTA + s;
         if (ii ==  7) s = RealChatClient.PURPLE + s;
         if (ii ==  8) s = RealChatClient.ORANGE + s;
         if (ii ==  9) s = RealChatClient.BROWN + s;

         ii = styleChoice.getSelectedIndex();
         if (ii ==  0) s = RealChatClient.PLAIN + s;
         if (ii ==  1) s = RealChatClient.BOLD + s;
         if (ii ==  2) s = RealChatClient.ITALIC + s;
         if (ii ==  3) s = RealChatClient.BOLDITALIC + s;

    }
} catch (Exception err) {;}

// The field is cleared before echo and send, so a failure later in this method does not leave the
// text for resending.
myChat.setText("");

// The local echo skips ':' lines only, so '_' lines are echoed too. The echo shows the own name in
// red bold, then the line including its prefixes, after client.filter.
if (!s.startsWith(":")) chatArea.append(RealChatClient.RED+RealChatClient.BOLD+translator.toUNI(client.myName)+": "+RealChatClient.BLACK+client.filter(translator.toUNI(s))+"\n");

RealChatClient.writer.sendLine(s);

}

/**
 * Sends a lookup request for the selected user; with no selection nothing is sent.
 */
void whoIs() {

String s = userList.getSelectedItem();

if (s == null) return;

try {
// Strips "[nick]" to "nick". For a plain "nick" there is no ']', indexOf gives -1, substring
// throws, and the catch keeps the name unchanged.
s = s.substring(1,s.indexOf(']'));}
catch (Exception e) {;}

// No separator is added; "bob" produces "WHOIS" immediately followed by "bob".
RealChatClient.writer.sendLine("WHOIS"+s);
}

void doEmote() {
   // Sends the selected emotion's position in the list; List.getSelectedIndex returns -1 when
   // nothing is selected.
   RealChatClient.writer.sendLine("EMOTION:"+emotionList.getSelectedIndex());
}

/**
 * Sends "EMOTEUSER:<emotion index>|<nick>" for the selected user, for example "EMOTEUSER:3|bob".
 * It does nothing when no user is selected.
 */
void emoteUser() {

String s = userList.getSelectedItem();

if (s == null) return;

try {
s = s.substring(1,s.indexOf(']'));}
catch (Exception e) {;}

RealChatClient.writer.sendLine("EMOTEUSER:"+emotionList.getSelectedIndex()+"|"+s);

}


/**
 * Shows or hides the user list column. The frame and the client are then repainted and validated
 * so the BorderLayout gives the freed space to the chat area, or takes it back.
 */
void bUsersClk() {
     // userPanelStuff

     if (userPanel.isVisible()) userPanel.setVisible(false);
     else userPanel.setVisible(true);
     this.repaint();
     this.validate();
     client.repaint();
     client.validate();
}

void bEmotionsClk() {
     // The request repeats on every click while client.emotionsLoaded is false.
     if (!client.emotionsLoaded) RealChatClient.writer.sendLine("_CR_GETEMOTIONS");

     if (emotionPanel.isVisible()) emotionPanel.setVisible(false);
     else emotionPanel.setVisible(true);
     this.repaint();
     this.validate();
     client.repaint();
     client.validate();
}

/**
 * The request is sent first because setVisible(true) on a modal dialog does not return until the
 * dialog is hidden again.
 */
void bRoomsClk() {
     RealChatClient.writer.sendLine("_CR_GETROOMS");
     theRoomList.setVisible(true);
}

void bHelpClk() {
     // Opens client.helpURL in a new browser window through the applet context. Any exception is
     // swallowed, so a failure shows nothing to the user.
     try { client.getAppletContext().showDocument(client.helpURL,"_blank");
     } catch (Exception err) {;}
}

void bPrefsClk() {
     // Reuses the one preferences dialog. An AWT window disposed by its close button can be shown
     // again, and it keeps the control states it had.
     thePrefsDialog.setVisible(true);
}

void bImgsClk() {
     theImgsDialog.setVisible(true);
}

// toggles the selected user in the ignore list; ignored users are shown in brackets
void doIgnore() {
String s = userList.getSelectedItem();


if (s == null) return;

// The row index is taken before the text is unwrapped, so the same row can be replaced afterwards.
int i = userList.getSelectedIndex();

try {
s = s.substring(1,s.indexOf(']'));}
catch (Exception e) {;}


try {


 // client.ignored is used as a keyed set: the nick maps to itself. Example: row "bob" gets put and
 // becomes "[bob]"; a second click reads "[bob]", strips it to "bob", finds the entry, removes it
 // and restores "bob".
 if (client.ignored.get(s) != null) {
       client.ignored.remove(s);
       userList.replaceItem(s,i);
       // For lang 0 and 5 the notice text comes before the nick; for other languages the nick
       // comes first. The backtick codes inline are formatting markers read by the chat area.
       if (lang == 0 || lang == 5)  chatArea.append("`g"+translator.toUNI(RealChatClient.mIgnoredOff[lang])+"`f"+s+"\n");
       else chatArea.append("`f"+s+"`g"+translator.toUNI(RealChatClient.mIgnoredOff[lang])+"\n");
 }
 else {
      client.ignored.put(s,s);
      userList.replaceItem("["+s+"]",i);
      chatArea.append("`g"+translator.toUNI(RealChatClient.mIgnoredOn[lang])+"`f"+s+"\n");
 }
 // Reselects the toggled row so the next ignore click or lookup acts on the same user.
 userList.select(i);

 } catch (Exception e) {;}

}



///////////////////////////////////////////////////////////////////////////////////
// Listeners
///////////////////////////////////////////////////////////////////////////////////


static class MListener extends MouseAdapter {
     /**
      * The frame's shared click dispatcher. It is also attached to the room list dialog's buttons,
      * which it reaches through primaryFrame.theRoomList. The first matching source wins, and
      * admin commands send the selected user row exactly as displayed.
      */
     private final mainFrame primaryFrame;
     MListener(mainFrame f) { primaryFrame = f; }
     /**
      * The broadcast and message-of-the-day branches send whatever is in the input field as the
      * argument and then clear the field.
      */
     public void mouseClicked(MouseEvent e) {

              if (e.getSource() == primaryFrame.bUsers) primaryFrame.bUsersClk();
         else if (e.getSource() == primaryFrame.bHelp) primaryFrame.bHelpClk();
         else if (e.getSource() == primaryFrame.bEmotions) primaryFrame.bEmotionsClk();
         else if (e.getSource() == primaryFrame.bImg) primaryFrame.bImgsClk();
         else if (e.getSource() == primaryFrame.bRooms) primaryFrame.bRoomsClk();
         else if (e.getSource() == primaryFrame.bPrefs) primaryFrame.bPrefsClk();
         else if (e.getSource() == primaryFrame.bWhoWhere) RealChatClient.writer.sendLine("_CR_WHOWHERE");
         else if (e.getSource() == primaryFrame.bPrivate) primaryFrame.whoIs();
         else if (e.getSource() == primaryFrame.bEmoteUser) primaryFrame.emoteUser();
         else if (e.getSource() == primaryFrame.bIgnore) primaryFrame.doIgnore();
         else if (e.getSource() == primaryFrame.theRoomList.bCreateRoom) primaryFrame.theRoomList.bCreateRoomClk();
         else if (e.getSource() == primaryFrame.theRoomList.bChangeRoom) primaryFrame.theRoomList.bChangeRoomClk();
         else if (e.getSource() == primaryFrame.bOp) RealChatClient.writer.sendLine("__OP_USER:"+primaryFrame.userList.getSelectedItem());
         else if (e.getSource() == primaryFrame.bWarn) RealChatClient.writer.sendLine("__WARN_USER:"+primaryFrame.userList.getSelectedItem());
         else if (e.getSource() == primaryFrame.brWarn) RealChatClient.writer.sendLine("__WARN_USER:"+primaryFrame.userList.getSelectedItem());
         else if (e.getSource() == primaryFrame.bSilence) RealChatClient.writer.sendLine("__SILENCE_USER:"+primaryFrame.userList.getSelectedItem());
         else if (e.getSource() == primaryFrame.bKick) RealChatClient.writer.sendLine("__KICK_USER:"+primaryFrame.userList.getSelectedItem());
         else if (e.getSource() == primaryFrame.brKick) RealChatClient.writer.sendLine("__EXPEL_USER:"+primaryFrame.userList.getSelectedItem());
         else if (e.getSource() == primaryFrame.bBan) RealChatClient.writer.sendLine("__BAN_USER:"+primaryFrame.userList.getSelectedItem());
         else if (e.getSource() == primaryFrame.bStatus) RealChatClient.writer.sendLine("__BRIEF_STATUS");
         else if (e.getSource() == primaryFrame.bBroadcast) { RealChatClient.writer.sendLine("__BROADCAST:"+primaryFrame.myChat.getText());primaryFrame.myChat.setText(""); }
         else if (e.getSource() == primaryFrame.bMotd) { RealChatClient.writer.sendLine("__SET_MOTD:"+primaryFrame.myChat.getText());primaryFrame.myChat.setText(""); }
         else if (e.getSource() == primaryFrame.styleLabel) {
         // The masks are distinct bits, so their sum equals their bitwise OR. Equality therefore
         // requires all three mouse buttons plus Ctrl and Shift and no other modifier; only then
         // is a fixed notice appended to the chat area.
         if (e.getModifiers() == InputEvent.BUTTON1_MASK +
                                 InputEvent.BUTTON2_MASK +
                                 InputEvent.BUTTON3_MASK +
                                 InputEvent.CTRL_MASK +
                                 InputEvent.SHIFT_MASK) primaryFrame.chatArea.append("\n\nCopyright \u00a9 1998, 1999, 2000 Jane Roe, Example Vendor Ltd.\nVisit http://www.vendor.example/ for details.\n\n");
         }
     }
}

/**
 * Inner class, so it reads the frame's fields directly; roomListDialog builds one with f.new
 * AListener(). For List sources AWT fires action events on double-click or Enter, so
 * double-clicking a user sends a lookup and double-clicking a room changes room.
 */
class AListener implements ActionListener {
      public void actionPerformed(ActionEvent ed) {
          if (ed.getSource() == myChat) doChat();
          else if (ed.getSource() == userList) whoIs();
          else if (ed.getSource() == emotionList) doEmote();
          else if (ed.getSource() == theRoomList.roomList) theRoomList.bChangeRoomClk();
     }
}

/**
 * Closing any window it is attached to hides and disposes that window. The client shuts down only
 * when the closing window is the main frame.
 */
static class WAdapter extends WindowAdapter {

    private mainFrame primaryFrame = null;

    WAdapter(mainFrame f) {
	    primaryFrame = f;
    }

    public void windowClosing(WindowEvent e) {
	     Window w;
	     w = e.getWindow();
       w.setVisible(false);
       w.dispose();
        if(w == primaryFrame) primaryFrame.client.cleanUp();
    }

}

/**
 * Canvas that draws the logo at its natural size in the top panel's West slot.
 */
static class imageViever extends Canvas {

		 Image image,banner;
		 int width,height,interval;

		 String bURL,link;
             private final mainFrame primaryFrame;
public       imageViever(mainFrame f, Image i) {

     this.primaryFrame = f;
		 bURL = null;link=null;

     image = i;

		 // Size is read once here; Image.getWidth and getHeight return -1 while the image's size
		 // is not yet known, and nothing updates these fields later.
		 width = image.getWidth(this);
		 height = image.getHeight(this);


		 }

/**
 * Minimum and preferred size are both the image size, so BorderLayout West gives the canvas
 * exactly that width.
 */
public Dimension getMinimumSize() {

		 return new Dimension(width,height);
}

public Dimension getPreferredSize() {
		 return getMinimumSize();
}

public void paint(Graphics g) {
    g.drawImage(image,0,0,this);
		}

}








/**
 * Modal preferences dialog. Its controls start from the chat area's current font, style, color and
 * smiley flags and from client.servMsg and client.sound. Apply writes the choices back and leaves
 * the dialog open. Cancel closes it. Reset restores defaults and closes, but the controls keep
 * their old states.
 */
static  private class setPrefsDialog extends Dialog {

     Panel prefsPanel,bottomPanel,scPanel,servPanel,soundPanel;
     Button bApply,bReset,bCancel;
     Choice fontChoice,sizeChoice;
     Label fontLabel,sizeLabel;
     Checkbox styleOn,colorOn,smsgOn,soundOn,smilesOn;

	private final mainFrame mainWindow;

public       setPrefsDialog(mainFrame f, Frame parent, boolean modal) {
     super(parent, modal);

     this.mainWindow = f;
     setLayout(new BorderLayout());
     setVisible(false);
     setForeground(RealChatClient.dialogFgColor);
     setBackground(RealChatClient.dialogBgColor);

     setSize(300, 160);
     setResizable(false);
     setFont(RealChatClient.defFont);

     prefsPanel = new Panel();
     prefsPanel.setLayout(new GridLayout(3,1,5,5));
     add("Center",prefsPanel);

     // The font row is stored in the frame's fontPanel field, so after construction that field
     // refers to this row rather than to the bottom bar's style and color panel.
     f.fontPanel = new Panel();
     f.fontPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,3));
     prefsPanel.add(f.fontPanel);
 	   fontLabel = new Label(translator.toUNI(RealChatClient.lFont[f.lang]));
     fontLabel.setAlignment(Label.RIGHT);
     f.fontPanel.add(fontLabel);
     fontChoice = new Choice();
     fontChoice.add("Dialog");
     fontChoice.add("Helvetica");
     fontChoice.add("Courier");
     fontChoice.add("Serif");
     fontChoice.add("SansSerif");
     fontChoice.setForeground(RealChatClient.controlFgColor);
     fontChoice.setBackground(RealChatClient.controlBgColor);
     // Selects by the current font's name. A name missing from the five entries leaves the first
     // entry, Dialog, selected.
     fontChoice.select(f.chatArea.getFont().getName());

     f.fontPanel.add(fontChoice);
     sizeLabel = new Label(translator.toUNI(RealChatClient.lSize[f.lang]));
     sizeLabel.setAlignment(Label.RIGHT);
     f.fontPanel.add(sizeLabel);
     sizeChoice = new Choice();
     sizeChoice.add("12");
     sizeChoice.add("14");
     sizeChoice.add("16");
     sizeChoice.add("18");
     sizeChoice.add("20");
     sizeChoice.add("22");
     sizeChoice.add("24");
     sizeChoice.setForeground(RealChatClient.controlFgColor);
     sizeChoice.setBackground(RealChatClient.controlBgColor);
     // Only even sizes 12 to 24 are listed. A current size such as 13 matches nothing, so 12 stays
     // selected and Apply would set it.
     sizeChoice.select(Integer.toString(f.chatArea.getFont().getSize()));
     f.fontPanel.add(sizeChoice);

     scPanel = new Panel();
     scPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,3));
     prefsPanel.add(scPanel);

     styleOn = new Checkbox(translator.toUNI(RealChatClient.lStyleOn[f.lang]),true);
     styleOn.setState(f.chatArea.stylesShowing());

     scPanel.add(styleOn);
     colorOn = new Checkbox(translator.toUNI(RealChatClient.lColorOn[f.lang]),true);
     colorOn.setState(f.chatArea.colorsShowing());
     scPanel.add(colorOn);

     smilesOn = new Checkbox(translator.toUNI(RealChatClient.lSmilesOn[f.lang]),true);
     smilesOn.setState(f.chatArea.smilesShowing());
     scPanel.add(smilesOn);

     servPanel = new Panel();
     servPanel.setLayout(new FlowLayout(FlowLayout.LEFT,3,3));
     prefsPanel.add(servPanel);
     smsgOn = new Checkbox(translator.toUNI(RealChatClient.lSmsg[f.lang]),true);
     smsgOn.setState(f.client.servMsg);
     servPanel.add(smsgOn);
     soundOn = new Checkbox(translator.toUNI(RealChatClient.lSound[f.lang]),true);
     soundOn.setState(f.client.sound);
     servPanel.add(soundOn);

     bottomPanel = new Panel();
     bottomPanel.setLayout(new GridLayout(1,3,0,0));
     add("South",bottomPanel);

     bApply = new Button();
     bApply.setLabel(translator.toUNI(RealChatClient.bApply[f.lang]));
     bApply.setForeground(RealChatClient.buttonFgColor);
     bApply.setBackground(RealChatClient.buttonBgColor);
     bottomPanel.add(bApply);
     bCancel = new Button();
     bCancel.setLabel(translator.toUNI(RealChatClient.bCancel[f.lang]));
     bCancel.setForeground(RealChatClient.buttonFgColor);
     bCancel.setBackground(RealChatClient.buttonBgColor);
     bottomPanel.add(bCancel);
     bReset = new Button();
     bReset.setLabel(translator.toUNI(RealChatClient.bReset[f.lang]));
     bReset.setForeground(RealChatClient.buttonFgColor);
     bReset.setBackground(RealChatClient.buttonBgColor);
     bottomPanel.add(bReset);

     // These are setPrefsDialog's own nested WAdapter and MListener, not the frame's, because the
     // names resolve to the innermost classes.
     addWindowListener(new WAdapter(this));

     MListener MouseL = new MListener(this);

     bApply.addMouseListener(MouseL);
     bCancel.addMouseListener(MouseL);
     bReset.addMouseListener(MouseL);

     setTitle(translator.toUNI(RealChatClient.bPrefs[f.lang]));
     Rectangle parentR = getParent().getBounds();
     Rectangle windR = getBounds();
     // Centres the dialog on its parent. With a 904x648 parent at (60,60) and this 300x160 dialog,
     // the location is (60+302, 60+244) = (362, 304).
     setLocation(parentR.x  + (parentR.width - windR.width) / 2, parentR.y  + (parentR.height - windR.height) / 2);
 }

static class WAdapter extends WindowAdapter {

     private setPrefsDialog primaryFrame = null;

     WAdapter(setPrefsDialog f) {
        primaryFrame = f;
     }

     public void windowClosing(WindowEvent e) {

         // The source check ensures only this dialog is closed, even if the adapter were attached
         // elsewhere.
         if (e.getSource() == primaryFrame) {
            primaryFrame.setVisible(false);
            primaryFrame.dispose();
         }
     }
}


static class MListener extends MouseAdapter {

     setPrefsDialog primaryFrame;

     MListener(setPrefsDialog f) {
        primaryFrame = f;
     }

     public void mouseClicked(MouseEvent e) {

         Object source = e.getSource();

         if(source == primaryFrame.bApply) {
            // Builds a plain-style font from the chosen name and size. parseInt always gets one of
            // the fixed digit strings listed above.
            primaryFrame.mainWindow.chatArea.setFont(new Font(primaryFrame.fontChoice.getSelectedItem(),Font.PLAIN,Integer.parseInt(primaryFrame.sizeChoice.getSelectedItem())));
            primaryFrame.mainWindow.chatArea.setStyles(primaryFrame.styleOn.getState());
            primaryFrame.mainWindow.chatArea.setColors(primaryFrame.colorOn.getState());
            primaryFrame.mainWindow.chatArea.setSmiles(primaryFrame.smilesOn.getState());
            // Sets the client's server-message and sound flags directly; the chat area receives
            // its own flags through the setters above.
            primaryFrame.mainWindow.client.servMsg = primaryFrame.smsgOn.getState();
            primaryFrame.mainWindow.client.sound = primaryFrame.soundOn.getState();

         }

         if(source == primaryFrame.bCancel) {
            primaryFrame.setVisible(false);
             primaryFrame.dispose();

         }

         if(source == primaryFrame.bReset) {
            // Defaults are RealChatClient.chatFont with styles, colors, smileys, server messages
            // and sound all on.
            primaryFrame.mainWindow.chatArea.setFont(RealChatClient.chatFont);
            primaryFrame.mainWindow.chatArea.setStyles(true);
            primaryFrame.mainWindow.chatArea.setColors(true);
            primaryFrame.mainWindow.chatArea.setSmiles(true);
            primaryFrame.mainWindow.client.servMsg = true;
            primaryFrame.mainWindow.client.sound = true;
            primaryFrame.setVisible(false);
             primaryFrame.dispose();
         }

     }
}

}






/**
 * Modal dialog listing rooms, with a row of fields to create a room. It has no listeners of its
 * own and uses the frame's MListener, WAdapter and AListener for its buttons, closing and
 * double-clicks.
 */
static class roomListDialog extends Dialog {


     // Panels

     Panel roomPanel,bottomPanel,buttonPanel;
     Button bChangeRoom,bCreateRoom;
     TextField newTitle,newTopic,newPass;
     Label nameLabel,topicLabel,passLabel;
     List roomList;

	private final mainFrame mainWindow;

public       roomListDialog(mainFrame f, Frame parent, boolean modal) {
            super(parent, modal);

            this.mainWindow = f;
            this.setLayout(new BorderLayout(0,0));
            this.setVisible(false);

            this.setForeground(RealChatClient.dialogFgColor);
            this.setBackground(RealChatClient.dialogBgColor);

            this.setSize(600, 195);
            this.setFont(RealChatClient.defFont);

            this.roomPanel = new Panel();
            this.roomPanel.setLayout(new BorderLayout(1,1));
            this.roomPanel.setForeground(RealChatClient.controlFgColor);
            this.roomPanel.setBackground(RealChatClient.controlBgColor);
            this.add("Center",roomPanel);

            // Shows eight rows at a time; rows are expected in the "<name>|..." form that
            // bChangeRoomClk splits.
            this.roomList = new List(8);
            this.roomList.setForeground(RealChatClient.controlFgColor);
            this.roomList.setBackground(RealChatClient.controlBgColor);
            this.roomPanel.add("Center",roomList);

            this.bChangeRoom = new Button();
            this.bChangeRoom.setLabel(translator.toUNI(RealChatClient.bChangeRoom[f.lang]));
            this.bChangeRoom.setForeground(RealChatClient.buttonFgColor);
            this.bChangeRoom.setBackground(RealChatClient.buttonBgColor);
            this.roomPanel.add("South",this.bChangeRoom);

            this.bottomPanel = new Panel();
            this.bottomPanel.setLayout(new BorderLayout(3,3));
            this.add("South",this.bottomPanel);

            this.buttonPanel = new Panel();
            this.buttonPanel.setLayout(new FlowLayout(FlowLayout.LEFT,5,5));
            this.bottomPanel.add("South",this.buttonPanel);

	    this.nameLabel = new Label(translator.toUNI(RealChatClient.lNameLabel[f.lang])+" ");
	    this.nameLabel.setAlignment(Label.RIGHT);
	    this.buttonPanel.add(this.nameLabel);
	    this.newTitle = new TextField("",8);
            this.newTitle.setForeground(RealChatClient.textFieldFgColor);
            this.newTitle.setBackground(RealChatClient.textFieldBgColor);
	    // buttonPanel uses FlowLayout, which ignores the "West" and "East" strings, so labels and
	    // fields appear simply in the order they are added.
	    this.buttonPanel.add("West",this.newTitle);
	    this.topicLabel = new Label(translator.toUNI(RealChatClient.lTopicLabel[f.lang]));
	    this.topicLabel.setAlignment(Label.RIGHT);
	    this.buttonPanel.add("East",this.topicLabel);
	    this.newTopic = new TextField("",15);
            this.newTopic.setForeground(RealChatClient.textFieldFgColor);
            this.newTopic.setBackground(RealChatClient.textFieldBgColor);
	    this.buttonPanel.add("West",this.newTopic);
	    this.passLabel = new Label(translator.toUNI(RealChatClient.lPassLabel[f.lang]));
	    this.passLabel.setAlignment(Label.RIGHT);
	    this.buttonPanel.add("East",this.passLabel);
	    this.newPass = new TextField("",5);
            this.newPass.setForeground(RealChatClient.textFieldFgColor);
            this.newPass.setBackground(RealChatClient.textFieldBgColor);
	    this.buttonPanel.add("West",this.newPass);

	    this.bCreateRoom = new Button();
	    this.bCreateRoom.setLabel(translator.toUNI(RealChatClient.bCreateRoom[f.lang]));
            this.bCreateRoom.setForeground(RealChatClient.buttonFgColor);
            this.bCreateRoom.setBackground(RealChatClient.buttonBgColor);
            this.buttonPanel.add("East",this.bCreateRoom);


     Rectangle parentR = getParent().getBounds();
     Rectangle windR = getBounds();
     this.setLocation(parentR.x  + (parentR.width - windR.width) / 2, parentR.y  + (parentR.height - windR.height) / 2);

            // The frame's adapter only hides and disposes this dialog on close, because the client
            // shutdown applies only to the main frame.
            WAdapter WL = new WAdapter(f);
            MListener ML = new MListener(f);

            this.addWindowListener(WL);

            this.bChangeRoom.addMouseListener(ML);
            this.bCreateRoom.addMouseListener(ML);

     // AListener is an inner class of mainFrame, so an instance needs the qualified f.new form.
     this.roomList.addActionListener(f.new AListener());

        }

void bChangeRoomClk() {

     String sb = roomList.getSelectedItem();
     // Room rows are read as "<name>|...". The text before the first '|', trimmed, is the room
     // name. The password field goes along as the second part of the GOTO line. With no room
     // selected nothing is sent.
     if (sb == null) return;
     // Example: row "Lobby | 5" with password "pw" sends "GOTO:Lobby|pw"; an empty password field
     // sends "GOTO:Lobby|".
     sb = sb.substring(0,sb.indexOf('|'));

     RealChatClient.writer.sendLine("GOTO:"+sb.trim()+"|"+this.newPass.getText());

     // Clearing all three fields keeps a typed password from being reused on the next open.
     newTopic.setText("");
     newTitle.setText("");
     newPass.setText("");

     this.setVisible(false);

}

void bCreateRoomClk() {
     // Sends "NEWROOM:<title>|<topic>|<password>" from the three fields as typed, for example
     // "NEWROOM:Games|chess|"; empty fields are not checked here.
     RealChatClient.writer.sendLine("NEWROOM:"+newTitle.getText()+"|"+newTopic.getText()+"|"+newPass.getText());

     newTopic.setText("");
     newTitle.setText("");
     newPass.setText("");

     this.setVisible(false);
}


}


/**
 * Non-modal dialog showing one user's info rows, with a field for sending that user a private
 * message; closing it goes through the frame's shared WAdapter.
 */
static private class userInfoDialog extends Dialog {

     /**
      * Nickname of the user shown; null until the parsing constructor sets it, so the base
      * constructor's setTitle uses null.
      */
     String NICK;
     Panel InfoPanel;
     List info;
     Panel bottomPanel,ButtonPanel;
     TextField PrivateChat;
     Button SHInfo;
     Label Private;

private final mainFrame mainWindow;

/**
 * Builds the layout and makes the dialog visible before listeners are added and before the parsing
 * constructor fills the list, title and label. Because it is non-modal, setVisible(true) returns
 * immediately.
 */
public       userInfoDialog(mainFrame f, Frame parent, boolean modal) {
     super(parent, modal);

     this.mainWindow = f;
     this.setLayout(new BorderLayout(0,0));
     this.setVisible(false);

     this.setForeground(RealChatClient.dialogFgColor);
     this.setBackground(RealChatClient.dialogBgColor);

     // Starts at 400x195; SHInfo_MouseClick later switches the height between 95 and 180.
     this.setSize(400, 195);
     this.setFont(RealChatClient.defFont);

     this.InfoPanel = new Panel();
     this.InfoPanel.setLayout(new BorderLayout(3,3));
     this.InfoPanel.setForeground(RealChatClient.controlFgColor);
     this.InfoPanel.setBackground(RealChatClient.controlBgColor);

     this.add("Center",InfoPanel);

     this.info = new List(8);

     this.info.setBackground(RealChatClient.controlBgColor);

     this.InfoPanel.add("Center",info);

     this.bottomPanel = new Panel();
     this.bottomPanel.setLayout(new BorderLayout(3,3));

     this.add("South",this.bottomPanel);

     this.SHInfo = new Button();
     this.SHInfo.setLabel(translator.toUNI(RealChatClient.bInfo[f.lang]));
     this.SHInfo.setForeground(RealChatClient.buttonFgColor);
     this.SHInfo.setBackground(RealChatClient.buttonBgColor);
     this.bottomPanel.add("East",SHInfo);

     this.PrivateChat = new TextField();
     this.PrivateChat.setForeground(RealChatClient.textFieldFgColor);
     this.PrivateChat.setBackground(RealChatClient.textFieldBgColor);
     this.bottomPanel.add("South",PrivateChat);

     this.Private = new Label(translator.toUNI(RealChatClient.lPrivate[f.lang]));
     this.bottomPanel.add("Center",Private);

     setTitle(NICK);
     Rectangle parentR = getParent().getBounds();
     Rectangle windR = getBounds();
     this.setLocation(parentR.x  + (parentR.width - windR.width) / 2, parentR.y  + (parentR.height - windR.height) / 2);
     this.setVisible(true);

  this.addWindowListener(new WAdapter(f));

     // Event wiring

     this.PrivateChat.addActionListener(new AListener());
		 this.SHInfo.addMouseListener(new MListener(this));

}

// uic is "<prefix>:<nick>;<field>;<field>;..." where "null" fields are skipped
public       userInfoDialog(mainFrame f, Frame parent, String uic, boolean modal) {
     this(f,parent,modal);
     String icl = "";
     int ii = 0;

     // Example: "X:bob;a;null;c;" gives NICK "bob" and rows infoLabel[0]+": a" and infoLabel[2]+":
     // c". ii still counts the skipped "null" field, so each label stays aligned with its field
     // position.
     String sb = uic.substring(uic.indexOf(':')+1);
     NICK = sb.substring(0,sb.indexOf(';'));
     sb = sb.substring(sb.indexOf(';')+1);

     // Ends when at most one character remains, so a trailing single character is not parsed as a
     // field.
     while (sb.length() > 1) {
      icl = sb.substring(0,sb.indexOf(';'));
      sb = sb.substring(sb.indexOf(';')+1);

      if (!icl.equals("null")) info.add(f.client.infoLabel[ii]+": "+icl);
      ii++;
     }

     setTitle(NICK);
     Private.setText(translator.toUNI(RealChatClient.lPrivate[f.lang])+NICK+":");
}

/**
 * Inner class so it calls this dialog's doChat on Enter in the private field, not the frame's
 * doChat.
 */
class AListener implements ActionListener {

      public void actionPerformed(ActionEvent ed) {

          if (ed.getSource() == PrivateChat) doChat();
     }

}

/**
 * Routes clicks on the info button to SHInfo_MouseClick.
 */
static class MListener extends MouseAdapter {
     userInfoDialog primaryFrame;
     MListener(userInfoDialog f) {
        primaryFrame = f;
     }

     public void mouseClicked(MouseEvent e) {
          if (e.getSource() == primaryFrame.SHInfo) primaryFrame.SHInfo_MouseClick(e);

     }
}

/**
 * Sends the private field's text as "PRIVATE:<nick>:<text>", without color or style prefixes, and
 * echoes it in the main chat area with the localized "you tell" text and the nick. Empty or blank
 * input sends nothing but still clears the field.
 */
void doChat() {

String s = PrivateChat.getText().trim();
PrivateChat.setText("");

s = s.trim();

if (s.length() > 0)
    {
    mainWindow.chatArea.append("`g"+translator.toUNI(RealChatClient.mYouTell[mainWindow.lang])+"`f"+NICK+": "+"`4"+translator.toUNI(s)+"\n");
    RealChatClient.writer.sendLine("PRIVATE:"+NICK+":"+s);
    }

}

/**
 * Toggles the info list; the dialog height becomes 95 when hidden and 180 when shown, keeping the
 * width. The main client is then revalidated as well.
 */
void SHInfo_MouseClick(MouseEvent e) {

     if (this.info.isVisible()) {
          this.info.setVisible(false);
          this.setSize(this.getSize().width, 95);
          }
     else {
          this.info.setVisible(true);
          this.setSize(this.getSize().width, 180);
          }
     this.repaint();
     this.validate();
     mainWindow.client.repaint();
     mainWindow.client.validate();
}
}

/**
 * Non-modal, resizable helper window showing the client's big icons with their codes so they can
 * be typed into chat.
 */
static private class imageHelperDialog extends Dialog {

     iCanvas canvas;
     private final mainFrame mainWindow;

// draws the big icons in a grid, each labelled with its "//<number>" code
static private class iCanvas extends Canvas {

	/**
	 * Link to the owning dialog, used to reach mainWindow.client for the icon array and count.
	 */
	private final imageHelperDialog dialog;

public       iCanvas(imageHelperDialog d) {
                    this.dialog = d;
                    }

/**
 * Lays icons out on a grid of 30-pixel-wide, 46-pixel-tall cells filled row by row. Columns and
 * rows come from integer division of the canvas size; a 300x200 canvas gives 10 columns and 4
 * rows, or 40 cells. Icons past the last full cell are not drawn until the window is enlarged.
 */
public void paint(Graphics g) {

               int ii = 0;

               for (int k = 0; k < (this.getBounds().height / 46);k++) {
                    for(int l = 0;l < (this.getBounds().width / 30);l++) {
                     // The <= test draws indexes 0 through bigIconCount inclusive, so bigIcon must
                     // hold bigIconCount+1 entries.
                     if (ii <= dialog.mainWindow.client.bigIconCount) {
                     // Each icon's top edge sits 30 pixels above its cell's bottom, and its code
                     // is drawn on the cell's bottom line, 2 pixels further right than the icon.
                     g.drawImage(dialog.mainWindow.client.bigIcon[ii],16+(30*l),(46*(k+1))-30,this);
                     g.drawString("//"+Integer.toString(ii,10),18+(30*l),(46*(k+1)));
                     ii++;
                     }
                    }
               }


          }

               }


public       imageHelperDialog(mainFrame f, Frame parent, boolean modal) {



	super(parent, modal);
     this.mainWindow = f;
     this.setLayout(new BorderLayout());
     setVisible(false);


     canvas = new iCanvas(this);
     this.add(canvas,"Center");

     canvas.setForeground(RealChatClient.chatAreaFgColor);
     canvas.setBackground(RealChatClient.chatAreaBgColor);

     this.setSize(320, 240);
     this.setResizable(true);

     canvas.setFont(RealChatClient.smallFont);

     addWindowListener(new WAdapter(this));

	  // Placeholder title; the frame's constructor replaces it with the localized images label
	  // right after creating the dialog.
	  setTitle("?");

	  Rectangle parentR = getParent().getBounds();
	  Rectangle windR = getBounds();
     // Centred on the parent by the same calculation as the other dialogs, using the 320x240 size
     // set above.
     this.setLocation(parentR.x  + (parentR.width - windR.width) / 2, parentR.y  + (parentR.height - windR.height) / 2);

}

static class WAdapter extends WindowAdapter {

     private imageHelperDialog primaryFrame = null;

     WAdapter(imageHelperDialog f) {
          primaryFrame = f;
     }

     public void windowClosing(WindowEvent e) {
         // Closing hides and disposes the dialog; bImgsClk can show the same instance again later.
         if (e.getSource() == primaryFrame) {
            primaryFrame.setVisible(false);
            primaryFrame.dispose();
         }
     }
     }

}


}
