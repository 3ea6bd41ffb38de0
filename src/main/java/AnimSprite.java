import javax.microedition.lcdui.Graphics;

/**
 * Plays one action of a SpriteData, one frame each time it is painted unless paused, centred on
 * its position plus its offset.
 */
public class AnimSprite {

    private final SpriteData data;
    private int action, frame, x, y, offsetX, offsetY;
    private boolean visible = true, paused, done;

    public AnimSprite(SpriteData data) {
        this.data = data;
    }

    /**
     * Starts action from its first frame.
     */
    public void setAction(int action) {
        this.action = action;
        frame = 0;
        done = false;
    }

    public int getAction() {
        return action;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public void setOffset(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /**
     * True once an action that doesn't loop has shown its last frame.
     */
    public boolean isActionDone() {
        return done;
    }

    public void paint(Graphics g) {
        if (!visible) {
            return;
        }

        int[] frames = data.actions[action];
        int i = 1 + frame * 4;

        Draw.drawRegion(g, data.image, x + offsetX, y + offsetY, frames[i], frames[i + 1],
            frames[i + 2], frames[i + 3], Graphics.HCENTER | Graphics.VCENTER);

        if (!paused) {
            if (i + 4 < frames.length) {
                frame++;
            } else if (frames[0] == 1) {
                frame = 0;
            } else {
                done = true;
            }
        }
    }
}
