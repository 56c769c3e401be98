package talvatra;

/**
 * The view that hosts the model and owns its comparison options. Handed in by the caller.
 */
interface ChangesViewHost
{
   WhitespaceOptions getWhitespaceOptions();

   MoveDetection getMoveDetection();
}
