/*
 * Directions an arrow shape can point; NORTH_EAST is DiffTextViewBase's default direction.
 */
package talvatra;

enum ArrowDirection {
    UP,
    DOWN,
    NORTH_EAST;
}
