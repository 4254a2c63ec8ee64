/*
 * Shows chat text in a scroll pane by rendering it into one tall off-screen image that is used as
 * a ring of fixed-height text bands. The text can carry inline style and colour codes, smileys,
 * numbered icons, web links and clickable nicknames. append keeps a trimmed copy of recent text
 * and marks the canvas for repainting. The next paint either redraws all kept text (after clear, a
 * resize or a font change) or draws only the newest piece. drawBuffer splits the text into tokens
 * and drives the draw methods, which share the pen position and record link rectangles in buffer
 * coordinates. paint draws the image twice so the newest band sits at the bottom of the view, and
 * the mouse listeners map the pointer back through the same offset.
 */
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.ScrollPane;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

public class gRichText extends ScrollPane {
	protected RealChatClient applet;
	/**
	 * The field is static, so every gRichText method and listener works on the canvas of the most
	 * recently constructed pane.
	 */
	public static gRichTextCanvas theRichText;

	public static final char CR = '\n';

	/**
	 * A backquote followed by one of these characters forms a code inside the text: 0 to 3 pick
	 * the font style and the rest pick a foreground colour, as mapped in drawBuffer.
	 */
	public static final char PLAIN = '0';
	public static final char BOLD = '1';
	public static final char ITALIC = '2';
	public static final char BOLDITALIC = '3';
	public static final char BLACK = '4';
	public static final char GRAY = '5';
	public static final char RED = '6';
	public static final char GREEN = '7';
	public static final char BLUE = '8';
	public static final char CYAN = '9';
	public static final char MAGENTA = 'a';
	public static final char PURPLE = 'b';
	public static final char ORANGE = 'c';
	public static final char BROWN = 'd';
	public static final char LBLUE = 'e';
	public static final char LRED = 'f';
	public static final char LGRAY = 'g';

	static Cursor cHand = new Cursor(Cursor.HAND_CURSOR);
	static Cursor cArrow = new Cursor(Cursor.DEFAULT_CURSOR);

	gRichText(RealChatClient applet) {
    	super(SCROLLBARS_AS_NEEDED);

		this.applet = applet;

		// The buffer is 1200 by 2500 pixels; setFont then rounds the height down to a whole number
		// of text bands.
		theRichText = new gRichTextCanvas(this,this,1200,2500,RealChatClient.chatFont);

		add(theRichText);

		addComponentListener(new CListener(this));

		doLayout();
	}

	public void cleanUp() {
		theRichText.cleanUp();
	}

	static class CListener extends ComponentAdapter {
    	private final gRichText owner;

    	CListener(gRichText owner) {
    		super();

    		this.owner = owner;
    	}

    	/**
    	 * A resize of the pane clears the canvas, which rereads the viewport width and makes the
    	 * next paint rewrap all kept text to it.
    	 */
    	public void componentResized(ComponentEvent e) {
	    	if (e.getComponent() == owner)
    			theRichText.clear();
    	}
	}


	public void append(String lines) {
		if (theRichText !=null)
			theRichText.append(lines);
	}

	public void clear() {
		if (theRichText !=null)
			theRichText.clear();
	}

	public void setFont(Font f) {
		if (theRichText !=null)
			theRichText.setFont(f);
    }

	public void setBackground (Color c) {
		// Only bands blanked or filled from now on use the new colour; pixels already in the image
		// keep the old one until a full repaint.
		super.setBackground(c);
		if (theRichText !=null)
			theRichText.bgColor = c;
	}

    public Font getFont () {
		if (theRichText !=null)
			return theRichText.plain;
		else
			return super.getFont();
    }

	/**
	 * The three flags are read while text is drawn, so a change shows only on text painted
	 * afterwards or after the next clear.
	 */
	public void setStyles (boolean s) {
		if (theRichText !=null)
			theRichText.showStyles = s;
	}

	public void setColors (boolean c) {
		if (theRichText !=null)
			theRichText.showColors = c;
	}

	public void setSmiles (boolean e) {
		if (theRichText !=null)
			theRichText.showSmiles = e;
	}

	/**
	 * These read the canvas directly, so the canvas must already exist.
	 */
	public boolean stylesShowing() {
		return theRichText.showStyles;
	}

	public boolean colorsShowing() {
		return theRichText.showColors;
	}

	public boolean smilesShowing() {
		return theRichText.showSmiles;
	}

	private static class gRichTextCanvas extends Canvas {
		protected gRichText theScrollPane;
		/**
		 * lines holds the kept recent text; last holds the most recently appended piece, which is
		 * all that an incremental paint draws.
		 */
		String lines;
		String last;

		Image buffImage;
		Graphics offscreen;
		Dimension d;
		Insets i;
		Toolkit tk;

		protected Hashtable links;
		boolean initDone;
		boolean offDone;
		boolean fullRepaint;

		boolean showColors;
		boolean showStyles;
		boolean showSmiles;

		/**
		 * x and y are the pen, with y the bottom of the current band; ch is the band height, bh
		 * lifts the baseline, ty is the bottom of the latest drawn band, th is the canvas row
		 * where buffer row 0 appears, sw is the last measured width and w is the usable width.
		 */
		protected int x,y,ch,imd,bh,ty,th,sw,w;
		protected int maxWidth,maxHeight;

		public Color bgColor;
		public Color fgColor;

		public Color black = new Color(0,0,0);
		public Color gray = new Color(0x808080);
		public Color red = new Color(0xee5050);
		public Color green = new Color(0x00aa00);
		public Color blue = new Color(0x0000ff);
		public Color cyan = new Color(0x00aadd);
		public Color magenta = new Color(0xff00ff);
		public Color purple = new Color(0x9900ff);
		public Color orange = new Color(0xff9900);
		public Color brown = new Color(0xaa6600);
		public Color lblue = new Color(0x6666ff);
		public Color lred = new Color(0xee9999);
		public Color lgray = new Color(0xb0b0b0);

		public Font plain;
		public Font bold;
		public Font italic;
		public Font bolditalic;

		Graphics gr;
		/**
		 * maxLines counts the bands in the image; bufferSize caps LINES plus TEMPLINES, where
		 * LINES counts newline-separated lines in the kept text and TEMPLINES counts rows added by
		 * wrapping.
		 */
		public int maxLines;
		public int bufferSize = 20;

		public int LINES = 1;
		public int TEMPLINES = 0;

		private final gRichText owner;

		gRichTextCanvas(gRichText owner, gRichText theScrollPane,int maxWidth,int maxHeight,Font f) {
			super();

			this.owner = owner;

			tk = getToolkit();
			this.theScrollPane = theScrollPane;
			this.maxWidth = maxWidth;
			this.maxHeight = maxHeight;

			links = new Hashtable();
			initDone = false;
			offDone = false;
			fullRepaint = true;
			showColors = true;
			showStyles = true;
			showSmiles = true;
			// This clear runs while ch is still 0; setFont calls clear again with the real band
			// height.
			clear();
			setFont(f);
			lines = "";
			bgColor = theScrollPane.getBackground();
			fgColor = black;
			addMouseListener(new MListener(this));
			addMouseMotionListener(new MMListener(this));
			imd = 20;
			// drawIcon and drawBigIcon read the applet's icon arrays, so they are loaded here if
			// not yet done.
			if (!owner.applet.iconsDone)
				owner.applet.loadIcons();
			if (!owner.applet.bigIconsDone)
				owner.applet.loadBigIcons();
		}

		public void setFont (Font f) {
			String fn = f.getName();
			int fs = f.getSize();
			plain = new Font(fn,Font.PLAIN,fs);
			bold = new Font(fn,Font.BOLD,fs);
			italic = new Font(fn,Font.ITALIC,fs);
			bolditalic = new Font(fn,Font.BOLD | Font.ITALIC,fs);
			super.setFont(plain);
			// Example: size 12 gives ch 16 and bh 4, so maxLines is 2500/16 = 156 and maxHeight
			// becomes 2496; a later call rounds down from that current height.
			ch = plain.getSize() * 14 / 10;
			bh = plain.getSize() * 4 / 10;
			maxLines = maxHeight / ch;
			maxHeight = maxLines * ch;
			clear();
		}

		public void append(String lines) {
			if(lines==null) return;
			try { Thread.sleep(50); } catch (Exception e) {}
			int i;
			for(i=0;i<lines.length();i++) {
				if(lines.charAt(i) == CR) LINES++;
			}
			while (LINES+TEMPLINES > bufferSize) {
				String newLines;
				i=this.lines.indexOf("\n");
				if (i != -1) {
					try {
						newLines=this.lines.substring(i+1);
						LINES--;
					}
					catch(Exception e) {
						newLines=this.lines;
						LINES=1;
						TEMPLINES=0;
					}
				}
				else {
					try {
						// With no newline left, a prefix one longer than the new text is removed;
						// if the kept text is shorter, substring throws and the catch resets the
						// counters to 1 and 0, which ends the loop.
						newLines=this.lines.substring(lines.length()+1);
						LINES--;
					}
					catch(Exception e) {
						newLines=this.lines;
						LINES=1;
						TEMPLINES=0;
					}
				}
				this.lines = newLines;
				}
			this.last = lines;
			this.lines += lines;
			TEMPLINES=0;
			// Clearing initDone makes the next paint run initpaint, which draws last below the
			// previous output.
			initDone = false;
			repaint();
		}

		public void paint (Graphics g) {
			if (!initDone)
				initpaint(g);

			// Example: maxHeight 2496 and ty 160 give th 2336, so buffer row 160 lands at canvas
			// rows 0 and 2496; the second copy ends exactly at the canvas bottom, where the view
			// is scrolled.
			g.drawImage(buffImage,0,-(maxHeight-th),this);
			g.drawImage(buffImage,0,th,this);
		}

		/**
		 * The default AWT update fills the background before painting; calling paint directly
		 * skips that, since the image covers the canvas anyway.
		 */
		public void update (Graphics g) {
			paint(g);
		}

		public void clear() {
			// The usable width is the pane size minus its insets; the kept text is not discarded,
			// only the pen, links and image contents are reset for a full redraw.
			i = owner.getInsets();
			d = theScrollPane.getSize();
			d.width = d.width-i.left-i.right;
			w = d.width;
			d.height = d.height-i.top-i.bottom;
			initDone = false;
			fullRepaint = true;
			y = ch;
			ty = ch;
			links.clear();
			repaint();
		}

		public void cleanUp() {
			buffImage = null;
		}

		public void initpaint(Graphics g) {
			try {
				if (offDone == false) {
					// The image is made on the first paint, because createImage gives no image
					// before the component is displayable.
					buffImage = createImage(maxWidth,maxHeight);
					offscreen = buffImage.getGraphics();
					offDone = true;
					y = ch;
					ty = ch;
				}

				x = 3;

				offscreen.setColor(bgColor);
				if (fullRepaint) {
					offscreen.fillRect(0,0,maxWidth,maxHeight);
					drawBuffer(offscreen,lines);
					offscreen.setColor(bgColor);
					offscreen.fillRect(0,0,maxWidth,ch);
					fullRepaint = false;

				} else {
					// The current band and the next one are blanked before the new piece is drawn.
					offscreen.fillRect(0,y-ch,maxWidth,ch*2);
					// Example: with ch 16 and maxHeight 2496, y 2480 blanks 2464 to 2496, the
					// bottom edge, so the top band the ring continues into is blanked as well.
					if(maxHeight - y == ch)
						offscreen.fillRect(0,0,maxWidth,ch);

					drawBuffer(offscreen,last);

				}

				th = maxHeight - (ty%maxHeight);

				// The canvas takes the viewport width so wrapping matches what is visible, and
				// scrolling to the bottom shows the newest band.
				setSize(w,maxHeight);
				theScrollPane.setScrollPosition(0,maxHeight);
				theScrollPane.doLayout();

				initDone = true;
			}
			catch (Exception ex) {
				// initDone stays false here, so the next paint tries again.
				ex.printStackTrace();
			}
		}

		public void drawStr(Graphics g,String str) {
			sw = g.getFontMetrics().stringWidth(str);
			// Wrapping leaves a right margin of ch. Example: w 400, x 350, sw 40, ch 16 gives 406
			// > 400, so the word moves to the next band.
			if (x + sw + ch > w) {
				y+=ch;
				// Past the bottom of the buffer, drawing restarts at the first band.
				if (y > maxHeight)
					y = ch;
				x = 3;
				g.setColor(bgColor);
				// The new band and the two below it are blanked, and the links inside them are
				// dropped, since that area holds the oldest text of the ring.
				g.fillRect(0,y-ch,maxWidth,ch*3);
				clearLinks(y-ch,ch*3);
				TEMPLINES++;
			}
			g.setColor(fgColor);
			g.drawString(str,x,y-bh);
			// ty records the latest line for the scroll offset.
			ty = y;
			x += sw;
		}

		public void drawLn(Graphics g) {
			y+=ch;
			if (y > maxHeight)
				y = ch;
			x = 3;
			g.setColor(bgColor);
			g.fillRect(0,y-ch,maxWidth,ch*3);
			clearLinks(y-ch,ch*3);
			ty = y;
		}

		public void drawIcon(Graphics g, int num) {
			// Wrapping for an icon moves down two bands and blanks nothing.
			if (x + 28 > w) {
				y+=ch;
				y+=ch;
				if (y > maxHeight)
					y = ch;
				x = 3;
				TEMPLINES++;
			}
			// x advances by ch, and the icon is drawn 12 pixels left of the new x.
			x += ch;
			g.drawImage(owner.applet.icon[num],x-12,y-ch+bh,this);
			ty = y;
		}

		public void drawBigIcon(Graphics g, int num) {
			if (x + 2*ch > w) {
				y+=ch;
				y+=ch;
				if (y > maxHeight)
					y = ch;
				x = 3;
				TEMPLINES++;
			}
			x += ch;
			// The big icon is drawn at the x the pen had before, starting half of bh above the
			// band.
			g.drawImage(owner.applet.bigIcon[num],x-ch,y-ch-bh/2,this);
			ty = y;
		}

		public void drawLink(Graphics g,String str) {
			Color t = fgColor;
			fgColor = (showColors) ? blue : black;
			sw = g.getFontMetrics().stringWidth(str);
			g.setColor((showColors) ? blue : black);
			g.drawString(str,x,y-bh);
			g.drawLine(x,y-bh+1,x+sw,y-bh+1);
			fgColor = t;
			// The link text is the key, so a repeated link replaces the earlier entry and only its
			// latest occurrence stays clickable.
			if (str.startsWith("www."))
				str = "http://"+str;
			links.put(str,new rLink(str,null,new Rectangle(x,y-ch,sw,ch)));
			x += sw;
		}

		public void drawNickLink(Graphics g,String str) {
			sw = g.getFontMetrics().stringWidth(str);
			g.setColor(fgColor);
			g.drawString(str,x,y-bh);
			// A null link marks this entry as a nickname for mouseClicked.
			links.put(str,new rLink(null,str,new Rectangle(x,y-ch,sw,ch)));
			x += sw;
		}

		// Moves a mouse point into buffer coordinates, where link rectangles are stored; canvas
		// rows above th show the end of the ring.
		void toBuffer(MouseEvent e) {
			// Example: with th 2336 and maxHeight 2496, canvas row 2400 maps to buffer row 64, and
			// row 100 maps to -2236 + 2496 = 260.
			e.translatePoint(0,-th);
			if (e.getY() < 0)
				e.translatePoint(0,maxHeight);
		}

		// Drops the link areas of the bands that are blanked for new text.
		void clearLinks(int top,int height) {
			Rectangle band = new Rectangle(0,top,maxWidth,height);
			for (Enumeration e = links.keys(); e.hasMoreElements();) {
				Object key = e.nextElement();
				if (((rLink)links.get(key)).rect.intersects(band))
					links.remove(key);
			}
		}

		public void drawBuffer(Graphics g,String str) {
			// out collects the current word; a space or comma flushes it and starts the next word,
			// so drawStr wraps only between words and the separator leads the next line.
			String out = "";
			String tag = "";
			String val = "";
			int icons = 0;
			for(int i=0;i<str.length();i++) {
				switch (str.charAt(i)) {
				case CR:
					drawStr(g,out);
					drawLn(g);
					out = "";
					// A newline resets the font but not the colour, so a colour code carries over
					// later lines and appends.
					g.setFont(plain);
					icons = 0;
					break;
				case ' ':
					drawStr(g,out);
					out = " ";
					break;
				case ',':
					drawStr(g,out);
					out = ",";
					break;
				case ':': // smiley icons
					// With smileys off or no icons loaded, the colon is kept as plain text.
					if (showSmiles == false || owner.applet.icon[0] == null) {
						out += str.charAt(i);
						break;
					}
					drawStr(g,out);
					out = "";
					while (str.charAt(i+1) == '-') i++;
					switch (str.charAt(i+1)) {
					case ')':
						drawIcon(g,0);
						break;
					case '(':
						drawIcon(g,1);
						break;
					case 'P':
					case 'p':
					case '\u0420':
					case '\u0440':
						drawIcon(g,2);
						break;
					case ']':
						drawIcon(g,0);
						break;
					case '[':
						drawIcon(g,1);
						break;
					case '0':
					case 'O':
					case 'o':
					case '\u041e':
					case '\u043e':
						drawIcon(g,3);
						break;
					case 'Y':
						drawIcon(g,6);
						break;
					case 'R':
						drawIcon(g,7);
						break;
					case '|':
						drawIcon(g,5);
						break;
					default:
						// i-- cancels the i++ below, so the character after the colon is read
						// again as normal text. Example: ":x" draws ":" and then reads "x".
						drawStr(g,":");
						i--;
					}
					i++;
					break;
				case ';': // winking smiley
					if (showSmiles == false) {
						out += str.charAt(i);
						break;
					}
					drawStr(g,out);
					out = "";
					while (str.charAt(i+1) == '-') i++;
					if (str.charAt(i+1) == ')')
						drawIcon(g,4);
					else {
						drawStr(g,";");
						i--;
					}
					i++;
					break;
				case '`': // style and colour codes
					switch (str.charAt(i+1)) {
					case PLAIN:
						drawStr(g,out);
						// With styles off every font code falls back to plain.
						g.setFont((showStyles) ? plain : plain);
						out = "";
						break;
					case BOLD:
						drawStr(g,out);
						g.setFont((showStyles) ? bold : plain);
						out = "";
						break;
					case ITALIC:
						drawStr(g,out);
						g.setFont((showStyles) ? italic : plain);
						out = "";
						break;
					case BOLDITALIC:
						drawStr(g,out);
						g.setFont((showStyles) ? bolditalic : plain);
						out = "";
						break;
					case BLACK:
						drawStr(g,out);
						fgColor = (showColors) ? black : black;
						out = "";
						break;
					case GRAY:
						drawStr(g,out);
						fgColor = (showColors) ? gray : black;
						out = "";
						break;
					case RED:
						drawStr(g,out);
						fgColor = (showColors) ? red : black;
						out = "";
						break;
					case GREEN:
						drawStr(g,out);
						fgColor = (showColors) ? green : black;
						out = "";
						break;
					case BLUE:
						drawStr(g,out);
						fgColor = (showColors) ? blue : black;
						out = "";
						break;
					case CYAN:
						drawStr(g,out);
						fgColor = (showColors) ? cyan : black;
						out = "";
						break;
					case MAGENTA:
						drawStr(g,out);
						fgColor = (showColors) ? magenta : black;
						out = "";
						break;
					case PURPLE:
						drawStr(g,out);
						fgColor = (showColors) ? purple : black;
						out = "";
						break;
					case ORANGE:
						drawStr(g,out);
						fgColor = (showColors) ? orange : black;
						out = "";
						break;
					case BROWN:
						drawStr(g,out);
						fgColor = (showColors) ? brown : black;
						out = "";
						break;
					case LBLUE:
						drawStr(g,out);
						// With colours off the light colours fall back to gray and the other
						// colours to black.
						fgColor = (showColors) ? lblue : gray;
						out = "";
						break;
					case LRED:
						drawStr(g,out);
						fgColor = (showColors) ? lred : gray;
						out = "";
						break;
					case LGRAY:
						drawStr(g,out);
						fgColor = (showColors) ? lgray : gray;
						out = "";
						break;
					default:
						// For an unknown code, the backquote is dropped and the next character is
						// read as normal text.
						i--;
					}
					i++;
					break;
				default:
					tag = str.substring(i);
					// The number must be followed by a space or a newline, or the slashes stay
					// plain text; a bad number or icon index is ignored. The count grows even with
					// smileys off.
					if (tag.startsWith("//")) { // numbered big icons, at most three per line
						int end = tag.indexOf(' ');
						int endR = tag.indexOf('\n');
						if(end==-1) end = endR;
						if((endR!=-1) && (endR<end)) end = endR;
						if (end>1) {
							drawStr(g,out);
							out="";
							icons++;
							if (showSmiles && icons<4)
							try {drawBigIcon(g,Integer.parseInt(tag.substring(2,end)));}
							catch(Exception e) {}
							// i stops just before the terminator, so the space or newline is
							// handled next.
							i += end-1;
							break;
						}
					}
					tag = str.substring(i);
					// A link runs to the first space or newline; without either, nothing is drawn
					// here.
					if (tag.startsWith("http://") || tag.startsWith("www.") || tag.startsWith("mailto:")) {
						int end = tag.indexOf(' ');
						int endR = tag.indexOf('\n');
						if(end==-1) end=endR;
						if((endR!=-1) && (endR<end)) end=endR;
						if (end>1) {
							drawStr(g,out);
							out="";
							drawLink(g,tag.substring(0,end));
							i += end-1;
						}
						break;
					}
					tag = str.substring(i);
					// A nickname runs from after the four-character prefix to the first space or
					// colon, and that terminator is then read normally.
					if (tag.startsWith("_NL_")) {
						int end = tag.indexOf(' ');
						int endR = tag.indexOf(':');
						if(end==-1) end=endR;
						if((endR!=-1) && (endR<end)) end=endR;
						if (end>1) {
							drawStr(g,out);
							out="";
							drawNickLink(g,tag.substring(4,end));
							i += end-1;
						}
						break;
					}

					out += str.charAt(i);
					}
				}
			// The last word has no separator after it, so it is flushed here.
			drawStr(g,out);
		}

		static class MListener extends MouseAdapter {
	    	private final gRichTextCanvas canvas;

	    	MListener(gRichTextCanvas c) {
    			super();
    			canvas = c;
			}
			public void mouseClicked(MouseEvent e) {
				Enumeration href = canvas.links.keys();
				// The event point is moved into buffer coordinates; each link whose rectangle
				// contains it acts.
				canvas.toBuffer(e);
				while (href.hasMoreElements()) {
					String key = (String)href.nextElement();
					rLink xy = (rLink)canvas.links.get(key);
					if (xy.rect.contains(e.getPoint()))
						if (xy.link != null)
							try {
								// A web link opens in a new browser window through the applet
								// context, and errors are ignored.
								canvas.owner.applet.getAppletContext().showDocument(new URL(xy.link),"_blank");
							} catch (Exception ex) {
							}
						else {
							// A nickname is put in front of the chat input as "nick: ", with the
							// caret moved to the end and focus given to the field.
							RealChatClient.main.myChat.setText(translator.toASCII(xy.nick) + ": " + RealChatClient.main.myChat.getText());
							RealChatClient.main.myChat.setCaretPosition(RealChatClient.main.myChat.getText().length());
							RealChatClient.main.myChat.requestFocus(); }
				}
			}
		}

		static class MMListener extends MouseMotionAdapter {
	    	private final gRichTextCanvas canvas;

	    	MMListener(gRichTextCanvas c) {
    			super();
    			canvas = c;
			}
			public void mouseMoved(MouseEvent e) {
				Enumeration href = canvas.links.keys();
				canvas.toBuffer(e);
				while (href.hasMoreElements()) {
					String key = (String)href.nextElement();
					rLink xy = (rLink)canvas.links.get(key);
					// The cursor becomes a hand over any link and an arrow otherwise; with no
					// links at all it is left unchanged.
					if (xy.rect.contains(e.getPoint())) {
						canvas.setCursor(cHand);
						break;
					} else {
						canvas.setCursor(cArrow);
					}
				}
			}
		}

		/**
		 * Each entry built here has either link or nick set, never both, and its rect is in buffer
		 * coordinates.
		 */
		class rLink {
			protected String link;
			protected String nick;
			protected Rectangle rect;

			public rLink(String link,String nick,Rectangle rect) {
				this.link = link;
				this.nick = nick;
				this.rect = rect;
			}
		}
	}
}
