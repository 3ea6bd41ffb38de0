package _Project;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * The number tables shipped with the game.
 */
public class GameData {

    /**
     * Row 0 holds the score each stage needs: the stages of worlds 0 to 3 one after another.
     */
    public final Table targetTable = new Table("/data/target.txt");

    /**
     * Rows of whole numbers read from a text resource: any other character parts two numbers, a
     * line break ends a row, and empty lines are skipped.
     */
    public static class Table {

        public final int[][] rows;

        public Table(String path) {
            Vector lines = new Vector();
            Vector cells = new Vector();
            int value = -1;

            try {
                InputStream in = Table.class.getResourceAsStream(path);

                for (int c = 0; c != -1;) {
                    c = in.read();

                    if (c >= '0' && c <= '9') {
                        value = (value < 0 ? 0 : value * 10) + c - '0';
                        continue;
                    }

                    if (value >= 0) {
                        cells.addElement(new Integer(value));
                        value = -1;
                    }

                    if ((c == '\n' || c == -1) && !cells.isEmpty()) {
                        int[] row = new int[cells.size()];

                        for (int i = 0; i < row.length; i++) {
                            row[i] = ((Integer) cells.elementAt(i)).intValue();
                        }

                        lines.addElement(row);
                        cells.removeAllElements();
                    }
                }

                in.close();
            } catch (IOException e) {
                throw new RuntimeException(path + ": " + e);
            }

            rows = new int[lines.size()][];
            lines.copyInto(rows);
        }

        public int get(int row, int col) {
            return rows[row][col];
        }
    }
}
