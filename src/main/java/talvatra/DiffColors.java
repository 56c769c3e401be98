/*
 * Allocates thirteen SWT colours from fixed RGB values once, when built for a display, and its
 * getters hand out those same instances on every call. The colours belong to the display given to
 * the constructor, so they only suit widgets on that display. No setter exists, so the palette
 * cannot change after construction.
 */
package talvatra;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * The fixed colours of a diff view: greens for added, reds for removed, blues for modified and
 * greys for the margin. Caret-line highlighting is on.
 */
class DiffColors {
    private final Color background;
    private final Color alternateBackground;
    private final Color caretLineBackground;
    private final Color innerChangeColor;
    private final Color arrowColor;
    private final Color baseBackground;
    private final Color baseForeground;
    private final Color addedColor;
    private final Color removedColor;
    private final Color modifiedColor;
    private final Color addedTextColor;
    private final Color removedTextColor;
    private final Color changedTextColor;

    /**
     * Each channel is a value from 0 to 255. The backgrounds sit close to white, so text on them
     * stays readable.
     */
    DiffColors(final Display display) {
        background = new Color(display, 255, 255, 255);
        alternateBackground = new Color(display, 248, 248, 255);
        caretLineBackground = new Color(display, 255, 250, 205);
        innerChangeColor = new Color(display, 100, 150, 230);
        arrowColor = new Color(display, 128, 128, 128);
        baseBackground = new Color(display, 236, 236, 236);
        baseForeground = new Color(display, 128, 128, 128);
        addedColor = new Color(display, 210, 245, 210);
        removedColor = new Color(display, 250, 210, 210);
        modifiedColor = new Color(display, 210, 225, 250);
        // Each text colour is a deeper shade of the matching line colour: added 210,245,210
        // becomes 160,225,160, with every channel moved further from 255.
        addedTextColor = new Color(display, 160, 225, 160);
        removedTextColor = new Color(display, 240, 165, 165);
        changedTextColor = new Color(display, 165, 195, 240);
    }

    Color getBackground() {
        return background;
    }

    Color getAlternateBackground() {
        return alternateBackground;
    }

    /**
     * A constant, so nothing in this class turns the caret-line highlight off.
     */
    boolean isCaretLineHighlighted() {
        return true;
    }

    Color getCaretLineBackground() {
        return caretLineBackground;
    }

    Color getInnerChangeColor() {
        return innerChangeColor;
    }

    Color getArrowColor() {
        return arrowColor;
    }

    Color getBaseBackground() {
        return baseBackground;
    }

    Color getBaseForeground() {
        return baseForeground;
    }

    Color getAddedColor() {
        return addedColor;
    }

    Color getRemovedColor() {
        return removedColor;
    }

    Color getModifiedColor() {
        return modifiedColor;
    }

    /**
     * The same colour whatever the argument.
     */
    Color getAddedTextColor(final boolean ignored) {
        return addedTextColor;
    }

    /**
     * The same colour whatever the argument.
     */
    Color getRemovedTextColor(final boolean ignored) {
        return removedTextColor;
    }

    /**
     * The same colour whatever the argument.
     */
    Color getChangedTextColor(final boolean ignored) {
        return changedTextColor;
    }
}
