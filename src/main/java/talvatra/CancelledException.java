package talvatra;

/**
 * A CancelCheck found the computation cancelled.
 */
class CancelledException extends Exception
{
   CancelledException() {
   }
}
