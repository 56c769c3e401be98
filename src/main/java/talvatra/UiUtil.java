package talvatra;

import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

final class UiUtil {
    private UiUtil() {
    }

    /**
     * Runs the runnable later on the widget's UI thread, unless the widget is disposed by then.
     */
    static void runLater(final Runnable runnable, final Widget widget) {
        if (widget.isDisposed()) {
            return;
        }
        widget.getDisplay().asyncExec(() -> {
            if (!widget.isDisposed()) {
                runnable.run();
            }
        });
    }

    /**
     * Puts the text on the clipboard. SWT rejects empty text, so an empty string leaves the
     * clipboard as it is.
     */
    static void copyToClipboard(final String text) {
        if (text.isEmpty()) {
            return;
        }
        final Clipboard clipboard = new Clipboard(Display.getCurrent());
        try {
            clipboard.setContents(new Object[] { text }, new Transfer[] { TextTransfer.getInstance() });
        }
        finally {
            clipboard.dispose();
        }
    }
}
