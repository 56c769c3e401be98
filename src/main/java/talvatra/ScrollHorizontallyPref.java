/*
 * Integer preference, 0 to 2 with default 2, that scrollToLine in DiffTextViewBase reads to choose
 * horizontal scrolling.
 */
package talvatra;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

class ScrollHorizontallyPref extends @QPropDescI(key = "changes.scrollHorizontally", def = 2, max = 2, desc = "This option configures whether to scroll horizontally when going to next/previous change: 0=don't scroll horizontally, 1=scroll to begin of line, 2=scroll to change in line.", needsRestart = false, alternates = { "changesView.scrollHorizontally" }) IntProperty {
}
