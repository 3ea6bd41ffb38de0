import javax.microedition.lcdui.Image;

import _Project.GameData;

/**
 * The actions of a sprite sheet, read from a .sprite text file: one action a line, first 1 if it
 * loops (else 0), then x, y, width and height of each of its frames in the image.
 */
public class SpriteData {

    final Image image;
    final int[][] actions;

    public SpriteData(String path, Image image) {
        this.image = image;
        actions = new GameData.Table(path).rows;
    }
}
