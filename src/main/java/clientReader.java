/*
 * A background thread reads the server's text lines from a socket and turns each one into updates
 * in the chat window. Each line is converted by translator.toUNI and passed through client.filter
 * before dispatch. Lines starting with "_" are control messages, matched by prefix, that change
 * client state, widgets, lists and the title. Other lines are chat text appended to chatArea, with
 * an optional sound. The loop runs while client.started is set and ends on a read error, end of
 * stream or one control message, and then always calls client.cleanUp.
 */
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Socket;

class clientReader extends Thread {
	
	protected BufferedReader in;
	protected InputStreamReader ins;
	/**
	 * Shared client state read on each line: started controls the loop, and myName, ignored,
	 * single, servMsg, sound, lang and framed decide what is shown and how.
	 */
	protected RealChatClient client;

	/**
	 * Starts the thread itself once both readers exist; if the socket's input stream can't be
	 * opened, it calls client.cleanUp and returns without starting.
	 */
	public clientReader( Socket socket, RealChatClient client ) {		
		this.client= client;
		try {
			ins= new InputStreamReader( socket.getInputStream() );
			in= new BufferedReader( ins );
		} catch( IOException e ) {
			client.cleanUp();
			return;
		};
		start();
	}

	protected void cleanUp() {
		try {
			interrupt();
		} catch( Exception e ) {
			System.err.println( "error stoppping reader." );
		};
	}

	public void run() {
		String s, s1;
		int k;
		
		// client.started is checked before each read, so clearing it stops the thread after the
		// current line.
		while( client.started ) {
			try {
				s= in.readLine();
			} catch( Exception e ) {
				System.err.println( "disconnected: " + e );
				break;
			};
			// readLine returns null at end of stream, which means the server closed the
			// connection.
			if( s == null ) {
				System.err.println( "error reading input stream. ( null received )" );
				break;
			};

			// Control prefixes are tested in order and the first match wins; an unrecognised
			// prefix is dropped silently.
			if( ( s1= client.filter( translator.toUNI( s ) ) ).startsWith( "_" ) ) {	// it is system message
				if( s1.startsWith( "_NCK:" ) ) {
					// Later code reads this name: the room-info title and the self-message check
					// in the colon branch.
					client.myName= s1.substring( 5 );
				} else if( s1.startsWith( "_BCAST:" ) ) {
					RealChatClient.main.scroller.broadcast( s1.substring( 7 ) );
				} else if( s1.startsWith( "_ADDMSG:" ) ) {
					// Splits at the first '|': "_ADDMSG:abc|hello" passes "abc" and "hello".
					RealChatClient.main.scroller.addMessage( s1.substring( 8, s1.indexOf( '|' ) ), s1.substring( s1.indexOf( '|' )+ 1 ) );
				} else if( s1.startsWith( "_EV" ) ) {
					RealChatClient.main.bRooms.setEnabled( false );
					RealChatClient.main.bWhoWhere.setEnabled( false );
					RealChatClient.main.setTitle( RealChatClient.main.getTitle() + " [ Evaluation version ]" );
				} else if( s1.startsWith( "_P_I:" ) ) {
					System.err.println( "connected successfully.\n" );
					client.status.append( "connected successfully.\n" );
					System.out.println( s1.substring( 5 ).replace( '|', '\n' ));
					
				} else if( s1.startsWith( "_!ENT" ) && client.framed ) {
					System.out.println( "Please upgrade to RealChat Enterprise Edition." );
					break;

				} else if( s1.startsWith( "_U_L:" ) ) {	// =~= userlist
					client.status.append( "Getting user list... " );
					RealChatClient.main.userList.removeAll();
					s1= s1.substring( 5 );
					// Every entry, including the last, must end with a comma: "ann,bob," adds
					// "ann", leaves "bob,", adds "bob", leaves "" and stops.
					while( s1.length() > 0 ) {
						RealChatClient.main.userList.add( s1.substring( 0, k= s1.indexOf( ',' )).trim() );
						s1= s1.substring( k+1 );
					};
					client.status.append( "done.\n" );
				} else if( s1.startsWith( "_R_L:" ) ) {	// =~= roomlist
					client.status.append( "Getting room list... " );
					RealChatClient.main.theRoomList.roomList.removeAll();
					s1= s1.substring( 5 );
					// Same parsing as the user list, but entries are split on ';', so a room entry
					// may contain commas.
					while( s1.length() > 0 ) {
						RealChatClient.main.theRoomList.roomList.add( s1.substring( 0, k= s1.indexOf( ';' )).trim() );
						s1= s1.substring( k+1 );
					};
					client.status.append( "done.\n" );
				} else if( s1.startsWith( "_E_L:" ) ) {	// =~= emotionslist
					client.status.append( "Getting emotions list... " );
					client.emotionsLoaded= true;
					RealChatClient.main.emotionList.removeAll();
					s1= s1.substring( 5 );
					while( s1.length() > 0 ) {
						RealChatClient.main.emotionList.add( s1.substring( 0, k= s1.indexOf( ',' )).trim() );
						s1= s1.substring( k+1 );
					};
					client.status.append( "done.\n" );
				} else if( s1.startsWith( "_U_I:" ) ) {
					RealChatClient.main.userInfo( s1 );

				} else if( s1.startsWith( "_U_E:" ) ) {	// =~= USer Enter
					s1= s1.substring( 5 );
					// Added by bare name. Ignored users are listed in brackets, which the leave
					// branch below relies on.
					RealChatClient.main.userList.add( s1 );

					if( client.servMsg ) {
						RealChatClient.main.chatArea.append( "`f" + s1 + " " + "`g" + translator.toUNI( RealChatClient.mEnter[client.lang] ) + "\n" );
					}
					if( client.sound ) RealChatClient.sEnter.play();

				} else if( s1.startsWith( "_U_G:" ) ) {	// =~= user Gone
					s1= s1.substring( 5 );
					 
					try {
						// An ignored user is listed as "[name]", so that entry is removed and the
						// name is dropped from ignored. Any exception from the removal is
						// swallowed, so the leave notice still prints.
						if( client.ignored.get( s1 )== null )
							RealChatClient.main.userList.remove( s1 );
						else {
							RealChatClient.main.userList.remove( "[" + s1 + "]" );
							client.ignored.remove( s1 );
						};
					} catch( Exception e ) { };

					if( client.servMsg ) {
						RealChatClient.main.chatArea.append( "`f" + s1 + " " + "`g" + translator.toUNI( RealChatClient.mGone[client.lang] ) + "\n" );
					};
					if( client.sound ) RealChatClient.sGone.play();

				} else if( s1.startsWith( "_OP" ) ) {
					// Full operator: the admin panel with every moderation button enabled.
					RealChatClient.main.admin.setVisible( true );
					RealChatClient.main.bStatus.setEnabled( true );
					RealChatClient.main.bBroadcast.setEnabled( true );
					RealChatClient.main.bMotd.setEnabled( true );
					RealChatClient.main.bOp.setEnabled( true );
					RealChatClient.main.bWarn.setEnabled( true );
					RealChatClient.main.bKick.setEnabled( true );
					RealChatClient.main.bBan.setEnabled( true );
					RealChatClient.main.bSilence.setEnabled( true );
				} else if( s1.startsWith( "_TOP" ) ) {
					RealChatClient.main.admin.setVisible( true );
					// Limited operator: same panel, but status, broadcast, motd and op stay
					// disabled.
					RealChatClient.main.bStatus.setEnabled( false );
					RealChatClient.main.bBroadcast.setEnabled( false );
					RealChatClient.main.bMotd.setEnabled( false );
					RealChatClient.main.bOp.setEnabled( false );
					RealChatClient.main.bWarn.setEnabled( true );
					RealChatClient.main.bKick.setEnabled( true );
					RealChatClient.main.bBan.setEnabled( true );
					RealChatClient.main.bSilence.setEnabled( true );
				} else if( s1.startsWith( "_RO" ) ) {
					RealChatClient.main.roPanel.setVisible( true );
					// validate and doLayout lay the user panel out again after the visibility
					// change, so the other components fill or give back the space.
					RealChatClient.main.userPanel.validate();
					RealChatClient.main.userPanel.doLayout();

				} else if( s1.startsWith( "_!OP" ) ) {
					RealChatClient.main.admin.setVisible( false );
				} else if( s1.startsWith( "_!RO" ) ) {
					RealChatClient.main.roPanel.setVisible( false );
					
					RealChatClient.main.userPanel.validate();
					RealChatClient.main.userPanel.doLayout();

				} else if( !client.single && s1.startsWith( "_S_I:" ) ) {	// Server Info
					RealChatClient.main.chatArea.append( "`f" + s1.substring( 5, s1.indexOf( '|' )) + "`g" + translator.toUNI( RealChatClient.mUsers[client.lang] ) + "`f" + s1.substring( s1.indexOf( '|' )+ 1 ) + "`g" + translator.toUNI( RealChatClient.mRooms[client.lang] ) + "\n" );
				} else if( s1.startsWith( "_R_I:" ) ) {	// =~= Room Info
					// The title uses client.myName, so it shows the name from the latest _NCK
					// message.
					RealChatClient.main.setTitle( client.myName + translator.toUNI( RealChatClient.mIn[client.lang] ) + s1.substring( 5, s1.indexOf( '|' )) + " - " + translator.toUNI( RealChatClient.mClientHello ) );
					RealChatClient.main.chatArea.append( "`g" + translator.toUNI( RealChatClient.mInRoom[client.lang] ) + "`f" + s1.substring( 5, s1.indexOf( '|' )) + "`g" + ". " + translator.toUNI( RealChatClient.mPeople1[client.lang] ) + "`f" + s1.substring( s1.indexOf( '|' )+ 1 ) + "`g" + translator.toUNI( RealChatClient.mPeople2[client.lang] ) + "\n" );
				} else if( s1.startsWith( "_R_C:" ) ) {	// =~= Room Creator
					if( !client.single)
						RealChatClient.main.chatArea.append( "`g" + translator.toUNI( RealChatClient.mRoomCreator[client.lang] ) + "`f" + s1.substring( 5 ) + "\n" );
				} else if( s1.startsWith( "_G_R:" ) ) {	// =~= Go Room
					RealChatClient.main.chatArea.append( "`f" + s1.substring( 5, s1.indexOf( '|' )) + "`g" + translator.toUNI( RealChatClient.mGoIn[client.lang] ) + "`f" + "'" + s1.substring( s1.indexOf( '|' )+ 1 ) + "'" + "\n" );
				} else if( s1.startsWith( "_U_S:" ) ) {	// =~= User Silenced
					RealChatClient.main.chatArea.append( "`f" + s1.substring( 5, s1.indexOf( '|' )) + "`g" + translator.toUNI( RealChatClient.mWasSilenced[client.lang] ) + " [ " + s1.substring( s1.indexOf( '|' )+ 1 ) + " ]" + "\n" );
				} else if( s1.startsWith( "_US_U:" ) ) {	// =~= User Un-Silenced
					RealChatClient.main.chatArea.append( "`f" + s1.substring( 6 ) + "`g" + translator.toUNI( RealChatClient.mWasUnSilenced[client.lang] ) + "\n" );
				} else if( s1.startsWith( "_F_W" ) ) {	// =~= First Warning
					RealChatClient.main.chatArea.append( "`6" + translator.toUNI( RealChatClient.mWarning[client.lang] ) + "\n" );
				} else if( s1.startsWith( "_U_W:" ) ) {	// =~= User Warned
					RealChatClient.main.chatArea.append( "`f" + s1.substring( 5, s1.indexOf( '|' )) + "`g" + translator.toUNI( RealChatClient.mWasWarned[client.lang] ) + " [ " + s1.substring( s1.indexOf( '|' )+ 1 ) + " ]" + "\n" );
				} else if( s1.startsWith( "_U_K:" ) ) {	// =~= User Kicked
					RealChatClient.main.chatArea.append( "`f" + s1.substring( 5, s1.indexOf( '|' )) + "`g" + translator.toUNI( RealChatClient.mWasKicked[client.lang] ) + " [ " + s1.substring( s1.indexOf( '|' )+ 1 ) + " ]" + "\n" );
				} else if( s1.startsWith( "_W_P" ) ) {	// =~= Warning Private
					RealChatClient.main.chatArea.append( "`6" + translator.toUNI( RealChatClient.mPrivateRoom[client.lang] ) + "\n" );
				} else if( s1.startsWith( "_P_F:" ) ) {	// private message
					// Text from ignored senders is hidden, but the sound below still plays when
					// enabled.
					if( client.ignored.get( s1.substring( 5, s1.indexOf( '|' )))== null )
						RealChatClient.main.chatArea.append( "`f" + s1.substring( 5, s1.indexOf( '|' )) + "`g" + translator.toUNI( RealChatClient.mTellsYou[client.lang] ) + "`4" + s1.substring( s1.indexOf( '|' )+ 1 ) + "\n" );

					if( client.sound ) RealChatClient.sPrivate.play();
				};
			} else {
				// After the colon is stripped, the sender is taken from index 4 up to the first
				// space: "xxxxbob: hi" gives "bob:", which becomes "bob".
				if( s1.startsWith( ":" ) ) {
					s1= s1.substring( 1 );	// remove 'colon'
					s= s1.substring( 4, s1.indexOf( ' ' )).trim();
					if( s.endsWith( ":" ) ) {
						s= s.substring( 0, s.length() -1 );
						// Own messages are skipped because continue returns to the loop test. This
						// is checked only when the name ended with a colon.
						if( client.myName.equals( s ))
							continue;
					};
					if(client.ignored.get( s )== null ) {
						// The _NL_ marker is inserted after the first four characters of the
						// stripped line.
						RealChatClient.main.chatArea.append( s1.substring( 0, 4 ) + "_NL_" + s1.substring( 4 ) + "\n" );
						if( client.sound ) RealChatClient.sMessage.play();
					};
				} else {
					// Lines with neither an underscore nor a colon are shown as they are, with no
					// ignore check.
					RealChatClient.main.chatArea.append( s1 + "\n" );
					if( client.sound ) RealChatClient.sMessage.play();
				};
			};
		};
		client.cleanUp();
	}
}
