package talvatra;

/**
 * The installed contents as callers see them; AbstractChangesModel.applyEdit takes it back to
 * check that nothing was installed since.
 */
interface ContentsHandle
{
}
