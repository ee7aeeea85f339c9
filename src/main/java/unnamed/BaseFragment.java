package unnamed;

import androidx.appcompat.widget.AppCompatButton;
import androidx.fragment.app.Fragment;

import com.application.ui.activity.BaseActivity;

/**
 * The base of the app's tab fragments: the button styling of their host screen.
 */
public class BaseFragment extends Fragment {

    /** Gives the button the app's button colours, as BaseActivity does for its screens. */
    public void applyButtonTheme(AppCompatButton button) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).applyButtonTheme(button);
        }
    }
}
