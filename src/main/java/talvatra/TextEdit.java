package talvatra;

/**
 * An edit of the display model that AbstractChangesModel.applyEdit applies at a line.
 */
enum TextEdit
{
   /**
    * Shows the run of hidden lines that holds the line.
    */
   SHOW_HIDDEN_LINES;
}
