/*
 * Hosts the game as a MIDlet: the constructor stores the instance and builds one GameCanvas.
 * startApp puts that canvas on screen, pauseApp pauses it, and destroyApp clears the canvas
 * display before signalling destruction.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class MyMIDlet  extends MIDlet
 {
    static MyMIDlet instance;
    private static GameCanvas game;
    public MyMIDlet()
    {
        old_init();
    }
    public void old_init()
    {
        instance=this;
        game=new GameCanvas();
    }
    protected void destroyApp(boolean unconditional) throws MIDletStateChangeException
    { 
        GameCanvas.clearDisplay();
        notifyDestroyed();
    }
    public void pauseApp()
    {
        game.pauseGame();
    }
    public void startApp()
    {
        // The constructor runs old_init first, since instance and game are only assigned there.
        Display.getDisplay(instance).setCurrent(game);
        game.showNotify();
    }
}
