package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The canvas shared by the whole application. Painting and key input are
 * delegated to the currently active screen.
 */
public final class MainCanvas extends Canvas {
	
	private ChatController controller;
	private ChatHub hub;
	private UiCanvas currentScreen;
	
	/** Cached list of emoticons mapped to pre-loaded images for quick access. */
	private SmileyTable smileys;
	
	private SplashScreen splashScreen;
	private MainMenu menuScreen;
	private BuddyListScreen buddyListScreen;
	private OutOfRangeScreen outOfRangeScreen;
	public ContactListScreen contactListScreen;
	private ChatScreen chatScreen;
	private ChatMessageForm writeMessageForm;
	private MessageForm inviteMessageForm;
	private ProfileScreen profileScreen;
	private SmileyPicker emoticonScreen;
	private NicknameForm nickNameForm;
	private ConnectingScreen connectingScreen;
	private BluetoothRequiredScreen bluetoothRequiredScreen;
	private AboutScreen aboutScreen;
	
	public MainCanvas() {
		super();
		smileys = new SmileyTable();
	}
	
	// Instantiates all the necessary screens on the first-run.
	public final void initScreens(ChatController controller) {
		this.controller = controller;
		splashScreen = new SplashScreen(this);
		menuScreen = new MainMenu(this);
		buddyListScreen = new BuddyListScreen(this);
		outOfRangeScreen = new OutOfRangeScreen(this);
		contactListScreen = new ContactListScreen(this);
		chatScreen = new ChatScreen(this);
		writeMessageForm = new ChatMessageForm(this, "Write Message");
		inviteMessageForm = new MessageForm(this, "Write Message");
		profileScreen = new ProfileScreen(this);
		emoticonScreen = new SmileyPicker(this, smileys);
		nickNameForm = new NicknameForm(this, "Set Nick Name");
		connectingScreen = new ConnectingScreen(this);
		bluetoothRequiredScreen = new BluetoothRequiredScreen(this);
		aboutScreen = new AboutScreen(this);
	}
	
	public final ChatController getController() {
		return controller;
	}
	public final void setHub(ChatHub hub) {
		this.hub = hub;
	}
	
	public final ChatHub getHub() {
		return hub;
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
	public final boolean isOutOfRangeShown() {
		return (currentScreen == outOfRangeScreen);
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
					contactListScreen.reset();
				}		
				currentScreen = contactListScreen;
				break;
			case 0: // buddy list
				buddyListScreen.reset();
				currentScreen = buddyListScreen;
				break;
			case 8: // chat
				currentScreen = chatScreen;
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
					profileScreen.resetMenu();
				}
				currentScreen = profileScreen;

				break;
			case 7: // invitation message
				inviteMessageForm.clearMessage();
				currentScreen = null; 
				ChatController.showDisplay(inviteMessageForm);
				break;
			case 13: // connecting
				currentScreen = connectingScreen;
				break;
			case 14: // out of range
				currentScreen = outOfRangeScreen;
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
				currentScreen = bluetoothRequiredScreen;
				break; 
 			case 3: // about
   				aboutScreen.resetScroll();
   				currentScreen = aboutScreen;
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
			controller.resetState();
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
		if (currentScreen == contactListScreen) {
			repaint();
		}
		else if (currentScreen != null) {
			showScreen(4);
		}
	}
	
	/**
	 * Defers to the controller to return to the menu.
	 */
	public final void returnToMenu() {
		controller.returnToMenu();
	}
	
	/**
	 * Defers to the controller to leave the current room.
	 */
	public final void leaveRoom() {
		controller.leaveRoom();
	}
}
