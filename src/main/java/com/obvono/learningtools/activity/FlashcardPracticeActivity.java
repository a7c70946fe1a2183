/*
 * Runs a flashcard practice screen: it loads the cards of one problem through the injected
 * flashcardService, keeps them in a list, and shows one card at a time in a ViewFlipper with a
 * question side and an answer side. Loaded cards arrive in serviceCallback, which builds
 * originalCards, shuffledCards and currentCards and then calls showCurrentCard, the one method
 * that writes card content into the views. Taps flip the card; buttons and swipes move
 * currentIndex and play a slide animation; a shake or the menu turns shuffling on or off. Optional
 * text-to-speech reads the visible side after each change, and the speech setting is kept in
 * shared preferences. Index, side, shuffle flag and shuffled card ids are saved across recreation,
 * and the load callback reads them back, so they must be set before the load result arrives.
 */
package com.obvono.learningtools.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import unnamed.AnalyticsEvent;
import unnamed.AppComponent;
import unnamed.AppComponentProvider;
import unnamed.ActivityModule;
import unnamed.AlertHelper;
import unnamed.BitmapUtils;
import unnamed.Card;
import unnamed.CardFlipper;
import unnamed.CardImage;
import unnamed.CardPart;
import unnamed.ImageLoader;
import unnamed.Flashcard;
import unnamed.FlashcardService;
import unnamed.FlashcardUtils;
import unnamed.Log2;
import unnamed.Session;
import unnamed.ShakeDetector;

public class FlashcardPracticeActivity extends SwipeActivity implements AppComponentProvider {
  /**
   * Created and injected in onCreate and handed out by getAppComponent; it is null until then.
   */
  public AppComponent activityComponent;

  @Inject
  public FlashcardService flashcardService;
  @Inject
  public ImageLoader imageLoader;
  /**
   * The same instance is added in registerCallbacks and removed in onDestroy, so the field must
   * not be replaced between the two calls.
   */
  public FlashcardService.FlashcardListener serviceCallback;

  /**
   * Width in pixels of the display, used as the slide distance in animateSlide;
   * onConfigurationChanged refreshes it so slides still clear the screen after rotation.
   */
  public int screenWidth;
  public Drawable loadingDrawable;
  /**
   * Stays true until the first card set has been shown, so only a fresh start speaks the first
   * card from the load callback; onRestoreInstanceState clears it so a rotation does not trigger
   * that speech.
   */
  public boolean firstLoadPending = true;
  /**
   * Set for 500 ms by lockInput after each swipe; this is longer than the 250 ms tap delay in
   * onCardClicked, so the tap that starts a swipe does not also flip the card.
   */
  public boolean inputLocked = false;
  /**
   * Only chooses the analytics value (swipe or button) in onPrevClicked and onNextClicked, which
   * both reset it afterwards.
   */
  public boolean swipeInProgress = false;

  /**
   * Cards in loaded order. shuffledCards holds the same Card objects in shuffled order, and
   * currentCards always points at one of these two lists rather than a copy; currentIndex indexes
   * currentCards.
   */
  public List<Card> originalCards;
  public List<Card> shuffledCards;
  public List<Card> currentCards;
  public int currentIndex = 0;
  /**
   * Must match the child the ViewFlipper is showing; each place that moves the flipper without
   * CardFlipper also sets this flag.
   */
  public boolean showingQuestion = true;
  public boolean speechEnabled = false;
  public boolean shuffled = false;
  /**
   * Card ids in shuffled order, taken from saved state; the load callback uses it once to rebuild
   * shuffledCards and then sets it to null.
   */
  public long[] shuffleOrder;
  public TextToSpeech tts;
  public SensorManager sensorManager;
  public Sensor accelerometer;
  public ShakeDetector shakeDetector;

  public SvgImageView nextImage;
  public SvgImageView prevImage;
  public TextView questionText;
  public ImageView questionImage;
  public TextView answerText;
  public ImageView answerImage;
  public ViewFlipper viewFlipper;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setAnalyticsScreen(AnalyticsEvent.EventCategory.FlashcardPractice);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_flashcard_practice);
    if (Session.getCurrentUser() == null) {
      finish();
    }

    ButterKnife.bind(this);
    if (getSupportActionBar() != null) {
      getSupportActionBar().setDisplayHomeAsUpEnabled(true);
      getSupportActionBar().setHomeButtonEnabled(true);
    }

    // Hardware volume keys now adjust the media stream, the stream that text-to-speech output uses
    // by default.
    setVolumeControlStream(AudioManager.STREAM_MUSIC);
    resetActionBar();
    setTitleImage("flashcard_maker.svg");

    // The component is injected before registerCallbacks because registerCallbacks uses the
    // injected flashcardService.
    activityComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new ActivityModule(this));
    activityComponent.inject(this);

    registerCallbacks();

    // Initialize Text to Speech
    tts = new TextToSpeech(getApplicationContext(),
        new TextToSpeech.OnInitListener() {
          @Override
          public void onInit(int status) {
            // When the engine is ready, the device language is tried first and US English is the
            // fallback. If cards are already loaded and speech is on, the current side is spoken
            // here, because the load callback may have run before the engine was ready.
            if (status == TextToSpeech.SUCCESS) {
              int result = tts.setLanguage(Locale.getDefault());
              if (result != TextToSpeech.LANG_MISSING_DATA &&
                  result != TextToSpeech.LANG_NOT_SUPPORTED) {
                if (originalCards != null && speechEnabled) {
                  tts.speak(showingQuestion ? questionText.getText().toString() :
                      answerText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
                  firstLoadPending = false;
                }
              } else {
                int result2 = tts.setLanguage(Locale.US);
                if (result2 == TextToSpeech.LANG_MISSING_DATA ||
                    result2 == TextToSpeech.LANG_NOT_SUPPORTED) {
                  Log2.info("Locale default and English are not supported languages");
                }
              }
            } else {
              Log2.error("Unable to initialize Text to Speech");
              // A null tts is how every speak site and onPrepareOptionsMenu learn that speech is
              // unavailable, so the menu item is hidden.
              tts = null;
            }
          }
        }
    );
    // Speech runs at three quarters of the normal rate of 1.0.
    tts.setSpeechRate(0.75f);

    sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
    accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    shakeDetector = new ShakeDetector();
    // Each detected shake goes to onShake, which turns shuffling on and deals a new order.
    shakeDetector.setOnShakeListener(new ShakeDetector.OnShakeListener() {
      @Override
      public void onShake(int count) {
        FlashcardPracticeActivity.this.onShake(count);
      }
    });

    SharedPreferences prefs = getSharedPreferences("LAPPUserPrefs", MODE_PRIVATE);
    // The same file and key are written back in onDestroy, so the speech toggle carries over
    // between sessions; the default is off.
    speechEnabled = prefs.getBoolean("TextToSpeech", false);
    viewFlipper.setClickable(true);

    int imageSize = getResources().getDimensionPixelSize(R.dimen.flash_card_practice_image);
    // Placeholder shown in a card image view while its image loads; it is sized to the practice
    // image dimension.
    loadingDrawable = BitmapUtils.getSvgDrawable(this, "loading_text.svg", imageSize);

    updateScreenWidth();
    setPageTitle(getIntent().getStringExtra("problemName"));
    // When the extra is missing, -1 is passed to the service as the problem id.
    long problemId = getIntent().getLongExtra("problemId", -1);
    // The loaded cards are delivered to serviceCallback.
    showProgress(R.string.progress_loading_cards);
    flashcardService.loadFlashcards(Session.getCurrentUser(), problemId);
  }

  /**
   * Builds the listener that receives loaded cards and errors and registers it with
   * flashcardService; flashcardService must be injected before this is called.
   */
  public final void registerCallbacks() {
    serviceCallback = new FlashcardService.FlashcardListener() {
      @Override
      public void onFlashcardsLoaded(List<Flashcard> flashcards) {
        // An empty result is only logged: the card lists stay null, so showCurrentCard and
        // onNextClicked do nothing, and the progress dialog is still dismissed below.
        if (flashcards.isEmpty()) {
          Log2.error("Got an empty list of problems");
        } else {
          // Only the first flashcard set in the result is practised.
          originalCards = FlashcardUtils.getCards(flashcards.get(0));
          currentCards = originalCards;
          shuffledCards = new ArrayList<>();

          // If we are recreating a shuffled set of cards, recreate shuffle order.
          if (shuffleOrder == null) {
            shuffledCards.addAll(currentCards);
          } else {
            // Add cards to shuffled cards collection based on previous shuffle order.
            for (long id : shuffleOrder) {
              for (Card card : originalCards) {
                if (card.getId() == id) {
                  shuffledCards.add(card);
                  break;
                }
              }
            }
            // Set current cards and reset shuffle order.
            currentCards = shuffledCards;
            shuffleOrder = null;
          }

          // View changes are posted with runOnUiThread because this callback is not assumed to run
          // on the main thread.
          runOnUiThread(new Runnable() {
            @Override
            public void run() {
              // If this activity was restored after rotation to display answer,
              // immediately shift view to answer view.
              if (!showingQuestion) {
                viewFlipper.setInAnimation(null);
                viewFlipper.setOutAnimation(null);
                viewFlipper.showNext();
              }

              showCurrentCard();

              // If this is the first time we are loading these cards and auto-TTS is enabled,
              // let's start speaking the first card immediately.
              if (firstLoadPending && speechEnabled && tts != null) {
                // Get the text view that either has question or answer text depending on
                // what side of the card we are on (handles restore after screen rotation).
                TextView textView = showingQuestion ? questionText : answerText;
                tts.speak(textView.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
              }
              firstLoadPending = false;
            }
          });
        }

        dismissProgressDialog();
      }

      @Override
      public void onError(final String errorMessage) {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissProgressDialog();
            Log2.error("flashcardService Error: %s", errorMessage);
            AlertHelper.showAlert(FlashcardPracticeActivity.this,
                getString(R.string.title_activity_stack), errorMessage, true);

          }
        });
      }

      @Override
      public void onUnauthorized() {
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            dismissProgressDialog();
            Log2.error("flashcardService onUnauthorized");
            AlertHelper.showAlert(FlashcardPracticeActivity.this,
                getString(R.string.title_activity_stack), "Unauthorized", true);
          }
        });
      }

      // This screen only reads cards, so the edit notifications below are ignored.
      @Override
      public void onFlashcardAdded(Flashcard set) {
      }

      @Override
      public void onFlashcardSaved(Flashcard set) {
      }

      @Override
      public void onFlashcardRemoved(Flashcard set) {
      }

      @Override
      public void onFlashcardUpdated(Flashcard set) {
      }

      @Override
      public void onImageAdded(Flashcard set, CardImage image) {
      }

      @Override
      public void onImageRemoved(Flashcard set, CardImage image) {
      }

      @Override
      public void onCardMoved(Flashcard set, long itemId, long position) {
      }

      @Override
      public void onFlashcardChanged(Flashcard set) {
      }

      @Override
      public void onOperationFinished(long operationId) {
      }
    };
    flashcardService.addListener(serviceCallback);
  }
  /**
   * Each call posts its own unlock 500 ms later, on a Handler created on the calling thread.
   */
  public final void lockInput() {
    inputLocked = true;
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        inputLocked = false;
      }
    }, 500);
  }

  /**
   * The analytics value names the side being flipped to: "Back" when the question is showing. The
   * flag is toggled before CardFlipper runs; in landscape the card flips bottom to top, otherwise
   * left to right.
   */
  public final void flipCard() {
    AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
    builder.setCategory(AnalyticsEvent.EventCategory.FlashcardPractice);
    builder.setAction(AnalyticsEvent.EventAction.Selected);
    builder.setTarget(AnalyticsEvent.EventTarget.FlipCard);
    builder.addParam(AnalyticsEvent.EventParam.Value, showingQuestion ? "Back" : "Front");
    eventTracker.track(builder.build());
    showingQuestion = !showingQuestion;
    CardFlipper.flip(
        viewFlipper,
        getResources().getConfiguration().orientation ==
            Configuration.ORIENTATION_LANDSCAPE ?
                CardFlipper.FlipDirection.BOTTOM_TOP : CardFlipper.FlipDirection.LEFT_RIGHT,
        getResources().getInteger(R.integer.flip_speed));

    // Card content is refreshed, and the side that is now showing is spoken, 750 ms after the flip
    // starts.
    new Handler().postDelayed(new Runnable() {
      @Override
      public void run() {
        showCurrentCard();

        if (speechEnabled && tts != null) {
          // Get the text view that either has question or answer text depending on
          // what side of the card we are now on.
          TextView textView = showingQuestion ? questionText : answerText;
          tts.speak(textView.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
        }
      }
    }, 750);
  }

  public final void updateScreenWidth() {
    DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
    screenWidth = displayMetrics.widthPixels;
  }

  /**
   * Call this after changing shuffled. When the flag is on, each call shuffles shuffledCards in
   * place, so every call gives a new order; when it is off, the original order returns. In both
   * cases practice restarts at the first card's question. The toast appears even when there are no
   * cards.
   */
  public final void shuffleCards() {
    if (currentCards != null && !currentCards.isEmpty()) {
      if (shuffled) {
        Collections.shuffle(shuffledCards);
        currentCards = shuffledCards;
      } else {
        currentCards = originalCards;
      }

      // If showing answer, automatically toggle back to question.
      if (!showingQuestion) {
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        viewFlipper.showPrevious();
        showingQuestion = true;
      }

      currentIndex = 0;
      showCurrentCard();

      if (speechEnabled && tts != null) {
        // The question of the new first card is spoken after 150 ms; tts is checked again because
        // it can become null during the delay.
        new Handler().postDelayed(new Runnable() {
          @Override
          public void run() {
            // Speak the question of the first card.
            if (tts != null) {
              tts.speak(questionText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            }
          }
        }, 150);
      }
    }

    Toast.makeText(this, R.string.toast_cards_shuffled, Toast.LENGTH_SHORT).show();
  }

  /**
   * Writes the card at currentIndex into both sides. Only the first answer part's text is used.
   * Both image views are hidden first, so a card without images never shows the previous card's
   * picture. It then updates the arrows and the "n of m" subtitle.
   */
  public final void showCurrentCard() {
    if (currentCards == null) {
      return;
    }
    Card card = currentCards.get(currentIndex);
    List<CardPart> cardParts = card.getAnswers();
    String answer = cardParts != null && !cardParts.isEmpty() ? cardParts.get(0).getText() : "";
    questionText.setText(card.getQuestion());
    answerText.setText(answer);
    questionImage.setVisibility(View.GONE);
    answerImage.setVisibility(View.GONE);

    List<CardImage> cardImages = card.getImages();
    if (cardImages != null) {
      for (CardImage cardImage : cardImages) {
        // Side 1 is the question, side 2 the answer.
        if (cardImage.getSide() == 1L) {
          questionImage.setVisibility(View.VISIBLE);
          imageLoader.loadImage(questionImage, cardImage.getUrl(),
              loadingDrawable, new ImageLoader.Callback() {
                @Override
                public void onSuccess(Object object) {
                  // getCurrent returns the drawable actually in use when the loaded drawable has
                  // states.
                  Drawable current = ((Drawable) object).getCurrent();
                  questionImage.setImageDrawable(current);
                }

                @Override
                public void onError(Drawable errorDrawable) {
                  // The view is hidden when the image fails; the error text is shown only on a
                  // side with no text, so existing text is never overwritten.
                  questionImage.setVisibility(View.GONE);
                  // Only show the error if there is no question text.
                  if (TextUtils.isEmpty(questionText.getText())) {
                    questionText.setText(R.string.error_image_load_failed);
                  }
                }
              });
        } else if (cardImage.getSide() == 2L) {
          answerImage.setVisibility(View.VISIBLE);
          imageLoader.loadImage(answerImage, cardImage.getUrl(), loadingDrawable,
              new ImageLoader.Callback() {
                @Override
                public void onSuccess(Object object) {
                  Drawable current = ((Drawable) object).getCurrent();
                  answerImage.setImageDrawable(current);
                }

                @Override
                public void onError(Drawable errorDrawable) {
                  answerImage.setVisibility(View.GONE);
                  // Only show the error if there is no answer text.
                  if (TextUtils.isEmpty(answerText.getText())) {
                    answerText.setText(R.string.error_image_load_failed);
                  }
                }
              });
        }
      }
    }

    // For example, index 0 of 5 cards hides the previous arrow and shows "1" of "5"; with a single
    // card both arrows are hidden.
    prevImage.setVisibility(currentIndex == 0 ? View.GONE : View.VISIBLE);
    nextImage.setVisibility(currentIndex == (currentCards.size() - 1) ? View.GONE : View.VISIBLE);
    setSubtitle(getString(shuffled ? R.string.flash_card_of_card_shuffled : R.string.flash_card_of_card,
        Integer.toString(currentIndex + 1), Integer.toString(currentCards.size())));
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("currentCard", currentIndex);
    outState.putBoolean("showingQuestion", showingQuestion);
    outState.putBoolean("isShuffled", shuffled);

    // Only the card ids are saved, in shuffled order; for example cards with ids 7, 3, 5 are
    // stored as {7, 3, 5}. The load callback rebuilds the order from them, and nothing is stored
    // when not shuffled.
    if (shuffled && shuffledCards != null && !shuffledCards.isEmpty()) {
      long[] order = new long[shuffledCards.size()];
      int index = 0;
      for (Card card : shuffledCards) {
        order[index] = card.getId();
        index++;
      }
      outState.putLongArray("shuffleOrder", order);
    }
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    // Each value falls back to the same default as the field's initializer when its key is
    // missing.
    currentIndex = savedInstanceState.getInt("currentCard", 0);
    showingQuestion = savedInstanceState.getBoolean("showingQuestion", true);
    shuffled = savedInstanceState.getBoolean("isShuffled", false);
    shuffleOrder = savedInstanceState.getLongArray("shuffleOrder");
    firstLoadPending = false;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(R.menu.menu_flashcard_practice, menu);
    return true;
  }

  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    // This runs again after each invalidateOptionsMenu call, so the icons always follow
    // speechEnabled and shuffled.
    MenuItem ttsItem = menu.findItem(R.id.action_speech);
    if (tts == null) {
      // Only show TTS option if TTS is supported otherwise hide it.
      ttsItem.setVisible(false);
    }

    int iconDrawableId = speechEnabled ? R.drawable.ic_action_speak_on : R.drawable.ic_action_speak_off;
    ttsItem.setIcon(iconDrawableId);

    iconDrawableId = shuffled ? R.drawable.ic_action_shuffle : R.drawable.ic_action_shuffle_disabled;
    menu.findItem(R.id.action_shuffle).setIcon(iconDrawableId);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    int id = item.getItemId();
    // Turning speech on reads the visible side at once; turning it off stops any speech in
    // progress.
    if (id == R.id.action_speech) {
      speechEnabled = !speechEnabled;
      AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
      builder.setCategory(AnalyticsEvent.EventCategory.FlashcardPractice);
      builder.setAction(AnalyticsEvent.EventAction.Selected);
      builder.setTarget(AnalyticsEvent.EventTarget.Speech);
      builder.addParam(AnalyticsEvent.EventParam.Value, speechEnabled ? AnalyticsEvent.EventTarget.Enable.getValue() : AnalyticsEvent.EventTarget.Disable.getValue());
      eventTracker.track(builder.build());
      invalidateOptionsMenu();

      if (tts != null) {
        if (speechEnabled) {
          TextView textView = showingQuestion ? questionText : answerText;
          tts.speak(textView.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
        } else {
          tts.stop();
        }
      }
      return true;
    } else if (id == R.id.action_shuffle) {
      // The flag is flipped before shuffleCards runs, because shuffleCards picks the list from it.
      shuffled = !shuffled;
      AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
      builder.setCategory(AnalyticsEvent.EventCategory.FlashcardPractice);
      builder.setAction(AnalyticsEvent.EventAction.Selected);
      builder.setTarget(AnalyticsEvent.EventTarget.Shuffle);
      builder.addParam(AnalyticsEvent.EventParam.Value, shuffled ?
          AnalyticsEvent.EventTarget.Enable.getValue() : AnalyticsEvent.EventTarget.Disable.getValue());
      eventTracker.track(builder.build());
      invalidateOptionsMenu();
      shuffleCards();
    }

    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onResume() {
    super.onResume();
    // The shake listener is registered only when a user is signed in; onPause unregisters it each
    // time, so shakes are ignored while the screen is paused.
    if (Session.getCurrentUser() != null) {
      sensorManager.registerListener(shakeDetector, accelerometer, SensorManager.SENSOR_DELAY_UI);
    }
  }

  @Override
  public void onPause() {
    sensorManager.unregisterListener(shakeDetector);
      super.onPause();
    }

  @Override
  public void onDestroy() {
    // The engine is stopped and shut down before the reference is cleared, so later null checks
    // skip speech.
    if (tts != null) {
      tts.stop();
      tts.shutdown();
      tts = null;
    }

    if (flashcardService != null) {
      flashcardService.removeListener(serviceCallback);
    }

    SharedPreferences.Editor editor =
        getSharedPreferences("LAPPUserPrefs", MODE_PRIVATE).edit();
    editor.putBoolean("TextToSpeech", speechEnabled);
    // apply writes the speech setting in the background without blocking onDestroy.
    editor.apply();

    super.onDestroy();
  }

  /**
   * Moves back one card: at index 0 it only clears swipeInProgress. From the answer side it jumps
   * to the question without animation before the slide, so the new card opens on its question.
   */
  public void onPrevClicked() {
    if (currentIndex > 0) {
      AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
      builder.setCategory(AnalyticsEvent.EventCategory.FlashcardPractice);
      builder.setAction(AnalyticsEvent.EventAction.Selected);
      builder.setTarget(AnalyticsEvent.EventTarget.PreviousCard);
      builder.addParam(AnalyticsEvent.EventParam.Value, swipeInProgress ?
          AnalyticsEvent.EventTarget.SwipeRight.getValue() : AnalyticsEvent.EventTarget.Button.getValue());
      eventTracker.track(builder.build());
      currentIndex--;
      if (!showingQuestion) {
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        viewFlipper.showPrevious();
        showingQuestion = true;
      }
      animateSlide(1);
    }
    swipeInProgress = false;
  }

  public void onNextClicked() {
    // The null check covers taps before the cards have loaded, since currentCards is still null
    // then.
    if (currentCards != null && currentIndex < (currentCards.size() - 1)) {
      AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
      builder.setCategory(AnalyticsEvent.EventCategory.FlashcardPractice);
      builder.setAction(AnalyticsEvent.EventAction.Selected);
      builder.setTarget(AnalyticsEvent.EventTarget.NextCard);
      builder.addParam(AnalyticsEvent.EventParam.Value, swipeInProgress ?
          AnalyticsEvent.EventTarget.SwipeLeft.getValue() : AnalyticsEvent.EventTarget.Button.getValue());
      eventTracker.track(builder.build());

      currentIndex++;
      if (!showingQuestion) {
        viewFlipper.setInAnimation(null);
        viewFlipper.setOutAnimation(null);
        viewFlipper.showPrevious();
        showingQuestion = true;
      }
      animateSlide(-1);
    }
    swipeInProgress = false;
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    updateScreenWidth();
  }

  /**
   * Slides the flipper by offset times screenWidth, for example -1 with a 1080-pixel width moves
   * it to -1080. When it is off screen, showCurrentCard swaps in the new card and a second
   * animator brings it back to 0 with the default duration. Speech in progress is stopped when the
   * slide starts, and the new question is spoken when it returns.
   */
  public final void animateSlide(final int offset) {
    ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(viewFlipper,
        "translationX", offset * screenWidth);
    slideAnimator.addListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationStart(Animator animation) {
        // As we are starting a slide animation, stop playing any TTS that is playing.
        if (speechEnabled && tts != null) {
          tts.stop();
        }
      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator animation) {
        showCurrentCard();

        final ObjectAnimator slideAnimator = ObjectAnimator.ofFloat(viewFlipper,
            "translationX", 0);

        // If speech is enabled then speak the next card when slide animation finishes.
        if (speechEnabled && tts != null) {
          slideAnimator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
              // tts is checked again because onDestroy may null it while the card slides back.
              if (tts != null) {
                tts.speak(questionText.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
              }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
          });
        }

        slideAnimator.start();
      }

      @Override
      public void onAnimationCancel(Animator animation) {
      }
    });
    slideAnimator.setDuration(getResources().getInteger(R.integer.flip_speed));
    slideAnimator.start();
  }

  /**
   * Flips at once, without the delay or the input lock used for taps on the card.
   */
  public void cardFlipClicked() {
    flipCard();
  }

  // Flip after a short delay unless a swipe has locked input.
  public void onCardClicked() {
    Handler handler = new Handler();
    handler.postDelayed(new Runnable() {
      public void run() {
        if (!inputLocked) {
          flipCard();
        }
      }
    }, 250);
  }

  @Override
  public AppComponent getAppComponent() {
    return activityComponent;
  }

  @Override
  public void onSwipeRight(MotionEvent e1, MotionEvent e2) {
    lockInput();
    swipeInProgress = true;
    onPrevClicked();
  }

  @Override
  public void onSwipeLeft(MotionEvent e1, MotionEvent e2) {
    lockInput();
    swipeInProgress = true;
    onNextClicked();
  }

  /**
   * A shake only ever turns shuffling on, never off. Each shake deals a new order and restarts at
   * the first card; the menu is refreshed only when the flag actually changes, and count is only
   * logged.
   */
  public final void onShake(int count) {
    Log2.info("Got shake event with %d count", count);
    if (!shuffled) {
      shuffled = true;
      invalidateOptionsMenu();
    }
    AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
    builder.setCategory(AnalyticsEvent.EventCategory.FlashcardPractice);
    builder.setAction(AnalyticsEvent.EventAction.Selected);
    builder.setTarget(AnalyticsEvent.EventTarget.Shuffle);
    builder.addParam(AnalyticsEvent.EventParam.Value, "Shake");
    eventTracker.track(builder.build());
    shuffleCards();
  }
}
