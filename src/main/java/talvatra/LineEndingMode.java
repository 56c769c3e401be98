package talvatra;

/**
 * How line endings take part in a diff: None ignores them; Compare makes lines that differ only
 * in their ending changes and marks the endings inline.
 */
enum LineEndingMode
{
   None,
   Compare;
}
