/*
 * Builds a context menu owned by the StyledText, so it is disposed with the widget, and wires each
 * item to the widget's own copy or select-all action.
 */
package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

final class TextContextMenu {
    private TextContextMenu() {
    }

    /**
     * Gives the text a pop-up menu with Copy and Select All.
     */
    static void install(final StyledText text) {
        final Menu menu = new Menu(text);
        final MenuItem copy = new MenuItem(menu, SWT.PUSH);
        copy.setText("Copy");
        copy.addListener(SWT.Selection, e -> text.copy());
        final MenuItem selectAll = new MenuItem(menu, SWT.PUSH);
        selectAll.setText("Select All");
        selectAll.addListener(SWT.Selection, e -> text.selectAll());
        // Until this call the menu exists but does not appear on right-click.
        text.setMenu(menu);
    }
}
