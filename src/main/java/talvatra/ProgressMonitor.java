package talvatra;

/**
 * Tells a running computation whether it was cancelled. Handed in by the caller.
 */
interface ProgressMonitor
{
   /**
    * Never cancelled.
    */
   ProgressMonitor NONE = () -> false;

   boolean isCancelled();
}
