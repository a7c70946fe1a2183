package com.obvono.learningtools.fragment;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.R;
import com.obvono.learningtools.activity.ImageOverlayActivity;
import com.obvono.learningtools.activity.RequestTutorActivity;
import com.obvono.learningtools.datamodel.ExpandImageInfo;

import java.util.List;

import javax.inject.Inject;

import unnamed.ActivityModule;
import unnamed.AnalyticsEvent;
import unnamed.BaseFragment;
import unnamed.Education;
import unnamed.ImageLoader;
import unnamed.Navigator;
import unnamed.ResultListener;
import unnamed.Score;
import unnamed.Session;
import unnamed.Subject;
import unnamed.Tutor;
import unnamed.TutorUtils;
import unnamed.TutoringCaller;

/**
 * Shows LearningToolsApplication.currentTutor, with an "about" section that can be collapsed and
 * expanded.
 */
public class TutorDetailsFragment extends BaseFragment {
    public TextView nameText;
    public TextView aboutText;
    public TextView hobbiesText;
    public TextView scoresText;
    public TextView educationText;
    public TextView subjectText;
    public ImageView tutorImage;
    public Button requestButton;
    public SvgImageView expandArrow;
    public ScrollView scrollView;

    // injected by the activity component
    @Inject public ImageLoader imageLoader;

    public Unbinder unbinder;

    public boolean expanded;
    public boolean expandable;
    /**
     * Replaced from resources in onCreateView. It must be set before measureExtraLines runs.
     */
    public int minLineCount = 4;
    public long subjectId;
    public String imageUrl;

    /**
     * The rotation currently applied to {@link #expandArrow}.
     * Will either be 0 or 180 (only two valid orientations)
     */
    public int rotationDegrees = 0;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, final Bundle savedInstanceState ) {
        super.onCreateView( inflater, container, savedInstanceState );

        final View v = inflater.inflate( R.layout.fragment_tutor_details, container, false );

        unbinder = ButterKnife.bind( this, v );

        LearningToolsApplication
                .getInstance()
                .getAppComponent()
                .plus( new ActivityModule( getActivity() ) )
                .inject( this );

        // Returns after binding and injection, so unbinder is already set even though no view is
        // shown.
        if ( Session.getCurrentUser() == null ) {
            return null;
        }

        // tint the media logo with the alternate title color
        ImageView logo = v.findViewById( R.id.media_logo );

        if ( logo != null ) {
            logo.setColorFilter( ContextCompat.getColor( getContext(), R.color.TutorAlternateTitleText ), PorterDuff.Mode.MULTIPLY );
        }

        minLineCount = getContext().getResources().getInteger( R.integer.tutor_min_line_count );

        // app options
        Bundle b = getArguments();

        if ( b != null ) {
            // Defaults to 0 when the argument is absent.
            subjectId = b.getLong( "subjectId", 0 );
        }

        // Matches onRequestClicked: anonymous users call instead of sending a request.
        if ( !Session.isLoggedIn() ) {
            requestButton.setText( R.string.button_tutor_call );
        }

        // initialize the tutor details so that it comes up populated as soon as possible
        Tutor tutor = LearningToolsApplication.currentTutor;

        if ( tutor != null ) {
            populateTutor( tutor );
        }

        // hide the expand arrow if the about text cannot be expanded; the text is measured once it
        // is laid out, at its width
        aboutText.post( new Runnable() {
            @Override
            public void run() {
                if ( aboutText == null ) {
                    return;
                }

                expandable = measureExtraLines( aboutText ) != 0;

                if ( !expandable ) {
                    expandArrow.setVisibility( View.GONE );
                }

                // This must follow the expandable check. It toggles expanded from false to true and
                // also sends an Expand analytics event.
                if ( savedInstanceState != null && savedInstanceState.getBoolean( "expanded", false ) ) {
                    // perform expand of about section based on last interaction with the view
                    onExpandClicked();
                }
            }
        } );

        // set fonts for the image icons
        Typeface fontFamily = Typeface.createFromAsset( getActivity().getAssets(), "fonts/fontawesome-webfont.ttf" );
        TextView tv = v.findViewById( R.id.education_icon );

        // Only the education icon is checked. The other three icons are assumed present whenever
        // it is.
        if ( tv != null ) {
            tv.setTypeface( fontFamily );

            tv = v.findViewById( R.id.score_icon );
            tv.setTypeface( fontFamily );

            tv = v.findViewById( R.id.hobbies_icon );
            tv.setTypeface( fontFamily );

            tv = v.findViewById( R.id.subjects_icon );
            tv.setTypeface( fontFamily );
        }

        return v;
    }

    @Override
    public void onDestroyView() {
        unbinder.unbind();

        super.onDestroyView();
    }

    /**
     * We want to keep track of the expanded state of the tutor details
     */
    @Override
    public void onSaveInstanceState( Bundle outState ) {
        super.onSaveInstanceState( outState );

        // Read back in onCreateView to re-expand the about section.
        outState.putBoolean( "expanded", expanded );
    }

    /**
     * Populates the view from the current tutor and scrolls back to the top.
     */
    public void restoreTutor( Bundle savedInstanceState ) {
        Tutor tutor = LearningToolsApplication.currentTutor;

        if ( tutor != null ) {
            populateTutor( tutor );

            new Handler().postDelayed( new Runnable() {
                @Override
                public void run() {
                    ScrollView scrollView = TutorDetailsFragment.this.scrollView;

                    if ( scrollView != null ) {
                        scrollView.smoothScrollTo( 0, 0 );
                    }
                }
            }, 250 /* ms */ );
        }
    }

    /**
     * Each list is built with a trailing separator that setTextOrDefault strips. Scores and
     * subjects end in "\n" (offset 1); education ends in "\n\n" (offset 2).
     */
    public final void populateTutor( Tutor tutor ) {
        // tutor details
        imageUrl = tutor.getImageUrl();

        int radius = getResources().getInteger( R.integer.round_image_radius );
        int margin = getResources().getInteger( R.integer.round_image_margin );

        // use URL of tutor's image or default image on error
        imageLoader.loadRoundedImage(
                tutorImage,
                imageUrl,
                R.drawable.missing_tutor,
                radius,
                margin
        );

        nameText.setText( tutor.getName() );
        aboutText.setText( tutor.getAbout() );
        hobbiesText.setText( tutor.getHobbies() );

        // generate a list of scores
        StringBuilder sb = new StringBuilder();

        for ( Score score : tutor.getScores() ) {
            // The int cast truncates fractional scores, so 33.9 is shown as 33.
            sb.append( score.getName() ).append( ": " ).append( ( int )score.getValue() ).append( '\n' );
        }

        setTextOrDefault( scoresText, sb, 1 );

        // generate a list of educational backgrounds
        sb = new StringBuilder();

        for ( Education education : tutor.getEducation() ) {
            sb.append( education.getSchool() ).append( " - " ).append( education.getDegree() ).append( ", " ).append( education.getYear() ).append( "\n\n" );
        }

        setTextOrDefault( educationText, sb, 2 );

        // use the tutor's name as the title in the Activity
        if ( getActivity() instanceof ResultListener ) {
            ResultListener host = ( ResultListener )getActivity();
            host.onResult( 2, tutor.getName() );
        }

        // generate a list of subjects
        List<Subject> subjects = TutorUtils.getSubjects( tutor );
        sb = new StringBuilder();

        for ( Subject subject : subjects ) {
            sb.append( subject.getName() ).append( '\n' );
        }

        setTextOrDefault( subjectText, sb, 1 );
    }

    /**
     * Sends the thumbnail's on-screen bounds and the expanded size to the overlay.
     */
    public void onTutorImageClicked() {
        AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
        builder.setCategory( AnalyticsEvent.EventCategory.TutorProfile );
        builder.setAction( AnalyticsEvent.EventAction.Selected );
        builder.setTarget( AnalyticsEvent.EventTarget.Zoom );
        analyticsTracker.track( builder.build() );

        Intent intent = new Intent( getContext(), ImageOverlayActivity.class );
        // The flag and overridePendingTransition(0, 0) together suppress both transition
        // animations.
        intent.setFlags( Intent.FLAG_ACTIVITY_NO_ANIMATION );

        // create the datatype that will send the tutor image's properties to the overlay activity
        ExpandImageInfo imageInfo = new ExpandImageInfo();

        int[] location = new int[2];
        tutorImage.getLocationOnScreen( location );

        imageInfo.startX = location[0];
        imageInfo.startY = location[1];
        imageInfo.startWidth = tutorImage.getWidth();
        imageInfo.startHeight = tutorImage.getHeight();
        imageInfo.expandedHeight = getContext().getResources().getDimensionPixelSize( R.dimen.tutor_image_height_expanded );
        imageInfo.expandedWidth = getContext().getResources().getDimensionPixelOffset( R.dimen.tutor_image_width_expanded );
        imageInfo.imageUrl = imageUrl;

        intent.putExtra( "imageInfo", imageInfo );

        // open the tutor image in the overlay activity
        getActivity().startActivity( intent );
        getActivity().overridePendingTransition( 0, 0 );
    }

    /**
     * Toggles the about section. The arrow always turns +180 from its current angle. From 180 it
     * animates to 360, which is then stored as 0, so rotationDegrees stays 0 or 180.
     */
    public void onExpandClicked() {
        if ( !expandable ) {
            return;
        }

        expanded = !expanded;

        // rotate up or down arrow based on state
        ObjectAnimator animator = ObjectAnimator.ofFloat( expandArrow, "rotation", rotationDegrees, rotationDegrees + 180 );
        animator.setDuration( 200 );
        animator.start();

        rotationDegrees = ( rotationDegrees + 180 ) % 360;

        // animate the expanding of the about details
        int toLines;

        if ( expanded ) {
            // 200 lines acts as "unlimited". measureExtraLines measures with the same value.
            toLines = 200;

            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory( AnalyticsEvent.EventCategory.TutorProfile );
            builder.setAction( AnalyticsEvent.EventAction.Selected );
            builder.setTarget( AnalyticsEvent.EventTarget.Expand );
            analyticsTracker.track( builder.build() );
        }
        else {
            toLines = minLineCount;

            AnalyticsEvent.Builder builder = new AnalyticsEvent.Builder();
            builder.setCategory( AnalyticsEvent.EventCategory.TutorProfile );
            builder.setAction( AnalyticsEvent.EventAction.Selected );
            builder.setTarget( AnalyticsEvent.EventTarget.Collapse );
            analyticsTracker.track( builder.build() );
        }

        animator = ObjectAnimator.ofInt( aboutText, "maxLines", toLines );
        animator.setDuration( 200 );
        animator.start();
    }

    public void onRequestClicked() {
        if ( Session.isLoggedIn() ) {
            // go to request tutor confirmation screen in the event the user is a logged-in user;
            // without a current tutor (see onCreateView) there is no one to request
            if ( getActivity() instanceof Navigator && LearningToolsApplication.currentTutor != null ) {
                Bundle b = new Bundle();
                Tutor tutor = LearningToolsApplication.currentTutor;
                b.putLong( RequestTutorActivity.tutorIdExtra, tutor.getId() );
                b.putLong( RequestTutorActivity.subjectIdExtra, subjectId );

                ( ( Navigator )getActivity() ).navigateTo( Navigator.Destination.TutorRequest, b );
            }
        }
        else {
            // anonymous user - call instead
            if ( getActivity() instanceof TutoringCaller ) {
                ( ( TutoringCaller )getActivity() ).callTutoring( AnalyticsEvent.EventCategory.TutorProfile );
            }
        }
    }

    /**
     * offset is the length of the trailing separator. It is trimmed only when the content is
     * longer than the separator, so "A\n" with offset 1 becomes "A". An empty builder shows
     * tutor_no_data. The builder passed in is modified.
     */
    public final void setTextOrDefault( TextView textView, StringBuilder content, int offset ) {
        if ( content.length() > offset ) {
            // remove the trailing separator
            content.setLength( content.length() - offset );
        }

        textView.setText( content.length() == 0 ? getString( R.string.tutor_no_data ) : content.toString() );
    }

    /**
     * Measures the about text at the minimum line count and at the expanded line count.
     * @param textView view being evaluated
     * @return measured height at the minimum line count minus the measured height at the expanded line count
     */
    public final int measureExtraLines( final TextView textView ) {
        textView.setLines( minLineCount );
        textView.measure( View.MeasureSpec.makeMeasureSpec( textView.getWidth(), View.MeasureSpec.EXACTLY ), 0 );
        int height1 = textView.getMeasuredHeight();
        textView.setMaxLines( 200 );
        textView.measure( View.MeasureSpec.makeMeasureSpec( textView.getWidth(), View.MeasureSpec.EXACTLY ), 0 );
        textView.setLines( minLineCount );

        return height1 - textView.getMeasuredHeight();
    }
}
