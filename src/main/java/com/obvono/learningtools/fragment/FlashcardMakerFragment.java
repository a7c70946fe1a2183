/*
 * Lists the current user's flashcard stacks in a grid and lets the user create, rename, delete,
 * practice or edit them. On resume it either starts a sync or asks the presenter to load the
 * stacks, and stacks given to setStacks are shown through showStacks. A grid tap stores the tapped
 * stack in selectedFlashcard and opens a popup whose choice goes through handleMenuAction, so
 * later dialogs and navigation act on that stored stack. Create and rename check names against the
 * stacks in the adapter before calling the presenter. Stack changes, deletions and sync completion
 * reload the list.
 */
package com.obvono.learningtools.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.common.control.EditTextClear;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.VTActivity;
import com.obvono.learningtools.adapter.FlashCardMakerAdapter;

import java.util.List;

import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.BaseFlashcardStackFragment;
import unnamed.Flashcard;
import unnamed.FlashcardUtils;
import unnamed.Log2;
import unnamed.Navigator;
import unnamed.Session;
import unnamed.SpanFormatter;
import unnamed.StackCreationListener;
import unnamed.SyncRequest;

public class FlashcardMakerFragment extends BaseFlashcardStackFragment {

    public Unbinder unbinder;

    public GridView gridView;

    public View emptyView;

    public FlashCardMakerAdapter adapter;

    /**
     * A single request object is used on every resume and is prepared again with the current user
     * before each sync decision.
     */
    public final SyncRequest syncRequest = new SyncRequest();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_flashcard_maker, container, false);
        unbinder = ButterKnife.bind(this, v);

        init();

        emptyView.setVisibility(View.GONE);
        gridView.setEmptyView(emptyView);
        // A tap opens the stack menu for that row's position.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                showStackMenu(view, position);
            }
        });

        setHasOptionsMenu(true);
        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();
        super.onDestroyView();
    }

    /**
     * Opens the given stack in the flashcard editor; unlike openStackEditor, it does not use
     * selectedFlashcard.
     */
    @Override
    public void editStack(Flashcard stack) {
        openStack(stack, Navigator.Destination.FlashcardEdit);
    }

    /**
     * Each call replaces the grid contents, because showStacks builds a new adapter every time.
     */
    @Override
    public void setStacks(List<Flashcard> stacks) {
        showStacks(stacks);
    }

    @Override
    public void showProgress(int resourceId) {
        showProgressDialog(resourceId);
    }

    /**
     * After the base class handles the change, the whole list is reloaded for the current user so
     * the grid reflects it.
     */
    @Override
    public void onStackChanged(Flashcard stack) {
        super.onStackChanged(stack);
        presenter.loadStacks(Session.getCurrentUser());
    }

    @Override
    public void onSyncComplete() {
        // Once a sync completes, stacks are loaded the same way as on the no-sync path in
        // onResume.
        Log2.debug("onUserFlashcardSyncComplete");
        showProgressDialog(R.string.progress_loading);
        presenter.loadStacks(Session.getCurrentUser());
    }

    @Override
    public void onStackDeleted(long problemId) {
        super.onStackDeleted(problemId);
        presenter.loadStacks(Session.getCurrentUser());
    }

    @Override
    public void onResume() {
        super.onResume();

        // Without a current user nothing is synced or loaded, and the grid keeps whatever it last
        // showed.
        if(Session.getCurrentUser() != null){
            // The code syncs when the application forces it every time or when the sync manager
            // reports a sync is required for the 3600L argument; otherwise it loads stacks
            // directly. The sync branch requests no load here, and onSyncComplete requests one.
            syncManager.prepare(syncRequest, Session.getCurrentUser());

            //check for sync - if not, load data
            if(LearningToolsApplication.isSyncUserFlashcardsAlways() || syncManager.isSyncRequired(3600L)) {
                // Sync required
                Log2.debug("Sync required...");
                showProgressDialog(R.string.progress_loading_flashcards);
                syncManager.sync();
            } else {
                // No sync required
                Log2.debug("No sync required.  Load data...");
                showProgressDialog(R.string.progress_loading);
                presenter.loadStacks(Session.getCurrentUser());
            }
        }
    }

    /**
     * Runs two independent checks: a StackCreationListener host is notified first, then a
     * VTActivity host shows the create prompt once online. A host that is both gets both, and a
     * host that is neither gets nothing.
     */
    public void createStackClick() {
        if (getActivity() instanceof StackCreationListener) {
            ((StackCreationListener)getActivity()).onCreateStackClicked();
        }

        if (getActivity() instanceof VTActivity) {
            ((VTActivity) getActivity()).runWhenOnline(new Runnable() {
                @Override
                public void run() {
                    promptCreateStack();
                }
            });
        }
    }

    public final void promptCreateStack() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.title_stack_create));

        final EditTextClear input = new EditTextClear(getContext());
        input.setHint(getString(R.string.hint_stack_name));
        input.setSingleLine();
        builder.setView(input);

        builder.setPositiveButton(getString(R.string.button_flash_create_stack), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is passed on untrimmed, and only SpanFormatter.isBlank decides whether
                // it is rejected. A rejection shows an alert and tracks an Add event with the
                // error message.
                String name = input.getEditableText().toString();
                if (SpanFormatter.isBlank(name)) {
                    AlertHelper.showAlert(getActivity(), getString(R.string.title_stack_create), getString(R.string.message_no_name));
                    AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
                    event.setCategory(AnalyticsEvent.EventCategory.FlashcardStack);
                    event.setAction(AnalyticsEvent.EventAction.Add);
                    event.setErrorMessage(getString(R.string.message_no_name));
                    analyticsTracker.track(event.build());
                } else {
                    Log2.debug("They want to creating stack %s", name);
                    validateAndCreateStack( name);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
                event.setCategory(AnalyticsEvent.EventCategory.FlashcardStack);
                event.setAction(AnalyticsEvent.EventAction.Add);
                event.setResult(AnalyticsEvent.EventResult.Cancelled);
                analyticsTracker.track(event.build());
                dialog.cancel();
            }
        });
        final Dialog createStack = builder.create();
        // The window exists only after create, and the mode is set before show so the keyboard
        // opens with the dialog.
        createStack.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        createStack.show();
    }

    /**
     * Rejects a name that equals the name of any stack in the adapter, ignoring case; for example,
     * "biology" is rejected when "Biology" exists. Only the first match alerts and is tracked.
     * While adapter is null, no stacks have been shown yet and every name goes to the presenter.
     */
    public final void validateAndCreateStack(String name) {
        boolean create = true;

        if (adapter != null) {
            for (int ii = 0; ii < adapter.getCount(); ii++) {
                if (name.equalsIgnoreCase(adapter.getItem(ii).getName())) {
                    create = false;
                    AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
                    event.setCategory(AnalyticsEvent.EventCategory.FlashcardStack);
                    event.setAction(AnalyticsEvent.EventAction.Add);
                    event.setErrorMessage(getString(R.string.message_duplicate_Name, name));
                    analyticsTracker.track(event.build());
                    AlertHelper.showAlert(getActivity(), getString(R.string.title_stack_create), getString(R.string.message_duplicate_Name, name));
                    break;
                }
            }
        }

        if (create) {
            // The progress dialog is shown before the presenter call and is not hidden in this
            // class.
            showProgressDialog(R.string.progress_creating_stack);
            presenter.createStack(name);
        }
    }

    /**
     * Makes the empty view visible before setting the adapter, and the grid then shows either rows
     * or the empty view depending on whether the adapter is empty. Stacks that arrive without a
     * context or grid are not shown, and the old adapter stays.
     */
    public final void showStacks(final List<Flashcard> stacks) {

        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
        }

        Context context = getContext();
        if (context != null && gridView != null) {
            adapter = new FlashCardMakerAdapter(context, R.layout.row_flashcard_make, stacks);
            gridView.setAdapter(adapter);
        }
    }

    /**
     * Every item has group and id Menu.NONE, so the order value from 100 to 103 is the only thing
     * that tells them apart, and it also fixes their display order. selectedFlashcard is set
     * before the popup shows, and every action reads it.
     */
    public final void showStackMenu(final View view, int position) {
        selectedFlashcard = adapter.getItem(position);

        PopupMenu popup = new PopupMenu(getContext(), view);
        popup.getMenu().add(Menu.NONE, Menu.NONE, 100, R.string.button_flash_practice);
        popup.getMenu().add(Menu.NONE, Menu.NONE, 101, R.string.button_flash_edit_flashcards);
        popup.getMenu().add(Menu.NONE, Menu.NONE, 102, R.string.button_flash_rename_stack);
        popup.getMenu().add(Menu.NONE, Menu.NONE, 103, R.string.button_flash_delete_stack);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                FlashcardMakerFragment.this.handleMenuAction(item.getOrder());
                return true;
            }
        });

        popup.show();
    }

    /**
     * Example: the rename item yields order 102, which shows the rename dialog only when the host
     * is a VTActivity and once it is online. Practice and edit run at once, and any order outside
     * 100 to 103 does nothing.
     */
    public final void handleMenuAction(int option) {
        switch (option) {
            case 100:
                startPractice();
                break;
            case 101:
                openStackEditor();
                break;
            case 102:
                if (getActivity() instanceof VTActivity) {
                    ((VTActivity) getActivity()).runWhenOnline(new Runnable() {
                        @Override
                        public void run() {
                            showRenameStackDialog();
                        }
                    });
                }
                break;
            case 103:
                if (getActivity() instanceof VTActivity) {
                    ((VTActivity) getActivity()).runWhenOnline(new Runnable() {
                        @Override
                        public void run() {
                            showDeleteStackDialog();
                        }
                    });
                }
                break;
        }
    }

    public void showDeleteStackDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.title_stack_delete));
        // The dialog is not cancelable, so it closes only through its two buttons.
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
                event.setCategory(AnalyticsEvent.EventCategory.FlashcardStack);
                event.setAction(AnalyticsEvent.EventAction.Delete);
                event.setResult(AnalyticsEvent.EventResult.Cancelled);
                analyticsTracker.track(event.build());
                dialog.cancel();
            }
        });

        builder.setPositiveButton(getString(R.string.button_flash_delete_stack), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Log2.debug("Deleting stack %s", selectedFlashcard.getName());
                showProgressDialog(R.string.progress_removing_stack);
                // Deletes the stack chosen in the menu, identified by its id.
                presenter.deleteStack(selectedFlashcard.getId());
                dialog.cancel();
            }
        });

        // The message goes in a custom view set on the built dialog, and it names the stack being
        // deleted.
        AlertDialog dialog = builder.create();

        //styling the message
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
        TextView text = view.findViewById(R.id.wrap_text);
        text.setText(getString(R.string.message_delete_stack, selectedFlashcard.getName()));
        dialog.setView(view);

        dialog.show();
    }

    public void showRenameStackDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.title_stack_rename));

        final EditTextClear input = new EditTextClear(getContext());
        input.setSingleLine();
        input.setHint(getString(R.string.hint_stack_name));
        input.setText(selectedFlashcard.getName());
        builder.setView(input);
        // Puts the cursor after the current name.
        input.setSelection(selectedFlashcard.getName().length());

        builder.setPositiveButton(getString(R.string.button_flash_rename_stack), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unlike creation, the new name is trimmed before the blank check and before the
                // duplicate check.
                String name = input.getEditableText().toString().trim();
                if (SpanFormatter.isBlank(name)) {

                    AlertHelper.showAlert(getActivity(), getString(R.string.title_stack_rename), getString(R.string.message_no_name));
                    AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
                    event.setCategory(AnalyticsEvent.EventCategory.FlashcardStack);
                    event.setAction(AnalyticsEvent.EventAction.Rename);
                    event.setErrorMessage(getString(R.string.message_no_name));
                    analyticsTracker.track(event.build());

                } else {
                    Log2.debug("They are renaming to %s", name);
                    renameStack(selectedFlashcard.getId(), name);
                }
            }
        });
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
                event.setCategory(AnalyticsEvent.EventCategory.FlashcardStack);
                event.setAction(AnalyticsEvent.EventAction.Rename);
                event.setResult(AnalyticsEvent.EventResult.Cancelled);
                analyticsTracker.track(event.build());
                dialog.cancel();
            }
        });
        final Dialog renameStackDialog = builder.create();
        renameStackDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
        renameStackDialog.show();
    }


    /**
     * Skips the stack being renamed when looking for duplicates, so changing only the case of its
     * own name, such as "bio" to "Bio", is allowed. A name that matches another stack's name,
     * ignoring case, blocks the rename with an alert and a cancelled Rename event.
     */
    public void renameStack(long problemId, String name) {
        boolean valid = true;

        if (adapter != null) {
            for (int ii = 0; ii < adapter.getCount(); ii++) {
                if (problemId != adapter.getItem(ii).getId() && name.equalsIgnoreCase(adapter.getItem(ii).getName())) {
                    valid = false;
                    AlertHelper.showAlert(getActivity(), getString(R.string.title_stack_create), getString(R.string.message_duplicate_Name, name));
                    AnalyticsEvent.Builder event = new AnalyticsEvent.Builder();
                    event.setCategory(AnalyticsEvent.EventCategory.FlashcardStack);
                    event.setAction(AnalyticsEvent.EventAction.Rename);
                    event.setResult(AnalyticsEvent.EventResult.Cancelled);
                    analyticsTracker.track(event.build());
                    break;
                }
            }
        }

        if (valid) {
            showProgressDialog(R.string.progress_renaming_stack);
            presenter.renameStack(problemId, name);
        }
    }

    /**
     * A stack with no cards opens the no-questions dialog instead of practice. Otherwise practice
     * opens with the stack's id and name, but only when the host is a Navigator.
     */
    public void startPractice() {
        List<?> cards = FlashcardUtils.getCards(selectedFlashcard);

        if (cards.size() == 0) {
            showNoQuestionsDialog();
        } else {
            if (getActivity() instanceof Navigator) {
                Bundle bundle = new Bundle();
                bundle.putString("problemName", selectedFlashcard.getName());
                bundle.putLong("problemId", selectedFlashcard.getId());

                Navigator navigator = (Navigator) getActivity();
                navigator.navigateTo(Navigator.Destination.FlashcardPractice, bundle);
            }
        }
    }

    public final void showNoQuestionsDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(getString(R.string.title_activity_stack));
        builder.setCancelable(false);

        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        // This button closes the dialog and then opens the editor for the same selected stack.
        builder.setPositiveButton(getString(R.string.button_flash_edit_flashcards), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                openStackEditor();
            }
        });

        AlertDialog dialog = builder.create();
        //styling the message
        View view = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
        TextView text = view.findViewById(R.id.wrap_text);
        text.setText(getString(R.string.message_no_questions));
        dialog.setView(view);
        dialog.show();
    }

    /**
     * Uses the same bundle keys as openStack, with values read from selectedFlashcard; nothing
     * happens unless the host implements Navigator.
     */
    public void openStackEditor() {
        if (getActivity() instanceof Navigator) {
            Bundle bundle = new Bundle();
            bundle.putString("problemName", selectedFlashcard.getName());
            bundle.putLong("problemId", selectedFlashcard.getId());

            Navigator navigator = (Navigator) getActivity();
            navigator.navigateTo(Navigator.Destination.FlashcardEdit, bundle);
        }
    }

    /**
     * Called from editStack with the edit destination; the destination decides which screen
     * receives the stack's id and name.
     */
    public final void openStack(Flashcard stack, Navigator.Destination destination) {
        if (getActivity() instanceof Navigator) {
            Bundle bundle = new Bundle();
            bundle.putLong("problemId", stack.getId());
            bundle.putString("problemName", stack.getName());

            Navigator navigator = (Navigator) getActivity();
            navigator.navigateTo(destination, bundle);
        }
    }
}
