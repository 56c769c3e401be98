package talvatra;

import org.eclipse.swt.widgets.Widget;

final class WidgetNames {
    private WidgetNames() {
    }

    /**
     * Stores the name as the widget's "name" data.
     */
    static void setName(final String name, final Widget widget) {
        widget.setData("name", name);
    }
}
