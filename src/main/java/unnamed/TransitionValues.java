package unnamed;

import android.view.View;

import androidx.transition.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class TransitionValues {

    /**
     * The set of values being captured, keyed by name.
     */
    public final Map<String, Object> values = new HashMap<String, Object>();

    /**
     * The View for which these values are captured.
     */
    public View view;

    /**
     * List of Transitions that have targeted the view that this
     * TransitionValues object captured.
     */
    public final ArrayList<Transition> transitions = new ArrayList<Transition>();

    /**
     * Leaves view null. hashCode and toString then throw until a view is set.
     */
    @Deprecated
    public TransitionValues() {
    }

    public TransitionValues(View view) {
        this.view = view;
    }

    @Override
    public boolean equals(Object other) {
        // Views are compared by identity, not by View.equals, and the captured values by map
        // contents.
        return other instanceof TransitionValues
                && this.view == ((TransitionValues) other).view
                && this.values.equals(((TransitionValues) other).values);
    }

    @Override
    public int hashCode() {
        // Equal objects share the same view instance and equal maps, so their hashes match.
        int result = 31 * view.hashCode();
        result = result + values.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Calls hashCode, so it needs a non-null view.
        String returnValue = "TransitionValues@" + Integer.toHexString(hashCode()) + ":\n";
        returnValue += "    view = " + view + "\n";
        returnValue += "    values:";
        for (String s : values.keySet()) {
            returnValue += "    " + s + ": " + values.get(s) + "\n";
        }
        return returnValue;
    }

}
