/*
 * Repaints the owner's whole text view when the widget gets wider; the first resize only records
 * the width, and narrowing never repaints.
 */
package talvatra;

import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class ResizeRedrawListener implements Listener {
    private int lastWidth;
    final DiffTextViewBase owner;

    ResizeRedrawListener(final DiffTextViewBase owner) {
        this.owner = owner;
    }

    @Override
    public void handleEvent(final Event event) {
        final int width = this.owner.textView.getSize().x;
        if (width == this.lastWidth) {
            return;
        }
        // A lastWidth of 0 means no width has been seen yet.
        if (this.lastWidth > 0 && width > this.lastWidth) {
            this.owner.textView.redraw();
        }
        this.lastWidth = width;
    }
}
