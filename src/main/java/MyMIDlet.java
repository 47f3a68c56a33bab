import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class MyMIDlet  extends MIDlet
 {
    static MyMIDlet instance;
    private static GameCanvas game;
    public void old_init()
    {
        instance=this;
        game=new GameCanvas();
    }
    protected void destroyApp(boolean unconditional)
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
        // Needs old_init to have run first, since instance and game are only assigned there.
        Display.getDisplay(instance).setCurrent(game);
        game.showNotify();
    }
}
