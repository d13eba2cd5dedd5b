/*
 * A form with one message field of up to 300 characters and Back, Send and Smiley commands. All
 * three commands go to a CommandHandler built from this form and the canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class ChatMessageForm extends Form {
	/**
	 * Holds at most 300 characters.
	 */
	private TextField input = new TextField("Message :", null, 300, TextField.ANY);

	public ChatMessageForm(MainCanvas screen, String title) {
		super(title);
		this.append(this.input);

		Command back = new Command("Back", Command.BACK, 0);
		Command send = new Command("Send", Command.OK, 2);
		Command smiley = new Command("Smiley", Command.HELP, 1);

		CommandHandler listener = new CommandHandler(this, screen);
		addCommand(back);
		addCommand(send);
		addCommand(smiley);
		setCommandListener(listener);
	}
	
	public final void insertText(String text) {
		// Inserting at size() appends the text, padded with a space on each side. If the result
		// would exceed 300 characters, TextField.insert throws IllegalArgumentException.
		this.input.insert(" " + text + " ", this.input.size());
	}
	
	public final void clearInput() {
		this.input.setString("");
	}
	
	static TextField getInput(ChatMessageForm form) {
		return form.input;
	}
}
