/*
 * Full-screen viewer that centres an image on black and offers Ok, Cancel, Exit and, when action
 * is 1, Again. Its commands go to the shared controller. The static waitForChoice blocks on that
 * controller and turns the chosen command into a number.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCanvas extends Canvas
{
    private static final Command okCmd = new Command("Ok", Command.OK, 1);
    private static final Command againCmd = new Command("Again", Command.OK, 2);
    private static final Command cancelCmd = new Command("Cancel", Command.CANCEL, 3);
    private static final Command exitCmd = new Command("Exit", Command.EXIT, 4);
    private Image image;
    public ImageCanvas(Image img, int action)
    {
        this.image = img;
        addCommand(okCmd);
        setCommandListener(AppUtil.controller);
        if (action == 1)
            addCommand(againCmd);
        addCommand(cancelCmd);
        addCommand(exitCmd);
        AppUtil.showScreen(this);
    }

    public final void paint(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, getWidth(), getHeight());
        // Centring uses the canvas size, so an image larger than the screen gets negative offsets
        // and is cropped on both sides.
        g.drawImage(this.image, (getWidth() - this.image.getWidth()) / 2, (
                getHeight() - this.image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
    }

    /**
     * Returns 1 for Cancel, 2 for Ok and 3 for Again. It returns 0 for Exit or once the session
     * status is 0. Any other command keeps the loop waiting.
     */
    public static int waitForChoice()
    {
        Command c;
        while (((c = AppUtil.controller.takeCommand()) != exitCmd) && (AppUtil.session.status != 0))
            if (c == cancelCmd)
                return 1;
            else if (c == againCmd)
                return 3;
            else if (c == okCmd) return 2;
        return 0;
    }
}
