package talvatra;

/**
 * Checks that the model is used from the right thread. Handed in by the caller.
 */
interface ThreadChecker
{
   void checkUiAccess();

   void checkComputeAccess();
}
