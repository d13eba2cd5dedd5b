/*
 * A form with one nickname field of up to 300 characters, filled from the hub's local name, with
 * Back and Set commands handled by NicknameCommandListener. reloadNickname reads the name again,
 * so the field drops edits that were never set.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NicknameForm extends Form {
	private TextField nicknameField;
	private MainCanvas screen;

	public NicknameForm(MainCanvas screen, String title) {
		super(title);
		this.screen = screen;
		// getLocalName returns null when no name is stored and the device name can't be read; a
		// null initial text leaves the field empty.
		this.nicknameField = new TextField("Your Nickname :", screen.getHub().getLocalName(), 300, TextField.ANY);
		this.append(this.nicknameField);

		Command back = new Command("Back", Command.BACK, 0);
		Command set = new Command("Set", Command.OK, 2);
		NicknameCommandListener listener = new NicknameCommandListener(this, screen);
		addCommand(back);
		addCommand(set);
		setCommandListener(listener);
	}

	public final void reloadNickname() {
		this.nicknameField.setString(screen.getHub().getLocalName());
	}

	static TextField getNicknameField(NicknameForm form) {
		return form.nicknameField;
	}
}
