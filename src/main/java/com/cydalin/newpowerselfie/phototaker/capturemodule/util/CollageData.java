package com.cydalin.newpowerselfie.phototaker.capturemodule.util;

/**
 * A collage grid: columns x rows cells, one flag per cell (1 = to be shot), and the file the
 * finished collage is written to.
 */
public class CollageData {
    public int columns;
    public int rows;
    public String outputPath;
    /**
     * Row-major: the flag of a cell is at row * columns + column. It may be null.
     */
    public byte[] cells;
}
