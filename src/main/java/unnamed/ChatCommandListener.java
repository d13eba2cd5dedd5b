package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class ChatCommandListener implements CommandListener {
	private final MessageForm chatForm;
	private final MainCanvas screen;

	ChatCommandListener(MessageForm form, MainCanvas canvas) {
		chatForm = form;
		screen = canvas;
	}

	public final void commandAction(Command c, Displayable d) {

		// The labels must match the commands MessageForm creates. Back returns to screen 4.
		if (c.getLabel().equals("Back"))
			screen.showScreen(4);
		if (c.getLabel().equals("Send")) {
			// An empty message is not sent.
			if (MessageForm.getMessageField(chatForm).size() == 0) return;
			screen.getController().inviteContacts(screen.contactListScreen.getSelected(), MessageForm.getMessageField(chatForm).getString());
		}
	}
}
