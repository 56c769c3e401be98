package talvatra;

/**
 * Changes a freshly built display model before it is laid out.
 */
interface DisplayModelMutator
{
   DisplayModel mutate(TextDiff textDiff, DisplayModel displayModel);
}
