package talvatra;

/**
 * The editable contents of one side, which a subclass of AbstractChangesModel supplies through
 * createSide.
 */
interface SideContents
{
}
