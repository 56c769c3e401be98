package talvatra;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ST;
import org.eclipse.swt.custom.StyledText;

final class StyledTextSupport {
    private StyledTextSupport() {
    }

    /**
     * Binds Ctrl+A (Cmd+A on macOS) to select all.
     */
    static void install(final StyledText text) {
        text.setKeyBinding(SWT.MOD1 | 'A', ST.SELECT_ALL);
    }
}
