package talvatra;

/**
 * One side of a two-sided comparison: LEFT is the old text, RIGHT the new one.
 */
enum Side
{
   LEFT,
   RIGHT;

   boolean isLeft() {
      return this == LEFT;
   }

   boolean isRight() {
      return this == RIGHT;
   }
}
