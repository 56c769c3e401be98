package talvatra;

/**
 * The host's move-detection option.
 */
interface MoveDetection
{
   boolean isEnabled();
}
