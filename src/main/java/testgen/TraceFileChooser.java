/*
 * Wraps one JFileChooser that is kept across dialogs, so its filters and current directory
 * persist, parented to the system inspector window. Each approved open or save dialog stores the
 * chosen file in the public field, which getFileName and openOutputStream then use. A cancelled
 * dialog leaves the previous file in place.
 */
package testgen;

import com.talvitec.gui.SystemInspector;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The trace file dialogs. Its methods can be overridden where no dialog may open.
 */
public class TraceFileChooser {
    private final SystemInspector parent;
    private final JFileChooser chooser = new JFileChooser();
    /** The file last approved in a dialog. */
    public File file;

    public TraceFileChooser(SystemInspector parent) {
        this.parent = parent;
    }

    public void addFilter(String ext, String description, boolean selected) {
        FileNameExtensionFilter filter = new FileNameExtensionFilter(description, ext);
        this.chooser.addChoosableFileFilter(filter);
        if (selected) {
            // Only a filter added as selected becomes the active one; the others are just listed
            // in the dialog.
            this.chooser.setFileFilter(filter);
        }
    }

    public void setDirectory(File directory) {
        this.chooser.setCurrentDirectory(directory);
    }

    public boolean showOpenDialog(String title) {
        this.chooser.setDialogTitle(title);
        return this.approved(this.chooser.showOpenDialog(this.parent));
    }

    /**
     * A name typed without the extension gets it.
     */
    public boolean showSaveDialog(String title, String ext) {
        this.chooser.setDialogTitle(title);
        if (!this.approved(this.chooser.showSaveDialog(this.parent))) {
            return false;
        }
        // With ext "trc", a typed name "run" becomes "run.trc", while "run.trc" stays as it is;
        // the check is case-sensitive.
        if (!this.file.getName().endsWith("." + ext)) {
            this.file = new File(this.file.getPath() + "." + ext);
        }
        return true;
    }

    public String getFileName() {
        return this.file == null ? "" : this.file.getName();
    }

    public OutputStream openOutputStream() throws IOException {
        // Needs an approved dialog first: while the file is still null, the FileOutputStream
        // constructor throws.
        return new FileOutputStream(this.file);
    }

    private boolean approved(int answer) {
        if (answer != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        this.file = this.chooser.getSelectedFile();
        return true;
    }
}
