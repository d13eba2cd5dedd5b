/*
 * Handles the input form's commands by matching their labels. "Back" returns through the canvas,
 * "Smiley" opens screen 11, and "Send" passes the form's text to the controller.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/**
 * Handles commands from the input form.
 * 
 *
 */
final class CommandHandler implements CommandListener
{
   private final MainCanvas app;
   private final ChatMessageForm form;

   CommandHandler (ChatMessageForm form, MainCanvas canvas)
   {
      this.form = form;
      app = canvas;
   }

   public final void commandAction (Command command, Displayable displayable)
   {
      if (command.getLabel ().equals ("Back"))
      {
         app.handleBack ();
      }
      //send data if send command
      if (command.getLabel ().equals ("Send"))
      {
         // An empty input field sends nothing.
         if (ChatMessageForm.getInput (form).size () != 0)
         {
            // Only a "/me " at the very start counts, and it goes to sendLocalMessage without
            // those four characters, so "/me waves" sends "waves".
            if (ChatMessageForm.getInput (form).getString ().indexOf ("/me ") == 0)
            {
               app.getController ().sendLocalMessage (ChatMessageForm.getInput (form).getString ().substring (4));
            }
            else
            {
               app.getController ().sendMessage (ChatMessageForm.getInput (form).getString ());
            }
         }
      }

      //select emoticon
      if (command.getLabel ().equals ("Smiley"))
      {
         app.showScreen (11);
      }
   }
}
