/*
 * Form with one message field of up to 300 characters and Back and Send commands, both handled by
 * an InviteCommandListener built with the owning canvas.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MessageForm extends Form {
  
  private TextField messageField;

  public MessageForm(MainCanvas owner, String text) {
    super(text);
    // Message text is capped at 300 characters.
    messageField = new TextField("Message :", null, 300, TextField.ANY);
    append(messageField);

    Command back = new Command("Back", Command.BACK, 0);
    Command send = new Command("Send", Command.OK, 2);
    InviteCommandListener listener = new InviteCommandListener(this, owner);

    addCommand(back);
    addCommand(send);

    setCommandListener(listener);
  }
  
  public final void clearMessage() {
    messageField.setString("");
  }
  /**
   * Static accessor that lets other classes read the field of a given form.
   */
  static TextField getMessageField(MessageForm form) {
    return form.messageField;
  }
}
