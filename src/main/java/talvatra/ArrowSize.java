/*
 * An arrow's extent as two ints, width first, then height.
 */
package talvatra;

record ArrowSize(int width, int height) {
}
