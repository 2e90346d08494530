import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class SuXiaoXiao extends MIDlet
{
	private GameCanvas game = new GameCanvas (this);

	public void startApp () throws MIDletStateChangeException
	{
		// startApp runs again after every pause, so the canvas is shown again before resuming.
		// MicroEmulator hides a displayable that is set current again, so only set it when it is not.
		if (Display.getDisplay (this).getCurrent () != game) Display.getDisplay (this).setCurrent (game);
		game.resume ();
	}

	public void pauseApp ()
	{
		game.pause ();
	}

	public void destroyApp (boolean unconditional) throws MIDletStateChangeException
	{
		game.exitGame ();
	}
	
}
