/*
 * Shows a welcome carousel of text pages, one at a time in a single TextView. Its sign-in and
 * register buttons each log an analytics choice and then hand off to the onboarding host. The
 * swipe callbacks step the page index by one. showPage ignores any index outside the page array,
 * so the carousel stops at both ends instead of wrapping.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvono.learningtools.R;

/**
 * Onboarding: the welcome carousel (a swipe moves between its pages) with the ways in, sign in
 * and register, and the trademark disclaimer.
 */
public class WelcomeFragment extends OnboardingFragment {
    private String[] pages;
    /**
     * Index into pages; it starts at 0 and lives on the fragment, so a recreated view shows the
     * page last reached.
     */
    private int page;
    private TextView pageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        pages = getResources().getStringArray(R.array.welcome_pages);
        pageText = view.findViewById(R.id.welcome_text);
        pageText.setText(pages[page]);
        ((TextView) view.findViewById(R.id.trademark_disclaimer)).setText(getAuthenticatorActivity().getTrademarkDisclaimer());
        view.findViewById(R.id.button_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().logEventWithChoice(OnboardingAnalytics.Page.Welcome, OnboardingAnalytics.Action.Selected,
                        OnboardingAnalytics.Choice.SignIn);
                getOnboardingHost().openSignIn();
            }
        });
        view.findViewById(R.id.button_register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getAnalytics().logEventWithChoice(OnboardingAnalytics.Page.Welcome, OnboardingAnalytics.Action.Selected,
                        OnboardingAnalytics.Choice.Register);
                getOnboardingHost().openRegister();
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Logs a view each time the fragment resumes, not only when it is first created.
        getAnalytics().logEvent(OnboardingAnalytics.Page.Welcome, OnboardingAnalytics.Action.View);
    }

    /** Next page. */
    public void swipedLeft(MotionEvent e1, MotionEvent e2) {
        showPage(page + 1);
    }

    /** Previous page. */
    public void swipedRight(MotionEvent e1, MotionEvent e2) {
        showPage(page - 1);
    }

    private void showPage(int index) {
        // pageText is null before onCreateView, so an early swipe does nothing. With three pages,
        // a left swipe on page 2 asks for index 3 and is dropped.
        if (pageText == null || index < 0 || index >= pages.length) return;
        page = index;
        pageText.setText(pages[page]);
    }
}
