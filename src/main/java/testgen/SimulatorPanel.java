package testgen;

import com.talvitec.engine.CannotEvaluateException;
import com.talvitec.gui.Main;
import com.talvitec.gui.SystemInspector;

import java.awt.Color;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * A simulator tab of the system inspector. The components named by its fields are made by the
 * tab's layout (see ViewLoader); the process panels are made per system by the subclasses.
 */
public abstract class SimulatorPanel extends JPanel {
    public static final ResourceBundle LOCALE = ResourceBundle.getBundle("locale.simulator");
    /** Scroll step of the process area, in pixels. */
    public static final int GRIDMIN = 8;
    public static final Color PROCESS_FILL_COL = new Color(255, 255, 235);
    public static String CANNOT_EVALUATE_MESSAGE = LOCALE.getString("s_cannotEvaluate");
    public final SystemInspector inspector;
    public final ObjectRepository system_repo;
    public JList traceList;
    public JSlider slider;
    public JPanel mainArea;
    public VariableTree variableTree;
    public MscPanel msc;
    public ProcessDisplayPanel[] processDisplayPanel = new ProcessDisplayPanel[0];
    /** Set when the system is replaced; cleared by the subclass once it has rebuilt its panels. */
    public boolean systemHasChanged = true;
    /** Set when the document is edited; cleared by the subclass once it has asked for a reload. */
    public boolean documentHasChanged = false;
    private boolean laidOut = false;

    public SimulatorPanel(SystemInspector inspector) {
        this.inspector = inspector;
        this.system_repo = inspector.registry.repository();
        this.system_repo.addListener(event -> this.systemHasChanged = true);
        inspector.document.addChangeListener(() -> this.documentHasChanged = true);
    }

    public abstract TraceModel getTraceModel();

    public abstract int getTabPriority();

    public abstract String getTabName();

    public abstract String getTabToolTip();

    public abstract Icon getTabIcon();

    public abstract void chooseVisibleVariables();

    /** Called when the tab is shown. */
    public abstract void refreshState();

    /** Called when another tab is shown instead. */
    public abstract void onDeactivate();

    /**
     * Called before the document's system is replaced.
     */
    public void onClose() {
        this.resetState();
    }

    /**
     * Takes the old system's process panels off the screen. The array stays until the subclass
     * builds the new system's panels, so its loops over the processes keep working.
     */
    public void resetState() {
        this.mainArea.removeAll();
        this.mainArea.revalidate();
        this.mainArea.repaint();
    }

    /**
     * True only the first time it is asked, so the first layout of the tab can set the zoom.
     */
    public boolean needsInitialLayout() {
        boolean first = !this.laidOut;
        this.laidOut = true;
        return first;
    }

    public double[] getZooms() {
        double[] zooms = new double[this.processDisplayPanel.length];
        for (int i = 0; i < zooms.length; ++i) {
            zooms[i] = this.processDisplayPanel[i].getZoom();
        }
        return zooms;
    }

    /**
     * Zooms are applied only when there is one for each process panel.
     */
    public void setZooms(double[] zooms) {
        if (zooms.length == this.processDisplayPanel.length) {
            for (int i = 0; i < zooms.length; ++i) {
                this.processDisplayPanel[i].setZoom(zooms[i]);
            }
        }
    }

    public void setZoom(double zoom) {
        for (ProcessDisplayPanel panel : this.processDisplayPanel) {
            panel.setZoom(zoom);
        }
    }

    public boolean[] getProcessVisibility() {
        boolean[] flags = new boolean[this.processDisplayPanel.length];
        for (int i = 0; i < flags.length; ++i) {
            flags[i] = this.processDisplayPanel[i].isVisible();
        }
        return flags;
    }

    /**
     * Flags are applied only when there is one for each process panel.
     */
    public void setProcessVisibility(boolean[] flags) {
        if (flags.length == this.processDisplayPanel.length) {
            for (int i = 0; i < flags.length; ++i) {
                this.processDisplayPanel[i].setVisible(flags[i]);
            }
            this.mainArea.revalidate();
        }
    }

    public void showEvaluationError(CannotEvaluateException exception) {
        Main.infoError.show(CANNOT_EVALUATE_MESSAGE + " " + exception.getMessage());
    }
}
