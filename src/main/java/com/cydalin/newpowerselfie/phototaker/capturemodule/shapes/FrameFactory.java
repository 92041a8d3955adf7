/*
 * Turns a numeric frame type into its frame object and records that type in a static field. Type 0
 * gives an empty frame, each type from 1 to 10 gives its own geometric mask, and every other
 * value, including negative ones, gives a picture overlay.
 */
package com.cydalin.newpowerselfie.phototaker.capturemodule.shapes;

public class FrameFactory {

    /**
     * The last type passed to create. It starts at 1 before any call.
     */
    public static int currentType = 1;

    public static BaseFrame create(int frameType) {
        final BaseFrame frame;
        // The byte cast keeps types 0 to 127 unchanged but wraps larger ones; for example, 200 is
        // stored as -56.
        currentType = (byte) frameType;
        switch (frameType) {
            case 0:
                frame = new EmptyFrame(frameType);
                break;
            case 1:
                frame = new CircleFrame(frameType);
                break;
            case 2:
                frame = new PortraitOvalFrame(frameType);
                break;
            case 3:
                frame = new LandscapeOvalFrame(frameType);
                break;
            case 4:
                frame = new Triangle(frameType);
                break;
            case 5:
                frame = new InvertedTriangle(frameType);
                break;
            case 6:
                frame = new Diamond(frameType);
                break;
            case 7:
                frame = new OctagonFrame(frameType);
                break;
            case 8:
                frame = new Trapezoid(frameType);
                break;
            case 9:
                frame = new HeartFrame(frameType);
                break;
            case 10:
                frame = new Star(frameType);
                break;
            default:
                frame = new BitmapFrame(frameType);
                break;
        }
        return frame;
    }
}
