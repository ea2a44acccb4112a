/*
 * Full-screen splash that centres an image on white and advances with one-shot timers. In mode 0
 * it shows the first image for 2.5 seconds, then the title image for another 2.5 seconds, then the
 * main menu; mode 1 starts at the title.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* Full screen splash: company logo first, then the game title, then the main menu */
public class SplashCanvas extends FullCanvas {

    private GameMIDlet midlet;
    private Timer timer;
    private Image image;
    private int mode; /* 0 = show company logo, 1 = show title of game */
    
    public SplashCanvas(GameMIDlet midlet, int mode) 
    {
        this.midlet = midlet;
        this.mode = mode;
        
        if(mode == 0)
        {
            image  = GameUtil.loadImage("/funmobile.png");
        }
        else
        {
            image  = GameUtil.loadImage("/title.png");
        }
        
        startTimer();
    }

    public void paint(Graphics g) 
    {
        g.setColor(0xffffff);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.drawImage(image, (getWidth() - image.getWidth()) / 2, (getHeight() - image.getHeight()) / 2, Graphics.LEFT | Graphics.TOP);
    }

    public void startTimer() {
        timer = new Timer();
        // Each call creates a new Timer. The mode-0 branch schedules the next stage from inside
        // the task, so the two stages chain without blocking the constructor.
        timer.schedule(new TimerTask() {

            public void run() {
                if (mode == 0) {
                    mode = 1;
                    image = GameUtil.loadImage("/title.png");
                    repaint();
                    startTimer();
                } else {
                    // Cancelling stops this Timer's thread once the last stage is done.
                    timer.cancel();
                    midlet.showMainMenu();
                }
            }
        }, 2500);
    }
}
