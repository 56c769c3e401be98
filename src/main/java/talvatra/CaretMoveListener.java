package talvatra;

/**
 * Told when the caret moves on a change line; handed in by the library's caller.
 */
@FunctionalInterface
interface CaretMoveListener {
    void caretMoved(int changeIndex, int column, int caretOffset);
}
