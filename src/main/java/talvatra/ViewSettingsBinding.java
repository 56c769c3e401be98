/*
 * Applies the settings' tab width to a StyledText widget; the guide column is not bound here.
 */
package talvatra;

import org.eclipse.swt.custom.StyledText;

final class ViewSettingsBinding {
    private ViewSettingsBinding() {
    }

    static void bind(final StyledText text, final ViewSettings settings) {
        text.setTabs(settings.getTabWidth());
    }
}
