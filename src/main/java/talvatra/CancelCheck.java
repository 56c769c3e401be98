package talvatra;

/**
 * Called as a computation advances; throws when it is to stop.
 */
interface CancelCheck
{
   /**
    * @param progress the index the computation has reached
    */
   void check(int progress) throws CancelledException;
}
