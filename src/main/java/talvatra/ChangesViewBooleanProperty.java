package talvatra;

import com.syntevo.q.core.prop.BooleanProperty;
import com.syntevo.q.core.prop.QPropDescI;

/**
 * Whether two binary files are diffed line by line.
 */
class ChangesViewBooleanProperty extends @QPropDescI(key = "changes.diffBinaryFiles", def = 0, desc = "Whether two binary files are compared line by line.") BooleanProperty
{
}
