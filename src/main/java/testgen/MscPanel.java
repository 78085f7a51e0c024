package testgen;

import com.talvitec.model.system.TalvitecSystem;

import javax.swing.JComponent;
import javax.swing.ListSelectionModel;

// SKELETON: to be completed by the view helper.
public class MscPanel extends JComponent {
    public MscPanel(TalvitecSystem system, TraceModel model, ListSelectionModel selection, double fontScale) {
    }

    public void setSystem(TalvitecSystem system) {
    }
}
