/*
 * Edits one stack of the user's flashcards, whose id and name come as intent extras. The activity
 * registers with the injected FlashcardService, asks it to load the stack, and redraws the list
 * each time the service reports the stack. Edits and removals go to the service with a progress
 * dialog. That dialog closes on the next change report or error.
 */
package com.obvono.learningtools.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.obvono.learningtools.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

import unnamed.AlertHelper;
import unnamed.AnalyticsEvent;
import unnamed.Card;
import unnamed.CardPart;
import unnamed.Flashcard;
import unnamed.FlashcardService;
import unnamed.FlashcardUtils;
import unnamed.Session;

/**
 * The editor of one of the user's stacks (extras problemId, problemName): lists each card's front
 * and back; tapping a card changes or removes it, the button adds one. Each change is saved to the
 * server through FlashcardService.
 */
public class FlashcardEditActivity extends VTActivity implements FlashcardService.FlashcardListener {
    @Inject
    public FlashcardService flashcardService;
    public Flashcard stack;
    public ListView cardList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, because VTActivity's onCreate reports this category as the
        // screen view.
        setAnalyticsScreen(AnalyticsEvent.EventCategory.FlashcardStack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flashcard_edit);
        // Injected before flashcardService is first used below.
        getAppComponent().inject(this);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setPageTitle(getIntent().getStringExtra("problemName"));
        setTitleImage("flashcard_maker.svg");

        cardList = findViewById(R.id.card_list);
        cardList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows are built in the order of getCards(stack), so the position indexes that
                // same list. The list has no rows until a stack has been reported.
                editCard(FlashcardUtils.getCards(stack).get(position));
            }
        });
        findViewById(R.id.add_card).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editCard(new Card());
            }
        });
        // Registered before the load starts, so the result of loadFlashcards is heard. A missing
        // problemId is passed as -1.
        flashcardService.addListener(this);
        flashcardService.loadFlashcards(Session.getCurrentUser(), getIntent().getLongExtra("problemId", -1));
    }

    @Override
    public void onDestroy() {
        // Unregistered so the service stops calling back into a destroyed screen.
        flashcardService.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onFlashcardsLoaded(List<Flashcard> stacks) {
        // Only the first stack is shown. An empty result leaves the screen as it was.
        if (!stacks.isEmpty()) onFlashcardChanged(stacks.get(0));
    }

    /** Lists the stack's cards, each as its front over its back. */
    @Override
    public void onFlashcardChanged(Flashcard changed) {
        // Also closes the progress dialog opened by a save or a removal. The adapter is replaced
        // on every report, so the list always matches the latest stack.
        dismissProgressDialog();
        stack = changed;
        List<String> rows = new ArrayList<>();
        for (Card card : FlashcardUtils.getCards(stack)) rows.add(card.getQuestion() + "\n" + card.getAnswer());
        cardList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onError(String message) {
        dismissProgressDialog();
        AlertHelper.showAlert(this, getString(R.string.title_activity_stack), message);
    }

    @Override
    public void onUnauthorized() {
        // An unauthorized reply is shown as an ordinary error with a fixed message, so the
        // progress dialog closes there too.
        onError(getString(R.string.error_unauthorized));
    }

    /** Asks for the card's front and back; a card that is saved already can also be removed. */
    public void editCard(final Card card) {
        final EditText front = new EditText(this);
        final EditText back = new EditText(this);
        front.setHint(R.string.hint_card_front);
        back.setHint(R.string.hint_card_back);
        front.setText(card.getQuestion());
        back.setText(card.getAnswer());
        LinearLayout fields = new LinearLayout(this);
        fields.setOrientation(LinearLayout.VERTICAL);
        fields.addView(front);
        fields.addView(back);
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(R.string.title_card_edit).setView(fields)
                .setNegativeButton(R.string.button_cancel, null)
                .setPositiveButton(R.string.button_save_card, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The back side becomes the card's only answer, marked correct; any
                        // earlier answers are replaced.
                        CardPart answer = new CardPart();
                        answer.setText(back.getText().toString());
                        answer.setCorrect(true);
                        card.setQuestion(front.getText().toString());
                        card.setAnswers(Collections.singletonList(answer));
                        // The dialog stays until the service reports the changed stack or an
                        // error.
                        showProgress(R.string.progress_saving_card);
                        flashcardService.saveCard(stack.getId(), card);
                    }
                });
        // Only a card with a positive id gets the remove button, so the add button's new card
        // offers save and cancel only.
        if (card.getId() > 0) {
            builder.setNeutralButton(R.string.button_remove_card, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    showProgress(R.string.progress_saving_card);
                    flashcardService.removeCard(stack.getId(), card.getId());
                }
            });
        }
        builder.show();
    }
}
