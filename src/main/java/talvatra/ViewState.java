/*
 * Carries the seven options that the model's contents depend on, as final fields that only the
 * constructor sets. The markTypes list is stored as given and not copied, so the state stays
 * unchanged only while the caller leaves that list alone. toString joins all the fields as
 * key=value pairs separated by semicolons.
 */
package talvatra;

import java.util.List;

/**
 * The options the model's contents are computed with. Immutable: a change makes a new state.
 */
final class ViewState
{
   final List<MarkType> markTypes;
   final WhitespaceOptions whitespaceOptions;
   final LineEndingMode lineEnding;
   /**
    * Whether only changes are shown.
    */
   final boolean enabled;
   final DisplayOptions displayOptions;
   final boolean displayOptionsEnabled;
   final boolean detectMoves;

   ViewState(final List<MarkType> markTypes, final WhitespaceOptions whitespaceOptions, final LineEndingMode lineEnding, final boolean enabled,
             final DisplayOptions displayOptions, final boolean displayOptionsEnabled, final boolean detectMoves) {
      this.markTypes = markTypes;
      this.whitespaceOptions = whitespaceOptions;
      this.lineEnding = lineEnding;
      this.enabled = enabled;
      this.displayOptions = displayOptions;
      this.displayOptionsEnabled = displayOptionsEnabled;
      this.detectMoves = detectMoves;
   }

   @Override
   public String toString() {
      // Two keys are not the field names: whitespaceOptions prints as whitespace and
      // displayOptions as display.
      return "markTypes=" + markTypes + ";whitespace=" + whitespaceOptions + ";lineEnding=" + lineEnding + ";enabled=" + enabled
             + ";display=" + displayOptions + ";displayOptionsEnabled=" + displayOptionsEnabled + ";detectMoves=" + detectMoves;
   }
}
