/*
 * Pairs the way an arrow points with the colour it is drawn in.
 */
package talvatra;

import org.eclipse.swt.graphics.Color;

record ArrowShape(ArrowDirection direction, Color color) {
}
