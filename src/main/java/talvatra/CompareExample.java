/*
 * Runs one comparison without a host application. It builds the model with fixed options, updates
 * it once from two files and prints the ranges of every block. Unless --print is given, it then
 * shows both layouts in an SWT window until that window is closed. Everything runs on the main
 * thread, and the thread checker lets every access pass.
 */
package talvatra;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * The example start: compares two files, prints the blocks of the left and right layouts and
 * shows both sides in a window. Arguments: [--print] left right; with --print it only prints.
 */
public final class CompareExample extends AbstractChangesModel
{
   /**
    * Passes an empty list, a fresh ContentsFactory for move detection and a thread checker whose
    * two checks both do nothing.
    */
   private CompareExample(final ChangesViewHost host) {
      super(List.of(), new ContentsFactory(), host, new ThreadChecker() {
         @Override
         public void checkUiAccess() {
         }

         @Override
         public void checkComputeAccess() {
         }
      });
   }

   public static void main(final String[] args) throws AbortedException {
      // Needs two paths, or --print followed by two paths; with the flag each path moves up one
      // index, so "--print a b" reads a from args[1] and b from args[2].
      final boolean printOnly = args[0].equals("--print");
      final com.syntevo.q.io.InputFile left = new com.syntevo.q.io.InputFile(Path.of(args[printOnly ? 1 : 0]));
      final com.syntevo.q.io.InputFile right = new com.syntevo.q.io.InputFile(Path.of(args[printOnly ? 2 : 1]));
      final CompareExample model = new CompareExample(new ChangesViewHost() {
         @Override
         public WhitespaceOptions getWhitespaceOptions() {
            // Lines are compared exactly as they are.
            return new WhitespaceOptions(ComparisonSettings.Mode.EXACT, false);
         }

         @Override
         public MoveDetection getMoveDetection() {
            // The move detection answers true on every call.
            return () -> true;
         }
      });
      // Every pair gets the two paths as its key and is neither editable nor changed on either
      // side; the error text and merge flag are passed through, while the attributes and all line
      // ending arguments are dropped.
      final ContentsPairFactory factory = (leftText, rightText, leftEditable, rightEditable, error, leftAttributes, rightAttributes, leftEnding, rightEnding,
                                           leftLineEndings, rightLineEndings, leftRestricted, rightRestricted, leftIgnore, rightIgnore, merge)
            -> new ContentsPair(List.of(left.getPath(), right.getPath()), leftText, rightText, false, false, error, false, false, merge);
      // The supplier reads both files on each call, with a session lambda that answers null for
      // every file and with the NONE monitor and filter.
      model.update(autoCompile -> createViewContents((file, source) -> null, left, right, null, null, null, null, null, null, null, null, false, false,
                                                     ProgressMonitor.NONE, factory, false),
                   DifferenceFilter.NONE, null, false, false, ProgressMonitor.NONE);

      // update is expected to have installed a ContentsState here; any other handle makes this
      // cast throw a ClassCastException.
      final ContentsState contents = (ContentsState)model.getContents();
      for (final DiffBlock block : contents.allBlocks) {
         // Ranges are half-open: "added left [3,3) right [3,5)" means right rows 3 and 4 are
         // inserted where left row 3 starts.
         System.out.println(block.getType() + " left [" + block.getLeftFrom() + "," + block.getLeftTo() + ") right [" + block.getRightFrom() + "," + block.getRightTo() + ")");
      }
      if (printOnly) {
         return;
      }

      final Display display = new Display();
      final Shell shell = new Shell(display);
      shell.setText(left.getPath() + " - " + right.getPath());
      shell.setLayout(new FillLayout());
      final DiffColors colors = new DiffColors(display);
      final ViewSettings settings = new ViewSettings(4, 0);
      new DiffTextView(shell, colors, settings, Side.LEFT).setDocument(contents.leftFile);
      new DiffTextView(shell, colors, settings, Side.RIGHT).setDocument(contents.rightFile);
      shell.setSize(1000, 600);
      shell.open();
      // Dispatches pending events and sleeps when none are queued; once the window is closed the
      // loop ends and the display is freed.
      while (!shell.isDisposed()) {
         if (!display.readAndDispatch()) {
            display.sleep();
         }
      }
      display.dispose();
   }
}
