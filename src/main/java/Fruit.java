/**
 * One fruit slot of the 3x3 board of 80x88 cells from y 25. Its sprite is free while it lies
 * below the screen; a fruit that leaves the board is parked at (1000, 1000).
 */
public class Fruit {

    public AnimSprite sprite;
    private int speedX, speedY, slowTick;

    public Fruit(SpriteData data) {
        sprite = new AnimSprite(data);
        sprite.setPosition(1000, 1000);
    }

    /**
     * A live fruit: mostly a plain one (10..16), one launch in ten a special one (17..19).
     */
    public void launch() {
        throwUp(Util.random(10) == 0 ? 17 + Util.random(3) : 10 + Util.random(7));
    }

    public void launchBomb() {
        throwUp(20);
    }

    /**
     * The double-score item 17.
     */
    public void launchFirstItem() {
        throwUp(17);
    }

    /**
     * The wave item 18.
     */
    public void launchSecondItem() {
        throwUp(18);
    }

    /**
     * The freeze item 19.
     */
    public void launchThirdItem() {
        throwUp(19);
    }

    /**
     * Sends the fruit up a random column from below the screen. It rises into the top, middle or
     * bottom row of cells before it falls back out.
     */
    private void throwUp(int action) {
        sprite.setAction(action);
        sprite.setPosition(40 + 80 * Util.random(3), 340);
        speedX = 0;
        speedY = -28 - 2 * Util.random(3);
    }

    /**
     * Sends a live fruit across a random row, from the left or the right.
     */
    public void launchWave() {
        int side = Util.random(2);

        sprite.setAction(10 + Util.random(7));
        sprite.setPosition(side == 0 ? -20 : 260, 69 + 88 * Util.random(3));
        speedX = side == 0 ? 10 : -10;
        speedY = 0;
    }

    public void move() {
        step(2);
    }

    /**
     * Time is frozen: the fruit moves every other tick.
     */
    public void moveFrozen() {
        if (++slowTick % 2 == 0) {
            step(2);
        }
    }

    public void moveWave() {
        step(0);
    }

    public void moveWaveFrozen() {
        if (++slowTick % 2 == 0) {
            step(0);
        }
    }

    private void step(int gravity) {
        int x = sprite.getX() + speedX;
        int y = sprite.getY() + speedY;

        speedY += gravity;

        if (x < -30 || x > 270 || y > 340) {
            x = 1000;
            y = 1000;
            speedX = 0;
            speedY = 0;
        }

        sprite.setPosition(x, y);
    }
}
