package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas shared by the whole application. Painting and key input are
 * delegated to the currently active screen.
 */
public final class MainCanvas extends Canvas {
	
	private ChatController midlet;
	private ChatHub listener;
	private UiCanvas currentScreen;
	
	/** Cached list of emoticons mapped to pre-loaded images for quick access. */
	private SmileyTable smileys;
	
	private SplashScreen splashScreen;
	private MainMenu menuScreen;
	private BuddyListScreen roomListScreen;
	private OutOfRangeScreen loungeScreen;
	public ContactListScreen chatScreen;
	private ChatScreen helpScreen;
	private MessageForm2 writeMessageForm;
	private MessageForm sendMessageForm;
	private ProfileScreen contactsScreen;
	private SmileyPicker emoticonScreen;
	private NicknameForm nickNameForm;
	private ConnectingScreen connectingScreen;
	private BluetoothRequiredScreen aboutScreen;
	private AboutScreen settingsScreen;
	
	public MainCanvas() {
		super();
		smileys = new SmileyTable();
	}
	
	// Instantiates all the necessary screens on the first-run.
	public final void initScreens(ChatController m) {
		this.midlet = m;
		splashScreen = new SplashScreen(this);
		menuScreen = new MainMenu(this);
		roomListScreen = new BuddyListScreen(this);
		loungeScreen = new OutOfRangeScreen(this);
		chatScreen = new ContactListScreen(this);
		helpScreen = new ChatScreen(this);
		writeMessageForm = new MessageForm2(this, "Write Message");
		sendMessageForm = new MessageForm(this, "Write Message");
		contactsScreen = new ProfileScreen(this);
		emoticonScreen = new SmileyPicker(this, smileys);
		nickNameForm = new NicknameForm(this, "Set Nick Name");
		connectingScreen = new ConnectingScreen(this);
		aboutScreen = new BluetoothRequiredScreen(this);
		settingsScreen = new AboutScreen(this);
	}
	
	public final ChatController getMidlet() {
		return midlet;
	}
	public final void setListener(ChatHub l) {
		listener = l;
	}
	
	public final ChatHub getListener() {
		return listener;
	}
	
	public final SmileyTable getSmileys() {
		return smileys;
	}
	
	// Actual drawing is delegated to the active UI.
	protected final void paint(Graphics g) {
		this.setFullScreenMode(true);
		g.drawImage(ImageStore.bg, 0, 0, Graphics.TOP | Graphics.LEFT);		
		if (currentScreen != null) {
			currentScreen.paint(g);
		}
	}
	
	// True while the lounge screen is the active screen.
	public final boolean isLoungeShown() {
		return (currentScreen == loungeScreen);
	}
	
	
	public final void showScreen(final int screen) {
		switch(screen) {
			case 1: // splash
				currentScreen = splashScreen;
				break;
			case 2: // menu
				currentScreen = menuScreen;
				break;
			case 4: // contact list
				if (currentScreen != null) {
					chatScreen.reset();
				}		
				currentScreen = chatScreen;
				break;
			case 0: // buddy list
				roomListScreen.reset();
				currentScreen = roomListScreen;
				break;
			case 8: // chat
				currentScreen = helpScreen;
				break;
			case 6: // message writer
				if (currentScreen != emoticonScreen) {
					writeMessageForm.clearInput();
				}
					
				currentScreen = null;
				ChatController.showDisplay(writeMessageForm);

				break;
			case 9: // profile
				if (currentScreen == menuScreen) {
					contactsScreen.resetMenu();
				}
				currentScreen = contactsScreen;

				break;
			case 7: // message sender
				sendMessageForm.clearMessage();
				currentScreen = null; 
				ChatController.showDisplay(sendMessageForm);
				break;
			case 13: // connecting
				currentScreen = connectingScreen;
				break;
			case 14: // lounge
				currentScreen = loungeScreen;
				break;
			case 11: // smiley picker
				currentScreen = emoticonScreen;
				break;
			case 5: // nickname form
				currentScreen = null;
				nickNameForm.reloadNickname();
				ChatController.showDisplay(nickNameForm);
				break;
			case 12: // bluetooth required
				currentScreen = aboutScreen;
				break; 
 			case 3: // about
   				settingsScreen.resetScroll();
   				currentScreen = settingsScreen;
   				break;
		}
		if (currentScreen != null) {
			ChatController.showDisplay(this);
			repaint();
		}
	}
	// Goes back from the current screen.
	public final void handleBack() {
		if (currentScreen instanceof SmileyPicker) {//the emoji screen
			ChatController.showDisplay(writeMessageForm);
		}
		else {
			midlet.resetState();
		}
	}
	
	protected final void keyPressed(int keyCode) {
		currentScreen.keyPressed(keyCode);
	}
	
	protected final void keyRepeated(int keyCode) {
		currentScreen.keyRepeated(keyCode);
	}
	
	/**
	 * Opens the message writer with the given text inserted.
	 */
	public final void showWriteMessage(final String toName) {
		writeMessageForm.insertText(toName);
		ChatController.showDisplay(writeMessageForm);
	}
	
	/**
	 * Redraws the contact list, switching to it first if another screen is active. A form that
	 * is shown stays.
	 */
	public final void refreshCurrent() {
		if (currentScreen == chatScreen) {
			repaint();
		}
		else if (currentScreen != null) {
			showScreen(4);
		}
	}
	
	/**
	 * Defers to the parent MIDlet to return to the menu.
	 */
	public final void pauseMidlet() {
		midlet.returnToMenu();
	}
	
	/**
	 * Defers to the parent MIDlet to leave the current room.
	 */
	public final void resumeMidlet() {
		midlet.leaveRoom();
	}
}
