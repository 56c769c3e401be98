package talvatra;

/**
 * A row shows a text line, or a meta row (a line meta, or a run of hidden lines).
 */
enum LineType
{
   text,
   meta;
}
