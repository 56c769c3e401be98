package talvatra;

import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;

final class ChangeSourceSupport {
    private ChangeSourceSupport() {
    }

    /**
     * On hover, shows the current source's description as the tool tip, none without a source.
     */
    static void install(final StyledText text, final Supplier<ChangeSource> source) {
        text.addListener(SWT.MouseHover, e -> {
            final ChangeSource current = source.get();
            text.setToolTipText(current != null ? current.getDescription() : null);
        });
    }
}
