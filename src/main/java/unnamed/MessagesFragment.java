package unnamed;

/**
 * The "Messages" page of an award's wishes: who wrote to the winner, and what.
 */
public class MessagesFragment extends CursorFragment {

    @Override
    protected String[] getColumns() {
        return new String[]{"employee_name", "action_value"};
    }
}
