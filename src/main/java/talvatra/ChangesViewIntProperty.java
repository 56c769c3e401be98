package talvatra;

import com.syntevo.q.core.prop.IntProperty;
import com.syntevo.q.core.prop.QPropDescI;

/**
 * The most lines read of a side; 0 or less reads all.
 */
class ChangesViewIntProperty extends @QPropDescI(key = "changes.maxLines", def = 0, desc = "The most lines read of each side of a comparison; 0 reads all lines.") IntProperty
{
}
