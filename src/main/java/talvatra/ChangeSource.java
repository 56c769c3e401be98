package talvatra;

/**
 * Where the shown changes come from; handed in by the library's caller.
 */
interface ChangeSource {
    String getDescription();
}
