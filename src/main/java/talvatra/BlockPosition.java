package talvatra;

/**
 * Where DiffDocument.findBlock looks: the changed block covering a line, or the block with an
 * empty range placed right before or right after it.
 */
enum BlockPosition {
    at,
    before,
    after;
}
