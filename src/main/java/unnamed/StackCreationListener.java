package unnamed;

/**
 * A host of the stack screen that hears when the user asks to create a stack.
 */
public interface StackCreationListener {
    void onCreateStackClicked();
}
