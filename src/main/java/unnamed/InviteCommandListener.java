/*
 * Handles the invite form's commands by label. Back shows screen 4. Send, when the message field
 * is not empty, passes the contact list screen's selected contacts and the message text to the
 * controller's inviteContacts.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class InviteCommandListener implements CommandListener {
	private final MessageForm form;
	private final MainCanvas screen;

	InviteCommandListener(MessageForm form, MainCanvas canvas) {
		this.form = form;
		screen = canvas;
	}

	public final void commandAction(Command c, Displayable d) {

		if (c.getLabel().equals("Back"))
			screen.showScreen(4);
		if (c.getLabel().equals("Send")) {
			// An empty message sends nothing and keeps the form open.
			if (MessageForm.getMessageField(form).size() == 0) return;
			screen.getController().inviteContacts(screen.contactListScreen.getSelected(), MessageForm.getMessageField(form).getString());
		}
	}
}
