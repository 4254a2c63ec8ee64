/*
 * Scrolls one line of text leftwards across a thin strip. The text is either a one-off broadcast
 * or, in turn, each of up to 30 queued messages, and a message that has a link opens that link in
 * a new browser window when clicked. The nested thread moves x one pixel every tick, marks the
 * frame dirty and moves on to the next message once the current one has left the left edge. paint
 * redraws an offscreen image only while initDone is false. clear() resets the width and position
 * and forces a new buffer. The thread runs only while RealChatClient.started is true.
 */
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;

/*********** scroller ***********/
class gScroller extends Canvas {

    /**
     * Width of the offscreen buffer and the x that each new message starts from; clear() replaces
     * it with the canvas's current width.
     */
    public int    width     = 600;
    public int    height    = 15;
    /**
     * Left edge of the drawn text, moved one pixel left per tick; text counts as gone once x is
     * below minus its pixel width.
     */
    public int    x         = width;
    public int    y         = 0;
    /**
     * Pixel width of the broadcast, measured once in broadcast so the thread can tell when it has
     * fully scrolled off.
     */
    public int    tempWidth = 0;
    /**
     * Stored messages, at most 30 (the array size), and the index of the one on screen.
     */
    public int    messageCount = 0;
    /**
     * After the last stored message the thread wraps this back to 0.
     */
    public int    messageIndex = 0;

    /**
     * initDone false makes the next paint redraw the buffer; offDone false also makes it allocate
     * a new image first.
     */
    boolean       initDone  = false;
    boolean       offDone   = false;
    Image      buffImage;
    Graphics      offscreen;
    protected static scroller sc;
    public Font        font;
    String        tempMessage = "";
    /**
     * messages, links and mWidth are parallel: slot i of each describes the same message.
     */
    String[]      messages = new String[30];
    String[]      links = new String[30];
    int[]         mWidth   = new int[30];
    /**
     * While temp is true the broadcast takes priority over the queue, both in paint and in the
     * thread.
     */
    boolean       temp     = false;
    /**
     * Once true, the thread no longer resets x or advances messageIndex, so the text drifts off
     * and stays off until addMessage clears the flag.
     */
    boolean       finished = false;
    protected RealChatClient applet;

    /**
     * Replaces any broadcast in progress and restarts it from the right edge at the canvas's
     * current width.
     */
    public void broadcast(String msg ) {
	tempMessage = msg;
	temp = true;
	FontMetrics fm = getFontMetrics( font );
	tempWidth = fm.stringWidth( msg );
	clear( getSize().width );
    }

    public void addMessage(String message, String link) {
	// Once 30 messages are stored, further calls are ignored.
	if ( messageCount > 29 )
	    return;
	messages[messageCount] = message;
	// A link of 3 characters or fewer is not stored, so the slot keeps a null link.
	if ( link != null && link.length() > 3 )
	    links[messageCount] = link;
	// The width is measured now, with the current font, so the thread never has to measure text.
	mWidth[messageCount] = getFontMetrics( font ).stringWidth( message );
	messageCount++;
	finished = false;
    }

    /**
     * Before layout getSize() may report 0, so the resize listener calls clear again with the real
     * width.
     */
    public gScroller(RealChatClient applet, String text, Font font) {
	this.applet = applet;
	// The same instance is passed as both owner and parent. A 40 ms sleep per one-pixel step gives
	// about 25 pixels a second.
	new scroller(this, this, 40);
	this.font = font;
	x = width;
	clear( getSize().width );
	addComponentListener( new CListener( this ) );
	addMouseListener( new MListener( this ) );
    }
     static class CListener extends ComponentAdapter {
        private final gScroller owner;
        CListener(gScroller owner) {
            this.owner = owner;
        }
        /**
         * Each resize reallocates the buffer at the new width and restarts the current text from
         * the right edge.
         */
        public void componentResized(ComponentEvent componentevent) {
            if(componentevent.getComponent() == owner)
                owner.clear(owner.getSize().width);
        }
    }
     static class MListener extends MouseAdapter {
        private final gScroller owner;
        MListener(gScroller owner) {
            this.owner = owner;
        }
        public void mouseClicked(MouseEvent mouseevent) {
            // Opens the link of whichever message is at messageIndex at the moment of the click; a
            // malformed URL or a failure to open it is silently ignored.
            if(owner.links[owner.messageIndex] != null && owner.links[owner.messageIndex].length() > 3)
                try {
                    owner.applet.getAppletContext().showDocument(new URL(owner.links[owner.messageIndex]), "_blank");
                }catch(Exception ex) { }
        }
    }

    /**
     * Fixed 500 by 15 pixel size; the preferred size is the same.
     */
    public Dimension getMinimumSize() {
	return new Dimension( 500, height );
    }

    public Dimension getPreferredSize() {
	return getMinimumSize();
    }

    public void clear( int w ) {
	width = w;
	x = w;
	initDone = false;
	offDone = false;
	repaint();
    }

    /**
     * Redraws the cached image only when it is marked dirty; otherwise it just copies the existing
     * image, with the text baseline at y=12 in the 15-pixel strip.
     */
    public void paint(Graphics g) {
	if (!initDone) {
	    if (!offDone) {
		buffImage = createImage(width, height);
		offscreen = buffImage.getGraphics();
		offDone = true;
	    }
            offscreen.setFont(font);
            offscreen.setColor(RealChatClient.topPanelBgColor);
            offscreen.fillRect(0, 0, width, height);
	    if (temp) {
		offscreen.setColor(RealChatClient.topPanelFgColor);
		if ( tempMessage != null )
		    offscreen.drawString(tempMessage, x, 12);
	    }
	    else {
		offscreen.setColor(RealChatClient.topPanelFgColor);
		if ( links[messageIndex] != null && links[messageIndex].length() > 3 ) {
		    // A message that has a link is drawn in a brighter shade of the foreground colour.
		    offscreen.setColor(RealChatClient.topPanelFgColor.brighter());
		}
		if ( messages[messageIndex] != null )
		    offscreen.drawString(messages[messageIndex], x, 12);
	    }
	    initDone = true;
        }
	g.drawImage(buffImage, 0, 0, this);
    }

    /**
     * Calls paint directly, so the default background clear, which would flicker, is skipped.
     */
    public void update(Graphics g) {
	paint(g);
    }

    private static class scroller extends Thread {
	float        speed;
	gScroller    parent;
	private final gScroller  owner;

	public scroller(gScroller owner, gScroller parent, int speed) {
            this.owner = owner;
	    this.parent  = parent;
	    this.speed   = speed;
	    start();
	}
	public void run() {
	    while ( RealChatClient.started ) {
		parent.x--;
		parent.initDone = false;
		parent.repaint();
		if (  owner.temp ) {
		    // Example: width 600 and tempWidth 200 means 801 ticks (about 32 s at 40 ms) before x
		    // reaches -201 and the queue resumes.
		    if ( owner.x < -owner.tempWidth ) {
			owner.x = owner.width;
			owner.temp = false;
			owner.tempMessage = "";
		    }
		}
		else if (  !owner.finished && owner.x < -owner.mWidth[owner.messageIndex]) {
		    owner.x = owner.width;
		    owner.messageIndex++;
		    // Past the last message the index wraps to 0 and finished stops the cycle.
		    if ( owner.messageIndex > owner.messageCount-1 ) {
			owner.messageIndex = 0;
			owner.finished = true;
		    }
		    // The cursor shows a hand only while the current message has a stored link.
		    if ( owner.links[owner.messageIndex] != null && owner.links[owner.messageIndex].length() > 3) {
			parent.setCursor(gRichText.cHand);
		    }
		    else {
			parent.setCursor(gRichText.cArrow);
		    }
		}
		try {
		    sleep( (int)speed );
		} 
		catch ( Exception e ) {}
	    }
	}
    }
}
