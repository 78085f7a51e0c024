package testgen;

import com.talvitec.gui.simulator.concrete.ConcreteSimulator;

import java.math.BigDecimal;

import javax.swing.AbstractSpinnerModel;

/**
 * Spins the concrete simulator's delay (kind 1) or current time (kind 0) by its spinner step,
 * never below zero.
 */
public class TimeSpinnerModel extends AbstractSpinnerModel {
    private final ConcreteSimulator simulator;
    private final int kind;

    public TimeSpinnerModel(ConcreteSimulator simulator, int kind) {
        this.simulator = simulator;
        this.kind = kind;
    }

    @Override
    public Object getValue() {
        return this.kind == 1 ? this.simulator.getDelay() : this.simulator.getCurrentTime();
    }

    /** Takes a BigDecimal, Number or String. */
    @Override
    public void setValue(Object value) {
        BigDecimal number = new BigDecimal(value.toString());
        if (this.kind == 1) {
            this.simulator.setDelay(number);
        }
        else {
            this.simulator.seekToTime(number);
        }
    }

    @Override
    public Object getNextValue() {
        return ((BigDecimal) this.getValue()).add(this.simulator.spinnerStepSize);
    }

    @Override
    public Object getPreviousValue() {
        return ((BigDecimal) this.getValue()).subtract(this.simulator.spinnerStepSize).max(BigDecimal.ZERO);
    }

    /** Public for the simulator. */
    @Override
    public void fireStateChanged() {
        super.fireStateChanged();
    }
}
