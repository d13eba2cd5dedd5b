/*
 * Handles the nickname form's commands by label. Back calls handleBack. Set publishes the field
 * text through ChatController.publishName and then goes back, but an empty field keeps the form
 * open.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class NicknameCommandListener implements CommandListener {
	private final NicknameForm nicknameForm;
	private final MainCanvas screen;

	NicknameCommandListener(NicknameForm form, MainCanvas canvas) {
		nicknameForm = form;
		screen = canvas;
	}

	public final void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals("Back"))
			screen.handleBack();
		if (c.getLabel().equals("Set")) {
			if (NicknameForm.getNicknameField(nicknameForm).size() == 0) return;
			ChatController.publishName(NicknameForm.getNicknameField(nicknameForm).getString());
			screen.handleBack();
		}
	}
}
