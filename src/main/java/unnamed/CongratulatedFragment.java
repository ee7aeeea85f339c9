package unnamed;

/**
 * The "Congratulated" page of an award's wishes: who congratulated the winner.
 */
public class CongratulatedFragment extends CursorFragment {

    @Override
    protected String[] getColumns() {
        return new String[]{"employee_name"};
    }
}
