/*
 * Sends lines to the server through a PrintStream on the socket. sendLine converts, trims and caps
 * each line and drops empty ones. A pinger thread shares the stream and writes '|' every ten
 * seconds while applet.started holds.
 */
import java.io.IOException;
import java.io.PrintStream;
import java.net.Socket;

class clientWriter {

	protected PrintStream out;
	protected RealChatClient applet;
	protected pinger thePinger;

	public clientWriter( Socket socket, RealChatClient applet ) {
		this.applet= applet;
		try {
			out= new PrintStream( socket.getOutputStream() );
		} catch( IOException e ) {
			applet.cleanUp();
			return;
		};

		thePinger= new pinger( this, out );
		thePinger.start();	// keep-alive pinger thread
	}

	protected void cleanUp() {
		if( out != null ) out.close();

		out= null;
	}

	public void sendLine( String s ) {				// public write_line method.
		s= translator.toASCII( s.trim() );
		// A 300-character line is cut to 249 characters, while a line of exactly 250 is kept.
		if( s.length() > 250 ) s= s.substring( 0, 249 );

		if( s.length() == 0 ) return;	// nothing to send
		out.println( s.trim() );
		out.flush();
	}

	private static class pinger extends Thread {
		protected PrintStream out;
		protected int c;
		private final clientWriter owner;

		public pinger( clientWriter writer, PrintStream out ) {
			super();
			owner = writer;
			this.out= out;
		}

		public void run() {
			while( owner.applet.started ) {
				try {
					Thread.sleep( 10000 );
					out.println( '|' );
				} catch( InterruptedException e ) {
					return;
				};
			};
		}
	}
}
