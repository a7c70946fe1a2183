package unnamed;

import android.graphics.Point;

/**
 * The onboarding screen as its fragments see it: moving between welcome, sign-in and register.
 */
public interface OnboardingHost {
    void openWelcome();

    void openSignIn();

    void openRegister();

    /** Size of the fragments' container, 0x0 before layout. */
    Point getContainerSize();
}
